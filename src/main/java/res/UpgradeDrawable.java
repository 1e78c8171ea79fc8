package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class UpgradeDrawable {
    public static final int notificationIcon = R.drawable.notification_icon;
    public static final int notificationLargeIcon = R.drawable.notification_large_icon;
}
