/*
 * Collects the layout ids to inflate: the calendar header and view, a colour item, the empty,
 * error and loading state screens, and several row and content layouts. Each is meant for an
 * inflater, not for a view lookup.
 */
package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class LayoutIds {
    public static final int LAYOUT_CALENDAR_HEADER = R.layout.layout_calendar_header;
    public static final int LAYOUT_CALENDAR_VIEW = R.layout.layout_calendar_view;
    public static final int LAYOUT_COLOR_ITEM = R.layout.layout_color_item;
    /**
     * The three LAYOUT_STATE ids are separate layouts, one per state, so changing the empty screen
     * does not touch the error or loading ones.
     */
    public static final int LAYOUT_STATE_EMPTY = R.layout.layout_state_empty;
    public static final int LAYOUT_STATE_ERROR = R.layout.layout_state_error;
    public static final int LAYOUT_STATE_LOADING = R.layout.layout_state_loading;
    public static final int actionRow = R.layout.action_row;
    public static final int centerContent = R.layout.res_center_content;
    public static final int dialog_sign_locked_vip_detail = R.layout.dialog_sign_locked_vip_detail;
    public static final int iconText = R.layout.icon_text;
    public static final int imageFrame = R.layout.image_frame;
    public static final int item = R.layout.item;
    public static final int leftContent = R.layout.res_left_content;
    public static final int pc_ai_chat_view = R.layout.pc_ai_chat_view;
    public static final int rightContent = R.layout.res_right_content;
}
