// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.msg.constant;

/** Message kinds; the value is the number the app reports to its server. appCustom only tags the app's own send queue. */
public enum MsgTypeEnum {
    undef(-1),
    text(0),
    image(1),
    notification(5),
    file(6),
    tip(10),
    custom(100),
    appCustom(-2);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
