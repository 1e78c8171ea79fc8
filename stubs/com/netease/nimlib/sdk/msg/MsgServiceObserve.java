// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.List;

/** Events of the logged-in account's messages; register true adds the observer, false removes it. */
public class MsgServiceObserve {
    /** Messages that others sent to the account (and team notifications, the account's own included). */
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        ImServer.observe(ImServer.EVENT_RECEIVE, observer, register);
    }

    /** A sent message's status, or a downloaded attachment's. */
    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        ImServer.observe(ImServer.EVENT_MSG_STATUS, observer, register);
    }

    /** Conversation list entries that changed. */
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        ImServer.observe(ImServer.EVENT_RECENT, observer, register);
    }

    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        ImServer.observe(ImServer.EVENT_RECENT_DELETED, observer, register);
    }

    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        ImServer.observe(ImServer.EVENT_CUSTOM_NOTIFICATION, observer, register);
    }

    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        ImServer.observe(ImServer.EVENT_REVOKE, observer, register);
    }
}
