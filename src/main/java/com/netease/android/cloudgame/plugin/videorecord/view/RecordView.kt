/*
 * A panel, hidden at first, that lists recorded videos and drives their downloads. Video messages
 * from the global event bus become RecordStateHolder items inserted at the top and registered with
 * the presenter from the "videorecord" RecordView2 service. Progress comes back through
 * RecordDownloadListener into onDownloadUpdated. A daily limit combines recordLimit from the
 * account with todayRecordCount, which is fetched when the panel is shown and incremented on each
 * finished download. Single clicks and multi-select downloads both pass a storage-permission check
 * first. While a download runs, EchoRunnable repeats every 5 seconds until pause, error,
 * completion, hide or detach removes it.
 */
package com.netease.android.cloudgame.plugin.videorecord.view

import app.contract.GameRegistry
import app.contract.UserInfoService
import android.Manifest
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.netease.android.cloudgame.api.videorecord.data.RecordDownloadStatus
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.CommonAlertDialog
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.LoaderLayout
import com.netease.android.cloudgame.commonui.view.ViewLifecycleOwner
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.event.Subscribe
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.presenter.RecyclerRefreshLoadStatePresenter
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.ViewUtils
import com.netease.android.cloudgame.utils.findLifecycleOwner
import com.netease.android.cloudgame.utils.getActivity
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.device.CustomizeSettings
import app.status.LoaderFragmentBinding
import app.plugin.spi.ContextPluginComponent
import logging.Logger
import org.json.JSONObject
import app.videorecord.ext.RecordStateHolder
import app.videorecord.ext.TaskInfo
import recordevent.RecordShowEvent
import recordevent.RecordStateEvent
import recordevent.VideoMsgEvent
import recordlist.RecordAdapter
import app.videorecord.ui.RecordPresenter
import app.videorecord.ui.RecordView2
import app.report.ReportServiceHolder
import res.R
import app.res2.ServiceLocator
import app.toast.ToastUtils
import kotlin.math.max

