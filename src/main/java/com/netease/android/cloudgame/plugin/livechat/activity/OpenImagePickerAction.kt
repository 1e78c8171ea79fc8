/*
 * Records a "photos" report first, then asks the image service to open its gallery with preview
 * off, limited to common mime types. The pick result comes back to the activity under its
 * pickImageRequest code.
 */
package com.netease.android.cloudgame.plugin.livechat.activity

import android.content.Intent
import app.report.ReportServiceHolder
import app.res2.ServiceLocator
import com.netease.android.cloudgame.plugin.export.interfaces.IViewImageService

internal class OpenImagePickerAction(private val activity: GroupDetailActivity) : () -> Unit {

    override fun invoke() {
        ReportServiceHolder.get().personalReport("photos")

        val viewImageService = ServiceLocator.getService("image", IViewImageService::class.java)
        val extra = Intent()
        extra.putExtra("GO_TO_PREVIEW", false)
        viewImageService.startImageGallery(
            activity,
            extra,
            activity.pickImageRequest,
            IViewImageService.mimeTypes.getCommonMimeTypes()
        )
    }
}
