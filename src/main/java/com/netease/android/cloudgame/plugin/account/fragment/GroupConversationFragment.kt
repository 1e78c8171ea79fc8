/*
 * Shows the user's group conversations in a pull-to-refresh list, with an optional create-group
 * entry and a group-notice entry above them. Loading starts in onFirstVisible, which builds the
 * presenter and calls loadFirstPage. That reads the unread notice count, queries recent
 * conversations and merges them into the presenter's items, then chains loadMore, which pages
 * older history by time. Chat-service listeners and global bus events keep the list current
 * afterward: deletions remove single entries, conversation changes reload the first page, and
 * member-limit or notice events add or remove the header entries. List edits copy presenter.items,
 * change the copy and hand it back through setData.
 */
package com.netease.android.cloudgame.plugin.account.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import account.binding.RefreshListBinding
import livechat.LiveChatDataService
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.adapter.GroupConversationAdapter
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.LiveChatStrings
import com.netease.android.cloudgame.plugin.livechat.data.GroupInfo
import com.netease.android.cloudgame.plugin.livechat.model.Conversation
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getResString
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import chatevent.SongListChangedEvent
import groupevent.GroupDismissedEvent
import tips.MsgTipHelper
import item.ItemData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import livechat.LiveChatGroupService
import logging.Logger
import events.NoticeTimeEvent
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.account.model.SessionInfo
import app.toast.ToastUtils
import app.contract.UserInfoService
import app.account.login.CounterViewModel
import java.util.ArrayList

