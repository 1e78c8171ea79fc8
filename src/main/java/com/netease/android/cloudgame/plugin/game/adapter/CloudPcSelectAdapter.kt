/*
 * Shows a list of games, each row with icon, name, a duration in minutes, a badge, and an action
 * button that calls onSelect for games whose id is not in selectedIds; rows for ids already in the
 * set show a disabled label instead. setItems replaces the whole data list and refreshes every
 * row. Binding reads each item by mapping the adapter position through toDataPosition into
 * getDataList().
 */
package com.netease.android.cloudgame.plugin.game.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.BaseRecyclerAdapter
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.setClickListener
import gameres.GameColors
import gameres.GameDrawables
import gameres.GameIds
import gameres.GameLayouts
import gameres.GameStrings
import gameutils.GameIconUtils

class CloudPcSelectAdapter(
    context: Context,
    private val selectedIds: Set<String>,
    private val onSelect: (GameInfo) -> Unit
) : BaseRecyclerAdapter<CloudPcSelectAdapter.ViewHolder, GameInfo>(context) {

    companion object

    /**
     * Every content row uses the same view type, 0.
     */
    override fun getContentItemViewType(position: Int): Int = 0

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(getContext()).inflate(GameLayouts.cloudPcSelectItem, parent, false)
        return ViewHolder(view)
    }

    /**
     * payloads are ignored, so partial updates still rebind the full row.
     */
    override fun onBindContentViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = getDataList()[toDataPosition(position)]
        holder.bind(item)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<GameInfo>) {
        setDataList(items)
        // Redraws every row without diffing, which also re-checks each row against selectedIds.
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatar: ImageView = itemView.findViewById(GameIds.avatar)
        private val badge: ImageView = itemView.findViewById(GameIds.badge)
        private val title: TextView = itemView.findViewById(GameIds.title)
        private val duration: TextView = itemView.findViewById(GameIds.duration)
        private val actionButton: TextView = itemView.findViewById(GameIds.action)

        fun bind(game: GameInfo) {
            ImageLoader.instance.loadImage(
                context,
                avatar,
                game.icon,
                GameColors.placeholder
            )
            title.text = game.name
            // The format receives hours times 60; for example, hours = 2 shows 120.
            duration.text = context.getString(GameStrings.minutesFormat, game.hours * 60)
            badge.setImageResource(GameIconUtils.getBadgeResId(game))

            val paddingHorizontal: Int

            // Membership is checked on each bind, so a row reflects selectedIds as it is at the
            // moment the row is bound.
            if (selectedIds.contains(game.id)) {
                actionButton.text = context.getString(GameStrings.selectedLabel)
                actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                actionButton.setTextColor(getResColor(GameColors.disabledText))
                paddingHorizontal = dpToPx(14, context)
                actionButton.isEnabled = false
                // Clearing the listener matters for recycled rows, since a row last bound as
                // selectable would otherwise keep its onSelect handler.
                actionButton.setOnClickListener(null)
            } else {
                actionButton.text = context.getString(GameStrings.selectAction)
                actionButton.setCompoundDrawablesWithIntrinsicBounds(GameDrawables.selectIcon, 0, 0, 0)
                actionButton.setTextColor(getResColor(GameColors.actionText))
                paddingHorizontal = dpToPx(12, context)
                actionButton.isEnabled = true
                setClickListener(actionButton) { onSelect.invoke(game) }
            }
            // Only the horizontal padding changes with the state; the current top and bottom
            // padding are kept.
            actionButton.setPadding(
                paddingHorizontal,
                actionButton.paddingTop,
                paddingHorizontal,
                actionButton.paddingBottom
            )
        }
    }
}
