/*
 * A dialog that lets the user pick the days for a daily card from a server-provided list of valid
 * dates, one month at a time. onCreate wires the views with a placeholder range covering the
 * current month, draws it, and subscribes to both the calendar's selected-date LiveData and the
 * account view model's daily status. The status observer replaces the valid dates and the
 * navigation bounds, or closes the dialog when the status is null or no longer waiting for a date
 * choice. refreshCalendar redraws whatever month currentCalendar holds, while selectedDateObserver
 * keeps selection, clickability and the confirm button in step with the chosen set. Both observers
 * use observeForever, so onDismiss must remove them.
 */
package com.netease.android.cloudgame.plugin.account.view

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import com.netease.android.cloudgame.application.CGApp
import com.netease.android.cloudgame.commonui.adapter.CalendarAdapter
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2
import com.netease.android.cloudgame.commonui.dialog.DialogHelper
import com.netease.android.cloudgame.commonui.view.SelectCalendarView
import com.netease.android.cloudgame.commonui.view.SwitchButton
import com.netease.android.cloudgame.plugin.account.AccountPlugin
import com.netease.android.cloudgame.plugin.account.R
import com.netease.android.cloudgame.plugin.export.data.DailyCardStatus
import com.netease.android.cloudgame.plugin.export.data.VipDailyStatus
import com.netease.android.cloudgame.plugin.export.interfaces.IAccountService
import com.netease.android.cloudgame.utils.TimeUtils
import com.netease.android.cloudgame.utils.dpToPx
import com.netease.android.cloudgame.utils.formatResString
import com.netease.android.cloudgame.utils.getResString
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import app.res2.ServiceLocator
import app.toast.ToastUtils
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.min

/**
 * 签到卡日历
 */
class DailyCardCalendarDialog(activity: Activity) : BaseDialog2(activity) {

    private val logTag = "DailyCardCalendarDialog"

    /**
     * Month being displayed; only its year and month matter, and month steps reset the day to 1.
     */
    private val currentCalendar = Calendar.getInstance()
    /**
     * Navigation bounds, compared by year and month only; onCreate must set them before the first
     * refreshCalendar, and statusObserver later replaces them with the first and last valid dates.
     */
    private lateinit var minCalendar: Calendar
    private lateinit var maxCalendar: Calendar

    private val monthFormat = SimpleDateFormat("yyyy年MM月")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    /**
     * Kept in server order; the bounds come from first() and last(), so the list must be non-empty
     * and ascending for the range to be right.
     */
    private val validDates = ArrayList<Date>()

    private lateinit var calendarView: SelectCalendarView
    private lateinit var confirmBtn: SwitchButton

    private val calendarItems = ArrayList<CalendarAdapter.DateItem>()

    private var dailyStatus: VipDailyStatus? = null

    /**
     * Number of dates required before confirm is enabled; stays 10 until the status carries
     * recharge data.
     */
    private var maxSelectCount = 10

    /**
     * The status observer can fire many times, so this limits the tip dialog to one showing per
     * dialog instance.
     */
    private var tipShown = false

    init {
        setContentLayout(R.layout.account_daily_card_calendar_dialog)
        setCornerRadius(dpToPx(16))
    }

