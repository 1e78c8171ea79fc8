/*
 * Loads ad settings for each scene from the server and keeps the latest result for each scene for
 * up to one minute. It also shows upgrade dialogs tied to the install channel. loadAdsInfoInternal
 * answers from adsCache when an entry is fresh. Otherwise it marks the scene in loadingScenes,
 * sends one request and queues later callers in pendingCallbacks until that request returns.
 * onPageHide empties all three shared maps. Embedded ads skip the cache, and the channel dialogs
 * map the channel through a remote table before asking the upgrade service.
 */
package com.netease.android.cloudgame.api.ad

import ad.AdService
import android.app.Activity
import com.netease.android.cloudgame.api.ad.model.AdsInfo
import com.netease.android.cloudgame.api.ad.model.EmbedAdsInfo
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.UpgradeResponse
import com.netease.android.cloudgame.utils.ApkChannelUtil
import com.netease.android.cloudgame.utils.DevicesUtils
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.getResString
import app.contract.ObservableValue
import app.contract.PageCallback
import app.contract.UpgradeChecker
import app.contract.UserInfoService
import app.res2.ServiceLocator
import logging.Logger
import app.device.CustomizeSettingsConfig
import app.toast.ToastUtils
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import kotlin.math.abs

class AdvertisementHttpService : AdService, PageCallback {

    private val logTag = "ADS.AdvertisementHttpService"
    /**
     * Latest AdsInfo for each scene, wrapped with a timestamp that loadAdsInfoInternal compares
     * against cacheExpireMillis.
     */
    private val adsCache = Collections.synchronizedMap(HashMap<String, ObservableValue<AdsInfo>>())
    /**
     * Scenes with a request in flight; a scene is added before requestAdsInfo is called and
     * removed in both its success and its error callback.
     */
    private val loadingScenes = Collections.synchronizedSet(HashSet<String>())
    private val cacheExpireMillis = 60 * 1000
    /**
     * Callers that asked for a scene while its request was running; dispatchPendingCallbacks
     * empties each list once.
     */
    private val pendingCallbacks =
        Collections.synchronizedMap(HashMap<String, MutableList<ParamCallback<AdsInfo>>>())

    override fun registerEvents() {
        ServiceLocator.get(UserInfoService::class.java).registerAccountCallback(this, false)
    }

    override fun unregisterEvents() {
        ServiceLocator.get(UserInfoService::class.java).removeLoginListener(this)
    }

    override fun onPageSelected(pageHierarchy: String) {
        super.onPageSelected(pageHierarchy)
    }

    override fun onPageShow() {
        super.onPageShow()
    }

    /**
     * Drops every cached entry, loading flag and queued callback; a request still in flight will
     * still write its result into adsCache when it returns.
     */
    override fun onPageHide() {
        adsCache.clear()
        loadingScenes.clear()
        pendingCallbacks.clear()
    }

    /**
     * Locks the map itself because the null check, the put and the add are separate calls that
     * other threads could interleave.
     */
    private fun addPendingCallback(scene: String, callback: ParamCallback<AdsInfo>) {
        synchronized(pendingCallbacks) {
            if (pendingCallbacks[scene] == null) {
                pendingCallbacks[scene] = mutableListOf()
            }
            pendingCallbacks[scene]!!.add(callback)
        }
    }

    /**
     * Calls the queued callbacks in the order they were added, passing null on failure, then
     * removes the list; this runs while holding the map lock.
     */
    private fun dispatchPendingCallbacks(scene: String, adsInfo: AdsInfo?) {
        synchronized(pendingCallbacks) {
            pendingCallbacks[scene]?.forEach { it.call(adsInfo) }
            pendingCallbacks.remove(scene)
        }
    }

    override fun loadAdsInfo(scene: String, callback: ParamCallback<AdsInfo>?) {
        loadAdsInfoInternal(scene, false, callback)
    }

    /**
     * Gets an AdsInfo from adsCache or from the server; refresh = true skips the cache, and a null
     * callback only fills the cache and the queued callers.
     */
    fun loadAdsInfoInternal(
        scene: String, refresh: Boolean, callback: ParamCallback<AdsInfo>? = null
    ) {
        val adsValue = adsCache[scene]
        // Fresh means at most 60000 ms away from now in either direction: an entry stamped 30 s
        // ago is served, one stamped 61 s ago triggers a request.
        if (adsValue != null
                && abs(System.currentTimeMillis() - adsValue.timestamp) <= cacheExpireMillis
                && !refresh) {
            val adsInfo = adsValue.value
            Logger.info(logTag, "cache get AdInfo $adsInfo")
            callback?.call(adsInfo)
        } else {
            // a request for this scene is already running, wait for its result
            if (callback != null && loadingScenes.contains(scene)) {
                addPendingCallback(scene, callback)
                return
            }
            // Marked before sending, so callers that arrive with a callback while the request runs
            // are queued instead of sending their own.
            loadingScenes.add(scene)
            requestAdsInfo(
                scene,
                { adsInfo ->
                    Logger.debug(logTag, "refresh get AdInfo $adsInfo")
                    // An existing entry is updated in place, so the same ObservableValue object
                    // stays in the map for this scene.
                    if (adsCache.containsKey(scene)) {
                        adsCache[scene]?.setValue(adsInfo, false)
                    } else {
                        adsCache[scene] = ObservableValue(adsInfo, false)
                    }
                    // The direct callback is answered first, then the loading flag is cleared,
                    // then the queued callers get the same AdsInfo.
                    callback?.call(adsInfo)
                    loadingScenes.remove(scene)
                    dispatchPendingCallbacks(scene, adsInfo)
                },
                { _, _ ->
                    callback?.call(null)
                    // On failure adsCache is left as it was, and the direct and queued callers all
                    // receive null.
                    loadingScenes.remove(scene)
                    dispatchPendingCallbacks(scene, null)
                }
            )
        }
    }

