// Stand-in for the maker's push SDK: the receiver the push service reports new tokens and
// notification messages to, as broadcasts with the actions below (the app's manifest lists them on
// its receiver). No push service runs here, so only a test sends them. The default handling of a
// message shows it as a notification; tapping it opens the app's activity for ACTION_NOTIFY_CLICK
// with the entries of the message's pass-through JSON as string extras.
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.netease.push.utils.NotifyMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class PushClientReceiver extends BroadcastReceiver {
    /** A new device token, in the extra "token". */
    public static final String ACTION_NEW_TOKEN = "com.netease.pushclient.NEW_TOKEN";
    /** A notification message, in the extras "service_type", "title", "content" and "pass_json". */
    public static final String ACTION_NOTIFY_MESSAGE = "com.netease.pushclient.NOTIFY_MESSAGE";
    /** The action of the app's activity that a tapped notification opens. */
    public static final String ACTION_NOTIFY_CLICK = "com.netease.pushclient.NOTIFY_CLICK";
    private static final String CHANNEL_ID = "push";
    private boolean forceShowMsgOnFront;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onGetNewToken(context, intent.getStringExtra("token"));
        } else if (ACTION_NOTIFY_MESSAGE.equals(intent.getAction())) {
            onReceiveNotifyMessage(context, new NotifyMessage(intent.getStringExtra("service_type"),
                    intent.getStringExtra("title"), intent.getStringExtra("content"), intent.getStringExtra("pass_json")));
        }
    }

    public void setForceShowMsgOnFront(boolean force) {
        this.forceShowMsgOnFront = force;
    }

    public void onGetNewToken(Context context, String newToken) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int id = (int) System.currentTimeMillis();
        builder.setSmallIcon(notifyMessage.getIcon() != 0 ? notifyMessage.getIcon() : context.getApplicationInfo().icon)
                .setContentTitle(notifyMessage.getTitle())
                .setContentText(notifyMessage.getContent())
                .setAutoCancel(true);
        Intent open = new Intent(ACTION_NOTIFY_CLICK).setPackage(context.getPackageName());
        ResolveInfo screen = context.getPackageManager().resolveActivity(open, 0);
        if (screen != null) {
            open.setClassName(context, screen.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String passJson = notifyMessage.getPassJsonString();
            try {
                JSONObject pass = new JSONObject(passJson == null ? "{}" : passJson);
                for (Iterator<String> keys = pass.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    open.putExtra(key, pass.optString(key));
                }
            } catch (JSONException e) {
                // no pass-through data: the screen opens without extras
            }
            builder.setContentIntent(PendingIntent.getActivity(context, id, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, builder.build());
    }
}
