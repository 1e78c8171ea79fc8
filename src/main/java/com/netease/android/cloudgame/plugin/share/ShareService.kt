/*
 * Provides the share service: it opens a share-options dialog for a share request, forwards
 * channel shares as JSON to the application's share service, and turns a share link found on the
 * clipboard into a cloud-storage share dialog. The clipboard path runs from closeShareDialog to
 * checkClipboard 500 ms later, then to getShareUrl, then to shareTextTo for the HTTP lookup, and
 * then to parseShareInfo. From there it is posted to the app handler, then goes to
 * dispatchShareDialog and finally to showShareDialog. Each step stops quietly when its input is
 * missing or malformed. showShareDialog wires the favorite and subscribe buttons to HTTP requests
 * whose callbacks update the dialog, and it shows the dialog only after a followship query
 * succeeds.
 */
package com.netease.android.cloudgame.plugin.share

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.activityresult.ApplicationHolder
import app.contract.GameLauncher
import app.contract.UserInfoService
import app.device.CustomizeSettings
import app.login.LoginStore
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import app.share.ShareContent
import app.share.ShareDialog
import app.toast.ToastUtils
import com.google.gson.Gson
import com.netease.android.cloudgame.api.share.interfaces.ShareStruct
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.SwitchImageView
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.image.ImageRequestOptions
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.utils.SizeFormatter
import com.netease.android.cloudgame.utils.dp
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.isActivityAlive
import com.netease.android.cloudgame.utils.optStringOrDefault
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import logging.Logger
import org.json.JSONObject
import share.ShareService as IShareService
import share.ShareListener
import java.util.regex.Pattern

class ShareService : IShareService {

    val tag = "ShareService"
    /**
     * This single ShareDialog instance is handed out unchanged by getShareConfig.
     */
    private val shareHelper = ShareDialog()

    /**
     * This method only schedules a clipboard check 500 ms later. The clipboard manager is looked
     * up now from the application context and may be null, and checkClipboard handles that case.
     */
    override fun closeShareDialog(topActivity: Activity) {
        Logger.info(tag, "check cloud storage clipboard")
        val clipboard = CGApp.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        CGApp.getHandler().postDelayed({
            checkClipboard(clipboard, topActivity)
        }, 500)
    }

    override fun getShareConfig(): ShareDialog {
        return shareHelper
    }

