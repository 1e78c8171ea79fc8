package com.netease.android.cloudgame.plugin.profit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One past exchange of star coins (for game time or cash), as the exchange history lists it. */
public final class TransferRecord implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("desc")
    public String desc;
    @SerializedName("coin_count")
    public int coinCount;
    @SerializedName("status")
    public TransferStatus status;
    @SerializedName("create_time")
    public long createTime;

    /** A page of the history. */
    public static final class Page implements Serializable {
        @SerializedName("records")
        public List<TransferRecord> records = new ArrayList<>();
    }
}
