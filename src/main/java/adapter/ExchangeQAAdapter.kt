/*
 * Lists rule items as plain text rows, one TextView per item, from a list that the caller replaces
 * through setItems.
 */
package adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.utils.dpToPx
import item.ItemData

/** The exchange Q&A rows: each rule's text in one row. */
class ExchangeQAAdapter(private val context: Context) : RecyclerView.Adapter<ExchangeQAAdapter.RuleHolder>() {
    private var items: List<ItemData> = emptyList()

    fun setItems(items: List<ItemData>) {
        // Only swaps the list: no notify call is made here, so the caller must refresh the adapter
        // for the rows to change.
        this.items = items
    }

    override fun getItemCount(): Int = items.size

    /**
     * The item's type is returned, but onCreateViewHolder ignores it, so every type gets the same
     * TextView row.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RuleHolder =
        RuleHolder(TextView(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(16.dpToPx(), 8.dpToPx(), 16.dpToPx(), 8.dpToPx())
        })

    override fun onBindViewHolder(holder: RuleHolder, position: Int) {
        // A null data shows as empty text; any other value is shown through its toString.
        holder.text.text = items[position].data?.toString()
    }

    class RuleHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
