/*
 * Renders a recommended-topic card in the broadcast feed. Topics are shown as horizontally
 * scrolling cards in a 3-row grid, driven by a pager wrapper with a point indicator and
 * auto-switching. A full bind builds a new topic adapter and attaches the pager. Later payload
 * binds follow item.visible: they turn auto-switching on or off, and when the item is hidden they
 * report the topic names collected so far to the feed adapter's exposeListener and then clear
 * them. The inner adapter sizes each card from the screen width, forwards clicks to the feed
 * adapter's topic listener and records each bound topic name once.
 */
package com.netease.android.cloudgame.plugin.broadcast.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import broadcast.R
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic
import com.netease.android.cloudgame.commonui.adapter.TypeDelegate
import com.netease.android.cloudgame.commonui.view.CGPagerPointView
import com.netease.android.cloudgame.commonui.view.CGRecyclerViewPagerWrapper
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.commonui.view.ItemAlignSnapHelper
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.broadcast.model.BroadcastFeedRecommendTopic
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setOnClickAction

/**
 * 话题推荐列表委托
 */
class BroadcastTopicRecommendDelegate : TypeDelegate<BroadcastTopicRecommendDelegate.TopicRecommendViewHolder, BroadcastFeedItem>() {

    override fun getViewType(): Int {
        return BroadcastFeedAdapter.ViewType.TopicRecommend.ordinal
    }

    override fun bindViewHolder(
        holder: TopicRecommendViewHolder,
        item: BroadcastFeedItem,
        payloads: List<Any>
    ) {
        // Any item routed to this view type must be a BroadcastFeedRecommendTopic, or this cast
        // throws.
        item as BroadcastFeedRecommendTopic
        if (payloads.isNullOrEmpty()) {
            // 创建RecyclerView Adapter
            val topicAdapter = RecommendTopicAdapter(context)
            topicAdapter.setItems(item.recommendTopics)
            // A click is forwarded to the feed adapter's topicClickListener with the bundle flag
            // recommend_topic set to true; nothing happens when that listener is null.
            topicAdapter.listener = RecommendTopicAdapter.OnTopicClickListener { content ->
                (adapter as BroadcastFeedAdapter).topicClickListener?.also {
                    val bundle = Bundle()
                    bundle.putBoolean("recommend_topic", true)
                    it.onTopicClick(content, bundle)
                }
            }

            // 设置Adapter
            holder.recyclerView.adapter = topicAdapter

            // 配置点指示器
            holder.pointView.setPointPadding(dpToPx(4))

            // 配置ViewPager自动滚动
            holder.pager.attach(holder.recyclerView, holder.pointView)
            // Full binds always start auto-switching, and later partial binds toggle it from
            // item.visible.
            holder.pager.setAutoSwitch(true, true)
        } else {
            holder.pager.setAutoSwitch(item.visible, true)
            // If topics A, B and C were bound before the item was hidden, onExpose receives [A, B,
            // C] and the list is emptied, so the next report holds only names bound afterwards.
            if (!item.visible) {
                (holder.recyclerView.adapter as? RecommendTopicAdapter)?.let { adapter ->
                    (this@BroadcastTopicRecommendDelegate.adapter as BroadcastFeedAdapter).exposeListener?.onExpose(adapter.topicNames)
                    adapter.topicNames.clear()
                }
            }
        }
    }

