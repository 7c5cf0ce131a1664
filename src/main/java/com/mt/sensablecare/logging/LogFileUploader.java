/*
 * Handles three broadcasts: a midnight alarm, a WebSocket connection change and a size-based
 * rotation notice. Each starts one background pass over the app's log directory. A pass renames
 * backups and earlier-day logs by appending a "-HHmm" time, zips the renamed logs and deletes the
 * originals, then waits and uploads each valid zip through HttpRequestShooter, deleting it once
 * the server reports success. The AtomicBoolean uploadRunning keeps passes from overlapping, and
 * release blocks further broadcasts and interrupts the current pass. Renaming must come before
 * zipping, because zipping only picks names with exactly five hyphens.
 */
package com.mt.sensablecare.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;

import com.elvishew.xlog.XLog;
import com.mt.sensablecare.PreferenceStore;
import com.mt.sensablecare.pad.response.StatusAckResp;
import com.mt.sensablecare.network.HttpRequestShooter;
import com.mt.sensablecare.network.WsStatusType;
import com.mt.sensablecare.util.ZipUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class LogFileUploader extends BroadcastReceiver {

    private Context context;
    /**
     * Set by compareAndSet inside the pass thread and cleared when the pass ends, whether it
     * completed or caught an exception.
     */
    private AtomicBoolean uploadRunning;
    private Thread uploadThread;
    /**
     * Once release sets it, onReceive logs and ignores every broadcast; nothing clears it again.
     */
    private boolean released;
    private HttpRequestShooter requestShooter;
    /**
     * Inserted before ".log" when renaming, so a file last modified at 23:45 gets "-2345".
     */
    private final SimpleDateFormat timeSuffixFormat = new SimpleDateFormat("-HHmm");

    public LogFileUploader(Context context, HttpRequestShooter requestShooter) {
        this.context = context;
        this.requestShooter = requestShooter;
        uploadRunning = new AtomicBoolean(false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (released) {
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "LogFileUploader broadcast blocked")
                    .addString("action", intent.getAction())
                    .toJsonString());
            return;
        }

        // Only the midnight trigger passes true, which delays the upload by a random 1 to 30
        // minutes instead of 1 minute.
        if (intent.getAction().equals("mt25_action_midnight")) {
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "On receive midnight intent in LogFileUploader")
                    .toJsonString());
            // Scheduled upload.
            startUploadThread(true);

        } else if (intent.getAction().equals("mt25_wsConnStatusChanged")) {
            // Only a connected EventMonitor WebSocket starts a pass; other statuses and
            // disconnects are ignored.
            Bundle extra = intent.getExtras();
            if (extra.get("mt25_wsConnStatusChanged") == WsStatusType.EventMonitorWsStatus
                    && extra.getBoolean("mt25_isConnected")) {
                XLog.i(EventJsonBuilder.create()
                        .addString("description", "On receive eventMonitor ws connected intent in LogFileUploader")
                        .toJsonString());
                startUploadThread(false);
            }
        } else if (intent.getAction().equals(RotateBySizeNotifier.rotateBySizeAction)) {
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "Receive rotate by size intent in LogFileUploader")
                    .toJsonString());
            startUploadThread(false);

        }
    }

    /**
     * These actions must match the branches in onReceive; an action added here without a branch is
     * received and then ignored.
     */
    public static IntentFilter buildIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mt25_action_midnight");
        intentFilter.addAction("mt25_wsConnStatusChanged");
        intentFilter.addAction(RotateBySizeNotifier.rotateBySizeAction);
        return intentFilter;
    }

    /**
     * Files named with today's date that are not backups keep their names; zips and files already given a
     * time suffix are never renamed.
     */
    private void renameBakFiles() {
        File dataDirectory = Environment.getDataDirectory();
        // The same directory path is built in zipLogFiles and uploadLogFiles, so all three must
        // change together.
        String logFilePath = dataDirectory + "/data/com.mt.sensablecare/log";
        File dir = new File(logFilePath);
        File[] files = dir.listFiles();

        timeSuffixFormat.setTimeZone(TimeZone.getDefault());
        // listFiles returns null when the directory is missing or cannot be read, and then nothing
        // is renamed.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();

            // Backups and logs from earlier days get their last-modified time appended, once
            boolean renameNeeded = (name.contains(".bak") || !isFromToday(name))
                    && !name.contains(".zip") && !hasFiveSeparators(name);

            if (renameNeeded) {

                String time = timeSuffixFormat.format(file.lastModified());
                // Example: "Android-<yyyy-MM-dd>-app.log.bak" last modified at 09:05 becomes
                // "Android-<yyyy-MM-dd>-app-0905.log". The prefix, the date and the suffix
                // separator give four hyphens and the time adds the fifth, so hasFiveSeparators
                // keeps the file from being renamed again.
                String renamedOldLog = name.replace(".log.bak", ".log").replace(".log", time + ".log");
                // If renameTo fails, the file keeps its name and the result is only logged; the
                // next pass tries again.
                boolean isRenamed = file.renameTo(new File(file.getParent(), renamedOldLog));

                XLog.i(EventJsonBuilder.create()
                        .addString("description", "rename bak file")
                        .addBoolean("success", isRenamed)
                        .addString("fileName", file.getName())
                        .addString("renamedFileName", renamedOldLog)
                        .toJsonString());
            }
        }
    }

    /**
     * Each "log" in the file name is replaced by "zip", so "Android-<yyyy-MM-dd>-app-0905.log" is
     * written as "Android-<yyyy-MM-dd>-app-0905.zip" in the same directory.
     */
    private void zipLogFiles() {
        File dataDirectory = Environment.getDataDirectory();
        String logFilePath = dataDirectory + "/data/com.mt.sensablecare/log";
        File dir = new File(logFilePath);
        File[] logFiles = dir.listFiles();

        for (File file : logFiles) {
            String name = file.getName();

            // Only renamed files, with exactly five hyphens, that are not zips yet get compressed.
            boolean shouldZip = !isTodayLogToUpload(name) && hasFiveSeparators(name) && !name.contains("zip");
            if (shouldZip) {
                try {
                    String output = file.getParentFile().getAbsolutePath() + File.separator
                            + file.getName().replace("log", "zip");
                    boolean success = ZipUtils.compressFile(file, output);
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "zip log file")
                            .addBoolean("success", success)
                            .addString("fileName", file.getName())
                            .toJsonString());
                    // The original is deleted only after compressFile reports success, so a failed
                    // zip leaves the log in place for the next pass.
                    if (success) {
                        boolean isDelete = file.delete();
                        XLog.i(EventJsonBuilder.create()
                                .addString("description", "zip log file success, Delete original file")
                                .addBoolean("isDeleted", isDelete)
                                .addString("fileName", file.getName())
                                .toJsonString());
                    }
                } catch (Exception e) {
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "zip file failed")
                            .addString("fileName", file.getName())
                            .addString("exception", org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e))
                            .toJsonString());
                }
            }
        }
    }

    /**
     * True for today's live log: it carries today's date and is not a renamed file, a backup or a
     * zip.
     */
    private boolean isTodayLogToUpload(String name) {
        boolean fromToday = isFromToday(name);
        boolean ignore = hasFiveSeparators(name)
                || name.contains(".bak")
                || name.contains(".zip");

        return fromToday && !ignore;
    }

    /**
     * Looks for today's date, in the default zone, anywhere in the name. A log from an earlier day
     * that was never renamed fails this test and is then picked for renaming.
     */
    private boolean isFromToday(String name) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(TimeZone.getDefault());
        return name.contains(dateFormat.format(new Date()));
    }

    /**
     * The count must be exactly five. A suffix that contains a hyphen shifts every count and
     * changes which files are renamed or zipped.
     */
    private boolean hasFiveSeparators(String name) {
        return org.apache.commons.lang3.StringUtils.countMatches(name, "-") == 5;
    }

    /**
     * This early check only avoids creating a thread; the compareAndSet inside run is what stops
     * two passes from running at once.
     */
    private void startUploadThread(boolean schedule) {
        if (uploadRunning.get()) {
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "previous log upload thread is already running")
                    .toJsonString());
            return;
        }

        uploadThread = new Thread() {
            @Override
            public void run() {
                super.run();

                if (!uploadRunning.compareAndSet(false, true)) {
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "previous log upload thread is already running")
                            .toJsonString());
                    return;
                }
                try {
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "log upload start")
                            .toJsonString());

                    long sec = 10;
                    long delayTimeForRenameBakFile = TimeUnit.SECONDS.toMillis(sec);
                    long delayTimeForZipFile = TimeUnit.SECONDS.toMillis(sec);
                    // Math.random() is in [0,1), so times 30 and truncated it gives 0 to 29, and
                    // adding one gives 1 to 30 minutes.
                    long randMinute = (long) (Math.random() * 30) + 1;
                    long delayTimeForUploadStart = schedule
                            ? TimeUnit.MINUTES.toMillis(randMinute)
                            : TimeUnit.MINUTES.toMillis(1);

                    // When release interrupts the thread during a sleep, sleep throws, the catch
                    // below logs it and the pass ends without uploading.
                    sleep(delayTimeForRenameBakFile);
                    renameBakFiles();
                    sleep(delayTimeForZipFile);
                    zipLogFiles();

                    if (schedule) {
                        XLog.i(EventJsonBuilder.create()
                                .addString("description", "Schedule log upload task between 00:01~00:30")
                                .addString("randMinute", Long.toString(randMinute))
                                .toJsonString());
                    }

                    sleep(delayTimeForUploadStart);
                    uploadLogFiles();

                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "log upload end")
                            .toJsonString());
                } catch (Exception e) {
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "log upload error")
                            .addString("exception", org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e))
                            .toJsonString());
                }
                // Runs after both normal completion and a caught exception, so a later broadcast
                // can start a new pass.
                uploadRunning.set(false);
            }
        };
        uploadThread.start();
    }

    /**
     * Returns without uploading while no login token is stored. The method is public and is not
     * guarded by uploadRunning, so a direct call can run alongside a pass.
     */
    public void uploadLogFiles() {
        if (new PreferenceStore(context).getLoginToken() == null) {
            return;
        }

        try {
            File dataDirectory = Environment.getDataDirectory();
            String logFilePath = dataDirectory + "/data/com.mt.sensablecare/log";
            File dir = new File(logFilePath);
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "Try to upload Log files. Files under log dir")
                    .addArray("files", getFileNames(files))
                    .toJsonString());

            for (File file : files) {
                // A file must have ".zip" in its name and pass ZipUtils.isValidZip; other files
                // are only listed in the log entry.
                boolean isValidToUpload = file.getName().contains(".zip") && ZipUtils.isValidZip(file);
                if (isValidToUpload) {
                    uploadFile(file, requestShooter);
                }
            }
        } catch (Exception e) {
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "Try to upload Log files. Files under log dir failed due to exception thrown")
                    .addString("exception", org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e))
                    .toJsonString());
        }
    }

    /**
     * Sends the file as a multipart part named "file" plus a plain-text part "Android". execute is
     * synchronous, so the calling thread blocks until the request ends.
     */
    private void uploadFile(File file, HttpRequestShooter httpRequestShooter) {
        XLog.i(EventJsonBuilder.create()
                .addString("description", "Try to upload log file")
                .addString("fileName", file.getName())
                .toJsonString());

        if (httpRequestShooter == null) {
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "Try to upload log file error. httpRequestShooter == null")
                    .addString("fileName", file.getName())
                    .toJsonString());
            return;
        }

        if (httpRequestShooter.shortTimeoutApi == null) {
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "Try to upload log file error. httpRequestShooter.scStationServiceWith10SecTImeout == null")
                    .addString("fileName", file.getName())
                    .toJsonString());
            return;
        }

        String fileName = file.getName();
        RequestBody fileType = RequestBody.create(MediaType.parse("text/plain"), "Android");
        RequestBody fileBody = RequestBody.create(MediaType.parse("file"), file);
        MultipartBody.Part fileMultipartPart = MultipartBody.Part.createFormData("file", file.getName(), fileBody);

        Call<StatusAckResp> uploadResponse = httpRequestShooter.shortTimeoutApi.uploadLogFile(fileMultipartPart, fileType);
        boolean isSuccess = false;
        try {
            // A request error or a null body ends in the catch and leaves isSuccess false, so the
            // zip stays for the next pass.
            isSuccess = uploadResponse.execute().body().getSuccess();
        } catch (Exception e) {
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "Log upload failed due to http request error")
                    .addString("fileName", fileName)
                    .addString("exception", org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e))
                    .toJsonString());
        }

        if (isSuccess) {
            XLog.i(EventJsonBuilder.create()
                    .addString("description", "Log upload success")
                    .addString("fileName", fileName)
                    .toJsonString());

            try {
                // An interrupt during this pause is only printed, and the file is still deleted.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            file.delete();

        } else {
            XLog.i(EventJsonBuilder.create()
                    .addString("description","Log upload failed due to response success = false")
                    .addString("fileName", fileName)
                    .toJsonString());
        }
    }

    /**
     * Returns null for an empty array, and addArray then leaves "files" out of the log entry.
     */
    private String[] getFileNames(File[] files) {
        if (files == null || files.length == 0) {
            return null;
        }
        String[] fileNames = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            fileNames[i] = files[i].getName();
        }
        return fileNames;
    }

    /**
     * Only blocks later broadcasts and interrupts the current pass; a pass waiting in sleep ends
     * through the catch in run.
     */
    public void release() {
        released = true;
        if (uploadThread != null) {
            uploadThread.interrupt();
            uploadThread = null;
        }
    }

    /**
     * Later calls to uploadLogFiles pass this shooter to uploadFile.
     */
    public void setRequestShooter(HttpRequestShooter requestShooter) {
        this.requestShooter = requestShooter;
    }
}
