package com.netease.android.cloudgame.api.present.model;

import com.google.gson.annotations.SerializedName;

/** A note on the user's gift packs: new ones to collect or ones about to expire. */
public class GiftPackRemind {

    /** The values of {@link #type}: the names "new_" and "expire". */
    public enum Type { new_, expire }

    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("tip")
    public String tip;
    @SerializedName("gift_pack_id")
    public String giftPackId;

    public String getType() {
        return type;
    }

    public String getTip() {
        return tip;
    }
}