class RecordView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private val binding = LoaderFragmentBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Display name from the "gaming" service, or empty. It is the "gamecode" report parameter, the
     * key passed to saveTodayRecordCount, and the prefix of the JSON keys read in onResponse.
     */
    private var gameCode = ""
    /**
     * Daily download cap loaded from the account. A value of 0 or less skips every limit check.
     */
    private var recordLimit = 0
    /**
     * Downloads finished today. onResponse sets it from the server, and onDownloadUpdated
     * increments it when an item reaches DONE.
     */
    private var todayRecordCount = 0
    /**
     * Set just before the code unchecks the select-all box itself, so onDownloadAllChanged skips
     * that one callback instead of deselecting every item.
     */
    private var ignoreCheckboxEvent = false
    /**
     * Checked item count from the last onCheckChanged; toggleSelectMode resets it to 0.
     */
    private var selectedCount = 0
    /**缓存的上次点击时间*/
    private var lastClickTime = 0L
    /**
     * True while the list is in multi-select. An item tap then leaves select mode instead of
     * downloading.
     */
    private var selectMode = false
    /**
     * Stays null until the first video message registers an item, so the null-safe calls before
     * that do nothing.
     */
    private var downloadTask: RecordPresenter<RecordStateHolder>? = null
    /**
     * Read once, on first use. A download_mode of 1, which is also the default passed in, turns on
     * pending mode; that lifts the 500 ms double-tap guard in handleDownloadClick.
     */
    private val isPendingModeLazy = lazy {
        CustomizeSettings.getIntOrDefault("video_download", "download_mode", 1) == 1
    }

    /**
     * Built in init only when the context resolves to an activity. showDialogIfNeeded shows it
     * after a download completes.
     */
    private var confirmDialog: CommonAlertDialog? = null
    /**
     * Falls back to a ViewLifecycleOwner for this view when no owner is found. The list presenter
     * attaches to it.
     */
    private val lifecycleOwner = findLifecycleOwner() ?: ViewLifecycleOwner(this)
    private lateinit var adapter: RecordAdapter
    /**
     * A single instance, so startEcho, stopEcho, hideRecordView and onDetachedFromWindow all
     * remove the same callback.
     */
    private val echoRunnable = EchoRunnable(context, this)

    /**
     * Holds the item list. New items go in at index 0, and compareDownloadItems is installed as
     * its comparator.
     */
    private var listPresenter: RecyclerRefreshLoadStatePresenter<RecordStateHolder>? = null

    init {
        // The game name and the daily limit are read only here, at construction.
        gameCode = ServiceLocator.getService("gaming", ContextPluginComponent::class.java).getDisplayName(context) ?: ""
        recordLimit = ServiceLocator.getService(UserInfoService::class.java).loadAccountInt(AccountKey.VIDEO_RECORD_LIMIT, 0)

        // Starts hidden. Only a RecordShowEvent whose isShow is true makes it visible.
        visibility = View.GONE

        adapter = RecordAdapter(context).apply {
            setItemClickListener(object : RecordAdapter.OnItemClickListener {
                override fun onClick(task: RecordStateHolder) {
                    Logger.info("RecordView", "todayRecordCount: $todayRecordCount, recordLimit: $recordLimit")
                    // In select mode, a tap forces select mode off rather than downloading.
                    if (selectMode) {
                        toggleSelectMode(true)
                        return
                    }
                    // checkRecordLimit shows its own toast when today's count has reached the
                    // limit.
                    if (checkRecordLimit()) {
                        return
                    }
                    // The download and the click report run only on the granted path. On denial,
                    // RecordPermissionResultCallback shows a toast and nothing else runs.
                    checkPermissionAndStart(context, {
                        handleDownloadClick(task, false)
                        val params = HashMap<String, String>()
                        params["gamecode"] = gameCode
                        ReportServiceHolder.service.report("video_download_click", params)
                    }, null)
                }
            })

            setCheckChangeListener(object : RecordAdapter.OnCheckChangeListener {
                override fun onCheckChanged(checkedCount: Int, totalCount: Int) {
                    Logger.debug(
                        "RecordView",
                        "cancel checkbox, $checkedCount, $selectedCount, ${checkedCount < selectedCount}, ${binding.selectCheckBox.isChecked}"
                    )
                    // Unchecking one item after all were checked makes the count drop while
                    // select-all is on. Select-all is then cleared with ignoreCheckboxEvent set,
                    // so the other items stay checked. For example, with 5 of 5 checked and one
                    // unchecked, 4 < 5, so the box clears and selectAll is not called.
                    if (checkedCount < selectedCount && binding.selectCheckBox.isChecked) {
                        ignoreCheckboxEvent = true
                        binding.selectCheckBox.isChecked = false
                    } else if (checkedCount > 0 && checkedCount == totalCount) {
                        binding.selectCheckBox.isChecked = true
                    }
                    selectedCount = checkedCount
                    // cancelButton serves as the download-selected button, and its label carries
                    // the checked count.
                    binding.cancelButton.text = context.getString(R.string.main_video_record_download_selected, checkedCount)
                }
            })
        }

        // The empty view has no retry button. showEmpty is the starting state until a video
        // message calls showContent.
        binding.loaderView.setEmptyView(LoaderLayout.EmptyView(context).apply {
            setDescText(context.getString(R.string.main_video_record_empty))
            setRetryVisibility(View.GONE)
        })
        binding.loaderView.showEmpty()
        // retryButton is the select toggle; forceExit false flips select mode.
        binding.retryButton.setDebouncedClickListener {
            toggleSelectMode(false)
        }

        // With a limit set, the text includes it; for example, recordLimit 3 puts 3 into the limit
        // string.
        binding.emptyText.text = if (recordLimit > 0) context.getString(R.string.main_video_record_empty_limit, recordLimit)
            else context.getString(R.string.main_video_record_empty_no_limit)

        binding.cancelButton.text = context.getString(R.string.main_video_record_download_selected, 0)
        binding.cancelButton.setDebouncedClickListener {
            // The click is reported before any check, so refused attempts are counted too.
            val params = HashMap<String, String>()
            params["gamecode"] = gameCode
            ReportServiceHolder.service.report("video_download_click", params)
            // With nothing selected, it shows a toast and leaves select mode.
            if (selectedCount == 0) {
                ToastUtils.showToastText(getResString(R.string.main_video_record_select_tip))
                toggleSelectMode(true)
                return@setDebouncedClickListener
            }
            if (recordLimit > 0) {
                // Remaining quota check. With limit 5, today 3 and 3 selected, 3 > 2, so the
                // download is refused. The toast shows max(5 - 3, 0) = 2; max keeps the number at
                // 0 when today's count already exceeds the limit.
                if (selectedCount > recordLimit - todayRecordCount) {
                    Logger.info("RecordView", "currSelectCount: $selectedCount, todayRecordCount: $todayRecordCount, recordLimit: $recordLimit")
                    ToastUtils.showIconToast(formatResString(R.string.main_video_record_limit_tip_3, max(recordLimit - todayRecordCount, 0)))
                    return@setDebouncedClickListener
                }
            }
            if (selectedCount > 0) {
                // Select mode is left once the permission flow finishes, whether it was granted or
                // denied.
                handleDownloadAll { toggleSelectMode(true) }
            } else {
                toggleSelectMode(true)
            }
        }
        binding.selectCheckBox.setOnCheckedChangeListener { _, checked ->
            onDownloadAllChanged(checked)
        }

        // Closing while the RecordView2 service reports busy depends on the flag returned for
        // VIDEO_RECORD_QUIT_TIPS_SHOWED. If that flag is false, a quit dialog asks first;
        // otherwise the view hides and every task pauses at once.
        binding.iconImage.setDebouncedClickListener {
            if (ServiceLocator.getService("videorecord", RecordView2::class.java).isBusy()) {
                val flag = ServiceLocator.getService(UserInfoService::class.java)
                    .saveAccountFlag(AccountKey.VIDEO_RECORD_QUIT_TIPS_SHOWED, false)
                if (!flag) {
                    getActivity(context)?.let {
                        DialogHelper.createAlertDialog(
                            it, "",
                            context.getString(R.string.main_video_record_exit_tips_2),
                            context.getString(R.string.main_exit),
                            context.getString(R.string.main_cancel_exit),
                            ::onQuitConfirm,
                            ::onQuitCancel
                        ).show()
                    }
                } else {
                    hideRecordView()
                    downloadTask?.pauseAllTask()
                }
            } else {
                // When the service is not busy, the view just hides and nothing is paused.
                hideRecordView()
            }
        }

        binding.recyclerView.adapter = adapter
        // Without an item animator, the frequent updateItem calls from progress ticks redraw rows
        // without change animations.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.layoutManager = LinearLayoutManager(context)

        // The presenter is tied to lifecycleOwner and detached again in onDetachedFromWindow.
        listPresenter = RecordListPresenter(adapter).apply {
            attach(lifecycleOwner)
            setComparator { a, b -> compareDownloadItems(a, b) }
        }

        // Empty message and negative text. Its first callback hides the view, and the second is
        // null.
        confirmDialog = getActivity(context)?.let {
            DialogHelper.createAlertDialog(
                it, getResString(R.string.main_download_change_dialog_title), "",
                getResString(R.string.main_exit), "",
                { hideRecordView() }, null
            )
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBuses.globalBus.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the echo loop and detaches the presenter before unregistering, so no posted echo
        // outlives the window.
        removeCallbacks(echoRunnable)
        listPresenter?.detach()
        EventBuses.globalBus.unregister(this)
    }

    @Subscribe("video_record_show")
    fun on(event: RecordShowEvent) {
        // Only a show event is marked handled; a hide event is left unmarked.
        if (event.isShow()) {
            showView()
            event.markHandled()
        } else if(event.isHide()) {
            hideRecordView()
        }
    }

    @Subscribe("video_msg_received")
    fun on(event: VideoMsgEvent) {
        Logger.info("RecordView", "VideoMsgEvent, ${event.time}, ${event.url}, ${event.size}, ${event.name}, ${event.duration}, ${event.cloudPath}, ${event.type}")
        val task = RecordStateHolder(
            TaskInfo(event.time, event.url, event.size, event.name, event.duration, event.cloudPath, event.type)
        )
        listPresenter?.insert(0, task)
        registerDownloadTask(task)
        binding.loaderView.showContent()
        binding.recyclerView.scrollToPosition(0)
        val params = HashMap<String, String>()
        params["gamecode"] = gameCode
        ReportServiceHolder.service.report("video_recording_quantity", params)
    }

    /**
     * Unfinished items sort before DONE ones. Within the same group, the larger getTime comes
     * first, and equal times return 1. For example, DOWNLOADING against DONE gives -1, and two
     * DONE items with times 200 and 100 give -1.
     */
    private fun compareDownloadItems(item1: RecordStateHolder?, item2: RecordStateHolder?): Int {
        val status1 = item1?.getDownloadStatus()
        val status2 = item2?.getDownloadStatus()
        if (status1 != RecordDownloadStatus.DONE && status2 == RecordDownloadStatus.DONE) {
            return -1
        }
        if (status1 == RecordDownloadStatus.DONE && status2 != RecordDownloadStatus.DONE) {
            return 1
        }
        return if (item1?.getListener()?.getTime()!! > item2?.getListener()?.getTime()!!) {
            -1
        } else {
            1
        }
    }

    /**
     * Removing first keeps a single echo chain even when onStart fires for several items. post
     * runs the first echo at once, and EchoRunnable then reschedules itself every 5 seconds.
     */
    internal fun startEcho() {
        removeCallbacks(echoRunnable)
        post(echoRunnable)
    }

    /**
     * Because the runnable is shared, one item pausing, failing or finishing ends the echo for
     * every download.
     */
    internal fun stopEcho() {
        removeCallbacks(echoRunnable)
    }

    /**
     * The presenter is fetched on each registration and kept in downloadTask for later add and
     * pause calls. The listener routes this item's callbacks back to this view.
     */
    private fun registerDownloadTask(task: RecordStateHolder) {
        Logger.info("RecordView", "registerDownloadTask, ${task.getListener().getName()}, ${task.getListener().getCloudPath()}")
        downloadTask = ServiceLocator.getService("videorecord", RecordView2::class.java)
            .getPresenter()
        val listener = RecordDownloadListener(task, this)
        downloadTask?.register(task, listener)
    }

    /**
     * Order: make visible, report, call initialize and then warmUp on the gaming service, post
     * RecordStateEvent(false, true), refresh today's count asynchronously, and set recording on.
     * Limit checks made before the response arrives use the previous count.
     */
    private fun showView() {
        visibility = View.VISIBLE
        val params = HashMap<String, String>()
        params["gamecode"] = gameCode
        ReportServiceHolder.service.report("video_list_view", params)
        ServiceLocator.getService("gaming", ContextPluginComponent::class.java).initialize(context)
        ServiceLocator.getService("gaming", ContextPluginComponent::class.java).warmUp(context)
        EventBuses.globalBus.post(RecordStateEvent(false, true))
        requestTodayRecordCount()
        ServiceLocator.getService("videorecord", RecordView2::class.java)
            .setRecording(true)
        binding.recyclerView.scrollToPosition(0)
    }

    /**
     * Shows the dialog only when the done tip is not disabled, the view is still visible and the
     * dialog is not already showing. It runs 500 ms after a completion, so a hide in between
     * suppresses it.
     */
    private fun showDialogIfNeeded(recordView: RecordView) {
        if (!ServiceLocator.getService("videorecord", RecordView2::class.java)
                .isDoneTipDisabled() &&
            recordView.visibility == VISIBLE) {
            if (recordView.confirmDialog != null && recordView.confirmDialog?.isShowing == false) {
                recordView.confirmDialog?.show()
            }
        }
    }

    /**
     * True means one more download would exceed the limit. With limit 3 and today 3, 4 > 3, so it
     * blocks; with today 2, the download is allowed.
     */
    private fun checkRecordLimit(showTips: Boolean = true): Boolean {
        Logger.debug("RecordView", "checkRecordLimit $recordLimit, $todayRecordCount")
        if (recordLimit > 0) {
            if (todayRecordCount + 1 > recordLimit) {
                if (showTips) {
                    ToastUtils.showIconToast(getResString(R.string.main_video_record_limit_tip_4))
                }
                return true
            }
        }
        return false
    }

    internal fun onDownloadUpdated(task: RecordStateHolder) {
        // Items whose upload status is already DONE skip updateItem. That status is set below when
        // a download finishes.
        if (task.getUploadStatus() != RecordDownloadStatus.DONE) {
            adapter.updateItem(task)
        }
        // The pre-increment means the saved count includes this download. The item is then marked
        // done, and the presenter's own items are passed back to setData.
        if (task.getDownloadStatus() == RecordDownloadStatus.DONE) {
            val params = HashMap<String, String>()
            params["gamecode"] = gameCode
            ReportServiceHolder.service.report("video_download_quantity", params)
            ServiceLocator.getService("videorecord", RecordView2::class.java)
                .saveTodayRecordCount(gameCode, ++todayRecordCount)
            task.setUploadStatus(RecordDownloadStatus.DONE)
            adapter.markItemDone(task)
            listPresenter?.items?.let {
                listPresenter?.setData(it)
            }
            binding.recyclerView.scrollToPosition(0)
            // Posted on the app handler rather than this view's queue, so removeCallbacks on this
            // view does not cancel it.
            CGApp.getHandler().postDelayed({ showDialogIfNeeded(this@RecordView) }, 500)
            // If this download used up the limit, the presenter is paused without a toast. For
            // example, with limit 3 and the count now 3, 4 > 3, so paused is set.
            if (checkRecordLimit(showTips = false)) {
                downloadTask?.paused = true
            }
        }
    }

    /**
     * Hides the view, ends the echo, forces select mode off, calls onEnter on the gaming service
     * and clears the recording flag.
     */
    private fun hideRecordView() {
        visibility = View.GONE
        removeCallbacks(echoRunnable)
        toggleSelectMode(true)
        ServiceLocator.getService("gaming", ContextPluginComponent::class.java).onEnter(context)
        ServiceLocator.getService("videorecord", RecordView2::class.java)
            .setRecording(false)
    }

    private fun requestTodayRecordCount() {
        // Failures go to onRequestError, which does nothing, so todayRecordCount keeps its
        // previous value.
        ServiceLocator.getService("videorecord", RecordView2::class.java).fetchTodayRecordCount({
            onResponse(it)
        }) { code, reason ->
            onRequestError(code, reason)
        }
    }

    /**
     * Hands WRITE_EXTERNAL_STORAGE, the dialog requester and the result callback to registerGame.
     * onGranted and onDenied are invoked only from RecordPermissionResultCallback.
     */
    private fun checkPermissionAndStart(context: Context, onGranted: () -> Unit, onDenied: (() -> Unit)? = null) {
        Logger.info("RecordView", "checkPermissionAndStart")
        ServiceLocator.getService(GameRegistry::class.java).registerGame(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            RecordPermissionRequester(context),
            RecordPermissionResultCallback(onGranted, onDenied),
            ViewUtils.getActivity(context)
        )
    }

    /**
     * Same as closing without the dialog, and it also stores true under
     * VIDEO_RECORD_QUIT_TIPS_SHOWED.
     */
    private fun onQuitConfirm(view: View) {
        hideRecordView()
        downloadTask?.pauseAllTask()
        ServiceLocator.getService(UserInfoService::class.java)
            .saveAccountBoolean(AccountKey.VIDEO_RECORD_QUIT_TIPS_SHOWED, true)
    }

    /**
     * Cancelling leaves the view open and the downloads running.
     */
    private fun onQuitCancel(view: View) {

    }

    private fun onDownloadAllChanged(checked: Boolean) {
        Logger.debug("RecordView", "downloadAllCheckbox, $checked, $ignoreCheckboxEvent")
        // Consumes the one skip requested by onCheckChanged and resets it.
        if (ignoreCheckboxEvent) {
            ignoreCheckboxEvent = false
            return
        }
        adapter.selectAll(checked)
    }

    /**
     * Each selected item goes through handleDownloadClick with complete = true, which bypasses the
     * 500 ms guard, so a batch is not cut down to one item. onComplete runs on both grant and
     * denial.
     */
    private fun handleDownloadAll(onComplete: () -> Unit) {
        Logger.info("RecordView", "handleDownloadAll")
        checkPermissionAndStart(context, {
            val selectedList = adapter.getSelectedItems()
            for (task in selectedList) {
                handleDownloadClick(task, true)
            }
            adapter.setSelectMode(false)
            onComplete()
        }) { onComplete() }
    }

    /**
     * A tap toggles by status: PREPARE, ERROR or PAUSE start via addDownloadTask, DOWNLOADING
     * pauses, PENDING calls pauseTask, and DONE or any other status does nothing.
     */
    private fun handleDownloadClick(task: RecordStateHolder, complete: Boolean) {
        val status = task.getDownloadStatus()
        // The network check comes first, so an offline tap neither acts nor updates lastClickTime.
        if (!LifecycleBinder.isConnected()) {
            ToastUtils.showIconToast(getResString(R.string.main_network_not_avaliable))
            return
        }
        val fileName = task.getListener().getName()
        Logger.info("RecordView", "handleDownloadClick: $status, name: $fileName")
        // 防止短时间重复点击
        val now = System.currentTimeMillis()
        // Single taps within 500 ms of the last accepted one are dropped unless pending mode is
        // on. Taps at 1000 and 1300 ms give 300 < 500, so the second is ignored and lastClickTime
        // stays 1000.
        if (!complete && !isPendingMode()) {
            val last = lastClickTime
            if (now - last < 500) {
                Logger.info("RecordView", "invalid handleDownloadClick, $now, $last, ${now - last}")
                return
            }
        }
        // Batch calls update lastClickTime too, so a single tap right after a batch is also
        // guarded.
        lastClickTime = now
        when (task.getDownloadStatus()) {
            RecordDownloadStatus.PREPARE,
            RecordDownloadStatus.ERROR,
            RecordDownloadStatus.PAUSE -> {
                downloadTask?.addDownloadTask(task, complete)
            }
            RecordDownloadStatus.DOWNLOADING -> downloadTask?.pause(task)
            RecordDownloadStatus.PENDING -> downloadTask?.pauseTask(task)
            else -> {
            }
        }
    }

    /**
     * Keys are prefixed with gameCode; for "g1" they are "g1_video_record_count" and
     * "g1_video_record_time". The count is used only when the stored time falls on the same day as
     * now; otherwise it resets to 0. If either key is missing, the count is left unchanged.
     * Malformed text makes JSONObject throw.
     */
    private fun onResponse(response: String) {
        Logger.info("RecordView", "fetchTodayRecordCount, $response")
        val map = JSONObject(response)
        if (map.has("${gameCode}_video_record_count") &&
            map.has("${gameCode}_video_record_time")
        ) {
            val time = map.optLong("${gameCode}_video_record_time", 0)
            if (TimeUtils.isSameDay(System.currentTimeMillis(), time)) {
                todayRecordCount = map.optInt("${gameCode}_video_record_count", 0)
            } else {
                todayRecordCount = 0
            }
        }
    }

    private fun onRequestError(code: Int, reason: String) {

    }

    /**
     * forceExit true leaves select mode whatever the current state. false flips the mode, clears
     * the select-all box and the selected label, and reports the click. Both paths zero
     * selectedCount.
     */
    private fun toggleSelectMode(forceExit: Boolean) {
        if (forceExit) {
            binding.retryButton.text = context.getString(R.string.main_select)
            binding.contentFrame.visibility = View.GONE
            adapter.setSelectMode(false)
            selectMode = false
        } else {
            binding.retryButton.text = context.getString(
                if (selectMode) R.string.main_select else R.string.main_cancel)
            binding.contentFrame.visibility = if (selectMode) View.GONE else View.VISIBLE
            adapter.setSelectMode(!selectMode)
            selectMode = !selectMode
            // If the box was checked and no skip is pending, this reaches
            // onDownloadAllChanged(false) and deselects every item.
            binding.selectCheckBox.isChecked = false
            binding.cancelButton.text = context.getString(R.string.main_video_record_download_selected, 0)
            val params = HashMap<String, String>()
            params["gamecode"] = gameCode
            ReportServiceHolder.service.report("multiple_selection_click", params)
        }
        selectedCount = 0
    }

    private fun isPendingMode(): Boolean {
        return isPendingModeLazy.value
    }
}
