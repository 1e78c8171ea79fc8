package com.netease.android.cloudgame.plugin.broadcast.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import broadcast.R

/** A text post of the feed: the author row, the text and the action bar of every feed row. */
class BroadcastTextDelegate : BaseBroadcastFeedDelegate() {

    override fun getViewType(): Int = BroadcastFeedAdapter.ViewType.Text.ordinal

    override fun createViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.cgb_item_broadcast_feed_text, parent, false)
        view.setBackgroundColor(itemPadding)
        return ViewHolder(view)
    }
}
