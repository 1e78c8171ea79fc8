/*
 * Runs as a started service that mirrors an upgrade download from UpgradeMgr.service in a single
 * notification. An action_upgrade intent stores the UpgradeResponse from its extra and registers
 * an UpgradeListener, whose callbacks build the notification and advance its progress. On
 * completion or error, the listener unregisters itself and turns the notification into a tap
 * target that restarts this service with an install or download action. notificationManager is
 * assigned only in buildNotification, so nothing is posted before a response has been built in.
 * Shared-preference lookups are routed through UpgradeKv.
 */
package com.netease.android.cloudgame.plugin.upgrade;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.export.data.UpgradeResponse;
import com.netease.upgradekv.UpgradeKv;

import prefs.SystemSharedPreferencesProvider;
import logging.Logger;
import res.UpgradeDrawable;
import res.UpgradeString;

public class WorkService extends Service implements SystemSharedPreferencesProvider {
    private static final String CHANNEL_ID = (CGApp.INSTANCE.getApplication().getPackageName() + ".CHANNEL_ID_FOREGROUND");
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private UpgradeMgr.UpgradeCallback upgradeListener;
    private UpgradeResponse upgradeResponse;

    /**
     * Inner class so each callback can update the outer builder and state; onCancelled and
     * onPaused leave the notification as it is.
     */
    private final class UpgradeListener implements UpgradeMgr.UpgradeCallback {
        UpgradeListener() {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onError(int code, String message) {
            // Unregistering first means no further callbacks reach this listener after the error.
            WorkService.this.unregisterListener();
            Intent intent = new Intent(WorkService.this, WorkService.class);
            intent.setAction("action_upgrade_download");
            // 268435456 is PendingIntent.FLAG_UPDATE_CURRENT; tapping re-sends
            // action_upgrade_download, which retries with the stored response.
            PendingIntent service = PendingIntent.getService(WorkService.this, 10, intent, 268435456);
            // No longer ongoing, so the user can swipe the failed notification away.
            WorkService.this.notificationBuilder.setOngoing(false);
            WorkService.this.notificationBuilder.setContentIntent(service);
            WorkService.this.notificationBuilder.setContentText(message);
            WorkService.this.postNotification();
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onProgressChanged(long current, long total) {
            if (WorkService.this.notificationBuilder != null) {
                // Percent done, computed in long before the cast: 30 of 120 gives 100*30/120 = 25,
                // whereas dividing first would truncate to 0.
                WorkService.this.notificationBuilder.setProgress(100, (int) ((100 * current) / total), false);
            }
            WorkService.this.postNotification();
        }

        @Override
        public void onReady() {
            WorkService.this.unregisterListener();
            // Installation starts at once; the tap target set below repeats it through
            // action_upgrade_install.
            UpgradeMgr.service.installApk(WorkService.this);
            Intent intent = new Intent(WorkService.this, WorkService.class);
            intent.setAction("action_upgrade_install");
            PendingIntent service = PendingIntent.getService(WorkService.this, 10, intent, 268435456);
            WorkService.this.notificationBuilder.setOngoing(false);
            WorkService.this.notificationBuilder.setContentIntent(service);
            WorkService.this.notificationBuilder.setProgress(100, 100, false);
            WorkService.this.postNotification();
        }

        @Override
        public void onUpgrade(UpgradeResponse upgradeResponse) {
            WorkService.this.upgradeResponse = upgradeResponse;
            WorkService.this.buildNotification();
            WorkService.this.postNotification();
        }
    }

    private void createNotificationChannel() {
        // The builder is made once; the channel is created only on API 26 and up, where 4 is
        // NotificationManager.IMPORTANCE_HIGH.
        if (this.notificationBuilder == null) {
            this.notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            if (Build.VERSION.SDK_INT < 26) {
                return;
            }
            NotificationManager manager = (NotificationManager) getSystemService("notification");
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(UpgradeString.notificationChannelName), 4);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Needs a non-null builder and upgradeResponse, and is where notificationManager is assigned;
     * the progress bar resets to 0 and null or empty tips become empty text.
     */
    private void buildNotification() {
        this.notificationManager = (NotificationManager) getSystemService("notification");
        this.notificationBuilder.setOngoing(true).setContentTitle(getString(UpgradeString.upgradeVersionFormat, this.upgradeResponse.versionName)).setTicker(TextUtils.isEmpty(this.upgradeResponse.tips) ? "" : this.upgradeResponse.tips).setContentText(TextUtils.isEmpty(this.upgradeResponse.tips) ? "" : this.upgradeResponse.tips).setProgress(100, 0, false).setSmallIcon(UpgradeDrawable.notificationIcon).setLargeIcon(BitmapFactory.decodeResource(getResources(), UpgradeDrawable.notificationLargeIcon));
    }

    /**
     * Always uses id 100, so each call replaces the single upgrade notification; build or notify
     * failures are logged instead of thrown.
     */
    private void postNotification() {
        NotificationManager manager = this.notificationManager;
        if (manager != null) {
            try {
                manager.notify(100, this.notificationBuilder.build());
            } catch (Throwable th) {
                Logger.error(th);
            }
        }
    }

    /**
     * Reuses an existing listener, and rebuilds the notification before subscribing when a
     * response is already known.
     */
    private void registerListener() {
        if (this.upgradeListener == null) {
            this.upgradeListener = new UpgradeListener();
        }
        if (this.upgradeResponse != null) {
            buildNotification();
        }
        UpgradeMgr.service.addCallback(this.upgradeListener);
    }

    /**
     * Clearing the field makes repeated calls do nothing and lets registerListener create a fresh
     * listener.
     */
    private void unregisterListener() {
        UpgradeMgr.UpgradeCallback upgradeCallback = this.upgradeListener;
        if (upgradeCallback != null) {
            UpgradeMgr.service.removeCallback(upgradeCallback);
            this.upgradeListener = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterListener();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent can arrive after a system restart; 2 is START_NOT_STICKY, as returned
        // below, so the service is not recreated after being killed.
        if (intent == null) {
            return 2;
        }
        String action = intent.getAction();
        Logger.info("WorkService", "onStartCommand, action %s", action);
        // Runs before any branch so the builder exists whenever a listener callback touches it.
        createNotificationChannel();
        if ("action_upgrade".equals(action)) {
            // Only a real UpgradeResponse replaces the stored one; otherwise the previous value is
            // kept.
            if (intent.getSerializableExtra("extra_upgrade_response") instanceof UpgradeResponse) {
                this.upgradeResponse = (UpgradeResponse) intent.getSerializableExtra("extra_upgrade_response");
            }
            registerListener();
        } else if ("action_upgrade_install".equals(action)) {
            UpgradeMgr.service.installApk(this);
        } else if ("action_upgrade_download".equals(action) && this.upgradeResponse != null) {
            UpgradeMgr.service.startUpgrade(this.upgradeResponse, false);
        }
        return 2;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Passes this as the provider so UpgradeKv can reach platform storage through
        // getSystemSharedPreferences.
        return UpgradeKv.getSharedPreferences(this, name, mode, this);
    }

    @Override
    public SharedPreferences getSystemSharedPreferences(String name, int mode) {
        // Calling super skips the override above, so this reaches the platform preferences without
        // recursion.
        return super.getSharedPreferences(name, mode);
    }
}
