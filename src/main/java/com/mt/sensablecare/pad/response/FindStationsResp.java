/*
 * Response whose "datas" array holds StationInfo entries; getStations returns null when the array
 * is absent.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FindStationsResp extends BaseResp {

    @SerializedName("datas")
    @Expose
    private List<StationInfo> stations = null;

    /**
     * @return The stations
     */
    public List<StationInfo> getStations() {
        return stations;
    }

    @Override
    public String toString() {
        // Prints the list, and each station appears as its scStationName because StationInfo
        // overrides toString.
        return "FindSCStationsByErpIdResp(" +
                "datas=" + getStations() +
                ")";
    }
}
