/*
 * Implements the live-room service that other modules reach through the service locator: creating
 * a room after a server-side quota check, entering another user's room through a chain of dialogs,
 * leaving or closing a room, starting a controlled cloud game from a live ticket, sharing a room,
 * and host actions on members such as muting, microphone and control hand-off. Entering another
 * room runs as a callback chain: room lookup, game-code check, hosted-room check, leaving any
 * other joined room, password prompt, then the join request and navigation. Along that chain the
 * ParamCallback<Int> gets 0 for entered, -1 for rejected or cancelled, and otherwise the server
 * error code. Room state lives in the plugin's LiveRoom, and most changes end with
 * syncRoomInfo(null) to refresh it.
 */
package com.netease.android.cloudgame.plugin.livegame

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.BottomDialog
import com.netease.android.cloudgame.commonui.dialog.CommonAlertDialog
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.gaming.core.launcher.StartGameLauncher
import com.netease.android.cloudgame.gaming.service.GamingStatusService
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.PageUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.export.data.DialogOptions
import com.netease.android.cloudgame.plugin.export.data.GameInfo
import com.netease.android.cloudgame.plugin.export.data.GetRoomMembersResp
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.data.LiveChatInfo
import com.netease.android.cloudgame.plugin.export.data.LiveTicketResp
import com.netease.android.cloudgame.plugin.export.data.RoomPrivilegeResource
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livegame.db.ControlRequestTable
import com.netease.android.cloudgame.plugin.livegame.dialog.LiveRoomCreateDialog
import com.netease.android.cloudgame.plugin.livegame.widget.LiveActionGridView
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.device.CustomizeSettings
import config.DeviceInfo
import config.SwitchConfig
import app.contract.ContactApi
import app.contract.GameLauncher
import app.contract.GameSelector
import app.contract.PresenterProvider
import app.contract.UserInfoService
import app.activityresult.ApplicationHolder
import livechat.LiveChatDataService
import app.network.log.LiveGameRoomApi
import logging.Logger
import app.res2.ServiceLocator
import app.report.ReportServiceHolder
import router.Router
import share.ShareCallback
import share.ShareResult
import app.share.ShareContent
import app.toast.ToastUtils

/**
 * Holds no state of its own besides liveRoom; every other collaborator is looked up from
 * ServiceLocator at the moment a method runs.
 */
class LiveGameService : ILiveGameService {
    private val tag = "LiveGameService"
    /**
     * Captured once when the service is built. Several methods instead fetch the presenter config
     * from PresenterProvider and cast it to LiveRoom, so those paths need that config to be a
     * LiveRoom.
     */
    private val liveRoom = LiveGamePlugin.getPlugin().getLiveRoom()

    /**
     * The create-room dialog calls this before each create. Nothing in this version reads a
     * cloud-game right, so the request is only logged.
     */
    fun applyCloudGameRight(apply: Boolean) {
        Logger.info(tag, "applyCloudGameRight $apply")
    }

    override fun isRoomLimitEnabled(): Boolean {
        // The switch defaults to on: with no room_limit_switch setting the value is 1 and room
        // creation goes through the quota request in tryCreateLiveRoom; any other configured value
        // skips that request.
        return CustomizeSettings.getIntOrDefault("liveroom", "room_limit_switch", 1) == 1
    }

    /**
     * Picks the game for the create dialog: an explicit gameInfo wins, otherwise the game
     * currently playing is copied into a new GameInfo, and with neither the user first picks from
     * the game selector, which then opens the same create dialog.
     */
    private fun enterLiveRoom(
        activity: Activity,
        gameInfo: GameInfo?,
        changeGameEnable: Boolean,
        resource: RoomPrivilegeResource?,
        confirmCallback: Callback?,
        from: String?
    ) {
        // Reads the current value of the playing-info live data once; when it is null there is no
        // fallback game.
        val gameSessionData =
            ServiceLocator.getService(
                "gaming",
                GamingStatusService::class.java
            ).getPlayingInfo().value
        var gameInfoParam: GameInfo? = gameInfo
        // Fall back to the game currently being played
        if (gameInfoParam == null && gameSessionData != null) {
            // Only these four fields are copied from the session; the other GameInfo fields keep
            // their defaults.
            gameInfoParam = GameInfo().apply {
                gameCode = gameSessionData.gameCode
                name = gameSessionData.gameName
                icon = gameSessionData.gameIcon
                gameType = gameSessionData.gameType
            }
        }
        if (gameInfoParam != null) {
            openCreateRoomDialog(activity, gameInfoParam, changeGameEnable, resource, confirmCallback, from)
        } else {
            showGameSelectDialog(activity, changeGameEnable, resource, confirmCallback, from)
        }
    }

    /**
     * Only changes local state and sends no leave request; exitLive calls it after or alongside
     * the server request. The status is set to LEAVE first, the optional sync is requested next,
     * and resetState runs last, after the vote page is told to hide.
     */
    private fun leaveLiveRoom(refresh: Boolean) {
        (ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig() as LiveRoom).setCurRoomStatus(LiveRoomStatus.LEAVE)
        if (refresh) {
            (ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig() as LiveRoom).syncRoomInfo(null)
        }
        ServiceLocator.getService("livegame", VoteService::class.java).onPageHide()
        (ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig() as LiveRoom).resetState()
    }

