/*
 * Periodically logs the app's memory, CPU and file-descriptor usage on a dedicated background
 * thread. One HandlerThread and its StatisticsHandler are created when the class loads. start()
 * posts one message per Msg value. Each message, when handled, logs its figures through ProcUtil
 * and re-posts itself after interval milliseconds, so three independent loops run until stop()
 * removes every pending message. The CPU loop keeps the previous sample in lastCpuSample so it can
 * report a rate between two samples.
 */
package com.netease.android.cloudgame.crash;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.netease.android.cloudgame.utils.ProcUtil;

import app.device.CustomizeSettings;

import java.nio.file.Path;
import java.util.List;

import logging.Logger;

import org.json.JSONObject;

public final class AppStatistics {
    public static final AppStatistics INSTANCE = new AppStatistics();
    private static final String TAG;
    private static final HandlerThread thread;
    private static final StatisticsHandler handler;
    private static long interval;
    private static int warnFdSize;
    /**
     * Previous CPU sample; it stays null until the first COMPUTE_CPU_USAGE message, so that first
     * pass only records a sample and logs nothing.
     */
    private static JSONObject lastCpuSample;

    static {
        TAG = "AppStatistics";
        final HandlerThread handlerThread = new HandlerThread("AppStatistics");
        handlerThread.start();
        thread = handlerThread;
        handler = new StatisticsHandler(thread.getLooper());
        final CustomizeSettings settings = CustomizeSettings.INSTANCE;
        // Both limits are read once, when the class loads, so later changes to these settings only
        // take effect in a new process; interval defaults to 1000 ms between samples and
        // warnFdSize to 1000 descriptors.
        interval = settings.getLongOrDefault("client_app_statistics", "app_statistics_interval", 1000L);
        warnFdSize = settings.getIntOrDefault("client_app_statistics", "warn_fd_size", 1000);
    }

    private static final class StatisticsHandler extends Handler {
        StatisticsHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message message) {
            AppStatistics.onMessage(AppStatistics.INSTANCE, message);
        }
    }

    /**
     * Message codes are the constants' ordinals, used both when posting and when dispatching, so
     * reordering the constants stays consistent within this class.
     */
    private enum Msg {
        COMPUTE_MEMORY_USAGE, COMPUTE_CPU_USAGE, PRINT_FD_USAGE;
    }

    private AppStatistics() {
    }

    public static final void onMessage(final AppStatistics statistics, final Message message) {
        statistics.handleStatisticsMessage(message);
    }

    /**
     * Each call starts another chain per message type; calling it twice without stop() makes every
     * figure log twice per interval.
     */
    public final void start() {
        AppStatistics.handler.sendEmptyMessage(Msg.COMPUTE_MEMORY_USAGE.ordinal());
        AppStatistics.handler.sendEmptyMessage(Msg.COMPUTE_CPU_USAGE.ordinal());
        AppStatistics.handler.sendEmptyMessage(Msg.PRINT_FD_USAGE.ordinal());
    }

    public final void stop() {
        // A null token removes every pending message and callback on this handler, which breaks
        // all three re-posting loops.
        AppStatistics.handler.removeCallbacksAndMessages(null);
    }

    private final void handleStatisticsMessage(final Message msg) {
        // A throw from ProcUtil or a missing JSON key is caught below, but it skips that branch's
        // re-post, so that one loop stops until start() is called again.
        try {
            if (msg.what == Msg.COMPUTE_MEMORY_USAGE.ordinal()) {
                final JSONObject memoryUsage = ProcUtil.INSTANCE.getMemoryUsage();
                Logger.info(AppStatistics.TAG, "memory usage: " + memoryUsage.get("RssCurrent") + " MB, memory peak: " + memoryUsage.get("RssPeak") + " MB");
                AppStatistics.handler.sendEmptyMessageDelayed(Msg.COMPUTE_MEMORY_USAGE.ordinal(), AppStatistics.interval);
            }
            else if (msg.what == Msg.COMPUTE_CPU_USAGE.ordinal()) {
                final JSONObject cpuUsage = ProcUtil.INSTANCE.getCpuUsage();
                final JSONObject lastCpuSample = AppStatistics.lastCpuSample;
                if (lastCpuSample != null) {
                    // Usage is the CPU-time delta divided by the timestamp delta, for example 50
                    // over 1000 logs 0.05; the float cast makes this a float division, so equal
                    // timestamps give Infinity or NaN rather than an exception.
                    final long elapsed = cpuUsage.getLong("timestamp") - lastCpuSample.getLong("timestamp");
                    final long cpuTime = cpuUsage.getLong("cpuTime") - lastCpuSample.getLong("cpuTime");
                    Logger.info(AppStatistics.TAG, "cpu usage: " + (float) cpuTime / elapsed + "%, thread count: " + cpuUsage.getInt("threads"));
                }
                AppStatistics.lastCpuSample = cpuUsage;
                AppStatistics.handler.sendEmptyMessageDelayed(Msg.COMPUTE_CPU_USAGE.ordinal(), AppStatistics.interval);
            }
            else if (msg.what == Msg.PRINT_FD_USAGE.ordinal()) {
                final int fdCount = ProcUtil.INSTANCE.getFdCount();
                Logger.info(AppStatistics.TAG, "fd size: " + fdCount);
                // The per-descriptor listing runs only above warnFdSize and on API 26 or later,
                // where java.nio.file.Path is available.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && fdCount > AppStatistics.warnFdSize) {
                    final List<Path> fdPaths = ProcUtil.INSTANCE.getFdPaths();
                    Logger.info(AppStatistics.TAG, "readable fd size: " + fdPaths.size());
                    int socketCount = 0;
                    for (final Path path : fdPaths) {
                        Logger.info(AppStatistics.TAG, "fd file: " + path);
                        // fd link targets look like "socket:[inode]"
                        if (path.toString().startsWith("socket")) {
                            socketCount++;
                        }
                    }
                    Logger.info(AppStatistics.TAG, "fd socket size: " + socketCount);
                }
                AppStatistics.handler.sendEmptyMessageDelayed(Msg.PRINT_FD_USAGE.ordinal(), AppStatistics.interval);
            }
        }
        catch (Throwable t) {
            Logger.error(AppStatistics.TAG, t);
        }
    }
}
