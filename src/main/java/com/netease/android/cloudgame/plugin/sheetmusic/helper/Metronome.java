/*
 * Ticker on the main-thread Handler: start runs tickTask at once, and tickTask posts itself again
 * every intervalMs while running is set. stop removes the pending post and clears the flag.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.helper;

import android.os.Handler;
import android.os.Looper;

import audio.TraceLogger;
import numbers.NumberUtils;
import sheetmusic.ResourceConstants;

/**
 * 节拍器
 */
public final class Metronome {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            TraceLogger.INSTANCE.tick(ResourceConstants.themeId);
            if (isRunning()) {
                handler.postDelayed(this, intervalMs);
            }
        }
    };
    private long intervalMs;
    private int bpm = 80;
    private boolean running;

    public Metronome(int bpm) {
        setBpm(bpm);
    }

    private void updateInterval() {
        // One beat is 60/bpm seconds, in ms; 80 bpm gives 750 and 120 bpm gives 500.
        intervalMs = NumberUtils.roundToLong(60f / bpm * 1000);
    }

    public final void stop() {
        handler.removeCallbacks(tickTask);
        running = false;
    }

    public final boolean isRunning() {
        return running;
    }

    public final void setBpm(int bpm) {
        // Non-positive values are ignored, which keeps the division in updateInterval off zero.
        if (bpm > 0 && bpm != this.bpm) {
            this.bpm = bpm;
            updateInterval();
        }
    }

    public final void start() {
        this.running = true;
        updateInterval();
        // Drops any queued tick first, so a second start does not run two chains.
        handler.removeCallbacks(tickTask);
        tickTask.run();
    }
}
