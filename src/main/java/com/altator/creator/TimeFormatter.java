/*
 * Turns an epoch-millisecond upload time into an English "N units ago" label, using the largest
 * unit, from minutes up to years, whose span has fully passed.
 */
package com.altator.creator;

/**
 * The "… ago" label of a theme's upload time (milliseconds since the epoch).
 */
public class TimeFormatter {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String formatTimeAgo(Long uploadTime) {
        long elapsed = System.currentTimeMillis() - uploadTime;
        if (elapsed < MINUTE) return "just now";
        if (elapsed < HOUR) return plural(elapsed / MINUTE, "minute");
        if (elapsed < DAY) return plural(elapsed / HOUR, "hour");
        if (elapsed < 30 * DAY) return plural(elapsed / DAY, "day");
        // Months are 30-day blocks, so 45 days gives 45 / 30 = 1 and "1 month ago". An upload time
        // in the future gives a negative gap and "just now".
        if (elapsed < 365 * DAY) return plural(elapsed / (30 * DAY), "month");
        return plural(elapsed / (365 * DAY), "year");
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
