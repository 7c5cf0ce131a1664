/*
 * One bed in a station, with its patient serial, pad code and type, and whether it is watched; an
 * empty or null serial means no patient is checked in.
 */
package com.mt.sensablecare.model;

import android.text.TextUtils;

public class BedInStation {
    public BedInStation(String bedNo, String patientSn, boolean isWatched, String padCode, String padType) {
        this.bedNo = bedNo;
        this.patientSn = patientSn;
        this.padType = padType;
        this.padCode = padCode;
        this.isWatched = isWatched;
    }
    public String bedNo;
    public String patientSn;
    public String padType;
    public String padCode;
    public boolean isWatched;

    /**
     * Returns true if a patient is checked in to this bed.
     */
    public boolean isCheckedIn() {
        return !TextUtils.isEmpty(patientSn);
    }

    @Override
    public String toString() {
        // Includes the derived isCheckedIn flag; padCode is not printed.
        return "BedInStation{" +
            "bedNo='" + bedNo + '\'' +
            ", patientSn='" + patientSn + '\'' +
            ", padType='" + padType + '\'' +
            ", isCheckedIn=" + isCheckedIn() +
            ", isWatched=" + isWatched +
            '}';
    }
}
