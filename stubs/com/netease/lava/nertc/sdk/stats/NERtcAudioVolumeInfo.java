// Stand-in for the maker's RTC SDK (NERtc): one speaker's volume.
package com.netease.lava.nertc.sdk.stats;

public class NERtcAudioVolumeInfo {
    public long uid;
    public int volume;
}
