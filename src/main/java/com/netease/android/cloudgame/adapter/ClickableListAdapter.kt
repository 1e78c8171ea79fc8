package com.netease.android.cloudgame.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.utils.setDebouncedClickListener

/** A list adapter whose rows report a click on their data item to one OnItemClickListener. */
abstract class ClickableListAdapter<VH : RecyclerView.ViewHolder, T>(context: Context) :
    HeaderFooterRecyclerAdapter<VH, T>(context) {

    interface OnItemClickListener<T> {
        fun onItemClick(item: T, view: View)
    }

    private var itemClickListener: OnItemClickListener<T>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<T>?) {
        itemClickListener = listener
    }

    /** Makes the holder's row report the item it shows at click time. */
    protected fun bindItemClick(holder: RecyclerView.ViewHolder) {
        holder.itemView.setDebouncedClickListener { v ->
            dataList.getOrNull(toDataPosition(holder.bindingAdapterPosition))?.let {
                itemClickListener?.onItemClick(it, v)
            }
        }
    }
}
