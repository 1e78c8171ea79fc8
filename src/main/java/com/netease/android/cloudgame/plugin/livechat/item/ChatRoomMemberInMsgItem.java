/*
 * Represents a chat-room notice that a member entered. The constructor parses the message's attach
 * string into a JSONObject, and the getters read user fields from it, with defaults for missing
 * keys. The same data is shown two ways: as a colored short line from getBallText, and as the row
 * text that onBindView sets through getDisplayText.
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

public final class ChatRoomMemberInMsgItem extends ChatRoomMsgItem implements ChatRoomMsgItem.BallTextItem {
    public static final class ChatRoomMemberInViewHolder extends ChatRoomMsgItem.ChatRoomViewHolder {
        private final TextView contentView;

        public ChatRoomMemberInViewHolder(View view) {
            super(view);
            this.contentView = (TextView) view.findViewById(LiveChatIds.memberTipText);
        }

        public final TextView getContentView() {
            return this.contentView;
        }
    }

    private final ChatRoomMessage roomMessage;
    private final JSONObject attachJson;

    public ChatRoomMemberInMsgItem(ChatRoomMessage chatRoomMessage) throws JSONException {
        super(chatRoomMessage);
        this.roomMessage = chatRoomMessage;
        // Malformed JSON throws JSONException, which the constructor declares and passes on to its
        // caller.
        this.attachJson = new JSONObject(chatRoomMessage.getAttachStr());
    }

    @Override // com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMsgItem.BallTextItem
    public CharSequence getBallText(boolean truncate) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int color = ExtFunctionsKt.getColor(LiveChatColors.memberTipColor);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        // The builder is new, so length is 0 and the color spans the whole text. With truncate
        // set, only the name is shortened, by ellipsize with limit 5. The tip is formatted with an
        // empty name and follows the appended one. Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
        int length = spannableStringBuilder.length();
        spannableStringBuilder.append(truncate
                        ? ExtFunctionsKt.ellipsize(getUserName(), 5)
                        : getUserName())
                .append(ExtFunctionsKt.formatResString(LiveChatStrings.memberEnterTip, ""));
        spannableStringBuilder.setSpan(foregroundColorSpan, length, spannableStringBuilder.length(), 17);
        return spannableStringBuilder;
    }

    @Override // com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMsgItem
    public int getViewType() {
        return ChatRoomMsgItem.ViewType.MEMBER_IN.getViewType();
    }

    @Override // com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMsgItem
    public void onBindView(ChatRoomMsgItem.ChatRoomViewHolder chatRoomViewHolder, ChatRoomMsgAdapter chatRoomMsgAdapter) {
        ((ChatRoomMemberInViewHolder) chatRoomViewHolder).getContentView().setText(getDisplayText());
    }

    /**
     * Unlike getBallText, this puts the name inside the tip's format and never truncates it.
     */
    public final String getDisplayText() {
        return ExtFunctionsKt.formatResString(LiveChatStrings.memberEnterTip, getUserName());
    }

    /**
     * Each getter returns its default (empty string, 0 or false) when the key is missing or its
     * value cannot be converted.
     */
    public final String getUserId() {
        return this.attachJson.optString("user_id", "");
    }

    public final int getLevel() {
        return this.attachJson.optInt("level", 0);
    }

    public final String getUserName() {
        return this.attachJson.optString("user_name", "");
    }

    public final boolean isGameLimitMobileVip() {
        return this.attachJson.optBoolean("is_game_limit_mobile_vip", false);
    }

    public final int getRoomEnterAnimation() {
        return this.attachJson.optInt("room_enter_animation", 0);
    }

    public final boolean isVip() {
        return this.attachJson.optBoolean("is_vip", false);
    }
}
