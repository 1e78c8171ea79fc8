/*
 * Provides string ids for an upgrade download screen: progress, pause, paused, resume, retry,
 * install and error texts, plus the titles. As with all R ids, their values are fixed at build
 * time and may differ after the next build, so they must not be persisted.
 */
package res;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class UpgradeStrings {
    public static final int textDownloadProgress = R.string.textDownloadProgress;
    public static final int textErrorFormat = R.string.textErrorFormat;
    public static final int textInstall = R.string.textInstall;
    public static final int textInstallNow = R.string.textInstallNow;
    public static final int textPause = R.string.textPause;
    public static final int textPaused = R.string.textPaused;
    public static final int textResume = R.string.textResume;
    public static final int textRetry = R.string.textRetry;
    public static final int textSuccessTitle = R.string.textSuccessTitle;
    public static final int textTitleVersion = R.string.textTitleVersion;
    public static final int textUnknownError = R.string.textUnknownError;
}
