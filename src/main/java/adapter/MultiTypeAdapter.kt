package adapter

import android.content.Context
import android.util.SparseArray
import android.view.ViewGroup
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import item.ItemData

/**
 * A list of ItemData rows, each drawn by the delegate registered for its type. A type without a
 * delegate cannot be shown: creating its holder throws.
 */
open class MultiTypeAdapter(context: Context) : HeaderFooterRecyclerAdapter<BaseViewHolder, ItemData>(context) {
    private val delegates = SparseArray<ItemTypeDelegate>()

    /** A later delegate for the same type replaces the earlier one. */
    fun registerItemType(type: Int, delegate: ItemTypeDelegate) {
        delegates.put(type, delegate)
    }

    override fun getItemType(position: Int): Int = items[toDataPosition(position)].type

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val delegate = delegates[viewType] ?: throw IllegalStateException("no delegate for item type $viewType")
        return delegate.onCreateViewHolder(parent, viewType)
    }

    /** The delegate gets the item's data index, not the adapter position. */
    override fun onBindItem(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>?) {
        val index = toDataPosition(position)
        val item = items[index]
        delegates[item.type]?.convert(holder, index, item, payloads ?: emptyList())
    }
}
