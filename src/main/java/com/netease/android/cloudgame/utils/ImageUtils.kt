/*
 * Compresses, rotates and circle-crops image files given by path, and writes the results into temp
 * or cache folders. Each pipeline first decodes only the bounds to learn size and MIME type. It
 * then picks a sample size, decodes the pixels with the same options and writes the bitmap through
 * a stream. The async wrappers do this work on IO threads and deliver the result on the main
 * thread, through a coroutine or through MainThreadCallback. Smaller helpers read EXIF rotation,
 * the MIME subtype, the image size and file extensions, and save or convert bitmaps.
 */
package com.netease.android.cloudgame.utils

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.util.Size
import android.webkit.MimeTypeMap
import logging.Logger
import app.threadpool.ThreadPool
import com.netease.android.cloudgame.application.CGApp
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.ceil
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ImageUtils {

    private const val TAG = "ImageUtils"

    /**
     * - `source` 原图文件路径
     * - `longerLimit` 长边压缩阈值
     * - `quality` 输出质量 0~100
     * - `done` 压缩结束回调，回传类型-[File]
     * - `debug` 调试状态
     */
    fun autoCompress(
        source: String,
        longerLimit: Int = 2 * 1080,
        quality: Int = 90,
        done: (File?) -> Unit,
        debug: Boolean = CGApp.appInfo.isDebug
    ) {
        // GlobalScope ties the job to no caller lifecycle, so it runs to the end even if the
        // caller goes away; withContext moves the decode off the main thread, and done then runs
        // back on Main with the file or null.
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                compressImage(source, longerLimit, quality, debug)
            }.let {
                done(it)
            }
        }
    }


    /**
     * - `source` 原图文件路径
     * - `longerLimit` 长边压缩阈值
     * - `quality` 输出质量 0~100
     * - `done` 压缩结束回调，回传类型-[File]
     */
    fun autoCompressWithoutDebug(
        source: String,
        longerLimit: Int,
        quality: Int,
        done: (File?) -> Unit
    ) {
        // No debug argument is passed, so autoCompress uses its default from
        // CGApp.appInfo.isDebug.
        autoCompress(source, longerLimit, quality, done)
    }

    /**
     * - `source` 原图文件路径
     * - `longerLimit` 长边压缩阈值
     * - `quality` 输出质量 0~100
     */
    fun compressImage(
        source: String?, longerLimit: Int = 2 * 1080, quality: Int = 90, debug: Boolean = false
    ): File? {
        if (source.isNullOrEmpty()) {
            return null
        }

        // 原始文件
        val sourceFile = File(source)

        // A bounds-only decode fills outWidth, outHeight and outMimeType without allocating
        // pixels; the same Options object is reused below for the real decode.
        val op = BitmapFactory.Options()
        op.inJustDecodeBounds = true
        BitmapFactory.decodeFile(source, op)
        var width = op.outWidth
        var height = op.outHeight
        val mime = op.outMimeType

        // HEIF is accepted only on API 28 (P) and above; on older devices it falls through to the
        // null return below.
        val isHeif = mime?.contains("heif", ignoreCase = true) == true
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

        // Matching is by substring of the MIME type, so "image/jpeg" matches "jpeg".
        val isKnownFormat = listOf(
            "jpg",
            "jpeg",
            "png",
            "bmp"
        ).find { mime?.contains(it, ignoreCase = true) == true } != null

        val isVanillaOrGif = mime?.contains("webp", ignoreCase = true) == true
                || mime?.contains("gif", ignoreCase = true) == true
        // WebP and GIF sources are returned as they are, with no output file written.
        if (isVanillaOrGif) {
            return sourceFile
        }

        // Any other type returns null, and so does a null MIME type from a failed bounds decode.
        if (!isKnownFormat && !isHeif) {
            return null
        }

        // 等比缩放
        var inSampleSize = 1
        // Halves both sides until neither exceeds the limit, so the sample size is a power of two;
        // for example 4000x3000 with 2160 stops at 2000x1500 with inSampleSize 2.
        while (width > longerLimit || height > longerLimit) {
            width /= 2
            height /= 2
            inSampleSize *= 2
        }

        // 调整输出方向
        val rotation = getExifRotation(source)

        // Must be reset, or the second decode would again return no pixels.
        op.inJustDecodeBounds = false
        op.inSampleSize = inSampleSize

        // 目标压缩输出格式
        val isPng = mime?.contains("png", ignoreCase = true) == true

        // 创建压缩文件
        val targetDir: File = StorageUtil.getTempDir(true)
        val nameWithoutExtension = sourceFile.nameWithoutExtension
        // The output name combines the source base name with a hash of its full path, so sources
        // in different folders get separate outputs.
        val pathTag = Integer.toHexString(sourceFile.absolutePath.hashCode())
        // Calls on the same source path map to the same name, so the old output is deleted and
        // replaced.
        val targetFile =
            File(targetDir, "${nameWithoutExtension}_$pathTag.${if (isPng) "png" else "jpg"}").apply {
                // 每次存储都覆盖上次文件
                if (exists()) {
                    delete()
                }
            }

        // 执行压缩操作
        var bos: BufferedOutputStream? = null
        try {
            // bos is stored in the outer variable so the finally block can close it even if
            // decoding throws.
            BufferedOutputStream(FileOutputStream(targetFile)).let {
                bos = it
            }
            // If the decode returns null, the member calls on it throw, and the catch returns the
            // source file.
            BitmapFactory.decodeFile(source, op).let {
                val output = if (rotation == 0) {
                    it
                } else {
                    val outWidth = it.width
                    val outHeight = it.height
                    val matrix = Matrix()
                    matrix.postRotate(rotation.toFloat())
                    // The matrix copy turns the pixels; for 90 or 270 degrees, width and height
                    // swap in the result.
                    Bitmap.createBitmap(it, 0, 0, outWidth, outHeight, matrix, true)
                }
                // The decoded bitmap is recycled only when a rotated copy replaced it; with
                // rotation 0 both names refer to one bitmap.
                if (output != it) {
                    it.recycle()
                }
                output
            }.also {
                // The PNG format ignores the quality value; it only affects the JPEG output.
                it.compress(
                    if (isPng) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                    quality, bos!!
                )
                it.recycle()
            }

            // Flushing and closing before the debug statistics makes targetFile.length() count
            // every written byte.
            bos!!.flush()
            bos!!.close()

            // 输出压缩后简单的统计数据
            if (debug) {
                // The rate is target over source, for example 250000 / 1000000 gives 0.25.
                val sourceSize = sourceFile.length()
                val targetSize = targetFile.length()
                Logger.d(TAG, "inSampleSize = $inSampleSize, rotation = $rotation")
                Logger.d(
                    TAG,
                    "source file size :$sourceSize bytes, " +
                            "compressed file size :$targetSize bytes, " +
                            "compress rate:${targetSize.toDouble() / sourceSize}"
                )
            }
        } catch (e: Exception) {
            Logger.e(TAG, e)
            // On any failure callers still get a usable file, the unmodified source.
            return sourceFile
        } finally {
            // After a successful close this second close does nothing more; on failure it is the
            // only close.
            closeSilently(bos)
        }
        return targetFile
    }

    /**
     * Takes the top-left square of the shorter side, not the centre; a 200x100 bitmap uses columns
     * 0 to 99. Pixels outside the inscribed circle stay transparent. When the source has no
     * config, the result uses ARGB_8888.
     */
    fun toCircleBitmap(bitmap: Bitmap): Bitmap {
        //圆形图片宽高
        val diameter = min(bitmap.width, bitmap.height)
        val newBitmap = Bitmap.createBitmap(diameter, diameter, bitmap.config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        val radius = 0.5f * diameter
        val src = Rect(0, 0, diameter, diameter)

        val paint = Paint()
        paint.isAntiAlias = true
        // Starts from a fully transparent canvas so the corners outside the circle have no colour.
        canvas.drawARGB(0, 0, 0, 0)
        canvas.drawCircle(radius, radius, radius, paint)
        // SRC_IN is set only after the circle is drawn, so the bitmap draws only where the circle
        // left alpha.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        //画图片
        canvas.drawBitmap(bitmap, src, src, paint)
        return newBitmap
    }

    /**
     * - `source` 原图文件路径
     * - `done` 压缩结束回调，回传类型-[File] 圆形裁剪压缩后的文件
     * - `quality` 输出质量 0~100
     */
    fun circleCropImage(
        source: String?, quality: Int = 90, done: (File) -> Unit
    ) {
        // A null or empty source returns at once, and done is never called.
        if (source.isNullOrEmpty()) {
            return
        }
        // Decode, crop and write all run on the IO dispatcher; only the callback is switched to
        // Main.
        GlobalScope.launch(Dispatchers.IO) {

            // 创建压缩文件
            val sourceFile = File(source)
            val targetDir: File = StorageUtil.getTempDir(true)
            val nameWithoutExtension = sourceFile.nameWithoutExtension
            // The name uses only the base name plus "_circle", so each call for the same base name
            // replaces the last output.
            val targetFile = File(
                targetDir, "$nameWithoutExtension${"_circle"}.${"png"}"
            ).apply {
                // 每次存储都覆盖上次文件
                if (exists()) {
                    delete()
                }
            }

            // 执行压缩操作
            var bos: BufferedOutputStream? = null
            try {
                bos = BufferedOutputStream(FileOutputStream(targetFile))
                // If the decode returns null, output is null too, the compress call throws, the
                // catch prints it and done is not called.
                BitmapFactory.decodeFile(source).also {
                    val output = it?.let { origin -> toCircleBitmap(origin) } ?: it
                    if (output != it) {
                        it.recycle()
                    }
                    // PNG keeps the transparent corners made by the circle mask.
                    output.compress(Bitmap.CompressFormat.PNG, quality, bos)
                    it.recycle()
                }
                bos.flush()
                bos.close()
                // Posted to Main inside the same coroutine scope, so done always runs on the main
                // thread.
                launch(Dispatchers.Main) {
                    done(targetFile)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                closeSilently(bos)
            }
        }
    }

    /**
     * 压缩原有位图文件，存储至指定路径
     * @param source 源文件
     * @param targetPath 目标路径
     * @param maxSizeKb 最大大小 单位kb 小于等于0不处理
     * @param adjustExtension 是否调整后缀名
     * @param preferPng 是否优先PNG
     * @return file类型
     */
    fun compressBitmapToFile(
        source: String?,
        targetPath: String?,
        maxSizeKb: Long = 40,
        adjustExtension: Boolean = true,
        preferPng: Boolean = false
    ): File? {
        // A null return means either bad input or no compression needed; callers can't tell these
        // apart.
        if (source.isNullOrBlank() || targetPath.isNullOrBlank()) {
            return null
        }
        val sourceFile = File(source)
        if (!sourceFile.exists()) {
            return null
        }
        // shl 10 multiplies by 1024, so the default 40 becomes 40960 bytes; a file already at or
        // under that returns null, a maxSizeKb of 0 or less turns the check off, and an empty file
        // goes on to decoding.
        if (sourceFile.length() > 0 && maxSizeKb > 0 && sourceFile.length() <= (maxSizeKb shl 10)) {
            return null
        }
        // 解码指定位图文件
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true     //只解析尺寸
        options.inSampleSize = 1
        BitmapFactory.decodeFile(source, options)
        val width = options.outWidth
        val height = options.outHeight
        //数据源不合法
        if (width <= 0 || height <= 0) {
            Logger.d(TAG, "invalid size,width:$width height:$height")
            return null
        }
        options.inJustDecodeBounds = false     //这里一定要将其设置回false

        // The decoder uses powers of two, so a computed 3 behaves like 2.
        val inSampleSize = calculateInSampleSize(width, height)
        options.inSampleSize = inSampleSize

        var outStream: ByteArrayOutputStream? = null
        var targetOutStream: FileOutputStream? = null
        try {
            val bitmap = BitmapFactory.decodeFile(source, options)
            outStream = ByteArrayOutputStream()
            // PNG is chosen only when asked for and the MIME type is exactly "image/png";
            // everything else becomes JPEG.
            val format =
                // PNG：无损图片 支持alpha通道
                if (preferPng && options.outMimeType == "image/png") {
                    Bitmap.CompressFormat.PNG
                } else {
                    Bitmap.CompressFormat.JPEG
                }

            var newTargetPath = targetPath
            if (adjustExtension) {
                val extension = if (format == Bitmap.CompressFormat.PNG) {
                    ".png"
                } else {
                    ".jpg"
                }
                // 修改文件扩展名
                val indexOfLastDot = targetPath.lastIndexOf('.')
                // Replaces the last extension, so "/a/b.jpeg" becomes "/a/b.jpg", and a path with
                // no dot gets the extension appended.
                newTargetPath = if (indexOfLastDot == -1) {
                    "$targetPath$extension"
                } else {
                    targetPath.substring(0, indexOfLastDot) + extension
                }
            }
            // 压缩指定位图文件
            bitmap.compress(format, 50, outStream)
            bitmap.recycle()
            val targetFile = File(newTargetPath)
            targetOutStream = FileOutputStream(targetFile)
            targetOutStream.write(outStream.toByteArray())
            // The finally block still closes both streams after this return.
            return targetFile
        } catch (e: Exception) {
            Logger.e(TAG, e)
        } finally {
            closeSilently(outStream)
            closeSilently(targetOutStream)
        }
        // Reached only when the try block threw.
        return null
    }

    /**
     * 指定图片压缩到应用缓存目录
     * @param callback file类型
     * @param source 源文件路径
     * @param prefix 指定文件名称前缀
     */
    fun compressAsync(
        source: String?,
        callback: ThreadPool.Callback<File?>?,
        prefix: String = ""
    ) {
        // An invalid source reports null at once on the caller's thread, without going through
        // MainThreadCallback.
        if (source.isNullOrBlank() || !File(source).exists()) {
            callback?.onResult(null)
            return
        }
        // Compression runs on the IO pool; MainThreadCallback posts its result to the main
        // handler.
        ThreadPool.instance.submitIo(
            { compressToCacheDir(prefix, source) }, MainThreadCallback(callback)
        )
    }

    /**
     * 压缩源图片到应用缓存目录
     * @param prefix 指定文件名称前缀
     * @param source 源文件路径
     * @return file类型
     */
    private fun compressToCacheDir(prefix: String, source: String): File? {
        try {
            // Prefers external cache storage and falls back to internal cache when it is
            // unavailable.
            var dir = CGApp.getApplication().externalCacheDir
            if (dir == null) {
                dir = CGApp.getApplication().cacheDir
            }
            if (dir != null) {
                val compressDir = File(dir, "compress")
                if (!compressDir.exists()) {
                    compressDir.mkdirs()
                }
                val extension = MimeTypeHelper.getExtension(source)
                // The current time in milliseconds keeps each name unique.
                val name = prefix + (extension ?: "") + "_" + System.currentTimeMillis() + ".jpg"
                // With the default 40 KB limit, sources at or under that size come back as null.
                return compressBitmapToFile(
                    source, compressDir.absolutePath + File.separator + name
                )
            }
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }
        return null
    }

    /**
     * 计算图片缩放尺寸比例
     * - `width` 原始图片宽度
     * - `height` 原始图片高度
     */
    private fun calculateInSampleSize(width: Int, height: Int): Int {
        // Odd sizes are rounded up to even, so 1081 becomes 1082.
        var realityWidth = if (width % 2 == 1) {
            width + 1
        } else {
            width
        }

        val realityHeight = if (height % 2 == 1) {
            height + 1
        } else {
            height
        }
        // scale is short side over long side and falls in (0, 1].
        val maxLength = if (realityHeight > realityWidth) realityHeight else realityWidth
        val minLength = if (realityHeight > realityWidth) realityWidth else realityHeight
        val scale = minLength.toFloat() / maxLength

        // Near-square images (ratio above 9:16) use fixed bands; 4000x3000 gives scale 0.75 and
        // inSampleSize 2. A long side of exactly 4990 fits no range and takes 4990 / 1280 = 3.
        val inSampleSize = if (scale <= 1 && scale > 0.5625) {
            when {
                maxLength < 1664 -> 1
                maxLength < 4990 -> 2
                maxLength in 4991..10239 -> 4
                else -> maxLength / 1280
            }
        } else if (scale <= 0.5625 && scale > 0.5) {
            // For ratios in (0.5, 0.5625], 1920x1080 gives 1920 / 1280 = 1, and results under 1
            // are raised to 1.
            if (maxLength / 1280 == 0) 1 else maxLength / 1280
        } else {
            // This equals ceil(shortSide / 1280); 3000x10000 gives scale 0.3, 10000 / 4266.7 =
            // 2.34, so 3.
            ceil(
                maxLength / (1280.0 / scale)
            ).toInt()
        }
        return inSampleSize
    }

    /**
     * drawable 转换为 bitmap
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap? {
        // Returns the drawable's own bitmap, not a copy, so recycling it also affects the
        // drawable.
        return if (drawable is BitmapDrawable && drawable.bitmap != null) {
            drawable.bitmap
        } else if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            null
        } else {
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // The bounds fill the whole canvas so the drawable is drawn at its intrinsic size.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        }
    }

    // 生成指定宽高的缩略图链接
    fun buildThumbnailUrl(url: String?, width: Int, height: Int): String {
        // For example width 200 and height 100 append "?fop=imageView/2/w/200/h/100"; a null or
        // empty url gives an empty string.
        return if (url.isNullOrEmpty()) "" else "$url?fop=imageView/2/w/$width/h/$height"
    }

    // 从链接中或 Uri 获取文件后缀
    fun getFileExtension(context: Context?, uri: Uri): String? {
        // Content URIs get their extension from the resolver's MIME type; any other scheme parses
        // it from the path. A null scheme or context gives null.
        val extension = if (uri.scheme != null && context != null) {
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(context.contentResolver.getType(uri))
            } else {
                MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path)).toString())
            }
        } else {
            null
        }
        return extension?.lowercase()
    }

    // 解析图片格式
    fun getMimeSubtype(path: String?): String? {
        if (path.isNullOrEmpty()) {
            return null
        }
        try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true //只解析尺寸
            BitmapFactory.decodeFile(path, options)
            // Takes the part after the slash and lowercases it, so "image/JPEG" gives "jpeg"; an
            // empty MIME type gives null.
            val mimeType = options?.outMimeType ?: ""
            if (mimeType.isNotEmpty()) {
                with(mimeType.indexOf("/")) {
                    return (if (this > -1) {
                        mimeType.substring(this + 1)
                    } else {
                        mimeType
                    }).lowercase()
                }
            }
        } catch (e: Exception) {
            Logger.e(e)
        }
        return null
    }

    /**
     * 获取图片的Exif旋转角度
     */
    fun getExifRotation(path: String?): Int {
        if (path.isNullOrEmpty()) {
            return 0
        }
        try {
            // Only the three rotations map to degrees; mirrored and missing orientations give 0,
            // and read errors also give 0.
            val orientation = ExifInterface(path).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )
            return when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            Logger.e(e)
        }
        return 0
    }

    /**
     * 获取图片尺寸
     */
    fun getImageSize(path: String?): Size {
        if (path.isNullOrEmpty()) {
            return Size(0, 0)
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true //只解析尺寸
        BitmapFactory.decodeFile(path, options)
        // If the bounds decode fails, the sizes are left as reported by the decoder, typically -1.
        return Size(options.outWidth, options.outHeight)
    }

    /**
     * Null is ignored, and only IOException is caught and printed.
     */
    private fun closeSilently(closeable: Closeable?) {
        closeable?.apply {
            try {
                close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 保存Bitmap到指定路径
     */
    fun saveBitmap(
        bitmap: Bitmap?,
        path: String?,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        quality: Int = 100
    ): Boolean {
        // A recycled bitmap can't be compressed, so it is rejected before any file is created.
        if (bitmap == null || bitmap.isRecycled || path.isNullOrBlank()) {
            return false
        }
        val file = File(path)
        var result = false
        var bos: BufferedOutputStream? = null
        try {
            bos = BufferedOutputStream(FileOutputStream(file))
            // The result is what compress reports; closing the buffered stream in finally flushes
            // the remaining bytes.
            result = bitmap.compress(format, quality, bos)
        } catch (e: Exception) {
            Logger.e(TAG, e)
        } finally {
            closeSilently(bos)
        }
        return result
    }
}
