/*
 * Holds one integer constant, layoutResId, which is read statically without any instance.
 */
package app.push;

public final class LayoutIds {
    public final static int layoutResId = 2131559173;
}
