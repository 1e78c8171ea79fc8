package com.netease.android.cloudgame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeUtilsTest {
    @Test
    public void durationsAndCountDowns() {
        // 2 hours, 5 minutes and 9 seconds give hours and minutes only, so leftover seconds are
        // dropped once hours show.
        assertEquals("2小时5分钟", TimeUtils.formatDuration(2 * 3600 + 5 * 60 + 9));
        assertEquals("3小时", TimeUtils.formatDuration(3 * 3600L));
        // 5 minutes 59 seconds truncates to 5 minutes rather than rounding up.
        assertEquals("5分钟", TimeUtils.formatDuration(5 * 60 + 59));
        assertEquals("30秒", TimeUtils.formatDuration(30));
        // A negative duration is shown as zero seconds.
        assertEquals("0秒", TimeUtils.formatDuration(-5));
        // This input is in milliseconds: 60,999 ms is 60 whole seconds, one minute.
        assertEquals("1分钟", TimeUtils.formatRemainingTime(60_999L));
        // 65,400 ms is 65 whole seconds, shown as 01:05, while 3,600,000 ms, one hour, adds an
        // hour field.
        assertEquals("01:05", TimeUtils.formatCountDown(65_400L));
        assertEquals("1:00:00", TimeUtils.formatCountDown(3_600_000L));
    }

    @Test
    public void daysAreLocalCalendarDays() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Calendar months count from 0, so month 2 is March, which formatDate prints as
        // 2024-03-05.
        c.set(2024, 2, 5, 23, 59, 0);
        long lateEvening = c.getTimeInMillis();
        c.set(2024, 2, 6, 0, 1, 0);
        long nextMorning = c.getTimeInMillis();
        assertFalse(TimeUtils.isSameDay(lateEvening, nextMorning));
        assertTrue(TimeUtils.isAfter(new java.util.Date(nextMorning), new java.util.Date(lateEvening)));
        assertFalse(TimeUtils.isBefore(new java.util.Date(lateEvening), new java.util.Date(lateEvening + 1000)));
        assertEquals("2024-03-05", TimeUtils.formatDate(lateEvening));
        // daysSince takes a formatted date string; two days' millis before now gives 2.
        String twoDaysAgo = TimeUtils.formatDate(System.currentTimeMillis() - 2 * TimeUtils.oneDayMillis());
        assertEquals(2, TimeUtils.daysSince(twoDaysAgo));
    }
}
