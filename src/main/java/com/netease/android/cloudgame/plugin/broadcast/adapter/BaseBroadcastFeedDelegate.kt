/*
 * Binds one broadcast feed item into a RecyclerView row through TypeDelegate. The nested
 * ViewHolder looks up its child views once. It wires click listeners that read the holder's
 * current item at click time, forward the click to listeners held by the owning
 * BroadcastFeedAdapter, and log events through that adapter. bindViewHolder stores the item on the
 * holder first, because every listener and text-effect helper reads holder.item. It then fills the
 * author area, the description, the counters and the backgrounds. Only on a bind without payloads
 * does it rebuild the extra area for music and PC-share items, where the share tip is positioned
 * after layout.
 */
package com.netease.android.cloudgame.plugin.broadcast.adapter

import app.contract.ContactApi
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import api.BroadcastApi
import span.ClickSpanUtil
import clickspan.ClickableMovementMethod
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.commonui.adapter.TypeDelegate
import com.netease.android.cloudgame.commonui.view.MaxLineEllipsizeTextView
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.utils.ColorUtils
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getFormattedString
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.isValidColor
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.view.AvatarView
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import app.device.DeviceBrandList
import app.format.CountFormatter
import app.text.CenteredImageSpan
import span.LinkSpan
import logging.Logger
import res.R
import app.res2.ServiceLocator

/**
 * Several places cast adapter or bindingAdapter to BroadcastFeedAdapter, so subclasses must be
 * registered with that adapter type; any other adapter makes those casts throw ClassCastException.
 */
abstract class BaseBroadcastFeedDelegate : TypeDelegate<BaseBroadcastFeedDelegate.ViewHolder, BroadcastFeedItem>() {

    companion object {
        const val TAG = "BroadcastFeedDelegate"

        fun tag(): String = TAG
    }

    /**
     * Every child view is resolved in the constructor, so the inflated row layout must contain
     * each id; a missing id yields null from findViewById and fails the non-null property
     * assignment.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: AvatarView = itemView.findViewById(R.id.avatar)
        val nicknameView: TextView = itemView.findViewById(R.id.nickname)
        val potentialIcon: ImageView = itemView.findViewById(R.id.potential_tag)
        val vipIcon: ImageView = itemView.findViewById(R.id.vip)
        val ultimateVipIcon: ImageView = itemView.findViewById(R.id.ultimate_vip)
        val levelIcon: ImageView = itemView.findViewById(R.id.level)

        val descView: MaxLineEllipsizeTextView = itemView.findViewById(R.id.desc_view)
        val editTimeView: TextView = itemView.findViewById(R.id.edit_time)
        val playingView: View = itemView.findViewById(R.id.playing_container)

        val gameTagView: TextView = itemView.findViewById(R.id.game_tag)
        val gameTagContainer: View = itemView.findViewById(R.id.game_tag_container)
        var contentView: View? = null

        private val commentView: View = itemView.findViewById(R.id.comment)
        val commentCountView: TextView = itemView.findViewById(R.id.comment_count)


        private val likeView: View = itemView.findViewById(R.id.like)
        val likeIcon: ImageView = itemView.findViewById(R.id.like_icon)
        val likeCountView: TextView = itemView.findViewById(R.id.like_count)
        private val shareView: View = itemView.findViewById(R.id.share)
        val extraContainer: FrameLayout = itemView.findViewById(R.id.extra_container)
        val tipContainer: FrameLayout = itemView.findViewById(R.id.tip_container)
        private val moreView: ImageView = itemView.findViewById(R.id.more)
        val bgView: View = itemView.findViewById(R.id.feed_bg)
        val cardBackground: View = itemView.findViewById(R.id.card_bg)
        /**
         * Set by bindViewHolder before any other binding step. Each listener reads it at click
         * time and returns early while it is null, so clicks before the first bind do nothing.
         */
        var item: BroadcastFeedItem? = null

        /**
         * Opens the author's profile through the account service; a null author is passed as an
         * empty string, and getActivity() is asserted non-null, so the row must sit inside an
         * activity.
         */
        private val personalInfoClickListener = View.OnClickListener {
            val item = this.item ?: return@OnClickListener
            ServiceLocator.getService("account", ContactApi::class.java).showUserProfile(
                it.getActivity()!!,
                item.author ?: "",
                null
            )
            (bindingAdapter as BroadcastFeedAdapter).logFeedEvent("broadcast_personal_information", item)
        }

