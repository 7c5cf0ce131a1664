/*
 * Maps either a box status pair or a pad's usage state to an alert cause, returning null when no
 * alert applies, and gives some causes a message string resource.
 */
package com.mt.sensablecare.model;

import com.mt.sensablecare.R;

public enum PadAlert {
    PoorTx,
    SensorModuleDefected,
    PadAlmostExpired,
    PadExpired;

    // Turn box status suffixed pair into alert cause
    public static PadAlert fromStatusKey(String category, String subCategory) {
        // The parts are joined with no separator, so ("BoxTransmissionStatus", "Poor") gives
        // "BoxTransmissionStatusPoor"; any other pair yields null.
        String key = category + subCategory;
        switch (key) {
            case "BoxTransmissionStatusPoor":
                return PadAlert.PoorTx;
            case "PadConnectionStatusDamaged":
                return PadAlert.SensorModuleDefected;
            default:
                return null;
        }
    }

    public static PadAlert fromPadState(PadInfo padState) {
        if (padState == null || !padState.isValid) {
            return null; // No alert
        }

        // check overdue first
        if (padState.daysUsed >= padState.maxDays) {
            return PadAlert.PadExpired;
        } else if (padState.daysUsed >= padState.reminderDays) {
            return PadAlert.PadAlmostExpired;
        } else {
            return null; // no alert
        }
    }

    public int getMessageResId() {
        switch (this) {
            case PoorTx:
                return R.string.poor_tx;
            case SensorModuleDefected:
                return R.string.sensor_module_defective;
            default:
                // Both expiry causes fall here, so callers must check for -1 before using the
                // result as a resource id.
                return -1;
        }
    }
}
