/*
 * Builds the resource ids for an error dialog's title, message and buttons, then formats the
 * message text on demand. Title ids come from the caller or from the calling page's class; message
 * ids usually come from ErrorMsgManager via an error code. arg1 and arg2, set after construction,
 * are the format arguments getMessage passes.
 */
package com.mt.sensablecare.model;

import android.content.Context;

import com.mt.sensablecare.ChangePasswordActivity;
import com.mt.sensablecare.LoginActivity;
import com.mt.sensablecare.R;
import com.mt.sensablecare.alerts.ErrorMsgManager;
import com.mt.sensablecare.home.MyPatientFragment;
import com.mt.sensablecare.patient.PatientHomeFragment;
import com.mt.sensablecare.patientcheckin.PatientCheckinActivity;
import com.mt.sensablecare.patientcheckin.PatientCheckinFirstFragment;
import com.mt.sensablecare.patientcheckin.PatientCheckinOptionsFragment;
import com.mt.sensablecare.patientcheckin.PatientCheckinThirdFragment;
import com.mt.sensablecare.patientcheckin.PatientIdFragment;

public class ResultMessage {

    public int titleResId;
    private int messageResId;
    public int positiveButtonResId;

    /**
     * Stays 0 unless the four-argument constructor sets it.
     */
    public int negativeButtonResId;

    public String arg1;
    public String arg2;

    public ResultMessage(int titleResId, int messageResId, int positiveButtonResId) {
        this.titleResId = titleResId;
        this.messageResId = messageResId;
        this.positiveButtonResId = positiveButtonResId;
    }

    public ResultMessage(int titleResId, int messageResId, int positiveButtonResId, int negativeButtonResId) {
        this(titleResId, messageResId, positiveButtonResId);
        this.negativeButtonResId = negativeButtonResId;
    }

    /**
     * The second argument is treated as an error code, not a resource id: it goes through
     * ErrorMsgManager, and the positive button is the platform OK string.
     */
    public ResultMessage(int titleResId, int messageResId) {
        this(titleResId, ErrorMsgManager.getErrorStringResId(Integer.valueOf(messageResId)), android.R.string.ok);
    }

    /**
     * Picks the title from the calling page and the message from the error code.
     * @param context the calling page's class
     * @param errorCode the error code passed to ErrorMsgManager
     */
    public ResultMessage(Class context, int errorCode) {
        // Classes are compared by identity, so a subclass of a listed page falls through to the
        // empty title.
        if (context == LoginActivity.class) {
            titleResId = R.string.login_fail_title;
        }
        else if (context == MyPatientFragment.class) {
            titleResId = R.string.empty_string;
            // For MyPatientFragment, only error code -3 switches the title to the check-in failure
            // text.
            if (errorCode == -3) {
                titleResId = R.string.patient_check_in_failed;
            }
        }
        else if (context == PatientHomeFragment.class) {
            titleResId = R.string.data_fetch_failed_title;
        }
        else if (context == PatientCheckinActivity.class
                || context == PatientCheckinFirstFragment.class
                || context ==  PatientIdFragment.class
                || context == PatientCheckinThirdFragment.class
                || context == PatientCheckinOptionsFragment.class) {
            titleResId = R.string.patient_check_in_failed;
        }
        else if (context == ChangePasswordActivity.class) {
            titleResId = R.string.change_password_fail_title;
        }
        else {
            titleResId = R.string.empty_string;
        }

        // The message always comes from the error code, whatever the calling page.
        messageResId = ErrorMsgManager.getErrorStringResId(errorCode);

        positiveButtonResId = android.R.string.ok;
    }


    public String getMessage(Context context) {
        // arg2 is used only alongside arg1; with arg1 null, arg2 is ignored and the message gets
        // no arguments.
        if (arg1 != null && arg2 != null) { return context.getString(messageResId, arg1, arg2); }
        if (arg1 != null) { return context.getString(messageResId, arg1); }
        return context.getString(messageResId);
    }
}
