/*
 * Fetches speed-test settings per game type ("pc" versus everything else), measures bandwidth, and
 * picks a stream quality from the result and the user's choices. testSpeed reuses a positive
 * cached bandwidth when a response for that type exists. Otherwise it requests the speed URL,
 * stores the SpeedResponse in pcSpeed or mobileSpeed, and starts BandwidthTester with this object
 * as reporter. reportError then notifies the callbacks queued under that URL and clears them.
 * onHide and onRefresh reset the cached bandwidth and the user overrides, forcing a fresh
 * measurement. selectQuality, getQualityLevel and updateBandwidthRequired rely on a stored
 * response; without one they return defaults or do nothing.
 */
package com.netease.android.cloudgame.gaming.service

import gameapi.GameDataApi
import app.plugin.spi.PluginComponent
import app.res2.ServiceLocator
import app.toast.ToastUtils
import app.util2.BandwidthTester
import app.util2.ErrorReporter
import com.netease.android.cloudgame.gaming.core.GamingSettingsManager
import com.netease.android.cloudgame.gaming.core.launcher.SpeedTestStore
import com.netease.android.cloudgame.gaming.net.MediaServerResponse
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.utils.LifecycleBinder
import com.netease.android.cloudgame.network.LifecycleListener
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.SpeedResponse
import com.netease.android.cloudgame.plugin.export.data.UserInfoResponse
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.utils.ifEmpty
import logging.Logger

class GameNetworkService : PluginComponent, LifecycleListener, ErrorReporter {
    private val TAG = "GameNetworkService"
    /**
     * Callbacks waiting for a measurement, keyed by speed URL. Each URL holds a set, so the same
     * callback is kept once per URL.
     */
    private val speedCallbacks = hashMapOf<String, HashSet<SpeedTestCallback>>()
    private var pcSpeed: SpeedResponse? = null
    private var mobileSpeed: SpeedResponse? = null
    private var pcUserQuality: String? = null
    private var mobileUserQuality: String? = null
    private var mobile1080UserQuality: String? = null
    /**
     * Starts from the persisted value; 0 means there is no usable measurement, and testSpeed will
     * measure.
     */
    private var bandwidthMbpsCache: Int = SpeedTestStore.validBandwidthMbps
    private var nonVipLimit: Boolean? = null

    /**
     * The fallback is "bluray" when isBlueRay is set, otherwise the server quality, or an empty
     * string when that is null. ifEmpty then chooses between the user's value and this fallback.
     * Example: userQuality null, isBlueRay false, quality "high" gives "high".
     */
    private fun resolveQuality(userQuality: String?, isBlueRay: Boolean, quality: String?): String? {
        val defQuality = if (isBlueRay) {
            "bluray"
        } else {
            quality ?: ""
        }
        return userQuality.ifEmpty(defQuality)
    }

    override fun onUnregister() {
        super.onUnregister()
        LifecycleBinder.unregister(this)
    }

    override fun onHide() {
        Logger.info(TAG, "onNetworkChanged")
        // Both onHide and onRefresh clear the bandwidth and the overrides, so the next testSpeed
        // goes past the cache shortcut.
        resetBandwidth()
        clearUserQuality()
    }

    override fun onRegister() {
        super.onRegister()
        LifecycleBinder.register(this)
    }

    override fun onShow() {}

    override fun onRefresh() {
        Logger.info(TAG, "onNetworkDisconnected")
        resetBandwidth()
        clearUserQuality()
    }

    override fun getBandwidthMbps(): Int {
        return bandwidthMbpsCache
    }

    class SpeedUrlRequest(url: String) : SimpleHttp.GetRequest<SpeedResponse>(url)

    interface SpeedTestCallback {
        fun onSpeedTested(speedUrl: String, bandwidthMbps: Int)
    }

    fun clearUserQuality() {
        pcUserQuality = null
        mobileUserQuality = null
        mobile1080UserQuality = null
        nonVipLimit = null
    }

