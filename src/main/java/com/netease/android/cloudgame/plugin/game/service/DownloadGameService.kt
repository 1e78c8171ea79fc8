/*
 * Downloads game packages keyed by URL and hands the finished file to the system installer.
 * downloadGame wraps a Downloader controller in a DownloadTask, stores per-URL metadata as a JSON
 * string in SharedPreferences, and forwards the downloader's callbacks to listeners registered for
 * that URL. On success the temporary file is renamed to its final location, the task and its
 * listeners are dropped, and unless the download is silent the user is offered an install. The
 * service registers for activity lifecycle callbacks, so it recomputes each task's bandwidth limit
 * when a gaming activity appears or goes away. After every task is added or removed, the number of
 * active tasks is published through a counter's LiveData.
 */
package com.netease.android.cloudgame.plugin.game.service

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.lifecycle.ActivityTracker
import com.netease.android.cloudgame.network.Downloader
import com.netease.android.cloudgame.plugin.game.R
import com.netease.android.cloudgame.plugin.game.model.MetaKey
import com.netease.android.cloudgame.utils.AppLauncher
import com.netease.android.cloudgame.utils.ActivityLifecycleAdapter
import com.netease.android.cloudgame.utils.booleanOrFalse
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.getColor
import com.netease.android.cloudgame.utils.getString
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.nullToEmpty
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.recommend.CounterHolder
import app.recommend.GameMetaInfo
import gameapi.GameInfoApi
import app.plugin.spi.PluginComponent
import app.contract.GameLauncher
import logging.Logger
import plugin.GameSessionManager
import app.res2.ServiceLocator
import app.report.ReportServiceHolder
import app.device.CustomizeSettings
import app.toast.ToastUtils
import checker.ActivityChecker
import java.io.File
import java.util.LinkedList
import org.json.JSONException
import org.json.JSONObject

class DownloadGameService : ActivityLifecycleAdapter(), GameSessionManager.Listener {

    private val tag = "DownloadGameService"

    /**
     * All callbacks have empty default bodies, so an implementer overrides only the ones it needs.
     * onProgress and onProgressUpdate are always called together on each progress tick.
     */
    interface DownloadListener {
        @Throws(JSONException::class)
        fun onProgressUpdate(percent: Int, downloadSize: Long) {
        }

        fun onProgress(percent: Int) {
        }

        fun onSuccess(filePath: String) {
        }

        fun onError(errCode: Int) {
        }

        fun onStart() {
        }
    }

    enum class DownloadScene {
        unknown,
        game_detail_ui,
        start_game_dialog,
        exit_game_dialog,
        game_float_window,
    }

    /**
     * The two bandwidth limits are fractions in 0..1. bandwidthLimitGaming applies while the top
     * activity is a gaming activity, and bandwidthLimit applies otherwise. toString leaves out
     * silent and scene.
     */
    class DownloadConfig {
        var gameCode: String? = null
        var packageName: String? = null
        var silent: Boolean = false
        var bandwidthLimit: Float = 0.0f
        var bandwidthLimitGaming: Float = 0.0f
        var scene: DownloadScene = DownloadScene.unknown
        override fun toString(): String {
            return "DownloadConfig(gameCode=$gameCode, packageName=$packageName, bandwidthLimit=$bandwidthLimit, bandwidthLimitGaming=$bandwidthLimitGaming)"
        }
    }

    /**
     * A URL has an entry only while its download is active. Completion, error and cancel each
     * remove it, and the map's size is the published download count.
     */
    private val downloadTasks: MutableMap<String, DownloadTask> = HashMap()
    /**
     * The list for a URL is removed when that download succeeds, fails or is cancelled, so a
     * caller must register again to follow a later download of the same URL.
     */
    private val listeners: MutableMap<String, MutableList<DownloadListener>> = HashMap()
    private val downloadCountSource = CounterHolder()
    /**
     * Holds one JSON string per URL, and getDownloadedGames walks every key. Entries outlive a
     * finished download and are removed only by cancelDownload.
     */
    private val metaInfoPrefs = CGApp.getApplication().getSharedPreferences("download_game_meta_info", Context.MODE_PRIVATE)
    /**
     * Holds only the "do not remind" flag of the start-tip dialog.
     */
    private val downloadPrefs = CGApp.getApplication().getSharedPreferences("download_game", Context.MODE_PRIVATE)
    /** Switched on by the game plugin when it installs this service. */
    var enabled = false

