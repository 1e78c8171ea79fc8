/*
 * Connects the app's chat interface to the NIM SDK for chat rooms, one-to-one and team
 * conversations, team membership and stored notices. Almost every operation is wrapped in
 * runWithYxLogin or runWithYxLoginCallbacks, which hand an action to the IPluginLiveChat login
 * step and let it run once that login reports back. SDK events come in through observer objects
 * held in fields, attached in onRegister and detached in onUnregister. Notice reads and writes go
 * through chatCache, which the database callbacks set and clear, and fall back to null, zero or an
 * empty list while it is unset. Entered rooms and joined teams are also tracked in memory and
 * reset by clearCaches.
 */
package com.netease.android.cloudgame.plugin.livechat

import android.app.Activity
import app.contract.ContactApi
import app.contract.UserInfoService
import chatroom.ChatRoomController
import contact.ContactItem
import database.DatabaseCallback
import events.NoticeTimeEvent
import logging.Logger
import io.reactivex.Observable
import app.account.model.SessionInfo
import com.netease.android.cloudgame.plugin.account.UnreadBadgeService
import app.notice.db.GroupSysNoticeDao
import noticedb.NoticeDataBase
import app.res2.ServiceLocator
import app.threadpool.ThreadPool
import app.toast.ToastUtils
import com.netease.android.cloudgame.db.AbstractDataBase
import com.netease.android.cloudgame.db.model.Contact
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.plugin.export.data.CustomMsgData
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat.ChatCallback
import com.netease.android.cloudgame.plugin.livechat.attachment.CustomAttachParser
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.plugin.livechat.dialog.GroupListActionDialog
import com.netease.android.cloudgame.plugin.livechat.model.ChatMessage
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.SpUtils as PreferenceHelper
import com.netease.android.cloudgame.utils.getResString
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.TeamServiceObserver
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember
import java.io.File
import java.util.concurrent.Callable
import java.util.HashMap
import java.util.HashSet

/**
 * Also acts as a DatabaseCallback for the notice cache and as a GroupChangeListener on its own
 * groupChangeObserver.
 */
