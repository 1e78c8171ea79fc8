package stats;

import android.app.Activity;
import android.content.Intent;

import com.netease.android.cloudgame.gaming.view.notify.UploadHandler;
import com.netease.android.cloudgame.plugin.export.data.ImageInfo;

import java.io.File;

/**
 * The image upload of a game or web session: UploadHandler's panel opens the gallery (request
 * 10001); the picked image comes back through onActivityResult and is uploaded by the subclass,
 * which posts each UploadHandler.UploadEvent (uploading, success, fail, cancel) through postEvent.
 */
public abstract class StatsHost {
    public static final int REQUEST_PICK_IMAGE = 10001;

    public abstract void upload(File imageFile);

    public abstract void cancel();

    public abstract void postEvent(UploadHandler.UploadEvent event);

    public void onUpdate(UploadHandler.UploadEvent event) {
        postEvent(event);
    }

    /** No answer in time: a FAIL with no message, which the panel words from the connectivity. */
    public void onTimeout() {
        postEvent(new UploadHandler.UploadEvent(UploadHandler.UploadStatus.FAIL, ""));
    }

    /** The gallery's answer: its picked image is uploaded; leaving the gallery changes nothing. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ImageInfo image = data.getParcelableExtra("SELECTED_IMAGE_ITEM");
        if (image != null && image.path != null) {
            upload(new File(image.path));
        }
    }
}
