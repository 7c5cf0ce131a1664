package com.mt.sensablecare.patient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mt.sensablecare.OnStandIns;
import com.mt.sensablecare.R;
import com.mt.sensablecare.StandIns;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.home.HomeActivity;
import com.mt.sensablecare.model.AlertState;
import com.mt.sensablecare.model.HeatmapColors;
import com.mt.sensablecare.stubs.StandInServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The patient screen opened from a bed card: stored sensor readings by day, the veil for users without the right,
 * and the bed's check-out at the station.
 */
public class PatientScreenTest extends OnStandIns {

    /** The latest stored reading of PSN1001 (101A) in stubs/data.json, 5 minutes before the stand-in started. */
    private static final Integer[] LATEST = {1, 0, 2, 4, 0, 0, 70, 106, 79, 104, 76, 93, 109, 71, 74, 83, 109, 94,
            79, 110, 86, 92, 108, 93, 100, 77, 77, 101, 99, 100, 3, 2, 0, 1, 0, 2};

    /** When the latest stored reading was taken: 5 minutes before the stand-in started. */
    private static Calendar latestReading;

    /**
     * Runs once for the class, so every test compares against the same estimate of the latest
     * reading's time; e.g. a 14:37 run holds 14:32.
     */
    @BeforeClass
    public static void noteLatestReading() {
        latestReading = Calendar.getInstance();
        latestReading.add(Calendar.MINUTE, -5);
    }

    @Test
    public void homeTabShowsTheStoredReadingsOfTheChosenDay() throws Exception {
        PatientActivity screen = openBed("nurse1", "101A");
        assertEquals("101A", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.blurLayout).getVisibility());
        PatientHomeFragment home = (PatientHomeFragment) screen.getSupportFragmentManager().findFragmentByTag("PatientHome");
        // If five minutes back crosses midnight, e.g. a 00:03 run with the reading at 23:58, the
        // reading lies on the previous day.
        if (latestReading.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
            // Just after midnight the latest reading is on the day before: today's (empty) answer is let in first.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Thread.sleep(500);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            screen.findViewById(R.id.previous_date).performClick();
        }

        StandIns.await("the latest reading's day", () -> latestMinute(home.minuteValues) >= 0);
        String[] today = home.minuteValues;
        int minute = latestMinute(today);
        // Minute of the day the reading should sit at, e.g. 14:32 gives 14 * 60 + 32 = 872; the
        // assertion also accepts 871.
        int expected = latestReading.get(Calendar.HOUR_OF_DAY) * 60 + latestReading.get(Calendar.MINUTE);
        assertTrue("latest reading at minute " + minute + ", expected " + expected, minute == expected || minute == expected - 1);

        ((SeekBar) screen.findViewById(R.id.duration_seek_bar)).setProgress(1440 - minute);
        // The progress just set, 1440 minus the minute, e.g. 568 for minute 872, selects that
        // minute; idling lets it reach the grid, which then has to show LATEST.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView grid = screen.findViewById(R.id.sensor_recycler_view);
        // The expected colours come from the same HeatmapColors mapping with the Normal state, so
        // the check covers which reading is chosen rather than the band table.
        Integer[] colors = new HeatmapColors(Arrays.asList(LATEST)).getColors(true, AlertState.Normal);
        assertArrayEquals(colors, ((SensorGridViewAdapter) grid.getAdapter()).sensorStates.toArray());
        // Also checks the drawn first cell, not just the adapter's list.
        assertEquals(screen.getColor(colors[0]), ((ColorDrawable) grid.getChildAt(0).findViewById(R.id.sensor_view).getBackground()).getColor());

        screen.findViewById(R.id.previous_date).performClick();
        // Each load replaces minuteValues with a new array, so an identity change means the other
        // day's answer has arrived.
        StandIns.await("the day before's readings", () -> home.minuteValues != today);
        assertNull(home.minuteValues[minute]);
        String[] dayBefore = home.minuteValues;
        screen.findViewById(R.id.afterward_date).performClick();
        StandIns.await("today's readings again", () -> home.minuteValues != dayBefore);
        assertEquals(today[minute], home.minuteValues[minute]);
        // Coming back to today keeps the bar where it was, so the grid shows the same minute's
        // colours.
        assertArrayEquals("the bar's minute again", colors, ((SensorGridViewAdapter) grid.getAdapter()).sensorStates.toArray());

