/*
 * RecyclerView adapter that sends holder creation and binding to TypeDelegate instances keyed by
 * view type, and maps adapter positions to item indexes through toDataPosition.
 */
package com.netease.android.cloudgame.commonui.adapter

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter

abstract class TypeDelegateAdapter<VH : RecyclerView.ViewHolder, T : Any>(context: Context) :
    HeaderFooterRecyclerAdapter<VH, T>(context) {
    /**
     * Holds one delegate per view type; adding a second delegate with the same type replaces the
     * first.
     */
    private val delegates: SparseArray<TypeDelegate<*, *>> = SparseArray()
    var childClickListener: ((adapter: TypeDelegateAdapter<*, *>, view: View, data: T, position: Int, extra: Any?) -> Unit)? =
        null

    open fun getDelegate(viewType: Int): TypeDelegate<RecyclerView.ViewHolder, Any> {
        // Unchecked cast: a view type with no registered delegate yields null and fails here.
        return delegates[viewType] as TypeDelegate<RecyclerView.ViewHolder, Any>
    }

    open fun getItem(position: Int): T? {
        // getOrNull makes an out-of-range index return null instead of throwing.
        val dataPosition = toDataPosition(position)
        return items.getOrNull(dataPosition)
    }

    open fun addDelegate(delegate: TypeDelegate<out VH, T>) {
        delegate.context = context
        delegate.adapter = this
        delegates.put(delegate.getViewType(), delegate)
    }

    override fun onBindItem(holder: VH, position: Int, payloads: MutableList<Any>) {
        // A null item ends the bind early and leaves the holder unbound.
        val data = items[toDataPosition(position)] ?: return
        getDelegate(holder.itemViewType).bindViewHolder(holder, data, payloads)
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): VH {
        return getDelegate(viewType).createViewHolder(parent) as VH
    }
}
