/*
 * Holds one integer constant, DIALOG_STYLE, for callers to reference.
 */
package rtc.stats;

public final class StyleIds {
    public static final int DIALOG_STYLE = 2131888232;

}
