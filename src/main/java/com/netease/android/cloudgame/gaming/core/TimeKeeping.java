/*
 * Records launch timing in shared static state. start resets the clock and parameters. Each
 * markStage logs the time since the previous mark and stores the cumulative time under
 * time_<stage>. finish logs the last interval and reports the collected map once per start. For
 * example, start at 1000 ms and markStage("a") at 1500 store time_a=500; finish at 2300 adds
 * time_sum=1300 and logs [a]->[end]:800.
 */
package com.netease.android.cloudgame.gaming.core;

import android.os.SystemClock;

import app.report.ReportServiceHolder;

import java.util.HashMap;

import logging.Logger;

public final class TimeKeeping {

    public static final TimeKeeping INSTANCE = new TimeKeeping();

    private static long gameStartTime = 0L;

    private static long lastMarkTime = 0L;

    private static volatile boolean reportPending = false;

    private static String currentStage = "";

    private static HashMap<String, Object> eventParams = new HashMap<>();

    private TimeKeeping() {
    }

    public static final void finish() {
        long now = SystemClock.elapsedRealtime();
        long sum = now - gameStartTime;
        Logger.log("TimeKeeping", "shouldReport: " + reportPending);
        // Clearing reportPending means a second finish without a new start logs but does not
        // report again; the params are cleared either way.
        if (reportPending) {
            reportPending = false;
            HashMap<String, Object> params = eventParams;
            params.put(new StringBuilder().append("time_").append("sum").toString(), sum);
            ReportServiceHolder.INSTANCE.peekService().report("client_time_keeping", params);
        }
        Logger.log("TimeKeeping", "Total:" + sum + ", [" + currentStage + "]->[end]:" + (now - lastMarkTime));
        eventParams.clear();
    }

    public static final void markStage(String stage) {
        long now = SystemClock.elapsedRealtime();
        long sum = now - gameStartTime;
        Logger.log("TimeKeeping", "Total:" + sum + ", [" + currentStage + "]->[" + stage + "]:" + (now - lastMarkTime));
        lastMarkTime = now;
        currentStage = stage;
        // A repeated stage name overwrites its earlier cumulative value.
        eventParams.put(new StringBuilder().append("time_").append(stage).toString(), sum);
    }

    public static final void start(String gameCode) {
        reportPending = true;
        gameStartTime = SystemClock.elapsedRealtime();
        lastMarkTime = gameStartTime;
        currentStage = "";
        HashMap<String, Object> params = eventParams;
        params.clear();
        params.put("game_code", gameCode == null ? "" : gameCode);
        Logger.log("TimeKeeping", "Total:0, start " + gameCode);
    }
}
