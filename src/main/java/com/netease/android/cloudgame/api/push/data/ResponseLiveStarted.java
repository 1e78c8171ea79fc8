/*
 * Copies each live-start field into a public field from either the "data" object or the message
 * itself, using boxed types where an absent value must stay visible.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/**
 * The host's game went live in a room: the live channel and stream addresses, who plays, the
 * picture size. Comes as a push ("data" object) or as a chat room notification (flat object).
 */
public class ResponseLiveStarted extends Response {

    public String roomId;
    /**
     * Boxed so that a missing host_uid stays null instead of becoming 0.
     */
    public Long hostUid;
    public String liveCid;
    /**
     * Filled from the JSON key room_uid, not push_uid.
     */
    public String pushUid;
    public String rtmpPullUrl;
    public String rtsPullUrl;
    public String gamePlayingId;
    public String playingUserId;
    public boolean isInLive;
    public int stopLiveType;
    /**
     * gameWidth and gameHeight are null when their keys are absent, so callers can tell an unknown
     * size from 0.
     */
    public Integer gameWidth;
    public Integer gameHeight;
    /**
     * Defaults to 1 both here and in fromJson, so a missing control_room_stream_type gives 1, not
     * 0.
     */
    public int controlRoomStreamType = 1;
    public boolean hasAddedLiveTask;

    @Override
    public ResponseLiveStarted fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) data = json;
        roomId = data.optString("room_id");
        hostUid = data.has("host_uid") ? data.optLong("host_uid") : null;
        liveCid = data.optString("live_cid");
        pushUid = data.optString("room_uid");
        rtmpPullUrl = data.optString("rtmp_pull_url");
        rtsPullUrl = data.optString("rts_pull_url");
        gamePlayingId = data.optString("game_playing_id");
        playingUserId = data.optString("playing_user_id");
        // isInLive comes from live_streaming; when that key is absent it reads as false.
        isInLive = data.optBoolean("live_streaming");
        stopLiveType = data.optInt("stop_live_type");
        gameWidth = data.has("game_width") ? data.optInt("game_width") : null;
        gameHeight = data.has("game_height") ? data.optInt("game_height") : null;
        controlRoomStreamType = data.optInt("control_room_stream_type", 1);
        hasAddedLiveTask = data.optBoolean("has_added_live_task");
        return this;
    }
}
