/*
 * Parses who holds game control in a live room, taking the fields either from "data" or from the
 * top level, and builds one Controller per key of multi_controller.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Game control in a live room went to another user; multiController holds each co-controller's
 * flag by user id (empty when the room has one controller).
 */
public class ResponseLiveControlChanged extends Response {

    public String roomId;
    public String controlUserId;
    public HashMap<String, Controller> multiController = new HashMap<>();

    public static class Controller {
        public int controlFlag;
    }

    @Override
    public ResponseLiveControlChanged fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        // Falls back to the message itself, so a flat object without a "data" wrapper is read the
        // same way.
        if (data == null) data = json;
        roomId = data.optString("room_id");
        controlUserId = data.optString("control_user_id");
        JSONObject multi = data.optJSONObject("multi_controller");
        if (multi != null) {
            for (Iterator<String> it = multi.keys(); it.hasNext(); ) {
                String userId = it.next();
                Controller controller = new Controller();
                JSONObject one = multi.optJSONObject(userId);
                // Each value may be an object holding multi_control_flag or a bare number; for
                // example {"u1":{"multi_control_flag":2},"u2":3} gives u1 flag 2 and u2 flag 3,
                // and any other value gives 0.
                controller.controlFlag = one != null ? one.optInt("multi_control_flag") : multi.optInt(userId);
                multiController.put(userId, controller);
            }
        }
        return this;
    }
}
