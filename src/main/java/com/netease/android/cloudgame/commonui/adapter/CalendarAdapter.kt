package com.netease.android.cloudgame.commonui.adapter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.view.HeaderFooterRecyclerAdapter
import com.netease.android.cloudgame.utils.getColor2
import com.netease.android.cloudpc.R
import java.util.Calendar
import java.util.Date

/**
 * The days of a month calendar, one cell a day showing its number. A tap on an enabled, clickable
 * day flips its selection and tells the listener; a disabled day is greyed out.
 */
class CalendarAdapter(context: Context) :
    HeaderFooterRecyclerAdapter<CalendarAdapter.DayHolder, CalendarAdapter.DateItem>(context) {

    class DateItem(val date: Date) {
        var isEnabled = true
        var isSelected = false
        var isClickable = true
    }

    interface OnDateSelectedListener {
        fun onDateSelected(selected: Boolean, item: DateItem)
    }

    class DayHolder(val dayText: TextView) : RecyclerView.ViewHolder(dayText)

    private var listener: OnDateSelectedListener? = null

    fun setOnDateSelectedListener(listener: OnDateSelectedListener?) {
        this.listener = listener
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): DayHolder {
        val text = TextView(parent.context)
        text.gravity = Gravity.CENTER
        text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return DayHolder(text)
    }

    override fun onBindItem(viewHolder: DayHolder, position: Int, payloads: MutableList<Any>?) {
        val item = items[position]
        val calendar = Calendar.getInstance()
        calendar.time = item.date
        viewHolder.dayText.text = calendar.get(Calendar.DAY_OF_MONTH).toString()
        viewHolder.dayText.alpha = if (item.isEnabled) 1f else 0.3f
        viewHolder.dayText.setTextColor(if (item.isSelected) Color.WHITE else getColor2(R.color.cloud_game_text_tip_grey))
        viewHolder.dayText.setBackgroundColor(if (item.isSelected) getColor2(R.color.cloud_game_green) else Color.TRANSPARENT)
        viewHolder.dayText.setOnClickListener {
            if (item.isEnabled && item.isClickable) {
                item.isSelected = !item.isSelected
                notifyItemChanged(viewHolder.bindingAdapterPosition)
                listener?.onDateSelected(item.isSelected, item)
            }
        }
    }

    override fun getItemType(position: Int): Int = 0
}
