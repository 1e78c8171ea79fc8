package app.videorecord.ui

import com.netease.android.cloudgame.api.videorecord.data.RecordPlatform

/**
 * A recording platform's downloader of recorded clips (AbstractRecordHandler): one task runs, the
 * others wait in a queue; each task reports to the listener registered for its name.
 */
interface RecordPresenter<T> {
    /** True while any task is registered. */
    val isRecording: Boolean

    /** True while a download runs. */
    val running: Boolean

    /** While true, a stopped download schedules no further task (set when the daily limit is reached). */
    var paused: Boolean

    fun getDownloadStatus(key: String): DownloadStatusListener?

    fun register(task: T, listener: DownloadStatusListener?)

    /** Starts the task, or queues it; immediately queues it at the tail instead of interrupting. */
    fun addDownloadTask(task: T, immediately: Boolean)

    /** Stops the running download of task. */
    fun pause(task: T)

    /** Takes a waiting task out of the queue. */
    fun pauseTask(task: T)

    fun pauseAllTask()

    fun startRecord(key: String, platform: RecordPlatform)

    fun scheduleNextVideoTask(immediately: Boolean = false)

    fun stopCurrDownloadStatus(key: String, immediately: Boolean = true, autoStop: Boolean = false)

    fun destroy()
}
