package com.mt.sensablecare.logging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

/**
 * Size-based rotation check that also broadcasts rotateBySizeAction whenever the parent reports a
 * rotation, which triggers LogFileUploader.
 */
public class RotateBySizeNotifier extends com.b.a.e.a.a.b {

    public static String rotateBySizeAction = "mt25_rotate_by_size_action";
    private Context mContext;

    public RotateBySizeNotifier(long maxBytesSize, Context context) {
        super(maxBytesSize);
        mContext = context;
    }

    /**
     * The parent's result is returned unchanged; the broadcast only adds a side effect.
     */
    @Override
    public boolean a(File file) {
        boolean result = super.a(file);
        if (result) {
            mContext.sendBroadcast(new Intent(rotateBySizeAction));
            Log.d("sensableCare", "Log backup (rotate) by size");
        }
        return result;
    }
}