class LiveChatService : ILiveChatService, DatabaseCallback,
    ILiveChatService.GroupChangeListener {

    // Set while the cache database is open, cleared when it goes away
    @Volatile
    private var chatCache: GroupSysNoticeDao? = null

    private val tag = "LiveChatService"

    /**
     * Rooms this service treats as entered; isInChatRoom answers from this set alone, not from the
     * SDK. No code in this class adds to it; exitChatRoom removes from it and clearCaches empties
     * it. It is internal, so code given this service, such as the callback built in
     * doEnterChatRoom, can reach it.
     */
    internal val enteredChatRoomIds = HashSet<String>()

    /**
     * Receives chat-room messages and status changes, and keeps the per-room listeners added by
     * addChatRoomListeners.
     */
    internal val chatRoomMsgObserver = ChatRoomMsgObserver()
    /**
     * Receives normal (P2P and team) messages and status updates. The send methods and
     * dispatchMessageEvent also push locally built messages through it.
     */
    internal val normalChatMsgObserver = NormalChatMsgObserver()
    private val conversationObserver = ConversationObserver()
    private val customAttachParser = CustomAttachParser()
    private val chatRoomController = ChatRoomController()

    private val groupChangeObserver = GroupChangeObserver()

    private val groupNotificationObserver = GroupNotificationObserver()
    private val revokeMsgObserver = RevokeMsgObserver()

    private val supportedMsgTypes = arrayOf(
        MsgTypeEnum.text,
        MsgTypeEnum.image,
        MsgTypeEnum.custom
    )

    /**
     * Ids of teams the account is in. refreshJoinedTeams replaces the whole set, addJoinedTeam
     * adds one id, and leaveTeamConversation removes one.
     */
    private val joinedTeamIds = HashSet<String>()

    init {
        // Registers this instance with its own observer, so group events routed through
        // groupChangeObserver also reach this service's GroupChangeListener methods.
        groupChangeObserver.addGroupChangeListener(this)
    }

    /**
     * Creates nothing and never adds to failedTables, so this callback never reports a table as
     * failed.
     */
    override fun onCreateTables(db: AbstractDataBase, failedTables: MutableSet<String>) {
    }

    /**
     * Only the database named "cache" counts, and only when it is a NoticeDataBase. A "cache"
     * database of another type leaves chatCache as it was.
     */
    override fun onOpen(db: AbstractDataBase) {
        Logger.info(tag, "onDataBaseOpen ${db.getDatabaseName()} ${db.getVersion()}")
        if (db.getDatabaseName() != "cache") {
            return
        }
        if (db is NoticeDataBase) {
            chatCache = db.getNoticeDao()
        }
    }

    /**
     * After an upgrade of "cache" the DAO is dropped and stays null until the next onOpen. Until
     * then every notice query returns empty or zero, and every notice update skips its database
     * step.
     */
    override fun onUpgrade(db: AbstractDataBase) {
        if (db.getDatabaseName() != "cache") {
            return
        }
        chatCache = null
    }

    /**
     * Resets only in-memory state. No SDK exit or leave call is made, so a room the SDK still
     * holds reports false from isInChatRoom afterwards.
     */
    fun clearCaches() {
        enteredChatRoomIds.clear()
        chatRoomController.clear()
        joinedTeamIds.clear()
    }

    /**
     * Each observe(..., true) here has a matching observe(..., false) in onUnregister.
     * Unregistering works only if both pass the same instance, so the observers are held in fields
     * and their getters must return the same object each time.
     */
    override fun onRegister() {
        // The interface's own registration runs before any SDK observer is attached.
        super.onRegister()
        NIMClient.getService(ChatRoomServiceObserver::class.java)
            .observeReceiveMessage(chatRoomMsgObserver, true)
        NIMClient.getService(ChatRoomServiceObserver::class.java).observeMsgStatus(
            chatRoomMsgObserver.getMsgStatusObserver(),
            true
        )

        NIMClient.getService(MsgServiceObserve::class.java)
            .observeReceiveMessage(normalChatMsgObserver.getMsgNotifyObserver(), true)
        NIMClient.getService(MsgServiceObserve::class.java).observeMsgStatus(
            normalChatMsgObserver.getMsgUpdateObserver(),
            true
        )

        // Lets custom attachments arriving from the SDK be decoded by customAttachParser, the same
        // parser sendCustomMessage uses to build outgoing attachments.
        NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(
            customAttachParser
        )

        // conversationObserver watches incoming messages as well, so one received message reaches
        // both normalChatMsgObserver and conversationObserver.
        NIMClient.getService(MsgServiceObserve::class.java)
            .observeReceiveMessage(conversationObserver.getReceiveObserver(), true)
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(
            conversationObserver.getRecentObserver(),
            true
        )
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContactDeleted(
            conversationObserver.getDeletedObserver(),
            true
        )

        // All four team events go to groupChangeObserver, which forwards them to the group-change
        // listeners and per-team listeners registered through this service.
        NIMClient.getService(TeamServiceObserver::class.java)
            .observeTeamUpdate(groupChangeObserver.getTeamListObserver(), true)
        NIMClient.getService(TeamServiceObserver::class.java)
            .observeTeamRemove(groupChangeObserver.getTeamRemoveObserver(), true)
        NIMClient.getService(TeamServiceObserver::class.java).observeMemberRemove(
            groupChangeObserver.getMemberRemoveObserver(),
            true
        )
        NIMClient.getService(TeamServiceObserver::class.java).observeMemberUpdate(
            groupChangeObserver.getMemberUpdateObserver(),
            true
        )

        // Custom notifications go to groupNotificationObserver, whose listeners come from
        // addNotificationListener and removeGroupNotificationListener.
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(
            groupNotificationObserver,
            true
        )

        NIMClient.getService(MsgServiceObserve::class.java).observeRevokeMessage(
            revokeMsgObserver,
            true
        )
    }

    /**
     * This must mirror onRegister one for one. An observer left out here would still get
     * SDK events after logout.
     */
    override fun onUnregister() {
        // The interface's own teardown runs first, and the SDK observers are detached after it.
        super.onUnregister()
        NIMClient.getService(ChatRoomServiceObserver::class.java).observeReceiveMessage(
            chatRoomMsgObserver,
            false
        )
        NIMClient.getService(ChatRoomServiceObserver::class.java).observeMsgStatus(
            chatRoomMsgObserver.getMsgStatusObserver(),
            false
        )
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(
            normalChatMsgObserver.getMsgNotifyObserver(),
            false
        )
        NIMClient.getService(MsgServiceObserve::class.java).observeMsgStatus(
            normalChatMsgObserver.getMsgUpdateObserver(),
            false
        )
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(
            conversationObserver.getReceiveObserver(),
            false
        )
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContact(
            conversationObserver.getRecentObserver(),
            false
        )
        NIMClient.getService(MsgServiceObserve::class.java).observeRecentContactDeleted(
            conversationObserver.getDeletedObserver(),
            false
        )

        NIMClient.getService(TeamServiceObserver::class.java).observeTeamUpdate(
            groupChangeObserver.getTeamListObserver(),
            false
        )
        NIMClient.getService(TeamServiceObserver::class.java).observeTeamRemove(
            groupChangeObserver.getTeamRemoveObserver(),
            false
        )
        NIMClient.getService(TeamServiceObserver::class.java).observeMemberRemove(
            groupChangeObserver.getMemberRemoveObserver(),
            false
        )
        NIMClient.getService(TeamServiceObserver::class.java).observeMemberUpdate(
            groupChangeObserver.getMemberUpdateObserver(),
            false
        )

        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(
            groupNotificationObserver,
            false
        )

        NIMClient.getService(MsgServiceObserve::class.java).observeRevokeMessage(
            revokeMsgObserver,
            false
        )

    }

    /**
     * The vararg listeners are passed to the action as one array. The query only starts once the
     * login step reports back.
     */
    override fun queryChatRoomHistory(
        chatRoomId: String,
        anchorTime: Long,
        limit: Int,
        direction: QueryDirectionEnum,
        vararg listener: ILiveChatService.ChatRoomHistoryListener?
    ) {
        runWithYxLogin(
            queryChatRoomHistoryAction(
                chatRoomId,
                anchorTime,
                limit,
                direction,
                this,
                listener
            ), "query_chatroom_history"
        )
    }

    /**
     * Hands its arguments to the action in the order anchorTime, direction, limit. If login fails,
     * the listeners are told through the same error callback the server query uses.
     */
    fun queryNormalChatMsgFromLocal(
        message: IMMessage,
        limit: Int,
        anchorTime: Long,
        direction: QueryDirectionEnum,
        vararg listener: ILiveChatService.ChatRoomHistoryListener?
    ) {
        runWithYxLoginCallbacks(
            queryNormalChatMsgFromLocalAction(
                message,
                anchorTime,
                direction,
                limit,
                this,
                listener
            ),
            QueryNormalChatMsgFromServerErrCallback(
                listener,
                message,
                direction
            ), "query_normal_chat_msg_local"
        )
    }

    /**
     * Private; outside callers reach it through queryNormalChatMsgFromServerFor. The action takes
     * anchorTime before limit before direction, unlike the local query.
     */
    private fun queryNormalChatMsgFromServer(
        message: IMMessage,
        limit: Int,
        anchorTime: Long,
        direction: QueryDirectionEnum,
        vararg listener: ILiveChatService.ChatRoomHistoryListener?
    ) {
        runWithYxLoginCallbacks(
            QueryNormalChatMsgFromServerAction(
                message,
                anchorTime,
                limit,
                direction,
                this,
                listener
            ),
            QueryNormalChatMsgFromServerErrCallback(
                listener,
                message,
                direction
            ), "query_normal_chat_msg_server"
        )
    }

    /**
     * fromServer goes to the action, which picks the source; this method only supplies the login
     * wrapper and the error path.
     */
    override fun queryNormalChatMsgHistory(
        message: IMMessage,
        limit: Int,
        anchorTime: Long,
        direction: QueryDirectionEnum,
        fromServer: Boolean,
        vararg listener: ILiveChatService.ChatRoomHistoryListener?
    ) {
        runWithYxLoginCallbacks(
            QueryNormalChatMsgHistoryAction(
                anchorTime,
                direction,
                fromServer,
                this,
                message,
                limit,
                listener
            ),
            QueryNormalChatMsgHistoryErrCallback(
                listener,
                message,
                direction
            ), "query_normal_chat_msg_history"
        )
    }

    /**
     * Loads the last lastNum messages of a session. Login failure is reported through an error
     * callback that takes only the listeners and sessionId.
     */
    override fun queryNormalChatMsgLast(
        sessionId: String,
        type: SessionTypeEnum,
        lastNum: Int,
        fromServer: Boolean,
        vararg listener: ILiveChatService.ChatRoomHistoryListener?
    ) {
        runWithYxLoginCallbacks(
            QueryNormalChatMsgLastAction(
                sessionId,
                type,
                this,
                lastNum,
                fromServer,
                listener
            ),
            QueryNormalChatMsgLastErrCallback(
                listener,
                sessionId
            ), "query_normal_chat_msg_last"
        )
    }

    private fun setRemoteExtension(message: IMMessage, ext: Map<String, Any>?) {
        message.setRemoteExtension(ext)
    }

    /**
     * When login fails, the caller gets failCode with a null result, and no SDK enter call is
     * made.
     */
    override fun enterChatRoom(roomId: String, callback: ILiveChatService.ResultCallback?) {
        Logger.info(tag, "try enter chatRoom $roomId")
        runWithYxLogin(object : ChatCallback {
            override fun onResult(code: Int, result: Map<String, *>?) {
                if (code == ILiveChatService.ConversationResult.successCode()) {
                    doEnterChatRoom(roomId, callback)
                } else {
                    callback?.onResult(ILiveChatService.ConversationResult.failCode(), null)
                }
            }
        }, "enter_chat_room")
    }

    /**
     * robotContacts is passed to the action with the text. sendP2PText passes an empty list.
     */
    override fun sendConversationText(
        sessionId: String,
        type: SessionTypeEnum,
        text: String,
        robotContacts: List<ContactItem<Contact>>
    ) {
        runWithYxLogin(
            sendConversationTextAction(
                text,
                this,
                sessionId,
                type,
                robotContacts
            ), "send_conversation_txt"
        )
    }

    override fun sendCustomMessage(
        sessionId: String,
        type: SessionTypeEnum,
        customMsgData: CustomMsgData
    ) {
        runWithYxLogin(object : ChatCallback {
            override fun onResult(code: Int, result: Map<String, *>?) {
                if (code == ILiveChatService.ConversationResult.successCode()) {
                    // Makes this session current before the message is built, in the same order as
                    // sendConversationImage.
                    chatRoomController.setCurrentConversation(sessionId, type)

                    val msg: IMMessage = MessageBuilder.createCustomMessage(
                        sessionId,
                        type,
                        customAttachParser.parse(customMsgData.payload.toString())
                    )
                    // Draft status is set before the message is handed to the SDK. The two
                    // observer calls that follow feed the same object to listeners, first as a
                    // one-element list of new messages and then as a status update, so listeners
                    // see it arrive before they see it change.
                    msg.setStatus(MsgStatusEnum.draft)
                    // 消息入库
                    NIMClient.getService(MsgService::class.java).sendMessage(msg, false)
                    // 模拟收信
                    normalChatMsgObserver.getMsgNotifyObserver().onEvent(listOf(msg))
                    // 事件更新状态
                    normalChatMsgObserver.getMsgUpdateObserver().onEvent(msg)
                } else {
                    // Only a toast is shown on login failure; no message is built or stored.
                    ToastUtils.showIconToast("网络异常，请稍后重试")
                }
            }
        }, "send_conversation_custom")
    }

    override fun sendConversationImage(sessionId: String, type: SessionTypeEnum, imageFile: File) {
        runWithYxLogin(object : ChatCallback {
            override fun onResult(code: Int, result: Map<String, *>?) {
                if (code == ILiveChatService.ConversationResult.successCode()) {
                    chatRoomController.setCurrentConversation(sessionId, type)

                    val msg: IMMessage = MessageBuilder.createImageMessage(
                        sessionId,
                        type,
                        imageFile
                    )

                    // 检查图片是否被旋转过
                    val rotation = ImageUtils.getExifRotation(imageFile.absolutePath)
                    // The extension map is always attached, even when empty. An EXIF rotation of
                    // 90 gives {IMG_ROTATION alias: 90}, while 0 gives an empty map.
                    val remoteExt = HashMap<String, Any?>()
                    if (rotation != 0) {
                        remoteExt[ChatMessage.Ext.IMG_ROTATION.alias] = rotation
                    }
                    msg.setRemoteExtension(remoteExt)

                    // Follows the same draft, store, simulated-receive and status-update order as
                    // sendCustomMessage.
                    msg.setStatus(MsgStatusEnum.draft)
                    // 消息入库
                    NIMClient.getService(MsgService::class.java).sendMessage(msg, false)
                    // 模拟收信
                    normalChatMsgObserver.getMsgNotifyObserver().onEvent(listOf(msg))
                    // 事件更新状态
                    normalChatMsgObserver.getMsgUpdateObserver().onEvent(msg)
                } else {
                    ToastUtils.showIconToast("网络异常，请稍后重试")
                }
            }
        }, "send_conversation_txt")
    }

    /**
     * There is no error callback, so a failed login leaves the conversation unchanged and nothing
     * is reported.
     */
    override fun updateConversation(recentContact: RecentContact) {
        runWithYxLoginCallbacks(
            UpdateConversationAction(
                recentContact
            ), null, "update_conversation"
        )
    }

    /**
     * Null listeners are skipped, so either one can be added alone. The body matches
     * addConversationListeners.
     */
    override fun addNormalChatListeners(
        sessionId: String,
        listener: ILiveChatService.ChatRoomMessageListener?,
        updateListener: ILiveChatService.ChatMsgListener?
    ) {
        listener?.let {  normalChatMsgObserver.addRoomMessageListener(sessionId, listener) }
        updateListener?.let { normalChatMsgObserver.addMsgListener(sessionId, updateListener) }
    }

    override fun removeNormalChatListeners(
        sessionId: String,
        listener: ILiveChatService.ChatRoomMessageListener?,
        updateListener: ILiveChatService.ChatMsgListener?
    ) {
        listener?.let { normalChatMsgObserver.removeRoomMessageListener(sessionId, it) }
        updateListener?.let { normalChatMsgObserver.removeMsgListener(sessionId, it) }
    }

    override fun removeGroupNotificationListener(listener: ILiveChatService.GroupNotificationListener) {
        groupNotificationObserver.removeGroupNotificationListener(listener)
    }

    /**
     * The action is called with a result code, and each caller compares it with
     * ConversationResult.successCode() itself before doing any SDK work.
     */
    private fun runWithYxLogin(action: ChatCallback, logTag: String) {
        ServiceLocator.getService(IPluginLiveChat::class.java).loginYxAccount(action, logTag)
    }

    /**
     * The lambda form: action runs after a successful login, and errCallback, when not null, runs
     * otherwise.
     */
    private fun runWithYxLoginCallbacks(action: () -> Unit, errCallback: (() -> Unit)?, logTag: String) {
        ServiceLocator.getService(IPluginLiveChat::class.java).loginYxAccount(action, errCallback, logTag)
    }

    /**
     * The nick of the enter request is filled from UserInfoService.getSessionToken(). The SDK
     * call's result is handled by the callback built from the returned future, this service, the
     * room id and the caller's callback.
     */
    private fun doEnterChatRoom(roomId: String, callback: ILiveChatService.ResultCallback?) {
        val param = EnterChatRoomData(roomId)
        param.nick = ServiceLocator.getService(UserInfoService::class.java).getSessionToken()
        val loginInfo = NIMClient.getService(ChatRoomService::class.java).enterChatRoom(param)
        loginInfo.setCallback(enterChatRoomCallback(
            loginInfo,
            this,
            roomId,
            callback
        ))
    }

    override fun isInChatRoom(roomId: String): Boolean {
        return enteredChatRoomIds.contains(roomId)
    }

    /**
     * The controller leaves the room at once, before login. The SDK exit, the removal from
     * enteredChatRoomIds and the listener cleanup happen only after a successful login, so on
     * failure the room stays marked as entered.
     */
    override fun exitChatRoom(roomId: String) {
        Logger.info(tag, "try exit chatRoom $roomId")
        chatRoomController.leaveChatRoom(roomId)
        runWithYxLogin(object : ChatCallback {
            override fun onResult(code: Int, result: Map<String, *>?) {
                if (code == ILiveChatService.ConversationResult.successCode()) {
                    Logger.info(tag, "exit chatRoom $roomId success")
                    enteredChatRoomIds.remove(roomId)
                    NIMClient.getService(ChatRoomService::class.java).exitChatRoom(roomId)
                    chatRoomMsgObserver.removeAllListeners(roomId)
                }
            }
        }, "exit_chat_room")
    }

    override fun isJoinedTeam(teamId: String): Boolean {
        return joinedTeamIds.contains(teamId)
    }

    /**
     * The interface's default handling runs before the id is added locally.
     */
    override fun addJoinedTeam(teamId: String) {
        super.addJoinedTeam(teamId)
        joinedTeamIds.add(teamId)
    }

    /**
     * Does nothing unless the IM account is already logged in; it never starts a login itself.
     */
    fun refreshJoinedTeams() {
        if (!ServiceLocator.getService(IPluginLiveChat::class.java).hasLoginYxAccount()) {
            return
        }
        val callback = object : RequestCallback<MutableList<Team>> {
            // A non-null list replaces the set entirely. For example, {a, b} with a reply of [b,
            // c] becomes {b, c}. A null list, a failure or an exception leaves the set as it was.
            override fun onSuccess(teams: MutableList<Team>?) {
                teams?.let {
                    joinedTeamIds.clear()
                    joinedTeamIds.addAll(it.map { it.id })
                    Logger.info(tag, "refresh joined team success, $joinedTeamIds")
                }
            }

            override fun onFailed(code: Int) {
                Logger.warn(tag, "query my joined team failed, $code")
            }

            override fun onException(exception: Throwable?) {
                Logger.error(tag, exception)
            }
        }
        NIMClient.getService(TeamService::class.java).queryTeamList().setCallback(callback)
    }

    /**
     * Stores under the same key that getUnreadNoticeCount reads, then posts NoticeTimeEvent so
     * subscribers can recount.
     */
    override fun markNoticeTime(time: Long) {
        PreferenceHelper.putLong("last_notice_time", time)
        EventBuses.globalBus.post(NoticeTimeEvent())
    }

    override fun updateNotificationStatus(notice: SessionInfo, status: Int) {
        // The database write runs on the IO pool, keyed by the notice's timestamp. If chatCache is
        // null that write is skipped, but the mode is still set on the object and listeners are
        // still told on the main thread, as a one-element list.
        ThreadPool.instance.submitIo(Callable {
            chatCache?.markProcessedById(notice.getTimestamp(),status)
            notice.setMode(status)
            notice
        }, object : ThreadPool.MainThreadCallback<SessionInfo?> {
            override fun onResult(result: SessionInfo?) {
                result?.let { groupNotificationObserver.onNotificationUpdate(listOf(result)) }
            }
        })
    }

    override fun addGroupChangeListener(listener: ILiveChatService.GroupChangeListener) {
        groupChangeObserver.addGroupChangeListener(listener)
    }

    override fun removeGroupChangeListener(listener: ILiveChatService.GroupChangeListener) {
        groupChangeObserver.removeGroupChangeListener(listener)
    }

    /**
     * These listeners are keyed by teamId, unlike addGroupChangeListener, which registers for
     * every team.
     */
    override fun registerGroupListener(teamId: String, listener: ILiveChatService.LiveChatListener) {
        groupChangeObserver.addListener(teamId, listener)
    }

    override fun unregisterGroupListener(teamId: String, listener: ILiveChatService.LiveChatListener) {
        groupChangeObserver.removeListener(teamId, listener)
    }

    /**
     * Clearing and deleting wait for the login step, but the team id is removed from joinedTeamIds
     * at once, so isJoinedTeam is false before the conversation is gone.
     */
    override fun leaveTeamConversation(teamId: String) {
        clearConversation(teamId, SessionTypeEnum.Team)
        deleteConversation(teamId, SessionTypeEnum.Team)
        joinedTeamIds.remove(teamId)
    }

    /**
     * Team listeners are notified only when UserInfoService.isNameAvailable(account) returns true;
     * otherwise the change is ignored here.
     */
    override fun handleTeamMemberChange(teamId: String, account: String) {
        if (ServiceLocator.getService(UserInfoService::class.java).isNameAvailable(account)) {
            groupChangeObserver.notifyTeamChanged(teamId)
        }
    }

    override fun markMessagesRead(sessionId: String, type: SessionTypeEnum) {
        runWithYxLogin(
            markMessagesReadAction(
                sessionId,
                type
            ), "make_read"
        )
    }

    /**
     * A null or empty sessionId, or a null type, runs the reset action instead. For example, ("",
     * Team) and ("abc", null) both reset.
     */
    override fun markCurrentConversation(sessionId: String?, type: SessionTypeEnum?) {
        if (sessionId.isNullOrEmpty() || type == null) {
            runWithYxLoginCallbacks(
                markCurrentConversationReset, null, "make_current_conversation"
            )
            return
        }
        runWithYxLoginCallbacks(
            markCurrentConversationAction(
                sessionId,
                type
            ), null, "make_current_conversation"
        )
    }

    /**
     * The pending notices are read before they are marked, so the list holds exactly those that
     * were pending. Their mode is then updated in memory, and listeners are told only when that
     * list is non-null and non-empty.
     */
    override fun markNotificationsRead(sessionId: String, status: Int) {
        ThreadPool.instance.submitIo(Callable {
            val noticeList = chatCache?.getPendingNoticesByUuid(sessionId)
            chatCache?.markProcessedByUuid(sessionId, status)
            noticeList?.forEach { it.setMode(status) }
            noticeList
        }, object : ThreadPool.MainThreadCallback<List<SessionInfo>?> {
            override fun onResult(result: List<SessionInfo>?) {
                result?.let {
                    if (it.isNotEmpty()) {
                        groupNotificationObserver.onNotificationUpdate(it)
                    }
                }
            }
        })
    }

    override fun markAllRead() {
        runWithYxLoginCallbacks(
            markConversationAllReadAction, null, "make_all_read"
        )
    }

    /**
     * The caller's main-thread callback is used for both the query result and, through
     * queryGroupMemberListCallback, the login-failure path.
     */
    override fun queryGroupMemberList(
        teamId: String,
        callback: ThreadPool.MainThreadCallback<List<TeamMember>>
    ) {
        runWithYxLoginCallbacks(
            queryGroupMemberListAction(teamId, this, callback)
            , queryGroupMemberListCallback(callback), "query_group_member_list"
        )
    }

    /**
     * Removes the account's entry from the ContactApi registered under "account".
     */
    override fun saveAccountName(account: String, name: String) {
        ServiceLocator.getService("account", ContactApi::class.java).removeContact(account)
    }

    /**
     * Runs on the caller's thread. With no stored time the default is 0L, so every notice counted
     * by countNoticesSince(0) is included. While the cache is unset the count is 0.
     */
    override fun getUnreadNoticeCount(): Int {
        val lastTime = PreferenceHelper.getLong("last_notice_time", 0L)
        return chatCache?.countNoticesSince(lastTime) ?: 0
    }

    override fun observeUnreadNoticeCount(time: Long): Observable<Int> {
        // Nothing is read until subscription; the query then runs on the subscribing thread and
        // emits exactly one value before completing.
        return Observable.create { emitter ->
            emitter.onNext(chatCache?.countNoticesSince(time) ?: 0)
            emitter.onComplete()
        }
    }

    override fun observeMessagesByType(type: Int): Observable<List<SessionInfo>> {
        // Emits one list, which is empty when the cache is unset or the DAO returns null, then
        // completes.
        return Observable.create { emitter ->
            val notices = chatCache?.getNoticesLimit(type)
            emitter.onNext(notices ?: emptyList())
            emitter.onComplete()
        }
    }

    override fun addNotificationListener(listener: ILiveChatService.GroupNotificationListener) {
        groupNotificationObserver.addGroupNotificationListener(listener)
    }

    override fun sendChatRoomText(
        roomId: String,
        text: String,
        fromRobot: Boolean,
        robotPrizeLevel: Int,
        prizeId: Int,
        prizeCount: Int,
        highlight: Boolean,
    ) {
        // The action takes highlight before prizeCount, which is not the order of this method's
        // parameters.
        runWithYxLogin(
            sendChatRoomTextAction(
                text,
                this,
                roomId,
                fromRobot,
                robotPrizeLevel,
                prizeId,
                highlight,
                prizeCount
            ), "send_chatroom_txt"
        )
    }

    override fun sendChatRoomImage(
        roomId: String,
        imageFile: File,
        fromRobot: Boolean,
        robotPrizeLevel: Int,
        prizeId: Int,
        prizeCount: Int,
        highlight: Boolean,
    ) {
        // Here the action takes highlight right after fromRobot, before the prize arguments.
        runWithYxLogin(
            sendChatRoomImageAction(
                roomId,
                imageFile,
                this,
                fromRobot,
                highlight,
                robotPrizeLevel,
                prizeId,
                prizeCount
            ), "send_chatroom_img"
        )
    }

    /**
     * Each listener is removed only when given, the mirror of addChatRoomListeners.
     */
    override fun removeChatRoomListeners(
        chatRoomId: String,
        listener: ILiveChatService.ChatRoomMessageListener?,
        updateListener: ILiveChatService.ChatMsgListener?
    ) {
        listener?.let { chatRoomMsgObserver.removeChatRoomMsgListener(chatRoomId, listener) }
        updateListener?.let { chatRoomMsgObserver.removeChatRoomMsgUpdateListener(chatRoomId, updateListener) }
    }

    /**
     * Returns the single controller instance, the same one clearCaches clears and the send methods
     * mark as current.
     */
    override fun getChatRoomManager(): ChatRoomController {
        return chatRoomController
    }

    override fun queryChatMessages(time: Long, limit: Int): Observable<List<SessionInfo>> {
        return Observable.create { emitter ->
            val notices = if (time == 0L) {
                chatCache?.getRecentNotices(limit)
            } else {
                chatCache?.getNoticesBefore(time, limit)
            }
            emitter.onNext(notices ?: emptyList())
            emitter.onComplete()
        }
    }

    /**
     * Here direction is a Long, passed to the action as given.
     */
    override fun queryConversationHistory(
        anchorTime: Long,
        direction: Long,
        limit: Int,
        callback: ILiveChatService.ResultCallback?
    ) {
        runWithYxLoginCallbacks(
            queryConversationHistoryAction(
                anchorTime,
                direction,
                limit,
                this,
                callback
            )
            , queryConversationHistoryCallback(callback), "query_conversation_history"
        )
    }

    /**
     * The caller's callback serves both the result and, through
     * QueryRecentConversationErrCallback, a login failure.
     */
    override fun queryRecentConversation(
        sessionId: String,
        type: SessionTypeEnum,
        callback: ILiveChatService.ResultCallback?
    ) {
        runWithYxLoginCallbacks(
            QueryRecentConversationAction(
                sessionId,
                type,
                callback
            ), QueryRecentConversationErrCallback(callback), "query_recent_conversation"
        )
    }

    /**
     * Uses the ChatCallback form, so there is no separate error callback; the action gets the
     * login result code itself.
     */
    override fun queryRecentConversations(limit: Int, callback: ILiveChatService.ResultCallback?) {
        runWithYxLogin(
            queryRecentConversationsAction(
                limit,
                callback,
                this
            ), "query_recent_conversations"
        )
    }

    /**
     * Returns 0 without the IM login and never starts one. Otherwise it reads the SDK's total
     * unread count directly.
     */
    override fun getConversationTotalUnreadCount(): Int {
        if (!ServiceLocator.getService(IPluginLiveChat::class.java).hasLoginYxAccount()) {
            Logger.debug(tag, "getConversationTotalUnreadCount, has not login yunXin!")
            return 0
        }
        return NIMClient.getService(MsgService::class.java).totalUnreadCount
    }

    /**
     * No error callback, so nothing is cleared or reported if login fails.
     */
    override fun clearConversation(sessionId: String, type: SessionTypeEnum) {
        runWithYxLoginCallbacks(
            clearConversationAction(sessionId, type, this),
            null,
            "clear_conversation"
        )
    }

    /**
     * Like clearConversation, the removal waits for the login step and is silent on failure.
     */
    override fun deleteConversation(sessionId: String, type: SessionTypeEnum) {
        runWithYxLoginCallbacks(
            deleteConversationAction(sessionId, type),
            null,
            "delete_conversation"
        )
    }

    override fun addChatRoomListeners(
        chatRoomId: String,
        listener: ILiveChatService.ChatRoomMessageListener?,
        updateListener: ILiveChatService.ChatMsgListener?
    ) {
        listener?.let { chatRoomMsgObserver.addChatRoomMsgListener(chatRoomId, listener) }
        updateListener?.let { chatRoomMsgObserver.addChatRoomMsgUpdateListener(chatRoomId, updateListener) }
    }

    override fun addConversationListeners(
        sessionId: String,
        messageListener: ILiveChatService.ChatRoomMessageListener?,
        messageUpdateListener: ILiveChatService.ChatMsgListener?
    ) {
        messageListener?.let { normalChatMsgObserver.addRoomMessageListener(sessionId, messageListener) }
        messageUpdateListener?.let { normalChatMsgObserver.addMsgListener(sessionId, messageUpdateListener) }
    }

    override fun addConversationListener(listener: ILiveChatService.ConversationListener) {
        conversationObserver.addListener(listener)
    }

    override fun removeConversationListener(listener: ILiveChatService.ConversationListener) {
        conversationObserver.removeListener(listener)
    }

    /**
     * A group with a null tid is sent to an empty session id. The toast is shown as soon as
     * sendConversationImage returns, without waiting for the login or the send.
     */
    override fun shareImageToGroup(activity: Activity, path: String) {
        showGroupListDialog(activity, object : ParamCallback<GroupInfo> {
            override fun call(result: GroupInfo) {
                val tid = result.tid
                sendConversationImage(tid ?: "", SessionTypeEnum.Team, File(path))
                ToastUtils.showErrorToastRes(LiveChatStrings.shareImageToast)
            }
        })
    }

    /**
     * The dialog's listener comes from groupListListener, which wraps callback for the group the
     * user picks.
     */
    private fun showGroupListDialog(activity: Activity, callback: ParamCallback<GroupInfo>) {
        with(GroupListActionDialog.Builder(activity)) {
            title = getResString(LiveChatStrings.groupListTitle)
            hint = getResString(LiveChatStrings.groupListHint)
            listener = groupListListener(callback)
            show()
        }
    }

    /**
     * P2P sends reuse the conversation paths with SessionTypeEnum.P2P; the text form passes no
     * robot contacts.
     */
    override fun sendP2PText(uid: String, text: String) {
        sendConversationText(uid, SessionTypeEnum.P2P, text, emptyList())
    }

    override fun sendP2PImage(uid: String, imageFile: File) {
        sendConversationImage(uid, SessionTypeEnum.P2P, imageFile)
    }

    override fun sendP2PCustomMessage(uid: String, customMsgData: CustomMsgData) {
        sendCustomMessage(uid, SessionTypeEnum.P2P, customMsgData)
    }

    /**
     * Starts the IM login with no callback, so nothing runs on completion here.
     */
    override fun bindAccount(account: IAccountService) {
        ServiceLocator.getService(IPluginLiveChat::class.java).loginYxAccount(null as ChatCallback?, "bind_account")
    }

    /** Runs once the IM login is in, so the count is the account's own. */
    override fun syncAccount(account: IAccountService) {
        runWithYxLoginCallbacks({
            account.getUserInfoViewModel().unreadCount.postValue(getConversationTotalUnreadCount()
                + ServiceLocator.getService("account", UnreadBadgeService::class.java).getUnreadCount()) // and the notices'
        }, null, "sync_account")
    }

    /**
     * Only logs out of the IM account; clearCaches is not called here.
     */
    override fun unbindAccount(account: IAccountService) {
        ServiceLocator.getService(IPluginLiveChat::class.java).logoutYxAccount()
    }

    /**
     * May return null while the cache database is closed or being upgraded.
     */
    fun getChatCacheValue() = chatCache

    /**
     * Uses the same status-update path the send methods use after storing a draft.
     */
    fun dispatchMessageEvent(message: IMMessage) {
        normalChatMsgObserver.getMsgUpdateObserver().onEvent(message)
    }

    companion object {
        /** The history action's way to the private server query. */
        fun queryNormalChatMsgFromServerFor(
            service: LiveChatService,
            message: IMMessage,
            limit: Int,
            anchorTime: Long,
            direction: QueryDirectionEnum,
            vararg listener: ILiveChatService.ChatRoomHistoryListener?
        ) = service.queryNormalChatMsgFromServer(message, limit, anchorTime, direction, *listener)
    }
}
