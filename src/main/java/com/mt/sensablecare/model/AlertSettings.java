/*
 * Holds a bed's alert switches and reposition threshold, built from device settings, a box status
 * or a parcel. Every switch starts on and the threshold starts at 120 unless a constructor
 * overwrites them. The parcel constructor reads the five switches as bytes and then the threshold
 * as an int, the same order writeToParcel writes them, so the two must change together. equals and
 * hashCode cover all six fields, so two settings objects from different sources compare equal when
 * their values match.
 */
package com.mt.sensablecare.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mt.sensablecare.event.DeviceSettings;
import com.mt.sensablecare.pad.response.BoxStatus;

import java.util.Objects;

public class AlertSettings implements Parcelable {
    public static final Creator<AlertSettings> CREATOR = new Creator<AlertSettings>() {
        @Override
        public AlertSettings createFromParcel(Parcel in) {
            return new AlertSettings(in);
        }

        @Override
        public AlertSettings[] newArray(int size) {
            return new AlertSettings[size];
        }
    };
    public boolean alertOn = true;
    public boolean stirringOn = true;
    public boolean sittingUpOn = true;
    public boolean leavingOn = true;
    public boolean repositionOn = true;
    /**
     * Defaults to 120; the DeviceSettings and BoxStatus constructors replace it with the source's
     * time-to-reposition value.
     */
    public int repositionAlertThreshold = 120;
    public AlertSettings() {}
    /**
     * Copies each switch straight from the settings getters, so no field keeps its default.
     */
    public AlertSettings(DeviceSettings deviceSettings) {
        alertOn = deviceSettings.getAlertOn();
        stirringOn = deviceSettings.getStirring();
        sittingUpOn = deviceSettings.getSittingUp();
        leavingOn = deviceSettings.getLeaving();
        repositionOn = deviceSettings.getReposition();
        repositionAlertThreshold = deviceSettings.getTimeToReposition();
    }
    public AlertSettings(BoxStatus boxStatus) {
        alertOn = boxStatus.getAlertOn();
        stirringOn = boxStatus.getStirring();
        sittingUpOn = boxStatus.getSittingUp();
        leavingOn = boxStatus.getLeaving();
        repositionOn = boxStatus.getReposition();
        repositionAlertThreshold = boxStatus.getTimeToReposition();
    }
    /**
     * Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
     */
    protected AlertSettings(Parcel in) {
        alertOn = in.readByte() != 0;
        stirringOn = in.readByte() != 0;
        sittingUpOn = in.readByte() != 0;
        leavingOn = in.readByte() != 0;
        repositionOn = in.readByte() != 0;
        repositionAlertThreshold = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (alertOn ? 1 : 0));
        dest.writeByte((byte) (stirringOn ? 1 : 0));
        dest.writeByte((byte) (sittingUpOn ? 1 : 0));
        dest.writeByte((byte) (leavingOn ? 1 : 0));
        dest.writeByte((byte) (repositionOn ? 1 : 0));
        dest.writeInt(repositionAlertThreshold);
    }

    @Override
    public String toString() {
        // Gives a brace-wrapped key:value list, e.g. {alertOn:true, stirringOn:true, ...,
        // repositionAlertThreshold:120} for the defaults.
        return "{" +
            "alertOn:" + alertOn +
            ", stirringOn:" + stirringOn +
            ", sittingUpOn:" + sittingUpOn +
            ", leavingOn:" + leavingOn +
            ", repositionOn:" + repositionOn +
            ", repositionAlertThreshold:" + repositionAlertThreshold +
            '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlertSettings)) return false;
        AlertSettings that = (AlertSettings) o;
        return  alertOn == that.alertOn &&
                stirringOn == that.stirringOn &&
                sittingUpOn == that.sittingUpOn &&
                leavingOn == that.leavingOn &&
                repositionOn == that.repositionOn &&
                repositionAlertThreshold == that.repositionAlertThreshold;
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(alertOn, stirringOn, sittingUpOn, leavingOn, repositionOn, repositionAlertThreshold);
    }
}
