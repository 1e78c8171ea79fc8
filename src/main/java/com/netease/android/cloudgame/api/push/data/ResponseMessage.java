package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.NotifyMessage;
import com.netease.android.cloudgame.plugin.export.data.Response;
import com.netease.android.cloudgame.utils.JsonUtil;

import org.json.JSONObject;

/** A new message for the user's message centre, with the unread count after it (-1 when not sent). */
public class ResponseMessage extends Response {

    public NotifyMessage notifyMessage;
    public int unreadCount = -1;

    @Override
    public ResponseMessage fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        JSONObject message = data.optJSONObject("message");
        if (message != null) notifyMessage = JsonUtil.fromJson(message.toString(), NotifyMessage.class);
        unreadCount = data.optInt("unread_count", -1);
        return this;
    }
}
