/*
 * Shows the detail screen for one broadcast topic. It reads the topic text and entry source from
 * the intent and closes at once when the topic is empty; otherwise it fills the header and hands
 * the feed list to a presenter. Topic counts, cover and introduction arrive later through
 * fetchTopic, and related topics load into a horizontal list in the header. A floating title bar
 * fades in or out as the app bar collapses past the cover, and a shared animating flag that the
 * animators' end listeners clear stops a fade from restarting midway. onDestroy undoes the
 * event-bus registration and detaches the presenter.
 */
package com.netease.android.cloudgame.plugin.broadcast.activity

import app.contract.UserInfoService
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import animation.AnimationHelper
import api.BroadcastApi
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.appbar.AppBarLayout
import com.netease.android.cloudgame.api.broadcast.model.BroadcastTopic
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.banner.SidePendantHelper
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastFeedAdapter
import com.netease.android.cloudgame.plugin.broadcast.adapter.BroadcastRelatedTopicAdapter
import com.netease.android.cloudgame.plugin.broadcast.presenter.BroadcastTopicPresenter
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.colorDrawable
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.format.AppInfo
import app.format.CountFormatter
import app.binding2.BroadcastTopicBinding
import logging.Logger
import app.report.ReportServiceHolder
import app.res.idsB.ColorRes
import app.res.idsB.DrawableRes
import app.res.idsB.ResIdBulk
import app.res.idsB.StringIds
import router.Router
import app.res2.ServiceLocator
import app.device.CustomizeSettings

/**
 * 话题详情
 * */
@Route(path = "/broadcast/BroadcastTopicActivity")
class BroadcastTopicActivity : BaseActivity() {

    private val TAG = "BroadcastTopicActivity"

    /**
     * Set only in onCreate, after the empty-topic check, so code reached after the early finish
     * must not touch it.
     */
    private lateinit var contentViewBinding: BroadcastTopicBinding

    /**
     * After onCreate passes its check this is non-empty. It is shown as the title, keys the
     * presenter, preselects the topic for publishing and fills every report's topic field.
     */
    private var topicContent: String? = null

    private var sidePendantHelper: SidePendantHelper? = null

    private var presenter: BroadcastTopicPresenter? = null

    /**
     * Read once from settings with a default of -1. Related topics are fetched only when it stays
     * -1.
     */
    private val relatedTopicPosition = CustomizeSettings.getIntOrDefault("broadcast", "related_topic_position", -1)

    private var logSource: String? = null  // 入口来源

    /**
     * Both animators are built in onCreate. animating is true from a toggle's start until the
     * matching onAnimationEnd.
     */
    private var showAnimator: ValueAnimator? = null
    private var hideAnimator: ValueAnimator? = null
    private var animating = false

    /**
     * Toggles the floating title bar, not a bottom bar. Requests made while a fade runs are
     * dropped. Showing makes the bar VISIBLE before the fade so it can be seen, and hiding leaves
     * INVISIBLE to the end listener. A request that matches the current visibility does nothing,
     * so the scroll listener can call this on every offset change.
     */
    private fun animateBottomBar(show: Boolean) {
        if (animating) return
        if (show) {
            if (contentViewBinding.floatingTitleBar.root.visibility == View.INVISIBLE) {
                contentViewBinding.floatingTitleBar.root.visibility = View.VISIBLE
                showAnimator?.start()
                animating = true
            }
        } else {
            if (contentViewBinding.floatingTitleBar.root.visibility == View.VISIBLE) {
                hideAnimator?.start()
                animating = true
            }
        }
    }

    private fun loadRelatedTopics() {
        Logger.info(TAG, "related topic position: $relatedTopicPosition")
        if (relatedTopicPosition == -1) {
            // The list arrives in a callback, and a failed fetch has no handler, so the
            // related-topic row never appears.
            ServiceLocator.get("broadcast", BroadcastApi::class.java).fetchRelatedTopics(topicContent, onSuccess = { list -> showRelatedTopics(list) }, onFail = null)
        }
    }

