/*
 * Shows a season star-coin profit screen: coin balances, a season-end countdown, cash and time
 * exchange buttons, and a list of tasks. Season info comes from the fragment arguments or from a
 * network request, and bindInfo writes it into the views and rebinds the button listeners. The
 * countdown runs as a chain of main-looper handler messages, one per second, and finishes by
 * invoking the callback set through setCallback. Tasks are fetched separately and rendered as rows
 * of StarTaskView. Each exchange click checks the current state, fetches transfer info, and opens
 * a dialog whose dismissal fetches the season info again.
 */
package com.netease.android.cloudgame.plugin.profit.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import binding.ScrollFormBinding
import cash.exchange.ExchangeDialog
import cash.exchange.TimeExchangeDialog
import com.netease.android.cloudgame.plugin.export.interfaces.ILiveGameService
import com.netease.android.cloudgame.commonui.dialog.BaseDialog
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.plugin.profit.data.SuperstarInfo
import com.netease.android.cloudgame.plugin.profit.data.SuperstarTaskInfo
import com.netease.android.cloudgame.plugin.profit.data.SuperstarTasks
import com.netease.android.cloudgame.plugin.profit.data.TransferInfo
import com.netease.android.cloudgame.plugin.profit.data.TransferStatus
import com.netease.android.cloudgame.plugin.profit.view.StarTaskView
import com.netease.android.cloudgame.utils.Callback
import com.netease.android.cloudgame.utils.SpUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.getColor2
import res.Colors
import res.Drawables
import res.Strings
import router.Router
import app.res2.ServiceLocator
import app.report.ReportServiceHolder as ReportHub
import app.toast.ToastUtils
import java.util.LinkedHashMap

