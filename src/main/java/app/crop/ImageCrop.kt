package app.crop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.yalantis.ucrop.UCrop

/**
 * A crop request: uCrop's input and output uris, aspect ratio, maximum size and options, as uCrop's
 * intent extras, started on the crop screen the caller names (uCrop's own UCropActivity needs the old
 * support library, so UCrop's builder, which always names it, is not used).
 */
class ImageCrop private constructor(source: Uri, destination: Uri) {

    /** uCrop's crop options. */
    class Options : UCrop.Options()

    private val extras = Bundle().apply {
        putParcelable(UCrop.EXTRA_INPUT_URI, source)
        putParcelable(UCrop.EXTRA_OUTPUT_URI, destination)
    }

    fun withOptions(options: Options) = apply { extras.putAll(options.optionBundle) }

    fun withAspectRatio(x: Float, y: Float) = apply {
        extras.putFloat(UCrop.EXTRA_ASPECT_RATIO_X, x)
        extras.putFloat(UCrop.EXTRA_ASPECT_RATIO_Y, y)
    }

    fun withMaxResultSize(width: Int, height: Int) = apply {
        extras.putInt(UCrop.EXTRA_MAX_SIZE_X, width)
        extras.putInt(UCrop.EXTRA_MAX_SIZE_Y, height)
    }

    fun start(activity: Activity, cropActivity: Class<out Activity>, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, cropActivity).putExtras(extras), requestCode)
    }

    companion object {
        @JvmStatic
        fun of(source: Uri, destination: Uri) = ImageCrop(source, destination)

        /** The cropped picture's uri in a crop screen's result, or null. */
        @JvmStatic
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)
    }
}