    private fun showRelatedTopics(list: List<BroadcastTopic>) {
        Logger.info(TAG, "related topics $list")
        // An empty list returns before the stub is inflated, so the header keeps no empty row.
        if (list.isEmpty()) return
        val recyclerView = contentViewBinding.header.relatedTopicStub.inflate().findViewById<RecyclerView>(ResIdBulk.related_topic_list)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration().setSpacingInsets(
                dpToPx(6),
                0, dpToPx(16), 0
            )
        )
        // The adapter is built fresh for each list and read back with a cast, so it is always
        // BroadcastRelatedTopicAdapter.
        recyclerView.adapter = BroadcastRelatedTopicAdapter(this)
        val adapter = recyclerView.adapter as BroadcastRelatedTopicAdapter
        adapter.setItems(list)
        adapter.notifyDataSetChanged()
        // Reports the shown topic texts together with the page name and the current topic, sending
        // an empty string when the current topic is null.
        ReportServiceHolder.getService().userV2(
            "broadcast_topic_recommend_show",
            mapOf(
                "topics" to list.map { it.content },
                "page" to BroadcastFeedAdapter.Source.topic.name,
                "page_topic" to (topicContent ?: ""),
            )
        )
        adapter.setTopicClickListener(object : BroadcastRelatedTopicAdapter.OnTopicClickListener {
            override fun onTopicClick(topic: BroadcastTopic) {
                // A blank topic is ignored here; the new screen would also finish itself at once
                // on empty content.
                if (topic.content.isNullOrEmpty()) return
                // Opens another instance of this same screen for the clicked topic, tagging its
                // entry source as the topic page.
                Router.getInstance().build("/broadcast/BroadcastTopicActivity")
                    .withString("TOPIC_CONTENT", topic.content)
                    .withString("LOG_SOURCE", BroadcastFeedAdapter.Source.topic.name)
                    .navigation(this@BroadcastTopicActivity)
                ReportServiceHolder.getService().userV2(
                    "broadcast_topic_recommend_click",
                    mapOf(
                        "page" to BroadcastFeedAdapter.Source.topic.name,
                        "page_topic" to (topicContent ?: ""),
                        "topic" to (topic.content ?: ""),
                    )
                )
            }
        })
    }

    @Suppress("DEPRECATION")
    private fun getImmersiveUiFlags(): Int {
        // ORs the stable and fullscreen layout flags into the current ones so content can draw
        // under the transparent status bar set in onCreate.
        val flags = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        return flags
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        topicContent = intent.getStringExtra("TOPIC_CONTENT")
        logSource = intent.getStringExtra("LOG_SOURCE")
        Logger.info(TAG, "topic $topicContent, source $logSource")
        // Returns before the binding is inflated, so nothing below runs for an empty topic.
        if (topicContent.isNullOrEmpty()) {
            finish()
            return
        }

        contentViewBinding = BroadcastTopicBinding.inflate(layoutInflater)
        setContentView(contentViewBinding.root)

        window.decorView.systemUiVisibility = getImmersiveUiFlags()
        ScreenUtils.setLightStatusBar(this, true)
        ScreenUtils.setStatusBarColor(this, Color.TRANSPARENT)

        ReportServiceHolder.getService().userV2(
            "broadcast_topic_show",
            mapOf("topic" to (topicContent ?: ""), "source" to ifEmpty(logSource, "other"))
        )
        // For example, the topic abc is shown as #abc# in both title bars.
        val topicTitle = "#${topicContent}#"

        contentViewBinding.header.titleBar.titleTv.text = topicTitle
        contentViewBinding.header.titleBar.backBtn.setDebouncedClickListener {
            finish()
        }
        // Keeps the side padding and sets 44dp on top and 10dp below, so the bar clears the status
        // bar it draws under.
        contentViewBinding.floatingTitleBar.root.setPadding(
            contentViewBinding.floatingTitleBar.root.paddingLeft,
            dpToPx(44),
            contentViewBinding.floatingTitleBar.root.paddingRight,
            dpToPx(10)
        )
        contentViewBinding.floatingTitleBar.titleTv.text = topicTitle
        contentViewBinding.floatingTitleBar.backBtn.setDebouncedClickListener {
            finish()
        }
        contentViewBinding.floatingTitleBar.root.background = colorDrawable(ColorRes.topic_title_bar_bg)
        loadRelatedTopics()

        // The !! holds because the empty check above already returned for null.
        presenter = BroadcastTopicPresenter(topicContent!!, this, contentViewBinding.feedList)
        presenter?.onAttach()

        // No failure callback is passed, so on failure the header keeps its counts and cover
        // unset.
        ServiceLocator.get("broadcast", BroadcastApi::class.java).fetchTopic(topicContent!!, onSuccess = { topic ->
            updateTopicInfo(topic)
        })

        // verticalOffset is 0 when expanded and negative while collapsing, so abs is the scrolled
        // distance.
        contentViewBinding.appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val abs = -verticalOffset
            val tirePictureHeight = contentViewBinding.header.coverIv.height
            // The bar shows once the bar's bottom would pass the cover. With a 600px cover and a
            // 150px bar it shows when abs exceeds 450 and hides at 450 or less.
            animateBottomBar(abs > tirePictureHeight - contentViewBinding.floatingTitleBar.root.height)
        })
        contentViewBinding.bottomActions.publishBtn.setDebouncedClickListener {
            ReportServiceHolder.getService().userV2(
                "broadcast_topic_edit",
                mapOf("topic" to (topicContent ?: ""))
            )
            // Navigation to the publish screen runs only in the verifyLogin callback, with this
            // topic preselected.
            ServiceLocator.getService(UserInfoService::class.java).verifyLogin(this@BroadcastTopicActivity) {
                Router.getInstance().build("/broadcast/BroadcastPublishActivity")
                    .withString("PRE_SELECTED_TOPIC_CONTENT", topicContent)
                    .navigation(this@BroadcastTopicActivity)
            }
        }

        // Paired with the unregister in onDestroy.
        EventBuses.globalBus.register(this)

        // 200ms fade-in whose end listener clears animating so the next toggle can run.
        val showAnimator = AnimationHelper.createShowAnimator(contentViewBinding.floatingTitleBar.root).apply {
            duration = 200
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animating = false
                }
            })
        }
        // Both animators start once here, the hide one last; its end listener then leaves the bar
        // INVISIBLE, the state that animateBottomBar(true) waits for.
        showAnimator.start()
        this.showAnimator = showAnimator

        val hideAnimator = AnimationHelper.createHideAnimator(contentViewBinding.floatingTitleBar.root).apply {
            duration = 200
            // Hiding sets INVISIBLE only after the 200ms fade, so the bar stays visible while
            // fading.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    contentViewBinding.floatingTitleBar.root.visibility = View.INVISIBLE
                    animating = false
                }
            })
        }
        hideAnimator.start()
        this.hideAnimator = hideAnimator

        sidePendantHelper = SidePendantHelper(this, contentViewBinding.sidePendant).apply {
            // The pendant is attached under the topic kind with this topic's text.
            attach("topic", topicContent ?: "")
        }

        // The tip is only for the topic equal to the app name, and only until it has been marked
        // shown.
        if (topicContent == AppInfo.getAppName() && !ServiceLocator.get("broadcast", BroadcastApi::class.java).hasShownFirstEnterTips()) {
            val content = CustomizeSettings.getString("cloudpc_share", "first_enter_tips")
            if (content.isNullOrEmpty()) {
                // Returning here skips marking it shown, so a later visit checks again once
                // settings hold text.
                return
            }
            // Marked before the dialog appears, so it is shown at most once even if the screen is
            // left early.
            ServiceLocator.get("broadcast", BroadcastApi::class.java).markFirstEnterTipsShown()
            val title = CustomizeSettings.getStringOrDefault("cloudpc_share", "first_enter_title", "")
            // A single confirm button with an empty second label; the dialog height is capped at
            // 500dp.
            DialogHelper.showDialog(this, title, content, getResString(StringIds.dialog_confirm), "", null, null, maxHeight = dpToPx(500)).apply {
                show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached after the event-bus unregister. After the early finish it is
        // still null, so that call does nothing.
        EventBuses.globalBus.unregister(this)
        presenter?.onDetach()
    }

    // 更新话题信息
    private fun updateTopicInfo(topic: BroadcastTopic) {
        // Counts are shortened by CountFormatter before being put into the string resources. The
        // cover loads with a placeholder until the image arrives.
        contentViewBinding.run {
            this.header.articleCountTv.text = formatResString(StringIds.topic_article_count, CountFormatter.formatCount(topic.articleCount))
            this.header.userCountTv.text = formatResString(StringIds.topic_user_count, CountFormatter.formatCount(topic.userCount))
            ImageLoader.glideLoader.displayUrlWithPlaceholder(
                this@BroadcastTopicActivity, this.header.coverIv, topic.coverImg, DrawableRes.topic_cover_placeholder
            )

            val hasTitle = !topic.title.isNullOrEmpty()
            val hasContent = !topic.introduction.isNullOrEmpty()
            // The intro block is GONE only when both title and introduction are empty. The two
            // texts are set either way, so an empty one shows blank.
            this.header.introLayout.root.visibility = if (hasTitle || hasContent) View.VISIBLE else View.GONE
            this.header.introLayout.titleTv.text = topic.title
            this.header.introLayout.introductionTv.text = topic.introduction
        }
    }
}
