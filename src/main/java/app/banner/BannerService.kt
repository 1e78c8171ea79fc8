package app.banner

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.contract.GameDetailNavigator
import app.contract.PendantApi
import app.login.LoginStore
import app.report.ReportService
import app.res2.ServiceLocator
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.export.activity.ActivityExtra.GameDetailActivity.SceneValue
import com.netease.android.cloudgame.plugin.export.data.BannerInfo
import com.netease.android.cloudgame.plugin.export.data.Pendant
import com.netease.android.cloudgame.plugin.export.data.PendantList
import com.netease.android.cloudgame.plugin.export.data.TxtResourceList
import com.netease.android.cloudgame.plugin.export.interfaces.IPluginLink
import com.netease.android.cloudgame.utils.ApkChannelUtil
import com.netease.android.cloudgame.utils.JsonUtil
import com.netease.android.cloudgame.utils.LinkOpener
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.equalsNonEmpty
import com.netease.android.cloudgame.utils.nullToEmpty
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject
import logging.Logger
import ad.AdReporter
import linktext.LinkTextHelper

class BannerService : PendantApi {

    override fun getPendantList(pendantType: String, callback: ParamCallback<PendantList>) {
        PendantListRequest(
            ApiUrls.buildUrl(
                LoginStore.getApiPrefix() + "pendant_list?pendant_type=%s",
                pendantType
            )
        )
            .setSuccessCallback { callback.call(it) }
            .setErrorCallback { code, msg ->
                Logger.w(
                    TAG, "get pendant list failed, code $code, msg $msg"
                )

                // A failure is reported as null on the same callback that receives successes.
                callback.call(null)
            }
            .send()
    }

    override fun getBannerList(
        bannerType: String,
        extPostData: Map<String, String>?,
        callback: SimpleHttp.ResponseCallback<MutableList<BannerInfo>>?,
        errorCb: SimpleHttp.ErrorCallback?
    ) {
        val request = BannerRequest(
            ApiUrls.buildUrl(
                LoginStore.toApiPath("/api/v2/banners?banner_type=%s"),
                bannerType
            )
        )

        // Each extra entry becomes a request parameter on top of banner_type. An empty map adds
        // nothing, and so does none (the Mine tab passes none).
        if (!extPostData.isNullOrEmpty()) {
            extPostData.entries.forEach {
                request.putParam(it.key, it.value)
            }
        }
        request.setStringCallback { json ->
            try {
                val list: MutableList<BannerInfo> = ArrayList()
                // An empty body yields an empty list without parsing.
                if (!TextUtils.isEmpty(json)) {
                    val jsonObject = JSONObject(json)
                    val bannersJson: JSONArray = jsonObject.optJSONArray("banners")
                    val banners = ArrayList<BannerInfo>()
                    if (0 < bannersJson.length()) {
                        for (i in 0 until bannersJson.length()) {
                            // Every element must be a JSON object. One bad element makes the cast
                            // throw, and the catch below then discards the whole response.
                            val banner: BannerInfo = JsonUtil.INSTANCE.gson.fromJson<BannerInfo>(
                                (bannersJson.get(i) as JSONObject).toString(), BannerInfo::class.java
                            )
                            banners.add(banner)
                        }
                    }
                    list.addAll(banners)
                }
                // The success result is delivered through CGApp.getHandler(), while errorCb is called
                // directly without posting.
                CGApp.getHandler().post {
                    callback?.onSuccess(list)
                }
            } catch (e: Exception) {
                // A parse failure reaches callback as an empty list, not errorCb, so callers
                // cannot tell it apart from a server with no banners.
                Logger.error(
                    TAG, e
                )
                CGApp.getHandler().post {
                    callback?.onSuccess(Collections.emptyList<BannerInfo>())
                }
            }
        }.setErrorCallback { code, msg ->
            Logger.w(
                TAG, "get banner list failed, code $code, msg $msg"
            )
            errorCb?.onError(code, msg)
        }.send()
    }

    override fun getTxtResourceList(
        callback: ParamCallback<TxtResourceList>,
        errorCb: SimpleHttp.ErrorCallback?
    ) {
        // HTTP failures go straight to errorCb, with no logging here.
        TxtResourceRequest(
            ApiUrls.buildUrl(
                LoginStore.getApiPrefix() + "text_res_position_items",
            )
        )
            .setSuccessCallback { callback.call(it) }
            .setErrorCallback(errorCb)
            .send()
    }

