/*
 * Turns JSON messages from the cloud game session into UI actions: share prompts, camera or album
 * upload prompts, screenshot downloads and video-record updates. handleMessage dispatches on the
 * type field and, for download_file, also on event. bind and setRuntimeRequest supply the
 * activity, video view and game code: screenshots are dropped unless both the activity and game
 * code are set, and share and upload prompts are gated on the game code. The inner
 * ScreenshotDownloader receives names through onScreenshot, rate-limits them, runs one videoView
 * download at a time and queues the rest until resumeDownloads. UI work goes to the activity's UI
 * thread, or the main looper when no activity is bound.
 */
package com.netease.haima.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import app.activityresult.ApplicationHolder
import com.haima.hmcp.beans.CloudFile
import com.haima.hmcp.widgets.HmcpVideoView
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.gaming.core.RuntimeRequest
import com.netease.android.cloudgame.gaming.view.notify.NoticeView
import com.netease.android.cloudgame.gaming.view.notify.UploadHandler
import logging.Logger
import org.json.JSONObject
import recordevent.RecordStateEvent
import screenshot.ScreenshotCallback
import app.res2.ServiceLocator
import app.device.CustomizeSettingsConfig
import app.toast.ToastUtils
import app.contract.UserInfoService
import app.videorecord.ui.RecordView2
import java.io.File
import java.util.HashMap
import java.util.LinkedList

class HaimaCloudStatusHandler {
    /**
     * Set by bind; every download and cancel call goes through it and is skipped while it is null.
     */
    private var videoView: HmcpVideoView? = null
    private var activity: Activity? = null
    private var runtimeRequest: RuntimeRequest? = null
    /**
     * An inner-class instance, so it reads this handler's videoView and runtimeRequest directly.
     */
    private val downloader = ScreenshotDownloader()

