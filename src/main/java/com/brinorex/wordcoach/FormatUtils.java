/*
 * Static string helpers for counts, durations and yyyyMMdd dates; counts and dates use an English
 * locale so output does not follow the device language.
 */
package com.brinorex.wordcoach;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class FormatUtils {

    /**
     * Below 1000 the number is returned as is; otherwise exp is the floor of log base 1000 and
     * picks the suffix letter, e.g. 1500 gives exp 1 and "1.5 k".
     */
    static String humanCount(int count) {
        if (count < 1000) return "" + count;
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format(Locale.ENGLISH, "%.1f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    /**
     * Picks the format by the largest non-zero unit, each unit taken modulo the next: 3725 s gives
     * 1h2min, 90061 s gives 1d1h, 45 s gives 45s.
     */
    public static String formatDuration(long seconds) {
        int d = (int) TimeUnit.SECONDS.toDays(seconds);
        long h = TimeUnit.SECONDS.toHours(seconds) - (d * 24);
        long m = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds)*60);
        long s = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) *60);
        if (d > 0)
            return d+"d" + h + "h";
        else if (h > 0)
            return h + "h" +  m + "min";
        else
           return m > 0 ? m + "min" : s + "s";
    }

    /**
     * A yyyyMMdd string comes back in the same form; if parsing fails the exception is printed and
     * the calendar still holds the current time, so today's date is returned.
     */
    public static String normalizeDate(String date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

        String validDate = String.valueOf(date);
        Calendar validCalendar = Calendar.getInstance();
        try {
            validCalendar.setTime(Objects.requireNonNull(simpleDateFormat.parse(validDate)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return simpleDateFormat.format(validCalendar.getTime());
    }
}
