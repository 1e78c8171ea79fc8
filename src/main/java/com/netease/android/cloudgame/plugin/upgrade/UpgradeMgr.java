/*
 * Handles the app's self-upgrade: it asks the server for the current version, downloads the APK to
 * one fixed file, and launches the system installer. Two static singletons share the work. `cache`
 * stores the download URL, byte progress and MD5 in SharedPreferences so a download can resume or
 * be reused. `service` runs the flow: `requestUpgrade` reports the server response, `startUpgrade`
 * starts or resumes the `Downloader`, and the Downloader's listener methods update the cache and
 * pass events to registered callbacks. Creating a gaming activity pauses the download, and
 * finishing the last one cancels it.
 */
package com.netease.android.cloudgame.plugin.upgrade;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.lifecycle.ActivityTracker;
import com.netease.android.cloudgame.network.ApiUrls;
import com.netease.android.cloudgame.network.Downloader;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.plugin.export.data.UpgradeResponse;
import com.netease.android.cloudgame.utils.ActivityLifecycleAdapter;
import com.netease.android.cloudgame.utils.ApkChannelUtil;
import com.netease.android.cloudgame.utils.ExtFunctionsKt;
import com.netease.android.cloudgame.utils.FileUtils;
import com.netease.android.cloudgame.utils.StorageUtil;
import com.netease.android.cloudgame.utils.VersionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import logging.Logger;

import app.device.CustomizeSettings;

import app.contract.UpgradeChecker;

import app.toast.ToastUtils;

import checker.ActivityChecker;

import resource.StringIds;

public class UpgradeMgr {

    /**
     * Implemented only by the private `UpgradeMgrImpl` and exposed through the static `service`
     * field, so callers never construct it.
     */
    public interface UpgradeService {

        void addCallback(UpgradeCallback callback);

        void removeCallback(UpgradeCallback callback);

        void startUpgrade(UpgradeResponse info, boolean continuous);

        void pause();

        void cancelUpgrade();

        void installApk(Context context);

        boolean isVersionIgnored(UpgradeResponse upgradeResponse);

        void saveIgnoredVersion(UpgradeResponse upgradeResponse);

        boolean isMobileSilentExceeded(UpgradeResponse upgradeResponse);

        boolean isWifiSilentExceeded(UpgradeResponse upgradeResponse);

        void requestUpgrade(String channel, final UpgradeChecker.UpgradeCallback upgradeCallback);

    }

    /**
     * A successful run delivers `onUpgrade`, then `onProgressChanged` updates, then `onReady`. A
     * run that is already complete and verified gets `onUpgrade` followed immediately by
     * `onReady`.
     */
    public interface UpgradeCallback {

        void onUpgrade(UpgradeResponse info);

        void onProgressChanged(long progress, long total);

        void onPaused();

        void onError(int errorCode, String errorMessage);

        void onReady();

        void onCancelled();
    }

    /**
     * Every download goes to this one fixed name, so only one cached APK exists at a time. The
     * cache checks, the downloader request and `installApk` all refer to this same path.
     */
    public static File getApkFile() {
        return new File(getDownloadDir(), "NCGUpgrade.apk");
    }

    public static String getDownloadDir() {
        return StorageUtil.INSTANCE.getAppDir(false).getAbsolutePath();
    }

    /**
     * 下载缓存，升级设置
     */
    public static class UpgradeCache {

        /**
         * Persisted copy of the three fields below. Writes use `apply`, so the in-memory fields
         * change at once and the disk copy follows asynchronously.
         */
        private final SharedPreferences prefs;
        /**
         * Bytes recorded for the APK file. `isCacheValid` compares it with the expected size, and
         * `startUpgrade` uses it as the resume offset.
         */
        private long progress;
        private String url;
        private String md5;

        /**
         * Runs once during class initialisation through the static `cache` field, so the in-memory
         * fields start from whatever the previous run saved.
         */
        private UpgradeCache() {
            prefs = CGApp.INSTANCE.getApplication().getSharedPreferences(
                    "enhance_upgrade_cache",
                    Context.MODE_PRIVATE
            );
            loadState();
        }

        /**
         * Missing keys give an empty url and md5 and zero progress. Calling this after a clear
         * therefore resets the in-memory state to match.
         */
        private void loadState() {
            this.url = prefs.getString("url", "");
            this.progress = prefs.getLong("progress", 0L);
            this.md5 = prefs.getString("md5", "");
        }

        /**
         * Clears only the record, not the APK file. The file stays on disk but no longer matches
         * the stored url and md5.
         */
        public void clearCache() {
            prefs.edit().clear().apply();
            loadState();
        }

