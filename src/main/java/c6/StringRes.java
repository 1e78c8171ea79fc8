/*
 * Live chat group strings (the group join prompts and entry, the join refusal and missing-group
 * tips, and the newly created and recently active group labels) as int fields. Each field equals
 * the R.string id of the same name, so either can be passed to a resource call.
 */
package c6;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class StringRes {
    public static final int live_room_black_cannot_join_group = R.string.live_room_black_cannot_join_group;
    public static final int live_room_dialog_join_live_room_message_2 = R.string.live_room_dialog_join_live_room_message_2;
    public static final int livechat_tips_group_not_exist = R.string.livechat_tips_group_not_exist;
    public static final int newly_created_group = R.string.newly_created_group;
    public static final int recently_active_group = R.string.recently_active_group;
    public static final int room_join_group = R.string.room_join_group;
    public static final int room_join_group_entry = R.string.room_join_group_entry;
}
