// Stand-in for the maker's RTC SDK (NERtc): statistics of one remote user's received audio.
package com.netease.lava.nertc.sdk.stats;

public class NERtcAudioRecvStats {
    public long uid;
    public int kbps;
    public int lossRate;
}