    fun isDownloadEnabled(): Boolean = enabled

    /**
     * Registering here means the service receives lifecycle callbacks for every activity from the
     * moment it is constructed.
     */
    init {
        CGApp.getApplication().registerActivityLifecycleCallbacks(this)
    }

    /**
     * The lateinit fields are all assigned in downloadGame before the task is put into
     * downloadTasks.
     */
    private class DownloadTask {
        lateinit var request: Downloader.Request
        lateinit var downloadImpl: Downloader.Controller
        lateinit var config: DownloadConfig
    }

    /**
     * Returns without effect when the service is disabled, the URL is null or empty, a task for
     * the URL already exists, or no temp file path can be made.
     */
    fun downloadGame(url: String?, config: DownloadConfig) {
        Logger.i(tag, "download game, enable $enabled, url $url, config $config")
        if (!enabled) {
            return
        }
        if (url.isNullOrEmpty()) {
            return
        }
        if (downloadTasks.containsKey(url)) {
            Logger.i(tag, "$url is already in downloading")
            return
        }
        val filePath = GameFileManager.tempFile(url)?.absolutePath ?: return
        val gameFile = File(filePath)
        // A stored length greater than 0 lets the request resume from the current size of the temp
        // file. For example, fileLenth 500 MB with 200 MB already on disk continues from 200 MB.
        // The variable is a var because onProgress fills it in when no length was stored.
        var totalFileLength = getMetaInfo(url)?.optLong(MetaKey.fileLenth.name, 0L) ?: 0L
        val task = DownloadTask()
        task.config = config
        task.request = if (totalFileLength > 0) {
            Downloader.Request(url, gameFile.parent, gameFile.name, totalFileLength, gameFile.length())
        } else {
            Downloader.Request(url, gameFile.parent, gameFile.name, 0, 0)
        }
        task.downloadImpl = Downloader.create()
        task.downloadImpl.setListener(object : Downloader.Listener {
            override fun onDownloadStarted(total: Long) {
                getListeners(url)?.forEach {
                    it.onStart()
                }
            }

            // Listeners are removed from the map before they are notified, so each one receives
            // onSuccess exactly once.
            override fun onDownloadComplete(file: File?) {
                GameFileManager.finalFile(url)?.let { finalFile ->
                    file?.renameTo(finalFile)
                    Logger.i(tag, "download success ${file?.absolutePath}, rename to ${finalFile.absolutePath}")
                    listeners.remove(url)?.forEach {
                        it.onSuccess(finalFile.absolutePath)
                    }
                    downloadTasks.remove(url)
                    updateDownloadCount()
                    ReportServiceHolder.getService().userV2("game_download_succeed")
                    if (!config.silent) {
                        handleDownloadedFile(config, finalFile)
                    }
                }
            }

            override fun onProgress(downloaded: Long, total: Long) {
                Logger.d(tag, "onProgress download $downloaded, total $total")
                // Only the first positive total is persisted. A later call to downloadGame can
                // then build a resuming request with a known length.
                if (total > 0 && totalFileLength == 0L) {
                    totalFileLength = total
                    val jsonObj = getMetaInfo(url)?.let { JSONObject(it.toString()) } ?: JSONObject()
                    jsonObj.put(MetaKey.fileLenth.name, total)
                    saveMetaInfo(url, jsonObj)
                }
                getListeners(url)?.forEach {
                    // For example, 250 bytes downloaded of 1000 gives 25. A total of 0 reports 0,
                    // and the clamp keeps overshoot at 100.
                    val percent = if (total > 0) (downloaded * 100f / total).toInt().coerceIn(0, 100) else 0
                    it.onProgress(percent)
                    it.onProgressUpdate(percent, totalFileLength)
                }
            }

            override fun onDownloadError(errCode: Int, total: Long) {
                Logger.w(tag, "download game $url failed, errCode $errCode")
                listeners.remove(url)?.forEach {
                    it.onError(errCode)
                }
                downloadTasks.remove(url)
                updateDownloadCount()
                ToastUtils.showPlainToastRes(R.string.game_download_failed_network_error)
            }

            // Only the file at this task's temp path is accepted as valid.
            override fun isFileValid(file: File?): Boolean {
                return filePath.equalsNonEmpty(file?.absolutePath)
            }
        })

        // Existing keys are kept, while url, gameCode and packageName are overwritten. startTime
        // is written only when no temp file exists yet, so a resumed download keeps its original
        // position in the newest-first ordering.
        getMetaInfo(url)?.let { metaInfo ->
            val jsonObj = JSONObject(metaInfo.toString())
            jsonObj.put(MetaKey.url.name, url)
            jsonObj.put(MetaKey.gameCode.name, config.gameCode ?: "")
            jsonObj.put(MetaKey.packageName.name, config.packageName ?: "")
            if (!gameFile.exists()) {
                jsonObj.put(MetaKey.startTime.name, System.currentTimeMillis())
            }
            saveMetaInfo(url, jsonObj)
        } ?: run {
            val jsonObj = JSONObject()
            jsonObj.put(MetaKey.url.name, url)
            jsonObj.put(MetaKey.gameCode.name, config.gameCode ?: "")
            jsonObj.put(MetaKey.packageName.name, config.packageName ?: "")
            if (!gameFile.exists()) {
                jsonObj.put(MetaKey.startTime.name, System.currentTimeMillis())
            }
            saveMetaInfo(url, jsonObj)
        }
        // The task must be in the map before applyBandwidthLimit, which looks it up by URL and
        // does nothing when the task is absent.
        downloadTasks[url] = task
        updateDownloadCount()
        applyBandwidthLimit(url)
        task.downloadImpl.start(task.request)
        if (!config.silent) {
            showDownloadStartTip(config)
        }
    }

