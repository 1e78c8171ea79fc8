/*
 * Names the view ids of a user row, from the avatar and nickname to the sex, age, level and VIP
 * marks and the follow button. A lookup with one of these ids finds a view only in a layout that
 * declares that id.
 */
package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class GamingIdRes {
    public static final int avatar_view = R.id.avatar_view;
    public static final int certified = R.id.certified;
    public static final int follow_button = R.id.follow_button;
    public static final int game_label = R.id.game_label;
    public static final int game_label_layout = R.id.game_label_layout;
    public static final int level_icon = R.id.level_icon;
    public static final int limit_vip_icon = R.id.limit_vip_icon;
    public static final int nickname = R.id.nickname;
    public static final int sex_age = R.id.sex_age;
    public static final int sex_age_layout = R.id.sex_age_layout;
    public static final int vip_icon = R.id.vip_icon;
}
