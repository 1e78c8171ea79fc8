/*
 * Tracks video downloads from the cloud-game video view, one DownloadState per video name, each
 * holding the SDK CloudFile, its DownloadCallback and a UI status listener. register builds that
 * state from the task info, and startDownload looks it up and passes the file to the view's
 * download call, recording the task as running and current. pause and pauseAllTask cancel through
 * the view, and CancelListener reports the outcome. DownloadListener turns SDK callbacks into
 * progress, completion or error on the status listener, and after a finished download copies the
 * temporary file into the public download directory. setVideoView must be called before downloads,
 * and register must come before startDownload for the same name.
 */
package com.netease.haima.core

import android.content.Intent
import android.net.Uri
import com.haima.hmcp.beans.CloudFile
import com.haima.hmcp.enums.CloudFileProtocol
import com.haima.hmcp.enums.DownloadMode
import com.haima.hmcp.listeners.CancelCallback
import com.haima.hmcp.listeners.DownloadCallback
import com.haima.hmcp.widgets.HmcpVideoView
import com.netease.android.cloudgame.api.videorecord.handler.AbstractRecordHandler
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.utils.StorageUtil
import app.videorecord.ui.DownloadStatusListener
import java.io.File
import java.util.HashMap
import logging.Logger
import app.videorecord.ext.RecordStateHolder
import app.videorecord.ext.TaskInfo
import res.R
import app.threadpool.ThreadPool
import app.toast.ToastUtils

object HmcpRecordHandler : AbstractRecordHandler<DownloadState>() {
    private const val TAG = "HaiMaRecordHandler"

    /**
     * While this is null the safe calls skip download and cancel, but doDownloadVideo still sets
     * running and currentTask.
     */
    private var videoView: HmcpVideoView? = null
    /**
     * Keyed by task name. register keeps the first entry for a name, so a repeated register does
     * not replace its file, callback or listener. destroy empties it.
     */
    private val downloadTasks = HashMap<String, DownloadState>()

    fun setVideoView(videoView: HmcpVideoView?) {
        this.videoView = videoView
    }

    private fun getCloudFile(name: String): CloudFile? {
        return downloadTasks[name]?.file
    }

    private fun getDownloadCallback(name: String): DownloadCallback? {
        return downloadTasks[name]?.downloadCallback
    }

    override fun getDownloadStatus(name: String): DownloadStatusListener? {
        return downloadTasks[name]?.listener
    }

    /**
     * 下载
     */
    private fun doDownloadVideo(recordState: RecordStateHolder) {
        val listener = recordState.listener

        Logger.i(TAG, "doDownloadVideo & hmcp-download, ${listener.size}, ${listener.name}, ${listener.cloudPath}, ${listener.type}, ${listener.videoDuration}")

        // The SDK's download and cancel calls take a list of files, and only the one file for this
        // task is put in it.
        val cancelCallbackArr = arrayListOf<CloudFile>()

        // An unregistered name returns here before running or currentTask are touched, so
        // nothing is started or recorded.
        val cloudFile = getCloudFile(listener.name) ?: return
        val downloadCallback = getDownloadCallback(listener.name) ?: return

        cancelCallbackArr.add(cloudFile)
        val size = cloudFile.size
        val name = cloudFile.name
        val path = cloudFile.path
        val operationMode = cloudFile.operationMode
        val downloadTime = cloudFile.downloadTime
        val videoDuration = cloudFile.videoDuration
        Logger.i(TAG, "doDownloadVideo & hmcp-download cloudFile: $size, $name, $path, $operationMode, $downloadTime, $videoDuration")

        running = true

        // Progress and results come back through the DownloadListener that register stored for
        // this name.
        videoView?.download(cancelCallbackArr, DownloadMode.DOWNLOAD_ONLY, downloadCallback)

        // Set only after the download call, and pauseAllTask later pauses whatever task is stored
        // here.
        currentTask = recordState
        getDownloadStatus(listener.name)?.onStart()
    }

