/*
 * Shows a list of game cards, picking a PC or mobile row layout from each card's game type, and
 * reports which cards were shown as a single "my_guesslike_expose" event. getItemType sets the
 * view type, onCreateItemHolder inflates the matching layout, and onBindItem fills the row and
 * records each newly bound data position together with its game code. Once every item in the
 * current list has been bound, the collected codes are reported together and the buffer is
 * emptied. setItems resets both sets, so a new list is reported again from scratch.
 */
package com.netease.android.cloudgame.plugin.game.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.DrawableIds
import app.ids.LayoutIds
import app.ids.ViewIds
import app.recommend.GameCard
import app.report.ReportServiceHolder
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger

class GameHistoryOrGuessLikeRecyclerAdapter(
    context: Context,
    private val reportExposure: Boolean,
    val itemClickListener: (GameCard, Int) -> Unit
) : HeaderFooterRecyclerAdapter<GameHistoryOrGuessLikeRecyclerAdapter.GameHistoryViewHolder, Any>(context) {

    /**
     * View type ids are these ordinals; UNKNOWN is never returned by getItemType.
     */
    enum class ViewType {
        UNKNOWN,
        MOBILE_GAME,
        PC_GAME,
    }

    /**
     * Game codes collected since the last report; emptied after each report so no code is sent
     * twice for the same list.
     */
    private val exposedGameCodes = ArrayList<String>()

    /**
     * Data positions already bound for the current list, so each item is collected once.
     */
    private val exposedPositions = HashSet<Int>()

    /**
     * Does nothing when exposure reporting is off or no codes are pending.
     */
    private fun reportGuessLikeExpose() {
        if (exposedGameCodes.isNotEmpty() && reportExposure) {
            if (CGApp.appInfo.isDebug) {
                Logger.i(TAG, "report guess you like expose: $exposedGameCodes")
            }
            ReportServiceHolder.service.report(
                "my_guesslike_expose", mapOf(
                    "gamecode" to exposedGameCodes
                )
            )
            exposedGameCodes.clear()
        }
    }

    /**
     * Both sets must be cleared here, or positions from the old list would count toward the new
     * list's "all bound" check.
     */
    override fun setItems(list: List<Any>) {
        super.setItems(list)
        exposedGameCodes.clear()
        exposedPositions.clear()
    }

    override fun onBindItem(holder: GameHistoryViewHolder, position: Int, payloads: MutableList<Any>?) {
        val dataPos = toDataPosition(position)
        val info = items[dataPos] as GameCard
        // The cover loads only on a full bind; a payload rebind keeps the current image but still
        // refreshes the title and click listeners.
        if (payloads.isNullOrEmpty()) {
            ImageLoader.load(
                context, holder.coverView, info.gameIcon,
                if (holder.itemViewType == ViewType.PC_GAME.ordinal)
                    DrawableIds.pcDefaultCover
                else
                    DrawableIds.mobileDefaultCover,
            )
        }
        holder.titleView.text = info.gameName.orEmpty()

        // The lambda captures this bind's card and data position, so rebinding a recycled holder
        // replaces the target.
        listOf(holder.coverView, holder.titleView).forEach {
            it.setDebouncedClickListener {
                itemClickListener(info, dataPos)
            }
        }

        holder.badgeView.visibility = View.GONE
        // Items without a game code still count toward the position total but add no code.
        if (exposedPositions.add(dataPos)) {
            info.gameCode?.let { exposedGameCodes.add(it) }
        }
        // Report once every item has been bound
        if (exposedPositions.size == items.size && reportExposure) {
            reportGuessLikeExpose()
        }
    }

    override fun onCreateItemHolder(group: ViewGroup, viewType: Int): GameHistoryViewHolder {
        return if (viewType == ViewType.PC_GAME.ordinal) {
            GameHistoryViewHolder(LayoutInflater.from(context).inflate(LayoutIds.itemPcGame, group, false))
        } else {
            GameHistoryViewHolder(LayoutInflater.from(context).inflate(LayoutIds.itemMobileGame, group, false))
        }
    }

    /**
     * A gameType equal to "pc" gives PC_GAME; every other value, including null, gives
     * MOBILE_GAME.
     */
    override fun getItemType(position: Int): Int {
        val dataPos = toDataPosition(position)
        val isPcGame = equalsNonEmpty((items[dataPos] as GameCard).gameType, "pc")
        return if (isPcGame) ViewType.PC_GAME.ordinal else ViewType.MOBILE_GAME.ordinal
    }

    inner class GameHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverView: ImageView = itemView.findViewById<ImageView>(ViewIds.gameIcon)!!
        val titleView: TextView = itemView.findViewById<TextView>(ViewIds.gameName)!!
        val badgeView: ImageView = itemView.findViewById<ImageView>(ViewIds.gameBadge)!!
    }

    companion object {
        private const val TAG = "GameHistoryOrGuessLikeRecyclerAdapter"
    }
}
