package chatres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class GamingIdRes {
    public static final int avatars = R.id.avatars;
    public static final int content = R.id.content;
    public static final int inputField = R.id.inputField;
    public static final int scroller = R.id.scroller;
    public static final int title = R.id.title;
}
