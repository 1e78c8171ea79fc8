/*
 * Lists the user's one-to-one (P2P) recent conversations, fetched from the "livechat" service once
 * the fragment first becomes visible. The first-page query refreshes rows already shown and adds
 * new ones. Later pages ask for history older than the last row and only add contacts not yet
 * listed. Both results go through mergeConversations into the presenter, which is given a
 * newest-first comparator. Service callbacks reload the list on P2P changes or drop a deleted row,
 * and one shared loading flag lets only one query run at a time.
 */
package com.netease.android.cloudgame.plugin.account.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.login.CounterViewModel
import tips.MsgTipHelper
import app.contract.ContactApi
import app.res2.ServiceLocator
import app.toast.ToastUtils
import account.binding.RefreshListBinding
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.fragment.LazyFragment
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.plugin.account.AccountStrings
import com.netease.android.cloudgame.plugin.account.adapter.ConversationAdapter
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLiveChat
import com.netease.android.cloudgame.plugin.livechat.ILiveChatService
import com.netease.android.cloudgame.plugin.livechat.model.Conversation
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.intOrZero
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import logging.Logger

/**
 * Receives conversation callbacks from the livechat service only between addConversationListener
 * in onFirstVisible and removeConversationListener in onDestroyView.
 */
class PrivateConversationFragment : LazyFragment(), ILiveChatService.ConversationListener {
    private val viewModel by activityViewModels<CounterViewModel>()

    /**
     * Stays null until onFirstVisible, so every use goes through ?. and calls made before then do
     * nothing.
     */
    private var presenter: RecyclerRefreshLoadStatePresenter<Conversation>? = null

    /**
     * Assigned in onCreateView; any method that touches it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: RefreshListBinding

    /**
     * Shared by loadFirstPage and loadNextPage, so a request that arrives while either query is
     * pending is dropped rather than queued.
     */
    private var loading = false

    private val tag = "PrivateConversationFragment"

    /**
     * The empty layout is visible only while the presenter's row count is zero; the title is reset
     * on every call.
     */
    private fun updateEmptyView() {
        viewBinding.titleText.text = AccountStrings.privateConversationTitle.getResString()
        viewBinding.emptyLayout.visibility = if (presenter?.size.intOrZero() == 0) View.VISIBLE else View.GONE
    }

    private fun loadFirstPage() {
        Logger.i(tag, "load first page, isLoading $loading")

        if (loading) {
            return
        }
        loading = true

        // With no rows, the whole recent list is requested: size 0 gives Int.MAX_VALUE, 15 rows
        // gives 20. A null presenter also gives 20, since null == 0 is false.
        var limit = 20
        if (presenter?.size == 0) {
            limit = Int.MAX_VALUE
        }
        Logger.i(tag, "load first page, limit $limit")
        ServiceLocator.getService("livechat", ILiveChatService::class.java)
                .queryRecentConversations(limit, object : ILiveChatService.ResultCallback {
                    override fun onResult(code: Int, data: Map<String, Any>?) {
                        // Cleared before the visibility check, so a result that is ignored still
                        // unblocks later loads.
                        loading = false
                        if (!isFirstVisibleDispatched) {
                            return
                        }
                        if (code == ILiveChatService.ConversationResult.successCode()) {
                            // If data or the entry is missing, list is null and the rows stay as
                            // they are, but the empty view, scroll and next-page load below still
                            // run.
                            val list = data?.get(ILiveChatService.ConversationResult.dataKey()) as List<Conversation>?
                            if (list != null) {
                                val filtered = list.filter { conversation ->
                                    conversation.sessionType == SessionTypeEnum.P2P
                                }
                                Logger.i(tag, "refresh, query recent ${filtered.size} conversations")
                                // Passing true lets fresher copies from this query replace the
                                // stored rows for the same contact.
                                presenter?.setData(mergeConversations(
                                    filtered,
                                    presenter?.items ?: emptyList(),
                                    true
                                ))
                            }
                            updateEmptyView()

                            viewBinding.recyclerView.scrollToPosition(0)
                            // The presenter's loadMore override calls loadNextPage, and loading
                            // was already cleared above, so the history query starts right after
                            // the first page.
                            presenter?.loadMore()
                        } else {
                            ToastUtils.showIconToast("网络异常，请稍后重试")
                        }
                        // Reached on both success and failure codes, but not when the early return
                        // above is taken.
                        presenter?.refreshData(null)
                    }
                })
    }

