package com.netease.android.cloudgame.plugin.livechat.item;

import g4.c_2;

/**
 * All fields stay null when absent. num is a boxed Integer, so a missing count reads as null
 * rather than 0.
 */
public final class GiftAttachment {

    @c_2("gift_name")
    private String giftName;

    @c_2("receiver_name")
    private String receiverName;

    @c_2("sender_name")
    private String senderName;

    @c_2("num")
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
