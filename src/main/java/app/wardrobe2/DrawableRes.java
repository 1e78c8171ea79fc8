/*
 * Exposes nine drawable resource ids as int constants read from R.drawable, renaming some
 * resources to camelCase.
 */
package app.wardrobe2;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DrawableRes {
    /**
     * The constant is camelCase while its resource is favorite_tab_icon, so a text search by one
     * name misses the other.
     */
    public static final int favoriteTabIcon = R.drawable.favorite_tab_icon;
    public static final int guideHighlight = R.drawable.guide_highlight;
    public static final int panelCollapsedIcon = R.drawable.panel_collapsed_icon;
    public static final int panelExpandedIcon = R.drawable.panel_expanded_icon;
    /**
     * The on and off icons come in pairs, each pair as two separate drawables.
     */
    public static final int wardrobe_decorations_icon_off = R.drawable.wardrobe_decorations_icon_off;
    public static final int wardrobe_decorations_icon_on = R.drawable.wardrobe_decorations_icon_on;
    public static final int wardrobe_workshop_icon_off = R.drawable.wardrobe_workshop_icon_off;
    public static final int wardrobe_workshop_icon_on = R.drawable.wardrobe_workshop_icon_on;
    /**
     * This constant's name shares nothing with its resource, wardrobe_wish_type; trace it by the
     * resource name.
     */
    public static final int wishTypeBackground = R.drawable.wardrobe_wish_type;
}
