/*
 * Shows a queue cover from a ViewStub with the user's ranking and waiting time, plus a pay-page
 * entry for users who are not VIP. All rendering goes through bindQueueInfo. It is called from
 * updateQueue and from AccountCallback, which on onPageShow reads the latest DataQueueStatus from
 * the gaming service's push messages. The stub inflates on the first non-null status. Its inflate
 * listener then creates the binding, wires the count view to openPayPage and registers
 * AccountCallback as a login listener. On ON_DESTROY the listener is removed only if it was
 * created, and the presenter stops observing the lifecycle.
 */
package com.netease.android.cloudgame.plugin.livegame.presenter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewStub
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.netease.android.cloudgame.api.push.data.DataQueueStatus
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.gaming.service.GamingStatusService
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.livegame.LiveColorIds
import com.netease.android.cloudgame.plugin.livegame.LiveDrawableIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.formatString
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setPressAlpha
import app.contract.PageCallback
import app.contract.UserInfoService
import app.livegame.binding.LiveCoverBinding
import router.Router
import app.res2.ServiceLocator

class LiveGameQueuePresenter(private val owner: LifecycleOwner, private val stub: ViewStub) : LifecycleObserver {

    private var binding: LiveCoverBinding? = null
    private class AccountCallback(private val presenter: LiveGameQueuePresenter) : PageCallback {
        override fun onPageShow() {
            // Redraws only while the cover exists and its root is visible, so a hidden or never
            // inflated cover is left alone.
            if (presenter.binding == null || presenter.binding?.root?.visibility != View.VISIBLE) {
                return
            }
            val updateQueue = ServiceLocator.getService(
                "gaming",
                GamingStatusService::class.java
            ).getPushMessages().getValue() as DataQueueStatus?
            presenter.bindQueueInfo(updateQueue)
        }
    }

    private val context: Context = stub.context
    /**
     * The delegate is kept apart from the property so onDestroy can test isInitialized without
     * creating the callback. The callback is first created in the inflate listener. NONE mode does
     * no locking.
     */
    private val accountCallbackDelegate = lazy(LazyThreadSafetyMode.NONE) { AccountCallback(this) }
    private val accountCallback by accountCallbackDelegate

    init {
        owner.lifecycle.addObserver(this)
        stub.setOnInflateListener { inflatedStub, view ->
            ServiceLocator.get(UserInfoService::class.java).addLoginListener(accountCallback)
            // binding stays null until the stub inflates, so every use checks it or runs after
            // inflation.
            binding = LiveCoverBinding.bind(view!!)
            binding!!.countView.setPressAlpha(0.5f)
            binding!!.countView.setDebouncedClickListener { openPayPage() }
        }
    }

    private fun openPayPage() {
        val queueStatus = ServiceLocator.getService(
            "gaming",
            GamingStatusService::class.java
        ).getPushMessages().getValue() as DataQueueStatus?
        val isPc = queueStatus?.gameType.equalsNonEmpty("pc")
        val url = String.format(
            ApiUrls.webBaseUrl + "#/pay?paytype=%s&referrer=run&from=%s",
            if (isPc) "pc" else "mobile", if (isPc) "live_pc" else "live"
        )
        Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
            .withString("Url", url)
            .navigation(context)
    }

