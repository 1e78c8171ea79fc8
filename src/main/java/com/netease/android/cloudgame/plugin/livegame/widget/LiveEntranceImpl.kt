/*
 * Mounts a full-screen container over a host ViewGroup that shows the live-room floating ball, an
 * operation panel, a room-creation panel and protection tips, and exposes it through an Overlay
 * handler. On attach the container registers on the global event bus, takes the LiveRoom from the
 * presenter provider and asks the server which room the user already joined. Entering that room
 * makes the container a status listener, so onRoomStatusChanged drives most of the UI from then
 * on. Room creation runs a real-name check, then the cost-limit request, then builds the create
 * panel, whose callback enters the new room. Bus events resync room info, schedule red-packet
 * hints or close the activity, and detaching undoes what attaching registered.
 */
package com.netease.android.cloudgame.plugin.livegame.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import checker.ActivityChecker
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.api.push.data.ResponseGamesPlayingStatus
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.gaming.core.GameSession
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.data.LiveRoomResp
import com.netease.android.cloudgame.plugin.export.data.GamePlayingItem as PlayingGameInfo
import com.netease.android.cloudgame.plugin.export.data.LiveRoomRedPacketInfo
import com.netease.android.cloudgame.plugin.export.data.RoomPrivilegeResource
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatService
import com.netease.android.cloudgame.plugin.livegame.LiveColorIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameService
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.plugin.livegame.LiveRoom
import com.netease.android.cloudgame.plugin.livegame.presenter.LiveGameFullScreenControlRecycleActionPresenter
import com.netease.android.cloudgame.plugin.livegame.presenter.LiveGameFullScreenControlRecycleTipPresenter
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.ViewUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.formatResString as formatStringRes
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getColor as getColorRes
import com.netease.android.cloudgame.utils.getStringRes
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.contract.ContactApi
import app.contract.GameLauncher
import app.contract.GameResumeEvent
import app.contract.Overlay
import app.contract.PresenterProvider
import app.contract.RoomStatusListener
import app.contract.UserInfoService
import gameevent.BroadcastFeedHeaderBinding
import app.network.log.LiveGameRoomApi
import logging.Logger
import app.login2.LoginFlag
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.device.CustomizeSettings
import app.toast.ToastUtils

/**
 * Construction has a side effect: the container is built and added to viewGroup at once, so
 * creating this object is what puts the entrance on screen.
 */
class LiveEntranceImpl(viewGroup: ViewGroup, context: Context) {

    /**
     * Each Overlay call is forwarded to containView through a safe call, so it does nothing while
     * containView is null.
     */
    private val handler: Overlay = EntranceViewHandler()

    inner class EntranceViewHandler : Overlay {

        override fun getView(): View? = containView

        override fun setPosition(visibility: Int) {
            containView?.setEntranceVisibility(visibility)
        }

        override fun show() {
            containView?.showBall()
        }

        // The arguments are passed to onCreateRoom in order, so isVertical becomes needRealName
        // and animateToMin becomes share.
        override fun animate(isVertical: Boolean, animateToMin: Boolean, anim: Runnable?) {
            containView?.onCreateRoom(isVertical, animateToMin, anim)
        }
    }

    private var containView: LiveEntranceContainView?

    init {
        val view = LiveEntranceContainView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        viewGroup.addView(view)
        // Tagging the view with the handler lets code that holds only the view reach the Overlay.
        view.tag = handler
        containView = view
    }

    fun getHandler(): Overlay {
        return handler
    }

    // region container view
    @SuppressLint("ViewConstructor")
    class LiveEntranceContainView(context: Context) : FrameLayout(context), RoomStatusListener {
        private val ballNewState = BallNewState()
        private var floatingHandler: LiveBallView.LiveFloatingHandler? = null
        /**
         * Computed once at construction; the role branches in onRoomStatusChanged and the
         * dangerous-tip check use this snapshot and do not re-check the activity.
         */
        private val inActivity: Boolean = ActivityChecker.isGamingActivity(ViewUtils.getActivity(context))

