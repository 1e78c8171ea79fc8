/*
 * Binds sheet music items into product-card rows and turns taps on a row's badge, info and action
 * views into collect, detail and play actions. onBindItem fills the card and stores the item in
 * the ViewHolder. The holder's click handlers read that stored item at tap time and pass it to the
 * listener the owning adapter holds. The default listeners reach the sheet music service through
 * ServiceLocator: play and detail open the sheet, and collect toggles the collected state and
 * posts a TextValue on the global bus.
 */
package com.netease.android.cloudgame.api.sheetmusic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import binding3.ProductCardBinding
import app.gameevent.TextValue
import app.res2.ServiceLocator
import model.SheetMusic
import app.report.ReportServiceHolder
import sheetmusic.SheetMusicApi
import sheetmusic.R
import sheetmusic.SheetMusicUtils

class SheetMusicListAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<SheetMusicListAdapter.ViewHolder, SheetMusic>(context) {

    /**
     * Set only inside this class. If a listener is null, the matching tap does nothing, because
     * the holder calls it with ?..
     */
    var collectListener: OnCollectClickListener? = SheetMusicCollectListener()
        private set
    var detailListener: OnDetailClickListener? = SheetMusicDetailListener(context)
        private set
    var playListener: OnPlayClickListener? = SheetMusicPlayListener(context)
        private set

    interface OnDetailClickListener {
        fun onDetailClick(item: SheetMusic)
    }

    interface OnPlayClickListener {
        fun onPlayClick(item: SheetMusic)
    }

    interface OnCollectClickListener {
        fun onCollectClick(item: SheetMusic)
    }

    fun getItemList(): List<SheetMusic> = items

    override fun onBindItem(holder: ViewHolder, position: Int, payloads: List<Any?>?) {
        // toDataPosition maps the adapter position before items is indexed. bind runs first, so
        // click handlers see the current item even on a partial refresh.
        val item = items[toDataPosition(position)]
        holder.bind(item)
        // A partial refresh only updates the collect state and the button text
        if (payloads == null || payloads.isEmpty()) {
            val loader = ImageLoader.glideLoader
            loader.displayUrl(context, holder.binding.coverImage, item.coverUrl)
            holder.binding.subtitleText.text = item.name
            val author = item.creator
            // A sheet with no creator hides both the avatar and the name. The else branch has to
            // set them VISIBLE again, because a recycled holder may still have them hidden.
            if (author == null) {
                holder.binding.iconImage.visibility = View.GONE
                holder.binding.priceText.visibility = View.GONE
            } else {
                holder.binding.iconImage.visibility = View.VISIBLE
                holder.binding.priceText.visibility = View.VISIBLE
                loader.displayUrl(context, holder.binding.iconImage, author.avatarUrl)
                holder.binding.priceText.text = author.nickname
            }
            holder.binding.titleText.text = SheetMusicUtils.formatLevel(item.level)
        }
        // Runs on every bind, full or partial, so a payload-only notify is enough to refresh the
        // icon and count after a collect toggle.
        if (item.isCollected) {
            holder.binding.badgeView.setIcon(getDrawable(R.drawable.ic_collected))
        } else {
            holder.binding.badgeView.setIcon(getDrawable(R.drawable.ic_collect))
        }
        holder.binding.badgeView.setText(item.collectCount.toString())
        holder.binding.infoView.setText(getString(R.string.sheet_music_detail))
    }

    /**
     * viewType is ignored and every row inflates the same card, which matches the single type
     * returned by getItemType.
     */
    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ProductCardBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemType(position: Int): Int {
        return R.layout.sheet_music_list_item
    }

    /**
     * The piano_playing_click report is sent before navigation, so it goes out even when the
     * context has no activity and the method returns early. A null musicId becomes an empty string
     * in both the report and the open call.
     */
    class SheetMusicPlayListener(private val context: Context) : OnPlayClickListener {

        override fun onPlayClick(item: SheetMusic) {
            val reportService = ReportServiceHolder.reportService()
            val report = hashMapOf<String, String>()
            report["music_id"] = item.musicId ?: ""
            report["page"] = "search"
            reportService.userV2("piano_playing_click", report)

            val activity = context.getActivity() ?: return
            val navigator = ServiceLocator.getService("sheetmusic", SheetMusicApi::class.java)
            navigator.openSheetMusic(item.musicType, item.sheetId, activity, item.musicId ?: "")
        }

    }

    class SheetMusicCollectListener : OnCollectClickListener {

        /**
         * Chooses collect or cancelCollect from the item's current isCollected flag. This method
         * does not change the item's fields, and each callback posts a TextValue carrying the
         * musicId, or an empty string when it is null.
         */
        override fun onCollectClick(item: SheetMusic) {
            if (!item.isCollected) {
                ServiceLocator.getService("sheetmusic", SheetMusicApi::class.java)
                    .collect(item.sheetId, item.musicId ?: "", { response ->
                        postCollectEvent(item, response)
                    })
            } else {
                ServiceLocator.getService("sheetmusic", SheetMusicApi::class.java)
                    .cancelCollect(item.sheetId, item.musicId ?: "", { response ->
                        postCollectRemoveEvent(item, response)
                    })
            }
        }

        /**
         * Both post helpers send the same event type with the same value, so a subscriber cannot
         * tell a collect from a removal by the event alone.
         */
        private fun postCollectEvent(item: SheetMusic, response: SimpleHttp.Response) {
            EventBuses.globalBus.post(TextValue(item.musicId ?: ""))
        }

        private fun postCollectRemoveEvent(item: SheetMusic, response: SimpleHttp.Response) {
            EventBuses.globalBus.post(TextValue(item.musicId ?: ""))
        }

    }

    /**
     * Opens the sheet the same way as the play listener but sends no report, and does nothing if
     * the context resolves to no activity.
     */
    class SheetMusicDetailListener(private val context: Context) : OnDetailClickListener {

        override fun onDetailClick(item: SheetMusic) {
            val activity = context.getActivity() ?: return
            val navigator = ServiceLocator.getService("sheetmusic", SheetMusicApi::class.java)
            navigator.openSheetMusic(item.musicType, item.sheetId, activity, item.musicId ?: "")
        }

    }

    class ViewHolder(val binding: ProductCardBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        /**
         * Last item passed to bind. Until then it is null and every click handler below does
         * nothing.
         */
        private var item: SheetMusic? = null

        init {
            // Each handler reads item when the tap happens, not when the handler is set, and casts
            // bindingAdapter to SheetMusicListAdapter to find the current listener.
            binding.badgeView.setDebouncedClickListener {
                val item = item
                if (item != null) {
                    (bindingAdapter as SheetMusicListAdapter)
                        .collectListener
                        ?.onCollectClick(item)
                }
            }
            binding.infoView.setDebouncedClickListener {
                val item = item
                if (item != null) {
                    (bindingAdapter as SheetMusicListAdapter)
                        .detailListener
                        ?.onDetailClick(item)
                }
            }
            binding.actionButton.setDebouncedClickListener {
                val item = item
                if (item != null) {
                    (bindingAdapter as SheetMusicListAdapter)
                        .playListener
                        ?.onPlayClick(item)
                }
            }
        }

        fun bind(item: SheetMusic?) {
            this.item = item
        }
    }
}
