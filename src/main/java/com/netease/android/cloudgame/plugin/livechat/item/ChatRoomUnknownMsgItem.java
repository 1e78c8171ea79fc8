/*
 * Shows a chat-room message under the UNKNOWN view type as a fixed placeholder string, after
 * NormalMsgItem's own binding has run.
 */
package com.netease.android.cloudgame.plugin.livechat.item;

import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings;
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatRoomMsgAdapter;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

public final class ChatRoomUnknownMsgItem extends NormalMsgItem {
    public static final class ChatRoomUnknownViewHolder extends NormalMsgItem.NormalMsgViewHolder {
        private final TextView textView;

        public ChatRoomUnknownViewHolder(View view) {
            super(view);
            // The holder's layout must contain unknownMessageText, or getTextView returns null and
            // the setText in onBindView fails.
            this.textView = (TextView) view.findViewById(LiveChatIds.unknownMessageText);
        }

        public final TextView getTextView() {
            return this.textView;
        }
    }

    private final ChatRoomMessage roomMessage;

    public ChatRoomUnknownMsgItem(ChatRoomMessage chatRoomMessage) {
        super(chatRoomMessage);
        this.roomMessage = chatRoomMessage;
    }

    @Override
    public int getViewType() {
        return ChatRoomMsgItem.ViewType.UNKNOWN.getViewType();
    }

    @Override
    public void onBindView(ChatRoomMsgItem.ChatRoomViewHolder chatRoomViewHolder, ChatRoomMsgAdapter chatRoomMsgAdapter) {
        // Base binding runs first. The cast needs a ChatRoomUnknownViewHolder for the UNKNOWN
        // type, and the message's own content is never displayed.
        super.onBindView(chatRoomViewHolder, chatRoomMsgAdapter);
        ((ChatRoomUnknownViewHolder) chatRoomViewHolder).getTextView().setText(ExtFunctionsKt.getResString(LiveChatStrings.unknownMessage));
    }
}
