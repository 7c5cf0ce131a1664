/*
 * Gson model of the BoxTransmissionStatus sub-event, a Type and Value pair of strings, both null
 * when absent from the JSON.
 */
package com.mt.sensablecare.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BoxTransmissionStatus {
    @Expose
    @SerializedName("Type")
    private String type;

    @Expose
    @SerializedName("Value")
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
