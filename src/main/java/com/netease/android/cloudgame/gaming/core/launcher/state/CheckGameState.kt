/*
 * Validates a game launch step by step before handing off to a start state. Message 1 loads game
 * info, and message 2 then runs a chain of one-shot gates. Each gate is guarded by a boolean field
 * that is set before its work, so every re-send of message 2 or 7 skips the gates already passed
 * and moves on to the next. Message 3 branches on game status into running sessions (4), queues
 * (5), ticket states (6) or the second gate chain (7). Message 7 ends by moving to
 * PrepareStartState with message 19. Failures dispatch an event to the owning process, and most of
 * them also quit it.
 */
package com.netease.android.cloudgame.gaming.core.launcher.state

import advert.AdService
import app.report.ReportServiceHolder as AnalyticsManager
import android.os.Message
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.Observer
import cloudpc.ProxyInstanceInfo
import com.netease.android.cloudgame.api.push.data.PlayingState
import com.netease.android.cloudgame.api.push.data.QueueState
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.gaming.core.GameQualityUtils
import com.netease.android.cloudgame.gaming.core.RequestUtils
import com.netease.android.cloudgame.gaming.data.GameDownloadConfigResp
import com.netease.android.cloudgame.gaming.data.StartGameDialogButtonResp
import com.netease.android.cloudgame.gaming.service.GameTypePolicy
import com.netease.android.cloudgame.gaming.service.GamingService
import com.netease.android.cloudgame.gaming.service.GamingTrialService
import com.netease.android.cloudgame.plugin.export.ConstantsGame
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.GameVersion
import com.netease.android.cloudgame.plugin.export.data.StartGameParams
import com.netease.android.cloudgame.plugin.export.data.TicketState
import com.netease.android.cloudgame.plugin.export.data.TrialGameRemainResp
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.game.service.CloudPcMultiRepoService
import com.netease.android.cloudgame.plugin.game.service.GameService
import com.netease.android.cloudgame.statemachine.AbstractProcess
import com.netease.android.cloudgame.utils.ApkChannelUtil
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.PlatformUtils
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.ifTrue
import com.netease.android.cloudgame.utils.isNullOrEmptyList
import com.netease.android.cloudgame.utils.sameAs
import com.netease.android.cloudgame.utils.withFallback
import config.LimitedDateConfig
import config.ServerConfig
import app.res2.ServiceLocator
import logging.Logger
import login.LoginManager
import prefs.Analytics
import app.report.ReportServiceHolder as EventReporter
import res.StringIds
import statemachine.AbstractState
import app.toast.ToastUtils
import usercenter.IAdAbility
import usercenter.IUserCenter

/**
 * The state's name is the owning process's simple class name plus "_CheckGame". All fields below
 * persist across every message this instance handles, and nothing in this class clears them, so
 * the order in which gates run depends on which flags earlier passes have already set.
 */
