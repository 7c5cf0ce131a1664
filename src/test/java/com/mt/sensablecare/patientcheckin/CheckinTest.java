package com.mt.sensablecare.patientcheckin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mt.sensablecare.BarCodeActivity;
import com.mt.sensablecare.OnStandIns;
import com.mt.sensablecare.R;
import com.mt.sensablecare.StandIns;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.home.HomeActivity;
import com.mt.sensablecare.model.ResultMessage;
import com.mt.sensablecare.network.ChannelManager;
import com.mt.sensablecare.pad.response.BoxData;
import com.mt.sensablecare.pad.response.PadData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The check-in wizard against the stand-in station: bed, patient id, control box, alerts, submit. */
public class CheckinTest extends OnStandIns {

    private Intent home;

    @Before
    public void signIn() throws Exception {
        home = StandIns.walkToHome("nurse1", "Passw0rd!");
    }

    @Test
    public void checkInFromMyPatientsChecksTheBedInAndWatchesIt() throws Exception {
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class, home).setup();
        homeScreen.get().findViewById(R.id.patient_checkin_btn).performClick();
        homeScreen.pause();
        PatientCheckinActivity wizard = Robolectric.buildActivity(PatientCheckinActivity.class,
                StandIns.awaitStarted(PatientCheckinActivity.class)).setup().get();

        List<String> free = freeBeds(wizard);
        assertEquals("only the beds without a patient are offered", listOf("102A", "102B"), free);
        pickBed(wizard, "102A");
        assertTrue("step 2 names the bed's control box",
                ((TextView) wizard.findViewById(R.id.control_box_id)).getText().toString().contains("BOX103"));
        ((EditText) wizard.findViewById(R.id.patient_id_edit)).setText("MRN7001");
        next(wizard);
        wizard.findViewById(R.id.volume_lo).performClick();
        next(wizard);
        assertEquals("the checked alert boxes show checked", wizard.getColor(R.color.Focus),
                ((CheckBox) wizard.findViewById(R.id.stirring_checkBox)).getCurrentTextColor());
        wizard.findViewById(R.id.number_2).performClick();
        next(wizard);

        StandIns.await("the patient added dialog", () -> StandIns.shownText(wizard.getString(R.string.patient_added)));
        PadData bed = bed("102A");
        assertFalse("the stand-in's bed 102A has a patient", bed.getPatientSn().isEmpty());
        BoxData box = station(() -> ChannelManager.getInstance().requestShooter.shortTimeoutApi
                .findBoxSettingByBoxId(bed.getBoxId()).execute().body().getBoxData());
        assertEquals("Low", box.toBoxSettings().volume);
        assertEquals(Integer.valueOf(60), box.toBoxSettings().repositionTime);
        assertTrue(BackendServiceManager.getInstance().getSelectedBedNos().contains("102A"));

        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(wizard.isFinishing());
        homeScreen.resume();
        ListView myPatients = homeScreen.get().findViewById(R.id.my_patient_list);
        assertEquals("102A", myPatients.getItemAtPosition(0));
    }

    @Test
    public void scannedPatientAlreadyInABedIsRefused() throws Exception {
        PatientCheckinActivity wizard = Robolectric.buildActivity(PatientCheckinActivity.class).setup().get();
        freeBeds(wizard);
        pickBed(wizard, "102B");

        // Denied once: the scanner button explains and asks again.
        shadowOf(wizard.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        wizard.findViewById(R.id.patient_id_barcode).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(wizard).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        wizard.findViewById(R.id.patient_id_barcode).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(BarCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(wizard).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("bar_code", "MRN1002"));
        assertEquals("MRN1002", ((EditText) wizard.findViewById(R.id.patient_id_edit)).getText().toString());
        next(wizard);
        next(wizard);
        next(wizard);

        String refusal = String.format(wizard.getString(R.string.patient_already_checked_in_at_bed_msg), "101B");
        StandIns.await("the refusal", () -> StandIns.shownText(refusal));
        StandIns.clickDialogButton(wizard.getString(android.R.string.ok));
        ShadowLooper.idleMainLooper();
        assertTrue(wizard.isFinishing());
        assertEquals("", bed("102B").getPatientSn());
    }

    @Test
    public void stationErrorOnTheBedListIsReported() throws Exception {
        StandIns.server.failing.put("findBoxsBySCStationId.do", 500);
        try {
            PatientCheckinActivity wizard = Robolectric.buildActivity(PatientCheckinActivity.class).setup().get();
            String error = new ResultMessage(PatientCheckinActivity.class, -2).getMessage(wizard);
            StandIns.await("the error", () -> StandIns.shownText(error));
        } finally {
            StandIns.server.failing.clear();
        }
    }

    @Test
    public void malformedPatientIdsKeepTheWizardOnStepTwo() throws Exception {
        PatientCheckinActivity wizard = Robolectric.buildActivity(PatientCheckinActivity.class).setup().get();
        freeBeds(wizard);
        pickBed(wizard, "102B");
        EditText id = wizard.findViewById(R.id.patient_id_edit);
        TextView hint = wizard.findViewById(R.id.hint_message);

        String[][] cases = {
                {"", wizard.getString(R.string.patient_id_empty)},
                {"MRN 7001", wizard.getString(R.string.patient_id_format)},
                {"MRN7", wizard.getString(R.string.patient_id_less_characters)},
        };
        for (String[] c : cases) {
            id.setText("x");
            id.setText(c[0]);
            assertEquals(c[0], c[1], hint.getText().toString());
            next(wizard);
            assertTrue(c[0], wizard.findViewById(R.id.patient_id_edit) != null
                    && wizard.findViewById(R.id.volume_group) == null);
        }
        id.setText("MRN-7.0_1");
        assertEquals("", hint.getText().toString());
        next(wizard);
        assertTrue(wizard.findViewById(R.id.volume_group) != null);
    }

    private static List<String> listOf(String... items) {
        List<String> list = new ArrayList<>();
        for (String item : items) list.add(item);
        return list;
    }

    private static void next(Activity wizard) {
        wizard.findViewById(R.id.next_btn).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The bed numbers listed on step 1, once the station has answered. */
    private static List<String> freeBeds(Activity wizard) throws InterruptedException {
        RecyclerView list = wizard.findViewById(R.id.first_page_recyclerview);
        StandIns.await("the free beds", () -> list.getChildCount() > 0);
        List<String> beds = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            beds.add(((TextView) list.getChildAt(i).findViewById(R.id.patient_id)).getText().toString());
        }
        return beds;
    }

    private static void pickBed(Activity wizard, String bedNo) {
        RecyclerView list = wizard.findViewById(R.id.first_page_recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (bedNo.equals(((TextView) row.findViewById(R.id.patient_id)).getText().toString())) {
                row.findViewById(R.id.patient_item).performClick();
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return;
            }
        }
        throw new AssertionError("no bed " + bedNo);
    }

    /** The stand-in station's record of a bed of SC01. */
    private static PadData bed(String bedNo) throws Exception {
        List<PadData> pads = station(() -> ChannelManager.getInstance().requestShooter.shortTimeoutApi
                .findBoxesBySCStationId("SC01").execute().body().getPads());
        for (PadData pad : pads) {
            if (bedNo.equals(pad.getBedNo())) return pad;
        }
        throw new AssertionError("no bed " + bedNo);
    }

    private static <T> T station(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get(15, TimeUnit.SECONDS);
    }
}
