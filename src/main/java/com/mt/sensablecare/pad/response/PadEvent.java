/*
 * Holds one pad event's value and time as strings. Its JSON keys are capitalised ("EventValue",
 * "EventTime"), unlike the lowercase keys used by the other response types.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PadEvent {

    @SerializedName("EventValue")
    @Expose
    private String eventValue;
    @SerializedName("EventTime")
    @Expose
    private String eventTime;

    /**
     *
     * @return The EventValue
     */
    public String getEventValue() {
        return eventValue;
    }

    /**
     *
     * @return The EventTime
     */
    public String getEventTime() {
        return eventTime;
    }

}