    /**
     * isGaming selects the PC slot and is checked before is1080. The choice is also persisted
     * through GamingSettingsManager.
     */
    fun setUserQuality(quality: String, isGaming: Boolean, is1080: Boolean) {
        if (isGaming) {
            pcUserQuality = quality
        } else if (is1080) {
            mobile1080UserQuality = quality
        } else {
            mobileUserQuality = quality
        }
        GamingSettingsManager.saveExistPlayQuality(quality, isGaming, is1080)
    }

    /**
     * 带宽测试结果：通知监听器，带宽足够时记录带宽数值
     */
    override fun reportError(
        speedUrl: String,
        bandwidth: Long,
        e: Exception?
    ) {
        // Divides by 1,048,576 and truncates. Example: 5,000,000 gives 4.
        val bandwidthMbps = (bandwidth / (1024.toFloat() * 1024)).toInt()
        Logger.info(
            TAG,
            "onBandwidth, url:$speedUrl, bps:$bandwidth, bandwidthMbps:$bandwidthMbps"
        )
        speedCallbacks[speedUrl]?.forEach {
            it.onSpeedTested(speedUrl, bandwidthMbps)
        }
        // Callbacks are one-shot; clearing them stops a later result for the same URL from
        // notifying them again.
        speedCallbacks[speedUrl]?.clear()
        // The result is cached only if it, scaled back by 1,048,576, reaches the smaller "middle"
        // of the known responses. A missing response counts as Int.MAX_VALUE, so with neither
        // fetched nothing is cached. Example: 4 gives 4,194,304; against a middle of 3,000,000 it
        // is cached and persisted.
        if (bandwidthMbps * 1024 * 1024L >= minOf(
                (mobileSpeed?.middle ?: Int.MAX_VALUE),
                (pcSpeed?.middle ?: Int.MAX_VALUE)
            )
        ) {
            bandwidthMbpsCache = bandwidthMbps
            SpeedTestStore.saveBandwidth(bandwidthMbps)
        }
        // Resumes the pre-download that testBandwidth paused, whatever the result.
        ServiceLocator.getService("game", GameDataApi::class.java)
            .resumeOnWifi()
    }

    /**
     * 测速
     *
     * 1. 查询测速地址
     * 2. 测试带宽
     *
     * @param gameType 测速地址对应的类型
     * @param gameCode 游戏id，可空
     */
    fun testSpeed(gameType: String, gameCode: String?, callback: SpeedTestCallback) {
        // An empty type reports at once with an empty URL and 0, making no request.
        if (gameType.isEmpty()) {
            callback.onSpeedTested("", 0)
            return
        }
        Logger.info(
            TAG,
            "testSpeed, pending $gameType, $gameCode, ${getSpeedResponse(gameType) == null}, $bandwidthMbpsCache"
        )
        // The shortcut needs both a stored response for this type and a positive cache; otherwise
        // the speed URL is fetched again.
        getSpeedResponse(gameType)?.let {
            if (bandwidthMbpsCache > 0) {
                Logger.info(TAG, "testSpeed, cache valid, ${it.speedUrl}, $bandwidthMbpsCache")
                callback.onSpeedTested(it.speedUrl, bandwidthMbpsCache)
                return
            }
        }
        val url = ApiUrls.buildUrl("/api/v2/speed_url", gameType)
        SpeedUrlRequest(url).apply {
            putParam("game_type", gameType)
            if (gameCode != null) {
                putParam("game_code", gameCode)
            }
        }
            .setSuccessCallback {
                handleSpeedResponse(gameType, callback, it)
            }
            .setErrorCallback { code, msg -> handleSpeedError(code, msg, callback) }
            .send()

    }

    private fun handleSpeedResponse(
        gameType: String,
        callback: SpeedTestCallback,
        response: SpeedResponse
    ) {
        // Every type other than "pc" is stored as mobile, which matches getSpeedResponse.
        if (gameType == "pc") {
            pcSpeed = response
        } else {
            mobileSpeed = response
        }
        val speedTestExpire = response.speedTestExpire
        if (speedTestExpire > 0) {
            SpeedTestStore.saveExpireTime(speedTestExpire)
        }
        // A missing URL or the noSpeedTest flag reports 0 without measuring.
        if (response.speedUrl.isNullOrEmpty() || response.noSpeedTest) {
            callback.onSpeedTested(
                response.speedUrl, 0
            )
        } else {
            testBandwidth(response.speedUrl, callback)
        }
    }

