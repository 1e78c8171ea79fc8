/*
 * Represents a chat-room notice that a member left, parsed once from the message's attach JSON in
 * the constructor; a malformed string throws JSONException. getBallText yields a colored line with
 * the optionally shortened name followed by the leave tip. onBindView shows getDisplayText, which
 * formats the full name into that tip.
 */
package com.netease.android.cloudgame.plugin.livechat.item;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.plugin.livechat.LiveChatColors;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings;
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatRoomMsgAdapter;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatRoomMemberOutMsgItem extends ChatRoomMsgItem implements ChatRoomMsgItem.BallTextItem {
    public static final class ChatRoomMemberOutViewHolder extends ChatRoomMsgItem.ChatRoomViewHolder {
        private final TextView contentView;

        public ChatRoomMemberOutViewHolder(View view) {
            super(view);
            this.contentView = (TextView) view.findViewById(LiveChatIds.memberTipText);
        }

        public final TextView getContentView() {
            return this.contentView;
        }
    }

    private final ChatRoomMessage roomMessage;
    private final JSONObject attachJson;

    public ChatRoomMemberOutMsgItem(ChatRoomMessage chatRoomMessage) throws JSONException {
        super(chatRoomMessage);
        this.roomMessage = chatRoomMessage;
        this.attachJson = new JSONObject(chatRoomMessage.getAttachStr());
    }

    private final String getUserName() {
        // A missing user_name gives an empty string, so both texts still render, just without a
        // name.
        return this.attachJson.optString("user_name", "");
    }

    @Override
    public CharSequence getBallText(boolean truncate) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int color = ExtFunctionsKt.getColor(LiveChatColors.memberTipColor);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        // length is 0 on the fresh builder, so the color covers everything appended; flag 17 is
        // Spanned.SPAN_INCLUSIVE_EXCLUSIVE. With truncate true, the name goes through ellipsize
        // with limit 5.
        int length = spannableStringBuilder.length();
        spannableStringBuilder.append(truncate
                        ? ExtFunctionsKt.ellipsize(getUserName(), 5)
                        : getUserName())
                .append(ExtFunctionsKt.formatResString(LiveChatStrings.memberLeaveTip, ""));
        spannableStringBuilder.setSpan(foregroundColorSpan, length, spannableStringBuilder.length(), 17);
        return spannableStringBuilder;
    }

    @Override
    public int getViewType() {
        return ChatRoomMsgItem.ViewType.MEMBER_OUT.getViewType();
    }

    @Override
    public void onBindView(ChatRoomMsgItem.ChatRoomViewHolder chatRoomViewHolder, ChatRoomMsgAdapter chatRoomMsgAdapter) {
        ((ChatRoomMemberOutViewHolder) chatRoomViewHolder).getContentView().setText(getDisplayText());
    }

    public final String getDisplayText() {
        // Reads user_name directly rather than through getUserName, with the same key and default,
        // so the row and the ball line show the same name.
        return ExtFunctionsKt.formatResString(LiveChatStrings.memberLeaveTip, this.attachJson.optString("user_name", ""));
    }
}
