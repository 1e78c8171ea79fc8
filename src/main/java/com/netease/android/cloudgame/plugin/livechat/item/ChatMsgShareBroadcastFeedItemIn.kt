/*
 * Binds an incoming chat row that shares a broadcast feed. The row's ViewHolder inflates a
 * fixed-width card into the base row's extra-view stub. onBindView fills that card from the
 * FeedCustomMsg in the message attachment, after the base class has set up the avatar, nickname
 * and status. The card shows the author's avatar and name, an expandable description with topic
 * tags, and the first image with a count badge when there are several.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.FeedCustomMsg
import com.netease.android.cloudgame.plugin.livechat.R
import com.netease.android.cloudgame.plugin.livechat.attachment.ShareBroadcastFeedAttachment
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.nimlib.sdk.msg.model.IMMessage

class ChatMsgShareBroadcastFeedItemIn(message: IMMessage) : ChatMsgNormalItem(message) {

    class ViewHolder(view: View) : ChatMsgNormalItem.ViewHolder(view) {
        val coverImage: ImageView
        val titleView: TextView
        val descView: TextView
        val pictureView: ImageView
        val countView: TextView

        /**
         * Inflation must happen before the findViewById calls below, because the card's child
         * views only exist once the stub is replaced. The inflated view becomes extraView, which
         * the base binding shows or hides.
         */
        init {
            extraView = itemView.findViewById<ViewStub>(R.id.extra_view_stub)!!.run {
                layoutResource = R.layout.livechat_item_chat_share_broadcast_in

                return@run inflate()
            }.apply {
                // The card width is fixed at 220dp, converted to pixels for the device density.
                val rlp = layoutParams as ConstraintLayout.LayoutParams
                rlp.width = dpToPx(220)
                layoutParams = rlp

                this.setBackgroundResource(R.drawable.livechat_extra_view_bg)
            }

            coverImage = view.findViewById(R.id.cover_view)!!
            titleView = view.findViewById(R.id.title_view)!!
            descView = view.findViewById(R.id.desc_view)!!
            pictureView = view.findViewById(R.id.picture_view)!!
            countView = view.findViewById(R.id.picture_count_view)!!
        }
    }

    override fun getViewType(): Int = ViewType.SHARE_BROADCAST_FEED_IN.viewType


    override fun onBindView(holder: ChatMsgViewHolder, payloads: List<Any>) {
        super.onBindView(holder, payloads)

        // The message must carry a ShareBroadcastFeedAttachment whose customMsg is a
        // FeedCustomMsg; any other type throws ClassCastException here.
        val attachment = message.attachment as ShareBroadcastFeedAttachment
        val customMsg = attachment.customMsg as FeedCustomMsg
        holder as ViewHolder

        val imageLoader = ImageLoader.glideLoader
        val context = holder.context

        imageLoader.displayUrlWithPlaceholder(
            context, holder.coverImage, customMsg.avatarUrl, R.drawable.common_default_avatar
        )

        // The title is the author's nickname followed by a fixed suffix.
        holder.titleView.text = customMsg.nickname + " 的广播"

        // A null or empty description hides the text view. Otherwise the text is set as
        // expandable, and topic tags are applied to the same view.
        customMsg.desc?.let {
            if (it.isNotEmpty()) {
                holder.descView.visibility = View.VISIBLE

                setExpandableText(holder.descView, it)
                setTopicTags(customMsg.topics, holder.descView)
            } else {
                holder.descView.visibility = View.GONE
            }
        } ?: run {
            holder.descView.visibility = View.GONE
        }

        // Only the first image is loaded. Example: three images show the picture and a visible
        // count built from 3, a single image hides the count, and a null or empty list hides both.
        customMsg.images?.let {
            if (it.isNotEmpty()) {
                holder.pictureView.visibility = View.VISIBLE
                holder.countView.visibility = if (it.size > 1) View.VISIBLE else View.GONE
                holder.countView.text = "共${it.size}张"

                imageLoader.displayUrlWithCallbacks(
                    context,
                    holder.pictureView,
                    it[0],
                    {
                        // Success callback: the loaded drawable fills the view, cropped to its
                        // bounds.
                        holder.pictureView.scaleType = ImageView.ScaleType.CENTER_CROP
                        holder.pictureView.setImageDrawable(it)
                    },
                    {
                        // Failure callback: an error placeholder is shown centred and unscaled.
                        holder.pictureView.scaleType = ImageView.ScaleType.CENTER
                        holder.pictureView.setImageResource(R.drawable.common_ic_default_empty_error)
                    }
                )

            } else {
                holder.pictureView.visibility = View.GONE
                holder.countView.visibility = View.GONE
            }
        } ?: run {
            holder.pictureView.visibility = View.GONE
            holder.countView.visibility = View.GONE
        }
    }
}
