package app.push;

import com.netease.android.cloudpc.R;

/** Texts of the push notifications, as constants that point at the generated R fields. */
public final class PushTexts {
    public static final int defaultTitle = R.string.push_default_title;
    public static final int messageChannelName = R.string.push_message_channel_name;
    public static final int queueChannelName = R.string.push_queue_channel_name;
    public static final int notifyPermissionText = R.string.push_notify_permission_text;
    public static final int queueReadyTitle = R.string.push_queue_ready_title;
    public static final int queueReadyText = R.string.push_queue_ready_text;
}
