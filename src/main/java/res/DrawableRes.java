package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class DrawableRes {
    public static final int avatar_default_drawable = R.drawable.avatar_default_drawable;
}
