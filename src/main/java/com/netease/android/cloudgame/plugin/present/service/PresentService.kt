/*
 * Calls the gift-pack, pay-recommendation, coupon, exchange-code and new-user-benefit HTTP
 * endpoints through SimpleHttp, and turns each reply into cached state, an event-bus post or a
 * caller callback. Two in-memory holders, a recommendation cache and a remind store, are filled by
 * removeGiftPack and refreshGiftPacks and handed out by the two getters, with writes posted to
 * CGApp's handler. Claiming a pack runs in stages: acquireGiftPack first gets an anti-spam token,
 * doAcquireGiftPack sends the claim, and some error codes open a captcha whose result goes back
 * into doAcquireGiftPack. List endpoints parse the raw string by hand, so a malformed reply
 * becomes an empty list rather than an error.
 */
package com.netease.android.cloudgame.plugin.present.service

import app.contract.UserInfoService
import android.app.Activity
import com.netease.android.cloudgame.api.present.model.GiftPackRemind
import com.netease.android.cloudgame.api.present.model.PayRecommendation
import com.netease.android.cloudgame.api.present.model.PromotionCouponResp
import com.netease.android.cloudgame.api.push.data.ResponsePromotionCoupon
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.db.AccountKey
import com.netease.android.cloudgame.event.EventBuses
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.data.GameGiftPack
import com.netease.android.cloudgame.plugin.yidun.IPluginYidun
import com.netease.android.cloudgame.utils.JsonUtil
import com.netease.android.cloudgame.utils.ifEmpty
import com.netease.nis.captcha.Captcha
import common.R
import events.GiftPackAcquiredEvent
import app.gift2.GiftPackRemindStore
import app.gift2.PayRecommendationCache
import logging.Logger
import org.json.JSONObject
import app.gift.GiftPackApi
import app.res2.ServiceLocator
import app.device.CustomizeSettings
import app.toast.ToastUtils
import app.verify.CaptchaService
import app.verify.WatchManService

internal class PresentService : GiftPackApi {

    private val TAG = "PresentService"

    /**
     * Recommendation cache keyed by position. In the shown code only removeGiftPack writes it, and
     * getGiftPackRepo returns this same instance, so callers see those writes.
     */
    private var payRecommendHelper = PayRecommendationCache()

    /**
     * Remind list that only refreshGiftPacks (scene 0) fills; getGiftPackRemind does not touch it
     * and hands its results straight to its callback.
     */
    private val remindCache = GiftPackRemindStore()

    override fun getGiftPackRepo(): PayRecommendationCache {
        return payRecommendHelper
    }

    override fun getGiftPackStore(): GiftPackRemindStore {
        return remindCache
    }

    override fun removeGiftPack(position: String) {
        // Sends the position and stores whatever recommendation the server returns for that
        // position. Errors are only logged, so the cached entry stays unchanged on failure.
        object : SimpleHttp.Request<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/pay_rec")) {}
            .putParam("position", position)
            .setStringCallback { sv ->
                val rec = JsonUtil.fromJsonSafe(sv, PayRecommendation::class.java)
                // The parsed object is tagged with the requested position in its type field; when
                // parsing yields null, the safe call skips this.
                rec?.type = position
                // Cache writes go through CGApp.getHandler() rather than the HTTP callback thread.
                CGApp.getHandler().post {
                    // A null parse result or a recommendation without an id stores null for the
                    // position, so a blank reply clears the previous entry instead of keeping it.
                    if (rec?.id.isNullOrEmpty()) {
                        payRecommendHelper.putRecommendation(position, null)
                    } else {
                        payRecommendHelper.putRecommendation(position, rec)
                    }
                }
            }
            .setErrorCallback { code, msg ->
                Logger.log(TAG, "refreshPayRecommend, $code, $msg")
            }
            .send()
    }

    override fun postGiftPackStatus(action: Int, id: String?) {
        // Reports an action on a recommendation. A null id is sent as an empty string, no success
        // callback is set, and failures are only logged.
        object : SimpleHttp.Request<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/pay_rec")) {}
            .putParam("pay_rec_action", action)
            .putParam("pay_rec_id", id ?: "")
            .setErrorCallback { code, msg ->
                Logger.log(TAG, "postPayRecommendAction, $code, $msg")
            }
            .send()
    }

