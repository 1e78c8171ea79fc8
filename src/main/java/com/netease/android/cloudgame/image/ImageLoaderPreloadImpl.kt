package com.netease.android.cloudgame.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.netease.android.cloudgame.application.CGApp

/** Loads images ahead of showing them, or hands the loaded drawable to the caller instead of the view. */
class ImageLoaderPreloadImpl {

    fun preload(url: String) {
        Glide.with(CGApp.getApplication()).load(url).preload()
    }

    /** The load is bound to imageView's lifetime; callback gets the drawable once it is ready. */
    fun load(context: Context, imageView: ImageView, url: String, callback: (Drawable) -> Unit) {
        Glide.with(context).load(url).into(object : CustomViewTarget<ImageView, Drawable>(imageView) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                callback(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
            }

            override fun onResourceCleared(placeholder: Drawable?) {
            }
        })
    }

    fun loadImage(context: Context, imageView: ImageView, url: String, callback: (Drawable) -> Unit) =
        load(context, imageView, url, callback)

    fun loadDrawable(context: Context, imageView: ImageView, url: String, callback: (Drawable) -> Unit) =
        load(context, imageView, url, callback)
}
