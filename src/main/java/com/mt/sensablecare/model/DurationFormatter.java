/*
 * Formats a millisecond duration as hours, minutes and seconds under one day, and as days and
 * hours from one day on.
 */
package com.mt.sensablecare.model;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DurationFormatter {
    private static long DAY_MILLIS = 1000 * 60 * 60 * 24;
    public static String formatDuration(long ms) {
        // Negative input shows as zero. For example, 3,723,000 ms gives 01:02:03, and 90,000,000
        // ms (25 hours) gives 01D 01H.
        if (ms < 0)
            return "00:00:00";
        if (ms < DAY_MILLIS) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", // H:M:S
                    TimeUnit.MILLISECONDS.toHours(ms),
                    TimeUnit.MILLISECONDS.toMinutes(ms) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(ms) % TimeUnit.MINUTES.toSeconds(1));
        }
        // display days.
        return String.format(Locale.getDefault(), "%02dD %02dH", // D H
                TimeUnit.MILLISECONDS.toDays(ms),
                TimeUnit.MILLISECONDS.toHours(ms) % TimeUnit.DAYS.toHours(1));
    }

}