    private val statusObserver: Observer<VipDailyStatus?> = Observer { status ->
        this.dailyStatus = status
        if (status == null) {
            dismiss()
            return@Observer
        }
        Logger.info(logTag, "vip card status ${status.status}")
        if (status.status != DailyCardStatus.WAIT_TO_SELECT_DATE.status) {
            dismiss()
            return@Observer
        }
        val dailyStatus = dailyStatus ?: return@Observer
        validDates.clear()
        validDates.addAll(dailyStatus.validDateList.map { dateFormat.parse(it) })
        minCalendar = Calendar.getInstance().apply {
            time = validDates.first()
        }
        maxCalendar = Calendar.getInstance().apply {
            time = validDates.last()
        }

        // The valid set may have changed, so old picks are dropped and the view jumps back to the
        // earliest valid month.
        calendarView.clearSelectedDates()
        currentCalendar.time = minCalendar.time
        dailyStatus.recharge?.let {
            // Capped by the dates actually available, e.g. validDayCount 7 with 5 valid dates
            // requires 5.
            maxSelectCount = min(it.validDayCount, validDates.size)
            findViewById<TextView>(R.id.select_count_tip)!!.text =
                formatResString(R.string.account_buy_vip_card_count, maxSelectCount)
        }

        if (!dailyStatus.tip.isNullOrEmpty() && !tipShown) {
            tipShown = true
            // Posted so the tip dialog is created after this observer callback has returned rather
            // than inside it.
            CGApp.getHandler().post {
                DialogHelper.createDialog(activity, dailyStatus.tip ?: "",
                    getResString(R.string.account_got_it),
                    null, null).show()
            }
        }
        refreshCalendar()
    }

    /**
     * Arrow states come from comparing year, then month, with the bounds; e.g. in the same year,
     * showing month index 2 with a minimum month index of 1 gives preEnable true.
     */
    private fun refreshCalendar() {
        val year = currentCalendar[Calendar.YEAR]
        val month = currentCalendar[Calendar.MONTH]
        val preEnable = when {
            year > minCalendar[Calendar.YEAR] -> true
            year == minCalendar[Calendar.YEAR] -> month > minCalendar[Calendar.MONTH]
            else -> false
        }
        val nextEnable = when {
            year < maxCalendar[Calendar.YEAR] -> true
            year == maxCalendar[Calendar.YEAR] -> month < maxCalendar[Calendar.MONTH]
            else -> false
        }
        Logger.info(logTag, "year $year, month ${month + 1}, preEnable $preEnable, nextEnable $nextEnable")
        // Listeners are reassigned on every refresh so each click acts on the values computed for
        // the month now shown.
        calendarView.findViewById<SwitchButton>(R.id.first_month_btn)!!.apply {
            setIsOn(preEnable)
            setEnabled(preEnable)
            setDebouncedClickListener {
                currentCalendar.time = minCalendar.time
                refreshCalendar()
            }
        }
        calendarView.findViewById<SwitchButton>(R.id.last_month_btn)!!.apply {
            setIsOn(nextEnable)
            setEnabled(nextEnable)
            setDebouncedClickListener {
                currentCalendar.time = maxCalendar.time
                refreshCalendar()
            }
        }
        // 上一个月
        calendarView.findViewById<SwitchButton>(R.id.pre_month_btn)!!.apply {
            setIsOn(preEnable)
            setEnabled(preEnable)
            setDebouncedClickListener {
                // month and year are captured from this refresh; month index 0 wraps to December
                // of the previous year, and day 1 avoids rolling over from a long month into a
                // short one.
                if (month <= 0) {
                    currentCalendar.set(year - 1, 11, 1)
                } else {
                    currentCalendar.set(year, month - 1, 1)
                }
                refreshCalendar()
            }
        }
        // 下一个月
        calendarView.findViewById<SwitchButton>(R.id.next_month_btn)!!.apply {
            setIsOn(nextEnable)
            setEnabled(nextEnable)
            setDebouncedClickListener {
                // Month index 11 wraps to January of the next year.
                if (month >= 11) {
                    currentCalendar.set(year + 1, 0, 1)
                } else {
                    currentCalendar.set(year, month + 1, 1)
                }
                refreshCalendar()
            }
        }

        // 年月
        calendarView.findViewById<TextView>(R.id.month_title)!!.text = monthFormat.format(currentCalendar.time)

        calendarItems.clear()
        calendarItems.addAll(calendarView.buildDateList(currentCalendar))
        // Days missing from validDates or outside the bounds are disabled; every other day takes
        // its selected state from the calendar's current selection.
        calendarItems.forEach { item ->
            if (!TimeUtils.containsDate(validDates, item.date) || TimeUtils.isBefore(item.date,
                    minCalendar.time) || TimeUtils.isAfter(item.date, maxCalendar.time)
            ) {
                item.isEnabled = false
            } else {
                val selected = calendarView.selectedDate.value ?: setOf()
                item.isSelected = TimeUtils.containsDate(selected, item.date)
            }
        }
        calendarView.setCalendarDateList(calendarItems)
    }

