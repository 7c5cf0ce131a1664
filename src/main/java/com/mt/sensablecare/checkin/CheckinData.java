package com.mt.sensablecare.checkin;

/**
 * The check-in request the wizard fills step by step: PatientIdFragment creates it, the control
 * box step and the alerts step fill it, PatientCheckinActivity sends it with checkinPatient.
 */
public class CheckinData {

    public String bedNo;
    public String patientSn;        // sent as patientId
    public String loginUserId;

    // control box step
    public String brightness;       // led: "Full", "Light", "Close"
    public String volume;           // "Loud", "Low", "No"
    public String language;         // "English", "Spanish", "Chinese", "Taiwanese", "Music"
    /**
     * Unlike BoxSettings, these flags are primitives. A step not yet done leaves false and an
     * interval of 0, never null.
     */
    public boolean sittingUp;       // sitUpAudio
    public String cableOrientation; // padSide: "R", "L"

    // alerts step
    public boolean mainSwitchOn;    // alertOn
    public boolean stirringAlert;
    public boolean sittingUpAlert;
    public boolean leavingAlert;
    public boolean repositionAlert;
    public int intervalMinutes;     // timeToReposition

    /**
     * Only the ids are set here; the step fields start as null, false or 0.
     */
    public CheckinData(String bedNo, String patientSn, String loginUserId) {
        this.bedNo = bedNo;
        this.patientSn = patientSn;
        this.loginUserId = loginUserId;
    }
}
