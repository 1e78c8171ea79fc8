/*
 * Reads a payment-status push: the base Response parses the message, then status is taken from the
 * "data" object.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** An order's payment status changed ("paid", ...). */
public class ResponsePaymentStatus extends Response {

    public String status;

    @Override
    public ResponsePaymentStatus fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        // Status stays null when data is absent, and becomes an empty string when data lacks the
        // status key.
        if (data == null) return this;
        status = data.optString("status");
        return this;
    }
}
