/*
 * Manages video record downloads keyed by task name, keeping one AdapterObserver per name with the
 * download request, the Downloader task and the status listener. register creates an entry once.
 * startDownload or downloadOrResume then starts or resumes it and marks it as currentTask, while
 * pause and pauseAllTask pause the Downloader task. FileDownloadCallback forwards Downloader
 * events for one task to its listener. After completion it copies the temp file to the download
 * directory on an IO thread and reports the outcome on the main thread. A download that fails with
 * code 2 is kept and retried from onHide while LifecycleBinder reports a connection.
 */
package videorecord

import android.content.Intent
import android.net.Uri
import com.netease.android.cloudgame.api.videorecord.data.RecordDownloadStatus
import com.netease.android.cloudgame.api.videorecord.handler.AbstractRecordHandler
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.Downloader
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.utils.StorageUtil
import com.netease.android.cloudgame.utils.equalsNonEmpty
import app.threadpool.ThreadPool
import app.toast.ToastUtils
import app.videorecord.ext.RecordStateHolder
import app.videorecord.ext.TaskInfo
import app.videorecord.ui.DownloadStatusListener
import res.R
import logging.Logger
import java.io.File
import java.util.HashMap
import java.util.concurrent.Callable

/**
 * The init block registers this single instance with LifecycleBinder as a LifecycleListener, and
 * destroy unregisters it.
 */
object CommonRecordHandler : AbstractRecordHandler<AdapterObserver>(), LifecycleListener {

    /**
     * Backs getTaskMap, so the base class and these methods share one map keyed by task name.
     */
    private val downloadTasks: HashMap<String, AdapterObserver> = HashMap()

    /**
     * Set only by onDownloadError with code 2, and cleared once onHide has retried it.
     */
    private var pendingRecord: RecordStateHolder? = null

    init {
        LifecycleBinder.register(this)
    }

    /**
     * Cancels every Downloader task before clearing the map and both queues, so afterwards
     * register must build each entry again.
     */
    override fun destroy() {
        Logger.i(TAG, "destroy")
        getTaskMap().forEach {
            it.value.downloadTask?.cancel()
        }
        getTaskMap().clear()
        pendingTasks.clear()
        currentTasks.clear()
        running = false

        LifecycleBinder.unregister(this)
    }

    override fun getTaskMap(): HashMap<String, AdapterObserver> {
        return downloadTasks
    }

    /**
     * Pauses only currentTask; tasks waiting in pendingTasks are left as they are.
     */
    override fun pauseAllTask() {
        Logger.i(TAG, "pauseAllTask")
        paused = true
        currentTask?.also { pause(it) }
    }

    /**
     * Empty names are never keys because createDownloadTask skips them, and an unknown name does
     * nothing.
     */
    override fun pause(recordStateHolder: RecordStateHolder) {
        val name = recordStateHolder.listener.name
        Logger.i(TAG, "pause video name: $name")
        if (name.isEmpty()) {
            return
        }
        getTaskMap()[name]?.also {
            it.downloadTask?.pause()
        }
    }

    /**
     * A PREPARE upload status starts the task. A paused upload or a failed download stops the old
     * running task, queues it first again, makes this one current and fires onResume. Any other
     * status does nothing.
     */
    fun downloadOrResume(recordStateHolder: RecordStateHolder) {
        val downloadStatus = recordStateHolder.downloadStatus
        val uploadStatus = recordStateHolder.uploadStatus
        Logger.i(TAG, "downloadOrResume, $downloadStatus, $uploadStatus")
        when {
            recordStateHolder.uploadStatus == RecordDownloadStatus.PREPARE ->
                startDownload(recordStateHolder)
            recordStateHolder.uploadStatus == RecordDownloadStatus.PAUSE
                || recordStateHolder.downloadStatus == RecordDownloadStatus.ERROR -> {
                currentTask?.also {
                    // Only a different running task is displaced: it is paused, put at the head of
                    // pendingTasks with offerFirst, and its listener gets onPending with its own
                    // download status.
                    if (running && it.listener.name != recordStateHolder.listener.name) {
                        pause(it)
                        pendingTasks.offerFirst(it)
                        getDownloadStatus(it.listener.name)?.onPending(it.downloadStatus)
                    }
                }
                // resumeOrStart is used because the Downloader task may be either paused or
                // stopped by an error.
                getTaskMap()[recordStateHolder.listener.name]?.also {
                    it.downloadTask?.resumeOrStart()
                }
                currentTask = recordStateHolder
                running = true
                getDownloadStatus(recordStateHolder.listener.name)?.onResume()
            }
        }
    }

