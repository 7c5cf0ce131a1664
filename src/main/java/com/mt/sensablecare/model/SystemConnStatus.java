/*
 * Overall connection status of the data hub and backend, read from the status array entry whose
 * box id is SC; BoxStatusReport takes it from every parsed report.
 */
package com.mt.sensablecare.model;

import android.util.Log;

import com.mt.sensablecare.event.EventRecord;

public enum SystemConnStatus {
    Normal,
    DataHubDisconn,
    BackendDisconn,
    DataHubAndBackendDisconn;

    public static SystemConnStatus fromRawValue(String rawValue) {
        // A null raw value throws on the string switch; unknown text is logged and read as Normal.
        switch (rawValue) {
            case "Normal":
                return Normal;
            case "DataHubNone":
                return DataHubDisconn;
            case "BackendNone":
                return BackendDisconn;
            case "None":
                return DataHubAndBackendDisconn;
            default:
                Log.d("Data Parsing", "SystemConnStatus unexpected raw value to build SystemConnStatus");
                return Normal;
        }
    }

    public static SystemConnStatus fromStatusArray(EventRecord[] statusArray) {
        // The first SC entry wins, and later ones are not read.
        for (EventRecord s : statusArray) {
            if (s.getBoxId().equals("SC")) {
                return fromRawValue(s.getValue());
            }
        }

        // no "SC" entry
        return null;
    }
}
