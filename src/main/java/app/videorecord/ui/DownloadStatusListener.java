package app.videorecord.ui;

import com.netease.android.cloudgame.api.videorecord.data.RecordDownloadStatus;

/**
 * Receives one download's events; a view gets one through bindDownloadListener.
 */
public interface DownloadStatusListener {
    void onCancel();

    void onComplete();

    void onError(int i, String str);

    void onPause();

    void onProgress(int i);

    void onRetry();

    void onStart();

    void onStatusChanged(RecordDownloadStatus status);
}