        /**
         * Inflates the recycle-action layout on first use and keeps it as a child, so later calls
         * only make it visible again; each call also reports the notice and reattaches the
         * presenter with fresh timeout values.
         */
        private fun showControlRecycleAction(room: GetRoomResp) {
            Logger.info(LiveEntranceLog.tag(), "show control recycle action")
            var view = recycleActionView
            if (view == null) {
                view = LayoutInflater.from(context)
                    .inflate(LiveGameLayouts.control_recycle_action, this, false)
                recycleActionView = view
                addView(recycleActionView)

                // The hosting activity must be a LifecycleOwner because this cast is unchecked and
                // the presenter is built against it.
                val host = getActivity() as LifecycleOwner
                recycleActionPresenter =
                    LiveGameFullScreenControlRecycleActionPresenter(host, view)
            } else {
                view.visibility = VISIBLE
            }

            ReportServiceHolder.reportService().report(
                "liveroom_protect_guest_notice_host",
                hashMapOf<String, Any>(
                    "scene" to "fullscreen"
                )
            )

            // Missing ids and tips become empty strings. onAttach runs on every show because
            // hideControlRecycleAction detaches the presenter.
            recycleActionPresenter?.also {
                it.onAttach()
                it.setRecycleActionTimeout(
                    room.controlProtectUserId ?: "",
                    room.controlRecycleTip ?: "",
                    room.controlRecycleSeconds
                )
            }
        }

        /**
         * The tip and action views are inflated lazily and kept after hiding; each has a presenter
         * that is attached on show and detached on hide or on detach from the window.
         */
        private var controlRecycleTipView: View? = null
        private var recycleTipPresenter: LiveGameFullScreenControlRecycleTipPresenter? = null
        private var recycleActionView: View? = null
        private var recycleActionPresenter: LiveGameFullScreenControlRecycleActionPresenter? = null

        private fun showControlRecycleTip(room: GetRoomResp) {
            Logger.info(LiveEntranceLog.tag(), "show control recycle tip")
            var view = controlRecycleTipView
            if (view == null) {
                view = LayoutInflater.from(context)
                    .inflate(LiveGameLayouts.control_recycle_tip, this, false)
                controlRecycleTipView = view
                addView(controlRecycleTipView)

                val host = getActivity() as LifecycleOwner
                recycleTipPresenter = LiveGameFullScreenControlRecycleTipPresenter(host, view)
            } else {
                view.visibility = VISIBLE
            }

            // Same attach-then-configure order as the action presenter, but without a tip string.
            recycleTipPresenter?.also {
                it.onAttach()
                it.setRecycleTimeout(
                    room.controlProtectUserId ?: "",
                    room.controlRecycleSeconds
                )
            }
        }