        private val feedClickListener = View.OnClickListener {
            val item = this.item ?: return@OnClickListener
            Logger.info(tag(), "click feed $item")
            // Items of unknown content type are logged but not forwarded to the adapter's feed
            // click listener.
            if (!item.isUnknownContentType) {
                (bindingAdapter as BroadcastFeedAdapter).feedItemClickListener?.onFeedItemClick(item)
            }
        }

        private val commentClickListener = View.OnClickListener {
            val item = this.item ?: return@OnClickListener
            Logger.info(tag(), "click comment $item")
            (bindingAdapter as BroadcastFeedAdapter).feedItemClickListener?.onFeedItemClick(item, Bundle().apply {
                putBoolean("FOCUS_COMMENT", true)
            })
            (bindingAdapter as BroadcastFeedAdapter).logFeedEvent("broadcast_comment", item)
        }

        private val likeClickListener = View.OnClickListener {
            val item = this.item ?: return@OnClickListener
            Logger.info(tag(), "click like $it")
            (bindingAdapter as BroadcastFeedAdapter).likeListener?.onLikeClick(item)
            (bindingAdapter as BroadcastFeedAdapter).logFeedEvent("broadcast_like", item)
        }

        private val shareClickListener = View.OnClickListener {
            val item = this.item ?: return@OnClickListener
            Logger.info(tag(), "click share $item")
            (bindingAdapter as BroadcastFeedAdapter).shareClickListener?.onShareClick(item)
            (bindingAdapter as BroadcastFeedAdapter).logFeedEvent("broadcast_share", item)
        }

        /**
         * Passes the game tag code, possibly null, to the adapter listener, while the logged
         * tagcode uses an empty string in its place.
         */
        private fun handleGameClick(holder: ViewHolder, view: View) {
            val item = holder.item ?: return
            Logger.info(tag(), "click game $item")
            (holder.bindingAdapter as BroadcastFeedAdapter).gameClickListener?.onGameClick(item.gameTagCode)
            (holder.bindingAdapter as BroadcastFeedAdapter).logFeedEvent("broadcast_game", item, HashMap<String, String>().apply {
                put("tagcode", item.gameTagCode ?: "")
            })
        }

        private fun handleMoreClick(holder: ViewHolder, view: View) {
            val item = holder.item ?: return
            Logger.info(tag(), "click more $item")
            (holder.bindingAdapter as BroadcastFeedAdapter).moreClickListener?.onMoreClick(item)
            (holder.bindingAdapter as BroadcastFeedAdapter).logFeedEvent("broadcast_more", item)
        }

        /**
         * Holder-level listeners capture this holder rather than an item, so they stay valid
         * across rebinds and act on whatever item is current.
         */
        private val gameClickListener = View.OnClickListener { view ->
            handleGameClick(this, view)
        }

        private val moreClickListener = View.OnClickListener { view ->
            handleMoreClick(this, view)
        }

        init {
            itemView.setOnClickListener(feedClickListener)
            avatarView.setOnClickListener(personalInfoClickListener)
            nicknameView.setOnClickListener(personalInfoClickListener)
            descView.setOnClickListener(feedClickListener)
            commentView.setOnClickListener(commentClickListener)
            // Only the like button is debounced, so rapid repeated taps are filtered before they
            // reach onLikeClick.
            likeView.setDebouncedClickListener(likeClickListener)
            shareView.setOnClickListener(shareClickListener)
            gameTagView.setOnClickListener(gameClickListener)
            moreView.visibility = View.VISIBLE
            moreView.setOnClickListener(moreClickListener)
        }

        /**
         * Counts of zero or below show the generic comment label instead of a number; for example
         * 0 gives the label and 12 gives CountFormatter's text for 12.
         */
        fun formatCommentCount(count: Int): String {
            return if (count > 0) CountFormatter.formatCount(count)
            else getString(R.string.common_broadcast_comment)
        }