        /**
         * Requires only that the file exists and the URL matches. A partly downloaded file
         * therefore qualifies, which lets `startUpgrade` resume instead of starting over.
         */
        public boolean hasCachedFile(UpgradeResponse upgradeResponse) {
            File apkFile = getApkFile();
            return apkFile.exists() && ExtFunctionsKt.equalsNonEmpty(url, upgradeResponse.downloadUrl);
        }

        /**
         * Stricter than `hasCachedFile`: the md5 is stored only by `onDownloadComplete`, and
         * progress must equal the full size. For example, with size 50,000,000 and progress
         * 30,000,000 this is false, so `startUpgrade` resumes from byte 30,000,000.
         */
        public boolean isCacheValid(UpgradeResponse upgradeResponse) {
            File apkFile = getApkFile();
            return apkFile.exists()
                    && ExtFunctionsKt.equalsNonEmpty(url, upgradeResponse.downloadUrl)
                    && ExtFunctionsKt.equalsNonEmpty(md5, upgradeResponse.md5)
                    && progress == upgradeResponse.size;
        }

        public void saveProgress(long progress) {
            this.progress = progress;
            prefs.edit().putLong("progress", progress).apply();
        }

        /**
         * An empty MD5 is ignored, so any stored MD5 is kept.
         */
        public void saveMd5(String md5) {
            if (TextUtils.isEmpty(md5)) {
                return;
            }
            this.md5 = md5;
            prefs.edit().putString("md5", md5).apply();
        }

        public void saveUrl(String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            this.url = url;
            // SharedPreferences applies `clear()` before the puts, so recording a new URL also
            // wipes the stored progress and MD5. The new download's record starts from zero.
            prefs.edit().clear().putString("url", url).apply();
        }
    }

    /**
     * Creating this instance registers activity lifecycle callbacks on the application as soon as
     * the class is initialised.
     */
    public static final UpgradeService service = new UpgradeMgrImpl();
    public static final UpgradeCache cache = new UpgradeCache();

