/*
 * Schedules video download tasks one at a time and keeps finished task info in account storage so
 * it can be restored. addDownloadTask either starts a task or places it in pendingTasks, and
 * stopCurrDownloadStatus ends the running one and calls scheduleNextVideoTask to poll the next
 * task. A setting chooses queue mode, which appends new tasks, or preemptive mode, which pauses
 * the current task and puts the new task in front of it. startRecord binds a business key and
 * restores persisted entries for that key, while saveCurrentTasks keeps currentTasks and storage
 * in step.
 */
package com.netease.android.cloudgame.api.videorecord.handler

import app.contract.UserInfoService
import com.netease.android.cloudgame.api.videorecord.data.RecordPlatform
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.utils.HashUtils
import com.netease.android.cloudgame.utils.JsonUtil
import com.netease.android.cloudgame.utils.StorageUtil
import com.google.gson.reflect.TypeToken
import logging.Logger
import app.videorecord.ext.RecordStateHolder
import app.videorecord.ext.TaskInfo
import app.res2.ServiceLocator
import app.device.CustomizeSettings
import app.videorecord.ui.RecordPresenter
import app.videorecord.ui.RecordView2
import java.util.LinkedList

abstract class AbstractRecordHandler<T> : RecordPresenter<RecordStateHolder> {

    private val tag = "AbstractRecordHandler"

    /**
     * 待处理的队列
     */
    protected val pendingTasks = LinkedList<RecordStateHolder>()

    /**
     * Keys are listener names. A key's presence decides isRecording and whether a polled pending
     * task is still live.
     */
    abstract fun getTaskMap(): HashMap<String, T>

    /** Starts task's download and makes it the current task. */
    protected abstract fun startDownload(task: RecordStateHolder)

    /**
     * 保存的任务队列
     */
    protected val currentTasks = HashMap<String, TaskInfo>()

    /**
     * 是否存在下载任务
     */
    override val isRecording: Boolean
        get() = getTaskMap().size > 0

    /**
     * 为true时，停止下载后不再处理后续任务
     */
    override var paused = false

    /**
     * 当前任务
     */
    protected var currentTask: RecordStateHolder? = null

    override fun addDownloadTask(task: RecordStateHolder, immediately: Boolean) {
        val key = task.listener.name
        val currKey = currentTask?.listener?.name
        Logger.info(
            tag,
            "addDownloadTask, $key, $currKey, $running, ${pendingTasks.size}, ${task.listener.url}, $immediately, $isPendingMode"
        )
        paused = false

        // Here a busy handler only enqueues at the tail; it never preempts.
        if (immediately) {
            if (pendingTasks.isEmpty() && !running) {
                startDownload(task)
            } else {
                pendingTasks.offer(task)
                getDownloadStatus(task.listener.name)?.onPending(task.downloadStatus)
            }
            return
        }
        val pending = pendingTasks.isEmpty() && !running
        if (pending) {
            startDownload(task)
        } else {
            // In queue mode, a task whose name matches the current one restarts the current task
            // object itself, not the new one. Any other task is enqueued at the tail.
            if (isPendingMode) {
                var handled = false
                currentTask?.let {
                    if (task.listener.name == it.listener.name) {
                        // 与当前任务相同时直接开始
                        startDownload(it)
                        handled = true
                    } else {
                        pendingTasks.offer(task)
                        handled = true
                        getDownloadStatus(task.listener.name)?.onPending(task.downloadStatus)
                    }
                }
                // This is reached when currentTask is null, for example after an immediate stop,
                // while the handler is still running or tasks are queued.
                if (!handled) {
                    pendingTasks.offer(task)
                    getDownloadStatus(task.listener.name)?.onPending(task.downloadStatus)
                }
            } else {
                // In preemptive mode, both tasks are removed and then pushed to the head, so the
                // queue reads [task, current, ...rest]. The preempted task therefore resumes right
                // after the new one.
                var handled = false
                currentTask?.let { current ->
                    pendingTasks.removeAll(
                        arrayOf(
                            current,
                            task
                        )
                    )
                    // 当前任务和插队任务置于最前
                    pendingTasks.offerFirst(current)
                    pendingTasks.offerFirst(task)

                    pause(current)

                    val status = getDownloadStatus(current.listener.name)
                    // When a status exists for the current task, the new task is left at the queue
                    // head instead of being started here.
                    if (status != null) {
                        status.onPending(current.downloadStatus)
                        handled = true
                    }
                }
                // If there is no current task, or it has no status, the new task starts directly.
                if (!handled) {
                    startDownload(task)
                }
            }
        }
    }

    /**
     * 暂停当前等待中任务
     */
    override fun pauseTask(task: RecordStateHolder) {
        val t = task.listener
        Logger.info(tag, "pausePending, ${t.name}")
        // This only removes the task from the waiting queue; a download already in progress is not
        // touched here.
        pendingTasks.remove(task)
        getDownloadStatus(t.name)?.onPause()
    }

    /**
     * 是否正在下载
     */
    override var running = false
        protected set

    protected var retryCount = 0

    protected val maxRetryCount = 30

    protected val haimaDownloadTime: Long by lazy {
        CustomizeSettings
            .getIntOrDefault("video_download", "haima_download_time", 120).toLong()
    }

