/*
 * Shows one centred cell per DateItem with its day of month, coloured by the item's enabled and
 * selected flags. The items hold all the state: a tap on a cell flips the item's selected flag and
 * reports the new value to the listener, and the cell shows that flag the next time it is bound.
 */
package com.netease.android.cloudgame.commonui.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import java.util.Calendar
import java.util.Date

/**
 * The days of a month calendar, one cell each showing the day of month. A tap on an enabled,
 * clickable day toggles its selection and tells the listener; disabled days are greyed.
 */
class CalendarAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<CalendarAdapter.DayHolder, CalendarAdapter.DateItem>(context) {

    /**
     * Mutable state read on every bind; enabled and clickable default to true, selected to false.
     */
    class DateItem(val date: Date) {
        var isEnabled = true
        var isSelected = false
        /**
         * An enabled day that is not clickable looks normal but ignores taps.
         */
        var isClickable = true
    }

    interface OnDateSelectedListener {
        fun onDateSelected(selected: Boolean, item: DateItem)
    }

    class DayHolder(val dayView: TextView) : RecyclerView.ViewHolder(dayView)

    private var listener: OnDateSelectedListener? = null
    /**
     * One Calendar shared by all binds, used only to read the day of month from each item's date.
     */
    private val calendar = Calendar.getInstance()

    fun setOnDateSelectedListener(listener: OnDateSelectedListener?) {
        this.listener = listener
    }

    override fun getItemType(position: Int): Int = 0

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): DayHolder {
        val day = TextView(parent.context)
        day.gravity = Gravity.CENTER
        // 32dp converted to pixels and truncated, e.g. 88 at density 2.75.
        day.minHeight = (32 * parent.resources.displayMetrics.density).toInt()
        return DayHolder(day)
    }

    override fun onBindItem(viewHolder: DayHolder, position: Int, payloads: List<Any>) {
        val item = items[position]
        calendar.time = item.date
        viewHolder.dayView.text = calendar[Calendar.DAY_OF_MONTH].toString()
        viewHolder.dayView.isEnabled = item.isEnabled
        viewHolder.dayView.isSelected = item.isSelected
        // Disabled is checked first, so a day that is disabled and selected has grey text on the
        // blue selected background.
        viewHolder.dayView.setTextColor(when {
            !item.isEnabled -> Color.LTGRAY
            item.isSelected -> Color.WHITE
            else -> Color.DKGRAY
        })
        viewHolder.dayView.setBackgroundColor(if (item.isSelected) Color.rgb(0x2F, 0x80, 0xED) else Color.TRANSPARENT)
        // Set again on each bind so that a reused cell acts on the item it now shows; the listener
        // gets the flag as it is after the flip.
        viewHolder.dayView.setDebouncedClickListener {
            if (item.isEnabled && item.isClickable) {
                item.isSelected = !item.isSelected
                listener?.onDateSelected(item.isSelected, item)
            }
        }
    }
}