    /**
     * A name already in the map returns before saveCurrentTasks, so a second registration keeps
     * the first listener.
     */
    override fun register(recordStateHolder: RecordStateHolder, downloadStatusListener: DownloadStatusListener?) {
        val taskInfo = recordStateHolder.listener
        Logger.info("register download listener, name: ${taskInfo.name}, listener: $downloadStatusListener")
        if (getTaskMap().containsKey(taskInfo.name)) {
            Logger.i(TAG, "register, downloadTasks containsKey ${taskInfo.name}")
            return
        }
        saveCurrentTasks(true, taskInfo, "")
        createDownloadTask(recordStateHolder, downloadStatusListener)
    }

    /**
     * Unlike downloadOrResume, this does not pause another running task. With no entry for the
     * name it still sets running and currentTask.
     */
    override fun startDownload(recordStateHolder: RecordStateHolder) {
        val taskInfo = recordStateHolder.listener
        Logger.i(TAG, "doDownloadVideo, ${taskInfo.name}, ${taskInfo.url}")
        val name = taskInfo.name
        if (name.isEmpty()) {
            return
        }
        running = true
        val task = getTaskMap()[name]
        task?.downloadTask?.start(task.request)
        currentTask = recordStateHolder
        getDownloadStatus(name)?.onStart()
    }

    private fun createDownloadTask(recordStateHolder: RecordStateHolder, downloadStatusListener: DownloadStatusListener?) {
        val taskInfo = recordStateHolder.listener
        val name = taskInfo.name
        Logger.i(TAG, "initDownloadParams video name: $name, url: ${taskInfo.url}")
        if (name.isEmpty()) {
            return
        }
        if (getTaskMap().containsKey(name)) {
            Logger.i(TAG, "$name is already in downloading queue")
            return
        }
        // tempFile is plain concatenation and must match the absolute path Downloader reports,
        // because isFileValid compares them; a directory ending in /video/ gives /video/temp.mp4.
        // A null or empty path adds no entry.
        val directoryPath = buildDownloadPath(name)
        if (!directoryPath.isNullOrEmpty()) {
            // 先下载到临时文件，成功后再复制到下载目录
            val tempFile = "${directoryPath}temp.mp4"
            val tasks = getTaskMap()
            val observer = AdapterObserver()
            observer.request = Downloader.Request(taskInfo.url, directoryPath, "temp.mp4", 0, 0)
            observer.listener = downloadStatusListener
            observer.downloadTask = Downloader.create()
            // Each task gets its own callback bound to its name, temp path and state holder.
            observer.downloadTask?.setListener(FileDownloadCallback(
                name,
                tempFile,
                taskInfo,
                recordStateHolder
            ))
            tasks[name] = observer
        }
    }

    /**
     * Null when the name has no entry or no listener was given, so callers use ?. and the event is
     * dropped.
     */
    override fun getDownloadStatus(name: String): DownloadStatusListener? {
        return getTaskMap()[name]?.listener
    }

    /**
     * Retries only when connected and the stored record is still in ERROR; otherwise pendingRecord
     * stays for a later onHide.
     */
    override fun onHide() {
        if (LifecycleBinder.isConnected()) {
            pendingRecord?.also {
                if (it.downloadStatus == RecordDownloadStatus.ERROR) {
                    downloadOrResume(it)
                    pendingRecord = null
                }
            }
        }
    }

