/*
 * Parses the get_status result into up to three parts, each built only when its object is present
 * under "data": ticket, queue status and playing session.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.AuthTicket;
import com.netease.android.cloudgame.plugin.export.data.ResponseResult;

import org.json.JSONObject;

/** The result of get_status: a ticket waiting to be used, the queue the user is in, or the game being played. */
public class ResponseGetStatus extends ResponseResult {

    /**
     * Each of these three stays null when its key is absent, so callers tell which states apply by
     * null checks; all three can be set at once.
     */
    public AuthTicket ticket;
    public DataQueueStatus queuing;
    public GameSessionInfo playing;

    @Override
    public ResponseGetStatus fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            JSONObject ticketJson = data.optJSONObject("ticket");
            if (ticketJson != null) ticket = new AuthTicket().fromJson(ticketJson);
            JSONObject queuingJson = data.optJSONObject("queuing");
            if (queuingJson != null) queuing = new DataQueueStatus().parse(queuingJson);
            JSONObject playingJson = data.optJSONObject("playing");
            if (playingJson != null) playing = new GameSessionInfo().parse(playingJson);
        }
        return this;
    }
}
