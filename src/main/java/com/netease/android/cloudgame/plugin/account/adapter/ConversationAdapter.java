/*
 * Binds Conversation items to one row layout in a recycler adapter that supports headers and
 * footers. Point-to-point rows take their title, name colour and avatar from the contact service,
 * which calls back with a Contact that may be null. Clicks and long clicks on those rows pass
 * through the adapter to listeners set from outside. Every other session type gets a fixed title
 * and default images, and a tap or long press only shows a tip toast. Row positions are converted
 * with toDataPosition before the item list is indexed.
 */
package com.netease.android.cloudgame.plugin.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter;
import com.netease.android.cloudgame.commonui.view.UnreadTextView;
import com.netease.android.cloudgame.image.ImageLoader;
import com.netease.android.cloudgame.db.model.Contact;
import com.netease.android.cloudgame.plugin.account.AccountDrawableRes;
import com.netease.android.cloudgame.plugin.account.AccountStrings;
import com.netease.android.cloudgame.plugin.account.IdRes;
import com.netease.android.cloudgame.plugin.account.LayoutRes;
import com.netease.android.cloudgame.plugin.livechat.model.Conversation;
import com.netease.android.cloudgame.utils.TimeUtils;
import com.netease.android.cloudgame.view.AvatarView;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;

import app.contract.ContactApi;
import app.contract.ViewStateUpdater;

import app.res2.ServiceLocator;

import app.toast.ToastUtils;

public final class ConversationAdapter
        extends HeaderFooterRecyclerAdapter<ConversationAdapter.ConversationViewHolder,
        Conversation> {

    private View.OnClickListener itemClickListener;
    private View.OnLongClickListener itemLongClickListener;

    public ConversationAdapter(Context context) {
        super(context);
    }

    /**
     * Every data row uses the same layout, so the layout id also serves as the view type.
     */
    @Override
    public int getItemType(int i) {
        return LayoutRes.item_conversation;
    }

    @Override
    public ConversationViewHolder onCreateItemHolder(ViewGroup viewGroup, int type) {
        return new ConversationViewHolder(LayoutInflater.from(getContext())
                .inflate(LayoutRes.item_conversation, viewGroup, false));
    }

    @Override
    public void onBindItem(final ConversationViewHolder holder, int position,
                           List<Object> payloads) {
        // The adapter position is converted to a data index before lookup, so a header row is not
        // mistaken for an item.
        final Conversation conversation = getItems().get(toDataPosition(position));
        holder.getUnreadView().setUnreadCount(conversation.getUnreadCount());
        holder.getTimeView().setText(TimeUtils.formatDate(conversation.getTime()));
        holder.getContentView().setText(conversation.getDisplayContent());

        // Only point-to-point sessions have a single contact to show; the contact service binds to
        // itemView and later calls onUpdate with the Contact, so the title and images are filled
        // in asynchronously rather than in this method.
        if (conversation.getSessionType() == SessionTypeEnum.P2P) {
            ContactApi contactApi = ServiceLocator.getService("account", ContactApi.class);
            contactApi.bindContactLabel(conversation.getContactId(), holder.itemView, true,
                    new ViewStateUpdater<Contact>() {
                        @Override
                        public void onUpdate(boolean b, Contact o) {
                            // A null contact or a null nickname gives an empty title, which also
                            // clears any text left over from a recycled row.
                            String nickName = o == null ? null : o.getNickName();
                            holder.getTitleView().setText(nickName == null ? "" : nickName);
                            holder.getTitleView().setTextColor(Contact.Companion.pickColor(o, -1));

                            // A null contact passes a null url, and the loader is given the
                            // default avatar and frame drawables as placeholders for that case.
                            ImageLoader.glideLoader.displayUrlWithPlaceholder(getContext(),
                                    holder.getAvatarView().getAvatar(),
                                    o == null ? null : o.getAvatar(),
                                    AccountDrawableRes.default_avatar);
                            ImageLoader.glideLoader.displayUrlWithPlaceholder(getContext(),
                                    holder.getAvatarView().getAvatarFrame(),
                                    o == null ? null : o.getAvatarFrame(),
                                    AccountDrawableRes.default_avatar_frame);
                        }
                    });
            holder.getAvatarView().setAvatarBorder(AccountDrawableRes.avatar_border);
            // The adapter itself is registered as the listener and forwards to the listeners set
            // from outside; the tag carries the bound Conversation so those listeners can tell
            // which row was touched.
            holder.itemView.setOnClickListener(this);
            holder.itemView.setOnLongClickListener(this);
            holder.itemView.setTag(getItems().get(toDataPosition(position)));
        } else {
            holder.getTitleView().setText(AccountStrings.non_p2p_conversation_title);
            holder.itemView.setOnClickListener(v -> {
                ToastUtils.showIconToastRes(AccountStrings.non_p2p_conversation_tip);
            });
            holder.itemView.setOnLongClickListener(v -> {
                ToastUtils.showIconToastRes(AccountStrings.non_p2p_conversation_tip);
                return true;
            });
            holder.getAvatarView().getAvatar().setImageResource(AccountDrawableRes.default_avatar);
            holder.getAvatarView().setAvatarFrame(AccountDrawableRes.default_avatar_frame);
        }
    }

    /**
     * Ignores the click when no item click listener has been set.
     */
    @Override
    public void onClick(View v) {
        if (itemClickListener == null) {
            return;
        }
        itemClickListener.onClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // With no listener it returns false and leaves the long press unconsumed; otherwise it
        // returns whatever the listener returns.
        return itemLongClickListener == null ? false : itemLongClickListener.onLongClick(v);
    }

    /**
     * The field is read on every click, so the listener can be set or replaced after rows are
     * bound; it receives the row view, whose tag holds the Conversation.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Read on every long press, like the click listener, so a replacement takes effect without
     * rebinding.
     */
    public void setItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Looks up the row's child views once, at construction, so each bind reuses them instead of
     * searching the view tree again.
     */
    public final class ConversationViewHolder extends RecyclerView.ViewHolder {

        private final AvatarView avatarView;
        private final TextView titleView;
        private final TextView contentView;
        private final UnreadTextView unreadView;
        private final TextView timeView;

        public ConversationViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(IdRes.avatar);
            unreadView = view.findViewById(IdRes.unread_count);
            titleView = view.findViewById(IdRes.title);
            contentView = view.findViewById(IdRes.content);
            timeView = view.findViewById(IdRes.time);
        }

        public AvatarView getAvatarView() {
            return avatarView;
        }

        public TextView getContentView() {
            return contentView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public UnreadTextView getUnreadView() {
            return unreadView;
        }
    }
}
