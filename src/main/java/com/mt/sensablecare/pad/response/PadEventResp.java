/*
 * Response whose "datas" array is parsed into PadEvent entries in the order received; getEvents
 * returns null when the array is absent.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PadEventResp extends BaseResp {

    @SerializedName("datas")
    @Expose
    private List<PadEvent> events = null;

    /**
     * @return The events
     */
    public List<PadEvent> getEvents() {
        return events;
    }
}
