/*
 * Shows the user's push notification list in a pull-to-refresh recycler. It also adds a header
 * that opens system messages and a top bar that asks the user to turn on notifications. onAttach
 * builds the adapter, sets up a list presenter whose refresh and loadMore send paged requests,
 * adds observers on an activity-scoped view model and registers on the global event bus; onDetach
 * undoes each of these. Both page loads share one isLoading flag, so only one request runs at a
 * time. Every callback clears the flag before it drops a result that arrives after detach.
 * Messages are marked read in place on the list items and then re-submitted through setData.
 */
package com.netease.android.cloudgame.plugin.account.presenter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.netease.android.cloud.push.NotifyActivity
import com.netease.android.cloudgame.api.push.data.ResponseMessage
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.commonui.view.UnreadTextView
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.account.IdRes
import com.netease.android.cloudgame.plugin.account.LayoutRes
import com.netease.android.cloudgame.plugin.account.UnreadBadgeService
import com.netease.android.cloudgame.plugin.account.adapter.PushNotifyAdapter
import com.netease.android.cloudgame.plugin.account.http.PushNotifyResponse
import com.netease.android.cloudgame.plugin.export.data.NotifyMessage
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.findFragmentActivity
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.device.CustomizeSettings
import account.binding.SplitPanelBinding
import logging.Logger
import app.push.NotifyHandler
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.account.login.CounterViewModel
import kotlin.Lazy

class NotifyMsgPresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: SplitPanelBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root) {
    private val logTag = "NotifyMsgPresenter"

