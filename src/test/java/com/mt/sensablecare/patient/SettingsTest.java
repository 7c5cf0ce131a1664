package com.mt.sensablecare.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.mt.sensablecare.OnStandIns;
import com.mt.sensablecare.R;
import com.mt.sensablecare.StandIns;
import com.mt.sensablecare.box.BoxSettings;
import com.mt.sensablecare.network.ChannelManager;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The bed's settings screen: the control box's settings loaded and saved, the alerts and information tabs. */
public class SettingsTest extends OnStandIns {

    /**
     * boxSettings is static and openSettings waits for it to become non-null, so a value left from
     * an earlier test would end that wait before this screen has loaded; failures injected earlier
     * are dropped so loads succeed again.
     */
    @Before
    public void forgetEarlierSettings() {
        PatientSettingsActivity.boxSettings = null; // left by an earlier test in this JVM
        StandIns.server.failing.clear();
    }

    @Test
    public void changedControlBoxSettingsAreSavedOnTheBox() throws Exception {
        PatientSettingsActivity settings = openSettings("101A").get();
        assertTrue(checked(settings, R.id.volume_hi));
        assertTrue(checked(settings, R.id.brightness_hi));
        assertTrue(checked(settings, R.id.cable_orientation_right));
        assertFalse(checked(settings, R.id.sitting_up_alert));
        assertEquals(settings.getColor(R.color.White), ((TextView) settings.findViewById(R.id.language_english)).getCurrentTextColor());

        settings.findViewById(R.id.volume_lo).performClick();
        settings.findViewById(R.id.language_spanish).performClick();
        settings.findViewById(R.id.sitting_up_alert).performClick();
        settings.findViewById(R.id.cable_orientation_left).performClick();
        // The action button saves the changed control box settings to the station.
        settings.findViewById(R.id.action).performClick();

        StandIns.await("the saved message", () -> StandIns.shownText(settings.getString(R.string.succeed_message)));
        // Runs the blocking execute() on its own thread so the read can be bounded to 15 seconds,
        // then converts the box data to BoxSettings.
        BoxSettings box = Executors.newSingleThreadExecutor().submit(() -> ChannelManager.getInstance().requestShooter
                .shortTimeoutApi.findBoxSettingByBoxId("BOX101").execute().body().getBoxData().toBoxSettings())
                .get(15, TimeUnit.SECONDS);
        assertEquals("Low", box.volume);
        // Brightness was not touched, so the high setting, stored as Full, is kept.
        assertEquals("Full", box.brightness);
        assertEquals("Spanish", box.language);
        assertEquals(Boolean.TRUE, box.sittingUpAlert);
        assertEquals("L", box.cableSide);
        // alertsEnabled and repositionTime belong to the alerts tab and must survive a save from
        // the control box tab.
        assertEquals("alerts kept", Boolean.TRUE, box.alertsEnabled);
        assertEquals("alerts kept", Integer.valueOf(120), box.repositionTime);
        // The save records the signed-in account.
        assertEquals("nurse1", box.loginUserId);
    }

    @Test
    public void alertsAndInformationTabsShowTheBed() throws Exception {
        PatientSettingsActivity settings = openSettings("101A").get();

        // The alerts tab shows the bed's alert settings read-only, as the disabled stirring box
        // shows.
        settings.findViewById(R.id.dashboard_alerts).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(checked(settings, R.id.main_switch));
        assertTrue(checked(settings, R.id.stirring_checkBox));
        assertTrue(checked(settings, R.id.sitting_up_checkBox));
        assertTrue(checked(settings, R.id.leaving_checkBox));
        assertFalse(checked(settings, R.id.reposition_checkBox));
        assertFalse("read only", settings.findViewById(R.id.stirring_checkBox).isEnabled());
        assertEquals(settings.getColor(R.color.White), ((TextView) settings.findViewById(R.id.number_4)).getCurrentTextColor());

        settings.findViewById(R.id.information_list).performClick();
        // The information tab fills from station lookups, so the test waits until both the patient
        // ID and the sensor module have arrived.
        StandIns.await("the bed's information", () -> "MRN1***".equals(text(settings, R.id.patient_id_text))
                && "SP36".equals(text(settings, R.id.sensor_module)));
        assertEquals("BOX101", text(settings, R.id.control_box_id));
    }

