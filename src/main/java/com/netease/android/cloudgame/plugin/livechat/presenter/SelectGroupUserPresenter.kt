/*
 * Drives a paged list of group members, shown for one of several group actions chosen by
 * actionType. onAttach wires the RecyclerView, a refresh layout that only loads more, and a
 * RecyclerRefreshLoadStatePresenter whose refresh and loadMore both end in loadGroupMembers.
 * loadFirstPage and loadNextPage set the loading flag, and loadFirstPage also resets page, before
 * delegating to that presenter. loadGroupMembers picks the service query for the action, uses page
 * to choose between replacing and appending rows, and advances page only on success. Selection
 * state lives in an activity-scoped SongListViewModel shared with the adapter, whose callbacks are
 * observed from attach until detach.
 */
package com.netease.android.cloudgame.plugin.livechat.presenter

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.android.cloudgame.api.livechat.data.GroupMemberInfo
import com.netease.android.cloudgame.commonui.view.RefreshLoadLayout
import com.netease.android.cloudgame.commonui.view.RefreshLoadingView
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra
import com.netease.android.cloudgame.plugin.livechat.LayoutResources
import com.netease.android.cloudgame.plugin.livechat.LiveGroupServiceImpl
import com.netease.android.cloudgame.plugin.livechat.ResourceIds
import com.netease.android.cloudgame.plugin.livechat.adapter.GroupMemberAdapter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.presenter.RefreshLoadStateListener
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.livechat.binding.RefreshListBinding
import logging.Logger
import app.res2.ServiceLocator
import app.songlist.SongListViewModel

