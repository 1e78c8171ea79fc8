/*
 * Drives a live tab's social group list: a tag bar of group clusters sits above a paged,
 * refreshable list of recommended groups. onAttach wires the views and fetches the clusters.
 * onClusterList then either fills the tag bar, with an empty-id hot entry in front, or hides the
 * bar and loads the first page. The selected cluster id decides whether the refresh presenter's
 * refresh and loadMore call the hot or the per-cluster recommend API. Every load path shares the
 * loading flag and the page counter: loadFirstPage or loadNextPage sets the flag, and every
 * callback clears it.
 */
package com.netease.android.cloudgame.presenter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager

import app.activityresult.ApplicationHolder
import groupapi.GroupApi
import logging.Logger
import app.res2.ServiceLocator
import app.ui.binding2.LiveTabSocialGroupBinding

import com.netease.android.cloudgame.api.livechat.adapter.GroupListAdapter
import com.netease.android.cloudgame.api.livechat.data.GroupTagCluster
import com.netease.android.cloudgame.commonui.view.CommonExpandAdapter
import com.netease.android.cloudgame.commonui.view.ExpandRecyclerView
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.commonui.view.SpacingItemDecoration
import com.netease.android.cloudgame.plugin.export.data.GroupRecommendInfo
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener

import com.netease.android.cloudpc.R

class LiveSocialGroupPresenter(lifecycleOwner: LifecycleOwner, val binding: LiveTabSocialGroupBinding) : AbstractViewPresenter(lifecycleOwner, binding.root) {

    private val logTag = "LiveSocialGroupPresenter"

    /**
     * Next page to request. loadFirstPage resets it to 0 and each successful fetch adds one, so
     * after page 0 succeeds, loadMore asks for page 1.
     */
    private var page = 0

    /**
     * Guards against overlapping requests. It is true from loadFirstPage or loadNextPage until the
     * matching success or failure callback runs, and while it is true, cluster clicks, pull
     * gestures and the retry action start nothing.
     */
    private var loading = false

    /**
     * Tag name passed to selectTag before the clusters arrived; onClusterList reads it to pick the
     * first selection.
     */
    private var tag: String? = null

    private var refreshPresenter: RecyclerRefreshLoadStatePresenter<GroupRecommendInfo>? = null

    /**
     * Empty means the hot list: loadMore and refresh call getHotGroupRecommend when it is empty
     * and getClusterGroupRecommend otherwise.
     */
    private var selectedClusterId = ""

    private val spacing = SpacingItemDecoration(12.dpToPx(), 0)

    /**
     * Placed first in the tag bar; its empty clusterId selects the hot list.
     */
    private val hotCluster = GroupTagCluster().apply {
        clusterId = ""
        name = "热门"
    }

    /**
     * Tag bar contents, empty until onClusterList receives a non-empty list; selectTag checks it
     * to decide whether to defer.
     */
    private val clusters = mutableListOf<GroupTagCluster>()

