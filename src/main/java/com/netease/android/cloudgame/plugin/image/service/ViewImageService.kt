/*
 * Saves images to the shared picture folder, opens the image picker, viewer and square cropper,
 * and reads image buckets and image lists from MediaStore. The save and picker flows each pass
 * three things to GameRegistry.registerGame: a storage permission name, an EventListener that
 * shows an explanation dialog and settles a ConfirmResult, and a RoomHandlerProvider whose
 * bindRoomHandler acts only when controller.isReady() is true. Saving copies the file on an IO
 * thread, then SaveResultCallback runs on the main thread with the outcome. The two MediaStore
 * queries log any exception and return whatever rows were collected before it.
 */
package com.netease.android.cloudgame.plugin.image.service

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import app.contract.EventListener
import app.contract.GameRegistry
import app.contract.RoomController
import app.contract.RoomHandlerProvider
import app.crop.ImageCrop
import app.activityresult.ApplicationHolder
import app.image.R
import logging.Logger
import router.Router
import app.res2.ServiceLocator
import app.threadpool.ThreadPool
import app.toast.ToastUtils
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.plugin.export.data.ImageBucket
import com.netease.android.cloudgame.plugin.export.data.ImageInfo
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService
import com.netease.android.cloudgame.plugin.image.crop.CustomCropActivity
import com.netease.android.cloudgame.utils.ImageUtils
import com.netease.android.cloudgame.utils.ConfirmResult
import com.netease.android.cloudgame.utils.StorageUtil
import com.netease.android.cloudgame.utils.ViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.LinkedList

class ViewImageService : IViewImageService {

    private val TAG = "ViewImageService"

    /**
     * Although named previewImage, this only starts the save flow: WritePermissionRequest explains
     * the write permission and SaveImageAction does the copy; the activity passed last may be null
     * if the context has none.
     */
    override fun previewImage(context: Context, info: ImageInfo) {
        Logger.i(TAG, "save image $info to system gallery")
        val game = ServiceLocator.get(GameRegistry::class.java)
        game.registerGame(Manifest.permission.WRITE_EXTERNAL_STORAGE, WritePermissionRequest(context),
                SaveImageAction(info, this, context), ViewUtils.getActivity(context))
    }

    /**
     * Receives the IO copy result on the main thread; a null result counts as a failure, the same
     * as false.
     */
    private class SaveResultCallback(private val context: Context,
                                     private val file: File,
                                     private val service: ViewImageService) : ThreadPool.MainThreadCallback<Boolean?> {
        override fun onResult(result: Boolean?) {
            val saved = result ?: false
            if (saved) {
                try {
                    // The scan broadcast for the file URI is sent only after a successful copy.
                    context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                    ToastUtils.showErrorToastRes(R.string.image_save_success)
                } catch (exception: Exception) {
                    Logger.e(service.TAG, exception)
                }
            } else {
                ToastUtils.showIconToastRes(R.string.image_save_fail)
            }
        }
    }

    /**
     * Saves the image that ImageInfo points to as a new file, and toasts a permission-denied
     * message when the controller is not ready.
     */
    internal class SaveImageAction(private val info: ImageInfo,
                          private val service: ViewImageService,
                          private val context: Context) : RoomHandlerProvider {
        override fun bindRoomHandler(controller: RoomController) {
            if (controller.isReady()) {
                var path = info.path
                // An empty path falls back to originPath; if both are empty, nothing is copied and
                // no toast is shown.
                if (path.isNullOrEmpty()) {
                    path = info.originPath
                }
                if (!TextUtils.isEmpty(path)) {
                    ApplicationHolder.getReportService().user("picture_keep")
                    val srcFile = File(path)
                    // The name carries the current millisecond time, so repeated saves get
                    // distinct names, e.g. ncg_image_<millis>.png when getMimeSubtype returns
                    // "png"; a null subtype gives the .jpg suffix.
                    val filename = "ncg_image_${System.currentTimeMillis()}." + (ImageUtils.getMimeSubtype(path) ?: "jpg")
                    val destFile = File(StorageUtil.getPicDir(true), filename)
                    ThreadPool.instance.submitIo(
                            {
                                try {
                                    // For a plain source file this copies that single file,
                                    // overwriting any file at the destination; any exception is
                                    // logged and reported as false.
                                    srcFile.copyRecursively(destFile, true)
                                    true
                                } catch (e: Exception) {
                                    Logger.e(service.TAG, e)
                                    false
                                }
                            }, SaveResultCallback(context, destFile, service))
                }
            } else {
                ToastUtils.showIconToastRes(R.string.image_write_permission_denied)
            }
        }
    }

