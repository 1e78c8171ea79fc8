package com.netease.android.cloudgame.api.present.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** A pay recommendation (coupon or banner) the server offers for one position of the app. */
public class PayRecommendation {

    /** The positions a recommendation is asked for; type is the value sent as "position". */
    public enum Type {
        GameTab("game_tab"), LiveTab("live_tab"), WelfareTab("welfare_tab"), MineTab("mine_tab"),
        MobileCoupon("mobile_coupon"), PcCoupon("pc_coupon");

        public final String type;

        Type(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    @SerializedName("id")
    public String id;
    /** The position it was asked for; set by the client. */
    public String type;
    @SerializedName("text")
    public String text;
    @SerializedName("icon")
    public String icon;
    @SerializedName("background")
    public String background;
    @SerializedName("link")
    public String link;
    @SerializedName("carousel_list")
    public List<String> carouselList = new ArrayList<>();
}