    override fun refreshGiftPacks() {
        // Scene 0 fetches the general remind list into remindCache. There is no error callback, so
        // a failed request leaves the previous reminds in place.
        object : SimpleHttp.Request<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/gift-pack/remind")) {}
            .putParam("scene", 0)
            .setStringCallback { sv ->
                var ret: List<GiftPackRemind>
                try {
                    // A missing "remind" array leaves the list empty. Any exception during
                    // parsing, such as an element failing the JSONObject cast, lands in the catch,
                    // which drops every entry parsed so far.
                    val remindArray = JSONObject(sv).optJSONArray("remind")
                    ret = mutableListOf()
                    remindArray?.let {
                        if (remindArray.length() > 0) {
                            for (i in 0 until remindArray.length()) {
                                val remind = remindArray.get(i)
                                ret.add(
                                    JsonUtil.fromJson(
                                        (remind as JSONObject).toString(),
                                        GiftPackRemind::class.java
                                    )
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    ret = mutableListOf()
                }
                // Even an empty result replaces the stored reminds, so a successful reply without
                // reminds clears the store.
                CGApp.getHandler().post {
                    remindCache.setReminds(ret)
                }
            }
            .send()
    }

    /**
     * Parses the same way as refreshGiftPacks but with scene 1 and a game code (an empty string
     * when null). Results reach the caller through the handler. No error callback is set, so
     * callback never runs when the request fails.
     */
    override fun getGiftPackRemind(
        gameCode: String?,
        callback: SimpleHttp.ResponseCallback<List<GiftPackRemind>>?
    ) {
        object : SimpleHttp.Request<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/gift-pack/remind")) {}
            .putParam("scene", 1)
            .putParam("game_code", gameCode ?: "")
            .setStringCallback { sv ->
                var ret: List<GiftPackRemind>
                try {
                    val remindArray = JSONObject(sv).optJSONArray("remind")
                    ret = mutableListOf()
                    remindArray?.let {
                        if (remindArray.length() > 0) {
                            for (i in 0 until remindArray.length()) {
                                val remind = remindArray.get(i)
                                ret.add(
                                    JsonUtil.fromJson(
                                        (remind as JSONObject).toString(),
                                        GiftPackRemind::class.java
                                    )
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    ret = mutableListOf()
                }
                CGApp.getHandler().post {
                    callback?.onSuccess(ret)
                }
            }
            .send()
    }

    override fun postViewGiftPackRemind(
        scene: Int,
        remindType: String?,
        gameCode: String?,
        callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?
    ) {
        // scene is always sent, while remind_type and game_code are added only when non-empty, so
        // null and "" both leave the key out. Errors are logged and never reach callback.
        val request = object : SimpleHttp.Request<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/gift-pack/remind")) {}
            .putParam("scene", scene)
        if (!remindType.isNullOrEmpty())
            request.putParam("remind_type", remindType)
        if (!gameCode.isNullOrEmpty())
            request.putParam("game_code", gameCode)
        request.setSuccessCallback { response ->
            callback?.onSuccess(response)
        }
            .setErrorCallback { code, msg ->
                Logger.w(TAG, "code $code, msg $msg")
            }
            .send()
    }

    override fun acquireGiftPack(
        activity: Activity?,
        packId: String?,
        isPrior: Boolean,
        callback: SimpleHttp.ResponseCallback<GameGiftPack>?,
        onFailed: ((Int, String?, Boolean) -> Unit)?
    ) {
        // doAcquireGiftPack needs a non-null activity for the captcha, so without one the call
        // stops here with a toast and neither callback runs.
        if (activity == null) {
            ToastUtils.showIconToastRes(R.string.initialize_not_finished)
            return
        }
        // The anti-spam check runs first. Its token feeds the first claim attempt, which has no
        // captcha ticket yet. A failed check goes straight to onFailed, with isPrior passed
        // through.
        ServiceLocator.getService("yidun", WatchManService::class.java)
            .checkAntiSpam(IPluginYidun.YidunAntispamScene.SCENE_GIFT_PACK.ordinal, { antiToken ->
                doAcquireGiftPack(
                    activity,
                    antiToken,
                    null,
                    packId,
                    isPrior,
                    callback,
                    onFailed
                )
            }, { code, msg ->
                onFailed?.invoke(code, msg, isPrior)
            })
    }

    /**
     * Sends one claim attempt. The extra map carries the anti-spam token and the captcha validate
     * string only when each is non-null, and the map is left out entirely when both are null.
     */
    private fun doAcquireGiftPack(
        activity: Activity,
        antiToken: String?,
        yidunTicket: String?,
        packId: String?,
        isPrior: Boolean,
        success: SimpleHttp.ResponseCallback<GameGiftPack>?,
        fail: ((Int, String?, Boolean) -> Unit)?
    ) {
        Logger.w(
            TAG,
            "acquire gift pack antiToken = $antiToken, yidunTicket = $yidunTicket, packId = $packId, isPrior = $isPrior"
        )
        object : SimpleHttp.Request<GameGiftPack>(ApiUrls.buildUrl("/api/v2/gift-pack")) {}
            .putParam("gift_pack_id", packId)
            .apply {
                val extra: MutableMap<String, Any?> = mutableMapOf()
                antiToken?.let {
                    extra["yidun_game_ticket"] = antiToken
                }
                yidunTicket?.let {
                    extra["yidun_validate_str"] = yidunTicket
                }
                if (extra.isNotEmpty()) {
                    putParam("extra", extra)
                }
            }
            .setSuccessCallback { pack ->
                EventBuses.globalBus.post(GiftPackAcquiredEvent(packId))
                success?.onSuccess(pack)
            }
            .setErrorCallback { code, msg ->
                Logger.w(TAG, "acquire gift pack $packId failed, code $code, msg $msg")
                // Captcha codes lead to a retry, 1125 only shows a fixed toast, and every other
                // code goes to fail together with isPrior. For 1125 neither callback runs.
                when (code) {
                    // These codes need a captcha check before retrying
                    1122, 1123, 1124, 3200 -> {
                        showCaptcha(activity) {
                            // A retry happens only with a non-empty validate string; a null or
                            // empty result ends the flow without calling fail. Each retry reuses
                            // the original anti-spam token, and a retry that hits a captcha code
                            // again opens another captcha.
                            if (!it.isNullOrEmpty()) {
                                doAcquireGiftPack(
                                    activity,
                                    antiToken,
                                    it,
                                    packId,
                                    isPrior,
                                    success,
                                    fail
                                )
                            }
                        }
                    }

                    1125 -> {
                        ToastUtils.showIconToast("操作频繁，请稍后再尝试")
                    }

                    else -> {
                        fail?.invoke(code, msg, isPrior)
                    }
                }
            }
            .send()
    }

    override fun refreshPromotionCoupon(callback: SimpleHttp.ResponseCallback<List<PromotionCouponResp>>?) {
        // When the coupon list is non-empty, only its first coupon becomes a
        // ResponsePromotionCoupon on the global bus. The full list then goes to callback. No error
        // callback is set.
        object : SimpleHttp.Request<List<PromotionCouponResp>>(ApiUrls.buildUrl("/api/v2/promotion_coupons")) {}
            .setSuccessCallback {
                Logger.log(TAG, "coupons size ${it.size}")
                if (it.isNotEmpty()) {
                    EventBuses.globalBus.post(ResponsePromotionCoupon().also { res ->
                        res.userCouponId = it.first().userCouponId
                        res.couponName = it.first().couponName
                        // Turns the countdown in seconds into an absolute deadline in milliseconds
                        // from the current clock: with 90 seconds left, expiredTime is now plus
                        // 90,000 ms.
                        res.expiredTime =
                            System.currentTimeMillis() + (it.first().countDownSeconds) * 1000L
                        res.gameType = it.first().gameType.ifEmpty("mobile")
                        res.rechargeType = it.first().rechargeType.ifEmpty("mobile-vip")
                        res.rechargeName = it.first().rechargeName
                    })
                }
                callback?.onSuccess(it)
            }
            .send()
    }

    override fun getGameGiftPackList(
        scene: Int,
        gameCode: String?,
        gameType: String?,
        tagCode: String?,
        filterSpecialGiftPack: Boolean,
        callback: SimpleHttp.ResponseCallback<List<GameGiftPack>>?,
        errorCallback: SimpleHttp.ErrorCallback?
    ) {
        // Optional filters are added only when non-empty, and scene 0 counts as unset and is left
        // out. filter_special_gift_pack is always sent.
        object : SimpleHttp.Request<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/gift-packs")) {}
            .run {
                if (!gameCode.isNullOrEmpty()) {
                    putParam("game_code", gameCode)
                }
                if (!gameType.isNullOrEmpty()) {
                    putParam("game_type", gameType)
                }
                if (!tagCode.isNullOrEmpty()) {
                    putParam("tag_code", tagCode)
                }
                if (scene != 0) {
                    putParam("scene", scene)
                }
                putParam("filter_special_gift_pack", filterSpecialGiftPack)
            }
            .setStringCallback { stringValue ->
                var dataList: List<GameGiftPack>
                try {
                    val jsonObject = JSONObject(stringValue)
                    // A missing "gift_packs" array gives an empty list. Any parsing exception
                    // drops partial results and also yields an empty list, delivered as a success
                    // rather than through errorCallback.
                    val giftPacks = jsonObject.optJSONArray("gift_packs")
                    dataList = mutableListOf()
                    giftPacks?.let {
                        if (giftPacks.length() > 0) {
                            for (i in 0 until giftPacks.length()) {
                                val gift = giftPacks.get(i)
                                dataList.add(
                                    JsonUtil.fromJson(
                                        (gift as JSONObject).toString(),
                                        GameGiftPack::class.java
                                    )
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    dataList = mutableListOf()
                }
                CGApp.getHandler().post {
                    // toList gives the callback a separate read-only copy, so the mutable list
                    // built during parsing is not shared.
                    callback?.onSuccess(dataList.toList())
                }
            }
            .setErrorCallback { code, msg ->
                Logger.log(TAG, "get game gift pack failed, $code, $msg")
                // Only request-level failures reach errorCallback; parse failures show up as an
                // empty success.
                errorCallback?.onError(code, msg)
            }
            .send()
    }

    override fun getMyGiftPackList(
        gameCode: String?,
        gameType: String?,
        tagCode: String?,
        isFromWelfareCenter: Int?,
        filterSpecialGiftPack: Boolean,
        callback: SimpleHttp.ResponseCallback<List<GameGiftPack>>?,
        errorCallback: SimpleHttp.ErrorCallback?
    ) {
        // Differs from getGameGiftPackList in its endpoint and in sending is_from_welfare_center
        // whenever it is non-null, so 0 is sent while null is left out. No scene is sent.
        object : SimpleHttp.Request<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/user-gift-packs")) {}
            .run {
                if (!gameCode.isNullOrEmpty()) {
                    putParam("game_code", gameCode)
                }
                if (!gameType.isNullOrEmpty()) {
                    putParam("game_type", gameType)
                }
                if (!tagCode.isNullOrEmpty()) {
                    putParam("tag_code", tagCode)
                }
                if (isFromWelfareCenter != null) {
                    putParam("is_from_welfare_center", isFromWelfareCenter)
                }
                putParam("filter_special_gift_pack", filterSpecialGiftPack)
            }
            .setStringCallback { stringValue ->
                var dataList: List<GameGiftPack>
                try {
                    val jsonObject = JSONObject(stringValue)
                    val giftPacks = jsonObject.optJSONArray("gift_packs")
                    dataList = mutableListOf()
                    giftPacks?.let {
                        if (giftPacks.length() > 0) {
                            for (i in 0 until giftPacks.length()) {
                                val gift = giftPacks.get(i)
                                dataList.add(
                                    JsonUtil.fromJson(
                                        (gift as JSONObject).toString(),
                                        GameGiftPack::class.java
                                    )
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    dataList = mutableListOf()
                }
                CGApp.getHandler().post {
                    callback?.onSuccess(dataList.toList())
                }
            }
            .setErrorCallback { code, msg ->
                Logger.log(TAG, "get game gift pack failed, $code, $msg")
                errorCallback?.onError(code, msg)
            }
            .send()
    }

    override fun updateRemindSetting(
        status: Boolean,
        callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?,
        errorCallback: SimpleHttp.ErrorCallback?
    ) {
        // status is sent as a boolean. Success and error are forwarded unchanged, and an error is
        // logged after the caller is notified.
        object : SimpleHttp.Request<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/gift-pack/notify")) {}
            .putParam("status", status)
            .setSuccessCallback {
                callback?.onSuccess(it)
            }
            .setErrorCallback { code, msg ->
                errorCallback?.onError(code, msg)
                Logger.w(TAG, "notify user gift new fail, errorCode: $code, errorMsg: $msg")
            }
            .send()
    }

    override fun exchangeCode(
        sn: String?,
        callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?,
        errorCallback: SimpleHttp.ErrorCallback?
    ) {
        // sn is passed on as given, including null, and the result is forwarded to the caller's
        // callbacks.
        object : SimpleHttp.Request<SimpleHttp.Response>(ApiUrls.buildUrl("/api/v2/exchange_code/activations")) {}
            .putParam("sn", sn)
            .setSuccessCallback {
                callback?.onSuccess(it)
            }
            .setErrorCallback { code, msg ->
                Logger.w(TAG, "exchange gift $sn failed, code $code, msg $msg")
                errorCallback?.onError(code, msg)
            }
            .send()
    }

    /**
     * Not an interface override. Stores the account's new-user benefit expiry in milliseconds
     * through UserInfoService.
     */
    fun requestNewUserBenefit() {
        object : SimpleHttp.Request<SimpleHttp.Response>(
            ApiUrls.buildUrl("/api/v2/new-user-benefits")
        ) {}
            .setStringCallback { data ->
                var expireTime = 0L
                try {
                    val jsonObject = JSONObject(data)
                    // expire_time is read in seconds and multiplied by 1000 below, so 1,000
                    // becomes 1,000,000 ms. A parse failure or a missing key stores 0.
                    expireTime = jsonObject.optLong("expire_time", 0L)
                } catch (e: Exception) {
                    Logger.error(TAG, e)
                }
                ServiceLocator.get(UserInfoService::class.java).saveAccountLong(
                    AccountKey.NEW_USER_BENEFIT_EXPIRED_TIME,
                    expireTime * 1000
                )
            }
            .setErrorCallback { code, msg ->
                Logger.w(TAG, "get new user benefit failed, $code, $msg")
                // Only error 32501 resets the stored expiry to 0; any other failure keeps the
                // value saved before.
                if (code == 32501) {
                    ServiceLocator.get(UserInfoService::class.java).saveAccountLong(
                        AccountKey.NEW_USER_BENEFIT_EXPIRED_TIME, 0L
                    )
                }
            }
            .send()
    }

    /**
     * Opens a captcha and reports one string to l: null when onValidated never ran, "" when
     * validation failed, otherwise the validate string. The value is delivered on close or on
     * error, and doAcquireGiftPack retries only for a non-empty string.
     */
    private fun showCaptcha(activity: Activity, l: ((String?) -> Unit)?) {
        ServiceLocator.getService("yidun", CaptchaService::class.java)
            .showCaptcha(activity, object : CaptchaService.CaptchaCallback {

                // Holds the latest onValidated outcome until the dialog closes or errors, because
                // l is invoked only from onClose and onError.
                private var validateResult: String? = null

                override fun onValidated(ret: Boolean, validate: String?) {
                    validateResult = if (ret && validate != null) validate else ""
                }

                override fun onClose(closeType: Captcha.CloseType) {
                    // Both branches pass the same value, so the close type does not change what l
                    // receives.
                    if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                        l?.invoke(validateResult)
                    } else {
                        l?.invoke(validateResult)
                    }
                }

                override fun onError(code: Int, msg: String?): Boolean {
                    l?.invoke(validateResult)
                    return true
                }
            })
    }

    override fun getAppId(): String {
        // getAppId and getUserId read the same customize setting and split it on ';': for "abc;42"
        // the first returns "abc" and the second "42". Kotlin's split of an empty string yields
        // one empty element, so contentSplit is never empty and an unset value gives "".
        val contentSplit =
            CustomizeSettings.getStringOrDefault("new_user", "bonuspage_img", "").split(";")
        return if (contentSplit.isNotEmpty()) contentSplit[0] else ""
    }

    override fun getUserId(): String {
        val contentSplit =
            CustomizeSettings.getStringOrDefault("new_user", "bonuspage_img", "").split(";")
        // Without a second segment, as in "abc", this returns "".
        return if (contentSplit.size > 1) contentSplit[1] else ""
    }

}
