/*
 * Mutable state for one video record task: its TaskInfo, download and upload status, integer
 * progress, and paused and ready flags. Every field is a plain get/set pair with no validation and
 * no synchronization.
 */
package app.videorecord.ext;

import com.netease.android.cloudgame.api.videorecord.data.RecordDownloadStatus;

public final class RecordStateHolder {
    /**
     * Set only by the constructor; there is no setter.
     */
    private TaskInfo listener;
    private RecordDownloadStatus downloadStatus;
    private RecordDownloadStatus uploadStatus;
    /**
     * progress, paused and ready start at the Java defaults, 0 and false, until set.
     */
    private int progress;
    private boolean paused;
    private boolean ready;

    public RecordStateHolder(TaskInfo taskInfo) {
        this.listener = taskInfo;
        this.downloadStatus = RecordDownloadStatus.PREPARE;
        // Both statuses start as PREPARE. Later setters replace one field without touching the
        // other.
        this.uploadStatus = downloadStatus;
    }

    public final TaskInfo getListener() { return listener; }

    public final RecordDownloadStatus getDownloadStatus() { return downloadStatus; }

    public final RecordDownloadStatus getUploadStatus() { return uploadStatus; }

    public final int getProgress() { return progress; }

    public final boolean isPaused() { return paused; }

    public final boolean isReady() { return ready; }

    public final void setPaused(boolean value) { paused = value; }

    public final void setDownloadStatus(RecordDownloadStatus status) { downloadStatus = status; }

    public final void setUploadStatus(RecordDownloadStatus status) { uploadStatus = status; }

    public final void setProgress(int value) { progress = value; }

    public final void setReady(boolean value) { ready = value; }
}
