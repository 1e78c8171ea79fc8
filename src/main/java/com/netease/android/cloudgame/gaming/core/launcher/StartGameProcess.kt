/*
 * Launches a cloud game by running a handler-backed state machine through check, ad, media-server,
 * queue, start and auto-pay states. Each state reports back through onAction with an integer
 * action and arguments. onAction picks a branch by the current state's type, usually shows a
 * dialog or toast, and feeds the user's answer back through sendMessage or transitionToState, or
 * stops the run with finishProcess. A running flag inside the state machine gates those three
 * calls, so start must come first, and calls made after the machine stops are dropped. The
 * Activity comes from onAttach, dialogs are shown only while it is alive, and destroy stops the
 * machine and unhooks the lifecycle.
 */
package com.netease.android.cloudgame.gaming.core.launcher

import ad.AdReporter
import android.app.Activity
import android.graphics.Point
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import app.verify.CaptchaService
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.api.game.model.StartGameVipGuideInfo
import com.netease.android.cloudgame.api.push.data.PushMessage as CancelQueueRequest
import com.netease.android.cloudgame.api.push.data.GameSessionInfo as DataGamesPlaying
import com.netease.android.cloudgame.api.push.data.DataQueueStatus
import com.netease.android.cloudgame.api.push.data.DestroyTicketRequest as StopGameRequest
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.CommonAlertDialog
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.gaming.GamingPlugin
import com.netease.android.cloudgame.gaming.core.GameResolution
import com.netease.android.cloudgame.gaming.core.GameResolutionUtil
import com.netease.android.cloudgame.gaming.core.TimeKeeping
import com.netease.android.cloudgame.gaming.data.GameDownloadConfigResp
import com.netease.android.cloudgame.gaming.data.StartGameDialogButtonResp
import com.netease.android.cloudgame.gaming.net.MediaServerResponse
import com.netease.android.cloudgame.gaming.service.GameNetworkService
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.gaming.service.GamingStatusService
import com.netease.android.cloudgame.gaming.view.dialog.ExchangeUltimateGameDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameBadNetworkDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameConfigTipsDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameConfirmDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameDemoPlayDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameLimitFreeDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameNoFreeTimeDialog
import com.netease.android.cloudgame.gaming.view.dialog.GameQueueResultDialog
import com.netease.android.cloudgame.gaming.view.dialog.UltimateGameDailyFreeTimeDialog
import com.netease.android.cloudgame.gaming.view.dialog.UltimateGameFreeTimeLeftDialog
import com.netease.android.cloudgame.gaming.view.dialog.UltimateGameVipActiveDialog
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.ChatSettings as GameOpenParams
import com.netease.android.cloudgame.plugin.export.data.HangUpQuitResp
import com.netease.android.cloudgame.plugin.export.data.TicketResponse
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.plugin.game.dialog.GameOpenWechatNotifyDialog
import com.netease.android.cloudgame.plugin.game.model.GameReservationResponse
import com.netease.android.cloudgame.plugin.game.service.DownloadGameService
import com.netease.android.cloudgame.plugin.game.service.GameFileManager
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.statemachine.AbstractProcess
import com.netease.android.cloudgame.utils.AppLauncher
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.getResText
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.nis.captcha.Captcha
import app.device.CustomizeSettings
import com.netease.android.cloudgame.network.LifecycleDispatcher
import fsm.IState
import fsm.State
import fsm.StateMachine
import gameres.R as GameR
import gamingres.R
import app.gamecheck.AutoPayState
import app.gamecheck.CheckGameState
import app.gamecheck.QueueGameState
import app.gamecheck.SelectMediaServerState
import app.gamecheck.ShowAdState
import app.gamecheck.StartGameState
import linktext.LinkTextHelper
import live.LiveRoomChecker
import app.res2.ServiceLocator
import logging.Logger
import org.json.JSONArray
import org.json.JSONObject
import qqgame.QQGameService
import releasable.Releasable
import app.report.ReportServiceHolder
import app.report.ReportService
import app.contract.GameDetailNavigator
import app.contract.GameLauncher
import app.contract.UserInfoService
import app.toast.ToastUtils
import kotlin.math.ceil

/**
 * gameCode is internal and mutable so the state classes can read it. source is passed unchanged
 * into reports, game-room opening and follow-up game launches.
 */
