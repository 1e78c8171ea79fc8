/*
 * Static aliases for two layout resource ids, one for a dialog layout and one for an item layout.
 */
package app.format;

import com.netease.android.cloudgame.R;

/**
 * 资源ID常量引用类
 */
public final class LayoutIds {

    public static final int LAYOUT_DIALOG = R.layout.cg_game_qq_group_number_dialog;
    public static final int LAYOUT_ITEM = R.layout.cg_permission_item_view;
}