        private var dangerousTipView: View? = null
        /**
         * Unlike the recycle views this tip has no presenter; its text and buttons are wired on
         * every call, and the click handlers capture the room passed to that call.
         */
        private fun showDangerousTip(room: GetRoomResp) {
            Logger.info(LiveEntranceLog.tag(), "show dangerous tip")
            ReportServiceHolder.reportService().report(
                "liveroom_protect_host",
                hashMapOf<String, Any>(
                    "scene" to "fullscreen"
                )
            )

            var view = dangerousTipView
            if (view == null) {
                view =
                    LayoutInflater.from(context).inflate(LiveGameLayouts.dangerous_tip, this, false)
                dangerousTipView = view
                addView(dangerousTipView)
            } else {
                view.visibility = VISIBLE
            }

            // The tip first shows an empty name; ContactNameCallback rewrites the text once the
            // contact for lastDangerousUser resolves.
            val tvMsg = view.findViewById<TextView>(LiveGameResIds.dangerous_tip_message)!!
                .apply { text = formatStringRes(LiveGameStrings.dangerous_user_tip, "") }
            ServiceLocator.getService("account", ContactApi::class.java)
                .bindContactAvatar(room.lastDangerousUser ?: "", tvMsg, ContactNameCallback(tvMsg))

            // Declining hides the tip only when the request's callback fires, and only if the
            // container is still attached by then; the report is sent at tap time either way.
            view.findViewById<View>(LiveGameResIds.dangerous_tip_decline)!!.setDebouncedClickListener {
                ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                    .declineProtection(room.lastDangerousUser ?: "") {
                        if (isAttachedToWindow) {
                            dangerousTipView?.visibility = GONE
                        }
                    }

                ReportServiceHolder.reportService().report(
                    "liveroom_protect_host_no",
                    hashMapOf<String, Any>(
                        "scene" to "fullscreen"
                    )
                )

            }

            // Accepting shows a toast from the callback and hides the tip under the same attached
            // check as declining.
            view.findViewById<View>(LiveGameResIds.dangerous_tip_accept)!!.setDebouncedClickListener {
                ServiceLocator.getService("livegame", LiveGameRoomApi::class.java).confirmProtect {
                    ToastUtils.showToastRes(LiveGameStrings.protection_accepted)
                    if (isAttachedToWindow) {
                        dangerousTipView?.visibility = GONE
                    }
                }

                ReportServiceHolder.reportService().report(
                    "liveroom_protect_host_yes",
                    hashMapOf<String, Any>(
                        "scene" to "fullscreen"
                    )
                )
            }
        }

        /**
         * Hiding keeps the views for reuse and detaches the presenters, so a later show attaches
         * them again.
         */
        private fun hideControlRecycleAction() {
            recycleActionView?.visibility = GONE
            recycleActionPresenter?.onDetach()
        }

        private fun hideControlRecycleTip() {
            controlRecycleTipView?.visibility = GONE
            recycleTipPresenter?.onDetach()
        }

        private var operationView: LiveOperationView? = null
        private var createRoomView: LiveCreateRoomView? = null

        /**
         * The floating handler is created once and reused; each call refreshes the new-ball hint
         * from BallNewState, shows the ball inside this container and reinstalls the tap listener,
         * which opens or toggles the operation panel.
         */
        fun showBall() {
            if (floatingHandler == null) {
                floatingHandler = LiveBallView.LiveFloatingHandler()
            }
            floatingHandler?.applyHasTip(ballNewState.isBallNew())
            floatingHandler?.show(this@LiveEntranceContainView)
            floatingHandler?.setTapListener(clickListener)
        }

        fun hideBall() {
            floatingHandler?.hide()
        }

        /**
         * The first tap builds the panel at the container's current size and shows it; later taps
         * only switch it between VISIBLE and GONE.
         */
        private fun onOperationClick(view: View) {
            if (operationView == null) {
                operationView = LiveOperationView(context, this.width, this.height)
                addView(operationView, FrameLayout.LayoutParams(-1, -1))
                operationView?.bringToFront()
                // Any visibility change clears the new-ball hint for good. An opened panel hides
                // the ball and then expands it; a closed panel brings the ball back.
                operationView?.setDelegate(object : LiveOperationView.VisibilityListener {
                    override fun onVisibilityChanged(visible: Boolean) {
                        ballNewState.markBallOld()
                        if (visible) {
                            hideBall()
                        } else {
                            showBall()
                        }
                        if (visible) {
                            floatingHandler?.expandBall()
                        }
                    }
                })
                operationView?.visibility = VISIBLE

                // Opening the panel the first time requests a room sync and hides the ball.
                liveRoom?.syncRoomInfo(null)
                hideBall()
            } else {
                operationView?.setVisibility(
                    (if (operationView?.visibility == VISIBLE) (GONE) else (VISIBLE))
                )
            }
        }

