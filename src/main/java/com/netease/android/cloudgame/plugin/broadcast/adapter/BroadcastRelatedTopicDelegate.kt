/*
 * Renders a feed row that shows a title above a horizontally scrolling strip of related topics, as
 * one view type of the broadcast feed adapter. createViewHolder builds each row once, with its own
 * BroadcastRelatedTopicAdapter and click listener, and bindViewHolder afterwards only swaps that
 * inner adapter's items. A tap on a topic is passed up to the enclosing BroadcastFeedAdapter's
 * topic listener with a related_topic flag in the Bundle.
 */
package com.netease.android.cloudgame.plugin.broadcast.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.res.idsB.LayoutIds
import app.res.idsB.ResIdBulk

import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic
import com.netease.android.cloudgame.commonui.adapter.TypeDelegate
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastFeedRelatedTopic
import com.netease.android.cloudgame.utils.dpToPx

class BroadcastRelatedTopicDelegate : TypeDelegate<BroadcastRelatedTopicDelegate.RelatedTopicHolder, BroadcastFeedItem>() {
    /**
     * Uses the ordinal of the TopicRelated entry, so this delegate serves rows the feed adapter
     * tags with that enum value.
     */
    override fun getViewType(): Int = BroadcastFeedAdapter.ViewType.TopicRelated.ordinal

    override fun bindViewHolder(holder: RelatedTopicHolder, item: BroadcastFeedItem, payloads: List<Any>) {
        // The cast relies on the view type routing only BroadcastFeedRelatedTopic items here; any
        // other item type throws ClassCastException.
        val data = item as BroadcastFeedRelatedTopic
        holder.titleText.text = data.title
        (holder.topicList.adapter as BroadcastRelatedTopicAdapter).run {
            // The inner adapter survives recycling, so each bind replaces its whole list and
            // refreshes it fully rather than diffing.
            setItems(data.relatedTopics)
            notifyDataSetChanged()
        }
    }

    override fun createViewHolder(parent: ViewGroup): RelatedTopicHolder {
        val hd = RelatedTopicHolder(LayoutInflater.from(context).inflate(LayoutIds.relatedTopicItem, parent, false))
        hd.topicList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        hd.topicList.adapter = BroadcastRelatedTopicAdapter(context).apply {
            setTopicClickListener(object : BroadcastRelatedTopicAdapter.OnTopicClickListener {
                override fun onTopicClick(topic: BroadcastTopic) {
                    // Resolved at click time, so the delegate must belong to a
                    // BroadcastFeedAdapter when a topic is tapped; a null topicClickListener there
                    // silently drops the click.
                    val adapter = this@BroadcastRelatedTopicDelegate.adapter as BroadcastFeedAdapter
                    adapter.topicClickListener?.onTopicClick(topic.content, Bundle().apply {
                        putBoolean("related_topic",true)
                    })
                }
            })
        }
        hd.topicList.addItemDecoration(GridSpacingItemDecoration().setSpacingInsets(
            dpToPx(6), 0, dpToPx(16), 0
        ))
        return hd
    }

    class RelatedTopicHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = view.findViewById(ResIdBulk.relatedTopicTitle)
        val topicList: RecyclerView = view.findViewById(ResIdBulk.relatedTopicList)
    }
}
