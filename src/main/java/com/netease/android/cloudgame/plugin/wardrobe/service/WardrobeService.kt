package com.netease.android.cloudgame.plugin.wardrobe.service

import app.device.CustomizeSettings
import app.wardrobe.WardrobeImageApi
import com.netease.android.cloudgame.api.wardrobe.model.CreateImageType
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeCreateImageResp
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeDecorationResp
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeFavoriteImageResp
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeMyImage
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeRecommendResp
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import org.json.JSONObject

/**
 * The wardrobe's images on the app server (one wardrobe per code, the "userId" of the calls):
 * creations from a prompt, an image or decorations, the user's image, favourites, decorations
 * and recommendations; and the wardrobe's settings per code.
 */
class WardrobeService : WardrobeImageApi {

    private fun url(code: String, path: String = "") = ApiUrls.buildUrl("/api/v2/wardrobes/%s$path", code)

    private fun <T> SimpleHttp.Request<T>.call(callback: SimpleHttp.ResponseCallback<T>?, errorCallback: SimpleHttp.ErrorCallback?) {
        setSuccessCallback { callback?.onSuccess(it) }
        setErrorCallback { code, msg -> errorCallback?.onError(code, msg) }
        send()
    }

    private fun create(code: String, type: CreateImageType, key: String, value: Any,
                       callback: SimpleHttp.ResponseCallback<WardrobeCreateImageResp>?, errorCallback: SimpleHttp.ErrorCallback?) {
        (object : SimpleHttp.PostRequest<WardrobeCreateImageResp>(url(code, "/creations")) {})
            .putParam("type", type.type).putParam(key, value).call(callback, errorCallback)
    }

    override fun cancelCreateImage(userId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, errorCallback: SimpleHttp.ErrorCallback?) {
        (object : SimpleHttp.DeleteRequest<SimpleHttp.Response>(url(userId, "/creations")) {}).call(callback, errorCallback)
    }

    override fun createImage(userId: String, prompt: String, callback: SimpleHttp.ResponseCallback<WardrobeCreateImageResp>?, errorCallback: SimpleHttp.ErrorCallback?) {
        create(userId, CreateImageType.IMAGE, "origin_img", prompt, callback, errorCallback)
    }

    override fun createImageBatch(userId: String, reqId: List<String>, callback: SimpleHttp.ResponseCallback<WardrobeCreateImageResp>?, errorCallback: SimpleHttp.ErrorCallback?) {
        create(userId, CreateImageType.DECORATION, "decoration_ids", reqId, callback, errorCallback)
    }

    override fun createImageWithPrompt(userId: String, prompt: String, callback: SimpleHttp.ResponseCallback<WardrobeCreateImageResp>?, errorCallback: SimpleHttp.ErrorCallback?) {
        create(userId, CreateImageType.WORDS, "origin_words", prompt, callback, errorCallback)
    }

    /** The last creation in the given status (CreateImageStatus). */
    override fun getLastCreateImage(userId: String, clientVersion: Int, callback: SimpleHttp.ResponseCallback<WardrobeCreateImageResp>?, errorCallback: SimpleHttp.ErrorCallback?) {
        (object : SimpleHttp.GetRequest<WardrobeCreateImageResp>(url(userId, "/creations/last")) {})
            .putParam("status", clientVersion).call(callback, errorCallback)
    }

    override fun getMyImage(userId: String, callback: SimpleHttp.ResponseCallback<WardrobeMyImage>?, errorCallback: SimpleHttp.ErrorCallback?) {
        (object : SimpleHttp.GetRequest<WardrobeMyImage>(url(userId)) {}).call(callback, errorCallback)
    }

    /** Takes an image (by its url) out of the user's images. */
    override fun deleteImage(userId: String, imageId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, errorCallback: SimpleHttp.ErrorCallback?) {
        (object : SimpleHttp.DeleteRequest<SimpleHttp.Response>(url(userId, "/images")) {})
            .putParam("image_url", imageId).call(callback, errorCallback)
    }

