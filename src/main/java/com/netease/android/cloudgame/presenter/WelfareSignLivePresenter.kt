/*
 * Shows the live-welfare task list: it fills a container with one row per sign-in live task and
 * lets the user claim each task's present. onAttach wires only the title and action-button clicks.
 * The rows appear only after subscribeTasks fetches the tasks from the sign service. Before
 * building rows, onSignLiveTaskUpdate sorts the tasks with this class's own compare. After a
 * successful claim, it rebuilds the whole list from the updated task objects.
 */
package com.netease.android.cloudgame.presenter

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.sign.model.SignLiveTask
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudgame.utils.toPx
import com.netease.android.cloudpc.R
import app.report.ReportServiceHolder
import com.alibaba.android.arouter.launcher.ARouter
import binding2.ActionRowBinding
import signservice.SignService
import logging.Logger
import app.toast.ToastUtils
import app.contract.UserInfoService
import app.res2.ServiceLocator
import app.activityresult.ApplicationHolder
import java.util.Collections

class WelfareSignLivePresenter(lifecycleOwner: LifecycleOwner, private val binding: ActionRowBinding) :
    AbstractViewPresenter(lifecycleOwner, binding.rootView), Comparator<SignLiveTask> {

    private val logTag = "WelfareSignLivePresenter"

    /**
     * Sets up the static header actions. The title opens the rule page in a full-screen web view,
     * but only after the user-info service's login check passes. The action button opens the live
     * homepage and reports the visit.
     */
    private fun initSignLive() {
        binding.titleText.setDebouncedClickListener {
            // If no activity can be found from the context, the click does nothing.
            context.getActivity()?.let { activity ->
                ServiceLocator.getService(UserInfoService::class.java).verifyLogin(activity) {
                    ARouter.getInstance().build("/libgaming/WebViewFullScreenActivity")
                        .withString("Url", ApiUrls.buildUrl("#/livewelfarerule"))
                        .navigation(activity)
                }
            }
        }
        binding.actionButton.setDebouncedClickListener {
            LinkOpener.open(context, LinkOpener.Links.liveHomepage())

            ApplicationHolder.getReportService().userV2("live_homepage", hashMapOf("from" to "checkinpage"))
        }
    }

    /**
     * Rebuilds every row from scratch on each call, so calling it again with the same list is how
     * the UI refreshes. An empty list leaves the container empty.
     */
    private fun onSignLiveTaskUpdate(tasks: List<SignLiveTask>) {
        Logger.info(logTag, "onSignLiveTaskUpdate, ${tasks.size}")
        binding.container.removeAllViews()

        // Sorts in place, so tasks must be a mutable list at runtime. For example, [claimed X,
        // claimable Y, unclaimed-but-not-claimable Z] becomes [Y, Z, X].
        Collections.sort(tasks, this)

        for (task in tasks) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.sign_live_task_item, binding.container, false)
            view.findViewById<TextView>(R.id.task_title)!!.text = task.taskContent
            view.findViewById<TextView>(R.id.task_present)!!.text = task.presentContent

            val button = view.findViewById<SwitchButton>(R.id.task_btn)
            // On and off labels share the task's button text, and a null text becomes an empty
            // label.
            button!!.setOffText(task.buttonText ?: "")
            button!!.setOnText(task.buttonText ?: "")
            // The button is switched on and clickable only while the reward can still be acquired.
            button!!.setIsOn(task.canAcquireReward())
            button!!.isEnabled = task.canAcquireReward()
            button!!.setDebouncedClickListener {
                ReportServiceHolder.getService().userV2("welfare_live_task_click", hashMapOf("task_name" to (task.taskName ?: "")))

                // Runs only on a successful claim. It marks the task as claimed and sets its text
                // to the finished string, then re-runs onSignLiveTaskUpdate on the same list. The
                // changed flags then move the task down in the new sort.
                ServiceLocator.getService("sign", SignService::class.java).acquirePresent(task.taskName) {
                    ToastUtils.showToastRes(R.string.app_welfare_acquire_present_success)

                    // refresh task
                    task.hasAcquirePresent = true
                    view.findViewById<SwitchImageView>(R.id.present_icon)!!.setIsOn(true)
                    button!!.isEnabled = false
                    task.buttonText = getResString(R.string.common_finished)
                    button!!.setIsOn(false)
                    onSignLiveTaskUpdate(tasks)
                }
            }

            view.findViewById<SwitchImageView>(R.id.present_icon)!!.setIsOn(task.hasAcquirePresent)
            binding.container.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = 12.toPx()
            })
        }
    }

    /**
     * Only click handlers are set here; task rows stay empty until subscribeTasks is called.
     */
    override fun onAttach() {
        super.onAttach()
        initSignLive()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Claimable tasks come first (-1 when only o1 is claimable). Among two non-claimable tasks,
     * the one whose present was already acquired goes after. Every other pair returns 0, including
     * two claimable tasks, matching flags or a null side, and Collections.sort keeps such ties in
     * their existing order.
     */
    override fun compare(o1: SignLiveTask?, o2: SignLiveTask?): Int {
        if (o1?.canAcquireReward() == true
            && o2?.canAcquireReward() == false
        ) {
            return -1
        } else if (o1?.canAcquireReward() == false && o2?.canAcquireReward() == true) {
            return 1
        } else if (o1?.canAcquireReward() == false && o2?.canAcquireReward() == false) {
            if (o1.hasAcquirePresent && !o2.hasAcquirePresent) {
                return 1
            } else if (!o1.hasAcquirePresent && o2.hasAcquirePresent) {
                return -1
            }
        }
        return 0
    }

    /**
     * Asks the sign service for the tasks. The result is dropped if this presenter was detached
     * before the callback ran.
     */
    fun subscribeTasks() {
        ServiceLocator.getService("sign", SignService::class.java).getSignLiveTasks { tasks ->
            if (isAttached()) {
                onSignLiveTaskUpdate(tasks)
            }
        }
    }

    /**
     * Only logs; no state is reset when the tab is left.
     */
    fun onSwitchOut() {
        Logger.info(logTag, "onSwitchOut")
    }
}
