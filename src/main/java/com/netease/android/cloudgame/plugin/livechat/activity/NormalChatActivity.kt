/*
 * Runs a one-to-one chat screen that sends text and images, opens tapped invite, feed and image
 * messages, and decides whether the input row may be used. onCreate reads the user id and IM id
 * from the intent and resolves whichever is missing through ContactApi view bindings, then loads
 * messages only once. The send and image buttons are enabled only when the account restriction
 * flag, the private-chat switch flag and customerServiceStatus all allow it. Bus events, resume
 * and hide callbacks, and the customer-service requests each write that state and then call
 * refreshInputState, so a later call overwrites an earlier one.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.api.push.data.ResponseBlockOp
import com.netease.android.cloudgame.api.push.data.ResponseCustomerServiceStatus
import com.netease.android.cloudgame.api.push.data.ResponsePrivateChatSwitch
import com.netease.android.cloudgame.api.push.data.ResponseUserConfigUpdate
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.RoundCornerLinearLayout
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.plugin.export.data.CustomChatMsg
import com.netease.android.cloudgame.plugin.export.data.FeedCustomMsg
import com.netease.android.cloudgame.plugin.export.data.FriendInfo
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatHelper
import com.netease.android.cloudgame.plugin.livechat.LiveChatIds
import com.netease.android.cloudgame.plugin.livechat.LiveChatLayouts
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatMsgListAdapter
import com.netease.android.cloudgame.plugin.livechat.attachment.CustomAttachment
import com.netease.android.cloudgame.plugin.livechat.data.CustomerServiceInfo
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgItem
import com.netease.android.cloudgame.plugin.livechat.view.ChatMsgListView
import com.netease.android.cloudgame.plugin.livechat.view.ContactCardView
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.hideView
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.show
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import app.report.ReportServiceHolder as Analytics
import app.livechat.binding.ChatPanelBinding2
import app.contract.ContactApi
import app.contract.RequestApi
import app.contract.UserInfoService
import app.contract.ViewStateUpdater
import app.download.DownloadStatus
import keyboard.KeyboardUtils
import logging.Logger
import app.login.LoginStore
import app.report.ReportServiceHolder
import router.Router
import app.res2.ServiceLocator
import app.social.FollowApi
import app.toast.ToastUtils

@Route(path ="/livechat/NormalChatActivity")
class NormalChatActivity : BaseActivity(),
    KeyboardUtils.LifecycleListener,
    ChatMsgListAdapter.OnItemClickListener, LifecycleListener {

    /**
     * Every lateinit view is assigned in onCreate after the early finish check, so any code that
     * reaches these fields must run after that point.
     */
    private lateinit var binding: ChatPanelBinding2
    private lateinit var header: View
    private lateinit var chatListView: ChatMsgListView
    private lateinit var inputFooter: View
    private lateinit var inputContainer: RoundCornerLinearLayout
    private lateinit var inputEdit: EditText

    /**
     * Ensures initSession and reloadMessages run at most once, even though loadChatMessages is
     * called from onCreate and again from each contact update.
     */
    private var messagesLoaded = false

    /**
     * Looked up in onCreate with the logged-in uid. Its isBusy value decides whether the
     * customer-service lookups are requested.
     */
    private var contactInfo: FriendInfo? = null

    /**
     * Set only in loadContactInfo, when the contact is premium and gender is not 3. guardAndInvoke
     * checks it before isBlocked.
     */
    private var isChatForbidden = false

    private val logTag = "NormalChatActivity"

    /**
     * Comes from the User_Id extra. It is null when the screen was opened by IM id alone, until
     * the contact-label callback in onCreate fills it.
     */
    private var userId: String? = ""

    /**
     * Starts as the YunXin_Id extra and is replaced with the IM id from each contact update.
     * Sending text and images does nothing while it is empty.
     */
    private var contactId: String? = ""

    /**
     * Used only by initSession. Sending messages and marking them read in onDestroy always use
     * P2P.
     */
    private var sessionType = SessionTypeEnum.P2P.value

    /**
     * Links the gallery launch in openImagePicker to the result check in onActivityResult. Both
     * places must use the same value.
     */
    private val imagePickRequestCode = 4097

    /**
     * Starts as failed, which refreshInputState counts as usable, so the input works unless a
     * lookup later sets another status. Idle disables the input and shows the service-ended hint.
     */
    private var customerServiceStatus = DownloadStatus.INSTANCE.failed
    @Subscribe("private_chat_switch")
    fun on(rpcs: ResponsePrivateChatSwitch) {
        // Passes the switch value straight through instead of reading the stored account flag.
        refreshInputState(rpcs.isOn)
    }
    /**
     * The handler's runnable is delayed and is not tied to the activity lifecycle, so it can run
     * after the screen is gone.
     */
    @Subscribe("push_user_single_config")
    fun on(update: ResponseUserConfigUpdate) {
        CGApp.getHandler().postDelayed(
            {
                // 延时1s后再读取最新配置
                refreshPrivateChatState()
            }, 1000
        )
    }

    @Subscribe("customer_service_status")
    fun on(status: ResponseCustomerServiceStatus) {
        // A null status becomes null and matches neither branch, so the event is ignored. Any
        // value other than 0 or 1 is also ignored.
        when (status.status?.toInt()) {
            0 -> {
                // Status 0 compares the event's customer-service user id with this chat's userId.
                // A match triggers the lookup by customer-service user.
                if (equalsNonEmpty(status.customerServiceUserId, userId)) {
                    requestCustomerServiceByUser(status.customerServiceUserId.orEmpty())
                }
            }
            1 -> {
                // Status 1 compares the event's user id instead, and looks the service up by that
                // user id.
                if (equalsNonEmpty(status.userId, userId)) {
                    requestCustomerService(status.userId.orEmpty())
                }
            }
        }
    }

    private fun requestCustomerServiceByUser(customerServiceUserId: String) {
        // The id is substituted into the query template. The result and any error arrive through
        // the callbacks below.
        val url = ApiUrls.buildUrl("/api/v2/get_customer_service_by_user?customer_service_user_id=%s", customerServiceUserId)
        CustomerServiceByUserRequest(url)
            .setSuccessCallback {
                onCustomerServiceByUserLoaded(it)
            }
            .setErrorCallback { code, msg ->
                onCustomerServiceByUserError(code, msg)
            }
            .send()
    }

    private fun onCustomerServiceByUserLoaded(info: CustomerServiceInfo) {
        // Stores the returned status before the refresh, so the enabled state and the hint reflect
        // it.
        customerServiceStatus = info.status
        refreshInputState(
            ServiceLocator.getService(UserInfoService::class.java)
                .saveAccountFlag(
                    AccountKey.PRIVATE_CHAT_SWITCH_OPEN,
                    true
                )
        )
    }

    private fun onCustomerServiceByUserError(code: Int, msg: String?) {
        ToastUtils.showIconToast(msg)
    }

    private fun requestCustomerService(userId: String) {
        val url = ApiUrls.buildUrl("/api/v2/get_customer_service?user_id=%s", userId)
        CustomerServiceByUserIdRequest(url)
            .setSuccessCallback {
                onCustomerServiceLoaded(it)
            }
            .setErrorCallback { code, msg ->
                onCustomerServiceError(code, msg)
            }
            .send()
    }

    private fun onCustomerServiceLoaded(info: CustomerServiceInfo) {
        customerServiceStatus = info.status
        // The end-session button appears only when the status equals success. Other statuses leave
        // the action bar as it is.
        if (customerServiceStatus == DownloadStatus.INSTANCE.success) {
            (getCustomActionBar() as ContactCardView).showActionButton("结束会话") {
                DialogHelper.createConfirmDialog(this, getResString(LiveChatStrings.end_session_title),
                    "确定结束会话吗？结束后用户将无法通过会话回复客服消息",
                    getResString(LiveChatStrings.common_confirm), getResString(LiveChatStrings.common_cancel), {
                        // Runs only from the dialog's confirm button; cancel passes null and does
                        // nothing.
                        removeCustomerService()
                    }, null).show()
            }
        }
        refreshInputState(
            ServiceLocator.getService(UserInfoService::class.java)
                .saveAccountFlag(
                    AccountKey.PRIVATE_CHAT_SWITCH_OPEN,
                    true
                )
        )
    }

    private fun onCustomerServiceError(code: Int, msg: String?) {
        ToastUtils.showIconToast(msg)
    }

    private fun removeCustomerService() {
        val userId = this.userId
        // Without a userId no request is sent and the button stays visible.
        if (userId != null) {
            val url = ApiUrls.buildUrl("/api/v2/remove_customer_service", userId)
            // A DELETE request that carries the user id as the user_id parameter.
            RemoveCustomerServiceRequest(url)
                .putParam("user_id", userId)
                .setSuccessCallback {
                    onRemoveCustomerServiceSuccess(it)
                }
                .setErrorCallback { code, msg ->
                    onRemoveCustomerServiceError(code, msg)
                }
                .send()
        }
    }

    private fun onRemoveCustomerServiceSuccess(response: SimpleHttp.Response) {
        // Setting idle makes refreshInputState disable the input and show the service-ended hint,
        // whatever the two flags say.
        customerServiceStatus = DownloadStatus.INSTANCE.idle
        (getCustomActionBar() as ContactCardView).hideActionButton()
        refreshInputState(
            ServiceLocator.getService(UserInfoService::class.java)
                .saveAccountFlag(
                    AccountKey.PRIVATE_CHAT_SWITCH_OPEN,
                    true
                )
        )
    }

    private fun onRemoveCustomerServiceError(code: Int, msg: String?) {
        ToastUtils.showIconToast(msg)
    }

    @Subscribe("block_op")
    fun on(op: ResponseBlockOp) {
        // Only events whose blockerId equals this chat's userId change isBlocked. An empty id
        // never matches.
        if (equalsNonEmpty(op.blockerId, userId)) {
            isBlocked = op.isBlock
            // 再次查询拉黑状态，再次确认是否被对方拉黑
            queryBlockStatus(true)
        }
    }
    /**
     * The parameter is a user id. The handler below reads this parameter, not the contactId field,
     * when it calls requestCustomerServiceByUser.
     */
    private fun loadContactInfo(contactId: String) {
        (getCustomActionBar() as? ContactCardView)?.bindContact(contactId)
        // The updater may run many times. Each run repeats every step below, and a null item is
        // skipped.
        ServiceLocator.getService("account", ContactApi::class.java).bindDetailedView(
            contactId, binding.root,
            object : ViewStateUpdater<FriendInfo>() {
                override fun onUpdate(color: Boolean, item: FriendInfo?) {
                    val item = item ?: return
                    // May set the field to null when the contact has no IM info. loadChatMessages
                    // then skips the session setup.
                    this@NormalChatActivity.contactId = item.contact?.yunxinId
                    loadChatMessages()
                    // Requests the lookup only when contactInfo is not busy and this item is busy,
                    // for example null versus true.
                    if (contactInfo?.isBusy != true && item.isBusy) {
                        requestCustomerServiceByUser(contactId)
                    }
                    // The follow header shows only for a contact that is not busy and whose gender
                    // is neither 1 nor 3. Showing it scrolls the list to the end so the last
                    // message stays visible.
                    if (item.isBusy) {
                        header.hideView()
                    } else if (item.gender == 1 || item.gender == 3) {
                        header.hideView()
                    } else {
                        header.show()
                        chatListView.scrollToEnd(false)
                    }
                    // Leaves the screen when the parental-control flag is true and the contact's
                    // gender is not 3. The premium check below is then skipped.
                    if (ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(AccountKey.PARENT_CONTROL_SWITCH, false) && item.gender != 3) {
                        ToastUtils.showToastText("已开启禁止陌生人聊天功能")
                        finish()
                        return
                    }

                    // Only sets the flag, never clears it, so the guard stays on for the life of
                    // the screen.
                    if (item.isPremium && item.gender != 3) {
                        isChatForbidden = true
                    }
                }
            })
    }

    /**
     * Wraps the send and image buttons. Forbidden is checked before blocked, so a user who is both
     * sees only the stranger-chat toast.
     */
    private fun guardAndInvoke(action: () -> Unit) {
        if (isChatForbidden) {
            ToastUtils.showToastText("该用户已开启禁止陌生人聊天功能")
        } else if (isBlocked) {
            ToastUtils.showToastRes(LiveChatStrings.chat_blocked_tip)
        } else {
            action()
        }
    }

    private fun refreshInputState(privateChatSwitchOpen: Boolean) {
        val accountBlackListed = ServiceLocator.getService(UserInfoService::class.java)
            .saveAccountFlag(AccountKey.room_private_chat_black_phone, false)
        // Example: not restricted, switch open, status success gives enabled. The same flags with
        // status idle give disabled.
        val inputEnable =
            !accountBlackListed && privateChatSwitchOpen &&
                    (customerServiceStatus == DownloadStatus.INSTANCE.failed || customerServiceStatus == DownloadStatus.INSTANCE.success)
        binding.sendButton.isEnabled = inputEnable
        binding.avatarView.isEnabled = inputEnable
        binding.headerBinding.edit.isEnabled = inputEnable
        // The hint is chosen in order: service ended, account restricted, private chat closed,
        // then the normal hint. So idle wins even when the switch is also closed.
        binding.headerBinding.edit.hint = when {
            customerServiceStatus == DownloadStatus.INSTANCE.idle -> getResString(
                LiveChatStrings.chat_hint_service_ended
            )
            accountBlackListed -> getResString(LiveChatStrings.chat_hint_account_restricted)
            !privateChatSwitchOpen -> getResString(LiveChatStrings.chat_hint_private_chat_closed)
            else -> getResString(LiveChatStrings.chat_input_hint)
        }
    }

    override fun onHide() {
        // 重新查询拉黑状态，并延时1s刷新私聊开关状态
        queryBlockStatus(false)
        CGApp.getHandler().postDelayed(
            {
                refreshPrivateChatStateDelayed()
            }, 1000
        )
    }

    override fun onShow() {
    }

    override fun onRefresh() {
    }

    private fun openImagePicker() {
        // Skips opening the gallery while the activity is finishing.
        if (isFinishing) {
            return
        }
        ReportServiceHolder.getService().personalReport("photos")
        val imageServices = ServiceLocator.getService("image", IViewImageService::class.java)
        val intent = Intent().apply {
            putExtra("GO_TO_PREVIEW", true)
        }
        // The picked image comes back to onActivityResult under imagePickRequestCode.
        imageServices.startImageGallery(this, intent, imagePickRequestCode, IViewImageService.mimeTypes.commonMimeTypes)
    }

    private fun sendTextMessage(text: String?) {
        // Null and empty text both stop here with a toast. Whitespace-only text is not treated as
        // empty.
        if (TextUtils.isEmpty(text)) {
            Logger.w(logTag, "empty input!")
            ToastUtils.showToastRes(LiveChatStrings.chat_empty_input_tip)
            return
        }
        Logger.i(logTag, "doSendMsg $text")
        // With no IM id the text is neither sent nor cleared, and no toast is shown.
        if (!TextUtils.isEmpty(contactId)) {
            val imService = ServiceLocator.getService("livechat", ILiveChatService::class.java)
            imService.sendP2PText(contactId!!, text!!)
            inputEdit.setText("")
        }
    }

    private fun loadChatMessages() {
        if (!messagesLoaded) {
            val cid = contactId
            // A null id leaves messagesLoaded false, so a later call can still set up the session.
            if (cid != null) {
                chatListView.initSession(cid, sessionType)
                chatListView.reloadMessages()
                messagesLoaded = true
            }
        }
    }
    override fun onItemClick(chatMsgItem: ChatMsgItem, view: View) {
        Logger.w(logTag, "click chat msg item $chatMsgItem")
        if (chatMsgItem.getMsgType() == MsgTypeEnum.custom) {
            val customType = LiveChatHelper.getCustomType(chatMsgItem.message)
            val attachment = chatMsgItem.message.attachment as? CustomAttachment
            val customMsg = attachment?.customMsg

            Logger.w(logTag, "customMsg, type:$customType, content:${customMsg?.toJson()}")
            if (customMsg != null) {
                // Only incoming invites act. Tapping your own outgoing invite just logs it.
                if (customType == IPluginLiveChat.ChatMsgType.INVITE_JOIN_ROOM.getMsgType()) {
                    // 邀请进房间
                    Logger.w(logTag, "roomId:${(customMsg as CustomChatMsg).roomId}, roomName:${customMsg.roomId}")
                    if (!chatMsgItem.isOutgoing()) {
                        ServiceLocator.getService("livegame", ILiveGameService::class.java)
                            .tryEnterOtherLiveRoom(
                                this,
                                customMsg.roomId,
                                customMsg.gameCode,
                                customMsg.inviteCode != null,
                            ) {
                                val map = HashMap<String, String>()
                                map["room_id"] = customMsg.roomId ?: ""
                                map["game_code"] = customMsg.gameCode ?: ""
                                map["source"] = "private"
                                ReportServiceHolder.getService().userV2("live_room_detail", map)
                            }
                    }
                } else if (customType == IPluginLiveChat.ChatMsgType.BROADCAST_FEED.getMsgType()) {
                    Logger.w(logTag, "feed id ${(customMsg as FeedCustomMsg).feedId}")
                    // Opens the feed detail for the shared feed id and marks the source as share.
                    Router.getInstance()
                        .build("/broadcast/BroadcastFeedDetailActivity")
                        .withString("FEED_ID", customMsg.feedId)
                        .withString("LOG_SOURCE", "share")
                        .navigation(view.context)
                }
            }
        } else if (chatMsgItem.getMsgType() == MsgTypeEnum.image) {
            val imgAttachment = chatMsgItem.message.attachment as? ImageAttachment
            if (imgAttachment != null) {
                val imgList = chatListView.getImageInfoList()
                Logger.w(logTag, "imgList $imgList")
                Analytics.getReporter().user("picture_details")
                val imageServices = ServiceLocator.getService("image", IViewImageService::class.java)
                // Finds the tapped image by message id in the list's image set. If none matches,
                // the index is -1 and is passed on unchanged.
                val position = imgList.indexOfFirst { imageItem ->
                    equalsNonEmpty(
                        imageItem.msgId,
                        chatMsgItem.msgId
                    )
                }
                imageServices.startImageViewer(this, imgList, position, true)
            }
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * Reads the stored switch flag again, with true passed to saveAccountFlag, and reapplies the
     * input state. The push-config handler calls this after its delay.
     */
    private fun refreshPrivateChatState() {
        refreshInputState(
            ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(
                    AccountKey.PRIVATE_CHAT_SWITCH_OPEN, true,
                )
        )
    }

    override fun getActionBarStyle(): Int {
        return LiveChatLayouts.private_chat_action_bar
    }

    override fun installActionBar(actionBar: View) {
        // Wraps the inflated bar in a ContactCardView that later code gets back through
        // getCustomActionBar. The action button starts hidden until a success status shows it.
        setCustomActionBar(ContactCardView(actionBar).apply {
            setBackClickListener {
                onBackClicked(it)
            }
            hideActionButton()
        })
    }

    private fun onHeaderFollowClicked(view: View) {
        // Does nothing without a userId. The callback hides the header, shows a toast and reports
        // the follow with the target user id.
        val userId = this.userId ?: return
        ServiceLocator.getService("account", FollowApi::class.java).follow(userId
        ) {
            header.visibility = View.GONE
            ToastUtils.showToastRes(LiveChatStrings.follow_success_tip)
            Analytics.getReporter().personalReport(
                "message_follow",
                hashMapOf("targetUserId" to this.userId!!))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userId = intent.getStringExtra("User_Id")
        contactId = intent.getStringExtra("YunXin_Id")
        sessionType = intent.getIntExtra("Session_Type", SessionTypeEnum.P2P.value)
        Logger.w(logTag, "userId $userId, contactId $contactId, sessionType $sessionType")
        // The screen needs at least one of the two ids; with neither it closes before any view or
        // bus setup.
        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(contactId)) {
            finish()
            return
        }
        // Registered before the views exist. The handlers write to binding, so an event delivered
        // during the following lines would touch uninitialised fields.
        EventBuses.globalBus.register(this)
        EventBuses.contactBus.register(this)
        LifecycleBinder.register(this)
        binding = ChatPanelBinding2.inflate(layoutInflater)
        setContentView(binding.root)

        window?.run {
            decorView?.run {
                // Adds the layout-stable flag to the existing flags rather than replacing them,
                // then asks for a light status bar.
                systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                ScreenUtils.setLightStatusBar(this@NormalChatActivity, true)
            }
        }


        // The stranger header is inflated from the stub and hidden. loadContactInfo later decides
        // whether to show it.
        binding.stubView.layoutResource = LiveChatLayouts.chat_stranger_header
        header = binding.stubView.inflate()
        header.visibility = View.GONE

        chatListView = binding.chatMsgList
        inputFooter = binding.listContainer
        inputContainer = inputFooter.findViewById<RoundCornerLinearLayout>(LiveChatIds.input_container)!!
        inputEdit = inputContainer.findViewById<EditText>(LiveChatIds.input_edit)!!
        inputEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Uses a 12 dp corner radius once the text wraps to more than one line and 20 dp
                // for a single line, so the rounded box follows the text height.
                inputContainer.setCornerRadius(dpToPx(if (inputEdit.lineCount > 1) 12 else 20).toFloat())
            }
        })

        // Both buttons are debounced and pass through guardAndInvoke, so forbidden or blocked
        // chats only show a toast.
        binding.sendButton.setDebouncedClickListener {
            guardAndInvoke {
                sendTextMessage(inputEdit.text?.toString())
            }
        }
        binding.avatarView.setDebouncedClickListener {
            guardAndInvoke {
                Analytics.getReporter().user("picture_click")
                openImagePicker()
            }
        }

        header.findViewById<Button>(LiveChatIds.follow_btn)!!.setOnClickListener {
            onHeaderFollowClicked(it)
        }
        chatListView.setOnItemClickListener(this)
        // 触摸聊天列表时收起软键盘
        chatListView.setTouchListener { _, _ ->
            KeyboardUtils.hideKeyboard(this)
            // Returning false leaves the touch unconsumed, so the list still scrolls after the
            // keyboard is hidden.
            false
        }

        contactInfo = ServiceLocator.getService("account", ContactApi::class.java).findDetailedContactByUserId(
            LoginStore.getInstance().getUid(), false
        )
        // With a user id, the block status and contact details load at once. With only an IM id,
        // messages load now and the user id comes from the contact label first.
        if (userId != null) {
            queryBlockStatus(true)
            loadContactInfo(userId!!)
            if (contactInfo?.isBusy == true) {
                requestCustomerService(userId!!)
            }
        } else if (contactId != null) {
            loadChatMessages()
            ServiceLocator.getService("account", ContactApi::class.java).bindContactLabel(
                contactId!!, binding.root, true,
                object : ViewStateUpdater<Contact>() {
                    override fun onUpdate(color: Boolean, item: Contact?) {
                        val item = item ?: return
                        // The user id resolved from the label feeds the same steps as the user-id
                        // branch. A null userId here would throw at the non-null assertions.
                        userId = item.userId
                        queryBlockStatus(true)
                        loadContactInfo(userId!!)
                        if (contactInfo?.isBusy == true) {
                            requestCustomerService(userId!!)
                        }
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from both buses and the lifecycle binder to balance onCreate.
        EventBuses.globalBus.unregister(this)
        EventBuses.contactBus.unregister(this)
        LifecycleBinder.unregister(this)
        // Clears the current conversation and marks the chat read. Without an IM id, an empty id
        // is passed.
        ServiceLocator.getService("livechat", ILiveChatService::class.java).markCurrentConversation(null, null)
        ServiceLocator.getService("livechat", ILiveChatService::class.java).markMessagesRead(
            contactId ?: "", SessionTypeEnum.P2P)
    }

    override fun onKeyboardChanged(isShow: Boolean, height: Int) {
        Logger.w(logTag, "keyboard show: $isShow, height:$height")
        // Posts to the UI thread because the layout params and scrolling below must change there.
        runOnUiThread {
            adjustInputForKeyboard(isShow, height)
        }
    }

    private fun adjustInputForKeyboard(isShow: Boolean, height: Int) {
        if (isShow) {
            val loc = IntArray(2)
            val footer = inputFooter
            footer.getLocationInWindow(loc)
            val screenHeight = ScreenUtils.getScreenSize(this).y
            // Gap from the footer's bottom to the screen bottom. Example: screen 2000, footer top
            // 1800 and height 100 leave 100; a 700 keyboard then needs a 600 margin.
            val bottom = screenHeight - loc[1] - footer.height
            Logger.w(logTag, "loc.y:${loc[1]}, bottom:$bottom, inputHeight:${footer.height}")
            // When the gap already covers the keyboard, the margin is left as it is.
            if (bottom < height) {
                val param = footer.layoutParams as LinearLayout.LayoutParams
                param.bottomMargin = height - bottom
                footer.layoutParams = param
            }
        } else {
            // On hide the margin is reset to zero; on show it is set only as shown above.
            val param = inputFooter.layoutParams as LinearLayout.LayoutParams
            param.bottomMargin = 0
            inputFooter.layoutParams = param
        }
        // Scrolls to the last message in both cases so it stays above the input row.
        chatListView.scrollToEnd(false)
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the flags on every resume, because they can change while the screen is in the
        // background.
        refreshInputState(
            ServiceLocator.getService(UserInfoService::class.java).saveAccountFlag(
                AccountKey.PRIVATE_CHAT_SWITCH_OPEN, true,
            )
        )
        // Adds the keyboard listener on resume and removes it in onStop.
        KeyboardUtils.addListener(this, this)
    }

    override fun onStop() {
        super.onStop()
        KeyboardUtils.removeListener(this, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only a successful result for the gallery code; other codes and cancels are
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == imagePickRequestCode) {
            val image =
                data?.getParcelableExtra<ImageInfo>("SELECTED_IMAGE_ITEM")
            Logger.w(logTag, "try to send image $image")
            // Needs a picked image with a path and an IM id. Otherwise nothing is compressed or
            // sent.
            if (image != null && !TextUtils.isEmpty(contactId) && !TextUtils.isEmpty(image.path)) {
                Analytics.getReporter().user("picture_send")
                ImageUtils.autoCompress(
                    image.path,
                    done = {
                        it?.run {
                            val imServices =
                                ServiceLocator.getService("livechat", ILiveChatService::class.java)
                            imServices.sendP2PImage(contactId!!, this)
                        }
                    }
                )
            }
        }
    }

    private fun queryBlockStatus(force: Boolean) {
        val userId = this.userId
        // Runs when userId is non-empty and either force is true or no result has arrived yet.
        // blockChecked is set only in the callback, so non-forced calls repeat until an answer
        // comes back.
        if (!userId.isNullOrEmpty() && (force || !blockChecked)) {
            ServiceLocator.getService("account", RequestApi::class.java)
                .queryFlag(userId) { block ->
                    isBlocked = block
                    blockChecked = true
                }
        }
    }

    /**
     * Reads and applies the switch flag the same way as refreshPrivateChatState. onHide calls it
     * after its delay.
     */
    private fun refreshPrivateChatStateDelayed() {
        refreshInputState(
            ServiceLocator.getService(UserInfoService::class.java)
                .saveAccountFlag(
                    AccountKey.PRIVATE_CHAT_SWITCH_OPEN,
                    true
                )
        )
    }

    /**
     * Written by the block query callback and the block_op handler, and read by guardAndInvoke.
     */
    private var isBlocked = false

    private var blockChecked = false

    /**
     * Typed GET wrapper whose success callback receives a CustomerServiceInfo. Used by the
     * status-0 lookup.
     */
    private class CustomerServiceByUserRequest(url: String) : SimpleHttp.GetRequest<CustomerServiceInfo>(url)

    /**
     * DELETE wrapper whose success callback receives the plain response. Used when the end-session
     * dialog is confirmed.
     */
    private class RemoveCustomerServiceRequest(url: String) : SimpleHttp.DeleteRequest<SimpleHttp.Response>(url)

    /**
     * Same shape as the by-user request, but used for the lookup by user id.
     */
    private class CustomerServiceByUserIdRequest(url: String) : SimpleHttp.GetRequest<CustomerServiceInfo>(url)
}
