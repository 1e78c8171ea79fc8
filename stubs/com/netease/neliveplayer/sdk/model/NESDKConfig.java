// Stand-in for the maker's live player SDK: global settings handed to NELivePlayer.init.
package com.netease.neliveplayer.sdk.model;

import com.netease.neliveplayer.sdk.NELivePlayer;

public class NESDKConfig {
    public NELivePlayer.OnLogListener logListener;
}
