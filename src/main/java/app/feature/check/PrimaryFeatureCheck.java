/*
 * Reports the feature as supported for any context, always returning true.
 */
package app.feature.check;

import android.content.Context;

public class PrimaryFeatureCheck {
    public static boolean isSupported(Context context) {
        return true;
    }
}
