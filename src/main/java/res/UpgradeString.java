package res;

import com.netease.android.cloudpc.R;

/** Resource ids of the upgrade download notification, as constants that point at the generated R fields. */
public final class UpgradeString {
    public static final int notificationChannelName = R.string.upgrade_notification_channel;
    public static final int upgradeVersionFormat = R.string.upgrade_version_format;
}
