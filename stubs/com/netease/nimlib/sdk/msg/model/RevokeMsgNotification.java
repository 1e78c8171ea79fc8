// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.msg.model;

/** Event type of MsgServiceObserve.observeRevokeMessage; nothing in this program revokes a message. */
public class RevokeMsgNotification {
    private final IMMessage message;

    public RevokeMsgNotification(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }
}
