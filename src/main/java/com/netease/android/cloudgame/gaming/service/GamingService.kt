/*
 * Exposes the gaming module as a plugin component: lifecycle hooks and the size, scale and name
 * queries all go to the running context that RunningContexts returns for the given Context, while
 * the two view models live as long as this service instance. The request methods each build a
 * SimpleHttp request and route failures through a private helper, which may log before calling the
 * caller's error callback. Two builders create views: a start-game dialog button whose style and
 * click action follow btnInfo.action, and a download view that lays a button over a progress bar
 * and listens for download events only while it is attached to a window.
 */
package com.netease.android.cloudgame.gaming.service

import android.content.Context
import android.graphics.Point
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import ad.AdReporter
import app.login.LoginStore
import com.netease.android.cloudgame.api.ad.AdPlatformHelper
import com.netease.android.cloudgame.gaming.core.RunningContexts
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.data.ExitGameRecommendResp
import com.netease.android.cloudgame.gaming.data.GameDownloadConfig
import com.netease.android.cloudgame.gaming.data.GameDownloadConfigResp
import com.netease.android.cloudgame.gaming.data.GameQuitResourceResponse
import com.netease.android.cloudgame.gaming.data.StartGameDialogButton
import com.netease.android.cloudgame.gaming.data.StartGameDialogButtonResp
import com.netease.android.cloudgame.gaming.viewmodel.GamingViewModel
import com.netease.android.cloudgame.gaming.viewmodel.RunningGameViewModel
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.game.model.GameQuitRecommendInfo
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.plugin.game.view.GameDownloadProgressBar
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.ellipsize
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getDrawable
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setDrawableCornerRadius
import app.res2.ServiceLocator
import logging.Logger
import app.plugin.spi.ContextPluginComponent
import resources.R

/**
 * gaming模块的对外接口
 */
class GamingService : ContextPluginComponent {

    /**
     * Used as the log tag by onQuitResourceFail and onRoomRecommendFail through their service
     * parameter; onQuitRecommendFail logs under its own literal tag instead.
     */
    private val logTag = "GamingService"

    /**
     * Both view models are created once with the service, and the getters return these same
     * instances no matter which context asks.
     */
    private val runningGameViewModel = RunningGameViewModel()
    private val gamingViewModel = GamingViewModel()

    /**
     * Each hook looks up the running context for the given Context again rather than caching one,
     * so different contexts reach their own running context.
     */
    override fun initialize(context: Context) {
        RunningContexts.getRunningContext(context).reset()
    }

    override fun onEnter(context: Context) {
        RunningContexts.getRunningContext(context).flush()
    }

    override fun onExit(context: Context) {
        RunningContexts.getRunningContext(context).release()
    }

    /**
     * The runnable is handed to the running context's runOnMain instead of being run here.
     */
    override fun runOnReady(context: Context, runnable: Runnable) {
        RunningContexts.getRunningContext(context).runOnMain(runnable)
    }

    // 当前运行游戏的相关信息
    fun getRunningGameViewModel(): RunningGameViewModel {
        return runningGameViewModel
    }

    fun getGamingViewModel(): GamingViewModel {
        return gamingViewModel
    }

    override fun getDisplayName(context: Context): String? {
        // Returns null while the running context has no request; otherwise the request's gameCode
        // is used as the display name.
        val rt: RuntimeRequest = RunningContexts.getRunningContext(context).getRequest() ?: return null
        return rt.gameCode
    }

    override fun getScreenSize(context: Context): Point? {
        return RunningContexts.getRunningContext(context).getSize()
    }

    override fun getScale(context: Context): Float {
        return RunningContexts.getRunningContext(context).getScale()
    }

    /**
     * Warming up does nothing but call pause on the running context.
     */
    override fun warmUp(context: Context) {
        RunningContexts.getRunningContext(context).pause()
    }

