package com.mt.sensablecare.model;

import com.google.gson.Gson;
import com.mt.sensablecare.event.DeviceSettings;
import com.mt.sensablecare.event.EventRecord;
import com.mt.sensablecare.event.SubEvents;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Per-box states, settings and bed numbers parsed from a JSON array of status records, plus the
 * overall system status.
 */
public class BoxStatusReport {
    public HashMap<String, AlertRecord> statesByBed;
    public HashMap<String, AlertSettings> settingsByBed;
    public HashMap<String, String> bedNoByBox;   // box id -> bed no.
    public SystemConnStatus systemStatus;
    private String rawJson;

    /**
     * Throws on JSON that doesn't parse; a null or empty input leaves statusArray null, and the
     * next steps then throw.
     */
    public BoxStatusReport(String json) {
        rawJson = json;

        Gson g = new Gson();

        EventRecord[] statusArray = g.fromJson(json, EventRecord[].class);
        // Taken from the record whose box id is "SC"; null if there is none.
        systemStatus = SystemConnStatus.fromStatusArray(statusArray);

        if (statusArray.length == 1) {
            // only the system status entry; the per-bed maps stay null
            return;
        }

        statesByBed = new HashMap<>();
        settingsByBed = new HashMap<>();
        bedNoByBox = new HashMap<>();

        // The "SC" system record is also looped over and gets its own entry, stored under its box
        // id. A repeated box id keeps only the last record.
        for (EventRecord rec : statusArray) {
            ArrayList<PadAlert> alerts = new ArrayList<>();
            String boxId = rec.getBoxId();
            String sn = rec.getPatientSn();

            AlertState state = AlertState.fromStatusPair(rec.getType(), rec.getValue());
            // The record's time string is parsed by Joda DateTime, which throws on malformed
            // input.
            Date startTime = new DateTime(rec.getTime()).toDate();
            Date endTime = startTime;     // NOTE: updated below in case of OutOfBed

            SubEvents subEvents = rec.getSubEvents();
            AlertSettings bedSettings = null;
            if (subEvents != null) {
                if (subEvents.getBoxTransmissionStatus() != null) {
                    PadAlert alert = PadAlert.fromStatusKey(subEvents.getBoxTransmissionStatus().getType(), subEvents.getBoxTransmissionStatus().getValue());
                    if (alert != null) { alerts.add(alert); }
                }
                if (subEvents.getPadConnectionStatus() != null) {
                    PadAlert alert = PadAlert.fromStatusKey(subEvents.getPadConnectionStatus().getType(), subEvents.getPadConnectionStatus().getValue());
                    if (alert != null) { alerts.add(alert); }
                }
                // The end time moves only for a sub-event that is both in category PatientState
                // and has state OutOfBed; getType or getValue returning null would throw.
                if (subEvents.getPatientStateOutOfBed() != null && subEvents.getPatientStateOutOfBed().getType().equals("PatientState") && subEvents.getPatientStateOutOfBed().getValue().equals("OutOfBed")) {
                    endTime = new DateTime(subEvents.getPatientStateOutOfBed().getTime()).toDate();
                }
                if (subEvents.getDeviceSetting() != null) {
                    DeviceSettings deviceSettings = subEvents.getDeviceSetting().getValue();
                    bedSettings = new AlertSettings(deviceSettings);
                    // A bed number is stored only when the device settings carry one, so bedNoByBox
                    // can hold fewer boxes than statesByBed.
                    if (deviceSettings.getBedNo() != null) { bedNoByBox.put(boxId, deviceSettings.getBedNo()); }
                }
            }


            AlertRecord current = new AlertRecord(sn, startTime, endTime, state, alerts);
            statesByBed.put(boxId, current);

            if (bedSettings != null) {
                settingsByBed.put(boxId, bedSettings);
            }
        }
    }

    @Override
    public String toString() {
        return rawJson;
    }
}
