/*
 * Keeps its own copy of the items, and setItems replaces that copy and refreshes the whole grid.
 * Both bind overloads end in onBindItem; the plain one passes empty payloads, so subclasses handle
 * full and partial binds in one place.
 */
package com.netease.android.cloudgame.plugin.image.gallery

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** A gallery grid's adapter over a list of items; subclasses make and bind the item views. */
abstract class BaseGalleryAdapter<VH : RecyclerView.ViewHolder, T> : RecyclerView.Adapter<VH>() {

    private val items = ArrayList<T>()

    /**
     * Hands out the backing list itself, so a held reference sees the contents of later setItems
     * calls.
     */
    fun getItems(): List<T> = items

    fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindItem(holder: VH, pos: Int, item: T, payloads: List<Any>)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = onCreateItemViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: VH, position: Int) = onBindItem(holder, position, items[position], emptyList())

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) =
        onBindItem(holder, position, items[position], payloads)
}
