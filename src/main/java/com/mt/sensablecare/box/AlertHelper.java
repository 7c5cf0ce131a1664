package com.mt.sensablecare.box;

import com.mt.sensablecare.model.BoxInfo;

/**
 * A control box's settings as the patient settings screens edit them and updateBoxSetting sends
 * them. Plain mutable holder: wrapper fields stay null when the fetched JSON omits a key.
 */
public class AlertHelper {

    public String boxId;
    /** The patient serial number (sent as patientSn). */
    public String deviceId;
    /** The login user id (sent as loginUserId). */
    public String backendUrl;

    public String volume;           // "Loud", "Low", "No"
    public String brightness;       // led: "Full", "Light", "Close"
    public String language;         // "English", "Spanish", "Chinese", "Taiwanese", "Music"
    public Boolean sittingUpAlert;  // sitUpAudio
    public String cableSide;        // padSide: "R", "L"

    public Boolean alertsEnabled;   // alertOn
    public Boolean stirringEnabled;
    public Boolean sittingUpEnabled;
    public Boolean leavingEnabled;
    public Boolean repositionEnabled;
    public Integer repositionTime;  // timeToReposition, minutes

    public BoxInfo boxInfo;

    public AlertHelper(String boxId, String deviceId, String backendUrl) {
        this.boxId = boxId;
        this.deviceId = deviceId;
        this.backendUrl = backendUrl;
    }

    @Override
    public String toString() {
        return "AlertHelper{boxId=" + boxId + ", deviceId=" + deviceId + ", backendUrl=" + backendUrl
                + ", volume=" + volume + ", brightness=" + brightness + ", language=" + language
                + ", sittingUpAlert=" + sittingUpAlert + ", cableSide=" + cableSide
                + ", alertsEnabled=" + alertsEnabled + ", stirringEnabled=" + stirringEnabled
                + ", sittingUpEnabled=" + sittingUpEnabled + ", leavingEnabled=" + leavingEnabled
                + ", repositionEnabled=" + repositionEnabled + ", repositionTime=" + repositionTime + "}";
    }
}
