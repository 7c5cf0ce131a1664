package com.mt.sensablecare.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ListView;

import com.mt.sensablecare.OnStandIns;
import com.mt.sensablecare.R;
import com.mt.sensablecare.StandIns;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.stubs.StandInServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's watch on the beds: patient window, my patients and the connection banner. */
public class MonitoringTest extends OnStandIns {

    /** Signs in to SC01 and watches the given beds, as a check-in does once the service has its beds. */
    private static HomeActivity homeWatching(String... bedNos) throws Exception {
        android.content.Intent home = StandIns.walkToHome("nurse1", "Passw0rd!");
        // Polls until updateSelectedBedNos accepts the list; before the service is ready the call
        // does not succeed.
        StandIns.await("the service's beds", () ->
                BackendServiceManager.getInstance().updateSelectedBedNos(new ArrayList<>(Arrays.asList(bedNos))));
        return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
    }

    private static List<String> texts(HomeActivity screen, int id) {
        // Collects the texts visible under one view, so a check can target a single part of the
        // screen.
        return StandIns.visibleTexts(screen.findViewById(id));
    }

    @Test
    public void patientWindowShowsWatchedBedsAndFollowsTheirEvents() throws Exception {
        HomeActivity screen = homeWatching("101A");
        StandIns.await("the card of 101A", () -> texts(screen, R.id.home_fragment).contains("101A"));
        // Only 101A is watched, so the card for 101B must be absent.
        assertFalse(texts(screen, R.id.home_fragment).contains("101B"));
        // The screen's text for OutOfBed is looked up from its resource, so the check follows the
        // shown wording.
        String outOfBed = screen.getString(com.mt.sensablecare.model.AlertState.OutOfBed.getLabelRes());
        assertFalse(texts(screen, R.id.home_fragment).contains(outOfBed));
        Thread.sleep(600); // the cards refresh at most once in 500 ms

        // Sends a PatientState OutOfBed event for box BOX101, the box the test expects to show on
        // bed 101A's card.
        StandInServer.sendEvent(Paths.get("stubs/data.json"), "BOX101", "PatientState", "OutOfBed");
        StandIns.await("101A out of bed on its card", () -> texts(screen, R.id.home_fragment).contains(outOfBed));
    }

    @Test
    public void doneInEditModeDropsTheUncheckedBed() throws Exception {
        HomeActivity screen = homeWatching("101A", "101B");
        ((BottomNavigationView) screen.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_my_patient);
        StandIns.await("both beds listed", () -> screen.findViewById(R.id.my_patient_list) != null
                && texts(screen, R.id.home_fragment).containsAll(Arrays.asList("101A", "101B")));

        View action = screen.findViewById(R.id.action);
        // The first click turns on edit mode, then item 1 (101B) is tapped to uncheck it, and the
        // second click is Done.
        action.performClick();
        ListView beds = screen.findViewById(R.id.my_patient_list);
        beds.performItemClick(beds.getChildAt(1), 1, 1);
        action.performClick();

        StandIns.await("101B dropped", () -> !texts(screen, R.id.home_fragment).contains("101B"));
        // The service's list now holds only 101A, so the removal reached the backend manager and
        // not just the screen.
        assertEquals(Arrays.asList("101A"), BackendServiceManager.getInstance().getSelectedBedNos());
    }

    @Test
    public void bannerShowsTheLostStationWhenItsSocketsGoDown() throws Exception {
        HomeActivity screen = homeWatching("101A");
        View layout = screen.findViewById(R.id.banner_layout);
        StandIns.await("the banner hidden while connected", () -> layout.getVisibility() == View.GONE);

        // Stopping the server closes both sockets, which should bring up the banner with the
        // disconnection text.
        StandIns.stopServer();
        try {
            StandIns.await("the banner shown", () -> layout.getVisibility() == View.VISIBLE);
            assertTrue(texts(screen, R.id.banner_layout).contains(screen.getString(R.string.SCStationDisconnection)));
        } finally {
            // The station restarts; the sign-in service keeps the tokens it issued.
            StandIns.server = StandInServer.start(Paths.get("stubs/data.json"), StandIns.server);
        }
        // Waits for two things: the banner hidden again and both sockets reconnected.
        StandIns.await("both sockets back and the banner hidden", () -> layout.getVisibility() == View.GONE
                && StandIns.socketsConnected());
        // No dialog is showing and no activity was started, so the restart did not end the
        // session.
        assertFalse("still signed in", ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
