/*
 * Holds a gift message payload: Gson fills each field from the JSON key in its SerializedName
 * annotation, and the class exposes only getters.
 */
package com.netease.android.cloudgame.plugin.livechat.item;

import com.google.gson.annotations.SerializedName;

public final class GiftAttachment {

    @SerializedName("gift_name")
    private String giftName;

    @SerializedName("receiver_name")
    private String receiverName;

    @SerializedName("sender_name")
    private String senderName;

    /**
     * Boxed, so a JSON without num leaves it null rather than 0.
     */
    @SerializedName("num")
    private Integer num;

    public final String getGiftName() {
        return giftName;
    }

    public final Integer getNum() {
        return num;
    }

    public final String getReceiverName() {
        return receiverName;
    }

    public final String getSenderName() {
        return senderName;
    }
}