    /** Keeps an image (by its url) in the wardrobe's favourites. */
    override fun renameImage(userId: String, imageId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, errorCallback: SimpleHttp.ErrorCallback?) {
        (object : SimpleHttp.PostRequest<SimpleHttp.Response>(url(userId, "/favorites")) {})
            .putParam("image_url", imageId).call(callback, errorCallback)
    }

    /** Takes a favourite (by its id) out of the favourites. */
    override fun setFavorite(userId: String, imageId: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, errorCallback: SimpleHttp.ErrorCallback?) {
        (object : SimpleHttp.DeleteRequest<SimpleHttp.Response>(url(userId, "/favorites/$imageId")) {}).call(callback, errorCallback)
    }

    override fun getFavoriteImages(userId: String, page: Int, pageSize: Int, callback: SimpleHttp.ResponseCallback<WardrobeFavoriteImageResp>?, errorCallback: SimpleHttp.ErrorCallback?) {
        (object : SimpleHttp.GetRequest<WardrobeFavoriteImageResp>(url(userId, "/favorites")) {})
            .putParam("page", page).putParam("page_size", pageSize).call(callback, errorCallback)
    }

    /** The decoration types, and the decorations of one type (all types when imageId is null). */
    override fun getDecoration(userId: String, imageId: String?, callback: SimpleHttp.ResponseCallback<WardrobeDecorationResp>?, errorCallback: SimpleHttp.ErrorCallback?) {
        (object : SimpleHttp.GetRequest<WardrobeDecorationResp>(url(userId, "/decorations")) {})
            .putParam("type", imageId ?: "").call(callback, errorCallback)
    }

    override fun saveDecoration(userId: String, imageId: String, decorationId: String, decorationJson: String, callback: SimpleHttp.ResponseCallback<SimpleHttp.Response>?, errorCallback: SimpleHttp.ErrorCallback?) {
        (object : SimpleHttp.PostRequest<SimpleHttp.Response>(url(userId, "/decorations")) {})
            .putParam("image_id", imageId).putParam("decoration_id", decorationId).putParam("decoration", decorationJson)
            .call(callback, errorCallback)
    }

    override fun getRecommendImages(userId: String, callback: SimpleHttp.ResponseCallback<WardrobeRecommendResp>?, errorCallback: SimpleHttp.ErrorCallback?) {
        (object : SimpleHttp.GetRequest<WardrobeRecommendResp>(url(userId, "/recommend_images")) {}).call(callback, errorCallback)
    }

    /**
     * The wardrobe's settings for a code: "wardrobe_tab" holds, per code, a JSON object of the
     * tabs it shows (workshop, decorations, image, text; 1 when unset), "wardrobe_sample_result"
     * the sample's origin and result images, "wardrobe_text_limit_text" the text tab's title and
     * "wardrobe_image_limit_text" its icon.
     */
    private fun setting(group: String, code: String): JSONObject =
        try {
            JSONObject(CustomizeSettings.getString(group, code) ?: "{}")
        } catch (e: Exception) {
            JSONObject()
        }

    private fun tabOn(code: String, tab: String) = setting("wardrobe_tab", code).optInt(tab, 1) == 1

    fun isWorkshopEnabled(code: String) = tabOn(code, "workshop")

    fun isDecorationsEnabled(code: String) = tabOn(code, "decorations")

    fun isImageTabEnabled(code: String) = tabOn(code, "image")

    fun isTextTabEnabled(code: String) = tabOn(code, "text")

    fun getTitleText(code: String): String = setting("wardrobe_text_limit_text", code).optString("title")

    fun getIconUrl(code: String): String = setting("wardrobe_image_limit_text", code).optString("icon")

    fun getOriginImageUrl(code: String): String = setting("wardrobe_sample_result", code).optString("origin")

    fun getResultImageUrl(code: String): String = setting("wardrobe_sample_result", code).optString("result")

    /** The guide's step on the workshop shows only with the workshop tab. */
    fun shouldShowFirstStep(code: String) = isWorkshopEnabled(code)

    /** The guide's steps on decorations show only with the decorations tab. */
    fun shouldShowExtraSteps(code: String) = isDecorationsEnabled(code)
}
