/*
 * Parses a pad list with Gson into PadInfo entries keyed by boxId and checks the expiry alert
 * PadAlert.fromPadState gives each one. With a reminder at 25 and expiry at 30, ages from 25 to 29
 * give PadAlmostExpired and ages of 30 or more give PadExpired. A missing age, a missing expiry or
 * a null pad give no alert. The last test checks that a warning made only from PadExpired uses the
 * pad title and has no message.
 */
package com.mt.sensablecare.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.mt.sensablecare.R;
import com.mt.sensablecare.pad.response.PadListResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PadAlertTest {

    private static String pad(String boxId, String usage, String reminder, String exp) {
        // usage, reminder and exp are put into the JSON unchanged, so callers pass quoted numbers
        // or the bare word null.
        return "{\"boxId\":\"" + boxId + "\",\"bedNo\":\"1\",\"padType\":\"A\",\"patientSn\":\"SN\","
                + "\"padUsageTime\":" + usage + ",\"padExpReminderTime\":" + reminder + ",\"padExpTime\":" + exp
                + ",\"padHWVer\":\"1.0\",\"padManufactureDate\":\"2024-01-01\"}";
    }

    @Test
    public void padAgeFromThePadListGivesExpiryAlerts() {
        // Ages 10, 25, 29, 30, 45, an empty age and a null expiry cover the values below, at and
        // above each limit.
        String json = "{\"success\":true,\"errorCode\":0,\"datas\":["
                + pad("FRESH", "\"10\"", "\"25\"", "\"30\"") + "," + pad("REMIND", "\"25\"", "\"25\"", "\"30\"") + ","
                + pad("NEAR", "\"29\"", "\"25\"", "\"30\"") + "," + pad("DUE", "\"30\"", "\"25\"", "\"30\"") + ","
                + pad("OVER", "\"45\"", "\"25\"", "\"30\"") + "," + pad("NOAGE", "\"\"", "\"25\"", "\"30\"") + ","
                + pad("NOEXP", "\"40\"", "\"25\"", "null") + "]}";

        HashMap<String, PadInfo> pads = new Gson().fromJson(json, PadListResp.class).getPadStateMap();

        // 10 is under the reminder time of 25, so no alert.
        assertNull(PadAlert.fromPadState(pads.get("FRESH")));
        assertEquals(PadAlert.PadAlmostExpired, PadAlert.fromPadState(pads.get("REMIND")));
        // 29 is still below expiry at 30, so it is only almost expired; 30 itself counts as
        // expired.
        assertEquals(PadAlert.PadAlmostExpired, PadAlert.fromPadState(pads.get("NEAR")));
        assertEquals(PadAlert.PadExpired, PadAlert.fromPadState(pads.get("DUE")));
        assertEquals(PadAlert.PadExpired, PadAlert.fromPadState(pads.get("OVER")));
        // Without a usage time or an expiry time the pad is not judged.
        assertNull(PadAlert.fromPadState(pads.get("NOAGE")));
        assertNull(PadAlert.fromPadState(pads.get("NOEXP")));
        // A box missing from the map, passed as null, gives no alert rather than failing.
        assertNull(PadAlert.fromPadState(null));
    }

    @Test
    public void warningOfPadAgeAloneHasThePadTitleAndNoLinkMessage() {
        WarningDialogMessage warning = new WarningDialogMessage(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(PadAlert.PadExpired)));
        // A list holding only a pad age alert gives the pad expiry title.
        assertEquals(R.string.pad_exp_dialog_title, warning.titleResId);
        assertNull(warning.message);
    }
}
