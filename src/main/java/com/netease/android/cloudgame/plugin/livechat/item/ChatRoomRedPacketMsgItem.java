/*
 * Represents a red-packet award notice in a chat room. The constructor parses the attach JSON and
 * fills the '$' placeholders of message_contain with the entries of message_params, storing the
 * result in resolvedContent. The colored ball text and the bound row both show that resolved
 * string, so all substitution happens once, at construction.
 */
package com.netease.android.cloudgame.plugin.livechat.item;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.plugin.livechat.LiveChatColors;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatRoomMsgAdapter;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public final class ChatRoomRedPacketMsgItem extends ChatRoomMsgItem implements ChatRoomMsgItem.BallTextItem {
    public static final class ChatRoomRedPacketViewHolder extends ChatRoomMsgItem.ChatRoomViewHolder {
        private final TextView contentView;

        public ChatRoomRedPacketViewHolder(View view) {
            super(view);
            this.contentView = (TextView) view.findViewById(LiveChatIds.redPacketText);
        }

        public final TextView getContentView() {
            return this.contentView;
        }
    }

    private final String logTag;
    private final JSONObject attachJson;
    private final JSONArray messageParams;
    private final String templateContent;
    private String resolvedContent;

    public ChatRoomRedPacketMsgItem(ChatRoomMessage chatRoomMessage) throws JSONException {
        super(chatRoomMessage);
        this.logTag = "ChatRoomRedPacketMsgItem";
        this.attachJson = new JSONObject(chatRoomMessage.getAttachStr());
        // Null when message_params is absent or not an array, which leaves every placeholder
        // unfilled.
        this.messageParams = this.attachJson.optJSONArray("message_params");
        String template = this.attachJson.optString("message_contain");
        this.templateContent = template;
        // resolvedContent starts as the raw template; a missing or empty message_contain yields an
        // empty string and skips both substitution and logging.
        this.resolvedContent = template;
        if (!TextUtils.isEmpty(template)) {
            // Each '$' placeholder takes the next entry of message_params
            int index = this.resolvedContent.indexOf((char) 36, 0);
            int paramIndex = 0;
            // Stops when no '$' remains or the params run out, so surplus '$' stay literal and
            // surplus params are ignored; a '$' inside an inserted param is never replaced.
            // Example: "$ got $" with ["A","5"] finds 0 and gives "A got $", then searches from 1,
            // finds 6 and gives "A got 5", then finds none.
            while (index >= 0 && this.messageParams != null && paramIndex < this.messageParams.length()) {
                int nextParamIndex = paramIndex + 1;
                String param = this.messageParams.getString(paramIndex);
                this.resolvedContent = this.resolvedContent.substring(0, index) + param + this.resolvedContent.substring(index + 1);
                // The next search starts just past the inserted parameter.
                index = this.resolvedContent.indexOf((char) 36, index + param.length());
                paramIndex = nextParamIndex;
            }
            Logger.info(this.logTag, "original msg " + this.templateContent + ", msgParams " + this.messageParams + ", result msg content: " + this.resolvedContent);
        }
    }

    @Override
    public CharSequence getBallText(boolean truncate) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int color = ExtFunctionsKt.getColor(LiveChatColors.redPacketColor);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        int length = spannableStringBuilder.length();
        // Nothing is truncated here: the whole resolved text gets redPacketColor with flag 17,
        // Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
        spannableStringBuilder.append(this.resolvedContent);
        spannableStringBuilder.setSpan(foregroundColorSpan, length, spannableStringBuilder.length(), 17);
        return spannableStringBuilder;
    }

    @Override
    public int getViewType() {
        return ChatRoomMsgItem.ViewType.RED_PACKET_AWARD.getViewType();
    }

    @Override
    public void onBindView(ChatRoomMsgItem.ChatRoomViewHolder chatRoomViewHolder, ChatRoomMsgAdapter chatRoomMsgAdapter) {
        ((ChatRoomRedPacketViewHolder) chatRoomViewHolder).getContentView().setText(this.resolvedContent);
    }
}
