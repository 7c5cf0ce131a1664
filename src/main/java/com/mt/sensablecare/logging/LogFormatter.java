/*
 * Formats each XLog line as "<ISO time> <short level> <tag> <message>". Before every use it sets
 * the device's default zone on the shared DateFormats.isoDateFormat, so a zone change applies at
 * once.
 */
package com.mt.sensablecare.logging;

import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.flattener.Flattener2;
import com.mt.sensablecare.util.DateFormats;

import java.util.Date;
import java.util.TimeZone;

public class LogFormatter implements Flattener2 {
    @Override
    public CharSequence flatten(long timestamp, int logLevel, String tag, String message) {
        DateFormats.isoDateFormat.setTimeZone(TimeZone.getDefault());
        return DateFormats.isoDateFormat.format(new Date(timestamp)) + ' ' + LogLevel.getShortLevelName(logLevel) + ' ' + tag + ' ' + message;
    }
}
