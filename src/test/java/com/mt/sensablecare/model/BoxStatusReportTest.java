/*
 * Parses event frames, JSON arrays of box records, into BoxStatusReport. The record with BoxID SC
 * gives the system connection status, and every other record gives a bed's AlertRecord. Its
 * sub-events add pad alerts, an end time and device settings that include the bed number. A frame
 * holding only the SC record leaves statesByBed null.
 */
package com.mt.sensablecare.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import org.junit.Test;

public class BoxStatusReportTest {

    /**
     * Template for the station record; %s is filled with the SystemStatus value.
     */
    private static final String SC = "{\"BoxID\":\"SC\",\"Time\":\"2024-05-01T10:00:00+08:00\",\"Type\":\"SystemStatus\",\"Value\":\"%s\"}";

    @Test
    public void eventFrameGivesSystemStatusStatesSubEventsSettingsAndBedNumbers() {
        // BOX1 has a patient and four sub-events; BOX2 has neither, which exercises the defaults.
        String frame = "[" + String.format(SC, "Normal") + ","
                + "{\"BoxID\":\"BOX1\",\"PatientSN\":\"SN1\",\"Time\":\"2024-05-01T09:59:00Z\",\"Type\":\"PatientState\",\"Value\":\"OutOfBed\","
                + "\"SubEvents\":{\"BoxTransmissionStatus\":{\"Type\":\"BoxTransmissionStatus\",\"Value\":\"Poor\"},"
                + "\"PadConnectionStatus\":{\"Type\":\"PadConnectionStatus\",\"Value\":\"Damaged\"},"
                + "\"PatientStateOutOfBed\":{\"Time\":\"2024-05-01T09:58:00Z\",\"Type\":\"PatientState\",\"Value\":\"OutOfBed\"},"
                + "\"DeviceSetting\":{\"Value\":{\"TimeToReposition\":90,\"AlertOn\":true,\"Stirring\":true,\"SittingUp\":false,\"Leaving\":true,\"Reposition\":false,\"BedNo\":\"12A\"}}}},"
                + "{\"BoxID\":\"BOX2\",\"Time\":\"2024-05-01T09:00:00Z\",\"Type\":\"PatientState\",\"Value\":\"NoCheckIn\"}]";

        BoxStatusReport report = new BoxStatusReport(frame);

        assertEquals(SystemConnStatus.Normal, report.systemStatus);
        // Only BOX1's DeviceSetting has a BedNo, so the map has just BOX1 mapped to 12A.
        assertEquals(Collections.singletonMap("BOX1", "12A"), report.bedNoByBox);

        AlertRecord box1 = report.statesByBed.get("BOX1");
        assertEquals("SN1", box1.id);
        assertEquals(AlertState.OutOfBed, box1.state);
        // Poor transmission gives PoorTx and a damaged pad gives SensorModuleDefected, in that
        // order.
        assertEquals(Arrays.asList(PadAlert.PoorTx, PadAlert.SensorModuleDefected), box1.alerts);
        // Start time comes from the record's own Time, and end time from the PatientStateOutOfBed
        // sub-event, one minute before.
        assertEquals(Date.from(Instant.parse("2024-05-01T09:59:00Z")), box1.startTime);
        assertEquals(Date.from(Instant.parse("2024-05-01T09:58:00Z")), box1.endTime);

        AlertSettings settings = report.settingsByBed.get("BOX1");
        assertTrue(settings.alertOn && settings.stirringOn && settings.leavingOn);
        assertFalse(settings.sittingUpOn || settings.repositionOn);
        // TimeToReposition 90 becomes repositionAlertThreshold; the flags follow the true and
        // false values in DeviceSetting.
        assertEquals(90, settings.repositionAlertThreshold);

        // A box without a patient or sub-events: no id, no alerts, no settings, no bed number.
        AlertRecord box2 = report.statesByBed.get("BOX2");
        assertNull(box2.id);
        assertEquals(AlertState.Normal, box2.state);
        assertTrue(box2.alerts.isEmpty());
        // With no sub-event to give an end time, the end equals the start.
        assertEquals(box2.startTime, box2.endTime);
        assertFalse(report.settingsByBed.containsKey("BOX2"));
    }

    @Test
    public void systemOnlyFrameCarriesStatusAndNoBedMaps() {
        // Each pair is the SystemStatus value and the SystemConnStatus constant it should give.
        String[][] cases = {{"Normal", "Normal"}, {"DataHubNone", "DataHubDisconn"},
                {"BackendNone", "BackendDisconn"}, {"None", "DataHubAndBackendDisconn"}};
        for (String[] c : cases) {
            BoxStatusReport report = new BoxStatusReport("[" + String.format(SC, c[0]) + "]");
            assertEquals(c[0], SystemConnStatus.valueOf(c[1]), report.systemStatus);
            // BedManager drops a bundle whose statesByBed is null.
            assertNull(report.statesByBed);
        }
    }
}
