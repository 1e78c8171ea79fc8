/*
 * Runs the screen for a live audio room. It reads a room id from the launching intent and hands it
 * to the shared LiveRoom presenter, then reacts to its status callbacks to bind the room's title,
 * game, chat room, banners, vote panel and viewer count. Chat history and messages go through
 * ChatRoomMsgView, while ChatRoomMsgInputView is enabled or disabled by updateChatInputState from
 * account flags, the mute list and the room's chat setting. Push data and global event-bus events
 * drive the enter-game button, the viewer count, banner reloads and microphone-kick alerts.
 * roomResp stays null until the first status callback that carries room info; that callback runs
 * the one-time bindRoomInfo, and later callbacks only refresh views.
 */
package com.netease.android.cloudgame.plugin.livegame.activity

import app.report.ReportServiceHolder as ReportManager
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.livegame.binding.LiveGameRoomBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.api.push.data.GameSessionInfo
import com.netease.android.cloudgame.api.push.data.ResponseGetStatus
import com.netease.android.cloudgame.api.push.data.ResponseLiveMembersNum
import com.netease.android.cloudgame.api.push.data.ResponseLiveRoomMicrophoneKick
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.plugin.export.data.FriendInfo
import com.netease.android.cloudgame.plugin.export.data.GetRoomMembersResp
import com.netease.android.cloudgame.plugin.export.data.GetRoomResp
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.export.interfaces.IUIPushService
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.plugin.export.interfaces.LiveRoomStatus
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatHelper
import com.netease.android.cloudgame.plugin.livechat.LiveChatService
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMemberInMsgItem
import com.netease.android.cloudgame.plugin.livechat.item.ChatRoomMsgItem
import com.netease.android.cloudgame.plugin.livechat.view.ChatRoomMsgInputView
import com.netease.android.cloudgame.plugin.livechat.view.ChatRoomMsgView
import com.netease.android.cloudgame.plugin.livegame.LiveGameConfigService
import com.netease.android.cloudgame.plugin.livegame.LiveColorIds
import com.netease.android.cloudgame.plugin.livegame.LiveDrawableIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameLayouts
import com.netease.android.cloudgame.plugin.livegame.LiveGameResIds
import com.netease.android.cloudgame.plugin.livegame.LiveGameService
import com.netease.android.cloudgame.plugin.livegame.LiveGameStrings
import com.netease.android.cloudgame.plugin.livegame.LiveLayoutDimens
import com.netease.android.cloudgame.plugin.livegame.LiveRoom
import com.netease.android.cloudgame.plugin.livegame.LiveRoomVipEnterQueue
import com.netease.android.cloudgame.plugin.livegame.adapter.LiveRoomBannerAdapter
import com.netease.android.cloudgame.plugin.livegame.dialog.InviteJoinRoomDialog
import com.netease.android.cloudgame.plugin.livegame.dialog.LiveMemberListDialog
import com.netease.android.cloudgame.plugin.livegame.dialog.VoteDialog
import com.netease.android.cloudgame.plugin.livegame.dialog.VoteSettingDialog
import com.netease.android.cloudgame.plugin.livegame.widget.LiveGameActionBar
import com.netease.android.cloudgame.plugin.livegame.widget.LiveUserGridView
import com.netease.android.cloudgame.plugin.livegame.widget.LiveWelcomeBoardView
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.removeFromParent
import com.netease.android.cloudgame.utils.restoreVisibility
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.setVisibilityWithTag as setVisibilityByTag
import com.netease.android.cloudgame.utils.isActivityAlive as isAppInForeground
import com.netease.android.cloudgame.utils.toColor
import com.netease.android.cloudgame.utils.toDrawable
import com.netease.android.cloudgame.utils.toDimenPx as toPixelSize
import com.netease.android.cloudgame.utils.toResString as toText
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import app.contract.ContactApi
import app.contract.DataListener
import app.contract.GameLauncher
import app.contract.PresenterProvider
import app.contract.RoomStatusListener
import app.contract.UserInfoService
import app.contract.ViewStateUpdater
import keyboard.KeyboardUtils
import app.res2.ServiceLocator
import logging.Logger
import app.login.LoginStore
import app.report.ReportServiceHolder
import app.network.log.LiveGameRoomApi
import model.GetRoomRespHolder
import router.Router
import app.toast.ToastUtils
import java.util.HashMap
import java.util.HashSet

/**
 * Registered under this route; onNewIntent navigates to the same path to reopen the screen for a
 * different room.
 */
