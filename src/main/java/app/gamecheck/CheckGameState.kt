/*
 * Runs the pre-launch checks for one game as a state of a message-driven process and decides
 * whether the launch goes on, stops, or moves to another state. Message 1 loads the game details
 * by code. Message 2 walks a chain of one-shot gates over the details and the user. Message 3
 * branches on the game's status and on any session already playing, queuing or starting, and
 * message 7 walks a second chain before handing off to media server selection. Most gates set
 * their flag before they post an event or start a request and then return, so when message 2 or 7
 * arrives again that gate is skipped and the chain resumes at the next one.
 */
package app.gamecheck

import android.graphics.Point
import android.os.Message
import android.text.TextUtils

import androidx.lifecycle.Observer

import com.netease.android.cloudgame.api.ad.model.AdsInfo
import com.netease.android.cloudgame.api.push.data.DataQueueStatus
import com.netease.android.cloudgame.api.push.data.GameSessionInfo
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.gaming.core.TicketHelper
import com.netease.android.cloudgame.gaming.data.GameDownloadConfigResp
import com.netease.android.cloudgame.gaming.data.StartGameDialogButtonResp
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.gaming.service.GamingStatusService
import com.netease.android.cloudgame.gaming.service.GameConfigService
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.data.AuthTicket
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.GameTypes
import com.netease.android.cloudgame.plugin.export.data.TicketResponse
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.statemachine.AbstractProcess
import com.netease.android.cloudgame.utils.ApkChannelUtil
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.VersionUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty as isSameAs
import com.netease.android.cloudgame.utils.select
import com.netease.android.cloudgame.utils.toResString

import ad.AdReporter
import app.report.ReportServiceHolder as Analytics
import app.resources.ResourceIds
import logging.Logger
import app.login.LoginStore as LoginManager
import app.res2.ServiceLocator
import state.BaseState
import app.report.ReportServiceHolder as StatsReporter
import app.toast.ToastUtils
import app.contract.SessionState
import app.contract.UserInfoService

/**
 * The state name joins the owning process's simple class name with "_CheckGame", so each process
 * type logs under its own tag. Every outcome goes through process: sendMessage re-enters this
 * handler or the state that was just transitioned to, postEvent hands a result out, and terminate
 * ends the run.
 */
class CheckGameState(private val process: AbstractProcess) : BaseState("${process.javaClass.simpleName}_CheckGame") {

    /**
     * Read once at construction, so it matches the name passed to BaseState.
     */
    private val tag: String = getName()
    /**
     * Set by a successful message 1 or by a non-null payload on message 2. Message 2 ends the
     * process when this is still null after that.
     */
    private var gameInfo: GameInfo? = null
    /**
     * Assigned only by message 1, never from message 2's payload. The trial request in message 20
     * and the cloud PC lookups in message 7 read this field, while the other checks read
     * gameInfo's own code.
     */
    private var gameCode: String? = null
    /**
     * Starts as the cached account value from onEnter and may be null. It is replaced by the
     * refreshed answer in message 2 before any check that reads tags, VIP time or the joined live
     * room.
     */
    private var userInfo: UserInfoResponse? = null
    /**
     * Guards the reservation block in message 2, so the whitelist and closed checks run once even
     * though message 2 is re-sent after them.
     */
    private var gameInfoHandled = false
    /**
     * Every has* flag below is a one-shot gate. Nothing in this class clears them, so each check
     * runs at most once for this state object, and a later message 2 or 7 skips it.
     */
    private var hasShownQueueNotice = false
    private var hasCheckedAdAbility = false
    private var hasCheckedLimitDialog = false
    private var hasCheckedNoFreeTime = false
    private var hasCheckedPcAccountFree = false
    private var hasCheckedSpecialAccount = false
    private var hasCheckedCloudPcExpire = false
    private var hasCheckedCloudPcExpireDialog = false
    private var hasCheckedStartConfirm = false
    private var hasCheckedTrialLimit = false
    private var hasCheckedCloudPcCoupon = false
    private var hasCheckedLiveRoom = false
    private var hasCheckedHighUnlock = false
    private var hasCheckedDeviceSupport = false
    private var hasCheckedDevice = false
    private var hasShownGvipGuide = false
    private var hasCheckedUltimateVip = false
    private var hasCheckedVipGuide = false
    private var hasTrialGameRemain = false
    // 等待并发API请求计数
    private var pendingCount = 2

    /**
     * Null until message 20 succeeds. It stays null for "qq-game" titles because message 2 never
     * sends message 20 for them.
     */
    fun getTrialRemainResp(): TrialGameRemainResp? = trialRemainResp

    /**
     * Called from both the success and the failure callbacks of each request, so a failed request
     * still counts. For example, the popup answer takes the count 2→1 and the download config
     * answer takes it 1→0, which sends message 7; the order of the two answers does not matter.
     */
    private fun countDownAndProceed() {
        pendingCount--
        if (pendingCount <= 0) {
            process.sendMessage(7)
        }
    }

    /**
     * Filled by message 20 and read by the ultimate, trial-limit and no-free-time checks, and
     * passed along with events 31, 36, 38, 39, 42 and 45.
     */
    private var trialRemainResp: TrialGameRemainResp? = null
    /**
     * Both are null when their request failed. canShowStartDialog and event 20 then get null in
     * their place.
     */
    private var startDialogResp: StartGameDialogButtonResp? = null
    private var downloadConfigResp: GameDownloadConfigResp? = null

