/*
 * Binds BroadcastTopic items into topic rows for a RecyclerView built on
 * HeaderFooterRecyclerAdapter, showing the topic wrapped in # marks with optional article and user
 * counts. onCreateItemHolder inflates the row layout and TopicViewHolder looks up its views once.
 * onBindItem fills those views and replaces the row's click listener on every bind, so the
 * listener always refers to the topic just bound. Clicks go to topicClickListener, which is read
 * when the click fires.
 */
package com.netease.android.cloudgame.gaming.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.format.CountFormatter
import app.resources.LayoutRes
import resources.StringIds
import app.resources.ViewIds
import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener

class QuitRecommendTopicAdapter(context: Context): HeaderFooterRecyclerAdapter<QuitRecommendTopicAdapter.TopicViewHolder, BroadcastTopic>(context) {

    /**
     * When null, row clicks do nothing.
     */
    var topicClickListener: OnTopicClickListener? = null

    class TopicViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val titleView: TextView
        val articleCountView: TextView
        val articleDivider: View
        val userCountView: TextView

        init {
            view.findViewById<ImageView>(ViewIds.topic_icon)
            // The !! makes holder creation throw if the inflated layout lacks this id, rather than
            // failing later during bind.
            titleView = view.findViewById<TextView>(ViewIds.topic_title)!!
            articleCountView = view.findViewById<TextView>(ViewIds.topic_article_count)!!
            articleDivider = view.findViewById<View>(ViewIds.topic_article_divider)!!
            userCountView = view.findViewById<TextView>(ViewIds.topic_user_count)!!
        }
    }

    fun getTopics(): List<BroadcastTopic> {
        return items
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        return TopicViewHolder(LayoutInflater.from(context).inflate(LayoutRes.quit_recommend_topic_item, parent, false))
    }

    override fun onBindItem(holder: TopicViewHolder, position: Int, payloads: List<Any>) {
        val topic = items[toDataPosition(position)]
        // For example, content "abc" is shown as "#abc#".
        holder.titleView.text = "#${topic.content}#"
        // The article count and its divider share one condition, so a topic with 0 articles shows
        // neither.
        holder.articleCountView.visibility = if (topic.articleCount > 0) View.VISIBLE else View.GONE
        holder.articleDivider.visibility = if (topic.articleCount > 0) View.VISIBLE else View.GONE
        // The text is set even while the view is hidden, so a later bind only has to toggle
        // visibility.
        holder.articleCountView.text = formatResString(StringIds.topic_article_count_format, CountFormatter.formatCount(topic.articleCount))
        holder.userCountView.visibility = if (topic.userCount > 0) View.VISIBLE else View.GONE
        holder.userCountView.text = formatResString(StringIds.topic_user_count_format, CountFormatter.formatCount(topic.userCount))
        holder.itemView.setDebouncedClickListener {
            // Reassigned on each bind so a recycled row reports its current topic; a null content
            // is passed on as an empty string.
            topicClickListener?.onTopicClick(topic.content ?: "")
        }
    }

    override fun getItemType(position: Int): Int {
        // Every item row returns this same type.
        return LayoutRes.topic_item_type
    }

    /**
     * The callback receives only the topic's content string, not the BroadcastTopic object.
     */
    interface OnTopicClickListener {
        fun onTopicClick(content: String)
    }
}