class MyProfitFragment : Fragment() {
    private lateinit var binding: ScrollFormBinding
    /**
     * Invoked once when the countdown passes zero; it may be null, in which case the finish is
     * silent.
     */
    private var callback: Callback? = null
    var views: MutableMap<Int?, View?> = LinkedHashMap<Int?, View?>()
    /**
     * Bound to the main looper, so ticks run on the UI thread and may touch views; each message
     * carries the remaining seconds in arg1 and the SuperstarInfo in obj.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val remain = msg.arg1
            // A tick with 0 remaining still displays 00:00:00 and posts -1; only that -1 tick
            // lands here, so the callback fires and no further message is posted, ending the
            // chain.
            if (remain < 0) {
                if (callback != null) {
                    callback!!.call()
                }
            } else {
                startCountDown(msg.obj as SuperstarInfo, remain)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Info passed in under this key skips the first network request; otherwise requestInfo
        // fetches it and binds it asynchronously.
        val info = if (getArguments() != null) getArguments()!!["SUPERSTAR_INFO"] as SuperstarInfo? else null
        if (info == null) {
            requestInfo()
        } else {
            bindInfo(info)
        }
        // Tasks are requested whichever way the info was obtained.
        loadTasks()
        binding.coverImage.setOnClickListener { v: View? -> onExchangeHistoryClick(v) }
        binding.iconImage.setOnClickListener { v: View? -> onExchangeQAClick(v) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ScrollFormBinding.inflate(inflater)
        return binding.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending countdown ticks; without this they would keep writing into the binding of
        // a view that no longer exists.
        handler.removeCallbacksAndMessages(null)
        clearViews()
    }

    fun clearViews() {
        views.clear()
    }

    private fun requestInfo() {
        // The result reaches bindInfo through onInfoLoaded, which ignores it if the view has
        // already been destroyed.
        val url = ApiUrls.buildUrl("/api/v2/superstar/info")
        // 匿名子类用于保留泛型类型信息
        object : SimpleHttp.GetRequest<SuperstarInfo>(url) {}
            .onSuccess { info: SuperstarInfo -> onInfoLoaded(info) }
            .onError { errNo: Int, msg: String? -> onInfoError(errNo, msg) }.execute()
    }

    private fun bindInfo(info: SuperstarInfo) {
        val remain = info.countDown
        val availableStarCoins = info.availableStarCoins
        // countDown is in seconds. Only the last day (1 to 86400 s) starts the live countdown;
        // otherwise whole days are shown with integer division, e.g. 200000 / 24 / 3600 = 2. A
        // value of 0 or below also takes the day branch.
        if (remain <= 86400 && remain > 0) {
            binding.detailText.setText("将在今天24点清零")
            startCountDown(info, remain)
        } else {
            val day: Int = remain / 24 / 3600
            binding.detailText.setText("将在" + day + "天后清零")
            binding.priceText.setText(info.season + "赛季进行中！结束倒计时" + day + "天")
        }
        // The detail text is assigned above in both branches but hidden here for a first season or
        // an empty balance.
        if (info.isFirstSeason || availableStarCoins == 0) {
            binding.detailText.setVisibility(View.GONE)
        } else {
            binding.detailText.setVisibility(View.VISIBLE)
        }

        // The placeholder needs both conditions; a first season with coins, or a later season with
        // zero coins, shows the number instead.
        if (info.isFirstSeason && availableStarCoins == 0) {
            // setSpan runs inside also before the suffix is appended, so the dp-sized span covers
            // only the first segment and not the trailing label.
            binding.subtitleText.setText(
                SpannableStringBuilder()
                    .append("暂未获得")
                    .also { builder: SpannableStringBuilder ->
                        builder.setSpan(
                            AbsoluteSizeSpan(24, true), 0, builder.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    .append(" 可用星币")
            )
            binding.titleText.setText("快去做任务累计本赛季星币吧~")
        } else {
            binding.subtitleText.setText(
                SpannableStringBuilder()
                    .append(availableStarCoins.toString())
                    .also { builder: SpannableStringBuilder ->
                        builder.setSpan(
                            AbsoluteSizeSpan(32, true), 0, builder.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    .append(" 可用星币")
            )
            binding.titleText.setText(info.exchangeTip)
        }

        binding.statusText.setText(
            "本赛季累计星币 " + info.currentStarCoins + " (下赛季转为可用星币)"
        )

        // Only these three statuses get their own label; any other status, including rejected and
        // failed, shows the default exchange label.
        binding.actionButton.setText(
            when (info.transferStatus) {
                TransferStatus.await_audit -> "审核中"
                TransferStatus.processing -> "待打款"
                TransferStatus.success -> "已结算"
                else -> "兑换现金"
            }
        )

        // disabledApply greys both buttons whatever the transfer status; the click listeners are
        // still attached below, and the handlers answer with a toast.
        if (info.disabledApply) {
            binding.secondaryButton.setBackgroundResource(Drawables.profit_main_button_grey)
            binding.secondaryButton.setTextColor(getColor2(Colors.text_placeholder))
            binding.actionButton.setBackgroundResource(Drawables.profit_main_button_big)
            binding.actionButton.setTextColor(getColor2(Colors.text_placeholder))
        } else {
            binding.secondaryButton.setBackgroundResource(Drawables.profit_main_button_blue)
            binding.secondaryButton.setTextColor(getColor2(Colors.text_dark))

            // Statuses that already have an application in progress or finished get the grey
            // style, but the button stays clickable.
            if (info.transferStatus == TransferStatus.await_audit ||
                info.transferStatus == TransferStatus.processing ||
                info.transferStatus == TransferStatus.success
            ) {
                binding.actionButton.setBackgroundResource(Drawables.profit_main_button_big)
                binding.actionButton.setTextColor(getColor2(Colors.text_placeholder))
            } else {
                binding.actionButton.setBackgroundResource(Drawables.profit_main_button_yellow)
                binding.actionButton.setTextColor(getColor2(Colors.text_dark))
            }
        }

        val activity = getActivity()
        // Each one-time flag is saved before the activity is checked, so the rejected or failed
        // notice shows at most once while the stored flag lasts, even if no activity was attached
        // to show it. Rejected is checked first; failed is only reached in the else branch.
        if (info.transferStatus == TransferStatus.rejected && !SpUtils.getBoolean("exchange_cash_rejected_handle", false)) {
            SpUtils.putBoolean("exchange_cash_rejected_handle", true)
            if (activity != null) DialogHelper.showConfirm(
                activity, getResString(Strings.main_tip),
                getResString(Strings.cash_application_rejected),
                getResString(Strings.main_confirm),
                "").show()
        } else if (info.transferStatus == TransferStatus.failed && !SpUtils.getBoolean("exchange_cash_failed_handle", false)) {
            SpUtils.putBoolean("exchange_cash_failed_handle", true)
            if (activity != null) DialogHelper.showConfirm(
                activity, getResString(Strings.main_tip),
                getResString(Strings.cash_application_failed),
                getResString(Strings.main_confirm),
                "").show()
        }

        // Rebound on every bind so the click handlers act on the latest info, for example after a
        // refresh that follows a dialog's dismissal.
        binding.secondaryButton.setOnClickListener { v: View? -> onTimeExchangeClick(info, v) }
        binding.actionButton.setOnClickListener { v: View? -> onCashExchangeClick(info, v) }
    }

    private fun startCountDown(info: SuperstarInfo, remain: Int) {
        // Splits the seconds into hours, minutes and seconds, e.g. 3725 gives 1, 2 and 5,
        // formatted as 01:02:05.
        val hour = remain / 3600
        val minute = remain % 3600 / 60
        val second = remain % 60

        val duration = String.format("%02d:%02d:%02d", hour, minute, second)
        binding.priceText.setText(info.season + "赛季即将结束！倒计时" + duration)

        // Clears any pending tick first, so a second bindInfo call (such as a refresh after a
        // dialog closes) does not leave two countdown chains running. The next tick uses what 0
        // and carries remain - 1, delivered after 1000 ms.
        handler.removeMessages(0)
        handler.sendMessageDelayed(
            Message.obtain(
                null,
                0,
                remain - 1,
                0,
                info
            ), 1000
        )
    }

    private fun loadTasks() {
        val url = ApiUrls.buildUrl("/api/v2/superstar/task_info")
        object : SimpleHttp.GetRequest<SuperstarTasks>(url) {}
            .onSuccess { tasks: SuperstarTasks -> onTasksLoaded(tasks) }
            .onError { errNo: Int, msg: String? -> showTaskError(errNo, msg) }.execute()
    }

    private fun onTasksLoaded(tasks: SuperstarTasks) {
        renderTasks(tasks)
    }

    private fun renderTasks(tasks: SuperstarTasks) {
        // Clearing happens before the early returns, so old rows are removed even when nothing new
        // is added.
        binding.buttonBar.removeAllViews()
        val activity = getActivity()
        if (activity == null) {
            return
        }

        val taskArray = tasks.tasks
        if (taskArray == null) {
            return
        }
        // i is copied into index on each pass so every click lambda keeps its own position.
        var i = 0
        for (task in taskArray) {
            val index = i
            val taskView = StarTaskView(activity)
            // blackFlag goes to the view and is checked again in onTaskClick, which stops any task
            // action when it is set.
            taskView.bindTask(tasks.blackFlag, task, View.OnClickListener { v ->
                onTaskClick(tasks, index, this, activity, task, v)
            })
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.topMargin = dpToPx(4)
            params.bottomMargin = dpToPx(4)
            binding.buttonBar.addView(taskView, params)
            i++
        }
    }

    /**
     * On success the result goes to the given callback through onTransferInfoSuccess; on error
     * only a toast is shown and the callback is never called.
     */
    private fun requestTransferInfo(callback: SimpleHttp.ResponseCallback<TransferInfo>?) {
        val url = ApiUrls.buildUrl("/api/v2/superstar/transfer_info")
        object : SimpleHttp.GetRequest<TransferInfo>(url) {}
            .onSuccess { info: TransferInfo -> onTransferInfoSuccess(callback, info) }
            .onError { errNo: Int, msg: String? -> onTransferInfoError(errNo, msg) }
            .execute()
    }