    override fun createViewHolder(group: ViewGroup): TopicRecommendViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.cgb_item_broadcast_feed_topic_recommend, group, false)

        val holder = TopicRecommendViewHolder(view)

        // 配置RecyclerView为水平滚动
        holder.recyclerView.layoutManager = GridLayoutManager(context, 3, RecyclerView.HORIZONTAL, false)
        // The decoration is added once per holder at creation, so rebinding never stacks it.
        holder.recyclerView.addItemDecoration(
            GridSpacingItemDecoration().setSpacingInsets(
                dpToPx(16),
                dpToPx(8),
                dpToPx(16),
                0
            )
        )
        // 确保水平 item 对齐
        ItemAlignSnapHelper().attachToRecyclerView(holder.recyclerView)
        return holder
    }

    /**
     * Holds the pager wrapper, its point indicator and the topic list the pager drives.
     */
    class TopicRecommendViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val pager: CGRecyclerViewPagerWrapper = view.findViewById(R.id.recyclerViewPager)
        val pointView: CGPagerPointView = view.findViewById(R.id.cgb_recommend_point)
        val recyclerView: RecyclerView = view.findViewById(R.id.recommend_topic_recycler_view)
    }

    /**
     * 推荐话题RecyclerView的Adapter
     */
    class RecommendTopicAdapter(context: Context) :
        HeaderFooterRecyclerAdapter<RecommendTopicAdapter.TopicViewHolder, BroadcastTopic>(context) {

        /**
         * Card height is width times this ratio. For example, a 1080 px screen gives a width of
         * 648 and a height of (648 × 0.2488889) → 161.
         */
        private val itemAspectRatio = 0.2488889f
        /**
         * The screen width is read once, when the adapter is built, from the activity behind the
         * context.
         */
        private val screenWidth = ScreenUtils.getScreenSize(context.getActivity()).x
        /**
         * Names collect across binds with no duplicates until the delegate clears them after an
         * exposure report.
         */
        val topicNames = arrayListOf<String>()

        fun interface OnTopicClickListener {
            fun onTopicClick(content: String)
        }

        var listener: OnTopicClickListener? = null

        class TopicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            // 话题封面图片
            val coverImage: ImageView = view.findViewById(R.id.topic_cover_image)

            // 话题标题
            val titleText: TextView = view.findViewById(R.id.topic_title_text)

            // 文章数量
            val articleCountText: TextView = view.findViewById(R.id.topic_article_count_text)

            // 参与人数
            val userCountText: TextView = view.findViewById(R.id.topic_user_count_text)

            val articleContainer: View = view.findViewById(R.id.article_container)
        }

        /**
         * Every row uses the same layout id as its view type.
         */
        override fun getItemType(position: Int): Int {
            return R.layout.cgb_item_broadcast_recommend_topic
        }

        override fun onBindItem(
            holder: TopicViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // toDataPosition converts the adapter position into an index into items.
            val topic = items[toDataPosition(position)]

            ImageLoader.load(
                context, holder.coverImage,
                topic.coverImg,
                R.drawable.cgb_drawable_placeholder_square
            )

            holder.titleText.text = "#${topic.content}#"

            // The article count text and its container are hidden together when the count is 0 or
            // less, though the text is still set.
            holder.articleCountText.visibility = if (topic.articleCount > 0) View.VISIBLE else View.GONE
            holder.articleContainer.visibility = if (topic.articleCount > 0) View.VISIBLE else View.GONE

            holder.articleCountText.text = getString(R.string.cgb_topic_article_count_text, topic.articleCount)

            holder.userCountText.visibility = if (topic.userCount>0) View.VISIBLE else View.GONE
            holder.userCountText.text = getString(R.string.cgb_topic_user_count_text, topic.userCount)

            // A null topic content is sent to the listener as an empty string.
            holder.itemView.setOnClickAction {
                listener?.onTopicClick(topic.content ?: "")
            }
            // Only non-empty names are recorded, and each one only once.
            topic.content?.takeIf { it.isNotEmpty() }?.let {
                if (!topicNames.contains(it)) {
                    topicNames.add(it)
                }
            }
        }

        override fun onCreateItemHolder(group: ViewGroup, viewType: Int): TopicViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.cgb_item_broadcast_recommend_topic, group, false)
            val layoutParams = view.layoutParams as RecyclerView.LayoutParams
            // Each card is sized to 60% of the screen width, with its height derived from
            // itemAspectRatio.
            layoutParams.width = (screenWidth * 0.6f).toInt()
            layoutParams.height = (layoutParams.width * itemAspectRatio).toInt()
            view.layoutParams = layoutParams
            return TopicViewHolder(view)
        }

    }

}