        /**
         * 创建直播间：需要时先做实名认证，再检查开房限制，之后展示创建界面
         */
        fun onCreateRoom(needRealName: Boolean, share: Boolean, anim: Runnable?) {
            // build creates the create panel only once, so only the first call's resource reaches
            // its constructor; later calls reuse that view and only refresh the share flag and the
            // create listener.
            val build: (RoomPrivilegeResource?) -> Unit = {
                if (createRoomView == null) {
                    createRoomView = LiveCreateRoomView(context, it)
                    createRoomView?.layoutParams =
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    // Index 0 places the create panel beneath the container's other children.
                    createRoomView?.also { createRoomView ->
                        addView(createRoomView, 0)
                    }
                }
                createRoomView?.also { createRoomView ->
                    createRoomView.mShareAfterCreate = share
                    // After a room is created, the optional animation runs, the container
                    // subscribes to room status, the room is resumed with the activity and then
                    // entered, so later status changes reach onRoomStatusChanged.
                    createRoomView.mCreateListener = object : LiveCreateRoomView.CreateRoomListener {
                        override fun onCreate(roomId: String) {
                            anim?.run()
                            liveRoom?.addStatusListener(this@LiveEntranceContainView)
                            getActivity()?.also { liveRoom?.onResume(it) }
                            liveRoom?.enterRoom(roomId)
                        }
                    }
                    createRoomView.visibility = VISIBLE
                }
            }
            // The real-name check gates the room-limit check, which in turn gates build.
            val runnable = Runnable { checkRoomLimit(build) }
            if (needRealName) {
                // Without an activity nothing happens. The check's callback goes on only for true;
                // false or null ends the flow with no message.
                val activity = getActivity() ?: return
                ServiceLocator.getService("account", IAccountService::class.java)
                    .checkRealName(activity, IAccountService.RealNameScene.SCENE_CREATE_LIVE_ROOM, null) {
                        if (it == true) {
                            runnable.run()
                        }
                    }
                return
            }
            runnable.run()
        }

        private fun checkRoomLimit(create: (RoomPrivilegeResource?) -> Unit) {
            // The switch defaults to 1, so the limit request is made unless the setting holds
            // another value; any other value calls create with null and skips the limits.
            if (CustomizeSettings.getIntOrDefault("liveroom", "room_limit_switch", 1) == 1) {
                val url = ApiUrls.buildUrl("/api/v2/user_cost_limit_info")
                object : SimpleHttp.GetRequest<RoomPrivilegeResource>(url) {}
                    .setSuccessCallback {
                        // A failed request only shows a toast with the server message and never
                        // calls create.
                        onRoomPrivilege(create, it)
                    }
                    .setErrorCallback { _, msg ->
                        showError(msg)
                    }.send()
            } else {
                create(null)
            }
        }

        private fun onRoomPrivilege(
            create: (RoomPrivilegeResource?) -> Unit,
            response: RoomPrivilegeResource
        ) {
            // The room-count limit is checked before the privilege card, so with roomNumReachMax
            // true no card dialog appears. Example: userNeedPrivilegeCard true with 0 cards opens
            // the no-card dialog; with 2 cards the panel is built from this response.
            val activity = getActivity() ?: return
            if (response.roomNumReachMax) {
                ServiceLocator.getService("livegame", LiveGameService::class.java)
                    .showLiveRoomReachMaxDialog(activity, "run")
                return
            }
            if (response.userNeedPrivilegeCard && response.userRoomPrivilegeCardNum <= 0) {
                ServiceLocator.getService("livegame", LiveGameService::class.java)
                    .showNoCardDialog(activity, "run")
                return
            }
            create(response)
        }

        private fun showError(msg: String?) {
            ToastUtils.showIconToast(msg)
        }

        /**
         * State kept for the container's lifetime: chatRoomId holds the chat room last entered,
         * joinedRoom stops repeated join requests, and the two notified flags make their floating
         * messages one-shot.
         */
        private var playingGameId: String? = null
        private var liveRoom: LiveRoom? = null
        private var chatRoomId: String? = null
        private var joinedRoom = false
        private var protectionNotified = false
        private var controlProtectNotified = false

