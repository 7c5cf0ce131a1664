/*
 * Checks the two rules of AlertState: which state a station type and value pair maps to, and how
 * AlertSettings silence states. Full default settings and null settings change no state. Turning
 * off the master switch or a single toggle turns the matching alerts into Normal, except OutOfBed,
 * which becomes NotOnBed.
 */
package com.mt.sensablecare.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AlertStateTest {

    @Test
    public void typeValuePairsGiveTheirStates() {
        // Each row is a type, a value and the name of the expected constant; the last three rows
        // show pairs that map to Normal.
        String[][] table = {
                {"BoxTransmissionStatus", "None", "NoTx"}, {"NurseMode", "On", "NurseModeOn"},
                {"NurseMode", "Response", "NurseModeResponse"}, {"PatientState", "Leaving", "Leaving"},
                {"PatientState", "OutOfBed", "OutOfBed"}, {"PatientState", "Stirring", "Stirring"},
                {"PatientState", "SittingUp", "SittingUp"}, {"PatientState", "Immobilization", "Immobile"},
                {"PatientState", "NotOnBed", "NotOnBed"}, {"RepositionRequest", "On", "Reposition"},
                {"PadConnectionStatus", "Disconnected", "SensorModuleDiscon"},
                {"PadConnectionStatus", "Replaced", "ReplaceSensorModule"},
                {"PatientState", "NoCheckIn", "Normal"}, {"SystemStatus", "Normal", "Normal"},
                {"BoxTransmissionStatus", "Poor", "Normal"}};
        for (String[] row : table) {
            // The message joins the pair, for example NurseMode+On, so a failure names the row.
            assertEquals(row[0] + "+" + row[1], AlertState.valueOf(row[2]), AlertState.fromStatusPair(row[0], row[1]));
        }
    }

    @Test
    public void settingsSilenceOnlyTheAlertsTheyTurnOff() {
        AlertSettings all = new AlertSettings();
        for (AlertState s : AlertState.values()) {
            // assertSame checks the same constant comes back; with everything on or with no
            // settings, nothing changes.
            assertSame(s, s.applySettings(all));
            assertSame(s, s.applySettings(null));
        }

        AlertSettings master = new AlertSettings();
        // Master alerts off: Leaving and Reposition become Normal, OutOfBed becomes NotOnBed, and
        // the six states listed below stay as they are.
        master.alertOn = false;
        assertEquals(AlertState.Normal, AlertState.Leaving.applySettings(master));
        assertEquals(AlertState.Normal, AlertState.Reposition.applySettings(master));
        // A silenced OutOfBed still shows the patient as off the bed.
        assertEquals(AlertState.NotOnBed, AlertState.OutOfBed.applySettings(master));
        assertTrue(AlertState.OutOfBed.applySettings(master).isOffBed());
        // These states are not silenced by the master switch.
        for (AlertState kept : new AlertState[]{AlertState.NoTx, AlertState.NurseModeOn, AlertState.NurseModeResponse,
                AlertState.Immobile, AlertState.SensorModuleDiscon, AlertState.ReplaceSensorModule}) {
            assertSame(kept, kept.applySettings(master));
        }

        // Each toggle silences only its own alert.
        AlertSettings one = new AlertSettings();
        // Turning off leaving also turns OutOfBed into NotOnBed, while Stirring and Reposition,
        // whose toggles are still on, stay unchanged.
        one.leavingOn = false;
        one.sittingUpOn = false;
        assertEquals(AlertState.Normal, AlertState.Leaving.applySettings(one));
        assertEquals(AlertState.NotOnBed, AlertState.OutOfBed.applySettings(one));
        assertEquals(AlertState.Normal, AlertState.SittingUp.applySettings(one));
        assertEquals(AlertState.Stirring, AlertState.Stirring.applySettings(one));
        assertEquals(AlertState.Reposition, AlertState.Reposition.applySettings(one));
        one = new AlertSettings();
        // The second set turns off the other two toggles, and Leaving, still on, is kept.
        one.stirringOn = false;
        one.repositionOn = false;
        assertEquals(AlertState.Normal, AlertState.Stirring.applySettings(one));
        assertEquals(AlertState.Normal, AlertState.Reposition.applySettings(one));
        assertEquals(AlertState.Leaving, AlertState.Leaving.applySettings(one));
    }
}