class CheckGameState(private val process: AbstractProcess) :
    AbstractState(process.javaClass.simpleName + "_CheckGame") {
    /**
     * Copied once from the base state's name and used only as the log tag.
     */
    private val stateName = name
    /**
     * Makes the multi-instance fetch run once. The fetch callback stores multiInstance and
     * re-sends message 3, which then takes the branch that reads the stored result instead of
     * fetching again.
     */
    private var multiRepoFetched = false
    private var multiInstance: ProxyInstanceInfo? = null
    /**
     * Snapshot of the account's user info. It is read in onEnter and re-read after a successful
     * refreshUserInfo in message 2. It may be null, and every check that reads it then treats the
     * missing data as false.
     */
    private var userInfo: UserInfoResponse? = null
    private var gameInfo: GameInfo? = null
    /**
     * Raw code taken from message 1. Message 20's remaining-time request and the cloud PC
     * repository lookups in message 7 use this value rather than gameInfo's own code.
     */
    private var gameCode: String? = null
    /**
     * Set only by a successful message 20 reply. For qq-game titles message 20 is skipped, so it
     * stays null, and the ultimate and limit-time checks then read its fields as 0 or false.
     */
    private var trialGameRemain: TrialGameRemainResp? = null
    /**
     * Filled only by the success callbacks of the two parallel requests in message 7. On failure
     * it stays null and is passed on as null to canStartDirectly and to events 20 and 31.
     */
    private var startGameDialogButtons: StartGameDialogButtonResp? = null
    private var gameDownloadConfig: GameDownloadConfigResp? = null
    /**
     * When non-empty, the normal-status branch of message 3 reads this user's multi-instance data
     * instead of the account-wide playing and queue live data.
     */
    private var proxyUserId: String? = null
    /**
     * Becomes true only after refreshUserInfo succeeds. Until then message 2 stops at the
     * user-info gate on every pass.
     */
    private var userInfoLoaded = false
    /**
     * Makes the start_game_gvip_guide report in message 7 fire once per instance.
     */
    private var gvipGuideShown = false

    // 验证标识
    private var adChecked = false
    /**
     * Each checked* flag marks one gate. It is set to true before the gate does its work, so
     * re-entering message 2 or 7 after an async reply or a dispatched event skips that gate.
     * checkedFreeTime is shared between messages 4 and 7, and checkedLimitTime and
     * checkedGameConfirm can each be set by more than one gate.
     */
    private var checkedPrivilege = false
    private var checkedSpecialGame = false
    private var checkedGameScene = false
    private var checkedFreeAccount = false
    private var checkedFreeTime = false
    private var checkedCloudPcExpire = false
    private var checkedCloudPcCoupon = false
    private var checkedGameConfirm = false
    private var checkedHighUnlock = false
    private var checkedExistPlay = false
    private var checkedUltimateVip = false
    private var checkedQqGame = false       // 剩余时间请求及 QQ 频道游戏检查
    private var checkedJoinedRoom = false   // 已加入房间检查
    private var checkedGameService = false
    private var checkedLimitTime = false
    private var checkedIgnoreExchange = false
    private var checkedDeviceSupport = false

    // 每个请求返回后 -1，归零后进入 7
    private var pendingCount = 2

    /**
     * Registered with observeForever by message 15 and removed in onExit. The checks restart with
     * message 2 only when the playing value turns null while this state is current and the message
     * being handled is 15. Any other value is only logged.
     */
    private val playingListener = Observer<PlayingState> {
        val curState = process.getCurrentState()
        Logger.info(stateName, "playing ${it?.gameCode}, curState ${curState?.getName()}")
        if (curState is CheckGameState && getCurrentMessageWhat() == 15 && it == null) {
            process.sendMessage(2)
        }
    }
    /**
     * Works like playingListener, but for the queue live data. It is registered by message 16 and
     * only acts while message 16 is being handled.
     */
    private val queueListener = Observer<QueueState> {
        val curState = process.getCurrentState()
        Logger.info(stateName, "queuing ${it?.gameCode}, curState ${curState?.getName()}")
        if (curState is CheckGameState && getCurrentMessageWhat() == 16 && it == null) {
            process.sendMessage(2)
        }
    }

    /**
     * Must be called before message 3 reaches the normal-status branch. Both null and "" leave the
     * account-wide path in use.
     */
    fun setProxyUserId(id: String?) {
        proxyUserId = id
    }

    /**
     * Exposes the remaining-time response, which is null until message 20 succeeds.
     */
    fun getTrialGameRemain(): TrialGameRemainResp? = trialGameRemain

    /**
     * Takes the current live-data value without waiting, so userInfo may be null or stale until
     * message 2 refreshes it.
     */
    override fun onEnter() {
        super.onEnter()
        userInfo =
            ServiceLocator.getService("account", IAccountService::class.java).getAccountData()
                .getUserInfoLiveData().value
    }

    /**
     * Observers added with observeForever have no lifecycle owner, so they must be removed here or
     * they keep firing after the state exits. In LiveData, removing an observer that was never
     * added has no effect, which covers the case where message 15 or 16 never arrived.
     */
    override fun onExit() {
        ServiceLocator.getService("gaming", GameTypePolicy::class.java).getPlayingLiveData()
            .removeObserver(playingListener)
        ServiceLocator.getService("gaming", GameTypePolicy::class.java).getQueueLiveData()
            .removeObserver(queueListener)
        super.onExit()
    }

    /**
     * Returns true for every message code listed below and false for any other code. Most branches
     * end by sending the next message or dispatching an event, rather than by returning a value.
     */
    override fun handleMessage(msg: Message): Boolean {
        super.handleMessage(msg)
        when (msg.what) {
            1 -> {
                // A missing or non-String obj leaves gameCode null, and an empty string is then
                // requested.
                gameCode = msg.obj as? String
                Logger.info(stateName, "get game info: $gameCode")
                // On success the info is stored, event 7 is dispatched with it, and message 2
                // starts the checks. On failure, codes 1312, 1409 and 1411 each map to their own
                // event, any other code shows the server message as a toast, and every failure
                // path quits.
                ServiceLocator.getService("game", GameService::class.java).getGameInfo(
                    gameCode ?: "", { g ->
                        gameInfo = g
                        process.dispatchEvent(7, g)
                        process.sendMessage(2)
                    }, { code, msg ->
                        Logger.warn(stateName, "get game info failed, code $code, msg $msg")
                        if (code == 1312) {
                            process.dispatchEvent(41, code, msg)
                        } else if (code == 1409) {
                            process.dispatchEvent(22)
                        } else if (code == 1411) {
                            process.dispatchEvent(25)
                        } else {
                            ToastUtils.showToastTextDuration(msg, Toast.LENGTH_LONG)
                        }
                        process.quit()
                    }
                )
                return true
            }

            2 -> {
                // A GameInfo carried in the message replaces the stored one. A re-send of message
                // 2 without an obj keeps the stored value, which is how the gate chain resumes.
                gameInfo = (msg.obj as? GameInfo)?.let { it } ?: gameInfo
                Logger.info(stateName, "gameInfo $gameInfo")
                // Without game info nothing else can be checked, so a toast is shown, event 1 is
                // dispatched and the process quits.
                if (gameInfo == null) {
                    ToastUtils.showToastTextDuration(getResString(StringIds.game_info_error), Toast.LENGTH_LONG)
                    process.dispatchEvent(1)
                    process.quit()
                } else if (TextUtils.isEmpty(gameInfo?.getGameCode())
                    || ConstantsGame.isUnsupportedGameType(gameInfo?.getGameType())
                ) {
                    // An unsupported type gets event 13 with the unsupported-platform text. An
                    // empty code with a supported type gets the generic error toast and event 1.
                    // Both cases quit.
                    if (ConstantsGame.isUnsupportedGameType(gameInfo?.getGameType())) {
                        process.dispatchEvent(
                            13,
                            getResString(StringIds.unsupported_platform)
                        )
                    } else {
                        ToastUtils.showToastTextDuration(getResString(StringIds.game_info_error), Toast.LENGTH_LONG)
                        process.dispatchEvent(1)
                    }
                    process.quit()
                } else {
                    // Runs on every pass through message 2, before any flagged gate, because the
                    // cooldown depends on the current time. The process quits whenever a tip is
                    // returned.
                    val shortStartTips = getShortStartTips(gameInfo!!)
                    if (shortStartTips != null) {
                        process.dispatchEvent(46, shortStartTips)
                        process.quit()
                        EventReporter.getInstance().logEvent("cg_short_start_popup")
                        return true
                    }
                    // The reserve check runs once. While a game is reserving, every branch
                    // returns, and resuming depends on message 2 arriving again. Closed
                    // reservations get event 25, and any other reserve status falls through to the
                    // login check.
                    if (!checkedSpecialGame) {
                        checkedSpecialGame = true
                        if (gameInfo?.getReserveStatus() == ConstantsGame.ReserveStatus.reserving()) {
                            if (gameInfo?.isWhitelistReserve() == true) {
                                if (ServiceLocator.getService(IUserCenter::class.java)
                                        .isLogin()
                                ) {
                                    // Intersection of the user's special tags and the game's
                                    // whitelist tags. It is null when the user info or its tags
                                    // are missing, which counts as no hit. Example: tags {a, b}
                                    // and whitelist [b] give {b}, so the launch continues.
                                    val hitTags = userInfo?.specialTags?.let { tags ->
                                        tags.intersect(gameInfo!!.getWhitelistTags().toSet())
                                    }
                                    if (hitTags.isNullOrEmpty().not()) {
                                        // The flag is already set, so this pass re-enters message
                                        // 2 and goes straight on to the login check.
                                        process.sendMessage(2)
                                    } else {
                                        val track = AnalyticsManager.getReporter()
                                        track.report("reser", hashMapOf("game_code" to gameInfo?.getGameCode().orEmpty()))
                                        process.dispatchEvent(24, gameInfo?.getReserveInfo())
                                    }
                                } else {
                                    // Logged-out users on a whitelist reservation get the same
                                    // event 2 as the general login gate below.
                                    process.dispatchEvent(2)
                                }
                            } else {
                                // Without reserve info a non-whitelist reserving game is let
                                // through. Otherwise the reserve is reported and event 24 shows
                                // the info.
                                if (gameInfo?.getReserveInfo().isNullOrEmpty()) {
                                    process.sendMessage(2)
                                } else {
                                    val track = AnalyticsManager.getReporter()
                                    track.report("reser", hashMapOf("game_code" to gameInfo?.getGameCode().orEmpty()))
                                    process.dispatchEvent(24, gameInfo?.getReserveInfo())
                                }
                            }
                            return true
                        } else if (gameInfo?.getReserveStatus() == ConstantsGame.ReserveStatus.closed()) {
                            process.dispatchEvent(25)
                            return true
                        }
                    }

                    // 未登录提示登录
                    if (!LoginManager.getInstance().isLogin()) {
                        process.dispatchEvent(2)
                        return true
                    }
                    // 用户信息未加载前，需要先加载用户信息
                    if (!userInfoLoaded) {
                        // On success the user-info snapshot is re-read and message 2 runs again
                        // with userInfoLoaded set. On failure the server message is shown as a
                        // toast and the process quits, leaving userInfoLoaded false.
                        ServiceLocator.getService(IUserCenter::class.java).refreshUserInfo(
                            {
                                Logger.info(stateName, "get user info success")
                                userInfo =
                                    ServiceLocator.getService("account", IAccountService::class.java).getAccountData()
                                        .getUserInfoLiveData().value
                                userInfoLoaded = true
                                process.sendMessage(2)
                            },
                            { code, msg ->
                                Logger.warn(stateName, "get user info failed, code $code, msg $msg")
                                ToastUtils.showToastText(msg)
                                process.quit()
                            }
                        )
                        return true
                    }
                    // 非 qq-game 先拉取剩余时间
                    if (!checkedQqGame) {
                        checkedQqGame = true
                        if (gameInfo?.getGameType() != "qq-game") {
                            process.sendMessage(20)
                            return true
                        }
                    }
                    // Dispatches event 26 and ends the pass without sending another message.
                    // Message 2 must arrive again before the next gate runs.
                    if (!checkedPrivilege) {
                        checkedPrivilege = true
                        process.dispatchEvent(26)
                        return true
                    }
                    if (!checkedGameScene) {
                        checkedGameScene = true
                        // Blocked and restricted scenes both end the launch, and the scene and its
                        // tip are passed with event 15.
                        if (gameInfo?.getGameScene() == ConstantsGame.GameScene.blocked()
                            || gameInfo?.getGameScene() == ConstantsGame.GameScene.restricted()
                        ) {
                            process.dispatchEvent(
                                15,
                                gameInfo?.getGameScene(),
                                gameInfo?.getSceneTip()
                            )
                            process.quit()
                            return true
                        }
                    }
                    if (!checkedFreeAccount) {
                        checkedFreeAccount = true
                        // Only pc games whose tags include that exact literal dispatch event 17.
                        // This pass then ends like the privilege gate.
                        if (gameInfo?.getGameType() == "pc" && gameInfo?.getTags()?.contains("免账号") == true) {
                            process.dispatchEvent(17)
                            return true
                        }
                    }
                    // Message 3 receives the raw status string from the game info.
                    process.sendMessage(3, gameInfo?.getStatus())
                }
                return true
            }

            3 -> {
                val status = msg.obj as? String
                Logger.info(stateName, "game status: $status")
                // A null or empty status is treated the same way as missing game info.
                if (TextUtils.isEmpty(status)) {
                    ToastUtils.showToastTextDuration(getResString(StringIds.game_info_error), Toast.LENGTH_LONG)
                    process.dispatchEvent(1)
                    process.quit()
                } else {
                    when (status) {
                        ConstantsGame.GameStatus.normal() -> {
                            // 多开代玩：先拉取实例信息，再依据其返回值判定状态。
                            if (hasProxyUser() && !multiRepoFetched) {
                                multiRepoFetched = true
                                fetchMultiInstance()
                                return true
                            } else if (hasProxyUser()) {
                                // 多开代玩：依据实例信息判定 playing 状态
                                val info = multiInstance
                                // Only the proxy instance's own running session is resumed,
                                // through message 4. A session that is not running, or a missing
                                // instance, falls through to the queue checks.
                                val playing = info?.getPlaying()
                                Logger.info(
                                    stateName,
                                    "cloudPcMulti playing check, proxyUserId=$proxyUserId, status=${info?.getStatus()}, playingGameCode=${playing?.gameCode}, isRunning=${playing?.isRunning()}",
                                )
                                if (playing != null && playing.isRunning()) {
                                    process.sendMessage(4, playing)
                                    return true
                                }
                            } else {
                                // Account-wide path. A running session for the same game goes to
                                // message 4. A session for another game normally dispatches event
                                // 3, unless the user hosts a live room bound to a different
                                // non-empty game code, which dispatches 16 and quits.
                                val playing =
                                    ServiceLocator.getService("gaming", GameTypePolicy::class.java).getPlayingLiveData()
                                        .value
                                if (playing != null && playing.isRunning()) {
                                    if (gameInfo?.getGameCode().sameAs(playing.gameCode)) {
                                        process.sendMessage(4, playing)
                                        return true
                                    } else if (userInfo?.joinedLiveRoom != null && userInfo?.joinedLiveRoom?.hostUserId.sameAs(userInfo?.userId)) {
                                        if (!gameInfo?.getGameCode()
                                                .isNullOrEmpty() && !userInfo?.joinedLiveRoom?.gameCode.sameAs(gameInfo?.getGameCode())
                                        ) {
                                            // 已加入的直播间不是该游戏
                                            process.dispatchEvent(16)
                                            process.quit()
                                            return true
                                        }
                                    }
                                    process.dispatchEvent(3, playing)
                                    return true
                                }
                            }
                            // 有排队且不是qq频道游戏，进入排队状态
                            val queue =
                                ServiceLocator.getService("gaming", GameTypePolicy::class.java).getQueueLiveData()
                                    .value
                            // The first multi-instance entry that has a queue and belongs to a
                            // different proxy user id. It is used only as a fallback when the main
                            // queue is empty.
                            val otherInstance =
                                CloudPcMultiRepoService.getInstances()
                                    .firstOrNull { it.getQueue() != null && it.getProxyUserId() != proxyUserId }
                            val multiQueue = otherInstance?.getQueue()
                            Logger.info(
                                stateName,
                                "queue check, isCloudPcMulti=${hasProxyUser()}, selfMultiQueueProxyUserId=${multiInstance?.getQueue()?.proxyUserId}, selfMultiQueueGameCode=${multiInstance?.getQueue()?.gameCode}, mainQueueGameCode=${queue?.gameCode}, otherMultiQueueProxyUserId=${otherInstance?.getProxyUserId()}, otherMultiQueueGameCode=${multiQueue?.gameCode}",
                            )
                            // In the proxy path only the instance's own queue leads to message 5.
                            // The main queue counts only when its game code matches this game.
                            if (hasProxyUser()) {
                                multiInstance?.getQueue()?.let {
                                    process.sendMessage(5, it)
                                    return true
                                }
                            } else if (queue != null && gameInfo?.getGameCode().sameAs(queue.gameCode)) {
                                process.sendMessage(5, queue)
                                return true
                            }
                            // The main queue wins over the other instance's queue. Example: main
                            // queue null and another instance queued gives that instance's queue,
                            // shown with event 4. qq-game titles skip the queue prompt and go to
                            // message 7.
                            val displayQueue = queue ?: multiQueue
                            if (displayQueue != null) {
                                if (gameInfo?.getGameType() != "qq-game") {
                                    process.dispatchEvent(4, displayQueue)
                                } else {
                                    process.sendMessage(7)
                                }
                                return true
                            }
                            // 有 ticket 时进入 ticket 状态
                            val ticket =
                                ServiceLocator.getService("gaming", GameTypePolicy::class.java).getTicketLiveData().value
                            // A valid ticket state for this game goes to message 6. For another
                            // game, the proxy path ignores it and continues with message 7, while
                            // the account-wide path dispatches event 5.
                            if (ticket != null && ticket.isValid()) {
                                if (gameInfo?.getGameCode().sameAs(ticket.gameCode)) {
                                    process.sendMessage(6, ticket)
                                    return true
                                }
                                // 多开代玩时不提示其他 ticket，继续后续检查
                                if (hasProxyUser()) {
                                    process.sendMessage(7)
                                    return true
                                }
                                process.dispatchEvent(5, ticket)
                                return true
                            }

                            // Nothing is running, queued or pending, so the second gate chain
                            // starts.
                            process.sendMessage(7)
                        }

                        ConstantsGame.GameStatus.notStarted() -> {
                            // This branch neither quits nor sends another message, so nothing else
                            // happens here after event 21.
                            process.dispatchEvent(21)
                        }

                        ConstantsGame.GameStatus.maintain() -> {
                            // A null or false debug flag counts as a normal user. Debug users
                            // re-run message 3 as if the status were normal, which bypasses
                            // maintenance.
                            if (userInfo?.debug != true) {
                                process.dispatchEvent(22)
                                process.quit()
                            } else {
                                process.sendMessage(3, ConstantsGame.GameStatus.normal())
                            }
                        }

                        ConstantsGame.GameStatus.offline() -> {
                            process.dispatchEvent(35, gameInfo?.getStatusTip())
                            process.quit()
                        }

                        else -> {
                            // Any status not matched above is passed raw with event 6, and the
                            // process quits.
                            process.dispatchEvent(6, gameInfo?.getStatus())
                            process.quit()
                        }
                    }
                }
                return true
            }

            4 -> {
                // with game process
                val playing = msg.obj as? PlayingState
                // A missing or wrong-typed obj ends the process.
                if (playing == null) {
                    process.quit()
                    return true
                }
                Logger.info(stateName, "game status: ${playing.status}")
                // checkPlatformAndChannel has already dispatched event 13 and quit when it returns
                // false.
                if (!checkPlatformAndChannel(playing.supportPlatforms, playing.supportChannels)) {
                    return true
                }
                // Reconnecting to the same game takes priority over the free-time check.
                if (playing.gameCode.sameAs(gameInfo?.getGameCode()) && playing.canReconnect) {
                    // 如果是相同游戏
                    process.dispatchEvent(18, gameInfo)
                    return true
                }
                // This shares checkedFreeTime with message 7, so the free-time check runs in
                // whichever message reaches it first and is skipped in the other.
                if (!checkedFreeTime) {
                    checkedFreeTime = true
                    if (checkNoFreeTime(getTrialGameRemain())) {
                        // 没有免费时间，直接提示并终止流程
                        process.quit()
                        return true
                    }
                }
                // A running session for another game continues through message 14 with start
                // parameters built from the playing state. A non-running one quits.
                if (playing.isRunning()) {
                    process.sendMessage(14, playing.toStartParams())
                } else {
                    process.quit()
                }
                return true
            }

            5 -> {
                // with game queue status
                val context = msg.obj as? QueueState
                if (context == null) {
                    process.quit()
                    return true
                }
                // Transitions first and then sends message 12 with the queue state, so message 12
                // follows the switch to QueuingState.
                process.transitionTo(QueuingState::class.java)
                process.sendMessage(12, context)
                return true
            }

            6 -> {
                // with game ticket status
                val context = msg.obj as? TicketState
                if (context == null) {
                    process.quit()
                    return true
                }
                // Continues only when the platform and channel match and the ticket state is
                // valid. Otherwise the process quits.
                if (checkPlatformAndChannel(context.supportPlatforms, context.supportChannels)) {
                    if (context.isValid()) {
                        process.sendMessage(14, context.toStartParams())
                    } else {
                        process.quit()
                    }
                } else {
                    process.quit()
                }
                return true
            }

            7 -> {
                // qq-game titles bypass every gate below. Parameters are built from the code, type
                // and launch extra, and sent to StartGameState as message 13.
                if (gameInfo?.getGameType() == "qq-game") {
                    process.transitionTo(StartGameState::class.java)
                    val param = StartGameParams()
                    param.gameCode = gameInfo?.getGameCode()
                    param.gameType = gameInfo?.getGameType()
                    param.launchExtra = gameInfo?.getLaunchExtra()
                    process.sendMessage(13, param)
                    return true
                }

                // Repeats the live-room check from message 3 for flows that reach here without a
                // running session. It is skipped for proxy users.
                if (!checkedJoinedRoom) {
                    checkedJoinedRoom = true
                    if (userInfo?.joinedLiveRoom != null && !hasProxyUser()) {
                        if (userInfo?.joinedLiveRoom?.hostUserId.sameAs(userInfo?.userId)) {
                            if (!gameInfo?.getGameCode()
                                    .isNullOrEmpty() && !userInfo?.joinedLiveRoom?.gameCode.sameAs(gameInfo?.getGameCode())
                            ) {
                                // 已加入的直播间不是该游戏
                                process.dispatchEvent(16)
                                process.quit()
                                return true
                            }
                        }
                    }
                }
                if (!checkedIgnoreExchange) {
                    // Runs unless the user has stored IGNORE_EXCHANGE_ULTIMATE_GAME. Event 45 is
                    // dispatched with the VIP info and remaining time when a popup is needed.
                    // Otherwise, or on failure, message 7 is re-sent, and the set flag moves it
                    // past this gate.
                    checkedIgnoreExchange = true
                    if (!ServiceLocator.getService(IUserCenter::class.java)
                            .getBoolean(
                                AccountKey.IGNORE_EXCHANGE_ULTIMATE_GAME,
                                false
                            )
                    ) {
                        ServiceLocator.getService("game", GameService::class.java).getStartGameVipGuide(
                            gameInfo?.getGameCode() ?: "",
                            { vipInfo ->
                                if (vipInfo.getNeedPopup()) {
                                    process.dispatchEvent(45, vipInfo, trialGameRemain)
                                } else {
                                    process.sendMessage(7)
                                }
                            },
                            { _, _ ->
                                // 获取低倍vip引导信息失败则继续后续流程
                                process.sendMessage(7)
                            }
                        )
                        return true
                    }
                }

                // 判断当前游戏是否为终极极限游戏
                val isUltimateHighGame: Boolean =
                    GameVersion.isHigh(gameInfo) && gameInfo?.isUltimateGame() == true

                // 基于 isUltimateHighGame 检查 ultimateVip
                if (!checkedUltimateVip && isUltimateHighGame) {
                    checkedUltimateVip = true
                    val ultimateGameInfo =
                        ServiceLocator.getService("account", IAccountService::class.java).getAccountData()
                            .getUltimateData().getUltimateGameInfoLiveData()
                            .value
                    // A missing end time or current time falls back to 0, so 0 > 0 is false and
                    // the user counts as non-VIP. Example: end time 100 and current time 50 make
                    // the user a VIP.
                    val ultimateGameUltimateVipEndTime =
                        ultimateGameInfo?.getGameLimitMobileVip()?.getUserGameUltimateVipEndTime()
                            ?: 0L
                    val isUltimateVip =
                        ultimateGameUltimateVipEndTime > (ultimateGameInfo?.getCurrentTime() ?: 0L)
                    // All five time values default to 0 when remaining time or game info is
                    // missing.
                    val time_3 = trialGameRemain?.getUserUltimateFreeLimitTimeSecond() ?: 0
                    val time_4 = trialGameRemain?.getUserUltimateDailyTime1() ?: 0
                    val time_5 = trialGameRemain?.getUserUltimateDailyTime2() ?: 0
                    val time_4_5 = trialGameRemain?.getUserUltimateDailyFreeLeftTime() ?: 0
                    val ultimateGameTimeRemain = gameInfo?.getUltimateTimeRemain() ?: 0
                    Logger.info(
                        stateName,
                        "game code = $gameCode, ultimateGameTimeRemain = $ultimateGameTimeRemain, time_3 = $time_3, time_4 = $time_4, time_5 = $time_5, time_4_5 = $time_4_5"
                    )
                    // VIPs get event 39. When only time_5 is positive, message 7 is re-sent and
                    // the next pass skips this gate because its flag is set.
                    if (isUltimateVip) {
                        // 终极会员
                        process.dispatchEvent(39, trialGameRemain)
                        return true
                    } else if (time_5 > 0 && time_3 == 0 && time_4 == 0) {
                        process.sendMessage(7)
                        return true
                    }
                    val userInGray =
                        ServiceLocator.getService("account", IAccountService::class.java).getAccountData()
                            .getVipConfigLiveData().value
                            ?.getUserInGray() ?: false
                    // The condition holds whenever time_4 <= 0, since the other two clauses are
                    // then satisfied as well. Example: time_3=60, time_4=0 and remain 10 give
                    // event 38; all zeros give event 37; time_4=30 gives event 42.
                    if (time_4 <= 0 && (time_3 <= 0 || time_4 <= 0) && (time_4 <= 0 || time_5 <= 0)) {
                        if (time_3 > 0 && ultimateGameTimeRemain > 0) {
                            EventReporter.getInstance().report(
                                "start_gvip_guide_pop_up", mapOf(
                                    "game_version" to GameVersion.isHigh(gameInfo)
                                        .ifTrue("high", "normal"),
                                    "gvip_guide" to userInGray.ifTrue(1, 0)
                                )
                            )
                            process.dispatchEvent(38, trialGameRemain)
                            return true
                        } else {
                            process.dispatchEvent(37)
                            return true
                        }
                    } else {
                        EventReporter.getInstance().report(
                            "start_gvip_guide_pop_up", mapOf(
                                "game_version" to GameVersion.isHigh(gameInfo)
                                    .ifTrue("high", "normal"),
                                "gvip_guide" to userInGray.ifTrue(1, 0)
                            )
                        )
                        process.dispatchEvent(42, trialGameRemain)
                        return true
                    }
                }
                // Reported once, the first time a pass gets past the ultimate gate.
                if (!gvipGuideShown) {
                    gvipGuideShown = true
                    val userInGray =
                        ServiceLocator.getService("account", IAccountService::class.java).getAccountData()
                            .getVipConfigLiveData().value
                            ?.getUserInGray() ?: false
                    EventReporter.getInstance().report(
                        "start_game_gvip_guide", mapOf(
                            "game_version" to GameVersion.isHigh(gameInfo).ifTrue(
                                "high",
                                "normal"
                            ), "gvip_guide" to userInGray.ifTrue(1, 0)
                        )
                    )
                }

                // 限时游戏：有对应按钮时弹出限时对话框
                if (!isUltimateHighGame && !checkedLimitTime && trialGameRemain?.isLimitTime() == true) {
                    val times = trialGameRemain?.getLimitTime() ?: 0
                    if (times == 0 && !trialGameRemain?.getLimitTimeExhaustedButtons()
                            .isNullOrEmptyList() || times > 0 && !trialGameRemain?.getRemainLimitTimeButtons()
                            .isNullOrEmptyList()
                    ) {
                        checkedLimitTime = true
                        if (trialGameRemain?.isLimitTime() == true) {
                            Logger.info(
                                stateName,
                                "check game limit trialGame limit: ${trialGameRemain?.isLimitTime()}"
                            )
                            // Marking confirm as done means the confirm dialog below is not shown
                            // after the limit-time dialog.
                            checkedGameConfirm = true
                            process.dispatchEvent(36, trialGameRemain)
                            return true
                        }
                    }
                }

                // 拉取启动弹窗按钮和下载配置，全部返回后再进入 7
                if (!checkedGameService) {
                    // Both requests run at once, and this pass returns. countDownAndAdvance
                    // re-sends message 7 only after both have replied, in either order, and the
                    // set flag then moves the next pass past this block.
                    checkedGameService = true

                    val gamingService = ServiceLocator.getService("gaming", GamingService::class.java)
                    gamingService.getStartGameDialogButtons(
                        gameInfo?.getGameCode() ?: "",
                        { resp ->
                            startGameDialogButtons = resp
                            countDownAndAdvance()
                        },
                        { _, _ ->
                            countDownAndAdvance()
                        }
                    )

                    gamingService.getGameDownloadConfig(
                        gameInfo?.getGameCode() ?: "",
                        1,
                        { resp ->
                            gameDownloadConfig = resp
                            countDownAndAdvance()
                        },
                        { _, _ ->
                            countDownAndAdvance()
                        }
                    )
                    return true
                }

                if (!isUltimateHighGame && !checkedLimitTime) {
                    checkedLimitTime = true
                    // Pc-coin-only games count as free only while getPcCoinOnlyFreeTime is
                    // positive; other games use isFree. A limit-time or free game dispatches event
                    // 31 and also marks confirm as done.
                    val isPcCoinOnly = gameInfo?.isPcCoinOnly() == true
                    val isGameFree = if (isPcCoinOnly) {
                        GameInfo.getPcCoinOnlyFreeTime(trialGameRemain, gameInfo) > 0
                    } else {
                        gameInfo?.isFree() == true
                    }
                    val trialGame_limit = trialGameRemain?.isLimitTime() == true
                    val isLimitByPrivilege = trialGame_limit || isGameFree
                    Logger.info(
                        stateName,
                        "check isGameFree: ${gameInfo?.isFree()}, ,trialGame_limit: ${trialGameRemain?.isLimitTime()} ,isPcCoinOnly:$isPcCoinOnly"
                    )
                    if (isLimitByPrivilege) {
                        checkedGameConfirm = true
                        process.dispatchEvent(31, trialGameRemain, gameDownloadConfig)
                        return true
                    }
                }

                if (!isUltimateHighGame && !checkedGameConfirm) {
                    checkedGameConfirm = true
                    // Event 20 is dispatched only when canStartDirectly, using the buttons and
                    // download config collected above, returns false.
                    if (!ServiceLocator.getService("gaming", GamingTrialService::class.java).canStartDirectly(
                            gameInfo, startGameDialogButtons, gameDownloadConfig
                        )
                    ) {
                        Logger.info(stateName, "game need confirm")
                        val adButton = startGameDialogButtons?.getButtonList()
                            ?.firstOrNull { it.getAction() == "ad" }
                        // An "ad" action among the dialog buttons marks the ad gate as done, so
                        // the ad unlock below is not also offered.
                        if (adButton != null) {
                            adChecked = true
                        }
                        process.dispatchEvent(
                            20,
                            trialGameRemain,
                            startGameDialogButtons,
                            gameDownloadConfig
                        )
                        return true
                    }
                }
                // --- 看广告获得免费次数 ---
                if (!adChecked) {
                    adChecked = true
                    val hasAdAbility =
                        ServiceLocator.getService(IAdAbility::class.java).hasAdAbility()
                    // Game type picks the pc or mobile ad availability and scene. The ad path runs
                    // only when the ability exists, an ad is available and the scene is non-empty.
                    val hasAd = if (gameInfo?.getGameType() == "pc") {
                        ServiceLocator.getService(IAdAbility::class.java).hasPcAd()
                    } else {
                        ServiceLocator.getService(IAdAbility::class.java).hasMobileAd()
                    }
                    val adScene = if (gameInfo?.getGameType() == "pc") {
                        ServiceLocator.getService(IAdAbility::class.java).getPcAdScene()
                    } else {
                        ServiceLocator.getService(IAdAbility::class.java).getMobileAdScene()
                    }
                    Logger.info(
                        stateName,
                        "hasAdAbility: $hasAdAbility, hasAd: $hasAd, adScene: $adScene"
                    )
                    if (hasAdAbility && hasAd && adScene.isNotEmpty()) {
                        // When reward times remain and checkAdUnlock reports true, the flow moves
                        // to AdUnlockState with message 17, carrying the scene and game code.
                        // Every other outcome re-sends message 7 and moves on to the next gate.
                        ServiceLocator.getService("ad", AdService::class.java).getRewardTimes(adScene, { times ->
                            if (times.hasRemainTimes()) {
                                ServiceLocator.getService("ad", AdService::class.java).checkAdUnlock(
                                    gameInfo?.getGameCode() ?: ""
                                ) { success ->
                                    if (success == true) {
                                        process.transitionTo(AdUnlockState::class.java)
                                        process.sendMessage(17, arrayOf(adScene, gameInfo?.getGameCode() ?: ""))
                                    } else {
                                        process.sendMessage(7)
                                    }
                                }
                            } else {
                                process.sendMessage(7)
                            }
                        })
                        return true
                    }
                }

                // --- 高倍解锁 ---
                if (!checkedHighUnlock && PlatformUtils.supportsHighUnlock()) {
                    checkedHighUnlock = true
                    // A null game type skips the high unlock and falls through. Otherwise a true
                    // result moves to HighUnlockState with message 21 and the type, and anything
                    // else re-sends message 7.
                    if (gameInfo != null && gameInfo!!.getGameType() != null) {
                        val pcType = gameInfo!!.getGameType()!!
                        ServiceLocator.getService(IUserCenter::class.java)
                            .checkHighUnlock(pcType) { success ->
                                if (success == true) {
                                    process.transitionTo(HighUnlockState::class.java)
                                    process.sendMessage(21, pcType)
                                } else {
                                    process.sendMessage(7)
                                }
                            }
                        return true
                    }
                }

                if (gameInfo?.isCloudPcHigh() == true && !checkedExistPlay) {
                    checkedExistPlay = true
                    // Ends the launch with event 30 only for cloud PC high games when
                    // CLOUD_PC_HIGH_UNLOCK is false and the stored UNLOCK_CLOUD_PC_HIGH_YUAN value
                    // is positive.
                    if (!ServiceLocator.getService(IUserCenter::class.java)
                            .getBoolean(
                                AccountKey.CLOUD_PC_HIGH_UNLOCK,
                                false
                            )
                        &&
                        ServiceLocator.getService(IUserCenter::class.java)
                            .getInt(
                                AccountKey.UNLOCK_CLOUD_PC_HIGH_YUAN,
                                0
                            ) > 0
                    ) {
                        process.dispatchEvent(30)
                        process.quit()
                        return true
                    }
                }

                // Runs only when message 4 has not already consumed checkedFreeTime.
                if (!checkedFreeTime) {
                    checkedFreeTime = true
                    if (checkNoFreeTime(trialGameRemain)) {
                        process.quit()
                        return true
                    }
                }

                // Looked up with the code from message 1 and shared by both cloud PC gates below.
                val cloudPcInfo = ServiceLocator.getService("gaming", GamingService::class.java)
                    .getCloudPcRepo().getCloudPcInfo(gameCode)
                if (!checkedCloudPcExpire) {
                    checkedCloudPcExpire = true
                    // Proxy users skip this gate unless LimitedDateConfig is enabled.
                    if (!hasProxyUser() || LimitedDateConfig.isEnabled()) {
                        if (ConstantsGame.CloudPc.isCloudPc(gameInfo?.getGameCode())) {
                            val isExpired = cloudPcInfo?.isCloudPcExpired() == true
                            val hasCoupon = (cloudPcInfo?.getCouponCount() ?: 0) > 0
                            val recycleTime = cloudPcInfo?.getRecycleTime() ?: 0
                            val isPhysicalMachine =
                                ConstantsGame.CloudPc.isPhysicalCloudPc(gameCode)
                            // An expired machine with no recycle time always shows the prompt.
                            // With recycle time left, the prompt shows unless the user stored the
                            // matching ignore key. Example: recycleTime 5 with the ignore key true
                            // skips event 19.
                            if (isExpired) {
                                if (recycleTime <= 0 || !ServiceLocator.getService(IUserCenter::class.java)
                                        .getBoolean(
                                            if (isPhysicalMachine) {
                                                AccountKey.IGNORE_PHYSICAL_CLOUD_PC_EXPIRE_DIALOG
                                            } else {
                                                AccountKey.IGNORE_CLOUD_PC_EXPIRE_DIALOG
                                            }, false
                                        )
                                ) {
                                    process.dispatchEvent(
                                        19,
                                        recycleTime > 0,
                                        hasCoupon,
                                        gameInfo?.getGameCode()
                                    )
                                    return true
                                }
                            }
                        }
                    }
                }

                if (!checkedCloudPcCoupon) {
                    checkedCloudPcCoupon = true
                    if (!hasProxyUser() || LimitedDateConfig.isEnabled()) {
                        if (ConstantsGame.CloudPc.isCloudPc(gameInfo?.getGameCode())) {
                            // isCloudPcExpired() == false is required, so missing cloud PC info
                            // skips the notice. The notice also needs to be neither already shown
                            // nor disabled for this code.
                            if (cloudPcInfo?.isCloudPcExpired() == false
                                && !ServiceLocator.getService("gaming", GamingService::class.java).getCloudPcRepo()
                                    .isNoticeShown(gameCode)
                                && !ServiceLocator.getService("gaming", GamingService::class.java).getCloudPcRepo()
                                    .isNoticeDisabled(gameCode)
                            ) {
                                process.dispatchEvent(23)
                                return true
                            }
                        }
                    }
                }

                // 没有问题，进入准备启动游戏状态
                process.transitionTo(PrepareStartState::class.java)
                // PrepareStartState receives the game info that passed every gate.
                process.sendMessage(19, gameInfo)
                return true
            }

            14 -> {
                // with game playing context, try to start game
                val state = msg.obj as? StartGameParams
                // A missing or wrong-typed obj ends the process.
                if (state == null) {
                    process.quit()
                    return true
                }

                if (!checkedDeviceSupport) {
                    checkedDeviceSupport = true
                    // The 1080 support check runs once and only when the parameters ask for it.
                    // Event 33 ends this pass.
                    if (state.needDeviceCheck && !DevicesUtils.isSupport1080(CGApp.getApplication())) {
                        process.dispatchEvent(33)
                        return true
                    }
                }

                // This local shadows the field and comes from the start parameters. An empty value
                // selects the default quality, and a non-empty value reads the stored quality for
                // the code and user pair.
                val proxyUserId = state.proxyUserId
                val soft = if (proxyUserId.isNullOrEmpty()) {
                    // The second argument is true for non-mobile games, and the device-check flag
                    // is passed through.
                    GameQualityUtils.getDefaultQuality(state.getQualityKey(), !state.isMobileGame(), state.needDeviceCheck)
                } else {
                    // 有 proxyUserId 时读取保存的清晰度
                    val cacheKey = RequestUtils.buildQualityKey(
                        state.gameCode, proxyUserId
                    )
                    // The key is "pc_quality_" followed by the code-and-user key built by
                    // RequestUtils, read from the "gaming_menu" store.
                    val key = "pc_quality_$cacheKey"
                    Analytics.getStore("gaming_menu").getString(key)
                }
                state.quality = soft
                // Marks the parameters as resuming an existing session before they are handed to
                // StartGameState.
                state.existPlay = true
                Logger.info(
                    stateName,
                    "startExistPlay gameCode=${state.gameCode} proxyUserId=$proxyUserId quality=$soft"
                )
                process.transitionTo(StartGameState::class.java)
                process.sendMessage(13, state)
                return true
            }

            15 -> {
                // LiveData delivers its current value to a new observer at once if a value has
                // been set. Because this happens while message 15 is being handled, an
                // already-null value resumes the checks right away.
                ServiceLocator.getService("gaming", GameTypePolicy::class.java).getPlayingLiveData()
                    .observeForever(playingListener)
                return true
            }

            16 -> {
                // Same as message 15, applied to the queue live data and message 16.
                ServiceLocator.getService("gaming", GameTypePolicy::class.java).getQueueLiveData()
                    .observeForever(queueListener)
                return true
            }

            20 -> {
                // On success the response is stored and message 2 resumes the gate chain. On
                // failure, code 1312 dispatches event 41 and any other code shows a toast; both
                // cases quit.
                ServiceLocator.getService("game", GameService::class.java).getTrialGameRemain(
                    gameCode ?: "",
                    { r ->
                        checkedQqGame = true
                        trialGameRemain = r
                        process.sendMessage(2)
                    },
                    { i, m ->
                        // 获取剩余时间失败则提示并退出
                        if (i == 1312) {
                            process.dispatchEvent(41, i, m)
                        } else {
                            ToastUtils.showToastTextDuration(m, Toast.LENGTH_LONG)
                        }
                        process.quit()
                    }
                )
                return true
            }

            23 -> {
                // A queue state is shown through event 4. A missing or wrong-typed obj quits.
                val queueContext = msg.obj as? QueueState
                if (queueContext != null) {
                    process.dispatchEvent(4, queueContext)
                } else {
                    process.quit()
                }
                return true
            }

            else -> return false
        }
    }

    /**
     * Null and empty ids both mean there is no proxy user.
     */
    private fun hasProxyUser(): Boolean = !proxyUserId.isNullOrEmpty()

    /**
     * An empty id is requested when no proxy user is set. The result is stored even after the
     * state has changed, but message 3 is re-sent, and a failure toast is shown and the process
     * quit, only while this state is still current.
     */
    private fun fetchMultiInstance() {
        val userId = proxyUserId ?: ""
        Logger.info(stateName, "cloudPcMulti fetchInstanceItem start, proxyUserId=$userId")
        CloudPcMultiRepoService.fetchInstanceItem(
            userId,
            "CheckGameState",
            { info ->
                multiInstance = info
                if (process.getCurrentState() is CheckGameState) {
                    Logger.info(
                        stateName,
                        "cloudPcMulti fetchInstanceItem done, status=${info.getStatus()}, playingGameCode=${info.getPlaying()?.gameCode}, isRunning=${info.getPlaying()?.isRunning()}",
                    )
                    process.sendMessage(3, ConstantsGame.GameStatus.normal())
                } else {
                    Logger.info(
                        stateName,
                        "cloudPcMulti fetchInstanceItem done but state changed, skip",
                    )
                }
            },
            { code, msg ->
                Logger.warn(stateName, "cloudPcMulti fetchInstanceItem failed, code=$code, msg=$msg")
                if (process.getCurrentState() is CheckGameState) {
                    // Falls back to the generic request-failed text when the server message is
                    // empty.
                    ToastUtils.showToastTextDuration(msg.withFallback(getResString(StringIds.request_failed)), Toast.LENGTH_LONG)
                    process.quit()
                }
            },
        )
    }

    /**
     * Called from each of the four callbacks in message 7. Message 7 is sent only when the count
     * reaches 0.
     */
    private fun countDownAndAdvance() {
        pendingCount--
        if (pendingCount <= 0) {
            process.sendMessage(7)
        }
    }

    // 没有可用的免费时长时提示并返回 true
    private fun checkNoFreeTime(trialGame: TrialGameRemainResp?): Boolean {
        // Free time counts as available, returning false, when pc-coin-only free time is positive,
        // or when the game is free and has today's free time. Otherwise the user's VIP and
        // free-time fields decide, and a missing user info counts as having no time.
        val gameFree: Boolean = gameInfo?.isFree() == true
        // True when there is no response or the game is not daily-free. Only daily-free games
        // consult hasDailyFreeTime.
        val hasTodayFree = trialGame?.let {
            if (it.isDailyFree()) {
                it.hasDailyFreeTime()
            } else {
                true
            }
        } ?: true
        val pcCoinOnlyFreeTime: Int = GameInfo.getPcCoinOnlyFreeTime(trialGame, gameInfo)
        Logger.info(
            stateName,
            "checkNoFreeTime, isGameFree $gameFree, hasTodayFree $hasTodayFree pcCoinOnlyFreeTime:$pcCoinOnlyFreeTime"
        )
        if (pcCoinOnlyFreeTime > 0) {
            return false
        }

        if (gameFree && hasTodayFree) {
            return false
        }

        // True only for pc-coin-only games whose user is neither a pc VIP nor has pc VIP time
        // left. For pc games it forces event 14 even when pc free time exists.
        val isPcCoinOnly = gameInfo?.isPcCoinOnly() == true && userInfo?.let { userInfo ->
            !userInfo.isPcVip() && userInfo.pcVipTimeLeft == 0
        } == true
        val hasPcFreeTime = userInfo?.let { userInfo ->
            userInfo.isPcVip() || userInfo.hasPcFreeTimeLeft() || userInfo.pcVipTimeLeft > 0
        } == true
        val hasMobileFreeTime = userInfo?.let { userInfo ->
            userInfo.isVip() || userInfo.hasMobileFreeTimeLeft() || userInfo.isMobileFree()
        } == true
        Logger.info(
            stateName,
            "checkNoFreeTime, isPcCoinOnly $isPcCoinOnly, hasPcTime:$hasPcFreeTime, hasMobileFreeTime:$hasMobileFreeTime"
        )
        // Example: a mobile game that is not free, with a non-VIP user who has no free time left
        // and is not mobile-free, dispatches event 14 with the type and returns true.
        if (gameInfo?.getGameType().sameAs("pc")) {
            if (isPcCoinOnly || !hasPcFreeTime) {
                process.dispatchEvent(14, gameInfo?.getGameType())
                return true
            }
        } else {
            if (!hasMobileFreeTime) {
                process.dispatchEvent(14, gameInfo?.getGameType())
                return true
            }
        }
        return false
    }

    /**
     * Returns the configured tip while a pc game is inside its cooldown since the last quit, and
     * null otherwise. A negative time, an empty tip or a quit time of 0 or less turns the check
     * off.
     */
    private fun getShortStartTips(game: GameInfo): String? {
        if (ConstantsGame.PcGameTypes.isPcGame(game.getGameType())) {
            // 获取cd间隔，为空则没有
            val config = ServerConfig
            val shortStartTime = config.getInt("pc_game", "short_start_time", -1)
            if (shortStartTime < 0) return null
            val shortStartTips = config.getString("pc_game", "short_start_tips", "")
            if (shortStartTips.isEmpty()) return null

            val quitEndTime =
                ServiceLocator.getService("gaming", GamingService::class.java).getQuitRecorder().getLastQuitTime()
            if (quitEndTime <= 0) return null
            val now = System.currentTimeMillis()
            // The seconds value is scaled to milliseconds to match the quit time. Example: a 60 s
            // cooldown and a quit 30 s ago give 30000 < 60000, so the tip is returned; a quit 90 s
            // ago gives null.
            if (quitEndTime + (shortStartTime * 1000L) > System.currentTimeMillis()) {
                Logger.info(
                    stateName,
                    "hit short_start_time: quitTime:$quitEndTime ,now:$now ,cd:${now - quitEndTime}",
                )
                return shortStartTips
            }
        }
        return null
    }

    /**
     * Empty sets impose no restriction. The platform is checked before the channel. On a mismatch
     * event 13 is dispatched with the matching text and the process quits, so callers must stop
     * when this returns false.
     */
    private fun checkPlatformAndChannel(
        platforms: Set<Int>,
        channels: Set<String>
    ): Boolean {
        Logger.info(stateName, "support platforms: $platforms, support channels: $channels")
        if (platforms.isNotEmpty() && !platforms.contains(PlatformUtils.getPlatform(CGApp.getApplication()))) {
            process.dispatchEvent(13, getResString(StringIds.unsupported_platform))
            process.quit()
            return false // 不支持该平台，提示并终止流程
        }
        if (channels.isNotEmpty() && !channels.contains(ApkChannelUtil.getChannel())) {
            process.dispatchEvent(13, getResString(StringIds.unsupported_channel))
            process.quit()
            return false // 不支持该渠道，提示并终止流程
        }
        return true
    }

}
