// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import java.util.List;

/** Room events of the logged-in account; register true adds the observer, false removes it. */
public class ChatRoomServiceObserver {
    /** Messages others sent to a room the account is in. */
    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        ImServer.observe(ImServer.EVENT_ROOM_RECEIVE, observer, register);
    }

    public void observeMsgStatus(Observer<ChatRoomMessage> observer, boolean register) {
        ImServer.observe(ImServer.EVENT_ROOM_MSG_STATUS, observer, register);
    }
}
