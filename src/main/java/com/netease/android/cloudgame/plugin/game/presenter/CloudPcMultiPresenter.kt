/*
 * Drives a two-section grid of cloud PCs: the primary section and the proxy instance section.
 * Repository callbacks only record state and call scheduleUpdate. That call collapses bursts into
 * one main-thread rebuild, which rereads the repository lists and submits a complete row list to
 * the adapter. A single-instance change refreshes only that row. Adapter actions (add, retry, load
 * more) and the public refresh go to CloudPcMultiRepoService, and results return by the same
 * callbacks. onCreate sets up the grid and callbacks, and onDestroy drops pending rebuilds.
 */
package com.netease.android.cloudgame.plugin.game.presenter

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import com.netease.android.cloudgame.commonui.view.GridSpacingItemDecoration
import com.netease.android.cloudgame.plugin.game.adapter.CloudPcMultiAdapter
import com.netease.android.cloudgame.plugin.game.dialog.CloudPcSelectDialog
import com.netease.android.cloudgame.plugin.game.model.CloudPcMultiInstance
import com.netease.android.cloudgame.plugin.game.model.CloudPcMultiListItem
import com.netease.android.cloudgame.plugin.game.model.CloudPcMultiListItem.LoadMoreFooter
import com.netease.android.cloudgame.plugin.game.model.CloudPcMultiListItem.SectionHeader
import com.netease.android.cloudgame.plugin.game.model.CloudPcMultiListItem.StateItem
import com.netease.android.cloudgame.plugin.game.service.CloudPcMultiRepoService
import com.netease.android.cloudgame.plugin.game.service.CloudPcMultiRepoService.ListLoadState
import com.netease.android.cloudgame.plugin.game.service.CloudPcMultiRepoService.SimpleLoadState
import com.netease.android.cloudgame.presenter.BasePresenter
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getActivity
import logging.Logger
import f9.AccountManager
import i9.AddInstanceService
import app.res2.ServiceLocator
import databinding.CloudPcMultiBinding

class CloudPcMultiPresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: CloudPcMultiBinding,
) : BasePresenter(lifecycleOwner, binding.root), CloudPcMultiAdapter.Listener {

    companion object {
        private const val TAG = "CloudPcMultiPresenter"
        /**
         * Minimum gap between accepted refresh calls, compared against
         * SystemClock.elapsedRealtime.
         */
        private const val REFRESH_MIN_INTERVAL_MS = 2000L
    }

    /**
     * Shared with the adapter, so its onCreate and onDestroy are driven from this presenter's own
     * lifecycle methods.
     */
    private val cardPresenter = CloudPcCardPresenter(lifecycleOwner, binding.root)
    private val adapter = CloudPcMultiAdapter(listener = this, cardPresenter = cardPresenter)
    /**
     * Main-looper handler, so every rebuild runs on the UI thread and all pending ones can be
     * removed in onDestroy.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Paging state of the proxy section; it selects the branch of rebuildItems that renders that
     * section.
     */
    private var listLoadState: ListLoadState = ListLoadState.INIT
    /**
     * Placeholder for the primary section; LOADING or ERROR hides the my-PC cards even when the
     * list has entries.
     */
    private var placeholderState: StateItem.State = StateItem.State.LOADING
    /**
     * True while a rebuild is posted but has not run yet.
     */
    private var refreshScheduled = false
    /**
     * Only when true does the NO_MORE state append a no-more footer under the proxy cards.
     */
    private var showNoMoreFooter = false
    /**
     * Starts at 0, so the first refresh passes unless elapsedRealtime is still under 2000 ms.
     */
    private var lastRefreshTime = 0L

    override fun onCreate() {
        super.onCreate()
        cardPresenter.onCreate()
        setupRecyclerView()
        bindRepoObservers()
        // When logged out, both sections are set to finished states so neither starts on a loading
        // placeholder.
        if (!AccountManager.instance.isLogin()) {
            placeholderState = StateItem.State.EMPTY
            listLoadState = ListLoadState.NO_MORE
            scheduleUpdate()
        }
    }

    override fun onDestroy() {
        // Pending rebuild posts are cleared before the card presenter is destroyed, so none runs
        // afterwards.
        handler.removeCallbacksAndMessages(null)
        cardPresenter.onDestroy()
        super.onDestroy()
    }

    // --- Repository 观察 ---

    private fun bindRepoObservers() {
        // Every stream here ends in scheduleUpdate, except currentInstance, which updates a single
        // adapter row.
        CloudPcMultiRepoService.myPcLoadState.g(lifecycleOwner) { state ->
            onSimpleStateChanged(state)
        }
        CloudPcMultiRepoService.myPcInstances.g(lifecycleOwner) { list ->
            onMyPcsChanged(list)
        }
        CloudPcMultiRepoService.proxyLoadState.g(lifecycleOwner) { state ->
            onListLoadStateChanged(state)
        }
        CloudPcMultiRepoService.proxyInstances.g(lifecycleOwner) { list ->
            onProxyInstancesChanged(list)
        }
        CloudPcMultiRepoService.currentInstance.g(lifecycleOwner) { instance ->
            onInstanceChanged(instance)
        }
    }

    private fun onSimpleStateChanged(state: SimpleLoadState?) {
        // Null, or any state other than LOADING and FAILED, maps to EMPTY; rebuildItems then shows
        // cards if the my-PC list has entries.
        placeholderState = when (state) {
            SimpleLoadState.LOADING -> StateItem.State.LOADING
            SimpleLoadState.FAILED -> StateItem.State.ERROR
            else -> StateItem.State.EMPTY
        }
        scheduleUpdate()
    }

    /**
     * The list is only logged; rebuildItems rereads the repository itself.
     */
    private fun onMyPcsChanged(list: List<CloudPcMultiInstance>) {
        Logger.info(TAG, "myPcs updated: ${list.size}")
        scheduleUpdate()
    }

    private fun onListLoadStateChanged(state: ListLoadState) {
        listLoadState = state
        scheduleUpdate()
    }

    private fun onProxyInstancesChanged(list: List<CloudPcMultiInstance>) {
        Logger.info(TAG, "proxy instances updated: ${list.size}")
        scheduleUpdate()
    }

    private fun onInstanceChanged(instance: CloudPcMultiInstance) {
        Logger.info(TAG, "itemChanged: ${instance.id}")
        // Updates one row in place without rebuilding the whole list.
        adapter.refreshItem(instance.id)
    }

    // --- 列表渲染 ---

    private fun scheduleUpdate() {
        // Four callbacks in the same main-loop turn post one runnable and cause one rebuild.
        if (refreshScheduled) return
        refreshScheduled = true
        handler.post { runScheduledUpdate() }
    }

    private fun runScheduledUpdate() {
        // Cleared before rebuilding, so a change that arrives afterwards schedules a fresh
        // rebuild.
        refreshScheduled = false
        rebuildItems()
    }

    private fun rebuildItems() {
        // Current repository values are read here rather than callback arguments, so one rebuild
        // reflects every change collapsed into it.
        val myPcList = CloudPcMultiRepoService.myPcInstances.e() ?: emptyList()
        val proxyList = CloudPcMultiRepoService.snapshotProxyInstances()

        val items = mutableListOf<CloudPcMultiListItem>()

        items.add(SectionHeader(isPrimary = true))
        // The placeholder state wins over data; only the EMPTY state falls through to the
        // cards-or-empty check.
        if (placeholderState == StateItem.State.LOADING || placeholderState == StateItem.State.ERROR) {
            items.add(CloudPcMultiListItem.StateItem(isPrimary = true, state = placeholderState))
        } else if (myPcList.isEmpty()) {
            items.add(CloudPcMultiListItem.StateItem(isPrimary = true, state = StateItem.State.EMPTY))
        } else {
            myPcList.forEach { items.add(CloudPcMultiListItem.Card(it, isPrimary = true)) }
        }

        items.add(SectionHeader(isPrimary = false))
        when (listLoadState) {
            // During an initial load or refresh, existing cards stay visible; the loading
            // placeholder appears only when no proxy data is held.
            ListLoadState.INIT, ListLoadState.REFRESHING -> {
                if (proxyList.isEmpty()) {
                    items.add(CloudPcMultiListItem.StateItem(isPrimary = false, state = StateItem.State.LOADING))
                } else {
                    proxyList.forEach { items.add(CloudPcMultiListItem.Card(it, isPrimary = false)) }
                }
            }
            // A refresh failure replaces any proxy cards with the error placeholder.
            ListLoadState.REFRESH_FAILED -> {
                items.add(CloudPcMultiListItem.StateItem(isPrimary = false, state = StateItem.State.ERROR))
            }
            ListLoadState.SUCCESS, ListLoadState.LOADING_MORE -> {
                if (proxyList.isEmpty()) {
                    items.add(CloudPcMultiListItem.StateItem(isPrimary = false, state = StateItem.State.EMPTY))
                } else {
                    proxyList.forEach { items.add(CloudPcMultiListItem.Card(it, isPrimary = false)) }
                    // SUCCESS and LOADING_MORE both end with a LOADING footer; an empty list gets
                    // the empty placeholder and no footer.
                    items.add(CloudPcMultiListItem.LoadMoreFooter(LoadMoreFooter.FooterState.LOADING))
                }
            }
            // Loaded cards are kept and an error footer is added. Unlike the other branches there
            // is no empty check, so an empty list gives the header plus the footer.
            ListLoadState.LOAD_MORE_FAILED -> {
                proxyList.forEach { items.add(CloudPcMultiListItem.Card(it, isPrimary = false)) }
                items.add(CloudPcMultiListItem.LoadMoreFooter(LoadMoreFooter.FooterState.ERROR))
            }
            ListLoadState.NO_MORE -> {
                if (proxyList.isEmpty()) {
                    items.add(CloudPcMultiListItem.StateItem(isPrimary = false, state = StateItem.State.EMPTY))
                } else {
                    proxyList.forEach { items.add(CloudPcMultiListItem.Card(it, isPrimary = false)) }
                    if (showNoMoreFooter) {
                        items.add(CloudPcMultiListItem.LoadMoreFooter(LoadMoreFooter.FooterState.NO_MORE))
                    }
                }
            }
        }

        // A complete header, placeholder, card and footer sequence is handed over on each rebuild.
        adapter.submitList(items)
    }

    // --- 刷新请求 ---

    private fun refreshMyPcs() {
        CloudPcMultiRepoService.syncMyPcsFromServer()
    }

    private fun refreshProxyInstances() {
        CloudPcMultiRepoService.syncProxyFromServer()
    }

    // --- RecyclerView 配置 ---

    private fun setupRecyclerView() {
        // Builds the spacing for a two-column grid from 8, 8, 16 and 4 dp values converted for
        // this context.
        val decoration = GridSpacingItemDecoration().build(
            2,
            dpToPx(8, context),
            dpToPx(8, context),
            dpToPx(16, context),
            dpToPx(8, context) / 2,
        )
        binding.recyclerView.addItemDecoration(decoration)

        val layoutManager = GridLayoutManager(context, 2)
        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Only view type 2 takes one of the two columns, so those rows pair up; every
                // other type spans the full width.
                return when (adapter.getItemViewType(position)) {
                    2 -> 1
                    else -> 2
                }
            }
        })
        binding.recyclerView.setLayoutManager(layoutManager)
        // With no item animator, full-list submits and single-row refreshes apply without
        // animation.
        binding.recyclerView.setItemAnimator(null)
        binding.recyclerView.setAdapter(adapter)
    }

    /**
     * Ignored when logged out or within 2000 ms of the last accepted call; for example, last=10000
     * and now=11500 give an interval of 1500, so the call is dropped. A rejected call leaves
     * lastRefreshTime unchanged, so it does not extend the window.
     */
    fun refresh() {
        val loggedIn = AccountManager.instance.isLogin()
        val now = SystemClock.elapsedRealtime()
        val interval = now - lastRefreshTime
        if (!loggedIn || interval < REFRESH_MIN_INTERVAL_MS) {
            Logger.info(
                TAG,
                "refresh limited, login=$loggedIn lastRefreshTime=$lastRefreshTime interval=${interval}ms",
            )
            return
        }
        lastRefreshTime = now
        Logger.info(TAG, "refresh instances")
        refreshMyPcs()
        refreshProxyInstances()
    }

    override fun onAddClick(isPrimary: Boolean) {
        Logger.info(TAG, "onAddClick: isPrimary=$isPrimary")
        // Needs an Activity; without one the click is dropped.
        val activityContext = getActivity(context) ?: return
        ServiceLocator.get(AddInstanceService::class.java).add(activityContext) {
            // For the primary section, existing non-empty my-PC names go to the dialog in list
            // order with duplicates removed. The proxy section passes an empty set.
            val myPcNames = if (isPrimary) {
                (CloudPcMultiRepoService.myPcInstances.e() ?: emptyList())
                    .mapNotNullTo(LinkedHashSet()) { it.name.takeIf { n -> n.isNotEmpty() } }
            } else {
                emptySet()
            }
            CloudPcSelectDialog(
                activityContext,
                isPrimary = isPrimary,
                localList = myPcNames,
                onAddSuccess = {
                    Logger.info(TAG, "onAddSuccess: isPrimary=$isPrimary")
                },
            ).show()
        }
    }

    /**
     * Explicit retry from the footer, separate from the onLoadMore paging trigger.
     */
    override fun onLoadMoreClick() {
        Logger.info(TAG, "onLoadMoreRetry")
        CloudPcMultiRepoService.retryLoadMoreProxy()
    }

    /**
     * Re-syncs only the section whose placeholder was tapped, without the refresh throttle.
     */
    override fun onRetry(isPrimary: Boolean) {
        if (isPrimary) {
            refreshMyPcs()
        } else {
            refreshProxyInstances()
        }
    }

    /**
     * Unlike refresh, this is not throttled here; it goes straight to the repository.
     */
    override fun onLoadMore() {
        CloudPcMultiRepoService.loadMoreProxy()
    }
}
