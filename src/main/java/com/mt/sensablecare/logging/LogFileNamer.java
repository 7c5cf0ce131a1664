/*
 * Names XLog log files by day in the device's current time zone, e.g. suffix "app" gives
 * "Android-<yyyy-MM-dd>-app.log". The rotation count is ignored. Because the name is changeable,
 * the printer moves to a new file when the date changes.
 */
package com.mt.sensablecare.logging;

import com.elvishew.xlog.printer.file.naming.FileNameGenerator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LogFileNamer implements FileNameGenerator {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String suffix;

    public LogFileNamer(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public boolean isFileNameChangeable() {
        return true;
    }

    @Override
    public String generateFileName(int rotationCount, long timestamp) {
        // The zone is set again on every call, so a device zone change applies to the next name.
        dateFormat.setTimeZone(TimeZone.getDefault());
        return "Android-" + dateFormat.format(new Date(timestamp)) + "-" + suffix + ".log";
    }
}
