package com.netease.android.cloudgame.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Time formats of the UI (local time zone) and the time spans the code compares with.
 */
object TimeUtils {

    @JvmStatic
    val dateFormatHelper = DateFormatHelper("yyyy-MM-dd HH:mm:ss.SSS")

    private val dayFormat = DateFormatHelper("yyyy-MM-dd")
    private val dateTimeFormat = DateFormatHelper("yyyy-MM-dd HH:mm")
    private val clockFormat = DateFormatHelper("HH:mm")

    @JvmStatic
    fun secondInMillis(): Long = 1000L

    @JvmStatic
    fun minuteMillis(): Long = 60 * secondInMillis()

    @JvmStatic
    fun oneDayMillis(): Long = 24 * 60 * minuteMillis()

    /** Remaining time under which an expiry is told as close. */
    @JvmStatic
    fun getMinRemainThreshold(): Long = oneDayMillis()

    /** How long before a live room is recycled its host's viewers are reminded. */
    @JvmStatic
    fun remindAheadMillis(): Long = minuteMillis()

    /** Server delays are given in seconds. */
    @JvmStatic
    fun delayFactor(): Long = secondInMillis()

    /** A timestamp that was never set. */
    @JvmStatic
    fun isInvalid(millis: Long): Boolean = millis <= 0L

    /** "2024-03-05" */
    @JvmStatic
    fun formatDate(millis: Long): String = dayFormat.formatMillis(millis)

    @JvmStatic
    fun formatDate(millis: Long, pattern: String): String = DateFormatHelper(pattern).formatMillis(millis)

    /** "2024-03-05 08:30" */
    @JvmStatic
    fun formatDateTime(millis: Long): String = dateTimeFormat.formatMillis(millis)

    /** "08:30" */
    @JvmStatic
    fun formatClockTime(millis: Long): String = clockFormat.formatMillis(millis)

    /**
     * A span of [seconds] as "2小时5分钟", "5分钟" or, under a minute, "30秒"; negative counts as 0.
     */
    @JvmStatic
    fun formatDuration(seconds: Number): String {
        val total = maxOf(0L, seconds.toLong())
        val hours = total / 3600
        val minutes = total % 3600 / 60
        return when {
            hours > 0 && minutes > 0 -> "${hours}小时${minutes}分钟"
            hours > 0 -> "${hours}小时"
            minutes > 0 -> "${minutes}分钟"
            else -> "${total}秒"
        }
    }

    @JvmStatic
    fun formatRemainingTime(millis: Long): String = formatDuration(millis / 1000)

    /** A count down of [millis] as "mm:ss", or "h:mm:ss" from an hour on. */
    @JvmStatic
    fun formatCountDown(millis: Long): String {
        val total = maxOf(0L, millis) / 1000
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }

    @JvmStatic
    fun isSameDay(millis1: Long, millis2: Long): Boolean {
        val c1 = Calendar.getInstance().apply { timeInMillis = millis1 }
        val c2 = Calendar.getInstance().apply { timeInMillis = millis2 }
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
            c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }

    /** Chat messages less than five minutes apart share one time label. */
    @JvmStatic
    fun isSameTime(millis1: Long, millis2: Long): Boolean = Math.abs(millis1 - millis2) < 5 * minuteMillis()

    @JvmStatic
    fun containsDate(dates: Collection<Date>, date: Date): Boolean = dates.any { isSameDay(it.time, date.time) }

    /** Whether [date]'s day is before [other]'s day. */
    @JvmStatic
    fun isBefore(date: Date, other: Date): Boolean = !isSameDay(date.time, other.time) && date.before(other)

    /** Whether [date]'s day is after [other]'s day. */
    @JvmStatic
    fun isAfter(date: Date, other: Date): Boolean = !isSameDay(date.time, other.time) && date.after(other)

    /** Whole days from the day [date] ("yyyy-MM-dd", as formatDate writes it) to today; -1 if unreadable. */
    @JvmStatic
    fun daysSince(date: String): Int {
        val then = dayFormat.parseDate(date) ?: return -1
        val today = dayFormat.parseDate(formatDate(System.currentTimeMillis()))!!
        return Math.round((today.time - then.time).toDouble() / oneDayMillis()).toInt()
    }
}
