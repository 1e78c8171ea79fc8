/*
 * A welfare entry on the game detail page: title, description, button text, button tip and
 * disabled flag, a type string, and an extra object carrying an activity id or a gift pack id. The
 * type is a plain String, while the WelfareType constants use lowercase names with underscores.
 * WelfareType.valueOf(type) therefore succeeds only when the JSON string spells a constant
 * exactly. It throws IllegalArgumentException for any other string and NullPointerException for
 * null.
 */
package com.netease.android.cloudgame.plugin.game.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class GameDetailWelfare implements Serializable {
    public enum WelfareType {
        activity,
        daily_free_time,
        gift_pack
    }

    /**
     * A nested JSON object carrying identifiers. Each id is null when its key is missing, and the
     * whole extra field is null when the "extra" key is absent.
     */
    public static final class WelfareExtra implements Serializable {
        @SerializedName(value = "activity_id")
        private String activityId;

        @SerializedName(value = "gift_pack_id")
        private String giftPackId;

        public final String getActivityId() {
            return activityId;
        }

        public final String getGiftPackId() {
            return giftPackId;
        }

        public final void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        public final void setGiftPackId(String giftPackId) {
            this.giftPackId = giftPackId;
        }
    }

    @SerializedName(value = "title")
    private String title;

    /**
     * Read from the JSON key "content", not "desc". Renaming the field keeps the wire name because
     * of the annotation.
     */
    @SerializedName(value = "content")
    private String desc;

    @SerializedName(value = "button_text")
    private String btnText;

    @SerializedName(value = "button_tip")
    private String btnTip;

    /**
     * Defaults to false when button_disabled is absent.
     */
    @SerializedName(value = "button_disabled")
    private boolean btnDisable;

    @SerializedName(value = "type")
    private String type;

    @SerializedName(value = "extra")
    private WelfareExtra extra;

    public final boolean getBtnDisable() {
        return btnDisable;
    }

    public final String getBtnText() {
        return btnText;
    }

    public final String getBtnTip() {
        return btnTip;
    }

    public final String getDesc() {
        return desc;
    }

    public final WelfareExtra getExtra() {
        return extra;
    }

    public final String getTitle() {
        return title;
    }

    public final String getType() {
        return type;
    }

    public final void setBtnDisable(boolean btnDisable) {
        this.btnDisable = btnDisable;
    }

    public final void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public final void setBtnTip(String btnTip) {
        this.btnTip = btnTip;
    }

    public final void setDesc(String desc) {
        this.desc = desc;
    }

    public final void setExtra(WelfareExtra welfareExtra) {
        extra = welfareExtra;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