    /**
     * 创建进入游戏页面Dialog的按钮View
     */
    fun buildStartGameDialogButton(
        context: Context,
        btnInfo: StartGameDialogButton,
        gameCode: String?,
        clickACallback: ParamCallback<StartGameDialogButton>?
    ): View {
        // The view is inflated without a parent, so the caller must give it layout params when
        // adding it to a container.
        val view =
            LayoutInflater.from(context).inflate(R.layout.start_game_dialog_button, null)
        // The !! turns a layout without these ids into an immediate NullPointerException.
        val startGameButton = view.findViewById<Button>(R.id.start_game_button)!!
        val cornerMarkText = view.findViewById<TextView>(R.id.corner_mark_text)!!
        startGameButton.apply {
            // A null btnText becomes an empty string before ellipsize is applied.
            text = btnInfo.btnText.orEmpty().ellipsize(5)
            // The style is chosen by comparing the action string to enum names; any action other
            // than ad or recharge keeps the layout's default look, and only recharge replaces the
            // corner mark background.
            if (btnInfo.action == StartGameDialogButton.ButtonAction.ad.name) {
                setBackgroundResource(R.drawable.bg_start_game_ad_button)
                setTextColor(getColor(R.color.ad_button_text))
            } else if (btnInfo.action == StartGameDialogButton.ButtonAction.recharge.name) {
                setBackgroundResource(R.drawable.bg_start_game_recharge_button)
                setTextColor(getColor(R.color.recharge_button_text))
                cornerMarkText.setBackgroundResource(R.drawable.bg_start_game_corner_mark_recharge)
            }
        }
        // The corner mark is shown only for a non-empty text, and the button moves down 8dp to
        // leave room for it; the cast assumes the button's parent is a FrameLayout and throws
        // otherwise.
        if (!btnInfo.cornerMark.isNullOrEmpty()) {
            cornerMarkText.text = btnInfo.cornerMark
            cornerMarkText.visibility = View.VISIBLE
            val lp = (startGameButton.layoutParams as FrameLayout.LayoutParams)
            lp.topMargin = 8.dpToPx()
            startGameButton.layoutParams = lp
        }
        // clickACallback runs after every click, even when the action is unknown or its required
        // field is empty and nothing else happens.
        startGameButton.setDebouncedClickListener {
            when (btnInfo.action) {
                StartGameDialogButton.ButtonAction.ad.name -> {
                    // An ad is shown only when adScene is set; getActivity(context)!! throws if
                    // the context has no Activity behind it.
                    if (!btnInfo.adScene.isNullOrEmpty()) {
                        val reporter = ServiceLocator.getService("ad", AdReporter::class.java)
                        reporter.checkAndShowRewardVideoAd(getActivity(context)!!, btnInfo.adScene!!, null)
                    }
                }
                StartGameDialogButton.ButtonAction.recharge.name -> {
                    // The checks are tried in order and the first match wins; for example payPage
                    // "mobile_vip" with pcPayTab "x" opens only the mobile pay page, and if none
                    // match no page opens.
                    when {
                        btnInfo.payPage == "mobile_vip" -> {
                            WebViewLauncher.openFormattedUrl(
                                context,
                                "#/pay?paytype=%s", "mobile"
                            )
                        }
                        btnInfo.isPcPayDataType -> {
                            WebViewLauncher.openFormattedUrl(
                                context,
                                "#/pay?paytype=%s&tab=%s&game_code=%s", "pc", "cloudpc",
                                gameCode.orEmpty()
                            )
                        }
                        !btnInfo.pcPayTab.isNullOrEmpty() -> {
                            WebViewLauncher.openFormattedUrl(
                                context,
                                "#/pay?paytype=%s&tab=%s", "pc", btnInfo.pcPayTab!!
                            )
                        }
                    }
                }
                StartGameDialogButton.ButtonAction.link.name -> {
                    if (!btnInfo.link.isNullOrEmpty()) {
                        ServiceLocator.getService(IPluginLink::class.java).openLink(context, btnInfo.link!!)
                    }
                }
            }
            clickACallback?.call(btnInfo)
        }

        return view
    }

    /**
     * 请求进入游戏Dialog中的数据
     */
    fun requestStartGamePopup(
        gameCode: String,
        successCallback: SimpleHttp.ResponseCallback<StartGameDialogButtonResp>?,
        errorCallback: SimpleHttp.ErrorCallback?
    ) {
        // gameCode goes into the path, while the device id and ad platform index travel as request
        // params.
        val url = ApiUrls.buildUrl("/api/v2/start_game_popup/game_code/%s", gameCode)
        object : SimpleHttp.Request<StartGameDialogButtonResp>(url) {}
            .putParam("device_id", DevicesUtils.getDeviceId())
            .putParam("ads_platform_idx", AdPlatformHelper.getAdPlatformIndex())
            .setSuccessCallback(successCallback)
            .setErrorCallback { code, msg ->
                onStartGamePopupFail(errorCallback, code, msg)
            }
            .send()
    }

    /**
     * Forwards the failure without logging it, as onGameDownloadConfigFail also does.
     */
    private fun onStartGamePopupFail(
        errorCallback: SimpleHttp.ErrorCallback?,
        code: Int,
        msg: String?
    ) {
        errorCallback?.onError(code, msg)
    }