    /**
     * 是否为等待队列模式
     */
    private val isPendingMode by lazy {
        // A download_mode of 1, the default, selects queue mode; any other value selects
        // preemptive mode.
        CustomizeSettings.getIntOrDefault("video_download", "download_mode", 1) == 1
    }

    /**
     * 当前业务key
     */
    private var currentKey = ""

    override fun startRecord(key: String, platform: RecordPlatform) {
        Logger.info(tag, "init, $key, $currentKey, $haimaDownloadTime, $isPendingMode")
        // An empty key returns after the in-memory list is cleared, and the previous currentKey is
        // kept.
        currentTasks.clear()
        if (key.isEmpty()) return
        currentKey = key

        // 存在下载列表缓存时，则设置上传列表
        val data =
            ServiceLocator.getService(UserInfoService::class.java).loadAccountString(
                AccountKey.VIDEO_RECORD_TEMP_VIDEO_LIST,
                ""
            )
        if (data.isEmpty()) return
        try {
            val configs =
                JsonUtil.fromJsonTypeSafe<List<TaskInfo>>(data, object : TypeToken<List<TaskInfo>>() {}.type)
            if (configs.isNullOrEmpty()) return
            Logger.info(
                tag,
                "previous data exists, ${configs.size}, ${configs[0].originKey}"
            )
            // Only the first cached entry's originKey is compared. A cache left by another key is
            // wiped, not merged.
            if (configs[0].originKey != currentKey) {
                // 缓存属于其他业务key时，清空缓存
                ServiceLocator.getService(UserInfoService::class.java).saveAccountString(AccountKey.VIDEO_RECORD_TEMP_VIDEO_LIST, "")
                return
            }
            ServiceLocator.getService("videorecord", RecordView2::class.java)
                .updateButtons(false, false, false)
            // Each restored entry is handed to the view for upload after its buttons are disabled.
            configs.forEach {
                ServiceLocator.getService("videorecord", RecordView2::class.java)
                    .uploadRecord(
                        it.time,
                        it.url,
                        it.size,
                        it.name,
                        it.videoDuration,
                        it.cloudPath,
                        it.type
                    )
            }
        } catch (e: Exception) {
            // Parse errors are logged and swallowed, and the stored data is left unchanged.
            Logger.warn(tag, "init, convert json error, $e")
        }
    }

    /**
     * 调度下一个任务
     */
    override fun scheduleNextVideoTask(immediately: Boolean) {
        Logger.info(tag, "scheduleNextVideoTask, ${pendingTasks.size}, $immediately")
        // An immediate call with tasks waiting marks them all paused and clears the queue without
        // starting anything.
        if (immediately && pendingTasks.isNotEmpty()) {
            pendingTasks.forEach {
                getDownloadStatus(it.listener.name)?.onPause()
            }
            pendingTasks.clear()
            return
        }
        if (pendingTasks.isEmpty()) {
            return
        }
        pendingTasks.poll()?.let {
            if (getTaskMap().containsKey(it.listener.name)) {
                startDownload(it)
            } else {
                // 切换任务时发现有任务已取消，继续取
                scheduleNextVideoTask()
            }
        }
    }

    /**
     * 停止当前下载
     */
    override fun stopCurrDownloadStatus(key: String, immediately: Boolean, autoStop: Boolean) {
        running = false
        retryCount = 0
        // 非等待队列模式或立即停止时，清除currentTask
        if (!isPendingMode || immediately) {
            currentTask = null
        }
        // While paused, the stop neither removes the task nor schedules the next one.
        if (paused) return
        if (immediately) {
            getTaskMap().remove(key)
            saveCurrentTasks(false, key = key)
        }
        // An automatic stop does not advance the queue.
        if (!autoStop) {
            scheduleNextVideoTask()
        }
    }

    /**
     * 下载视频的本地目录路径
     */
    open fun buildDownloadPath(currentKey: String): String? {
        // The path is built from the app dir, a hash of the key and a trailing slash. It is null
        // when no app dir is available.
        val externalFile = StorageUtil.getAppDir(true)
        return if (externalFile != null) {
            "${externalFile.absolutePath}/${HashUtils.hash(currentKey)}/"
        } else {
            null
        }
    }

    /**
     * 本地保存视频任务
     */
    open fun saveCurrentTasks(
        need: Boolean,
        task: TaskInfo? = null,
        key: String
    ) {
        // Removal uses the key argument but insertion uses task.name. A false need, a null task or
        // an empty currentKey all remove the entry.
        if (!need || task == null || currentKey.isEmpty()) {
            currentTasks.remove(key)
        } else {
            task.originKey = currentKey
            currentTasks[task.name] = task
        }
        val arrayList = ArrayList(currentTasks.values)
        // An empty map is stored as "", which startRecord treats as no cache.
        val data = if (arrayList.size == 0) "" else JsonUtil.toJson(arrayList)
        Logger.info(tag, "saveCurrTasks, ${arrayList.size}, $data")
        ServiceLocator.getService(UserInfoService::class.java).saveAccountString(AccountKey.VIDEO_RECORD_TEMP_VIDEO_LIST, data)
    }
}
