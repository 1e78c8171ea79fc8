/*
 * Keeps the message list of one chat session in step with the live-chat service and handles paging
 * in both directions. attach registers this object for incoming and updated messages and reads the
 * last-read message id from the conversation record; detach unregisters it and writes the newest
 * listed message back as last read. loadMore fills the first page, refresh prepends older history,
 * and loadMoreForItem and loadMessagesByTime fetch newer messages into gaps. Every load path
 * applies the optional msgFilter, converts messages to items, drops items already in the list, and
 * uses isLoading, isLoadingMoreItem and pendingTimeLoads to keep overlapping requests apart.
 */
package com.netease.android.cloudgame.plugin.livechat.presenter

import androidx.lifecycle.LifecycleOwner
import app.res2.ServiceLocator
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatHelper
import com.netease.android.cloudgame.plugin.livechat.adapter.ChatMsgListAdapter
import com.netease.android.cloudgame.plugin.livechat.item.ChatMsgItem
import com.netease.android.cloudgame.plugin.livechat.model.Conversation
import com.netease.android.cloudgame.presenter.RefreshLoadListDataPresenter
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import logging.Logger

/**
 * The list is ordered oldest first: refresh anchors on items.first() for older history, while
 * getLastMessageTime and detach read items.last() as the newest message.
 */
