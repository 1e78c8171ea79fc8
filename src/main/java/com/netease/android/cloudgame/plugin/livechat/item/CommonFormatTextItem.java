/*
 * Templated system chat message. The constructor reads message_contain and message_params from the
 * attachment JSON and fills the template's '$' markers with the params in order, storing the
 * result once. The list row shows that text as is, while the ball text wraps it in the
 * system-message colour. Invalid attachment JSON makes the constructor throw JSONException.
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

import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public final class CommonFormatTextItem extends ChatRoomMsgItem implements ChatRoomMsgItem.BallTextItem {
    private final JSONObject attachJson;
    /**
     * Assigned only in the constructor. It holds the template with its placeholders filled, or the
     * bare template when there is nothing to fill.
     */
    private String formattedText;
    private final JSONArray messageParams;
    private final String messageContain;
    private final String tag = "ChatRoomMsgFormatTextItem";

    public CommonFormatTextItem(ChatRoomMessage chatRoomMessage) throws JSONException {
        super(chatRoomMessage);
        this.attachJson = new JSONObject(chatRoomMessage.getAttachStr());
        this.messageParams = this.attachJson.optJSONArray("message_params");
        // optString yields an empty string when the key is absent, which skips the fill loop
        // below.
        this.messageContain = this.attachJson.optString("message_contain");
        this.formattedText = this.messageContain;
        String contain = this.messageContain;
        if (!TextUtils.isEmpty(contain)) {
            // Fill each '$' placeholder with the next entry of message_params
            int start = this.formattedText.indexOf('$', 0);
            int index = 0;
            // Stops at the first of: no '$' left, no params array, or params used up. Spare '$'
            // therefore stay literal and spare params are ignored. Example: "$ won $" with
            // ["Ann","5"]: the '$' at 0 gives "Ann won $"; the next search from 3 finds 8, giving
            // "Ann won 5"; a search from 9 finds nothing.
            while (start >= 0 && this.messageParams != null && index < this.messageParams.length()) {
                String current = this.formattedText;
                JSONArray params = this.messageParams;
                int nextIndex = index + 1;
                String param = params.getString(index);
                this.formattedText = current.substring(0, start) + param + current.substring(start + 1);
                // The next search starts just after the inserted param and runs on the already
                // updated text.
                int next = start + param.length();
                start = this.formattedText.indexOf('$', next);
                index = nextIndex;
            }
            Logger.d(this.tag, "original msg " + contain + ", msgParams " + this.messageParams + ", result msg content: " + this.formattedText);
        }
    }

    @Override
    public CharSequence getBallText(boolean truncate) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int color = ExtFunctionsKt.getColor(LiveChatColors.systemMsgText);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        // startLen is 0 because the builder is new, so the span covers the whole text.
        int startLen = spannableStringBuilder.length();
        spannableStringBuilder.append(this.formattedText);
        // Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE. truncate is not read, so the ball shows the
        // full text.
        spannableStringBuilder.setSpan(foregroundColorSpan, startLen, spannableStringBuilder.length(), 17);
        return spannableStringBuilder;
    }

    @Override
    public int getViewType() {
        return ViewType.COMMON_FORMAT_TEXT.getViewType();
    }

    /**
     * Sets the plain string with no colour span, unlike getBallText. The holder must be this
     * class's ViewHolder.
     */
    @Override
    public void onBindView(ChatRoomViewHolder chatRoomViewHolder, ChatRoomMsgAdapter chatRoomMsgAdapter) {
        ((ViewHolder)chatRoomViewHolder).getText().setText(this.formattedText);
    }

    public static final class ViewHolder extends ChatRoomViewHolder {
        private final TextView text;

        public ViewHolder(View view) {
            super(view);
            this.text = (TextView)view.findViewById(LiveChatIds.msgContent);
        }

        public final TextView getText() {
            return this.text;
        }
    }
}
