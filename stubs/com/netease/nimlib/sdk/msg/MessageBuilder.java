// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/** Builds messages from the logged-in account to a P2P session (the other account) or a team. */
public final class MessageBuilder {
    private MessageBuilder() {
    }

    private static IMMessage create(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType) {
        IMMessage msg = new IMMessage(sessionId, type, msgType);
        msg.setFromAccount(ImServer.currentAccount());
        msg.setTime(ImServer.now());
        return msg;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        IMMessage msg = create(sessionId, type, MsgTypeEnum.text);
        msg.setContent(text);
        return msg;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file) {
        IMMessage msg = create(sessionId, type, MsgTypeEnum.image);
        msg.setAttachment(new ImageAttachment(file, file.getName()));
        return msg;
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        IMMessage msg = create(sessionId, type, MsgTypeEnum.file);
        msg.setAttachment(new FileAttachment(file, displayName));
        return msg;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, MsgAttachment attachment) {
        IMMessage msg = create(sessionId, type, MsgTypeEnum.custom);
        msg.setAttachment(attachment);
        return msg;
    }

    /** A line of text shown in the session as a hint rather than as someone's message. */
    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum type, String text) {
        IMMessage msg = create(sessionId, type, MsgTypeEnum.tip);
        msg.setContent(text);
        return msg;
    }

    /** Not sent: an anchor for history queries, at the given time. */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        IMMessage msg = new IMMessage(sessionId, type, MsgTypeEnum.undef);
        msg.setTime(time);
        return msg;
    }
}
