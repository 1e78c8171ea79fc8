package com.netease.android.cloudgame.image

/** Told of a request's outcome; returning true means the listener handled it and Glide sets nothing. */
interface ImageLoadListener<T> {
    fun onLoadFailed(e: Exception?, model: Any?): Boolean

    fun onResourceReady(resource: T?, model: Any?): Boolean
}
