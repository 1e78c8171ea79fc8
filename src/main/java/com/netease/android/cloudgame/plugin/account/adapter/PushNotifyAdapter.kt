/*
 * Binds push notification messages into rows. Each row has a title, content with HTML stripped of
 * images, a time, a read state and an icon. The message's id goes on the row as its tag. Unread
 * rows show a status marker, placed on a circle next to whichever image view is visible. Clicks
 * are passed to onItemClickListener, but only for messages that have an id.
 */
package com.netease.android.cloudgame.plugin.account.adapter

import account.binding.AvatarInfoBinding
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.account.AccountColorRes
import com.netease.android.cloudgame.plugin.account.AccountDrawableRes
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.LayoutRes
import com.netease.android.cloudgame.plugin.export.data.NotifyMessage
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.tagRegex

class PushNotifyAdapter(context: Context): HeaderFooterRecyclerAdapter<PushNotifyAdapter.ViewHolder, NotifyMessage>(context) {

    /**
     * Gets the clicked message, once bind has checked that its id is not empty.
     */
    interface OnItemClickListener {
        fun onItemClick(data: NotifyMessage)
    }

    inner class ViewHolder(private val binding: AvatarInfoBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: NotifyMessage, payloads: MutableList<Any>) {
            // The message id is stored on the row's view as its tag.
            itemView.tag = item.getId()
            binding.actionText.text = item.getTitle()
            // <img> tags in the content are shown as placeholder text
            binding.nameText.text = Html.fromHtml(imgRegex.replace(item.getContent() ?: "", getResString(AccountStrings.imgPlaceholderText)))
            // The update time is in seconds and is multiplied to milliseconds before formatting,
            // so 1,500 becomes 1,500,000.
            binding.detailText.text = TimeUtils.formatDate(item.getUpdateTime() * 1000L)
            // Read rows hide the status marker and use the read color. Unread rows show it, with a
            // white title and the unread content color.
            if (item.isRead()) {
                binding.statusText.visibility = View.GONE
                binding.actionText.setTextColor(getResColor(AccountColorRes.colorRead))
                binding.nameText.setTextColor(getResColor(AccountColorRes.colorRead))
            } else {
                binding.statusText.visibility = View.VISIBLE
                binding.actionText.setTextColor(Color.WHITE)
                binding.nameText.setTextColor(getResColor(AccountColorRes.colorUnread))
            }

            // The badge image is used only when the game type is "pc" and the icon is non-empty.
            // Every other case uses the plain avatar.
            if (item.getIcon().isNullOrEmpty() || item.getGameType() != "pc") {
                binding.avatarBadge.visibility = View.GONE
                binding.avatar.visibility = View.VISIBLE
                // The image loads only on a full bind; a bind with payloads keeps the current
                // image.
                if (payloads.isEmpty()) {
                    ImageLoader.load(context, binding.avatar, item.getIcon(), AccountDrawableRes.defaultIcon)
                }

                if (!item.isRead()) {
                    // Puts the unread marker on a constraint circle at 45 degrees and 26 dp, to
                    // match the plain avatar.
                    val layoutParams = binding.statusText.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.circleAngle = 45f
                    layoutParams.circleRadius = 26.dpToPx()
                    binding.statusText.layoutParams = layoutParams
                }

            } else {
                binding.avatarBadge.visibility = View.VISIBLE
                binding.avatar.visibility = View.GONE
                if (payloads.isEmpty()) {
                    ImageLoader.load(context, binding.avatarBadge, item.getIcon(), AccountDrawableRes.defaultIcon)
                }

                if (!item.isRead()) {
                    // For the badge image the marker sits at 35 degrees and 32 dp instead.
                    val layoutParams = binding.statusText.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.circleAngle = 35f
                    layoutParams.circleRadius = 32.dpToPx()
                    binding.statusText.layoutParams = layoutParams
                }
            }
            // The listener is reset on every bind, so it always holds the current message.
            itemView.setOnClickListener {
                onItemClicked(item, it)
            }
        }

        private fun onItemClicked(item: NotifyMessage, view: View) {
            if (item.getId().isNullOrEmpty()) {
                return
            }
            onItemClickListener?.onItemClick(item)
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(AvatarInfoBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindItem(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // toDataPosition turns the adapter position, which counts headers, into an index into
        // items.
        holder.bind(items[toDataPosition(position)] as NotifyMessage, payloads)
    }

    /**
     * Every data row uses one view type, the push notify layout id.
     */
    override fun getItemType(position: Int): Int = LayoutRes.layoutPushNotify

    var onItemClickListener: OnItemClickListener? = null

    /**
     * Built the first time it is needed and then reused for every bind.
     */
    private val imgRegex by lazy { "img".tagRegex() }
}
