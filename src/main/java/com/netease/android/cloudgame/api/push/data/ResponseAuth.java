package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.AuthTicket;
import com.netease.android.cloudgame.plugin.export.data.ResponseResult;

import org.json.JSONObject;

/** The result of the push channel's auth: a ticket waiting to be used, or the queue the user is in. */
public class ResponseAuth extends ResponseResult {

    public AuthTicket ticket;
    /** A ticket announced ahead, used when no ticket is given. */
    public AuthTicket ticketTips;
    public DataQueueStatus queuing;

    @Override
    public ResponseAuth fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            JSONObject ticketJson = data.optJSONObject("ticket");
            if (ticketJson != null) ticket = new AuthTicket().fromJson(ticketJson);
            JSONObject tipsJson = data.optJSONObject("ticket_tips");
            if (tipsJson != null) ticketTips = new AuthTicket().fromJson(tipsJson);
            JSONObject queuingJson = data.optJSONObject("queuing");
            if (queuingJson != null) queuing = new DataQueueStatus().parse(queuingJson);
        }
        return this;
    }
}
