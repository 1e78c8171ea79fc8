package com.netease.android.cloudgame.utils;

import java.util.Calendar;
import java.util.Date;

/** Date checks. */
public final class DateUtils {

    private DateUtils() {
    }

    /** True when date falls on the current calendar day, in this time zone. */
    public static boolean isToday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
