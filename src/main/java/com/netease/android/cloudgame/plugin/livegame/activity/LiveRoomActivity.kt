/*
 * Hosts the screen for one live room: it reads the room id from the launching intent, joins the
 * room through the LiveRoom presenter, and rebuilds the header, chat bar, banners, red packet and
 * protection notices each time onRoomStatusChanged reports a status. Room data arrives through
 * that callback and through the event-bus handlers and push listeners registered in onCreate. The
 * first usable GetRoomResp triggers onRoomInfoLoaded, and roomResp keeps the latest one for click
 * handlers. Chat works by entering the chat room and registering chatMsgView, chatInOutView and
 * the activity as listeners, which onDestroy removes again. Clicks that start a game or request
 * control pass age and real-name checks before reaching the game service.
 */
package com.netease.android.cloudgame.plugin.livegame.activity

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.api.push.data.ClientPush
import com.netease.android.cloudgame.api.push.data.ClientResponseLiveGetControl
import com.netease.android.cloudgame.api.push.data.ResponseError
import com.netease.android.cloudgame.api.push.data.ResponseLiveGetControl
import com.netease.android.cloudgame.api.push.data.ResponseLiveMembersNum
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomControlKick
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomMicrophoneKick
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.CommonDialog
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.gaming.service.GamingStatusService
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.mediaplayer.video.CGVideoView
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.AccountContactService
import com.netease.android.cloudgame.plugin.banner.SidePendantHelper
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.plugin.export.data.FriendInfo
import com.netease.android.cloudgame.plugin.export.data.GetRoomMembersResp
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.data.LiveRoomRedPacketInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IGuideService
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatHelper
import com.netease.android.cloudgame.plugin.livechat.LiveChatService
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMemberInMsgItem
import com.netease.android.cloudgame.plugin.livechat.view.ChatRoomMsgInputView
import com.netease.android.cloudgame.plugin.livechat.view.ChatRoomMsgView
import com.netease.android.cloudgame.plugin.livegame.LiveGameConfigService
import com.netease.android.cloudgame.plugin.livegame.LiveGameService
import com.netease.android.cloudgame.plugin.livegame.LiveRoom
import com.netease.android.cloudgame.plugin.livegame.LiveRoomRedPacket
import com.netease.android.cloudgame.plugin.livegame.LiveRoomVipEnterQueue
import com.netease.android.cloudgame.plugin.livegame.R
import com.netease.android.cloudgame.plugin.livegame.StartSelfGameHandler
import com.netease.android.cloudgame.plugin.livegame.adapter.LiveRoomBannerAdapter
import com.netease.android.cloudgame.plugin.livegame.dialog.InviteJoinRoomDialog
import com.netease.android.cloudgame.plugin.livegame.dialog.LiveMemberListDialog
import com.netease.android.cloudgame.plugin.livegame.dialog.VoteDialog
import com.netease.android.cloudgame.plugin.livegame.dialog.VoteSettingDialog
import com.netease.android.cloudgame.plugin.livegame.presenter.LiveGameControlProtectNoticePresenter
import com.netease.android.cloudgame.plugin.livegame.presenter.LiveGameControlProtectRecycleActionPresenter
import com.netease.android.cloudgame.plugin.livegame.presenter.LiveGameControlProtectRecycleTipPresenter
import com.netease.android.cloudgame.plugin.livegame.presenter.LiveGameDangerousNoticePresenter
import com.netease.android.cloudgame.plugin.livegame.presenter.LiveGameQueuePresenter
import com.netease.android.cloudgame.plugin.livegame.presenter.LiveInviteMicPresenter
import com.netease.android.cloudgame.plugin.livegame.widget.LiveGameActionBar
import com.netease.android.cloudgame.plugin.livegame.widget.LiveRoomActionButton
import com.netease.android.cloudgame.plugin.livegame.widget.LiveVideoManager
import com.netease.android.cloudgame.plugin.livegame.widget.LiveVideoView
import com.netease.android.cloudgame.plugin.livegame.widget.LiveWelcomeBoardView
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.removeFromParent
import com.netease.android.cloudgame.utils.restoreVisibility
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setVisibilityWithTag
import com.netease.android.cloudgame.utils.toResString as string
import com.netease.android.cloudgame.utils.isActivityAlive
import com.netease.android.cloudgame.utils.toColor
import com.netease.android.cloudgame.utils.toDimenPx
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum

import org.json.JSONObject

import app.activityresult.ApplicationHolder
import app.livegame.binding.LiveRoomBinding
import events.ControlRequestUpdateEvent as ControlRequestChanged
import model.BooleanHolder as InviteMicrophoneChangeEvent
import model.GetRoomRespHolder as LiveGameChangeEvent
import app.network.log.LiveGameRoomApi
import logging.Logger
import app.login.LoginStore
import app.report.ReportServiceHolder
import router.Router
import app.contract.ContactApi
import app.contract.DataListener
import app.contract.GameLauncher
import app.contract.PendantApi
import app.contract.PresenterProvider
import app.contract.RoomStatusListener
import app.contract.RoomApi
import app.contract.UserInfoService
import app.contract.ViewStateUpdater
import app.res2.ServiceLocator
import app.device.CustomizeSettingsConfig
import app.toast.ToastUtils
import keyboard.KeyboardUtils
import linktext.LinkTextHelper

/**
 * Routed by path, so callers open it through Router with a "Room_Id" string extra; onNewIntent and
 * the fullscreen button use the same extra name.
 */
