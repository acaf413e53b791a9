package com.dorlebex.wld.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server takes them, "yyyy-MM-dd".
 */
public class DateUtils {
    private static final String PATTERN = "yyyy-MM-dd";

    public static String getCurrentDate() {
        return getFormatDateTime(new Date());
    }

    public static String getFormatDateTime(Date date) {
        // A new formatter per call, because SimpleDateFormat keeps state while formatting and
        // parsing and cannot be shared between threads.
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date);
    }

    /** Milliseconds of a "yyyy-MM-dd" date; 0 for text that isn't one. */
    public static long getTime(String date) {
        try {
            // Parsing reads from the start of the text and ignores anything after the date. It is
            // lenient by default, so a month of 13 rolls over into the next year.
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
