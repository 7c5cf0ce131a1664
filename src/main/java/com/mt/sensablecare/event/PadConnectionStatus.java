/*
 * Gson model of the PadConnectionStatus sub-event, holding Type and Value strings that stay null
 * if the keys are missing.
 */
package com.mt.sensablecare.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PadConnectionStatus {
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
