/*
 * Asks the backend whether a game shows ads and how many reward views remain, and decides whether
 * a reward video may play and which ad platform plays it. Most other ad hooks here are empty or
 * return null for subclasses to override. A reward request goes from checkAndShowRewardVideoAd to
 * the ad service's loadAdsInfo and then to onRewardAdInfoReady. That method checks remaining
 * times, the display flag, the gap since the recorded time, login and session state, then hands
 * off to the platform named by AdsInfo. Self-built ads go through loadSelfBuildVideoAt from index
 * 0, and SelfBuiltFallbackCallback calls it again with the next index when an entry before the
 * last one fails.
 */
package com.netease.android.cloudgame.api.ad

import adapi.AdEventCallback
import ad.AdReporter
import ad.AdService
import ads.EventSubscribe
import adview.AdRenderer
import adview.AdView
import adview.AdapterObserver
import android.app.Activity
import com.netease.android.cloudgame.api.ad.model.AdsIdInfo
import com.netease.android.cloudgame.api.ad.model.AdsInfo
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.activity.BaseActivity
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.ParamCallback
import app.contract.SessionState
import app.contract.UserInfoService
import logging.Logger
import org.json.JSONObject
import app.res2.ServiceLocator
import app.toast.ToastUtils
import kotlin.math.ceil

abstract class AbstractAdvertisementService : AdReporter {

    /**
     * Log tag shared by every log call in this class.
     */
    private val tag = "ADS.AbstractAdvertisementService"
    
    /**
     * No-op here; attach and detach do nothing, so a subclass that needs the activity must
     * override them.
     */
    override fun attachActivity(activity: Activity) {

    }

    override fun detachActivity(activity: Activity) {

    }

    /**
     * Returns null, so callers get no banner unless a subclass overrides this.
     */
    override fun loadBannerAdView(
        activity: Activity,
        adsId: String,
        width: Int,
        height: Int,
        loadImageViewType: Int
    ): AdapterObserver? {
        return null
    }

    // 查询游戏是否展示广告
    override fun checkOpenGameAdsDisplay(code: String?, callback: ParamCallback<Boolean>?) {
        // A null or empty code answers false at once without a request, so the callback is still
        // called.
        if (code.isNullOrEmpty()) {
            callback?.call(false)
            return
        }

        // The game code, device id and platform index go out as parameters; the success path and
        // the error path both report a Boolean.
        val url = ApiUrls.buildUrl("/api/v2/ads/open_game_ads_display")
        (object : SimpleHttp.Request<String>(url) {})
            .putParam("game_code", code)
            .putParam("device_id", DevicesUtils.getDeviceId())
            .putParam("ads_platform_idx", AdPlatformHelper.getAdPlatformIndex())
            .setStringCallback { onDisplayResponse(callback, it) }
            .setErrorCallback { _, _ -> onDisplayError(callback) }
            .send()
    }

    /**
     * Reads the "display" field, and a missing field gives false. Text that fails to parse is
     * logged and also gives false. With no callback the response is dropped.
     */
    private fun onDisplayResponse(callback: ParamCallback<Boolean>?, response: String) {
        if (callback == null) {
            return
        }
        try {
            val json = JSONObject(response)
            val display = json.optBoolean("display", false)
            callback.call(display)
        } catch (e: Exception) {
            Logger.error(tag, e)
            callback.call(false)
        }
    }

    /**
     * Network or server errors count as "do not display".
     */
    private fun onDisplayError(callback: ParamCallback<Boolean>?) {
        callback?.call(false)
    }

    // 获取激励广告次数的接口
    override fun getAdsRewardTimes(scene: String, callback: SimpleHttp.ResponseCallback<AdsInfo>, errorCallback: SimpleHttp.ErrorCallback?) {
        // Unlike the display check, the parsed AdsInfo is passed on unchanged. Errors are logged
        // and forwarded only if an errorCallback was given.
        val url = ApiUrls.buildUrl("/api/v2/ads/reward_times")
        (object : SimpleHttp.Request<AdsInfo>(url) {})
            .putParam("scene_value", scene)
            .putParam("device_id", DevicesUtils.getDeviceId())
            .putParam("ads_platform_idx", AdPlatformHelper.getAdPlatformIndex())
            .setSuccessCallback { onRewardTimesSuccess(callback, it) }
            .setErrorCallback { code, msg -> onRewardTimesError(errorCallback, code, msg) }
            .send()
    }