    private fun loadNextPage() {
        Logger.i(tag, "load next page, isLoading $loading")
        if (loading) {
            return
        }
        loading = true

        // The history query starts at the last row's time, or at the current time when there are
        // no rows. With rows at times 900, 700 and 400, it starts at 400.
        val currentMillis = System.currentTimeMillis()
        val currentPresenter = presenter
        val beginTime = if (currentPresenter != null && currentPresenter.size > 0) {
            currentPresenter.items.last().time
        } else {
            currentMillis
        }

        ServiceLocator.getService("livechat", ILiveChatService::class.java)
                .queryConversationHistory(0, beginTime, 30, object : ILiveChatService.ResultCallback {
                    override fun onResult(code: Int, data: Map<String, Any>?) {
                        loading = false
                        if (!isFirstVisibleDispatched) {
                            return
                        }
                        if (code == ILiveChatService.ConversationResult.successCode()) {
                            val list = data?.get(ILiveChatService.ConversationResult.dataKey()) as List<Conversation>?
                            if (list != null) {
                                val filtered = list.filter { conversation ->
                                    conversation.sessionType == SessionTypeEnum.P2P
                                }
                                Logger.i(tag, "loadMore, query recent ${filtered.size} conversations")
                                // Passing false keeps rows already shown unchanged, so only
                                // contacts missing from the list are added from history.
                                presenter?.setData(mergeConversations(
                                    filtered,
                                    presenter?.items ?: emptyList(),
                                    false
                                ))
                            }
                            updateEmptyView()
                        } else {
                            ToastUtils.showIconToast("网络异常，请稍后重试")
                        }
                        // Called for every result code, after any setData.
                        presenter?.appendPage(null)
                    }
                })
    }

    /**
     * Works on a copy of cache, so the presenter's own list is never changed here. A row matches
     * when sessionType is equal and contactId passes equalsNonEmpty. Unmatched conversations are
     * appended in query order and nothing is re-sorted. Example: cache [A@5, B@3] with queried
     * [B@9, C@1] gives [A@5, B@9, C@1] with updateCache, or [A@5, B@3, C@1] without it. A contact
     * repeated in queried is appended once, and its later copy either replaces it or is dropped.
     */
    private fun mergeConversations(
        queried: List<Conversation>,
        cache: List<Conversation>,
        updateCache: Boolean,
    ): List<Conversation> {
        val list = ArrayList(cache)

        queried.forEach { conversation ->
            val index = list.indexOfFirst { item ->
                item.sessionType == conversation.sessionType
                        && item.contactId.equalsNonEmpty(conversation.contactId)
            }
            if (index >= 0) {
                if (updateCache) {
                    list[index] = conversation
                }
            } else {
                list.add(conversation)
            }
        }

        return list
    }

    /**
     * Orders by descending time: times 9 and 5 give -1, so the time-9 row sorts first. Equal times
     * give 0.
     */
    private fun compareByLatestTime(conversation1: Conversation, conversation2: Conversation): Int {
        return if (conversation1.time == conversation2.time) {
            0
        } else {
            if (conversation1.time > conversation2.time) -1 else 1
        }
    }

    /**
     * Ignores views whose tag is not a Conversation, and conversations with an empty contactId.
     */
    private fun onP2pItemClick(view: View) {
        if (view.tag == null || view.tag !is Conversation) return
        val item = view.tag as Conversation
        val accid = item.contactId

        Logger.d(tag, "click p2p conversation $accid")
        if (TextUtils.isEmpty(accid)) return
        // The chat route takes the partner's user id: the one of the contact the row's label loaded.
        ServiceLocator.getService(IPluginLiveChat::class.java).startPrivateChat(
            view.context,
            ServiceLocator.getService("account", ContactApi::class.java).findContactByYunXinId(accid!!, false)?.userId ?: accid,
            null,
            false,
            "private_conversation"
        )

        // Runs after the chat is started and uses the row's own session type.
        ServiceLocator.getService("livechat", ILiveChatService::class.java).markMessagesRead(accid, item.sessionType)
    }

    /**
     * Returns true on every path, so the long press is consumed even when no dialog opens.
     */
    private fun onP2pItemLongClick(view: View): Boolean {
        if (view.tag == null || view.tag !is Conversation) return true
        val item = view.tag as Conversation
        val accid = item.contactId

        Logger.d(tag, "long click p2p conversation $accid")

        if (TextUtils.isEmpty(accid)) return true
        // The confirm lambda's own view parameter shadows the clicked row view.
        DialogHelper.createConfirmDialog(requireActivity(),
                AccountStrings.deleteConversationTip,
                AccountStrings.deleteConversationAction,
                { view -> deleteP2pConversation(accid!!, item, view) },
                null).show()

        return true
    }

    /**
     * Only asks the service to delete the conversation; the row disappears when the service
     * reports it through onConversationDeleted.
     */
    private fun deleteP2pConversation(accid: String, conversation: Conversation, v: View) {
        ServiceLocator.getService("livechat", ILiveChatService::class.java).deleteConversation(accid, conversation.sessionType)
    }

    /**
     * Removes only the first row whose contactId matches, from a copy, and then hands that copy to
     * setData. It does nothing for an empty id or a null presenter. Session type is not compared
     * here.
     */
    private fun removeConversation(accid: String?) {
        if (TextUtils.isEmpty(accid)) return

        val items = presenter?.items ?: return
        val list = ArrayList(items)

        val iterator = list.listIterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            val next = item.contactId

            if (next.equalsNonEmpty(accid)) {
                iterator.remove()
                break
            }
        }

