/*
 * Holds one bed's alert snapshot: the patient serial as id, start and end times, the alert state
 * and the pad alerts; BoxStatusReport fills one per box.
 */
package com.mt.sensablecare.model;

import java.util.ArrayList;
import java.util.Date;

public class AlertRecord {
    public AlertRecord(String id, Date startTime, Date endTime, AlertState state, ArrayList<PadAlert> alerts) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.state = state;
        this.alerts = alerts;
    }
    public String id;
    public Date startTime;
    public Date endTime;
    public AlertState state;
    public ArrayList<PadAlert> alerts;
}
