/*
 * Reads a read-messages push into the new unread count taken from data.unread_count.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** Messages were read elsewhere; unreadCount is the new count. */
public class ResponseReadMessage extends Response {

    public int unreadCount;

    @Override
    public ResponseReadMessage fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        // Unlike ResponseMessage, which defaults to -1, a missing key or missing data here leaves
        // 0.
        unreadCount = data.optInt("unread_count");
        return this;
    }
}