        presenter?.setData(list)
    }

    override fun onConversationChanged(recents: List<RecentContact>?) {
        super.onConversationChanged(recents)
        Logger.i(tag, "onConversationChanged, ${recents?.size ?: 0}")

        // A null list, or one without P2P entries, causes no reload. A reload that arrives during
        // a pending query is dropped by the loading guard.
        if (recents?.find { it.sessionType == SessionTypeEnum.P2P } == null) return

        loadFirstPage()
    }

    override fun onConversationDeleted(recent: RecentContact?) {
        super.onConversationDeleted(recent)
        Logger.i(tag, "onConversationDeleted, ${recent?.contactId}")
        // Non-P2P deletions are ignored because this list holds only P2P rows.
        if (recent == null || recent.sessionType != SessionTypeEnum.P2P) return

        removeConversation(recent.contactId)
        updateEmptyView()
    }

    override fun onSessionStateChanged(accid: String?, sessionType: SessionTypeEnum?) {
        // Adds nothing beyond the listener's default handling.
        super.onSessionStateChanged(accid, sessionType)
    }

    /**
     * The order matters here. The presenter is built before the layout listeners that call it. It
     * is attached before the service listener is registered, and the first load comes last. If the
     * new presenter reports zero rows, that load uses the unlimited limit.
     */
    override fun onFirstVisible() {
        super.onFirstVisible()

        val adapter = ConversationAdapter(requireContext())
        viewBinding.recyclerView.adapter = adapter
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(context)
        viewBinding.recyclerView.itemAnimator = null
        viewBinding.recyclerView.addItemDecoration(
            GridSpacingItemDecoration().setSpacingInsets(
                0,
                0,
                0,
                8.dpToPx()
            )
        )
        // Both overrides run the presenter's own logic first, then the fragment's query for that
        // page.
        presenter = object : RecyclerRefreshLoadStatePresenter<Conversation>(adapter) {
            override fun loadMore() {
                super.loadMore()
                loadNextPage()
            }

            override fun refresh() {
                super.refresh()
                loadFirstPage()
            }

            override fun isContentSame(
                old: Conversation,
                new: Conversation,
            ): Boolean {
                // A row is redrawn when the latest message id, the unread count, or its
                // recalled status changes.
                return old?.recentMessageId.equalsNonEmpty(new?.recentMessageId)
                        && old?.unreadCount == new?.unreadCount
                        && old?.lastMessage?.let { MsgTipHelper.isRecalled(it) } == new?.lastMessage?.let { MsgTipHelper.isRecalled(it) }

            }

            // Rows are treated as the same item by contactId alone, so a newer copy of a
            // conversation updates its existing row.
            override fun isItemSame(old: Conversation, new: Conversation): Boolean {
                return old?.contactId.equalsNonEmpty(new?.contactId)
            }
        }
        viewBinding.refreshLayout.setRefreshView(RefreshLoadingView(requireContext()))
        viewBinding.refreshLayout.setLoadView(RefreshLoadingView(requireContext()))
        // The two listeners below differ only in refresh. The fully listener triggers
        // presenter.refresh, while canRefresh returns false. Both trigger loadMore and return
        // true.
        viewBinding.refreshLayout.setLoadEnabled(false)
        viewBinding.refreshLayout.setRefreshLoadFullyListener(object :
            RefreshLoadLayout.RefreshLoadFullyListener {
            override fun canLoadMoreFully(): Boolean {
                presenter?.loadMore()
                return true
            }

            override fun canRefreshFully(): Boolean {
                presenter?.refresh()
                return true
            }
        })
        viewBinding.refreshLayout.setRefreshLoadListener(object :
            RefreshLoadLayout.RefreshLoadListener {
            override fun canLoadMore(): Boolean {
                presenter?.loadMore()
                return true
            }

            override fun canRefresh(): Boolean {
                return false
            }
        })
        presenter?.refreshLayout = viewBinding.refreshLayout
        // Gives newest-first order by each conversation's time.
        presenter?.setComparator(Comparator { x, y ->
            compareByLatestTime(x, y)
        })

        adapter.setItemClickListener {
            onP2pItemClick(it)
        }
        adapter.setItemLongClickListener { view ->
            onP2pItemLongClick(view)
        }

        presenter?.attach(this)

        // Registered only after the presenter exists, so change and delete callbacks always find
        // it.
        ServiceLocator.getService("livechat", ILiveChatService::class.java).addConversationListener(this)

        loadFirstPage()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Pairs with the registration in onFirstVisible, so callbacks stop once the view is gone.
        ServiceLocator.getService("livechat", ILiveChatService::class.java).removeConversationListener(this)

        presenter?.detach()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned root itself.
        viewBinding = RefreshListBinding.inflate(inflater, container, false)
        return viewBinding.root
    }
}
