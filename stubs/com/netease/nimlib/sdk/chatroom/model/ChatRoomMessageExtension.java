// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.chatroom.model;

/** What the room knows of a message's sender: the nick it entered with. */
public class ChatRoomMessageExtension {
    private final String senderNick;

    public ChatRoomMessageExtension(String senderNick) {
        this.senderNick = senderNick;
    }

    public String getSenderNick() {
        return senderNick;
    }
}
