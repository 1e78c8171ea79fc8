/*
 * Marks a ticket-destroyed response; fromJson reads only the base Response fields and returns this
 * object.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

public class ResponseTicketDestroyed extends Response {

    @Override
    public ResponseTicketDestroyed fromJson(JSONObject json) {
        super.fromJson(json);
        return this;
    }
}
