/*
 * Shows a group-owner-transferred tip row under the GROUP_TRANSFER_OWNER view type, with a fixed
 * resource string in place of the message's own content.
 */
package com.netease.android.cloudgame.plugin.livechat.item;

import android.view.View;
import android.widget.TextView;

import com.netease.android.cloudgame.plugin.livechat.LiveChatIds;
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public final class GroupTransferOwnerMsgItem extends ChatMsgItem {

    public static final class GroupTransferOwnerViewHolder extends ChatMsgItem.ChatMsgViewHolder {

        private final TextView textView;

        public GroupTransferOwnerViewHolder(View view) {
            super(view);
            // Uses the shared groupTipText id; a layout without it leaves textView null, and
            // binding would then fail.
            this.textView = (TextView) view.findViewById(LiveChatIds.groupTipText);
        }

        public final TextView getTextView() {
            return this.textView;
        }
    }

    public GroupTransferOwnerMsgItem(IMMessage iMMessage) {
        super(iMMessage);
    }

    @Override // com.netease.android.cloudgame.plugin.livechat.item.ChatMsgItem
    public int getViewType() {
        // This value is what ties the item to GroupTransferOwnerViewHolder, since onBindView casts
        // to that holder.
        return ChatMsgItem.ViewType.GROUP_TRANSFER_OWNER.getViewType();
    }

    @Override // com.netease.android.cloudgame.plugin.livechat.item.ChatMsgItem
    public void onBindView(ChatMsgViewHolder chatMsgViewHolder, List<Object> list) {
        // The base class binds first; only afterwards is the fixed ownership tip written.
        super.onBindView(chatMsgViewHolder, list);
        ((GroupTransferOwnerViewHolder) chatMsgViewHolder).getTextView().setText(ExtFunctionsKt.getResString(LiveChatStrings.groupOwnerTransferred));
    }
}
