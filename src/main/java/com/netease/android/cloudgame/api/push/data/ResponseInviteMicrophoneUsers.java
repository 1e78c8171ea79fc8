package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The users the host has invited to microphone seats in a live room. */
public class ResponseInviteMicrophoneUsers extends Response {

    public String roomId;
    public ArrayList<String> invited = new ArrayList<>();

    /** Posted by the room once it has taken the new invited list. */
    public static class InviteUsersEvent {
        public final ResponseInviteMicrophoneUsers users;

        public InviteUsersEvent(ResponseInviteMicrophoneUsers users) {
            this.users = users;
        }
    }

    @Override
    public ResponseInviteMicrophoneUsers fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        JSONArray users = data.optJSONArray("invited_microphone_users");
        for (int i = 0; users != null && i < users.length(); i++) {
            invited.add(users.optString(i));
        }
        return this;
    }
}
