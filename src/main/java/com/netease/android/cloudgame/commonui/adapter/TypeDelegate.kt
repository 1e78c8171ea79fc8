/*
 * Base for one view type in a TypeDelegateAdapter: subclasses create and bind holders, while
 * addDelegate injects the adapter and context before either is used.
 */
package com.netease.android.cloudgame.commonui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.utils.setDebouncedClickListener

abstract class TypeDelegate<VH : RecyclerView.ViewHolder, T : Any> {
    lateinit var adapter: TypeDelegateAdapter<in VH, T>
    lateinit var context: Context
    /**
     * Lazy, so context must already be set by addDelegate when this is first read.
     */
    val layoutInflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    abstract fun getViewType(): Int

    abstract fun createViewHolder(parent: ViewGroup): VH

    abstract fun bindViewHolder(holder: VH, item: T, payloads: List<Any>)

    fun addChildClick(holder: VH, view: View) {
        view.setDebouncedClickListener { v ->
            val position = holder.bindingAdapterPosition
            adapter.getItem(position)?.apply {
                dispatchChildClick(holder, v, this, position)
            }
        }
    }

    /**
     * By default forwards to the adapter's listener with a null extra; overrides can route the
     * click differently.
     */
    open fun dispatchChildClick(holder: VH, view: View, data: T, position: Int) {
        adapter.childClickListener?.invoke(adapter, view, data, position, null)
    }

    fun notifyItemChanged(holder: VH) {
        val position = holder.bindingAdapterPosition
        // Adapter positions include the header rows
        adapter.removeItem(position - adapter.headerCount)
    }
}