    /**
     * The dialog cannot be dismissed, so the event is settled only by the confirm or cancel
     * button.
     */
    internal class ReadPermissionRequest(private val activity: Activity) : EventListener {
        override fun onEventReceived(event: ConfirmResult) {
            DialogHelper.instance.showDialog(activity, R.string.image_read_permission_title, R.string.image_read_permission_content,
                    View.OnClickListener { onConfirmClick(event) }, View.OnClickListener { onCancelClick(event) })
                    .apply { setCancelable(false) }.show()
        }

        private fun onConfirmClick(result: ConfirmResult) {
            result.resolve(true)
        }

        private fun onCancelClick(result: ConfirmResult) {
            ToastUtils.showIconToastRes(R.string.image_read_permission_denied)
            // Cancel rejects the event with a null value. Confirm resolves it.
            result.reject(null)
        }
    }

    internal class WritePermissionRequest(private val context: Context) : EventListener {
        override fun onEventReceived(event: ConfirmResult) {
            // The !! throws if the context does not resolve to an activity.
            val activity = ViewUtils.getActivity(context)!!
            DialogHelper.instance.showDialog(activity, R.string.image_write_permission_title, R.string.image_write_permission_content,
                    View.OnClickListener { onConfirmClick(event) }, View.OnClickListener { onCancelClick(event) })
                    .apply { setCancelable(false) }.show()
        }

        private fun onConfirmClick(result: ConfirmResult) {
            result.resolve(true)
        }

        private fun onCancelClick(result: ConfirmResult) {
            ToastUtils.showIconToastRes(R.string.image_write_permission_denied)
            result.reject(null)
        }
    }

    /**
     * Opens the gallery route for a result, passing the caller's intent extras plus the allowed
     * MIME list.
     */
    internal class OpenGalleryAction(private val activity: Activity,
                                     private val requestCode: Int,
                                     private val intent: Intent?,
                                     private val mimeTypes: Set<IViewImageService.ImageMimeType>) : RoomHandlerProvider {
        override fun bindRoomHandler(controller: RoomController) {
            if (controller.isReady()) {
                Router.getInstance()
                        .build("/image/ImageGalleryActivity")
                        .with(Bundle().apply {
                            intent?.extras?.let { putAll(it) }
                            // Put after putAll, so this list replaces any MIME_TYPE extra that
                            // came with the caller's intent.
                            putStringArrayList("MIME_TYPE", mimeTypes.map { it.mime }.toCollection(ArrayList()))
                        }).navigation(activity, requestCode)
            } else {
                ToastUtils.showIconToastRes(R.string.image_read_permission_denied)
            }
        }
    }

    override fun getImageUriFromIntent(data: Intent?): Uri? {
        // Returns null for a null intent; otherwise reads the crop output URI from it.
        return ImageCrop.getOutput(data ?: return null)
    }

    /**
     * Same permission pattern as the save flow, but for read access; the caller's reqCode is later
     * used for the gallery navigation.
     */
    override fun startImageGallery(activity: Activity, data: Intent?, reqCode: Int, mimeTypes: Set<IViewImageService.ImageMimeType>) {
        val game = ServiceLocator.get(GameRegistry::class.java)
        game.registerGame(Manifest.permission.READ_EXTERNAL_STORAGE, ReadPermissionRequest(activity),
                OpenGalleryAction(activity, reqCode, data, mimeTypes), activity)
    }

    override fun startImageViewer(activity: Activity, images: ArrayList<ImageInfo>, showIndex: Int, playAnimation: Boolean) {
        Router.getInstance()
                .build("/image/ImageViewerActivity")
                .withParcelableArrayList("IMAGE_LIST", images)
                .withBoolean("PLAY_ANIMATION", playAnimation)
                .withInt("SHOW_INDEX", showIndex)
                .navigation(activity)
    }

