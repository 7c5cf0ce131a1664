/*
 * Parses a list of pad records and offers two lookups keyed by boxId: the bed number for each box
 * and a PadInfo for each box.
 */
package com.mt.sensablecare.pad.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class PadListResp extends BaseResp {

    @SerializedName("datas")
    @Expose
    private List<PadData> pads = null;

    /**
     * @return The pads
     */
    public List<PadData> getPads() {
        return pads;
    }

    /************************************************
     * Convenience forms
     ************************************************/
    public HashMap<String, String> getBoxBedMap() {
        // Both maps are null when datas is missing; an empty list gives an empty map.
        if (pads == null) {
            return null;
        }

        HashMap<String, String> bedLookup = new HashMap<>();
        for (PadData pad: pads) {
            // Pads that share a boxId collapse to the last one listed, and a null boxId becomes
            // the HashMap's null key.
            bedLookup.put(pad.getBoxId(), pad.getBedNo());
        }

        return bedLookup;
    }

    public HashMap<String, com.mt.sensablecare.model.PadInfo> getPadStateMap() {
        if (pads == null) {
            return null;
        }

        HashMap<String, com.mt.sensablecare.model.PadInfo> map = new HashMap<>();
        for (PadData pad: pads) {
            // A new PadInfo is built on each call, so separate calls return distinct objects.
            com.mt.sensablecare.model.PadInfo data = new com.mt.sensablecare.model.PadInfo(pad);
            map.put(pad.getBoxId(), data);
        }

        return map;
    }
}
