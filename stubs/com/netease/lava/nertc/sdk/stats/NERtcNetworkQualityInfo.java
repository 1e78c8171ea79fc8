// Stand-in for the maker's RTC SDK (NERtc): one user's up- and downlink quality.
package com.netease.lava.nertc.sdk.stats;

public class NERtcNetworkQualityInfo {
    public long userId;
    public int upStatus;
    public int downStatus;
}
