/*
 * Shows games as pc or mobile cover tiles and tracks which are selected, in either single- or
 * multi-selection mode. Changing selectedGame triggers partial rebinds of the old and new rows
 * with a SELECTED_CHANGED payload, and those rebinds skip reloading the cover. Each bind works out
 * the selected state from the current mode and sets the mark and the name color to match. Cover
 * taps pass the GameInfo stored in the cover's tag to gameClickListener.
 */
package com.netease.android.cloudgame.plugin.game.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ids.ColorIds
import app.ids.DrawableIds
import app.ids.LayoutIds
import app.ids.ViewIds
import logging.Logger
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.nullToEmpty
import java.util.LinkedHashSet

open class GameRecyclerAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<GameRecyclerAdapter.GameViewHolder, GameInfo>(context) {
    interface GameClickListener {
        fun onGameClick(game: GameInfo?)
    }

    private val TAG = "GameRecyclerAdapter"
    var selectedGame: GameInfo? = null
        set(value) {
            // The old row is notified before the field changes and the new row after, so both
            // redraw; a null side is skipped.
            notifySelectionChanged(field)
            field = value
            notifySelectionChanged(value)
        }
    var gameClickListener: GameClickListener? = null
    /**
     * When true, selection is matched against selectedGame by gameId; when false, by membership in
     * selectedGames.
     */
    var singleSelection: Boolean = true
    var clickable: Boolean = true
    /**
     * Used only in multi-selection mode, where null means nothing is selected; changes here
     * trigger no rebind, but notifyGameChanged refreshes one game.
     */
    var selectedGames: LinkedHashSet<GameInfo>? = null

    val games: List<GameInfo>
        get() {
            return items
        }

    /**
     * 通知指定条目的刷新
     */
    fun notifyGameChanged(game: GameInfo?) {
        // Reuses the selection payload, so the row rebinds without reloading its cover.
        notifySelectionChanged(game)
    }

    override fun getItemType(position: Int): Int {
        val gameInfo = items[position]
        // A null or unrecognized gameType maps to UNKNOWN, which onCreateItemHolder inflates as a
        // mobile tile.
        return when (gameInfo.gameType) {
            "pc" -> ViewType.PC_GAME.ordinal
            "mobile" -> ViewType.MOBILE_GAME.ordinal
            else -> ViewType.UNKNOWN.ordinal
        }
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        return if (viewType == ViewType.PC_GAME.ordinal) {
            GameViewHolder(
                LayoutInflater.from(context)
                    .inflate(LayoutIds.game_pc_item, parent, false)
            )
        } else {
            GameViewHolder(
                LayoutInflater.from(context)
                    .inflate(LayoutIds.game_mobile_item, parent, false)
            )
        }
    }

    override fun onBindItem(holder: GameViewHolder, position: Int, list: MutableList<Any>?) {
        Logger.log(TAG, "onBindContentView " + position)
        val item = items[toDataPosition(position)]
        // The cover is reloaded only when a non-null payload list lacks SELECTED_CHANGED, so
        // selection-only updates keep the loaded image.
        if (list?.contains(PayLoad.SELECTED_CHANGED) == false) {
            ImageLoader.glideLoader.displayUrlWithPlaceholder(context, holder.cover, item.icon, DrawableIds.game_cover_placeholder)
        }
        holder.nameText.text = nullToEmpty(item.name)
        // The tag lets the click lambda read whichever item is bound at tap time instead of
        // capturing one.
        holder.cover.tag = item
        val selected = if (singleSelection) {
            // Matching goes through equalsNonEmpty on gameId rather than object identity.
            selectedGame?.gameId.equalsNonEmpty(item.gameId)
        } else {
            // Membership depends on GameInfo equality and hashing inside the set; a null set
            // counts as unselected.
            selectedGames?.contains(item) ?: false
        }
        // INVISIBLE rather than GONE keeps the tile layout identical whether or not the game is
        // selected.
        holder.selectedMark.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        holder.nameText.setTextColor(if (selected) getColor(ColorIds.selected_game_name) else Color.WHITE)

        if (clickable) {
            holder.cover.setOnClickListener {
                gameClickListener?.onGameClick(it.tag as GameInfo)
            }
        }
    }

    private fun notifySelectionChanged(game: GameInfo?) {
        if (game == null) {
            return
        }
        // indexOf relies on GameInfo equality and returns the first match.
        val index = items.indexOf(game)
        if (index != -1) {
            // Adding the header count turns the data index into the adapter position.
            notifyItemContentChanged(headers.size + index, PayLoad.SELECTED_CHANGED)
        }
    }

    fun containsGame(game: GameInfo?): Boolean {
        return items.contains(game)
    }

    enum class PayLoad {
        SELECTED_CHANGED
    }

    enum class ViewType {
        UNKNOWN,
        MOBILE_GAME,
        PC_GAME,
    }

    inner class GameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val selectedMark: View
        val cover: ImageView
        val nameText: TextView

        init {
            // The cover, mark and name views are force-unwrapped, so inflating a layout that lacks
            // them throws here.
            cover = view.findViewById<ImageView>(ViewIds.game_cover)!!
            selectedMark = view.findViewById<View>(ViewIds.selected_mark)!!
            val coverContainer = view.findViewById<FrameLayout>(ViewIds.cover_container)
            nameText = view.findViewById<TextView>(ViewIds.game_name)!!
        }
    }
}
