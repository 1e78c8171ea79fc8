package com.netease.android.cloudgame.plugin.export.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A gift pack: a game's own pack with a key code to redeem in the game ("game"), or one credited
 * straight to the account ("direct"). Times are in seconds.
 */
public class GameGiftPack implements Serializable {

    /** The values of {@link #giftPackType}. */
    public enum GiftPackType {
        GAME("game"), DIRECT("direct");

        public static final String game = "game";
        public static final String direct = "direct";
        /** Packs that hand out a key code: the game's own packs. */
        public static final String keyCode = game;
        public static final String typeA = game;
        public static final String typeB = direct;

        private final String type;

        GiftPackType(String type) {
            this.type = type;
        }

        public String value() {
            return type;
        }

        public static String game() {
            return game;
        }
    }

    /** The values of {@link #viewStatus}. */
    public enum ViewStatus {
        ACQUIRABLE("available"), RECEIVED("received"), DONE("done"), NO_REMAIN("no_remain");

        public static final String available = "available";
        public static final String received = "received";
        public static final String done = "done";

        public final String status;

        ViewStatus(String status) {
            this.status = status;
        }

        public String value() {
            return status;
        }

        public static String received() {
            return received;
        }

        public static String noRemain() {
            return NO_REMAIN.status;
        }
    }

    @SerializedName("package_id")
    public String packageId;
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("package_desc")
    public String packageDesc;
    @SerializedName("gift_pack_type")
    public String giftPackType;
    @SerializedName("gift_pack_icon")
    public String giftPackIcon;
    @SerializedName("gift_pack_content")
    public String giftPackContent;
    @SerializedName("gift_use_intro")
    public String giftUseIntro;
    @SerializedName("view_status")
    public String viewStatus;
    @SerializedName("key_code")
    public String keyCode;
    @SerializedName("gift_key_code_exchanged")
    public boolean giftKeyCodeExchanged;
    @SerializedName("jump_link")
    public String jumpLink;
    @SerializedName("game_code")
    public String gameCode;
    @SerializedName("game_name")
    public String gameName;
    @SerializedName("game_type")
    public String gameType;
    @SerializedName("game_icon")
    public String gameIcon;
    @SerializedName("exchange_begin_time")
    public long exchangeBeginTime;
    @SerializedName("exchange_end_time")
    public long exchangeEndTime;
    @SerializedName("valid_num")
    public int validNum;
    @SerializedName("is_prior")
    public boolean isPrior;
    @SerializedName("prior_end_time")
    public long priorEndTime;
    @SerializedName("prior_valid_num")
    public int priorValidNum;

    /** Now lies within the exchange period; a pack without one can always be exchanged. */
    public boolean isExchangeValidTime() {
        if (exchangeBeginTime <= 0 || exchangeEndTime <= 0) return true;
        long now = System.currentTimeMillis() / 1000;
        return now >= exchangeBeginTime && now <= exchangeEndTime;
    }
}
