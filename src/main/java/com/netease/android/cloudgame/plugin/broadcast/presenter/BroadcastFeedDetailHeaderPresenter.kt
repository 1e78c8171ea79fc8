/*
 * Fills the detail page header for one broadcast feed item: the author row, the description with
 * clickable topic and link spans, an image grid, and a top panel that depends on the feed type.
 * bind stores the item in currentFeed and then runs bindAuthor and bindContent in that order.
 * Click handlers, trackEvent and the link listener read currentFeed when they fire, so they act on
 * the item from the latest bind. bindContent writes the plain description first, then applyTopics
 * and applyLinks add spans to it, and onDetach releases and removes the clickable spans it finds
 * there.
 */
package com.netease.android.cloudgame.plugin.broadcast.presenter

import com.netease.android.cloudgame.utils.TimeUtils
import app.login.LoginStore
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import broadcast2.BroadcastHandler
import api.BroadcastApi
import span.ClickSpanUtil
import clickspan.ClickableMovementMethod
import linktext.LinkTextHelper
import com.netease.android.cloudgame.api.broadcast.model.BroadcastFeedItem
import com.netease.android.cloudgame.api.sheetmusic.view.SheetMusicScoreDisplayView
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedImageAdapter
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.*
import app.device.CustomizeSettings
import app.device.CustomizeSettingsConfig
import app.device.DeviceBrandList
import app.contract.ContactApi
import app.contract.GameLauncher
import app.contract.UserInfoService
import databinding.BroadcastFeedHeaderBinding
import app.binding2.PlayerOverlayBinding
import span.LinkSpan
import logging.Logger
import app.report.ReportServiceHolder
import app.res.idsB.ColorRes
import app.res.idsB.DrawableRes
import app.res.idsB.LayoutIds
import app.res.idsB.StringIds
import res.ViewIds
import router.Router
import app.res2.ServiceLocator
import sheetmusic.SheetMusicApi
import app.social.FollowApi
import app.text.CenteredImageSpan

/**
 * Works on a header binding passed in from outside and may be bound again with another item; each
 * bind resets the description text and clears the top frame before filling them.
 */
