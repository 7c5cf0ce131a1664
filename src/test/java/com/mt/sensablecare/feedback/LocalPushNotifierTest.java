/*
 * Checks under Robolectric that a notice posted on a token-invalid broadcast is cleared after the
 * notifier is set up again and gets a connection status change. The test changes the static
 * BackendService.appInBackground and puts the saved value back in finally, so later tests in the
 * same JVM see what they started with.
 */
package com.mt.sensablecare.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.mt.sensablecare.service.BackendService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalPushNotifierTest {

    @Test
    public void tokenInvalidNoticeIsClearedOnceANewSessionStarts() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        boolean inBackground = BackendService.appInBackground;
        // The broadcast below is sent with the app marked as in the background; the old value is
        // kept in inBackground so the finally block can restore it.
        BackendService.appInBackground = true;
        try {
            LocalPushNotifier.getInstance().init(app);
            app.sendBroadcast(new Intent("mt25_login_token_invalid_action"));
            // Broadcasts are delivered on the main looper, so it must be idled before the receiver
            // has posted anything to count.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, manager.getActiveNotifications().length);

            // A new session with a valid token; the next connection status change clears the notice.
            LocalPushNotifier.getInstance().init(app);
            // A null status is enough here: the test expects the notice gone after any status
            // change that follows a fresh init.
            LocalPushNotifier.getInstance().onConnStatusChanged(null);
            assertEquals(0, manager.getActiveNotifications().length);
        } finally {
            BackendService.appInBackground = inBackground;
        }
    }
}
