// Stand-in for the Haima cloud gaming SDK: a latency sample of the video stream.
package com.haima.hmcp.beans;

public class VideoDelayInfo {
    private long netDelay;
    private long roundTrip;
    private long bitRate;
    private int videoFps;
    private String packetsLostRate = "0";

    public long getNetDelay() {
        return netDelay;
    }

    public long getRoundTrip() {
        return roundTrip;
    }

    public long getBitRate() {
        return bitRate;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public String getPacketsLostRate() {
        return packetsLostRate;
    }
}