    override fun onAttach() {
        super.onAttach()
        binding.socialGroupRv.layoutManager = LinearLayoutManager(view.context)
        binding.socialGroupRv.adapter = GroupListAdapter(view.context).apply {
            joinClickListener = GroupRecommendClickListener(this)
        }
        binding.socialGroupTagContainer.visibility = View.GONE
        binding.socialGroupTagList.adapter = CommonExpandAdapter<GroupTagCluster>(view.context).also {
            // Returns false while a load is running. Otherwise it stores the clicked cluster's id,
            // treating a null id as the hot list, reports the click and reloads from page 0.
            it.expandInterceptor = { cluster ->
                if (loading) false else {
                    selectedClusterId = cluster.clusterId ?: ""
                    ApplicationHolder.getReportService().userV2("group_list_click", hashMapOf("type" to selectedClusterId))
                    loadFirstPage()
                    true
                }
            }
        }
        // Remove first so the spacing is never added twice
        binding.socialGroupRv.removeItemDecoration(spacing)
        binding.socialGroupRv.addItemDecoration(spacing)
        binding.socialGroupRv.itemAnimator = null
        ServiceLocator.getService("livechat", GroupApi::class.java).getTagClusters(0, 20) {
            onClusterList(it)
        }
        binding.socialGroupTagList.addItemDecoration(SpacingItemDecoration(16.dpToPx(), 12.dpToPx()))
        binding.socialGroupTagList.onExpandListener = (object : ExpandRecyclerView.OnExpandListener {
            override fun onExpandChanged(expand: Boolean) {
                binding.expandBottomFade.visibility = if (expand) View.VISIBLE else View.INVISIBLE
            }
        })
        binding.expandBtn.setDebouncedClickListener {
            binding.socialGroupTagList.toggleExpand()
        }
        binding.socialGroupLoadLayout.refreshView = RefreshLoadingView(context)
        binding.socialGroupLoadLayout.loadView = RefreshLoadingView(context)
        binding.socialGroupLoadLayout.setRefreshEnabled(false)
        binding.socialGroupLoadLayout.setLoadEnabled(false)
        // Each callback returns false while loading to refuse the gesture; otherwise it starts the
        // load itself and returns true.
        binding.socialGroupLoadLayout.refreshLoadListener = object : RefreshLoadLayout.RefreshLoadListener {
            override fun canRefresh(): Boolean {
                if (loading) {
                    return false
                }
                loadFirstPage()
                return true
            }

            override fun canLoadMore(): Boolean {
                if (loading) {
                    return false
                }
                loadNextPage()
                return true
            }
        }
        // The data source is read from selectedClusterId on every call, so a cluster switch takes
        // effect on the next refresh.
        refreshPresenter = object : RecyclerRefreshLoadStatePresenter<GroupRecommendInfo>(binding.socialGroupRv.adapter as GroupListAdapter) {
            override fun isItemSame(oldItem: GroupRecommendInfo?, newItem: GroupRecommendInfo?): Boolean {
                return false
            }

            override fun isContentSame(oldItem: GroupRecommendInfo?, newItem: GroupRecommendInfo?): Boolean {
                return oldItem?.tid.equalsNonEmpty(newItem?.tid)
            }

            override fun loadMore() {
                super.loadMore()
                if (selectedClusterId.isEmpty()) {
                    // Requests the current page. On success the page count advances, the rows are
                    // appended and the group_show report lists every tid of that page.
                    ServiceLocator.getService("livechat", GroupApi::class.java).getHotGroupRecommend(page, 20, { data ->
                        Logger.i(logTag, "get hot group success page $page, size ${data.size}")
                        page++
                        loading = false
                        refreshPresenter?.appendPage(data)
                        ApplicationHolder.getReportService().userV2("group_show", hashMapOf("group_tid" to data.map { it.tid }))
                    }) { _: Int, _: String? ->
                        loading = false
                        // loading is cleared before this, so a later pull can retry.
                        refreshPresenter?.onLoadFailed()
                    }
                    return
                }
                ServiceLocator.getService("livechat", GroupApi::class.java).getClusterGroupRecommend(page, 20, selectedClusterId, { data ->
                    Logger.i(logTag, "get group list success page $page, size ${data.size}")
                    page++
                    loading = false
                    refreshPresenter?.appendPage(data)
                    ApplicationHolder.getReportService().userV2("group_show", hashMapOf("group_tid" to data.map { it.tid }))
                }) { _, _ ->
                    loading = false
                    refreshPresenter?.onLoadFailed()
                }
            }

            override fun refresh() {
                super.refresh()
                if (selectedClusterId.isEmpty()) {
                    // Always asks for page 0; the success callback moves page from 0 to 1, so the
                    // next loadMore fetches page 1.
                    ServiceLocator.getService("livechat", GroupApi::class.java).getHotGroupRecommend(0, 20, { data ->
                        Logger.i(logTag, "get hot group success first page, size ${data.size}")
                        page++
                        loading = false
                        refreshPresenter?.refreshData(data)
                        // Drops the FIRST_PAGE progress view registered below once hot data has
                        // arrived.
                        refreshPresenter?.stateListener?.removeView(RefreshLoadStateListener.State.FIRST_PAGE)
                        ApplicationHolder.getReportService().userV2("group_show", hashMapOf("group_tid" to data.map { it.tid }))
                    }) { _, _ ->
                        loading = false
                        // On failure the refresh state is reset instead of being marked as a load
                        // failure.
                        refreshPresenter?.resetRefreshState()
                    }
                    return
                }
                ServiceLocator.getService("livechat", GroupApi::class.java).getClusterGroupRecommend(0, 20, selectedClusterId, { data ->
                    Logger.i(logTag, "get group list success first page, size ${data.size}")
                    page++
                    loading = false
                    refreshPresenter?.refreshData(data)
                    ApplicationHolder.getReportService().userV2("group_show", hashMapOf("group_tid" to data.map { it.tid }))
                }) { _, _ ->
                    loading = false
                    refreshPresenter?.resetRefreshState()
                }
            }
        }
        refreshPresenter?.attach(lifecycleOwner)
        // The state views are the shared state panel with a create-group message for an empty
        // list, an inflated footer padded 20dp on top and 80dp below for no more items, a retry
        // panel whose action reloads page 0, and a progress panel for the first page.
        refreshPresenter?.stateListener?.putView(
            RefreshLoadStateListener.State.EMPTY_CONTENT, binding.stateContainer.statePanel.root.also {
                it.findViewById<TextView>(R.id.state_message).text = getResString(R.string.livechat_group_create_tip)
            }
        )
        refreshPresenter?.stateListener?.putView(
            RefreshLoadStateListener.State.HAS_NO_MORE, LayoutInflater.from(context).inflate(R.layout.common_has_no_more, null).also {
                it.setPadding(it.paddingLeft, 20.dpToPx(), it.paddingRight, 80.dpToPx())
            }
        )
        refreshPresenter?.stateListener?.putView(
            RefreshLoadStateListener.State.HAS_ERROR, binding.stateContainer.pairPanel.root.also {
                it.findViewById<View>(R.id.state_action).setDebouncedClickListener {
                    loadFirstPage()
                }
            }
        )
        refreshPresenter?.stateListener?.putView(RefreshLoadStateListener.State.FIRST_PAGE, binding.stateContainer.progressPanel.root)
        refreshPresenter?.refreshLayout = binding.socialGroupLoadLayout
    }

