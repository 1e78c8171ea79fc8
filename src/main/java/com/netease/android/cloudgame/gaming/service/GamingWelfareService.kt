/*
 * Wraps four welfare-center GET endpoints, each built from a path with ApiUrls.buildUrl and sent
 * through a small SimpleHttp.GetRequest subclass. Info and coupon responses arrive already typed
 * and go straight to the caller's success callback. Tabs and bonuses are read from the raw
 * response string, parsed by hand with org.json and JsonUtil, and then posted to
 * CGApp.getHandler() before delivery. Errors from every request are passed unchanged to the error
 * callback. The companion helpers hold no state and treat a null callback as a no-op, so callers
 * may pass null for either callback.
 */
package com.netease.android.cloudgame.gaming.service

import app.res2.PluginBase
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.gaming.data.GameWelfareCenterInfo
import com.netease.android.cloudgame.gaming.data.GamingBonuses
import com.netease.android.cloudgame.gaming.data.GamingWelfareTab
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.plugin.export.data.CouponItem
import com.netease.android.cloudgame.utils.JsonUtil
import org.json.JSONObject

class GamingWelfareService : PluginBase.BaseApi {

    fun requestWelfareInfo(gameCode: String?, callback: com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback<GameWelfareCenterInfo>?, onError: com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback?) {
        // gameCode fills the single %s in the path, so the info is scoped to one game.
        val url = ApiUrls.buildUrl("/api/v2/welfare_center/%s/info", gameCode)
        WelfareInfoRequest(url)
            .setSuccessCallback { info -> deliverWelfareInfo(callback, info) }
            .setErrorCallback { code, msg -> deliverWelfareInfoError(onError, code, msg) }
            .send()
    }

    /**
     * Unlike requestWelfareInfo, the result is not taken from a typed success callback; the raw
     * string goes to parseTabs, which always ends in onSuccess, with an empty list when parsing
     * fails.
     */
    fun requestWelfareTabs(gameCode: String?, callback: com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback<List<GamingWelfareTab>>?, onError: com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback?) {
        val url = ApiUrls.buildUrl("/api/v2/welfare_center/%s/tabs", gameCode)
        WelfareTabsRequest(url)
            .setStringCallback { response -> parseTabs(callback, response) }
            .setErrorCallback { code, msg -> deliverTabsError(onError, code, msg) }
            .send()
    }

    fun requestBonuses(gameCode: String?, callback: com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback<List<GamingBonuses>>?, onError: com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback?) {
        // Both game_code and the is_from_welfare_center flag travel as query parameters, so
        // gameCode lands in the query string rather than in the path.
        val url = ApiUrls.buildUrl("/api/v2/purchase_giving/list?game_code=%s&is_from_welfare_center=1", gameCode)
        BonusListRequest(url)
            .setStringCallback { response -> parseBonuses(callback, response) }
            .setSuccessCallback { data -> deliverBonuses(callback, data) }
            .setErrorCallback { code, msg -> deliverBonusesError(onError, code, msg) }
            .send()
    }

    /**
     * Takes no game code; the coupon list comes from a fixed path and is delivered as typed by the
     * request.
     */
    fun requestCoupons(callback: com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback<List<CouponItem>>?, onError: com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback?) {
        val url = ApiUrls.buildUrl("/api/v2/welfare_center_coupons")
        CouponListRequest(url)
            .setSuccessCallback { data -> deliverCoupons(callback, data) }
            .setErrorCallback { code, msg -> deliverCouponsError(onError, code, msg) }
            .send()
    }

    class BonusListRequest(url: String) : com.netease.android.cloudgame.network.SimpleHttp.GetRequest<List<GamingBonuses>>(url)
    class CouponListRequest(url: String) : com.netease.android.cloudgame.network.SimpleHttp.GetRequest<List<CouponItem>>(url)
    class WelfareInfoRequest(url: String) : com.netease.android.cloudgame.network.SimpleHttp.GetRequest<GameWelfareCenterInfo>(url)
    /**
     * Typed with SimpleHttp.Response, but the service only reads this request through its string
     * callback.
     */
    class WelfareTabsRequest(url: String) : com.netease.android.cloudgame.network.SimpleHttp.GetRequest<com.netease.android.cloudgame.network.SimpleHttp.Response>(url)

