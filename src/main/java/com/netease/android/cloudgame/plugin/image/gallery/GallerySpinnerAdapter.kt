/*
 * Holds the buckets and a selected index, and each setter refreshes the list. getView reuses a
 * TextView it is given or makes a padded one, then writes the label and weight. The index is not
 * checked against the list size, so an index with no bucket leaves every row in normal weight.
 */
package com.netease.android.cloudgame.plugin.image.gallery

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.netease.android.cloudgame.plugin.export.data.ImageBucket
import com.netease.android.cloudgame.utils.dpToPx

/** The gallery's album picker: each bucket as "name (count)", the selected one in bold. */
class GallerySpinnerAdapter(private val context: Context) : BaseAdapter() {

    private val buckets = ArrayList<ImageBucket>()
    private var selectedIndex = 0

    fun setBuckets(list: List<ImageBucket>) {
        buckets.clear()
        buckets.addAll(list)
        notifyDataSetChanged()
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    override fun getCount(): Int = buckets.size

    override fun getItem(position: Int): ImageBucket = buckets[position]

    /**
     * Positions serve as ids, so an id names a different bucket after setBuckets reorders the
     * list.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView as? TextView ?: TextView(context).apply { setPadding(12.dpToPx(), 8.dpToPx(), 12.dpToPx(), 8.dpToPx()) }
        val bucket = buckets[position]
        view.text = "${bucket.name} (${bucket.count})"
        // Bold and normal are both set, because a reused view may still carry the previous row's
        // bold.
        view.setTypeface(null, if (position == selectedIndex) Typeface.BOLD else Typeface.NORMAL)
        return view
    }
}
