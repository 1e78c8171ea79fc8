package gameres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class GameIds {
    public static final int action = R.id.action;
    public static final int avatar = R.id.avatar;
    public static final int badge = R.id.badge;
    public static final int duration = R.id.duration;
    public static final int title = R.id.title;
}
