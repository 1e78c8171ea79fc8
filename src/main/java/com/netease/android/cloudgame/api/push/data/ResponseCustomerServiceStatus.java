package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A customer-service chat changed status (0 by the service's user, 1 by the user). */
public class ResponseCustomerServiceStatus extends Response {

    public Integer status;
    public String customerServiceUserId;
    public String userId;

    @Override
    public ResponseCustomerServiceStatus fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        status = data.has("status") ? data.optInt("status") : null;
        customerServiceUserId = data.optString("customer_service_user_id");
        userId = data.optString("user_id");
        return this;
    }
}
