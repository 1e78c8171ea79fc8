/*
 * Shows growth tasks in a RecyclerView and routes a tapped task to an invite page, a reward video
 * ad or the task's link, each behind login verification. Task lists come from the growth task
 * service in two ways. refreshTasks is gated by needRefresh, while an AdShowStatus event with
 * state 1 reloads unconditionally. Both results pass an isAttached check before they replace the
 * adapter's list. onAttach installs the adapter that later casts depend on, and onDetach undoes
 * the bus and LifecycleBinder registrations.
 */
package com.netease.android.cloudgame.presenter

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager

import app.binding.panel.RecyclerPanelBinding
import app.contract.UserInfoService
import app.report.ReportServiceHolder
import app.res2.ServiceLocator

import growthadapter.GrowthTaskAdapter
import com.netease.android.cloudgame.commonui.view.SpacingItemDecoration
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.fragment.AbstractMainUIFragment
import com.netease.android.cloudgame.network.UrlConstants
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.account.http.AccountHttpService
import com.netease.android.cloudgame.plugin.export.data.AdShowStatus
import com.netease.android.cloudgame.utils.WebViewLauncher
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.dpToPx

import growthservice.GrowthTaskService

import ad.AdReporter

import task.model.TaskInfo

import app.event.PageChangedEvent

import logging.Logger

class WelfareGrowthTaskPresenter(
    lifecycleOwner: LifecycleOwner,
    private val binding: RecyclerPanelBinding
) : AbstractViewPresenter(lifecycleOwner, binding.root), GrowthTaskAdapter.TaskActionListener,
    LifecycleListener {

    private val tag = "WelfareGrowthTaskPresenter"
    /**
     * Set by onShow and by a page change away from WELFARE, and cleared by refreshTasks before it
     * loads.
     */
    private var needRefresh = true

    override fun onShow() {
        needRefresh = true
    }

    override fun onTaskAction(task: TaskInfo) {
        Logger.info(tag, "onTaskAction ${task.path}")
        // Every tap is reported with its task key, or an empty string when the key is null, before
        // routing.
        ReportServiceHolder.getService().userV2("welfare_growth_task_click", HashMap<String, Any>().apply {
            put("task_key", task.taskKey ?: "")
        })
        when {
            // Invite tasks fetch an invite code. The page opens only when the returned link is
            // non-empty, and the link fills the format from UrlConstants.
            task.taskKey == "beginner_invite" || task.taskKey == "daily_invite_to_play_game" -> {
                ServiceLocator.getService(UserInfoService::class.java).verifyLogin(context) {
                    ServiceLocator.getService("account", AccountHttpService::class.java).requestInviteCode(
                        SimpleHttp.ResponseCallback<String> { link ->
                            if (link.isNotEmpty()) {
                                WebViewLauncher.openWebView(context.getActivity()!!,
                                    String.format(UrlConstants.getInviteFormat(), link))
                            }
                        })
                }
            }
            // The reward ad is shown only after login is verified; an AdShowStatus event with
            // state 1 then reloads the task list.
            task.taskKey.equalsNonEmpty("daily_growth_ad") -> {
                ServiceLocator.getService(UserInfoService::class.java).verifyLogin(context) {
                    ServiceLocator.getService("ad", AdReporter::class.java).checkAndShowRewardVideoAd(context.getActivity()!!, "growth_ads", null)
                }
            }
            else -> {
                // Any task matching neither branch above opens task.path through LinkOpener after
                // login.
                ServiceLocator.getService(UserInfoService::class.java).verifyLogin(context) {
                    LinkOpener.open(context.getActivity()!!, task.path)
                }
            }
        }
    }

    override fun onAttach() {
        super.onAttach()
        EventBuses.globalBus.register(this)
        // A new adapter is created on every attach, so the list stays empty until the next load
        // arrives.
        binding.recyclerView.adapter = GrowthTaskAdapter(context)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        // The check keeps a second spacing decoration from stacking when the same RecyclerView is
        // attached again.
        if (binding.recyclerView.itemDecorationCount == 0) {
            binding.recyclerView.addItemDecoration(SpacingItemDecoration(24.dpToPx(), 0))
        }
        // With the animator removed, list refreshes show without item animations; adapter taps
        // come back through onTaskAction.
        binding.recyclerView.itemAnimator = null
        (binding.recyclerView.adapter as GrowthTaskAdapter).setTaskActionListener(this)
        binding.titleView.setDebouncedClickListener {
            context.getActivity()?.let { ctx ->
                ServiceLocator.getService(UserInfoService::class.java).verifyLogin(ctx) {
                    // The title tap opens the growth page after login, and does nothing when no
                    // activity is found.
                    WebViewLauncher.openFormattedUrl(context, "#/growth")
                }
            }
        }
        LifecycleBinder.register(this)
        // First load on attach; it runs only if needRefresh is still true.
        refreshTasks()
    }

    override fun onDetach() {
        super.onDetach()
        EventBuses.globalBus.unregister(this)
        LifecycleBinder.unregister(this)
    }

    @Subscribe("MainUIPageChange")
    fun on(msg: PageChangedEvent) {
        if (msg.fragmentId != AbstractMainUIFragment.FragmentId.WELFARE) {
            needRefresh = true
        }
    }

    fun onSwitchIn() {
        Logger.info(tag, "onSwitchIn")
        refreshTasks()
    }

    fun onSwitchOut() {
        Logger.info(tag, "onSwitchOut")
    }

    @Subscribe("AdShowStatus")
    fun on(status: AdShowStatus) {
        // Reloads without checking or touching needRefresh, so this path runs even right after
        // refreshTasks.
        if (status.state == 1) {
            ServiceLocator.getService("growth", GrowthTaskService::class.java)
                .loadTaskList { list -> onGrowthTaskListUpdated(list) }
        }
    }

    private fun refreshTasks() {
        Logger.info(tag, "refresh task, needRefresh $needRefresh")
        if (!needRefresh) {
            return
        }
        // Cleared before loading, so a load that never calls back leaves it false until onShow or
        // a page change resets it.
        needRefresh = false

        ServiceLocator.getService("growth", GrowthTaskService::class.java)
            .loadTaskList { list -> onTaskListLoaded(list) }
    }

    private fun onTaskListLoaded(list: List<TaskInfo>) {
        // The load can finish after detach; the list is not touched then.
        if (!isAttached()) {
            return
        }
        updateTaskList(list)
    }

    private fun onGrowthTaskListUpdated(list: List<TaskInfo>) {
        if (!isAttached()) {
            return
        }
        updateTaskList(list)
    }
    /**
     * Both load callbacks end here. The casts assume the GrowthTaskAdapter installed in onAttach
     * and fail if another adapter has been set.
     */
    private fun updateTaskList(list: List<TaskInfo>) {
        Logger.info(tag, "onGrowthTaskUpdate ${list.size}")

        (binding.recyclerView.adapter as GrowthTaskAdapter).setTaskList(list)
        (binding.recyclerView.adapter as GrowthTaskAdapter).refreshList()
    }
}
