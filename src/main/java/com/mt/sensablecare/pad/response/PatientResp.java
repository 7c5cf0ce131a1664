/*
 * Response whose "datas" object is parsed into a single PatientInfo; getPatient returns null if
 * that object is absent.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PatientResp extends BaseResp {

    @SerializedName("datas")
    @Expose
    private PatientInfo patient = null;

    /**
     * @return The patient
     */
    public PatientInfo getPatient() {
        return patient;
    }
}
