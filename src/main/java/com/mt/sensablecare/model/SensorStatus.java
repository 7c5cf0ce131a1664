package com.mt.sensablecare.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable snapshot of a sensor's alarm, pad attachment and warning icon. Field order in
 * writeToParcel and the Parcel constructor must stay identical.
 */
public class SensorStatus implements Parcelable {
    public boolean alarmOn;
    public boolean padAttached;
    public int iconResId;

    public SensorStatus(boolean alarmOn, boolean padAttached, int iconResId) {
        this.alarmOn = alarmOn;
        this.padAttached = padAttached;
        this.iconResId = iconResId;
    }

    /**
     * iconResId is left at the int default of 0.
     */
    public SensorStatus() {
        this.alarmOn = false;
        this.padAttached = false;
    }

    /**
     * Reads booleans as bytes, any nonzero byte meaning true, then iconResId, in the order
     * writeToParcel writes them.
     */
    protected SensorStatus(Parcel in) {
        this.alarmOn = in.readByte() != 0;
        this.padAttached = in.readByte() != 0;
        this.iconResId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as single bytes, 1 or 0.
        dest.writeByte((byte) (this.alarmOn ? 1 : 0));
        dest.writeByte((byte) (this.padAttached ? 1 : 0));
        dest.writeInt(this.iconResId);
    }

    /**
     * Lets Android rebuild instances from a Parcel, for example from Intent extras.
     */
    public static final Parcelable.Creator<SensorStatus> CREATOR = new Parcelable.Creator<SensorStatus>() {
        @Override
        public SensorStatus createFromParcel(Parcel source) {
            return new SensorStatus(source);
        }

        @Override
        public SensorStatus[] newArray(int size) {
            return new SensorStatus[size];
        }
    };
}