    override fun clickPendant(
        activity: Context,
        pendant: Pendant,
        extParams: Map<String, String>?
    ) {
        Logger.info(
            TAG, "click pendant, action ${pendant.actionType}"
        )

        // The click is reported before the action type or link is checked, so clicks that open
        // nothing are still counted. extParams go in last, so the same keys replace tags_id or
        // tags_page.
        ReportService.getReporter().report("tags_click", hashMapOf<String, String>().also { p ->
            p["tags_id"] = pendant.id ?: ""
            p["tags_page"] = pendant.type ?: ""
            if (extParams != null) {
                p.putAll(extParams)
            }
        })
        if (pendant.actionType.equalsNonEmpty(Pendant.ActionType.link.name)) {
            Logger.info(
                TAG, "action link ${pendant.actionLink}"
            )
            // An empty link stops here, after the report has already been sent.
            if (pendant.actionLink.isNullOrEmpty()) return
            LinkOpener.open(activity, pendant.actionLink)
        }
    }

    override fun fetchPendantForUser(pendantType: String, pageId: String, callback: ParamCallback<Pendant>) {
        PendantDetailRequest(
            ApiUrls.buildUrl(
                LoginStore.getApiPrefix() + "pendants?pendant_type=%s&page_id=%s",
                pendantType,
                pageId
            )
        )
            .setSuccessCallback { callback.call(it) }
            .setErrorCallback {code, msg ->
                Logger.w(TAG, "get pendant failed, code $code, msg $msg")
                // A failure is reported as null through callback.
                callback.call(null)
            }
            .send()
    }

    /**
     * errorCb defaults to null, so without it HTTP failures are only logged.
     */
    fun fetchActivityBanners(callback: SimpleHttp.ResponseCallback<MutableList<BannerInfo>>?, errorCb: SimpleHttp.ErrorCallback? = null) {
        ActivityBannerRequest(ApiUrls.buildUrl(
            LoginStore.toApiPath("/api/v2/activity-banners")
        ))
            .setStringCallback { json ->
                try {
                    val list = mutableListOf<BannerInfo>()
                    if (!TextUtils.isEmpty(json)) {
                        val jsonObject = JSONObject(json)
                        val bannersJson: JSONArray = jsonObject.optJSONArray("banners")
                        val banners = ArrayList<BannerInfo>()
                        if (0 < bannersJson.length()) {
                            for (i in 0 until bannersJson.length()) {
                                val banner: BannerInfo = JsonUtil.INSTANCE.gson.fromJson<BannerInfo>(
                                    (bannersJson.get(i) as JSONObject).toString(), BannerInfo::class.java
                                )
                                banners.add(banner)
                            }
                        }
                        list.addAll(banners)
                    }
                    CGApp.getHandler().post {
                        callback?.onSuccess(list)
                    }
                } catch (e: Exception) {
                    Logger.error(TAG, e)
                    CGApp.getHandler().post {
                        callback?.onSuccess(Collections.emptyList<BannerInfo>())
                    }
                }
            }.setErrorCallback { code, msg ->
                Logger.w(
                    TAG, "get activity banner list failed, code $code, msg $msg"
                )
                // Only HTTP failures reach errorCb; parse failures still go to callback as an
                // empty list.
                errorCb?.onError(code, msg)
            }.send()
    }

    override fun clickBanner(activity: AppCompatActivity, banner: BannerInfo) {
        // With no action type nothing happens, not even logging. Unrecognised types fall through
        // every branch below silently.
        if (banner.actionType.isNullOrEmpty()) return
        Logger.info(TAG, "click banner, actionType ${banner.actionType}")
        if (banner.actionType.equalsNonEmpty(BannerInfo.ActionType.popup.name)) {
            // Links inside the popup text are opened by TextUrlClickListener with this same
            // activity.
            DialogHelper.createTextDialog(
                activity,
                banner.title.nullToEmpty(),
                banner.actionPopupContent.nullToEmpty(),
                "",
                null,
                TextUrlClickListener(activity)
            )
                .show()
        } else if (banner.actionType.equalsNonEmpty(BannerInfo.ActionType.link.name)) {
            Logger.info(TAG, "actionLink ${banner.actionLink}")
            if (banner.actionLink.isNullOrEmpty()) return
            LinkOpener.open(activity, banner.actionLink)
        } else if (banner.actionType.equalsNonEmpty(BannerInfo.ActionType.game.name)) {
            Logger.info(TAG, "actionGame ${banner.gameCode}")
            if (banner.gameCode.isNullOrEmpty()) return
            ServiceLocator.getService(GameDetailNavigator::class.java)
                .jumpToGameDetail(activity, banner.gameCode, SceneValue.DEFAULT.name, "banner")
        } else if (banner.actionType.equalsNonEmpty(BannerInfo.ActionType.ads.name)) {
            Logger.info(TAG, "sceneValue ${banner.sceneValue}")
            // Unlike the link and game branches, a missing scene value does not return early; it
            // is passed on as an empty string.
            ServiceLocator.getService("ad", AdReporter::class.java)
                .checkAndShowRewardVideoAd(activity, banner.sceneValue.orEmpty(), null)
        }
    }

