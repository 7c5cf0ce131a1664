/*
 * Converts pad usage strings to ints, using -1 for an empty or null value, and marks the pad valid
 * only when days used and maximum days are both known.
 */
package com.mt.sensablecare.model;

import android.text.TextUtils;
import android.util.Log;

import com.mt.sensablecare.pad.response.PadData;

public class PadInfo {
    /**
     * App-side pad info with int fields, built from the API's string-based PadData.
     */

    public int daysUsed;
    public int reminderDays;
    public int maxDays;
    public String hwVersion;
    public String manufactureDate;
    public boolean isValid;

    public PadInfo(PadData apiPadInfo) {
        // A non-numeric value throws NumberFormatException, caught below; fields set before it
        // keep their values and isValid stays false. For example, 12, empty and 30 give 12, -1 and
        // 30, and the pad is valid.
        try {
            daysUsed = TextUtils.isEmpty(apiPadInfo.getPadUsageTime())
                    ? -1 : Integer.valueOf(apiPadInfo.getPadUsageTime());
            reminderDays = TextUtils.isEmpty(apiPadInfo.getPadExpReminderTime())
                    ? -1 : Integer.valueOf(apiPadInfo.getPadExpReminderTime());
            maxDays = TextUtils.isEmpty(apiPadInfo.getPadExpTime())
                    ? -1 : Integer.valueOf(apiPadInfo.getPadExpTime());

            hwVersion = apiPadInfo.getPadHwVer();
            manufactureDate = apiPadInfo.getPadManufactureDate();

            // reminderDays does not affect validity.
            isValid = daysUsed != -1 && maxDays != -1;
        }
        catch (Exception e) {
            Log.d("sensable_pad","PadInfo construct exception");
            e.printStackTrace();
        }
    }
}
