/*
 * Implements the wardrobe sharing API over the wardrobe sharing endpoints. Each network method
 * forwards success to an optional callback and logs errors before forwarding them. Link sharing is
 * a chain: fetch download times, then the storage-permission step, then render an off-screen share
 * view into a PNG under the temp dir, copy it into the album dir, trigger a media scan and report
 * the download. Image work runs through ThreadPool.submitIo, with results delivered via
 * MainThreadCallback, where toasts and callbacks happen. The service keeps no fields besides TAG;
 * every call builds fresh requests and files.
 */
package com.netease.android.cloudgame.plugin.wardrobe.service

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import app.wardrobe.WardrobeShareApi
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeCreateImageResp
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.network.ApiUrls
import com.netease.android.cloudgame.network.SimpleHttp
import com.netease.android.cloudgame.plugin.wardrobe.dialog.WardrobeShareDialog
import com.netease.android.cloudgame.plugin.wardrobe.view.WardrobeShareContentView
import com.netease.android.cloudgame.utils.ConfirmResult
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.ParamCallback
import com.netease.android.cloudgame.utils.StorageUtil
import app.res2.ServiceLocator
import logging.Logger
import app.model.AwardConfig
import app.model.ItemInfo
import org.json.JSONObject
import app.contract.EventListener
import app.contract.GameRegistry
import app.contract.RoomController
import app.contract.RoomHandlerProvider
import app.wardrobe2.StringRes
import app.threadpool.ThreadPool
import app.toast.ToastUtils
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class WardrobeShareService : WardrobeShareApi {

    companion object {
        private const val TAG = "WardrobeShareService"
    }

    /**
     * POSTs img_url to the wardrobe's sharings endpoint. Success hands the ItemInfo to callback;
     * errors are logged and then passed on. A null callback drops that outcome.
     */
    override fun getShareStatus(wardrobeId: String, imgUrl: String, callback: SimpleHttp.ResponseCallback<ItemInfo>?, errorCallback: SimpleHttp.ErrorCallback?) {
        ShareInfoRequest(ApiUrls.buildUrl("/api/v2/wardrobes/%s/sharings", wardrobeId)).putParam("img_url", imgUrl)
            .setSuccessCallback { response ->
                deliverShareInfo(callback, response)
            }
            .setErrorCallback { code, msg ->
                handleShareInfoError(errorCallback, code, msg)
            }
            .send()
    }

    /**
     * A null or empty imageUrl returns without showing anything.
     */
    override fun shareImage(activity: Activity, wardrobeId: String, shareId: String, imageUrl: String?) {
        if (imageUrl.isNullOrEmpty()) {
            return
        }
        WardrobeShareDialog(activity, wardrobeId, shareId, imageUrl).show()
    }


    /**
     * Renders the share image on an IO thread via createShareImageSync. The callback gets the
     * saved PNG path, or null when loading failed, timed out after 30 seconds or saving failed.
     */
    override fun saveImage(context: Context, wardrobeId: String, shareId: String, callback: ParamCallback<String>) {
        ThreadPool.instance.submitIo({
            createShareImageSync(context, wardrobeId, shareId)
        }, object : ThreadPool.MainThreadCallback<String?> {
            override fun onResult(result: String?) {
                Logger.info(TAG, "createShareImage result:$result")
                callback.call(result)
            }
        })
    }

    /**
     * PATCHes the sharing to status finished with the platform. The raw response string goes
     * through parseShareResultMessage, so callback receives only its msg field.
     */
    override fun uploadShareImage(wardrobeId: String, shareId: String, platform: String, callback: SimpleHttp.ResponseCallback<String>?, errorCallback: SimpleHttp.ErrorCallback?) {
        ShareStatusRequest(ApiUrls.buildUrl("/api/v2/wardrobes/%s/sharings/%s", wardrobeId, shareId))
            .putParam("status", "finished")
            .putParam("platform", platform)
            .setStringCallback { response ->
                parseShareResultMessage(callback, response)
            }
            .setErrorCallback { code, msg ->
                handleShareStatusError(errorCallback, code, msg)
            }
            .send()
    }

    /**
     * Entry of the link chain: download-times request, then storage permission, then
     * shareImageFlow. Each step runs only if the one before succeeded, and an empty imageUrl stops
     * the chain before any request.
     */
    override fun shareLink(activity: Activity, wardrobeId: String, shareId: String, imageUrl: String?) {
        if (imageUrl.isNullOrEmpty()) {
            return
        }
        fetchDownloadTimes(wardrobeId) {
            requestStoragePermission(activity, wardrobeId, shareId, imageUrl)
        }
    }

    /**
     * Passes registerGame the write-storage permission, a listener that asks the user, and a
     * provider that continues the share.
     */
    private fun requestStoragePermission(activity: Activity, wardrobeId: String, shareId: String, imageUrl: String) {
        ServiceLocator.getService(GameRegistry::class.java).registerGame(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            object : EventListener {
                override fun onEventReceived(result: ConfirmResult) {
                    // Confirming resolves the ConfirmResult with true; declining shows the denied
                    // toast and rejects it with null.
                    DialogHelper.createConfirmDialog(
                        activity, StringRes.storagePermissionTitle, StringRes.storagePermissionContent,
                        { result.resolve(true) },
                        {
                            ToastUtils.showIconToastRes(StringRes.storagePermissionDenied)
                            result.reject(null)
                        }
                    ).withCancelable(false).show()
                }
            },
            object : RoomHandlerProvider {
                override fun bindRoomHandler(roomService: RoomController) {
                    // Continues to image saving only if the room controller reports ready;
                    // otherwise it shows the same denied toast as a declined dialog.
                    if (roomService.isReady()) {
                        shareImageFlow(activity, wardrobeId, shareId, imageUrl)
                    } else {
                        ToastUtils.showIconToastRes(StringRes.storagePermissionDenied)
                    }
                }
            },
            activity
        )
    }

    /**
     * GETs the wardrobe's sharing config. Success forwards the AwardConfig, and errors are logged
     * then forwarded, the same way as in getShareStatus.
     */
    override fun getWardrobeShareConfig(wardrobeId: String, callback: SimpleHttp.ResponseCallback<AwardConfig>?, errorCallback: SimpleHttp.ErrorCallback?) {
        ShareConfigRequest(ApiUrls.buildUrl("/api/v2/wardrobes/%s/sharing_configs", wardrobeId))
            .setSuccessCallback { response ->
                deliverShareConfig(callback, response)
            }
            .setErrorCallback { code, msg ->
                handleShareConfigError(errorCallback, code, msg)
            }
            .send()
    }

    override fun onRegister() {
        super.onRegister()
    }

    override fun onUnregister() {
        super.onUnregister()
    }


    /**
     * The response body is unused; success only lets the chain go on to the permission step. On
     * error the server msg is shown as a toast and the runnable never runs.
     */
    private fun fetchDownloadTimes(wardrobeId: String, runnable: Runnable) {
        DownloadTimesRequest(ApiUrls.buildUrl("/api/v2/wardrobes/%s/download_times", wardrobeId))
            .setSuccessCallback {
                runnable.run()
            }
            .setErrorCallback { code, msg ->
                onDownloadTimesError(code, msg)
            }
            .send()
    }

    private fun deliverShareInfo(callback: SimpleHttp.ResponseCallback<ItemInfo>?, response: ItemInfo) {
        callback?.onSuccess(response)
    }

    private fun handleShareInfoError(callback: SimpleHttp.ErrorCallback?, code: Int, msg: String) {
        Logger.warn(TAG, "get share info failed, code $code, msg $msg")
        callback?.onError(code, msg)
    }

    private fun onDownloadTimesError(code: Int, msg: String) {
        Logger.warn(TAG, "get download times failed, code $code, msg $msg")
        ToastUtils.showIconToast(msg)
    }

    /**
     * A response that is not JSON or has no msg leaves shareMessage null, so the callback receives
     * an empty string instead of an error.
     */
    private fun parseShareResultMessage(callback: SimpleHttp.ResponseCallback<String>?, response: String) {
        var shareMessage: String? = null
        try {
            val json = JSONObject(response)
            // The null fallback makes a missing key yield null rather than a default string.
            shareMessage = json.optString("msg", null)
        } catch (ignored: Exception) {

        }
        // Copied to a val so the posted lambda captures a fixed value instead of the var.
        val message = shareMessage
        // Posted so the callback always runs on CGApp.getHandler(), whatever thread the string callback
        // came on.
        CGApp.getHandler().post {
            invokeSuccessCallback(callback, message)
        }
    }

    private fun invokeSuccessCallback(callback: SimpleHttp.ResponseCallback<String>?, message: String?) {
        callback?.onSuccess(message ?: "")
    }

    private fun handleShareStatusError(callback: SimpleHttp.ErrorCallback?, code: Int, msg: String) {
        Logger.warn(TAG, "report wardrobe share failed, code $code, msg $msg")
        callback?.onError(code, msg)
    }

    /**
     * Blocks the calling thread for up to 30 seconds, so it must run off the main thread, as
     * saveImage arranges. Returns the PNG path, or null.
     */
    private fun createShareImageSync(context: Context, wardrobeId: String, shareId: String): String? {

        val latch = CountDownLatch(1)
        val shareView = WardrobeShareContentView(context)

        var loadSuccess = false
        // Set before loadShareContent so that no load result can be missed, even one reported
        // immediately.
        shareView.setLoadListener { success ->
            loadSuccess = success
            latch.countDown()
        }

        // UNSPECIFIED in both directions lets the view report its own preferred size, which
        // becomes the bitmap size. The layout call then gives the view those bounds at the origin,
        // so draw can render it off-screen.
        shareView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        shareView.layout(0, 0, shareView.measuredWidth, shareView.measuredHeight)


        shareView.loadShareContent(wardrobeId, shareId)

        // The return value is ignored: on timeout loadSuccess is still false, so the method
        // returns null just as for a failed load.
        latch.await(30, TimeUnit.SECONDS)


        if (!loadSuccess) {
            Logger.info(TAG, "image load fail")
            return null
        }


        // ARGB_8888 takes 4 bytes per pixel, e.g. a 1080x1920 view needs about 8.3 MB.
        val bitmap = Bitmap.createBitmap(
            shareView.measuredWidth,
            shareView.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        shareView.draw(canvas)

        // The timestamp in the name gives each call its own temp file under the wardrobe temp dir.
        val file = File(getWardrobeDir(), "ncg_image_tmp_${System.currentTimeMillis()}.png")
        if (ImageUtils.saveBitmap(bitmap, file.absolutePath, Bitmap.CompressFormat.PNG)) {
            return file.absolutePath
        }
        return null
    }

    /**
     * Created on demand under StorageUtil's temp dir.
     */
    private fun getWardrobeDir(): File {
        val dir = File(StorageUtil.getTempDir(true), "wardrobe")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    private fun handleShareConfigError(callback: SimpleHttp.ErrorCallback?, code: Int, msg: String) {
        Logger.warn(TAG, "get share config failed, code $code, msg $msg")
        callback?.onError(code, msg)
    }

    private fun deliverShareConfig(callback: SimpleHttp.ResponseCallback<AwardConfig>?, response: AwardConfig) {
        callback?.onSuccess(response)
    }

    /**
     * Fire-and-forget: the response is discarded and a failure is only logged, so the user sees no
     * error for this report.
     */
    private fun reportDownloadTimes(wardrobeId: String) {
        ReportDownloadTimesRequest(ApiUrls.buildUrl("/api/v2/wardrobes/%s/download_times", wardrobeId))
            .setSuccessCallback { response ->
                ignoreResponse(response)
            }
            .setErrorCallback { code, msg ->
                onReportDownloadTimesError(code, msg)
            }
            .send()
    }

    private fun ignoreResponse(response: WardrobeCreateImageResp) {
        // no-op
    }

    private fun onReportDownloadTimesError(code: Int, msg: String) {
        Logger.warn(TAG, "report download times failed, code $code, msg $msg")
    }

    /**
     * Runs from saveImage's callback. A null or empty path, meaning the image was not produced,
     * ends with the failure toast.
     */
    private fun saveAndNotifyShareImage(activity: Activity, wardrobeId: String, imagePath: String?) {
        if (imagePath.isNullOrEmpty()) {
            ToastUtils.showIconToastRes(StringRes.saveImageFailed)
        } else {
            val sourceFile = File(imagePath)
            // The extension comes from the MIME subtype of the temp file, falling back to png, and
            // the timestamped name keeps album copies apart.
            val extension = ImageUtils.getMimeSubtype(imagePath) ?: "png"
            val fileName = "ncg_image_" + System.currentTimeMillis() + "." + extension
            val saveFile = File(StorageUtil.getAlbumDir(true), fileName)
            // The file copy runs on an IO thread; its result comes back through
            // MainThreadCallback, where the broadcast and toasts are sent.
            ThreadPool.instance.submitIo({
                return@submitIo copyImageFile(sourceFile, saveFile)
            }, object : ThreadPool.MainThreadCallback<Boolean?> {
                override fun onResult(result: Boolean?) {
                    // A null result counts as failure, the same as false.
                    if (result == true) {
                        try {
                            // The media-scan broadcast asks the system to index the new file so it
                            // shows up in the gallery.
                            activity.sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(saveFile)
                                )
                            )
                            ToastUtils.showErrorToastRes(StringRes.saveImageSuccess)
                        } catch (e: Exception) {
                            Logger.error(TAG, e)
                        }
                        // This sits outside the try, so the download is reported even if the
                        // broadcast or toast threw.
                        reportDownloadTimes(wardrobeId)
                    } else {
                        ToastUtils.showIconToastRes(StringRes.saveImageFailed)
                    }
                }
            })
        }
    }

    private fun copyImageFile(sourceFile: File, destFile: File): Boolean {
        return try {
            // overwrite=true replaces an existing destination. Any exception, e.g. a missing
            // source or no write access, is logged and returned as false.
            sourceFile.copyTo(destFile, true)
            true
        } catch (e: Exception) {
            Logger.error(TAG, e)
            false
        }
    }


    /**
     * Last step of shareLink: saveImage renders the image, then saveAndNotifyShareImage copies it
     * to the album and reports the download for wardrobeId.
     */
    private fun shareImageFlow(activity: Activity, wardrobeId: String, shareId: String, imageUrl: String) {
        saveImage(activity, shareId, imageUrl) { path ->
            saveAndNotifyShareImage(activity, wardrobeId, path)
        }
    }

}