    private fun bindQueueInfo(queueStatus: DataQueueStatus?) {
        if (queueStatus == null) {
            // Setting GONE on a stub that has not been inflated does not inflate it.
            stub.visibility = View.GONE
            return
        }
        // On an uninflated ViewStub, setting VISIBLE inflates it, which runs the inflate listener
        // and sets binding before the next line. After inflation the stub passes visibility on to
        // the inflated view.
        stub.visibility = View.VISIBLE
        val cover = binding ?: return
        val isPc = queueStatus.gameType.equalsNonEmpty("pc")
        val isVip = queueStatus.isVipForQueue()
        // VIP users get no pay entry; others see pay text and a time icon chosen by platform.
        if (isVip) {
            cover.countView.visibility = View.GONE
        } else {
            cover.countView.visibility = View.VISIBLE
            cover.countView.setText(if (isPc) LiveGameStrings.STRING_QUEUE_PAY_PC else LiveGameStrings.STRING_QUEUE_PAY_MOBILE)
            val countViewDrawableResId = if (isPc) {
                LiveDrawableIds.DRAWABLE_GAME_TIME_PC
            } else LiveDrawableIds.DRAWABLE_GAME_TIME_QUEUE
            cover.countView.setCompoundDrawablesRelativeWithIntrinsicBounds(countViewDrawableResId, 0, 0, 0)
        }
        // PC shows the game icon inside frameLayout; other types show the full cover image. Both
        // load gameIcon with the placeholder color.
        if (isPc) {
            cover.frameLayout.visibility = View.VISIBLE
            cover.coverImage.visibility = View.GONE
            ImageLoader.load(context, cover.iconView, queueStatus.gameIcon, LiveColorIds.placeholder)
        } else {
            cover.frameLayout.visibility = View.GONE
            cover.coverImage.visibility = View.VISIBLE
            ImageLoader.load(context, cover.coverImage, queueStatus.gameIcon, LiveColorIds.placeholder)
        }
        cover.subtitleView.text = if (isVip) {
            getString(if (isPc) LiveGameStrings.STRING_QUEUE_VIP_SUBTITLE_PC else LiveGameStrings.STRING_QUEUE_VIP_SUBTITLE_MOBILE)
        } else {
            getString(LiveGameStrings.STRING_QUEUE_SUBTITLE)
        }
        // Rankings of 1000 or more are capped in the text: 1500 shows "999+", while 42 shows 42.
        val rankingStr = if (queueStatus.ranking >= 1000) {
            formatString(LiveGameStrings.STRING_QUEUE_RANKING, "999+")
        } else {
            formatString(LiveGameStrings.STRING_QUEUE_RANKING, queueStatus.ranking)
        }
        val rankingTimeStr = formatString(LiveGameStrings.STRING_QUEUE_RANKING_TIME, queueStatus.rankingTime)
        // For nonVipQueueTime 10 and rankingTime 3 this gives 7; for 3 and 5 the result -2 is
        // raised to 1.
        val waitingQueueTime = (queueStatus.nonVipQueueTime - queueStatus.rankingTime).coerceAtLeast(1)
        val waitingTimeStr = formatString(LiveGameStrings.STRING_QUEUE_WAITING_TIME, waitingQueueTime)
        val titleText: CharSequence
        val colorSpanColorId = LiveColorIds.highlight
        // Without showRankingTime the title is the plain no-ranking string for every user.
        if (queueStatus.showRankingTime) {
            if (isVip) {
                // The PC VIP title has no highlighted parts.
                if (isPc) {
                    val rankingText = getString(LiveGameStrings.STRING_QUEUE_VIP_TITLE_PC)
                    titleText = rankingText
                } else {
                    val totalStr = formatString(LiveGameStrings.STRING_QUEUE_VIP_TITLE, rankingStr, rankingTimeStr, waitingTimeStr)
                    val spanBuilder = SpannableStringBuilder(totalStr)
                    // Each highlighted piece is searched from the end of the one before. The
                    // format string must therefore hold the ranking, ranking time and waiting time
                    // in that order. With ignoreCase false the match is exact.
                    var spanStartPosition = totalStr.indexOf(rankingStr, 0, false)
                    var spanEndPosition = spanStartPosition + rankingStr.length
                    spanBuilder.setSpan(ForegroundColorSpan(getColor(colorSpanColorId)),
                        spanStartPosition, spanEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spanStartPosition = totalStr.indexOf(rankingTimeStr, spanEndPosition, false)
                    spanEndPosition = spanStartPosition + rankingTimeStr.length
                    spanBuilder.setSpan(ForegroundColorSpan(getColor(colorSpanColorId)),
                        spanStartPosition, spanEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spanStartPosition = totalStr.indexOf(waitingTimeStr, spanEndPosition, false)
                    spanEndPosition = spanStartPosition + waitingTimeStr.length
                    spanBuilder.setSpan(ForegroundColorSpan(getColor(colorSpanColorId)),
                        spanStartPosition, spanEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    titleText = spanBuilder
                }
            } else {
                // The non-VIP title highlights the ranking and ranking time the same way.
                val totalStr = formatString(LiveGameStrings.STRING_QUEUE_TITLE, rankingStr, rankingTimeStr)
                val spanBuilder = SpannableStringBuilder(totalStr)
                var spanStartPosition = totalStr.indexOf(rankingStr, 0, false)
                var spanEndPosition = spanStartPosition + rankingStr.length
                spanBuilder.setSpan(ForegroundColorSpan(getColor(colorSpanColorId)),
                    spanStartPosition, spanEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanStartPosition = totalStr.indexOf(rankingTimeStr, spanEndPosition, false)
                spanEndPosition = spanStartPosition + rankingTimeStr.length
                spanBuilder.setSpan(ForegroundColorSpan(getColor(colorSpanColorId)),
                    spanStartPosition, spanEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                titleText = spanBuilder
            }
        } else {
            titleText = getString(LiveGameStrings.STRING_QUEUE_TITLE_NO_RANKING)
        }
        cover.titleView.text = titleText
    }

    fun updateQueue(queueStatus: DataQueueStatus?) {
        bindQueueInfo(queueStatus)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        if (accountCallbackDelegate.isInitialized()) {
            ServiceLocator.get(UserInfoService::class.java)
                .removeLoginListener(accountCallback)
        }
        owner.lifecycle.removeObserver(this)
    }

    /**
     * "mobile" and "cloud-mobile" need the IS_VIP flag, and "pc" needs IS_PC_VIP; any other game
     * type is never VIP here.
     */
    private fun DataQueueStatus.isVipForQueue(): Boolean {
        return (gameType.equalsNonEmpty("mobile") || gameType.equalsNonEmpty("cloud-mobile")) && isVip()
                || gameType.equalsNonEmpty("pc") && isPcVip()
    }

    private fun isVip(): Boolean {
        // Reads the account flag through saveAccountFlag, with false as the second argument.
        return ServiceLocator.get(UserInfoService::class.java)
            .saveAccountFlag(AccountKey.IS_VIP, false)
    }

    private fun isPcVip(): Boolean {
        return ServiceLocator.get(UserInfoService::class.java)
            .saveAccountFlag(AccountKey.IS_PC_VIP, false)
    }

}
