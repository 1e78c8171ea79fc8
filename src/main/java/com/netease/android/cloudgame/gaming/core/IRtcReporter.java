/*
 * Contract for reporting RTC session quality. It takes named events and property values keyed by
 * RtcProp (readable back as Long), has a pause switch, and delivers stats or summary reports
 * through a NetInfoListener.
 */
package com.netease.android.cloudgame.gaming.core;

public interface IRtcReporter {
    enum RtcProp {
        air_rtt,
        render_ms,
        little_lags_count,
        big_lags_count,
        little_lags_time,
        big_lags_time,
        current_lags_score,
        is_serious_lags,
        fps_displayed,
        jank_count
    }

    void reportEvent(String event);

    void reportProp(RtcProp key, Object value);

    Long getPropValue(RtcProp rtt);

    void setPaused(boolean paused);

    void reportStats(RtcQualityReporter.NetInfoListener listener);

    void reportSummary(RtcQualityReporter.NetInfoListener listener);
}
