package com.netease.android.cloudgame.plugin.wardrobe.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.netease.android.cloudgame.utils.dpToPx

/**
 * The picture a wardrobe image is shared or saved as: its title over the image, at a fixed size,
 * so that it can be drawn to a bitmap off screen. loadShareContent may be called from any thread;
 * the load listener hears on the main thread whether the image came.
 */
class WardrobeShareContentView(context: Context) : LinearLayout(context) {

    private val titleView = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        textSize = 16f
    }
    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    private var loadListener: ((Boolean) -> Unit)? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        val padding = 12.dpToPx()
        setPadding(padding, padding, padding, padding)
        addView(titleView, LayoutParams(IMAGE_WIDTH_DP.dpToPx(), LayoutParams.WRAP_CONTENT))
        addView(imageView, LayoutParams(IMAGE_WIDTH_DP.dpToPx(), IMAGE_HEIGHT_DP.dpToPx()))
    }

    fun setLoadListener(listener: (Boolean) -> Unit) {
        loadListener = listener
    }

    fun loadShareContent(title: String?, imageUrl: String?) {
        Handler(Looper.getMainLooper()).post {
            titleView.text = title ?: ""
            Glide.with(context).asBitmap().load(imageUrl).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    imageView.setImageBitmap(resource)
                    loadListener?.invoke(true)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    loadListener?.invoke(false)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        }
    }

    private companion object {
        const val IMAGE_WIDTH_DP = 300
        const val IMAGE_HEIGHT_DP = 400
    }
}
