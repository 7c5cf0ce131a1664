/*
 * Gson model pairing a box identifier with a list of integer values; the list stays null unless
 * the JSON carries a Value array.
 */
package com.mt.sensablecare.sensor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SensorValues {
    
    @Expose
    @SerializedName("BoxID")
    private String boxId;

    @Expose
    @SerializedName("Value")
    private List<Integer> value = null;

    public String getBoxId() {
        return boxId;
    }

    public List<Integer> getValue() {
        return value;
    }
}
