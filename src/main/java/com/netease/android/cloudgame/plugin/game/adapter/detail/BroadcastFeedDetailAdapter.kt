/*
 * Binds broadcast feed items into rows of a header/footer recycler adapter. Each row shows the
 * author's avatar, the nickname, an edit or creation time, the description text and comment and
 * like counters. Binding sets the holder's feed first. setupExpandText then decorates the content
 * text in a fixed order: topic spans, then link spans, then a layout listener that shortens
 * truncated text and adds a colored expand label. Row and content clicks go to itemClickListener,
 * topic clicks go to the topic page, and link clicks go to BroadcastHandler. openFeedDetail routes
 * to the detail page only for items with a known type and a non-empty id.
 */
package com.netease.android.cloudgame.plugin.game.adapter.detail

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding5.AvatarCardBinding
import broadcast2.BroadcastHandler
import span.ClickSpanUtil
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setTextOrHide
import app.format.CountFormatter
import app.ids.ColorIds
import app.ids.DrawableIds
import app.ids.LayoutIds
import app.ids.StringIds
import span.LinkSpan
import logging.Logger
import app.res.idsB.ColorRes
import router.Router
import app.res2.ServiceLocator
import app.text.CenteredImageSpan

class BroadcastFeedDetailAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<BroadcastFeedDetailAdapter.FeedViewHolder, BroadcastFeedItem>(
        context
    ) {

    interface OnFeedClickListener {
        fun onFeedClick(item: BroadcastFeedItem)
    }

    /**
     * Set by the owner of the adapter; while it is null, row clicks do nothing.
     */
    var itemClickListener: OnFeedClickListener? = null

    override fun onCreateItemHolder(
        parent: ViewGroup,
        viewType: Int
    ): FeedViewHolder {
        val binding =
            AvatarCardBinding.inflate(LayoutInflater.from(context), parent, false)
        return FeedViewHolder(binding)
    }

    /**
     * Every data row returns the same type, so all rows share one holder layout.
     */
    override fun getItemType(position: Int): Int {
        return LayoutIds.feedItem
    }

    override fun onBindItem(
        holder: FeedViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // position counts header rows too; toDataPosition maps it to the index in items.
        val item = items[toDataPosition(position)]
        // Must be set before setupExpandText, because bindTopics, bindLinks and the click
        // listeners all read feed.
        holder.feed = item

        // 头像
        holder.binding.avatarView.loadImages(item.authorInfo?.avatar, item.authorInfo?.avatarFrameUrl)

        // 昵称
        holder.binding.replyCountView.text = item.authorInfo?.nickname

        // 时间
        holder.binding.likeCountView.text = if (item.editTime != 0L) {
            // Times are multiplied by 1000, so editTime and createTime are in seconds. A nonzero
            // editTime takes priority and uses the edit format string; for example, editTime
            // 1700000000 is formatted as 1700000000000 ms.
            formatResString(StringIds.editTimeFormat, TimeUtils.formatDate(item.editTime * 1000L))
        } else {
            TimeUtils.formatDate(item.createTime * 1000L)
        }

        // 文本内容
        holder.binding.contentView.text = item.desc ?: ""

        // Runs after the plain description is set, because topic and link spans are built on top
        // of that text.
        holder.setupExpandText()
        val replyIcon = holder.binding.nameView
        val likeIcon = holder.binding.badgeView
        val replyCount = holder.binding.dateView
        val likeCount = holder.binding.dividerView

        // Counts how many of the two counters end up shown; the final visibility of likeCount
        // depends on this total.
        var countTextVisibleCount = 0
        if (item.commentCount > 0) {
            replyIcon.setTextOrHide(CountFormatter.formatCount(item.commentCount))
            countTextVisibleCount++
        } else {
            replyIcon.visibility = View.GONE
            likeIcon.visibility = View.GONE
        }

        if (item.likeCount > 0) {
            // likeIcon stays visible only when replyIcon is also visible. For example, 3 comments
            // and 5 likes show both, while 0 comments and 5 likes hide likeIcon.
            countTextVisibleCount++
            likeIcon.visibility = if (replyIcon.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            replyCount.setTextOrHide(CountFormatter.formatCount(item.likeCount))
        } else {
            replyCount.visibility = View.GONE
            likeIcon.visibility = View.GONE
        }

        // Shown when at least one counter is shown, and hidden when both counts are zero or less.
        likeCount.visibility = if (countTextVisibleCount > 0) View.VISIBLE else View.GONE
    }


    fun openFeedDetail(item: BroadcastFeedItem) {
        if (item.isUnknownContentType()) {
            return
        }
        val feedId = item.id
        if (feedId.isNullOrEmpty()) {
            return
        }

        Router.getInstance().build("/broadcast/BroadcastFeedDetailActivity")
            .withString("LOG_SOURCE", BroadcastFeedAdapter.Source.detail.name)
            .withString("FEED_ID", item.id)
            .navigation(context)
    }

    inner class FeedViewHolder(val binding: AvatarCardBinding) :
        RecyclerView.ViewHolder(binding.getRoot()) {
        /**
         * Replaced on every bind; listeners read it at click time, so a recycled holder acts on
         * its current item.
         */
        var feed: BroadcastFeedItem? = null

        /**
         * Clicks that arrive before the first bind are ignored.
         */
        private val itemClick = View.OnClickListener {
            val item = feed ?: return@OnClickListener
            itemClickListener?.onFeedClick(item)
        }

        init {
            // The row and the content text share one debounced listener, so tapping the text also
            // reports the item.
            setDebouncedClickListener(binding.root, itemClick::onClick)
            setDebouncedClickListener(binding.contentView, itemClick::onClick)
        }

        /**
         * Link spans call this with the link content. It passes the feed, the content and a map
         * with page, type and id (an empty string when id is null) to
         * BroadcastHandler.openBroadcastFeed.
         */
        private val linkClickListener = object : LinkSpan.OnLinkClickListener {
            override fun onLinkClick(
                view: View,
                content: String
            ) {
                val feed = feed ?: return
                ServiceLocator.get(BroadcastHandler::class.java)
                    .openBroadcastFeed(view.context,
                        feed,
                        content,
                        hashMapOf<String, Any?>(
                            "page" to BroadcastFeedAdapter.Source.detail.name,
                            "type" to feed.type,
                            "id" to (feed.id ?: ""),
                        )
                    )
            }
        }

        // 可展开的部分内容区域
        fun setupExpandText() {
            // Topics are bound first, then links; both rewrite contentView's text. The layout
            // listener below must see this final text when it checks truncation.
            bindTopics()
            bindLinks()

            // 这里主要需要绑定几个内容：
            // 1. 内容
            // 2. 话题内容
            // 3. 外链内容
            // 4. 是否有“全文”
            binding.contentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removes itself on the first layout change, so this listener checks
                    // truncation only once.
                    binding.contentView.removeOnLayoutChangeListener(this)
                    val ellipsizeStart = binding.contentView.ellipsizeStart
                    // Nothing is done when the text fits. If ellipsizeStart is 2 or less, cutting
                    // two characters would leave no text to keep.
                    if (!binding.contentView.isTruncated() || ellipsizeStart <= 2) {
                        // 不需要处理
                        return
                    }
                    // Two characters before the ellipsis point are dropped to make room for the
                    // label. For example, ellipsizeStart 40 keeps indices 0 to 37, and then three
                    // characters are appended.
                    val subText: CharSequence =
                        binding.contentView.getText().subSequence(0, ellipsizeStart - 2)
                    // 形式 “省略号 + 全文”
                    val newText: SpannableStringBuilder =
                        SpannableStringBuilder(subText).append("…全文")
                    // Colors only the last two characters, the label, and leaves the ellipsis in
                    // the normal text color.
                    newText.setSpan(
                        ForegroundColorSpan(getColor(ColorRes.expandText)),
                        newText.length - 2,
                        newText.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    // Posted, so the text changes after the current layout pass instead of inside
                    // the callback.
                    binding.contentView.post { binding.contentView.setText(newText) }
                }
            })
        }

        /**
         * Returns when feed is null or has no links.
         */
        private fun bindLinks() {
            if (feed?.linkList.isNullOrEmpty()) {
                return
            }

            // Any exception is logged, and the text keeps whatever it held before this method.
            try {
                val spanBuilder =
                    SpannableStringBuilder(binding.contentView.getText())
                // Each valid link searches for its marker "title[url]" (title empty when null) and
                // is skipped when the marker is absent.
                for (it in feed!!.linkList.filter { it.isValid }) {
                    // The visible label is the title, or the url when the title is null or empty.
                    val title = if (!it.title.isNullOrEmpty()) {
                        it.title ?: ""
                    } else {
                        it.url ?: ""
                    }

                    val indexOfLink = spanBuilder.indexOf("${it.title ?: ""}[${it.url}]")
                    if (indexOfLink < 0) continue
                    // The object replacement character at index 0 carries the icon image span, and
                    // the link span covers the label from index 1. For example, title "Docs" gives
                    // length 5, with the icon at 0 and the link on 1 to 5.
                    val newText = "\ufffc${title}"
                    val startIndex = indexOfLink
                    val endIndex = indexOfLink + "${it.title ?: ""}[${it.url}]".length
                    val spanText = SpannableString(newText)
                    val drawable = getDrawable(DrawableIds.linkIcon)
                    drawable.setTint(getColor(ColorIds.highlight))
                    spanText.setSpan(
                        CenteredImageSpan(drawable),
                        0,
                        1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    spanText.setSpan(
                        LinkSpan(
                            it.title,
                            it.url ?: "",
                            false,
                            getColor(ColorIds.linkText),
                            linkClickListener
                        ),
                        1,
                        newText.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    // Later markers shift after a replacement, but each one is searched for again
                    // in the updated builder.
                    spanBuilder.replace(startIndex, endIndex, spanText)
                }
                // The builder was created from the current text, so spans already added by
                // bindTopics are carried over.
                binding.contentView.setText(spanBuilder)
            } catch (e: Exception) {
                Logger.error(e)
            }
        }

        /**
         * content is the "#topic#" text. Its first and last characters are stripped, so anything
         * of length 2 or less, such as "##", opens nothing.
         */
        private val topicClickListener =
            ClickSpanUtil.LinkClickListener { widget: View?, content: String ->
                if (feed == null) {
                    return@LinkClickListener
                }
                if (content.length <= 2) {
                    return@LinkClickListener
                }
                val topic = content.substring(1, content.length - 1)
                if (topic.isEmpty()) {
                    return@LinkClickListener
                }
                Router.getInstance().build("/broadcast/BroadcastTopicActivity")
                    .withString("TOPIC_CONTENT", topic)
                    .withString("LOG_SOURCE", BroadcastFeedAdapter.Source.detail.name)
                    .navigation(context)
            }

        private fun bindTopics() {
            if (feed == null) {
                return
            }
            try {
                // For each topic, ClickSpanUtil marks the text "#topic#" in contentView with the
                // highlight color and topicClickListener.
                for (topic in feed!!.topicList) {
                    ClickSpanUtil.setClickSpan(
                        binding.contentView,
                        "#${topic}#",
                        false,
                        getColor(ColorIds.highlight),
                        topicClickListener
                    )
                }
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }
}
