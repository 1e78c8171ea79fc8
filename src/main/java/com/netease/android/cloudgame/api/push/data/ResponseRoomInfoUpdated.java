package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.GetRoomResp;
import com.netease.android.cloudgame.plugin.export.data.Response;

/** A live room's info changed; room holds the new info. */
public class ResponseRoomInfoUpdated extends Response {

    public GetRoomResp room;
}