    /**
     * Created in onAttach, so every call through it before attach does nothing.
     */
    private var listPresenter: RecyclerRefreshLoadStatePresenter<NotifyMessage>? = null
    /**
     * Takes the view model from the enclosing fragment activity's store, so it is shared with
     * other views of that activity. With no activity it uses a fresh store and the
     * application-level AndroidViewModelFactory. Because it is lazy, the activity is looked up
     * only when viewModel is first used in onAttach.
     */
    private val viewModelLazy: Lazy<CounterViewModel> = ViewModelLazy(
        CounterViewModel::class,
        {
            (binding.root.findFragmentActivity())?.viewModelStore ?: ViewModelStore()
        }, {
        (binding.root.findFragmentActivity() as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: ViewModelProvider.AndroidViewModelFactory.getInstance(CGApp.getApplication())
    })

    /**
     * Set before a page request is sent and cleared in each of its four callbacks, so a refresh
     * and a load-more never overlap.
     */
    private var isLoading = false

    override fun onAttach() {
        super.onAttach()
        val adapter = PushNotifyAdapter(context)
        binding.bodyPanel.recyclerView.adapter = adapter
        binding.bodyPanel.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.bodyPanel.recyclerView.itemAnimator = null
        listPresenter = object : RecyclerRefreshLoadStatePresenter<NotifyMessage>(adapter) {
            override fun isItemSame(a: NotifyMessage?, b: NotifyMessage?): Boolean {
                return false
            }

            override fun isContentSame(a: NotifyMessage?, b: NotifyMessage?): Boolean {
                return a?.getId().equalsNonEmpty(b?.getId())
            }

            override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                return true
            }

            // super runs first so the base presenter updates its state even when the isLoading
            // guard in the page loaders drops this call.
            override fun loadMore() {
                super.loadMore()
                loadNextPage()
            }

            override fun refresh() {
                super.refresh()
                loadFirstPage()
            }
        }
        binding.bodyPanel.refreshLayout.setRefreshView(RefreshLoadingView(context))
        binding.bodyPanel.refreshLayout.setLoadView(RefreshLoadingView(context))
        binding.bodyPanel.refreshLayout.setLoadEnabled(false)
        // A full pull starts a refresh or a load-more. The partial-pull listener below never
        // allows a refresh but does start a load-more.
        binding.bodyPanel.refreshLayout.setRefreshLoadFullyListener(object : RefreshLoadLayout.RefreshLoadFullyListener {
            override fun canRefreshFully(): Boolean {
                listPresenter?.refresh()
                return true
            }

            override fun canLoadMoreFully(): Boolean {
                listPresenter?.loadMore()
                return true
            }
        })
        binding.bodyPanel.refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            override fun canRefresh(): Boolean {
                return false
            }

            override fun canLoadMore(): Boolean {
                listPresenter?.loadMore()
                return true
            }
        })
        listPresenter?.setRefreshLayout(binding.bodyPanel.refreshLayout)
        listPresenter?.attach(lifecycleOwner)

        // This header is the adapter's header at index 0, which onUnreadCountChanged later finds
        // with getHeaderAt(0).
        val headerView = LayoutInflater.from(context).inflate(LayoutRes.sysMessageHeader, null)
        headerView.setDebouncedClickListener {
            ReportServiceHolder.service.userV2("notice_system")
            ARouter.getInstance().build("/account/SysMessageActivity").navigation(context)
        }
        adapter.addHeader(headerView)

        adapter.onItemClickListener = (object : PushNotifyAdapter.OnItemClickListener {
            override fun onItemClick(message: NotifyMessage) {
                Logger.i(logTag, "click notify ${message.getId()}")
                // A null id becomes an empty string. The message is marked read in the badge
                // service and in the local list before navigating.
                val msgId = message.getId().orEmpty()
                ServiceLocator.getService("account", UnreadBadgeService::class.java).readNotify(msgId)
                this@NotifyMsgPresenter.markRead(msgId)
                // With no jump link, opens the message's web page by id: id "42" gives webBaseUrl
                // + "/index.html#/message/42". It then reports the message as "game" if it has a
                // game type, otherwise as "platform".
                if (message.getJumpLink().isNullOrEmpty()) {
                    ARouter.getInstance().build("/libgaming/WebViewFullScreenActivity")
                        .withString("Url", String.format(ApiUrls.webBaseUrl + "/index.html#/message/%s", msgId))
                        .navigation(context)
                    ReportServiceHolder.service.reportEvent(
                        "pushbox_platform_click",
                        hashMapOf("msg_type" to if (message.getGameType().isNullOrEmpty()) "platform" else "game", "push_id" to msgId)
                    )
                } else {
                    ServiceLocator.getService(IPluginLink::class.java).openLink(context, message.getJumpLink())
                }
            }
        })
        // observeForever ignores the lifecycle, so onDetach must remove these observers and
        // unregister from the bus. errorCode drives the header's unread count and loggedIn drives
        // the top bar.
        viewModel.errorCode.observeForever(unreadCountObserver)
        viewModel.loggedIn.observeForever(showHeaderObserver)
        EventBuses.globalBus.register(this@NotifyMsgPresenter)
        loadFirstPage()
    }

    override fun onDetach() {
        super.onDetach()
        EventBuses.globalBus.unregister(this@NotifyMsgPresenter)
        viewModel.errorCode.removeObserver(unreadCountObserver)
        viewModel.loggedIn.removeObserver(showHeaderObserver)
        listPresenter?.detach()
    }

    private fun loadFirstPage() {
        Logger.i(logTag, "load first page, isLoading $isLoading")
        if (isLoading) {
            return
        }
        isLoading = true
        // The first page asks for 10 messages with empty before_id and after_id.
        val request = PushNotifyRequest(ApiUrls.buildUrl("/api/v2/push_msgs?need_system_msgs=false&count=%d&before_id=%s&after_id=%s", 10, "", ""))
        request.setSuccessCallback { onFirstPageLoaded(it) }
            .setErrorCallback { code, msg -> onFirstPageFailed(code, msg) }
            .send()
    }

    private fun loadNextPage() {
        Logger.i(logTag, "load next page, isLoading $isLoading")
        if (isLoading) {
            return
        }
        isLoading = true
        // The next page uses the last loaded item's id as before_id, or an empty string when the
        // list is empty.
        val lastMessageId = listPresenter?.items?.lastOrNull()?.getId().orEmpty()
        val request = PushNotifyRequest(ApiUrls.buildUrl("/api/v2/push_msgs?need_system_msgs=false&count=%d&before_id=%s&after_id=%s", 10, lastMessageId, ""))
        request.setSuccessCallback { onNextPageLoaded(it) }
            .setErrorCallback { code, msg -> onNextPageFailed(code, msg) }
            .send()
    }

    private fun onFirstPageLoaded(response: PushNotifyResponse) {
        isLoading = false
        // The flag is cleared even after detach so a later attach can load again.
        if (!isAttached) {
            return
        }
        listPresenter?.refreshData(response.messageList)
        Logger.i(logTag, "refresh success, ${response.messageList?.size ?: "null"} msg")
    }

    private fun onFirstPageFailed(code: Int, msg: String) {
        isLoading = false
        if (!isAttached) {
            return
        }
        Logger.e("Fail to refresh push messages $code,$msg")
        // Ends the refresh indicator and keeps the current data.
        listPresenter?.resetRefreshState()
    }

    private fun onNextPageLoaded(response: PushNotifyResponse) {
        isLoading = false
        if (!isAttached) {
            return
        }
        listPresenter?.appendPage(response.messageList)
    }

    private fun onNextPageFailed(code: Int, msg: String) {
        Logger.e("Fail to load push messages $code,$msg")
        isLoading = false
        if (!isAttached) {
            return
        }
        // Lets the list presenter leave its loading state after a failed page.
        listPresenter?.onLoadFailed()
    }

    /**
     * Sets status 1 on every item, the same value markRead uses, and re-submits the same list so
     * the rows redraw.
     */
    fun markAllRead() {
        val items = listPresenter?.items ?: return
        items.forEach { it.setStatus(1) }
        listPresenter?.setData(items)
    }

    /**
     * Updates only the first item whose id matches. If no item matches, nothing is re-submitted.
     */
    private fun markRead(id: String) {
        val items = listPresenter?.items ?: return
        val idx = items.indexOfFirst {
            it.getId().equalsNonEmpty(id)
        }
        if (idx >= 0) {
            items[idx].setStatus(1)
            listPresenter?.setData(items)
        }
    }

    /**
     * Does nothing when the header is missing. A null count is shown as 0.
     */
    private fun onUnreadCountChanged(count: Int?) {
        val adapter = binding.bodyPanel.recyclerView.adapter as PushNotifyAdapter
        val headerView = adapter.getHeaderAt(0)
        if (headerView != null) {
            headerView.findViewById<UnreadTextView>(IdRes.unreadCountView).setUnreadCount(count ?: 0)
        }
    }

    /**
     * true re-reads the setting to decide whether the bar shows; false hides it.
     */
    private fun onShowHeaderChanged(value: Boolean) {
        if (value) {
            checkShowNotifyHeader()
        } else {
            binding.topPanel.root.visibility = View.GONE
        }
    }

    private val unreadCountObserver = Observer<Int?> {
        onUnreadCountChanged(it)
    }

    private val showHeaderObserver = Observer<Boolean> {
        onShowHeaderChanged(it)
    }

    private fun checkShowNotifyHeader() {
        // The setting holds the tip text and the button text separated by "##"
        val (tip1, tip2) = CustomizeSettings.getStringOrDefault(
            "notification_bar_push", "open_permission_remind_text", ""
        ).split("##").let {
            // For example, "a##b" gives ("a", "b") and "a" gives ("a", null).
            if (it.isNotEmpty()) {
                it[0] to if (it.count() > 1) {
                    it[1]
                } else {
                    null
                }
            } else {
                null to null
            }
        }

        // The bar shows only when both the tip text and the button text are non-blank.
        if (tip1.isNullOrBlank() || tip2.isNullOrBlank()) {
            binding.topPanel.root.visibility = View.GONE
        } else {
            binding.topPanel.root.visibility = View.VISIBLE
            binding.topPanel.labelText.text = tip1
            binding.topPanel.actionButton.text = tip2

            binding.topPanel.actionButton.setDebouncedClickListener {
                ReportServiceHolder.service.userV2("ngpush_permission_item_click")
                context.getActivity()?.let {
                    NotifyHandler.openNotificationSettings(it)
                }
            }
            // Closing stores today's date through setBarShowTime and sets loggedIn to false, which
            // hides the bar through showHeaderObserver.
            binding.topPanel.iconImage.setDebouncedClickListener {
                ReportServiceHolder.service.userV2("ngpush_permission_item_close")
                NotifyHandler.setBarShowTime(TimeUtils.formatDate(System.currentTimeMillis()))
                viewModel.loggedIn.setValue(false)
            }
            ReportServiceHolder.service.userV2("ngpush_permission_item_show")
        }
    }

    /**
     * A new push is inserted at the top and the list scrolls to it.
     */
    @Subscribe("new_push_notify")
    fun on(msg: ResponseMessage) {
        Logger.i(logTag, "receive new msg")
        listPresenter?.insert(0, msg.notifyMessage)
        binding.bodyPanel.recyclerView.smoothScrollToPosition(0)
    }

    @Subscribe("push_notify_read_event")
    fun on(pendMsg: NotifyActivity.PendingMessage) {
        Logger.i(logTag, "receive a push notify and read")
        // A read event from the notification screen marks the matching item read, if the event has
        // an id.
        if (!TextUtils.isEmpty(pendMsg.messageId)) {
            markRead(pendMsg.messageId)
        }
    }

    /**
     * Delegates to viewModelLazy; it is first read in onAttach.
     */
    private val viewModel by viewModelLazy
}