    /**
     * Private helpers that forward results and errors; each uses ?. so a null callback is silently
     * skipped.
     */
    companion object {
        private fun deliverWelfareInfo(callback: com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback<GameWelfareCenterInfo>?, data: GameWelfareCenterInfo) {
            callback?.onSuccess(data)
        }

        private fun deliverWelfareInfoError(onError: com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback?, code: Int, msg: String) {
            onError?.onError(code, msg)
        }

        /**
         * A missing or non-array "tabs" key yields an empty list. Any exception during parsing,
         * such as malformed JSON or an element that is not a JSONObject, also yields an empty
         * list, so the caller gets onSuccess([]) instead of an error. Example:
         * {"tabs":[{...},{...}]} gives two GamingWelfareTab objects, while {} gives [].
         */
        private fun parseTabs(callback: com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback<List<GamingWelfareTab>>?, response: String) {
            val tabs = try {
                JSONObject(response).optJSONArray("tabs")?.let { arr ->
                    val result = mutableListOf<GamingWelfareTab>()
                    if (arr.length() > 0) {
                        for (i in 0 until arr.length()) {
                            // Each element is turned back into a JSON string so JsonUtil can map
                            // it onto GamingWelfareTab; the cast throws if an element is not an
                            // object, and the catch below handles that.
                            result.add(JsonUtil.fromJson((arr.get(i) as JSONObject).toString(), GamingWelfareTab::class.java))
                        }
                    }
                    result
                } ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
            // Parsing runs in the string callback; delivery is posted to CGApp.getHandler() so
            // onSuccess runs on that handler's thread.
            CGApp.getHandler().post { deliverTabs(callback, tabs) }
        }

        private fun deliverTabs(callback: com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback<List<GamingWelfareTab>>?, data: List<GamingWelfareTab>) {
            // toList() hands the callback a new list rather than the one built in parseTabs.
            callback?.onSuccess(data.toList())
        }

        private fun deliverTabsError(onError: com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback?, code: Int, msg: String) {
            onError?.onError(code, msg)
        }

        /**
         * Same shape as parseTabs, reading the "purchase_givings" array into GamingBonuses. A
         * missing key, malformed JSON or a non-object element all end as an empty list that is
         * still delivered as a success.
         */
        private fun parseBonuses(callback: com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback<List<GamingBonuses>>?, response: String) {
            val result = try {
                JSONObject(response).optJSONArray("purchase_givings")?.let { arr ->
                    val list = mutableListOf<GamingBonuses>()
                    if (arr.length() > 0) {
                        for (i in 0 until arr.length()) {
                            list.add(JsonUtil.fromJson((arr.get(i) as JSONObject).toString(), GamingBonuses::class.java))
                        }
                    }
                    list
                } ?: emptyList()
            } catch (_: Exception) {
                emptyList()
            }
            // Posted to CGApp.getHandler() so the callback runs on that handler's thread.
            CGApp.getHandler().post { deliverBonuses(callback, result.toList()) }
        }

        /**
         * Called both from the handler post in parseBonuses and from the request's typed success
         * callback, and passes the list through without copying it.
         */
        private fun deliverBonuses(callback: com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback<List<GamingBonuses>>?, data: List<GamingBonuses>) {
            callback?.onSuccess(data)
        }

        private fun deliverBonusesError(onError: com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback?, code: Int, msg: String) {
            onError?.onError(code, msg)
        }

        private fun deliverCoupons(callback: com.netease.android.cloudgame.network.SimpleHttp.ResponseCallback<List<CouponItem>>?, data: List<CouponItem>) {
            callback?.onSuccess(data)
        }

        private fun deliverCouponsError(onError: com.netease.android.cloudgame.network.SimpleHttp.ErrorCallback?, code: Int, msg: String) {
            onError?.onError(code, msg)
        }
    }
}
