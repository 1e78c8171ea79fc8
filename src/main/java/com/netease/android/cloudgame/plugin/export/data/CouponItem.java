package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

/** A coupon: money off ("reduce", in fen) or a discount (percent), with its terms and expiry. */
public class CouponItem {

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    /** "reduce" or "discount". */
    @SerializedName("use_type")
    public String useType;
    /** "pc" or "mobile". */
    @SerializedName("use_scene")
    public String useScene;
    @SerializedName("reduce")
    public int reduce;
    /** The amount shown when reduce is 0. */
    @SerializedName("reduce_price")
    public String reducePrice;
    @SerializedName("discount")
    public int discount;
    /** The least price, in fen, the coupon applies to; 0 is none. */
    @SerializedName("least_price")
    public int leastPrice;
    @SerializedName("condition")
    public String condition;
    /** Seconds; 0 never expires. */
    @SerializedName("end_time")
    public long endTime;
    @SerializedName("has_count_down")
    public boolean hasCountDown;

    /** The values of useType. */
    public enum UseType { reduce, discount }

    /** The values of useScene. */
    public enum UseScene { pc, mobile }
}
