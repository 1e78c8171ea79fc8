/*
 * Chat-room announcement entry. The constructor reads notification_msg from the message's
 * attachment JSON once. Both the list row (onBindView) and the ball text render it through the
 * announcementDesc string resource, tinted with the announcement colour over the whole text.
 */
package com.netease.android.cloudgame.plugin.livechat.item;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.livechat.LiveChatColors;
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings;
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatRoomMsgAdapter;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public final class AnnounceMsgItem extends ChatRoomMsgItem implements ChatRoomMsgItem.BallTextItem {
    private final ChatRoomMessage message;
    private String notificationText;

    public AnnounceMsgItem(ChatRoomMessage chatRoomMessage) {
        super(chatRoomMessage);
        this.message = chatRoomMessage;
        this.notificationText = "";
        try {
            // A missing notification_msg key gives an empty string. Unparsable JSON is logged and
            // leaves the field at the empty string set just above, so construction does not fail
            // on a JSONException.
            String optString = new JSONObject(chatRoomMessage.getAttachStr()).optString("notification_msg", "");
            this.notificationText = optString;
        } catch (JSONException e) {
            Logger.e("ChatRoomMsgAnnounceItem", e);
        }
    }

    /**
     * Formats announcementDesc with the notification text as its argument, then spans the full
     * formatted length. A new builder is made on every call.
     */
    private final SpannableStringBuilder buildNotificationText() {
        String string = CGApp.INSTANCE.getApplication().getString(LiveChatStrings.announcementDesc, this.notificationText);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
        // Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ExtFunctionsKt.getColor(LiveChatColors.announcementText)), 0, string.length(), 17);
        return spannableStringBuilder;
    }

    /**
     * Returns the same full text whatever truncate is.
     */
    @Override
    public CharSequence getBallText(boolean truncate) {
        return buildNotificationText();
    }

    @Override
    public int getViewType() {
        return ViewType.ANNOUNCEMENT.getViewType();
    }

    /**
     * The holder must be this class's ViewHolder, or the cast throws ClassCastException.
     */
    @Override
    public void onBindView(ChatRoomViewHolder chatRoomViewHolder, ChatRoomMsgAdapter chatRoomMsgAdapter) {
        ((ViewHolder)chatRoomViewHolder).getText().setText(buildNotificationText());
    }

    public static final class ViewHolder extends ChatRoomViewHolder {
        private final TextView text;

        public ViewHolder(View view) {
            super(view);
            this.text = (TextView)view.findViewById(LiveChatIds.announcementContent);
        }

        public final TextView getText() {
            return this.text;
        }
    }
}
