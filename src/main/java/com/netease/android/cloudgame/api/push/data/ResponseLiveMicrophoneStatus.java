/*
 * Builds the seat state of a live room from "data": a list of locked seat indexes and one Speaker
 * per speaking member, each copied field by field from its JSON object.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;
import com.netease.android.cloudgame.plugin.export.data.Speaker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The microphone seats of a live room: who speaks on which seat, which seats are locked. */
public class ResponseLiveMicrophoneStatus extends Response {

    public String roomId;
    public ArrayList<Speaker> speakers;
    public ArrayList<Integer> lockedMicrophones;
    public int openMicroNum;

    @Override
    public ResponseLiveMicrophoneStatus fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        openMicroNum = data.optInt("open_micro_num");
        // Both lists are created only when "data" exists, so without it speakers and
        // lockedMicrophones stay null rather than empty.
        lockedMicrophones = new ArrayList<>();
        JSONArray locked = data.optJSONArray("banned_microphone_indexs");
        // Each entry of banned_microphone_indexs becomes a seat index; a non-numeric entry becomes
        // 0 through optInt.
        for (int i = 0; locked != null && i < locked.length(); i++) {
            lockedMicrophones.add(locked.optInt(i));
        }
        speakers = new ArrayList<>();
        JSONArray members = data.optJSONArray("speaking_members");
        for (int i = 0; members != null && i < members.length(); i++) {
            JSONObject one = members.optJSONObject(i);
            // Entries that are not objects are skipped, so the speakers list can be shorter than
            // the JSON array.
            if (one == null) continue;
            Speaker speaker = new Speaker();
            speaker.uid = one.optLong("uid");
            speaker.userId = one.optString("user_id");
            speaker.name = one.optString("name");
            speaker.index = one.optInt("microphone_index");
            speaker.avatar = one.optString("avatar_image_url");
            speaker.requestControl = one.optBoolean("control_requested");
            speaker.controlFlag = one.optInt("multi_control_flag");
            speakers.add(speaker);
        }
        return this;
    }
}
