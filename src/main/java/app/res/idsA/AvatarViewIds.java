package app.res.idsA;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class AvatarViewIds {
    public static final int avatar = R.id.avatar;
    public static final int badge = R.id.badge;
    public static final int cover = R.id.cover;
    public static final int footer = R.id.footer;
    public static final int icon = R.id.icon;
    public static final int nickname = R.id.nickname;
    public static final int root = R.id.root;
    public static final int subtitle = R.id.subtitle;
    public static final int time = R.id.time;
    public static final int title = R.id.title;
}