    private fun onTimeExchangeClick(info: SuperstarInfo, v: View?) {
        ReportHub.getReporter().report("exchange_for_time_click")
        // Checks run in order: disabled first, then first season, and each stops the click with
        // its own toast before any request.
        if (info.disabledApply) {
            ToastUtils.showToastRes(Strings.transfer_application_rejected)
            return
        }
        if (info.isFirstSeason) {
            ToastUtils.showToastRes(Strings.transfer_application_unopened)
            return
        }

        requestTransferInfo(object : SimpleHttp.ResponseCallback<TransferInfo> {
            override fun onSuccess(response: TransferInfo) {
                val activity = getActivity()
                if (activity != null) {
                    val dialog: BaseDialog = TimeExchangeDialog(activity, response)
                    // Fetching the info again on dismissal refreshes balances, button states and
                    // the countdown after an exchange.
                    dialog.setOnDismissListener { _ -> requestInfo() }
                    dialog.show()
                }
            }
        })
    }

    private fun onCashExchangeClick(info: SuperstarInfo, v: View?) {
        ReportHub.getReporter().report("exchange_for_cash_click")
        if (info.disabledApply) {
            ToastUtils.showToastRes(Strings.cash_application_disabled)
            return
        }
        if (info.isFirstSeason) {
            ToastUtils.showToastRes(Strings.transfer_application_unopened)
            return
        }
        // Success and processing are blocked here; await_audit passes on, and the dialog opens in
        // review mode.
        if (info.transferStatus == TransferStatus.success) {
            ToastUtils.showToastRes(Strings.cash_application_success)
            return
        }
        if (info.transferStatus == TransferStatus.processing) {
            ToastUtils.showToastRes(Strings.cash_application_processing)
            return
        }

        requestTransferInfo(object : SimpleHttp.ResponseCallback<TransferInfo> {
            override fun onSuccess(response: TransferInfo) {
                val awaitAuth = info.transferStatus == TransferStatus.await_audit
                // 审核中时不检查星币是否达到门槛
                if (!awaitAuth && response.coinCount < response.cashThreshold) {
                    ToastUtils.showToastRes(Strings.transfer_cash_tip)
                    return
                }
                val activity = getActivity()
                if (activity != null) {
                    val dialog: BaseDialog = ExchangeDialog(activity, response, awaitAuth)
                    dialog.setOnDismissListener { _ -> requestInfo() }
                    dialog.show()
                }
            }
        })
    }

