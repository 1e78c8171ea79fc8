package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One page of the start-up popup: a game, a link, an ad scene or coupons, by its type. */
public class GuideItem {

    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public PopupData.Type type;
    /** The page's picture. */
    @SerializedName("background")
    public String background;
    @SerializedName("game_code")
    public String gameCode;
    @SerializedName("game_name")
    public String gameName;
    @SerializedName("game_type")
    public String gameType;
    @SerializedName("recommendation")
    public String recommendation;
    @SerializedName("link")
    public String link;
    @SerializedName("scene_value")
    public String sceneValue;
    @SerializedName("card_mobile")
    public String cardMobile;
    @SerializedName("coupon_list")
    public List<CouponItem> couponList;
    @SerializedName("coupon_content_list")
    public List<CouponContent> couponContentList;

    /** A line beside the coupons: an icon and a text. */
    public static class CouponContent {
        @SerializedName("icon")
        public String icon;
        @SerializedName("content")
        public String content;
    }
}
