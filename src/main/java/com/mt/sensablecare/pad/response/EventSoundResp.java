/*
 * Parses a list of event entries and builds a lookup from alert state to raw sound resource.
 */
package com.mt.sensablecare.pad.response;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mt.sensablecare.R;
import com.mt.sensablecare.model.AlertState;

import java.util.HashMap;
import java.util.List;

public class EventSoundResp extends BaseResp {

    @SerializedName("datas")
    @Expose
    private List<EventInfo> events = null;

    /**
     * @return The sound resource per alert state, events with sound 0 left out
     */
    public HashMap<AlertState, Integer> getSoundMap() {
        // A missing datas list gives null, not an empty map.
        if (events == null) {
            return null;
        }

        HashMap<AlertState, Integer> map = new HashMap<>();
        for (EventInfo item: events) {
            // Entries that resolve to the same state overwrite earlier ones, so the last one in
            // the list wins.
            AlertState state = AlertState.fromStatusPair(item.getEventType(), item.getEventValue());
            Integer soundId = item.getSound();
            // A sound code of 0 drops the entry, leaving its state absent from the map.
            boolean disabled = soundId == 0;
            if (!disabled) {
                map.put(state, soundResIdFor(soundId));
            }
        }

        return map;
    }

    /**
     * Codes 1 and 11 share the alert sound and 2 and 12 the reposition sound; any other code is
     * logged and returns -1, which getSoundMap still stores.
     */
    private Integer soundResIdFor(int soundId) {
        switch (soundId) {
            case 1:
            case 11:
                return R.raw.alert_sound;
            case 2:
            case 12:
                return R.raw.reposition_sound;
            default:
                Log.e("sensableCare", "Parse unexpected soundId: " + soundId);
                return -1;
        }
    }
}
