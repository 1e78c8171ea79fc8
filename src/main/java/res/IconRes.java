package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class IconRes {
    public static final int SELECTOR_BACKGROUND = R.drawable.selector_background;
    public static final int front_border = R.drawable.front_border;
    public static final int loadingIcon = R.drawable.loading_icon;
    public static final int m_default_avatar = R.drawable.m_default_avatar;
    public static final int m_default_avatar_frame = R.drawable.m_default_avatar_frame;
}
