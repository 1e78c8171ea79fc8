/*
 * Holds a single drawable resource id, set in a static initializer.
 */
package app.resid;

public final class DrawableIds {
    public static final int iconResId;

    static {
        iconResId = 2131232332;
    }
}
