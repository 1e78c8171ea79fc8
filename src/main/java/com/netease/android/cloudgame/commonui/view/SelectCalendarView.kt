/*
 * Shows a month of dates in a seven-column RecyclerView under a weekday header and publishes the
 * user's selected dates as LiveData. The adapter reports each toggle to onDateSelected, which
 * publishes a fresh copy of the set only when membership really changes. The view does not pick a
 * month itself: callers turn a Calendar into padded date items with buildDateList and hand them to
 * setCalendarDateList. clearSelectedDates resets only the published set.
 */
package com.netease.android.cloudgame.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.TextView
import androidx.core.view.get
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.commonui.adapter.CalendarAdapter
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dpToPx
import java.util.Calendar
import java.util.Date
import res.ArrayIds
import res.LayoutIds
import res.ViewIds
import logging.Logger

class SelectCalendarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), CalendarAdapter.OnDateSelectedListener {

    private val tag = "SelectCalendarView"
    private val adapter = CalendarAdapter(context)
    /**
     * Seeded with an empty set in init, so the non-null reads in onDateSelected never see null.
     */
    private val _selectedDate = MutableLiveData<Set<Date>>()
    val selectedDate: LiveData<Set<Date>>
        get() = _selectedDate
    private val recyclerView: RecyclerView

    init {
        _selectedDate.value = setOf()
        LayoutInflater.from(context).inflate(LayoutIds.LAYOUT_CALENDAR_VIEW, this, true)
        recyclerView = findViewById<RecyclerView>(ViewIds.VIEW_ID_CALENDAR_RECYCLER_VIEW)!!
        recyclerView.itemAnimator = null
        // Seven columns, one per weekday, matching the Sunday-to-Saturday padding that
        // buildDateList produces.
        recyclerView.layoutManager = GridLayoutManager(context, 7)
        val header = View.inflate(context, LayoutIds.LAYOUT_CALENDAR_HEADER, null)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SpacingItemDecoration(dpToPx(12), dpToPx(16)))
        adapter.addHeader(header)

        val calendarWeekGrid = header.findViewById<GridLayout>(ViewIds.VIEW_ID_CALENDAR_WEEK_GRID)!!
        // Assumes the header grid has at least seven TextView children and the weekday array has
        // at least seven names, filled in matching order.
        for (i in 0 until 7) {
            val view = calendarWeekGrid[i] as TextView
            view.text = resources.getStringArray(ArrayIds.ARRAY_WEEK_DAY_NAMES)[i]
        }
        adapter.setOnDateSelectedListener(this)
    }

    override fun onDateSelected(selected: Boolean, item: CalendarAdapter.DateItem) {
        if (selected) {
            // add date
            if (!TimeUtils.containsDate(_selectedDate.value!!, item.date)) {
                val set = HashSet<Date>(_selectedDate.value!!)
                set.add(item.date)
                _selectedDate.value = set
            }
        } else {
            // remove date
            if (TimeUtils.containsDate(_selectedDate.value!!, item.date)) {
                val set = HashSet<Date>(_selectedDate.value!!)
                set.remove(item.date)
                _selectedDate.value = set
            }
        }
    }

    fun clearSelectedDates() {
        // Only the published set is reset; this method does not call the adapter.
        _selectedDate.value = setOf()
    }

    /**
     * Example: for a 30-day month whose 1st falls on a Wednesday, three days (Sunday to Tuesday)
     * are prepended, days 1 to 30 follow, and if day 30 is a Thursday, Friday and Saturday are
     * appended, giving 35 items, or five full weeks.
     */
    fun buildDateList(calendar: Calendar): List<CalendarAdapter.DateItem> {
        val cal = Calendar.getInstance()
        // Only year, month and day are replaced. The time of day from getInstance stays, so every
        // produced date carries it.
        cal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1)
        val beginDate = cal.time
        val maxDayInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)

        val dateList = ArrayList<Date>()
        // 循环到周日，获取前都补充日期
        while (cal.get(Calendar.DAY_OF_WEEK) > Calendar.SUNDAY) {
            cal.timeInMillis -= TimeUtils.oneDayMillis()
            dateList.add(0, cal.time)
        }

        // 开始日期
        cal.time = beginDate
        cal.getMaximum(Calendar.DAY_OF_MONTH)
        // Stops on the last day without adding it. The line after the loop adds that day and
        // leaves cal there for the trailing loop.
        while (cal.get(Calendar.DAY_OF_MONTH) < maxDayInMonth) {
            dateList.add(cal.time)
            cal.timeInMillis += TimeUtils.oneDayMillis()
        }
        dateList.add(cal.time)

        // 循环到周六结束
        while (cal.get(Calendar.DAY_OF_WEEK) < Calendar.SATURDAY) {
            cal.timeInMillis += TimeUtils.oneDayMillis()
            dateList.add(cal.time)
        }
        Logger.d(tag, "dateList $dateList")

        val itemList = ArrayList<CalendarAdapter.DateItem>(dateList.size)
        dateList.forEach {
            itemList.add(CalendarAdapter.DateItem(it))
        }
        return itemList
    }

    fun setCalendarDateList(list: List<CalendarAdapter.DateItem>) {
        // Replaces all items and redraws the whole grid, header included.
        adapter.setItems(list)
        adapter.notifyDataSetChanged()
    }
}