    override fun startImageCircleCrop(activity: Activity, data: Uri, maxLengthPixel: Int, reqCode: Int) {
        // Runs on the main dispatcher; the launched coroutine is not tied to the activity's
        // lifecycle.
        GlobalScope.launch(Dispatchers.Main) {
            val fmt = ImageUtils.getFileExtension(activity, data)
            // Case-insensitive check: "PNG" or "image/png" give true, and a null extension gives
            // false, so the output is JPEG.
            val isPng = fmt?.endsWith("png", true) == true
            val file = File(StorageUtil.getTempDir(true), "${System.currentTimeMillis()}.${if (isPng) "png" else "jpg"}")
            // Removes any earlier file of the same name so the crop writes to an empty target.
            if (file.exists()) file.delete()
            // run returns this, so option is the configured Options instance; PNG input keeps PNG
            // compression and all other formats use JPEG.
            val option = ImageCrop.Options().run {
                setToolbarColor(Color.parseColor("#CC000000"))
                setFreeStyleCropEnabled(true)
                setHideBottomControls(false)
                setShowCropFrame(false)
                setShowCropGrid(true)
                setStatusBarColor(Color.BLACK)
                setCompressionFormat(if (isPng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG)
                this
            }
            ImageCrop.of(data, Uri.fromFile(file))
                    .withOptions(option)
                    .withAspectRatio(1f, 1f).run {
                        withMaxResultSize(maxLengthPixel, maxLengthPixel)
                                .start(activity, CustomCropActivity::class.java, reqCode)
                    }
        }
    }

    /**
     * Reads one row per image and groups rows by bucket id; the first display name seen for an id
     * is kept, and count grows by one for each row, so three images in one folder add 3. The list
     * order follows the HashMap and is not defined.
     */
    fun getImageBuckets(context: Context): List<ImageBucket> {
        val map = hashMapOf<String, ImageBucket>()
        var cursor: Cursor? = null
        try {
            val resolver = context.contentResolver
            val columns = listOf(MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME).toTypedArray()
            cursor = resolver?.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)
            while (cursor?.moveToNext() == true) {
                val id = cursor.getString(0)
                if (id !in map.keys) {
                    map[id] = ImageBucket(id, cursor.getString(1))
                }
                // Safe to use !! because the key was inserted just above when it was missing.
                map[id]!!.count += 1
            }
        } catch (e: Exception) {
            Logger.e(TAG, e)
        } finally {
            cursor?.close()
        }
        return map.values.toList()
    }

    /**
     * Builds a SQL selection from the MIME set and the optional bucket, with values passed as bind
     * arguments rather than inlined.
     */
    fun queryImages(context: Context, bucket: String?, mimeTypes: Set<IViewImageService.ImageMimeType>): List<ImageInfo> {
        val result = LinkedList<ImageInfo>()
        var cursor: Cursor? = null
        try {
            val selection = StringBuilder()
            val selectionArgs = arrayListOf<String>()

            // ALL outranks the other types: when it is in the set, the single LIKE clause is used
            // and the other types are ignored.
            if (IViewImageService.ImageMimeType.ALL in mimeTypes) {
                selection.append("${MediaStore.Images.Media.MIME_TYPE} LIKE ?")
                selectionArgs.add(IViewImageService.ImageMimeType.ALL.mime)
            } else if (mimeTypes.isNotEmpty()) {
                // For {PNG, JPEG} this yields "(mime_type=? OR mime_type=? OR  1 = 0) " with two
                // arguments; an empty set adds no MIME clause.
                selection.append("(")
                mimeTypes.forEach {
                    selection.append("${MediaStore.Images.Media.MIME_TYPE}=? OR ")
                    selectionArgs.add(it.mime)
                }
                // always-false term closes the trailing OR
                selection.append(" 1 = 0) ")
            }

            // The bucket clause is joined with AND only when a MIME clause exists; when neither
            // applies, the selection is empty and all images are returned.
            if (bucket?.isNotEmpty() == true) {
                if (selection.isNotEmpty()) selection.append(" AND ")
                selection.append("(")
                selection.append("${MediaStore.Images.Media.BUCKET_ID}=?)")
                selectionArgs.add(bucket)
            }
            val resolver = context.contentResolver
            // Both projected columns are DATA, so thumbPath receives the same value as path.
            val columns = listOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATA).toTypedArray()
            // Newest modified images come first.
            cursor = resolver?.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection.toString(), selectionArgs.toTypedArray(), "date_modified DESC")
            while (cursor?.moveToNext() == true) {
                val path = cursor.getString(0)
                // Rows without a file path are skipped, so the result can be shorter than the
                // cursor.
                if (path?.isNotEmpty() == true) {
                    result.add(ImageInfo().also {
                        it.path = path
                        it.thumbPath = cursor.getString(1)
                    })
                }
            }
        } catch (e: Exception) {
            // On error the images already collected are still returned.
            Logger.e(TAG, e)
        } finally {
            cursor?.close()
        }
        return result
    }
}