    @Test
    public void leavingUnsavedChangesAsksFirst() throws Exception {
        PatientSettingsActivity settings = openSettings("101B").get();
        // Muting leaves an unsaved change, so switching tabs asks before leaving.
        settings.findViewById(R.id.volume_mute).performClick();

        settings.findViewById(R.id.dashboard_alerts).performClick();
        StandIns.await("the unsaved question", () -> StandIns.shownText(settings.getString(R.string.setting_changes_unsaved_message)));
        StandIns.clickDialogButton(settings.getString(android.R.string.cancel));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue("kept on the control box tab", checked(settings, R.id.control_box_settings));
        assertTrue("change kept", checked(settings, R.id.volume_mute));

        settings.findViewById(R.id.information_list).performClick();
        StandIns.await("the unsaved question", () -> StandIns.shownText(settings.getString(R.string.setting_changes_unsaved_message)));
        // Choosing apply moves on to the information tab; back on the control box tab the stored
        // high volume shows again rather than the muted choice.
        StandIns.clickDialogButton(settings.getString(R.string.apply));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(checked(settings, R.id.information_list));
        settings.findViewById(R.id.control_box_settings).performClick();
        StandIns.await("the box's stored settings again", () -> checked(settings, R.id.volume_hi));
    }

    @Test
    public void returningShowsTheStoredLanguageAlone() throws Exception {
        ActivityController<PatientSettingsActivity> controller = openSettings("101A");
        PatientSettingsActivity settings = controller.get();
        settings.findViewById(R.id.language_spanish).performClick();

        // Pausing and resuming reloads the stored settings and drops the Spanish choice, so
        // English is white again and Spanish back in GrayUI.
        controller.pause().resume();
        StandIns.await("the stored language again", () -> ((TextView) settings.findViewById(R.id.language_english))
                .getCurrentTextColor() == settings.getColor(R.color.White));
        assertEquals(settings.getColor(R.color.GrayUI), ((TextView) settings.findViewById(R.id.language_spanish)).getCurrentTextColor());
    }

    @Test
    public void stationErrorsAreShownAsFailures() throws Exception {
        ActivityController<PatientSettingsActivity> controller = openSettings("101B");
        PatientSettingsActivity settings = controller.get();
        // Each injected 503 targets one station call in turn: the save, the reload on resume, then
        // the two information lookups.
        StandIns.server.failing.put("updateBoxSetting.do", 503);
        settings.findViewById(R.id.volume_lo).performClick();
        settings.findViewById(R.id.action).performClick();
        StandIns.await("the failed save", () -> StandIns.shownText(settings.getString(R.string.failed_title)));

        StandIns.server.failing.put("findBoxSettingByBoxId.do", 503);
        // Resuming reloads the box settings, which now fails.
        controller.pause().resume();
        StandIns.await("the failed load", () -> StandIns.shownText(settings.getString(R.string.data_fetch_failed_title)));

        StandIns.server.failing.put("findBoxsBySCStationId.do", 503);
        StandIns.server.failing.put("findPatientByPatientSn.do", 503);
        settings.findViewById(R.id.information_list).performClick();
        // The volume change made before the failed save is still unsaved, so the tab switch asks
        // first.
        StandIns.await("the unsaved question", () -> StandIns.shownText(settings.getString(R.string.setting_changes_unsaved_message)));
        StandIns.clickDialogButton(settings.getString(R.string.apply));
        StandIns.await("the failed lookups", () -> StandIns.shownText(settings.getString(R.string.connection_failed)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.pause().stop().destroy(); // frees the one information fragment for the next screen
    }

    /** The patient screen's Settings action, once the box's settings have loaded. */
    private static ActivityController<PatientSettingsActivity> openSettings(String bedNo) throws Exception {
        PatientActivity patient = PatientScreenTest.openBed("nurse1", bedNo);
        patient.findViewById(R.id.action).performClick();
        ActivityController<PatientSettingsActivity> settings = Robolectric.buildActivity(PatientSettingsActivity.class,
                StandIns.awaitStarted(PatientSettingsActivity.class)).setup();
        // Waits both for the loaded settings and for the latest dialog to be closed.
        StandIns.await("the box's settings", () -> PatientSettingsActivity.boxSettings != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return settings;
    }

    /**
     * An absent view, e.g. on a tab not shown, reads as unchecked, so await conditions can poll it
     * early.
     */
    private static boolean checked(PatientSettingsActivity settings, int id) {
        CompoundButton button = settings.findViewById(id);
        return button != null && button.isChecked();
    }

    /**
     * Returns null for an absent view; callers compare with the literal first, so null simply
     * fails the match.
     */
    private static String text(PatientSettingsActivity settings, int id) {
        TextView view = settings.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
