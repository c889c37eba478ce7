/*
 * Checks FormatUtils' display strings: counts of 1000 and up scaled to one decimal with a unit,
 * durations cut to their two largest units, and dates turned into yyyyMMdd or today.
 */
package com.brinorex.wordcoach;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FormatUtilsTest {

    @Test
    public void countsAboveAThousandAreScaled() {
        assertEquals("999", FormatUtils.humanCount(999));
        assertEquals("1.5 k", FormatUtils.humanCount(1500));
        assertEquals("2.0 M", FormatUtils.humanCount(2000000));
    }

    @Test
    public void durationShowsTheTwoLargestUnits() {
        assertEquals("45s", FormatUtils.formatDuration(45));
        // 125 s is 2 min 5 s, yet only "2min" shows; 3700 s is 1 h 1 min 40 s, so "1h1min"; 90061
        // s is 1 d 1 h 1 min 1 s.
        assertEquals("2min", FormatUtils.formatDuration(125));
        assertEquals("1h1min", FormatUtils.formatDuration(3700));
        assertEquals("1d1h", FormatUtils.formatDuration(90061));
    }

    @Test
    public void dateIsNormalizedOrFallsBackToToday() {
        assertEquals("20240229", FormatUtils.normalizeDate("20240229"));
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        // Date.toString is not in yyyyMMdd form, so the expected result is the fallback to today's
        // date.
        assertEquals(today, FormatUtils.normalizeDate(String.valueOf(new Date())));
    }
}
