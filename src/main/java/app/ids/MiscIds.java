/*
 * Holds two int identifier constants for use elsewhere in the app.
 */
package app.ids;

import com.netease.android.cloudpc.R;

public final class MiscIds {
    public static final int miscId = 2130969434;
    public static final int gameTagGridViewStyle = R.attr.gameTagGridViewStyle;
}