        /**
         * Counts of zero or below give the plain like label. Otherwise it returns the formatted
         * count, coloured with the highlight colour over its whole length only when the user liked
         * it; for example count 5 with userLike false gives uncoloured text.
         */
        fun formatLikeCount(count: Int, userLike: Boolean): CharSequence {
            return if (count <= 0) {
                getString(R.string.common_broadcast_like)
            } else {
                SpannableStringBuilder(CountFormatter.formatCount(count)).apply {
                    if (userLike) setSpan(ForegroundColorSpan(getColor(R.color.common_highlight)), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        }


        /**
         * Receives the span text with both '#' marks, such as "#abc#". It hands "abc" to the
         * adapter's topic listener and logs the full marked text.
         */
        private val topicClickListener = ClickSpanUtil.LinkClickListener { _, topic ->
            Logger.info(tag(), "click topic $topic")
            val item = this.item ?: return@LinkClickListener
            // Text of two characters or fewer, such as "##", leaves nothing between the marks, so
            // it is ignored.
            if (topic.length <= 2) return@LinkClickListener
            // strip the surrounding '#' before handing the topic on
            (bindingAdapter as BroadcastFeedAdapter).topicClickListener?.onTopicClick(topic.substring(1, topic.length - 1))
            (bindingAdapter as BroadcastFeedAdapter).logFeedEvent("broadcast_topic", item, HashMap<String, String>().apply {
                put("topic", topic)
            })
        }

        /**
         * Turns each topic into a clickable span by searching descView's current text for
         * "#topic#", so it must run after descView.text is set. Because the try wraps the whole
         * loop, one exception is logged and the remaining topics are skipped.
         */
        fun applyTopics() {
            item?.let { item ->
                try {
                    item.topicList.forEach {
                        ClickSpanUtil.setClickSpan(descView, "#$it#", false, getColor(R.color.common_text_a_n), topicClickListener)
                    }
                } catch (e: Exception) {
                    Logger.error(e)
                }
            }
        }

        /**
         * Forwards the tapped link string, together with the current item, to the adapter's
         * feedbackListener.
         */
        private val linkClickListener = object : LinkSpan.LinkClickListener {
            override fun onLinkClick(view: View, link: String) {
                Logger.info(tag(), "click link $link")
                val item = item ?: return
                (this@ViewHolder.bindingAdapter as BroadcastFeedAdapter).feedbackListener?.onFeedback(item, link)
            }
        }

        /**
         * Rewrites each valid link's raw "title[url]" text in the description into a link icon
         * followed by a display title carrying a LinkSpan. It copies descView.text as a builder,
         * so the topic spans applied just before are kept.
         */
        fun applyLinks() {
            // Returns early when there is no item or the item has no links.
            if (item?.linkList.isNullOrEmpty()) return
            try {
                val spannable = SpannableStringBuilder(descView.text)
                item!!.linkList.filter { it.isValid }.forEach { link ->
                    val title = if (link.title.isNullOrEmpty()) link.url ?: "" else link.title ?: ""
                    // The searched text always uses the title or an empty string, so with title
                    // null and url "u" it looks for "[u]".
                    val text = "${link.title ?: ""}[${link.url}]"

                    // Only the first occurrence is replaced, and a link whose raw text is absent
                    // from the description is skipped.
                    val contentStart = spannable.indexOf(text)
                    if (contentStart < 0) return@forEach
                    val contentEnd = contentStart + text.length

                    // The first character is a placeholder covered by the icon span from 0 to 1,
                    // and the title fills 1 to title.length + 1; for title "abc" the LinkSpan
                    // covers 1 to 4.
                    val replaceText = SpannableStringBuilder("\uFFFC$title").apply {
                        setSpan(
                            CenteredImageSpan(
                                getDrawable(R.drawable.icon_link).apply {
                                    setTint(getColor(R.color.common_text_a_n))
                                }
                            ),
                            0, 1, 17
                        )
                        setSpan(
                            LinkSpan(link.title, link.url ?: "", false, getColor(R.color.common_text_b_n), linkClickListener),
                            1, title.length + 1, 17,
                        )
                    }
                    // Links are replaced one after another in the same builder, and indexOf runs
                    // again for each link, so positions already reflect earlier replacements.
                    spannable.replace(contentStart, contentEnd, replaceText)
                }
                descView.setText(spannable)
                // Link spans only receive taps with a ClickableMovementMethod; it is installed
                // once and left in place on later binds.
                if (descView.movementMethod !is ClickableMovementMethod) {
                    descView.movementMethod = ClickableMovementMethod()
                }
            } catch (e: Exception) {
                Logger.error(e)
            }
        }

        /**
         * Applies topics before links, both on text that is already set. It then registers a
         * one-shot layout listener that inspects truncation after the next layout.
         */
        fun applyTextEffects() {
            applyTopics()
            applyLinks()
            descView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Removing itself first makes the listener run once for each call of
                    // applyTextEffects.
                    descView.removeOnLayoutChangeListener(this)
                    val ellipsizeStart = descView.ellipsizeStart
                    // Acts only when the text is truncated and ellipsizeStart is above 2. It keeps
                    // ellipsizeStart - 2 characters and colours the last two; for ellipsizeStart
                    // 50 it keeps indexes 0 to 47 and colours indexes 46 and 47.
                    if (descView.isTruncated() && ellipsizeStart > 2) {
                        val substring = descView.text.subSequence(0, ellipsizeStart - 2)
                        val spannedString = SpannableStringBuilder(substring).append("")
                        spannedString.setSpan(
                            ForegroundColorSpan(getColor(R.color.common_text_a_n)),
                            spannedString.length - 2, spannedString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    descView.text = spannedString
                    }
                }
            })
        }
    }

