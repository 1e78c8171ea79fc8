package app.videorecord.ui;

import com.netease.android.cloudgame.api.videorecord.data.RecordPlatform;

public interface RecordPresenter<T> {
    DownloadStatusListener getDownloadStatus(String statusKey);

    void stopCurrDownloadStatus(String fileName, boolean dequeue, boolean removeFile);

    void bindDownloadListener(T view, DownloadStatusListener listener);

    void onPrepared(T presenter);

    boolean isBusy();

    boolean isRecording();

    void startRecord(String filePath, RecordPlatform platform);

    void scheduleNextVideoTask(boolean cancelRetry);

    void onRecordFinished(T view);

    void destroy();

    void setPreviewVisible(T view, boolean visible);

    void resetState();

    void onPreviewShown(T view);

    // Applies the default argument values of the interface methods.
    final class RecordPresenterDefaults {
        /**
         * Bit 1 of i means z was omitted, so it becomes false. Any non-null obj is rejected.
         */
        public static void scheduleNextVideoTask(RecordPresenter recordPresenter, boolean z, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: scheduleNextVideoTask");
            }
            if ((i & 1) != 0) {
                z = false;
            }
            recordPresenter.scheduleNextVideoTask(z);
        }
        /**
         * Bit 2 sets dequeue to true and bit 4 sets removeFile to false; fileName has no default.
         * Example: i = 6 calls stopCurrDownloadStatus(fileName, true, false).
         */
        public static void stopCurrDownloadStatus(RecordPresenter recordPresenter, String fileName, boolean dequeue, boolean removeFile, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: stopCurrDownloadStatus");
            }
            if ((i & 2) != 0) {
                dequeue = true;
            }
            if ((i & 4) != 0) {
                removeFile = false;
            }
            recordPresenter.stopCurrDownloadStatus(fileName, dequeue, removeFile);
        }
    }
}
