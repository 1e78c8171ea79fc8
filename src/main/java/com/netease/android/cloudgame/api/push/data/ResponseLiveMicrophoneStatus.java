package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;
import com.netease.android.cloudgame.plugin.export.data.Speaker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** A live room's microphone seats: who speaks on which seat, the locked seats and how many are open. */
public class ResponseLiveMicrophoneStatus extends Response {

    public String roomId;
    public int openMicroNum;
    public ArrayList<Speaker> speakers;
    public ArrayList<Integer> lockedMicrophones;

    @Override
    public ResponseLiveMicrophoneStatus fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        openMicroNum = data.optInt("open_micro_num", 0);
        lockedMicrophones = new ArrayList<>();
        JSONArray banned = data.optJSONArray("banned_microphone_indexs");
        for (int i = 0; banned != null && i < banned.length(); i++) {
            lockedMicrophones.add(banned.optInt(i));
        }
        speakers = new ArrayList<>();
        JSONArray members = data.optJSONArray("speaking_members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject item = members.optJSONObject(i);
            if (item == null) continue;
            Speaker speaker = new Speaker();
            speaker.uid = item.optLong("uid");
            speaker.userId = item.optString("user_id");
            speaker.name = item.optString("name");
            speaker.index = item.optInt("microphone_index");
            speaker.avatar = item.optString("avatar_image_url");
            speaker.requestControl = item.optBoolean("control_requested");
            speaker.controlFlag = item.optInt("multi_control_flag", 0);
            speakers.add(speaker);
        }
        return this;
    }
}
