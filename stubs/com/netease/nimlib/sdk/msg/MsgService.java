// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Collections;
import java.util.List;

/**
 * Messages and conversations of the logged-in account. The in-memory IM keeps one store, so local and server
 * history are the same. History comes oldest first in both directions.
 */
public class MsgService {
    /** Sends (or, after a failure, sends again) from the logged-in account; see ImServer.sendMessage. */
    public InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        return new InvocationFuture<>(null, ImServer.sendMessage(ImServer.currentAccount(), msg));
    }

    /** Copies the attachment's file (or its thumbnail) to this device; msg status observers hear the outcome. */
    public AbortableFuture<Void> downloadAttachment(IMMessage msg, boolean thumb) {
        if (!(msg.getAttachment() instanceof FileAttachment)) {
            return new AbortableFuture<>(null, ImServer.CODE_NOT_FOUND);
        }
        msg.setAttachStatus(AttachStatusEnum.transferring);
        boolean done = ((FileAttachment) msg.getAttachment()).download(thumb);
        msg.setAttachStatus(done ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
        ImServer.emit(ImServer.currentAccount(), ImServer.EVENT_MSG_STATUS, msg);
        return new AbortableFuture<>(null, done ? ImServer.CODE_OK : ImServer.CODE_NOT_FOUND);
    }

    /**
     * Up to limit messages of the anchor's session beyond the anchor's time in the direction, not reaching
     * toTime (0, or Long.MAX_VALUE going new, for no bound), of the given types (null: all). The two flags are
     * about a local cache that the in-memory IM does not have.
     */
    public InvocationFuture<List<IMMessage>> pullMessageHistoryExType(IMMessage anchor, long toTime, int limit,
                                                                      QueryDirectionEnum direction,
                                                                      MsgTypeEnum[] types, boolean persist,
                                                                      boolean persistClear) {
        List<IMMessage> list = ImServer.history(anchor.getSessionId(), anchor.getSessionType(), anchor.getTime(),
                toTime, limit, direction, types);
        return new InvocationFuture<>(list, list == null ? ImServer.CODE_FORBIDDEN : ImServer.CODE_OK);
    }

    /** Like pullMessageHistoryExType without a far bound or a type filter; asc false gives newest first. */
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                int limit, boolean asc) {
        List<IMMessage> list = ImServer.history(anchor.getSessionId(), anchor.getSessionType(), anchor.getTime(), 0,
                limit, direction, null);
        if (list != null && !asc) {
            Collections.reverse(list);
        }
        return new InvocationFuture<>(list, list == null ? ImServer.CODE_FORBIDDEN : ImServer.CODE_OK);
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        return ImServer.messagesByUuid(uuids);
    }

    /** A copy of the session's entry in the conversation list, or null. */
    public RecentContact queryRecentContact(String contactId, SessionTypeEnum type) {
        return ImServer.recentContact(contactId, type);
    }

    /** The conversation list, newest first. */
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> list = ImServer.recentContacts();
        return new InvocationFuture<>(list, list == null ? ImServer.CODE_FORBIDDEN : ImServer.CODE_OK);
    }

    /** Keeps the extension set on a contact from queryRecentContact. */
    public void updateRecent(RecentContact contact) {
        ImServer.updateRecent(contact);
    }

    /** Takes the session off the conversation list; recent contact deleted observers hear of it. */
    public void deleteRecentContact(String contactId, SessionTypeEnum type) {
        ImServer.deleteRecent(contactId, type);
    }

    /** Deletes the session's messages of the logged-in account. */
    public void clearChattingHistory(String contactId, SessionTypeEnum type) {
        ImServer.clearHistory(contactId, type);
    }

    public void clearUnreadCount(String contactId, SessionTypeEnum type) {
        ImServer.clearUnread(contactId, type);
    }

    public void clearAllUnreadCount() {
        ImServer.clearUnread(null, SessionTypeEnum.None);
    }

    /** The session on screen, whose incoming messages count as read; null (or type None) for none. */
    public void setChattingAccount(String contactId, SessionTypeEnum type) {
        ImServer.setChatting(contactId, type);
    }

    public int getTotalUnreadCount() {
        return ImServer.totalUnread();
    }

    /** Custom messages that arrive get their attachment from this parser. */
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        ImServer.registerParser(parser);
    }
}
