/*
 * Builds a warning dialog's title id and formatted message from a bed's pad alerts, and carries
 * them between components as a Parcelable. Both alert constructors leave the fields unset for a
 * null or empty list. messageResIdFor picks one combined message for the mix of poor transmission,
 * defective module and pad expiry alerts. The title is the general warning title whenever poor
 * transmission or a defect is present, and the pad expiry title otherwise.
 */
package com.mt.sensablecare.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.mt.sensablecare.R;

import java.util.ArrayList;

public class WarningDialogMessage implements Parcelable{
    public static final Creator<WarningDialogMessage> CREATOR = new Creator<WarningDialogMessage>() {
        @Override
        public WarningDialogMessage createFromParcel(Parcel in) {
            return new WarningDialogMessage(in);
        }

        @Override
        public WarningDialogMessage[] newArray(int size) {
            return new WarningDialogMessage[size];
        }
    };
    public int titleResId;
    public String message;

    public WarningDialogMessage(Context context, int titleResId, int messageResId) {
        this.titleResId = titleResId;
        // Resolves the text at construction, so the parcel carries the string rather than the
        // message id.
        message = context.getString(messageResId);
    }



    // Handles PoorTx and SensorModuleDefected alerts only; pad expiry is not considered.
    public WarningDialogMessage(Context context, ArrayList<PadAlert> alerts) {
        if (alerts == null || alerts.isEmpty())
            return;
        // contains compares with equals, so duplicates in the list do not change the result.
        final boolean showPoorTx = alerts.contains(PadAlert.PoorTx);
        final boolean showSDefect = alerts.contains(PadAlert.SensorModuleDefected);

        // Without PoorTx or a defect, messageResIdFor returns -1 and the message stays null.
        titleResId = showPoorTx || showSDefect ?
                R.string.warning_dialog_title : R.string.pad_exp_dialog_title;
        // Passes false for both expiry flags, so only the three poor-transmission and defect
        // messages can be chosen.
        int messageResId = messageResIdFor(showPoorTx, showSDefect, false, false);
        if (messageResId != -1) message = context.getString(messageResId);
    }

    /**
     * Like the two-argument constructor, but also formats expiry warnings with the patient serial
     * and pad usage days.
     */
    public WarningDialogMessage(Context context, String patientSN,
                                ArrayList<PadAlert> alerts, PadInfo padInfo) {
        if (alerts == null || alerts.isEmpty())
            return;
        final boolean showPoorTx = alerts.contains(PadAlert.PoorTx);
        final boolean showSDefect = alerts.contains(PadAlert.SensorModuleDefected);
        final boolean showPadAlmostExpWarning = alerts.contains(PadAlert.PadAlmostExpired);
        final boolean showPadExpWarning = alerts.contains(PadAlert.PadExpired);

        // Pad expiry alone gives the pad expiry title.
        titleResId = showPoorTx || showSDefect ?
                R.string.warning_dialog_title : R.string.pad_exp_dialog_title;
        int messageResId = messageResIdFor(showPoorTx, showSDefect, showPadAlmostExpWarning, showPadExpWarning);
        if (showPadAlmostExpWarning || showPadExpWarning) {
            // Pad messages take three format arguments: patient serial, days used and maximum
            // days. padInfo must be non-null on this path.
            message = context.getString(messageResId, patientSN, padInfo.daysUsed, padInfo.maxDays);
        }
        else {
            message = context.getString(messageResId); // no format args
        }
    }

    private int messageResIdFor(boolean showPoorTx, boolean showSDefect,
                                boolean showPadAlmostExpWarning, boolean showPadExpWarning ) {
        // Almost-expired is checked before expired, so a list holding both gets the almost-expired
        // text. For example, PoorTx with PadExpired gives poor_tx_pad_exp_dialog_msg.
        if (showPadAlmostExpWarning) {
            return showPoorTx && showSDefect ? R.string.poor_tx_sensor_module_defective_pad_almost_exp_dialog_msg :
                    (showPoorTx ? R.string.poor_tx_pad_almost_exp_dialog_msg :
                            (showSDefect ? R.string.sensor_module_defective_pad_almost_exp_dialog_msg
                                    : R.string.pad_almost_exp_dialog_msg));
        }
        else if (showPadExpWarning) {
            return showPoorTx && showSDefect ? R.string.poor_tx_sensor_module_defective_pad_exp_dialog_msg :
                    (showPoorTx ? R.string.poor_tx_pad_exp_dialog_msg :
                            (showSDefect ? R.string.sensor_module_defective_pad_exp_dialog_msg :
                                    R.string.pad_exp_dialog_msg));
        }

        // With no expiry flag, both faults together give the combined message; otherwise the
        // single fault's message is used.
        if (showPoorTx || showSDefect) {
            return showPoorTx && showSDefect ? R.string.poor_tx_and_sensor_module_defective_dialog_msg :
                    (showPoorTx ? R.string.poor_tx_dialog_msg : R.string.sensor_module_defective_dialog_msg);
        }
        Log.w("sensableCare", "getWarningDialogMsgResId returns -1");
        return -1;
    }

    /**
     * With no alerts, the title is -1 and the message is empty rather than null.
     */
    public WarningDialogMessage() {
        titleResId = -1;
        message = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as an int and then a string; the parcel constructor must read them in this same
        // order.
        dest.writeInt(this.titleResId);
        dest.writeString(this.message);
    }

    protected WarningDialogMessage(Parcel in) {
        this.titleResId = in.readInt();
        this.message = in.readString();
    }
}
