/*
 * Splits asking the UI to reload the patient window from building its card entries.
 */
package com.mt.sensablecare.callback;

import com.mt.sensablecare.PatientWindowItemData;

import java.util.ArrayList;

public interface PatientCardProvider {

    public void refreshPatientWindow();
    public ArrayList<PatientWindowItemData> buildPatientCards();
}
