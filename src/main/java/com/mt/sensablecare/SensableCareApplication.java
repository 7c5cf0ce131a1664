package com.mt.sensablecare;

import android.app.Application;
import android.os.Environment;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.mt.sensablecare.logging.EnvInfo;
import com.mt.sensablecare.logging.LogFileNamer;
import com.mt.sensablecare.logging.LogFormatter;
import com.mt.sensablecare.logging.RotateBySizeNotifier;

/**
 * Sets up xLog before any activity or service of the process runs: every XLog call throws until
 * XLog.init has been called.
 */
public class SensableCareApplication extends Application {

    /** A day file larger than this is rotated to .bak, which LogFileUploader then uploads. */
    private static final long LOG_FILE_MAX_BYTES = 1024 * 1024;

    @Override
    public void onCreate() {
        super.onCreate();

        // The folder LogFileUploader scans for logs to rename, zip and upload.
        String logFilePath = Environment.getDataDirectory() + "/data/com.mt.sensablecare/log";
        // The device's Android id names the files; it has no '-', as LogFileUploader requires.
        FilePrinter filePrinter = new FilePrinter.Builder(logFilePath)
                .fileNameGenerator(new LogFileNamer(EnvInfo.getAndroidId(this)))
                .backupStrategy(new RotateBySizeNotifier(LOG_FILE_MAX_BYTES, this))
                .flattener(new LogFormatter())
                .build();
        // Environment.getDataDirectory() is /data, so logs go to
        // /data/data/com.mt.sensablecare/log. LogLevel.ALL sends every level both to logcat under
        // the tag "sensableCare" and to the day file.
        XLog.init(new LogConfiguration.Builder().logLevel(LogLevel.ALL).tag("sensableCare").build(),
                new AndroidPrinter(),
                filePrinter);
    }
}
