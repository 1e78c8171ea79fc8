// Stand-in for the maker's RTC SDK (NERtc): statistics of the local audio being sent.
package com.netease.lava.nertc.sdk.stats;

public class NERtcAudioSendStats {
    public long rtt;
    public int kbps;
    public int lossRate;
}