    /**
     * Sets either an absolute rate or a ratio. With a measured bandwidth of 20 Mbps and a limit of
     * 0.5, the rate is 20*1024*1024*0.5/8 = 1310720 bytes/s. With a bandwidth of 0, the configured
     * fraction is passed as the ratio instead. With no top activity, both values stay 0.
     */
    private fun applyBandwidthLimit(url: String) {
        val bandwidth = ServiceLocator.getService("gaming", PluginComponent::class.java).getBandwidthMbps()
        Logger.i(tag, "last network bandwidth: $bandwidth Mbps")
        downloadTasks[url]?.apply {
            var bandWidthToSet = 0L
            var percentToSet = 0f

            val activity = ActivityTracker.getTopActivity()
            if (activity != null) {
                if (bandwidth == 0) {
                    percentToSet = if (ActivityChecker.isGamingActivity(activity)) {
                        config.bandwidthLimitGaming
                    } else {
                        config.bandwidthLimit
                    }
                } else {
                    bandWidthToSet = if (ActivityChecker.isGamingActivity(activity)) {
                        (bandwidth * 1024L * 1024L * config.bandwidthLimitGaming).toLong() / 8
                    } else {
                        (bandwidth * 1024L * 1024L * config.bandwidthLimit).toLong() / 8
                    }
                }
            }
            // A negative byte rate becomes 0, and a ratio outside 0..1 is reset to 0.
            if (bandWidthToSet < 0) {
                bandWidthToSet = 0L
            }
            if (percentToSet < 0f || percentToSet > 1f) {
                percentToSet = 0f
            }
            Logger.i(tag, "set bandwidth limit, bandwidth: $bandWidthToSet byte/s, bandRatio:$percentToSet")
            downloadImpl.setLimit(bandWidthToSet, percentToSet)
        }
    }

    /**
     * A URL with no task reports false, because booleanOrFalse maps the null result to false.
     */
    fun isDownloading(url: String): Boolean {
        return downloadTasks[url]?.downloadImpl?.isRunning().booleanOrFalse()
    }

    fun isPaused(url: String): Boolean {
        return downloadTasks[url]?.downloadImpl?.isPaused().booleanOrFalse()
    }

    fun pauseDownload(url: String) {
        Logger.i(tag, "pause: $url")
        downloadTasks[url]?.downloadImpl?.pause()
    }

    fun resumeDownload(url: String) {
        Logger.i(tag, "resume or start: $url")
        downloadTasks[url]?.downloadImpl?.resumeOrStart()
    }