    /**
     * A nested, not inner, class; it reaches getDownloadStatus, stopCurrDownloadStatus and
     * pendingRecord through the enclosing object.
     */
    class FileDownloadCallback(
        private val taskName: String,
        private val tempPath: String,
        private val taskInfo: TaskInfo,
        private val stateHolder: RecordStateHolder
    ) : Downloader.Listener {
        override fun onDownloadStarted(downloaded: Long) {}

        /**
         * The listener hears onComplete before the copy starts. The copy runs on the IO pool into
         * a file named after the task in the download directory, and CopyResultCallback reports
         * the result on the main thread.
         */
        override fun onDownloadComplete(file: File?) {
            val tempFile = File(tempPath)
            Logger.i(TAG, "onSuccess, file: ${file?.absolutePath}, tempFile: ${tempFile.absolutePath}, " +
                            "name: $taskName, url: ${taskInfo.url}")
            val realFile = File(StorageUtil.getDownloadDir(true), taskInfo.name)
            getDownloadStatus(taskName)?.onComplete()
            stopCurrDownloadStatus(taskName, immediately = true, autoStop = false)
            ThreadPool.instance
                .submitIo(Callable { copyTempFile(realFile, tempFile) }, CopyResultCallback(realFile, tempFile))
        }

        override fun onDownloadError(errorCode: Int, value: Long) {
            Logger.w(TAG, "download file name: $taskName failed, " +
                            "errCode $errorCode")
            getDownloadStatus(taskName)?.onError(errorCode, "")
            // Only one record is kept, so a later code-2 failure replaces an earlier one.
            if (errorCode == 2) {
                // 暂存该任务，稍后在 onHide 中重试
                pendingRecord = stateHolder
            }
            ToastUtils.showPlainToastRes(R.string.download_failed)
            stopCurrDownloadStatus(taskName, immediately = false, autoStop = true)
        }

        override fun onProgress(downloaded: Long, total: Long) {
            Logger.v(TAG, "onProgress download $downloaded, $total")
            // Example: 995 of 1000 gives 99.5, truncated to 99. The cap leaves 100 to onComplete,
            // and equal counts send nothing.
            if (downloaded < total) {
                getDownloadStatus(taskName)?.apply {
                    onProgress((downloaded * 100f / total).toInt().coerceAtMost(99))
                    running = true
                }
            }
        }

        /**
         * Treats a cancel like a pause: the status is stopped without auto-stop and the listener
         * gets onPause.
         */
        fun onCancel(downloaded: Long) {
            stopCurrDownloadStatus(taskName, immediately = false, autoStop = false)
            getDownloadStatus(taskName)?.onPause()
        }

        /**
         * The downloaded file counts only if its absolute path matches tempPath, as checked by
         * equalsNonEmpty.
         */
        override fun isFileValid(file: File?): Boolean {
            return equalsNonEmpty(tempPath, file?.absolutePath)
        }

        internal class CopyResultCallback(
            private val target: File,
            private val temp: File
        ) : ThreadPool.MainThreadCallback<Boolean> {
            /**
             * On success the media scanner broadcast makes the copied video visible to other apps,
             * then the temp file is deleted. On failure the temp file is kept.
             */
            override fun onResult(resultCode: Boolean) {
                if (resultCode == true) {
                    try {
                        CGApp.getApplication().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)))
                        ToastUtils.showPlainToastRes(R.string.download_success)
                        temp.delete()
                    } catch (e: Exception) {
                        Logger.e(TAG, e)
                    }
                } else {
                    ToastUtils.showPlainToastRes(R.string.download_failed)
                }
            }
        }

        /**
         * copyTo with overwrite true replaces an existing file of that name. Any exception, such
         * as a missing temp file, turns into false.
         */
        private fun copyTempFile(target: File, temp: File): Boolean {
            return try {
                Logger.i(TAG, "onSuccess copyTo: ${target.absolutePath}")
                temp.copyTo(target, true)
                true
            } catch (e: Exception) {
                Logger.e(TAG, e)
                false
            }
        }
    }

    private const val TAG = "CommonRecordHandler"
}
