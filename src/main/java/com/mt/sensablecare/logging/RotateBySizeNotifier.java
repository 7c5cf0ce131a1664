/*
 * Keeps the XLog size-based backup decision as it is. Each time that decision calls for a backup,
 * it broadcasts rotateBySizeAction, which LogFileUploader registers for to start an upload pass.
 */
package com.mt.sensablecare.logging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;

import java.io.File;

public class RotateBySizeNotifier extends FileSizeBackupStrategy {

    /**
     * Must match the action added in LogFileUploader.buildIntentFilter.
     */
    public static String rotateBySizeAction = "mt25_rotate_by_size_action";
    private Context mContext;

    public RotateBySizeNotifier(long maxBytesSize, Context context) {
        super(maxBytesSize);
        mContext = context;
    }

    @Override
    public boolean shouldBackup(File file) {
        boolean result = super.shouldBackup(file);
        if (result) {
            mContext.sendBroadcast(new Intent(rotateBySizeAction));
            Log.d("sensableCare", "Log backup (rotate) by size");
        }
        return result;
    }
}
