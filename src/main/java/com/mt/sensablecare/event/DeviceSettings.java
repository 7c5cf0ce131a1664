/*
 * Gson model of a device settings payload, reached through SettingValue: a reposition time,
 * several alert flags and a bed number.
 */
package com.mt.sensablecare.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceSettings{
    /**
     * Boxed Integer and Boolean types let a missing key stay null instead of defaulting to 0 or
     * false, so callers must null-check before unboxing.
     */
    @Expose
    @SerializedName("TimeToReposition")
    private Integer timeToReposition;

    @Expose
    @SerializedName("AlertOn")
    private Boolean alertOn;

    @Expose
    @SerializedName("Stirring")
    private Boolean stirring;

    @Expose
    @SerializedName("SittingUp")
    private Boolean sittingUp;

    @Expose
    @SerializedName("Leaving")
    private Boolean leaving;

    @Expose
    @SerializedName("Reposition")
    private Boolean reposition;

    /**
     * BedNo is kept as a string, not a number.
     */
    @Expose
    @SerializedName("BedNo")
    private String bedNo;

    public Integer getTimeToReposition() {
        return timeToReposition;
    }

    public Boolean getAlertOn() {
        return alertOn;
    }

    public Boolean getStirring() {
        return stirring;
    }

    public Boolean getSittingUp() {
        return sittingUp;
    }

    public Boolean getLeaving() {
        return leaving;
    }

    public Boolean getReposition() {
        return reposition;
    }

    public String getBedNo() {
        return bedNo;
    }
}
