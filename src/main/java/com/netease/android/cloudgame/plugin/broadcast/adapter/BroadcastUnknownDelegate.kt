package com.netease.android.cloudgame.plugin.broadcast.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import broadcast.R

/**
 * A post of a content type this version does not know: shown as a text post, and a tap on it
 * opens nothing (the base holder skips unknown content types).
 */
class BroadcastUnknownDelegate : BaseBroadcastFeedDelegate() {

    override fun getViewType(): Int = BroadcastFeedAdapter.ViewType.Unknown.ordinal

    override fun createViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.cgb_item_broadcast_feed_text, parent, false)
        view.setBackgroundColor(itemPadding)
        return ViewHolder(view)
    }
}
