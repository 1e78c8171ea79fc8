/*
 * Wraps one SimpleDateFormat, either built in Locale.US from a pattern or supplied ready-made.
 * Every format and parse call locks on that format object, because SimpleDateFormat keeps mutable
 * state and is not thread-safe.
 */
package com.netease.android.cloudgame.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logging.Logger;

public class DateFormatHelper {

    private SimpleDateFormat dateFormat;

    public DateFormatHelper(String pattern){
        this(new SimpleDateFormat(pattern, Locale.US));
    }

    public DateFormatHelper(SimpleDateFormat dateFormat){
        this.dateFormat = dateFormat;
    }

    public String formatMillis(long millis){
        synchronized (dateFormat){
            return dateFormat.format(millis);
        }
    }

    public String formatDate(Date date){
        synchronized (dateFormat){
            return dateFormat.format(date);
        }
    }

    /**
     * Returns null instead of throwing when the text does not match the pattern; the
     * ParseException is only logged.
     */
    public Date parseDate(String dateString){
        synchronized (dateFormat){
            Date date = null;
            try {
                date = dateFormat.parse(dateString);
            } catch (ParseException e) {
                Logger.info("parse date exception");
                Logger.error(e);
            }
            return date;
        }
    }
}
