/*
 * Builds and posts the app's system notifications and sends the user to notification permission
 * screens. handlePushMessage parses a push JSON string and, by response type, hands it to
 * showQueueNotification, to postNotification through the queue-soon and friend-live helpers, or to
 * the log uploader. Two channels are used. "message" carries general notifications, each posted
 * under a random id so they stack. "queue" carries one notification with tag "queue" and id 1,
 * which replaces itself and is removed by cancelQueueNotification. The preference files
 * "enhance_notify_push" and "enhance_notify" hold the push switch, the prompt-suppression flag and
 * the last bar and window show times.
 */
package app.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.netease.android.cloud.push.NotifyActivity;
import com.netease.android.cloud.push.dialog.NotifyPermissionDialog;
import com.netease.android.cloudgame.api.push.data.ResponseAuth;
import com.netease.android.cloudgame.api.push.data.ResponseFriendOpenLive;
import com.netease.android.cloudgame.api.push.data.ResponseGetStatus;
import com.netease.android.cloudgame.api.push.data.ResponseMessage;
import com.netease.android.cloudgame.api.push.data.ResponseQueueSuccess;
import com.netease.android.cloudgame.api.push.data.ResponseQueueSuccessSoon;
import com.netease.android.cloudgame.api.push.data.ResponseUploadLog;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.lifecycle.ForegroundTaskManager;
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra;
import com.netease.android.cloudgame.plugin.export.data.AuthTicket;
import com.netease.android.cloudgame.plugin.export.data.NotifyMessage;
import com.netease.android.cloudgame.plugin.export.data.Response;
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService;
import com.netease.android.cloudgame.utils.TimeUtils;
import com.netease.android.cloudgame.utils.VersionUtils;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.ChannelUtil;

import router.Router;

import java.util.Random;

import logging.Logger;

import app.device.CustomizeSettings;
import app.device.CustomizeSettingsConfig;

import app.res2.ServiceLocator;

import app.report.ReportServiceHolder;

/**
 * Holds no fields; every member is static and reads its state only from SharedPreferences, the
 * passed Context and the system notification service.
 */
public class NotifyHandler {

    /**
     * Wraps the raw JSON of the queue-soon response in an intent to PushActivity, addressed by
     * class name, and posts it under the default title through postNotification, so nothing
     * appears when isPushNotifyEnabled is false. The action code travels as an enum ordinal, so
     * the receiver must map it back by ordinal, and reordering ActionCode would change its
     * meaning.
     */
    public static void showQueueSoonNotification(Context context, ResponseQueueSuccessSoon data) {
        Intent queueIntent = new Intent();
        queueIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A fresh random request code keeps this PendingIntent from matching an earlier one for
        // the same component. With FLAG_UPDATE_CURRENT, such a match would overwrite the extras of
        // a notification already shown.
        PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(),
                queueIntent.setClassName(CGApp.INSTANCE.getApplication(), "com.netease.android.cloudgame.activity.PushActivity")
                        .putExtra("Action_Code", ActivityExtra.PushActivity.ActionCode.SHOW_QUEUE_RESULT.ordinal())
                        .putExtra("Action_Json_Data", data.jsonString),
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotifyHandler.postNotification(context, CGApp.INSTANCE.getResources().getString(PushTexts.defaultTitle), data.getTip(), contentIntent);
    }

