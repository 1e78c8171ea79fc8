/*
 * Collects the reports that a stats request delivers into one RtcStats and forwards it to the
 * render callback given at construction.
 */
package com.netease.android.cloudgame.rtc.utils;

import app.gameview.RtcClientApi;
import app.gameview.RtcEngine;

import org.webrtcncg.StatsObserver;
import org.webrtcncg.StatsReport;

/** Turns the connection's legacy stats reports into one RtcStats for the caller. */
public final class RtcStatsCallback implements StatsObserver {
    private final RtcClientApi.RenderCallback callback;

    public RtcStatsCallback(RtcClientApi.RenderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(StatsReport[] reports) {
        RtcStats stats = new RtcStats(reports);
        // The codec name goes to RtcEngine before onStats is called.
        RtcEngine.setCodec(stats.getCodecName());
        callback.onStats(stats);
    }
}
