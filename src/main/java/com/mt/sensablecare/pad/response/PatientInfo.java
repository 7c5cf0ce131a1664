/*
 * Holds patient identity as three strings read from "patientSn", "patientId" and "patientMaskId",
 * each null when its key is missing. The patientSn key also appears in BoxData and PadData.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PatientInfo {

    @SerializedName("patientSn")
    @Expose
    private String patientSn;
    @SerializedName("patientId")
    @Expose
    private String patientId;
    @SerializedName("patientMaskId")
    @Expose
    private String patientMaskId;

    /**
     * @return The patientSn
     */
    public String getPatientSn() {
        return patientSn;
    }

    /**
     * @return The patientId
     */
    public String getPatientId() {
        return patientId;
    }

    /**
     * @return The patientMaskId
     */
    public String getPatientMaskId() {
        return patientMaskId;
    }

}