    override fun startDownload(recordState: RecordStateHolder) {
        doDownloadVideo(recordState)
    }

    override fun pause(recordState: RecordStateHolder) {
        val listener = recordState.listener

        Logger.i(TAG, "pause & hmcp-cancelDownload, ${listener.name}")

        // For an unregistered name this is null, and it is passed to cancelDownload unchanged.
        val cloudFile = getCloudFile(listener.name)
        videoView?.cancelDownload(cloudFile, CancelListener(listener))
    }

    /**
     * Both outcomes stop the current status with immediately = false and autoStop = false. Only a
     * successful cancel also tells the listener onPause.
     */
    class CancelListener(private val listener: TaskInfo) : CancelCallback {
        override fun onCancelFail(cloudFile: CloudFile?, errorCode: Int, error: String?) {
            Logger.w(TAG, "hmcp-onCancelFail, ${cloudFile?.name}, $errorCode, $error")

            stopCurrDownloadStatus(listener.name, immediately = false, autoStop = false)
        }

        override fun onCanceled(cloudFile: MutableList<CloudFile?>?) {
            Logger.i(TAG, "hmcp-onCanceled, ${cloudFile?.get(0)?.name}")

            getDownloadStatus(listener.name).let {
                it?.onPause()
            }

            stopCurrDownloadStatus(listener.name, immediately = false, autoStop = false)
        }
    }

    override fun register(recordState: RecordStateHolder, listener: DownloadStatusListener?) {
        val task = recordState.listener

        Logger.d("register, name: ${task.name}, listener: $listener")

        // Duplicate names return early without calling saveCurrentTasks again.
        if (downloadTasks.containsKey(task.name)) {
            Logger.i(TAG, "register, downloadTasks containsKey ${task.name}")
            return
        }

        val state = DownloadState()
        val cloudFile = CloudFile()
        cloudFile.name = task.name
        cloudFile.cloudPath = task.cloudPath
        cloudFile.size = task.size
        cloudFile.videoDuration = task.videoDuration.toDouble()
        cloudFile.operationMode = CloudFileProtocol.HTTP
        cloudFile.downloadTime = haimaDownloadTime
        val tempPath = buildDownloadPath(task.name)
        // This is plain string joining, so a tempPath of "/d/" and a name of "v.mp4" give
        // "/d/v.mp4". This path is deleted on failure, while onDownload looks for the file via
        // File(tempDir, name).
        val targetPath = tempPath + task.name
        cloudFile.path = tempPath
        Logger.i(TAG, "register, tempDir: $tempPath")
        // orEmpty shows that buildDownloadPath may return null, and in that case the listener gets
        // an empty directory string.
        val downloadListener = DownloadListener(task, tempPath.orEmpty(), targetPath)
        state.file = cloudFile
        state.listener = listener
        state.downloadCallback = downloadListener
        downloadTasks[task.name] = state
        saveCurrentTasks(need = true, task, "")
    }

    override fun getTaskMap(): HashMap<String, DownloadState> {
        return downloadTasks
    }

    override fun destroy() {
        Logger.i(TAG, "destroy")
        // Passing null for both the file and the callback is the only cancel here without a
        // specific file. paused is not reset.
        videoView?.cancelDownload(null, null)
        downloadTasks.clear()
        currentTasks.clear()
        pendingTasks.clear()
        running = false
    }

    override fun pauseAllTask() {
        Logger.i(TAG, "pauseAllTask")
        // The flag is set before the current task is paused.
        paused = true
        currentTask?.let { pause(it) }
    }

