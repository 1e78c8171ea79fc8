/*
 * Renders an outgoing chat message whose attachment carries a shared broadcast feed. It shows a
 * card with the sharer's avatar, a title built from their nickname, an optional expandable
 * description with topic tags, and an optional cover image with a picture count. onBindView lets
 * the parent bind the shared parts first, then casts the holder to ShareFeedViewHolder and the
 * attachment to ShareBroadcastFeedAttachment, so this view type must be paired with that holder
 * and that attachment. ShareFeedViewHolder inflates the card once when it is built, and each bind
 * only fills its views.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.livechat.LiveChatDrawables
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.plugin.livechat.attachment.ShareBroadcastFeedAttachment
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.nimlib.sdk.msg.model.IMMessage

class ChatMsgShareBroadcastFeedItemOut(
    message: IMMessage
) : ChatMsgNormalItem(message) {

    override fun getViewType(): Int {
        return ChatMsgItem.ViewType.SHARE_BROADCAST_FEED_OUT.viewType
    }

    override fun onBindView(holder: ChatMsgItem.ChatMsgViewHolder, payloads: List<Any>) {
        super.onBindView(holder, payloads)
        // The cast throws ClassCastException if the adapter built a different holder for the type
        // returned by getViewType.
        holder as ShareFeedViewHolder
        val attachment = message.attachment as ShareBroadcastFeedAttachment
        val customMsg = attachment.customMsg
        ImageLoader.glideLoader.displayUrlWithPlaceholder(holder.context, holder.avatarView2,
            customMsg.avatarUrl, LiveChatDrawables.placeholder)
        holder.titleView.text = "${customMsg.nickname} 的广播"
        val desc = customMsg.desc
        // Visibility is set in both branches because a recycled holder may still show the previous
        // message's description.
        if (desc.isNullOrEmpty()) {
            holder.descView.visibility = View.GONE
        } else {
            holder.descView.visibility = View.VISIBLE
            setExpandableText(holder.descView, desc)
            setTopicTags(customMsg.topics, holder.descView)
        }
        val images = customMsg.images
        // Only the first image is loaded. The count label appears only for two or more images, so
        // one image shows the cover alone, while three images show the cover with a count of 3.
        if (images.isNullOrEmpty()) {
            holder.coverView.visibility = View.GONE
            holder.countView.visibility = View.GONE
        } else {
            holder.coverView.visibility = View.VISIBLE
            holder.countView.visibility = if (images.size > 1) View.VISIBLE else View.GONE
            holder.countView.text = "共${images.size}张"
            ImageLoader.glideLoader.displayUrlWithCallbacks(
                holder.context, holder.coverView, images[0],
                {
                    // On success the image is cropped to fill the cover. On failure the loadFailed
                    // drawable is centered without scaling.
                    holder.coverView.scaleType = ImageView.ScaleType.CENTER_CROP
                    holder.coverView.setImageDrawable(it)
                }, {
                    holder.coverView.scaleType = ImageView.ScaleType.CENTER
                    holder.coverView.setImageResource(LiveChatDrawables.loadFailed)
                })
        }
    }

    class ShareFeedViewHolder(view: View) : ChatMsgNormalItem.ViewHolder(view) {
        val avatarView2: ImageView
        val titleView: TextView
        val descView: TextView
        val coverView: ImageView
        val countView: TextView

        init {
            // A ViewStub can be inflated only once, so this runs in the constructor and keeps the
            // inflated card in extraView for the holder's whole life.
            view.findViewById<ViewStub>(LiveChatIds.feedStub)!!.run {
                layoutResource = LiveChatLayouts.shareFeedLayout
                extraView = inflate()
            }
            extraView!!.run {
                val lp = layoutParams as ConstraintLayout.LayoutParams
                // The card width is fixed at 220 dp, converted to pixels. The params are assigned
                // back so the view requests a new layout.
                lp.width = 220.dpToPx()
                layoutParams = lp
                setBackgroundResource(LiveChatDrawables.shareFeedBackground)
            }
            // These ids live inside shareFeedLayout, so they can only be looked up after the stub
            // is inflated, and each `!!` throws if an id is absent.
            avatarView2 = view.findViewById(LiveChatIds.feedAvatar)!!
            titleView = view.findViewById(LiveChatIds.feedTitle)!!
            descView = view.findViewById(LiveChatIds.feedDesc)!!
            coverView = view.findViewById(LiveChatIds.feedCover)!!
            countView = view.findViewById(LiveChatIds.feedCount)!!
        }
    }
}