    /**
     * Forces a server request with no callback; the result reaches only adsCache and any queued
     * callers.
     */
    override fun refreshAds(scene: String) {
        loadAdsInfoInternal(scene, true)
    }

    /**
     * Sends the scene, the device id and the ad platform index to get_info and passes the parsed
     * AdsInfo to successCallback.
     */
    fun requestAdsInfo(
        scene: String,
        successCallback: SimpleHttp.ResponseCallback<AdsInfo>?,
        errorCallback: SimpleHttp.ErrorCallback?
    ) {
        val url = ApiUrls.buildUrl("/api/v2/ads/get_info")
        AdsInfoRequest(url)
            .putParam("scene_value", scene)
            .putParam("device_id", DevicesUtils.getDeviceId())
            .putParam("ads_platform_idx", AdPlatformHelper.getAdPlatformIndex())
            .setSuccessCallback { successCallback?.onSuccess(it) }
            .setErrorCallback { code, msg ->
                errorCallback?.onError(code, msg)
                Logger.warn(logTag, "get ads info error, scene = $scene, code = $code, msg = $msg")
            }
            .send()
    }

    /**
     * Same parameters as requestAdsInfo, but without cache or queueing; every call sends a new
     * request.
     */
    override fun requestEmbedAd(scene: String,
        successCallback: SimpleHttp.ResponseCallback<EmbedAdsInfo>,
        errorCallback: SimpleHttp.ErrorCallback?) {
        val url = ApiUrls.buildUrl("/api/v2/ads/get_embed_ad")
        EmbedAdsInfoRequest(url)
            .putParam("scene_value", scene)
            .putParam("device_id", DevicesUtils.getDeviceId())
            .putParam("ads_platform_idx", AdPlatformHelper.getAdPlatformIndex())
            .setSuccessCallback { successCallback.onSuccess(it) }
            .setErrorCallback { code, msg ->
                errorCallback?.onError(code, msg)
                Logger.warn(logTag, "get embed ad error, scene = $scene, code = $code, msg = $msg")
            }
            .send()
    }

    override fun showChannelDialog(activity: Activity) {
        checkChannelUpgrade(activity, getResString(R.string.ad_change_channel_default))
    }

    /**
     * The message comes from upgrade_text in the ads_scene_cloudpc config, with the resource
     * string as fallback.
     */
    override fun showUpgradeDialog(activity: Activity) {
        val configText = CustomizeSettingsConfig.getStringOrDefault(
            "ads_scene_cloudpc",
            "upgrade_text",
            getResString(R.string.ad_upgrade_text_default)
        )
        checkChannelUpgrade(activity, configText)
    }

    /**
     * Maps the install channel through the change_channel_cloudpc config, then checks for an
     * upgrade on the mapped channel; every dialog shown here is non-cancelable.
     */
    private fun checkChannelUpgrade(activity: Activity, dialogText: String) {
        CustomizeSettingsConfig.fetchGroupConfig(arrayOf("change_channel_cloudpc")) { groups ->
            var channel = ApkChannelUtil.getChannel()
            val changeChannelGroup = groups["change_channel_cloudpc"]
            changeChannelGroup?.let {
                // "from=to" pairs separated by commas
                val changeConfig =
                    it["channel_list"]
                // Example: with "a=b,c=d" and channel c, the result is d; items such as "e" or
                // "a=b=c" are skipped, and a repeated key keeps the last value.
                changeConfig?.let {
                    val channelMaps = HashMap<String, String>()
                    it.split(",").forEach { map ->
                        if (map.contains("=")) {
                            val splits = map.split("=")
                            if (splits.size == 2) {
                                channelMaps[splits[0]] = splits[1]
                            }
                        }
                    }
                    if (channelMaps.containsKey(channel)) {
                        channel = channelMaps[channel] ?: channel
                    }
                }
            }

            // Runs only after the user confirms; it checks again for the given channel and passes
            // the result to UpgradeCallback.
            fun requestUpgrade(channel: String) {
                ServiceLocator.getService("upgrade", UpgradeChecker::class.java).checkUpgradeForChannel(
                    channel,
                    false,
                    UpgradeCallback()
                )
            }

            ServiceLocator.getService("upgrade", UpgradeChecker::class.java).checkUpgradeWithName(
                channel,
                object : UpgradeChecker.UpgradeListener {
                    override fun onError(code: Int, message: String?) {
                        ToastUtils.showIconToast(message)
                    }

                    override fun onUpgrade(data: UpgradeResponse) {
                        if (data.hasUpgrade) {
                            DialogHelper.createConfirmDialog(
                                activity,
                                getResString(R.string.ad_upgrade_title),
                                dialogText,
                                getResString(R.string.ad_upgrade_button),
                                getResString(R.string.cancel),
                                { _ -> requestUpgrade(channel) },
                                null
                            ).cancelable(false).show()
                        } else {
                            val cannotUpgradeText = CustomizeSettingsConfig.getStringOrDefault(
                                "ads_scene_cloudpc",
                                "cannot_upgrade_text",
                                getResString(R.string.ad_cannot_upgrade_default)
                            )
                            DialogHelper.createAlertDialog(
                                activity,
                                cannotUpgradeText,
                                getResString(R.string.confirm)
                            ).cancelable(false).show()
                        }
                    }
                })
        }
    }

}
