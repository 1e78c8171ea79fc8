/*
 * Measures the gaps between displayed frames of a stream and turns them into periodic quality
 * reports. onFrame times each frame against the previous one, counts it into jank buckets and lag
 * totals, and lowers a score that starts at 100; onRenderEnd adds the render time since the last
 * frame. report() packs the window's figures into a JankReportTask and runs it on the UI thread,
 * which hands them to the IRtcReporter; it then marks the next frame as the start of a new window.
 * attach supplies the reporter and config, and onDetach drops the reporter, after which report
 * only resets counters.
 */
package com.netease.android.cloudgame.gaming.core;

import android.text.TextUtils;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.lifecycle.ActivityTracker;

import render.ImageMsgViewBinder;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

/**
 * @brief 卡顿跟踪器
 */
public class FrameJankTracker extends ImageMsgViewBinder {

    /**
     * Thresholds and penalties; all durations are in nanoseconds, and the no-argument constructor
     * keeps the defaults below.
     */
    public static class JankConfig {
        // 卡顿计算配置
        public int littleLagsPenalty = -10;
        public int bigLagsPenalty = -50;

        public int littleLagsThresholdNs = 120 * 1000000; // 渲染时间大于120ms
        public int bigLagsThresholdNs = 400 * 1000000; // 渲染时间大于400ms
        /**
         * Compared against the time since the last frame when report() runs, not per frame.
         */
        public long seriousLagsTimeNs = 5000 * 1000000L; // 卡顿状态的时间大于5000ms

        /**
         * The jank bucket bounds below are read by classifyJank and are never set from JSON.
         */
        public int normalFrameNs = 83 * 1000000; // 大于83ms
        public int littleJankNs = 120 * 1000000; // 大于120ms
        public int bigJankNs = 200 * 1000000; // 大于200ms
        public int severeJankNs = 500 * 1000000; // 大于500ms


        JankConfig() {}

