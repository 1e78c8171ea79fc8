/*
 * System chat entry for a game-control message. The controller's name is read from controller_name
 * in the attachment JSON on every use rather than stored. The list row formats the gameControlEnd
 * resource with that name. The ball text puts the name, shortened when truncate is set, ahead of
 * the same resource formatted with an empty argument, all in the system-message colour.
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

import org.json.JSONObject;

public final class GameControlItem extends ChatRoomMsgItem implements ChatRoomMsgItem.BallTextItem {
    private final ChatRoomMessage message;

    public GameControlItem(ChatRoomMessage chatRoomMessage) {
        super(chatRoomMessage);
        this.message = chatRoomMessage;
    }

    /**
     * Reparses the attachment on each call. A missing key gives an empty string, and a JSON parse
     * error is rethrown unchecked through sneakyThrow.
     */
    private final String getControllerName() {
        try {
            return new JSONObject(this.message.getAttachStr()).optString("controller_name", "");
        } catch (Throwable th) {
            // sneakyThrow never returns; the outer throw only satisfies the compiler's need for a
            // return or throw here.
            throw sneakyThrow(th);
        }
    }

    @Override
    public CharSequence getBallText(boolean truncate) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        int color = ExtFunctionsKt.getColor(LiveChatColors.systemMsgText);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        int startLen = spannableStringBuilder.length();
        // With truncate set, the name goes through ExtFunctionsKt.ellipsize with 5 as its limit.
        SpannableStringBuilder append = spannableStringBuilder.append(truncate ? ExtFunctionsKt.ellipsize(getControllerName(), 5) : getControllerName());
        String string = ExtFunctionsKt.formatResString(LiveChatStrings.gameControlEnd, "");
        append.append(string);
        spannableStringBuilder.setSpan(foregroundColorSpan, startLen, spannableStringBuilder.length(), 17);
        return spannableStringBuilder;
    }

    @Override
    public int getViewType() {
        return ViewType.GAME_CONTROL.getViewType();
    }

    @Override
    public void onBindView(ChatRoomViewHolder chatRoomViewHolder, ChatRoomMsgAdapter chatRoomMsgAdapter) {
        String string = chatRoomViewHolder.getContext().getString(LiveChatStrings.gameControlEnd, getControllerName());
        ((ViewHolder)chatRoomViewHolder).getText().setText(string);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so callers need no throws clause.
        // The erased cast lets any Throwable, checked or not, pass through unchanged.
        throw (T) thrown;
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