    /**
     * Below the required count, every day stays clickable and the button shows progress such as 3
     * of 10; at the count, only selected days stay clickable, so the user can only deselect and
     * the selection cannot grow past maxSelectCount.
     */
    private var selectedDateObserver: Observer<Set<Date>> = Observer { dateSet ->
        Logger.info(logTag, "selected $dateSet")
        if (dateSet.size < maxSelectCount) {
            confirmBtn.setEnabled(false)
            confirmBtn.setOffText(formatResString(R.string.account_select_calendar_date_tip, dateSet.size, maxSelectCount))
            confirmBtn.setIsOn(false)
            calendarItems.forEach { item ->
                item.isSelected = TimeUtils.containsDate(dateSet, item.date)
                item.isClickable = true
            }
            calendarView.setCalendarDateList(calendarItems)
        } else {
            confirmBtn.setEnabled(true)
            confirmBtn.setOnText(getResString(R.string.account_got_it))
            confirmBtn.setIsOn(true)
            calendarItems.forEach { item ->
                item.isSelected = TimeUtils.containsDate(dateSet, item.date)
                item.isClickable = item.isSelected
            }
            calendarView.setCalendarDateList(calendarItems)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        findViewById<TextView>(R.id.dialog_title)!!.text = getResString(R.string.account_select_calendar_title)
        calendarView = findViewById(R.id.calendar_view)
        // Placeholder bounds of the current month's first and last day, so the first draw, before
        // any status arrives, shows this month with both arrows disabled.
        minCalendar = Calendar.getInstance().apply {
            set(Calendar.DATE, 1)
        }
        maxCalendar = Calendar.getInstance().apply {
            set(Calendar.DATE, getActualMaximum(Calendar.DATE))
        }
        confirmBtn = findViewById(R.id.confirm_btn)
        confirmBtn.apply {
            setEnabled(false)
            setOffText(formatResString(R.string.account_select_calendar_date_tip, 0, maxSelectCount))
            setIsOn(false)
        }

        AccountPlugin.getInstance().refreshAccountState()
        refreshCalendar()
        calendarView.selectedDate.observeForever(selectedDateObserver)

        confirmBtn.setDebouncedClickListener {
            // Without a reward id or an HTTP service the click does nothing.
            if (dailyStatus?.reward?.id.isNullOrEmpty()) return@setDebouncedClickListener
            val service = AccountPlugin.getInstance().getAccountHttpService() ?: return@setDebouncedClickListener
            service.submitDailyCardDates(dailyStatus?.reward?.id!!,
                (calendarView.selectedDate.value ?: setOf()).toList(), {
                    // Callbacks are ignored once the dialog is closed; success refreshes state and
                    // closes, while failure toasts the message and keeps the dialog open for
                    // another try.
                    if (!isShowing) return@submitDailyCardDates
                    AccountPlugin.getInstance().refreshAccountState()
                    ToastUtils.showIconToastRes(R.string.account_buy_vip_card_success)
                    dismiss()
                }) { _, msg ->
                if (!isShowing) return@submitDailyCardDates
                ToastUtils.showIconToast(msg)
                AccountPlugin.getInstance().refreshAccountState()
            }
        }

        // Registered last because the observer touches calendarView and confirm-related state,
        // which must already be initialized if a value is delivered at once.
        ServiceLocator.getService("account", IAccountService::class.java)
            .getUserInfoViewModel().vipDailyStatus.observeForever(statusObserver)
    }

    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)
        // Both observers were added with observeForever, so they stay attached until removed here.
        calendarView.selectedDate.removeObserver(selectedDateObserver)
        ServiceLocator.getService("account", IAccountService::class.java)
            .getUserInfoViewModel().vipDailyStatus.removeObserver(statusObserver)
    }
}