@Route(path = "/livegame/LiveAudioRoomActivity")
class LiveAudioRoomActivity : BaseActivity(), KeyboardUtils.LifecycleListener, RoomStatusListener,
    ILiveChatService.ChatRoomMessageListener, ChatRoomMsgView.ChatRoomActionListener,
    LiveRoomBannerAdapter.BannerClickListener, DataListener, ViewPager.OnPageChangeListener {

    /**
     * Log tag for every Logger call here, also read as activity.tag by the helper methods near the
     * end of the class.
     */
    val tag = "LiveAudioRoomActivity"

    /**
     * Banner ids already reported as exposed by this activity instance, so onPageSelected sends
     * "room_banner_expose" at most once per id even when auto-switching cycles back to a banner.
     */
    private val shownBannerIds = HashSet<String>()
    /**
     * Built with this activity; the view it displays into is attached in onCreate through
     * setEnterView.
     */
    private val vipEnterQueue = LiveRoomVipEnterQueue(this)

    /**
     * Taken from the "Room_Id" extra in onCreate; an empty value finishes the activity, and
     * onNewIntent compares incoming ids against it.
     */
    private var roomId: String? = null
    /**
     * Assigned in onCreate from the presenter config cast to LiveRoom, before the early finish for
     * an empty room id, so onDestroy can always call it.
     */
    private lateinit var live: LiveRoom
    // latest pushed status of the game being played or queued
    private var playingStatus: ResponseGetStatus? = null
    // user info
    private var vip = false
    /**
     * Filled from FriendInfo.isPremium in the account callback and passed along with every image
     * sent from onActivityResult.
     */
    private var ultimateVip = false
    /**
     * Filled from FriendInfo.points; sets the nickname colour level in the input view and travels
     * with image sends.
     */
    private var chatLevel = 0
    /**
     * Read once when the activity is constructed from UserInfoService.getUserStatus();
     * bindRoomInfo passes it to the input view as the user level.
     */
    private var userLevel = ServiceLocator.get(UserInfoService::class.java).getUserStatus()
    /**
     * Read once at construction from UserInfoService.getUserLevel() and passed to the input view
     * as the growth value.
     */
    private var userGrowthValue = ServiceLocator.get(UserInfoService::class.java).getUserLevel()
    /**
     * Starts at the default chat text colour; the account callback replaces it with a stored
     * colour only when hasTxtColorPrivilege is true.
     */
    private var textColor = LiveColorIds.chatTextDefault.toColor()

    /**
     * Request code given to the image gallery and matched in onActivityResult to pick out the
     * selected image.
     */
    private val imageRequestCode = 4096
    /**
     * Inflated in onCreate; every view access in this class goes through it, so nothing may touch
     * it before onCreate runs.
     */
    private lateinit var viewBinding: LiveGameRoomBinding

    /**
     * Decides whether text and image input are usable. The checks run in a fixed order and the
     * first that matches wins: the account flag, then the mute list, then a closed chat room; only
     * when none match are both enabled. The image button always mirrors the text input. It is
     * called after each room-status refresh and after each account-info update.
     */
    private fun updateChatInputState() {
        // Flag read with a default of false; true blocks both text and image input without any
        // hint text.
        val black = ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(
            AccountKey.room_chat_black_phone, false)
        if (black) {
            chatInputView.setInputEnabled(false)
            viewBinding.footerBinding.imageBtn.isEnabled = false
            return
        }

        // Mute check for the current account name against the presenter's room state.
        if (live.isMutedUser(
                ServiceLocator.get(UserInfoService::class.java).getAccountName()
            )) {
            chatInputView.setInputEnabled(false)
            viewBinding.footerBinding.imageBtn.isEnabled = false
            return
        }

        // Compared with == false, so a null roomResp (before room info arrives) yields null and
        // leaves input enabled; only an explicit false shows the chat-closed hint.
        if (roomResp?.chatRoomOpen == false) {
            chatInputView.setInputEnabled(false, LiveGameStrings.chatRoomClosed.toText())
            viewBinding.footerBinding.imageBtn.isEnabled = false
            return
        }

        chatInputView.setInputEnabled(true)
        viewBinding.footerBinding.imageBtn.isEnabled = true
    }

    /**
     * Opens the broadcast publisher with the room's game preselected; when the room has no game
     * code yet, nothing is reported and nothing opens.
     */
    private fun publishBroadcast() {
        val gameCode = live.getRoomInfo()?.gameCode
        if (gameCode.isNullOrEmpty()) {
            return
        }
        ReportManager.getService().reportEvent("live_room_broadcast", null)
        Router.getInstance().build("/broadcast/BroadcastPublishActivity")
            .withString("PRE_SELECTED_GAME_CODE", gameCode)
            .navigation(this)
    }

    /**
     * Wires every footer control once from onCreate, before the room is entered. Each click
     * handler reads live.getRoomInfo() at click time rather than capturing it, because room info
     * may not exist yet when these are set. The last two statements set the one-time tips from
     * flags persisted in LiveGameConfigService.
     */
    private fun initInputFooter() {
        viewBinding.footerBinding.titleText.setDebouncedClickListener {
            publishBroadcast()
        }
        viewBinding.footerBinding.nameText.setDebouncedClickListener {
            // Click is ignored while room info has not loaded.
            val resp = live.getRoomInfo() ?: return@setDebouncedClickListener
            // Password-protected rooms let only the host open the invite dialog, and everyone else
            // gets a toast; rooms without a password let anyone invite.
            if (!resp.password.isNullOrEmpty()) {
                if (live.getRoomStatus() != LiveRoomStatus.HOST) {
                    ToastUtils.showToastRes(LiveGameStrings.inviteHostOnly)
                    return@setDebouncedClickListener
                }
            }
            InviteJoinRoomDialog(this).show()
        }
        // Reports the click, then opens the gallery with a preview flag; the chosen image comes
        // back through onActivityResult under imageRequestCode.
        viewBinding.footerBinding.imageBtn.setDebouncedClickListener {
            ReportManager.getService().user("picture_click")
            ReportServiceHolder.getService().report("photos")
            ServiceLocator.getService("image", IViewImageService::class.java)
                .startImageGallery(this, Intent().apply {
                    putExtra("GO_TO_PREVIEW", true)
                }, imageRequestCode, IViewImageService.mimeTypes.getCommonMimeTypes())
        }
        // Toggling shows or hides the bottom frame, scrolling the chat to the bottom when it
        // opens. The first toggle while the tip is visible hides it and persists
        // setSwitchTipShown(true), so the initial-state code below keeps it hidden on later
        // visits.
        viewBinding.footerBinding.switchImage.setOnSwitchChangeListener(object :
            SwitchImageView.OnSwitchChangeListener {
            override fun onSwitchChange(view: View, old: Boolean, new: Boolean) {
                if (new) {
                    viewBinding.footerBinding.bottomFrame.visibility = View.VISIBLE
                    chatMsgView.scrollToBottom()
                } else {
                    viewBinding.footerBinding.bottomFrame.visibility = View.GONE
                }
                if (viewBinding.footerBinding.switchTip.visibility == View.VISIBLE) {
                    // Hidden through setVisibilityByTag, the same call used for its initial state;
                    // onKeyboardChanged later calls restoreVisibility on this view instead of
                    // forcing VISIBLE.
                    viewBinding.footerBinding.switchTip.setVisibilityByTag(View.GONE)
                    ServiceLocator.getService("livegame", LiveGameConfigService::class.java).setSwitchTipShown(true)
                }
            }
        })
        // A vote with localRemainTime above zero opens VoteDialog on it; a missing vote or a
        // remaining time of 0 opens VoteSettingDialog to start one.
        viewBinding.footerBinding.voteBtn.setDebouncedClickListener {
            val vote = live.getRoomInfo()?.vote
            if (vote != null && vote.localRemainTime > 0L) {
                VoteDialog(this, vote).show()
            } else {
                VoteSettingDialog(this).show()
            }
            // The first click clears the hint and persists markVoteRead(true), so the hint stays
            // hidden on later visits.
            if (viewBinding.footerBinding.hintText.visibility == View.VISIBLE) {
                viewBinding.footerBinding.hintText.visibility = View.GONE
                ServiceLocator.getService("livegame", LiveGameConfigService::class.java).markVoteRead(true)
            }
        }

        viewBinding.footerBinding.switchTip.setVisibilityByTag(
            if (ServiceLocator.getService("livegame", LiveGameConfigService::class.java).isSwitchTipShown()) View.GONE
            else View.VISIBLE)

        viewBinding.footerBinding.hintText.visibility = if (
            !ServiceLocator.getService("livegame", LiveGameConfigService::class.java).isVoteRead()
        ) View.VISIBLE else View.GONE
    }

    /**
     * The vote view reports voting-state changes, which relabel the host's vote button through
     * updateMicrophoneButton.
     */
    private fun initVoteInfoView() {
        viewBinding.voteInfoView.votingChangeListener = {
            updateMicrophoneButton(it)
        }
    }

    /**
     * One-time setup for the first room info, reached from onRoomStatusChanged only while roomResp
     * is still null. The numeric chatRoomId is turned into a string for every chat-service call.
     * It loads history, wires the chat views and the in/out view to the chat room, binds the vote
     * panel, reports the room view, then requests banners and starts push.
     */
    private fun bindRoomInfo(resp: GetRoomResp) {
        Logger.i(tag, "fetch room info $resp")
        // If already inside this chat room, the last 100 older messages load straight away;
        // otherwise history is loaded by enterChatRoom's success callback with a count of 50.
        if (ServiceLocator.getService("livechat", ILiveChatService::class.java)
                .isInChatRoom(resp.chatRoomId.toString())) {
            ServiceLocator.getService("livechat", LiveChatService::class.java)
                .queryChatRoomHistory(resp.chatRoomId.toString(),
                    System.currentTimeMillis(), 100, QueryDirectionEnum.QUERY_OLD,
                    chatMsgView, viewBinding.inOutView)
        }
        viewBinding.titleView.text = resp.name
        chatInputView.setChatRoomId(resp.chatRoomId.toString())
        chatInputView.setUserLevel(userLevel)
        chatInputView.setUserGrowthValue(userGrowthValue)

        chatMsgView.chatRoomId = resp.chatRoomId.toString()
        chatMsgView.chatRoomActionListener = this
        viewBinding.inOutView.chatRoomId = resp.chatRoomId.toString()
        // Registers the in/out view for this chat room; onDestroy removes it only when roomResp is
        // non-null.
        ServiceLocator.getService("livechat", LiveChatService::class.java)
            .addChatRoomListeners(resp.chatRoomId.toString(), viewBinding.inOutView, null)

        viewBinding.voteInfoView.bindRoom(resp)

        // Report properties; nullable ids are turned into strings through nullToEmpty, and
        // room_type is always 1 for this screen.
        val props = HashMap<String, Any>()
        props["host_user_id"] = nullToEmpty(resp.hostUserId)
        props["game_code"] = nullToEmpty(resp.gameCode)
        props["room_id"] = nullToEmpty(resp.roomId)
        props["room_type"] = 1
        ReportManager.getService().report("live_room", props)

        requestBannerList(resp)
        ServiceLocator.getService("push", IUIPushService::class.java).startPush(GameSessionInfo().toString())
    }

    /**
     * Also called for the "live game change" event, so banners follow whatever room info the event
     * carries.
     */
    private fun requestBannerList(resp: GetRoomResp) {
        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
            .requestBanners(resp.gameCode, resp.roomId) { showBanners(it) }
    }

    /**
     * A non-empty list installs a fresh adapter with auto-switching, using the first banner's
     * staySeconds as the interval for all, e.g. staySeconds 5 gives 5000 ms. An empty list clears
     * the adapter, removes the page listener and hides the wrapper.
     */
    private fun showBanners(list: List<BannerInfo>) {
        Logger.i(tag, "get banner list: $list")
        if (list.isNotEmpty()) {
            val adapter = LiveRoomBannerAdapter()
            adapter.setBanners(list)
            adapter.setClickListener(this)

            viewBinding.pagerWrapper.visibility = View.VISIBLE
            viewBinding.pager.adapter = adapter
            viewBinding.pager.addOnPageChangeListener(this)
            viewBinding.pagerWrapper.bindViewPager(viewBinding.pager, viewBinding.pointView)
            viewBinding.pagerWrapper.setAutoSwitch(true)
            viewBinding.pagerWrapper.setSwitchInterval(list[0].staySeconds * 1000L)
        } else {
            // The page listener is removed alongside the adapter because onPageSelected casts the
            // adapter to LiveRoomBannerAdapter.
            viewBinding.pager.adapter = null
            viewBinding.pager.removeOnPageChangeListener(this)
            viewBinding.pagerWrapper.visibility = View.GONE
        }
    }

    /**
     * A count of 0 disables the viewer button; any other count enables it and shows the number.
     * The click listener is set again on every call and always opens the member list. Called from
     * room-status refreshes and from the members-change event.
     */
    private fun updateViewerCount(count: Int) {
        viewerBtn.isEnabled = count > 0
        (viewerBtn.findViewById<View>(LiveGameResIds.viewerCountText) as TextView).text =
            count.toString()
        viewerBtn.setDebouncedClickListener {
            showMemberList()
        }
    }

    /**
     * Shows the vote layout only to the host and hides it for any other status. For the host the
     * button reads "ongoing" while isVoting is true and "start" otherwise.
     */
    private fun updateMicrophoneButton(isVoting: Boolean) {
        if (live.getRoomStatus() != LiveRoomStatus.HOST) {
            viewBinding.footerBinding.voteLayout.visibility = View.GONE
            return
        }

        viewBinding.footerBinding.voteLayout.visibility = View.VISIBLE
        viewBinding.footerBinding.voteBtn.text = if (isVoting) getString(
            LiveGameStrings.voteOngoing
        ) else getString(LiveGameStrings.voteStart)
    }

    private fun showMemberList() {
        LiveMemberListDialog(this).show()
    }

    /**
     * Empty ids are ignored. When already in the chat room, only this activity is added as a
     * listener, because bindRoomInfo has already loaded history. Otherwise the activity enters the
     * room and, on success, registers itself and loads 50 older messages.
     */
    private fun enterChatRoom(roomId: String) {
        Logger.i(tag, "try enter chatRoom $roomId")
        if (TextUtils.isEmpty(roomId)) {
            return
        }
        if (ServiceLocator.getService("livechat", ILiveChatService::class.java).isInChatRoom(roomId)) {
            Logger.i(tag, "already in chatRoom $roomId")
            ServiceLocator.getService("livechat", LiveChatService::class.java)
                .addChatRoomListeners(roomId, this, null)
            return
        }
        ServiceLocator.getService("livechat", LiveChatService::class.java).enterChatRoom(roomId,
            object : ILiveChatService.ResultCallback {
                override fun onResult(errorCode: Int, extra: Map<String, Any?>?) {
                    Logger.i(this@LiveAudioRoomActivity.tag, "enter chatRoom $roomId, errorCode $errorCode")
                    // Only a success code with a non-null extra map continues; the chat room id in
                    // the map is cast to String.
                    if (errorCode == ILiveChatService.ResultKeys.INSTANCE.getSuccessCode() && extra != null) {
                        val mainActivity = this@LiveAudioRoomActivity
                        val id = roomId
                        val responseId =
                            extra[ILiveChatService.ResultKeys.INSTANCE.getChatRoomIdKey()] as String
                        Logger.i(mainActivity.tag, "response chatRoom [$responseId] [$id]")
                        // The returned id must equal the requested one; a result carrying any
                        // other room id adds no listener and loads no history.
                        if (id == responseId) {
                            ServiceLocator.getService("livechat", LiveChatService::class.java)
                                .addChatRoomListeners(id, mainActivity, null)
                            ServiceLocator.getService("livechat", LiveChatService::class.java)
                                .queryChatRoomHistory(id,
                                    System.currentTimeMillis(), 50, QueryDirectionEnum.QUERY_OLD,
                                    mainActivity.chatMsgView,
                                    mainActivity.viewBinding.inOutView)
                        }
                    }
                }
            })
    }

    /**
     * Runs on the UI thread. When the keyboard opens, f is the gap between the footer's bottom
     * edge and the screen bottom; if the keyboard is taller, the footer's bottom margin becomes
     * the difference. For example, with a 2000 px screen, footer top at 1800 and footer height
     * 120, bottom is 200 and f is 80, so a 700 px keyboard gives a margin of 620.
     */
    override fun onKeyboardChanged(show: Boolean, height: Int) {
        Logger.i(tag, "keyboard show: $show, height:$height")
        runOnUiThread {
            if (show) {
                val loc = IntArray(2)
                inputFooter.getLocationInWindow(loc)
                val bottom = ScreenUtils.getScreenSize(this).y - loc[1]
                val f = bottom - inputFooter.height
                Logger.i(tag, "loc.y:${loc[1]}, bottom:$f, inputHeight:${inputFooter.height}")
                if (f < height) {
                    val lp = inputFooter.layoutParams as
                        ConstraintLayout.LayoutParams
                    lp.bottomMargin = height - f
                    inputFooter.layoutParams = lp
                }
                // While typing, the mic, image and switch controls, the tip and the bottom frame
                // are hidden, and the switch is forced off.
                chatInputView.setInputActive(true)
                microPhoneBtn.visibility = View.GONE
                viewBinding.footerBinding.imageBtn.visibility = View.GONE
                viewBinding.footerBinding.switchImage.visibility = View.GONE
                viewBinding.footerBinding.switchImage.setIsOn(false)
                viewBinding.footerBinding.switchTip.visibility = View.GONE
                viewBinding.footerBinding.bottomFrame.visibility = View.GONE
            } else {
                val lp = inputFooter.layoutParams as
                    ConstraintLayout.LayoutParams
                lp.bottomMargin = 0
                inputFooter.layoutParams = lp
                chatInputView.setInputActive(false)
                chatMsgView.scrollToBottom()
                microPhoneBtn.visibility = View.VISIBLE
                viewBinding.footerBinding.imageBtn.visibility = View.VISIBLE
                viewBinding.footerBinding.switchImage.visibility = View.VISIBLE
                viewBinding.footerBinding.switchTip.restoreVisibility()
            }
        }
    }

    /**
     * Ignores empty ids, the user's own id, and calls made while isAppInForeground returns false;
     * otherwise fetches that member and shows a dialog for them.
     */
    override fun onNickClick(userId: String) {
        Logger.i(tag, "click nick of $userId")
        if (TextUtils.isEmpty(userId)
            || userId == ServiceLocator.get(UserInfoService::class.java).getAccountName()
            || !isAppInForeground()) {
            return
        }
        ServiceLocator.getService("livegame", LiveGameRoomApi::class.java)
            .getRoomMember(userId) { resp ->
                showMemberInfo(resp)
            }
    }

    /**
     * Only the first member in the response is used. The host gets the action dialog and everyone
     * else the profile dialog; an empty or null list shows a not-in-room toast.
     */
    private fun showMemberInfo(resp: GetRoomMembersResp) {
        if (!resp.members.isNullOrEmpty()) {
            if (ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig()
                    .getRoomStatus() == LiveRoomStatus.HOST) {
                ServiceLocator.getService("livegame", LiveGameService::class.java)
                    .showMemberActionDialog(this, resp.members!![0])
            } else {
                ServiceLocator.getService("livegame", LiveGameService::class.java)
                    .showMemberProfileDialog(this, resp.members!![0])
            }
        } else {
            ToastUtils.showToastRes(LiveGameStrings.memberNotInRoom)
        }
    }

    /**
     * Banners without an actionType do nothing, not even the click report. A non-empty id is
     * reported. "popup" shows a dialog built from the title and popup content, and "link" opens
     * actionLink only when it is non-empty; any other type is reported but opens nothing.
     */
    override fun onBannerClick(pos: Int, banner: BannerInfo) {
        Logger.i(tag, "click banner $pos, $banner")
        if (banner.actionType.isNullOrEmpty()) {
            return
        }
        if (!TextUtils.isEmpty(banner.id)) {
            val props = HashMap<String, Any>()
            props["banner_id"] = banner.id!!
            ReportManager.getService().report("room_banner_click", props)
        }
        if (banner.actionType.equalsNonEmpty("popup")) {
            DialogHelper.showDialog(this,
                nullToEmpty(banner.title),
                nullToEmpty(banner.actionPopupContent),
                "", null
            ).show()
        } else if (banner.actionType.equalsNonEmpty("link") && !banner.actionLink.isNullOrEmpty()) {
            ServiceLocator.get(IPluginLink::class.java).openLink(this, banner.actionLink)
        }
    }

    /**
     * Only ResponseGetStatus pushes are handled, and each one is stored in playingStatus for
     * onEnterGameClick. Queuing for this room's game turns the action button into a disabled
     * queued state; anything else, including queuing for another game, restores the enabled
     * enter-game look.
     */
    override fun onDataUpdate(data: Any?, msg: String?) {
        Logger.i(tag, "push msg $msg")
        if (data != null && data is ResponseGetStatus) {
            playingStatus = data
            val queuing = data.queuing
            if (queuing != null && queuing.gameCode.equalsNonEmpty(roomResp?.gameCode)) {
                viewBinding.actionButton.text = LiveGameStrings.gameQueuing.toText()
                viewBinding.actionButton.setTextColor(LiveColorIds.queuingText.toColor())
                viewBinding.actionButton.isEnabled = false
                viewBinding.actionButton.background = LiveDrawableIds.queuingButtonBackground.toDrawable()
            } else {
                viewBinding.actionButton.text = LiveGameStrings.enterGame.toText()
                viewBinding.actionButton.setTextColor(Color.WHITE)
                viewBinding.actionButton.isEnabled = true
                viewBinding.actionButton.background = LiveDrawableIds.enterGameButtonBackground.toDrawable()
            }
        }
    }

    /**
     * Installs a LiveGameActionBar; onCreate later casts getCustomActionBar() back to that type to
     * attach the long-press handler, so the two must stay in step.
     */
    override fun installActionBar(view: View) {
        setActionBarIcon(ScreenUtils.createDrawable(LiveColorIds.statusBar))
        setCustomActionBar(LiveGameActionBar(view))
        val liveActionBar = getCustomActionBar() as LiveGameActionBar
        liveActionBar.setBackgroundColorRes(LiveColorIds.actionBarBackground)
    }

    /**
     * The message is cast to ChatRoomMessage before any check; member-enter items are only logged
     * here and not shown.
     */
    override fun onReceiveMessage(roomId: String?, type: String?, msg: IMMessage?) {
        Logger.i(tag, "onNotifyMsg $roomId, $type")
        val chatRoomMsgItem: ChatRoomMsgItem? = LiveChatHelper.createMemberInOutItem(msg as ChatRoomMessage)
        if (chatRoomMsgItem != null && chatRoomMsgItem is ChatRoomMemberInMsgItem) {
            Logger.i(tag, "${chatRoomMsgItem.userId} enter room, user level ${chatRoomMsgItem.level}")
        }
    }

    /**
     * A changed status that matchesStatus accepts ends the room. If isAppInForeground is false the
     * activity finishes silently; otherwise a status-specific message appears in a dialog whose
     * confirm finishes it. Any other callback, unless its status is INIT or no room info exists,
     * binds once and then refreshes the game button, header, chat input, viewer count, welcome
     * greeting and announcement.
     */
    override fun onRoomStatusChanged(status: LiveRoomStatus, prev: LiveRoomStatus) {
        val resp = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().getRoomInfo()
        Logger.i(tag, "onRoomStatusChange $status $prev, $resp")
        if (prev != status
            && ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig().matchesStatus(status)) {
            if (!isAppInForeground()) {
                finish()
                return
            }
            val message = when (status) {
                LiveRoomStatus.KICKED -> {
                    LiveGameStrings.roomKicked
                }
                LiveRoomStatus.LEAVE -> {
                    LiveGameStrings.roomLeft
                }
                LiveRoomStatus.CLOSED -> {
                    LiveGameStrings.roomClosed
                }
                else -> {
                    LiveGameStrings.roomExited
                }
            }
            // Not cancelable and not closed by an outside touch, so the confirm button, which
            // finishes the activity, is the only way out.
            DialogHelper.showCommonAlert(this, message, LiveGameStrings.confirm,
                { onExitClick(this, it) }, null).cancelable(false).apply {
                setCanceledOnTouchOutside(false)
                show()
            }
            return
        }
        if (status == LiveRoomStatus.INIT) {
            return
        }
        if (resp == null) {
            return
        }

        // bindRoomInfo runs only for the first callback that brings room info; roomResp is set
        // right after, so later callbacks skip it.
        if (roomResp == null) {
            bindRoomInfo(resp)
        }
        roomResp = resp
        // Called on every refresh; when the chat room is already joined, this only adds the
        // listener again.
        enterChatRoom(resp.chatRoomId.toString())

        // Replaced on each refresh so the click always uses the latest room info.
        viewBinding.actionButton.setOnClickListener {
            onEnterGameClick(this, resp, it)
        }

        ImageLoader.glideLoader.displayUrl(this, viewBinding.avatarView, resp.gameIconUrl)
        viewBinding.nicknameView.text = resp.gameName
        viewBinding.titleView.text = resp.name

        updateChatInputState()

        updateViewerCount(live.getMemberCount())

        welcomeBoard.onShowWelcomeGreeting(resp)
        // An empty notification leaves whatever announcement text was shown before.
        if (!TextUtils.isEmpty(resp.notification)) {
            (announceBoard.findViewById<View>(LiveGameResIds.announceText) as TextView).text =
                resp.notification
        }
    }

    /**
     * Shows the kick alert only when the event's room id equals the current room's id and the
     * activity passes isAppInForeground.
     */
    @Subscribe("live_room_microphone_kick")
    fun on(kick: ResponseLiveRoomMicrophoneKick) {
        Logger.i(tag, "ResponseLiveRoomMicrophoneKick ${kick.roomId}=${live.getRoomInfo()?.roomId}")
        if (live.getRoomInfo()?.roomId.equalsNonEmpty(kick.roomId) && isAppInForeground()) {
            DialogHelper.showAlert(this, LiveGameStrings.microphoneKicked, LiveGameStrings.confirm).show()
        }
    }

    /**
     * Handles only a RESULT_OK result for imageRequestCode carrying an image with a non-empty
     * path. A chatRoomId of 0 stops the send. The image is compressed asynchronously and sent with
     * the vip, level and colour fields as they are when compression finishes, while the list
     * scrolls to the bottom straight away.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == imageRequestCode) {
            val item = data?.getParcelableExtra<ImageInfo>("SELECTED_IMAGE_ITEM")
            Logger.i(tag, "try to send image $item")
            if (item != null && !TextUtils.isEmpty(item.path)) {
                if (roomResp?.chatRoomId == 0L) {
                    return
                }
                ReportManager.getService().user("picture_send")
                ImageUtils.autoCompress(item.path, done = { f ->
                    if (f != null) {
                        ServiceLocator.getService("livechat", ILiveChatService::class.java)
                            .sendChatRoomImage(roomResp?.chatRoomId.toString(),
                                f, vip, userLevel, textColor, chatLevel, ultimateVip)
                    }
                })
                chatMsgView.scrollToBottom()
            }
        }
    }

    /**
     * Builds views, headers and listeners and initializes the footer before the room-id check, so
     * viewBinding and live are assigned even when the activity finishes early; onDestroy uses both
     * unconditionally.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenUtils.setStatusBarColor(this, LiveColorIds.statusBar.toColor())
        viewBinding = LiveGameRoomBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        roomId = intent.getStringExtra("Room_Id")
        chatMsgView = viewBinding.msgView
        chatMsgView.requestFocus()
        inputFooter = viewBinding.footerBinding.container
        chatHeaderInit()
        microPhoneBtn = viewBinding.footerBinding.microphoneBtn
        viewerBtn = viewBinding.bottomLayout
        chatInputView = viewBinding.footerBinding.chatInput
        chatInputView.setOnSendBtnClickListener { sendText() }
        val userGridView: LiveUserGridView = viewBinding.userGridView
        // Must be assigned before the possible finish below, because onDestroy calls
        // removeStatusListener and onPause on it.
        live = ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig() as LiveRoom

        // Both boards are added as header views of the chat list; the welcome board can later move
        // out of the list and back.
        announceBoard = View.inflate(this, LiveGameLayouts.announceBoard, null)
        welcomeBoard = LiveWelcomeBoardView(this)

        // header view
        chatMsgView.addHeaderView(welcomeBoard)

        chatMsgView.addHeaderView(announceBoard)

        // sticky header
        chatMsgView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The count view acts as a sticky header: visible whenever the list can still scroll
            // up, invisible once it is at the very top.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (chatMsgView.canScrollVertically(-1)) {
                    chatMsgHeader.visibility = View.VISIBLE
                } else {
                    chatMsgHeader.visibility = View.INVISIBLE
                }
            }
        })
        // When isTop is true, the board leaves the list headers, loses its background and the
        // messages are cleared; with anim it is also re-added to infoLayout with side margins.
        // When false, it moves from infoLayout back to list position 0 with zero margins, and the
        // messages are cleared again.
        welcomeBoard.onWelcomeBoardTopChange = { isTop: Boolean, anim: Boolean ->
            if (isTop) {
                chatMsgView.removeHeaderView(welcomeBoard)
                ViewCompat.setBackground(welcomeBoard, null)
                chatMsgView.clearMessages()
                if (anim) {
                    // Read before the board is detached, since detaching changes which list item
                    // is first.
                    val queryMessage = chatMsgView.getFirstCompletelyVisiblePosition() == 0
                    // move the board out of the message list, right below the in/out view
                    welcomeBoard.removeFromParent()
                    // Places the board directly after the in/out view, e.g. in/out view at child
                    // index 2 puts the board at index 3.
                    val index = viewBinding.infoLayout.indexOfChild(viewBinding.inOutView) + 1
                    val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        leftMargin = LiveLayoutDimens.welcomeBoardMargin.toPixelSize()
                        rightMargin = LiveLayoutDimens.welcomeBoardMargin.toPixelSize()
                    }
                    viewBinding.infoLayout.addView(welcomeBoard, index, lp)
                    if (queryMessage) {
                        chatMsgView.scrollToTop()
                    }
                }
            } else {
                viewBinding.infoLayout.removeView(welcomeBoard)
                chatMsgView.addItemView(0, welcomeBoard)
                // RecyclerView.LayoutParams replace the LinearLayout params used while the board
                // sat in infoLayout.
                welcomeBoard.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    leftMargin = 0
                    rightMargin = 0
                }
                chatMsgView.clearMessages()
            }
        }
        initVoteInfoView()
        initInputFooter()
        Logger.i(tag, "onCreate roomId $roomId")
        // An empty room id ends the activity here, after all lateinit views and `live` have been
        // assigned.
        if (TextUtils.isEmpty(roomId)) {
            Logger.w(tag, "input roomId is empty, finish")
            finish()
            return
        }

        // Registering as a status listener before enterRoom lets the status callbacks triggered by
        // entering reach this activity.
        live.onResume(this)
        live.addStatusListener(this)
        live.enterRoom(roomId!!)
        (getCustomActionBar() as LiveGameActionBar).setOnLongPressListener {
            if (ServiceLocator.get(PresenterProvider::class.java).getPresenterConfig()
                    .isOnMic()) {
                ToastUtils.showToastResDuration(LiveGameStrings.actionBarBusyTip, Toast.LENGTH_LONG)
            }
            true
        }
        window?.decorView?.let {
            it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            ScreenUtils.setLightStatusBar(this, true)
        }
        // Registers the @Subscribe handlers and the push listener behind onDataUpdate; onDestroy
        // unregisters both.
        EventBuses.globalBus.register(this)
        ServiceLocator.getService("push", IUIPushService::class.java).addListener(this)
        vipEnterQueue.setEnterView(viewBinding.vipEnterView)

        // load my info
        ServiceLocator.getService("account", ContactApi::class.java).bindDetailedView(
            LoginStore.getInstance().getUid(), viewBinding.root, object : ViewStateUpdater<FriendInfo>() {
                // Each field keeps its current value when friendInfo is null. When isBlocked is
                // true the stored chat colour is loaded with the current colour as default;
                // otherwise the default colour is used. Input state is recomputed at the end
                // because these values feed the input view.
                override fun onUpdate(isMuted: Boolean, friendInfo: FriendInfo?) {
                    vip = friendInfo?.isVerified ?: vip
                    ultimateVip = friendInfo?.isPremium ?: ultimateVip
                    chatInputView.setIsVip(vip)
                    chatInputView.setUltimateVip(friendInfo?.isPremium ?: false)
                    chatLevel = friendInfo?.points ?: chatLevel
                    chatInputView.setNicknameColor(chatLevel)
                    val hasTxtColorPrivilege = friendInfo?.isBlocked ?: false
                    textColor = if (hasTxtColorPrivilege) {
                        ServiceLocator.get(UserInfoService::class.java)
                            .loadAccountInt(AccountKey.CHAT_ROOM_TEXT_COLOR, textColor)
                    } else {
                        LiveColorIds.chatTextDefault.toColor()
                    }
                    chatInputView.setChatTxtColor(textColor)
                    chatInputView.setHasTxtColorPrivilege(hasTxtColorPrivilege)
                    updateChatInputState()
                }

                // Always true, so updates for this binding are never disabled.
                override fun isEnabled(): Boolean {
                    return true
                }
            })
        // Requests a refresh of the same uid bound just above.
        ServiceLocator.getService("account", ContactApi::class.java)
            .tryRefreshDetailContact(LoginStore.getInstance().getUid())
    }

    /**
     * Undoes onCreate's registrations. Chat-room listeners for this activity and the in/out view
     * are removed only when roomResp is set, since without it no chat room id is known.
     */
    override fun onDestroy() {
        Logger.i(tag, "onDestroy")
        EventBuses.globalBus.unregister(this)
        live.removeStatusListener(this)
        live.onPause(this)
        ServiceLocator.getService("push", IUIPushService::class.java).removeListener(this)
        viewBinding.pager.removeOnPageChangeListener(this)
        if (roomResp != null) {
            ServiceLocator.getService("livechat", LiveChatService::class.java)
                .removeChatRoomListeners(roomResp?.chatRoomId.toString(), this, null)
            ServiceLocator.getService("livechat", LiveChatService::class.java)
                .removeChatRoomListeners(roomResp?.chatRoomId.toString(), viewBinding.inOutView, null)
        }
        super.onDestroy()
    }

    /**
     * A matching room id leaves this instance alone. A different one finishes this activity,
     * detaches it from the presenter at once rather than waiting for onDestroy, and opens a new
     * instance for that room with CLEAR_TOP.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val newRoomId = intent?.getStringExtra("Room_Id")
        Logger.i(tag, "onNewIntent, roomId: $roomId, newRoomId: $newRoomId")
        if (!newRoomId.equalsNonEmpty(roomId)) {
            Logger.i(tag, "new room, start new activity.")

            finish()

            live.removeStatusListener(this)
            Router.getInstance()
                .build("/livegame/LiveAudioRoomActivity")
                .withString("Room_Id", newRoomId)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(this)
        }
    }

    /**
     * Reloads banners for the room info carried by the event.
     */
    @Subscribe("live game change")
    fun on(c: GetRoomRespHolder) {
        requestBannerList(c.getRoomResp())
    }

    /**
     * Applies the new total only when the current room id is non-empty and equals the event's room
     * id.
     */
    @Subscribe("liveroom_members_change")
    fun on(num: ResponseLiveMembersNum) {
        Logger.i(tag, "liveroom ${num.roomId}=${live.getRoomInfo()?.roomId} member num change to ${num.total}")
        if (!live.getRoomInfo()?.roomId.isNullOrEmpty() && num.roomId == live.getRoomInfo()?.roomId) {
            updateViewerCount(num.total)
        }
    }

    /**
     * Pairs with onStop for the keyboard listener and banner auto-switch. startTimer is posted to
     * the main handler, so it runs after onResume returns; push is restarted on each resume.
     */
    override fun onResume() {
        super.onResume()
        KeyboardUtils.addListener(this, this)
        CGApp.getHandler().post {
            resumeRoom(this@LiveAudioRoomActivity)
        }
        viewBinding.pagerWrapper.setAutoSwitch(true)
        ServiceLocator.getService("push", IUIPushService::class.java).startPush(GameSessionInfo().toString())
    }

    override fun onStop() {
        KeyboardUtils.removeListener(this, this)
        viewBinding.pagerWrapper.setAutoSwitch(false)
        super.onStop()
    }

    /**
     * Footer views assigned in onCreate from the binding; none is valid before onCreate runs.
     */
    private lateinit var inputFooter: View
    private lateinit var microPhoneBtn: View
    private lateinit var viewerBtn: View
    private lateinit var chatInputView: ChatRoomMsgInputView

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Reports each banner id as exposed once per activity instance; banners with no id are
     * skipped.
     */
    override fun onPageSelected(position: Int) {
        Logger.verbose(tag, "onPageSelected position:$position")
        val bannerId = (viewBinding.pager.adapter as
            LiveRoomBannerAdapter)
            .getBanner(position)?.id
        if (bannerId.isNullOrEmpty()) {
            return
        }
        if (shownBannerIds.contains(bannerId)) {
            return
        }
        shownBannerIds.add(bannerId)
        val props = HashMap<String, Any>()
        props["banner_id"] = bannerId
        ReportManager.getService().report("room_banner_expose", props)
    }

    private lateinit var chatMsgView: ChatRoomMsgView
    /**
     * Points at the binding's count view, assigned by chatHeaderInit and toggled by the scroll
     * listener.
     */
    private lateinit var chatMsgHeader: View
    /**
     * Null until the first status callback with room info; its being non-null gates bindRoomInfo,
     * the chat-closed check and the chat-listener cleanup in onDestroy.
     */
    private var roomResp: GetRoomResp? = null
    private lateinit var announceBoard: View
    private lateinit var welcomeBoard: LiveWelcomeBoardView

    /**
     * Called on send click; here it only hides the keyboard and scrolls the list to the bottom.
     */
    private fun sendText() {
        KeyboardUtils.hideKeyboard(this)
        chatMsgView.scrollToBottom()
    }

    private fun chatHeaderInit() {
        chatMsgHeader = viewBinding.countView
    }

    /**
     * Posted from onResume; restarts the presenter's timer.
     */
    private fun resumeRoom(activity: LiveAudioRoomActivity) {
        activity.live.startTimer()
    }

    /**
     * If the latest push reports a playing game whose name is non-empty and does not equal this
     * room's game code, that game is exited first and launchGame starts this room's game from the
     * exit callback. Otherwise the game starts directly, with "live_audio" as the source.
     */
    private fun onEnterGameClick(activity: LiveAudioRoomActivity, resp: GetRoomResp, view: View) {
        if (!TextUtils.isEmpty(activity.playingStatus?.playing?.gameName)
            && !activity.playingStatus?.playing?.gameName.equalsNonEmpty(resp.gameCode)) {
            Logger.i(activity.tag, "exit my playing game ${activity.playingStatus?.playing?.gameName}")
            val game = activity.playingStatus?.playing?.gameName
            ServiceLocator.get(GameLauncher::class.java).exitMyGame(game, { response ->
                launchGame(activity, resp, response)
            }, null)
        } else {
            ServiceLocator.get(GameLauncher::class.java).startGame(activity, resp.gameCode, "live_audio")
        }
    }

    /**
     * finish is posted, so it runs after the dialog's click handling returns.
     */
    private fun onExitClick(activity: LiveAudioRoomActivity, view: View?) {
        CGApp.getHandler().post {
            activity.finish()
        }
    }

    /**
     * Ignores the exit response and starts this room's game with the "live_audio" source.
     */
    private fun launchGame(activity: LiveAudioRoomActivity, resp: GetRoomResp, s: SimpleHttp.Response?) {
        ServiceLocator.get(GameLauncher::class.java).startGame(activity, resp.gameCode, "live_audio")
    }
}
