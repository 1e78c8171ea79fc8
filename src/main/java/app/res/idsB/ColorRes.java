/*
 * Collects colour resource ids from R.color for the idsB screens; every field is an int id, so
 * callers still resolve the actual colour through a Context or Resources call.
 */
package app.res.idsB;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ColorRes {
    public static final int colorAccent = R.color.colorAccent;
    public static final int colorLink = R.color.colorLink;
    public static final int colorNickname = R.color.colorNickname;
    public static final int deleteText = R.color.deleteText;
    public static final int dialogButtonText = R.color.dialogButtonText;
    public static final int dialogTitleColor = R.color.dialogTitleColor;
    public static final int expandText = R.color.expandText;
    public static final int linkText = R.color.linkText;
    public static final int nameText = R.color.nameText;
    /**
     * Unlike the other entries, this name keeps the snake_case of its R.color field.
     */
    public static final int topic_title_bar_bg = R.color.topic_title_bar_bg;
}
