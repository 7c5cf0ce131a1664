/*
 * Groups the optional sub-events of an EventRecord; Gson fills each field from its matching JSON
 * object, and any object absent from the message leaves its getter returning null.
 */
package com.mt.sensablecare.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubEvents {
    @Expose
    @SerializedName("BoxTransmissionStatus")
    private BoxTransmissionStatus boxTransmissionStatus;

    @Expose
    @SerializedName("PadConnectionStatus")
    private PadConnectionStatus padConnectionStatus;

    @Expose
    @SerializedName("PatientStateOutOfBed")
    private PatientStateOutOfBed patientStateOutOfBed;

    /**
     * The JSON key is DeviceSetting, singular, and its payload sits one level deeper under Value.
     */
    @Expose
    @SerializedName("DeviceSetting")
    private SettingValue deviceSetting;

    public BoxTransmissionStatus getBoxTransmissionStatus() {
        return boxTransmissionStatus;
    }

    public PadConnectionStatus getPadConnectionStatus() {
        return padConnectionStatus;
    }

    public PatientStateOutOfBed getPatientStateOutOfBed() {
        return patientStateOutOfBed;
    }

    public SettingValue getDeviceSetting() {
        return deviceSetting;
    }
}