    override fun onDetach() {
        super.onDetach()
        refreshPresenter?.detach()
    }

    /**
     * Ignored while a load runs; otherwise it marks loading, rewinds page to 0 and starts refresh,
     * whose callbacks clear loading.
     */
    private fun loadFirstPage() {
        Logger.i(logTag, "load first page, cluster $selectedClusterId")
        if (loading) {
            return
        }
        loading = true
        page = 0
        refreshPresenter?.refresh()
    }

    /**
     * Same as loadFirstPage but keeps page, so loadMore fetches the page after the last successful
     * one.
     */
    private fun loadNextPage() {
        Logger.i(logTag, "load next page $page, cluster $selectedClusterId")
        if (loading) {
            return
        }
        loading = true
        refreshPresenter?.loadMore()
    }

    /**
     * A non-empty list gets the hot entry in front, shows the tag bar and moves the list down
     * 48dp. The first selection is the entry whose name matches a pending tag, or else index 0,
     * the hot entry, because a failed indexOfFirst gives -1, which is coerced to 0. An empty list
     * hides the bar, removes the margin and loads the first page directly.
     */
    private fun onClusterList(list: List<GroupTagCluster>) {
        Logger.i(logTag, "group cluster list: $list")
        clusters.clear()
        clusters.addAll(list)
        if (list.isNotEmpty()) {
            clusters.add(0, hotCluster)
            binding.socialGroupTagContainer.visibility = View.VISIBLE
            val params = binding.socialGroupLoadLayout.layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = 48.dpToPx()
            binding.socialGroupLoadLayout.layoutParams = params
            binding.socialGroupTagList.setDataList(clusters)
            val index = clusters.indexOfFirst { it.name.equalsNonEmpty(tag) }
            binding.socialGroupTagList.setSelectedIndex(index.coerceAtLeast(0))
            return
        }
        binding.socialGroupTagContainer.visibility = View.GONE
        val params = binding.socialGroupLoadLayout.layoutParams as ConstraintLayout.LayoutParams
        params.topMargin = 0.dpToPx()
        binding.socialGroupLoadLayout.layoutParams = params
        loadFirstPage()
    }

    /**
     * Null or empty names are ignored. Before the clusters arrive, the name is stored for
     * onClusterList; after that, the matching entry is selected, and a name with no match changes
     * nothing.
     */
    fun selectTag(tagName: String?) {
        if (tagName.isNullOrEmpty()) {
            return
        }
        Logger.i(logTag, "group tag list $clusters")
        if (clusters.isEmpty()) {
            tag = tagName
            return
        }
        var index = clusters.indexOfFirst { it.name.equalsNonEmpty(tagName) }
        if (index >= 0) {
            binding.socialGroupTagList.setSelectedIndex(index)
        }
    }
}
