/*
 * Shows a list of tag strings in a header/footer-capable RecyclerView and reports taps through the
 * optional listener. Each bound row stores its string in the row view's tag, so the click handler
 * reads the string back from the clicked view instead of looking up a position; a click on a view
 * whose tag is not a String is ignored.
 */
package com.netease.android.cloudgame.plugin.game.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import app.ids.LayoutIds
import app.ids.ViewIds

class TagListAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<TagListAdapter.StringViewHolder, String>(context) {

    interface OnStringSelectedListener {
        fun onTagSelected(tag: String)
    }

    var listener: OnStringSelectedListener? = null

    override fun onCreateItemHolder(group: ViewGroup, viewType: Int): StringViewHolder {
        return StringViewHolder(
            LayoutInflater.from(context).inflate(
                LayoutIds.tagItem,
                group,
                false
            )
        )
    }

    override fun onBindItem(holder: StringViewHolder, position: Int, payloads: List<Any>?) {
        // Both the text and the view tag come from the same items entry, looked up through
        // toDataPosition rather than the raw adapter position.
        holder.titleView.text = items[toDataPosition(position)]
        holder.itemView.tag = items[toDataPosition(position)]
        holder.itemView.setOnClickListener {
            onTagClick(it)
        }
    }

    override fun getItemType(position: Int): Int {
        // Every item row reports the same view type, which is the layout id itself.
        return LayoutIds.tagItem
    }

    private fun onTagClick(view: View) {
        val tag = view.tag
        if (tag is String) {
            listener?.onTagSelected(tag)
        }
    }

    inner class StringViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! throws when the holder is created if the inflated layout lacks this view.
         */
        val titleView: TextView = itemView.findViewById<TextView>(ViewIds.tagText)!!
    }
}