    /**
     * Fallback used by runOnUiThread when no activity is bound.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Parse errors, and a missing data field for download_file (getString throws), are caught and
     * logged, so a malformed message never reaches the caller; unknown type or event values are
     * ignored.
     */
    fun handleMessage(message: String?) {
        if (TextUtils.isEmpty(message)) return
        try {
            val json = JSONObject(message)
            // optString returns an empty string for a missing key, so a message without type
            // matches no branch.
            when (json.optString("type")) {
                "share_link" -> handleShare(json.optString("link"))
                "open_camera" -> handleOpenCamera()
                "open_gallery" -> handleOpenGallery()
                "screen_cap" -> {
                    val imageName: String = json.optString("image_name")
                    handleScreenShot(imageName)
                }
                "download_file" -> {
                    when (json.optString("event")) {
                        "create_file" -> {
                            onCreateFile(json.getString("data"))
                        }
                        "download_file" -> {
                            onDownloadFile(json.getString("data"))
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            Logger.warn(TAG, "parse json:$message fail , $e")
        }
    }

    private fun handleScreenShot(imageName: String?) {
        if (TextUtils.isEmpty(imageName)) return

        if (imageName?.startsWith("up_") == true) {
            Logger.info(TAG, "ignore ScreenShot with up_", imageName)
            return
        }
        // The game code and activity are read when the runnable runs, and the request is dropped
        // silently if either is missing then.
        runOnUiThread {
            val gameCode = runtimeRequest?.gameCode ?: return@runOnUiThread
            val act = activity ?: return@runOnUiThread
            if (null == imageName) {
                return@runOnUiThread
            }
            downloader.processScreenshot(act, imageName, gameCode, true)
        }
    }

    private fun handleShare(link: String) {
        Logger.debug(TAG, "onShare", link)
        if (!isGameSupported()) return

        runOnUiThread {
            showShareView()
        }
    }

    private fun handleOpenCamera() {
        Logger.debug(TAG, "onOpenCamera")
        requestUpload(true)
    }

    private fun handleOpenGallery() {
        Logger.debug(TAG, "onOpenGallery")
        requestUpload(false)
    }

    private fun requestUpload(isCameraUpload: Boolean) {
        if (!isGameSupported()) return

        // this is the outer handler, passed so the companion callbacks can report clicks through
        // it.
        runOnUiThread {
            showUploadHandler(isCameraUpload, this)
        }
    }

    /**
     * Only type values containing video reach saveAccountFlag, and only a true result leads
     * anywhere. A size of exactly "0" shows a failure toast and stops. Otherwise the record
     * buttons are disabled, RecordStateEvent(true, false) is posted and the file details go to
     * uploadRecord.
     */
    private fun onDownloadFile(data: String) {
        Logger.info(TAG, "onDownloadFile, data: $data")
        if (data.isNotEmpty()) {
            try {
                val json = JSONObject(data)
                val type: String = json.getString("type")

                if (type.contains("video") && ServiceLocator.get(UserInfoService::class.java)
                        .saveAccountFlag(AccountKey.VIDEO_RECORD_ENABLE, false)
                ) {

                    // Only the exact text "0" counts as empty; a missing size throws JSONException
                    // and ends in the catch below.
                    if (("0").equals(json.getString("size"))) {
                        ToastUtils.showIconToastRes(R.string.icon_toast_hm_video_filed);
                        return
                    }
                    val viewContainer = ServiceLocator.getService<RecordView2>("videorecord", RecordView2::class.java)
                    viewContainer.updateButtons(false, false, false)
                    EventBuses.globalBus.post(RecordStateEvent(true, false))
                    ServiceLocator.getService<RecordView2>("videorecord", RecordView2::class.java)
                        .uploadRecord(
                            System.currentTimeMillis(), "", json.getString("size").toLong(),
                            json.getString("name"), json.getLong("duration").toString(),
                            json.getString("path"), json.getString("type")
                        );
                }
            } catch (e: java.lang.Exception) {
                Logger.warn(TAG, "parse json: $data fail , $e")
            }
        }
    }

    /**
     * data is only searched for the substring mp4, not parsed as JSON. When the flag call returns
     * true, the record buttons are disabled and RecordStateEvent(false, false) is posted, whereas
     * onDownloadFile posts (true, false).
     */
    private fun onCreateFile(data: String) {
        Logger.info(TAG, "onCreateFile, data: $data")
        if (data.isNotEmpty()) {
            try {
                if (data.contains("mp4")) {
                    if (ServiceLocator.get(UserInfoService::class.java)
                            .saveAccountFlag(AccountKey.VIDEO_RECORD_ENABLE, false)
                    ) {
                        ServiceLocator.getService<RecordView2>("videorecord", RecordView2::class.java)
                            .updateButtons(false, false, false)
                        EventBuses.globalBus.post(RecordStateEvent(false, false))
                    }
                }
            } catch (e: java.lang.Exception) {
                Logger.warn(TAG, "parse json: $data fail , $e")
            }
        }
    }

    /**
     * The game code is read from here for screenshots, game checks and the screenshot_save report;
     * it may be replaced or set to null at any time.
     */
    fun setRuntimeRequest(runtimeRequest: RuntimeRequest?) {
        this.runtimeRequest = runtimeRequest
    }

    /**
     * 绑定VideoView和Activity，以便后续操作
     */
    fun bind(videoView: HmcpVideoView?, activity: Activity?) {
        // Passing nulls unbinds: UI work then falls back to mainHandler, and screenshots and
        // downloads are skipped.
        this.videoView = videoView
        this.activity = activity
    }

    /**
     * 停止并清空所有下载任务
     */
    fun pauseDownloads() {
        // Also cancels the active videoView download and removes any posted download runnable.
        downloader.stopDownloads()
    }

    /**
     * Marks the current download finished, asks the media scanner to pick up the saved file and
     * posts the next queued name, if any.
     */
    fun resumeDownloads() {
        downloader.resumePendingDownloads()
    }

    private fun runOnUiThread(runnable: Runnable) {
        // activity?.runOnUiThread yields Unit when an activity is set, so the elvis posts to
        // mainHandler only when activity is null.
        activity?.runOnUiThread(runnable) ?: mainHandler.post(runnable)
    }

    /**
     * At most one download runs at a time, marked by downloading; further names wait in
     * pendingNames in arrival order until resumePendingDownloads. lastDownloadTime holds the start
     * time of the running download and is reset to 0 when it ends; addDownloadTask uses it to
     * detect a stuck download.
     */
    inner class ScreenshotDownloader : ScreenshotCallback<String>() {

        private var downloading = false
        private var lastFileName = ""
        private val pendingNames = LinkedList<String>()
        /**
         * Built with the looper of the constructing thread, so the outer handler must be created
         * on a thread that has one; posted downloads run there.
         */
        private val handler = Handler()
        private var pendingRunnable: Runnable? = null
        private val TAG = "NCGHaiMa HMDownloader"
        private var lastDownloadTime = 0L

        // 最近的下载时间
        private val recentDownloadTimes = LinkedList<Long>()

        // 一次下载流程不能超过20s，否则视为假死状态
        private val downloadTimeoutMillis = 20_000L

        // 用来统计限频次数
        private val rateWindowMillis = 60_000L

        /**
         * 检查是否达到限频额度
         */
        private val isRateLimited: Boolean
            get() {
                // Reading the property has a side effect: an allowed request records its time, and
                // a refused one does not. Example with a limit of 3 and entries at 0, 10 and 20 s:
                // a request at 50 s is refused because 50 − 0 ≤ 60 s, while one at 61 s drops the
                // 0 entry, adds 61 and is allowed.
                val now = SystemClock.uptimeMillis()
                val q = recentDownloadTimes
                if (q.size < CustomizeSettingsConfig.getHMLimit()) {
                    // 头部出队列的是最旧的下载
                    q.offer(now)
                    return false
                } else {
                    val oldestTime: Long = q.peek()
                    if (now - oldestTime > rateWindowMillis) {
                        q.poll()
                        q.offer(now)
                        return false
                    }
                    // 超出下载限频
                    return true
                }
            }

        override fun isDownloadAllowed(): Boolean {
            return CustomizeSettingsConfig.isScreenShotEnabled(gameCode)
        }

        /**
         * The rate limit is checked first, so a refused name is neither queued nor counted; a
         * refusal reports screenshot_frequency and shows a toast.
         */
        override fun onScreenshot(imageName: String, gameCode: String, isPreview: Boolean) {
            if (TextUtils.isEmpty(imageName)) return

            if (isRateLimited) {
                ApplicationHolder.getReportService()
                    .user("screenshot_frequency", null);
                ToastUtils.showIconToastRes(R.string.ico_toast_hm_download_frequency);
                return
            }
            downloader.addDownloadTask(imageName)
        }

        private fun addDownloadTask(imageName: String) {
            Logger.info(
                TAG,
                "addDownloadTask imageName: $imageName , delay time: ${SystemClock.uptimeMillis() - lastDownloadTime}, lastStartDownloadTime > 0: ${lastDownloadTime > 0}"
            )
            // 防止阻塞下载假死，超过一次下载时间时间后，执行下载并且清空后续任务，防止一次性涌入多个下载阻塞
            if (lastDownloadTime > 0 && SystemClock.uptimeMillis() - lastDownloadTime > downloadTimeoutMillis) {
                clearDownloadTasks(true)
                // Posted rather than run directly, so it starts after this call returns;
                // clearDownloadTasks has just removed any earlier posted runnable.
                postDownload(imageName)
                ToastUtils.showIconToastRes(R.string.ico_toast_hm_download_filed);
                return
            }

            // Starts at once only when idle with an empty queue, so a new name never overtakes
            // queued ones.
            if (pendingNames.isEmpty() && !downloading) {
                doDownload(imageName)
            } else {
                pendingNames.offer(imageName)
            }
        }

        private fun clearDownloadTasks(stop: Boolean) {
            Logger.info(TAG, "clearDownloadTasks")
            downloading = false
            pendingNames.clear()
            if (stop) {
                videoView?.cancelDownload()
            }
            // Removing the posted runnable keeps a cleared queue from starting another download
            // later.
            pendingRunnable?.let {
                handler.removeCallbacks(it)
            }
            pendingRunnable = null
        }

        /**
         * Reports screenshot_save with game_code when known, marks the downloader busy, timestamps
         * the start, then asks videoView to save the file into the public Downloads directory.
         * With no videoView the state still turns busy, so later names queue until a resume or the
         * 20 s check.
         */
        private fun doDownload(imageName: String) {
            Logger.info(TAG, "doDownload imageName: $imageName")
            ApplicationHolder.getReportService().user("screenshot_save", HashMap<String, String>().also { map ->
                runtimeRequest?.gameCode?.let { map.put("game_code", it) }
            });
            downloading = true
            lastDownloadTime = SystemClock.uptimeMillis()
            val cloudFile = CloudFile()
            cloudFile.name = imageName
            cloudFile.path =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
            videoView?.download(cloudFile)
            // Kept so notifyMediaScanner can find the saved file as CP_ plus this name.
            lastFileName = cloudFile.name
        }

        private fun postDownload(imageName: String) {
            pendingRunnable = Runnable {
                // Clears itself before downloading, so resumePendingDownloads sees no runnable in
                // flight.
                pendingRunnable = null
                doDownload(imageName)
            }
            handler.post(pendingRunnable!!)
        }

        /**
         * 通知系统相册、三方相册更新
         */
        private fun notifyMediaScanner() {
            // Example: lastFileName shot1.png gives <Downloads>/CP_shot1.png; if that file is
            // missing, only a warning is logged.
            val hmFilePath: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/CP_${lastFileName}"
            val hmFile = File(hmFilePath)
            if (hmFile.exists()) {
                Logger.info(TAG, "notifyScanFile ${hmFile.absolutePath}")
                ApplicationHolder.getContext().sendBroadcast(
                    Intent(
                        "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        Uri.fromFile(hmFile)
                    )
                )
            } else {
                Logger.warn(TAG, "notifyScanFile does not exist, hmFilePath: $hmFilePath")
            }
        }

        fun resumePendingDownloads() {
            notifyMediaScanner()
            downloading = false
            lastDownloadTime = 0

            // Only the head of the queue is started; the rest wait for later resumes. While a
            // runnable is already posted, no second one is added.
            if (!pendingNames.isEmpty()) {
                if (pendingRunnable == null) {
                    pendingRunnable = Runnable {
                        pendingRunnable = null
                        val imageName: String? = pendingNames.poll()
                        // poll returns null on an empty queue, and then nothing starts.
                        if (null != imageName) {
                            doDownload(imageName)
                        }
                    }
                    handler.post(pendingRunnable!!)
                }
            }
        }

        override fun stopDownloads() {
            clearDownloadTasks(true)
        }
    }

    // operations that depends on UI
    companion object {
        private const val TAG = "NCGHaiMa HMCloudStatusHandler"

        /**
         * Builds and publishes the share notice and reports gy_share_show each time; its button
         * only calls onShareClick.
         */
        private fun showShareView() {
            NoticeView.NoticeBuilder(R.string.icon_share_show)
                .setPrimaryTextResWithListener(R.string.cg_share_section) { v: View? ->
                    onShareClick(v)
                }
                .publish()
            ApplicationHolder.getReportService().user("gy_share_show", null);
        }

        // 分享按钮点击无额外处理
        private fun onShareClick(view: View?) {
        }

        /**
         * Posts an open event on the global bus. Its three callbacks report a trigger or a dismiss
         * as a click through the outer handler and report the prompt as shown.
         */
        private fun showUploadHandler(isCameraUpload: Boolean, that: HaimaCloudStatusHandler) {
            val event: UploadHandler.UploadEvent = UploadHandler.UploadEvent.ofOpen(
                if (isCameraUpload) UploadHandler.OpenType.CAMERA_UPLOAD else UploadHandler.OpenType.ALBUM_UPLOAD,
                { v -> onUploadTriggered(that, isCameraUpload, v) },
                { v -> onUploadDismissed(that, isCameraUpload, v) },
                { reportUploadShown(isCameraUpload) })
            EventBuses.globalBus.post(event)
        }

        private fun onUploadDismissed(
            that: HaimaCloudStatusHandler,
            isCameraUpload: Boolean,
            v: View,
        ) {
            that.trackUploadClick(isCameraUpload, false)
        }

        private fun onUploadTriggered(
            that: HaimaCloudStatusHandler,
            isCameraUpload: Boolean,
            view: View,
        ) {
            that.trackUploadClick(isCameraUpload, true)
        }

        private fun reportUploadShown(isCameraUpload: Boolean) {
            ApplicationHolder.getReportService()
                .user(if (isCameraUpload) "gy_camera_show" else "gy_album_show", null)
        }
    }

    /**
     * type is 1 for a trigger and 0 for a dismiss; the event name depends on camera versus album.
     */
    private fun trackUploadClick(isCameraUpload: Boolean, triggered: Boolean) {
        val map = HashMap<String, Any?>().also {
            it["type"] = if (triggered) 1 else 0
        }
        ApplicationHolder.getReportService()
            .user(if (isCameraUpload) "gy_camera_click" else "gy_album_click", map)
    }

    /**
     * 是否是支持本云机的游戏
     */
    private fun isGameSupported(): Boolean {
        // Gates the share and upload prompts; a null game code is passed through unchanged when no
        // request is set.
        return CustomizeSettingsConfig.isInScanCodeList(runtimeRequest?.gameCode)
    }
}
