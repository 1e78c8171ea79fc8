package app.videorecord.ui;

import com.netease.android.cloudgame.api.videorecord.data.RecordDownloadStatus;

/**
 * Receives one download's events; a view hands one to the handler through register.
 */
public interface DownloadStatusListener {
    void onComplete();

    void onError(int code, String message);

    void onPause();

    void onProgress(int progress);

    /** A paused or failed download runs again. */
    void onResume();

    /** Back to the status kept before the task was queued. */
    void onReset();

    void onStart();

    /** The task waits in the queue; status is the one it had before. */
    void onPending(RecordDownloadStatus status);
}
