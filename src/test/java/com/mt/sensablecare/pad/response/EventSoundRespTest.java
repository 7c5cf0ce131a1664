/*
 * Checks how EventSoundResp turns the station's list of event sounds into a map from AlertState to
 * a raw sound resource.
 */
package com.mt.sensablecare.pad.response;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.mt.sensablecare.R;
import com.mt.sensablecare.model.AlertState;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventSoundRespTest {

    @Test
    public void eventTypeMappingGivesSoundPerAlertStateAndLeavesSilentOnesOut() {
        // The OutOfBed and Leaving rows expect alert_sound, the reposition request and
        // Immobilization rows reposition_sound, the NurseMode row -1, and the Stirring row with
        // sound 0 no entry at all.
        String json = "{\"success\":true,\"errorCode\":0,\"datas\":["
                + "{\"eventType\":\"PatientState\",\"eventValue\":\"OutOfBed\",\"sound\":1},"
                + "{\"eventType\":\"PatientState\",\"eventValue\":\"Leaving\",\"sound\":11},"
                + "{\"eventType\":\"RepositionRequest\",\"eventValue\":\"On\",\"sound\":2},"
                + "{\"eventType\":\"PatientState\",\"eventValue\":\"Immobilization\",\"sound\":12},"
                + "{\"eventType\":\"PatientState\",\"eventValue\":\"Stirring\",\"sound\":0},"
                + "{\"eventType\":\"NurseMode\",\"eventValue\":\"On\",\"sound\":7}]}";

        HashMap<AlertState, Integer> sounds = new Gson().fromJson(json, EventSoundResp.class).getSoundMap();

        Map<AlertState, Integer> expected = new HashMap<>();
        expected.put(AlertState.OutOfBed, R.raw.alert_sound);
        expected.put(AlertState.Leaving, R.raw.alert_sound);
        expected.put(AlertState.Reposition, R.raw.reposition_sound);
        expected.put(AlertState.Immobile, R.raw.reposition_sound);
        expected.put(AlertState.NurseModeOn, -1);
        // Comparing whole maps also proves there is no extra key, so the silent Stirring state is
        // left out rather than mapped.
        assertEquals(expected, sounds);
    }
}