        // region live room status
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            EventBuses.globalBus.register(this)
            // liveRoom must be set before requestJoinedRoom because the join response reads it; a
            // null presenter config leaves liveRoom null.
            liveRoom = ServiceLocator.getService(PresenterProvider::class.java).presenterConfig as LiveRoom?
            observePlayingGames()
            requestJoinedRoom()
        }

        private fun requestJoinedRoom() {
            ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
                .requestLiveRoom(SimpleHttp.ResponseCallback<LiveRoomResp> { onJoinedRoom(it) })
        }

        private fun observePlayingGames() {
            ServiceLocator.getService(GameLauncher::class.java).fetchGameList {
                onPlayingGames(it)
            }
        }

        /**
         * Only the first playing game's code is kept; an empty or null list clears it.
         */
        private fun onPlayingGames(games: MutableList<PlayingGameInfo>?) {
            Logger.info(LiveEntranceLog.tag(), "playing games: $games")
            playingGameId = games?.firstOrNull()?.gameCode
        }

        /**
         * A response without a room id returns before joinedRoom is set, so the next
         * setEntranceVisibility(VISIBLE) asks again.
         */
        private fun onJoinedRoom(room: LiveRoomResp) {
            val joined = room.joinedLiveRoom
            if (joined?.roomId().isNullOrEmpty()) {
                return
            }
            // In a gaming activity only the host rejoins: the account name must match the room's
            // host id, or the LiveRoom must already report host.
            if (ActivityChecker.isGamingActivity(context)) {
                val me = ServiceLocator.getService(UserInfoService::class.java).accountName
                val isHost = equalsNonEmpty(me, joined?.hostUserId()) || liveRoom?.isHost() == true
                if (!isHost) {
                    return
                }
            }
            joinedRoom = true
            (context as? Activity)?.also { liveRoom?.onResume(it) }
            // The status listener is added before enterRoom, so the container is registered by the
            // time the room is entered.
            liveRoom?.addStatusListener(this)
            liveRoom?.enterRoom(joined?.roomId() ?: return)
        }

        /**
         * A single runnable serves every schedule; removing it before posting keeps at most one
         * hint pending.
         */
        private var recycleRunnable: Runnable = Runnable { updateRedPacketHint() }
        private fun scheduleRedPacket(availableTime: Long) {
            // availableTime is in seconds and currentTimeMillis in milliseconds, hence the factor
            // of 1000; remaining is the number of milliseconds until the packet opens.
            val remaining = availableTime * 1000 - System.currentTimeMillis()
            val isHost = equalsNonEmpty(
                liveRoom?.roomInfo?.hostUserId,
                ServiceLocator.getService(UserInfoService::class.java).accountName
            )
            Logger.info(LiveEntranceLog.tag(), "remain $remaining, isHost $isHost")
            // Hosts never get the red-packet hint.
            if (isHost) {
                return
            }
            // The hint fires remindAheadMillis before the packet opens. If that returned 10,000
            // and the packet opened in 60,000 ms, the hint would post after 50,000 ms; a packet
            // opening in 5,000 ms gets no hint, and a new schedule replaces any pending one.
            if (remaining >= TimeUtils.remindAheadMillis()) {
                removeCallbacks(recycleRunnable)
                postDelayed(recycleRunnable, remaining - TimeUtils.remindAheadMillis())
            }
        }