    private fun onTransferInfoSuccess(callback: SimpleHttp.ResponseCallback<TransferInfo>?, info: TransferInfo) {
        callback!!.onSuccess(info)
    }

    private fun onTransferInfoError(errNo: Int, msg: String?) {
        ToastUtils.showIconToast(msg)
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    private fun onInfoError(errNo: Int, msg: String?) {
        ToastUtils.showIconToast(msg)
    }

    private fun onInfoLoaded(info: SuperstarInfo) {
        // A null view means the fragment's view was destroyed before the response arrived, so
        // binding would touch stale views.
        if (getView() == null) {
            return
        }
        bindInfo(info)
    }

    private fun tryJoinLiveRoom(activity: Activity, task: SuperstarTaskInfo): Boolean {
        // Only live_room tasks are intercepted. The cached user info is read from the LiveData
        // value without waiting, so if it has not loaded yet, inRoom is null and the normal link
        // is opened.
        if (equalsNonEmpty(task.taskType, "live_room")) {
            val liveData = ServiceLocator.getService(
                "account",
                IAccountService::class.java
            ).userInfoViewModel.userInfoLiveData
            val userInfoResponse = liveData.value
            val inRoom = userInfoResponse?.joinedLiveRoom

            // When the user is already in a room, a toast is shown and that room is entered;
            // returning true stops the task link from opening.
            if (inRoom != null) {
                ToastUtils.showToastText("当前已经在其他房间")

                ServiceLocator.getService("livegame", ILiveGameService::class.java)
                    .enterLiveRoom(activity, inRoom.roomId)
                return true
            }
        }
        return false
    }

    private fun showTaskError(errNo: Int, msg: String?) {
        ToastUtils.showIconToast(msg)
    }

    private fun onExchangeHistoryClick(v: View?) {
        val activity = getActivity()
        if (activity != null)
            Router.getInstance().build("/profit/ExchangeHistoryActivity")
                .navigation(activity)
    }

    private fun onExchangeQAClick(v: View?) {
        val activity = getActivity()
        if (activity != null)
            Router.getInstance().build("/profit/ExchangeQAActivity")
                .navigation(activity)
    }

    companion object {
        /**
         * Kept in the companion, so it receives the fragment explicitly to reach tryJoinLiveRoom.
         */
        private fun onTaskClick(tasks: SuperstarTasks, i: Int, fragment: MyProfitFragment, activity: FragmentActivity, task: SuperstarTaskInfo, view: View?) {
            if (tasks.blackFlag) {
                ToastUtils.showToastRes(Strings.superstar_transfer_tips)
                return
            }
            // The reported event name uses a 1-based position, so the row at index 0 reports
            // task1_click.
            ReportHub.getReporter().report("task" + (i + 1) + "_click")
            if (!fragment.tryJoinLiveRoom(activity, task)) ServiceLocator.getService(IPluginLink::class.java).openLink(
                activity,
                task.taskLink
            )
        }
    }
}
