package com.netease.android.cloudgame.plugin.image.gallery

import androidx.recyclerview.widget.RecyclerView

/**
 * A picture grid's adapter over a list of images [T]; rows past the images may be other cells (an
 * add button), so subclasses make the rows and bind each image through [onBindImage].
 */
abstract class ImageGalleryAdapter<VH : RecyclerView.ViewHolder, T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = ArrayList<T>()

    fun setImages(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    abstract fun onBindImage(holder: VH, position: Int, info: T, payloads: List<Any>)

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        onBindViewHolder(holder, position, mutableListOf())
}
