/*
 * Gathers the string ids for camera permission, downloads, the free-time limit, screenshot limits
 * and file uploads in one class, each field named exactly as its R.string entry.
 */
package strings;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class HaimaStrings {
    /**
     * The values are ids, not texts, so pass one to getString to get the localized string.
     * Renaming a field here does not rename the resource.
     */
    public static final int cameraPermissionDenied = R.string.cameraPermissionDenied;
    public static final int cameraPermissionMessage = R.string.cameraPermissionMessage;
    public static final int cameraPermissionTitle = R.string.cameraPermissionTitle;
    public static final int downloadFailed = R.string.downloadFailed;
    public static final int downloadSucceeded = R.string.downloadSucceeded;
    public static final int freeTimeLimitTitle = R.string.freeTimeLimitTitle;
    public static final int screenshotLimitConfirm = R.string.screenshotLimitConfirm;
    public static final int screenshotLimitMessage = R.string.screenshotLimitMessage;
    public static final int uploadFileCountExceeded = R.string.uploadFileCountExceeded;
    public static final int uploadFileTooLarge = R.string.uploadFileTooLarge;
    public static final int uploadFileTypeUnsupported = R.string.uploadFileTypeUnsupported;
}
