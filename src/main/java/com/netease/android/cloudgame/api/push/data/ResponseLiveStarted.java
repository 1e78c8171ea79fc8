package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A live room's stream started. */
public class ResponseLiveStarted extends Response {

    public String roomId;
    public Long hostUid;
    public String liveCid;
    public String pushUid;
    public String rtmpPullUrl;
    public String rtsPullUrl;
    public String gamePlayingId;
    public String playingUserId;
    public boolean isInLive;
    public int stopLiveType;
    public Integer gameWidth;
    public Integer gameHeight;
    public int controlRoomStreamType;
    public boolean hasAddedLiveTask;

    @Override
    public ResponseLiveStarted fromJson(JSONObject json) {
        super.fromJson(json);
        // The push channel sends the fields in a data object, a live room's chat-room message at the top level.
        JSONObject data = json.has("data") ? json.optJSONObject("data") : json;
        if (data == null) return this;
        roomId = data.optString("room_id");
        hostUid = data.has("host_uid") ? data.optLong("host_uid") : null;
        liveCid = data.optString("live_cid");
        pushUid = data.optString("push_uid");
        rtmpPullUrl = data.optString("rtmp_pull_url");
        rtsPullUrl = data.optString("rts_pull_url");
        gamePlayingId = data.optString("game_playing_id");
        playingUserId = data.optString("playing_user_id");
        isInLive = data.optBoolean("is_in_live");
        stopLiveType = data.optInt("stop_live_type");
        gameWidth = data.has("game_width") ? data.optInt("game_width") : null;
        gameHeight = data.has("game_height") ? data.optInt("game_height") : null;
        controlRoomStreamType = data.optInt("control_room_stream_type");
        hasAddedLiveTask = data.optBoolean("has_added_live_task");
        return this;
    }
}
