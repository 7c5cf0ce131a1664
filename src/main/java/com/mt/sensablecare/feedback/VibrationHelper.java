/*
 * Builds on/off vibration timings and plays them through the system Vibrator, either at once or on
 * a background thread after a 750 ms pause.
 */
package com.mt.sensablecare.feedback;

import android.content.Context;
import android.os.Vibrator;

import com.elvishew.xlog.XLog;
import com.mt.sensablecare.logging.EventJsonBuilder;

import java.util.Objects;

public class VibrationHelper {
    private Context context;

    public VibrationHelper(Context context) {
        this.context = context;
    }

    /**
     * The array alternates off and on durations in milliseconds. It starts with no wait and a 250
     * ms pulse, then each further pulse adds 500 off and 250 on, so times 3 gives {0, 250, 500,
     * 250, 500, 250}. times must be at least 1.
     */
    public static long[] createVibrationPattern(int times) {
        long[] vibrationPattern = new long[2 * times];
        vibrationPattern[0] = 0;
        vibrationPattern[1] = 250;
        for (int i = 1; i < times; i++) {
            vibrationPattern[2 * i] = 500;
            vibrationPattern[2 * i + 1] = 250;
        }
        return vibrationPattern;
    }

    public void vibrateAlert() {
        long[] vibrationPattern = createVibrationPattern(9);
        Vibrator vibrator = (Vibrator) Objects.requireNonNull(context.getSystemService(Context.VIBRATOR_SERVICE));
        // A repeat index of -1 plays the nine pulses once without looping.
        vibrator.vibrate(vibrationPattern, -1);
    }

    public void vibrateDelayed() {
        // A new thread is started per call. An interrupted sleep only prints the exception and
        // still vibrates immediately.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(750);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                long[] vibrationPattern = createVibrationPattern(8);
                Vibrator vibrator = (Vibrator) Objects.requireNonNull(context.getSystemService(Context.VIBRATOR_SERVICE));
                vibrator.vibrate(vibrationPattern, -1);
                XLog.i(EventJsonBuilder.create()
                        .addString("description", "vibrate after alert notification vibration finished (after 0.75 sec)")
                        .toJsonString()
                );
            }
        }.start();
    }
}
