/*
 * Bed alert states as read from the status feed, with helpers that map a status pair to a state,
 * soften a state by the bed's alert settings, pick a label and group states. fromStatusPair runs
 * first on raw feed values; applySettings can then turn a switched-off alert into Normal or
 * NotOnBed before the label or group predicates are read. Unknown input never throws and falls
 * back to Normal.
 */
package com.mt.sensablecare.model;

import com.mt.sensablecare.R;

public enum AlertState {
    NoTx,
    NurseModeOn,
    NurseModeResponse,
    Leaving,
    OutOfBed,
    Stirring,
    SittingUp,
    Immobile,
    Reposition,
    SensorModuleDiscon,
    ReplaceSensorModule,
    Normal,
    NotOnBed;

    public static AlertState fromStatusPair(String statusType, String statusValue) {
        // Joins type and value with no separator: type PatientState and value Stirring give
        // PatientStateStirring and so Stirring. Null arguments become the text null, which matches
        // no case and yields Normal.
        switch (statusType + statusValue) {
            case "BoxTransmissionStatusNone":
                return NoTx;
            case "NurseModeOn":
                return NurseModeOn;
            case "NurseModeResponse":
                return NurseModeResponse;
            case "PatientStateLeaving":
                return Leaving;
            case "PatientStateOutOfBed":
                return OutOfBed;
            case "PatientStateStirring":
                return Stirring;
            case "PatientStateSittingUp":
                return SittingUp;
            case "PatientStateImmobilization":
                return Immobile;
            case "RepositionRequestOn":
                return Reposition;
            case "PadConnectionStatusDisconnected":
                return SensorModuleDiscon;
            case "PadConnectionStatusReplaced":
                return ReplaceSensorModule;
            case "PatientStateNotOnBed":
                return NotOnBed;
            // NoCheckIn has its own case but yields Normal, the same as any unknown pair.
            case "PatientStateNoCheckIn":
                return Normal;
            default:
                return Normal;
        }
    }

    public AlertState applySettings(AlertSettings settings) {
        if (settings == null) { return this; }
        switch (this) {
            case NoTx:
                return this;
            case NurseModeOn:
                return this;
            case NurseModeResponse:
                // Nurse mode is not affected by settings.
                return this;
            // An alert survives only if both the master switch and its own switch are on; Leaving
            // and OutOfBed share the leaving switch.
            case Leaving:
                return settings.alertOn && settings.leavingOn ? this : Normal;
            case OutOfBed:
                // A suppressed OutOfBed becomes NotOnBed rather than Normal, so isOffBed stays
                // true; e.g. OutOfBed with leavingOn false gives NotOnBed.
                return settings.alertOn && settings.leavingOn ? this : NotOnBed;
            case Stirring:
                return settings.alertOn && settings.stirringOn ? this : Normal;
            case SittingUp:
                return settings.alertOn && settings.sittingUpOn ? this : Normal;
            // Immobile has no switch of its own and is kept even with alertOn false.
            case Immobile:
                return this;
            case Reposition:
                return settings.alertOn && settings.repositionOn ? this : Normal;
            case SensorModuleDiscon:
                return this;
            case ReplaceSensorModule:
                return this;
            case NotOnBed:
                return this;
            case Normal:
                return this;
            default:
                return this;
        }
    }

    public int getLabelRes() {
        switch (this) {
            case NoTx:
                return R.string.no_tx;
            case NurseModeOn:
                return R.string.nurse_mode;
            // NurseModeResponse shares the out-of-bed label; NotOnBed and Normal both get the nop
            // string.
            case NurseModeResponse:
                return R.string.out_of_bed;
            case Leaving:
                return R.string.leaving;
            case OutOfBed:
                return R.string.out_of_bed;
            case Stirring:
                return R.string.stirring;
            case SittingUp:
                return R.string.sitting_up;
            case Immobile:
                return R.string.immobile;
            case Reposition:
                return R.string.reposition;
            case SensorModuleDiscon:
                return R.string.sensor_module_disconnected;
            case ReplaceSensorModule:
                return R.string.replace_sensor_module;
            case NotOnBed:
                return R.string.nop;
            case Normal:
                return R.string.nop;
            default:
                return R.string.nop;
        }
    }

    @Override
    public String toString() {
        // Each case returns the constant's declared name, so the text matches name().
        switch (this) {
            case NoTx:
                return "NoTx";
            case NurseModeOn:
                return "NurseModeOn";
            case NurseModeResponse:
                return "NurseModeResponse";
            case Leaving:
                return "Leaving";
            case OutOfBed:
                return "OutOfBed";
            case Stirring:
                return "Stirring";
            case SittingUp:
                return "SittingUp";
            case Immobile:
                return "Immobile";
            case Reposition:
                return "Reposition";
            case SensorModuleDiscon:
                return "SensorModuleDiscon";
            case ReplaceSensorModule:
                return "ReplaceSensorModule";
            case NotOnBed:
                return "NotOnBed";
            case Normal:
                return "Normal";
            default:
                return "Normal";
        }
    }

    /**
     * True for the three states where the patient is off the bed: OutOfBed, NurseModeResponse and
     * NotOnBed.
     */
    public boolean isOffBed() {
        return this == OutOfBed || this == NurseModeResponse || this == NotOnBed;
    }

    /**
     * True for every state except Normal, NotOnBed and both nurse-mode states, so NoTx and the
     * sensor states count as active.
     */
    public boolean isActive() { return this != Normal && this != NotOnBed && this != NurseModeOn && this != NurseModeResponse; }

    /**
     * Covers the six patient-movement states; NoTx, the nurse modes, the sensor states, Normal and
     * NotOnBed are excluded.
     */
    public boolean isMovementAlert() {
        return this == Leaving|| this == OutOfBed || this == Reposition || this == Immobile|| this == SittingUp || this == Stirring;
    }

    public boolean isExitAlert(){
        return this == Leaving|| this == OutOfBed;
    }


    /**
     * ReplaceSensorModule is not counted as a sensor fault here, only a disconnected module or no
     * transmission.
     */
    public boolean isSensorFault() {
        return this == SensorModuleDiscon || this == NoTx;
    }
}
