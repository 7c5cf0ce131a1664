/*
 * Holds one box's configuration as parsed from JSON and converts it into a BoxSettings object.
 * Every field stays null when its key is absent, and only padSide gets a default during the
 * conversion.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mt.sensablecare.box.BoxSettings;

public class BoxData {

    @SerializedName("boxId")
    @Expose
    private String boxId;

    @SerializedName("patientSn")
    @Expose
    private String patientSn;

    @SerializedName("accountId")
    @Expose
    private String accountId;

    @SerializedName("volume")
    @Expose
    private String volume;

    @SerializedName("led")
    @Expose
    private String led;

    @SerializedName("language")
    @Expose
    private String language;

    @SerializedName("sitUpAudio")
    @Expose
    private Boolean sitUpAudio;
    @SerializedName("padSide")
    @Expose
    private String padSide;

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
    @SerializedName("timeToReposition")
    @Expose
    private Integer timeToReposition;

    /**
     * @return The box settings built from this data, pad side defaulting to "R"
     */
    public BoxSettings toBoxSettings() {
        // The constructor receives boxId plus the fixed strings "pSN" and "loginUser"; the lines
        // that follow then assign boxId, loginUserId and patientSn directly from the parsed
        // values.
        BoxSettings settings = new BoxSettings(boxId, "pSN", "loginUser");
        settings.boxId = boxId;
        settings.loginUserId = accountId;
        settings.alertsEnabled = alertOn;
        settings.language = language;
        settings.leavingEnabled = leaving;
        // Several names differ between the JSON and the settings: led feeds brightness and padSide
        // feeds cableSide.
        settings.brightness = led;
        settings.volume = volume;
        // Only a missing padSide becomes "R"; any non-null value, even an empty string, passes
        // through unchanged.
        settings.cableSide = padSide == null ? "R" : padSide;
        settings.patientSn = patientSn;
        settings.repositionEnabled = reposition;
        settings.sittingUpEnabled = sittingUp;
        // sitUpAudio feeds sittingUpAlert, which is kept apart from sittingUp, the value that
        // feeds sittingUpEnabled.
        settings.sittingUpAlert = sitUpAudio;
        settings.stirringEnabled = stirring;
        settings.repositionTime = timeToReposition;
        return settings;
    }
}