// Item types: 1 = create-group entry, 2 = group notice entry, 3 = group conversation
class GroupConversationFragment : LazyFragment(), ILiveChatService.GroupNotificationListener,
    ILiveChatService.ConversationListener, ILiveChatService.GroupChangeListener {

    /**
     * Built in onFirstVisible and detached in onDestroyView. It is null before the first visible
     * dispatch, so most list helpers return early when it is null.
     */
    private var presenter: RecyclerRefreshLoadStatePresenter<ItemData>? = null
    private val logTag = "GroupConversationFragment"
    private lateinit var viewBinding: RefreshListBinding
    /**
     * Shared with the host activity. retryCount receives the unread group notice count each time
     * that count is read.
     */
    private val viewModel: CounterViewModel by activityViewModels()

    /**
     * Set only by loadMore and cleared by both query callbacks. While it is true, loadFirstPage
     * and loadMore both return without querying.
     */
    private var isLoading = false

    /**
     * Orders list entries by type first, so lower types come first. For example, a type 1 entry
     * against a type 3 entry returns -1, putting the create entry at the top. Entries of equal
     * type are compared by conversation time only when the type is outside 0 to 2. Null arguments
     * compare as equal.
     */
    class ConversationOrderComparator : Comparator<ItemData> {
        override fun compare(c0: ItemData?, c1: ItemData?): Int {
            return if (c0 != null && c1 != null) {
                if (c0.type != c1.type) {
                    // Equal types never reach this branch, so the comparison is strict and returns
                    // 1 only when c0's type is greater.
                    if (c0.type >= c1.type) 1 else -1
                } else if (c0.type != 0 && c0.type != 1 && c0.type != 2) {
                    val a0 = c0.data as Conversation
                    val a1 = c1.data as Conversation

                    // 降序
                    when {
                        // With times 500 and 300, c0 gets -1 and sorts ahead; equal times return
                        // 0.
                        a0.time == a1.time -> 0
                        a0.time > a1.time -> -1
                        else -> 1
                    }
                } else {
                    0
                }
            } else {
                0
            }
        }
    }

    private fun onConversationLongClick(v: View): Boolean {
        // The adapter stores the Conversation in the clicked view's tag. Views without one are
        // ignored, but the long click is still consumed.
        if (v.tag != null && v.tag is Conversation) {
            val conversation = v.tag as Conversation
            val contactId = conversation.contactId
            Logger.debug(logTag, "long click group conversation $contactId")
            // A confirmation dialog is shown only for a non-empty contact id. Deletion happens
            // only after the user confirms.
            if (contactId.isNotEmpty()) {
                DialogHelper.createConfirmDialog(
                    requireActivity(),
                    AccountStrings.warm_tips_text,
                    AccountStrings.explore_delete_session,
                    {
                        deleteConversation(contactId, conversation, it)
                    }, null
                ).show()
            }
        }
        return true
    }

    private fun deleteConversation(contactId: String, conversation: Conversation, v: View) {
        // Only asks the chat service to delete. The list entry is removed later, in
        // onConversationDeleted, when the service reports the deletion.
        ServiceLocator.getService("livechat", ILiveChatService::class.java)
            .deleteConversation(contactId, conversation.sessionType)
    }

    override fun onConversationDeleted(contact: RecentContact?) {
        super.onConversationDeleted(contact)
        Logger.info(logTag, "onConversationDeleted, ${contact?.contactId}")
        // Only team sessions belong in this list. refreshHeader runs after the removal so the
        // empty layout appears once the last conversation is gone.
        if (contact != null && contact.sessionType == SessionTypeEnum.Team) {
            removeConversation(contact.contactId)
            refreshHeader()
        }
    }

    /**
     * Works on a copy of the items and removes at most the first conversation entry whose
     * contactId matches. setData is called even when nothing matched. An empty id returns before
     * touching the list.
     */
    private fun removeConversation(contactId: String) {
        if (TextUtils.isEmpty(contactId)) {
            return
        }

        presenter?.let {
            val listData = ArrayList(it.items)

            val iterator = listData.listIterator()
            while (iterator.hasNext()) {
                val itemData = iterator.next()
                // Header entries carry no Conversation, so they are skipped before the cast below.
                if (itemData.type != 3) {
                    continue
                }

                val conversation = itemData.data as Conversation
                if (conversation.contactId == contactId) {
                    iterator.remove()
                    break
                }
            }

            it.setData(listData)
        }
    }

    /**
     * Keeps a single create entry at index 0 when hasCreateView is true, and removes every create
     * entry otherwise. setData is called only when the list actually changed, so repeated calls
     * with the same flag do nothing.
     */
    private fun refreshCreateView(hasCreateView: Boolean) {
        val p = presenter ?: return

        if (hasCreateView) {
            val item = p.items.firstOrNull { itemData ->
                itemData.type == 1
            }
            if (item == null) {
                val listData = p.items.toMutableList()
                listData.add(0, ItemData(1, null))
                p.setData(listData)
            }
        } else {
            val listData = p.items.toMutableList()
            val removed = listData.removeAll { itemData ->
                itemData.type == 1
            }
            if (removed) {
                p.setData(listData)
            }
        }
    }

    private fun fetchMemberLimit() {
        val groupService = ServiceLocator.getService("livechat", LiveChatGroupService::class.java)
        // The limit arrives asynchronously. The stored value and the create entry are updated only
        // when the response callback fires.
        groupService.getGroupMemberLimit(SimpleHttp.ResponseCallback { memberLimit ->
            saveMemberLimit(memberLimit)
        })
    }

    /**
     * Persists the limit for readMemberLimit, then shows the create entry only for a positive
     * limit. For example, 0 removes it and 50 adds it.
     */
    private fun saveMemberLimit(memberLimit: Int) {
        val userInfoService = ServiceLocator.getService(UserInfoService::class.java)
        userInfoService.saveAccountInt(AccountKey.GROUP_MEMBER_LIMIT, memberLimit)
        refreshCreateView(memberLimit > 0)
    }

    override fun onNotificationUpdate(rest: List<SessionInfo>?) {
        updateNotifyCount()
    }

    override fun onNewNotification(sessionInfo: SessionInfo?) {
        updateNotifyCount()
    }

    override fun onTeamRemoved(groupId: String) {
        removeConversation(groupId)
    }

    /**
     * If a notice entry already exists, only that row is rebound, so it can redraw its read state.
     * Otherwise the unread count is fetched, and an entry is inserted only if the count is
     * positive.
     */
    private fun updateNotifyCount() {
        val p = presenter ?: return

        // 更新已读状态
        val index = p.items.indexOfFirst { itemData ->
            itemData.type == 2
        }
        if (index >= 0) {
            p.onChanged(index, 1, null)
        } else {
            val account = ServiceLocator.getService("livechat", ILiveChatService::class.java)
            account.observeUnreadNoticeCount(0L)
                .compose(LifecycleBinder.ioSchedulers())
                .subscribe({ count ->
                    addNotifyItem(p, count)
                }, { t ->
                    Logger.info(logTag, "observe unread notice count failed, ${t.message}")
                })
        }

        // Runs in both branches. It waits until the fragment is resumed, reads the unread count
        // off the main thread and posts it to the shared view model.
        lifecycleScope.launchWhenResumed {
            val groupSysNoticeUnread = withContext(Dispatchers.IO) {
                val account = ServiceLocator.getService("livechat", ILiveChatService::class.java)
                account.getUnreadNoticeCount()
            }
            viewModel.retryCount.setValue(groupSysNoticeUnread)
        }
    }

    private fun addNotifyItem(
        p: RecyclerRefreshLoadStatePresenter<ItemData>,
        count: Int
    ) {
        // A zero or negative count leaves the list unchanged, so no notice entry appears.
        if (count <= 0) {
            return
        }
        // The notice entry goes after the first item, normally the create entry. In an empty list
        // it goes at index 0.
        val index = if (p.items.isNotEmpty()) 1 else 0
        val listData = ArrayList(p.items)
        listData.add(index, ItemData(2, null))
        p.setData(listData)
    }

    private fun refreshHeader() {
        viewBinding.titleText.text = getResString(AccountStrings.group_chat_title)
        // The empty layout depends only on conversation entries. A list holding just the create
        // and notice entries still shows it.
        val isConversationEmpty = isConversationListEmpty()
        viewBinding.emptyLayout.visibility = if (isConversationEmpty) View.VISIBLE else View.GONE
    }

    private fun readMemberLimit(): Int {
        val userService = ServiceLocator.getService(UserInfoService::class.java)
        // Falls back to 200 when no limit has been stored yet, so the create entry appears before
        // the first limit response.
        return userService.loadAccountInt(AccountKey.GROUP_MEMBER_LIMIT, 200)
    }

    private fun isConversationListEmpty(): Boolean {
        // Returns false without a presenter, which keeps the empty layout hidden before the list
        // exists.
        val p = presenter ?: return false
        val size = p.items.count { itemData ->
            itemData.type == 3
        }
        return size == 0
    }

    private fun loadFirstPage() {
        Logger.info(logTag, "load first page, isLoading $isLoading")

        if (isLoading) {
            return
        }

        // An empty list asks for every recent conversation; otherwise only 20 are requested. A
        // null presenter also gives 20, because null == 0 is false.
        val limit = if (presenter?.size == 0) Int.MAX_VALUE else 20
        Logger.info(logTag, "load first page, limit $limit")

        // Runs in parallel with the conversation query. Its result may add or remove the create
        // entry after the first page is shown.
        fetchMemberLimit()
        val account = ServiceLocator.getService("livechat", ILiveChatService::class.java)
        account.observeUnreadNoticeCount(0L)
            .compose(LifecycleBinder.ioSchedulers())
            .subscribe({ notifyCount ->
                onFirstPageLoaded(limit, notifyCount)
            }, { t ->
                onLoadError(t)
            })
    }

    private fun onFirstPageLoaded(limit: Int, notifyCount: Int) {
        val account = ServiceLocator.getService("livechat", ILiveChatService::class.java)
        account.queryRecentConversations(limit, object : ILiveChatService.ResultCallback {
            override fun onResult(code: Int, records: Map<String, Any?>?) {
                // Cleared before the visibility check so an early return still lets the next load
                // start.
                isLoading = false

                // Results are dropped if the fragment has not yet dispatched its first-visible
                // setup.
                if (!isFirstVisibleDispatched()) {
                    return
                }

                if (code == ILiveChatService.ConversationResult.successCode()) {
                    val data =
                        records?.get(ILiveChatService.ConversationResult.dataKey()) as List<Conversation>?
                    if (data != null) {
                        val list: MutableList<Conversation> = ArrayList()
                        data.forEach {
                            if (it.sessionType == SessionTypeEnum.Team) {
                                list.add(it)
                            }
                        }
                        if (CGApp.appInfo.isDebug) {
                            list.forEach {
                                Logger.debug(logTag, "refresh conversion: ${it.contactId}, ${it.time}")
                            }
                        }

                        val listData: MutableList<ItemData> = ArrayList()
                        // The create and notice entries are rebuilt with each first page.
                        // mergeConversations replaces any existing entry of the same type instead
                        // of duplicating it.
                        if (readMemberLimit() > 0) {
                            listData.add(ItemData(1, null))
                        }
                        Logger.info(logTag, "history group notice count $notifyCount")
                        if (notifyCount > 0) {
                            listData.add(ItemData(2, null))
                            lifecycleScope.launchWhenResumed {
                                val groupSysNoticeUnread = withContext(Dispatchers.IO) {
                                    val account =
                                        ServiceLocator.getService("livechat", ILiveChatService::class.java)
                                    account.getUnreadNoticeCount()
                                }
                                viewModel.retryCount.setValue(groupSysNoticeUnread)
                            }
                        }

                        list.forEach {
                            val account = ServiceLocator.getService(
                                "livechat", ILiveChatService::class.java
                            )
                            // Recent conversations for teams the user no longer belongs to are
                            // left out.
                            if (account.isJoinedTeam(it.contactId)) {
                                listData.add(ItemData(3, it))
                            }
                        }
                        presenter?.setData(
                            mergeConversations(listData, presenter?.items ?: emptyList(), true)
                        )

                        Logger.info(logTag, "refresh, query recent ${list.size} conversations")
                    }

                    refreshHeader()
                    viewBinding.recyclerView.smoothScrollToPosition(0)
                    // After the first page, the next page is chained right away, starting from the
                    // last conversation's time.
                    loadMore()
                } else {
                    ToastUtils.showIconToast("网络异常，请稍后重试")
                }

                // Ends the refresh state on success and failure alike.
                presenter?.refreshData(null)
            }
        })
    }

    private fun onLoadError(t: Throwable) {
        // Errors arriving before the first visible dispatch are ignored.
        if (isFirstVisibleDispatched()) {
            ToastUtils.showIconToast(t.message)
            presenter?.refreshData(null)
        }
    }

    private fun loadMore() {
        Logger.info(logTag, "isLoading $isLoading")

        if (isLoading) {
            return
        }

        isLoading = true

        val lastConversion = presenter?.items?.lastOrNull { itemData ->
            itemData.type == 3
        }

        // Paired with the endTime below, so each page covers from time 0 up to the oldest
        // conversation already listed. The page is capped at 30 results.
        val startTime: Long = 0
        // The end of the next page's time range is the time of the last (oldest) conversation in
        // the current list, or the current time when there are no conversations.
        val endTime = lastConversion?.let { (it.data as Conversation).time }
            ?: System.currentTimeMillis()
        Logger.debug(logTag, "loadMore startTime = $startTime, endTime=$endTime")

        val account = ServiceLocator.getService("livechat", ILiveChatService::class.java)
        account.queryConversationHistory(startTime, endTime, 30, object : ILiveChatService.ResultCallback {
            override fun onResult(code: Int, records: Map<String, Any?>?) {
                isLoading = false

                if (!isFirstVisibleDispatched()) {
                    return
                }

                if (code == ILiveChatService.ConversationResult.successCode()) {
                    val data =
                        records?.get(ILiveChatService.ConversationResult.dataKey()) as List<Conversation>?
                    if (data != null) {
                        val list: MutableList<Conversation> = ArrayList()
                        data.forEach {
                            if (it.sessionType == SessionTypeEnum.Team) {
                                list.add(it)
                            }
                        }
                        list.forEach {
                            Logger.debug(logTag, "loadMore conversion: ${it.contactId}, ${it.time}")
                        }

                        val listData: MutableList<ItemData> = ArrayList()

                        list.forEach {
                            val account = ServiceLocator.getService(
                                "livechat", ILiveChatService::class.java
                            )
                            if (account.isJoinedTeam(it.contactId)) {
                                listData.add(ItemData(3, it))
                            }
                        }
                        // Passing false keeps the existing entry whenever a result is already
                        // listed, so only conversations not yet present are added.
                        presenter?.setData(
                            mergeConversations(listData, presenter?.items ?: emptyList(), false)
                        )

                        Logger.info(logTag, "load more, query recent ${list.size} conversations")
                    }
                    refreshHeader()
                } else {
                    ToastUtils.showIconToast("网络异常，请稍后重试")
                }
                // Appending an empty page only closes the load-more state. The new entries were
                // already added through setData above.
                presenter?.appendPage(emptyList())
            }
        })
    }

    /**
     * For each new item, scans the old list for an entry the presenter treats as the same content.
     * For conversations that means the same contactId; header entries match by type alone. A match
     * is replaced only when reverse is true, and a miss is appended at the end. The result is
     * returned without sorting.
     */
    private fun mergeConversations(
        add: List<ItemData>,
        old: List<ItemData>,
        reverse: Boolean
    ): List<ItemData> {
        val listData = ArrayList(old)
        for (n in add) {
            var found = false
            for (index in listData.indices) {
                if (presenter!!.isContentSame(listData[index], n)) {
                    if (reverse) {
                        listData[index] = n
                    }
                    found = true
                    break
                }
            }

            if (!found) {
                listData.add(n)
            }
        }
        return listData
    }

    override fun onFirstVisible() {
        super.onFirstVisible()

        val adapter = GroupConversationAdapter(requireContext())
        viewBinding.recyclerView.adapter = adapter
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(context)
        // Turning off item animations avoids animated jumps when whole lists are replaced through
        // setData.
        viewBinding.recyclerView.itemAnimator = null
        viewBinding.recyclerView.addItemDecoration(
            GridSpacingItemDecoration().setSpacingInsets(0, 0, 0, dpToPx(8))
        )
        // Presenter callbacks route refresh to loadFirstPage and load-more to this fragment's
        // loadMore, after the base class updates its own state.
        presenter = object : RecyclerRefreshLoadStatePresenter<ItemData>(adapter) {
            override fun loadMore() {
                super.loadMore()
                this@GroupConversationFragment.loadMore()
            }

            override fun refresh() {
                super.refresh()
                loadFirstPage()
            }

            // Decides whether a row must be rebound. Header entries of equal type never need it.
            // Conversations are rebound when the recent message id, the unread count or the
            // recalled state of the last message differs. Two nulls count as unchanged.
            override fun isItemSame(o1: ItemData?, o2: ItemData?): Boolean {
                return if (o1 != null && o2 != null) {
                    if (o1.type != o2.type) {
                        false
                    } else if (o1.type != 3) {
                        true
                    } else {
                        val c1 = o1.data as Conversation
                        val c2 = o2.data as Conversation
                        equalsNonEmpty(c1.recentMessageId, c2.recentMessageId)
                                && c1.unreadCount == c2.unreadCount
                                && c1.lastMessage?.let { MsgTipHelper.isRecalled(it) } == c2.lastMessage?.let { MsgTipHelper.isRecalled(it) }
                    }
                } else {
                    true
                }
            }

            // Identity check used by the adapter and by mergeConversations. Conversations are the
            // same entry when their contactIds match, regardless of time or unread state.
            override fun isContentSame(o1: ItemData?, o2: ItemData?): Boolean {
                return if (o1 != null && o2 != null) {
                    if (o1.type != o2.type) {
                        false
                    } else if (o1.type != 3) {
                        true
                    } else {
                        (o1.data as Conversation).contactId == (o2.data as Conversation).contactId
                    }
                } else {
                    true
                }
            }
        }
        presenter?.setComparator(ConversationOrderComparator())
        viewBinding.refreshLayout.setRefreshView(RefreshLoadingView(requireContext()))
        viewBinding.refreshLayout.setLoadView(RefreshLoadingView(requireContext()))
        // The built-in load trigger is off. Loading more is driven by the listeners below and by
        // the chained call after each first page.
        viewBinding.refreshLayout.setLoadEnabled(false)
        viewBinding.refreshLayout.setRefreshLoadFullyListener(object :
            RefreshLoadLayout.RefreshLoadFullyListener {
            override fun canRefreshFully(): Boolean {
                presenter?.refresh()
                return true
            }

            override fun canLoadMoreFully(): Boolean {
                presenter?.loadMore()
                return true
            }
        })
        viewBinding.refreshLayout.setRefreshLoadListener(object :
            RefreshLoadLayout.RefreshLoadListener {
            // Returning false here leaves refresh to the fully-pulled callback above.
            override fun canRefresh(): Boolean {
                return false
            }

            override fun canLoadMore(): Boolean {
                presenter?.loadMore()
                return true
            }
        })
        presenter?.setRefreshLayout(viewBinding.refreshLayout)
        adapter.setClickListener { v ->
            onConversationClick(v)
        }
        adapter.setLongClickListener { v ->
            onConversationLongClick(v)
        }
        // The presenter must be attached before loadFirstPage, whose callbacks write to it.
        presenter?.attach(this)

        loadFirstPage()

        // Listeners and the bus subscription are registered here and removed in the same set in
        // onDestroyView. Callbacks can therefore only arrive while the view exists.
        val account = ServiceLocator.getService("livechat", ILiveChatService::class.java)
        account.addNotificationListener(this)
        account.addGroupChangeListener(this)
        account.addConversationListener(this)
        EventBuses.globalBus.register(this)
    }

    private fun onConversationClick(v: View) {
        val conversation = v.tag as? Conversation
        conversation?.let {
            ReportServiceHolder.service.userV2("group_click")
            val dataService = ServiceLocator.getService(
                "livechat", LiveChatDataService::class.java
            )
            val groupId = it.contactId
            // May be null for an unknown group. guardGroupAccess then allows entry, and the chat
            // opens by contactId instead of tid.
            val groupInfo = dataService.getGroupInfo(groupId)
            Logger.debug(logTag, "click group conversation $groupId")

            guardGroupAccess(groupInfo) {
                Logger.debug(logTag, "click group conversation pass check $groupId")
                if (groupInfo != null) {
                    ServiceLocator.getService(IPluginLiveChat::class.java).startGroupChat(
                        requireContext(),
                        groupInfo.tid ?: "",
                        null
                    )
                } else {
                    ServiceLocator.getService(IPluginLiveChat::class.java)
                        .startGroupChat(
                            requireContext(),
                            it.contactId,
                            null
                        )
                }
            }
        }
    }

    /**
     * The account-wide block flag is checked first and refuses entry even when the group is
     * unknown. A known group marked isBlack is refused with a different message.
     */
    private fun guardGroupAccess(groupInfo: GroupInfo?, onAllowed: () -> Unit) {
        val userInfoService = ServiceLocator.getService(UserInfoService::class.java)
        val blocked = userInfoService.loadAccountBoolean(AccountKey.room_black_phone, false)
        when {
            blocked -> ToastUtils.showIconToastRes(LiveChatStrings.userSilent_err)
            groupInfo == null -> onAllowed()
            groupInfo.isBlack -> ToastUtils.showIconToastRes(LiveChatStrings.groupDisabled_err)
            else -> onAllowed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching first means later service callbacks find no bound view list.
        presenter?.detach()
        val account = ServiceLocator.getService("livechat", ILiveChatService::class.java)
        account.removeGroupNotificationListener(this)
        account.removeGroupChangeListener(this)
        account.removeConversationListener(this)
        EventBuses.globalBus.unregister(this)
    }

    override fun onConversationChanged(recentList: List<RecentContact>?) {
        super.onConversationChanged(recentList)
        Logger.info(logTag, "onConversationChanged, ${recentList?.size ?: 0}")
        if (recentList != null) {
            // Any team session in the change batch triggers a full first-page reload instead of an
            // in-place update.
            val hasTeamSession = recentList.find { it.sessionType == SessionTypeEnum.Team } != null
            if (hasTeamSession) {
                loadFirstPage()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = RefreshListBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    @Subscribe("group_created_event")
    fun on(e: SongListChangedEvent?) {
        fetchMemberLimit()
    }

    @Subscribe("group_deleted_event")
    fun on(e: GroupDismissedEvent?) {
        // The create entry is restored right away. The member limit fetched next removes it again
        // if that limit is not positive.
        refreshCreateView(true)
        fetchMemberLimit()
    }

    @Subscribe("group_sys_notice_read")
    fun on(e: NoticeTimeEvent?) {
        // Reading notices changes the unread count, so the notice row and the shared count are
        // both refreshed.
        updateNotifyCount()
    }
}