    class DownloadListener(private val taskInfo: TaskInfo,
                           private val tempDir: String,
                           private val tempFilePath: String)
        : DownloadCallback {

        /**
         * Counts progress callbacks so that only every reportInterval-th (20th) one is logged.
         */
        private var reportCount = 0

        override fun onDownloadProgress(cloudFile: CloudFile?, total: Long, current: Long) {
            reportCount++
            if (reportCount % reportInterval == 0) {
                Logger.i(TAG, "hmcp-onDownloadProgress, $total, $current")
            }
            getDownloadStatus(taskInfo.name).let {
                // With current 512 and total 1024 this gives 50. current == total gives 100, which
                // is capped to 99, so full completion is signalled only through onComplete. With
                // total 0 and current above 0 the float result is Infinity, which converts to
                // Int.MAX_VALUE and is capped to 99; 0/0 is NaN, which converts to 0.
                it?.onProgress((current * 100f / total).toInt().coerceAtMost(99))
            }
            running = true
        }

        override fun onDownload(cloudFile: CloudFile?) {
            Logger.i(TAG, "hmcp-onDownload, ${cloudFile?.name}")
            getDownloadStatus(taskInfo.name).let {
                it?.onComplete()
            }
            // This is the only stop with immediately = true; cancel and failure paths pass false.
            stopCurrDownloadStatus(taskInfo.name, immediately = true, autoStop = false)

            // 复制到download下
            val fileFrom = File(tempDir, taskInfo.name)
            // The copy is attempted only if the temporary file exists as a regular file; otherwise
            // nothing is copied and no toast is shown.
            if (fileFrom.exists() && fileFrom.isFile) {
                val fileTo = File(StorageUtil.getDownloadDir(true), taskInfo.name)
                // The file copy runs on an IO thread, and the result is handled on the main
                // thread, where the broadcast and toasts are issued.
                ThreadPool.instance.submitIo(
                    {
                        copyToStorage(fileTo, fileFrom)
                    },
                    object : ThreadPool.MainThreadCallback<Boolean?> {
                        override fun onResult(result: Boolean?) {
                            if (result == true) {
                                // 刷新
                                try {
                                    // The media-scan broadcast makes the copied file visible to
                                    // apps that read the media store.
                                    CGApp.getApplication().sendBroadcast(
                                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileTo))
                                    )
                                    // 提示
                                    ToastUtils.showIconToastRes(R.string.download_success)
                                    // 删除
                                    fileFrom.delete()
                                } catch (e: Exception) {
                                    // If the broadcast or toast throws, the temporary file is not
                                    // deleted.
                                    Logger.e(TAG, e)
                                }
                            } else {
                                // A null or false result both lead here, and the temporary file is
                                // kept.
                                ToastUtils.showErrorToastRes(R.string.download_failed)
                            }
                        }
                    }
                )
            }
        }

        override fun onDownloadFail(code: Int, message: String?) {
            Logger.w(TAG, "hmcp-onDownloadFail 2 - $code, $message")
            getDownloadStatus(taskInfo.name).let {
                it?.onError(code, message ?: "")
            }
            // Both failure overloads behave the same: report the error, delete the joined temp
            // file path and stop with autoStop = true.
            File(tempFilePath).delete()
            stopCurrDownloadStatus(taskInfo.name, immediately = false, autoStop = true)
        }

        override fun onDownloadFail(cloudFile: CloudFile?, code: Int, message: String?) {
            Logger.w(TAG, "hmcp-onDownloadFail 1 - $code, $message")
            getDownloadStatus(taskInfo.name).let {
                it?.onError(code, message ?: "")
            }
            File(tempFilePath).delete()
            stopCurrDownloadStatus(taskInfo.name, immediately = false, autoStop = true)
        }

        override fun onDownloading() {
            Logger.i(TAG, "hmcp-onDownloading")
        }

        override fun onDownloadFinish() {
            Logger.i(TAG, "hmcp-onDownloadFinish")
        }

        companion object {
            private const val reportInterval = 20

            private fun copyToStorage(targetFile: File, sourceFile: File): Boolean {
                try {
                    Logger.i(TAG, "onSuccess copyTo: ${targetFile.absolutePath}")
                    // overwrite = true replaces a file with the same name already in the download
                    // directory. Any exception is logged and turned into false.
                    sourceFile.copyTo(targetFile, true)
                    return true
                } catch (e: Exception) {
                    Logger.e(TAG, e)
                }
                return false
            }
        }
    }
}
