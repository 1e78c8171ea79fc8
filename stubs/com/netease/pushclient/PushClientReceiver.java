// Stand-in for the maker's push SDK: the receiver the push service reports new tokens and
// notification messages to. No push service runs here, so nothing sends these broadcasts; the
// default handling of a message shows it as a notification.
package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.push.utils.NotifyMessage;

public class PushClientReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "push";
    private boolean forceShowMsgOnFront;

    @Override
    public void onReceive(Context context, Intent intent) {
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
        builder.setSmallIcon(notifyMessage.getIcon() != 0 ? notifyMessage.getIcon() : context.getApplicationInfo().icon)
                .setContentTitle(notifyMessage.getTitle())
                .setContentText(notifyMessage.getContent())
                .setAutoCancel(true);
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