class SelectGroupUserPresenter(
    lifecycleOwner: LifecycleOwner,
    val binding: RefreshListBinding,
    private val groupId: String,
    private val actionType: Int
) :
    AbstractViewPresenter(lifecycleOwner, binding.root) {
    private val tag = "SelectGroupUserPresenter"
    /**
     * Zero-based page to request next. A value of 0 means the result replaces the list.
     */
    private var page = 0
    private val pageSize = 10
    /**
     * Set by loadFirstPage and loadNextPage and cleared in every service callback, so at most one
     * member request runs at a time.
     */
    private var loading = false
    private lateinit var selectUserViewModel: SongListViewModel
    /**
     * Nullable because it is only created in onAttach; calls made through ?. before then do
     * nothing.
     */
    private var loadStatePresenter: RecyclerRefreshLoadStatePresenter<GroupMemberInfo>? = null

    override fun onAttach() {
        super.onAttach()
        // The view model is scoped to the activity, so lifecycleOwner must be an AppCompatActivity
        // or this cast throws ClassCastException.
        selectUserViewModel = ViewModelProvider(lifecycleOwner as AppCompatActivity).get(SongListViewModel::class.java)

        val adapter = GroupMemberAdapter(context)
        adapter.setData(selectUserViewModel.listLiveData)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.itemAnimator = null

        binding.refreshLayout.setLoadView(RefreshLoadingView(context))
        // Pull-to-refresh is off; the list only restarts from page 0 through loadFirstPage, for
        // example from the retry button.
        binding.refreshLayout.setRefreshEnabled(false)
        binding.refreshLayout.setRefreshLoadListener(object : RefreshLoadLayout.RefreshLoadListener {
            // Reaching the end calls loadNextPage and returns true even when that call was dropped
            // because a load was already running.
            override fun canLoadMore(): Boolean {
                loadNextPage()
                return true
            }

            override fun canRefresh(): Boolean = false
        })
        val loadStatePresenter = object : RecyclerRefreshLoadStatePresenter<GroupMemberInfo>(adapter) {
            // Rows are matched by userId, while content is compared only by the mute and blacklist
            // flags, so changes to other fields are not treated as content changes.
            override fun isItemSame(oldItem: GroupMemberInfo, newItem: GroupMemberInfo): Boolean {
                return equalsNonEmpty(oldItem.userId, newItem.userId)
            }

            override fun isContentSame(oldItem: GroupMemberInfo, newItem: GroupMemberInfo): Boolean {
                return oldItem.isMute == newItem.isMute && oldItem.isInBlackList == newItem.isInBlackList
            }

            // Both hooks call super first and then fetch; loadGroupMembers reads page to choose
            // between refreshData and appendPage.
            override fun loadMore() {
                super.loadMore()
                loadGroupMembers()
            }

            override fun refresh() {
                super.refresh()
                loadGroupMembers()
            }
        }
        this.loadStatePresenter = loadStatePresenter
        loadStatePresenter.attach(lifecycleOwner)
        loadStatePresenter.stateListener.putView(
            RefreshLoadStateListener.State.EMPTY_CONTENT,
            binding.headerSection.statePanel.root
        )
        loadStatePresenter.stateListener.putView(
            RefreshLoadStateListener.State.HAS_NO_MORE, LayoutInflater.from(context).inflate(
                LayoutResources.list_no_more_view, null
            )
        )
        loadStatePresenter.stateListener.putView(
            RefreshLoadStateListener.State.HAS_ERROR,
            binding.headerSection.pairPanel.root.apply {
                // Retry restarts from page 0 through loadFirstPage, replacing whatever rows were
                // shown.
                setDebouncedClickListener(findViewById(ResourceIds.retry_btn)) {
                    loadFirstPage()
                }
            }
        )
        loadStatePresenter.setRefreshLayout(binding.refreshLayout)

        loadFirstPage()

        // Registered last and removed in onDetach, so keywordObserver only receives view-model
        // callbacks while the presenter is attached.
        selectUserViewModel.addCallback(keywordObserver)
    }

    override fun onDetach() {
        super.onDetach()
        selectUserViewModel.removeCallback(keywordObserver)
    }

    /**
     * Each string the view model passes is forwarded to the adapter's markUserSelected.
     */
    private val keywordObserver = ParamCallback<String> {
        (binding.recyclerView.adapter as GroupMemberAdapter).markUserSelected(it)
    }

    private fun loadFirstPage() {
        Logger.log(tag, "load first page")
        if (loading) return
        loading = true
        // page must be 0 before refresh so that loadGroupMembers replaces the list instead of
        // appending to it.
        page = 0
        loadStatePresenter?.refresh()
    }

    private fun loadNextPage() {
        Logger.log(tag, "load next page " + page)
        if (loading) return
        loading = true
        // page is not changed here; it already points past the last page that loaded successfully.
        loadStatePresenter?.loadMore()
    }

    private fun loadGroupMembers() {
        val groupAdapter = binding.recyclerView.adapter as GroupMemberAdapter
        // actionType is compared with ActionType ordinals; any value that matches none of the four
        // handled actions falls through to the unfiltered member list in the last branch.
        if (actionType == ActivityExtra.SelectGroupUserActivity.ActionType.SelectMute.ordinal) {
            ServiceLocator.getService("livechat", LiveGroupServiceImpl::class.java)
                .getGroupMemberList(groupId, page, pageSize, {
                    loading = false

                    // Only plain group members can be selected
                    val anchors = it.data.filter { member -> member.relation == GroupMemberInfo.Relation.GROUP_MEMBER.ordinal }
                    // page still holds the requested page here, because it is only incremented at
                    // the end of this callback.
                    if (page == 0) {
                        loadStatePresenter?.refreshData(anchors)
                    } else {
                        loadStatePresenter?.appendPage(anchors)
                    }

                    // Members that are already muted start out selected
                    groupAdapter.setData(selectUserViewModel.listLiveData, anchors.filter { member -> member.isMute }.map { member -> member.userId ?: "" })
                    // page counts server pages, not shown rows: if page 0 returns 10 members of
                    // whom 7 are plain members, 7 rows appear and the next request asks for page
                    // 1.
                    page += 1
                }, { i, s ->
                    loading = false
                    if (page == 0) {
                        // A failed first page resets the refresh state, and a failed later page
                        // reports a load failure. page is left unchanged, so the next attempt asks
                        // for the same page.
                        loadStatePresenter?.resetRefreshState()
                    } else {
                        loadStatePresenter?.onLoadFailed()
                    }

                })
        } else if (actionType == ActivityExtra.SelectGroupUserActivity.ActionType.UnselectMute.ordinal) {
            ServiceLocator.getService("livechat", LiveGroupServiceImpl::class.java)
                .getMuteMembers(groupId, page, pageSize, {

                    loading = false

                    if (page == 0) {
                        // Muted members are shown as returned, without the relation filter used
                        // for the member list.
                        loadStatePresenter?.refreshData(it)
                    } else {
                        loadStatePresenter?.appendPage(it)
                    }

                    page += 1
                }, { i, s ->
                    loading = false
                    if (page == 0) {
                        loadStatePresenter?.resetRefreshState()
                    } else {
                        loadStatePresenter?.onLoadFailed()
                    }
                })
        } else if (actionType == ActivityExtra.SelectGroupUserActivity.ActionType.SelectBlacklist.ordinal) {
            ServiceLocator.getService("livechat", LiveGroupServiceImpl::class.java)
                .getGroupMemberList(groupId, page, pageSize, {
                    loading = false

                    val anchors = it.data.filter { member -> member.relation == GroupMemberInfo.Relation.GROUP_MEMBER.ordinal }
                    if (page == 0) {
                        loadStatePresenter?.refreshData(anchors)
                    } else {
                        loadStatePresenter?.appendPage(anchors)
                    }

                    // Same plain-member filter as the mute branch, but the adapter's selection is
                    // rebuilt from the view model alone, with no preselected ids.
                    groupAdapter.setData(selectUserViewModel.listLiveData)
                    page += 1
                }, { i, s ->
                    loading = false
                    if (page == 0) {
                        loadStatePresenter?.resetRefreshState()
                    } else {
                        loadStatePresenter?.onLoadFailed()
                    }

                })
        } else if (actionType == ActivityExtra.SelectGroupUserActivity.ActionType.UnselectBlacklist.ordinal) {
            ServiceLocator.getService("livechat", LiveGroupServiceImpl::class.java)
                .getBlacklist(groupId, page, pageSize, { res ->
                    loading = false

                    if (page == 0) {
                        // Blacklisted users are shown as returned, and page advances the same way
                        // as in the other branches.
                        loadStatePresenter?.refreshData(res)
                    } else {
                        loadStatePresenter?.appendPage(res)
                    }

                    page += 1
                }, { i, s ->
                    loading = false
                    if (page == 0) {
                        loadStatePresenter?.resetRefreshState()
                    } else {
                        loadStatePresenter?.onLoadFailed()
                    }
                })
        } else {
            ServiceLocator.getService("livechat", LiveGroupServiceImpl::class.java)
                .getGroupMemberList(groupId, page, pageSize, {
                    loading = false

                    if (page == 0) {
                        // Every member is shown here, whatever the relation.
                        loadStatePresenter?.refreshData(it.data)
                    } else {
                        loadStatePresenter?.appendPage(it.data)
                    }

                    page += 1
                }, { i, s ->
                    loading = false
                    if (page == 0) {
                        loadStatePresenter?.resetRefreshState()
                    } else {
                        loadStatePresenter?.onLoadFailed()
                    }
                })
        }
    }
}