class ChatMsgListPresenter(
    private val sessionId: String,
    private val sessionType: SessionTypeEnum,
    adapter: ChatMsgListAdapter
) : RefreshLoadListDataPresenter<ChatMsgItem>(adapter), ILiveChatService.ChatRoomMessageListener,
    ILiveChatService.ChatMsgListener {
    /**
     * Set by loadMore and refresh and cleared in their callbacks; while true, refresh returns
     * without querying.
     */
    private var isLoading = false
    /**
     * Lets only one loadMoreForItem request run at a time; cleared when its result arrives.
     */
    private var isLoadingMoreItem = false
    /**
     * Counts loadMessagesByTime requests still waiting for a result; refresh does no query while
     * this is above zero.
     */
    private var pendingTimeLoads = 0
    /**
     * Read from the conversation extension in attach and used by updateItemFlags to mark that
     * message in the list.
     */
    private var lastReadMsgId: String? = null
    private var recentContact: RecentContact? = null
    /**
     * When set, any message for which this returns false is dropped in every load path and in
     * onReceiveMessage.
     */
    private var msgFilter: ((IMMessage) -> Boolean)? = null
    private var recentContactCallback: ((RecentContact) -> Unit)? = null
    private val tag = "ChatMsgListPresenter"
    private val pageSize = 20

    /**
     * The same object is registered as both the chat room and the normal message listener, so
     * detach must pass it twice to remove both.
     */
    override fun attach(owner: LifecycleOwner) {
        super.attach(owner)
        ServiceLocator.get("livechat", ILiveChatService::class.java).addNormalChatListeners(sessionId, this, this)
        ServiceLocator.get("livechat", ILiveChatService::class.java).queryRecentConversation(
            sessionId,
            sessionType,
            object : ILiveChatService.ResultCallback {
                override fun onResult(code: Int, contactMap: Map<String, *>?) {
                    Logger.i(tag, "on attach queryRecentConversation")
                    val resultKey = ILiveChatService.ResultKeys.INSTANCE
                    // Anything other than the success code or a null map leaves recentContact and
                    // lastReadMsgId unchanged, so detach will then not write a last-read id.
                    if (code == resultKey.successCode && contactMap != null) {
                        recentContact = contactMap[resultKey.recentContactKey] as? RecentContact
                        recentContact?.let {
                            // The callback fires only if setRecentContactCallback was called
                            // before this result arrives.
                            getRecentContactCallback()?.invoke(it)
                            val extension = it.extension
                            if (extension != null) {
                                lastReadMsgId =
                                    extension[Conversation.Ext.KEY_LAST_READ_MSG_ID.alias] as? String
                                Logger.i(tag, "query last read msg $lastReadMsgId")
                            }
                        }
                    }
                }

            })
    }

    /**
     * Item identity and content equality both come down to equal, non-empty message uuids.
     */
    override fun isItemSame(item1: ChatMsgItem, item2: ChatMsgItem): Boolean {
        return isContentSame(item1, item2)
    }

    override fun isContentSame(item1: ChatMsgItem, item2: ChatMsgItem): Boolean {
        return equalsNonEmpty(item1?.message?.uuid, item2?.message?.uuid)
    }

    /**
     * Flags are recomputed on the full new list before the base class handles it, because time and
     * last-read marks depend on neighbouring items.
     */
    override fun onChanged(items: List<ChatMsgItem>?) {
        updateItemFlags(items)
        super.onChanged(items)
    }

    override fun detach() {
        super.detach()
        ServiceLocator.get("livechat", ILiveChatService::class.java).removeNormalChatListeners(sessionId, this, this)
        // Nothing is saved when the contact was never loaded or the list is empty; otherwise the
        // newest item's uuid replaces the stored last-read id, creating the extension map if it is
        // missing.
        recentContact?.let {
            if (size > 0) {
                val extension = it.extension ?: HashMap()
                extension[Conversation.Ext.KEY_LAST_READ_MSG_ID.alias] = items.last().message.uuid
                it.extension = extension
                Logger.i(
                    tag,
                    "update last read msg ${extension[Conversation.Ext.KEY_LAST_READ_MSG_ID.alias]}"
                )
                ServiceLocator.get("livechat", ILiveChatService::class.java).updateConversation(it)
            }
        }
    }

    /**
     * Loads the first page. The flag passed here is false, while loadFirstPage passes true and
     * logs its result as coming from the server.
     */
    override fun loadMore() {
        super.loadMore()
        Logger.i(tag, "loadMore")
        isLoading = true
        ServiceLocator.get("livechat", ILiveChatService::class.java).queryNormalChatMsgLast(
            sessionId, sessionType, pageSize, false,
            object : ILiveChatService.ChatRoomHistoryListener {
                override fun onMessagesLoaded(
                    contactId: String,
                    queryDirection: QueryDirectionEnum,
                    msgs: List<IMMessage>
                ) {
                    Logger.i(
                        tag,
                        "first page load from local, contactId $contactId, msg size ${msgs.size}"
                    )
                    val pageMsgs = msgFilter?.let {
                        msgs.filter(it)
                    } ?: msgs
                    val chatMsgs =
                        pageMsgs.mapNotNull { msg -> LiveChatHelper.createMsgItem(msg) }
                    val size = chatMsgs.size
                    // The size is counted after filtering and conversion, so filtered-out messages
                    // can push a full local page into the server top-up branch.
                    if (size >= pageSize) {
                        val pageItems = chatMsgs.filter { chatMsg -> !items.contains(chatMsg) }
                        appendPage(pageItems)
                        isLoading = false
                    } else if (size > 0) {
                        // chatMsgs.first() is the oldest local message and serves as the anchor
                        // for older server history.
                        val last = chatMsgs.first().message
                        // Example with pageSize 20: 8 usable local items give lastLimit (20 - 8) *
                        // 2 = 24 older messages requested.
                        val lastLimit = (pageSize - size) * 2
                        // 本地消息不够 2*（页大小-已获取）的时候向服务器请求
                        ServiceLocator.get("livechat", ILiveChatService::class.java).queryNormalChatMsgHistory(
                            last, lastLimit, 0, QueryDirectionEnum.QUERY_OLD,
                            true, object : ILiveChatService.ChatRoomHistoryListener {
                                override fun onMessagesLoaded(
                                    contactId: String,
                                    queryDirection: QueryDirectionEnum,
                                    msgs: List<IMMessage>
                                ) {
                                    Logger.i(
                                        tag,
                                        "first page refresh from server, contactId $contactId, msg size ${msgs.size}"
                                    )
                                    val pageMsgs = msgFilter?.let {
                                        msgs.filter(it)
                                    } ?: msgs
                                    val lastLimitChatMsgs =
                                        pageMsgs.mapNotNull { msg -> LiveChatHelper.createMsgItem(msg) }

                                    // Older server items go first, then local ones; if there are
                                    // more than pageSize, only the newest pageSize are kept, e.g.
                                    // 24 + 8 = 32 items keep indices 12 to 31.
                                    val combineMsgs = lastLimitChatMsgs + chatMsgs
                                    val pageMsgs2 = if (combineMsgs.size > pageSize) {
                                        combineMsgs.subList(
                                            combineMsgs.size - pageSize,
                                            combineMsgs.size
                                        )
                                    } else combineMsgs
                                    val pageItems =
                                        pageMsgs2.filter { chatMsg -> !items.contains(chatMsg) }
                                    appendPage(pageItems)
                                    isLoading = false
                                }
                            })
                    } else {
                        // No usable local messages at all, so the page is requested through
                        // loadFirstPage, which clears isLoading itself.
                        loadFirstPage()
                    }
                }
            })
    }

    override fun refresh() {
        super.refresh()
        Logger.i(tag, "refresh, isLoading $isLoading")
        if (isLoading) {
            return
        }
        // With an empty list there is no anchor, and during a time load the list is still being
        // changed, so an empty result is handed to insertData at position 0 instead of querying.
        if (size == 0 || pendingTimeLoads > 0) {
            insertData(emptyList(), 0)
            return
        }
        isLoading = true
        // The oldest listed message is the anchor; older messages come back and are inserted at
        // the top.
        val last = items.first().message
        ServiceLocator.get("livechat", ILiveChatService::class.java).queryNormalChatMsgHistory(
            last, pageSize, 0, QueryDirectionEnum.QUERY_OLD,
            true, object : ILiveChatService.ChatRoomHistoryListener {
                override fun onMessagesLoaded(
                    contactId: String,
                    queryDirection: QueryDirectionEnum,
                    msgs: List<IMMessage>
                ) {
                    Logger.i(
                        tag,
                        "refresh from server, contactId $contactId, msg size ${msgs.size}"
                    )
                    // An empty server result falls back to refreshFromLocal with the same anchor,
                    // which clears isLoading there. A non-empty result whose messages are all
                    // filtered out still inserts an empty list.
                    if (msgs.isNotEmpty()) {
                        val pageMsgs = msgFilter?.let {
                            msgs.filter(it)
                        } ?: msgs
                        val chatMsgs =
                            pageMsgs.mapNotNull { msg -> LiveChatHelper.createMsgItem(msg) }
                        val pageItems =
                            chatMsgs.filter { chatMsg -> !items.contains(chatMsg) }
                        isLoading = false
                        insertData(pageItems, 0)
                    } else {
                        refreshFromLocal(last)
                    }
                }
            })
    }

    /**
     * Returns the time of the newest listed message, or null when the list is empty.
     */
    fun getLastMessageTime(): Long? {
        return if (items.isEmpty()) {
            null
        } else {
            items.last().message.time
        }
    }

    fun getRecentContactCallback(): ((RecentContact) -> Unit)? {
        return recentContactCallback
    }

    private fun updateItemFlags(list: List<ChatMsgItem>?) {
        if (list == null) {
            return
        }
        // Starting at 0 means the first item's time is compared against 0; each later item is
        // compared with the one before it.
        var lastTime = 0L
        list.forEachIndexed { index, item ->
            item.isTimeVisible = !TimeUtils.isSameTime(item.message.time, lastTime)
            lastTime = item.message.time
            // 标记上次已读的消息（首尾两条除外）
            item.isNameVisible =
                index != 0 && index != list.size - 1 && equalsNonEmpty(item.message.uuid, lastReadMsgId)
        }
    }

    /**
     * Fetches messages newer than the given item, up to the next newer item already listed, and
     * inserts them right after it.
     */
    fun loadMoreForItem(item: ChatMsgItem) {
        Logger.i(tag, "item load more, id:${item.msgId}, state:$isLoadingMoreItem")
        if (isLoadingMoreItem) {
            return
        }
        isLoadingMoreItem = true

        val anchor = item.message

        // 列表中第一条比锚点新的消息
        val message =
            items.firstOrNull { it.message.time > anchor.time }
        // Example: anchor time 1000 and first newer listed item at 1500 give to = 1501. With no
        // newer item, 0 is passed.
        var to = message?.message?.time ?: 0L
        if (to > 0) {
            to += 1L
        }

        ServiceLocator.get("livechat", ILiveChatService::class.java).queryNormalChatMsgHistory(
            anchor, pageSize, to, QueryDirectionEnum.QUERY_NEW,
            true, object : ILiveChatService.ChatRoomHistoryListener {
                override fun onMessagesLoaded(
                    contactId: String,
                    queryDirection: QueryDirectionEnum,
                    msgs: List<IMMessage>
                ) {
                    Logger.i(
                        tag,
                        "item load more, from ${anchor.time}, to $to, contactId $contactId, msg size ${msgs.size}"
                    )
                    // The guard and highlight are cleared before any early return, so an empty
                    // result still ends the request and removes the highlight.
                    isLoadingMoreItem = false
                    item.isHighlighted = false
                    // The anchor's position is looked up again because the list may have changed
                    // while the request was pending.
                    val anchorPos =
                        items.indexOfFirst { equalsNonEmpty(it.msgId, item.msgId) }
                    if (anchorPos > -1) {
                        items[anchorPos].isHighlighted = false
                        adapter.notifyItemChanged(anchorPos)
                    }
                    val pageMsgs = msgFilter?.let {
                        msgs.filter(it)
                    } ?: msgs
                    val pageItems =
                        pageMsgs.mapNotNull { msg -> LiveChatHelper.createMsgItem(msg) }
                    if (pageItems.isEmpty()) {
                        return
                    }

                    val filterPageItems = pageItems.filter { chatMsg ->
                        !items.contains(chatMsg)
                    }
                    if (filterPageItems.isNotEmpty()) {
                        val lastItem = filterPageItems.last()
                        // The newest inserted item is highlighted only when it is also the newest
                        // fetched item, meaning the fetch did not reach messages already in the
                        // list.
                        lastItem.isHighlighted = lastItem === pageItems.last()
                        val newPos =
                            items.indexOfFirst { equalsNonEmpty(it.msgId, item.msgId) }
                        // Insertion goes after the anchor if it is still present; otherwise before
                        // the first item newer than the earliest new item, or at the end when none
                        // is newer.
                        var index = if (newPos > -1) {
                            newPos + 1
                        } else {
                            // 锚点消息已不在列表中时，插到第一条比新消息更新的消息之前
                            val first = filterPageItems.first()
                            val smallestIndex =
                                items.indexOfFirst { it.message.time > first.message.time }
                            if (smallestIndex > -1) {
                                smallestIndex
                            } else {
                                items.size
                            }
                        }
                        // A copy with the new items is passed to setData instead of changing items
                        // in place.
                        val newItems = ArrayList(items)
                        newItems.addAll(index, filterPageItems)
                        setData(newItems)
                    }
                }
            })
    }

    /**
     * Inserts messages from the given time up to the next newer listed item and reports the
     * inserted items, or an empty list, to callback.
     */
    fun loadMessagesByTime(time: Long, callback: ((apiItems: List<ChatMsgItem>) -> Unit)?) {
        // Decremented in the result callback; until then refresh does not query.
        pendingTimeLoads++
        // 以 time - 1 的空消息作为查询锚点
        val anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, time - 1)
        val message = items.firstOrNull { it.message.time > time }
        // Same bound as in loadMoreForItem: time of the first listed item newer than time, plus 1,
        // or 0 when there is none.
        var to = message?.message?.time ?: 0L
        if (to > 0) {
            to += 1L
        }
        ServiceLocator.get("livechat", ILiveChatService::class.java).queryNormalChatMsgHistory(anchor, pageSize, to,
            QueryDirectionEnum.QUERY_NEW, true,
            object : ILiveChatService.ChatRoomHistoryListener {
                override fun onMessagesLoaded(
                    contactId: String,
                    queryDirection: QueryDirectionEnum,
                    msgs: List<IMMessage>
                ) {
                    Logger.i(
                        tag,
                        "load by time, from ${anchor.time}, to $to, contactId $contactId, msg size ${msgs.size}"
                    )
                    pendingTimeLoads--
                    var pageItems = listOf<ChatMsgItem>()
                    if (msgs.isNotEmpty()) {
                        val pageMsgs = msgFilter?.let {
                            msgs.filter(it)
                        } ?: msgs
                        val chatMsgs =
                            pageMsgs.mapNotNull { msg -> LiveChatHelper.createMsgItem(msg) }
                        val msgItems =
                            chatMsgs.filter { chatMsg -> !items.contains(chatMsg) }
                        if (msgItems.isNotEmpty()) {
                            val lastItem = msgItems.last()
                            // As in loadMoreForItem, the highlight shows that the newest fetched
                            // message was not already listed.
                            lastItem.isHighlighted = lastItem === chatMsgs.last()
                            val first = msgItems.first()
                            // Position is found by time: before the first listed item newer than
                            // the earliest new item, or at the end when there is none.
                            val index =
                                items.indexOfFirst { it.message.time > first.message.time }
                            val smallestIndex = if (index > -1) {
                                index
                            } else {
                                items.size
                            }
                            val newItems = ArrayList(items)
                            newItems.addAll(smallestIndex, msgItems)
                            setData(newItems)
                        }
                        pageItems = msgItems
                    }
                    // Called even when nothing was inserted, with an empty list for an empty or
                    // fully duplicate result.
                    callback?.invoke(pageItems)
                }
            })
    }

    fun clearItems() {
        setData(emptyList())
    }

    /**
     * Affects only later loads and incoming messages; items already in the list are not filtered
     * again.
     */
    fun setMsgFilterType(type: LiveChatHelper.MsgFilterType) {
        msgFilter = LiveChatHelper.MsgFilterType.getPredicate(type)
    }

    fun setRecentContactCallback(reset: ((RecentContact) -> Unit)?) {
        recentContactCallback = reset
    }

    /**
     * Incoming messages that the filter rejects, or that createMsgItem turns into null, are
     * dropped. Others go to appendPage one at a time without a duplicate check.
     */
    override fun onReceiveMessage(contactId: String, account: String, msg: IMMessage) {
        Logger.i(tag, "notify msg, contactId $contactId, account $account")
        if (msgFilter != null) {
            if (msgFilter?.invoke(msg) == false) {
                return
            }
        }
        LiveChatHelper.createMsgItem(msg)?.let {
            appendPage(listOf(it))
        }
    }

    /**
     * Only an item already in the list is updated; its message is replaced and the adapter is told
     * about the change by position and uuid.
     */
    override fun onMessageUpdated(contactId: String, newMsg: IMMessage) {
        val pos = items.indexOfFirst { it.message.uuid == newMsg.uuid }
        Logger.i(
            tag,
            "msg updated, contactId: $contactId, msg: ${newMsg.uuid}, index: $pos"
        )
        if (pos >= 0) {
            items[pos].message = newMsg
            adapter.notifyItemContentChanged(pos, newMsg.uuid)
        }
    }

    /**
     * Used by loadMore when no usable local items exist; it clears isLoading for that path.
     */
    private fun loadFirstPage() {
        ServiceLocator.get("livechat", ILiveChatService::class.java).queryNormalChatMsgLast(
            sessionId, sessionType, pageSize, true,
            object : ILiveChatService.ChatRoomHistoryListener {
                override fun onMessagesLoaded(
                    contactId: String,
                    queryDirection: QueryDirectionEnum,
                    msgs: List<IMMessage>
                ) {
                    Logger.i(
                        tag,
                        "first page load from server, contactId $contactId, msg size ${msgs.size}"
                    )
                    val pageMsgs = msgFilter?.let {
                        msgs.filter(it)
                    } ?: msgs
                    val chatMsgs =
                        pageMsgs.mapNotNull { msg -> LiveChatHelper.createMsgItem(msg) }
                    val msgItems =
                        chatMsgs.filter { chatMsg -> !items.contains(chatMsg) }
                    appendPage(msgItems)
                    isLoading = false
                }
            })
    }

    /**
     * Used by refresh when the server returns nothing; the anchor is the same oldest message and
     * the flag is false this time.
     */
    private fun refreshFromLocal(anchor: IMMessage) {
        ServiceLocator.get("livechat", ILiveChatService::class.java).queryNormalChatMsgHistory(
            anchor, pageSize, 0L, QueryDirectionEnum.QUERY_OLD,
            false, object : ILiveChatService.ChatRoomHistoryListener {
                override fun onMessagesLoaded(
                    contactId: String,
                    queryDirection: QueryDirectionEnum,
                    msgs: List<IMMessage>
                ) {
                    Logger.i(
                        tag,
                        "refresh from local, contactId $contactId, msg size ${msgs.size}"
                    )
                    // isLoading is cleared before the result is processed, so it is reset even
                    // when every message is filtered out.
                    isLoading = false
                    val pageMsgs = msgFilter?.let {
                        msgs.filter(it)
                    } ?: msgs
                    val chatMsgs =
                        pageMsgs.mapNotNull { msg -> LiveChatHelper.createMsgItem(msg) }
                    val pageItems =
                        chatMsgs.filter { chatMsg -> !items.contains(chatMsg) }
                    insertData(pageItems, 0)
                }
            })
    }
}