    /**
     * 请求游戏运行页弹窗资源
     */
    fun requestRunPagePopup(
        gameCode: String,
        successCallback: SimpleHttp.ResponseCallback<GameQuitResourceResponse>?,
        errorCallback: SimpleHttp.ErrorCallback?
    ) {
        val url = ApiUrls.buildUrl("/api/v2/games/%s/run_page_popup", gameCode)
        // A failure is logged by onQuitResourceFail, then passed on to errorCallback.
        object : SimpleHttp.Request<GameQuitResourceResponse>(url) {}
            .setSuccessCallback { resp ->
                onQuitResourceSuccess(successCallback, resp)
            }
            .setErrorCallback { code, msg ->
                onQuitResourceFail(this, code, msg)
                // The caller's error callback runs only after the warning has been logged.
                errorCallback?.onError(code, msg)
            }.send()
    }

    /**
     * Passes the response on unchanged; a null successCallback silently drops it.
     */
    private fun onQuitResourceSuccess(
        successCallback: SimpleHttp.ResponseCallback<GameQuitResourceResponse>?,
        resp: GameQuitResourceResponse
    ) {
        successCallback?.onSuccess(resp)
    }

    /**
     * Only logs; the error callback is not called here but by the request's error lambda.
     */
    private fun onQuitResourceFail(
        service: GamingService,
        code: Int,
        msg: String?
    ) {
        Logger.w(
            service.logTag,
            "get quit resource fail, code: $code, msg: $msg"
        )
    }

    /**
     * 按游戏code请求推荐直播间
     */
    fun requestRoomRecommendByGameCode(
        size: Int,
        gameCode: String,
        successCallback: SimpleHttp.ResponseCallback<ExitGameRecommendResp>?,
        errorCallback: SimpleHttp.ErrorCallback?
    ) {
        // size and gameCode are formatted into the query string itself rather than added with
        // putParam.
        val url =
            ApiUrls.buildUrl("/api/v2/live_rooms_recommend_by_game_code?size=%s&game_code=%s", size, gameCode)
        object : SimpleHttp.Request<ExitGameRecommendResp>(url) {}.setSuccessCallback { resp ->
            onExitRecommendSuccess(successCallback, resp)
        }.setErrorCallback { code, msg ->
            onRoomRecommendFail(this, errorCallback, code, msg)
        }.send()
    }

    private fun onExitRecommendSuccess(
        successCallback: SimpleHttp.ResponseCallback<ExitGameRecommendResp>?,
        resp: ExitGameRecommendResp
    ) {
        successCallback?.onSuccess(resp)
    }

    /**
     * Unlike onQuitResourceFail, this handler both logs and forwards the failure to errorCallback.
     */
    private fun onRoomRecommendFail(
        service: GamingService,
        errorCallback: SimpleHttp.ErrorCallback?,
        code: Int,
        msg: String?
    ) {
        Logger.w(
            service.logTag,
            "get room recommend by game code failed, code $code, msg $msg"
        )
        errorCallback?.onError(code, msg)
    }

    /**
     * 获取游戏下载配置
     */
    fun requestGameDownloadConfig(
        gameCode: String,
        downloadScene: Int,
        successCallback: SimpleHttp.ResponseCallback<GameDownloadConfigResp>?,
        errorCallback: SimpleHttp.ErrorCallback?
    ) {
        // downloadScene fills a %d, so gameCode "g1" with scene 2 gives
        // "/api/v2/game_download_config/g1?download_scene=2".
        val url =
            ApiUrls.buildUrl("/api/v2/game_download_config/%s?download_scene=%d", gameCode, downloadScene)
        object : SimpleHttp.Request<GameDownloadConfigResp>(url) {}.setSuccessCallback(successCallback)
            .setErrorCallback { code, msg -> onGameDownloadConfigFail(errorCallback, code, msg) }
            .send()
    }

    private fun onGameDownloadConfigFail(
        errorCallback: SimpleHttp.ErrorCallback?,
        code: Int,
        msg: String?
    ) {
        errorCallback?.onError(code, msg)
    }

    /**
     * 获取游戏退出等场景下的推荐信息
     *
     * @param scene 场景标识
     * @param gameCode 游戏code（可为空）
     */
    fun requestExitRecommendations(
        scene: String,
        gameCode: String?,
        successCallback: ((List<GameQuitRecommendInfo>) -> Unit)?,
        errorCallback: (() -> Unit)?
    ) {
        // The path is the login store's API prefix followed by "game_exit_recommendations", with
        // no format arguments.
        val url = ApiUrls.buildUrl(LoginStore.getApiPrefix() + "game_exit_recommendations")
        val request = object : SimpleHttp.Request<List<GameQuitRecommendInfo>>(url) {}.putParam("scene", scene)
        // scene is always sent, but game_code is added only when it is non-blank, so null, "" or "
        // " all leave it out.
        if (!gameCode.isNullOrBlank()) {
            request.putParam("game_code", gameCode)
        }
        request.setSuccessCallback { recommendInfos ->
            invokeRecommendCallback(successCallback, recommendInfos)
        }.setErrorCallback { code, msg ->
            onQuitRecommendFail(errorCallback, code, msg)
        }.send()
    }

