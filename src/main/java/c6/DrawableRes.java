/*
 * Live chat drawables (the home tab promotion image and the category and room card tag shapes) as
 * int fields. Each field equals the R.drawable id of the same name, so either can be passed to a
 * resource call.
 */
package c6;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DrawableRes {
    public static final int app_home_tab_live_chat_promotion = R.drawable.app_home_tab_live_chat_promotion;
    public static final int app_shape_live_chat_category_inner_shape = R.drawable.app_shape_live_chat_category_inner_shape;
    public static final int app_shape_live_chat_category_outer_shape = R.drawable.app_shape_live_chat_category_outer_shape;
    public static final int app_shape_live_chat_room_card_tag_bg = R.drawable.app_shape_live_chat_room_card_tag_bg;
    public static final int app_shape_live_chat_room_category_primary_tag_bg = R.drawable.app_shape_live_chat_room_category_primary_tag_bg;
}
