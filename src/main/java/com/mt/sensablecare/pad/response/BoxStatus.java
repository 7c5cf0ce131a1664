/*
 * Records one box's alert flags and reposition timer, read from JSON keys that match the field
 * names. Each getter returns the boxed value as parsed, so an absent key yields null rather than
 * false or zero, and callers that unbox these values must handle that. StationMapResp turns each
 * instance into an AlertSettings keyed by getBoxId.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BoxStatus {

    @SerializedName("boxId")
    @Expose
    private String boxId;
    @SerializedName("alertOn")
    @Expose
    private Boolean alertOn;
    @SerializedName("stirring")
    @Expose
    private Boolean stirring;
    @SerializedName("sittingUp")
    @Expose
    private Boolean sittingUp;
    @SerializedName("leaving")
    @Expose
    private Boolean leaving;
    @SerializedName("reposition")
    @Expose
    private Boolean reposition;
    /**
     * Kept as a boxed Integer, so a missing timer stays null instead of defaulting to 0.
     */
    @SerializedName("timeToReposition")
    @Expose
    private Integer timeToReposition;

    /**
     * @return The boxId
     */
    public String getBoxId() {
        return boxId;
    }

    /**
     * @return The alertOn
     */
    public Boolean getAlertOn() {
        return alertOn;
    }

    /**
     * @return The stirring
     */
    public Boolean getStirring() {
        return stirring;
    }

    /**
     * @return The sittingUp
     */
    public Boolean getSittingUp() {
        return sittingUp;
    }

    /**
     * @return The leaving
     */
    public Boolean getLeaving() {
        return leaving;
    }

    /**
     * @return The reposition
     */
    public Boolean getReposition() {
        return reposition;
    }

    /**
     * @return The timeToReposition
     */
    public Integer getTimeToReposition() {
        return timeToReposition;
    }
}
