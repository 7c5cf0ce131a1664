package com.mt.sensablecare.box;

import com.mt.sensablecare.model.BoxInfo;

/**
 * A control box's settings as the patient settings screens edit them and updateBoxSetting sends
 * them. Plain mutable holder: wrapper fields stay null when the fetched JSON omits a key.
 */
public class BoxSettings {

    public String boxId;
    /** The patient serial number (sent as patientSn). */
    public String patientSn;
    /** The login user id (sent as loginUserId). */
    public String loginUserId;

    public String volume;           // "Loud", "Low", "No"
    public String brightness;       // led: "Full", "Light", "Close"
    public String language;         // "English", "Spanish", "Chinese", "Taiwanese", "Music"
    /**
     * This is the sit-up audio setting; sittingUpEnabled below is the alert switch.
     */
    public Boolean sittingUpAlert;  // sitUpAudio
    public String cableSide;        // padSide: "R", "L"

    public Boolean alertsEnabled;   // alertOn
    public Boolean stirringEnabled;
    public Boolean sittingUpEnabled;
    public Boolean leavingEnabled;
    public Boolean repositionEnabled;
    /**
     * Null until filled; unboxing it into an int while it is null throws NullPointerException.
     */
    public Integer repositionTime;  // timeToReposition, minutes

    public BoxInfo boxInfo;

    /**
     * Only the ids are set here; every setting and boxInfo stays null until filled.
     */
    public BoxSettings(String boxId, String patientSn, String loginUserId) {
        this.boxId = boxId;
        this.patientSn = patientSn;
        this.loginUserId = loginUserId;
    }

    @Override
    public String toString() {
        // boxInfo is left out of the printout.
        return "BoxSettings{boxId=" + boxId + ", patientSn=" + patientSn + ", loginUserId=" + loginUserId
                + ", volume=" + volume + ", brightness=" + brightness + ", language=" + language
                + ", sittingUpAlert=" + sittingUpAlert + ", cableSide=" + cableSide
                + ", alertsEnabled=" + alertsEnabled + ", stirringEnabled=" + stirringEnabled
                + ", sittingUpEnabled=" + sittingUpEnabled + ", leavingEnabled=" + leavingEnabled
                + ", repositionEnabled=" + repositionEnabled + ", repositionTime=" + repositionTime + "}";
    }
}
