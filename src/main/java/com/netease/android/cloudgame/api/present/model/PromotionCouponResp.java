package com.netease.android.cloudgame.api.present.model;

import com.google.gson.annotations.SerializedName;

/** A promotion coupon of the user, counting down to its expiry. */
public class PromotionCouponResp {
    @SerializedName("user_coupon_id")
    public String userCouponId;
    @SerializedName("coupon_name")
    public String couponName;
    @SerializedName("count_down_seconds")
    public long countDownSeconds;
    @SerializedName("game_type")
    public String gameType;
    @SerializedName("recharge_type")
    public String rechargeType;
    @SerializedName("recharge_name")
    public String rechargeName;
}
