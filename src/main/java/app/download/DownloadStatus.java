/*
 * Single shared instance that exposes three fixed int status codes through getters: idle 0, failed
 * -1 and success 1.
 */
package app.download;

public final class DownloadStatus {
    public static final DownloadStatus INSTANCE = new DownloadStatus();

    private static final int IDLE = 0;
    private static final int FAILED = -1;
    private static final int SUCCESS = 1;

    private DownloadStatus() {
    }

    public final int getIdle() {
        return IDLE;
    }

    public final int getFailed() {
        return FAILED;
    }

    public final int getSuccess() {
        return SUCCESS;
    }
}
