package app.strings;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class MiniGameStrings {
    public static final int alreadyLatestVersion = R.string.alreadyLatestVersion;
    public static final int noUpgradeDialogMessage = R.string.noUpgradeDialogMessage;
    public static final int noUpgradeDialogTitle = R.string.noUpgradeDialogTitle;
    public static final int upgradeDialogCancel = R.string.upgradeDialogCancel;
    public static final int upgradeDialogConfirm = R.string.upgradeDialogConfirm;
    public static final int upgradeDialogTitle = R.string.upgradeDialogTitle;
}
