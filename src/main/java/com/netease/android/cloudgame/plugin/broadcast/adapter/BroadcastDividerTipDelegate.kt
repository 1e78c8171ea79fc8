/*
 * Binds the divider-tip row of the feed list. Its text view shows the tip of a
 * BroadcastFeedDividerTip item.
 */
package com.netease.android.cloudgame.plugin.broadcast.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import broadcast.R
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.commonui.adapter.TypeDelegate
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastFeedDividerTip

/** The row with a tip that divides the feed list. */
class BroadcastDividerTipDelegate : TypeDelegate<BroadcastDividerTipDelegate.TipViewHolder, BroadcastFeedItem>() {

    /**
     * The ordinal of BroadcastFeedAdapter.ViewType.DividerTip is the row type that links this
     * delegate to its rows.
     */
    override fun getViewType(): Int = BroadcastFeedAdapter.ViewType.DividerTip.ordinal

    override fun createViewHolder(parent: ViewGroup): TipViewHolder =
        TipViewHolder(LayoutInflater.from(context).inflate(R.layout.cgb_item_broadcast_divider_tip, parent, false))

    override fun bindViewHolder(holder: TipViewHolder, item: BroadcastFeedItem, payloads: List<Any>) {
        // If the item is not a BroadcastFeedDividerTip, the text is set to null and the row shows
        // no tip.
        holder.tipView.text = (item as? BroadcastFeedDividerTip)?.tip
    }

    class TipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tipView: TextView = view.findViewById(R.id.divider_tip)
    }
}
