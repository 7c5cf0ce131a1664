/*
 * Each entry becomes a HeatmapColors keyed by box id; a later entry with the same box id replaces
 * an earlier one.
 */
package com.mt.sensablecare.model;

import com.google.gson.Gson;
import com.mt.sensablecare.sensor.SensorValues;

import java.util.HashMap;

/**
 * Heatmap colors per box, parsed from the sensor values JSON.
 */
public class PadColorMap {
    public HashMap<String, HeatmapColors> colorsByPad;
    public PadColorMap(String json) {
        Gson g = new Gson();
        SensorValues[] vals = g.fromJson(json, SensorValues[].class);
        colorsByPad = new HashMap<>();
        for (SensorValues val : vals) {
            String boxId = val.getBoxId();
            // A box without values still gets a key, mapped to null.
            HeatmapColors padColorVal  = (val.getValue() == null) ? null : new HeatmapColors(val.getValue());
            colorsByPad.put(boxId, padColorVal);
        }
    }
}
