/*
 * Checks which unit formatTimeAgo picks for times a given number of milliseconds in the past, and
 * its plural.
 */
package com.altator.creator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
    private static String ago(long millis) {
        return TimeFormatter.formatTimeAgo(System.currentTimeMillis() - millis);
    }

    @Test
    public void picksTheLargestWholeUnitWithItsPlural() {
        assertEquals("just now", ago(30_000));
        assertEquals("1 minute ago", ago(61_000));
        assertEquals("59 minutes ago", ago(3_599_000));
        assertEquals("1 hour ago", ago(3_600_000));
        assertEquals("23 hours ago", ago(86_399_000));
        // Five seconds over two days still reads 2 days; 95 days gives 3 months and 800 days gives
        // 2 years.
        assertEquals("2 days ago", ago(2 * 86_400_000L + 5_000));
        assertEquals("3 months ago", ago(95 * 86_400_000L));
        assertEquals("2 years ago", ago(800 * 86_400_000L));
    }
}
