// Stand-in for the maker's WebRTC fork (obfuscated member names kept as the app calls them): a statistics report, one map of values per stats object id.
package org.webrtcncg;

import java.util.Map;

public class RTCStatsReport {
    private final long timestampUs;
    private final Map<String, Map<String, Object>> statsMap;

    public RTCStatsReport(long timestampUs, Map<String, Map<String, Object>> statsMap) {
        this.timestampUs = timestampUs;
        this.statsMap = statsMap;
    }

    public long getTimestampUs() {
        return timestampUs;
    }

    public Map<String, Map<String, Object>> getStatsMap() {
        return statsMap;
    }
}