    /**
     * Registers the "message" channel that postNotification uses, and returns at once below API
     * 26, where channels do not exist. Creating a channel whose id already exists does not reset
     * its importance or lights, so calling this before every post keeps the user's changes.
     */
    public static void createMessageChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel("message", context.getResources().getString(PushTexts.messageChannelName), NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.canBypassDnd();//可否绕过，请勿打扰模式
        notificationChannel.enableLights(true);//闪光
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//锁屏显示通知
        notificationChannel.setLightColor(Color.GREEN);//指定闪光是的灯光颜色
        notificationChannel.shouldShowLights();//是否会闪光
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Works like createMessageChannel for the "queue" channel, adding vibration and do-not-disturb
     * bypass. The pattern {100, 100, 200} means wait 100 ms, vibrate 100 ms, then pause 200 ms.
     */
    public static void createQueueChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel("queue", context.getResources().getString(PushTexts.queueChannelName), NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.canBypassDnd();//可否绕过，请勿打扰模式
        notificationChannel.enableLights(true);//闪光
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//锁屏显示通知
        notificationChannel.setLightColor(Color.GREEN);//指定闪光是的灯光颜色
        notificationChannel.canShowBadge();//桌面launcher消息角标
        notificationChannel.enableVibration(true);//是否允许震动
        notificationChannel.setBypassDnd(true);//可否绕过请勿打扰模式
        notificationChannel.setVibrationPattern(new long[]{100, 100, 200});
        notificationChannel.shouldShowLights();//是否会闪光
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Uses the same tag "queue" and id 1 that showQueueNotification posts under; any other tag or
     * id would leave the notification in place.
     */
    public static void cancelQueueNotification() {
        NotificationManager nm = (NotificationManager) CGApp.INSTANCE.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel("queue", 1);
    }

    /**
     * Reports the app-level system switch for notifications, which is separate from the in-app
     * switch read by isPushNotifyEnabled.
     */
    public static boolean areNotificationsEnabled() {
        NotificationManagerCompat notification = NotificationManagerCompat.from(CGApp.INSTANCE.getApplication());
        boolean isOpened = notification.areNotificationsEnabled();
        return isOpened;
    }

    /**
     * Reads the in-app switch stored under key "sien", true when never written;
     * setPushNotifyEnabled writes the same key.
     */
    public static boolean isEnhanceNotifyPushEnabled() {
        SharedPreferences sp = CGApp.INSTANCE.getApplication().getSharedPreferences("enhance_notify_push", Context.MODE_PRIVATE);
        return sp.getBoolean("sien", true);
    }

    /**
     * Returns the bar show time saved by setBarShowTime, or an empty string when none was saved.
     */
    public static String getBarShowTime() {
        SharedPreferences sp = CGApp.INSTANCE.getApplication().getSharedPreferences("enhance_notify", Context.MODE_PRIVATE);
        return sp.getString("enhance_notify_bar_show_time", "");
    }

    /**
     * Returns the last time written by setWindowShowTime, which the permission dialog's dismiss
     * listener calls; empty when never set.
     */
    public static String getWindowShowTime() {
        SharedPreferences sp = CGApp.INSTANCE.getApplication().getSharedPreferences("enhance_notify", Context.MODE_PRIVATE);
        return sp.getString("enhance_notify_window_show_time", "");
    }

    /**
     * Uses the fixed permission text from PushTexts as the dialog content.
     */
    public static void showPermissionPrompt(Context context) {
        String content = context.getResources().getString(PushTexts.notifyPermissionText);
        showPermissionDialog(context, content);
    }

    /**
     * Opens PushActivity's permission screen only when three guards pass:
     * VersionUtils.isRestricted is false, notifications are still disabled system-wide, and the
     * "snp" flag in "enhance_notify" is false (default false). The content string travels as
     * Action_Json_Data.
     */
    public static void showPermissionDialog(Context context, String content) {
        if (VersionUtils.isRestricted(context)) {
            return;
        }

        if (NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("enhance_notify", Context.MODE_PRIVATE);
        boolean showInAdvance = sp.getBoolean("snp", false);
        if (showInAdvance) {
            return;
        }

        Router.getInstance().build("/app/PushActivity")
                .withInt("Action_Code", ActivityExtra.PushActivity.ActionCode.SETTING_NOTIFY_PERMISSION.ordinal())
                .withString("Action_Json_Data", content)
                .navigation(context);
    }

    /**
     * Same as showPermissionDialog but with the V2 action code and without the "snp" check, so it
     * opens whenever the version is unrestricted and notifications are off.
     */
    public static void showPermissionDialogV2(Context context, String content) {
        if (VersionUtils.isRestricted(context)) {
            return;
        }

        if (NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()) {
            return;
        }

        Router.getInstance().build("/app/PushActivity")
                .withInt("Action_Code", ActivityExtra.PushActivity.ActionCode.SETTING_NOTIFY_PERMISSION_V2.ordinal())
                .withString("Action_Json_Data", content)
                .navigation(context);
    }

    /**
     * Opens the most specific settings page the API level offers: app notification settings on API
     * 26 and up, app details on 23 to 25, and the general settings screen below that. Every
     * failure, including a failed fallback, is swallowed by the outer catch, so callers never see
     * an exception.
     */
    @SuppressLint("InlinedApi")
    public static void openNotificationSettings(Activity context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);
                context.startActivity(intent);
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Reached only on API 23, 24 or 25, since SDK above LOLLIPOP_MR1 (22) excludes
                // older versions and 26 and up took the first branch.
                try {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // If the app details screen cannot be started, the general settings screen is
                    // tried instead; a failure here falls to the outer catch.
                    context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                }
            } else {
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing while the web main UI is in use. Otherwise it hands navigateQueueSuccess to
     * ForegroundTaskManager under the SHOW_QUEUE_SUCCESS code instead of navigating directly.
     */
    public static void showQueueSuccess(Context context, AuthTicket data) {
        if (!CustomizeSettingsConfig.INSTANCE.getUseNativeMainActivity()) {
            Logger.i("NotifyHandler", "use h5 main ui, ignore it");
            return;
        }
        ForegroundTaskManager.post(() -> navigateQueueSuccess(data, context),
                ActivityExtra.PushActivity.ActionCode.SHOW_QUEUE_SUCCESS);
    }

    /**
     * Entry point for raw push JSON. Null or empty input returns at once. The parsed response is
     * matched against the known types; any other type, including a null parse result, is ignored
     * because no instanceof test matches null.
     */
    public static void handlePushMessage(Context context, String pushDataJson) {

        if (TextUtils.isEmpty(pushDataJson)) {
            return;
        }

        Response data = PushResponseParser.INSTANCE.parse(pushDataJson);
        if (data instanceof ResponseQueueSuccess) {
            AuthTicket ticket = ((ResponseQueueSuccess) data).dataTicket;
            // The ticket must be present, valid and available before the queue notification is
            // shown; the ResponseAuth and ResponseGetStatus branch below applies the same rule.
            if (ticket != null && ticket.isValid() && ticket.isAvailable()) {
                showQueueNotification(context, ticket);
            }
        } else if (data instanceof ResponseAuth || data instanceof ResponseGetStatus) {
            AuthTicket ticket = null;
            if (data instanceof ResponseAuth) {
                ticket = ((ResponseAuth) data).ticket;
            } else if (data instanceof ResponseGetStatus) {
                ticket = ((ResponseGetStatus) data).ticket;
            }
            if (ticket != null && ticket.isValid() && ticket.isAvailable()) {
                showQueueNotification(context, ticket);
            }
        } else if (data instanceof ResponseMessage) {
            ResponseMessage message = (ResponseMessage) data;
            // Only messages flagged as native notifications are posted. NotifyActivity receives
            // the message id, the jump link and is_native_push=true, and the post still depends on
            // isPushNotifyEnabled.
            if (message != null && message.notifyMessage != null && message.notifyMessage.isNativeNotification()) {
                Intent intent = new Intent(context, NotifyActivity.class);
                intent.putExtra("msg_id", message.notifyMessage.getId());
                intent.putExtra("jump_link_name", message.notifyMessage.getJumpLink());
                intent.putExtra("is_native_push", true);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotifyHandler.postNotification(context, message.notifyMessage.getTitle(), message.notifyMessage.getContent(), pendingIntent);
            }
        } else if (data instanceof ResponseFriendOpenLive) {
            ResponseFriendOpenLive friendLiveData = (ResponseFriendOpenLive) data;
            // Both the room id and the content must be non-empty before the notification is built.
            if (!TextUtils.isEmpty(friendLiveData.getRoomId()) && !TextUtils.isEmpty(friendLiveData.getContent())) {
                showFriendOpenLiveNotification(context, friendLiveData);
            }
        } else if (data instanceof ResponseUploadLog) {
            ResponseUploadLog uploadLog = (ResponseUploadLog) data;
            String uid = uploadLog.getUserId();
            // Times arrive in seconds and are scaled to milliseconds as long: start 100 and end
            // 160 become 100000 and 160000, which passes the check below. Multiplying by 1000L
            // keeps the product in long range.
            long startTimeMillis = uploadLog.getStartTime() * 1000L;
            long endTimeMillis = uploadLog.getEndTime() * 1000L;
            int network = uploadLog.getNetwork();
            String token = uploadLog.getToken();

            // The upload runs only for a non-empty uid and a positive window whose end is after
            // its start; equal start and end times are rejected.
            if (!TextUtils.isEmpty(uid) && startTimeMillis > 0 && endTimeMillis > startTimeMillis) {
                // 处理上传日志
                LogUploader.INSTANCE.uploadLog(uid, startTimeMillis, endTimeMillis, network, token);
            }
        } else if (data instanceof ResponseQueueSuccessSoon) {
            ResponseQueueSuccessSoon queueSoon = (ResponseQueueSuccessSoon) data;
            // A response with an empty tip would produce a notification with no text, so it is
            // skipped.
            if (!TextUtils.isEmpty(queueSoon.getTip())) {
                showQueueSoonNotification(context, queueSoon);
            }
        }
    }

    /**
     * On domestic channels the answer comes from the push service registered as "push" in
     * ServiceLocator. Elsewhere it is the local "sien" flag, default true. postNotification checks
     * this before posting.
     */
    public static boolean isPushNotifyEnabled() {
        if(ChannelUtil.isDomesticChannel()){
            return ServiceLocator.getService("push", IUIPushService.class).isPushing();
        }

        SharedPreferences sp = CGApp.INSTANCE.getApplication().getSharedPreferences("enhance_notify_push", Context.MODE_PRIVATE);
        return sp.getBoolean("sien", true);
    }

    /**
     * Sends the ticket's toString form as Action_Json_Data, the same payload showQueueNotification
     * attaches to its tap intent.
     */
    private static void navigateQueueSuccess(AuthTicket data, Context context) {
        Router.getInstance().build("/app/PushActivity")
                .withInt("Action_Code", ActivityExtra.PushActivity.ActionCode.SHOW_QUEUE_SUCCESS.ordinal())
                .withString("Action_Json_Data", data.toString())
                .navigation(context);
    }

    /**
     * Records the dismiss time, formatted by TimeUtils, as the window show time.
     */
    private static void onPermissionDialogDismissed(DialogInterface it) {
        String showTime = TimeUtils.formatDate(System.currentTimeMillis());
        setWindowShowTime(showTime);
    }

    /**
     * Writes the flag read by isEnhanceNotifyPushEnabled, which isPushNotifyEnabled also reads on
     * non-domestic channels.
     */
    public static void setPushNotifyEnabled(boolean on) {
        SharedPreferences sp = CGApp.INSTANCE.getApplication().getSharedPreferences("enhance_notify_push", Context.MODE_PRIVATE);
        sp.edit().putBoolean("sien", on).apply();
    }

    public static void setBarShowTime(String time) {
        SharedPreferences sp = CGApp.INSTANCE.getApplication().getSharedPreferences("enhance_notify", Context.MODE_PRIVATE);
        sp.edit().putString("enhance_notify_bar_show_time", time).apply();
    }

    public static void setWindowShowTime(String time) {
        SharedPreferences sp = CGApp.INSTANCE.getApplication().getSharedPreferences("enhance_notify", Context.MODE_PRIVATE);
        sp.edit().putString("enhance_notify_window_show_time", time).apply();
    }

    /**
     * Builds the PushActivity intent the same way as showQueueSoonNotification, but with
     * FRIEND_OPEN_LIVE and the response's own title and content.
     */
    public static void showFriendOpenLiveNotification(Context context, ResponseFriendOpenLive data) {
        Intent queueIntent = new Intent();
        queueIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(),
                queueIntent.setClassName(CGApp.INSTANCE.getApplication(), "com.netease.android.cloudgame.activity.PushActivity")
                        .putExtra("Action_Code", ActivityExtra.PushActivity.ActionCode.FRIEND_OPEN_LIVE.ordinal())
                        .putExtra("Action_Json_Data", data.jsonString),
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotifyHandler.postNotification(context, data.getTitle(), data.getContent(), contentIntent);
    }

    /**
     * A tap opens NotifyActivity with no extras.
     */
    public static void showSimpleNotification(Context context, String title, String content) {
        Intent intent = new Intent(context, NotifyActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotifyHandler.postNotification(context, title, content, contentIntent);
    }

    /**
     * Common path for message-channel notifications. The channel is created before the
     * isPushNotifyEnabled check, so it exists even when nothing is posted. An empty title falls
     * back to the default title. The content is treated as HTML, converted to plain text and
     * passed through ellipsize with a limit of 42, for both the collapsed and the expanded text.
     */
    public static void postNotification(Context context, String title, String content, PendingIntent pendingIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotifyHandler.createMessageChannel(context);

        if (!isPushNotifyEnabled()) {
            return;
        }

        String shownTitle = TextUtils.isEmpty(title) ? CGApp.INSTANCE.getResources().getString(PushTexts.defaultTitle) : title;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "message")
                .setContentTitle(shownTitle)
                .setContentText(ExtFunctionsKt.ellipsize(Html.fromHtml(content).toString(), 42))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(ExtFunctionsKt.ellipsize(Html.fromHtml(content).toString(), 42)))
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(PushIconRes.messageStyleRes)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PushIconRes.largeIconRes))
                .setAutoCancel(true);
        builder.setVisibility(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) builder.setPriority(NotificationManager.IMPORTANCE_HIGH);
        else builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentIntent(pendingIntent);
        builder.setFullScreenIntent(null, true);
        Notification n = builder.build();
        // nextInt(Integer.MAX_VALUE - 1) yields 0 to MAX_VALUE - 2, so the id lies between 1 and
        // MAX_VALUE - 1. A new random id for each post makes notifications stack instead of
        // replacing each other.
        manager.notify(new Random().nextInt(Integer.MAX_VALUE - 1) + 1, n);
    }