    private fun invokeRecommendCallback(
        callback: ((List<GameQuitRecommendInfo>) -> Unit)?,
        list: List<GameQuitRecommendInfo>
    ) {
        callback?.invoke(list)
    }

    private fun onQuitRecommendFail(
        errorCallback: (() -> Unit)?,
        code: Int,
        msg: String?
    ) {
        // The code and message reach only the log; errorCallback is invoked with no arguments.
        Logger.e("GameQuitUtil", "get quit game recommend fail, code: $code, msg: $msg")
        errorCallback?.invoke()
    }

    /**
     * The progress bar, filling the frame with -1 (MATCH_PARENT), is added first, so the button
     * added later draws on top of it.
     */
    fun createDownloadView(context: Context, config: GameDownloadConfig): View {
        val viewGroup = FrameLayout(context)
        val progressBar = GameDownloadProgressBar(context)
        viewGroup.addView(progressBar, FrameLayout.LayoutParams(-1, -1))
        // The progress bar starts invisible; it only shows through when onProgress hides the
        // button.
        progressBar.visibility = View.INVISIBLE
        progressBar.setTextSize(config.textSize)
        progressBar.setTextTypeFace(config.typeface)
        progressBar.setRoundCornerRadius(config.cornerRadius)
        val button =
            Button(context, null, 0, R.style.CloudGameStyle_Button_Negative)
        // A non-clickable button does not consume taps, so they can reach handlers set on the
        // returned container.
        button.isClickable = false
        button.text = config.btnText
        button.textSize = config.textSize
        button.gravity = Gravity.CENTER
        button.typeface = config.typeface
        // -0x1 is the ARGB int 0xFFFFFFFF, opaque white.
        button.setTextColor(-0x1)
        button.background =
            setDrawableCornerRadius(getDrawable(R.drawable.bg_game_download_button), config.cornerRadius)
        button.setPadding(16.dpToPx(), 0, 16.dpToPx(), 0)
        viewGroup.addView(button)
        val url = config.downloadUrl
        // Download state and listeners are wired only for a non-empty downloadUrl; otherwise the
        // view stays a static button showing btnText.
        if (!url.isNullOrEmpty()) {
            val downloadService =
                ServiceLocator.getService("game", DownloadGameService::class.java)
            // Sets the first label: finished text (or the default open-game string when it is
            // empty) if already downloaded, a downloading label if a download is running, and
            // btnText otherwise.
            when {
                downloadService.isGameDownloaded(url) -> {
                    button.text = config.downloadFinishedText.ifEmpty(
                        getString(R.string.plugin_game_open_game)
                    )
                }
                ServiceLocator.getService("game", DownloadGameService::class.java).isDownloading(url) -> {
                    button.text = getString(R.string.plugin_game_downloading)
                }
            }
            // The listener captures progressBar, button and config, so it keeps updating this view
            // for as long as it stays registered.
            val listener = object : DownloadGameService.DownloadListener {
                override fun onStart() {
                    super.onStart()
                    progressBar.setText(getString(R.string.plugin_game_downloading))
                }

                override fun onError(progress: Int) {
                    super.onError(progress)
                    button.visibility = View.VISIBLE
                    // Only a progress value of 1 puts btnText back; any other value keeps the
                    // current label.
                    if (progress == 1) {
                        button.text = config.btnText
                    }
                    // After an error the progress bar tracks the url again and this same listener
                    // is registered again for it.
                    progressBar.trackDownload(url)
                    val listener: DownloadGameService.DownloadListener = this
                    val downloadGameService =
                        ServiceLocator.getService("game", DownloadGameService::class.java)
                    downloadGameService.addListener(url, listener)
                }

                // Hiding the button during progress lets the progress bar underneath show.
                override fun onProgress(progress: Int) {
                    super.onProgress(progress)
                    button.visibility = View.INVISIBLE
                }

                // On success the button returns with the finished label, falling back to the
                // open-game string when downloadFinishedText is empty.
                override fun onSuccess(path: String) {
                    super.onSuccess(path)
                    button.text = config.downloadFinishedText.ifEmpty(
                        getString(R.string.plugin_game_open_game)
                    )
                    button.visibility = View.VISIBLE
                }
            }
            // Tracking starts and the listener is added each time the view is attached, and
            // removed on detach, so a view that is no longer shown gets no download events.
            viewGroup.addOnAttachStateChangeListener(object :
                View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    progressBar.trackDownload(url)
                    ServiceLocator.getService(
                        "game", DownloadGameService::class.java
                    ).also {
                        it.addListener(url, listener)
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {
                    ServiceLocator.getService(
                        "game", DownloadGameService::class.java
                    ).removeListener(listener)
                }
            })
        }
        return viewGroup
    }
}