    /**
     * Registered only by message 15. It re-sends message 2 only when the process is still in a
     * CheckGameState, currentMessageWhat() reports 15, and the playing session has become null.
     * LiveData's observeForever delivers the current value when one is set, so a session that is
     * already null can trigger it at once.
     */
    private val playingObserver = Observer<GameSessionInfo?> {
        val curState = process.getCurrentState()
        Logger.info(tag, "playing ${it?.gameCode}, curState ${curState?.getName()}")
        if (curState is CheckGameState && currentMessageWhat() == 15 && null == it) {
            process.sendMessage(2)
        }
    }

    /**
     * Same rule as playingObserver, but for the queue status, and it fires only while
     * currentMessageWhat() reports 16.
     */
    private val queuingObserver = Observer<DataQueueStatus?> {
        val curState = process.getCurrentState()
        Logger.info(tag, "queuing ${it?.gameCode}, curState ${curState?.getName()}")
        if (curState is CheckGameState && currentMessageWhat() == 16 && null == it) {
            process.sendMessage(2)
        }
    }

    /**
     * Uses the cached value from the account view model without a request. It can be null here,
     * and message 2 refreshes it before relying on it.
     */
    override fun onEnter() {
        super.onEnter()

        userInfo = ServiceLocator.getService("account", IAccountService::class.java)
            .getUserInfoViewModel().userInfoLiveData.getValue()
    }

    /**
     * Detaches both observers before resuming. This limits the observers from messages 15 and 16
     * to the time until this state resumes. LiveData ignores removal of an observer that was never
     * added.
     */
    override fun onResume() {
        ServiceLocator.getService("gaming", GamingStatusService::class.java)
            .getPlayingInfo().removeObserver(playingObserver)
        ServiceLocator.getService("gaming", GamingStatusService::class.java)
            .getQueuingInfo().removeObserver(queuingObserver)
        super.onResume()
    }

