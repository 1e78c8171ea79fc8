/*
 * A horizontal list that switches between one scrolling row and a wrapped flexbox layout.
 * setExpand tells the adapter its mode, swaps the layout manager and rebinds every item. On
 * collapse it then scrolls the selected item toward the centre. Expanding, collapsing and
 * setDataList work only with an AbstractExpandAdapter and quietly do nothing with any other
 * adapter.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager

class ExpandRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.recyclerview.R.attr.recyclerViewStyle,
) : RecyclerView(context, attrs, defStyleAttr) {

    var onExpandListener: OnExpandListener? = null

    /**
     * Both managers are created once on first use and reused on every toggle. NONE skips locking,
     * so they must be touched from the UI thread.
     */
    private val linearLayoutManager by lazy(LazyThreadSafetyMode.NONE) {
        LinearLayoutManager(context, HORIZONTAL, false)
    }
    private val flexboxLayoutManager by lazy(LazyThreadSafetyMode.NONE) {
        FlexboxLayoutManager(context)
    }

    /**
     * Starts false to match the linear manager set in init.
     */
    private var expanded = false

    init {
        layoutManager = linearLayoutManager
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
    }

    fun toggleExpand() = setExpand(!expanded)

    fun <T> setDataList(list: List<T>) {
        // T is erased at runtime, so only the adapter class is checked here, not the item type.
        val adapter = adapter as? AbstractExpandAdapter<*, T> ?: return
        adapter.setItems(list)
        adapter.notifyDataSetChanged()
    }

    fun setExpand(expand: Boolean) {
        // A call with the current state does nothing and does not notify onExpandListener.
        if (expand == expanded) {
            return
        }
        // expanded stays unchanged when the adapter is the wrong type, so a later call can retry.
        val adapter = adapter as? AbstractExpandAdapter<*, *> ?: return
        this.expanded = expand

        val scrollToSelected = !expand && adapter.getSelectedIndex() > -1
        val scrollX: Int = if (scrollToSelected) {
            // 收起时计算使选中项居中的偏移
            val selectedView = findViewHolderForAdapterPosition(adapter.getSelectedIndex())?.itemView
            // Offset that centres the item. For width 1080 and item width 200, this gives 540 -
            // 100 = 440. If the item has no view, the offset is 540, which puts its left edge at
            // the centre.
            width / 2 - (selectedView?.width ?: 0) / 2
        } else 0
        adapter.setExpandEnabled(expanded)

        layoutManager = when (expanded) {
            true -> flexboxLayoutManager
            false -> linearLayoutManager
        }
        adapter.notifyDataSetChanged()

        // 刷新完成之后再滚动
        if (scrollToSelected) {
            linearLayoutManager.scrollToPositionWithOffset(adapter.getSelectedIndex(), scrollX)
        }

        onExpandListener?.onExpandChanged(expanded)
    }

    fun setExpandAdapter(adapter: AbstractExpandAdapter<*, *>) {
        super.setAdapter(adapter)
    }

    fun setSelectedIndex(index: Int) {
        (adapter as? AbstractExpandAdapter<*, *>)?.notifySelectedIndex(index, false)
        // Scrolls even when the adapter is not an AbstractExpandAdapter.
        scrollToPosition(index)
    }

    interface OnExpandListener {
        fun onExpandChanged(expanded: Boolean)
    }
}
