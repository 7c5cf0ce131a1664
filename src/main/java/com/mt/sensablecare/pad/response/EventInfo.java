/*
 * One event entry made of a type/value string pair and a sound code. EventSoundResp joins the type
 * and value into an AlertState and maps the code, where 0 means no sound.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventInfo {

    @SerializedName("eventType")
    @Expose
    private String eventType;
    @SerializedName("eventValue")
    @Expose
    private String eventValue;
    /**
     * Boxed, so a missing "sound" key leaves this null.
     */
    @SerializedName("sound")
    @Expose
    private Integer sound;

    /**
     * @return The eventType
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * @return The eventValue
     */
    public String getEventValue() {
        return eventValue;
    }

    /**
     * @return The sound
     */
    public Integer getSound() {
        return sound;
    }
}
