/*
 * Turns a coupon push into fields, converting the server's relative countdown into an absolute
 * expiry time at the moment the message is parsed.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** A promotion coupon handed to the user; expiredTime is in milliseconds. */
public class ResponsePromotionCoupon extends Response {
    public String userCouponId;
    public String couponName;
    public long expiredTime;
    public String gameType;
    public String rechargeType;
    public String rechargeName;

    @Override
    public ResponsePromotionCoupon fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            userCouponId = data.optString("user_coupon_id");
            couponName = data.optString("coupon_name");
            // With count_down_seconds 600 and a clock of 1,000,000 ms this gives 1,600,000 ms; a
            // missing key gives the parse time itself.
            expiredTime = System.currentTimeMillis() + data.optLong("count_down_seconds") * 1000L;
            // Missing game_type and recharge_type fall back to "mobile" and "mobile-vip"; the
            // other strings fall back to empty.
            gameType = data.optString("game_type", "mobile");
            rechargeType = data.optString("recharge_type", "mobile-vip");
            rechargeName = data.optString("recharge_name");
        }
        return this;
    }
}