class StartGameProcess(
    lifecycleOwner: LifecycleOwner,
    internal var gameCode: String?,
    private var source: String?
) :
    AbstractProcess(lifecycleOwner), LifecycleListener {

    /**
     * Appending hashCode() lets log lines from two processes that are alive at once be told apart,
     * and the same string names the state machine.
     */
    internal val tag = "StartGameProcess_${hashCode()}"
    /**
     * Assigned only in onAttach. Most dialog paths check ActivityTracker.isAlive(activity) or null
     * before using it with !!, so actions that arrive before onAttach show nothing.
     */
    @Releasable
    private var activity: Activity? = null

    /**
     * Null until CheckGameState sends action 7 with the loaded GameInfo. Most dialog builders
     * return early while it is still null.
     */
    internal var gameInfo: GameInfo? = null

    // 加载进度
    @Releasable
    private var progressDialog: BaseDialog2? = null

    // 弱网
    @Releasable
    private var badNetworkDialog: BaseDialog2? = null

    // 排队结果
    @Releasable
    private var queueResultDialog: GameQueueResultDialog? = null

    // 确认是否游戏
    @Releasable
    private var confirmDialog: GameConfirmDialog? = null
    @Releasable
    private var limitFreeDialog: GameLimitFreeDialog? = null
    @Releasable
    private var dailyFreeTimeDialog: UltimateGameDailyFreeTimeDialog? = null
    @Releasable
    private var exchangeDialog: ExchangeUltimateGameDialog? = null
    @Releasable
    private var timeRemainDialog: GameDemoPlayDialog? = null

    @Releasable
    private var messageDialog: CommonAlertDialog? = null

    // 有选项的对话框
    @Releasable
    private var choiceDialog: CommonAlertDialog? = null

    // 提示
    @Releasable
    private var gameTipDialog: BaseDialog2? = null

    // 快速模式游戏
    @Releasable
    private var fastModeDialog: BaseDialog2? = null
    // 云电脑过期
    @Releasable
    var cloudPcExpireDialog: BaseDialog2? = null

    @Releasable
    private var checkboxDialog: BaseDialog2? = null
    @Releasable
    internal var configTipsDialog: GameConfigTipsDialog? = null
    @Releasable
    private var freeTimeLeftDialog: UltimateGameFreeTimeLeftDialog? = null
    @Releasable
    private var vipTimeDialog: UltimateGameVipActiveDialog? = null
    @Releasable
    private var tipsDialog: CommonAlertDialog? = null
    /**
     * Filled by putExtras and by selectRegions (manual_select). enqueueGame copies open_type and
     * open_content from here into the queue request.
     */
    private var extras: HashMap<String, Any> = HashMap()

    /**
     * Created once in initStates, which init runs, so each of these six fields is non-null after
     * construction.
     */
    private var checkGameState: CheckGameState? = null
    private var showAdState: ShowAdState? = null
    private var selectMediaServerState: SelectMediaServerState? = null
    private var queueGameState: QueueGameState? = null
    private var startGameState: StartGameState? = null
    private var autoPayState: AutoPayState? = null

    // 游戏进程动作过滤
    interface ActionFilter {
        fun intercept(action: Int, vararg args: Any?): Boolean
    }

    private var actionFilter: ActionFilter? = null

    /**
     * Starts from the application's screen size. onAttach replaces it with the game resolution for
     * the Activity, and enqueueGame locks the game resolution against this value.
     */
    private var screenSize: Point = ScreenUtils.getScreenSize(CGApp.getApplication())

    private val stateMachine = object : StateMachine(tag, CGApp.getHandler()) {
        // The flag is @Volatile because it is read from outside the handler thread. It is true
        // from start() until the halting or quitting callback, and isRunning() exposes it to the
        // process's gating checks.
        @Volatile
        private var running: Boolean = false

        fun isRunning() = running

        override fun onHalting() {
            super.onHalting()
            running = false
            Logger.log(this@StartGameProcess.tag, "onHalt")
        }

        override fun onQuitting() {
            super.onQuitting()
            running = false
            Logger.log(this@StartGameProcess.tag, "onQuit")
        }

        // The flag is set only after super.start() returns, so a sendMessage issued inside start
        // itself would still be dropped.
        override fun start() {
            super.start()
            running = true
        }
    }

    /**
     * The process observes its LifecycleOwner so that ON_DESTROY reaches onDestroy. The states are
     * built here, so the machine is ready before start() is called.
     */
    init {
        lifecycleOwner.lifecycle.addObserver(this)
        Logger.log(tag, "game code: $gameCode")
        initStates()
    }

    /**
     * Each state is registered twice, once in the AbstractProcess map (used by transitionToState
     * lookups) and once in the state machine via the registerState override. CheckGameState is the
     * initial state.
     */
    private fun initStates() {
        checkGameState = CheckGameState(this)
        showAdState = ShowAdState(this)
        selectMediaServerState = SelectMediaServerState(this)
        queueGameState = QueueGameState(this)
        startGameState = StartGameState(this)
        autoPayState = AutoPayState(this)

        registerState(CheckGameState::class.java, checkGameState!!)
        registerState(ShowAdState::class.java, showAdState!!)
        registerState(SelectMediaServerState::class.java, selectMediaServerState!!)
        registerState(QueueGameState::class.java, queueGameState!!)
        registerState(StartGameState::class.java, startGameState!!)
        registerState(AutoPayState::class.java, autoPayState!!)

        stateMachine.setDbg(true)
        stateMachine.setInitialState(checkGameState)
        LifecycleBinder.register(this)

        // At this point in init gameInfo is still null, so the timing run is keyed by the
        // constructor's gameCode, possibly null.
        val curCode = this.gameCode ?: gameInfo?.gameCode
        TimeKeeping.start(curCode)
    }

    /**
     * States call this with an action number. The when over the current state's type handles
     * actions that belong to that state, so an action that arrives while another state is current
     * falls through. Actions 13 and 41 are then handled for any state at the bottom, unless a
     * branch above has already returned.
     */
    override fun onAction(action: Int, vararg args: Any?) {
        val state = getCurrentState()
        Logger.log(tag, "onAction $action, currentState ${state?.getName()}")
        when (state) {
            is CheckGameState -> when (action) {
                // The UserInfoService permission check runs only with an attached Activity. Its
                // result goes to onAgeCheckResult, which restarts the check or ends the run.
                2 -> {
                    activity?.also { act ->
                        ServiceLocator.getService(UserInfoService::class.java)
                            .checkPermission(act) { onAgeCheckResult(it) }
                    }
                }
                3 -> showGameConflictDialog(args[0] as DataGamesPlaying)
                4 -> showGameConflictDialog(args[0] as DataQueueStatus)
                // A StopGameRequest is pushed before message 2 is sent; the push and the message
                // are not ordered any further.
                5 -> {
                    ServiceLocator.getService("push", IUIPushService::class.java)
                        .startPush(StopGameRequest().toString())
                    sendMessage(2)
                }
                // This is where gameInfo is stored for the rest of the process. type is reported
                // as 1 when the game's open action differs from the default one, for example a
                // non-default value gives type 1 and a missing value (treated as "") gives 0
                // unless the default is also "".
                7 -> {
                    gameInfo = args[0] as GameInfo
                    val reportMap = HashMap<String, Any>()
                    reportMap["game_code"] = gameCode.orEmpty()
                    reportMap["from"] = source.orEmpty()
                    reportMap["type"] =
                        if ((gameInfo?.gameOpenAction ?: "") != ConstantsGame.OpenAction.getDefault()) 1 else 0
                    reportMap["game_open_action_game_code"] = gameInfo?.gameOpenActionGameCode ?: ""
                    ReportService.getReporter().report("startgame", reportMap)
                }
                // If gameInfo is null, the method returns without showing anything or finishing.
                // The dialog needs an attached Activity as well.
                14 -> {
                    Logger.log(tag, "no free time, gameCode ${gameInfo?.gameCode}")
                    if (gameInfo == null) return
                    val act = activity
                    if (act != null) {
                        GameNoFreeTimeDialog(gameInfo!!, act).show()
                    }
                }
                // Each argument falls back to the loaded gameInfo when it is absent or not a
                // String. args must still hold at least two entries, or args[1] throws. Nothing
                // happens unless the Activity is an AppCompatActivity.
                15 -> {
                    val act = activity as? AppCompatActivity
                    if (act != null) {
                        val params = GameOpenParams()
                        params.setChannel(args[0] as? String ?: gameInfo?.gameOpenAction)
                        params.setExtraInfo(args[1] as? String ?: gameInfo?.gameOpenActionGameCode)
                        params.setEnabled(gameInfo?.isSkipDetailPage() ?: false)
                        params.setRetryCount(gameInfo?.openType ?: 0)
                        params.setTitle(gameInfo?.openContent)
                        ServiceLocator.getService(GameLauncher::class.java)
                            .openGameRoom(act, gameCode, params, source)
                    }
                }
                16 -> ToastUtils.showToastRes(R.string.gaming_queue_cancelled)
                17 -> showGameTipDialog()
                // The negative button ends the process. The positive button runs
                // onQuitHangUpClick, which asks to quit the hang-up session for the current game.
                18 -> {
                    showChoiceDialog("", getResString(R.string.gaming_hang_up_content),
                        getResString(R.string.gaming_hang_up_cancel), getResString(R.string.gaming_start_game),
                        View.OnClickListener { onDialogCancelClick(it) },
                        View.OnClickListener { onQuitHangUpClick() })
                }
                19 -> {
                    showCloudPcExpireDialog(args[0] as Boolean, args[1] as Boolean, args[2] as String)
                }
                20 -> {
                    showGameConfirmDialog(
                        args[0] as? StartGameDialogButtonResp,
                        args[1] as? GameDownloadConfigResp
                    )
                }
                // size and minutes each add their own sentence only when positive. Example: 90
                // seconds gives ceil(90/60.0) = ceil(1.5) = 2 minutes, and a size of 0 leaves the
                // size segment empty. The second button sends message 3 with the skip update
                // choice.
                21 -> {
                    val size = gameInfo?.getUpdatingInfo()?.getSize() ?: 0
                    val seconds = gameInfo?.getUpdatingInfo()?.getDurationAsSeconds()
                    val minutes = ceil((seconds ?: 0) / 60.0f).toInt()
                    val content = formatResString(
                        R.string.gaming_update_content,
                        if (size > 0) formatResString(R.string.gaming_update_size, size) else "",
                        if (minutes > 0) formatResString(R.string.gaming_update_minutes, minutes) else ""
                    )
                    showChoiceDialog(getResString(R.string.gaming_update_title), content,
                        getResString(R.string.gaming_update_remind), getResString(R.string.gaming_start_game),
                        View.OnClickListener { onGameUpdateRemindClick(it) },
                        View.OnClickListener { sendMessage(3, ConstantsGame.UpdateChoice.getSkip()) })
                }
                22 -> ToastUtils.showIconToastRes(R.string.gaming_start_toast)
                23 -> showFastModeDialog()
                // When the URL is null or empty, the reservation is requested and the process
                // finishes at once, so onReserveResult may run after the machine has stopped. It
                // uses only the activity field. When a URL is present it is opened and the process
                // also finishes.
                24 -> {
                    val url = args[0] as? String
                    Logger.log(tag, "open reservation url $url")
                    if (url.isNullOrEmpty()) {
                        ServiceLocator.getService("game", GameService::class.java)
                            .requestReservation(gameInfo?.gameCode ?: "") { onReserveResult(it) }
                        finishProcess()
                        return
                    }
                    activity?.also { act -> LinkOpener.open(act, url) }
                    finishProcess()
                }
                // The blocked message is HTML from resources, and the run always stops after it.
                25 -> {
                    showSimpleDialog(Html.fromHtml(getResString(R.string.gaming_start_blocked)))
                    finishProcess()
                }
                // needNext is true only if the game needs real-name checking, the account is not
                // already flagged as verified, and either the game forces it or the prompt has
                // never been shown. Example: needed, unverified, not forced and already shown
                // gives false, so the code goes straight to checkUserAge.
                26 -> {
                    if (actionFilter?.intercept(action) == true) {
                        sendMessage(2)
                        return
                    }
                    val gInfo = gameInfo ?: return
                    Logger.log(tag, "needRealName: ${gInfo.isNeedRealname()}, forceRealName: ${gInfo.isForceRealname()}")

                    // 需要实名认证且尚未实名
                    var needNext = gInfo.isNeedRealname() && !ServiceLocator.getService(UserInfoService::class.java)
                        .saveAccountFlag(AccountKey.HAS_REALNAME, false)
                    // 后台配置强制实名 OR 用户还没被拉起过实名认证提示框
                    needNext = needNext && (gInfo.isForceRealname() || !ServiceLocator.getService(UserInfoService::class.java)
                        .saveAccountFlag(AccountKey.HAS_SHOW_OPEN_GAME_REALNAME_DIALOG, false))
                    if (needNext) {
                        val act = activity ?: return
                        // The "shown" flag is stored before the real-name screen opens, so a later
                        // launch of an unforced game skips the prompt even if this one is
                        // abandoned. A failed check continues only when the game does not force
                        // verification.
                        ServiceLocator.getService(UserInfoService::class.java)
                            .saveAccountBoolean(AccountKey.HAS_SHOW_OPEN_GAME_REALNAME_DIALOG, true)
                        ServiceLocator.getService(
                            "account",
                            IAccountService::class.java
                        ).checkRealName(act,
                            IAccountService.RealNameScene.SCENE_OPEN_GAME,
                            gameCode) { success ->
                            if (success || !gInfo.isForceRealname()) {
                                checkUserAge(gInfo)
                            } else {
                                finishProcess()
                            }
                        }
                    } else {
                        checkUserAge(gInfo)
                    }
                }
                30 -> {
                    showHighGamePowerDialog()
                }
                // Limited-time games send one tracking event before the remaining-time dialog.
                // Either argument may be missing or mistyped and is passed on as null.
                31 -> {
                    if (gameInfo?.isLimitTime() == true) {
                        val reportMap = HashMap<String, Any>()
                        reportMap["gamecode"] = gameCode ?: ""
                        reportMap["source"] = source ?: ""
                        ReportServiceHolder.getReporter().track("limited_time_game", reportMap)
                    }
                    showMobileRemainDialog(
                        args[0] as? TrialGameRemainResp,
                        args[1] as? GameDownloadConfigResp
                    )
                }
                // Here the positive button changes quality (onChangeQualityClick) and the negative
                // button only ends the process.
                33 -> {
                    showChoiceDialog("", Html.fromHtml(getResString(R.string.gaming_quality_content)),
                        getResString(R.string.gaming_quality_change), getResString(R.string.gaming_quality_cancel),
                        View.OnClickListener { onChangeQualityClick() },
                        View.OnClickListener { onCloseClick(it) })
                }
                // The download event is tracked before any checks, even if the arguments or the
                // Activity are missing. A file already on disk is launched when its package has a
                // launch intent and installed otherwise, and no dialog is shown.
                35 -> {
                    val reportMap = HashMap<String, Any>()
                    reportMap["gamecode"] = gameCode ?: ""
                    reportMap["source"] = source ?: ""
                    ReportServiceHolder.getReporter().track("download", reportMap)
                    val info = args[0] as? GameInfo.GameDownloadInfo
                    if (info != null && activity != null) {
                        Logger.log(tag, "download action ${info.getAction()}, tip ${info.getText()}, url ${info.url}")
                        if (!info.url.isNullOrEmpty()) {
                            if (GameFileManager.isDownloaded(info.url!!)) {
                                if (AppLauncher.hasLaunchIntent(info.packageName)) {
                                    AppLauncher.launchApp(info.packageName ?: "")
                                } else {
                                    AppLauncher.installApk(GameFileManager.finalFile(info.url!!), CGApp.getApplication())
                                }
                                return
                            }
                            // A non-empty tip text asks first, and its button starts the same
                            // download that runs directly when there is no text. Links inside the
                            // tip are opened through IPluginLink.
                            if (info.getAction() == ConstantsGame.DownloadAction.getDownload()) {
                                if (!info.getText().isNullOrEmpty()) {
                                    DialogHelper.createMessageAlert(
                                        activity!!,
                                        info.getText() ?: "",
                                        getResString(GameR.string.game_download),
                                        View.OnClickListener { onDownloadClick(info) },
                                        object : LinkTextHelper.LinkClickListener {
                                            override fun onLinkClick(view: View, url: String) {
                                                ServiceLocator.getService(IPluginLink::class.java)
                                                    .openLink(activity!!, url)
                                            }
                                        })
                                        .show()
                                } else {
                                    ServiceLocator.getService("game", DownloadGameService::class.java)
                                        .startGameDownload(info.url, gameCode ?: "", info.packageName)
                                }
                            } else if (info.getAction() == ConstantsGame.DownloadAction.getDetail()) {
                                // The detail action relies on gameInfo being non-null (!!) and
                                // opens the detail page with the DOWNLOAD_GAME scene.
                                ServiceLocator.getService(GameDetailNavigator::class.java).jumpToGameDetail(
                                    activity!!, gameInfo!!.gameCode,
                                    ActivityExtra.GameDetailActivity.SceneValue.DOWNLOAD_GAME.name, null
                                )
                            }
                        }
                    }
                }
                36 -> {
                    showTimeRemainDialog(args[0] as? TrialGameRemainResp)
                }
                37 -> {
                    showUltimateGameLimitDialog()
                }
                38 -> {
                    showTimeLeftDialog(args[0] as? TrialGameRemainResp)
                }
                39 -> {
                    showTimeVipDialog(args[0] as? TrialGameRemainResp)
                }
                42 -> {
                    showDailyFreeTimeDialog(args[0] as? TrialGameRemainResp)
                }
                45 -> {
                    showExchangeUltimateGameDialog(
                        args[0] as StartGameVipGuideInfo,
                        args[1] as? TrialGameRemainResp
                    )
                }
            }
            is SelectMediaServerState -> when (action) {
                // Error 9020 goes through reportError, which skips codes treated as special. With
                // at least two arguments the server list and selected index build the network
                // dialog; otherwise a plain message is shown. The run stops in both cases, and the
                // network dialog can start it again.
                8 -> {
                    reportError(9020)
                    progressDialog?.dismiss()
                    if (args.size >= 2) {
                        @Suppress("UNCHECKED_CAST")
                        showBadNetworkDialog(args[0] as? List<MediaServerResponse>, args[1] as Int)
                    } else {
                        showSimpleDialog(getResString(R.string.gaming_bad_network_content))
                    }
                    finishProcess()
                }
                // args[0] is the progress value and args[1] the subtitle; see showLoadingDialog
                // for how progress is kept from going backwards.
                9 -> showLoadingDialog(args[0] as Int, args[1] as CharSequence)
                11 -> handleTicketError(args[0] as Int, args[1] as? String, args[2] as? JSONObject)
                32 -> showCheckboxDialog()
                40 -> showRetryDialog()
            }
            is QueueGameState -> if (action == 12) {
                // Queue results are shown only while the Activity is alive. forceShow bypasses the
                // ActionFilter, and otherwise a filter returning true hides the dialog.
                val queueStatus = args[0] as DataQueueStatus
                if (ActivityTracker.isAlive(activity)) {
                    if (!queueStatus.forceShow) {
                        if (actionFilter?.intercept(action) == true) {
                            Logger.log(tag, "ignore show queue result")
                        } else {
                            showQueueDialog(queueStatus)
                        }
                    } else {
                        showQueueDialog(queueStatus)
                    }
                }
            }
            is StartGameState -> if (action == 10) {
                // The loading dialog is closed and the process finishes whether or not the
                // Activity is still alive to take the ticket.
                progressDialog?.dismiss()
                if (ActivityTracker.isAlive(activity)) {
                    val ticket = args[0] as TicketResponse
                    // A ticket whose platform equals the special platform string goes to the
                    // QQGameService start call. Any other ticket stops that service first and is
                    // launched through StartGameLauncher.
                    if (ticket.platform == "qq-game") {
                        ServiceLocator.getService(QQGameService::class.java)
                            .startQQGame(activity!!, ticket.qqGameInfo)
                    } else {
                        ServiceLocator.getService(QQGameService::class.java).stopQQGame()
                        StartGameLauncher.startGame(activity!!, ticket)
                    }
                }
                finishProcess()
            }
            is ShowAdState -> {
                // Inside a live room the ad is skipped: the machine moves back to CheckGameState
                // and message 7 resumes checking. Otherwise the reward-video ad is requested with
                // args[0]. A dead Activity ends the run.
                if (action == 27) {
                    if (ActivityTracker.isAlive(activity)) {
                        if (LiveRoomChecker.isInLiveRoom(activity)) {
                            Logger.log(tag, "ignore show ad in LiveRoom UI")
                            transitionToState(CheckGameState::class.java)
                            sendMessage(7)
                        } else {
                            ServiceLocator.getService("ad", AdReporter::class.java)
                                .checkAndShowRewardVideoAd(activity!!, args[0] as String, null)
                        }
                    } else {
                        finishProcess()
                    }
                } else if (action == 29) {
                    // The ad result continues the launch only when its game code matches the
                    // loaded game; any other code, or a null gameInfo, ends the process.
                    if (gameInfo?.gameCode == args[0] as String) {
                        transitionToState(CheckGameState::class.java)
                        sendMessage(7)
                    } else {
                        finishProcess()
                    }
                }
            }
            is AutoPayState -> {
                // Action 43 opens the signing web page with args[0] as game type while the
                // Activity is alive, and ends the run otherwise. Action 44 returns to
                // CheckGameState and resumes with message 7.
                if (action == 43) {
                    if (ActivityTracker.isAlive(activity)) {
                        Logger.log(tag, "jump ali sign")
                        activity?.also { act ->
                            WebViewLauncher.openFormattedUrl(act, "#/alisign?game_type=%s", args[0] as? String)
                        }
                    } else {
                        finishProcess()
                    }
                } else if (action == 44) {
                    transitionToState(CheckGameState::class.java)
                    sendMessage(7)
                }
            }
        }
        // These two actions are handled the same way whatever the current state is.
        when (action) {
            13 -> {
                showSimpleDialog(args[0] as CharSequence)
            }
            41 -> {
                handleErrorCode(args[0] as Int, args[1] as? String)
            }
        }
    }

    /**
     * The current state is read from the state machine and not from the AbstractProcess map.
     */
    override fun getCurrentState(): IState? {
        return stateMachine.getCurrentState()
    }

    /**
     * The base class keeps the class-to-state map used by transitionToState, and the machine needs
     * the same instance added so it can enter it.
     */
    override fun registerState(stateClass: Class<out State>, state: State) {
        super.registerState(stateClass, state)
        stateMachine.addState(state)
    }

    fun isRunning(): Boolean {
        Logger.log(tag, "isRunning ${stateMachine.isRunning()}")
        return stateMachine.isRunning()
    }

    /**
     * Messages sent before start() or after the machine has halted or quit are logged and then
     * dropped.
     */
    override fun sendMessage(what: Int, obj: Any?, delay: Int) {
        Logger.log(tag, "sendMessage msg $what")
        if (!isRunning()) return
        stateMachine.sendMessage(what, obj, delay)
    }

    /**
     * The target is looked up by class in the map filled by registerState. Like sendMessage, it
     * does nothing while the machine is not running.
     */
    override fun transitionToState(stateClass: Class<out State>) {
        Logger.log(tag, "transitionToState ${stateClass.simpleName}")
        if (!isRunning()) return
        stateMachine.transitionTo(getStates()[stateClass] as IState?)
    }

    /**
     * The running guard makes a second call a no-op once the machine has stopped, so timing is
     * finished at most once per run. Many dialog listeners rely on this and call it freely.
     */
    override fun finishProcess() {
        Logger.log(tag, "cur state: ${stateMachine.getCurrentState()}")
        if (!isRunning()) return
        TimeKeeping.markStage("launcher_end")
        TimeKeeping.finish()
        stateMachine.quit()
    }

    override fun onShow() { }

    /**
     * This LifecycleListener callback is treated as a network disconnect: it shows a short toast
     * and then tears the process down completely.
     */
    override fun onRefresh() {
        Logger.log(tag, "onNetworkDisconnected")
        ToastUtils.showToastTextDuration(getResString(R.string.gaming_network_disconnected), 1)
        destroy()
    }

    override fun onHide() { }

    /**
     * Bound to the owner's ON_DESTROY through the observer added in init.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Logger.log(tag, "onDestroy, ${getLifecycleOwner()}")
        destroy()
    }

    /**
     * A call while running is ignored and keeps the old filter. The machine must be started before
     * message 1 is sent, because sendMessage drops messages while it is not running. The
     * bad-network dialog calls this again to restart after a run has ended.
     */
    fun start(filter: ActionFilter?) {
        Logger.log(tag, "start, ${stateMachine.isRunning()}")
        if (stateMachine.isRunning()) return
        this.actionFilter = filter
        stateMachine.start()
        sendMessage(1, gameCode)
    }

    /**
     * Unlike finishProcess this does not check the running flag: it always calls quitNow, unbinds
     * from LifecycleBinder and clears the lifecycle owner. Later calls that need
     * getLifecycleOwner() then see null.
     */
    fun destroy() {
        Logger.log(tag, "destroy")
        onDetach()
        actionFilter = null

        stateMachine.quitNow()
        LifecycleBinder.unregister(this)

        getLifecycleOwner()?.lifecycle?.removeObserver(this)
        setLifecycleOwner(null)
    }

    /**
     * call when Activity is onAttach
     */
    fun onAttach(act: Activity) {
        activity = act
        Logger.log(tag, "onAttach, $act")
        // The screen size is recomputed for the newly attached Activity and passed to
        // SelectMediaServerState, so server selection and enqueueGame use the same resolution.
        val newSize = GameResolution.getGameResolution(act)
        screenSize = newSize
        selectMediaServerState?.setScreenSize(newSize)
    }

    /**
     * call when Activity is onDetach
     */
    fun onDetach() {
        // Only the dialogs listed here are dismissed. The Activity reference itself is kept until
        // onAttach replaces it.
        Logger.log(tag, "onDetach, $activity")

        progressDialog?.dismiss()
        badNetworkDialog?.dismiss()
        queueResultDialog?.dismiss()
        confirmDialog?.dismiss()
        limitFreeDialog?.dismiss()
        messageDialog?.dismiss()
        choiceDialog?.dismiss()
        gameTipDialog?.dismiss()
        fastModeDialog?.dismiss()
        cloudPcExpireDialog?.dismiss()
        checkboxDialog?.dismiss()
        configTipsDialog?.dismiss()
        freeTimeLeftDialog?.dismiss()
        vipTimeDialog?.dismiss()
        LifecycleDispatcher.release(this)
    }

    /**
     * Codes that SimpleHttp marks as special are not reported. Every other code is sent as a
     * metric tagged with the game code and the start_game scene.
     */
    fun reportError(code: Int) {
        if (SimpleHttp.ErrorCodes.isSpecialErrorCode(code)) return
        ReportServiceHolder.getReporter().metricReport(
            code, mapOf(
                "game_code" to (gameCode ?: ""),
                "scene" to "start_game"
            )
        )
    }

    /**
     * A null map is ignored. The incoming map, not the merged extras, is forwarded, and the !!
     * holds because init always creates selectMediaServerState.
     */
    fun putExtras(map: Map<String, Any>?) {
        if (map != null) {
            extras.putAll(map)
            selectMediaServerState!!.setRequestParams(map)
        }
    }

    fun getActionFilter(): ActionFilter? {
        return actionFilter
    }

    /**
     * A null project id is looked up as the empty string.
     */
    fun getSpeedTestResult(projectId: String?): FloatArray? {
        return selectMediaServerState?.getScoresForRegion(projectId ?: "")
    }

    /**
     * A request with an empty game code or region does nothing. That includes the switch-dialog
     * case where one region list was empty and the region reference stayed "".
     */
    private fun enqueueGame(gameCode: String?, gameType: String?, region: String?) {
        Logger.log(tag, "enqueueGame gameCode $gameCode, gameType $gameType, region $region, gameResolution $screenSize")

        if (gameCode.isNullOrEmpty()
            || region.isNullOrEmpty()
        ) {
            return
        }
        // The machine is moved to QueueGameState before message 11 carries the queue request.
        transitionToState(QueueGameState::class.java)
        val params = JSONObject()
        params.put("gameCode", gameCode)
        params.put("region", region)
        // The resolution is locked for this game and type against the current screenSize. A null
        // gameType is passed as "".
        val gameResolution = GameResolutionUtil.lockResolution(gameCode, gameType ?: "", screenSize)
        params.put("width", gameResolution.x)
        params.put("height", gameResolution.y)
        // 拉起方式
        if (extras.containsKey("open_type")) {
            params.put("open_type", extras["open_type"])
        }
        // 拉起渠道
        if (extras.containsKey("open_content")) {
            params.put("open_content", extras["open_content"])
        }
        sendMessage(11, params)
    }

    /**
     * manual_select is recorded and all extras are pushed to SelectMediaServerState before message
     * 10 asks for a ticket. The params restrict the request to the one chosen region.
     */
    private fun selectRegions(selectRegions: String?) {
        if (selectRegions.isNullOrEmpty()) return
        extras["manual_select"] = "true"
        selectMediaServerState?.setRequestParams(extras)
        val params = JSONObject()
        params.put("select_regions", JSONArray(listOf(selectRegions)))
        sendMessage(10, params)
    }

    /**
     * The result is ignored if the machine has already left CheckGameState. A pass re-enters
     * CheckGameState and restarts checking with message 1; a failure ends the run.
     */
    private fun onAgeCheckResult(passed: Boolean) {
        if (getCurrentState() is CheckGameState) {
            if (passed) {
                transitionToState(CheckGameState::class.java)
                sendMessage(1, gameInfo?.gameCode)
            } else {
                finishProcess()
            }
        }
    }

    /**
     * A game with an underage limit and an account not flagged adult ends the run. The notice and
     * report happen only if an Activity is attached. Otherwise message 2 continues the launch.
     */
    private fun checkUserAge(game: GameInfo) {
        Logger.log(tag, "game under age limit: ${game.isUnderageLimit()}")
        if (game.isUnderageLimit() && !ServiceLocator.getService(UserInfoService::class.java)
                .saveAccountFlag(AccountKey.IS_ADULT, false)) {
            activity?.also { act ->
                DialogHelper.createTitleAlert(
                    act, "",
                    CustomizeSettings.getStringOrDefault(
                        "realname",
                        "room_open_game_underage_toast",
                        getResString(R.string.gaming_underage_tip)
                    ),
                    getResString(R.string.common_known),
                    null, null
                ).show()
                val reportMap = HashMap<String, Any>()
                reportMap["from"] = game.gameCode ?: ""
                ReportService.getReporter().track("verified_banned_under18", reportMap)
            }
            finishProcess()
        } else {
            sendMessage(2)
        }
    }

    /**
     * Any previous confirm dialog is dismissed first, so only one is shown at a time. Confirming
     * sends message 7, and cancelling ends the run. The cancel listener is attached after show().
     */
    private fun showGameConfirmDialog(
        buttonResp: StartGameDialogButtonResp?,
        configResp: GameDownloadConfigResp?
    ) {
        if (!ActivityTracker.isAlive(activity)) return
        confirmDialog?.dismiss()
        val gameInfo = gameInfo ?: return
        confirmDialog = GameConfirmDialog(activity!!, gameInfo)
            .apply {
                startDialogButtonResp = buttonResp
                downloadConfigResp = configResp
                confirmCallback = Callback {
                    this@StartGameProcess.sendMessage(7)
                }
                show()
                setOnCancelListener { finishProcess() }
            }
    }

    /**
     * fastestRegion and fastQueueRegionRef default to "" and take the first entry of regions and
     * queue_out_regions. Example: regions ["a"] and queue_out_regions ["b"] give "a" and "b".
     */
    private fun handleTicketError(code: Int, msg: String?, data: JSONObject?) {
        Logger.log(tag, "handleTicketError code $code, msg $msg, data $data")
        var fastestRegion = ""
        var fastQueueRegionRef = ""

        val regions = data?.optJSONArray("regions")
        val otherRegions = data?.optJSONArray("queue_out_regions")
        if ((regions?.length() ?: 0) > 0) fastestRegion = regions!!.getString(0)
        if ((otherRegions?.length() ?: 0) > 0) fastQueueRegionRef = otherRegions!!.getString(0)

        when (code) {
            // Codes 1124 and 3200 bring up a captcha. Its validation string is kept in the
            // callback object until onClose.
            1124, 3200 -> {
                val act = activity
                if (act != null) {
                    ServiceLocator.getService("yidun", CaptchaService::class.java).showCaptcha(act,
                        object : CaptchaService.CaptchaCallback {
                            private var validateStr: String? = null
                            // A failed validation stores "" so onClose never forwards a stale
                            // string.
                            override fun onValidated(ret: Boolean, validateStr: String?) {
                                this.validateStr = if (!ret) "" else validateStr
                            }

                            // Only a close after successful verification retries the ticket with
                            // message 10 and the validation string. Any other close, or an error,
                            // dismisses loading and ends the run. The error path also shows a
                            // toast and returns true.
                            override fun onClose(closeType: Captcha.CloseType) {
                                if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                                    val params = JSONObject()
                                    params.put("yidun_validate_str", validateStr)
                                    this@StartGameProcess.sendMessage(10, params)
                                } else {
                                    progressDialog?.dismiss()
                                    finishProcess()
                                }
                            }

                            override fun onError(code: Int, msg: String?): Boolean {
                                progressDialog?.dismiss()
                                finishProcess()
                                ToastUtils.showToastRes(R.string.gaming_captcha_failed)
                                return true
                            }
                        })
                }
            }
            // When the two regions differ, the user picks one and it is queued directly through
            // enqueueGame. Equal and empty regions show a no-region toast and stop. Equal
            // non-empty regions queue straight away; for example both lists starting with "a"
            // enqueue "a".
            1209 -> {
                progressDialog?.dismiss()
                if (fastestRegion != fastQueueRegionRef) {
                    val bestSpeedRegionName = data?.optString("fastest_region")
                    val fastQueueRegionName = data?.optString("fastest_queue_out_region")
                    showRegionSwitchDialog(
                        bestSpeedRegionName, View.OnClickListener {
                            enqueueGame(gameInfo?.gameCode, gameInfo?.gameType, fastestRegion)
                        },
                        fastQueueRegionName, View.OnClickListener {
                            enqueueGame(gameInfo?.gameCode, gameInfo?.gameType, fastQueueRegionRef)
                        }
                    )
                    return
                }
                if (fastestRegion == "") {
                    ToastUtils.showToastTextDuration(getResString(R.string.gaming_no_region), 1)
                    finishProcess()
                    return
                }
                enqueueGame(gameInfo?.gameCode, gameInfo?.gameType, fastestRegion)
            }
            // For games that are neither cloud PC nor tagged sharepc, the server message is
            // toasted. Otherwise the run ends silently. Loading is dismissed either way.
            1234 -> {
                if (!ConstantsGame.CloudPc.isCloudPc(gameInfo?.gameCode)
                    && !gameInfo?.tags.orEmpty().contains("sharepc")) {
                    progressDialog?.dismiss()
                    ToastUtils.showToastText(msg)
                    finishProcess()
                    return
                }
                progressDialog?.dismiss()
                finishProcess()
            }
            // Error 1250 clears the stored user quality before the toast, so the next launch does
            // not reuse it.
            1250 -> {
                ServiceLocator.getService("gaming", GameNetworkService::class.java).clearUserQuality()
                progressDialog?.dismiss()
                ToastUtils.showToastText(msg)
                finishProcess()
            }
            // Like 1209, but a choice goes through selectRegions and requests a new ticket for
            // that region instead of queueing directly. When the regions are equal, the server
            // message is toasted and the run ends.
            1269 -> {
                progressDialog?.dismiss()
                if (fastestRegion != fastQueueRegionRef) {
                    val bestSpeedRegionName = data?.optString("fastest_region")
                    val fastQueueRegionName = data?.optString("fastest_queue_out_region")
                    showRegionSwitchDialog(
                        bestSpeedRegionName, View.OnClickListener {
                            selectRegions(fastestRegion)
                        },
                        fastQueueRegionName, View.OnClickListener {
                            selectRegions(fastQueueRegionRef)
                        }
                    )
                    return
                }
                progressDialog?.dismiss()
                ToastUtils.showToastText(msg)
                finishProcess()
            }
            // The reset offer appears only for cloud-PC games with an attached Activity. The
            // process finishes right after the dialog is shown, and the dialog's button still
            // opens the reset page afterwards.
            1279 -> {
                if (ConstantsGame.CloudPc.isCloudPc(gameInfo?.gameCode)) {
                    val act = activity
                    if (act != null) {
                        showChoiceDialog(getResString(R.string.gaming_cloud_pc_reset_title),
                            getResString(R.string.gaming_cloud_pc_reset_content),
                            getResString(R.string.gaming_cloud_pc_reset_confirm),
                            getResString(R.string.common_known),
                            View.OnClickListener { WebViewLauncher.openFormattedUrl(act, "#/resetcloudpc") }, null)
                    }
                }
                progressDialog?.dismiss()
                finishProcess()
            }
            // The pay dialog is shown and the process finishes at once; the dialog's button still
            // opens the mobile pay page.
            1413 -> {
                progressDialog?.dismiss()
                showChoiceDialog(getResString(R.string.gaming_mobile_pay_title),
                    getResString(R.string.gaming_mobile_pay_content),
                    getResString(R.string.gaming_go_pay),
                    getResString(R.string.common_cancel),
                    View.OnClickListener {
                        activity?.also { act ->
                            WebViewLauncher.openFormattedUrl(
                                act,
                                "#/pay?paytype=%s", "mobile"
                            )
                        }
                    },
                    null)
                finishProcess()
            }
            else -> {
                progressDialog?.dismiss()
                ToastUtils.showToastText(msg)
                finishProcess()
            }
        }
    }

    /**
     * Only 1312 is handled: the plugin is marked busy, loading is dismissed, the message is
     * toasted and the run ends. Other codes do nothing here.
     */
    private fun handleErrorCode(code: Int, msg: String?) {
        if (code == 1312) {
            GamingPlugin.getInstance().markServerBusy()
            progressDialog?.dismiss()
            ToastUtils.showToastText(msg)
            finishProcess()
        }
    }

    /**
     * The confirm button ends the conflicting session: a running game is exited and message 15
     * follows, and a queue is cancelled by a push with message 16 following. The other button ends
     * the process.
     */
    private fun showGameConflictDialog(data: Any) {
        var listener: View.OnClickListener? = null
        val content: CharSequence
        if (data is DataGamesPlaying) {
            val builder = SpannableStringBuilder(formatResString(R.string.gaming_other_game_playing, data.gameName))
            content = builder
            // The highlight covers the first gameName.length characters of the formatted string.
            builder.setSpan(
                ForegroundColorSpan(getResColor(R.color.gaming_highlight)),
                0, data.gameName.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            listener = View.OnClickListener {
                ServiceLocator.getService(GameLauncher::class.java).exitMyGame(data.gameCode, null, null)
                sendMessage(15)
            }
        } else if (data is DataQueueStatus) {
            val builder = SpannableStringBuilder(formatResString(R.string.gaming_other_game_queueing, data.gameName))
            content = builder
            builder.setSpan(
                ForegroundColorSpan(getResColor(R.color.gaming_highlight)),
                0, data.gameName.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            listener = View.OnClickListener {
                ServiceLocator.getService("push", IUIPushService::class.java)
                    .startPush(CancelQueueRequest().toString())
                sendMessage(16)
            }
        } else {
            // For any other data type the process is finished, and a dialog with empty text and no
            // confirm action is still requested.
            finishProcess()
            content = ""
        }
        showChoiceDialog(getResString(R.string.common_tip), content,
            getResString(R.string.common_confirm), getResString(R.string.gaming_not_now),
            listener, View.OnClickListener { finishProcess() })
    }

    /**
     * Dismissing the dialog sends message 7 so the check continues, while cancelling it ends the
     * run.
     */
    private fun showMobileRemainDialog(
        remainResp: TrialGameRemainResp?,
        configResp: GameDownloadConfigResp?
    ) {
        if (!ActivityTracker.isAlive(activity)) return
        limitFreeDialog?.dismiss()
        val gameInfo = gameInfo ?: return
        limitFreeDialog =
            GameLimitFreeDialog(activity!!, gameInfo).apply {
                this.remainResp = remainResp
                downloadConfigResp = configResp
                dismissCallback = Callback { this@StartGameProcess.sendMessage(7) }
                show()
                setOnCancelListener { finishProcess() }
            }
    }

    /**
     * Closing ends the run. The download callback opens the detail page for the code it is given,
     * and the play callback either continues this launch or starts another game
     * (onRemainActionClick).
     */
    private fun showTimeRemainDialog(remainResp: TrialGameRemainResp?) {
        if (!ActivityTracker.isAlive(activity)) return

        timeRemainDialog?.dismiss()
        val gameInfo = gameInfo ?: return
        timeRemainDialog =
            GameDemoPlayDialog(activity!!, gameInfo.gameCode ?: "", remainResp).apply {
                closeCallback = Callback { finishProcess() }
                downloadCallback = ParamCallback { code -> onTimeRemainDetail(code) }
                playCallback = ParamCallback { code -> onRemainActionClick(code) }
                show()
                setOnCancelListener { finishProcess() }
            }
    }

    /**
     * The message dialog has no negative button; its only button is the common confirm text.
     */
    private fun showSimpleDialog(content: CharSequence, listener: View.OnClickListener? = null) {
        showMessageDialog(getResString(R.string.common_tip), content, listener)
    }

    /**
     * A single messageDialog field is reused, so a new message replaces the previous one.
     */
    private fun showMessageDialog(title: CharSequence, content: CharSequence, listener: View.OnClickListener?) {
        if (!ActivityTracker.isAlive(activity)) return
        messageDialog?.dismiss()
        messageDialog = DialogHelper.createAlertDialog(
            activity!!, title, content,
            getResString(R.string.common_confirm), "", listener, null
        )
        messageDialog!!.show()
    }

    /**
     * The detail page opens for the code the dialog passes, which may differ from this process's
     * game, and this run then ends.
     */
    private fun onTimeRemainDetail(code: String) {
        ARouter.getInstance().build("/game/GameDetailActivity")
            .withString("GAME_CODE", code)
            .navigation(activity)
        finishProcess()
    }

    /**
     * The same code continues this launch with message 7. Another code starts a separate launch
     * with the current game's open_type and open_content copied over, and only when an owner and
     * an Activity are still present. This process is not finished here.
     */
    private fun onRemainActionClick(code: String) {
        if (code == gameCode) {
            sendMessage(7)
        } else if (getLifecycleOwner() != null && activity != null) {
            val map = HashMap<String, Any>()
            if (gameInfo?.openType != null) {
                map["open_type"] = gameInfo?.openType!!
            }
            if (!gameInfo?.openContent.isNullOrEmpty()) {
                map["open_content"] = gameInfo?.openContent!!
            }
            ServiceLocator.getService(GameLauncher::class.java).startGame(
                getLifecycleOwner()!!,
                activity!!,
                code,
                source,
                map
            )
        }
    }

    /**
     * Dialog creation waits until the Activity is at least STARTED, and gameInfo is read only when
     * the block runs. Confirming continues with message 7, and cancelling ends the run.
     */
    private fun showDailyFreeTimeDialog(info: TrialGameRemainResp?) {
        val act = activity as? ComponentActivity ?: return
        act.lifecycleScope.launchWhenStarted {
            dailyFreeTimeDialog?.dismiss()
            val game = gameInfo
            if (game != null) {
                dailyFreeTimeDialog = UltimateGameDailyFreeTimeDialog(act, game)
                dailyFreeTimeDialog!!.remainResp = info
                dailyFreeTimeDialog!!.callback = Callback { sendMessage(7) }
                dailyFreeTimeDialog!!.show()
                dailyFreeTimeDialog!!.setOnCancelListener { finishProcess() }
            }
        }
    }

    /**
     * Dismissal and the call to the one-argument overload (taking the Activity) both wait for the
     * STARTED state.
     */
    private fun showUltimateGameLimitDialog() {
        val act = activity as? ComponentActivity ?: return
        act.lifecycleScope.launchWhenStarted {
            configTipsDialog?.dismiss()
            showUltimateGameLimitDialog(act)
        }
    }

    /**
     * Choosing the loaded game continues with message 7. Another game is launched with the
     * exchange_ultimate_dialog source, which requires the Activity to be an AppCompatActivity.
     * Closing or cancelling ends the run, and the guide-shown event is reported after show().
     */
    private fun showExchangeUltimateGameDialog(
        info: StartGameVipGuideInfo,
        resp: TrialGameRemainResp?
    ) {
        val act = activity as? ComponentActivity ?: return
        act.lifecycleScope.launchWhenStarted {
            exchangeDialog?.dismiss()
            val game = gameInfo
            if (game != null) {
                exchangeDialog = ExchangeUltimateGameDialog(act, game, info, resp)
                exchangeDialog!!.setOnPlayGameListener { code ->
                    if (game.gameCode == code) {
                        sendMessage(7)
                    } else {
                        ServiceLocator.getService(GameLauncher::class.java)
                            .startGame(act as AppCompatActivity, code, "exchange_ultimate_dialog")
                    }
                }
                exchangeDialog!!.setOnCloseListener {
                    finishProcess()
                }
                exchangeDialog!!.setOnCancelListener { finishProcess() }
                exchangeDialog!!.show()
                ReportServiceHolder.getReporter().reportEvent("show_gvip_guide")
            }
        }
    }

    /**
     * This waits on the owner's lifecycle rather than the Activity's, then checks gameInfo and
     * activity at run time. The display name falls back to "".
     */
    private fun showTimeLeftDialog(info: TrialGameRemainResp?) {
        val owner = getLifecycleOwner() ?: return
        owner.lifecycleScope.launchWhenStarted {
            freeTimeLeftDialog?.dismiss()
            if (gameInfo != null && activity != null) {
                val displayName = info?.gameLimitMobileVip?.displayName ?: ""
                freeTimeLeftDialog = UltimateGameFreeTimeLeftDialog(activity!!, gameInfo!!, displayName, info)
                freeTimeLeftDialog!!.closeCallback = Callback { sendMessage(7) }
                freeTimeLeftDialog!!.show()
                freeTimeLeftDialog!!.setOnCancelListener { finishProcess() }
            }
        }
    }

    /**
     * The user status is the current value of the account view model's LiveData and may be null.
     * Closing continues with message 7.
     */
    private fun showTimeVipDialog(info: TrialGameRemainResp?) {
        val act = activity as? ComponentActivity ?: return
        val owner = getLifecycleOwner() ?: return
        owner.lifecycleScope.launchWhenStarted {
            vipTimeDialog?.dismiss()
            val game = gameInfo
            if (game != null) {
                val userStatus =
                    ServiceLocator.getService(
                        "account",
                        IAccountService::class.java
                    ).getUserInfoViewModel().gameInfoViewModel.getInfo().value
                vipTimeDialog = UltimateGameVipActiveDialog(act, game, info, userStatus)
                vipTimeDialog!!.closeCallback = Callback { sendMessage(7) }
                vipTimeDialog!!.show()
                vipTimeDialog!!.setOnCancelListener { finishProcess() }
            }
        }
    }

    /**
     * Confirm retries the ticket with message 10. The negative button and back-cancel both dismiss
     * loading and end the run.
     */
    private fun showRetryDialog() {
        if (!ActivityTracker.isAlive(activity)) return
        tipsDialog?.dismiss()
        val dialog = DialogHelper.createAlertDialog(
            activity!!, "",
            getResString(R.string.gaming_ticket_retry), getResString(R.string.common_confirm),
            getResString(R.string.common_cancel),
            View.OnClickListener { onPromptConfirm(it) },
            View.OnClickListener { onPromptCancel(it) }
        )
        dialog.setOnCancelListener {
            progressDialog?.dismiss()
            finishProcess()
        }
        dialog.show()
        tipsDialog = dialog
    }

    /**
     * Nothing is shown for a null or empty list. After the choice, the user quality is cleared
     * unless the user switched server, and the whole process starts again with the same filter.
     */
    private fun showBadNetworkDialog(mediaServers: List<MediaServerResponse>?, selectIndex: Int) {
        if (mediaServers.isNullOrEmpty() || !ActivityTracker.isAlive(activity)) return
        badNetworkDialog?.dismiss()
        badNetworkDialog = GameBadNetworkDialog(activity!!, mediaServers, selectIndex) { switched: Boolean ->
            if (!switched) {
                ServiceLocator.getService("gaming", GameNetworkService::class.java).clearUserQuality()
            }
            // By now action 8 has called finishProcess, so start() proceeds only once the machine
            // reports that it has stopped.
            start(getActionFilter())
        }
        badNetworkDialog!!.show()
    }

    private fun showCheckboxDialog() {
        if (!ActivityTracker.isAlive(activity)) return

        checkboxDialog?.dismiss()
        checkboxDialog = DialogHelper.createLayoutDialog(activity!!, R.layout.gaming_off_check_appends_dialog)
        val cb = checkboxDialog!!.findViewById<CheckBox>(R.id.dialog_check)
        // Only the confirm button sets true. Cancel, or closing the dialog any other way, leaves
        // false.
        var dontContinue = false
        checkboxDialog!!.findViewById<View>(R.id.dialog_cancel).setDebouncedClickListener {
            dontContinue = false
            checkboxDialog!!.dismiss()
        }
        checkboxDialog!!.findViewById<View>(R.id.dialog_confirm).setDebouncedClickListener {
            dontContinue = true
            checkboxDialog!!.dismiss()
        }
        // Every dismissal sends message 18 with the choice. The choice is also saved as the
        // non-VIP limit when the box is ticked. Example: ticked plus confirm gives
        // setNonVipLimit(true) and message 18 with true.
        checkboxDialog!!.setOnDismissListener {
            if (cb.isChecked) {
                ServiceLocator.getService("gaming", GameNetworkService::class.java)
                    .setNonVipLimit(dontContinue)
            }
            sendMessage(18, dontContinue)
        }
        checkboxDialog!!.show()
    }

    /**
     * A single choiceDialog is reused, so a new choice replaces an open one. Auto-dismiss is
     * turned off before showing, and either listener may be null.
     */
    private fun showChoiceDialog(
        title: CharSequence,
        message: CharSequence,
        positiveText: CharSequence,
        negativeText: CharSequence,
        positiveListener: View.OnClickListener?,
        negativeListener: View.OnClickListener?
    ) {
        if (!ActivityTracker.isAlive(activity)) return

        choiceDialog?.dismiss()
        choiceDialog =
            DialogHelper.createAlertDialog(
                activity!!,
                title,
                message,
                positiveText,
                negativeText,
                positiveListener,
                negativeListener
            ).also {
                it.setAutoDismiss(false)
                it.show()
            }
    }

    private fun showRegionSwitchDialog(
        bestSpeedRegionName: String?,
        bestSpeedRegion: View.OnClickListener?,
        fastQueueRegionName: String?,
        fastQueueRegion: View.OnClickListener?
    ) {
        Logger.log(tag, "bestSpeedRegionName $bestSpeedRegionName, fastQueueRegionName $fastQueueRegionName")
        val content =
            SpannableStringBuilder(
                formatResString(
                    R.string.gaming_region_switch_content,
                    bestSpeedRegionName, fastQueueRegionName)
            )
        // A null name is searched as "", which matches at 0 and gives an empty span. The second
        // search starts after the first name, so a repeated name highlights its second occurrence.
        val bestSpeedStart = content.indexOf(bestSpeedRegionName ?: "", 0)
        val bestSpeedEnd = bestSpeedStart + (bestSpeedRegionName ?: "").length
        content.setSpan(
            ForegroundColorSpan(getResColor(R.color.gaming_highlight)),
            bestSpeedStart, bestSpeedEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val fastQueueStart = content.indexOf(fastQueueRegionName ?: "", bestSpeedEnd)
        val fastQueueEnd = (fastQueueRegionName ?: "").length + fastQueueStart
        content.setSpan(
            ForegroundColorSpan(getResColor(R.color.gaming_highlight)),
            fastQueueStart, fastQueueEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The positive button picks the fast-queue region and the negative button the best-speed
        // region.
        showChoiceDialog(getResString(R.string.gaming_region_switch_title), content,
            getResString(R.string.gaming_region_fast_queue),
            getResString(R.string.gaming_region_best_speed),
            View.OnClickListener {
                fastQueueRegion?.onClick(it)
            }, View.OnClickListener {
                bestSpeedRegion?.onClick(it)
            }
        )
    }

    /**
     * 显示 loading dialog
     */
    private fun showLoadingDialog(pro: Int, content: CharSequence) {
        if (!ActivityTracker.isAlive(activity)) return

        // One loading dialog is created and then reused across updates, so repeated action 9 calls
        // only change its text and bar.
        if (progressDialog == null) {
            progressDialog = DialogHelper.createLayoutDialog(activity!!, R.layout.gaming_off_progress_dialog)
        }
        progressDialog!!.run {
            this.findViewById<TextView>(R.id.progressSubTitle).text = content
            val horizontalProgressBar = this.findViewById<ProgressBar>(R.id.horizontalProgressBar)
            // The bar never moves backwards. Example: current 40 and an update of 30 leaves 40,
            // while 55 moves it to 55.
            if (horizontalProgressBar.progress < pro) {
                horizontalProgressBar.progress = pro
            }
            setCanceledOnTouchOutside(false)
            setOnCancelListener {
                finishProcess()
            }
            if (!this.isShowing) {
                progressDialog!!.show()
            }
        }
    }

    /**
     * With no game in progress the run ends. Otherwise the quit request's success goes to
     * onQuitHangUpResult and its failure to onQueueErrorResult.
     */
    private fun onQuitHangUpClick() {
        val playing = ServiceLocator.getService("gaming", GamingStatusService::class.java)
            .getPlayingInfo().value
        if (playing == null) {
            finishProcess()
            return
        }
        ServiceLocator.getService(GameLauncher::class.java).quitHangUp(
            gameCode,
            { resp: HangUpQuitResp -> onQuitHangUpResult(playing, resp) },
            { code: Int, reason: String? -> onQueueErrorResult(code, reason) }
        )
    }

    private fun onQuitHangUpResult(playing: DataGamesPlaying, resp: HangUpQuitResp) {
        if (!resp.isLastRead) {
            // Seconds are rounded up to whole minutes for the toast. Example: 61 s gives
            // ceil(1.02) = 2, and 0 s gives 0, so no toast. Message 14 with the playing session's
            // GameInfo is sent in every case.
            val minutes = ceil(resp.lastHangUpTime / 60.0f).toInt()
            if (minutes > 0) {
                ToastUtils.showIconToast(formatResString(R.string.gaming_hang_up_time, minutes))
            }
        }
        sendMessage(14, playing.toGameInfo())
    }

    /**
     * Code 1312 is routed through onAction(41) to handleErrorCode, which already finishes; other
     * codes show the reason. finishProcess is then called again, and the running guard is what
     * keeps a second call harmless.
     */
    private fun onQueueErrorResult(code: Int, reason: String?) {
        if (code == 1312) {
            onAction(41, code, reason)
        } else {
            ToastUtils.showToastTextDuration(reason, 1)
        }
        finishProcess()
    }

    /**
     * A non-empty success tip is shown with clickable links. Without one, the notify dialog opens
     * instead. Either needs an attached Activity.
     */
    private fun onReserveResult(response: GameReservationResponse) {
        if (!response.successTip.isNullOrEmpty()) {
            val act = activity
            if (act != null) {
                DialogHelper.createTitleAlert(
                    act,
                    getResString(R.string.common_tip),
                    response.successTip!!,
                    getResString(R.string.common_confirm),
                    null,
                    object : LinkTextHelper.LinkClickListener {
                        override fun onLinkClick(view: View, url: String) {
                            LinkOpener.open(act, url)
                        }
                    }
                ).show()
            }
        } else if (activity != null) {
            GameOpenWechatNotifyDialog(
                activity!!,
                GameOpenWechatNotifyDialog.Source.reserve_game,
                gameInfo?.gameCode
            ).show()
        }
    }

    /**
     * The process finishes first. After the game is exited, the restart is posted to the main
     * handler and runs only if a lifecycle owner is still set, reusing gameCode with the
     * change_quality source.
     */
    private fun onChangeQualityClick() {
        finishProcess()
        ServiceLocator.getService(GameLauncher::class.java).exitMyGame(
            gameInfo?.gameCode,
            SimpleHttp.ResponseCallback<SimpleHttp.Response> {
                CGApp.getHandler().post {
                    if (getLifecycleOwner() != null) {
                        ServiceLocator.getService(GameLauncher::class.java).startGame(
                            getLifecycleOwner()!!, activity!!, gameCode, "change_quality", null
                        )
                    }
                }
            },
            null
        )
    }

    private fun onDialogCancelClick(v: View) {
        finishProcess()
    }

    private fun onCloseClick(v: View) {
        finishProcess()
    }

    private fun onPromptConfirm(v: View) {
        sendMessage(10)
    }

    private fun onPromptCancel(v: View) {
        progressDialog?.dismiss()
        finishProcess()
    }

    /**
     * The download uses the URL and package from the download info, and a null gameCode is sent as
     * "".
     */
    private fun onDownloadClick(info: GameInfo.GameDownloadInfo) {
        ServiceLocator.getService("game", DownloadGameService::class.java).startGameDownload(
            info.url,
            gameCode ?: "",
            info.packageName
        )
    }

    /**
     * 显示排队结果
     */
    private fun showQueueDialog(queueStatus: DataQueueStatus) {
        // Any earlier queue-result dialog is replaced.
        if (!ActivityTracker.isAlive(activity)) return

        queueResultDialog?.dismiss()
        queueResultDialog = GameQueueResultDialog(activity!!, queueStatus)
        queueResultDialog!!.show()
    }

    /**
     * A reminder choice reports the event, confirms with a toast and ends the run without starting
     * the game.
     */
    private fun onGameUpdateRemindClick(v: View) {
        val reportMap = HashMap<String, Any>()
        reportMap["game_code"] = gameInfo?.gameCode ?: ""
        ReportService.getReporter().report("game_update_remind", reportMap)
        ToastUtils.showToastResDuration(R.string.gaming_update_remind_done, 1)
        finishProcess()
    }

    /**
     * Title, icon and HTML tip text all come from gameInfo, falling back to "" when it is null.
     * Confirming dismisses and continues with message 2, and back-cancel ends the run.
     */
    private fun showGameTipDialog() {
        if (!ActivityTracker.isAlive(activity)) return

        gameTipDialog?.dismiss()
        gameTipDialog = DialogHelper.createLayoutDialog(activity!!, R.layout.gaming_off_tip_dialog)
        val tipGameName = gameTipDialog!!.findViewById<TextView>(R.id.tip_game_title)
        tipGameName.text = gameInfo?.name ?: ""
        val imgIcon = gameTipDialog!!.findViewById<ImageView>(R.id.tip_game_icon)
        ImageLoader.load(
            activity!!,
            imgIcon, gameInfo?.icon
        )
        val tipText = gameTipDialog!!.findViewById<TextView>(R.id.tip_content)
        tipText.text = Html.fromHtml(gameInfo?.getParams()?.getStartGameTips() ?: "")
        gameTipDialog!!.findViewById<Button>(R.id.tip_confirm).setOnClickListener { onTipConfirmClick(it) }
        gameTipDialog!!.setOnCancelListener {
            finishProcess()
        }
        gameTipDialog!!.show()
    }

    private fun onTipConfirmClick(v: View) {
        gameTipDialog!!.dismiss()
        sendMessage(2)
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons must be used. Both mark the tip as
     * seen and continue with message 7; only confirm turns fast mode on.
     */
    private fun showFastModeDialog() {
        if (!ActivityTracker.isAlive(activity)) return

        fastModeDialog?.dismiss()
        fastModeDialog = DialogHelper
            .createDialog(activity!!, BaseDialog2.Config().apply {
                this.setLayout(R.layout.gaming_off_fast_mode_dialog)
                this.setCancelable(false)
            })
        fastModeDialog!!.findViewById<TextView>(R.id.fast_mode_tip).text =
            Html.fromHtml(getResString(R.string.gaming_fast_mode_tip))
        val content = SpannableStringBuilder(
            CustomizeSettings.getStringOrDefault(
                "cloud_pc",
                "fast_mode_dialog_tip",
                ""
            )
        )
        // When the customized tip is non-empty, the drive tips are appended and the combined HTML
        // replaces the resource tip set above.
        if (content.isNotEmpty()) {
            content.append(CustomizeSettings.getStringOrDefault("cloud_pc_high", "drive_tips", ""))
            fastModeDialog!!.findViewById<TextView>(R.id.fast_mode_tip).text =
                Html.fromHtml(content.toString())
        }
        fastModeDialog!!.findViewById<Button>(R.id.fast_mode_confirm)
            .setOnClickListener { onFastModeConfirm(it) }
        fastModeDialog!!.findViewById<Button>(R.id.fast_mode_cancel)
            .setOnClickListener { onFastModeCancel(it) }
        fastModeDialog!!.show()
    }

    private fun onFastModeCancel(v: View) {
        ServiceLocator.getService("gaming", GamingService::class.java)
            .getGamingViewModel().markFastModeTip(gameCode)
        fastModeDialog!!.dismiss()
        sendMessage(7)
    }

    /**
     * The Activity is taken from the clicked view's context, falling back to the attached one.
     * Without either, nothing opens and nothing is tracked.
     */
    private fun onHighGamePowerClick(v: View) {
        val act = getActivity(v.context) ?: activity ?: return
        WebViewLauncher.openFormattedUrl(
            act, "#/pay?paytype=%s", "pc")
        ReportService.getReporter().track("goget_highgame_power", null)
    }

    private fun onFastModeConfirm(v: View) {
        val settings = ServiceLocator.getService("gaming", GamingService::class.java).getGamingViewModel()
        settings.setFastMode(gameCode, true)
        settings.markFastModeTip(gameCode)
        fastModeDialog!!.dismiss()
        sendMessage(7)
    }

    /**
     * The ignore preference is stored only when the checkbox is ticked at dismissal. Physical
     * cloud PCs use their own key, so the two dialogs are silenced separately.
     */
    private fun onCloudPcExpireDismiss(gameCode: String) {
        val ignore =
            cloudPcExpireDialog?.findViewById<CheckBox>(R.id.cloud_pc_expire_ignore_again)?.isChecked == true
        if (ignore) {
            val key = if (ConstantsGame.CloudPc.isPhysicalCloudPc(
                    gameCode
                )
            ) AccountKey.IGNORE_PHYSICAL_CLOUD_PC_EXPIRE_DIALOG else AccountKey.IGNORE_CLOUD_PC_EXPIRE_DIALOG
            ServiceLocator.getService(UserInfoService::class.java).saveAccountBoolean(key, true)
        }
    }

    /**
     * show selects the about-to-expire wording and false the already-expired wording, and
     * newCustom chooses the discount variant of either. The cloud-PC drive tips HTML is appended
     * in both cases.
     */
    private fun showCloudPcExpireDialog(show: Boolean, newCustom: Boolean, gameCode: String) {
        if (!ActivityTracker.isAlive(activity)) return

        cloudPcExpireDialog?.dismiss()
        cloudPcExpireDialog =
            DialogHelper.createDialog(
                activity!!,
                BaseDialog2.Config().apply {
                    this.setLayout(R.layout.gaming_cloud_pc_expire_dialog)
                    this.setCancelable(false)
                })
        val activeCloudPcCornerCaption =
            ServiceLocator.getService(UserInfoService::class.java).loadAccountString(
                AccountKey.PAY_PC_CORNER_TIP,
                ""
            )

        val title: String
        val expirationHint: SpannableStringBuilder
        val positiveText: String
        val negativeText: String
        if (show) {
            title = getResString(R.string.gaming_cloud_pc_expire_title)
            expirationHint = if (newCustom) {
                SpannableStringBuilder(getResText(R.string.gaming_cloud_pc_expire_discount_hint))
            } else {
                SpannableStringBuilder(getResText(R.string.gaming_cloud_pc_expire_hint))
            }
            expirationHint.append(
                Html.fromHtml(
                    CustomizeSettings.getStringOrDefault(
                        "cloud_pc_high",
                        "drive_tips",
                        ""
                    )
                )
            )
            positiveText = getResString(R.string.gaming_cloud_pc_expire_positive)
            negativeText = getResString(R.string.gaming_cloud_pc_expire_negative)
        } else {
            // Only the expired variant hides the ignore checkbox.
            cloudPcExpireDialog?.findViewById<CheckBox>(R.id.cloud_pc_expire_ignore_again)?.visibility =
                View.GONE
            title = getResString(R.string.gaming_cloud_pc_expired_title)
            expirationHint = if (newCustom) {
                SpannableStringBuilder(getResText(R.string.gaming_cloud_pc_expired_discount_hint))
            } else {
                SpannableStringBuilder(getResText(R.string.gaming_cloud_pc_expired_hint))
            }
            expirationHint.append(
                Html.fromHtml(
                    CustomizeSettings.getStringOrDefault(
                        "cloud_pc_high",
                        "drive_tips",
                        ""
                    )
                )
            )
            positiveText = getResString(R.string.gaming_cloud_pc_expired_positive)
            negativeText = getResString(R.string.gaming_cloud_pc_expired_negative)
        }
        // The pay page opens full screen for this game code. The negative button continues with
        // message 2, and both buttons dismiss the dialog after their action.
        val positiveListener = View.OnClickListener {
            val url = String.format(ApiUrls.webBaseUrl +
                    "#/pay?paytype=%s&tab=%s&game_code=%s", "pc", "cloudpc", gameCode)
            ARouter.getInstance().build("/libgaming/WebViewFullScreenActivity")
                .withString("Url", url)
                .navigation(activity)
        }
        val negativeListener = View.OnClickListener {
            sendMessage(2)
        }

        // The corner caption row appears only when the stored caption is non-empty.
        if (activeCloudPcCornerCaption.isNotEmpty()) {
            cloudPcExpireDialog!!.findViewById<View>(R.id.cloud_pc_expire_cloud_pc_corner_caption_parent).visibility =
                View.VISIBLE
            cloudPcExpireDialog!!.findViewById<TextView>(R.id.cloud_pc_expire_cloud_pc_corner_caption)
                .text = activeCloudPcCornerCaption
        }
        cloudPcExpireDialog!!.findViewById<TextView>(R.id.cloud_pc_expire_dialog_title).text = title
        cloudPcExpireDialog!!.findViewById<TextView>(R.id.cloud_pc_expire_dialog_content_question).text =
            expirationHint
        val positiveButton = cloudPcExpireDialog!!.findViewById<Button>(R.id.cloud_pc_expire_positive)
        positiveButton.text = positiveText
        positiveButton.setDebouncedClickListener {
            positiveListener.onClick(it)
            cloudPcExpireDialog?.dismiss()
        }
        val negativeButton = cloudPcExpireDialog!!.findViewById<Button>(R.id.cloud_pc_expire_negative)
        negativeButton.text = negativeText
        negativeButton.setDebouncedClickListener {
            negativeListener.onClick(it)
            cloudPcExpireDialog?.dismiss()
        }
        // Every dismissal, from either button, passes through onCloudPcExpireDismiss to save the
        // ignore choice.
        cloudPcExpireDialog!!.setOnDismissListener { onCloudPcExpireDismiss(gameCode) }
        cloudPcExpireDialog!!.show()
        // The reported event records whether the discount wording was used.
        if (newCustom) {
            ReportServiceHolder.getReporter().reportEvent("expire_outer_discount_alert")
        } else {
            ReportServiceHolder.getReporter().reportEvent("expire_outer_alert")
        }
    }

    /**
     * The price shown falls back to 0 when no stored amount exists. The dialog has no negative
     * listener, and showing it does not end the process.
     */
    private fun showHighGamePowerDialog() {
        if (!ActivityTracker.isAlive(activity)) return

        val yuan = ServiceLocator.getService(UserInfoService::class.java)
            .loadAccountInt(AccountKey.UNLOCK_CLOUD_PC_HIGH_YUAN, 0)

        DialogHelper.createAlertDialog(
            activity!!,
            "",
            formatResString(R.string.gaming_high_power_content, yuan),
            getResString(R.string.gaming_high_power_get),
            getResString(R.string.gaming_high_power_cancel),
            View.OnClickListener { v ->
                onHighGamePowerClick(v)
            },
            null
        ).show()
        ReportService.getReporter().track("no_highgame_power", null)
    }
}
