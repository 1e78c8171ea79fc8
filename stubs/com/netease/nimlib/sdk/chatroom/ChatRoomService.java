// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.ImServer;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.List;

/** Chat rooms for the logged-in account: it must have entered a room to send there and to receive from it. */
public class ChatRoomService {
    public AbortableFuture<EnterChatRoomResultData> enterChatRoom(EnterChatRoomData data) {
        int code = ImServer.enterChatRoom(ImServer.currentAccount(), data.getRoomId(), data.getNick());
        return new AbortableFuture<>(code == ImServer.CODE_OK ? new EnterChatRoomResultData(data.getRoomId()) : null,
                code);
    }

    public void exitChatRoom(String roomId) {
        ImServer.exitChatRoom(ImServer.currentAccount(), roomId);
    }

    public InvocationFuture<Void> sendMessage(ChatRoomMessage msg, boolean resend) {
        return new InvocationFuture<>(null, ImServer.sendChatRoomMessage(ImServer.currentAccount(), msg, true));
    }

    /** Up to limit room messages beyond startTime in the direction (0 going old: from the newest), oldest first. */
    public InvocationFuture<List<ChatRoomMessage>> pullMessageHistoryEx(String roomId, long startTime, int limit,
                                                                        QueryDirectionEnum direction) {
        return new InvocationFuture<>(ImServer.roomHistory(roomId, startTime, limit, direction));
    }
}
