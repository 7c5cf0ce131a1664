/*
 * Holds one pad's record as parsed from JSON: its box, bed, patient, type, usage and expiry times,
 * hardware version and manufacture date. All values stay strings exactly as received, with null
 * for missing keys. PadListResp keys these records by boxId and wraps each one in a PadInfo.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PadData {

    @SerializedName("boxId")
    @Expose
    private String boxId;
    @SerializedName("bedNo")
    @Expose
    private String bedNo;
    @SerializedName("padType")
    @Expose
    private String padType;
    @SerializedName("patientSn")
    @Expose
    private String patientSn;
    /**
     * The usage, reminder and expiry times are not parsed here; they are returned as the raw
     * strings received.
     */
    @SerializedName("padUsageTime")
    @Expose
    private String padUsageTime;
    @SerializedName("padExpReminderTime")
    @Expose
    private String padExpReminderTime;
    @SerializedName("padExpTime")
    @Expose
    private String padExpTime;
    /**
     * The JSON key "padHWVer" differs in case from the field name, so the annotation must keep
     * that exact spelling for parsing to work.
     */
    @SerializedName("padHWVer")
    @Expose
    private String padHwVer;
    @SerializedName("padManufactureDate")
    @Expose
    private String padManufactureDate;

    /**
     * @return The boxId
     */
    public String getBoxId() {
        return boxId;
    }

    /**
     * @return The bedNo
     */
    public String getBedNo() {
        return bedNo;
    }

    /**
     * @return The padType
     */
    public String getPadType() {
        return padType;
    }

    /**
     * @return The patientSn
     */
    public String getPatientSn() {
        return patientSn;
    }

    /**
     * @return The padUsageTime
     */
    public String getPadUsageTime() {
        return padUsageTime;
    }

    /**
     * @return The padExpReminderTime
     */
    public String getPadExpReminderTime() {
        return padExpReminderTime;
    }

    /**
     * @return The padExpTime
     */
    public String getPadExpTime() {
        return padExpTime;
    }

    /**
     * @return The padHwVer
     */
    public String getPadHwVer() {
        return padHwVer;
    }

    /**
     * @return The padManufactureDate
     */
    public String getPadManufactureDate() {
        return padManufactureDate;
    }
}
