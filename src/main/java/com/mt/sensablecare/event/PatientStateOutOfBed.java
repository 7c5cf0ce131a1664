/*
 * Gson model of the PatientStateOutOfBed sub-event: a Time string plus a Type and Value pair, all
 * kept as unparsed strings and null when absent.
 */
package com.mt.sensablecare.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PatientStateOutOfBed {
    @Expose
    @SerializedName("Time")
    private String time;

    @Expose
    @SerializedName("Type")
    private String type;

    @Expose
    @SerializedName("Value")
    private String value;

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
