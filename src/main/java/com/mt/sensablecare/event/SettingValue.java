/*
 * Wraps the DeviceSetting sub-event, whose Value object Gson maps onto DeviceSettings.
 */
package com.mt.sensablecare.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SettingValue {

    @Expose
    @SerializedName("Value")
    private DeviceSettings value;

    public DeviceSettings getValue() {
        return value;
    }
}