    /**
     * Reads the remind text and remind day from the "notification_bar_push" settings group. It
     * returns null without showing anything when the text is blank or the day is missing or below
     * 1. On success it reports the show event, shows the dialog and returns it.
     */
    public static NotifyPermissionDialog showNotifyPermissionDialog(Activity activity) {
        String windowRemConfig = CustomizeSettings.INSTANCE.getStringOrDefault("notification_bar_push", "open_permission_window_remind_text", "");
        Integer remindDay = CustomizeSettings.INSTANCE.getIntOrNull("notification_bar_push", "open_permission_window_remind_day");
        String title;
        String content;
        String prompt;

        if (windowRemConfig.trim().isEmpty() || remindDay == null || remindDay < 1) {
            return null;
        }
        // The text holds title, content and prompt separated by "##": "A##B##C" gives title A,
        // content B and prompt C. Parts after the third are ignored, and fewer than three parts or
        // any blank part returns null.
        String[] arr = windowRemConfig.split("##");
        if (arr.length < 3 || arr[0].trim().isEmpty() || arr[1].trim().isEmpty() || arr[2].trim().isEmpty()) {
            return null;
        }

        title = arr[0].trim();
        content = arr[1].trim();
        prompt = arr[2].trim();
        NotifyPermissionDialog permission = new NotifyPermissionDialog(activity, title, content, prompt);
        // Dismissing the dialog stores the current time as the window show time.
        permission.setOnDismissListener(it -> onPermissionDialogDismissed(it));
        ReportServiceHolder.INSTANCE.getService().report("ngpush_permission_window_show", null);
        permission.show();
        return permission;
    }

