/*
 * Holds two literal int identifier constants.
 */
package gaming;

public final class ButtonIds {
    public static final int viewIdFirst = 2131361899;
    public static final int viewIdSecond = 2131362565;
}
