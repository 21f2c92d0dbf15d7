package com.renrivel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting and parsing in the default locale and time zone. Nothing here throws: a date
 * that does not match its pattern gives 0 or "".
 */
public class TimeUtils {

    public static String formatDateTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * Milliseconds of date read with pattern, or 0 when it does not match.
     */
    public static long getDateTimeLong(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Rewrites date from inPattern to outPattern, e.g. "2020-03-01" from "yyyy-MM-dd" to
     * "dd-MMMM-yyyy" gives "01-March-2020"; "" when date does not match inPattern.
     */
    public static String formatDateTimeLocal(String inPattern, String date, String outPattern) {
        try {
            Date parsed = new SimpleDateFormat(inPattern).parse(date);
            return new SimpleDateFormat(outPattern).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