class BroadcastFeedDetailHeaderPresenter(lifecycleOwner: LifecycleOwner,
       private val binding: BroadcastFeedHeaderBinding) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    companion object {
        /**
         * Sent as "page" in every report from trackEvent and the link listener, and passed as the
         * source for topic navigation and game launch.
         */
        private const val LOG_SOURCE = "broadcast_detail"

        private const val TAG = "BroadcastFeedDetailHeaderPresenter"
    }

    /**
     * Null until bind is first called; until then trackEvent, bindAuthor and bindContent return
     * without doing anything.
     */
    private var currentFeed: BroadcastFeedItem? = null

    /**
     * One instance is kept so bindContent can remove it before adding it again; a new instance on
     * each bind could not be removed later and would add spacing again on a reused RecyclerView.
     */
    private val itemDecoration: GridSpacingItemDecoration =
        GridSpacingItemDecoration().setSpacing(3.dp(), 0)

    /**
     * Shared by every topic span applyTopics adds; it only forwards the tapped view and link text
     * to onTopicClick.
     */
    private val topicClickListener = ClickSpanUtil.LinkClickListener { v, link ->
        onTopicClick(v, link)
    }

    /**
     * The report map carries the current feed's type and id; if no feed is bound, the tap is
     * ignored.
     */
    private val linkClickListener = object : LinkSpan.OnLinkClickListener {
        override fun onLinkClick(view: View, link: String) {
            Logger.i(TAG, "click link $link")
            currentFeed?.let { feed ->
                ServiceLocator.get(BroadcastHandler::class.java).openBroadcastFeed(view.context, feed, link, hashMapOf<String, Any>().apply {
                    put("page", LOG_SOURCE)
                    put("type", feed.type)
                    put("id", feed.id.orEmpty())
                })
            }
        }
    }

    private fun applyLinks(feedItem: BroadcastFeedItem) {
        try {
            val descContent = SpannableStringBuilder(binding.overlay.description.text)
            // 过滤无效链接
            val validLinkList = feedItem.linkList.filter {
                it.isValid
            }
            for (link in validLinkList) {
                val text = if (link.title.isNullOrEmpty()) {
                    link.url.orEmpty()
                } else {
                    link.title.orEmpty()
                }
                // With a null title this template yields "null[url]", so the text searched for is
                // literally "null" followed by the bracketed url. A link whose text is not found
                // is skipped.
                val source = "${link.title}[${link.url}]"
                // indexOf finds only the first occurrence, so a marker that appears twice keeps
                // its second copy as plain text.
                val start = descContent.indexOf(source)
                if (start < 0) continue
                val end = start + source.length

                // U+FFFC is the object replacement character, a single placeholder character that
                // the image span at index 0 draws over.
                val replacement = "\uFFFC$text"

                descContent.replace(start, end, SpannableString(replacement).apply {
                    val drawable = getDrawableCompat(DrawableRes.iconLink).apply {
                        setTint(getColorCompat(ColorRes.colorAccent))
                    }
                    setSpan(CenteredImageSpan(drawable), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    // The link span starts at 1 so the icon placeholder is not part of the
                    // clickable text. "Guide" gives a replacement of length 6 and a span over [1,
                    // 6).
                    setSpan(LinkSpan(link.title, link.url.orEmpty(), true, getColorCompat(ColorRes.colorLink), linkClickListener),
                        1, replacement.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                })
            }
            // The text is written back only after all replacements, so an exception in the loop
            // leaves the description as it was and is only logged.
            binding.overlay.description.text = descContent
            // ClickableSpans receive taps only through a suitable movement method; an existing
            // method of another kind is replaced, and so is a null one.
            binding.overlay.description.movementMethod?.let {
                if (it !is ClickableMovementMethod) {
                    binding.overlay.description.movementMethod = ClickableMovementMethod()
                }
            } ?: run {
                binding.overlay.description.movementMethod = ClickableMovementMethod()
            }
        } catch (e: Exception) {
            Logger.e(e)
        }
    }

    /**
     * Each topic t is marked in the description as the text "#t#". onTopicClick strips the first
     * and last characters of the link it receives, for example "#abc#" to "abc".
     */
    private fun applyTopics(item: BroadcastFeedItem) {
        try {
            val topics = item.topicList
            topics.forEach {
                ClickSpanUtil.setClickSpan(binding.overlay.description,
                    "#$it#", false, getColorCompat(ColorRes.colorAccent), topicClickListener)
            }
        } catch (e: Exception) {
            Logger.e(e)
        }
    }

    /**
     * Does nothing if no feed is bound. The base keys page, id and type are put first, so entries
     * in customKVList with the same keys override them.
     */
    private fun trackEvent(event: String, customKVList: Map<String, Any>? = null) {
        val feed = currentFeed ?: return
        ReportServiceHolder.getService().userV2(event, hashMapOf<String, Any>().apply {
            put("page", LOG_SOURCE)
            put("id", feed.id.orEmpty())
            put("type", feed.type)
            customKVList?.let { putAll(it) }
        })
    }

    private fun onTopicClick(view: View, link: String) {
        Logger.i(TAG, "click topic $link")
        // A link of two characters or fewer, such as "##", has nothing between the delimiters, so
        // it neither navigates nor reports.
        if (link.length > 2) {
            Router.getInstance().build("/broadcast/BroadcastTopicActivity")
                .withString("TOPIC_CONTENT", link.substring(1, link.length - 1))
                .withString("LOG_SOURCE", LOG_SOURCE)
                .navigation(context)
            trackEvent("broadcast_topic")
        }
    }

    private fun bindAuthor() {
        val feed = currentFeed ?: return

        binding.overlay.included.apply {
            avatar.loadImages(feed.authorInfo?.avatar, feed.authorInfo?.avatarFrameUrl)
            avatar.setDebouncedClickListener {
                // getActivity(context)!! throws if the context does not resolve to an activity;
                // the same holds for the nickname click below.
                ServiceLocator.getService("account", ContactApi::class.java).showUserProfile(getActivity(context)!!, feed.author.orEmpty(), null)
            }
            nickname.text = feed.authorInfo?.nickname
            nickname.setDebouncedClickListener {
                ServiceLocator.getService("account", ContactApi::class.java).showUserProfile(getActivity(context)!!, feed.author.orEmpty(), null)
            }
            // colorNickname is passed to parseColor as the fallback for the author's colour.
            nickname.setTextColor(ColorUtils.parseColor(feed.authorInfo?.nicknameColor, getColorCompat(ColorRes.colorNickname)))
            potential.isVisible = feed.authorInfo?.isPotential == true
            vip.isVisible = feed.authorInfo?.isVip == true

            // A missing author info or level is looked up as level 0.
            val level = feed.authorInfo?.level ?: 0
            val levelDrawable = ServiceLocator.getService("account", ContactApi::class.java).getPriorityForType(level)
            this.level.isVisible = levelDrawable.isValidColor()
            if (levelDrawable.isValidColor()) {
                this.level.setImageResource(levelDrawable)
            }

            // Both times are in seconds and are multiplied by 1000 for formatDate, e.g. 60 becomes
            // 60000. A nonzero editTime wins and is wrapped in the timeFormat string; 0 falls back
            // to the plain createTime.
            editTime.text = if (feed.editTime != 0L) {
                formatResString(StringIds.timeFormat, TimeUtils.formatDate(feed.editTime * 1000))
            } else {
                TimeUtils.formatDate(feed.createTime * 1000)
            }

            playing.isVisible = feed.authorInfo?.isPlaying == true

            // When alwaysAllowed returns true for "limit_mobilegame_show" under "broadcast" with
            // this brand list, the tag is hidden whatever its content. Otherwise it shows only
            // when gameTagName is not empty.
            val gameTagVisible = if (CustomizeSettingsConfig.instance.alwaysAllowed(
                "limit_mobilegame_show",
                "broadcast",
                DeviceBrandList.INSTANCE.brandListSenary)) {
                false
            } else {
                !feed.gameTagName.isNullOrEmpty()
            }
            gameTagContainer.isVisible = gameTagVisible
            gameTag.text = feed.gameTagName

            // The listener is set before the login check, so it is attached even when the button
            // ends up hidden. The button shows only for a logged-in viewer whose isTokenValid
            // check on the author id returns false, and only then does setUserRel apply the
            // relation.
            follow.apply {
                isVisible = true
                setOnSwitchChangeListener(FollowSwitchListener(feed))
                // 自己时不显示关注按钮
                if (LoginStore.getInstance().isLoggedIn()) {
                    if (!ServiceLocator.get(UserInfoService::class.java).isTokenValid(feed.author.orEmpty())) {
                        isVisible = true
                        setUserRel(feed.userRel)
                    } else {
                        isVisible = false
                    }
                } else {
                    isVisible = false
                }
            }

            // The report uses "" for a missing tag code, but GAME_CODE is passed as it is,
            // possibly null.
            gameTag.setDebouncedClickListener {
                trackEvent("broadcast_game", hashMapOf<String, Any>().apply {
                    put("tagcode", feed.gameTagCode.orEmpty())
                })
                Router.getInstance().build("/game/GameDetailActivity")
                    .withString("GAME_CODE", feed.gameTagCode)
                    .navigation(context)
            }
        }
    }

    private fun bindContent() {
        val feed = currentFeed ?: return

        // Resetting the text drops spans from a previous bind, so topics and links are applied to
        // fresh text each time.
        binding.overlay.description.text = feed.desc

        if (feed.topicList.isNotEmpty()) {
            applyTopics(feed)
        }
        if (feed.linkList.isNotEmpty()) {
            applyLinks(feed)
        }

        // Only Text and Image content types get the image area and sheet music score; other types
        // skip straight to bindFeedTypeView.
        if (feed.contentType == BroadcastFeedItem.ContentType.Text.type ||
            feed.contentType == BroadcastFeedItem.ContentType.Image.type) {
            // A ViewStub leaves its parent once inflated, so a null parent means an earlier bind
            // already inflated it, and the inflated layout is found by its id instead.
            val stubView = if (binding.overlay.stub.parent == null) {
                binding.overlay.root.findViewById<View>(ViewIds.feed_images)!!
            } else {
                binding.overlay.stub.layoutResource = LayoutIds.feed_images
                binding.overlay.stub.inflate()
            }

            val feedImages = stubView.findViewById<RecyclerView>(ViewIds.feed_images_view)!!
            val imageList = feed.imageInfoList
            // Removed every time so that binds with several images add it exactly once and binds
            // with one image end up without it.
            feedImages.removeItemDecoration(itemDecoration)
            // More than one image gives a 3-column grid with spacing; zero or one image gives a
            // single column with horizontalBias 0. Constraint id 0 is ConstraintLayout's
            // PARENT_ID, so both edges attach to the parent with 12dp margins.
            if (imageList.size > 1) {
                val params = stubView.layoutParams as ConstraintLayout.LayoutParams
                params.apply {
                    leftToLeft = 0
                    rightToRight = 0
                    width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    marginStart = 12.dp()
                    marginEnd = 12.dp()
                }
                stubView.layoutParams = params
                // A new adapter is created on every bind, so the setData and click listener below
                // always go to a fresh adapter.
                feedImages.adapter = BroadcastFeedImageAdapter()
                feedImages.layoutManager = GridLayoutManager(context, 3)
                feedImages.addItemDecoration(itemDecoration)
            } else {
                val params = stubView.layoutParams as ConstraintLayout.LayoutParams
                params.apply {
                    leftToLeft = 0
                    rightToRight = 0
                    width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    horizontalBias = 0f
                    marginStart = 12.dp()
                    marginEnd = 12.dp()
                }
                stubView.layoutParams = params
                feedImages.adapter = BroadcastFeedImageAdapter()
                feedImages.layoutManager = GridLayoutManager(context, 1)
            }

            (feedImages.adapter as BroadcastFeedImageAdapter).setData(imageList)
            (feedImages.adapter as BroadcastFeedImageAdapter).setImageClickListener(object : BroadcastFeedImageAdapter.ImageClickListener {
                // Reads currentFeed when tapped, not the feed captured at bind. Every image whose
                // item currently has a view holder gets that view as its transition view; items
                // without a laid-out holder are skipped. The viewer then opens at the tapped
                // position.
                override fun onImageClick(position: Int) {
                    Logger.i(TAG, "click image $position")
                    currentFeed?.let { feedItem ->
                        val images = feedItem.imageInfoList
                        images.forEachIndexed { index, imageInfo ->
                            feedImages.findViewHolderForAdapterPosition(index)?.let {
                                imageInfo.setTransitionView(it.itemView)
                            }
                        }
                        ServiceLocator.getService("image", IViewImageService::class.java)
                            .startImageViewer(getActivity(context)!!, ArrayList(images), position, true)
                        trackEvent("broadcast_picture")
                    }
                }
            })
            // external_container shows only when a score exists; the score is converted to Double
            // and drawn at 0.8 scale.
            val hasSheetMusic = feed.gyMusicSheetScore != null
            stubView.findViewById<View>(ViewIds.external_container)!!.isVisible = hasSheetMusic
            feed.gyMusicSheetScore?.let {
                val view = stubView.findViewById<SheetMusicScoreDisplayView>(ViewIds.sheet_music_score_view)!!
                view.setViewScale(0.8f)
                view.updateScore(it.toDouble())
            }
        }

        // Runs for every content type, unlike the image section above.
        bindFeedTypeView(feed, binding.overlay)
    }

    /**
     * feed.type is compared with the ordinal positions of BroadcastFeedItem.Type. The top frame is
     * emptied on each call, and only the GY and SHARE_PC types add a panel.
     */
    private fun bindFeedTypeView(feed: BroadcastFeedItem, overlay: PlayerOverlayBinding) {
        overlay.bottomFrame.visibility
        overlay.topFrame.removeAllViews()
        if (feed.type == BroadcastFeedItem.Type.GY.ordinal) {
            // Inflating with a null root means the layout's own layout_ attributes are not
            // applied, and addView gives it default parameters.
            val sheetMusic = LayoutInflater.from(context).inflate(LayoutIds.music_sheet, null)
            sheetMusic.findViewById<TextView>(ViewIds.music_name)!!.text =
                "《${feed.gyMusicSheet?.name}》"
            sheetMusic.findViewById<View>(ViewIds.play_container)!!.setDebouncedClickListener {
                // Opening the sheet and reporting "broadcast_music_play" both run inside the
                // verifyLogin callback.
                ServiceLocator.get(UserInfoService::class.java).verifyLogin(context) {
                    getActivity(context)?.let { act ->
                        ServiceLocator.getService("sheetmusic", SheetMusicApi::class.java).openSheetMusic(
                            feed.gyMusicSheet?.viewType,
                            feed.gyMusicSheet?.musicSheetCode,
                            act,
                            feed.gyMusicSheet?.id.orEmpty()
                        )
                    }
                    trackEvent("broadcast_music_play")
                }
            }
            overlay.topFrame.addView(sheetMusic)
        } else if (feed.type == BroadcastFeedItem.Type.SHARE_PC.ordinal) {
            val sharePcView = LayoutInflater.from(context).inflate(LayoutIds.share_pc, null)
            sharePcView.findViewById<TextView>(ViewIds.pc_name)!!.text = feed.gameTagName
            val playBtn = sharePcView.findViewById<Button>(ViewIds.play_btn)!!
            playBtn.setDebouncedClickListener {
                getActivity(context)?.let {
                    // The game starts only if the resolved activity is an AppCompatActivity, with
                    // sharePcGameCode taken from currentFeed at tap time; otherwise the tap does
                    // nothing.
                    if (it is AppCompatActivity) {
                        ServiceLocator.get(GameLauncher::class.java)
                            .startGame(it, currentFeed?.sharePcGameCode, LOG_SOURCE, null)
                    }
                }
            }
            overlay.topFrame.addView(sharePcView)

            val tips = CustomizeSettings.getString("cloudpc_share", "first_start_tips")
            // The tip needs both a non-empty configured text and hasShownFirstStartTips returning
            // false.
            if (!ServiceLocator.getService("broadcast", BroadcastApi::class.java).hasShownFirstStartTips() && !tips.isNullOrEmpty()) {
                val tipsView = LayoutInflater.from(context).inflate(LayoutIds.first_tips, null)
                tipsView.findViewById<TextView>(ViewIds.tips_text)!!.text = tips
                overlay.bottomFrame.isVisible = true
                overlay.bottomFrame.removeAllViews()
                overlay.bottomFrame.addView(tipsView,
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.RIGHT
                })
                // Posted so that window positions are read after the frame has been laid out;
                // before layout the positions and widths would not reflect the final placement.
                overlay.bottomFrame.post {
                    alignTipToButton(overlay, tipsView, playBtn)
                }
            }
            // Marked as shown on every SHARE_PC bind, whether or not the tip was added.
            ServiceLocator.getService("broadcast", BroadcastApi::class.java).markFirstStartTipsShown()
        }
    }

    /**
     * Moves the tip's indicator under the play button's centre and shifts the frame down by the
     * indicator's height. Example: button x 300 and width 80, tip x 100, indicator width 20 give
     * translationX 300 - 100 + (80 - 20) / 2 = 230.
     */
    private fun alignTipToButton(overlay: PlayerOverlayBinding, tipsView: View, button: Button) {
        if (overlay.bottomFrame.visibility == View.VISIBLE) {
            val tipsLoc = IntArray(2)
            tipsView.getLocationInWindow(tipsLoc)
            val playBtnLoc = IntArray(2)
            button.getLocationInWindow(playBtnLoc)

            val tipIndicator = tipsView.findViewById<View>(ViewIds.tips_indicator)!!
            tipIndicator.translationX =
                (playBtnLoc[0] - tipsLoc[0] + (button.width - tipIndicator.width) / 2f)
            tipIndicator.isVisible = true
            overlay.bottomFrame.translationY = tipIndicator.height.toFloat()
        }
    }

    override fun onDetach() {
        super.onDetach()
        val text = binding.overlay.description.text
        // Spans are released and removed only when the text is a SpannableString; text of other
        // types is left as it is.
        if (text is SpannableString) {
            val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
            spans.forEach {
                when (it) {
                    is ClickSpanUtil -> {
                        it.release()
                    }
                    is LinkSpan -> {
                        it.release()
                    }
                }
                text.removeSpan(it)
            }
        }
    }

    /**
     * currentFeed must be set first, because bindAuthor and bindContent return early when it is
     * null. This may be called again to show another item.
     */
    fun bind(feed: BroadcastFeedItem) {
        currentFeed = feed
        Logger.i(TAG, "bind feed $feed")
        bindAuthor()
        bindContent()
    }

    /**
     * isOn false calls follow and isOn true calls unFollow for the author id, whatever the value
     * of fromUser.
     */
    private class FollowSwitchListener(private val feed: BroadcastFeedItem) : SwitchButton.OnSwitchChangeListener {
        override fun onSwitchChange(view: View, isOn: Boolean, fromUser: Boolean) {
            if (!isOn) {
                ServiceLocator.getService("account", FollowApi::class.java).follow(feed.author.orEmpty(), null)
            } else {
                ServiceLocator.getService("account", FollowApi::class.java).unFollow(feed.author.orEmpty(), null)
            }
        }
    }

}
