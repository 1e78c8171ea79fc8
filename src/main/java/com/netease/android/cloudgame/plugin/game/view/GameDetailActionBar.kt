/*
 * Builds the game-detail action bar, with a back button that finishes the host activity, a game
 * icon and name that fade in and out, and one action button on the right. The constructor inflates
 * the left and right content and wires the fade animator. bindGameDetailInfo fills the icon, name
 * and button from a GameDetailInfo, and it clears the button container each time it runs.
 * setExpanded runs the shared animator forward or in reverse, and the animator listeners read the
 * expanded flag to decide when the content becomes visible or gone. A configured button takes
 * precedence; only without one is a start-game presenter attached, and only when play is enabled.
 */
package com.netease.android.cloudgame.plugin.game.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.contract.GameDetailNavigator
import app.contract.GameLauncher
import app.ids.LayoutIds
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.GameDetailActivity.SceneValue
import app.ids.ViewIds
import logging.Logger
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import com.netease.android.cloudgame.commonui.view.ActionBarLayout
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.game.model.GameDetailInfo
import com.netease.android.cloudgame.plugin.game.presenter.GameDetailStartGameBtnPresenter
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.utils.AppLauncher
import com.netease.android.cloudgame.utils.dpToPxFloat
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import dradenia.DownloadButtonFactory

class GameDetailActionBar(container: View) : ActionBarLayout(container) {

    private val tag22 = "GameDetailActionBar"

    private lateinit var contentView: View
    private lateinit var iconView: View
    private lateinit var titleView: View

    /**
     * One 0→1 alpha animator serves both directions: expanding plays it forward and collapsing
     * plays it in reverse, so a reversal during a run continues from the current alpha instead of
     * jumping.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300)    // 渐变动画
    /**
     * The last state requested through setExpanded, which the animator listeners also read; it
     * starts false, so a first call to setExpanded(false) does nothing.
     */
    private var expanded = false

    /**
     * Kept between binds so the previous presenter can be detached before it is replaced.
     */
    private var startGamePresenter: GameDetailStartGameBtnPresenter? = null

    init {

        val leftContent = View.inflate(container.context, LayoutIds.actionBarLeft, null)
        setLeftContent(leftContent, null)

        val rightContent = View.inflate(container.context, LayoutIds.actionBarRight, null)
        setRightContent(rightContent, null)
        container.findViewById<View>(ViewIds.back).setDebouncedClickListener {
            container.getActivity()?.finish()
        }
        balanceMarginsOnLayout()

        // The animator listeners use these lateinit views while an animation runs, so they are
        // assigned here during construction.
        contentView = container.findViewById(ViewIds.actionBarContent)
        iconView = container.findViewById(ViewIds.gameIcon)
        titleView = container.findViewById(ViewIds.gameName)
        addAnimatorListeners()

    }

