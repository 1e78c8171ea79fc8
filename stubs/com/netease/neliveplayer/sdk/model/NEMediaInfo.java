// Stand-in for the maker's live player SDK: stream information of the source being played.
package com.netease.neliveplayer.sdk.model;

public class NEMediaInfo {
    public String mVideoStreamType;
    public String mAudioStreamType;
}