        private fun updateRedPacketHint() {
            // The delayed runnable can fire after detach, and then it does nothing.
            if (!isAttachedToWindow) {
                return
            }
            val message = getStringRes(LiveGameStrings.red_packet_hint)
            val spannable = SpannableString(message)
            // The colour span covers the whole message, from index 0 to its length.
            spannable.setSpan(
                ForegroundColorSpan(getColorRes(LiveColorIds.listeners)),
                0,
                spannable.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            floatingHandler?.setMessage(spannable)
        }

        /**
         * Inside a game activity the branches differ by role. Audience members show the ball and
         * stop living at 0.06f. A non-host turning HOST hides the ball, drops the activity ref and
         * returns. Other non-hosts hide the tips and the ball. Hosts start or stop living to match
         * liveStreaming. The close check after that applies in every activity.
         */
        override fun onRoomStatusChanged(currentStatus: LiveRoomStatus, lastStatus: LiveRoomStatus) {
            // The room is read once here; the room-gone check further down runs before the null
            // check, so it applies even without room info.
            val room = liveRoom?.roomInfo
            Logger.info(LiveEntranceLog.tag(), "currentStatus $lastStatus, lastStatus $currentStatus, room $room")
            if (inActivity) {
                if (liveRoom?.getRoomStatus() == LiveRoomStatus.AUDIENCE) {
                    showBall()
                    (context as? Activity)?.also { liveRoom?.onResume(it) }
                    if (context is GameSession.SurfaceHolder2) {
                        (context as GameSession.SurfaceHolder2).surfaceView?.stopLiving(0.06f)
                    }
                } else if (liveRoom?.isHost() != true && lastStatus != LiveRoomStatus.HOST) {
                    if (currentStatus == LiveRoomStatus.HOST && lastStatus != LiveRoomStatus.HOST) {
                        hideBall()
                        (context as? Activity)?.also { liveRoom?.onPause(it) }
                        if (context is GameSession.SurfaceHolder2) {
                            (context as GameSession.SurfaceHolder2).surfaceView?.stopLiving(0.1f)
                        }
                        return
                    }
                    hideControlRecycleTip()
                    hideControlRecycleAction()
                    hideBall()
                } else {
                    // The ball is shown only when none exists yet or the operation panel is not
                    // open, so an open panel is not covered by it.
                    if (null == floatingHandler || operationView?.visibility != VISIBLE) {
                        showBall()
                    }
                    (context as? Activity)?.also { liveRoom?.onResume(it) }
                    if (liveRoom?.roomInfo?.liveStreaming == true) {
                        (context as? GameSession.SurfaceHolder2)?.surfaceView
                            ?.startLiving(false, liveRoom?.isControlRoomV1() == true)
                    } else {
                        (context as? GameSession.SurfaceHolder2)?.surfaceView?.stopLiving(0.1f)
                    }
                    // The notices below run only when lastStatus is not HOST; HOST gets its own
                    // handling after the shared checks.
                    if (lastStatus != LiveRoomStatus.HOST) {
                        when {
                            // The account-protection message shows once per container, and only
                            // while controlProtectStatus is none.
                            room?.accountProtection == true
                                    && room.controlProtectStatus == "none"
                                    && !protectionNotified -> {
                                protectionNotified = true
                                floatingHandler?.setMessage(getStringRes(LiveGameStrings.account_protection_tip))
                            }
                        }
                        when {
                            // The recycle tip needs protection, a positive countdown and approved
                            // status; any other combination hides it.
                            room?.accountProtection == true
                                    && room.controlRecycleSeconds > 0
                                    && room.controlProtectStatus == "approved" -> showControlRecycleTip(room)
                            else -> hideControlRecycleTip()
                        }
                    }
                }
            }
            // When the room matches lastStatus the session is over: chat state is cleared, the
            // panel and ball are hidden and the activity finishes, with a dialog first only when
            // the activity is in the foreground and, on Android N and later, not in
            // picture-in-picture.
            if (liveRoom?.matchesStatus(lastStatus) == true) {
                chatRoomId = null
                operationView?.setOperationVisibility(GONE)
                floatingHandler?.hide()

                // Without an activity the room-gone path stops here and nothing below runs.
                val activity = getActivity(context) ?: return
                var showDialog = ActivityTracker.isForeground(activity)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    showDialog = showDialog && !activity.isInPictureInPictureMode
                }
                if (showDialog) {
                    // KICKED, LEAVE and CLOSED have their own titles; any other status uses the
                    // ended title.
                    val title = when (lastStatus) {
                        LiveRoomStatus.KICKED -> LiveGameStrings.room_kicked
                        LiveRoomStatus.LEAVE -> LiveGameStrings.room_left
                        LiveRoomStatus.CLOSED -> LiveGameStrings.room_closed
                        else -> LiveGameStrings.room_ended
                    }
                    // The dialog cannot be dismissed by back or by outside taps; confirming posts
                    // finish to the app handler instead of finishing inside the click.
                    DialogHelper.createAlertDialog(
                        activity,
                        title,
                        LiveGameStrings.confirm, { CGApp.getHandler().post { activity.finish() } }, null
                    ).withCancelable(false).also {
                        it.setCanceledOnTouchOutside(false)
                    }.show()
                } else {
                    activity.finish()
                }
                return
            }
            // Without room info the red-packet, chat and host steps are all skipped.
            if (null == room) {
                return
            }
            if (room.redPacket != null && (lastStatus != LiveRoomStatus.HOST)) {
                // A null availableTime returns from the whole method, so chat and host handling
                // are skipped for this update.
                scheduleRedPacket(room.redPacket?.availableTime() ?: return)
            }
            val chatRoom = room.chatRoomId.toString()

            // An id of 0 means no chat room. The string form is cached so each room is handled
            // once: id 123 stores "123" and a later update with 123 is skipped; entry is also
            // skipped when the chat service already reports membership.
            if (room.chatRoomId != 0L && chatRoom != chatRoomId) {
                chatRoomId = chatRoom
                if (!ServiceLocator.getService("livechat", ILiveChatService::class.java)
                        .isInChatRoom(room.chatRoomId.toString())
                ) {
                    ServiceLocator.getService("livechat", LiveChatService::class.java)
                        .enterChatRoom(room.chatRoomId.toString(), null)
                }
            }

            // For HOST, the controller recycle countdown and the dangerous-user prompt never show
            // together, and the dangerous prompt shows only outside a gaming activity.
            if (lastStatus == LiveRoomStatus.HOST) {
                when {
                    room.accountProtection
                            && room.controlRecycleSeconds > 0
                            && room.controlProtectStatus == "approved" -> {
                        showControlRecycleAction(room)
                        dangerousTipView?.visibility = GONE
                    }
                    else -> {
                        hideControlRecycleAction()
                        if (room.hostProtection
                            && !room.allowController
                            && room.lastDangerousUser.isNullOrEmpty().not()
                            && !inActivity
                        ) {
                            showDangerousTip(room)
                        } else {
                            dangerousTipView?.visibility = GONE
                        }
                    }
                }

                when {
                    // controlProtectNotified is set only when the applying user is found, so an
                    // update that arrives before that user is listed tries again later.
                    room.accountProtection
                            && room.controlProtectStatus == "applied"
                            && room.controlProtectUserId.isNullOrEmpty().not()
                            && !controlProtectNotified -> {
                        val user = liveRoom?.findLiveUserById(room.controlProtectUserId ?: return)
                        user?.also {
                            controlProtectNotified = true
                            floatingHandler?.setMessage(
                                formatStringRes(LiveGameStrings.control_protect_applied, it.member?.name)
                            )
                        }
                    }
                }
            }
        }

