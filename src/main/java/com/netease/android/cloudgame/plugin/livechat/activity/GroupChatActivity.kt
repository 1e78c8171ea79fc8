/*
 * Runs the chat screen for one group. onCreate reads the group id from the intent and finishes at
 * once when it is missing. Otherwise it wires the message list, the text input with @-mention
 * support and the image button, and subscribes to group info, group events and keyboard changes.
 * Each group info update drives the title, the input enable state, a one-time history load and
 * possibly the announcement dialog. refreshInputState combines account ban flags, the muted field
 * and the group's black flag, and onStop and onDestroy undo the listeners and send the exit
 * report.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.api.push.data.ResponseGroupBanChat
import com.netease.android.cloudgame.api.push.data.ResponseUserConfigUpdate
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.EventEditText
import com.netease.android.cloudgame.commonui.view.EmptyStateViewHolder
import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.plugin.banner.SidePendantHelper
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.SelectGroupMemberActivity.ActionType
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.SelectGroupMemberActivity.FilterFlag
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.CustomChatMsg
import com.netease.android.cloudgame.plugin.export.data.CustomMsgData
import com.netease.android.cloudgame.plugin.export.data.FeedCustomMsg
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatHelper
import com.netease.android.cloudgame.plugin.livechat.R
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatMsgListAdapter
import com.netease.android.cloudgame.plugin.livechat.attachment.CustomAttachment
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgItem
import com.netease.android.cloudgame.plugin.livechat.view.ChatMsgListView
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getResColor
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import app.contract.ContactApi
import app.contract.UserInfoService
import app.contract.ViewStateUpdater
import livechat.LiveChatDataService
import app.threadpool.ThreadPool
import com.netease.nimlib.sdk.team.model.TeamMember
import group.GroupViewRecords
import livechat.LiveChatGroupService
import app.livechat.binding.ChatMsgPanelBinding
import logging.Logger
import app.report.ReportServiceHolder
import app.report.ReportServiceHolder as AppReporter
import app.res2.ServiceLocator
import app.toast.ToastUtils
import uihelper.AtEditTextHelper
import uihelper.AtEditTextListener
import keyboard.KeyboardUtils
import linktext.LinkTextHelper
import java.io.File

/**
 * Opened by route with a "Group_Tid" string extra, including by itself from onNewIntent; the
 * activity itself receives message list clicks and long presses, keyboard changes, and group and
 * conversation events.
 */
