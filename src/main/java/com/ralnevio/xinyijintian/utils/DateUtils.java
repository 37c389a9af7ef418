/*
 * Gives today's, tomorrow's and the day after tomorrow's local date as text, each by offsetting
 * the current time by whole days.
 */
package com.ralnevio.xinyijintian.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as "yyyy-MM-dd".
 */
public class DateUtils {

    public static String getTodayDate() {
        return dateAfterDays(0);
    }

    public static String getTomorrowDate() {
        return dateAfterDays(1);
    }

    public static String getDayAfterTomorrowDate() {
        return dateAfterDays(2);
    }

    /**
     * Calendar.add rolls the month and year over as needed, and Locale.US keeps the digits ASCII
     * whatever the device language.
     */
    private static String dateAfterDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }
}
