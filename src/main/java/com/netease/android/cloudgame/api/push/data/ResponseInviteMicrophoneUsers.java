package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The users the host of a live room has invited to its microphones. */
public class ResponseInviteMicrophoneUsers extends Response {

    public String roomId;
    public ArrayList<String> invited;

    @Override
    public ResponseInviteMicrophoneUsers fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        invited = new ArrayList<>();
        JSONArray users = data.optJSONArray("invited_users");
        for (int i = 0; users != null && i < users.length(); i++) {
            invited.add(users.optString(i));
        }
        return this;
    }

    /** Posted once a room has taken the new invited list. */
    public static final class InviteUsersEvent {
        public final ResponseInviteMicrophoneUsers users;

        public InviteUsersEvent(ResponseInviteMicrophoneUsers users) {
            this.users = users;
        }
    }
}
