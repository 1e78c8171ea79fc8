/*
 * Handles the repeating alarm broadcast that AwakeScheduler schedules: it holds a partial wake
 * lock while AwakeScheduler.ensurePushRunning pings or restarts the push connection, then releases
 * the lock.
 */
package com.netease.android.cloud.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import logging.Logger;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.i(TAG, "onReceive");
        PowerManager.WakeLock wakeLock = null;
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            // The timeout makes the system drop the lock after 34 milliseconds even if the release
            // below is never reached; a failure here is only logged, and the push check still
            // runs.
            wakeLock.acquire(34L);
        } catch (Throwable e) {
            Logger.e(TAG, e, "fail to acquire wakelock");
        }

        AwakeScheduler.ensurePushRunning(context);


        try {
            if (wakeLock != null) {
                wakeLock.release();
            }
        } catch (Throwable ignored) {
            // nothing
        }
    }
}
