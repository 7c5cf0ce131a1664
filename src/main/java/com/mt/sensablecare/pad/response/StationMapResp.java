/*
 * Parses a list of per-box statuses and converts them into AlertSettings keyed by boxId.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mt.sensablecare.model.AlertSettings;

import java.util.HashMap;
import java.util.List;

public class StationMapResp extends BaseResp {

    @SerializedName("datas")
    @Expose
    private List<BoxStatus> statuses = null;

    /**
     * @return The alert settings keyed by boxId
     */
    public HashMap<String, AlertSettings> getAlertSettingsByBoxId() {
        if (statuses == null) {
            return null;
        }

        // A later status with the same boxId replaces the earlier one.
        HashMap<String, AlertSettings> map = new HashMap<>();
        for (BoxStatus item: statuses) {
            map.put(item.getBoxId(), new AlertSettings(item));
        }

        return map;
    }
}