    /**
     * Read from the owning adapter on every access, so the colours below follow the adapter's
     * current source.
     */
    val source: BroadcastFeedAdapter.Source?
        get() = (adapter as BroadcastFeedAdapter).source

    /**
     * Topic-source rows get the elevated background colour; every other source, null included,
     * gets the default one. bindViewHolder applies it to both bgView and cardBackground.
     */
    private val backgroundColor: Int
        @ColorInt
        get() {
            val color = when (source) {
                BroadcastFeedAdapter.Source.topic -> R.color.common_background_elevate_n
                else -> R.color.common_background_d
            }
            return getColor(color)
        }

    /**
     * Returns a resolved colour int: the topic and detail sources share one colour resource, and
     * every other source, null included, uses another.
     */
    val itemPadding: Int
        @ColorInt
        get() {
            return when (source) {
                BroadcastFeedAdapter.Source.topic -> R.color.common_background_e
                BroadcastFeedAdapter.Source.detail -> R.color.common_background_e
                else -> R.color.common_background_b
            }.let { getColor(it) }
        }

    override fun bindViewHolder(
        holder: ViewHolder,
        item: BroadcastFeedItem,
        payloads: List<Any>
    ) {
        // Assigned first because applyTextEffects, initFeedActivity and all click listeners read
        // holder.item.
        holder.item = item

        // author area
        holder.apply {
            avatarView.loadImages(
                item.authorInfo?.avatar,
                item.authorInfo?.avatarFrameUrl
            )
            nicknameView.text = item.authorInfo?.nickname
            // parseColor receives the title colour as its default value for the author's nickname
            // colour.
            nicknameView.setTextColor(ColorUtils.parseColor(item.authorInfo?.nicknameColor, getColor(R.color.common_text_title_1)))
            potentialIcon.visibility =
                if (item.authorInfo?.isPotential == true) View.VISIBLE else View.GONE
            vipIcon.visibility = if (item.authorInfo?.isVip == true) View.VISIBLE else View.GONE
            ultimateVipIcon.visibility =
                if (item.authorInfo?.isUltimateVip == true) View.VISIBLE else View.GONE
            // The ultimate-VIP icon image comes from a customize-settings entry and is loaded
            // whether or not the icon is visible.
            ImageLoader.load(ultimateVipIcon.context, ultimateVipIcon, CustomizeSettings.getString("game_limit_mobile_vip", "icon"))
        }

        // A missing author level counts as 0 before the account service maps it. The result is
        // checked with isValidColor and then used as the icon's image resource.
        val levelPriority = (item.authorInfo?.level ?: 0).let {
            ServiceLocator.getService("account", ContactApi::class.java).getPriorityForType(it)
        }
        holder.levelIcon.visibility = if (levelPriority.isValidColor()) View.VISIBLE else View.GONE
        if (levelPriority.isValidColor()) holder.levelIcon.setImageResource(levelPriority)

        // content area

        holder.apply {
            // maxLines is reset on every bind, so a recycled holder starts from four lines before
            // the truncation check runs.
            descView.maxLines = 4
            descView.text = item.desc
            applyTextEffects()

            // Hot items show no time. Otherwise a non-zero editTime shows the edited hint, and if
            // editTime is zero createTime is shown; both values are multiplied by 1000 before
            // formatting.
            editTimeView.text = if (item.isHot) {
                ""
            } else if (item.editTime != 0L) {
                getFormattedString(R.string.common_broadcast_edited_time_hint, TimeUtils.formatDate(item.editTime * 1000))
            } else {
                TimeUtils.formatDate(item.createTime * 1000)
            }

            // The game tag is hidden whenever the device matches the customize-settings rule.
            // Otherwise it is shown only for a non-empty tag name, and the tag text is set in
            // either case.
            val showGameTag =
                if (CustomizeSettingsConfig.alwaysAllowed("limit_mobilegame_show", "broadcast", DeviceBrandList.INSTANCE.brandListSenary))
                    false
                else item.gameTagName.isNullOrEmpty().not()
            playingView.visibility = if (item.authorInfo?.isPlaying == true) View.VISIBLE else View.GONE
            gameTagContainer.visibility = if (showGameTag) View.VISIBLE else View.GONE
            gameTagView.text = item.gameTagName

            commentCountView.text = formatCommentCount(item.commentCount)
            likeCountView.text = formatLikeCount(item.likeCount, item.userLike)
            likeIcon.isSelected = item.userLike
        }

        // feed background
        holder.bgView.run {
            setBackgroundColor(backgroundColor)
        }

        holder.cardBackground.setBackgroundColor(backgroundColor)

        // Only full binds rebuild the extra and tip areas; a payload bind refreshes the other
        // fields and keeps those views. itemSelectListener is notified on every bind, payload
        // binds included.
        if (payloads.isNullOrEmpty()) {
            initFeedActivity(holder)
        }
        (adapter as BroadcastFeedAdapter).itemSelectListener?.onItemSelect(item)
    }