    override fun getResourceBanner(
        type: String,
        callback: SimpleHttp.ResponseCallback<MutableList<BannerInfo>>?,
        errorCb: SimpleHttp.ErrorCallback?
    ) {
        ResourceIconRequest(ApiUrls.buildUrl(LoginStore.getApiPrefix()+"resource_icons?type=%s", type))
            .setStringCallback { json -> 
                try {
                    val list = mutableListOf<BannerInfo>()
                    if (!TextUtils.isEmpty(json)) {
                        val jsonObject = JSONObject(json)
                        // This response lists its items under "icons", not "banners".
                        val bannersJson: JSONArray = jsonObject.optJSONArray("icons")
                        val banners = ArrayList<BannerInfo>()
                        if (0 < bannersJson.length()) {
                            for (i in 0 until bannersJson.length()) {
                                val banner: BannerInfo = JsonUtil.INSTANCE.gson.fromJson<BannerInfo>(
                                    (bannersJson.get(i) as JSONObject).toString(), BannerInfo::class.java
                                )
                                banners.add(banner)
                            }
                        }

                        list.addAll(banners)
                    }

                    // drop icons not meant for the current channel
                    val supportedList: MutableList<BannerInfo> = list.filterNotTo(ArrayList()) { it.notSupportChannels.contains(ApkChannelUtil.getChannel()) || (it.supportChannels.isNotEmpty() && !it.supportChannels.contains(ApkChannelUtil.getChannel())) }
                    // On channel "a", an icon with empty supportChannels and notSupportChannels
                    // ["b"] is kept. One with "a" in notSupportChannels, or with supportChannels
                    // ["b"], is dropped.
                    CGApp.getHandler().post {
                        callback?.onSuccess(supportedList)
                    }
                } catch (e: Exception) {
                    Logger.error(TAG, e)
                    CGApp.getHandler().post {
                        callback?.onSuccess(Collections.emptyList<BannerInfo>())
                    }
                }
            }
            .setErrorCallback { code, msg ->
                Logger.w(
                    TAG, "get resource banner failed, code $code, msg $msg"
                )
                errorCb?.onError(code, msg)
            }.send()
    }

    override fun fetchPendant(pendantType: String, callback: ParamCallback<Pendant>) {
        PendantRequest(ApiUrls.buildUrl(LoginStore.getApiPrefix()+"pendants?pendant_type=%s", pendantType))
        .setSuccessCallback { callback.call(it) }
        .setErrorCallback { code, msg -> 
            Logger.w(TAG, "get pendant failed, code $code, msg $msg")
            // A failure is reported as null through callback.
            callback.call(null)
         }.send()
    }

    /**
     * Holds the activity so that clicked text links open against it.
     */
    internal class TextUrlClickListener(val activity: AppCompatActivity): LinkTextHelper.LinkClickListener {
        override fun onLinkClick(view: View, url: String?) {
            Logger.info(TAG, "click banner text url $url")
            // Null or empty URLs are ignored after logging.
            if (TextUtils.isEmpty(url)) {
                return
            }
            ServiceLocator.getService(IPluginLink::class.java).openLink(activity, url)
        }
    }

    companion object {
        private const val TAG = "BannerService"
    }

    /**
     * Types built on SimpleHttp.Response are parsed by hand in string callbacks. The others are
     * decoded to their typed results by SimpleHttp.
     */
    class BannerRequest(url: String) : SimpleHttp.GetRequest<SimpleHttp.Response>(url)

    class PendantListRequest(url: String) : SimpleHttp.GetRequest<PendantList>(url)

    class TxtResourceRequest(url: String) : SimpleHttp.GetRequest<TxtResourceList>(url)

    class PendantDetailRequest(url: String) : SimpleHttp.GetRequest<Pendant>(url)

    class ActivityBannerRequest(url: String) : SimpleHttp.GetRequest<SimpleHttp.Response>(url)

    class ResourceIconRequest(url: String) : SimpleHttp.GetRequest<SimpleHttp.Response>(url)

    class PendantRequest(url: String) : SimpleHttp.GetRequest<Pendant>(url)

}
