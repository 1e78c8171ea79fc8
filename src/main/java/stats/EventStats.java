/*
 * Checks the file's size, then fetches a token and sends the file. Every asynchronous answer is
 * tagged with a generation number so that only the newest upload reaches the listener. A cancel
 * flag filters events in postEvent, and deliver moves each surviving event onto the UI thread.
 */
package stats;

import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.HttpClients;
import com.netease.android.cloudgame.network.ImageUploader;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UploadToken;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.utils.ParamCallback;

import java.io.File;

import logging.Logger;

/**
 * Uploads the picked image to the app's storage: an upload token from the server, then the file
 * to the "cg-image" bucket. Each step is told to the listener on the UI thread as an UploadEvent;
 * the download URL comes with SUCCESS. A cancel drops the answers of the upload under way.
 */
public class EventStats extends StatsHost {
    private static final String TAG = "EventStats";
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes, so a 5,242,881-byte file is refused.
     */
    private static final long MAX_SIZE = 5 * 1024 * 1024;

    private ParamCallback<UploadHandler.UploadEvent> listener;
    private volatile boolean canceled = false;
    /**
     * Raised by each upload, and each callback keeps the value it started with. After upload A (1)
     * and upload B (2), A's late answer carrying 1 is dropped.
     */
    private volatile int generation = 0;

    public void setListener(ParamCallback<UploadHandler.UploadEvent> listener) {
        this.listener = listener;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /** Opens the upload panel, whose confirm opens the gallery; reset clears an earlier cancel. */
    public void pick(boolean reset) {
        if (reset) {
            canceled = false;
        }
        // OPEN passes postEvent even while canceled, so the panel opens without a reset.
        postEvent(UploadHandler.UploadEvent.ofOpen(UploadHandler.OpenType.ALBUM_UPLOAD, null, null, null));
    }

    @Override
    public void upload(File imageFile) {
        if (imageFile.length() > MAX_SIZE) {
            // Goes through deliver rather than postEvent, so the size refusal reaches the listener
            // even after a cancel.
            deliver(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.FAIL, "上传图片大小请小于5M"));
            return;
        }
        // Clearing the flag lets this upload's own events through postEvent again.
        canceled = false;
        final int gen = ++generation;
        postEvent(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.UPLOADING));
        // A null token is sent as an empty string. A token failure goes to onFailure with this
        // upload's generation.
        new SimpleHttp.PostRequest<UploadToken>(ApiUrls.buildUrl("/api/v2/upload-tokens")) {
        }.setSuccessCallback(token -> sendFile(imageFile, token.token == null ? "" : token.token, gen))
                .setErrorCallback((code, msg) -> onFailure(msg, gen))
                .send();
    }

    private void sendFile(File imageFile, String token, int gen) {
        HttpClients.getUploader("cg-image").upload(imageFile.getAbsolutePath(), token, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(String path, String url) {
                if (gen != generation) {
                    return;
                }
                UploadHandler.UploadEvent event = new UploadHandler.UploadEvent(UploadHandler.UploadStatus.SUCCESS);
                event.url = url;
                postEvent(event);
            }

            @Override
            public void onFailure(String path, int errorCode, String errorMsg) {
                EventStats.this.onFailure(errorMsg, gen);
            }

            @Override
            public void onProgress(String path, int progress) {
            }
        });
    }

    private void onFailure(String msg, int gen) {
        Logger.warn(TAG, "upload failed: " + msg);
        // Stale failures are still logged but not shown.
        if (gen == generation) {
            postEvent(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.FAIL, msg));
        }
    }

    @Override
    public void cancel() {
        // CANCEL is sent once per canceled state, through deliver because postEvent would now drop
        // it. The generation stays the same.
        if (!canceled) {
            canceled = true;
            deliver(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.CANCEL));
        }
    }

    /** Answers of a canceled upload are dropped. */
    @Override
    public void postEvent(UploadHandler.UploadEvent event) {
        if (canceled && event.status != UploadHandler.UploadStatus.OPEN) {
            return;
        }
        deliver(event);
    }

    private void deliver(UploadHandler.UploadEvent event) {
        // The listener is read once, so a later setListener does not change who receives this
        // event.
        ParamCallback<UploadHandler.UploadEvent> current = listener;
        if (current != null) {
            CGApp.INSTANCE.runOnUiThreadRunnable(() -> current.call(event));
        }
    }
}