    /**
     * Returns the first run of hex digits that follows "share_id=". For example,
     * "a?share_id=3fA9&x=1" yields "3fA9", while "share_id=xyz" yields null because "x" is not a
     * hex digit.
     */
    override fun getShareUrl(content: String): String? {
        try {
            val pattern = Pattern.compile("share_id=([0-9a-fA-F]+)")
            val m = pattern.matcher(content)
            if (m.find()) {
                return m.group(1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    override fun shareRequest(topActivity: Activity, request: ShareStruct.ShareRequest, listener: ShareListener?) {
        val dlg = ShareOptionsDialog(topActivity, request, listener)
        // A cancelled dialog still reports a result to the listener, namely cancelResult.
        dlg.setOnCancelListener {
            if (listener != null) {
                listener.onResult(ShareStruct.cancelResult())
            }
        }
        dlg.show()
    }

    private fun checkClipboard(clipboard: ClipboardManager?, topActivity: Activity) {
        Logger.info(tag, "has clip : ${clipboard?.hasPrimaryClip()}")
        // Reading the primary clip can throw, and a failure is treated the same as having no clip.
        val clip = try {
            clipboard?.primaryClip
        } catch (e: Exception) {
            null
        }
        // Only the text of the first clip item is examined, and an empty or non-text clip stops
        // the check here.
        if (clip != null && clip.itemCount > 0) {
            val text = clip.getItemAt(0).text
            val content = text?.toString()
            Logger.info(tag, "clip text length: ${content?.length}")
            if (!content.isNullOrEmpty()) {
                val shareId = getShareUrl(content)
                if (shareId != null) {
                    ReportServiceHolder.getService().personalReport("clipboard")
                    // The clip is cleared before the lookup, because otherwise a later check would
                    // find the same link and open the dialog again. Below API 28, clearPrimaryClip
                    // is not available, so an empty plain-text clip replaces the link instead.
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            clipboard?.clearPrimaryClip()
                        } else {
                            clipboard?.setPrimaryClip(ClipData.newPlainText(null, ""))
                        }
                    } catch (ex: Exception) {
                        Logger.info(tag, "clearPrimaryClip error: ${ex.stackTraceToString()}")
                    }
                    shareTextTo(topActivity, shareId)
                }
            }
        }
    }

    override fun shareTextTo(topActivity: Activity, shareId: String) {
        // The shareId is formatted into the file_sharings/%s path, which goes through
        // LoginStore.toApiPath. The raw response body goes to parseShareInfo, and an HTTP error is
        // shown only as a toast.
        val shareInfoUrl =
            ApiUrls.buildUrl(LoginStore.toApiPath("file_sharings/%s"), shareId)
        object : SimpleHttp.Request<SimpleHttp.Response>(shareInfoUrl) {}
            .setStringCallback { parseShareInfo(topActivity, shareId, it) }
            .setErrorCallback { code, message -> showShareInfoError(code, message) }
            .send()
    }

    private fun parseShareInfo(
        topActivity: Activity,
        shareId: String,
        resultStr: String
    ) {
        // The fields share_type, uuid and top_level_file_info are required; if any is missing or
        // empty, nothing is shown, and a parse error is only printed. user_id is optional, and
        // when it is null the subscribe row is hidden later.
        try {
            val json = JSONObject(resultStr)
            val userInfoJson = json.optJSONObject("user_info")
            val userId = userInfoJson?.optStringOrDefault("user_id",null)
            val shareType = json.optStringOrDefault("share_type", null)
            val uuid = json.optStringOrDefault("uuid", null)
            val infoJson = json.optJSONObject("top_level_file_info")
            if (!shareType.isNullOrEmpty() && !uuid.isNullOrEmpty() && infoJson != null){
                // The dialog work is posted to the app handler rather than done inside the HTTP
                // string callback.
                CGApp.getHandler().post {
                    dispatchShareDialog(
                        topActivity,
                        shareId,
                        shareType,
                        uuid,
                        infoJson,
                        userId
                    )
                }
            }

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    private fun dispatchShareDialog(
        topActivity: Activity,
        shareId: String,
        shareType: String,
        uuid: String,
        infoJson: JSONObject,
        userId: String?
    ) {
        showShareDialog(topActivity, shareId, shareType, uuid, infoJson, userId)
    }

    private fun showShareInfoError(code: Int, message: String) {
        ToastUtils.showIconToast(message)
    }

    private fun showShareDialog(
        topActivity: Activity,
        shareId: String,
        shareType: String,
        uuid: String,
        infoJson: JSONObject,
        userId: String?
    ) {
        // 检查topActivity状态是否正常
        if(!topActivity.isActivityAlive()){
            return
        }

        // Maps the share type to the game type later passed to the launcher, where "cloud_mobile"
        // becomes "mobile". Any other share type returns before anything is reported or built.
        val cgGameType = when (shareType) {
            "cloud_pc" -> "cloud_pc"
            "cloud_mobile" -> "mobile"
            else -> return
        }

        // 上报弹框
        ReportServiceHolder.getService().userV2(
            "file_share_apk_tips",
            mapOf(
                "share_type" to shareType,
                "share_uuid" to uuid,
            )
        )

        val filename = infoJson.optStringOrDefault("filename",null)
        // An is_dir value of 1 means a folder, and a missing size is shown as 0 bytes.
        val isFolder = (infoJson.optInt("is_dir", 0) == 1)
        val size = infoJson.optLong("size",0)

        val config = BaseDialog2.DialogListener().apply {
            setLayoutId(R.layout.dialog_cloud_storage_share)
            setCancelable(true)
        }
        val dialog = DialogHelper.createDialog(topActivity, config)
        dialog.findViewById<ImageView>(R.id.file_icon).setImageResource(if (isFolder) R.drawable.icon_folder else R.drawable.icon_file)
        dialog.findViewById<TextView>(R.id.file_name).text = filename
        dialog.findViewById<TextView>(R.id.file_size).text = SizeFormatter.formatBytes(size)

        val guideText = dialog.findViewById<TextView>(R.id.guide_text)
        val favoriteButton = dialog.findViewById<TextView>(R.id.favorite_button)
        val guideImage = dialog.findViewById<ImageView>(R.id.guide_image)
        val subscribeContainer = dialog.findViewById<View>(R.id.subscribe_container)
        val subscribeButton = dialog.findViewById<SwitchImageView>(R.id.subscribe_switch)
        subscribeContainer.visibility = if(userId==null) View.GONE else View.VISIBLE
        // Each branch sets HTML guide text, a button label and a guide image. The image URL comes
        // from CustomizeSettings with a built-in default, and it is loaded with the cache
        // disabled, so each dialog fetches it anew.
        when (cgGameType) {
            "cloud_pc" -> {
                guideText.text = Html.fromHtml(getResString(R.string.share_guide_pc))
                favoriteButton.text = "云电脑中查看"
                guideImage.visibility = View.VISIBLE
                val picUrl = CustomizeSettings.getStringOrDefault("file_share", "share_guide_img_pc", "https://images.example/file/share_guide_pc")
                ImageLoader.glideLoader.display(topActivity, guideImage, ImageRequestOptions(picUrl).also { op ->
                    op.cornerRadius = dp(4)
                    op.disableCache()
                })
            }

            "mobile" -> {
                guideText.text = Html.fromHtml(getResString(R.string.share_guide_mobile))
                favoriteButton.text = "云手机中查看"
                guideImage.visibility = View.VISIBLE
                val picUrl = CustomizeSettings.getStringOrDefault("file_share", "share_guide_img_mobile", "https://images.example/file/share_guide_mobile")
                ImageLoader.glideLoader.display(topActivity, guideImage, ImageRequestOptions(picUrl).also { op ->
                    op.cornerRadius = dp(4)
                    op.disableCache()
                })
            }
        }

        // The favorite action first requires a verified login. The favorites request then sends
        // shareId as sharing_id, and only on success is the dialog dismissed and the game
        // launched.
        favoriteButton.setDebouncedClickListener {
            ServiceLocator.get(UserInfoService::class.java).verifyLogin(topActivity) {
                ReportServiceHolder.getService().userV2(
                    "file_share_apk_tips_get",
                    mapOf(
                        "share_type" to shareType,
                        "share_uuid" to uuid,
                    )
                )
                val url = ApiUrls.buildUrl("/api/v2/file_sharing/favorites")
                object : SimpleHttp.Request<SimpleHttp.Response>(url) {}.putParam("sharing_id", shareId)
                    .setSuccessCallback {
                        onFavoriteSuccess(dialog, topActivity, cgGameType, shareId, it)
                    }
                    .setErrorCallback { code, message ->
                        onFavoriteError(code, message)
                    }.send()
            }
        }

        subscribeContainer.setDebouncedClickListener {
            // The switch state picks the request: on deletes followships/{userId}, off posts
            // followee_user_id. The switch only changes in the success callbacks, so a failed
            // request leaves it as it was.
            if (subscribeButton.isOn()) {
                val url = ApiUrls.buildUrl("/api/v2/file_sharing/followships/%s", userId)
                object : SimpleHttp.DeleteRequest<SimpleHttp.Response>(url) {}
                    .setSuccessCallback { onUnsubscribeSuccess(subscribeButton, it) }
                    .setErrorCallback { code, msg -> onUnsubscribeError(code, msg) }.send()
            } else {
                val url = ApiUrls.buildUrl("/api/v2/file_sharing/followships")
                object : SimpleHttp.Request<SimpleHttp.Response>(url) {}.putParam("followee_user_id", userId)
                    .setSuccessCallback { onSubscribeSuccess(subscribeButton, it) }
                    .setErrorCallback { code, msg -> onSubscribeError(code, msg) }.send()
            }
        }

        // The dialog has been built but not shown yet; onFollowshipQueried shows it. If this query
        // fails, the user sees only an error toast and never sees the dialog.
        val followshipUrl = ApiUrls.buildUrl("/api/v2/file_sharing/followships/%s", userId)
        object : SimpleHttp.Request<Map<String, Any?>>(followshipUrl) {}.setSuccessCallback {
            onFollowshipQueried(subscribeButton,dialog, it)
        }.setErrorCallback { code, message ->
            showFollowshipError(code, message)
        }.send()
    }

    private fun onFavoriteSuccess(
        dialog: BaseDialog2,
        topActivity: Activity,
        gameType: String,
        shareId: String,
        resp: SimpleHttp.Response
    ) {
        // The game is started only when the host is an AppCompatActivity, and any other activity
        // only gets the dialog dismissed. The cgGameType from showShareDialog arrives here as
        // gameType, and shareId is passed as open_content.
        dialog.dismiss()
        (topActivity as? AppCompatActivity)?.let {
            ServiceLocator.get(GameLauncher::class.java).startGame(
                it, gameType, "share_file",
                mapOf(
                    "open_type" to 11,
                    "open_content" to shareId
                )
            )
        }
    }

    private fun onFavoriteError(code: Int, message: String) {
        ToastUtils.showIconToast(message)
    }

    private fun onUnsubscribeSuccess(subscribeButton: SwitchImageView, resp: SimpleHttp.Response) {
        // The switch turns off only after the server confirms, so it keeps matching the followship
        // state that the next click relies on.
        subscribeButton.setIsOn(false)
        ToastUtils.showToastText("取消订阅成功")
    }

    private fun onUnsubscribeError(code: Int, message: String) {
        ToastUtils.showIconToast(message)
    }

    private fun onSubscribeSuccess(subscribeButton: SwitchImageView, resp: SimpleHttp.Response) {
        subscribeButton.setIsOn(true)
        ToastUtils.showToastText("订阅成功")
    }

    private fun onSubscribeError(code: Int, message: String) {
        ToastUtils.showIconToast(message)
    }

    private fun onFollowshipQueried(
        subscribeButton: SwitchImageView,
        dialog: BaseDialog2,
        result: Map<String, Any?>
    ) {
        Logger.info(tag, "query followship success, has_followed: ${result["has_followed"]}")
        // Only the Boolean true turns the switch on, so a missing key, a null value or the string
        // "true" leaves it off.
        if (result["has_followed"] == true) {
            subscribeButton.setIsOn(true)
        } else {
            subscribeButton.setIsOn(false)
        }
        dialog.show()
    }

    private fun showFollowshipError(code: Int, message: String) {
        ToastUtils.showIconToast(message)
    }

    override fun shareToChannels(
        activity: Activity,
        shareContent: ShareContent,
        channels: List<String>,
        listener: ShareListener?
    ) {
        // Packs the channel list and the share content fields into one map under fixed keys. Gson
        // turns the map into a JSON string, which performShare receives along with the listener.
        val params = HashMap<String, Any?>()
        params["channel"] = channels
        params["copyToast"] = shareContent.copyToast
        params["title"] = shareContent.title
        params["desc"] = shareContent.desc
        params["url"] = shareContent.url
        params["icon"] = shareContent.icon
        params["type"] = shareContent.type
        params["auto_save"] = shareContent.autoSave
        ApplicationHolder.getShareService().performShare(activity, Gson().toJson(params), listener)
    }
}