    /**
     * Returns true for every handled code and false for the rest, so unknown messages stay
     * unhandled by this state.
     */
    override fun handleMessage(msg: Message): Boolean {
        super.handleMessage(msg)
        return when (msg.what) {
            // A missing or non-String payload leaves gameCode null, and the request is made with
            // an empty code.
            1 -> {
                val gameCode = msg.obj as? String
                this.gameCode = gameCode
                Logger.info(tag, "get game info: $gameCode")
                ServiceLocator.getService("game", GameService::class.java)
                    .requestGameDetail(this.gameCode ?: "",
                        SimpleHttp.ResponseCallback<GameInfo> {
                            gameInfo = it
                            process.postEvent(7, it)
                            process.sendMessage(2)
                        },
                        { code, msg ->
                            Logger.warn(tag, "get game info failed, code $code, msg $msg")
                            // Codes 1312, 1409 and 1411 become events 41, 22 and 25. Any other
                            // code shows the server message as a toast. Every failure then
                            // terminates.
                            when (code) {
                                1312 -> process.postEvent(41, code, msg)
                                1409 -> process.postEvent(22)
                                1411 -> process.postEvent(25)
                                else -> ToastUtils.showToastTextDuration(msg, 1)
                            }
                            process.terminate()
                        })
                true
            }
            2 -> {
                // A payload replaces the stored details. A plain message 2 re-runs the gates on
                // what is already stored.
                val gameInfo = msg.obj as? GameInfo
                if (null != gameInfo) {
                    this.gameInfo = gameInfo
                }
                Logger.info(tag, "gameInfo ${this.gameInfo}")
                this.gameInfo?.run {
                    // An empty code with a supported type gets the generic error toast and event
                    // 1. An unsupported type posts event 13 with the platform message instead.
                    // Both end the process, and return@run skips the null check below because
                    // gameInfo is set.
                    if (TextUtils.isEmpty(getGameCode()) || ConstantsGame.isUnsupportedType(getGameType())) {
                        if (ConstantsGame.isUnsupportedType(getGameType())) {
                            process.postEvent(13, ResourceIds.platformNotSupported.toResString())
                        } else {
                            ToastUtils.showToastTextDuration(ResourceIds.gameInfoError.toResString(), 1)
                            process.postEvent(1)
                        }
                        process.terminate()
                        return@run
                    }
                    if (!gameInfoHandled) {
                        gameInfoHandled = true
                        // return true inside this inline run block returns from handleMessage
                        // itself, so every reserving or closed outcome stops the chain here.
                        if (getReservationStatus() == ConstantsGame.ReserveStatus.reserving()) {
                            if (isWhitelistOnly()) {
                                val isVerified = LoginManager.getInstance().isLoggedIn()
                                if (isVerified) {
                                    // A null tag list on either side counts as no match and sends
                                    // the user to the reservation page. For example, user tags
                                    // {a,b} and whitelist [b] match and continue.
                                    val hasSpecialTag = userInfo?.specialTags
                                        ?.intersect(getWhitelistTags().toSet())?.isNotEmpty() == true
                                    if (hasSpecialTag) {
                                        // Safe to re-enter because gameInfoHandled is already
                                        // true, so the next pass goes straight to the login check.
                                        process.sendMessage(2)
                                    } else {
                                        Analytics.getReporter().reportEvent(
                                            "reser",
                                            hashMapOf<String, Any>("game_code" to (getGameCode() ?: ""))
                                        )
                                        process.postEvent(24, getReservationUrlMobile())
                                    }
                                } else {
                                    process.postEvent(2)
                                }
                            } else {
                                // Without a reservation URL a reserving game that is open to
                                // everyone is treated as playable.
                                val authUrl = getReservationUrlMobile()
                                if (authUrl.isNullOrEmpty()) {
                                    process.sendMessage(2)
                                } else {
                                    Analytics.getReporter().reportEvent(
                                        "reser",
                                        hashMapOf<String, Any>("game_code" to (getGameCode() ?: ""))
                                    )
                                    process.postEvent(24, getReservationUrlMobile())
                                }
                            }
                            return true
                        }

                        if (getReservationStatus() == ConstantsGame.ReserveStatus.closed()) {
                            process.postEvent(25)
                            return true
                        }
                    }

                    // 检测登录状态
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        process.postEvent(2)
                        return true
                    }

                    // 刷新用户信息
                    if (!hasCheckedSpecialAccount) {
                        // hasCheckedSpecialAccount is set only after a successful refresh.
                        // userInfo is the refreshed answer, so later checks use the refreshed tags,
                        // VIP and live room fields (the account's live data takes it only on a later
                        // main-thread turn). A failure ends the process.
                        ServiceLocator.getService(UserInfoService::class.java).getMyUserInfo({
                            userInfo = it
                            Logger.info(tag, "get user info success")
                            hasCheckedSpecialAccount = true
                            process.sendMessage(2)
                        }) { code, msg ->
                            Logger.warn(tag, "get user info failed, code $code, msg $msg")
                            ToastUtils.showToastText(msg)
                            process.terminate()
                        }
                        return true
                    }

                    // 检测当前游戏是否限制试玩
                    if (!hasTrialGameRemain) {
                        // The flag is set before message 20 is sent, so the answer from message 20
                        // resumes past this gate. "qq-game" titles never request trial time.
                        hasTrialGameRemain = true
                        if (getGameType() != "qq-game") {
                            process.sendMessage(20)
                            return true
                        }
                    }

                    // Posts event 26 and stops. The chain only continues if message 2 arrives
                    // again.
                    if (!hasShownQueueNotice) {
                        hasShownQueueNotice = true
                        process.postEvent(26)
                        return true
                    }

                    if (!hasCheckedLiveRoom) {
                        hasCheckedLiveRoom = true
                        // Only the blocked and restricted limit types stop the launch. Event 15
                        // carries the type and its tip.
                        if (getLimitType() == ConstantsGame.LimitType.blocked() ||
                            getLimitType() == ConstantsGame.LimitType.restricted()
                        ) {
                            process.postEvent(
                                15,
                                getLimitType(),
                                getLimitTip()
                            )
                            process.terminate()
                            return true
                        }
                    }

                    if (!hasCheckedPcAccountFree) {
                        hasCheckedPcAccountFree = true
                        // A null tag list counts as no tag. Only "pc" games tagged "免账号" post
                        // event 17.
                        if (getGameType() == "pc") {
                            if (getTags()?.contains("免账号") == true) {
                                process.postEvent(17)
                                return true
                            }
                        }
                    }

                    // Hands the current status string to message 3, which decides what happens
                    // next from the status.
                    process.sendMessage(3, getStatus())
                }

                // Reached on every pass, but it only acts when no details were ever stored,
                // because the run block above is skipped on null.
                if (null == this.gameInfo) {
                    ToastUtils.showToastTextDuration(ResourceIds.gameInfoError.toResString(), 1)
                    process.postEvent(1)
                    process.terminate()
                }
                true
            }
            3 -> {
                // An empty or missing status ends the process with the same error path as missing
                // details.
                val gameStatus = msg.obj as? String
                Logger.info(tag, "game status: $gameStatus")
                if (TextUtils.isEmpty(gameStatus)) {
                    ToastUtils.showToastTextDuration(ResourceIds.gameInfoError.toResString(), 1)
                    process.postEvent(1)
                    process.terminate()
                    return true
                }
                when (gameStatus) {
                    ConstantsGame.GameStatus.online() -> {
                        val playing = ServiceLocator.getService("gaming", GamingStatusService::class.java)
                            .getPlayingInfo().getValue()
                        // 检测当前游戏是否正在游戏中
                        if (null != playing && playing.isRunning()) {
                            // isSameAs is the imported equalsNonEmpty helper. A running session
                            // for this game resumes through message 4 instead of starting a new
                            // one.
                            val isCurGame = gameInfo?.getGameCode().isSameAs(playing.gameCode)
                            if (isCurGame) {
                                process.sendMessage(4, playing)
                                return true
                            }
                            val joinInfo = userInfo?.joinedLiveRoom
                            // When the user hosts a live room bound to another game, event 16 ends
                            // the process. In every other conflicting-session case event 3 is
                            // posted with the running session and the process is left alive.
                            if (null != joinInfo && joinInfo.hostUserId.isSameAs(userInfo?.userId)) {
                                if (!gameInfo?.getGameCode().isNullOrEmpty()) {
                                    joinInfo.gameCode.isSameAs(gameInfo?.getGameCode()).apply {
                                        if (!this) {
                                            process.postEvent(16)
                                            process.terminate()
                                            return@apply
                                        }

                                        process.postEvent(3, playing)
                                        return@apply
                                    }
                                } else {
                                    process.postEvent(3, playing)
                                }
                            } else {
                                process.postEvent(3, playing)
                            }
                            return true
                        }

                        val queuingInfo = ServiceLocator.getService("gaming", GamingStatusService::class.java)
                            .getQueuingInfo().getValue()
                        // 检测当前游戏是否排队中
                        if (null != queuingInfo) {
                            val isCurGame = gameInfo?.getGameCode().isSameAs(queuingInfo.gameCode)
                            // A queue for this game continues through message 5. For another game,
                            // non-"qq-game" titles post event 4, and "qq-game" titles ignore the
                            // other queue and go on to message 7.
                            if (isCurGame) {
                                process.sendMessage(5, queuingInfo)
                            } else if (gameInfo?.getGameType() != "qq-game") {
                                process.postEvent(4, queuingInfo)
                            } else {
                                process.sendMessage(7)
                            }
                            return true
                        }

                        // 检测是否有其它游戏正在启动中
                        val startingInfo = ServiceLocator.getService("gaming", GamingStatusService::class.java)
                            .getStartingInfo().getValue()
                        // A launch already in progress for this game continues through message 6,
                        // and one for another game posts event 5.
                        if (startingInfo?.isStarting() == true) {
                            val isCurGame = gameInfo?.getGameCode().isSameAs(startingInfo.gameCode)
                            if (isCurGame) {
                                process.sendMessage(6, startingInfo)
                            } else {
                                process.postEvent(5, startingInfo)
                            }
                            return true
                        }

                        // No session is playing, queuing or starting, so the launch chain in
                        // message 7 begins.
                        process.sendMessage(7)
                    }
                    ConstantsGame.GameStatus.reserve() -> {
                        // Event 21 is posted without terminating, unlike the other non-online
                        // outcomes.
                        process.postEvent(21)
                    }
                    ConstantsGame.GameStatus.testing() -> {
                        // Debug users re-enter message 3 with the online status, so they follow
                        // the full online path for a testing game.
                        if (this.userInfo?.debug == true) {
                            process.sendMessage(3, ConstantsGame.GameStatus.online())
                        } else {
                            process.postEvent(22)
                            process.terminate()
                        }
                    }
                    ConstantsGame.GameStatus.preRegister() -> {
                        process.postEvent(35, this.gameInfo?.getStatusTip())
                        process.terminate()
                    }
                    else -> {
                        // Any unrecognised status is passed out with event 6 and ends the process.
                        process.postEvent(
                            6,
                            gameInfo?.getStatus()
                        )
                        process.terminate()
                    }
                }
                true
            }
            4 -> {
                val playingGameState = msg.obj as? GameSessionInfo
                if (null != playingGameState) {
                    Logger.info(tag, "game status: ${playingGameState.status}")
                    // checkSupportedPlatform already posts event 13 and terminates on failure, so
                    // this branch only returns.
                    if (!checkSupportedPlatform(playingGameState.gamePlatforms, playingGameState.channels)) {
                        return true
                    } else if (playingGameState.gameCode.isSameAs(gameInfo?.getGameCode()) && playingGameState.isHangUp) {
                        process.postEvent(18, gameInfo)
                        return true
                    } else if (!hasCheckedNoFreeTime) {
                        // This flag is shared with the gate in message 7, so the no-free-time
                        // check runs once across both paths.
                        hasCheckedNoFreeTime = true
                        if (checkNoFreeTime(trialRemainResp)) {
                            process.terminate()
                            return true
                        }
                    }

                    // A running session continues to message 14 with the value from toGameInfo().
                    // A session that has stopped ends the process.
                    if (playingGameState.isRunning()) {
                        process.sendMessage(14, playingGameState.toGameInfo())
                    } else {
                        process.terminate()
                    }
                    return true
                }

                process.terminate()
                true
            }
            5 -> {
                val queuingGameState = msg.obj as? DataQueueStatus
                if (null != queuingGameState) {
                    // The switch to QueueGameState is requested first, and message 12 then carries
                    // the queue status onward.
                    process.transitionTo(QueueGameState::class.java)
                    process.sendMessage(
                        12,
                        queuingGameState
                    )
                } else {
                    process.terminate()
                }
                true
            }
            6 -> {
                val startingStreamTicket = msg.obj as? AuthTicket
                if (null != startingStreamTicket) {
                    // Both the platform and channel rules must pass and the ticket must still be
                    // starting. Otherwise the process ends.
                    if (checkSupportedPlatform(
                            startingStreamTicket.platforms,
                            startingStreamTicket.channels
                        ) && startingStreamTicket.isStarting()
                    ) {
                        process.sendMessage(14, startingStreamTicket.toTicket())
                    } else {
                        process.terminate()
                    }
                } else {
                    process.terminate()
                }
                true
            }
            7 -> {
                // "qq-game" titles skip every gate below, including the device check in message
                // 14, and go straight to StartGameState. The ticket there is built only from the
                // code, type and start parameter in the stored details.
                if (gameInfo?.getGameType() == "qq-game") {
                    process.transitionTo(StartGameState::class.java)
                    process.sendMessage(
                        13,
                        TicketResponse().apply {
                            this.gameCode = this@CheckGameState.gameInfo?.getGameCode()
                            this.gameType = this@CheckGameState.gameInfo?.getGameType()
                            this.startParam = this@CheckGameState.gameInfo?.getStartParam()
                        }
                    )
                    return true
                }

                // Repeats the live-room host check from message 3, because message 7 can also be
                // reached straight from the queuing and starting branches.
                if (!hasShownGvipGuide) {
                    hasShownGvipGuide = true
                    val joinInfo = userInfo?.joinedLiveRoom
                    if (null != joinInfo && joinInfo.hostUserId.isSameAs(userInfo?.userId) &&
                        !gameInfo?.getGameCode().isNullOrEmpty() &&
                        !joinInfo.gameCode.isSameAs(gameInfo?.getGameCode())
                    ) {
                        process.postEvent(16)
                        process.terminate()
                        return true
                    }
                }

                if (!hasCheckedVipGuide) {
                    hasCheckedVipGuide = true
                    // The launch VIP guide is requested only when saveAccountFlag returns false
                    // for IGNORE_EXCHANGE_ULTIMATE_GAME. Both the no-popup answer and a failure
                    // re-send message 7, which then passes this gate.
                    if (!ServiceLocator.getService(UserInfoService::class.java)
                            .saveAccountFlag(AccountKey.IGNORE_EXCHANGE_ULTIMATE_GAME, false)
                    ) {
                        ServiceLocator.getService("game", GameService::class.java).requestStartGameVipGuide(
                            gameInfo?.getGameCode() ?: "",
                            {
                                if (it.getNeedPopup()) {
                                    process.postEvent(45, it, trialRemainResp)
                                } else {
                                    process.sendMessage(7)
                                }
                            },
                            { _, _ -> process.sendMessage(7) }
                        )
                        return true
                    }
                }

                // isUltimate needs both the high-version check and the ultimate limit-time flag on
                // the details.
                val ultimateGameForFree = GameTypes.isHighVersion(gameInfo)
                val isUltimate = ultimateGameForFree && gameInfo?.isUltimateLimitTime() == true
                if (!hasCheckedUltimateVip && isUltimate) {
                    hasCheckedUltimateVip = true

                    val userUltimateInfo = ServiceLocator.getService("account", IAccountService::class.java)
                        .getUserInfoViewModel().gameInfoViewModel.getInfo().getValue()

                    // Missing info counts as 0 on both sides, which gives false. For example, a
                    // VIP end time of 1000 against a current time of 900 gives true, and event 39
                    // is posted.
                    val isForbidGameTrial = ((userUltimateInfo?.getGameLimitMobileVip()
                        ?.getUserGameUltimateVipEndTime() ?: 0L) > (userUltimateInfo?.getCurrentTime()
                        ?: 0L))

                    val freeLimitTimeSecond = trialRemainResp?.getUserUltimateFreeLimitTimeSecond() ?: 0
                    val time3 = trialRemainResp?.getUserUltimateDailyTime1() ?: 0
                    val time4 = trialRemainResp?.getUserUltimateDailyTime2() ?: 0
                    val time4And5 = trialRemainResp?.getUserUltimateDailyFreeLeftTime() ?: 0
                    val ultimateGameTimeRemain = gameInfo?.getUltimateFreeLimitTimeSeconds() ?: 0

                    // The log labels are offset from the variables: time_3 prints
                    // freeLimitTimeSecond, time_4 prints time3, and time_5 prints time4.
                    Logger.info(
                        tag,
                        "game code = $gameCode, ultimateGameTimeRemain = $ultimateGameTimeRemain, " +
                            "time_3 = $freeLimitTimeSecond, time_4 = $time3, time_5 = $time4, time_4_5 = $time4And5"
                    )

                    if (isForbidGameTrial) {
                        process.postEvent(39, trialRemainResp)
                    } else if (time4 > 0 && freeLimitTimeSecond == 0 && time3 == 0) {
                        process.sendMessage(7)
                    } else {
                        val gvipData = ServiceLocator.getService("account", IAccountService::class.java)
                            .getUserInfoViewModel().startGameVipConfig.getValue()
                        val inGvipGray = gvipData?.userInGray == true
                        // Each part of this condition requires time3 > 0, so it is taken exactly
                        // when time3 > 0. For example, time3=0, free=60 and remain=120 skip it and
                        // post event 38 below.
                        if ((time3 > 0) || (freeLimitTimeSecond > 0 && time3 > 0) || (time3 > 0 && time4 > 0)) {
                            StatsReporter.getInstance().report("start_gvip_guide_pop_up", mapOf(
                                "game_version" to ultimateGameForFree.select("high", "normal"),
                                "gvip_guide" to inGvipGray.select(1, 0)
                            ))
                            process.postEvent(42, trialRemainResp)
                        } else if (freeLimitTimeSecond > 0 && ultimateGameTimeRemain > 0) {
                            StatsReporter.getInstance().report("start_gvip_guide_pop_up", mapOf(
                                "game_version" to ultimateGameForFree.select("high", "normal"),
                                "gvip_guide" to inGvipGray.select(1, 0)
                            ))
                            process.postEvent(38, trialRemainResp)
                        } else {
                            process.postEvent(37)
                        }
                    }
                    // Every branch except the one that re-sends 7 posts an event and stops without
                    // terminating.
                    return true
                }

                // Despite the flag's name, this gate only reports the launch guide statistic once,
                // with the game version and whether the user is in the gray group.
                if (!hasCheckedDeviceSupport) {
                    hasCheckedDeviceSupport = true
                    val gvipData = ServiceLocator.getService("account", IAccountService::class.java)
                        .getUserInfoViewModel().startGameVipConfig.getValue()
                    val inGvipGray = gvipData?.userInGray == true
                    StatsReporter.getInstance().report("start_game_gvip_guide", mapOf(
                        "game_version" to ultimateGameForFree.select("high", "normal"),
                        "gvip_guide" to inGvipGray.select(1, 0)
                    ))
                }

                if (!isUltimate && !hasCheckedTrialLimit) {
                    // The dialog is shown only if there are buttons for the case. With limitTime 0
                    // it needs exhausted-time buttons, and above 0 it needs remaining-time
                    // buttons. When neither applies the flag stays unset, and the later trial gate
                    // can still post event 31.
                    if (trialRemainResp?.isLimitTime() == true) {
                        val limitTime = trialRemainResp?.getLimitTime() ?: 0
                        // 有可展示的按钮时才弹出限时提示
                        val showLimitDialog =
                            if (limitTime == 0 && !trialRemainResp?.getLimitTimeExhaustedButtons().isNullOrEmpty()) {
                                true
                            } else {
                                limitTime > 0 && !trialRemainResp?.getRemainLimitTimeButtons().isNullOrEmpty()
                            }
                        if (showLimitDialog) {
                            hasCheckedTrialLimit = true
                            if (trialRemainResp?.isLimitTime() == true) {
                                Logger.info(tag, "check game limit trialGame limit: ${trialRemainResp?.isLimitTime()}")
                                // Marking the start confirmation as done keeps the start dialog
                                // from following the limit dialog.
                                hasCheckedStartConfirm = true
                                process.postEvent(36, trialRemainResp)
                                return true
                            }
                        }
                    }
                }

                if (!hasCheckedLimitDialog) {
                    hasCheckedLimitDialog = true
                    // This request and the next run in parallel. Message 7 re-enters only after
                    // both have answered, through countDownAndProceed, so the gates below see both
                    // responses or null for a failed one.
                    ServiceLocator.getService("gaming", GamingService::class.java).requestStartGamePopup(
                        this.gameInfo?.getGameCode() ?: "",
                        {
                            this@CheckGameState.startDialogResp = it
                            countDownAndProceed()
                        },
                        { _, _ ->
                            countDownAndProceed()
                        }
                    )

                    ServiceLocator.getService("gaming", GamingService::class.java).requestGameDownloadConfig(
                        this.gameInfo?.getGameCode() ?: "",
                        1,
                        {
                            this@CheckGameState.downloadConfigResp = it
                            countDownAndProceed()
                        },
                        { _, _ ->
                            countDownAndProceed()
                        }
                    )
                    return true
                }

                if (!isUltimate && !hasCheckedTrialLimit) {
                    hasCheckedTrialLimit = true
                    // Reached when the earlier limit dialog was not shown. A free-now game or a
                    // limited trial posts event 31 with the trial and download answers.
                    if (gameInfo?.isGameFreeNow() == true || trialRemainResp?.isLimitTime() == true) {
                        Logger.info(tag, "check game free: ${gameInfo?.isGameFreeNow()}, trialGame limit: ${trialRemainResp?.isLimitTime()}")
                        hasCheckedStartConfirm = true
                        process.postEvent(31, trialRemainResp, downloadConfigResp)
                        return true
                    }
                }

                if (!isUltimate && !hasCheckedStartConfirm) {
                    hasCheckedStartConfirm = true
                    if (ServiceLocator.getService("gaming", GameConfigService::class.java)
                            .canShowStartDialog(gameInfo, startDialogResp, downloadConfigResp)
                    ) {
                        Logger.info(tag, "game need confirm")
                        // When the start dialog offers an ad button, the separate ad gate is
                        // skipped afterwards.
                        startDialogResp?.getButtonList()?.firstOrNull { it.getAction() == "ad" }?.let {
                            hasCheckedAdAbility = true
                        }
                        process.postEvent(20, startDialogResp, downloadConfigResp)
                        return true
                    }
                }

                if (!hasCheckedAdAbility) {
                    hasCheckedAdAbility = true
                    // The ad check needs three things: the ad ability, an ad for the platform
                    // ("pc" versus everything else), and a non-empty scene. If any is missing the
                    // chain falls through with the flag set.
                    val hasAdAbility = ServiceLocator.getService(SessionState::class.java).hasAdAbility()
                    val hasAd = if (gameInfo?.getGameType() == "pc")
                        ServiceLocator.getService(SessionState::class.java).hasPcAd()
                    else
                        ServiceLocator.getService(SessionState::class.java).hasMobileAd()
                    val adScene = if (gameInfo?.getGameType() == "pc")
                        ServiceLocator.getService(SessionState::class.java).getPcAdScene()
                    else
                        ServiceLocator.getService(SessionState::class.java).getMobileAdScene()
                    Logger.info(tag, "hasAdAbility: $hasAdAbility, hasAd: $hasAd, adScene: $adScene")
                    if (hasAdAbility && hasAd && adScene.isNotEmpty()) {
                        ServiceLocator.getService("ad", AdReporter::class.java).getAdsRewardTimes(
                            adScene,
                            SimpleHttp.ResponseCallback<AdsInfo> {
                                // With no remaining reward times, a denied display, or a failed
                                // request, message 7 re-enters. Only a displayable ad moves to
                                // ShowAdState, with message 17 carrying the scene and the game
                                // code.
                                if (it.hasRemainTimes()) {
                                    ServiceLocator.getService("ad", AdReporter::class.java).checkOpenGameAdsDisplay(
                                        gameInfo?.getGameCode() ?: ""
                                    ) { canShow ->
                                        if (canShow) {
                                            process.transitionTo(ShowAdState::class.java)
                                            process.sendMessage(17, arrayOf(adScene, gameInfo?.getGameCode() ?: ""))
                                        } else {
                                            process.sendMessage(7)
                                        }
                                    }
                                } else {
                                    process.sendMessage(7)
                                }
                            },
                            { _, _ -> process.sendMessage(7) }
                        )
                        return true
                    }
                }

                // Runs only when VersionUtils.isAbilityEnabled(). A null game type skips the query
                // but still sets the flag.
                if (!hasCheckedCloudPcExpire && VersionUtils.isAbilityEnabled()) {
                    hasCheckedCloudPcExpire = true
                    gameInfo?.getGameType()?.let {
                        ServiceLocator.getService(UserInfoService::class.java)
                            .queryAbility(it) { hasAbility ->
                                if (hasAbility == true) {
                                    process.transitionTo(AutoPayState::class.java)
                                    process.sendMessage(21, it)
                                } else {
                                    process.sendMessage(7)
                                }
                            }
                        return true
                    }
                }

                if (gameInfo?.hasPchighTag() == true) {
                    if (!hasCheckedHighUnlock) {
                        hasCheckedHighUnlock = true
                        // saveAccountFlag's boolean decides the gate. A false result for
                        // CLOUD_PC_HIGH_UNLOCK posts event 30 and ends the process.
                        val unlock = ServiceLocator.getService(UserInfoService::class.java)
                            .saveAccountFlag(AccountKey.CLOUD_PC_HIGH_UNLOCK, false)
                        if (!unlock) {
                            process.postEvent(30)
                            process.terminate()
                            return true
                        }
                    }
                }

                if (!hasCheckedNoFreeTime) {
                    hasCheckedNoFreeTime = true
                    // Skipped when message 4 already ran this check. A true result has already
                    // posted event 14 inside checkNoFreeTime.
                    if (checkNoFreeTime(trialRemainResp)) {
                        process.terminate()
                        return true
                    }
                }

                // 获取云电脑信息
                val cloudPcInfo = ServiceLocator.getService("gaming", GamingService::class.java).getGamingViewModel()
                    .getCloudPcInfo(gameCode)

                if (!hasCheckedCloudPcExpireDialog) {
                    hasCheckedCloudPcExpireDialog = true
                    if (ConstantsGame.CloudPc.isCloudPc(gameInfo?.getGameCode())) {
                        val isExpired = cloudPcInfo?.isCloudPcExpired == true
                        val hasCoupon = (cloudPcInfo?.couponCount ?: 0) > 0
                        val hasRecycleTime = (cloudPcInfo?.recycleTime ?: 0) > 0
                        if (isExpired) {
                            // The ignore key chosen depends on whether the game code is a physical
                            // cloud PC.
                            val key = if (ConstantsGame.CloudPc.isPhysical(gameCode)) {
                                AccountKey.IGNORE_PHYSICAL_CLOUD_PC_EXPIRE_DIALOG
                            } else {
                                AccountKey.IGNORE_CLOUD_PC_EXPIRE_DIALOG
                            }
                            // Without recycle time the expiry dialog always shows. With recycle
                            // time it shows only when the ignore flag reads false. Event 19
                            // carries the recycle and coupon flags and the code.
                            val showViewAgreement = if (hasRecycleTime) {
                                false == ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(
                                    key,
                                    false
                                )
                            } else {
                                true
                            }
                            if (showViewAgreement) {
                                process.postEvent(
                                    19,
                                    hasRecycleTime,
                                    hasCoupon,
                                    gameInfo?.getGameCode()
                                )
                                return true
                            }
                        }
                    }
                }

                if (!hasCheckedCloudPcCoupon) {
                    hasCheckedCloudPcCoupon = true
                    // The reminder (event 23) needs a cloud PC whose info is known and not
                    // expired, and a reminder that has been neither shown nor ignored.
                    if (ConstantsGame.CloudPc.isCloudPc(gameInfo?.getGameCode()) &&
                        null != cloudPcInfo && !cloudPcInfo.isCloudPcExpired &&
                        !ServiceLocator.getService("gaming", GamingService::class.java).getGamingViewModel()
                            .hasShownReminder(gameCode) &&
                        !ServiceLocator.getService("gaming", GamingService::class.java).getGamingViewModel()
                            .isReminderIgnored(gameCode)
                    ) {
                        process.postEvent(23)
                        return true
                    }
                }

                // Every gate has passed, so the details move on to SelectMediaServerState with
                // message 19.
                process.transitionTo(SelectMediaServerState::class.java)
                process.sendMessage(
                    19,
                    gameInfo
                )
                true
            }
            14 -> {
                val ticket = msg.obj as? TicketResponse
                if (null != ticket) {
                    // One-shot check. A 1080p region ticket on a device without 1080p support
                    // posts event 33 and stops without terminating.
                    if (!hasCheckedDevice) {
                        hasCheckedDevice = true
                        if (ticket.is1080pRegion && !DevicesUtils.isSupport1080(CGApp.getApplication())) {
                            process.postEvent(33)
                            return true
                        }
                    }
                    // The stream config is built from the ticket's own width, height, orientation
                    // and region before the ticket is handed to StartGameState.
                    ticket.streamConfig = TicketHelper.buildStreamConfig(
                        Point(ticket.width, ticket.height),
                        ticket.isPort,
                        ticket.is1080pRegion
                    )
                    process.transitionTo(StartGameState::class.java)
                    process.sendMessage(13, ticket)
                } else {
                    process.terminate()
                }
                true
            }
            15 -> {
                // Waits for the playing session to clear. playingObserver re-sends message 2 then,
                // and onResume detaches it.
                ServiceLocator.getService("gaming", GamingStatusService::class.java)
                    .getPlayingInfo().observeForever(playingObserver)
                true
            }
            16 -> {
                ServiceLocator.getService("gaming", GamingStatusService::class.java)
                    .getQueuingInfo().observeForever(queuingObserver)
                true
            }
            20 -> {
                // Uses the gameCode field, so an empty code is sent when message 1 never ran.
                // Success stores the answer and resumes message 2, and code 1312 posts event 41.
                ServiceLocator.getService("game", GameService::class.java).requestTrialTimeRemain(
                    this.gameCode ?: "",
                    {
                        this.hasTrialGameRemain = true
                        this.trialRemainResp = it
                        process.sendMessage(2)
                    },
                    { code, msg ->
                        if (code == 1312) {
                            process.postEvent(41, code, msg)
                        } else {
                            ToastUtils.showToastTextDuration(msg, 1)
                        }
                        process.terminate()
                    }
                )
                true
            }
            else -> false
        }
    }

    /**
     * Returns true only after posting event 14 with the game type. Callers then terminate. A
     * free-now game passes when it is not daily-free or still has daily free time.
     */
    private fun checkNoFreeTime(trialGameRemainResp: TrialGameRemainResp?): Boolean {
        val isGameFree = gameInfo?.isGameFreeNow() ?: false
        val hasTodayFree =
            trialGameRemainResp?.isDailyFree() != true || trialGameRemainResp?.hasDailyFreeTime() == true
        Logger.info(tag, "checkNoFreeTime, isGameFree $isGameFree, hasTodayFree $hasTodayFree")
        if (isGameFree && hasTodayFree) {
            return false
        }

        // pcVipTimeLeft == 0 is false when userInfo is null, so coin-only blocking then depends on
        // isPcVipCardUser alone.
        val gamePlatformPcCoin =
            gameInfo?.isCoinOnly() == true && userInfo?.isPcVip() != true && userInfo?.pcVipTimeLeft == 0
        val isPcVipCardUser = userInfo?.isPcVip() == true ||
            userInfo?.hasPcFreeTimeLeft() == true ||
            (userInfo?.pcVipTimeLeft ?: 0) > 0
        val isMobileVipCardUser = userInfo?.isVip() == true ||
            (userInfo?.hasMobileFreeTimeLeft() == true) ||
            (userInfo?.isMobileFree() == true)
        Logger.info(
            tag,
            "checkNoFreeTime, isPcCoinOnly $gamePlatformPcCoin, hasPcTime:$isPcVipCardUser, hasMobileFreeTime:$isMobileVipCardUser"
        )
        // PC games fail on coin-only without PC time, or on no PC time source at all. Every other
        // type fails only when no mobile VIP or free time source exists.
        if (gameInfo?.getGameType().isSameAs("pc")) {
            if (gamePlatformPcCoin || !isPcVipCardUser) {
                process.postEvent(14, gameInfo?.getGameType())
                return true
            }
        } else {
            if (!isMobileVipCardUser) {
                process.postEvent(14, gameInfo?.getGameType())
                return true
            }
        }
        return false
    }

    /**
     * An empty set means no restriction. The platform is checked before the channel. For example,
     * platforms {1,2} on platform 3 post event 13, terminate and return false.
     */
    private fun checkSupportedPlatform(platforms: Set<Int>, channels: Set<String>): Boolean {
        Logger.info(tag, "support platforms: $platforms, support channels: $channels")
        if (platforms.isNotEmpty() && !platforms.contains(VersionUtils.getPlatform(CGApp.getApplication()))) {
            process.postEvent(13, ResourceIds.platformNotSupported.toResString())
            process.terminate()
            return false
        }

        if (channels.isNotEmpty() && !channels.contains(ApkChannelUtil.getChannel())) {
            process.postEvent(
                13,
                ResourceIds.channelNotSupported.toResString()
            )
            process.terminate()
            return false
        }

        return true
    }
}
