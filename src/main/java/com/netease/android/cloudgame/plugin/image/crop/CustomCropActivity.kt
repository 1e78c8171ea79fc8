/*
 * onCreate builds the screen in code: a full-size UCropView with a crop text button pinned at the
 * top end. It copies uCrop's option extras onto the overlay and the image view, then loads the
 * input URI, which also names the output URI. The button runs cropAndSave, which writes the
 * cropped image and finishes with RESULT_OK and the output extras. A missing URI, a load exception
 * or a crop failure each end in finishWithError.
 */
package com.netease.android.cloudgame.plugin.image.crop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.view.CropImageView
import com.yalantis.ucrop.view.UCropView
import logging.Logger

/**
 * The crop screen that ViewImageService.startImageCircleCrop starts through ImageCrop. uCrop's own
 * UCropActivity is built on the old support library, so this screen hosts uCrop's UCropView itself,
 * reads uCrop's extras and answers with uCrop's result extras (read by ImageCrop.getOutput).
 */
class CustomCropActivity : AppCompatActivity() {

    private lateinit var cropView: UCropView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras an empty Bundle stands in, so every option takes its default and the
        // absent input URI ends the screen with an error.
        val extras = intent.extras ?: Bundle()
        cropView = UCropView(this, null)
        val done = TextView(this).apply {
            setText(com.yalantis.ucrop.R.string.ucrop_menu_crop)
            setTextColor(Color.WHITE)
            setBackgroundColor(extras.getInt(UCrop.Options.EXTRA_TOOL_BAR_COLOR, Color.BLACK))
            setPadding(40, 24, 40, 24)
            setOnClickListener { cropAndSave(extras) }
        }
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            addView(cropView)
            addView(done, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        })
        window.statusBarColor = extras.getInt(UCrop.Options.EXTRA_STATUS_BAR_COLOR, Color.BLACK)

        cropView.overlayView.apply {
            setFreestyleCropEnabled(extras.getBoolean(UCrop.Options.EXTRA_FREE_STYLE_CROP, false))
            setShowCropFrame(extras.getBoolean(UCrop.Options.EXTRA_SHOW_CROP_FRAME, true))
            setShowCropGrid(extras.getBoolean(UCrop.Options.EXTRA_SHOW_CROP_GRID, true))
        }
        cropView.cropImageView.apply {
            val x = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
            val y = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
            // Both ratio parts must be positive: x=1, y=1 gives 1.0, a square frame; a missing or
            // zero part keeps the source image's own ratio.
            targetAspectRatio = if (x > 0 && y > 0) x / y else CropImageView.SOURCE_IMAGE_ASPECT_RATIO
            val maxX = extras.getInt(UCrop.EXTRA_MAX_SIZE_X, 0)
            val maxY = extras.getInt(UCrop.EXTRA_MAX_SIZE_Y, 0)
            // The output size limit is applied only when both limits are positive, so one limit
            // alone is ignored.
            if (maxX > 0 && maxY > 0) {
                setMaxResultImageSizeX(maxX)
                setMaxResultImageSizeY(maxY)
            }
        }
        val input = extras.getParcelable<Uri>(UCrop.EXTRA_INPUT_URI)
        val output = extras.getParcelable<Uri>(UCrop.EXTRA_OUTPUT_URI)
        try {
            // A missing URI is thrown here, so it reaches the same catch and error result as a
            // failed image load.
            if (input == null || output == null) throw NullPointerException(getString(com.yalantis.ucrop.R.string.ucrop_error_input_data_is_absent))
            cropView.cropImageView.setImageUri(input, output)
        } catch (e: Exception) {
            finishWithError(e)
        }
    }

    private fun cropAndSave(extras: Bundle) {
        // The format name is matched against the CompressFormat enum names, so "PNG" selects PNG;
        // an absent or unknown name falls back to JPEG.
        val format = extras.getString(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME)
            ?.let { name -> Bitmap.CompressFormat.values().firstOrNull { it.name == name } } ?: Bitmap.CompressFormat.JPEG
        val quality = extras.getInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90)
        cropView.cropImageView.cropAndSaveImage(format, quality, object : BitmapCropCallback {
            override fun onBitmapCropped(resultUri: Uri, imageWidth: Int, imageHeight: Int) {
                setResult(RESULT_OK, Intent()
                    .putExtra(UCrop.EXTRA_OUTPUT_URI, resultUri)
                    .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, cropView.cropImageView.targetAspectRatio)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, imageWidth)
                    .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, imageHeight))
                finish()
            }

            override fun onCropFailure(t: Throwable) {
                finishWithError(t)
            }
        })
    }

    private fun finishWithError(t: Throwable) {
        Logger.e("CustomCropActivity", t)
        // The throwable travels under EXTRA_ERROR with RESULT_ERROR, where uCrop's error reader
        // looks for it.
        setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, t))
        finish()
    }
}
