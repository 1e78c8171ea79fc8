/*
 * Exposes eight color resource ids as int constants, each set from the R.color field with the same
 * name.
 */
package app.wardrobe2;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ColorRes {
    /**
     * Each constant's name matches its resource name exactly, in snake_case or camelCase as the
     * resource has it, so a resource rename means changing both.
     */
    public static final int global_text_color_01 = R.color.global_text_color_01;
    public static final int global_text_color_02 = R.color.global_text_color_02;
    public static final int guideTextStroke = R.color.guideTextStroke;
    public static final int panelCollapsedBackground = R.color.panelCollapsedBackground;
    public static final int panelExpandedBackground = R.color.panelExpandedBackground;
    public static final int tabTextSelected = R.color.tabTextSelected;
    public static final int tabTextUnselected = R.color.tabTextUnselected;
    public static final int uploadFailedText = R.color.uploadFailedText;
}
