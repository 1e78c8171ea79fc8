// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** A message in a chat room; its session id is the room id. */
public class ChatRoomMessage extends IMMessage {
    private ChatRoomMessageExtension chatRoomMessageExtension;

    public ChatRoomMessage(String roomId, MsgTypeEnum msgType) {
        super(roomId, SessionTypeEnum.ChatRoom, msgType);
    }

    public ChatRoomMessageExtension getChatRoomMessageExtension() {
        return chatRoomMessageExtension;
    }

    public void setChatRoomMessageExtension(ChatRoomMessageExtension extension) {
        this.chatRoomMessageExtension = extension;
    }

    @Override
    public ChatRoomMessage copy() {
        return (ChatRoomMessage) super.copy();
    }
}
