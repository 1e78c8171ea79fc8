/*
 * Shows BroadcastTopic items as "#topic#" text chips in a HeaderFooterRecyclerAdapter. Every item
 * uses the same view type and layout. A tap hands the topic to the listener set through
 * setTopicClickListener.
 */
package com.netease.android.cloudgame.plugin.broadcast.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import broadcast.R
import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/** The topics of a related-topics row, each a "#topic#" chip; a tap hands the topic to the listener. */
open class BroadcastRelatedTopicAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<BroadcastRelatedTopicAdapter.TopicViewHolder, BroadcastTopic>(context) {

    interface OnTopicClickListener {
        fun onTopicClick(topic: BroadcastTopic)
    }

    /**
     * Read when a chip is tapped; when it is null, taps do nothing.
     */
    private var topicClickListener: OnTopicClickListener? = null

    fun setTopicClickListener(listener: OnTopicClickListener?) {
        topicClickListener = listener
    }

    class TopicViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /**
     * All topic rows share view type 0.
     */
    override fun getItemType(position: Int): Int = 0

    /**
     * The layout's root must be a TextView, because it is cast to one here.
     */
    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): TopicViewHolder =
        TopicViewHolder(LayoutInflater.from(context).inflate(R.layout.cgb_item_broadcast_related_topic, parent, false) as TextView)

    override fun onBindItem(holder: TopicViewHolder, position: Int, payloads: List<Any>) {
        // The position is converted with toDataPosition before indexing items, so the adapter
        // position is not used as a list index directly.
        val topic = items[toDataPosition(position)]
        // For example, content "racing" is shown as "#racing#".
        holder.textView.text = "#${topic.content}#"
        holder.textView.setDebouncedClickListener { topicClickListener?.onTopicClick(topic) }
    }
}
