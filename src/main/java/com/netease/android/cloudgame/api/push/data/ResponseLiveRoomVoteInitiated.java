package com.netease.android.cloudgame.api.push.data;

import android.os.SystemClock;

import com.netease.android.cloudgame.plugin.export.data.Response;
import com.netease.android.cloudgame.plugin.export.data.Vote;

import org.json.JSONObject;

/** A vote started in a live room: remainingTime seconds from when it came, expireTime on the elapsedRealtime clock (ms). */
public class ResponseLiveRoomVoteInitiated extends Response {

    private String roomId;
    public String voteId;
    public String subject;
    public long remainingTime;
    public long expireTime;

    @Override
    public ResponseLiveRoomVoteInitiated fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        voteId = data.optString("vote_id");
        subject = data.optString("subject");
        remainingTime = data.optLong("remaining_time");
        expireTime = remainingTime * 1000 + SystemClock.elapsedRealtime();
        return this;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /** The vote as a room holds it, ending (epoch seconds) when the time left now runs out. */
    public Vote toVote() {
        Vote vote = new Vote();
        vote.voteId = voteId;
        vote.roomId = roomId;
        vote.subject = subject;
        long leftMs = Math.max(0L, expireTime - SystemClock.elapsedRealtime());
        vote.endTime = (System.currentTimeMillis() + leftMs) / 1000L;
        return vote;
    }
}
