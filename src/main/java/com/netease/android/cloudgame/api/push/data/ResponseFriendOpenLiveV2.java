package com.netease.android.cloudgame.api.push.data;

import org.json.JSONObject;

/** The second form of a friend's open-live-room message; it carries the same fields. */
public class ResponseFriendOpenLiveV2 extends ResponseFriendOpenLive {

    @Override
    public ResponseFriendOpenLiveV2 fromJson(JSONObject json) {
        super.fromJson(json);
        return this;
    }
}
