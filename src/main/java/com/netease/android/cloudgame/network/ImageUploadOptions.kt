package com.netease.android.cloudgame.network

/**
 * How the file storage should serve an uploaded image: scaled to fit a box (cropped to fill it
 * with crop), and at a JPEG quality. [applyTo] adds these to the image's URL as
 * "?fop=imageView/2/w/<w>/h/<h>[/crop]/q/<q>", the form ImageUtils.buildThumbnailUrl starts.
 */
class ImageUploadOptions {
    private var width = 0
    private var height = 0
    private var crop = false
    private var quality = 0

    fun resize(width: Int, height: Int, crop: Boolean): ImageUploadOptions {
        this.width = width
        this.height = height
        this.crop = crop
        return this
    }

    /** A 200 px list thumbnail. */
    fun thumbnail(): ImageUploadOptions = resize(200, 200, false)

    @JvmOverloads
    fun quality(quality: Int = 75): ImageUploadOptions {
        this.quality = quality
        return this
    }

    fun applyTo(url: String): String {
        if (url.isEmpty() || (width <= 0 && quality <= 0)) return url
        val op = StringBuilder("imageView/2")
        if (width > 0) op.append("/w/").append(width).append("/h/").append(height)
        if (crop) op.append("/crop")
        if (quality > 0) op.append("/q/").append(quality)
        return url + (if (url.contains('?')) "&" else "?") + "fop=" + op
    }
}
