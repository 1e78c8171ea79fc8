package activityres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class Colors {
    public static final int disabledText = R.color.disabledText;
    public static final int enabledText = R.color.enabledText;
}
