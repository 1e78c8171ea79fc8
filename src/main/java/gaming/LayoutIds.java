/*
 * Holds one literal int layout identifier constant.
 */
package gaming;

public final class LayoutIds {
    public static final int layoutId = 2131558827;
}