    /**
     * Listeners see this as an error with code 1. The file at the final path and the URL's
     * metadata are deleted.
     */
    fun cancelDownload(url: String) {
        downloadTasks.remove(url)?.downloadImpl?.cancel()
        listeners.remove(url)?.forEach {
            it.onError(1)
        }
        updateDownloadCount()
        GameFileManager.finalFilePath(url)?.let {
            File(it).deleteRecursively()
        }
        metaInfoPrefs.edit().remove(url).apply()
    }

    /**
     * Creates the list for the URL lazily, so a listener can be added before the download starts.
     * Adding the same listener twice has no effect.
     */
    fun addListener(url: String, listener: DownloadListener) {
        getListeners(url) ?: run {
            listeners[url] = LinkedList()
        }
        val listeners = getListeners(url)!!
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * The listener is removed from every URL's list. Lists left empty stay in the map.
     */
    fun removeListener(listener: DownloadListener) {
        for (v in listeners.values) {
            v.remove(listener)
        }
    }

    private fun getListeners(url: String): MutableList<DownloadListener>? {
        return listeners[url]
    }

    fun startDownloadByUrl(url: String) {
        val config = DownloadConfig()
        // The remote speed_limit percentage is clamped to 0..100 and scaled, so 30 becomes 0.3.
        // Only the gaming limit is set, and bandwidthLimit stays 0.
        config.bandwidthLimitGaming = CustomizeSettings.getIntOrDefault("download_pkg", "speed_limit", 0).coerceAtLeast(0).coerceAtMost(100) / 100f
        downloadGame(url, config)
    }

    fun startGameDownload(url: String?, gameCode: String?, packageName: String?, scene: DownloadScene = DownloadScene.unknown) {
        val config = DownloadConfig()
        config.bandwidthLimitGaming = CustomizeSettings.getIntOrDefault("download_pkg", "speed_limit", 0).coerceAtLeast(0).coerceAtMost(100) / 100f
        config.gameCode = gameCode
        config.packageName = packageName
        config.scene = scene
        downloadGame(url, config)
        // The game info load runs even when downloadGame returned early, as long as gameCode is
        // non-empty.
        if (gameCode.isNullOrEmpty()) {
            return
        }
        ServiceLocator.getService("game", GameInfoApi::class.java).loadGameInfo(gameCode, null)
    }

    /**
     * Assumes the counter's LiveData is mutable. setValue must be called on the main thread.
     */
    private fun updateDownloadCount() {
        (downloadCountSource.getCount() as MutableLiveData<Int>).setValue(downloadTasks.count())
    }

    /**
     * The dialog appears only when the user has not opted out and the scene is game_detail_ui or
     * game_float_window. Every other case, including having no top activity, shows a toast.
     */
    private fun showDownloadStartTip(config: DownloadConfig) {
        val activity = ActivityTracker.getTopActivity() ?: run {
            ToastUtils.showPlainToastRes(R.string.game_download_start_toast)
            return
        }
        if (!downloadPrefs.getBoolean(SpKey.download_start_tip_do_not_remind.name, false)
            && (config.scene == DownloadScene.game_detail_ui
                    || config.scene == DownloadScene.game_float_window)
        ) {
            val dialog = DialogHelper.createCustomDialog(activity, R.layout.d_download_start_tip)
            dialog.setAutoDismiss(false)
            val tipView = dialog.findViewById<TextView>(R.id.tip)!!
            val ssb = SpannableStringBuilder(getString(R.string.game_download_start_tips))
            // tagStart marks where the appended wording begins, so only the leading space and the
            // remote wording are coloured blue.
            val tagStart = ssb.length
            ssb.append(" " + CustomizeSettings.getStringOrDefault("download_pkg", "begin_remind_wording", ""))
            ssb.setSpan(ForegroundColorSpan(getColor(R.color.common_blue)), tagStart, ssb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tipView.text = ssb
            val checkbox = dialog.findViewById<CheckBox>(R.id.checkbox)!!
            // The checkbox starts checked only when the remote setting begin_remind_nomore is 1.
            checkbox.isChecked = CustomizeSettings.getIntOrDefault("download_pkg", "begin_remind_nomore", 0) == 1
            dialog.findViewById<View>(R.id.action)!!.setDebouncedClickListener {
                // Because auto-dismiss is off, this click is the only way the dialog saves the
                // flag and closes itself.
                downloadPrefs.edit().putBoolean(SpKey.download_start_tip_do_not_remind.name, checkbox.isChecked).apply()
                dialog.dismiss()
            }
            dialog.show()
        } else {
            ToastUtils.showPlainToastRes(R.string.game_download_start_toast)
        }
    }

    enum class SpKey {
        download_start_tip_do_not_remind,
    }

    /**
     * Inside a gaming activity, the user is asked to confirm the install. Otherwise a toast is
     * shown and the installer opens 3 seconds later. Without a top activity, nothing happens.
     */
    private fun handleDownloadedFile(config: DownloadConfig, file: File) {
        val activity = ActivityTracker.getTopActivity() ?: return
        if (ActivityChecker.isGamingActivity(activity)) {
            val gameService = ServiceLocator.getService("game", GameInfoApi::class.java)
            val gameInfo = gameService.getGameInfo(config.gameCode.orEmpty())
            DialogHelper.createConfirmDialog(activity,
                "",
                formatResString(R.string.game_download_end_dialog_msg, nullToEmpty(gameInfo?.name)),
                getString(R.string.common_install),
                getString(R.string.common_cancel),
                { onGamingDialogConfirm(activity, file, it) },
                null
            ).show()
        } else {
            ToastUtils.showPlainToastRes(R.string.game_download_end_msg)
            CGApp.getHandler().postDelayed({ openDownloadedFile(file) }, 3 * 1000L)
        }
    }

    /**
     * Leaves the game through onGameBack before starting the install.
     */
    private fun onGamingDialogConfirm(activity: Activity, apkFile: File, it: View) {
        ServiceLocator.getService(GameLauncher::class.java).onGameBack(activity)
        AppLauncher.installApk(apkFile, CGApp.getApplication())
    }

    private fun openDownloadedFile(file: File) {
        AppLauncher.installApk(file, CGApp.getApplication())
    }

    private fun saveMetaInfo(gameUrl: String, meta: JSONObject) {
        metaInfoPrefs.edit()
            .putString(gameUrl, meta.toString())
            .apply()
    }

    /**
     * A missing key and unparsable JSON both return null, because every exception is caught.
     */
    fun getMetaInfo(gameUrl: String): JSONObject? {
        return try {
            JSONObject(metaInfoPrefs.getString(gameUrl, null))
        } catch (e : Exception){
            null
        }
    }


    /**
     * Only entries that pass GameMetaInfo.isValid are returned. Metadata that cannot be parsed is
     * skipped.
     */
    fun getDownloadedGames(): List<GameMetaInfo> {
        val list = mutableListOf<GameMetaInfo>()
        for (url in metaInfoPrefs.all.keys) {
            val meta = getMetaInfo(url) ?: continue
            val gameMetaInfo = GameMetaInfo.wrap(meta)
            if (GameMetaInfo.isValid(meta)) {
                list.add(gameMetaInfo)
            }
        }
        // newest download first
        list.sortByDescending { GameMetaInfo.getStartTime(it.json) }
        return list
    }

    /**
     * Both session overrides only delegate to their super implementations.
     */
    override fun onGameSessionQuit() {
        super.onGameSessionQuit()
    }

    override fun onGameSessionStop() {
        super.onGameSessionStop()
    }

    fun openGameFile(url: String) {
        AppLauncher.installApk(GameFileManager.finalFile(url), CGApp.getApplication())
    }

    fun isGameDownloaded(url: String): Boolean {
        return GameFileManager.isDownloaded(url)
    }

    /**
     * When a gaming activity is created, the limits of all running tasks are recomputed from
     * whatever activity is currently on top.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)
        if (ActivityChecker.isGamingActivity(activity)) {
            Logger.i(tag, "gaming ui start")
            for (url in downloadTasks.keys) {
                applyBandwidthLimit(url)
            }
        }
    }

    /**
     * Limits are recomputed only when the new top activity is not a gaming one. That way, closing
     * one of two stacked gaming activities keeps the gaming limit in place.
     */
    override fun onActivityDestroyed(activity: Activity) {
        super.onActivityDestroyed(activity)
        if (ActivityChecker.isGamingActivity(activity)) {
            val isTopGamingUi = ActivityChecker.isGamingActivity(ActivityTracker.getTopActivity())
            Logger.i(tag, "gaming ui finish, is top gaming ui ${isTopGamingUi}")
            if (!isTopGamingUi) {
                for (url in downloadTasks.keys) {
                    applyBandwidthLimit(url)
                }
            }
        }
    }
}
