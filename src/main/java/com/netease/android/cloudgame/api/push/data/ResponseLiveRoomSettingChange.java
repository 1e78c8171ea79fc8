/*
 * Keeps only the room id of the settings push; the changed settings themselves are not read.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** The host changed a live room's settings. */
public class ResponseLiveRoomSettingChange extends Response {

    public String roomId;

    @Override
    public ResponseLiveRoomSettingChange fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        // A missing "data" leaves roomId null; a missing key gives an empty string.
        if (data == null) return this;
        roomId = data.optString("room_id");
        return this;
    }
}
