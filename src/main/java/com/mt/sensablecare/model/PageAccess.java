/*
 * Checks which app pages a user may open by looking up fixed page keys in a list of allowed page
 * names.
 */
package com.mt.sensablecare.model;

import java.util.ArrayList;
import java.util.List;

public class PageAccess {
    public String mainPage = "main_page";
    public String patientDetail = "patient_detail";
    public String patientBedsideSettings = "patient_bedside_settings";
    public String patientMgmt = "patient_mgmt";
    public String patientRecords = "patient_records";
    public String userMgmt = "user_mgmt";
    public String kpi = "kpi";
    public String boxPairing = "box_pairing";
    public String boxConfig = "box_config";

    List<String> pages = new ArrayList<>();
    /**
     * Stores the given list itself; a null list makes each has-check throw.
     */
    public PageAccess(List<String> pages) {
        this.pages = pages;
    }

    public boolean hasPatientMgmt() {
        return pages.contains(patientMgmt);
    }
    public boolean hasPatientRecords() {
        return pages.contains(patientRecords);
    }

    public boolean hasBedsideSettings() { return pages.contains(patientBedsideSettings); }

    @Override
    public String toString() {
        String result = "";
        // Joins the names with commas, so [kpi, user_mgmt] gives kpi,user_mgmt. While the result
        // is still empty, a leading empty name is replaced instead of getting a comma.
        for(String p : pages) {
            if ("".equals(result)) {
                result = p;
            } else {
                result += "," + p;
            }
        }
        return result;
    }
}
