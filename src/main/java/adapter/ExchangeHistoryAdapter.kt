/*
 * Shows each transfer record as one plain TextView row in a list that can have headers and
 * footers. Holders are built in code, and each bind formats a record into a single line.
 */
package adapter

import android.content.Context
import android.text.format.DateFormat
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.plugin.profit.data.TransferRecord
import com.netease.android.cloudgame.utils.dpToPx

/** The exchange history rows: what was exchanged, the coins it cost, its state and date. */
class ExchangeHistoryAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<ExchangeHistoryAdapter.RecordHolder, TransferRecord>(context) {

    /**
     * There is no layout file: each row is a full-width TextView with 16dp side and 8dp vertical
     * padding.
     */
    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): RecordHolder =
        RecordHolder(TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(16.dpToPx(), 8.dpToPx(), 16.dpToPx(), 8.dpToPx())
        })

    override fun onBindItem(holder: RecordHolder, position: Int, payloads: MutableList<Any>) {
        // toDataPosition maps the adapter position, which counts any header, to the index in
        // dataList.
        val record = dataList[toDataPosition(position)]
        // A null desc or status prints as empty text, and createTime is taken as seconds. Example:
        // desc "Skin", coinCount 50 and status null give "Skin  -50    " followed by the date.
        holder.text.text = "${record.desc ?: ""}  -${record.coinCount}  ${record.status ?: ""}  " +
            DateFormat.format("yyyy-MM-dd HH:mm", record.createTime * 1000)
    }

    /**
     * Every row has the same type, so one holder kind serves them all.
     */
    override fun getItemType(position: Int): Int = 0

    class RecordHolder(val text: TextView) : RecyclerView.ViewHolder(text)
}
