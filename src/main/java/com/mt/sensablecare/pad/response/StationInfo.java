/*
 * Describes one station as read from JSON: an id, two display names, a host name and an erpid
 * value.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StationInfo {

    @SerializedName("scStationId")
    @Expose
    private String stationId;
    @SerializedName("nurseStationName")
    @Expose
    private String nurseStationName;
    @SerializedName("scStationName")
    @Expose
    private String scStationName;
    /**
     * The JSON key is all lowercase "scstationhostname", unlike the camelCase field name.
     */
    @SerializedName("scstationhostname")
    @Expose
    private String scStationHostname;
    @SerializedName("erpid")
    @Expose
    private String erpId;

    public String getStationId() {
        return stationId;
    }

    public String getNurseStationName() {
        return nurseStationName;
    }

    public String getScStationName() {
        return scStationName;
    }

    public String getScStationHostname() {
        return scStationHostname;
    }

    public String getErpId() {
        return erpId;
    }

    /**
     * Returns scStationName alone, so FindStationsResp.toString prints each station by that name,
     * or "null" when it is missing.
     */
    @Override
    public String toString() {
        return scStationName;
    }
}
