/*
 * Sends bed-sensor events through StandInServer to a bed the nurse is watching, then checks how
 * the app reacts. It looks at the entry in the notification list tab, the sound resources of the
 * media players the app creates, the vibration, and the local notices tagged alert_noti_tag. Each
 * test first signs in and registers the watched bed with BackendServiceManager, then opens the
 * list tab. Players are recorded by a Robolectric create listener registered before each test, so
 * sounds() reports them in creation order. The second test sends an immobility event after the
 * leaving event, so the leaving event is known to have been handled before silence is asserted.
 */
package com.mt.sensablecare.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.support.design.widget.BottomNavigationView;

import com.mt.sensablecare.OnStandIns;
import com.mt.sensablecare.R;
import com.mt.sensablecare.StandIns;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.home.HomeActivity;
import com.mt.sensablecare.model.AlertState;
import com.mt.sensablecare.stubs.StandInServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** An alert event on a watched bed: sound, vibration, local notification and the notification list. */
public class BedAlertTest extends OnStandIns {

    /** The players the app created, in order. */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

    @Before
    public void notePlayers() {
        // The listener gets the shadow of each MediaPlayer the app creates; it is set before the
        // sign-in walk, so no player created during the test is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The sound resources of the players the app created, in order. */
    private List<Integer> sounds() {
        List<Integer> sounds = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            // The source resource id tells which tone the player loaded, so the list can be
            // compared with R.raw ids.
            sounds.add(player.getSourceResId());
        }
        return sounds;
    }

    /** Signs in to SC01, watches the bed as a check-in does and shows the notification list. */
    private static ActivityController<HomeActivity> notificationListWatching(String bedNo) throws Exception {
        android.content.Intent home = StandIns.walkToHome("nurse1", "Passw0rd!");
        // updateSelectedBedNos is the await condition, so it is retried until it returns true.
        StandIns.await("the service's beds", () ->
                BackendServiceManager.getInstance().updateSelectedBedNos(new ArrayList<>(Arrays.asList(bedNo))));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, home).setup();
        HomeActivity screen = controller.get();
        ((BottomNavigationView) screen.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_notification_list);
        // The tab's fragment is loaded through the looper, so await idles it until the list view
        // exists.
        StandIns.await("the notification list", () -> screen.findViewById(R.id.notification_list) != null);
        return controller;
    }

    private static List<String> listed(HomeActivity screen) {
        // Only texts inside home_fragment are read, which leaves out the navigation bar's labels.
        return StandIns.visibleTexts(screen.findViewById(R.id.home_fragment));
    }

    /** The alert notices showing. */
    private static List<Notification> notices() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notices = new ArrayList<>();
        for (StatusBarNotification notice : shadowOf(manager).getActiveNotifications()) {
            // Notices with any other tag are left out, so only alert notices are counted.
            if ("alert_noti_tag".equals(notice.getTag())) {
                notices.add(notice.getNotification());
            }
        }
        return notices;
    }

    private static Vibrator vibrator() {
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void outOfBedOnAWatchedBedSoundsVibratesNotifiesAndIsListed() throws Exception {
        ActivityController<HomeActivity> home = notificationListWatching("101A");
        HomeActivity screen = home.get();
        String outOfBed = screen.getString(AlertState.OutOfBed.getLabelRes());

        // The event is sent to box BOX101, and the list check below expects it under bed 101A.
        StandInServer.sendEvent(Paths.get("stubs/data.json"), "BOX101", "PatientState", "OutOfBed");

        StandIns.await("101A listed out of bed", () -> listed(screen).containsAll(Arrays.asList("101A", outOfBed)));
        // Exactly one player has been created, and it loaded alert_sound.
        assertEquals(Arrays.asList(R.raw.alert_sound), sounds());
        // A pattern is recorded once the app has vibrated with a pattern.
        StandIns.await("the vibration", () -> shadowOf(vibrator()).getPattern() != null);
        assertTrue("no notice while the app is in front", notices().isEmpty());

        // With the app in the background, the next alert comes as a notice.
        home.pause().stop();
        String leaving = screen.getString(AlertState.Leaving.getLabelRes());
        StandInServer.sendEvent(Paths.get("stubs/data.json"), "BOX101", "PatientState", "Leaving");
        StandIns.await("the alert notice", () -> notices().size() == 1);
        Notification notice = notices().get(0);
        // The notice's title is the bed number and its text is the alert's label.
        assertEquals("101A", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(leaving, notice.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void leavingSwitchedOffInTheBoxSettingsStaysSilent() throws Exception {
        HomeActivity screen = notificationListWatching("101B").get();
        // 101B is sitting up when it is first watched; that alert's sound is let end first.
        StandIns.await("101B listed sitting up", () -> listed(screen).contains(screen.getString(AlertState.SittingUp.getLabelRes())));
        // The sitting-up alert created exactly one player; once that player reaches END it is
        // cleared, so sounds() then covers only the events below.
        StandIns.await("the sitting-up sound over", () -> players.size() == 1
                && players.get(0).getState() == ShadowMediaPlayer.State.END);
        players.clear();
        // BOX102 has its leaving alert off in stubs/data.json.
        StandInServer.sendEvent(Paths.get("stubs/data.json"), "BOX102", "PatientState", "Leaving");
        // An immobility alert afterwards, which no setting silences, shows the app has taken the Leaving one in.
        StandInServer.sendEvent(Paths.get("stubs/data.json"), "BOX102", "PatientState", "Immobilization");
        String immobile = screen.getString(AlertState.Immobile.getLabelRes());
        // The immobile label showing means the events sent before it have also been handled.
        StandIns.await("101B listed immobile", () -> listed(screen).contains(immobile));

        assertFalse(listed(screen).contains(screen.getString(AlertState.Leaving.getLabelRes())));
        for (Notification notice : notices()) {
            assertFalse(screen.getString(AlertState.Leaving.getLabelRes()).equals(notice.extras.getString(Notification.EXTRA_TEXT)));
        }
        // The list holds a single id: reposition_sound for the immobility alert, with no player
        // created for the leaving event.
        assertEquals("only the immobility alert sounds", Arrays.asList(R.raw.reposition_sound), sounds());
    }

}
