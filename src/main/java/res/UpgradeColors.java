package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class UpgradeColors {
    public static final int colorError = R.color.colorError;
    public static final int colorNormal = R.color.colorNormal;
}