    fun bindGameDetailInfo(detailInfo: GameDetailInfo) {

        ImageLoader.glideLoader.displayUrl(getRootView().context, getRootView().findViewById<ImageView>(
            ViewIds.gameIcon), detailInfo.gameInfo?.icon)
        getRootView().findViewById<TextView>(ViewIds.gameName).setText(detailInfo.gameInfo?.name)

        val b2Container = getRootView().findViewById<FrameLayout>(ViewIds.buttonContainer)
        b2Container.removeAllViews()

        // A null detail or button list counts as zero buttons and falls through to the enablePlay
        // branch.
        val bCount = intOrZero(detailInfo.gameDetail?.buttons?.size)
        Logger.i(tag22, "config button count " + bCount)

        if (bCount>0) {

            // 取前两个按钮中的最后一个作为游戏按钮
            val index = detailInfo.gameDetail?.buttons!!.take(2).lastIndex
            // take(2).lastIndex picks index 0 when there is one button and index 1 when there are
            // two or more, so a list of five uses the second entry.
            val btnInfo = detailInfo.gameDetail?.buttons!![index].copy()
            btnInfo.textSize = 12F
            btnInfo.cornerRadius = 18.dpToPxFloat()
            var btnView: View?=null
            // Any actionType other than these three leaves btnView null, and the container is
            // hidden below.
            when (btnInfo.actionType) {

                "detail" -> {
                    btnView= DownloadButtonFactory.createButton(getRootView().context,btnInfo).apply {
                        setDebouncedClickListener(){
                            // The event name carries the 1-based button position, for example
                            // "introduction_button2" when index is 1.
                            ReportServiceHolder.reporter().userV2(
                                    "introduction_button"+(index+1), hashMapOf("gamecode" to (detailInfo.gameInfo?.gameCode ?:""))
                            )
                            ServiceLocator.getService(GameDetailNavigator::class.java).jumpToGameDetail(
                                    context, btnInfo.gameCode, SceneValue.DEFAULT.name, null)
                        }
                    }
                }
                "play"->{
                    // The open action is resolved once at bind time, not on each click, and
                    // becomes an empty string when gameInfo is null.
                    val startGameCode =  detailInfo.gameInfo?.getResolvedOpenAction() ?:""

                    btnView= DownloadButtonFactory.createButton(getRootView().context,btnInfo).apply {
                        setDebouncedClickListener(){
                            val activity =  context.getActivity() as? AppCompatActivity

                            // If the context does not resolve to an AppCompatActivity, the click
                            // does nothing, and no report is sent either.
                            activity?.let {
                                ReportServiceHolder.reporter().userV2(
                                        "introduction_button"+(index+1), hashMapOf("gamecode" to (detailInfo.gameInfo?.gameCode ?:""))
                                )
                                ServiceLocator.getService(GameLauncher::class.java).startGame(
                                        it, startGameCode,"game_detail_ui"
                                )
                            }

                        }
                    }
                }
                "download"->{
                    btnView= DownloadButtonFactory.createDownloadView(getRootView().context,btnInfo).apply {
                        setDebouncedClickListener(){
                            ReportServiceHolder.reporter().userV2(
                                    "introduction_button"+(index+1), hashMapOf("gamecode" to (detailInfo.gameInfo?.gameCode ?:""))
                            )
                            // The branches below are checked in order: downloaded, downloading,
                            // paused, otherwise new. Each state maps to launch or open, pause,
                            // resume or start. A null URL is passed on as an empty string.
                            val downloadUrl = btnInfo.downloadUrl ?: ""
                            if (ServiceLocator.getService("game", DownloadGameService::class.java).isGameDownloaded(downloadUrl)) {
                                // An installed package with a launch intent is started directly;
                                // otherwise the downloaded file itself is opened.
                                if (AppLauncher.hasLaunchIntent(btnInfo.packageName)) {
                                    AppLauncher.launchApp(btnInfo.packageName)
                                } else {
                                    ServiceLocator.getService("game", DownloadGameService::class.java).openGameFile(downloadUrl)
                                }
                            } else if (ServiceLocator.getService("game", DownloadGameService::class.java).isDownloading(downloadUrl)) {
                                ServiceLocator.getService("game", DownloadGameService::class.java).pauseDownload(downloadUrl)
                            } else if (ServiceLocator.getService("game", DownloadGameService::class.java).isPaused(downloadUrl)) {
                                ServiceLocator.getService("game", DownloadGameService::class.java).resumeDownload(downloadUrl)
                            } else {
                                ServiceLocator.getService("game", DownloadGameService::class.java).startGameDownload(
                                        downloadUrl, detailInfo.gameInfo?.gameCode ?: "", btnInfo.packageName ?: "",
                                        DownloadGameService.DownloadScene.game_detail_ui
                                )
                            }
                        }
                    }
                }
            }
            b2Container.visibility =if (btnView==null)  View.GONE else View.VISIBLE
            btnView?.let {
                b2Container.addView(it)
            }

        }
        else if (detailInfo.enablePlay) {
            // This branch is reached only when no buttons are configured and the detail allows
            // play.
            b2Container.visibility = View.VISIBLE

            // 添加游戏启动按钮
            startGamePresenter?.onDetach()
            // The detach listener is added only for the first presenter so that rebinding does not
            // stack duplicate listeners; because the listener reads the field, it detaches
            // whichever presenter is current.
            val firstPresenter = startGamePresenter == null
            startGamePresenter = GameDetailStartGameBtnPresenter(GameDetailStartGameBtnPresenter.Scene.ActionBar, detailInfo,
                    getRootView().getActivity() as AppCompatActivity, b2Container, "game_detail_ui_actionbar")
            startGamePresenter?.onAttach()
            if (firstPresenter) b2Container.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}

                override fun onViewDetachedFromWindow(v: View) {
                    startGamePresenter?.onDetach()
                }
            })
        }

    }

    fun setExpanded(expanded: Boolean) {
        // A request for the state already in effect is ignored, so the animation is not restarted.
        if (expanded != this.expanded) {
            this.expanded = expanded
            if (expanded)
                animator.start()
            else
                animator.reverse()
        }
    }

    private fun addAnimatorListeners() {
        animator.addUpdateListener {
            // The animated fraction is used directly as alpha, so halfway through, both icon and
            // title are at 0.5.
            val alpha = it.animatedValue as Float
            iconView.alpha = alpha
            titleView.alpha = alpha
        }
        animator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator) {
                // The content is made visible before fading in so that the fade can be seen.
                if (expanded) {
                    contentView.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                // The content is hidden only after the fade-out ends and only if it is still
                // collapsed, so a switch back to expanded during the fade keeps it shown.
                if (!expanded) {
                    contentView.visibility = View.GONE
                }
            }
        })
    }
}
