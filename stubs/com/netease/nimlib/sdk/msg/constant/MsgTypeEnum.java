// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.msg.constant;

/**
 * Message kinds; the value is the number the app reports to its server, and appCustom only tags the app's own
 * send queue. Constants of a class rather than an enum: the app's Kotlin `when`s over a message's kind name only
 * the kinds they handle, which Kotlin refuses for an enum.
 */
public final class MsgTypeEnum {
    public static final MsgTypeEnum undef = new MsgTypeEnum("undef", -1);
    public static final MsgTypeEnum text = new MsgTypeEnum("text", 0);
    public static final MsgTypeEnum image = new MsgTypeEnum("image", 1);
    public static final MsgTypeEnum notification = new MsgTypeEnum("notification", 5);
    public static final MsgTypeEnum file = new MsgTypeEnum("file", 6);
    public static final MsgTypeEnum tip = new MsgTypeEnum("tip", 10);
    public static final MsgTypeEnum custom = new MsgTypeEnum("custom", 100);
    public static final MsgTypeEnum appCustom = new MsgTypeEnum("appCustom", -2);

    private final String name;
    private final int value;

    private MsgTypeEnum(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String name() {
        return name;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