    private fun handleSpeedError(
        code: Int, msg: String, callback: SpeedTestCallback
    ) {
        Logger.warn(TAG, "get speed url failed, code $code, msg $msg")
        ToastUtils.showIconToast(msg)
        callback.onSpeedTested("", 0)
    }

    fun getSpeedResponse(gameType: String?): SpeedResponse? {
        return if (gameType == "pc") pcSpeed else mobileSpeed
    }

    private fun testBandwidth(
        speedUrl: String,
        callback: SpeedTestCallback
    ) {
        Logger.info(TAG, "testBandwidth, $speedUrl")
        // The cache may have been filled between sending the URL request and getting its response.
        if (bandwidthMbpsCache > 0) {
            Logger.info(TAG, "testBandwidth, bandwidthMbpsCache: $bandwidthMbpsCache > 0")
            callback.onSpeedTested(speedUrl, bandwidthMbpsCache)
        } else {
            // The callback is queued before the tester starts so reportError can find it.
            // Pre-download stays paused until reportError resumes it.
            if (!speedCallbacks.containsKey(speedUrl)) {
                speedCallbacks[speedUrl] = HashSet()
            }
            speedCallbacks[speedUrl]?.add(callback)
            Logger.info(TAG, "testBandwidth real start")
            BandwidthTester.start(
                speedUrl,
                this
            )
            ServiceLocator.getService("game", GameDataApi::class.java)
                .pausePreDownload()

        }
    }

    /**
     * Removes the callback from every URL's set, so a caller that goes away is not notified later.
     */
    fun removeSpeedCallback(callback: SpeedTestCallback) {
        speedCallbacks.values.forEach {
            it.remove(callback)
        }
    }

    fun setNonVipLimit(isLimit: Boolean) {
        nonVipLimit = isLimit
    }

    fun isSpeedTestUnneeded(gameType: String?): Boolean {
        // An empty or null type, or a type with no stored response, counts as needing a test.
        if (gameType.isNullOrEmpty()) return false
        val it = getSpeedResponse(gameType)
        return it != null && (it.noSpeedTest == true || it.minBandwidthLimitSwitch == true)
    }

    fun selectQuality(
        gameType: String?,
        currBandwidthMbps: Int,
        resolutionType: String?,
        forceGoBiz: Boolean,
        userVip: Boolean,
        defIsBlueray: Boolean
    ): String {
        Logger.info(
            TAG,
            "select quality, gameType $gameType, bandwidth $currBandwidthMbps, resolutionType $resolutionType, use1080 $forceGoBiz, nonVipBluray $userVip, defBluRay $defIsBlueray"
        )
        // The chosen response gets currBandwidthMbps times 1,048,576 written into bps before its
        // quality values are read. The write stays on the stored response. Example: 4 gives
        // 4,194,304.
        val speedResponse = if (gameType == "pc") {
            pcSpeed
        } else {
            mobileSpeed
        }
        var quality: String? = null
        Logger.info(
            TAG,
            "userSettingPcQuality $pcUserQuality, userSettingMobileQuality $mobileUserQuality, userSettingMobile1080Quality $mobile1080UserQuality"
        )
        val vipInfo =
            ServiceLocator.getService(
                "account",
                IAccountService::class.java
            ).getUserInfoViewModel().userInfoLiveData.value
        speedResponse?.run {
            this.bps = currBandwidthMbps * 1024 * 1024L
            Logger.info(
                TAG,
                "speedQuality ${speedResponse.quality}, speed1080Quality ${speedResponse.get1080Quality()}"
            )
            quality = if (gameType == "pc") {
                resolveQuality(pcUserQuality, defIsBlueray, this.quality)
            } else {
                // "2496*1080" reads get1081Quality, and "1920*1080" or forceGoBiz reads
                // get1080Quality; both use the 1080 user override. Any other resolution uses the
                // plain quality with the mobile override.
                when {
                    resolutionType == "2496*1080" -> {
                        resolveQuality(mobile1080UserQuality, defIsBlueray, get1081Quality())
                    }

                    resolutionType == "1920*1080" || forceGoBiz -> {
                        resolveQuality(mobile1080UserQuality, defIsBlueray, get1080Quality())
                    }

                    else -> resolveQuality(mobileUserQuality, defIsBlueray, this.quality)
                }
            }
        } ?: run {
            // With no stored response, only the bluray default sets a value; otherwise quality
            // stays null and becomes "high" at the end.
            if (defIsBlueray) {
                quality = "bluray"
            }
        }
        // Bluray is lowered to "high" only when the default is not bluray, the account is not VIP
        // for this type (isPcVip for PC), and userVip is false. Example: a PC game where the user
        // picked "bluray", isPcVip is false and userVip is false gives "high". Without user info
        // the check is skipped.
        if (vipInfo != null) {
            val isVip =
                if (gameType == "pc") vipInfo.isPcVip else vipInfo.isVip
            if (!defIsBlueray
                && !isVip
                && quality == "bluray"
                && !userVip
            ) {
                Logger.info(TAG, "limit non vip quality to HIGH")
                quality = "high"
            }
        }
        Logger.info(TAG, "select quality result: $quality")
        return quality.ifEmpty("high")!!
    }

