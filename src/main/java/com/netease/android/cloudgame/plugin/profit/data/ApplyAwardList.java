package com.netease.android.cloudgame.plugin.profit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The awards of the star programme: the answer to applying for it, and a part of SuperstarInfo. */
public class ApplyAwardList implements Serializable {
    @SerializedName("awards")
    public List<Award> awards;

    public static final class Award implements Serializable {
        @SerializedName("icon")
        public String icon;
        @SerializedName("text")
        public String text;
    }
}