    /**
     * Entry point for joining someone else's room. The room is fetched first and, if the activity
     * is still alive, checkJoinedRoomGame starts the dialog chain with the joined room read here.
     */
    override fun tryEnterOtherLiveRoom(
        activity: Activity,
        roomId: String?,
        roomGameCode: String?,
        skipPwd: Boolean,
        callback: ParamCallback<Int>?
    ) {
        Logger.info(tag, "tryEnterOtherLiveRoom: $roomId, activity: $activity")
        // An empty or null id ends the attempt with -1 before any request.
        if (TextUtils.isEmpty(roomId)) {
            callback?.call(-1)
            return
        }
        // Snapshot of the user's joined room from the account live data, taken before the request;
        // it may be null.
        val joined =
            ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel()
                .userInfoLiveData.value?.joinedLiveRoom
        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java).getRoomInfo(roomId!!, { resp ->
            if (ActivityTracker.isAlive(activity)) {
                checkJoinedRoomGame(
                    activity, joined, resp, roomGameCode, skipPwd, callback
                )
            } else {
                callback?.call(-1)
                Logger.error(tag, "activity is not alive, quit")
            }
        }) { code, msg ->
            Logger.warn(tag, "tryEnterOtherLiveRoom, code $code, msg $msg")

            // Code 1702 gets a blocking alert and the callback waits for its dismissal; every
            // other failure shows the server message as a toast and reports the code straight
            // away.
            if (code == 1702) {
                val dialog = DialogHelper.createAlertDialog(
                    activity,
                    getResString(R.string.livegame_dialog_title),
                    getResString(R.string.livegame_enter_room_failed),
                    getResString(R.string.livegame_confirm), ""
                )
                dialog.setOnDismissListener {
                    callback?.call(code)
                }
                dialog.show()
            } else {
                ToastUtils.showToast(msg)
                callback?.call(code)
            }
        }
    }

    /**
     * Reopens the room screen only for the room the user has already joined, so no join request is
     * sent. For example roomId "42" with joined room "42" navigates and reports 0, while a null
     * joined room or an empty roomId reports -1.
     */
    override fun tryEnterMyLiveRoom(activity: Activity, roomId: String?, callback: ParamCallback<Int>?) {
        val joined =
            ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel()
                .userInfoLiveData.value?.joinedLiveRoom
        Logger.info(tag, "tryEnterMyLiveRoom: $roomId, joined: ${joined?.roomId}, activity: $activity")
        if (roomId.equalsNonEmpty(joined?.roomId)) {
            Router.getInstance().build("/livegame/LiveRoomActivity")
                .withString("Room_Id", roomId)
                .navigation(activity)
            callback?.call(0)
        } else {
            callback?.call(-1)
        }
    }

    /**
     * Runs only after the login check passes. With the room limit on, it posts to the cost-limit
     * endpoint and passes the returned RoomPrivilegeResource to tryCreateCheck; a failed request
     * only shows an error toast and the create flow stops. With the limit off, enterLiveRoom runs
     * with a null resource.
     */
    override fun tryCreateLiveRoom(
        activity: Activity,
        gameInfo: GameInfo?,
        changeGameEnable: Boolean,
        confirmCallback: Callback?,
        from: String?
    ) {
        ServiceLocator.getService(UserInfoService::class.java).verifyLogin(activity) {
            if (isRoomLimitEnabled()) {
                val url = ApiUrls.buildUrl("/api/v2/user_cost_limit_info")
                object : SimpleHttp.PostRequest<RoomPrivilegeResource>(url) {}.success { resource ->
                    tryCreateCheck(activity, from, gameInfo, changeGameEnable, confirmCallback, resource)
                }.fail { _, msg ->
                    ToastUtils.showErrorToast(msg)
                }.request()

            } else {
                enterLiveRoom(activity, gameInfo, changeGameEnable, null, confirmCallback, from)
            }
        }
    }

    /**
     * The checks run in order, so a full room count wins over the card check. The no-card dialog
     * shows only when a card is needed and the count is zero or less: needed with 0 cards shows
     * it, needed with 2 cards or not needed at all goes on to enterLiveRoom.
     */
    private fun tryCreateCheck(
        activity: Activity,
        from: String?,
        gameInfo: GameInfo?,
        changeGameEnable: Boolean,
        confirmCallback: Callback?,
        resource: RoomPrivilegeResource
    ) {
        if (resource.roomNumReachMax) {
            showLiveRoomReachMaxDialog(activity, from)
        } else if (resource.userNeedPrivilegeCard && resource.userRoomPrivilegeCardNum <= 0) {
            showNoCardDialog(activity, from)
        } else {
            enterLiveRoom(activity, gameInfo, changeGameEnable, resource, confirmCallback, from)
        }
    }

    /**
     * The host launches the room's game directly through GameLauncher with source live_control,
     * and does nothing if the room has no game code. A non-host who is the playing user first
     * fetches a live ticket and starts from it in onLiveTicketResponse; anyone else gets no
     * action.
     */
    override fun startLiveControlGame(activity: AppCompatActivity) {
        if (liveRoom.isHost()) {
            if (liveRoom.getRoomInfo()?.gameCode.isNullOrEmpty()) {
                return
            }
            ServiceLocator.getService(GameLauncher::class.java)
                .startGame(activity, liveRoom.getRoomInfo()?.gameCode, "live_control", null)
        } else if (liveRoom.isPlayingUser(ServiceLocator.getService(UserInfoService::class.java).getAccountName())) {
            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                .getLiveTicket { resp ->
                    onLiveTicketResponse(activity, resp)
                }
        }
    }

    /**
     * Uses the ticket only if it belongs to the room still held; if the room changed while the
     * request ran, a toast says so instead. Missing width or height become 0, and the control flag
     * comes from the user's own multi-control entry, 0 if none.
     */
    private fun onLiveTicketResponse(activity: AppCompatActivity, resp: LiveTicketResp) {
        if (resp.roomId == liveRoom.getRoomInfo()?.roomId) {
            val bundle = Bundle()
            bundle.putString(ILiveGameService.ExtraInfo.EXTRA_GATEWAY_URL.name, resp.gatewayUrl)
            bundle.putString(ILiveGameService.ExtraInfo.EXTRA_LIVE_TICKET.name, resp.liveTicket)
            bundle.putInt(ILiveGameService.ExtraInfo.EXTRA_GAME_WIDTH.name, resp.width ?: 0)
            bundle.putInt(ILiveGameService.ExtraInfo.EXTRA_GAME_HEIGHT.name, resp.height ?: 0)
            bundle.putInt(
                ILiveGameService.ExtraInfo.EXTRA_MULTI_CONTROL_FLAG.name,
                liveRoom.getSelfMultiControlUser()?.controlFlag ?: 0
            )
            // Always false here, so startGameFromBundle takes the viewer path that uses the
            // gateway URL and ticket.
            bundle.putBoolean(ILiveGameService.ExtraInfo.EXTRA_IS_HOST.name, false)
            startGameFromBundle(activity, bundle)
        } else {
            ToastUtils.showToastResWithFlag(R.string.livegame_room_changed, false)
        }
    }

    /**
     * Unpacks extras written with the ILiveGameService.ExtraInfo keys, as onLiveTicketResponse
     * does. A null bundle gives null URL and ticket, isHost false and flag 0, and nothing starts
     * when no room info is held.
     */
    override fun startGameFromBundle(activity: AppCompatActivity, bundle: Bundle?) {
        val gatewayUrl = bundle?.getString(ILiveGameService.ExtraInfo.EXTRA_GATEWAY_URL.name)
        val liveTicket = bundle?.getString(ILiveGameService.ExtraInfo.EXTRA_LIVE_TICKET.name)
        val gameWidth = bundle?.getInt(ILiveGameService.ExtraInfo.EXTRA_GAME_WIDTH.name, 0)
        val gameHeight = bundle?.getInt(ILiveGameService.ExtraInfo.EXTRA_GAME_HEIGHT.name, 0)
        val isHost = bundle?.getBoolean(ILiveGameService.ExtraInfo.EXTRA_IS_HOST.name, false)
            ?: false
        val multiControlFlag =
            bundle?.getInt(ILiveGameService.ExtraInfo.EXTRA_MULTI_CONTROL_FLAG.name, 0) ?: 0

        // The ticket itself is a credential and is not written to the log
        Logger.info(
            tag,
            "gatewayUrl:$gatewayUrl, liveTicket:${if (liveTicket.isNullOrEmpty()) "" else "***"}, width:$gameWidth, height:$gameHeight, isHost:$isHost, multiControlFlag:$multiControlFlag"
        )

        val roomInfo = liveRoom.getRoomInfo()
        if (roomInfo != null) {
            // A host ignores the gateway and ticket and launches the room's game itself.
            if (isHost) {
                ServiceLocator.getService(GameLauncher::class.java).startGame(
                    activity,
                    roomInfo.gameCode,
                    "live_control",
                    null
                )
            } else {
                // The flag packs two values: 0 means no multi-control, and n of 1 or more means
                // multi-control with index n-1. For example flag 3 passes true and 2, flag 0
                // passes false and 0.
                StartGameLauncher.startOtherGame(
                    activity, roomInfo.gameCode, gatewayUrl, liveTicket, roomInfo.gameType,
                    gameWidth ?: 0, gameHeight ?: 0, multiControlFlag >= 1,
                    if (multiControlFlag >= 1) multiControlFlag - 1 else 0
                )
                // Only the viewer path reports startgame here; the host path leaves reporting to
                // GameLauncher or to nothing.
                ApplicationHolder.getReportService().report("startgame", hashMapOf<String, Any>(
                    "game_code" to roomInfo.gameCode.nullToEmpty(),
                    "from" to "live_control",
                    "type" to 0
                ))
            }
        }
    }

    /**
     * If the user hosts their joined room and the target is not the room already held, a confirm
     * dialog asks before going on, and cancelling reports -1. Otherwise it goes on directly.
     */
    private fun joinOrConfirmRoom(
        activity: Activity,
        joinedRoom: UserInfoResponse.LiveRoom2?,
        resp: GetRoomResp,
        skipPwd: Boolean,
        callback: ParamCallback<Int>?
    ) {
        // Re-entering the room already held counts as sameRoom and turns on skipPwd below, so no
        // password prompt appears.
        val sameRoom = liveRoom.getRoomInfo()?.roomId.equalsNonEmpty(resp.roomId)
        if (joinedRoom?.hostUserId.equalsNonEmpty(ServiceLocator.getService(UserInfoService::class.java)
                .getAccountName()) && !sameRoom
        ) {
            val dialog = DialogHelper.createConfirmDialog(
                activity,
                getResString(R.string.livegame_dialog_title),
                getResString(R.string.livegame_leave_hosted_room),
                { _ ->
                    checkRoomLimitAndEnter(
                        activity, resp, skipPwd, callback
                    )
                },
                null
            )
            dialog.setOnCancelListener {
                callback?.call(-1)
            }
            dialog.show()
        } else {
            checkRoomLimitAndEnter(
                activity, resp, skipPwd || sameRoom, callback
            )
        }
    }

    /**
     * First step after the room lookup. When the caller passed a game code and the room runs a
     * different game, a confirm dialog naming the room's game appears before going on. For example
     * roomGameCode "a" with room game "b" prompts, and a null roomGameCode goes straight to
     * joinOrConfirmRoom.
     */
    private fun checkJoinedRoomGame(
        activity: Activity, joinedRoom: UserInfoResponse.LiveRoom2?,
        resp: GetRoomResp,
        roomGameCode: String?,
        skipPwd: Boolean,
        callback: ParamCallback<Int>?
    ) {
        Logger.info(
            tag,
            "joinedRoom ${joinedRoom?.hostUserId}, roomInfo $resp, roomGameCode $roomGameCode, skipPwd: $skipPwd"
        )
        if (!roomGameCode.isNullOrEmpty() && !resp.gameCode.equalsNonEmpty(roomGameCode)) {
            val dialog = DialogHelper.createConfirmDialog(
                activity,
                getResString(R.string.livegame_dialog_title),
                CGApp.getResources().getString(R.string.livegame_room_game_mismatch, resp.gameName),
                { _ ->
                    joinOrConfirmRoom(
                        activity, joinedRoom, resp, skipPwd, callback
                    )
                },
                null
            )
            dialog.setOnCancelListener {
                callback?.call(-1)
            }
            dialog.show()
        } else {
            joinOrConfirmRoom(
                activity, joinedRoom, resp, skipPwd, callback
            )
        }
    }

    /**
     * Joins at once when skipPwd is set or the room has no password, sending the room's own
     * password, possibly empty. Otherwise a password dialog collects the text; its cancel button
     * or a back-press cancel reports -1.
     */
    private fun checkRoomPassword(
        activity: Activity,
        resp: GetRoomResp,
        skipPwd: Boolean,
        callback: ParamCallback<Int>?
    ) {
        if (skipPwd || TextUtils.isEmpty(resp.password.nullToEmpty())) {
            joinRoomById(
                activity, resp.roomId!!, resp.password.nullToEmpty(), callback
            )
        } else {
            // Confirm starts the join with the typed text and closes the dialog without waiting;
            // the outcome arrives later through joinRoomById's callback.
            val joinDialog = DialogHelper.createCustomDialog(activity, R.layout.livegame_password_dialog)
            joinDialog.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
                val password =
                    joinDialog.findViewById<EditText>(R.id.tv_password).text?.toString()?.nullToEmpty()
                joinRoomById(activity, resp.roomId!!, password, callback)
                joinDialog.dismiss()
            }

            joinDialog.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
                callback?.call(-1)
                joinDialog.dismiss()
            }

            joinDialog.setOnCancelListener {
                callback?.call(-1)
            }
            joinDialog.show()
        }
    }

    private fun checkRoomLimitAndEnter(
        activity: Activity,
        resp: GetRoomResp,
        skipPwd: Boolean,
        callback: ParamCallback<Int>?
    ) {
        // Reads the joined room afresh here rather than reusing the snapshot from
        // tryEnterOtherLiveRoom, since the confirm dialogs may have taken time.
        val liveRoom2 =
            ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel()
                .userInfoLiveData.value?.joinedLiveRoom
        // When a different non-empty room is joined, the chain goes on only from exitLive's
        // success callback; with no joined room or the same room it goes straight to the password
        // step.
        if (!liveRoom2?.roomId.isNullOrEmpty() && !liveRoom2?.roomId.equalsNonEmpty(resp.roomId)) {
            // Leave the previously joined room before entering the new one
            ServiceLocator.getService("livegame", ILiveGameService::class.java)
                .exitLive(false) { _ ->
                    checkRoomPassword(activity, resp, skipPwd, callback)
                }
        } else {
            checkRoomPassword(activity, resp, skipPwd, callback)
        }
    }

    /**
     * Sends the join with an empty string for a null password. On success it opens the room screen
     * with FLAG_ACTIVITY_CLEAR_TOP, so an existing room screen in the task has the activities
     * above it cleared instead of another being stacked, and reports 0; on failure it toasts the
     * message and reports the server code.
     */
    private fun joinRoomById(
        activity: Activity,
        roomId: String,
        password: String?,
        callback: ParamCallback<Int>?
    ) {
        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
            .joinRoom(roomId, password.nullToEmpty(), { _ ->
                Router.getInstance().build("/livegame/LiveRoomActivity")
                    .withString("Room_Id", roomId)
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation(activity)
                callback?.call(0)
            }, { code, msg ->
                ToastUtils.showToast(msg)
                callback?.call(code)
            })
    }

    /**
     * Host status comes from comparing the account name with the held room's host id.
     */
    override fun exitLive(
        refresh: Boolean,
        callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?
    ) {
        val roomInfo2 = ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()
        val isHost = ServiceLocator.getService(UserInfoService::class.java).getAccountName()
            .equalsNonEmpty(roomInfo2?.hostUserId)
        Logger.info(tag, "exitLive, roomInfo $roomInfo2, isHost $isHost")
        //  房主离开，需要请求接口退出
        if (isHost) {
            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                .closeRoom({ response ->
                    callback?.onSuccess(response)
                    // Callback and local cleanup run only after closeRoom succeeds; a failed close
                    // only toasts and leaves the local room state as it was.
                    leaveLiveRoom(refresh)
                }, { _, msg -> ToastUtils.showErrorToast(msg) })
        } else {
            // A non-host hands the caller's callback to leaveRoom and clears local state right
            // away without waiting for the response.
            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                .leaveRoom(callback)
            leaveLiveRoom(refresh)
        }
    }

    /**
     * All create state is set on roomCreateState before show(); changeGameEnable is stored as
     * privilegeEnabled.
     */
    private fun openCreateRoomDialog(
        activity: Activity, gameInfo: GameInfo?, changeGameEnable: Boolean,
        resource: RoomPrivilegeResource?,
        callback: Callback?,
        from: String?
    ) {
        val dialog = LiveRoomCreateDialog(activity, resource, from)
        dialog.roomCreateState.roomInfo = gameInfo
        dialog.roomCreateState.privilegeEnabled = changeGameEnable
        dialog.roomCreateState.confirmCallback = callback
        dialog.show()
    }

    /**
     * Opens a single-game picker limited to live games. A confirmed null game does nothing, so the
     * create dialog opens only for a real pick.
     */
    private fun showGameSelectDialog(
        activity: Activity,
        changeGameEnable: Boolean,
        resource: RoomPrivilegeResource?,
        confirmCallback: Callback?,
        from: String?
    ) {
        val gameSelector = ServiceLocator.getService("game", GameSelector::class.java)
        val listener = object : GameSelector.OnGameConfirmListener {
            override fun onConfirm(dialog: Dialog, gameInfo: GameInfo?) {
                if (gameInfo != null) {
                    openCreateRoomDialog(activity, gameInfo, changeGameEnable, resource, confirmCallback, from)
                }
            }
        }
        val options = GameSelector.SelectGameOption().apply {
            // Mobile games are hidden when this device's name is in the limit_mobilegame_show
            // switch list.
            setLiveGame(true)
            setHideMobileGame(
                SwitchConfig.isInList("limit_mobilegame_show", "gametogether_new", DeviceInfo.getDeviceName())
            )
        }
        gameSelector.showSingleGameDialog(activity, listener, options)
    }

    /**
     * Handler for the free-control button: sends switchControl with true and closes the dialog
     * without waiting for the reply. With no room held the room id sent is an empty string.
     */
    private fun onGiveControlConfirmed(
        switchTo: String, dialog: BottomDialog,
        view: View
    ) {
        val info = liveRoom.getRoomInfo()
        val roomId = info?.roomId.nullToEmpty()
        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
            .switchControl(roomId, switchTo, true) { resp ->
                onGiveControlResponse(switchTo, resp)
            }
        dialog.dismiss()
    }

    /**
     * Handler for the paid button, which is wired only for the playing user; same flow as
     * onGiveControlConfirmed but passes false and ends in onGiveControlFreeResponse.
     */
    private fun onGiveControlConfirmedFree(
        switchTo: String, dialog: BottomDialog,
        view: View
    ) {
        val info = liveRoom.getRoomInfo()
        val roomId = info?.roomId.nullToEmpty()
        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
            .switchControl(roomId, switchTo, false) { resp ->
                onGiveControlFreeResponse(switchTo, resp)
            }
        dialog.dismiss()
    }

    /**
     * Paid-button handler for anyone who is not the playing user; it only shows the unavailable
     * message.
     */
    private fun onPaidControlClick(view: View) {
        ToastUtils.showToastRes(R.string.livegame_paid_control_unavailable)
    }

    /**
     * Success path of the free-button switch. When the repository is null only the toast and the
     * room sync happen; otherwise the stored request for this room and user is removed first.
     */
    private fun onGiveControlResponse(switchTo: String, resp: SimpleHttp.Response?) {
        ToastUtils.showToastRes(R.string.livegame_give_free_control_success)
        ServiceLocator.getService(
            "livegame",
            ControlRequestTable::class
                .java
        ).getRepository()
            ?.let { costRecord ->
                val info = liveRoom.getRoomInfo()
                costRecord.removeRequest(info?.roomId.nullToEmpty(), switchTo)
            }
        liveRoom.syncRoomInfo(null)
    }

    /**
     * Success path of the paid-button switch; same cleanup as onGiveControlResponse with the paid
     * success message.
     */
    private fun onGiveControlFreeResponse(switchTo: String, resp: SimpleHttp.Response?) {
        ToastUtils.showToastRes(R.string.livegame_give_paid_control_success)
        ServiceLocator.getService(
            "livegame",
            ControlRequestTable::class
                .java
        ).getRepository()
            ?.let { costRecord ->
                val info = liveRoom.getRoomInfo()
                costRecord.removeRequest(info?.roomId.nullToEmpty(), switchTo)
            }
        liveRoom.syncRoomInfo(null)
    }

    private fun onDialogDismissClick(dialog: BottomDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Packs the channel list and content into a JSON map for the share service and handles its
     * callbacks: a click event for each channel tapped, a share_live report per result, and a
     * takeover of the group channel.
     */
    private fun shareToPlatforms(
        activity: Activity,
        platforms: List<String>,
        content: ShareContent
    ) {
        val params = HashMap<String, Any?>()
        params["channel"] = platforms
        params["copyToast"] = content.copyToast
        params["title"] = content.title
        params["desc"] = content.desc
        params["url"] = content.url
        params["icon"] = content.icon
        ApplicationHolder.getShareService().performShare(activity, Gson().toJson(params), object : ShareCallback {
            override fun onChannelClick(channel: String) {
                super.onChannelClick(channel)
                // Maps channel ids to report event names, e.g. QQSession gives share_qq_click; any
                // unlisted channel yields an empty name, which is still reported.
                val event = when (channel) {
                    "WXTimeline" -> "share_moment_click"
                    "QQZone" -> "share_qqzone_click"
                    "QQSession" -> "share_qq_click"
                    "WXSession" -> "share_wechat_click"
                    "CGGroup" -> "share_group_click"
                    "CGCopy" -> "share_copy_click"
                    else -> ""
                }
                ApplicationHolder.getReportService().reportEvent(event, hashMapOf<String, Any>("type" to "liveroom"))
            }

            // Reports only when room info is held, so shares built by onShareInfoResponse are
            // logged but not reported. host is 1 when isTokenValid returns true for the host id,
            // else 0.
            override fun onShareResult(result: ShareResult) {
                Logger.info(tag, result.toString())
                val roomInfo =
                    ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()
                if (roomInfo != null) {
                    ApplicationHolder.getReportService().report("share_live", hashMapOf<String, Any>(
                        "host" to (if (ServiceLocator.getService(UserInfoService::class.java)
                                .isTokenValid(roomInfo.hostUserId.toString())) 1 else 0),
                        "type" to (result.channel ?: "")
                    ))
                }
            }

            override fun interceptChannel(channel: String): Boolean {
                // Group sharing is done through the live chat invitation instead
                if ("CGGroup" == channel) {
                    // Returning true marks the channel as handled here. The invite outcome is fed
                    // back through onShareResult as OK or error with channel CGGroup, so the same
                    // share_live report runs.
                    ServiceLocator.getService("livegame", ILiveGameService::class.java)
                        .inviteToGroupChat(activity) { success ->
                            if (success) {
                                onShareResult(ShareResult("OK", "CGGroup", ""))
                            } else {
                                onShareResult(ShareResult("error", "CGGroup", ""))
                            }
                        }
                    return true
                }
                return super.interceptChannel(channel)
            }
        })
    }

    /**
     * Fallback share used when no room is held: the title names the user's playing game, or a
     * fixed default name when none, and the link is the base share URL with a 200 by 200 thumbnail
     * of the game icon.
     */
    private fun onShareInfoResponse(
        activity: Activity,
        platforms: List<String>,
        response: UserInfoResponse
    ) {
        val gameName = response.gamePlaying?.gameName ?: "阴阳师"
        val title = "我在星河乐园玩《$gameName》，快来一起玩吧~"
        val url = ApiUrls.shareBaseUrl
        val icon = ImageUtils.buildThumbnailUrl(response.gamePlaying?.iconUrl, 200, 200)
        shareToPlatforms(
            activity,
            platforms,
            ShareContent(
                title,
                "免下载免安装，直接可以玩，体验非常好，还有上百款游戏等你来畅玩哦~",
                url,
                icon
            )
        )
    }

    /**
     * Group sharing is offered only when onlyOnMic is true. Without room info it fetches user info
     * and shares through onShareInfoResponse instead.
     */
    override fun shareLiveRoom(activity: Activity, onlyOnMic: Boolean) {
        val platforms =
            mutableListOf("QQSession", "QQZone", "WXSession", "WXTimeline", "CGCopy")
        if (onlyOnMic) {
            platforms.add("CGGroup")
        }
        val info = liveRoom.getRoomInfo()
        if (info != null) {
            // The name in the title falls back from the user's nickname to the host name and then
            // to a fixed word.
            var nickName = ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel().userInfoLiveData.value?.nickname
            if (nickName == null) {
                nickName = info.hostUserName ?: "我"
            }
            val title = "${nickName}邀请您一起玩${liveRoom.getRoomInfo()?.gameName}"
            // Query parameters are the host id, room id and room type; for example host u1, room
            // 42, type 2 gives ?page=live&user_id=u1&room_id=42&room_type=2.
            val url =
                "${ApiUrls.shareBaseUrl}?page=live&user_id=${info.hostUserId}&room_id=${info.roomId}&room_type=${info.roomType}"
            val icon = ImageUtils.buildThumbnailUrl(info.gameIconUrl, 200, 200)
            shareToPlatforms(
                activity,
                platforms,
                ShareContent(title, "连麦分享+游戏控制，关注我，来星河乐园一起玩吧~", url, icon)
            )
        } else {
            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                .getUserInfo({ resp ->
                    onShareInfoResponse(
                        activity, platforms, resp
                    )
                })
        }
    }

    /**
     * On success it resyncs room info only when the local room does not already list the user as
     * invited, then forwards the response. The invite_micro event is sent right after the request
     * is issued, before any result, so failed invites are reported too.
     */
    fun inviteToMicro(
        inviteUserId: String,
        callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>? = null,
        errorCallback: SimpleHttp.ErrorCallback? = null
    ) {
        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
            .inviteMic(inviteUserId,
                { resp ->
                    if (!liveRoom.isInvitedMicrophoneUser(inviteUserId)) {
                        liveRoom.syncRoomInfo(null)
                    }
                    callback?.onSuccess(resp)
                }, errorCallback
            )
        ApplicationHolder.getReportService().reportEvent(
            "invite_micro",
            hashMapOf<String, Any>(
                "room_id" to (liveRoom.getRoomInfo()?.roomId ?: ""),
                "inviter_user_id" to (ServiceLocator.getService(UserInfoService::class.java).getAccountName() ?: ""),
                "invitee_user_id" to inviteUserId
            )
        )
    }

    /**
     * Confirm dialog for taking the microphone from member, with a checkbox to lock the seat.
     * create() runs before findViewById so the custom layout's checkbox can be found.
     */
    private fun takeMicrophone(activity: Activity, member: GetRoomMembersResp.Member) {
        val dialog = CommonAlertDialog(activity)
            .setTitleRes(R.string.livegame_take_mic_title)
            .setLayout(R.layout.livegame_take_mic_dialog)
            .setNegativeText(R.string.livegame_cancel)
            .setPositiveText(R.string.livegame_confirm)
        dialog.create()
        val lockSwitch: CheckBox = dialog.findViewById(R.id.sw_lock_mic)
        // Initial checkbox state comes from the LOCK_MIC_AFTER_TAKE account key, false by default.
        lockSwitch.isChecked = ServiceLocator.getService(UserInfoService::class.java)
            .saveAccountFlag(AccountKey.LOCK_MIC_AFTER_TAKE, false)

        // On confirm the choice is stored per account first, then the seat lock is adjusted, and
        // takeMic is sent in every case.
        dialog.setPositiveButton(R.string.livegame_confirm) { _ ->
            val isChecked = lockSwitch.isChecked
            ServiceLocator.getService(UserInfoService::class.java)
                .saveAccountBoolean(AccountKey.LOCK_MIC_AFTER_TAKE, isChecked)
            val index =
                liveRoom.getRoomInfo()?.speakers?.firstOrNull { it.userId.equalsNonEmpty(member.userId) }?.index
                    ?: -1
            // An index of -1 means the member was not found among speakers, so the lock step is
            // skipped.
            if (index > -1) {
                val wasLocked = liveRoom.getRoomInfo()?.lockedMicrophones?.contains(index) == true
                // Sends a lock call only when the seat's state differs from the choice; e.g. seat
                // 3 unlocked and box checked sends lockMic(3), while seat 3 locked and box checked
                // sends nothing.
                if (wasLocked != isChecked) {
                    if (isChecked) {
                        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                            .lockMic(index)
                    } else {
                        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                            .unlockMic(index)
                    }
                }
            }
            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                .takeMic(member.userId ?: "", null)
        }.show()
    }

    /**
     * Host action grid inside the member's profile dialog. The grid holds mute or unmute, kick,
     * exactly one microphone entry, and at most one control entry, all chosen from current room
     * state. Any click runs its action and closes the dialog.
     */
    fun showMemberActionDialog(activity: Activity, member: GetRoomMembersResp.Member) {
        val gridView = LiveActionGridView(activity)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.topMargin = 16.dp()
        params.bottomMargin = 8.dp()
        params.gravity = Gravity.CENTER_HORIZONTAL
        gridView.layoutParams = params

        val dialog = ServiceLocator.getService("account", ContactApi::class.java).createProfileDialog(
            activity, member.userId.nullToEmpty(),
            DialogOptions().apply {
                setShowFollowButton(false)
                setShowChatButton(false)
                setExtraView(gridView)
            }
        )

        val actions = ArrayList<LiveActionGridView.ActionType>()
        if ((ServiceLocator.getService(PresenterProvider::class.java).getPresenterConfig() as LiveRoom)
                .isMutedUser(member.userId)
        ) {
            actions.add(LiveActionGridView.ActionType.ACTION_CANCEL_SHUT_UP)
        } else {
            actions.add(LiveActionGridView.ActionType.ACTION_SHUT_UP)
        }
        actions.add(LiveActionGridView.ActionType.ACTION_KICK_OUT)
        // Microphone entry: take if the member is on the microphone, an invited marker if already
        // invited, otherwise invite.
        if (liveRoom.isUserOnMicrophone(member.userId)) {
            actions.add(LiveActionGridView.ActionType.ACTION_TAKE_MICROPHONE)
        } else if (liveRoom.isInvitedMicrophoneUser(member.userId)) {
            actions.add(LiveActionGridView.ActionType.ACTION_MICROPHONE_INVITED)
        } else {
            actions.add(LiveActionGridView.ActionType.ACTION_INVITE_MICROPHONE)
        }
        // Control entry: take if the member is the playing user or in the multi-control list, give
        // if they are a speaker, none otherwise.
        val isControlling = liveRoom.getRoomInfo()?.playingUserId == member.userId ||
                (liveRoom.findMultiControlUser(member.userId) != null)
        if (isControlling) {
            actions.add(LiveActionGridView.ActionType.ACTION_TAKE_CONTROL)
        } else if (liveRoom.isSpeaker(member.userId)) {
            actions.add(LiveActionGridView.ActionType.ACTION_GIVE_CONTROL)
        }
        gridView.setActions(actions)

        gridView.setClickActionListener(object : LiveActionGridView.ActionClickListener {
            override fun onActionClick(type: LiveActionGridView.ActionType) {
                // Server actions resync room info from their success callbacks; the invited marker
                // falls into else and only closes the dialog.
                when (type) {
                    LiveActionGridView.ActionType.ACTION_SHUT_UP -> {
                        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                            .shutUp(member.userId ?: "") { _ ->
                                liveRoom.syncRoomInfo(null)
                            }

                    }
                    LiveActionGridView.ActionType.ACTION_CANCEL_SHUT_UP ->  {
                        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                            .cancelShutUp(member.userId ?: "") { _ ->
                                liveRoom.syncRoomInfo(null)
                            }
                    }
                    LiveActionGridView.ActionType.ACTION_KICK_OUT -> {
                        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                            .kickOut(member.userId ?: "") { _ ->
                                liveRoom.syncRoomInfo(null)
                            }
                    }
                    LiveActionGridView.ActionType.ACTION_TAKE_MICROPHONE -> {
                        takeMicrophone(activity, member)
                    }
                    LiveActionGridView.ActionType.ACTION_INVITE_MICROPHONE -> {
                       inviteToMicro(member.userId ?: "")
                    }
                    LiveActionGridView.ActionType.ACTION_TAKE_CONTROL -> {
                        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                            .takeControl(member.userId ?: "") { _ ->
                                ToastUtils.showToastRes(R.string.livegame_take_control_success)
                                liveRoom.syncRoomInfo(null)
                            }
                    }
                    LiveActionGridView.ActionType.ACTION_GIVE_CONTROL -> {
                        ServiceLocator.getService("livegame", LiveGameService::class.java)
                            .showGiveControlDialog(activity, member.userId ?: "")
                    }
                    else -> {}
                }
                // createProfileDialog may return null; then nothing is shown, though the reports
                // below still run.
                dialog?.dismiss()
            }
        })
        dialog?.show()
        ApplicationHolder.getReportService().userV2("team_portrait")
        ApplicationHolder.getReportService().report("username_click", hashMapOf<String, Any>("type" to "room"))
    }

    /**
     * Plain profile view opened from the room; it sends the same click reports as
     * showMemberActionDialog, but before the dialog is built.
     */
    fun showMemberProfileDialog(activity: Activity, member: GetRoomMembersResp.Member) {
        ApplicationHolder.getReportService().userV2("team_portrait")
        ApplicationHolder.getReportService().report("username_click", hashMapOf<String, Any>("type" to "room"))

        val dialog = ServiceLocator.getService("account", ContactApi::class.java).createProfileDialog(
            activity, member.userId.nullToEmpty(),
            DialogOptions().apply {
                setFromLiveRoom(true)
            }
        )
        dialog?.show()
    }

    fun showGiveControlDialog(activity: Activity, switchTo: String) {
        val dialog: BottomDialog =
            DialogHelper.createBottomDialog(activity, R.layout.livegame_give_control_dialog)
        // Free slots are controlNum minus one minus users whose control flag is above 0. For
        // example controlNum 3 with one flagged user gives 1; a missing controlNum counts as 1,
        // giving 0 or less.
        val usage =
            (liveRoom.getRoomInfo()?.controlNum ?: 1) - 1 - liveRoom.getLiveUsers()
                .filter { (it?.controlFlag ?: 0) > 0 }
                .size
        // Floored at 0 so the label never shows a negative count.
        val remain = usage.coerceAtLeast(0)
        Logger.info(tag, "switch control to $switchTo, remain $remain")
        dialog.findViewById<Button>(R.id.btn_free).apply {
            text = CGApp.getResources().getString(R.string.livegame_free_control_remain, remain)
            // With no slots left the button is styled disabled and its click only toasts.
            if (remain == 0) {
                background = getDrawable2(R.drawable.livegame_btn_disabled_bg)
                setOnClickListener { _ ->
                    ToastUtils.showToastRes(R.string.livegame_no_free_control)
                }
            } else {
                setOnClickListener { v ->
                    onGiveControlConfirmed(
                        switchTo, dialog, v
                    )
                }
            }
        }

        // Only the current playing user gets a working paid button; for others it is styled
        // disabled and only shows the unavailable message.
        if (liveRoom.isPlayingUser(ServiceLocator.getService(UserInfoService::class.java).getAccountName())) {
            dialog.findViewById<Button>(R.id.btn_paid).setOnClickListener { v ->
                onGiveControlConfirmedFree(
                    switchTo, dialog, v
                )
            }
        } else {
            dialog.findViewById<Button>(R.id.btn_paid).apply {
                setOnClickListener { v -> onPaidControlClick(v) }
                background = getDrawable2(R.drawable.livegame_btn_disabled_bg)
            }
        }
        dialog.findViewById<Button>(R.id.btn_close).setOnClickListener { v ->
            onDialogDismissClick(
                dialog, v
            )
        }
        dialog.show()
    }

    /**
     * Title and body come from remote settings, with string resources as defaults, and the body is
     * parsed as HTML. The get choice opens the pay page and reports live_nocardget_click; showing
     * the dialog reports live_nocard_exp, both with from or an empty string.
     */
    override fun showNoCardDialog(activity: Activity, from: String?) {
        val title = CustomizeSettings.getStringOrDefault(
            "liveroom",
            "nocard_win_title", getResString(R.string.livegame_no_card_title)
        )
        val text = CustomizeSettings.getStringOrDefault(
            "liveroom",
            "nocard_win_content", getResString(R.string.livegame_no_card_content)
        )

        val dialog = DialogHelper.createChoiceDialog(activity,
            title,
            Html.fromHtml(text),
            getResString(R.string.livegame_no_card_get),
            getResString(R.string.livegame_no_card_cancel),
            {_->
                openPayPage(activity)
                ReportServiceHolder.getInstance().reportEvent("live_nocardget_click", mapOf("from" to (from ?: "")))
            } ,{})
        dialog.show()
        ReportServiceHolder.getInstance().reportEvent("live_nocard_exp", mapOf("from" to (from ?: "")))
    }

    /**
     * Does nothing until user info has loaded.
     */
    override fun openPayPage(activity: Activity) {
        val user = ServiceLocator.getService("account", IAccountService::class.java).getUserInfoViewModel()
            .userInfoLiveData.value
        if (user != null) {
            // A user with both isVip and isPcVip fetches an auth token and opens the card pack
            // page. Otherwise a pay page opens with paytype pc for isVip only, and mobile for
            // isPcVip only or for neither.
            if (user.isVip() && user.isPcVip()) {
                ServiceLocator.getService("account", AccountHttpService::class.java)
                    .fetchAuthToken({ url ->
                        openPrivilegeCardPage(activity, url)
                    }, null)
            } else if (user.isVip()) {
                WebViewLauncher.openFormattedUrl(activity, "#/pay?paytype=%s", "pc")
            } else if (user.isPcVip()) {
                WebViewLauncher.openFormattedUrl(activity, "#/pay?paytype=%s", "mobile")
            } else {
                WebViewLauncher.openFormattedUrl(activity, "#/pay?paytype=%s", "mobile")
            }

        }
    }

    /**
     * An empty token opens nothing.
     */
    private fun openPrivilegeCardPage(activity: Activity, url: String) {
        if (url.isNotEmpty()) {
            val packId = CustomizeSettings.getString("liveroom", "card_packid")
            // The card-pack format is filled with the token and liveroom, and a configured
            // card_packid is appended URL-encoded, e.g. pack id "a b" adds &packid=a%20b.
            val openUrl = if (packId.isNullOrEmpty()) {
                String.format(
                    PageUrls.getCardPackUrlFormat(),
                    url,
                    "liveroom"
                )
            } else {
                String.format(
                    PageUrls.getCardPackUrlFormat(),
                    url,
                    "liveroom"
                ) + "&packid=" + Uri.encode(packId)
            }
            WebViewLauncher.openWebView(activity, openUrl)
        }
    }

    /**
     * The text comes only from the queuewin_text setting, with an empty default; the OK button
     * uses a debounced listener to absorb quick repeat taps. live_queue_exp is reported when the
     * dialog shows.
     */
    override fun showLiveRoomReachMaxDialog(activity: Activity, from: String?) {
        val dialog: BaseDialog2 = DialogHelper.createCustomDialog(activity, R.layout.livegame_reach_max_dialog)
        dialog.findViewById<TextView>(R.id.tv_text).text =
            CustomizeSettings.getStringOrDefault("liveroom", "queuewin_text", "")

        dialog.findViewById<View>(R.id.btn_ok).setDebouncedClickListener {
            dialog.dismiss()
        }
        dialog.show()
        ReportServiceHolder.getInstance().reportEvent("live_queue_exp", mapOf("from" to (from ?: "")))
    }

    /**
     * Opens the live chat group picker. Choosing a chat sends a team invite through
     * LiveInviteService and reports true on success, or false with an error toast on failure; the
     * callback is called only from onSelect.
     */
    override fun inviteToGroupChat(activity: Activity, callback: ParamCallback<Boolean>?) {

        ServiceLocator.getService("livechat", LiveChatDataService::class.java)
            .showInviteGroupDialog(activity,
                LiveChatInfo(
                    getResString(R.string.livegame_invite_group_title),
                    "已邀请",
                    "邀请",
                    object : LiveChatInfo.Callback {
                        override fun onSelect(chatId: String) {
                            ServiceLocator.getService("livegame", LiveInviteService::class.java)
                                .sendTeamInvite(chatId, { _ ->
                                    callback?.call(true)
                                }, { _, msg ->
                                    callback?.call(false)
                                    ToastUtils.showErrorToast(msg)
                                }
                                )
                        }
                    })
            )

    }
}