        /**
         * Reads only the two penalties and the two lag thresholds; thresholds are given in
         * milliseconds and scaled to nanoseconds, so little_lags_threshold_ms 150 gives
         * 150,000,000. Missing keys keep their defaults. A null, empty or unparsable string leaves
         * every field at its default, because the JSONObject constructor throws before any field
         * is set.
         */
        public JankConfig(String jsonConfig) {
            if (TextUtils.isEmpty(jsonConfig)) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonConfig);
                littleLagsPenalty = jsonObject.optInt("little_lags_penalty", littleLagsPenalty);
                bigLagsPenalty = jsonObject.optInt("big_lags_penalty", bigLagsPenalty);
                littleLagsThresholdNs = jsonObject.optInt("little_lags_threshold_ms",
                        littleLagsThresholdNs / (1000 * 1000)) * (1000 * 1000);
                bigLagsThresholdNs = jsonObject.optInt("big_lags_threshold_ms",
                        bigLagsThresholdNs / (1000 * 1000)) * (1000 * 1000);
            } catch (JSONException e) {}
        }
    }

    /**
     * Snapshot of one report window, handed to the reporter on the UI thread. The outer class
     * fills isSerious and the jank counts after construction, so they must be set before submit.
     */
    public static class JankReportTask implements Runnable {
        private final IRtcReporter reporter;
        private final long renderMs;  // 平均渲染时间
        private final long littleLagsCount;
        private final long bigLagsCount;
        private final long littleLagsTime;  // 小卡顿时间
        private final long bigLagsTime;     // 卡顿时间
        private final long lagScore; // 当前卡顿分数
        private boolean isSerious = false; // 是否为严重卡顿
        private final long fpsDisplayed; // int, 此时间段内的渲染帧数

        private int jankCount = 0;  // 卡顿总次数
        private int jank1Count = 0; // 轻微卡顿
        private int jank2Count = 0; // 中度卡顿
        private int jank3Count = 0; // 严重卡顿
        private int jank4Count = 0; // 特别卡顿

        private JankReportTask(IRtcReporter reporter, long renderMs,
                               long littleLagsCount, long bigLagsCount,
                               long littleLagsTime, long bigLagsTime,
                               long lagScore, long fpsDisplayed) {
            this.reporter = reporter;
            this.renderMs = renderMs;
            this.littleLagsCount = littleLagsCount;
            this.bigLagsCount = bigLagsCount;
            this.littleLagsTime = littleLagsTime;
            this.bigLagsTime = bigLagsTime;
            this.lagScore = lagScore;
            this.fpsDisplayed = fpsDisplayed;
        }

        public void submit() {
            CGApp.INSTANCE.runOnUiThreadRunnable(this);
        }

        /**
         * Returns the five counts as a JSON object string, or an empty string if a put fails; in
         * that case run skips the jank_count property.
         */
        public String buildJankJson(int jankCount, int jank1Count, int jank2Count, int jank3Count, int jank4Count) {
            JSONObject object = new JSONObject();

            try {
                object.put("jankCount", jankCount);
                object.put("jank1Count", jank1Count);
                object.put("jank2Count", jank2Count);
                object.put("jank3Count", jank3Count);
                object.put("jank4Count", jank4Count);
                return object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void run() {
            // A task built with a null reporter sends nothing.
            if (reporter == null) {
                return;
            }

            reporter.reportProp(IRtcReporter.RtcProp.render_ms, renderMs);
            reporter.reportProp(IRtcReporter.RtcProp.little_lags_count, littleLagsCount);
            reporter.reportProp(IRtcReporter.RtcProp.big_lags_count, bigLagsCount);
            reporter.reportProp(IRtcReporter.RtcProp.little_lags_time, littleLagsTime);
            reporter.reportProp(IRtcReporter.RtcProp.big_lags_time, bigLagsTime);
            reporter.reportProp(IRtcReporter.RtcProp.current_lags_score, lagScore);
            reporter.reportProp(IRtcReporter.RtcProp.is_serious_lags, isSerious);
            reporter.reportProp(IRtcReporter.RtcProp.fps_displayed, fpsDisplayed);

            String jsonString = buildJankJson(jankCount, jank1Count, jank2Count, jank3Count, jank4Count);
            if (!TextUtils.isEmpty(jsonString)) {
                reporter.reportProp(IRtcReporter.RtcProp.jank_count, jsonString);
            }
        }
    }

    /**
     * Set by attach and cleared by onDetach; report sends nothing while it is null.
     */
    private volatile IRtcReporter reporter = null;
    private volatile JankConfig config = new JankConfig();

    /**
     * True until the first frame of a report window. report() sets it again so that the next
     * onFrame resets the lag stats instead of counting the gap across the report.
     */
    private volatile boolean firstFrame = true;
    /**
     * nanoTime of the latest onFrame. It is 0 until the first frame ever and is never reset, so it
     * spans report windows.
     */
    private long lastFrameNanos = 0;

    private long renderTimeNanos = 0;
    private int renderCount = 0;

    private int littleLagsCount = 0;
    private int bigLagsCount = 0;
    private int littleLagsTimeNanos = 0;
    private int bigLagsTimeNanos = 0;
    /**
     * Starts at 100 and drops by the configured penalty for each lag; two little lags and one big
     * lag give 100 - 20 - 50 = 30.
     */
    private int lagScore = 100;

    private int frameCount = 0;
    /**
     * Jank counts survive resetStats and are cleared only by a report made while the app is in the
     * foreground, so counts from background windows add into the next foreground report.
     */
    private int jankCount = 0;
    private int jank1Count = 0;
    private int jank2Count = 0;
    private int jank3Count = 0;
    private int jank4Count = 0;


    /**
     * Clears the lag and render figures of a window; frameCount and the jank counts are left
     * alone.
     */
    private void resetStats() {
        renderTimeNanos = 0;
        renderCount = 0;
        littleLagsCount = 0;
        bigLagsCount = 0;
        littleLagsTimeNanos = 0;
        bigLagsTimeNanos = 0;
        lagScore = 100;
    }


    /**
     * Frames longer than normalFrameNs count as jank and fall into exactly one bucket by upper
     * bound. With the defaults a 150 ms frame lands in bucket 2 (over 120, at most 200), while a
     * frame of exactly 83 ms is counted nowhere.
     */
    private void classifyJank(long frameDuration) {
        if (frameDuration > config.normalFrameNs) {
            jankCount += 1;
        }

        if (frameDuration > config.normalFrameNs && frameDuration <= config.littleJankNs) {
            jank1Count += 1;
        } else if (frameDuration > config.littleJankNs && frameDuration <= config.bigJankNs) {
            jank2Count += 1;
        } else if (frameDuration > config.bigJankNs && frameDuration <= config.severeJankNs) {
            jank3Count += 1;
        } else if (frameDuration > config.severeJankNs) {
            jank4Count += 1;
        }
    }

    @Override
    public void onDetach() {
        reporter = null;
    }

    @Override
    public void onRenderEnd() {
        // Render time is measured from the last onFrame, so onRenderEnd is expected to follow
        // onFrame for the same frame.
        long currentNanos = System.nanoTime();
        renderTimeNanos += currentNanos - lastFrameNanos;
        ++renderCount;
    }

    @Override
    public void onFrame() {
        ++frameCount;

        long currentFrameNanos = System.nanoTime();
        long frameDuration = currentFrameNanos - lastFrameNanos;
        // Only the very first frame ever has no predecessor. A frame that opens a later window is
        // still classified, using the gap since the previous window's last frame.
        boolean hasLastFrame = lastFrameNanos > 0;
        lastFrameNanos = currentFrameNanos;

        if (hasLastFrame) {
            classifyJank(frameDuration);
        }

        // The opening frame of a window only resets the stats; otherwise its gap would count the
        // time across the report as a lag.
        if (firstFrame) {
            firstFrame = false;
            resetStats();
        } else {
            // Lag tests use >= while the jank buckets use >, and a frame counts as at most one
            // kind of lag: with the defaults a 400 ms frame is big and a 150 ms frame is little.
            if (frameDuration >= config.bigLagsThresholdNs) {
                ++bigLagsCount;
                bigLagsTimeNanos += frameDuration;
                lagScore += config.bigLagsPenalty;
            } else if (frameDuration >= config.littleLagsThresholdNs) {
                ++littleLagsCount;
                littleLagsTimeNanos += frameDuration;
                lagScore += config.littleLagsPenalty;
            }
        }
    }

    @Override
    public void report() {
        if (reporter != null) {
            JankReportTask task;
            // No frame arrived since the last report, so the task carries render time -1, one big
            // lag of 1000 ms, a zero score and the frame count.
            if (firstFrame) {
                task = new JankReportTask(reporter, -1, 0, 1, 0, 1000, 0, frameCount);
            } else {
                // Converts to milliseconds before dividing by the count: 3 renders totalling 90 ms
                // give 30, and no renders give -1. Negative scores are clamped to 0 in the task.
                long lastRenderMs = renderCount <= 0 ? -1 : renderTimeNanos / (1000 * 1000) / renderCount;
                task = new JankReportTask(reporter, lastRenderMs, littleLagsCount, bigLagsCount,
                        littleLagsTimeNanos / (1000 * 1000), bigLagsTimeNanos / (1000 * 1000), Math.max(lagScore, 0), frameCount);
                if (lagScore < 100) {
                    Logger.i("RenderStatistics :low score occur", renderCount, littleLagsCount,
                            littleLagsTimeNanos / (1000 * 1000), bigLagsCount, bigLagsTimeNanos / (1000 * 1000),
                            lagScore);
                }
            }

            long currentFrameNanos = System.nanoTime();
            long lagsTime = currentFrameNanos - lastFrameNanos;
            // Serious when a frame was ever seen and none has arrived for at least
            // seriousLagsTimeNs, 5 s by default.
            boolean isSerious = lastFrameNanos > 0 && lagsTime >= config.seriousLagsTimeNs;
            // In the background the serious flag is forced off, and the jank counts are neither
            // sent nor cleared.
            if (ActivityTracker.INSTANCE.isForeground()) {
                task.isSerious = isSerious;
                task.jankCount = jankCount;
                task.jank1Count = jank1Count;
                task.jank2Count = jank2Count;
                task.jank3Count = jank3Count;
                task.jank4Count = jank4Count;
                jankCount = 0;
                jank1Count = 0;
                jank2Count = 0;
                jank3Count = 0;
                jank4Count = 0;
            } else {
                task.isSerious = false;
            }
            task.submit();
        }

        // Runs even without a reporter, so each window starts on the next frame.
        frameCount = 0;
        firstFrame = true;
    }

    /**
     * Replaces both the reporter and the config; later frames use the new thresholds at once.
     */
    public final void attach(IRtcReporter reporter, JankConfig jankConfig) {
        this.reporter = reporter;
        this.config = jankConfig;
    }
}
