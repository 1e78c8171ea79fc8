/*
 * Cards are bound by data position, so toDataPosition maps each row past any header rows before
 * the item is read. Each tap closure holds the bound item itself, and the single listener field is
 * read only when the tap happens, so a listener set after binding still receives taps.
 * openPlayback is public and touches no adapter state: it uses only the item passed in and the
 * adapter's context, and a caller may invoke it with any GameDetailPlayback.
 */
package com.netease.android.cloudgame.plugin.game.adapter.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.game.R
import com.netease.android.cloudgame.plugin.game.model.GameDetailPlayback
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import router.Router

/**
 * Two-column cards of the detail page's playbacks and news (GameDetailPlayback): picture, corner
 * mark, title, like and comment counts. A tap goes to the click listener, which opens the item
 * with [openPlayback].
 */
class GameDetailBroadcastAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<GameDetailBroadcastAdapter.PlaybackViewHolder, GameDetailPlayback>(context) {

    interface OnPlaybackClickListener {
        fun onPlaybackClick(playback: GameDetailPlayback)
    }

    /**
     * Null until setPlaybackClickListener is called; while null, taps are dropped.
     */
    private var playbackClickListener: OnPlaybackClickListener? = null

    fun setPlaybackClickListener(listener: OnPlaybackClickListener?) {
        playbackClickListener = listener
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): PlaybackViewHolder =
        PlaybackViewHolder(LayoutInflater.from(context).inflate(R.layout.game_detail_playback_item, parent, false))

    /**
     * All content rows report type 0, so onCreateItemHolder never looks at viewType and always
     * inflates the playback card.
     */
    override fun getItemType(position: Int): Int = 0

    override fun onBindItem(holder: PlaybackViewHolder, position: Int, payloads: MutableList<Any>?) {
        val item = items[toDataPosition(position)]
        ImageLoader.glideLoader.displayUrl(context, holder.imageView, item.imageUrl)
        holder.cornerMarkView.setTextOrHide(item.cornerMarkName)
        // Elvis only replaces a null title: an empty but non-null title is passed on as is and
        // does not fall back to content.
        holder.titleView.setTextOrHide(item.title ?: item.content)
        // For likeCount 12 and commentCount 3 this reads "12 赞 · 3 评论".
        holder.countView.text = "${item.likeCount} 赞 · ${item.commentCount} 评论"
        // The closure captures this item rather than the position, so a tap always reports the
        // item bound here, even after the list shifts.
        holder.itemView.setDebouncedClickListener { playbackClickListener?.onPlaybackClick(item) }
    }

    /**
     * A community post opens its feed page, an information item its link (or its popup text when it
     * has no link), an H5 item its jump link. Anything without its target does nothing.
     */
    fun openPlayback(playback: GameDetailPlayback) {
        // Type is an Int compared with enum ordinals, so the server's number must match the
        // declaration order of GameDetailPlayback.Type; a value that matches none of the three
        // branches does nothing.
        when (playback.type) {
            GameDetailPlayback.Type.BROADCAST.ordinal -> if (!playback.broadcastId.isNullOrEmpty()) {
                Router.getInstance().build("/broadcast/BroadcastFeedDetailActivity")
                    .withString("LOG_SOURCE", BroadcastFeedAdapter.Source.detail.name)
                    .withString("FEED_ID", playback.broadcastId)
                    .navigation(context)
            }
            // A non-empty link takes precedence, and the popup text is used only when the link is
            // null or empty.
            GameDetailPlayback.Type.INFORMATION.ordinal -> if (!playback.informationLink.isNullOrEmpty()) {
                ServiceLocator.getService(IPluginLink::class.java).openLink(context, playback.informationLink)
            } else if (!playback.informationPopup.isNullOrEmpty()) {
                // The dialog needs an Activity; when the context does not resolve to one, nothing
                // is shown.
                context.getActivity()?.let { DialogHelper.createTipDialog(it, playback.informationPopup, null).show() }
            }
            GameDetailPlayback.Type.H5.ordinal -> if (!playback.jumpLink.isNullOrEmpty()) {
                ServiceLocator.getService(IPluginLink::class.java).openLink(context, playback.jumpLink)
            }
        }
    }

    class PlaybackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.playback_image)
        val cornerMarkView: TextView = view.findViewById(R.id.playback_corner_mark)
        val titleView: TextView = view.findViewById(R.id.playback_title)
        val countView: TextView = view.findViewById(R.id.playback_count)
    }
}
