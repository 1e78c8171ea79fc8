package com.netease.android.cloud.push;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;

import com.netease.upgradekv.UpgradeKv;

import logging.Logger;
import prefs.SystemSharedPreferencesProvider;

/**
 * Runs each time the periodic job registered by AwakeScheduler.scheduleAwake fires and hands off
 * to AwakeScheduler.ensurePushRunning; shared preferences go through UpgradeKv, with this service
 * supplying the platform store.
 */
public class AwakePushJobService extends JobService implements SystemSharedPreferencesProvider {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.i("AwakePushJobService", "onStartJob");
        // The request below completes synchronously, so the run is finished on return.
        AwakeScheduler.ensurePushRunning(this);
        // False tells JobScheduler that no work is left for this run, so the run is marked
        // finished at once.
        return false;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return UpgradeKv.getSharedPreferences(this, name, mode, this);
    }

    @Override
    public SharedPreferences getSystemSharedPreferences(String name, int mode) {
        // Calling super reaches the platform store and skips the override above, which would route
        // back into UpgradeKv.
        return super.getSharedPreferences(name, mode);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means a stopped run is not retried; the periodic schedule still brings the next
        // one.
        return false;
    }
}
