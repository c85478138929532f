/*
 * Builds date strings for the app. Today, the first of the month and the current date-time are
 * formatted in the device's time zone. DateAddDays and DateDiffDays parse and format "yyyy-MM-dd"
 * in UTC. Input that cannot be parsed is logged: DateAddDays then returns the input unchanged and
 * DateDiffDays returns 0.
 */
package co.briberix.pub.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the app shows and stores them: "yyyy-MM-dd".
 */
public final class DateTimeUtil {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static String getToDay() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.KOREA).format(new Date());
    }

    public static String getThisMonth01() {
        // The day is the literal "01" in the pattern, so only year and month come from the clock.
        return new SimpleDateFormat("yyyy-MM-01", Locale.KOREA).format(new Date());
    }

    public static String getNowDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date());
    }

    // UTC keeps every day exactly 24 hours long for the arithmetic below.
    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.KOREA);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String DateAddDays(String date, int days) {
        SimpleDateFormat format = utcFormat();
        try {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTime(format.parse(date));
            // Calendar carries overflow into the month and year: "2024-02-28" plus 2 gives
            // "2024-03-01", and -1 from "2024-01-01" gives "2023-12-31".
            cal.add(Calendar.DATE, days);
            return format.format(cal.getTime());
        } catch (ParseException e) {
            Log.e("devlog", e.toString());
            return date;
        }
    }

    /**
     * Days from dateFrom to dateTo: ("2024-03-01", "2024-02-01") gives 29, negative when dateTo
     * is earlier.
     */
    public static int DateDiffDays(String dateTo, String dateFrom) {
        SimpleDateFormat format = utcFormat();
        try {
            long ms = format.parse(dateTo).getTime() - format.parse(dateFrom).getTime();
            // Both dates parse to UTC midnight, so the difference is a whole number of days and
            // the division is exact.
            return (int) (ms / (24L * 60 * 60 * 1000));
        } catch (ParseException e) {
            Log.e("devlog", e.toString());
            return 0;
        }
    }
}