    /**
     * Clears the extra area and hides the tip so a recycled row starts empty, then shows the card
     * background only for NORMAL items. Types are compared by enum ordinal, so item.type must hold
     * a BroadcastFeedItem.Type ordinal.
     */
    private fun initFeedActivity(holder: ViewHolder) {
        val item = holder.item ?: return
        holder.extraContainer.removeAllViews()
        holder.tipContainer.visibility = View.GONE
        holder.cardBackground.visibility = if (item.type == BroadcastFeedItem.Type.NORMAL.ordinal) View.VISIBLE else View.GONE
        if (item.type == BroadcastFeedItem.Type.GY.ordinal) {
            // Inflated with a null parent, so the layout's root params are not used and addView
            // gives the view FrameLayout's default params.
            val view = LayoutInflater.from(context).inflate(R.layout.layout_feed_music_play, null)
            val musicName = view.findViewById<TextView>(R.id.music_name)
            musicName.text = "${item.gyMusicSheet?.name}"
            val playBtn = view.findViewById<View>(R.id.music_play_btn)
            playBtn.setDebouncedClickListener {
                (holder.bindingAdapter as BroadcastFeedAdapter).playMusicListener?.onPlayMusicClick(item)
                (holder.bindingAdapter as BroadcastFeedAdapter).logFeedEvent("broadcast_music_play", item)
            }
            holder.extraContainer.addView(view)
        } else if (item.type == BroadcastFeedItem.Type.SHARE_PC.ordinal) {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_feed_share_pc, null)
            val gameName = view.findViewById<TextView>(R.id.share_pc_game_name)
            gameName.text = item.gameTagName
            val btnShare = view.findViewById<Button>(R.id.share_pc_open_btn)
            btnShare.setDebouncedClickListener {
                (holder.bindingAdapter as BroadcastFeedAdapter).sharePcClickListener?.onSharePcClick(item)
            }
            holder.extraContainer.addView(view)
            // The tip appears only when the item asks for it, the broadcast service reports it not
            // yet shown, and the configured text is non-empty.
            val tip = CustomizeSettings.getString("cloudpc_share", "first_start_tips")
            if (item.showSharePcTip && !ServiceLocator.getService("broadcast", BroadcastApi::class.java).isSharePcTipShown() && !tip.isNullOrEmpty()) {
                val tipView = LayoutInflater.from(context).inflate(R.layout.layout_share_pc_tip, null).apply {
                    findViewById<TextView>(R.id.share_pc_tip).text = tip
                }
                holder.tipContainer.run {
                    visibility = View.VISIBLE
                    removeAllViews()
                    addView(tipView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        gravity = Gravity.RIGHT
                    })
                    // Posted so it runs after the tip and the button are laid out and have widths
                    // and window positions.
                    post {
                        positionSharePcTip(holder, tipView, btnShare)
                    }
                }
            }
        }
    }

    /**
     * Skips all work if the tip container was hidden before the posted call ran, for example by a
     * later full bind.
     */
    private fun positionSharePcTip(holder: ViewHolder, tipView: View, btnShare: Button) {
        if (holder.tipContainer.isVisible) {
            val point = IntArray(2)
            tipView.getLocationInWindow(point)
            val btnLocation = IntArray(2)
            btnShare.getLocationInWindow(btnLocation)

            // center the tip arrow horizontally over the share button
            val tipNormal = tipView.findViewById<View>(R.id.share_pc_tip_normal)
            val offsetX = (btnShare.width - tipNormal.width) / 2f
            // Converts the button's window x into the tip's coordinates and adds the centring
            // offset. With the button at x 500 and width 200, the tip at x 300 and the arrow width
            // 80, the offset is 60 and translationX is 260.
            tipNormal.translationX = btnLocation[0] - point[0] + offsetX
            tipNormal.isVisible = true
            // Shifts the whole tip container down by the arrow view's height.
            holder.tipContainer.translationY = tipNormal.height.toFloat()
        }
    }

}
