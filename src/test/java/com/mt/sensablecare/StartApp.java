package com.mt.sensablecare;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;

import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.home.HomeActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android would, from the launcher, against the stand-in servers of stubs/, and
 * walks a nurse through deployment address, sign-in and care unit to the home screen; reports each
 * screen (title and visible texts) and writes its screenshot to target/screenshots/.
 * Run by README's start command; -Dwatch=BED,... watches those beds as a check-in would, and
 * -Devent=BOX,TYPE,VALUE then sends that bed-sensor event.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean is true only for -Dverbose=true.
        if (Boolean.getBoolean("verbose")) org.robolectric.shadows.ShadowLog.stream = System.out;
        StandIns.startServer();
        try {
            // Done before the walk so Retrofit fixes its platform before the app first uses it;
            // the tones are registered before any player is made.
            StandIns.actAsDalvik();
            com.mt.sensablecare.stubs.AndroidKeyStoreStandIn.register();
            StandIns.mediaPlayerTones();
            Intent home = StandIns.walkToHome(System.getProperty("account", "nurse1"),
                    System.getProperty("password", "Passw0rd!"));
            String watch = System.getProperty("watch");
            if (watch != null && !watch.isEmpty()) {
                // The beds a check-in would have added to the nurse's watch list.
                final ArrayList<String> bedNos = new ArrayList<>(Arrays.asList(watch.split(",")));
                // Retries until updateSelectedBedNos returns true, that is, until the service
                // takes the beds.
                StandIns.await("the service's beds", () -> BackendServiceManager.getInstance().updateSelectedBedNos(bedNos));
            }
            Activity screen = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            // Three seconds of main-looper time for the home screen to fill in before it is
            // reported.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            report(screen, "home");
            if (watch != null && !watch.isEmpty()) {
                ((BottomNavigationView) screen.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_patient_window);
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                report(screen, "patient-window");
            }

            String event = System.getProperty("event");
            if (event != null && !event.isEmpty()) {
                // The limit of 3 leaves commas in VALUE untouched; fewer than three parts throws
                // on e[2].
                String[] e = event.split(",", 3);
                System.out.println("sent " + event + ": "
                        + com.mt.sensablecare.stubs.StandInServer.sendEvent(Paths.get("stubs/data.json"), e[0], e[1], e[2]));
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                // The idle runs what has arrived, the sleep lets the network thread deliver the
                // event, and the second idle shows it.
                Thread.sleep(1000);
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                report(screen, "home-after-event");
            }
        } finally {
            // Stopped even on failure, so the next run can start the server again.
            StandIns.stopServer();
        }
    }

    private static void report(Activity screen, String name) throws Exception {
        System.out.println("== screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        for (String text : StandIns.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        System.out.println("   screenshot: " + StandIns.screenshot(screen, name));
    }
}
