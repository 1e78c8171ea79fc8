package com.netease.android.cloud.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.login.LoginStore;

import com.netease.android.cloudgame.plugin.export.JobServiceId;

import logging.Logger;

/**
 * Keeps the push service alive through two wake-up paths: a repeating RTC_WAKEUP alarm aimed at
 * AlarmReceiver and a periodic job for AwakePushJobService, and both call ensurePushRunning.
 * scheduleAwake registers both paths and stores the listener and the alarm intent in the static
 * instance; cancelAlarm removes both and clears instance. While instance holds a listener, each
 * wake-up goes to that listener. Otherwise a logged-in user gets PushService started, and a
 * logged-out user gets the wake-ups cancelled.
 */
class AwakeScheduler {

    /**
     * Only scheduleAwake sets it and only cancelAlarm clears it; ensurePushRunning copies it into
     * a local so both of its checks see the same object.
     */
    private static AwakeScheduler instance;

    public interface AwakeListener {
        void cancelAlarm(Context context);
    }

    private final AwakeListener client;

    private final PendingIntent pendingIntent;

    private AwakeScheduler(AwakeListener client, PendingIntent pendingIntent) {
        this.client = client;
        this.pendingIntent = pendingIntent;
    }

    /**
     * Returns whether the user is logged in after the action; any throwable is logged and turns
     * into false.
     */
    static boolean ensurePushRunning(Context context) {
        try {
            AwakeScheduler cur = instance;
            if (cur != null && cur.client != null) {
                cur.client.cancelAlarm(context);
            } else if (LoginStore.getInstance().isLoggedIn()) { // 保活进程的拉起
                Logger.i(AwakeScheduler.class.getSimpleName(), "persistence start");
                Intent intent = new Intent(context, PushService.class);
                try {
                    context.startService(intent);
                } catch (Exception ignore) {
                }
            } else {
                // 取消 JobSchedule 保证后台服务不被唤醒
                cancelAlarm(context);
            }
            return LoginStore.getInstance().isLoggedIn();
        } catch (Throwable t) {
            Logger.e(t);
            return false;
        }
    }

    static void scheduleAwake(Context context, AwakeListener client) {
        // Alarm Manager 执行唤醒操作
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pendingIntent = alarmIntent(context);
        // The first alarm fires at the current time, then roughly every 300 * 1000 = 300000 ms
        // (five minutes). FLAG_UPDATE_CURRENT reuses the same PendingIntent, so a repeat call
        // replaces the earlier alarm.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 300 * 1000, pendingIntent);

        instance = new AwakeScheduler(client, pendingIntent);

        // Job Schedule 执行唤醒操作
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The id comes from the enum name's hashCode, the same expression cancelAlarm uses, so
        // both address the same job; cancelling first drops any earlier schedule.
        final int jobId = JobServiceId.Awake_Push_Service.name().hashCode();
        jobScheduler.cancel(jobId);
        JobInfo.Builder builder = new JobInfo.Builder(jobId,
                new ComponentName(context.getPackageName(), AwakePushJobService.class.getName()));
        // 10 * 60 * 1000 = 600000 ms, a ten-minute period, and the job waits for any network
        // connection.
        builder.setPeriodic(10 * 60 * 1000);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        jobScheduler.schedule(builder.build());
    }

    private static PendingIntent alarmIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // When instance is null, a freshly built alarm intent is used; it matches the scheduled
        // one because it has the same request code and target receiver.
        alarmManager.cancel(instance != null ? instance.pendingIntent : alarmIntent(context));
        // Clearing instance makes later wake-ups take the login-check branch in ensurePushRunning
        // instead of calling a listener.
        instance = null;

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        final int jobId = JobServiceId.Awake_Push_Service.name().hashCode();
        jobScheduler.cancel(jobId);
    }
}
