/*
 * Keeps the chosen clips in a set that outlives row rebinding, and works out the selectable clips
 * from the data list on each call, so a clip that reaches DONE leaves the count without being
 * tracked elsewhere. selectAll, markItemDone and each check-box change update the set and then
 * report counts; setSelectMode redraws every row but reports nothing. Every position uses the one
 * row layout built in code, and binding reads the clip's current state each time, so updateItem
 * only has to redraw that clip's row.
 */
package recordlist

import android.content.Context
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.videorecord.ext.RecordStateHolder
import com.netease.android.cloudgame.api.videorecord.data.RecordDownloadStatus
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.utils.dpToPx
import res.R

/**
 * The record list's rows: a clip's name and its download state; a tap hands the clip to the item
 * listener. In select mode each row not yet downloaded shows a check box, and every change of the
 * selection is reported as (checked, selectable) counts.
 */
class RecordAdapter(context: Context) : HeaderFooterRecyclerAdapter<RecordAdapter.Holder, RecordStateHolder>(context) {

    interface OnItemClickListener {
        fun onClick(task: RecordStateHolder)
    }

    interface OnCheckChangeListener {
        fun onCheckChanged(checkedCount: Int, totalCount: Int)
    }

    private var itemClickListener: OnItemClickListener? = null
    private var checkChangeListener: OnCheckChangeListener? = null
    /**
     * Keeps the order clips were checked in, which getSelectedItems returns, and ignores a clip
     * added twice.
     */
    private val selected = LinkedHashSet<RecordStateHolder>()
    private var selectMode = false

    fun setItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    fun setCheckChangeListener(listener: OnCheckChangeListener) {
        checkChangeListener = listener
    }

    fun getSelectedItems(): List<RecordStateHolder> = selected.toList()

    /**
     * Worked out afresh on every call from the current download states; with three clips of which
     * one is DONE it returns two.
     */
    private fun selectable() = dataList.filter { it.downloadStatus != RecordDownloadStatus.DONE }

    /** Leaving select mode drops the selection. */
    fun setSelectMode(on: Boolean) {
        selectMode = on
        if (!on) selected.clear()
        notifyDataSetChanged()
    }

    fun selectAll(checked: Boolean) {
        selected.clear()
        // Only clips not yet downloaded are added, so with three clips of which one is DONE,
        // checking all reports (2, 2).
        if (checked) selected.addAll(selectable())
        notifyDataSetChanged()
        reportChecked()
    }

    fun updateItem(task: RecordStateHolder) {
        val index = dataList.indexOf(task)
        // dataList holds no header rows, so its index is shifted by the header count to get the
        // adapter position; a clip not in the list is ignored.
        if (index >= 0) notifyItemChanged(getHeaderCount() + index)
    }

    /** A downloaded clip can no longer be selected. */
    fun markItemDone(task: RecordStateHolder) {
        // Counts are reported only when the clip was actually in the selection.
        if (selected.remove(task)) reportChecked()
        updateItem(task)
    }

    private fun reportChecked() {
        checkChangeListener?.onCheckChanged(selected.size, selectable().size)
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): Holder {
        val row = LinearLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(16.dpToPx(), 8.dpToPx(), 16.dpToPx(), 8.dpToPx())
        }
        val check = CheckBox(parent.context)
        val name = TextView(parent.context)
        val state = TextView(parent.context)
        row.addView(check)
        row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(state)
        return Holder(row, check, name, state)
    }

    override fun onBindItem(holder: Holder, position: Int, payloads: MutableList<Any>) {
        // position includes header rows; toDataPosition maps it back to an index in dataList.
        val task = dataList[toDataPosition(position)]
        val context = holder.itemView.context
        holder.name.text = task.listener.name
        holder.state.text = when (task.downloadStatus) {
            RecordDownloadStatus.PENDING -> context.getString(R.string.record_status_pending)
            RecordDownloadStatus.DOWNLOADING -> context.getString(R.string.record_status_downloading, task.progress)
            RecordDownloadStatus.PAUSE -> context.getString(R.string.record_status_pause)
            RecordDownloadStatus.ERROR -> context.getString(R.string.record_status_error)
            RecordDownloadStatus.DONE -> context.getString(R.string.record_status_done)
            else -> context.getString(R.string.record_status_prepare)
        }
        // The old listener is removed before isChecked is set, so restoring a recycled row's state
        // does not fire the previous clip's listener and change the selection.
        holder.check.setOnCheckedChangeListener(null)
        // A DONE clip's box stays hidden even in select mode, matching what selectable counts.
        holder.check.visibility = if (selectMode && task.downloadStatus != RecordDownloadStatus.DONE) android.view.View.VISIBLE else android.view.View.GONE
        holder.check.isChecked = task in selected
        holder.check.setOnCheckedChangeListener { _, checked ->
            if (checked) selected.add(task) else selected.remove(task)
            reportChecked()
        }
        holder.itemView.setOnClickListener { itemClickListener?.onClick(task) }
    }

    /**
     * Every item row uses the single view type built in onCreateItemHolder.
     */
    override fun getItemType(position: Int): Int = 0

    class Holder(row: LinearLayout, val check: CheckBox, val name: TextView, val state: TextView) : RecyclerView.ViewHolder(row)
}
