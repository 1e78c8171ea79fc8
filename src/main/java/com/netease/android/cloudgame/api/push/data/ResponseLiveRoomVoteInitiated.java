package com.netease.android.cloudgame.api.push.data;

import android.os.SystemClock;

import com.netease.android.cloudgame.plugin.export.data.Response;
import com.netease.android.cloudgame.plugin.export.data.Vote;

import org.json.JSONObject;

/**
 * The host started a vote in a live room. remainingTime is in seconds when it arrived; expireTime
 * is the elapsedRealtime (ms) at which it ends.
 */
public class ResponseLiveRoomVoteInitiated extends Response {

    public String roomId;
    public String voteId;
    public String subject;
    public long remainingTime;
    public long expireTime;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /** The vote as the room keeps it, its end on the wall clock. */
    public Vote toVote() {
        Vote vote = new Vote();
        vote.voteId = voteId;
        vote.roomId = roomId;
        vote.subject = subject;
        long left = Math.max(0L, expireTime - SystemClock.elapsedRealtime());
        vote.endTime = (System.currentTimeMillis() + left) / 1000L;
        return vote;
    }

    @Override
    public ResponseLiveRoomVoteInitiated fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        roomId = data.optString("room_id");
        voteId = data.optString("vote_id");
        subject = data.optString("subject");
        remainingTime = data.optLong("remaining_time");
        expireTime = remainingTime * 1000L + SystemClock.elapsedRealtime();
        return this;
    }
}
