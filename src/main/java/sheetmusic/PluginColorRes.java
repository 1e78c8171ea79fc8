/*
 * Gives the sheet music code names for color and drawable resource ids from the app's generated R
 * class. Despite the class name, not every field is a color: each field copies one R id of the
 * kind its initializer shows.
 */
package sheetmusic;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class PluginColorRes {
    /**
     * This holds a drawable id, not a color id, so it has to go to APIs that take a drawable.
     */
    public static final int DIALOG_BACKGROUND = R.drawable.dialog_background;
    public static final int LINK_COLOR = R.color.LINK_COLOR;
    /**
     * PLACEHOLDER is a color id, while the lower-case placeholder further down is a drawable id.
     */
    public static final int PLACEHOLDER = R.color.PLACEHOLDER;
    public static final int actionBarIconColor = R.color.actionBarIconColor;
    public static final int banner_placeholder = R.color.banner_placeholder;
    public static final int bpm_value = R.color.bpm_value;
    public static final int bpm_value_color = R.color.bpm_value_color;
    /**
     * dialogBackground and dialog_background below are two distinct color ids.
     */
    public static final int dialogBackground = R.color.dialogBackground;
    public static final int dialog_background = R.color.dialog_background;
    public static final int dialog_confirm_text = R.color.dialog_confirm_text;
    public static final int h = R.color.h;
    public static final int highlight = R.color.highlight;
    public static final int highlightColor = R.color.highlightColor;
    public static final int j = R.color.j;
    public static final int l = R.color.l;
    public static final int linkColor = R.color.linkColor;
    public static final int link_text = R.color.link_text;
    public static final int noteColor = R.color.noteColor;
    /**
     * This is a drawable id, unlike the upper-case PLACEHOLDER color above.
     */
    public static final int placeholder = R.drawable.placeholder;
    public static final int progress_background = R.color.progress_background;
    public static final int ringBlue = R.color.ringBlue;
    public static final int ringGreen = R.color.ringGreen;
    public static final int ringNormal = R.color.ringNormal;
    public static final int scoreText = R.color.scoreText;
    public static final int sheet_music_bar_marker = R.color.sheet_music_bar_marker;
}