    private fun onRewardTimesSuccess(callback: SimpleHttp.ResponseCallback<AdsInfo>, data: AdsInfo) {
        callback.onSuccess(data)
    }

    private fun onRewardTimesError(errorCallback: SimpleHttp.ErrorCallback?, code: Int, msg: String) {
        Logger.warn(tag, "get ads reward times, code $code, msg $msg")
        errorCallback?.onError(code, msg)
    }

    // 获取广告并播放
    override fun checkAndShowRewardVideoAd(activity: Activity, scene: String, callback: AdEventCallback?) {
        Logger.info(tag, "check and show reward video ad, scene = $scene")
        // Only BaseActivity hosts are accepted; any other activity fails at once with the
        // init-pending toast and sends no request.
        if (activity !is BaseActivity) {
            callback?.onError()
            ToastUtils.showIconToastRes(R.string.ad_init_pending_hint)
            return
        }
        // Ads info comes from the service registered under "ad", and all further checks run in
        // onRewardAdInfoReady once it arrives.
        val adService = ServiceLocator.getService("ad", AdService::class.java)
        adService.loadAdsInfo(scene) { adsInfo ->
            onRewardAdInfoReady(callback, activity, scene, adsInfo)
        }
    }

    /**
     * Runs the gates in order: info present, remaining times, display flag, time gap, login,
     * session stopped, reward-video type, then platform. The first gate that fails calls onError
     * and stops, so each later gate can assume the earlier ones passed.
     */
    private fun onRewardAdInfoReady(callback: AdEventCallback?, activity: Activity, scene: String, adsInfo: AdsInfo?) {
        if (adsInfo == null) {
            callback?.onError()
            ToastUtils.showIconToastRes(R.string.ad_init_pending_hint)
            return
        }
        if (!adsInfo.hasRemainTimes()) {
            callback?.onError()
            // The limit is reported before the toast. The toast shows the generic limit text only
            // for global or last-range limits; otherwise it shows a rest message, with the server
            // tips appended when present.
            adsInfo.reportLimitError()
            if (adsInfo.reachGlobalOrLastRangeLimit()) {
                ToastUtils.showIconToastRes(R.string.ad_reach_time_limit)
            } else {
                val text = if (adsInfo.tips.isNullOrEmpty()) {
                    "休息一下"
                } else {
                    "休息一下，${adsInfo.tips}"
                }
                ToastUtils.showIconToast(text)
            }
            return
        }
        if (!adsInfo.display) {
            callback?.onError()
            ToastUtils.showIconToastRes(R.string.ad_not_display_hint)
            return
        }
        val sessionState = ServiceLocator.getService(SessionState::class.java)
        // The value from getQueueSize is used as the minimum gap, in seconds, between ads; zero
        // skips the gap check.
        val showInterval = sessionState.getQueueSize()
        if (0 != showInterval) {
            val sessionStopTime = sessionState.getSessionDuration()
            // A recorded time at or after now is refused with the full interval in the toast, and
            // the time is reset to now, so the next try measures from this moment.
            if (sessionStopTime >= System.currentTimeMillis()) {
                // 记录的时间不早于当前时间时，重置为当前时间
                callback?.onError()
                ToastUtils.showIconToast("休息一下，${showInterval}S后可看下一次广告")
                sessionState.setSessionDuration(System.currentTimeMillis())
                return
            }
            // Example: an interval of 30 and a last time 12.4 s ago leave 30000 - 12400 = 17600
            // ms, shown as ceil(17.6) = 18 S.
            if (System.currentTimeMillis() - sessionStopTime < showInterval * 1000) {
                val remainTime = showInterval * 1000 - (System.currentTimeMillis() - sessionStopTime)
                callback?.onError()
                ToastUtils.showIconToast(
                    "休息一下，${
                        ceil(remainTime / 1000.0f).toInt()
                    }S后可看下一次广告"
                )
                return
            }
        }
        // Everything below runs only when verifyLogin calls back for this activity.
        ServiceLocator.getService(UserInfoService::class.java).verifyLogin(activity) {
            // While the session is not stopped, the upgrade dialog is shown instead of an ad.
            if (!ServiceLocator.getService(SessionState::class.java).isStopped()) {
                callback?.onError()
                val adService = ServiceLocator.getService("ad", AdService::class.java)
                adService.showUpgradeDialog(activity)
                return@verifyLogin
            }
            if (adsInfo.isRewardVideoType()) {
                // When the session flag is true, every platform except Ubix is refused here.
                if (ServiceLocator.getService(SessionState::class.java).getSessionFlag() == true && !adsInfo.isUbixPlatform()) {
                    // Ubix 平台不受此状态限制
                    Logger.warn(
                        tag,
                        "some thing went wrong, abort showRewardVideoAd !")
                    callback?.onError()
                    ToastUtils.showToastRes(R.string.ad_show_failed_hint)
                    return@verifyLogin
                }
                when {
                    // Playback is wrapped in a callback registered with SessionState, and the
                    // reporter registered under "ad" shows the ad when that callback runs.
                    adsInfo.isToponPlatform() -> {
                        ServiceLocator.getService(SessionState::class.java).addSessionCallback {
                            val adReporter = ServiceLocator.getService("ad", AdReporter::class.java)
                            adReporter.showRewardVideoAd(
                                activity,
                                scene,
                                adsInfo.adsId ?: "",
                                callback
                            )
                        }
                    }

                    // GroMore loads and shows in one call; a null adsId is passed as an empty
                    // string, as on the other branches.
                    adsInfo.isGroMorePlatform() -> {
                        val eventSubscribe =
                            ServiceLocator.getService("ad", EventSubscribe::class.java)
                        eventSubscribe.loadAndShowRewardAd(
                            activity,
                            scene,
                            adsInfo.adsId ?: "",
                            callback
                        )
                    }

                    adsInfo.isUbixPlatform() -> {
                        val adsNoRewardService =
                            ServiceLocator.getService("ad", AdReporter::class.java)
                        adsNoRewardService.showAdById(
                            activity,
                            scene,
                            adsInfo.adsId ?: "",
                            callback
                        )
                    }

                    // Self-built ads start at the first entry of selfBuiltAdsIdList.
                    adsInfo.isSelfBuiltPlatform() -> {
                        loadSelfBuildVideoAt(adsInfo, 0, activity, scene, callback)
                    }

                    else -> {
                        callback?.onError()
                        ToastUtils.showToastRes(R.string.ad_show_failed_hint)
                    }
                }
            } else {
                callback?.onError()
                ToastUtils.showToastRes(R.string.ad_show_failed_hint)
            }
        }
    }

    /**
     * Tries the entry at index. The index must be inside the list; calls from this file keep to
     * that, since only entries before the last get a fallback that moves on to index + 1.
     */
    private fun loadSelfBuildVideoAt(
        adsInfo: AdsInfo,
        index: Int,
        activity: Activity,
        scene: String,
        callback: AdEventCallback?
    ) {
        // An empty list fails directly, with no platform call.
        if (adsInfo.selfBuiltAdsIdList.isEmpty()) {
            callback?.onError()
            ToastUtils.showToastRes(R.string.ad_show_failed_hint)
            return
        }

        val idInfo = adsInfo.selfBuiltAdsIdList[index]

        // 非最后一个时，加载失败后自动尝试下一个
        var eventCallback = callback
        // Example with three ids: indices 0 and 1 get a SelfBuiltFallbackCallback and index 2 gets
        // the caller's callback, so a failure reaches the caller's onError only after the last id
        // fails.
        if (index != adsInfo.selfBuiltAdsIdList.lastIndex) {
            eventCallback = SelfBuiltFallbackCallback(
                idInfo,
                this,
                adsInfo,
                index,
                activity,
                scene,
                callback
            )
        }

        Logger.info(
            tag,
            "loadAndShowSelfBuildVideo, index: $index, platform: ${idInfo.adsPlatform}, id: ${idInfo.adsId}")

        when {
            idInfo.isToponPlatform() -> {
                // Same deferral through a SessionState callback as the Topon branch above, but it
                // shows a self-built reward ad.
                ServiceLocator.getService(SessionState::class.java).addSessionCallback {
                    val adReporter = ServiceLocator.getService("ad", AdReporter::class.java)
                    adReporter.showSelfBuiltRewardAd(
                        activity,
                        scene,
                        idInfo.adsId ?: "",
                        eventCallback
                    )
                }
            }

            idInfo.isGroMorePlatform() -> {
                val eventSubscribe =
                    ServiceLocator.getService("ad", EventSubscribe::class.java)
                eventSubscribe.loadAndShowRewardAd(
                    activity,
                    scene,
                    idInfo.adsId ?: "",
                    eventCallback
                )
            }

            else -> {
                // An entry on any other platform fails at once, which moves on to the next id or
                // ends at the caller.
                eventCallback?.onError()
            }
        }
    }

    // 调起激励广告页面
    override fun showRewardVideoAd(activity: Activity, adsId: String?, placementId: String?, adEventCallback: AdEventCallback?) {
        // override me
    }

    // 通过adId获取广告并展示
    override fun showAdById(activity: Activity, adsId: String?, placementId: String?, adEventCallback: AdEventCallback?) {
        // override me
    }

    /**
     * Interstitial and full-screen video do nothing unless overridden.
     */
    override fun showInterstitialAd(activity: Activity, adsId: String, uid: String) {}

    override fun showFullScreenVideoAd(activity: Activity, adsId: String, uid: String) {}

    /**
     * The create and load methods below all return null here, meaning no ad view unless a subclass
     * provides one.
     */
    override fun createBannerAd(activity: Activity, lineId: String?): AdRenderer? {
        return null
    }

    override fun createInterstitialAd(activity: Activity, lineId: String?): AdRenderer? {
        return null
    }

    override fun createSplashAd(activity: Activity, slotId: String?): AdRenderer? {
        return null
    }

    override fun createToponSplashAd(activity: Activity, adsId: String, width: Int, height: Int, timeout: Int): AdView? = null

    override fun createGroMoreSplashAd(activity: Activity, adsId: String, width: Int, height: Int, timeout: Int): AdView? = null

    override fun createUbixSplashAd(activity: Activity, adsId: String, width: Int, height: Int, timeout: Int): AdView? = null

    override fun createToponFeedAd(activity: Activity, adsId: String): AdView? = null

    override fun createGroMoreFeedAd(activity: Activity, adsId: String): AdView? = null

    override fun createUbixFeedAd(activity: Activity, adsId: String): AdView? = null

    override fun loadFeedAdView(
        activity: Activity,
        adsId: String,
        width: Int,
        height: Int,
        loadImageViewType: Int
    ): AdapterObserver? {
        return null
    }

    override fun loadNativeAdView(
        activity: Activity,
        adsId: String,
        width: Int,
        height: Int,
        loadImageViewType: Int
    ): AdapterObserver? {
        return null
    }

    /**
     * Preloading is a no-op in this base class.
     */
    override fun preloadAds(activity: Activity, conSlotId: Array<String>, width: Int, height: Int) {

    }

    override fun preloadAd(activity: Activity, conSlotId: String) {

    }

    /**
     * Wraps an entry that is not the last one. It keeps the caller's original callback and the
     * position, so a failure loads index + 1 with that original callback rather than with itself.
     */
    class SelfBuiltFallbackCallback(
        private val adsIdInfo: AdsIdInfo,
        private val service: AbstractAdvertisementService,
        private val adsInfo: AdsInfo,
        private val index: Int,
        private val activity: Activity,
        private val scene: String,
        private val callback: AdEventCallback?
    ) : AdEventCallback {

        override fun onError() {
            // Debug builds show which platform failed before moving to the next entry.
            if (CGApp.appInfo.isDebug) {
                ToastUtils.showToastText("${adsIdInfo.adsPlatform} - load ad 失败， 自动加载下一个")
            }
            service.loadSelfBuildVideoAt(adsInfo, index + 1, activity, scene, callback)
        }
    }
}
