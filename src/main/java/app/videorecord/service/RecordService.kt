/*
 * Implements the recording contract by choosing a shared recording presenter per platform. It
 * gates the readiness, busy and visibility checks on the VIDEO_RECORD_ENABLE account value plus
 * local state. It reads and writes the day's record count through one HTTP endpoint and forwards
 * upload and button state to the global event bus. The two fields are the shared state:
 * selectPlatform sets the presenter that getPresenter returns, setRecording sets the enable flag,
 * and destroy clears both.
 */
package app.videorecord.service

import android.view.View
import app.contract.UserInfoService
import app.res2.ServiceLocator
import logging.Logger
import videorecord.CommonRecordHandler
import recordevent.RecordShowEvent
import recordevent.VideoMsgEvent
import app.videorecord.ext.RecordStateHolder
import app.videorecord.ui.RecordPresenter
import app.videorecord.ui.RecordView2
import com.netease.android.cloudgame.api.videorecord.data.RecordPlatform
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.videorecord.view.RecordView
import com.netease.android.cloudgame.utils.ScreenUtils
import com.netease.haima.core.HmcpRecordHandler

class RecordService() : RecordView2 {
  companion object {
    private fun notifyCountSuccess(successCallback: SimpleHttp.ResponseCallback<String>?, result: String) {
      Logger.info("RecordService", "getCount success, $result")
      // The success callback is posted to CGApp.getHandler(), not invoked on the network callback
      // thread.
      CGApp.getHandler().post { invokeCountSuccess(successCallback, result) }
    }

    private fun logSaveCountSuccess(response: SimpleHttp.Response) {
      Logger.info("RecordService", "saveCount success, $response")
    }

    private fun logSaveCountFailure(code: Int, message: String) {
      Logger.warn("RecordService", "saveCount failed, code $code, msg $message")
    }

    /**
     * A null callback makes this a no-op.
     */
    private fun invokeCountSuccess(successCallback: SimpleHttp.ResponseCallback<String>?, result: String) {
      successCallback?.onSuccess(result)
    }

    /**
     * Unlike success, the failure callback runs directly on whatever thread delivered the error,
     * without posting.
     */
    private fun notifyCountFailure(errorCallback: SimpleHttp.ErrorCallback?, code: Int, message: String) {
      Logger.warn("RecordService", "getCount failed, code $code, msg $message")
      errorCallback?.onError(code, message)
    }
  }

  /**
   * Stays null until selectPlatform is given NATIVE or HAIMA; other platforms leave the previous
   * presenter in place.
   */
  private var recordHandler: RecordPresenter<RecordStateHolder>? = null
  /**
   * Written only by setRecording and reset by destroy.
   */
  private var recordEnabled: Boolean = false
  /**
   * Ready only when both the account value and recordEnabled are true.
   */
  override fun isPlatformReady(): Boolean =
    ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(
      AccountKey.VIDEO_RECORD_ENABLE, false) && recordEnabled

  override fun selectPlatform(platform: RecordPlatform, act: String){
    Logger.info("RecordService", "initRecordHandler, $platform, $act")
    when (platform) {
      RecordPlatform.NATIVE -> {
        // CommonRecordHandler and HmcpRecordHandler are object singletons, so every service
        // instance selecting a platform shares that presenter's state.
        recordHandler = CommonRecordHandler
        recordHandler?.startRecord(act, platform)
      }
      RecordPlatform.HAIMA -> {
        recordHandler = HmcpRecordHandler
        recordHandler?.startRecord(act, platform)
      }
      else -> {}
    }
  }

  /**
   * The presenter is destroyed before the reference is dropped, and the account value is then
   * stored as false.
   */
  override fun destroy() {
    recordHandler?.destroy()
    recordHandler = null
    recordEnabled = false
    ServiceLocator.get(UserInfoService::class.java).saveAccountBoolean(AccountKey.VIDEO_RECORD_ENABLE, false)
  }

  /**
   * With no presenter selected, this is false whatever the account value is.
   */
  override fun isBusy(): Boolean =
    ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(
      AccountKey.VIDEO_RECORD_ENABLE, false)
        && (recordHandler?.running ?: false)

  override fun isRecordingVisible(): Boolean =
    ServiceLocator.get(UserInfoService::class.java).saveAccountFlag(
      AccountKey.VIDEO_RECORD_ENABLE, false)
        && (recordHandler?.isRecording ?: false)

  override fun fetchTodayRecordCount(successCallback: SimpleHttp.ResponseCallback<String>?, errorCallback: SimpleHttp.ErrorCallback?) {
    // This is the same endpoint that saveTodayRecordCount posts to.
    val url = ApiUrls.buildUrl("/api/v2/user-memo/recordingDownload")
    // The response body is handed to the caller as a raw string, without parsing.
    object : SimpleHttp.GetRequest<SimpleHttp.Response>(url) {}
        .setStringCallback { result -> notifyCountSuccess(successCallback, result) }
        .setErrorCallback { code, message -> notifyCountFailure(errorCallback, code, message) }.send()
  }

  override fun uploadRecord(recordTime: Long, fileName: String, duration: Long, videoId: String, gameName: String, gameTitle: String, userId: String) {
    // Only posts an event; no upload happens in this class.
    EventBuses.globalBus.post(VideoMsgEvent(recordTime, fileName, duration, videoId, gameName, gameTitle, userId))
  }

  override fun updateButtons(show: Boolean, download: Boolean, upload: Boolean) {
    EventBuses.globalBus.post(RecordShowEvent(show, download, upload))
  }

  override fun getPresenter(): RecordPresenter<RecordStateHolder>? {
    return recordHandler
  }

  override fun saveTodayRecordCount(keyPrefix: String, count: Int) {
    val url = ApiUrls.buildUrl("/api/v2/user-memo/recordingDownload")
    // The keys are built from the prefix; for example, "daily" gives "daily_video_record_count"
    // and "daily_video_record_time", the latter holding the current epoch milliseconds. The
    // outcome is only logged and never reported to the caller.
    object : SimpleHttp.PostRequest<SimpleHttp.Response>(url) {}
        .putParam(keyPrefix + "_video_record_count", count)
        .putParam(keyPrefix + "_video_record_time", System.currentTimeMillis())
        .setSuccessCallback { response -> logSaveCountSuccess(response) }
        .setErrorCallback { code, message -> logSaveCountFailure(code, message) }.send()
  }

  /** No setting turns off the tip shown when a download finishes. */
  override fun isDoneTipDisabled(): Boolean = false

  override fun setRecording(value: Boolean) {
    // Affects only isPlatformReady; the busy and visibility checks do not read it.
    this.recordEnabled = value
  }

  override fun toggleView(status: Boolean, anchor: View) {
    // When status is true, a new RecordView is put in place of the anchor; otherwise the anchor is hidden.
    if (status) {
      // A fresh RecordView built from the anchor's context is created on every call.
      ScreenUtils.replaceView(anchor, RecordView(anchor.context))
    } else {
      anchor.visibility = View.GONE
    }
  }

}
