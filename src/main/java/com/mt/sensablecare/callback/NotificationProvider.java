/*
 * Splits asking the UI to reload the notification list from building that list's entries.
 */
package com.mt.sensablecare.callback;

import com.mt.sensablecare.PatientEventData;

import java.util.ArrayList;

public interface NotificationProvider {

    public void refreshNotifications();
    public ArrayList<PatientEventData> buildNotifications();
}
