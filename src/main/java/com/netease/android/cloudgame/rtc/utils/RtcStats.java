/*
 * Scans the reports once. It takes the video receive values from ssrc reports that carry
 * googFrameRateReceived, and the round-trip time and remote address from the active candidate
 * pair. Missing or non-numeric values read as 0 or as empty text. The constructor's packet loss
 * covers the whole session. copyFrom, given the previous reading, replaces it with the loss over
 * the interval and computes bitrate from the byte difference. A reading built from null reports,
 * or one with no video report, stays inactive.
 */
package com.netease.android.cloudgame.rtc.utils;

import org.webrtcncg.StatsReport;

/**
 * One reading of the received game stream, taken from the connection's legacy stats reports: the
 * video receive report ("ssrc" with a googFrameRateReceived value) and the active candidate pair.
 * Rates that need two readings (bitrate) are filled by copyFrom with the previous reading.
 */
public final class RtcStats {
    public String codecImplName = "";
    public String googCodecName = "";
    public long packetsReceived;
    public long packetsLost;
    public int fpsReceived;
    public int fpsDecoded;
    public int fpsOutput;
    public String remoteAddr = "";
    public String remotePort = "";
    /**
     * Set only when a video receive report was found; copyFrom rejects a previous reading that
     * lacks it.
     */
    private boolean active;
    /**
     * Tells a missing googRtt apart from a real 0, since number returns 0 for both.
     */
    private boolean hasRtt;
    private long timestamp;
    private long rtt;
    private long bytesReceived;
    private long nackCount;
    private long curDelay;
    private long decodeMs;
    private long jitterMs;
    private long framesDecoded;
    private long framesOutput;
    private int videoWidth;
    private int videoHeight;
    private long bitrate;
    private long packetLoss;

    public RtcStats() {
    }

    public RtcStats(StatsReport[] reports) {
        if (reports == null) {
            return;
        }
        for (StatsReport report : reports) {
            // If several reports match, the values of the last one win.
            if ("ssrc".equals(report.type) && value(report, "googFrameRateReceived") != null) {
                active = true;
                timestamp = (long) report.timestamp;
                codecImplName = text(report, "codecImplementationName");
                googCodecName = text(report, "googCodecName");
                packetsReceived = number(report, "packetsReceived");
                packetsLost = number(report, "packetsLost");
                bytesReceived = number(report, "bytesReceived");
                fpsReceived = (int) number(report, "googFrameRateReceived");
                fpsDecoded = (int) number(report, "googFrameRateDecoded");
                fpsOutput = (int) number(report, "googFrameRateOutput");
                nackCount = number(report, "googNacksSent");
                curDelay = number(report, "googCurrentDelayMs");
                decodeMs = number(report, "googDecodeMs");
                jitterMs = number(report, "googJitterBufferMs");
                framesDecoded = number(report, "framesDecoded");
                framesOutput = number(report, "framesOutput");
                videoWidth = (int) number(report, "googFrameWidthReceived");
                videoHeight = (int) number(report, "googFrameHeightReceived");
            } else if ("googCandidatePair".equals(report.type) && "true".equals(value(report, "googActiveConnection"))) {
                String rttText = value(report, "googRtt");
                hasRtt = rttText != null;
                rtt = number(report, "googRtt");
                String addr = text(report, "googRemoteAddress");
                int colon = addr.lastIndexOf(':');
                remoteAddr = colon < 0 ? addr : addr.substring(0, colon);
                remotePort = colon < 0 ? "" : addr.substring(colon + 1);
            }
        }
        long total = packetsReceived + packetsLost;
        // Cumulative loss as a whole percent: 5 lost and 95 received gives 5. The guard keeps an
        // empty reading from dividing by zero.
        packetLoss = total > 0 ? packetsLost * 100 / total : 0;
    }

    private static String value(StatsReport report, String name) {
        if (report.values == null) {
            return null;
        }
        for (StatsReport.Value v : report.values) {
            if (name.equals(v.name)) {
                return v.value;
            }
        }
        return null;
    }

    private static String text(StatsReport report, String name) {
        String v = value(report, name);
        return v == null ? "" : v;
    }

    private static long number(StatsReport report, String name) {
        try {
            // Parsing as a double accepts decimals, so "29.97" becomes 29. An absent value is
            // empty text, which throws and yields 0.
            return (long) Double.parseDouble(text(report, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Bitrate (Mbit/s) over the time since the previous reading, and its loss over that span. */
    public void copyFrom(RtcStats previous) {
        // Requiring a newer timestamp keeps the divisor below positive.
        if (previous == null || !previous.active || timestamp <= previous.timestamp) {
            return;
        }
        long bytes = bytesReceived - previous.bytesReceived;
        // Example: 1,250,000 bytes over a timestamp difference of 1000 gives 10,000,000/1000/1000
        // = 10. Integer division truncates, so a rate below 1 reads as 0.
        bitrate = bytes * 8 / 1000 / (timestamp - previous.timestamp);
        long received = packetsReceived - previous.packetsReceived;
        long lost = packetsLost - previous.packetsLost;
        // A negative lost difference counts as 0. Example: 3 lost and 97 received in the span
        // gives 3.
        packetLoss = received + lost > 0 ? Math.max(lost, 0) * 100 / (received + lost) : 0;
    }

    public boolean isActive() {
        return active;
    }

    public boolean hasLatency() {
        return hasRtt;
    }

    public long getLatency() {
        return rtt;
    }

    public long getPacketLoss() {
        return packetLoss;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getBitrate() {
        return bitrate;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public String getCodecName() {
        return googCodecName;
    }

    public String getDecoderName() {
        return codecImplName;
    }

    public int getReceivedFps() {
        return fpsReceived;
    }

    public int getDecodedFps() {
        return fpsDecoded;
    }

    public int getOutputFps() {
        return fpsOutput;
    }

    public long getDecodedFrames() {
        return framesDecoded;
    }

    public long getOutputFrames() {
        return framesOutput;
    }

    public long getNackCount() {
        return nackCount;
    }

    public long getCurDelay() {
        return curDelay;
    }

    public long getDecodeMs() {
        return decodeMs;
    }

    public long getJitterMs() {
        return jitterMs;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