        StandIns.server.failing.put("findScBoxEventsBySensorLevel.do", 503);
        screen.findViewById(R.id.previous_date).performClick();
        StandIns.await("the failed load", () -> StandIns.shownText(screen.getString(R.string.data_fetch_failed_title)));
        StandIns.server.failing.clear();
    }

    @Test
    public void gridKeepsTheGivenStatesAndBindsShortOnes() {
        // The same list is handed in as the adapter's states and as both update arguments, twice,
        // and must still hold its ten entries unchanged.
        ArrayList<Integer> states = new ArrayList<>(Collections.nCopies(10, R.color.Over_5));
        SensorGridViewAdapter grid = new SensorGridViewAdapter(RuntimeEnvironment.getApplication(), states, true, null, false, 600, 600, 0);
        grid.updateSensors(states, true, states, true);
        grid.updateSensors(states, true, states, true);
        assertEquals(Collections.nCopies(10, R.color.Over_5), states);
        assertEquals(states, grid.sensorStates);
        for (int cell : new int[] {1, 2, 38}) { // cells 2 and 38 show states 12, past the end
            SensorGridViewAdapter.SensorGridViewHolder holder = grid.onCreateViewHolder(
                    new FrameLayout(RuntimeEnvironment.getApplication()), grid.getItemViewType(cell));
            grid.onBindViewHolder(holder, cell);
            // Only cell 1 falls within the ten states and shows Over_5; cells that read past the
            // end bind Over_1 rather than throwing.
            assertEquals(RuntimeEnvironment.getApplication().getColor(cell == 1 ? R.color.Over_5 : R.color.Over_1),
                    ((ColorDrawable) holder.sensorView.getBackground()).getColor());
        }
    }

    @Test
    public void userWithoutPatientRecordsSeesTheVeilAndNoReadings() throws Exception {
        PatientActivity screen = openBed("nurse2", "101A");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.blurLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.access_denial_notice).getVisibility());
        assertFalse("no settings without bedside settings or patient management", screen.findViewById(R.id.action).isEnabled());
        PatientHomeFragment home = (PatientHomeFragment) screen.getSupportFragmentManager().findFragmentByTag("PatientHome");
        String[] before = home.minuteValues;
        // Idling, sleeping and idling again gives any background load time to finish and post its
        // result; the array must still be the same untouched one with no reading.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("no readings asked for", home.minuteValues == before && latestMinute(before) < 0);
    }

    @Test
    public void patientCheckedOutAtTheStationLeavesTheListsAndClosesTheScreen() throws Exception {
        // Watches two beds so the check-out of one can be seen while the other stays.
        ActivityController<HomeActivity> controller = homeWatching("nurse1", "101A", "101B");
        HomeActivity home = controller.get();
        PatientActivity screen = openCard(home, "101B");
        controller.pause().stop(); // covered by the patient screen

        // Pushes a NoCheckIn patient state for BOX102, the box the test expects behind 101B.
        StandInServer.sendEvent(Paths.get("stubs/data.json"), "BOX102", "PatientState", "NoCheckIn");
        StandIns.await("the checked-out dialog", () -> StandIns.shownText(screen.getString(R.string.viewing_bed_checked_out_title)));
        StandIns.clickDialogButton(screen.getString(android.R.string.ok));
        Intent back = StandIns.awaitStarted(HomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP on the intent back to HomeActivity is what removes the patient
        // screen above it.
        assertTrue("the patient screen closes", (back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Delivers that intent to the same stopped HomeActivity and brings it back to resumed, as
        // the platform would when reusing it.
        controller.newIntent(back).restart().start().resume();

        StandIns.await("101B off the patient window", () -> !StandIns.visibleTexts(home.findViewById(R.id.home_fragment)).contains("101B"));
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_my_patient);
        StandIns.await("my patients without 101B", () -> home.findViewById(R.id.my_patient_list) != null
                && StandIns.visibleTexts(home.findViewById(R.id.home_fragment)).contains("101A"));
        assertFalse(StandIns.visibleTexts(home.findViewById(R.id.home_fragment)).contains("101B"));
        assertEquals(Arrays.asList("101A"), BackendServiceManager.getInstance().getSelectedBedNos());
    }

    /** Signs in, watches the bed, and taps its card in the patient window. */
    static PatientActivity openBed(String account, String bedNo) throws Exception {
        return openCard(homeWatching(account, bedNo).get(), bedNo);
    }

    /**
     * Signs in and watches the beds; once the service is connected and has their cards from the station (not the
     * placeholders it shows before the station's first report), the home screen shows the patient window.
     */
    static ActivityController<HomeActivity> homeWatching(String account, String... bedNos) throws Exception {
        // walkToHome gives the intent HomeActivity is then built from.
        Intent intent = StandIns.walkToHome(account, "Passw0rd!");
        // updateSelectedBedNos serves as the await's condition, so it is retried until it reports
        // success.
        StandIns.await("the service's beds", () ->
                BackendServiceManager.getInstance().updateSelectedBedNos(new ArrayList<>(Arrays.asList(bedNos))));
        // Cards with a null boxId are the placeholders, so the count of cards with a box must
        // equal the number of watched beds, and the service must report no disconnect.
        StandIns.await("the beds' cards", () -> BackendServiceManager.getInstance().getDisconnectMessage() == null
                && BackendServiceManager.getInstance().patientCardProvider.buildPatientCards().stream()
                        .filter(card -> card.boxId != null).count() == bedNos.length);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        ((BottomNavigationView) home.get().findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_patient_window);
        return home;
    }

    /** Taps the bed's card in the patient window. */
    static PatientActivity openCard(HomeActivity home, String bedNo) throws Exception {
        RecyclerView cards = home.findViewById(R.id.patient_window_list);
        // A one-element array lets the polling lambda hand back the found view.
        View[] card = new View[1];
        StandIns.await("the card of " + bedNo, () -> {
            // The list may be null or not yet laid out, so each poll rescans its children and
            // matches the bed number text.
            for (int i = 0; cards != null && i < cards.getChildCount(); i++) {
                TextView number = cards.getChildAt(i).findViewById(R.id.bed_number);
                if (number != null && bedNo.contentEquals(number.getText())) card[0] = cards.getChildAt(i);
            }
            return card[0] != null;
        });
        card[0].performClick();
        // Under Robolectric the click only records the started intent, so the screen is built from
        // the intent that awaitStarted returns.
        PatientActivity screen = Robolectric.buildActivity(PatientActivity.class,
                StandIns.awaitStarted(PatientActivity.class)).setup().get();
        assertNotNull(screen);
        return screen;
    }

    static int latestMinute(String[] minuteValues) {
        // Scans from the end, e.g. values filled at minutes 10 and 872 give 872; an all-null day
        // gives -1.
        for (int i = minuteValues.length - 1; i >= 0; i--) {
            if (minuteValues[i] != null) return i;
        }
        return -1;
    }
}
