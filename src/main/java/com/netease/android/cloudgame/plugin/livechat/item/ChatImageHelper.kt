/*
 * Binds chat image attachments to an ImageView and sizes that view. bindThumb picks the first
 * available source among the local thumbnail, remote thumbnail, local image and remote image.
 * Remote sources are first downloaded to the attachment's save path and then shown, or replaced by
 * a failure drawable. resizeView sets the view's layout size so that its longer side equals
 * thumbSize.
 */
package com.netease.android.cloudgame.plugin.livechat.item

import android.widget.FrameLayout
import android.widget.ImageView
import com.netease.android.cloudgame.image.ImageLoader
import com.netease.android.cloudgame.plugin.livechat.LiveChatDrawables
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.getDrawable2
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import java.io.File

object ChatImageHelper {

    /**
     * Box side in pixels for thumbnails. It is computed from 136dp when the object is first
     * initialized.
     */
    private val thumbSize = dpToPx(136)

    @JvmStatic
    fun bindThumb(v: ImageView, imageAttachment: ImageAttachment) {
        loadThumb(v, imageAttachment)
    }

    @JvmStatic
    fun resizeView(v: ImageView, width: Int, height: Int) {
        setAspectLayout(v, width, height)
    }

    // Tries the local thumbnail, the remote thumbnail, the local image and the remote image in turn.
    private fun loadThumb(v: ImageView, imageAttachment: ImageAttachment) {
        // Only the first non-empty source is used. If all four are null or empty, the view keeps
        // whatever it showed before.
        if (!imageAttachment.thumbPath.isNullOrEmpty()) {
            ImageLoader.glideLoader.displayUrl(v.context, v, imageAttachment.thumbPath)
        } else if (!imageAttachment.thumbUrl.isNullOrEmpty()) {
            // Downloads to thumbPathForSave and displays the file in the callback. A null file is
            // treated as a failed download.
            ImageLoader.fileLoader.download(
                imageAttachment.thumbUrl,
                imageAttachment.thumbPathForSave
            ) { file: File? -> showThumbFile(v, file) }
        } else if (!imageAttachment.path.isNullOrEmpty()) {
            ImageLoader.glideLoader.displayUrl(v.context, v, imageAttachment.path)
        } else if (!imageAttachment.url.isNullOrEmpty()) {
            ImageLoader.fileLoader.download(
                imageAttachment.url,
                imageAttachment.pathForSave
            ) { file: File? -> showImageFile(v, file) }
        }
    }

    /**
     * Shows the downloaded file by its absolute path, or shows the load-failed drawable when the
     * file is null.
     */
    private fun showThumbFile(v: ImageView, file: File?) {
        if (file != null) {
            ImageLoader.glideLoader.displayUrl(v.context, v, file.absolutePath)
        } else {
            v.setImageDrawable(getDrawable2(LiveChatDrawables.imageLoadFailed))
        }
    }

    /**
     * Behaves the same as showThumbFile, but serves the downloaded full image.
     */
    private fun showImageFile(v: ImageView, file: File?) {
        if (file != null) {
            ImageLoader.glideLoader.displayUrl(v.context, v, file.absolutePath)
        } else {
            v.setImageDrawable(getDrawable2(LiveChatDrawables.imageLoadFailed))
        }
    }

    // Fits the longer side to thumbSize and keeps the aspect ratio.
    private fun setAspectLayout(v: ImageView, width: Int, height: Int) {
        val w: Int
        val h: Int
        // Missing or invalid dimensions fall back to a square of thumbSize by thumbSize.
        if (width <= 0 || height <= 0) {
            w = thumbSize
            h = w
        } else {
            // Equal sides take the else branch and give a square. Example with thumbSize 300: a
            // 400x200 image gives w=300 and h=150.
            if (width > height) {
                w = thumbSize
                // The float math keeps the ratio from truncating to 0 before it is scaled. Only
                // the final value is cut to an Int.
                h = (height * 1f / width * w).toInt()
            } else {
                h = thumbSize
                w = (width * 1f / height * h).toInt()
            }
        }
        // The cast throws ClassCastException unless the view's layout params are
        // FrameLayout.LayoutParams.
        val layoutParams = v.layoutParams as FrameLayout.LayoutParams
        layoutParams.width = w
        layoutParams.height = h
        // Assigning the params back makes the view request a new layout with the new size.
        v.layoutParams = layoutParams
    }
}
