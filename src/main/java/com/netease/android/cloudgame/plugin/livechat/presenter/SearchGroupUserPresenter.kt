/*
 * Searches one group's members by keyword and shows the matches in a recycler list, for either
 * picking users to mute or picking users to blacklist. onAttach gets a view model scoped to the
 * hosting activity, binds a member adapter to its list LiveData, and registers a callback that
 * marks a user id as selected in that adapter; onDetach removes the callback. search must run
 * after onAttach, because handleSearchResult casts the adapter and reads the view model set up
 * there.
 */
package com.netease.android.cloudgame.plugin.livechat.presenter

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import app.livechat.binding.RecyclerListBinding
import app.res2.ServiceLocator
import app.songlist.SongListViewModel
import com.netease.android.cloudgame.api.livechat.data.GroupMemberInfo
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.SelectGroupUserActivity.ActionType
import com.netease.android.cloudgame.plugin.livechat.LiveGroupServiceImpl
import com.netease.android.cloudgame.plugin.livechat.adapter.GroupMemberAdapter
import com.netease.android.cloudgame.presenter.AbstractViewPresenter
import com.netease.android.cloudgame.utils.ParamCallback
import logging.Logger

class SearchGroupUserPresenter(
    owner: LifecycleOwner,
    private val binding: RecyclerListBinding,
    private val groupId: String,
    private val actionType: Int)
    : AbstractViewPresenter(owner, binding.root) {

    private val TAG = "SearchGroupUserPresenter"

    /**
     * Casts the adapter installed in onAttach, so callbacks must only arrive while attached.
     */
    private val keywordObserver = ParamCallback<String> { userId ->
        (binding.recyclerView.adapter as GroupMemberAdapter).markUserSelected(userId)
    }

    private lateinit var selectUserViewModel: SongListViewModel

    private var keyword: String? = null

    override fun onAttach() {
        super.onAttach()
        // The cast requires the owner to be an AppCompatActivity, and the view model instance is
        // shared with anything else scoped to that activity.
        selectUserViewModel = ViewModelProvider(lifecycleOwner as AppCompatActivity).get(SongListViewModel::class.java)
        val adapter = GroupMemberAdapter(context)
        adapter.setData(selectUserViewModel.listLiveData)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.itemAnimator = null

        selectUserViewModel.addCallback(keywordObserver)
    }

    override fun onDetach() {
        super.onDetach()
        selectUserViewModel.removeCallback(keywordObserver)
    }

    fun search(keyword: String) {
        // An empty keyword sends no request and keeps the previous keyword and results on screen.
        if (keyword.isEmpty()) {
            return
        }
        this.keyword = keyword
        ServiceLocator.getService("livechat", LiveGroupServiceImpl::class.java).searchGroupMembers(groupId, this.keyword ?: "") { group ->
            if (isAttached) {
                handleSearchResult(group)
            }
        }
    }

    private fun handleSearchResult(list: List<GroupMemberInfo>) {
        Logger.info(TAG, "handle search result, actionType $actionType, result $list")
        val adapter = binding.recyclerView.adapter as GroupMemberAdapter
        val members = ArrayList<GroupMemberInfo>()
        for (i in list) {
            // Only entries whose relation matches the group-member ordinal are kept.
            if (i.relation == GroupMemberInfo.Relation.GROUP_MEMBER.ordinal) {
                members.add(i)
            }
        }
        if (actionType == ActionType.SelectMute.ordinal) {
            adapter.setItems(members)
            // Passes the ids of members already muted, with a null id mapped to "". For results A
            // (muted) and B, the list is ["A"].
            adapter.setData(
                    selectUserViewModel.listLiveData,
                    members.filter { it.isMute }.map { it.userId ?: "" })
            adapter.notifyDataSetChanged()
        } else if (actionType == ActionType.SelectBlacklist.ordinal) {
            adapter.setItems(members)
            adapter.setData(selectUserViewModel.listLiveData)
            adapter.notifyDataSetChanged()
        }
        // Empty view is shown only when no group member matched
        binding.footerLayout.visibility = if (members.isNotEmpty()) View.GONE else View.VISIBLE

    }
}