@Route(path = "/livegame/LiveRoomActivity")
class LiveRoomActivity : BaseActivity(),
    KeyboardUtils.LifecycleListener,
    RoomStatusListener,
    ChatRoomMsgView.ChatRoomActionListener,
    LiveRoomBannerAdapter.BannerClickListener,
    DataListener,
    ViewPager.OnPageChangeListener,
    ILiveChatService.ChatRoomMessageListener,
    GameLauncher.GameEventListener {

    /**
     * Log tag passed to every Logger call in this activity.
     */
    val tag = "LiveRoomActivity"

    /**
     * Set in onCreate before any other view access; every view lookup below goes through this
     * binding.
     */
    private lateinit var viewBinding: LiveRoomBinding

    /**
     * Taken from the "Room_Id" intent extra; an empty or missing value makes onCreate finish
     * before the room is entered.
     */
    private var roomId: String? = null
    /**
     * The presenter returned by PresenterProvider, cast to LiveRoom; it supplies room info,
     * status, member and microphone queries, and it calls back onRoomStatusChanged.
     */
    private lateinit var liveRoom: LiveRoom
    /**
     * Latest room response seen by onRoomStatusChanged. It stays null until the first non-INIT
     * status with room info arrives, and that null is what makes onRoomInfoLoaded run exactly once
     * for the first response.
     */
    private var roomResp: GetRoomResp? = null

    /**
     * Ids of banners already selected in the pager; a set, so a banner shown again on a later
     * swipe is not added twice.
     */
    private var shownBannerIds: MutableSet<String> = HashSet()

    /**
     * Queue of VIP entrance notices fed by enterChatRoom for the current user and by
     * onReceiveMessage for other members.
     */
    private var vipEnterQueue = LiveRoomVipEnterQueue(this)

    /**
     * Updated from the profile callback in onCreate and passed along when an image is sent from
     * onActivityResult.
     */
    private var isVip: Boolean = false
    private var isUltimateVip: Boolean = false
    /**
     * Read once when the activity object is built, so later level changes are not seen on this
     * screen.
     */
    private var userLevel: Int =
        ServiceLocator.get(UserInfoService::class.java).getUserLevel()
    private var userGrowthValue: Int =
        ServiceLocator.get(UserInfoService::class.java).getUserStatus()
    /**
     * Text color for sent chat; replaced by the stored account color only when the profile
     * callback grants the color privilege.
     */
    private var chatTxtColor = R.color.livegame_chat_text_default.toColor()
    /**
     * Stays 0 until the profile callback supplies a value; passed to the input view and to image
     * messages.
     */
    private var nicknameColor = 0

    /**
     * Request code used for the image gallery; onActivityResult only handles results carrying this
     * code.
     */
    private val imageRequestCode = 4096

    private lateinit var startSelfGameHandler: StartSelfGameHandler

    /**
     * Shared video view returned by LiveVideoManager; its context can belong to another activity,
     * which onVideoViewResume and the click handler check.
     */
    private var videoView: LiveVideoView? = null

    private lateinit var viewerBtn: View
    private lateinit var announceBoard: View
    private lateinit var welcomeBoard: LiveWelcomeBoardView

    private lateinit var chatMsgView: ChatRoomMsgView
    private lateinit var chatMsgHeader: View
    private lateinit var inputFooter: View
    private lateinit var microPhoneBtn: View
    /**
     * Chat input whose enabled state is decided by updateChatInputState.
     */
    private lateinit var chatInputView: ChatRoomMsgInputView

    private lateinit var liveRoomRedPacket: LiveRoomRedPacket

    private lateinit var sidePendantHelper: SidePendantHelper

    /**
     * Created in onCreate; receives the local queue status for host rooms and null for everyone
     * else.
     */
    private lateinit var liveGameQueuePresenter: LiveGameQueuePresenter
    /**
     * Created only when the invite-microphone stub inflates, so it stays null until the stub is
     * first shown.
     */
    private var inviteMicPresenter: LiveInviteMicPresenter? = null
    /**
     * The three protection presenters below are created lazily when their stub is first inflated,
     * and then kept so that each stub is inflated once.
     */
    private var dangerousNoticePresenter: LiveGameDangerousNoticePresenter? = null
    private var controlProtectNoticePresenter: LiveGameControlProtectNoticePresenter? = null
    private var controlProtectRecycleTipPresenter: LiveGameControlProtectRecycleTipPresenter? = null
    private var controlProtectRecycleActionPresenter: LiveGameControlProtectRecycleActionPresenter? = null

    /**
     * Last screen width in dp seen by onConfigurationChanged; starts at 0, so the first
     * configuration change with a real width recomputes the padding.
     */
    private var screenWidthDp = 0

    /**
     * Widest width-to-height ratio the content may use, 5:8 in portrait; updateWindowPadding adds
     * side padding when the screen is wider than this.
     */
    private val minActivityRatio = 0.625f

    /**
     * Order matters here: views are bound and helpers initialized before the room id check, and
     * every registration with global services comes after it. An empty room id therefore finishes
     * the activity with no listeners registered and no room entered.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = LiveRoomBinding.inflate(layoutInflater)
        // The stream-off tip string resource is parsed as HTML so that its markup is rendered.
        binding.streamOffTip.text = Html.fromHtml(R.string.livegame_stream_off_tip.string())
        viewBinding = binding
        setContentView(viewBinding.root)

        // Applied before anything else, so the first layout already has the side padding for wide
        // screens.
        updateWindowPadding()
        roomId = intent.getStringExtra("Room_Id")
        // Places the video view at index 0 of the video container.
        videoView = LiveVideoManager.attachToGroup(viewBinding.videoContainer, 0)
        chatMsgView = viewBinding.chatMsgView
        // Focus goes to the message list instead of the input, so the keyboard does not open by
        // itself.
        chatMsgView.requestFocus()
        inputFooter = viewBinding.chatBar.container
        chatMsgHeader = viewBinding.chatMsgHeader
        microPhoneBtn = viewBinding.chatBar.microphoneBtn
        viewerBtn = viewBinding.header.viewerBtn
        chatInputView = viewBinding.chatBar.chatInput
        chatInputView.setContentInterceptListener(
            ::onContentIntercept
        )
        chatInputView.setOnSendBtnClickListener(
            ::onSendButtonClick
        )
        // The cast assumes the configured presenter is a LiveRoom; every later call to liveRoom
        // depends on it.
        liveRoom = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig() as LiveRoom
        announceBoard = View.inflate(this, R.layout.livegame_announce_board, null)
        welcomeBoard = LiveWelcomeBoardView(this)

        chatMsgView.addHeaderView(welcomeBoard)
        chatMsgView.addHeaderView(announceBoard)
        // The header above the chat list is visible only while the list is scrolled down, that is,
        // while it can still scroll up (direction -1).
        chatMsgView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (chatMsgView.canScrollVertically(-1)) {
                    chatMsgHeader.visibility = View.VISIBLE
                } else {
                    chatMsgHeader.visibility = View.INVISIBLE
                }
            }
        })
        // When the welcome board reaches the top it leaves the list header area and loses its
        // background. On a manual move it is reinserted into topContainer just after voteInfoView,
        // and the list scrolls back to the top if it was there. Otherwise the board goes back in
        // as list item 0. Both paths clear the messages.
        welcomeBoard.onWelcomeBoardTopChange = { top: Boolean, manual: Boolean ->
            if (top) {
                chatMsgView.removeHeaderView(welcomeBoard)
                ViewCompat.setBackground(welcomeBoard, null)
                chatMsgView.clearMessages()
                if (manual) {
                    // Captured before the board is removed, because removing it shifts the first
                    // visible position.
                    val scrollTop = chatMsgView.getFirstCompletelyVisiblePosition() == 0
                    welcomeBoard.removeFromParent()
                    val index = viewBinding.topContainer.indexOfChild(viewBinding.voteInfoView) + 1
                    viewBinding.topContainer.addView(welcomeBoard, index)
                    if (scrollTop) {
                        chatMsgView.scrollToTop()
                    }
                }
            } else {
                viewBinding.topContainer.removeView(welcomeBoard)
                chatMsgView.addItemView(0, welcomeBoard)
                chatMsgView.clearMessages()
            }
        }
        // Tapping the video toggles the header between VISIBLE and GONE, but only while the shared
        // view belongs to this activity.
        videoView?.setDebouncedClickListener {
            if (it.context == this) {
                viewBinding.header.headerLayout.visibility =
                    if (viewBinding.header.headerLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }

        initVoteInfoView()
        initInviteMicStub()
        initInputFooter()
        initSelfGameHandler()

        Logger.d(tag, "onCreate roomId $roomId")
        // TextUtils.isEmpty covers both null and "", so the roomId!! below cannot hit null.
        if (TextUtils.isEmpty(roomId)) {
            Logger.w(tag, "input roomId is empty, finish")
            finish()
            return
        }
        videoView?.setRoomId(roomId!!)

        (getCustomActionBar() as LiveGameActionBar).setModifyClickListener(::onGameBarClick)

        // LAYOUT_STABLE keeps the layout size fixed when system bars change; the status bar uses
        // dark icons.
        window?.decorView?.run {
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            ScreenUtils.setStatusBarDark(this@LiveRoomActivity, true)
        }

        // CLEAR_TOP reuses an existing fullscreen activity in the task for the same room id.
        viewBinding.header.fullscreenBtn.setDebouncedClickListener {
            Router.getInstance().build("/livegame/LiveFullScreenActivity")
                .withString("Room_Id", roomId)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(this)
        }

        viewBinding.header.backGameBtn.setDebouncedClickListener {
            ServiceLocator.get("livegame", LiveGameService::class.java)
                .startLiveControlGame(this)
        }

        initActionButton()

        // This registration makes the @Subscribe methods at the bottom receive events; onDestroy
        // unregisters it.
        EventBuses.globalBus.register(this)
        ServiceLocator.get(GameLauncher::class.java).addGameEventListener(this)
        ServiceLocator.get("push", IUIPushService::class.java).addListener(this)

        // Registers this activity with the video manager; onDestroy removes it before releasing
        // the video view.
        LiveVideoManager.addActivity(this)

        vipEnterQueue.setEnterView(viewBinding.vipEnterView)
        liveRoomRedPacket = LiveRoomRedPacket(this, viewBinding.redPacket)
        sidePendantHelper = SidePendantHelper(this, viewBinding.sidePendant)
        // Runs once: the listener removes itself on the first pre-draw and gives the red packet
        // the height below the video. For example, a root of 2000 px with a 600 px video container
        // gives a dialog height of 1400 px.
        viewBinding.root.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                viewBinding.root.viewTreeObserver.removeOnPreDrawListener(this)
                val heightInteger = viewBinding.root.height - viewBinding.videoContainer.height
                liveRoomRedPacket.setDialogHeight(heightInteger)
                return true
            }
        })
        liveGameQueuePresenter = LiveGameQueuePresenter(this, viewBinding.header.queueStub)
        // Observed with this activity as lifecycle owner, so queue changes re-run updateRoomView
        // only while the activity is alive.
        ServiceLocator.get("gaming", GamingStatusService::class.java)
            .getQueuingInfo().observe(this) {
                onQueueStatusChanged()
            }

        val push = ServiceLocator.get("push", IUIPushService::class.java)
        push.startPush(ClientPush().toString())

        // Listener registration comes before enterRoom, so the status callbacks produced by
        // entering already reach onRoomStatusChanged.
        liveRoom.onResume(this)
        liveRoom.addStatusListener(this)
        liveRoom.enterRoom(roomId!!)

        CustomizeSettingsConfig.fetchAndStore("red_packet", "activity_entry_red_apk")

        // Profile values fall back to the current field values when the contact is null.
        // isVerified becomes isVip, isPremium the ultimate flag, points the nickname color, and
        // isBlocked grants the text-color privilege.
        ServiceLocator.get("account", ContactApi::class.java).bindDetailedView(
            LoginStore.getInstance().getUid(),
            viewBinding.root,
            object : ViewStateUpdater<FriendInfo>() {
                override fun onUpdate(success: Boolean, value: FriendInfo?) {
                    isVip = value?.isVerified ?: isVip
                    isUltimateVip = value?.isPremium ?: isUltimateVip
                    chatInputView.setIsVip(isVip)
                    chatInputView.setUltimateVip(value?.isPremium ?: false)
                    nicknameColor = value?.points ?: nicknameColor
                    chatInputView.setNicknameColor(nicknameColor)
                    val hasTxtColorPrivilege = value?.isBlocked ?: false
                    // With the privilege, the stored CHAT_ROOM_TEXT_COLOR is used, defaulting to
                    // the current color; without it, the color resets to the resource default.
                    chatTxtColor = if (hasTxtColorPrivilege) {
                        ServiceLocator.get(UserInfoService::class.java)
                            .loadAccountInt(AccountKey.CHAT_ROOM_TEXT_COLOR, chatTxtColor)
                    } else {
                        R.color.livegame_chat_text_default.toColor()
                    }
                    chatInputView.setChatTxtColor(chatTxtColor)
                    chatInputView.setHasTxtColorPrivilege(hasTxtColorPrivilege)
                    // Re-evaluated here because the profile can arrive after the room status
                    // callbacks.
                    updateChatInputState()
                }
            })
        // Asks for a fresh contact record; the bound view updater above receives the result.
        ServiceLocator.get("account", ContactApi::class.java)
            .tryRefreshDetailContact(LoginStore.getInstance().getUid())

        ServiceLocator.get("guide", IGuideService::class.java)
            .showGuideOfType(this, IGuideService.GuideType.type_live_room)
    }

    /**
     * Dispatches on the button's current state. Nothing happens until roomResp exists, so clicks
     * made before the room info loads are ignored.
     */
    private fun initActionButton() {
        viewBinding.header.actionBtn.setDebouncedClickListener {
            val state = viewBinding.header.actionBtn.actionState
            Logger.d(tag, "click actionBtn, state ${state}")
            val resp = roomResp ?: return@setDebouncedClickListener
            when (state) {
                LiveRoomActionButton.ActionState.START_GAME, LiveRoomActionButton.ActionState.BACK_GAME ->
                    run {
                        // Starting or returning to the game needs a limit check only for the user
                        // currently playing whose adult or real-name flag is false; everyone else
                        // starts directly.
                        val needCheck = liveRoom.isPlayingUser(ServiceLocator.get(UserInfoService::class.java).getAccountName()) &&
                            (!ServiceLocator.get(UserInfoService::class.java)
                                .saveAccountFlag(AccountKey.IS_ADULT, false) ||
                                !ServiceLocator.get(UserInfoService::class.java)
                                    .saveAccountFlag(
                                        AccountKey.HAS_REALNAME,
                                        false
                                    ))
                        // The limit callback with true asks for real-name verification and starts
                        // the game only after it succeeds; with false it starts at once. An error
                        // shows the underage dialog with the server text or its configured
                        // override.
                        if (needCheck) {
                            ServiceLocator.get("livegame", LiveGameRoomApi::class.java)
                                .checkOpenGameLimit(
                                    resp.gameCode ?: "",
                                    {
                                        if (it) {
                                            requestRealNameVerify(IAccountService.RealNameScene.SCENE_OPEN_GAME, resp.gameCode) {
                                                ServiceLocator.get("livegame", LiveGameService::class.java)
                                                    .startLiveControlGame(this)
                                            }
                                        } else {
                                            ServiceLocator.get("livegame", LiveGameService::class.java)
                                                .startLiveControlGame(this)
                                        }
                                    },
                                    { _, errString ->
                                        showUnderageDialog(
                                            errString,
                                            "room_open_game_underage_toast"
                                        )
                                    })
                        } else {
                            ServiceLocator.get("livegame", LiveGameService::class.java)
                                .startLiveControlGame(this)
                        }
                    }
                // A viewer goes to the fullscreen activity for this room id.
                LiveRoomActionButton.ActionState.FULLSCREEN_GAME ->
                    Router.getInstance().build("/livegame/LiveFullScreenActivity")
                        .withString("Room_Id", resp.roomId)
                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(this)
                LiveRoomActionButton.ActionState.REQUEST_CONTROL -> {
                    // Unlike the start-game branch, any user whose adult or real-name flag is
                    // false goes through the request-control limit check.
                    val needCheck = !(ServiceLocator.get(UserInfoService::class.java)
                        .saveAccountFlag(AccountKey.IS_ADULT, false) &&
                            ServiceLocator.get(UserInfoService::class.java)
                                .saveAccountFlag(
                                    AccountKey.HAS_REALNAME,
                                    false
                                ))
                    if (needCheck) {
                        ServiceLocator.get("livegame", LiveGameRoomApi::class.java)
                            .checkRequestControlLimit(
                                resp.gameCode ?: "", resp.hostUserId ?: "",
                                {
                                    if (it) {
                                        requestRealNameVerify(IAccountService.RealNameScene.SCENE_REQUEST_CONTROL, null) {
                                            requestControl(resp)
                                        }
                                    } else {
                                        requestControl(resp)
                                    }
                                },
                                { _, errString ->
                                    showUnderageDialog(
                                        errString,
                                        "request_control_underage_toast"
                                    )
                                })
                    } else {
                        requestControl(resp)
                    }
                }

                // Returning control calls takeControl with the host id and restarts the room timer
                // once it succeeds.
                LiveRoomActionButton.ActionState.BACK_CONTROL ->
                    ServiceLocator.get("livegame", LiveGameRoomApi::class.java)
                        .takeControl(resp.hostUserId ?: "") {
                            Logger.d(tag, "give back control success")
                            liveRoom.startTimer()
                        }

                else -> {
                }
            }
        }
    }

    /**
     * Wires the chat bar buttons and sets the initial visibility of the switch tip and vote hint
     * from LiveGameConfigService.
     */
    private fun initInputFooter() {
        viewBinding.chatBar.apply {
            titleText.setDebouncedClickListener { openBroadcastPublish() }
            // Inviting friends is refused in password rooms unless this user is the host; with no
            // room info the click does nothing.
            nameText.setDebouncedClickListener {
                val resp = liveRoom.getRoomInfo() ?: return@setDebouncedClickListener
                if (!resp.password.isNullOrEmpty() &&
                    liveRoom.getRoomStatus() != LiveRoomStatus.HOST
                ) {
                    ToastUtils.showToastRes(R.string.livegame_invite_password_room_forbidden)
                    return@setDebouncedClickListener
                }
                InviteJoinRoomDialog(this@LiveRoomActivity).show()
            }
            // Opens the gallery for a result; onActivityResult picks it up by imageRequestCode and
            // sends the image.
            imageBtn.setDebouncedClickListener {
                ApplicationHolder.getReportService().user("picture_click")
                ReportServiceHolder.getService().logEvent("photos")
                val intent = Intent()
                intent.putExtra("GO_TO_PREVIEW", true)
                ServiceLocator.get("image", IViewImageService::class.java)
                    .startImageGallery(
                        this@LiveRoomActivity,
                        intent,
                        imageRequestCode,
                        IViewImageService.mimeTypes.getCommonMimeTypes()
                    )
            }
            switchImage.setOnSwitchChangeListener(object : SwitchImageView.OnSwitchChangeListener {
                override fun onSwitchChange(view: View, byUser: Boolean, isOn: Boolean) {
                }
            })
            // An ongoing vote with remaining time above 0 opens the vote dialog; otherwise the
            // vote settings dialog opens. The first click also hides the hint and marks the vote
            // as read, so the hint stays hidden on later visits.
            voteBtn.setDebouncedClickListener {
                val vote = liveRoom.getRoomInfo()?.vote
                if (vote != null && vote.localRemainTime > 0L) {
                    VoteDialog(this@LiveRoomActivity, vote).show()
                } else {
                    VoteSettingDialog(this@LiveRoomActivity).show()
                }
                if (hintText.visibility == View.VISIBLE) {
                    hintText.visibility = View.GONE
                    ServiceLocator.get("livegame", LiveGameConfigService::class.java)
                        .markVoteRead(true)
                }
            }
            // Set through setVisibilityWithTag so that restoreVisibility in onKeyboardChanged can
            // return the tip to this value after the keyboard closes.
            switchTip.setVisibilityWithTag(
                if (ServiceLocator.get("livegame", LiveGameConfigService::class.java)
                        .isLiveChatDisabled()
                ) View.GONE else View.VISIBLE
            )
            hintText.visibility =
                if (!ServiceLocator.get("livegame", LiveGameConfigService::class.java)
                        .isVoteRead()
                ) View.VISIBLE else View.GONE
        }
    }

    /**
     * ViewStub inflates itself the first time setInviteMicVisibility makes it visible; the
     * presenter is created at that moment.
     */
    private fun initInviteMicStub() {
        viewBinding.inviteMicStub.setOnInflateListener { _, inflated ->
            inviteMicPresenter = LiveInviteMicPresenter(inflated)
        }
    }

    private fun initSelfGameHandler() {
        startSelfGameHandler = StartSelfGameHandler(
            viewBinding.selfGameIcon,
            viewBinding.selfGameBar.container,
            viewBinding.noticeScrollView
        )
        // While the self-game icon is both visible and enabled, the vote view, invite-mic view and
        // both notice views get a 36 dp end margin; otherwise the margin is 0.
        startSelfGameHandler.setStateListener { visible, enabled ->
            val voteInfoView = viewBinding.voteInfoView
            val voteParams = voteInfoView.layoutParams as ViewGroup.MarginLayoutParams
            voteParams.marginEnd = if (visible && enabled) 36.dpToPx() else 0
            voteInfoView.layoutParams = voteParams

            // Before inflation the stub's own params are adjusted, and ViewStub passes its layout
            // params on to the inflated view.
            val inviteMicView = inviteMicPresenter?.view ?: viewBinding.inviteMicStub
            val inviteParams = inviteMicView.layoutParams as ViewGroup.MarginLayoutParams
            inviteParams.marginEnd = if (visible && enabled) 36.dpToPx() else 0
            inviteMicView.layoutParams = inviteParams

            dangerousNoticePresenter?.view?.let { noticeView ->
                val params = noticeView.layoutParams as ViewGroup.MarginLayoutParams
                params.marginEnd = if (visible && enabled) 36.dpToPx() else 0
                noticeView.layoutParams = params
            }
            controlProtectNoticePresenter?.view?.let { noticeView ->
                val params = noticeView.layoutParams as ViewGroup.MarginLayoutParams
                params.marginEnd = if (visible && enabled) 36.dpToPx() else 0
                noticeView.layoutParams = params
            }
        }
    }

    /**
     * Shown only when both config entries exist, the room is a v2 control room and the app version
     * is lower than the configured one; for example, a configured 300 with an app at 250 shows the
     * notice.
     */
    private fun showVersionNotice(roomResp: GetRoomResp) {
        val versionCode =
            CustomizeSettingsConfig.getIntOrNull("liveroom_v2_notice", "version_code")
        val notice = CustomizeSettingsConfig.getRawValue("liveroom_v2_notice", "text")
        if (versionCode != null && notice != null && roomResp.isControlRoomV2 &&
            CGApp.appInfo.versionCode < versionCode
        ) {
            DialogHelper.createSimpleDialog(this, notice, "好的").show()
        }
    }

    private fun initVoteInfoView() {
        // Voting state changes from the vote view go to updateVoteInfo, which switches the chat
        // bar's vote button text.
        viewBinding.voteInfoView.votingChangeListener = {
            updateVoteInfo(it)
        }
    }

    /**
     * Starts the room's game for the current user with the "live_control" source; a room with no
     * game code does nothing.
     */
    private fun openLiveControl() {
        if (roomResp?.gameCode.isNullOrEmpty()) {
            return
        }
        ServiceLocator.get(GameLauncher::class.java)
            .startGame(this, roomResp?.gameCode, "live_control")
    }

    /**
     * The host launches at once; others need a valid ticket. The gateway URL, ticket, size (0 when
     * absent), host flag and multi-control flag are packed into the bundle read by
     * startGameFromBundle.
     */
    private fun launchGameControl(
        isHost: Boolean,
        it: ResponseLiveGetControl,
        activity: LiveRoomActivity,
        view: View
    ) {
        if (isHost || it.isValidTicket()) {
            val service = ServiceLocator.get("livegame", LiveGameService::class.java)
            val args = Bundle()
            args.putString(ILiveGameService.ExtraInfo.EXTRA_GATEWAY_URL.name, it.gatewayUrl)
            args.putString(ILiveGameService.ExtraInfo.EXTRA_LIVE_TICKET.name, it.liveTicket)
            args.putInt(ILiveGameService.ExtraInfo.EXTRA_GAME_WIDTH.name, it.width ?: 0)
            args.putInt(ILiveGameService.ExtraInfo.EXTRA_GAME_HEIGHT.name, it.height ?: 0)
            args.putBoolean(ILiveGameService.ExtraInfo.EXTRA_IS_HOST.name, isHost)
            args.putInt(
                ILiveGameService.ExtraInfo.EXTRA_MULTI_CONTROL_FLAG.name,
                it.multiControlFlag
            )
            service.startGameFromBundle(activity, args)
        } else {
            ToastUtils.showIconToast(activity.getString(R.string.livegame_control_ticket_invalid))
        }
    }

    /**
     * Only the first member of the response is used; the host gets the member action dialog and
     * everyone else the profile dialog. An empty list shows a not-found toast.
     */
    private fun handleMemberClick(resp: GetRoomMembersResp) {
        val members = resp.members
        if (members.isNullOrEmpty()) {
            ToastUtils.showToastRes(R.string.livegame_member_not_found)
        } else {
            val presenter = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig()
            if (presenter.getRoomStatus() == LiveRoomStatus.HOST) {
                ServiceLocator.get("livegame", LiveGameService::class.java)
                    .showMemberActionDialog(this, members[0])
            } else {
                ServiceLocator.get("livegame", LiveGameService::class.java)
                    .showMemberProfileDialog(this, members[0])
            }
        }
    }

    /**
     * Typing "debug" in a debug build opens the room debug dialog and returns true for that
     * content; any other content returns false.
     */
    private fun onContentIntercept(content: String): Boolean {
        if (content == "debug" && CGApp.appInfo.isDebug) {
            roomResp?.let { showRoomDebugInfo(it) }
            return true
        }
        return false
    }

    private fun onSendButtonClick(view: View) {
        KeyboardUtils.hideKeyboard(this)
        chatMsgView.scrollToBottom()
    }

    /**
     * Shows a restricted toast when host protection is on and controllers are not allowed. It
     * returns true in every case.
     */
    private fun onGameBarClick(view: View): Boolean {
        val controlState = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()
        if (controlState != null && controlState.hostProtection && !controlState.allowController) {
            ToastUtils.showErrorToastRes(R.string.livegame_action_bar_restricted)
        }
        return true
    }

    private fun onQueueStatusChanged() {
        updateRoomView()
    }

    /**
     * Runs once, for the first room response. It joins chat views to the chat room, reports the
     * room view, and loads the banners, side pendant and version notice.
     */
    private fun onRoomInfoLoaded(resp: GetRoomResp) {
        if (CGApp.appInfo.isDebug) {
            if (resp.isControlRoomV2) {
                ToastUtils.showToastText("in v2 control room")
            } else if (resp.isControlRoomV1) {
                ToastUtils.showToastText("in v1 control room")
            }
        }

        Logger.d(tag, "fetch room info $resp")
        // History is queried here only when the chat room was already joined; otherwise
        // enterChatRoom queries it after a successful enter.
        val inChatRoom = ServiceLocator.get("livechat", ILiveChatService::class.java)
            .isInChatRoom(resp.chatRoomId.toString())
        if (inChatRoom) {
            ServiceLocator.get("livechat", LiveChatService::class.java)
                .queryChatRoomHistory(
                    resp.chatRoomId.toString(),
                    System.currentTimeMillis(),
                    100,
                    QueryDirectionEnum.QUERY_OLD,
                    chatMsgView, viewBinding.chatInOutView
                )
        }
        // The chat room id is numeric and turned into a string for every chat API.
        chatInputView.setChatRoomId(resp.chatRoomId.toString())
        chatInputView.setUserLevel(userLevel)
        chatInputView.setUserGrowthValue(userGrowthValue)

        chatMsgView.chatRoomId = resp.chatRoomId.toString()
        chatMsgView.chatRoomActionListener = this

        // chatMsgView and chatInOutView are both registered as listeners for the room; onDestroy
        // removes both with the same id.
        ServiceLocator.get("livechat", LiveChatService::class.java)
            .addChatRoomListeners(
                resp.chatRoomId.toString(),
                chatMsgView, null
            )
        ServiceLocator.get("livechat", ILiveChatService::class.java)
            .getChatRoomManager()
            .enterRoomMsg(resp.chatRoomId.toString(), resp.roomId ?: "")

        val chatInOutView = viewBinding.chatInOutView
        chatInOutView.chatRoomId = resp.chatRoomId.toString()
        ServiceLocator.get("livechat", LiveChatService::class.java)
            .addChatRoomListeners(
                resp.chatRoomId.toString(),
                chatInOutView, null
            )

        ReportServiceHolder.getService().report(
            "live_room", hashMapOf<String, Any>(
                "host_user_id" to resp.hostUserId.nullToEmpty(),
                "game_code" to resp.gameCode.nullToEmpty(),
                "room_id" to resp.roomId.nullToEmpty(),
                "room_type" to 0
            )
        )

        // The red packet starts active or inactive from the response; the host branch of
        // onRoomStatusChanged deactivates it.
        liveRoomRedPacket.setActive(resp.showRedPacket)

        loadBanners(resp)

        updateSidePendant(resp.hostUserId)

        showVersionNotice(resp)
    }

    private fun isInControlRoom(resp: GetRoomResp): Boolean {
        return false
    }

    private fun updateSidePendant(userId: String?) {
        sidePendantHelper.attach("live_room", userId ?: "")
    }

    /**
     * Posted from onResume. If the video view currently belongs to another activity it is attached
     * here again, then set to a 1280×720 ratio with fit-center scaling and resumed.
     */
    private fun onVideoViewResume() {
        if (videoView?.context != this) {
            Logger.d(tag, "acquire LiveVideoView $videoView")
            LiveVideoManager.attachToGroup(viewBinding.videoContainer, 0)
        }
        videoView?.setRatio(1280, 720)
        videoView?.setScaleType(CGVideoView.ScaleType.FIT_CENTER)
        videoView?.onResume(this)
    }

    private fun startLiveRoom() {
        liveRoom.startTimer()
    }

    /**
     * Finishing is posted to the app handler, so it runs after the dialog click handler returns.
     */
    private fun onFinishClick(view: View?) {
        CGApp.getHandler().post {
            closeActivity()
        }
    }

    private fun closeActivity() {
        finish()
    }

    /**
     * A non-empty list installs a new adapter and page listener, binds the indicator and
     * auto-switches using the first banner's stay time (5 s gives a 5000 ms interval). An empty
     * list removes the adapter and hides the container, and onResume and onKeyboardChanged then
     * keep it hidden.
     */
    private fun loadBanners(resp: GetRoomResp) {
        ServiceLocator.get("livegame", LiveGameRoomApi::class.java)
            .getRoomBanners(resp.gameCode, resp.roomId) { list ->
                Logger.d(tag, "get banner list: $list")
                val hasBanner = list.isNotEmpty()
                if (hasBanner) {
                    val adapter = LiveRoomBannerAdapter()
                    adapter.setBanners(list)
                    adapter.setClickListener(this)
                    viewBinding.bannerPager.adapter = adapter
                    viewBinding.bannerPager.addOnPageChangeListener(this)
                    viewBinding.bannerContainer.bindViewPager(viewBinding.bannerPager, viewBinding.bannerIndicator)
                    viewBinding.bannerContainer.apply {
                        setSwitchInterval(list[0].staySeconds * 1000L)
                        setAutoSwitch(true)
                        visibility = View.VISIBLE
                    }
                } else {
                    viewBinding.bannerPager.adapter = null
                    viewBinding.bannerPager.removeOnPageChangeListener(this)
                    viewBinding.bannerContainer.visibility = View.GONE
                }
            }
    }

    /**
     * The defaults are read from liveRoom when the call is made, so onQueueStatusChanged refreshes
     * with the current room info and status. Nothing changes while no room info exists.
     */
    private fun updateRoomView(
        roomResp: GetRoomResp? = liveRoom.getRoomInfo(),
        curStatus: LiveRoomStatus = liveRoom.getRoomStatus()
    ) {
        if (roomResp == null) {
            return
        }

        val isGamePlaying = !TextUtils.isEmpty(roomResp.gamePlayingId)
        val inControlRoom = isInControlRoom(roomResp)
        // Only look at the local queue when the room has no running game
        val queueStatus = if (!inControlRoom && !isGamePlaying) {
            ServiceLocator.get("gaming", GamingStatusService::class.java).getQueuingInfo().value
        } else {
            null
        }
        // queueStatus is null whenever a game is playing, so a host can be queuing only with no
        // game running.
        val isQueuing = queueStatus != null

        val header = viewBinding.header
        header.controlRoomTag.visibility = if (inControlRoom) View.VISIBLE else View.GONE
        // Host layout: the action button shows only when not queuing, and fullscreen and
        // back-to-game are always hidden.
        if (curStatus == LiveRoomStatus.HOST) {
            liveGameQueuePresenter.updateQueue(queueStatus)
            header.actionBtn.visibility = if (!inControlRoom && !isQueuing) View.VISIBLE else View.INVISIBLE
            header.fullscreenBtn.visibility = View.GONE
            header.backGameBtn.visibility = View.GONE

            if (isGamePlaying) {
                header.hostGameName.visibility = View.INVISIBLE
                header.hostGameIcon.visibility = View.INVISIBLE

                header.gamePlayingTag.visibility = View.VISIBLE
                header.gamePlayingLayout.visibility = View.VISIBLE

                // In a v2 control room the stream switch is visible only with more than one
                // member. For example, memberCount 1 with streaming off hides the switch and shows
                // the stream-off tip, and memberCount 2 shows the switch and hides the tip.
                header.liveStreamSwitch.visibility =
                    if (!roomResp.isControlRoomV2 || roomResp.memberCount > 1) View.VISIBLE else View.INVISIBLE
                viewBinding.streamOffTip.visibility =
                    if (roomResp.isControlRoomV2 && !roomResp.liveStreaming && roomResp.memberCount <= 1) View.VISIBLE else View.GONE
            } else {
                // While queuing, the game name and icon are hidden so they do not sit next to the
                // queue view.
                if (isQueuing) {
                    header.hostGameName.visibility = View.INVISIBLE
                    header.hostGameIcon.visibility = View.INVISIBLE
                } else {
                    header.hostGameName.visibility = View.VISIBLE
                    header.hostGameName.text = roomResp.gameName
                    header.hostGameIcon.visibility = View.VISIBLE
                    ImageLoader.glideLoader
                        .displayUrl(this, header.hostGameIcon, roomResp.gameIconUrl)
                }

                header.gamePlayingTag.visibility = View.INVISIBLE
                header.gamePlayingLayout.visibility = View.INVISIBLE
                header.liveStreamSwitch.visibility = View.INVISIBLE
                viewBinding.streamOffTip.visibility = View.GONE
            }

            // The switch state is refreshed and its listener replaced on every call. Each change
            // disables the switch until the open or close request answers; success also restarts
            // the room timer.
            header.liveStreamSwitch.setIsOn(roomResp.liveStreaming)
            header.liveStreamSwitch.setOnSwitchChangeListener(object : SwitchButton.OnSwitchChangeListener {
                override fun onSwitchChange(view: View, byUser: Boolean, isOn: Boolean) {
                    view.isClickable = false
                    if (isOn) {
                        ServiceLocator.get("livegame", LiveGameRoomApi::class.java)
                            .openLiveStream({ _ ->
                                view.isClickable = true
                                liveRoom.startTimer()
                            }, { _, _ ->
                                view.isClickable = true
                            }, view)
                    } else {
                        ServiceLocator.get("livegame", LiveGameRoomApi::class.java)
                            .closeLiveStream({ _ ->
                                view.isClickable = true
                                liveRoom.startTimer()
                            }, { _, _ ->
                                view.isClickable = true
                            }, view)
                    }
                }
            })
        } else {
            // Non-hosts never see queue state.
            liveGameQueuePresenter.updateQueue(null)

            // Viewers get the action bar only when a game is playing and being streamed. The
            // playing user sees back-to-game, and every other viewer sees fullscreen.
            val showBar = isGamePlaying && roomResp.liveStreaming && !inControlRoom
            header.liveStreamSwitch.visibility = View.GONE
            viewBinding.streamOffTip.visibility = View.GONE
            if (showBar) {
                header.actionBtn.visibility = View.VISIBLE
                header.gamePlayingTag.visibility = View.VISIBLE
                header.gamePlayingLayout.visibility = View.VISIBLE
                header.backGameBtn.visibility = if (liveRoom.isPlayingUser(ServiceLocator.get(UserInfoService::class.java).getAccountName())) View.VISIBLE else View.GONE
                header.fullscreenBtn.visibility = if (!liveRoom.isPlayingUser(ServiceLocator.get(UserInfoService::class.java).getAccountName())) View.VISIBLE else View.INVISIBLE
            } else {
                header.actionBtn.visibility = View.INVISIBLE
                header.gamePlayingTag.visibility = View.INVISIBLE
                header.gamePlayingLayout.visibility = View.INVISIBLE
                header.backGameBtn.visibility = View.GONE
                header.fullscreenBtn.visibility = View.INVISIBLE
            }
        }

        header.roomName.setText(roomResp.name)
        header.gameName.setText(roomResp.gameName)
        // With no game running, the header is forced visible, undoing any hide made by tapping the
        // video.
        if (!isGamePlaying) {
            header.headerLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Disables the viewer button at 0 viewers and writes the count; the click listener is set
     * again on each call.
     */
    private fun setViewerCount(count: Int) {
        viewerBtn.isEnabled = count > 0
        viewerBtn.findViewById<TextView>(R.id.viewer_count).setText(
            count.toString()
        )
        viewerBtn.setDebouncedClickListener {
            showMemberList()
        }
    }

    /**
     * The vote layout exists only for the host, with a different label while a vote is running.
     */
    private fun updateVoteInfo(voting: Boolean) {
        viewBinding.chatBar.apply {
            if (liveRoom.getRoomStatus() != LiveRoomStatus.HOST) {
                voteLayout.visibility = View.GONE
            } else {
                voteLayout.visibility = View.VISIBLE
                voteBtn.setText(
                    if (voting) R.string.livegame_vote_in_progress else R.string.livegame_vote_start
                )
            }
        }
    }

    /**
     * The action runs only when the account service reports real-name success; a false result does
     * nothing.
     */
    private fun requestRealNameVerify(
        scene: IAccountService.RealNameScene,
        gameCode: String?,
        action: () -> Unit
    ) {
        ServiceLocator.get("account", IAccountService::class.java).checkRealName(
            this, scene, gameCode
        ) { realName ->
            if (realName) {
                action()
            }
        }
    }

    /**
     * Fields are listed one per line, followed by the whole response's toString.
     */
    private fun showRoomDebugInfo(resp: GetRoomResp) {
        val msg = StringBuilder()
            .append("[roomId]：${resp.roomId}")
            .append("\n[hostId]：${resp.hostUserId}")
            .append("\n[cid]：${resp.cid}")
            .append("\n[channelName]：${resp.channelName}")
            .append("\n[liveCid]：${resp.liveCid}")
            .append("\n[chatRoomId]：${resp.chatRoomId}")
            .append("\n[pushUid]：${resp.pushUid}")
            .append("\n[rtmpUrl]：${resp.rtmpPullUrl}")
            .append("\n[playingUserId]：${resp.playingUserId}")
            .append("\n[roomType]：${resp.roomType}")
            .append("，[streamType]：${resp.controlRoomStreamType}")
            .append("\n\n${resp}")
        // The close listener reads dialog when clicked, which is after it is assigned below, so
        // dismiss reaches the shown dialog.
        var dialog: CommonDialog? = null
        val debugDialog = DialogHelper.createDialog(this, R.layout.livegame_room_debug_dialog)
        debugDialog.findViewById<TextView>(R.id.debug_info_text).text = msg
        debugDialog.findViewById<Button>(R.id.debug_close_btn).setOnClickListener {
            dialog?.dismiss()
        }
        debugDialog.findViewById<Button>(R.id.debug_full_info_btn).setOnClickListener {
            showRoomFullInfo()
        }
        val commonDialog = debugDialog as CommonDialog
        dialog = commonDialog
        commonDialog.show()
    }

    /**
     * Fetches the room JSON for the current roomId and hands the parsed object to the UI thread,
     * where it is only logged.
     */
    private fun showRoomFullInfo() {
        val url = ApiUrls.buildUrl("/api/v2/live-room/%s", roomId)
        object : SimpleHttp.GetRequest<String>(url) {}
            .success { resp ->
                val body = JSONObject(resp)
                CGApp.runOnUiThread { showRoomInfoJson(body) }
            }
            .send()
    }

    private fun showRoomInfoJson(body: JSONObject) {
        Logger.d(tag, "showRoomInfo $body")
    }

    /**
     * A configured text for the key takes precedence over the server error string. Links inside
     * the text open in the fullscreen web view activity.
     */
    private fun showUnderageDialog(errorString: String?, key: String) {
        val text = CustomizeSettingsConfig.getRawValue("realname", key)
        val content = if (!TextUtils.isEmpty(text)) text else errorString
        DialogHelper.createAlertDialog(
            this, "", content.nullToEmpty(),
            R.string.livegame_i_know.string(), "", null, null,
            object : LinkTextHelper.LinkClickListener {
                override fun onLinkClick(view: View?, link: String?) {
                    Logger.d(tag, "click under age text url: $link")
                    if (!TextUtils.isEmpty(link)) {
                        Router.getInstance().build("/libgaming/WebViewFullScreenActivity")
                            .withString("Url", link)
                            .navigation(this@LiveRoomActivity)
                    }
                }
            }
        ).show()
    }

    private fun showMemberList() {
        LiveMemberListDialog(this).show()
    }

    /**
     * Enters the chat room once. If it is already joined, only the activity is registered as
     * listener again, since onRoomStatusChanged calls this on every status update.
     */
    private fun enterChatRoom(chatRoomId: String) {
        Logger.d(tag, "try enter chatRoom $chatRoomId")
        if (TextUtils.isEmpty(chatRoomId)) {
            return
        }
        if (ServiceLocator.get("livechat", ILiveChatService::class.java)
                .isInChatRoom(chatRoomId)
        ) {
            Logger.d(tag, "already in chatRoom $chatRoomId")
            ServiceLocator.get("livechat", LiveChatService::class.java)
                .addChatRoomListeners(chatRoomId, this, null)
            return
        }
        ServiceLocator.get("livechat", LiveChatService::class.java)
            .enterChatRoom(chatRoomId,
                object : ILiveChatService.ResultCallback {
                    override fun onResult(errorCode: Int, extras: Map<String, Any>?) {
                        Logger.d(
                            tag,
                            "enter chatRoom $chatRoomId, errorCode ${errorCode}"
                        )
                        // Success requires the success code, extras, and a returned room id equal
                        // to the requested one; a reply for a different room is ignored.
                        if (errorCode == ILiveChatService.ResultKeys.INSTANCE.getSuccessCode() &&
                            extras != null
                        ) {
                            val id =
                                extras[ILiveChatService.ResultKeys.INSTANCE.getChatRoomIdKey()] as String
                            Logger.d(tag, "response chatRoom [$id] [$chatRoomId]")
                            if (chatRoomId == id) {
                                val account = LoginStore.getInstance().getUid()
                                val nickName =
                                    ServiceLocator.get(UserInfoService::class.java)
                                        .loadAccountString(AccountKey.NICK, null)
                                val contact = ServiceLocator.get("account", AccountContactService::class.java)
                                    .findDetailedContactByUserId(account, false)
                                // A contact with a count other than 0 puts the user's own entrance
                                // into the VIP queue.
                                if (contact != null && contact.count != 0) {
                                    vipEnterQueue.enqueueVip(
                                        account,
                                        nickName ?: "",
                                        contact.score,
                                        contact.count,
                                        contact.isVerified,
                                        contact.isPremium
                                    )
                                }
                                ServiceLocator.get("livechat", LiveChatService::class.java)
                                    .addChatRoomListeners(chatRoomId, this@LiveRoomActivity, null)
                                // Loads 50 older messages from now into the chat list and the
                                // in/out view.
                                ServiceLocator.get("livechat", LiveChatService::class.java)
                                    .queryChatRoomHistory(
                                        chatRoomId,
                                        System.currentTimeMillis(),
                                        50,
                                        QueryDirectionEnum.QUERY_OLD,
                                        chatMsgView, viewBinding.chatInOutView
                                    )
                            }
                        }
                    }
                })
    }

    /**
     * With at least one control request pending, the notice scroll view drops below 44 dp plus the
     * request bar height; otherwise its top margin is 0. Called on request-list events and host
     * status updates.
     */
    private fun updateOverlayPadding() {
        val scrollView = viewBinding.noticeScrollView
        if (viewBinding.controlRequestView.controlRequestSize > 0) {
            (scrollView.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = 44.dpToPx() + R.dimen.livegame_control_request_bar_height.toDimenPx()
            }.let {
                scrollView.layoutParams = it
            }
        } else {
            (scrollView.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = 0
            }.let {
                scrollView.layoutParams = it
            }
        }
    }

    /**
     * Padding is reset first, so the width check always starts from the full screen. If the
     * width-to-height ratio exceeds the limit, the content width becomes height × limit and the
     * rest splits into two side paddings. For example, 2000×2000 with 0.625 gives a width of 1250
     * and 375 px on each side, while a 1080×2340 phone (ratio ≈ 0.46) gets none.
     */
    private fun updateWindowPadding() {
        viewBinding.root.setPadding(0, 0, 0, 0)
        val displayMetrics = resources.displayMetrics
        val screenSize = Point(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val screenWidth = screenSize.x
        val screenHeight = screenSize.y
        val ratio = screenWidth.toFloat() / screenHeight
        Logger.d(tag, "screenWidth: $screenWidth screenHeight: $screenHeight ratio: $ratio")
        var fixedMinActivityRatio = CustomizeSettingsConfig.getFloat(
            "liveroom",
            "liveroom_min_activity_ratio",
            minActivityRatio
        )
        // A configured 0 disables the check, leaving the padding at 0.
        if (fixedMinActivityRatio == 0f) {
            Logger.d(tag, "minActivityRatio = 0, ratio check cancelled")
            return
        }
        // Values of 1 or more, or below 0, fall back to the 0.625 default.
        if (fixedMinActivityRatio >= 1 || fixedMinActivityRatio < 0) {
            fixedMinActivityRatio = minActivityRatio
            Logger.d(tag, "minActivityRatio is invalid, use default value")
        }
        Logger.d(tag, "minActivityRatio: $fixedMinActivityRatio")
        if (ratio > fixedMinActivityRatio) {
            val width = screenSize.y * fixedMinActivityRatio
            val adjustedScreenHorizontalPadding = ((screenSize.x - width) / 2).toInt()
            Logger.d(tag, "adjustedScreenHorizontalPadding: $adjustedScreenHorizontalPadding")
            viewBinding.root
                .setPadding(adjustedScreenHorizontalPadding, 0, adjustedScreenHorizontalPadding, 0)
        }
    }

    /**
     * On show, the chat footer is lifted by whatever part of the keyboard height it would overlap,
     * and banners, red packet, pendant and extra chat buttons are hidden. On hide, all of that is
     * undone.
     */
    override fun onKeyboardChanged(isShown: Boolean, height: Int) {
        Logger.d(tag, "keyboard show: $isShown, height:$height")
        if (isShown) {
            val loc = IntArray(2)
            inputFooter.getLocationInWindow(loc)
            // Distance from the footer's bottom edge to the screen bottom. For example, a 2400 px
            // screen with the footer at y 2200 and 100 px high leaves 100, so an 800 px keyboard
            // gives a 700 px margin.
            val bottom =
                ScreenUtils.getScreenSize(this).y - loc[1] - inputFooter.height
            Logger.d(
                tag,
                "loc.y:${loc[1]}, bottom:$bottom, inputHeight:${inputFooter.height}"
            )
            if (bottom < height) {
                (inputFooter.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = height - bottom
            }

            viewBinding.bannerContainer.visibility = View.GONE
            if (liveRoomRedPacket.isActive()) {
                viewBinding.redPacket.root.visibility = View.GONE
            }
            sidePendantHelper.hide()

            chatInputView.setInputActive(true)
            microPhoneBtn.visibility = View.GONE
            viewBinding.chatBar.apply {
                imageBtn.visibility = View.GONE
                switchImage.visibility = View.GONE
                // The image switch is reset to off each time the keyboard opens.
                switchImage.setIsOn(false)
                switchTip.visibility = View.GONE
                bottomFrame.visibility = View.GONE
            }
        } else {
            (inputFooter.layoutParams as ConstraintLayout.LayoutParams).apply {
                bottomMargin = 0
            }.let {
                inputFooter.layoutParams = it
            }

            chatInputView.setInputActive(false)
            chatMsgView.scrollToBottom()
            microPhoneBtn.visibility = View.VISIBLE
            if (liveRoomRedPacket.isActive()) {
                viewBinding.redPacket.root.visibility = View.VISIBLE
            }
            sidePendantHelper.show()
            // Banners come back only if an adapter was installed, that is, if the last banner load
            // had entries.
            if (viewBinding.bannerPager.adapter != null) {
                viewBinding.bannerContainer.apply {
                    visibility = View.VISIBLE
                    setAutoSwitch(true)
                }
            }

            viewBinding.chatBar.apply {
                imageBtn.visibility = View.VISIBLE
                switchImage.visibility = View.VISIBLE
                // Returns the tip to the visibility stored by setVisibilityWithTag in
                // initInputFooter.
                switchTip.restoreVisibility()
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Records each banner id the first time its page is selected; blank ids are not recorded.
     */
    override fun onPageSelected(position: Int) {
        val adapter = viewBinding.bannerPager.adapter as LiveRoomBannerAdapter
        val bannerId = adapter.getBanner(position)?.id
        if (!TextUtils.isEmpty(bannerId)) {
            if (shownBannerIds.contains(bannerId)) {
                return
            }
            shownBannerIds.add(bannerId!!)
        }
    }

    override fun installActionBar(view: View) {
        setCustomActionBar(LiveGameActionBar(view))
    }

    /**
     * Clicking your own nickname or an empty one does nothing, as does any click after the
     * activity stops being alive; other users are fetched and sent to handleMemberClick.
     */
    override fun onNickClick(account: String) {
        Logger.d(tag, "click nick of ${account}")
        if (!TextUtils.isEmpty(account) &&
            account != ServiceLocator.get(UserInfoService::class.java).getAccountName() &&
            isActivityAlive()
        ) {
            ServiceLocator.get("livegame", LiveGameRoomApi::class.java)
                .getRoomMember(account!!) { resp ->
                    handleMemberClick(resp)
                }
        }
    }

    /**
     * Banners without an action type are ignored; the id is reported only when present.
     */
    override fun onBannerClick(position: Int, banner: BannerInfo) {
        Logger.d(tag, "click banner $position, $banner")
        val actionType = banner.actionType
        if (actionType.isNullOrEmpty()) {
            return
        }
        if (!TextUtils.isEmpty(banner.id)) {
            ApplicationHolder.getReportService().logEvent(
                "room_banner_click", hashMapOf<String, Any>(
                    "banner_id" to banner.id!!
                )
            )
        }
        ServiceLocator.get("banner", PendantApi::class.java)
            .clickBanner(this, banner)
    }

    /**
     * Returns true for action 26 in every case, and for action 12 only when the current user is
     * the playing user; all other actions return false.
     */
    override fun onAction(action: Int, vararg args: Any?): Boolean {
        Logger.d(tag, "action $action")
        if (action == 26) {
            return true
        }
        if (action == 12 && liveRoom.isPlayingUser(ServiceLocator.get(UserInfoService::class.java).getAccountName())) {
            return true
        }
        return false
    }

    /**
     * Push errors show their message as a toast, except codes 1006 and 10002 and errors with an
     * empty message.
     */
    override fun onDataUpdate(resp: Any?, type: String?) {
        Logger.d(tag, "push msg $type")
        if (resp != null && resp is ResponseError) {
            if (resp.code != 1006 && resp.code != 10002) {
                if (!resp.msg.isNullOrEmpty()) {
                    ToastUtils.showIconToast(resp.msg)
                }
            }
        }
    }

    /**
     * Only member-enter messages whose user id is set and whose entrance animation is non-zero go
     * into the VIP queue.
     */
    override fun onReceiveMessage(chat: String?, type: String?, item: IMMessage?) {
        Logger.d(tag, "onNotifyMsg $chat, $type")
        val msg = LiveChatHelper.createMemberInOutItem(item as ChatRoomMessage)
        if (msg is ChatRoomMemberInMsgItem) {
            Logger.d(tag, "${msg.userId} enter room, user level ${msg.level}")
            if (!TextUtils.isEmpty(msg.userId) &&
                msg.roomEnterAnimation != 0
            ) {
                vipEnterQueue.enqueueVip(
                    msg.userId,
                    msg.userName,
                    msg.level,
                    msg.roomEnterAnimation,
                    msg.isVip,
                    msg.isGameLimitMobileVip
                )
            }
        }
    }

    /**
     * Status changes run in this order: an accepted change to a new status shows a blocking dialog
     * and stops, INIT stops, and missing room info stops. After that the room info is stored and
     * the chat room entered, the host or viewer specific parts are updated, and finally the shared
     * header, chat input, viewers, welcome board, notice and video are refreshed.
     */
    override fun onRoomStatusChanged(
        curStatus: LiveRoomStatus,
        lastStatus: LiveRoomStatus
    ) {
        val resp = ServiceLocator.get(PresenterProvider::class.java)
            .getPresenterConfig().getRoomInfo()
        Logger.d(tag, "onRoomStatusChange $curStatus $lastStatus, $resp")

        if (lastStatus != curStatus &&
            ServiceLocator.get(PresenterProvider::class.java)
                .getPresenterConfig().matchesStatus(curStatus)
        ) {
            // A dead activity cannot show the dialog, so it just finishes.
            if (!isActivityAlive()) {
                finish()
                return
            }

            val message = when (curStatus) {
                LiveRoomStatus.KICKED -> R.string.livegame_room_kicked
                LiveRoomStatus.LEAVE -> R.string.livegame_room_left
                LiveRoomStatus.CLOSED -> R.string.livegame_room_closed
                else -> R.string.livegame_room_status_changed
            }
            // The dialog cannot be cancelled by back or an outside touch, so the only exit is the
            // confirm button, which finishes the activity.
            val dialog = DialogHelper.createSingleButtonDialog(
                this, message, R.string.livegame_confirm,
                { view: View -> onFinishClick(view) }, null
            ).setBackCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            return
        }
        if (curStatus == LiveRoomStatus.INIT) {
            return
        }

        if (resp == null) {
            return
        }

        // Checked before roomResp is assigned, so onRoomInfoLoaded sees only the first response.
        if (roomResp == null) {
            onRoomInfoLoaded(resp)
        }
        roomResp = resp
        enterChatRoom(resp.chatRoomId.toString())

        // Hosts lose the red packet and self-game entry and get the host protection notices.
        if (curStatus == LiveRoomStatus.HOST) {
            viewBinding.redPacket.root.visibility = View.GONE
            liveRoomRedPacket.setActive(false)
            viewBinding.bannerContainer.visibility = View.VISIBLE
            startSelfGameHandler.setEnabled(false)
            updateOverlayPadding()
            updateHostProtection(resp)
            updateAccountProtection(resp)
            updateProtectRecycleAction(resp)
        } else {
            // Viewers who are not playing get the self-game bar with the room's game name and
            // icon, and the recycle tip is hidden. The playing user gets the recycle tip check
            // instead.
            if (!liveRoom.isPlayingUser(ServiceLocator.get(UserInfoService::class.java).getAccountName())) {
                startSelfGameHandler.setEnabled(true)
                viewBinding.selfGameBar.gameName.text = roomResp?.gameName.nullToEmpty()
                val imageLoader = ImageLoader.glideLoader
                imageLoader.displayUrlWithPlaceholder(
                    this,
                    viewBinding.selfGameBar.gameIcon,
                    roomResp?.gameIconUrl,
                    R.color.livegame_game_icon_placeholder
                )
                imageLoader.displayUrlWithPlaceholder(
                    this,
                    viewBinding.selfGameIcon,
                    roomResp?.gameIconUrl,
                    R.color.livegame_game_icon_placeholder
                )
                viewBinding.selfGameBar.startBtn.setDebouncedClickListener {
                    openLiveControl()
                }
                viewBinding.controlRecycleTipStub.visibility = View.GONE
            } else {
                startSelfGameHandler.setEnabled(false)
                updateProtectRecycleTip(resp)
            }
            // The red packet shows for viewers only when active, using the response's packet data
            // when present.
            if (liveRoomRedPacket.isActive()) {
                viewBinding.redPacket.root.visibility = View.VISIBLE
                resp.redPacket?.let {
                    updateRedPacket(it)
                }
            }
        }
        updateRoomView(resp, curStatus)
        updateChatInputState()
        setViewerCount(liveRoom.getMemberCount())
        welcomeBoard.onShowWelcomeGreeting(resp)

        // An empty notification leaves the previous announcement text in place.
        if (!TextUtils.isEmpty(resp.notification)) {
            announceBoard.findViewById<TextView>(R.id.announce_text).text = resp.notification
        }

        Logger.d(tag, "videoView ${videoView.hashCode()}")
        videoView?.onRoomStatusChanged(curStatus, lastStatus)
        viewBinding.voteInfoView.bindRoom(resp)
        setInviteMicVisibility(liveRoom.isInvitedMicrophoneUser(ServiceLocator.get(UserInfoService::class.java).getAccountName()))
    }

    /**
     * Checks run in priority order, and the first hit disables both the input and the image
     * button: the account flag under the existing note, then a muted user, then a closed chat
     * room. The closed check needs room info, so before it loads the input is enabled.
     */
    private fun updateChatInputState() {
        // 黑名单
        val blacklisted = ServiceLocator.get(UserInfoService::class.java)
            .saveAccountFlag(AccountKey.room_chat_black_phone, false)
        if (blacklisted) {
            chatInputView.setInputEnabled(false)
            viewBinding.chatBar.imageBtn.isEnabled = false
            return
        }

        val chatBanned = liveRoom.isMutedUser(
            ServiceLocator.get(UserInfoService::class.java).getAccountName()
        )
        if (chatBanned) {
            chatInputView.setInputEnabled(false)
            viewBinding.chatBar.imageBtn.isEnabled = false
            return
        }

        val resp = roomResp
        val isChatRoomClosed = resp != null && !resp.chatRoomOpen
        if (isChatRoomClosed) {
            chatInputView.setInputEnabled(
                false,
                R.string.livegame_chat_room_closed.string()
            )
            viewBinding.chatBar.imageBtn.isEnabled = false
        } else {
            chatInputView.setInputEnabled(true)
            viewBinding.chatBar.imageBtn.isEnabled = true
        }
    }

    /**
     * Shown only when account protection is on, the protect status is "applied" and a protected
     * user id is present.
     */
    private fun updateAccountProtection(latestResp: GetRoomResp) {
        val accountProtection = latestResp.accountProtection
        val protectUserId = latestResp.controlProtectUserId
        if (!accountProtection || latestResp.controlProtectStatus != "applied" ||
            protectUserId.isNullOrEmpty()
        ) {
            viewBinding.controlProtectNoticeStub.visibility = View.GONE
        } else {
            if (controlProtectNoticePresenter == null) {
                controlProtectNoticePresenter =
                    LiveGameControlProtectNoticePresenter(this, viewBinding.controlProtectNoticeStub.inflate())
            }
            viewBinding.controlProtectNoticeStub.visibility = View.VISIBLE
            controlProtectNoticePresenter?.setProtectController(latestResp.controlProtectUserId!!)
        }
    }

    /**
     * For the host only: account protection on, the host id matching the current account, status
     * "approved" and recycle seconds above 0. It then attaches the presenter, starts its timeout
     * and reports; otherwise it hides the view and detaches.
     */
    private fun updateProtectRecycleAction(latestResp: GetRoomResp) {
        val accountProtection = latestResp.accountProtection
        if (accountProtection && latestResp.hostUserId.equalsNonEmpty(
                ServiceLocator.get(UserInfoService::class.java).getAccountName()
            )
            && latestResp.controlProtectStatus == "approved" &&
            latestResp.controlRecycleSeconds > 0
        ) {
            if (controlProtectRecycleActionPresenter == null) {
                controlProtectRecycleActionPresenter =
                    LiveGameControlProtectRecycleActionPresenter(this, viewBinding.controlRecycleActionStub.inflate())
            }
            viewBinding.controlRecycleActionStub.visibility = View.VISIBLE
            controlProtectRecycleActionPresenter?.onAttach()
            controlProtectRecycleActionPresenter?.setRecycleActionTimeout(
                latestResp.controlProtectUserId ?: "",
                latestResp.controlRecycleTip ?: "",
                latestResp.controlRecycleSeconds
            )
            ReportServiceHolder.getService().report(
                "liveroom_protect_guest_notice_host", hashMapOf<String, Any>(
                    "scene" to "in_room"
                )
            )
        } else {
            viewBinding.controlRecycleActionStub.visibility = View.GONE
            controlProtectRecycleActionPresenter?.onDetach()
        }
    }

    /**
     * Mirror of the recycle action for the protected controller: it needs status "approved",
     * positive recycle seconds and the protect user id matching the current account.
     */
    private fun updateProtectRecycleTip(latestResp: GetRoomResp) {
        val accountProtection = latestResp.accountProtection
        if (!accountProtection ||
            latestResp.controlProtectStatus != "approved" ||
            latestResp.controlRecycleSeconds <= 0 ||
            (!latestResp.controlProtectUserId
                .equalsNonEmpty(ServiceLocator.get(UserInfoService::class.java).getAccountName()))
        ) {
            viewBinding.controlRecycleTipStub.visibility = View.GONE
            controlProtectRecycleTipPresenter?.onDetach()
        } else {
            if (controlProtectRecycleTipPresenter == null) {
                controlProtectRecycleTipPresenter =
                    LiveGameControlProtectRecycleTipPresenter(this, viewBinding.controlRecycleTipStub.inflate())
            }
            viewBinding.controlRecycleTipStub.visibility = View.VISIBLE
            controlProtectRecycleTipPresenter?.onAttach()
            controlProtectRecycleTipPresenter?.setRecycleTimeout(
                latestResp.controlProtectUserId ?: "",
                latestResp.controlRecycleSeconds
            )
        }
    }

    /**
     * Shows the dangerous-controller notice when host protection is on, controllers are not
     * allowed, and a last dangerous user other than the host is recorded.
     */
    private fun updateHostProtection(resp: GetRoomResp) {
        val hostProtection = resp.hostProtection
        if (!hostProtection || resp.allowController ||
            resp.lastDangerousUser.isNullOrEmpty() ||
            resp.hostUserId.equalsNonEmpty(resp.lastDangerousUser)
        ) {
            viewBinding.dangerousNoticeStub.visibility = View.GONE
        } else {
            if (dangerousNoticePresenter == null) {
                dangerousNoticePresenter =
                    LiveGameDangerousNoticePresenter(this, viewBinding.dangerousNoticeStub.inflate())
            }
            viewBinding.dangerousNoticeStub.visibility = View.VISIBLE
            dangerousNoticePresenter?.setDangerousController(resp.lastDangerousUser!!)
            ReportServiceHolder.getService().report(
                "liveroom_protect_host", hashMapOf<String, Any>(
                    "scene" to "in_room"
                )
            )
        }
    }

    /**
     * Opens broadcast publishing with the room's game code preselected; rooms without a code do
     * nothing.
     */
    private fun openBroadcastPublish() {
        val gameCode = liveRoom.getRoomInfo()?.gameCode
        if (gameCode.isNullOrEmpty()) {
            return
        }
        ApplicationHolder.getReportService().report("live_room_broadcast", null)
        Router.getInstance().build("/broadcast/BroadcastPublishActivity")
            .withString("PRE_SELECTED_GAME_CODE", gameCode)
            .navigation(this)
    }

    /**
     * Converts available seconds to milliseconds for the expiry, for example 30 s becomes 30000
     * ms.
     */
    private fun updateRedPacket(redPacket: LiveRoomRedPacketInfo) {
        liveRoomRedPacket.setItemCode(redPacket.getRedPacketId())
        liveRoomRedPacket.setExpireTime(redPacket.getAvailableSeconds() * 1000L)
    }

    /**
     * Both paths end with the action button in WAIT_CONTROL after a successful request; a failed
     * channel entry only logs.
     */
    fun requestControl(resp: GetRoomResp) {
        if (liveRoom.getRoomStatus() == LiveRoomStatus.AUDIENCE) {
            // An audience member has to join the channel before asking for control
            liveRoom.enterRoom(this, liveRoom.findFreeMicrophoneIndex(), resp.channelName!!, object : RoomApi.RoomEventListener {
                override fun onRoomEvent(code: Int, extras: Map<String, *>?) {
                    if (code == 0) {
                        ServiceLocator.get("livegame", LiveGameRoomApi::class.java)
                            .requestControl {
                                Logger.d(tag, "request control success")
                                viewBinding.header.actionBtn.actionState = LiveRoomActionButton.ActionState.WAIT_CONTROL
                            }
                    } else {
                        Logger.e(tag, "enter channel failed $code")
                    }
                }
            })
        } else {
            ServiceLocator.get("livegame", LiveGameRoomApi::class.java)
                .requestControl {
                    Logger.d(tag, "request control success")
                    viewBinding.header.actionBtn.actionState = LiveRoomActionButton.ActionState.WAIT_CONTROL
                }
        }
    }

    /**
     * Undoes the registrations made in onCreate and onRoomInfoLoaded. Chat room exit and listener
     * removal happen only when room info was loaded, because the chat room id comes from roomResp.
     */
    override fun onDestroy() {
        Logger.d(tag, "onDestroy")
        LiveVideoManager.removeActivity(this)
        videoView?.release(this)
        EventBuses.globalBus.unregister(this)
        liveRoom.removeStatusListener(this)
        liveRoom.onPause(this)
        ServiceLocator.get("push", IUIPushService::class.java)
            .removeListener(this)
        viewBinding.bannerPager.removeOnPageChangeListener(this)
        roomResp?.let {
            ServiceLocator.get("livechat", ILiveChatService::class.java)
                .getChatRoomManager().exitRoom(it.chatRoomId.toString())
            ServiceLocator.get("livechat", LiveChatService::class.java)
                .removeChatRoomListeners(
                    it.chatRoomId.toString(),
                    this, null
                )
            ServiceLocator.get("livechat", LiveChatService::class.java)
                .removeChatRoomListeners(it.chatRoomId.toString(), chatMsgView, null)
            ServiceLocator.get("livechat", LiveChatService::class.java)
                .removeChatRoomListeners(it.chatRoomId.toString(), viewBinding.chatInOutView, null)
        }
        ServiceLocator.get(GameLauncher::class.java).removeGameEventListener(this)
        super.onDestroy()
    }

    /**
     * Multi-window changes the available size, so the side padding is recomputed.
     */
    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean, newConfig: Configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        updateWindowPadding()
    }

    /**
     * A different or empty room id finishes this activity and opens a new one for that room; the
     * listener is removed at once so no further status callbacks reach this finishing instance.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val newRoomId = intent?.getStringExtra("Room_Id")
        Logger.d(tag, "onNewIntent, roomId: $roomId, newRoomId: $newRoomId")
        if (!newRoomId.equalsNonEmpty(roomId)) {
            Logger.d(tag, "new room, start new activity.")
            finish()
            liveRoom.removeStatusListener(this)
            Router.getInstance().build("/livegame/LiveRoomActivity")
                .withString("Room_Id", newRoomId)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation(this)
        }
    }

    /**
     * The video resume and timer start are posted to the app handler and run in that order after
     * onResume returns. The keyboard listener added here is removed in onStop.
     */
    override fun onResume() {
        super.onResume()
        KeyboardUtils.addListener(this, this)

        viewBinding.header.headerLayout.visibility = View.VISIBLE
        CGApp.getHandler().post(this::onVideoViewResume)
        if (viewBinding.bannerPager.adapter != null) {
            viewBinding.bannerContainer.apply {
                visibility = View.VISIBLE
                setAutoSwitch(true)
            }
        }
        CGApp.getHandler().post(this::startLiveRoom)
    }

    /**
     * Banner auto-switching stops while hidden; onResume turns it back on if banners exist.
     */
    override fun onStop() {
        videoView?.onStop(this)
        KeyboardUtils.removeListener(this, this)
        viewBinding.bannerContainer.setAutoSwitch(false)
        super.onStop()
    }

    @Subscribe("control_request_changed")
    fun on(event: ControlRequestChanged) {
        Logger.v(tag, "control list changed")
        updateOverlayPadding()
    }

    /**
     * Acts only when the control grant is for this room and the activity is alive. The dialog text
     * depends on host, protected room or guest, and the timer restarts whether or not the user
     * confirms.
     */
    @Subscribe("ResponseLiveGetControl")
    fun on(control: ResponseLiveGetControl) {
        Logger.d(
            tag,
            "ResponseLiveGetControl, gameCode:${liveRoom.getRoomInfo()?.gameCode}, gameType:${liveRoom.getRoomInfo()?.gameType}"
        )
        Logger.d(tag, "room ${control.roomId}=${liveRoom.getRoomInfo()?.roomId}")
        if (liveRoom.getRoomInfo()?.roomId.equalsNonEmpty(control.roomId) && isActivityAlive()) {
            val isHost = ServiceLocator.get(PresenterProvider::class.java)
                .getPresenterConfig().getRoomStatus() == LiveRoomStatus.HOST
            val message = if (isHost) {
                R.string.livegame_get_control_host
            } else if (liveRoom.getRoomInfo()?.hostProtection == true) {
                R.string.livegame_get_control_protected
            } else {
                R.string.livegame_get_control_guest
            }
            DialogHelper.createConfirmDialog(
                this, message, R.string.livegame_start_control, R.string.livegame_cancel,
                { view: View -> launchGameControl(isHost, control, this, view) }, null
            ).show()
            liveRoom.startTimer()
        }
    }

    /**
     * A control kick shows a notice only when it names this room.
     */
    @Subscribe("live_room_control_kick")
    fun on(kick: ResponseLiveRoomControlKick) {
        Logger.d(tag, "ResponseLiveRoomControlKick ${kick.roomId}=${liveRoom.getRoomInfo()?.roomId}")
        if (liveRoom.getRoomInfo()?.roomId.equalsNonEmpty(kick.roomId)) {
            DialogHelper.createNoticeDialog(this, R.string.livegame_control_kicked, R.string.livegame_confirm).show()
        }
    }

    @Subscribe("live_room_microphone_kick")
    fun on(kick: ResponseLiveRoomMicrophoneKick) {
        Logger.d(tag, "ResponseLiveRoomMicrophoneKick ${kick.roomId}=${liveRoom.getRoomInfo()?.roomId}")
        if (liveRoom.getRoomInfo()?.roomId.equalsNonEmpty(kick.roomId) && isActivityAlive()) {
            DialogHelper.createNoticeDialog(this, R.string.livegame_microphone_kicked, R.string.livegame_confirm).show()
        }
    }

    /**
     * Unlike the server grant above, this launches at once with no room check; the multi-control
     * flag comes from the user's own multi-control entry, or 0 without one.
     */
    @Subscribe("ClientResponseLiveGetControl")
    fun on(event: ClientResponseLiveGetControl) {
        val service = ServiceLocator.get("livegame", LiveGameService::class.java)
        val args = Bundle()
        args.putString(ILiveGameService.ExtraInfo.EXTRA_GATEWAY_URL.name, event.getControl().gatewayUrl)
        args.putString(ILiveGameService.ExtraInfo.EXTRA_LIVE_TICKET.name, event.getControl().liveTicket)
        args.putInt(ILiveGameService.ExtraInfo.EXTRA_GAME_WIDTH.name, event.getControl().width ?: 0)
        args.putInt(ILiveGameService.ExtraInfo.EXTRA_GAME_HEIGHT.name, event.getControl().height ?: 0)
        args.putInt(
            ILiveGameService.ExtraInfo.EXTRA_MULTI_CONTROL_FLAG.name,
            liveRoom.getSelfMultiControlUser()?.controlFlag ?: 0
        )
        args.putBoolean(ILiveGameService.ExtraInfo.EXTRA_IS_HOST.name, event.isHost())
        service.startGameFromBundle(this, args)
    }

    /**
     * A game change reloads banners for the new response; other room views wait for the next
     * status callback.
     */
    @Subscribe("live game change")
    fun on(event: LiveGameChangeEvent) {
        loadBanners(event.getRoomResp())
    }

    @Subscribe("invite_microphone_change_event")
    fun on(event: InviteMicrophoneChangeEvent) {
        setInviteMicVisibility(event.getValue())
    }

    /**
     * Member counts from push update the viewer button only when they name the current room and
     * room info exists.
     */
    @Subscribe("liveroom_members_change")
    fun on(num: ResponseLiveMembersNum) {
        Logger.d(
            tag,
            "liveroom ${num.roomId}=${liveRoom.getRoomInfo()?.roomId} member num change to ${num.total}"
        )
        if (!TextUtils.isEmpty(liveRoom.getRoomInfo()?.roomId) &&
            num.roomId == liveRoom.getRoomInfo()?.roomId
        ) {
            setViewerCount(num.total)
        }
    }

    @Subscribe("liveroom_red_packet")
    fun on(redPacket: LiveRoomRedPacketInfo) {
        Logger.d(tag, "new red packet ${redPacket.getRedPacketId()}, available time ${redPacket.getAvailableSeconds()}")
        updateRedPacket(redPacket)
    }

    /**
     * A picked image with a path, sent while a non-zero chat room id is known, is compressed and
     * sent with the current VIP, level and color settings. The list scrolls to the bottom right
     * away, before compression finishes. Every result is also forwarded to the action bar.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && requestCode == imageRequestCode) {
            val imageInfo = data?.getParcelableExtra<ImageInfo>("SELECTED_IMAGE_ITEM")
            Logger.d(tag, "try to send image $imageInfo")
            if (imageInfo != null && !TextUtils.isEmpty(imageInfo.path) &&
                (roomResp?.chatRoomId ?: 0L) != 0L
            ) {
                ApplicationHolder.getReportService().user("picture_send")
                ImageUtils.autoCompress(imageInfo.path, done = { compressed ->
                    if (compressed != null) {
                        ServiceLocator.get("livechat", ILiveChatService::class.java)
                            .sendChatRoomImage(
                                roomResp?.chatRoomId.toString(),
                                compressed,
                                isVip,
                                userLevel,
                                chatTxtColor,
                                nicknameColor,
                                isUltimateVip
                            )
                    }
                })
                chatMsgView.scrollToBottom()
            }
        }

        (getCustomActionBar() as? LiveGameActionBar)?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.screenWidthDp != screenWidthDp) {
            screenWidthDp = newConfig.screenWidthDp
            updateWindowPadding()
        }
    }

    /**
     * Making the stub VISIBLE inflates it the first time, which creates inviteMicPresenter through
     * the listener set in initInviteMicStub.
     */
    private fun setInviteMicVisibility(visible: Boolean) {
        viewBinding.inviteMicStub.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