        /**
         * Mirrors onAttachedToWindow: leaves the bus, pauses and unsubscribes the room, drops the
         * pending red-packet hint and detaches both presenters before calling super.
         */
        override fun onDetachedFromWindow() {
            EventBuses.globalBus.unregister(this)
            (context as? Activity)?.also { liveRoom?.onPause(it) }
            liveRoom?.removeStatusListener(this)

            removeCallbacks(recycleRunnable)
            recycleTipPresenter?.onDetach()
            recycleActionPresenter?.onDetach()
            super.onDetachedFromWindow()
        }
        // endregion

        // region entrance ui event

        fun setEntranceVisibility(visibility: Int) {
            // Showing the entrance retries the join request until one sets joinedRoom.
            this.visibility = visibility
            if (visibility == VISIBLE && !joinedRoom) {
                requestJoinedRoom()
            }
        }
        // endregion


        // region message
        @Subscribe("LiveQuitEvent")
        fun on(hint: LoginFlag) {
            // Without a room id the event is ignored.
            val roomId = liveRoom?.roomInfo?.roomId
            if (TextUtils.isEmpty(roomId)) {
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // In picture-in-picture the event never opens a room; it leaves picture-in-picture
                // only when hint is enabled.
                if (ViewUtils.getActivity(this)?.isInPictureInPictureMode == true) {
                    if (hint.isEnabled()) {
                        ViewUtils.exitPipMode(this)
                    }
                    return
                }
            }

            // roomType 1 opens the audio room activity and any other type opens the regular one;
            // both pass the id and clear activities above an existing instance of the target.
            val isAudioRoom = liveRoom?.roomInfo?.roomType == 1
            val intent = if (isAudioRoom) {
                ARouter.getInstance().build("/livegame/LiveAudioRoomActivity")
                    .withString("Room_Id", roomId).withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            } else {
                ARouter.getInstance().build("/livegame/LiveRoomActivity")
                    .withString("Room_Id", roomId).withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            if (isAudioRoom) {
                // Only audio rooms hide the operation panel before navigating.
                operationView?.visibility = GONE
            }
            intent.navigation(getActivity())
        }
        // endregion

        // region event
        @Subscribe("GameActivityOnResume")
        fun on(event: GameResumeEvent) {
            Logger.info(LiveEntranceLog.tag(), "RunningActivityResume")
            // Resuming a game activity forces a resync of room info, as does the playing-status
            // event below.
            liveRoom?.syncRoomInfo(null)
        }

        @Subscribe("liveroom_red_packet")
        fun on(packet: LiveRoomRedPacketInfo) {
            Logger.info(LiveEntranceLog.tag(), "new red packet ${packet.redPacketId}, available time ${packet.availableTime()}")
            // A pushed red packet goes through the same host check and rescheduling as the one in
            // room info.
            scheduleRedPacket(packet.availableTime())
        }

        @Subscribe("")
        fun on(status: ResponseGamesPlayingStatus) {
            Logger.info(LiveEntranceLog.tag(), "playingStatus ${status.firstPlaying?.gameCode}")
            liveRoom?.syncRoomInfo(null)
        }

        @Subscribe("LivePlayingOtherGameActivityCloseEvent")
        fun on(status: BroadcastFeedHeaderBinding) {
            Logger.info(LiveEntranceLog.tag(), "LivePlayingOtherGameActivityCloseEvent")
            // The activity is finished only when it is a gaming activity.
            val activity = getActivity() ?: return
            if (ActivityChecker.isGamingActivity(activity)) {
                activity.finish()
            }
        }
        // endregion

        private val clickListener: OnClickListener = OnClickListener { onOperationClick(it) }
    }

    /**
     * Holds the new-ball flag in memory, loaded once from shared preferences whose file and key
     * share one name; it is true until marked old.
     */
    class BallNewState {
        private val prefKey = "LIVE_IS_BALL_NEW"
        private var isNew: Boolean = CGApp.getApplication().getSharedPreferences(prefKey, Context.MODE_PRIVATE)
            .getBoolean(prefKey, true)

        fun isBallNew(): Boolean {
            return isNew
        }

        fun markBallOld() {
            // Returns early once old, so the preference is written at most once per instance;
            // apply writes it asynchronously.
            if (!isNew) {
                return
            }
            isNew = false
            CGApp.getApplication().getSharedPreferences(prefKey, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(prefKey, false)
                .apply()
        }
    }
    // endregion
}
