package adapter

import android.view.ViewGroup
import item.ItemData

/** One row type of a MultiTypeAdapter: creates its holders and binds the items of that type. */
abstract class ItemTypeDelegate {
    abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder

    abstract fun convert(holder: BaseViewHolder, position: Int, item: ItemData, payloads: List<Any>)
}
