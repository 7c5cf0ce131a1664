package com.mt.sensablecare.model;

import android.text.TextUtils;
import android.util.Log;

import com.mt.sensablecare.pad.response.PadData;

/**
 * Missing numbers become -1; a number that won't parse stops the constructor and leaves the
 * remaining fields at their defaults (0, null, false).
 */
public class PadInfo {
    /**
     * App-side pad info with int fields, built from the API's string-based PadData.
     */

    public int daysRemaining;
    public int daysElapsed;
    public int maxDays;
    public String padSerial;
    public String padModel;
    public boolean isValid;

    /**
     * The API getters are mapped to these fields by position, and the names don't line up, for
     * example usage time goes to daysRemaining and hardware version to padSerial.
     */
    public PadInfo(PadData apiPadInfo) {
        try {
            daysRemaining = TextUtils.isEmpty(apiPadInfo.getPadUsageTime())
                    ? -1 : Integer.valueOf(apiPadInfo.getPadUsageTime());
            daysElapsed = TextUtils.isEmpty(apiPadInfo.getPadExpReminderTime())
                    ? -1 : Integer.valueOf(apiPadInfo.getPadExpReminderTime());
            maxDays = TextUtils.isEmpty(apiPadInfo.getPadExpTime())
                    ? -1 : Integer.valueOf(apiPadInfo.getPadExpTime());

            padSerial = apiPadInfo.getPadHwVer();
            padModel = apiPadInfo.getPadManufactureDate();

            // daysElapsed does not affect validity.
            isValid = daysRemaining != -1 && maxDays != -1;
        }
        catch (Exception e) {
            Log.d("sensable_pad","PadInfo construct exception");
            e.printStackTrace();
        }
    }
}