    /**
     * Posts the queue-ready notification on the "queue" channel under tag "queue" and id 1, so a
     * later call replaces it. Unlike postNotification, it does not check isPushNotifyEnabled.
     * autoCancel is false, so a tap leaves the notification in place until it times out or
     * cancelQueueNotification removes it.
     */
    public static void showQueueNotification(Context context, AuthTicket info) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotifyHandler.createQueueChannel(context);

        // setTimeoutAfter dismisses the notification once the ticket's wait time has passed: 30
        // wait seconds become 30000 ms, and the 1000L factor keeps the product a long.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "queue")
                .setContentTitle(context.getResources().getString(PushTexts.queueReadyTitle))
                .setContentText(context.getResources().getString(PushTexts.queueReadyText))
                .setTimeoutAfter(info.getWaitSeconds() * 1000L)
                .setShowWhen(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(PushIconRes.queueStyleRes)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), PushIconRes.largeIconRes))
                .setAutoCancel(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) builder.setPriority(NotificationManager.IMPORTANCE_HIGH);
        else builder.setPriority(NotificationCompat.PRIORITY_MAX);
        Intent queueIntent = new Intent();
        queueIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A tap opens PushActivity with SHOW_QUEUE_SUCCESS and the ticket's toString, the same
        // payload navigateQueueSuccess sends.
        PendingIntent contentIntent = PendingIntent.getActivity(context, new Random().nextInt(),
                queueIntent.setClassName(CGApp.INSTANCE.getApplication(), "com.netease.android.cloudgame.activity.PushActivity")
                        .putExtra("Action_Code", ActivityExtra.PushActivity.ActionCode.SHOW_QUEUE_SUCCESS.ordinal())
                        .putExtra("Action_Json_Data", info.toString()),
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setFullScreenIntent(null, true);
        manager.notify("queue", 1, builder.build());
    }
}
