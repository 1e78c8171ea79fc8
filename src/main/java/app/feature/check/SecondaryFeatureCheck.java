/*
 * Reports this feature as supported for any context, always returning true.
 */
package app.feature.check;

import android.content.Context;

public class SecondaryFeatureCheck {
    public static boolean isSupported(Context context) {
        return true;
    }
}
