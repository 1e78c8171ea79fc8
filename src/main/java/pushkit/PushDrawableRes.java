package pushkit;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class PushDrawableRes {
    public static final int dialogBackground = R.drawable.dialog_background;
}
