/*
 * Reads the coupon-used push, keeping only user_coupon_id from data, the same key that
 * ResponsePromotionCoupon reads.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A promotion coupon was used. */
public class ResponsePromotionCouponUsed extends Response {

    public String userCouponId;

    @Override
    public ResponsePromotionCouponUsed fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        // Without data the id stays null; data without the key gives an empty string.
        if (data == null) return this;
        userCouponId = data.optString("user_coupon_id");
        return this;
    }
}
