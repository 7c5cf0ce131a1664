package com.mt.sensablecare.logging;

import com.b.a.c_2;
import com.mt.sensablecare.util.DateFormats;

import java.util.Date;
import java.util.TimeZone;

/**
 * Produces one line: ISO timestamp, level, tag, message, separated by single spaces.
 */
public class LogFormatter implements com.b.a.a.b {
    @Override
    public CharSequence a(long timestamp, int logLevel, String tag, String message) {
        // Modifies a shared static formatter; its time zone is reset to the default on every call.
        DateFormats.isoDateFormat.setTimeZone(TimeZone.getDefault());
        return DateFormats.isoDateFormat.format(new Date(timestamp)) + ' ' + c_2.a(logLevel) + ' ' + tag + ' ' + message;
    }
}
