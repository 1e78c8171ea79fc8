/*
 * Lists SheetMusic entries, each shown by a SheetMusicSquareItemView that is built in code rather
 * than inflated. The editable flag and the from value passed to the constructor are copied onto
 * every new item view, so all rows share them. Binding passes only the music info for the row,
 * which is offset past header rows by toDataPosition.
 */
package com.netease.android.cloudgame.plugin.sheetmusic.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.plugin.sheetmusic.view.SheetMusicSquareItemView
import model.SheetMusic

class SheetMusicSquareAdapter(
    context: Context,
    private val editable: Boolean = false,
    private val from: String? = null,
) : HeaderFooterRecyclerAdapter<SheetMusicSquareAdapter.SquareViewHolder, SheetMusic>(context) {

    class SquareViewHolder(val item : SheetMusicSquareItemView): RecyclerView.ViewHolder(item)

    fun getSheetMusicList(): List<SheetMusic> {
        return dataList
    }

    override fun onCreateItemHolder(parent: ViewGroup, position: Int): SquareViewHolder {
        val v = SheetMusicSquareItemView(context)
        // These values are set once when the view is created; a recycled view keeps them across
        // binds.
        v.from = from
        v.editable = editable
        return SquareViewHolder(v)
    }

    override fun onBindItem(holder: SquareViewHolder, position: Int, payloads: List<Any>) {
        val musicInfo = dataList[toDataPosition(position)]
        holder.item.bindMusicInfo(musicInfo)
    }

    override fun getItemType(position: Int): Int {
        return 0
    }
}