@Route(path = "/livechat/GroupChatActivity")
class GroupChatActivity : BaseActivity(), KeyboardUtils.LifecycleListener,
    ChatMsgListAdapter.OnItemClickListener, ILiveChatService.LiveChatListener, ILiveChatService.ConversationListener, LifecycleListener,
    ChatMsgListAdapter.OnItemLongClickListener {
    companion object {
        @JvmStatic
        private val TAG = "GroupChatActivity"

        /**
         * Request codes for the image gallery and the member picker; onActivityResult uses them to
         * tell the two results apart.
         */
        private const val REQUEST_CODE_IMAGE = 0x1001
        private const val REQUEST_CODE_SELECT_MEMBER = 0x1002
    }

    /**
     * These views and helpers are assigned in onCreate only after the group id check passes.
     */
    private lateinit var viewBinding: ChatMsgPanelBinding
    private lateinit var chatListView: ChatMsgListView
    private lateinit var inputFooter: View
    private lateinit var inputContainer: RoundCornerLinearLayout
    private lateinit var inputEdit: EventEditText
    private lateinit var atEditTextHelper: AtEditTextHelper

    /**
     * Created at the end of onCreate; setKeyboardVisibility uses it, and keyboard callbacks start
     * only in onResume, after it exists.
     */
    private lateinit var sidePendantHelper: SidePendantHelper

    /**
     * Latest group info from observeGroupInfo; it is null until the first update, so until then
     * the black flag reads false and the title and owner checks fall back.
     */
    private var groupInfo: GroupInfo? = null
    /**
     * Id from the "Group_Tid" extra; onCreate finishes when it is null or empty, so later code
     * uses !! on it.
     */
    private var groupTid: String? = ""
    /**
     * Optional "Group_Log_Source" extra, added as "type" to the enter and exit reports only when
     * non-empty.
     */
    private var groupLogSource: String? = null
    /**
     * Makes loadHistoryMessages run once, although onCreate calls it and every group info update
     * calls it again.
     */
    private var historyLoaded = false
    /**
     * Created in installActionBar; updateTitleBar sets its visibility and click handler.
     */
    private var rightActionIcon: View? = null

    /**
     * Set only at the end of a successful onCreate; onDestroy sends the exit report only when it
     * is above zero, which skips the early-finish case.
     */
    private var enterTime: Long = 0
    /**
     * Set from getUserGroupStatus and from group_ban_chat pushes, and counted as a ban in
     * refreshInputState.
     */
    private var muted: Boolean = false

    /**
     * A separate handler so onDestroy can drop its pending callbacks, such as the delayed finish
     * in onTeamRemoved; tasks posted on CGApp.getHandler() are not removed there.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @Subscribe("group_ban_chat")
    fun on(chat: ResponseGroupBanChat) {
        // Pushes for other groups are ignored; the new mute state is stored at once, but the input
        // refresh waits one second.
        if (chat.tid.equalsNonEmpty(groupTid)) {
            muted = chat.isMute
            CGApp.getHandler().postDelayed({
                refreshInputState()
            }, 1000)
        }
    }

    /**
     * Any user config push re-reads the account ban flags through refreshInputState one second
     * later.
     */
    @Subscribe("push_user_single_config")
    fun on(update: ResponseUserConfigUpdate) {
        CGApp.getHandler().postDelayed({
            refreshInputState()
        }, 1000)
    }

    /**
     * Enables send, the image button and the text field only when there is no ban and the group is
     * not black. The hint follows the same precedence: ban wins over black, so a muted black group
     * shows the banned hint.
     */
    private fun refreshInputState() {
        // saveAccountFlag is called with false for each of the two ban keys; either result, or
        // muted, counts as a ban.
        val ban = ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(AccountKey.group_chat_black_phone, false) ||
                ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(AccountKey.room_black_phone, false) ||
                muted
        val black = groupInfo?.isBlack == true

        viewBinding.sendButton.isEnabled = !ban && !black
        viewBinding.avatarImage.isEnabled = !ban && !black
        viewBinding.toolbar.edit.isEnabled = !ban && !black
        var hint = R.string.livechat_input_hint
        if (ban) {
            hint = R.string.livechat_input_banned_hint
        } else if (black) {
            hint = R.string.livechat_group_black_hint
        }
        viewBinding.toolbar.edit.hint = getResString(hint)
    }

    /**
     * Custom messages are routed by custom type: a room invitation opens the live room, a shared
     * feed opens the feed detail screen, and other custom types do nothing. Image messages open
     * the viewer over every image in the list, starting at the entry whose url matches this
     * attachment.
     */
    override fun onItemClick(item: ChatMsgItem, srcView: View) {
        Logger.info(TAG, "click chat msg item $item")
        if (item.msgType == MsgTypeEnum.custom) {
            val customType = LiveChatHelper.getCustomType(item.message)
            val customContent = (item.message.attachment as? CustomAttachment)?.customMsg
            Logger.info(TAG, "customMsg, type:$customType, content:${customContent?.toJson()}")
            customContent?.let { msg ->
                if (customType == IPluginLiveChat.ChatMsgType.INVITE_JOIN_ROOM.msgType) {
                    // The invite type is expected to carry a CustomChatMsg payload; any other
                    // payload class throws ClassCastException on this cast.
                    msg as CustomChatMsg
                    Logger.info(TAG, "roomId:${msg.roomId}, roomName:${msg.roomId}")
                    // Tapping one's own invitation does nothing.
                    if (!item.isOutgoing) {
                        ServiceLocator.getService("livegame", ILiveGameService::class.java)
                            .tryEnterOtherLiveRoom(this, msg.roomId, msg.gameCode, msg.inviteCode != null) {
                                reportLiveRoomDetail(customContent, it)
                            }
                    }
                } else if (customType == IPluginLiveChat.ChatMsgType.BROADCAST_FEED.msgType) {
                    // Like the invite branch, the feed type must carry a FeedCustomMsg.
                    msg as FeedCustomMsg
                    Logger.info(TAG, "feed id ${msg.feedId}")
                    ARouter.getInstance().build("/broadcast/BroadcastFeedDetailActivity")
                        .withString("FEED_ID", msg.feedId)
                        .withString("LOG_SOURCE", "share")
                        .navigation(srcView.context)
                }
            }
        } else if (item.msgType == MsgTypeEnum.image) {
            item.message.attachment.let { attachment ->
                if (attachment is ImageAttachment) {
                    val imgList = chatListView.getImageInfoList()
                    Logger.info(TAG, "imgList $imgList")
                    AppReporter.service().user("picture_details")
                    ServiceLocator.getService("image", IViewImageService::class.java).startImageViewer(
                        this,
                        imgList,
                        imgList.indexOfFirst { msgItem ->
                            mutableListOf(msgItem.url).any {
                                it.equalsNonEmpty(attachment.url)
                            }
                        }, true
                    )
                }
            }
        }
    }

    /**
     * Sends live_room_detail with room id and game code, using empty strings for nulls and "group"
     * as the source; ret is not included.
     */
    private fun reportLiveRoomDetail(customMsg: CustomMsgData, ret: Int?) {
        (customMsg as CustomChatMsg).let {
            ReportServiceHolder.get().userV2(
                    "live_room_detail",
                    hashMapOf(
                            "room_id" to (it.roomId ?: ""),
                            "game_code" to (it.gameCode ?: ""),
                            "source" to "group",
                    )
            )
        }
    }

    /**
     * Long pressing an avatar inserts an @-mention of the sender while fewer than 10 mentions
     * exist, then focuses the input after 100 ms. Returning true consumes the press; any other
     * view, an empty sender or a full mention count returns false.
     */
    override fun onItemLongClick(chatMsgItem: ChatMsgItem, srcView: View): Boolean {
        if (srcView.id == R.id.msg_avatar) {
            val fromAccount = chatMsgItem.message.fromAccount
            if (!fromAccount.isNullOrEmpty() && atEditTextHelper.getAtCount() < 10) {
                // When no contact is found, a stub holding only the sender account and the
                // message's sender nick is used.
                val contact = ServiceLocator.getService("account", ContactApi::class.java).findContactByYunXinId(fromAccount, false) ?: Contact().apply {
                    yunxinId = fromAccount
                    nickName = chatMsgItem.message.fromNick
                }
                insertAtMember(contact, 100)
                return true
            }
        }
        return false
    }

    /**
     * Required by ConversationListener; this screen reacts only to onConversationDeleted.
     */
    override fun onConversationChanged(recentContacts: List<RecentContact>?) {

    }

    override fun onRecentContactChanged(recentContact: RecentContact?) {

    }

    /**
     * runOnUiThread keeps the view work on the main thread, whatever thread delivers the callback.
     */
    override fun onKeyboardChanged(visible: Boolean, height: Int) {
        Logger.info(TAG, "keyboard show: $visible, height:$height")
        runOnUiThread { setKeyboardVisibility(visible) }
    }

    /**
     * The side pendant is hidden while the keyboard is open and shown when it closes; in both
     * cases the list scrolls to its end.
     */
    private fun setKeyboardVisibility(show: Boolean) {
        if (show) {
            sidePendantHelper.hide()
        } else {
            sidePendantHelper.show()
        }
        chatListView.scrollToEnd(false)
    }

    /**
     * Rechecks the input state one second after this lifecycle callback.
     */
    override fun onHide() {
        CGApp.getHandler().postDelayed({
            refreshInputState()
        }, 1000)
    }

    /**
     * Places the group detail icon on the right of the action bar with a default title;
     * updateTitleBar later sets the group name and the icon's click. The cast assumes the base
     * class supplies an EmptyStateViewHolder.
     */
    override fun installActionBar(root: View) {
        super.installActionBar(root)
        rightActionIcon = ImageView(this).apply {
            setImageResource(R.drawable.livechat_ic_group_detail)
        }
        (getCustomActionBar() as EmptyStateViewHolder).apply {
            this.setMessage(getResString(R.string.livechat_group_chat_title))
            this.setRightContent(rightActionIcon!!, null)
        }
    }

    /**
     * The group id is checked before anything is registered, so an early finish leaves nothing to
     * undo; views are bound before the listeners that use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupTid = intent.getStringExtra("Group_Tid")
        groupLogSource = intent.getStringExtra("Group_Log_Source")
        Logger.info(TAG, "groupTid: $groupTid")
        if (groupTid.isNullOrEmpty()) {
            finish()
            return
        }
        // Activates the @Subscribe handlers above; onDestroy unregisters them.
        EventBuses.globalBus.register(this)
        LifecycleBinder.register(this)
        viewBinding = ChatMsgPanelBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // LAYOUT_STABLE is OR-ed into the existing flags, keeping any already set, and the status
        // bar switches to light style.
        window?.decorView?.apply {
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            ScreenUtils.setLightStatusBar(this@GroupChatActivity, true)
        }
        chatListView = viewBinding.msgList
        inputFooter = viewBinding.bottomLayout
        // The text field's parent is cast to RoundCornerLinearLayout so its corner radius can
        // follow the line count; the layout must keep that parent type.
        inputContainer = viewBinding.toolbar.edit.parent as RoundCornerLinearLayout
        inputEdit = viewBinding.toolbar.edit
        inputEdit.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // One line gives a 20 dp radius and more lines give 12 dp, so text wrapping to a
            // second line changes the radius from 20 to 12.
            override fun afterTextChanged(s: Editable?) {
                inputContainer.apply {
                    setCornerRadius(dpToPx(if (inputEdit.lineCount <= 1) 20 else 12).toFloat())
                }
            }

        })
        // Must run after inputEdit is assigned, because the helper is built around it.
        initAtEditTextHelper()

        // The text is passed as is; sendTextMessage rejects empty input with a toast.
        viewBinding.sendButton.setDebouncedClickListener {
            sendTextMessage(inputEdit.text?.toString())
        }
        viewBinding.avatarImage.setDebouncedClickListener {
            AppReporter.service().user("picture_click")
            openImageSelector()
        }

        chatListView.setNewMsgTipsEnabled(true)
        chatListView.setOnItemClickListener(this)
        chatListView.setOnItemLongClickListener(this)
        // Any press on the list closes the keyboard.
        chatListView.setTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                KeyboardUtils.hideKeyboard(this)
            }
            false// 传递事件到下层
        }
        // Applies this user's mute flag for the group once the status arrives; the third argument
        // is null.
        ServiceLocator.getService("livechat", LiveChatGroupService::class.java).getUserGroupStatus(groupTid!!, {
            this.muted = it.isMute
            refreshInputState()
        }, null)

        // refreshGroupInfo asks for fresh data, while observeGroupInfo, bound to the root view,
        // passes each value with a hasCache flag to onUpdate.
        ServiceLocator.getService("livechat", LiveChatDataService::class.java).refreshGroupInfo(groupTid!!)
        ServiceLocator.getService("livechat", LiveChatDataService::class.java).observeGroupInfo(groupTid ?: "", viewBinding.root, object : ViewStateUpdater<GroupInfo>() {

            // Null data is ignored. Each update refreshes the input state and title and triggers
            // the one-time history load; the announcement dialog is considered only when hasCache
            // is false.
            override fun onUpdate(hasCache: Boolean, data: GroupInfo?) {
                if (data != null) {
                    groupInfo = data
                    refreshInputState()
                    updateTitleBar()
                    loadHistoryMessages()
                    if (!hasCache) {
                        showAnnouncementDialog()
                    }
                }

            }

        })
        // The callback body is empty, so only the query call itself has an effect here.
        ServiceLocator.getService("livechat", ILiveChatService::class.java).queryGroupMemberList(groupTid!!,
            object : ThreadPool.MainThreadCallback<List<TeamMember>> {
                override fun onResult(result: List<TeamMember>) {}
            })

        // Called directly so the action bar icon and the history load are set up before group info
        // arrives; loadHistoryMessages needs only groupTid.
        updateTitleBar()
        loadHistoryMessages()
        // Starts the group events (onTeamRemoved, onTeamUpdated) and conversation events;
        // onDestroy removes both listeners.
        ServiceLocator.getService("livechat", ILiveChatService::class.java).registerGroupListener(groupTid.nullToEmpty(), this)
        ServiceLocator.getService("livechat", ILiveChatService::class.java).addConversationListener(this)

        enterTime = System.currentTimeMillis()

        // Enter report; tags come from groupInfo, or from the service's getGroupInfo when the
        // field is still null, and are an empty string when neither has them.
        AppReporter.service().userV2(
                "in_group_chat",
                hashMapOf(
                        "tid" to (groupTid ?: ""),
                        "in_time" to enterTime,
                ).apply {
                    groupLogSource.takeIf { !it.isNullOrEmpty() }?.let {
                        put("type", it ?: "")
                    }
                    put("tags", (groupInfo ?: ServiceLocator.getService("livechat", LiveChatDataService::class.java).getGroupInfo(groupTid ?: ""))?.getAllTags()?.joinToString(",") ?: "")
                }
        )

        // Attached with the "group" type and this group id.
        sidePendantHelper = SidePendantHelper(
            this, viewBinding.statusBinding
        )
        sidePendantHelper.attach("group", groupTid ?: "")
    }

    /**
     * An intent for a different non-empty group closes this screen and opens a new one for that
     * group; the same id or a missing id keeps the current screen. The new screen receives no log
     * source.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val newGroupTid = intent?.getStringExtra("Group_Tid")
        Logger.info(TAG, "new intent groupTid: $newGroupTid")
        if (!newGroupTid.isNullOrEmpty() && !newGroupTid.equalsNonEmpty(groupTid)) {
            Logger.info(TAG, "new intent to recall")
            finish()
            ARouter.getInstance().build("/livechat/GroupChatActivity")
                .withString("Group_Tid", newGroupTid)
                .navigation(this)
        }
    }

    /**
     * Shows the group name once groupInfo is known, and shows the detail icon only for a non-empty
     * groupTid; the click listener is set again on each call.
     */
    private fun updateTitleBar() {
        groupInfo?.let { groupInfo ->
            (getCustomActionBar() as? EmptyStateViewHolder)?.setMessage(groupInfo.tname)
        }
        rightActionIcon?.apply {
            visibility = if (groupTid.isNullOrEmpty()) View.GONE else View.VISIBLE
            setOnClickListener {
                openGroupDetail()
            }
        }
    }

    /**
     * The id is passed as a Serializable extra under the same "Group_Tid" key.
     */
    private fun openGroupDetail() {
        ARouter.getInstance().build("/livechat/GroupDetailActivity")
            .withSerializable("Group_Tid", groupTid)
            .navigation(this)
    }

    /**
     * Shows each announcement at most once. It returns when there is no update time or no text,
     * when isNameAvailable holds for updateAnnouncementAccid, when the group was last viewed at or
     * after the update, or when that time is already recorded as seen. For example, update 1000
     * with last view 1200 shows nothing, while last view 900 and recorded 0 shows it and records
     * 1000.
     */
    private fun showAnnouncementDialog() {
        val updateTime = groupInfo?.updateAnnouncementTime ?: 0L
        if (updateTime == 0L || groupInfo?.announcement.isNullOrEmpty()) {
            return
        }
        ServiceLocator.getService(UserInfoService::class.java).apply {
            if (isNameAvailable(groupInfo?.updateAnnouncementAccid)) {
                return
            }
        }
        //没有新的群公告
        if (GroupViewRecords.INSTANCE.getLastViewTime(groupTid ?: "") >= updateTime) {
            return
        }
        if (GroupViewRecords.INSTANCE.getAnnouncementViewTime(groupTid ?: "") >= updateTime) {
            return
        }

        // Recorded before the dialog is shown, so leaving without pressing the button still counts
        // as seen.
        GroupViewRecords.INSTANCE.setAnnouncementViewTime(groupTid ?: "", updateTime)
        // Declared before the view is set up so the button listener can dismiss a dialog that is
        // only created below.
        var dialog: BaseDialog2? = null
        val view = LayoutInflater.from(this).inflate(
            R.layout.livechat_dialog_group_announcement,
            null,
            false
        )

        view.findViewById<TextView>(R.id.text).text = groupInfo?.announcement.ifEmpty("\u6682\u65e0")

        // Links in the text are colored blue and open through LinkClickListener.
        LinkTextHelper.linkify(view.findViewById<TextView>(R.id.text), true, getResColor(R.color.blue), LinkClickListener())

        view.findViewById<Button>(R.id.knowBtn).setOnClickListener {
            dialog?.dismiss()
        }
        dialog = DialogHelper.createCustomViewDialog(
            this,
            view,
            FrameLayout.LayoutParams(dpToPx(320), ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        dialog.show()
    }

    /**
     * Binds the list to this group's team session with no message filter and reloads it;
     * historyLoaded is set first, so repeat calls from onUpdate return at once.
     */
    private fun loadHistoryMessages() {
        if (historyLoaded) {
            return
        }
        if (groupTid.isNullOrEmpty()) {
            return
        }
        historyLoaded = true

        chatListView.initSession(
            groupTid.toString(), SessionTypeEnum.Team.value,
            LiveChatHelper.MsgFilterType.NONE
        )
        chatListView.reloadMessages()
    }

    /**
     * A nested class without a reference to the activity; each link opens with the clicked view's
     * context.
     */
    class LinkClickListener : LinkTextHelper.LinkClickListener {
        override fun onLinkClick(widget: View, url: String) {
            ServiceLocator.getService(IPluginLink::class.java).openLink(widget.context, url)
        }

    }

    /**
     * After 500 ms it finishes the screen, if not already finishing, and shows the removed toast
     * only when the service no longer reports this group as available; onDestroy drops the task if
     * it has not run yet.
     */
    override fun onTeamRemoved(tid: String?) {
        Logger.info(TAG, "groupTid: $groupTid on group removed, then finish")
        mainHandler.postDelayed({
            if (!isFinishing) {
                finish()
            }
            ServiceLocator.getService("livechat", LiveChatDataService::class.java).apply {
                if (isGroupAvailable(groupTid ?: "").not()) {
                    ToastUtils.showToastText(getResString(R.string.livechat_group_removed_tip))
                }
            }
        }, 500)
    }

    /**
     * Only a deletion of this group's conversation detaches the list's presenter; other ids are
     * ignored.
     */
    override fun onConversationDeleted(recentContact: RecentContact?) {
        val contactId = recentContact?.contactId
        if (contactId == groupTid) {
            Logger.info(TAG, "groupTid: $groupTid on conversation cleared, force clear chat list")
            chatListView.detachPresenter()
        }
    }

    /**
     * Any update to the group marks its team messages read while the screen is open.
     */
    override fun onTeamUpdated(teamId: String?) {
        ServiceLocator.getService("livechat", ILiveChatService::class.java).markMessagesRead(groupTid!!, SessionTypeEnum.Team)
    }

    /**
     * Also runs after an early finish in onCreate, so groupTid is null-checked before
     * unregistering, and the exit report needs enterTime above zero. Otherwise it clears the
     * current conversation mark, marks messages read and reports in and out times.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        LifecycleBinder.unregister(this)
        EventBuses.globalBus.unregister(this)
        ServiceLocator.getService("livechat", ILiveChatService::class.java).markCurrentConversation(null, null)
        if (!groupTid.isNullOrEmpty()) {
            ServiceLocator.getService("livechat", ILiveChatService::class.java).unregisterGroupListener(groupTid!!, this)
        }

        ServiceLocator.getService("livechat", ILiveChatService::class.java).removeConversationListener(this)
        ServiceLocator.getService("livechat", ILiveChatService::class.java).markMessagesRead(groupTid ?: "", SessionTypeEnum.Team)

        if (enterTime > 0) {
            AppReporter.service().userV2(
                    "out_group_chat",
                    hashMapOf(
                            "tid" to (groupTid ?: ""),
                            "in_time" to enterTime,
                            "out_time" to System.currentTimeMillis(),
                    ).apply {
                        groupLogSource.takeIf { !it.isNullOrEmpty() }?.let {
                            put("type", it ?: "")
                        }
                        put("tags", (groupInfo ?: ServiceLocator.getService("livechat", LiveChatDataService::class.java).getGroupInfo(groupTid ?: ""))?.getAllTags()?.joinToString(",") ?: "")
                    }
            )
        }
    }

    /**
     * Opens the gallery with the common mime types and GO_TO_PREVIEW set; the chosen image returns
     * through onActivityResult under REQUEST_CODE_IMAGE. Does nothing while the screen is
     * finishing.
     */
    private fun openImageSelector() {
        if (isFinishing) {
            return
        }
        ReportServiceHolder.get().personalReport("photos")
        ServiceLocator.getService("image", IViewImageService::class.java).let {
            it.startImageGallery(this, Intent().apply {
                putExtra("GO_TO_PREVIEW", true)
            }, REQUEST_CODE_IMAGE, IViewImageService.mimeTypes.getCommonMimeTypes())
        }
    }

    /**
     * Null or empty text shows a toast and sends nothing. Otherwise the text goes to the team
     * session with the mentioned accounts, the field is cleared, and group_connect_push is
     * reported only when at least one account was mentioned.
     */
    private fun sendTextMessage(message: String?) {
        if (TextUtils.isEmpty(message)) {
            Logger.info(TAG, "empty input!")
            ToastUtils.showToastRes(R.string.livechat_input_empty_tip)
            return
        }

        Logger.debug(TAG, "doSendMsg $message")
        if (!TextUtils.isEmpty(groupTid)) {
            // Read before the field is cleared on the next lines.
            val atAccounts = atEditTextHelper.getAtAccounts()
            ServiceLocator.getService("livechat", ILiveChatService::class.java)
                .sendConversationText(groupTid!!, SessionTypeEnum.Team, message!!, atAccounts)
            inputEdit.setText("")
            atAccounts?.takeIf { it.isNotEmpty() }?.let {
                AppReporter.service().userV2(
                    "group_connect_push",
                    hashMapOf(
                        "tid" to (groupTid ?: ""),
                        "tags" to (groupInfo?.getAllTags()?.joinToString(",") ?: "")
                    )
                )
            }
        }
    }

    /**
     * When the helper requests a mention, it opens the single-select member picker unless 10
     * mentions already exist. EXCLUDE_LIST holds the value loadAvatarUrl returns for
     * YUNXIN_IM_ACCOUNT, and the all-members entry is offered only when isOwnerOrManager is true.
     * The picked contact returns through REQUEST_CODE_SELECT_MEMBER.
     */
    private fun initAtEditTextHelper() {
        atEditTextHelper = AtEditTextHelper(inputEdit, object : AtEditTextListener {
            override fun onAtRequested() {
                if (atEditTextHelper.getAtCount() >= 10) {
                    return
                }
                ARouter.getInstance().build("/livechat/SelectGroupMemberActivtiy")
                    .withString("TITLE", getResString(R.string.livechat_select_at_member_title))
                    .withInt("ACTION_TYPE", ActionType.SingleSelect.ordinal)
                    .withInt("FILTER_TYPE", FilterFlag.All.flag)
                    .withStringArrayList(
                        "EXCLUDE_LIST",
                        arrayListOf(
                            ServiceLocator.getService(UserInfoService::class.java).loadAvatarUrl(AccountKey.YUNXIN_IM_ACCOUNT)
                        )
                    )
                    .withString("GROUP_TID", groupTid)
                    .withBoolean("HAS_ALL_MEMBER", isOwnerOrManager())
                    .navigation(this@GroupChatActivity, REQUEST_CODE_SELECT_MEMBER)
            }
        })
    }

    /**
     * Cached the first time isOwner or isOwnerOrManager runs; compared against the owner and
     * manager accounts in groupInfo.
     */
    private var selfAccount: String? = null

    /**
     * Compares the cached account with groupInfo.owner.
     */
    private fun isOwner(): Boolean {
        if (selfAccount == null) {
            selfAccount = ServiceLocator.getService(UserInfoService::class.java)
                .loadAvatarUrl(AccountKey.YUNXIN_IM_ACCOUNT)
        }
        return selfAccount == groupInfo?.owner
    }

    /**
     * True for the owner, or when any groupManager entry has the same yunxinAccid; with no
     * groupInfo the manager check fails.
     */
    private fun isOwnerOrManager(): Boolean {
        if (selfAccount == null) {
            selfAccount = ServiceLocator.getService(UserInfoService::class.java)
                .loadAvatarUrl(AccountKey.YUNXIN_IM_ACCOUNT)
        }
        return isOwner() || groupInfo?.groupManager?.firstOrNull { it.yunxinAccid == selfAccount } != null
    }

    /**
     * Only RESULT_OK results are handled. An image is sent when both the group id and the image
     * path are non-empty; a picked member becomes a mention with the same 100 ms keyboard delay as
     * the avatar long press.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_IMAGE) {
                val selectedImage = data?.getParcelableExtra<ImageInfo>("SELECTED_IMAGE_ITEM")
                Logger.info(TAG, "try to send image $selectedImage")
                selectedImage?.apply {
                    if (!groupTid.isNullOrEmpty() && !path.isNullOrEmpty()) {
                        AppReporter.service().user("picture_send")
                        ServiceLocator.getService("livechat", ILiveChatService::class.java)
                            .sendConversationImage(groupTid!!, SessionTypeEnum.Team, File(path!!))
                    }
                }
            } else if (requestCode == REQUEST_CODE_SELECT_MEMBER) {
                val atMember: Contact? = data?.getParcelableExtra("RESULT_SELECTED_ITEM")
                Logger.info(TAG, "select at member: $atMember")
                atMember?.let {
                    insertAtMember(atMember, 100)
                }
            }
        }
    }

    private fun insertAtMember(atMember: Contact?, delayTime: Long) {
        atMember?.apply {
            if (!nickName.isNullOrEmpty()) {
                atEditTextHelper.insertMention("@${nickName ?: ""} ", atMember)
                if (delayTime >= 0) {
                    CGApp.getHandler().postDelayed({
                        focusInputAndShowKeyboard()
                    }, delayTime)
                }
            } else {
                Logger.warn(TAG, "contact nickname is empty")
            }
        }
    }

    private fun focusInputAndShowKeyboard() {
        inputEdit.requestFocus()
        KeyboardUtils.showKeyboard(inputEdit)
    }

    /**
     * Rechecks the input state on every return to the screen and starts keyboard callbacks, which
     * onStop removes.
     */
    override fun onResume() {
        super.onResume()
        refreshInputState()
        KeyboardUtils.addListener(this, this)
    }

    /**
     * Stores the last view time as the later of the newest message time and now; for example, a
     * message at 5000 and now 8000 stores 8000. showAnnouncementDialog compares against this
     * value, and nothing is stored when the list has no last message time.
     */
    override fun onStop() {
        super.onStop()
        KeyboardUtils.removeListener(this, this)
        chatListView.getLastMsgTime()?.let {
            GroupViewRecords.INSTANCE.setLastViewTime(groupTid ?: "", Math.max(it.toLong(), System.currentTimeMillis()))
        }
    }
}
