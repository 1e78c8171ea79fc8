package upgraderes;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class UpgradeStrings {
    public static final int testflight_unavailable = R.string.testflight_unavailable;
    public static final int upgrade_default_tips = R.string.upgrade_default_tips;
}