    private static class UpgradeMgrImpl extends ActivityLifecycleAdapter
            implements UpgradeService, Downloader.Listener {

        /**
         * A set, so adding the same callback twice still delivers each event once. Every access is
         * synchronized on the set itself.
         */
        private final HashSet<UpgradeCallback> callbacks;
        /**
         * Created lazily by `startUpgrade`. `cancelUpgrade` releases it and sets it to null, so
         * the next start builds a fresh one.
         */
        private Downloader.Controller downloader;
        /**
         * The response last passed to `startUpgrade`. The listener methods, `isFileValid` and the
         * browser fallback in `installApk` all read it.
         */
        private UpgradeResponse upgradeResponse;

        private UpgradeMgrImpl() {
            callbacks = new HashSet<>(2);
            CGApp.INSTANCE.getApplication().registerActivityLifecycleCallbacks(this);
        }

        @Override
        public boolean isVersionIgnored(UpgradeResponse upgradeResponse) {
            // A forced update, or a response whose version is not positive, is never treated as
            // ignored, whatever value is stored under "V".
            return upgradeResponse != null
                    && upgradeResponse.version > 0
                    && !upgradeResponse.forceUpdate
                    && CGApp.INSTANCE.getApplication()
                    .getSharedPreferences("ENHANCE_UPGRADE", Context.MODE_PRIVATE)
                    .getLong("V", 0) == upgradeResponse.version;
        }

        @Override
        public void saveIgnoredVersion(UpgradeResponse upgradeResponse) {
            // Uses the same guards as `isVersionIgnored`, so a forced or unversioned response is
            // never stored.
            if (upgradeResponse == null || upgradeResponse.version <= 0 || upgradeResponse.forceUpdate) {
                return;
            }
            final SharedPreferences.Editor editor = CGApp.INSTANCE.getApplication()
                    .getSharedPreferences("ENHANCE_UPGRADE", Context.MODE_PRIVATE).edit();
            editor.putLong("V", upgradeResponse.version);
            editor.apply();
            // Once the user ignores a version, the silent-check counters for both network types
            // start again from zero.
            clearSilentCounts();
        }

        @Override
        public void requestUpgrade(String channel, final UpgradeChecker.UpgradeCallback upgradeCallback) {
            // Read once. It is sent as `version_code` and also used as the baseline in the
            // comparison below.
            final int version = VersionUtils.getVersionCode();
            new SimpleHttp.GetRequest<UpgradeResponse>(
                    ApiUrls.buildUrl("/api/v1/versions/@current")) {
                {
                    params.put("version_code", version);
                    params.put("package_name", CGApp.INSTANCE.getApplication().getPackageName());
                    // If the caller passes an empty channel, the channel from `ApkChannelUtil` is
                    // used instead.
                    params.put("ncg_channel", TextUtils.isEmpty(channel)
                            ? ApkChannelUtil.getChannel()
                            : channel);

                    successCallback = response -> {
                        // `hasUpgrade` becomes true only when the server version is strictly
                        // higher. With an installed version of 120, server 121 gives true. Server
                        // 120 gives false, deletes any leftover APK and resets the counters.
                        // Server 0 gives false and touches nothing.
                        response.hasUpgrade = false;
                        response.tips = TextUtils.isEmpty(response.tips)
                                ? getAppString(StringIds.upgrade_default_tips)
                                : response.tips;
                        if (response.version > version) {
                            response.hasUpgrade = true;
                        } else if (response.version > 0) {
                            File file = getApkFile();
                            if (file.exists()) {
                                file.delete();
                            }
                            clearSilentCounts();
                        }
                        upgradeCallback.onUpgradeResponse(response);
                    };

                    // On failure only a toast is shown. The caller's `upgradeCallback` is not
                    // invoked.
                    errorCallback = (errorCode, errorMessage) -> {
                        logNetworkError(errorCode, errorMessage);
                    };
                }

                private void logNetworkError(int errorCode, String errorMessage) {
                    ToastUtils.showToastText("网络连接错误[" + errorCode + "]");
                }

            }.send();
        }

        @Override
        public void startUpgrade(UpgradeResponse info, boolean continuous) {
            // Assigned before the null check, so passing null also clears the response the
            // listener methods read.
            upgradeResponse = info;

            if (upgradeResponse == null) {
                return;
            }

            long progress = 0L;
            if (downloader == null) {
                downloader = Downloader.create();
            }

            // When `continuous` is true or no matching file exists, any running transfer is
            // cancelled, the record is wiped and the new URL is recorded. The download then starts
            // at offset 0.
            if (continuous || !cache.hasCachedFile(upgradeResponse)) {
                downloader.cancel();
                cache.clearCache();
                cache.saveUrl(upgradeResponse.downloadUrl);
            } else {
                // resume from the cached download
                progress = cache.progress;
                Logger.info("UpgradeMgr", "has cache, download size %d", progress);

                // A complete download whose MD5 was recorded needs no transfer. Both loops use the
                // same snapshot, so each callback gets `onUpgrade` and then `onReady`.
                if (cache.isCacheValid(upgradeResponse)) {
                    final List<UpgradeCallback> callbacks = copyCallbacks();
                    for (UpgradeCallback each : callbacks) {
                        each.onUpgrade(upgradeResponse);
                    }
                    for (UpgradeCallback each : callbacks) {
                        each.onReady();
                    }
                    return;
                }
            }

            // A call made while a transfer is already running does not restart it. The listener is
            // still reattached, and callbacks still receive `onUpgrade`.
            if (!downloader.isRunning()) {
                downloader.start(new Downloader.Request(
                                upgradeResponse.downloadUrl,
                                getDownloadDir(),
                                "NCGUpgrade.apk",
                                upgradeResponse.size,
                                progress
                        )
                );
            }
            downloader.setListener(this);

            for (UpgradeCallback each : copyCallbacks()) {
                each.onUpgrade(upgradeResponse);
            }
        }

        @Override
        public void pause() {
            // Callbacks get `onPaused` even when no downloader exists yet.
            if (downloader != null) {
                downloader.pause();
            }
            for (UpgradeCallback each : copyCallbacks()) {
                each.onPaused();
            }
        }

        @Override
        public void cancelUpgrade() {
            if (downloader != null) {
                // Releasing the downloader leaves the cache record and file alone. A later
                // non-continuous `startUpgrade` with the same URL can therefore resume.
                downloader.release();
                downloader = null;
            }
            for (UpgradeCallback each : copyCallbacks()) {
                each.onCancelled();
            }
        }

        @Override
        public void installApk(Context context) {
            final File apkFile = getApkFile();
            // Returns silently when nothing has been downloaded.
            if (!apkFile.exists()) {
                return;
            }

            int androidVersion = android.os.Build.VERSION.SDK_INT;
            Logger.log("UpgradeMgr", "current version : " + androidVersion);

            if (androidVersion < 24) {
                try {
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(
                            Uri.parse("file://" + apkFile.getPath()),
                            "application/vnd.android.package-archive"
                    );
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(installIntent);
                } catch (Exception e) {
                }
            } else {
                Uri contentUri;
                try {
                    Logger.debug("UpgradeMgr", "current packageName : " + context.getPackageName());
                    contentUri = FileProvider.getUriForFile(
                            context,
                            CGApp.INSTANCE.getApplication().getPackageName() + ".enhance.fileprovider",
                            apkFile
                    );
                } catch (IllegalArgumentException e) {
                    StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
                    StrictMode.setVmPolicy(vmPolicy);
                    contentUri = Uri.fromFile(apkFile);
                } catch (Throwable throwable) {
                    Logger.error(throwable);
                    // Any other failure opens the download URL in an external viewer instead. It
                    // prefers the response's URL and falls back to the default from `ApiUrls`.
                    openDownloadUrl(context, upgradeResponse != null
                            && !TextUtils.isEmpty(upgradeResponse.downloadUrl)
                            ? upgradeResponse.downloadUrl
                            : ApiUrls.getDownloadUrl());
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The installer has to be granted read access to the content URI, or it cannot
                    // open the APK.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void addCallback(UpgradeCallback callback) {
            synchronized (callbacks) {
                callbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(UpgradeCallback callback) {
            synchronized (callbacks) {
                callbacks.remove(callback);
            }
        }

        @Override
        public void onActivityCreated(Activity activity,
                                      Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            // Any gaming activity that starts pauses the download, and callbacks are notified
            // through `pause`.
            if (ActivityChecker.INSTANCE.isGamingActivity(activity)) {
                Logger.log("UpgradeMgr", "gaming ui start");
                pause();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            if (ActivityChecker.INSTANCE.isGamingActivity(activity)) {
                Activity topActivity = ActivityTracker.INSTANCE.getTopActivity();
                // One gaming screen can close while another stays on top. The download is
                // cancelled only when the new top activity is not a gaming one.
                boolean isTopGamingUi = ActivityChecker.INSTANCE.isGamingActivity(topActivity);
                Logger.log("UpgradeMgr", "gaming ui finish, is top gaming ui " + isTopGamingUi);
                if (!isTopGamingUi) {
                    cancelUpgrade();
                }
            }
        }

        @Override
        public void onProgress(long progress, long total) {
            Logger.verbose("UpgradeMgr",
                    "onProgress, download %d, total %d", progress, total);
            // Saved on every tick so that a pause, cancel or crash leaves a resume offset for the
            // next `startUpgrade`.
            cache.saveProgress(progress);
            for (UpgradeCallback each : copyCallbacks()) {
                each.onProgressChanged(progress, total);
            }
        }

        @Override
        public void onDownloadStarted(long downloaded) {
            if (upgradeResponse != null) {
                // `downloaded` is the offset the transfer resumed from. It is reported against the
                // size the server announced.
                cache.saveProgress(downloaded);
                for (UpgradeCallback each : copyCallbacks()) {
                    each.onProgressChanged(downloaded, upgradeResponse.size);
                }
            }
        }

        @Override
        public void onDownloadComplete(File file) {
            if (upgradeResponse != null) {
                // Storing the file length and then the MD5 is what makes `isCacheValid` true on a
                // later start, when the length equals the expected size.
                cache.saveProgress(file.length());
                cache.saveMd5(upgradeResponse.md5);
            }

            for (UpgradeCallback each : copyCallbacks()) {
                each.onReady();
            }
        }

        @Override
        public void onDownloadError(int errorCode, long downloaded) {
            if (upgradeResponse != null) {
                // The partial byte count is kept, so a retry with the same URL resumes rather than
                // restarting.
                cache.saveProgress(downloaded);
            }

            String errorMsg;
            // Codes 1 to 6 map to localised messages. Any other code throws
            // IllegalArgumentException back into the Downloader before callbacks are reached.
            switch (errorCode) {
                case 1:
                    errorMsg = getAppString(StringIds.error_no_network);
                    break;
                case 2:
                    errorMsg = getAppString(StringIds.error_md5);
                    break;
                case 3:
                    errorMsg = getAppString(StringIds.error_size);
                    break;
                case 4:
                    errorMsg = getAppString(StringIds.error_server);
                    break;
                case 5:
                    errorMsg = getAppString(StringIds.error_canceled);
                    break;
                case 6:
                    errorMsg = getAppString(StringIds.error_storage_io);
                    break;
                default:
                    throw new IllegalArgumentException("unknown error code");
            }
            for (UpgradeCallback each : copyCallbacks()) {
                each.onError(errorCode, errorMsg);
            }
        }

        @Override
        public boolean isFileValid(File file) {
            // If no response is known or the MD5 does not match, the file fails the check. The
            // cache record is then wiped, so the stored url, progress and md5 no longer describe
            // the file.
            final boolean valid = upgradeResponse != null
                    && FileUtils.checkMd5(file, upgradeResponse.md5);
            if (!valid) {
                cache.clearCache();
            }
            return valid;
        }

        @Override
        public boolean isMobileSilentExceeded(UpgradeResponse upgradeResponse) {
            SharedPreferences sp = CGApp.INSTANCE.getApplication()
                    .getSharedPreferences("ENHANCE_UPGRADE", Context.MODE_PRIVATE);

            // The counter goes up on every call, even one that returns true, and the result uses
            // the count read before the increment. With a limit of 3, calls reading 0, 1 and 2
            // return false and the fourth returns true. `upgradeResponse` must be non-null.
            int mobileCount = sp.getInt("silent_mobile_count", 0);
            int mobileLimit;

            // Forced and normal updates read separate limit settings. When the setting is absent,
            // the limit is Integer.MAX_VALUE.
            if (upgradeResponse.forceUpdate) {
                mobileLimit = CustomizeSettings.INSTANCE
                        .getIntOrDefault("app_renew", "silent_update_mobile_count_enforce", Integer.MAX_VALUE);
            } else {
                mobileLimit = CustomizeSettings.INSTANCE
                        .getIntOrDefault("app_renew", "silent_update_mobile_count_normal", Integer.MAX_VALUE);
            }

            Logger.info("UpgradeMgr", "checkMobileSilentExceedLimit, " +
                    "mobile count:%d, limit:%d", mobileCount, mobileLimit);
            // The Kotlin lambda must return `Unit`. The toast appears only in dev builds.
            CGApp.INSTANCE.runIfDev(() -> {
                ToastUtils.showToastText(String.format(Locale.getDefault(),
                        "流量环境检查更新，已检查%d次, 限制%d次", mobileCount, mobileLimit));
                return Unit.INSTANCE;
            });
            sp.edit().putInt("silent_mobile_count", mobileCount + 1).apply();
            return mobileCount >= mobileLimit;
        }

        @Override
        public boolean isWifiSilentExceeded(UpgradeResponse upgradeResponse) {
            SharedPreferences sp = CGApp.INSTANCE.getApplication()
                    .getSharedPreferences("ENHANCE_UPGRADE", Context.MODE_PRIVATE);

            // Works like the mobile check, but uses its own counter and limit keys.
            int wifiCount = sp.getInt("silent_wifi_count", 0);
            int wifiLimit;

            if (upgradeResponse.forceUpdate) {
                wifiLimit = CustomizeSettings.INSTANCE
                        .getIntOrDefault("app_renew", "silent_update_wifi_count_enforce", Integer.MAX_VALUE);
            } else {
                wifiLimit = CustomizeSettings.INSTANCE
                        .getIntOrDefault("app_renew", "silent_update_wifi_count_normal", Integer.MAX_VALUE);
            }

            Logger.info("UpgradeMgr", "checkWifiSilentExceedLimit, " +
                    "wifi count:%d, limit:%d", wifiCount, wifiLimit);
            CGApp.INSTANCE.runIfDev(() -> {
                ToastUtils.showToastText(String.format(Locale.getDefault(),
                        "Wifi环境检查更新，已检查%d次, 限制%d次", wifiCount, wifiLimit));
                return Unit.INSTANCE;
            });
            sp.edit().putInt("silent_wifi_count", wifiCount + 1).apply();
            return wifiCount >= wifiLimit;
        }

        private String getAppString(int strId) {
            return CGApp.INSTANCE.getApplication().getString(strId);
        }

        /**
         * Resets both counters. This happens when the user ignores a version, and when the server
         * reports a version no higher than the installed one.
         */
        private void clearSilentCounts() {
            SharedPreferences sp = CGApp.INSTANCE.getApplication()
                    .getSharedPreferences("ENHANCE_UPGRADE", Context.MODE_PRIVATE);
            sp.edit()
                    .putInt("silent_mobile_count", 0)
                    .putInt("silent_wifi_count", 0)
                    .apply();
        }

        /**
         * The snapshot is taken under the lock and iterated outside it. Callbacks can therefore
         * add or remove themselves during dispatch, and no lock is held while they run.
         */
        private List<UpgradeCallback> copyCallbacks() {
            synchronized (callbacks) {
                return new ArrayList<>(callbacks);
            }
        }

        /**
         * Even when no activity can open the URL, the URL is still copied to the clipboard and the
         * toast is shown.
         */
        public void openDownloadUrl(Context context, String url) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {

            }

            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", url); // 创建一个新的文本clip对象
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip); // 把clip对象放在剪贴板中
            }
            ToastUtils.showToastText("copied download url");
        }
    }

}
