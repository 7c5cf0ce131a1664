/*
 * Turns a bed box's current alert state and its list of pad alerts into one history entry, and
 * carries that entry across Parcels. The entry holds a label, a color, a time, and the data for a
 * warning icon and dialog. Callers build entries through create, which returns null when there is
 * nothing to show. The private constructor relies on that guard: it prefers the event when the
 * event is active, otherwise uses the pad alert, then fills the icon and dialog data from the raw
 * inputs. The public constructor takes every field already computed, and writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.mt.sensablecare;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.mt.sensablecare.model.AlertState;
import com.mt.sensablecare.model.DurationFormatter;
import com.mt.sensablecare.model.PadAlert;
import com.mt.sensablecare.model.SensorStatus;
import com.mt.sensablecare.model.WarningDialogMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PatientEventData implements Parcelable {

    /**
     * Shared by every instance; "HH:mm" gives a 24-hour clock, so 2:05 pm formats as "14:05".
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public String boxId;

    /**
     * String resource of the event or alert label
     */
    public int labelResId;

    /**
     * Color resource of the event or alert
     */
    public int colorResId;

    /**
     * True if this entry represents an out-of-bed event
     */
    public boolean outOfBed;

    public Date date;

    /**
     * Warning icon data
     */
    public SensorStatus iconData;

    /**
     * Alert dialog data
     */
    public WarningDialogMessage dialogData;

    public PatientEventData(String boxId, int labelResId, int colorResId, boolean outOfBed, Date date, SensorStatus iconData, WarningDialogMessage dialogData) {
        this.boxId = boxId;
        this.labelResId = labelResId;
        this.colorResId = colorResId;
        this.outOfBed = outOfBed;
        this.date = date;
        this.iconData = iconData;
        this.dialogData = dialogData;
    }

    private PatientEventData(Context context, String boxId, @Nullable AlertState event, @Nullable ArrayList<PadAlert> alerts, Date timestamp) {
        // Only reached through create, so either the event is active here or alerts is non-empty.
        // In the second case pad is non-null, which the label and color lines need when hasEvent
        // is false.
        boolean hasEvent = event != null && event.isActive();
        PadAlert pad = selectAlert(alerts);

        this.boxId = boxId;
        this.labelResId = hasEvent ? event.getLabelRes() : pad.getMessageResId();
        this.colorResId = hasEvent ? getColorForEvent(event) : getColorForAlert(pad);
        this.date = timestamp;
        // Set from the event even when it is inactive, so an inactive OutOfBed state with pad
        // alerts still makes getElapsedTime return a duration.
        this.outOfBed = event == AlertState.OutOfBed;

        initIconAndDialog(context, event, alerts);
    }

    /**
     * Get a formatted representation of the constructor's <b>date</b>.
     */
    public String getFormattedTime() {
        return timeFormat.format(date);
    }

    /**
     * Get the elapsed time from <b>date</b> up to <b>now</b>.
     */
    public String getElapsedTime() {
        // Entries that are not out of bed get an empty string. For the others, date must be
        // non-null, and the milliseconds from date to the current clock are passed to
        // DurationFormatter, e.g. 90000 for an event 90 seconds old.
        if (!outOfBed) return "";
        return DurationFormatter.formatDuration(new Date().getTime() - date.getTime());
    }

    public static PatientEventData create(Context context, String boxId, @Nullable AlertState event, @Nullable ArrayList<PadAlert> alerts, Date timestamp) {
        boolean hasEvent = event != null && event.isActive();
        boolean noAlerts = alerts == null || alerts.isEmpty();
        // Returns null, not an empty entry, when the event is missing or inactive and there are no
        // pad alerts, so callers must check the result.
        if (!hasEvent && noAlerts) return null;

        return new PatientEventData(context, boxId, event, alerts, timestamp);
    }

    /**
     * Select the alert to display from a list.
     */
    private PadAlert selectAlert(@Nullable ArrayList<PadAlert> alerts) {
        if (alerts == null || alerts.isEmpty()) return null;
        // SensorModuleDefected wins whenever it is present; any other non-empty list yields
        // PoorTx, whatever alerts it holds.
        if (alerts.contains(PadAlert.SensorModuleDefected)) {
            return PadAlert.SensorModuleDefected;
        }

        return PadAlert.PoorTx;
    }

    /**
     * Transform event/alerts data into the required representation.
     */
    private void initIconAndDialog(Context context, @Nullable AlertState event, @Nullable ArrayList<PadAlert> alerts) {
        boolean noAlerts = alerts == null || alerts.isEmpty();
        // These three states count as lost signal and turn the alarm flag on even when there are
        // no pad alerts.
        boolean noSignal =
                event == AlertState.NoTx
                        || event == AlertState.SensorModuleDiscon
                        || event == AlertState.ReplaceSensorModule;

        this.iconData = new SensorStatus();
        // The dialog exists only when there are pad alerts, and padAttached follows the same test;
        // the icon resource is the same drawable in every case.
        this.dialogData = noAlerts ? null : new WarningDialogMessage(context, alerts);
        this.iconData.padAttached = !noAlerts;
        this.iconData.alarmOn = !noAlerts || noSignal;
        this.iconData.iconResId = R.drawable.sensor_status_wifi_moving_poor_tx;
    }

    /**
     * Get a color resource for the specified event.
     */
    public int getColorForEvent(AlertState event) {
        // Called only for active events from the constructor. States with no case here, such as
        // NurseModeOn, get the transparent system color, and a null event would throw from the
        // switch.
        switch (event) {
            case NoTx:
                return R.color.Gray;
            case Leaving:
                return R.color.Event_Leaving;
            case OutOfBed:
                return R.color.Event_OutofBed;
            case Stirring:
                return R.color.Event_Stirring;
            case SittingUp:
                return R.color.Event_Sittingup;
            case Immobile:
                return R.color.Event_Immobile;
            case Reposition:
                return R.color.Event_Reposition;
            case SensorModuleDiscon:
                return R.color.Gray;
            case ReplaceSensorModule:
                return R.color.Gray;
        }

        return android.R.color.transparent;
    }

    /**
     * Get a color resource for the specified alert.
     */
    public int getColorForAlert(PadAlert alert) {
        // Both listed alerts map to gray; any other alert falls through to Color.WHITE.
        switch (alert) {
            case PoorTx:
                return R.color.Gray;
            case SensorModuleDefected:
                return R.color.Gray;
        }

        return Color.WHITE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these fields in exactly this order; changing one side
        // without the other shifts every later value.
        dest.writeString(this.boxId);
        dest.writeByte(this.outOfBed ? (byte) 1 : (byte) 0);
        // A null date is encoded as -1 and turned back into null on reading.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeInt(this.labelResId);
        dest.writeInt(this.colorResId);
        dest.writeParcelable(this.iconData, flags);
        dest.writeParcelable(this.dialogData, flags);
    }

    protected PatientEventData(Parcel in) {
        this.boxId = in.readString();
        this.outOfBed = in.readByte() != 0;
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.labelResId = in.readInt();
        this.colorResId = in.readInt();
        this.iconData = in.readParcelable(SensorStatus.class.getClassLoader());
        this.dialogData = in.readParcelable(WarningDialogMessage.class.getClassLoader());
    }

    /**
     * Lets Android rebuild entries from a Parcel through the protected constructor.
     */
    public static final Creator<PatientEventData> CREATOR = new Creator<PatientEventData>() {
        @Override
        public PatientEventData createFromParcel(Parcel source) {
            return new PatientEventData(source);
        }

        @Override
        public PatientEventData[] newArray(int size) {
            return new PatientEventData[size];
        }
    };
}