    /**
     * Same resolution mapping as selectQuality, but with no user overrides and no VIP check. It
     * returns an empty string when no response is stored.
     */
    fun getQualityLevel(
        gameType: String?,
        currBandwidthMbps: Int,
        resolutionType: String?,
        forceGoBiz: Boolean
    ): String {
        val speedResponse = if (gameType == "pc") {
            pcSpeed
        } else {
            mobileSpeed
        }
        var quality = ""
        speedResponse?.run {
            this.bps = currBandwidthMbps * 1024 * 1024L
            quality = when {
                resolutionType == "2496*1080" -> get1081Quality()
                resolutionType == "1920*1080" || forceGoBiz -> get1080Quality()
                else -> this.quality
            }
        }
        return quality
    }

    fun getUserQuality(gameType: String?, is1080: Boolean): String {
        val quality = if (gameType == "pc") {
            pcUserQuality
        } else {
            if (is1080) {
                mobile1080UserQuality
            } else {
                mobileUserQuality
            }
        }
        Logger.info(
            TAG,
            "get user setting quality, gameType:$gameType, use1080P:$is1080, result:$quality"
        )
        // A missing override falls back to "high".
        return quality.ifEmpty("high")!!
    }

    fun getUserMobileQuality(defQuality: String, is1080: Boolean): String {
        val quality = if (is1080) {
            mobile1080UserQuality
        } else {
            mobileUserQuality
        }
        val realQuality = quality.ifEmpty(defQuality)!!
        Logger.info(
            TAG,
            "get user setting mobile quality, default:$defQuality, use1080P:$is1080, result:$realQuality"
        )
        return realQuality
    }

    fun getNonVipLimit(): Boolean? {
        return nonVipLimit
    }

    fun getPcUserQuality(defQuality: String): String {
        // Only null falls back to defQuality; an empty string that was set is returned as it is.
        return pcUserQuality ?: defQuality
    }

    fun resetBandwidth() {
        bandwidthMbpsCache = 0
    }

    fun updateBandwidthRequired(list: List<MediaServerResponse>, gameType: String?) {
        val speedResponse = getSpeedResponse(gameType)
        val qualityPolicy = speedResponse?.qualityRequired
        // Nothing changes without a response, with the limit switch on, or when the policy is
        // empty or "low".
        if (speedResponse == null || speedResponse.minBandwidthLimitSwitch == true
            || qualityPolicy.isNullOrEmpty() || qualityPolicy == "low"
        ) return
        // 按测速结果提高各分辨率的最低带宽要求
        Logger.info(
            TAG,
            "update bandwidth required"
        )
        // Requirements in the list are mutated in place and only ever raised. Example: an entry
        // needing 5 where the response requires 8 becomes 8; one needing 10 stays 10.
        list.forEach {
            val required = speedResponse.getBandwidthRequired(it.resolutionType)
            if (required > it.bandwidthRequired) {
                Logger.info(
                    TAG,
                    "bandwidth required change, origin ${it.bandwidthRequired}, required $required"
                )
                it.bandwidthRequired = required
            }
        }
    }
}
