/*
 * Holds a friend's open-live-room push: fromJson fills room id, title and content from "data", and
 * the getters hand them to callers without a way to change them.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A friend opened a live room; title and content make the notification. */
public class ResponseFriendOpenLive extends Response {

    private String roomId;
    private String title;
    private String content;

    @Override
    public ResponseFriendOpenLive fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        // Without a "data" object the three fields stay null; a missing key inside it gives an
        // empty string instead, as optString does.
        if (data == null) return this;
        roomId = data.optString("room_id");
        title = data.optString("title");
        content = data.optString("content");
        return this;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
