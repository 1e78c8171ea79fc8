/*
 * Exposes color resource ids as public static int fields, each read from the matching R.color
 * field, so callers reach colors through this class instead of R.
 */
package app.ids;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class ColorIds {
    public static final int actionBarBackground = R.color.actionBarBackground;
    public static final int buttonDisabledText = R.color.buttonDisabledText;
    public static final int categoryIconPlaceholder = R.color.categoryIconPlaceholder;
    public static final int contentTitleBackground = R.color.contentTitleBackground;
    public static final int coverPlaceholder = R.color.coverPlaceholder;
    /**
     * coverPlaceholder and cover_placeholder read two separate color resources, as do footerText
     * and footerTextColor, and highlight and highlightColor, so changing one color of a pair
     * leaves the other untouched.
     */
    public static final int cover_placeholder = R.color.cover_placeholder;
    public static final int divider = R.color.divider;
    public static final int footerText = R.color.footerText;
    public static final int footerTextColor = R.color.footerTextColor;
    public static final int gradient_bottom = R.color.gradient_bottom;
    public static final int gradient_top = R.color.gradient_top;
    public static final int grid_item_background = R.color.grid_item_background;
    public static final int highlight = R.color.highlight;
    public static final int highlightColor = R.color.highlightColor;
    public static final int iconPlaceholder = R.color.iconPlaceholder;
    /**
     * The field name differs from its resource: imagePlaceholder reads R.color.image_placeholder,
     * so searching for the field name will not find the resource.
     */
    public static final int imagePlaceholder = R.color.image_placeholder;
    public static final int itemBackground = R.color.itemBackground;
    public static final int linkText = R.color.linkText;
    public static final int liveRoomBackground = R.color.liveRoomBackground;
    public static final int placeholder = R.color.placeholder;
    public static final int placeholderBackground = R.color.placeholderBackground;
    public static final int selected_game_name = R.color.selected_game_name;
    public static final int tagText = R.color.tagText;
    public static final int timeText = R.color.timeText;
}
