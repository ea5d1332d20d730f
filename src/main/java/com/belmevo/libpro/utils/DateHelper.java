package com.belmevo.libpro.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Day boundaries in the default time zone. The end of a day is 23:59:59 with no milliseconds,
 * which FTDataManager.getFormattedTimezoneStringForDate shows as a date alone.
 */
public class DateHelper {

    /**
     * month is 0-based, as in Calendar. Gives the start of that day, or its end when endOfDay.
     */
    public static Date createDate(int day, int month, int year, boolean endOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return getBoundaryOfDay(calendar.getTime(), endOfDay);
    }

    /**
     * 00:00:00.000 of the date's day, or 23:59:59.000 when end is true.
     */
    public static Date getBoundaryOfDay(Date date, Boolean end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, end ? 23 : 0);
        calendar.set(Calendar.MINUTE, end ? 59 : 0);
        calendar.set(Calendar.SECOND, end ? 59 : 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
