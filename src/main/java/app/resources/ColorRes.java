/*
 * Maps colour and drawable resource ids under the names the app's screens use: five entries are
 * read from R.drawable and the other twenty from R.color, so each must be resolved with the
 * matching call, a colour lookup or a drawable lookup.
 */
package app.resources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ColorRes {
    /**
     * A drawable id, like colorPlaceholder, the two dialog background entries and imagePlaceholder
     * below.
     */
    public static final int background = R.drawable.background;
    public static final int button_text_dark = R.color.button_text_dark;
    public static final int button_text_green = R.color.button_text_green;
    public static final int colorHighlight = R.color.colorHighlight;
    public static final int colorMuted = R.color.colorMuted;
    public static final int colorOnAccent = R.color.colorOnAccent;
    public static final int colorPlaceholder = R.drawable.color_placeholder;
    public static final int colorUnavailable = R.color.colorUnavailable;
    public static final int corner_tip_text_green = R.color.corner_tip_text_green;
    public static final int countdown_tag_background = R.color.countdown_tag_background;
    public static final int countdown_tag_text = R.color.countdown_tag_text;
    public static final int coupon_button_text = R.color.coupon_button_text;
    public static final int coupon_button_text_disabled = R.color.coupon_button_text_disabled;
    /**
     * dialogBackground and dialog_background hold the same R.drawable.dialog_background id, so
     * either name gives the same drawable.
     */
    public static final int dialogBackground = R.drawable.dialog_background;
    public static final int dialog_background = R.drawable.dialog_background;
    public static final int gift_notify_close_text = R.color.gift_notify_close_text;
    public static final int gift_notify_open_text = R.color.gift_notify_open_text;
    public static final int guideHighlight = R.color.guideHighlight;
    public static final int hang_up_highlight = R.color.hang_up_highlight;
    public static final int icon_placeholder = R.color.icon_placeholder;
    public static final int imagePlaceholder = R.drawable.image_placeholder;
    public static final int menu_web_background = R.color.menu_web_background;
    public static final int normalText = R.color.normalText;
    public static final int selectedText = R.color.selectedText;
    /**
     * welfareBackground is a colour id although its name reads as a background, unlike background
     * at the top, which is a drawable id.
     */
    public static final int welfareBackground = R.color.welfareBackground;
}
