/*
 * Checks the JSON that EventJsonBuilder makes: added fields are nested under eventOnPhone in the
 * order they were added, with an os field beside it. The second test shows which values are left
 * out. The expected strings are compared whole, so key order and spacing both count.
 */
package com.mt.sensablecare.logging;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

public class EventJsonBuilderTest {

    @Test
    public void fieldsGoInsideEventOnPhoneNextToOs() {
        // LinkedHashMap keeps insertion order, so the nested object's keys have a fixed order in
        // the expected string.
        Map<String, String> pairings = new LinkedHashMap<>();
        pairings.put("BOX1", "12A");
        String json = EventJsonBuilder.create()
                .addString("description", "zip log file")
                .addBoolean("success", true)
                .addInt("what", -38)
                .addList("selectedBedNos", Arrays.asList("1", "2"))
                .addArray("files", new String[]{"a.zip"})
                .addObject("boxIdBedNoPairings", pairings)
                .toJsonString();

        // Fields keep the order they were added in, ints and booleans are written without quotes,
        // and lists, arrays and maps become JSON arrays and objects.
        assertEquals("{\"eventOnPhone\":{\"description\":\"zip log file\",\"success\":true,\"what\":-38,"
                + "\"selectedBedNos\":[\"1\",\"2\"],\"files\":[\"a.zip\"],\"boxIdBedNoPairings\":{\"BOX1\":\"12A\"}},"
                + "\"os\":\"Android\"}", json);
    }

    @Test
    public void nullAndEmptyValuesAreLeftOut() {
        String json = EventJsonBuilder.create()
                .addString("reason", null)
                .addBoolean("success", null)
                .addList("selectedBedNos", null)
                .addList("newSelectedBedNos", new ArrayList<String>())
                .addArray("files", null)
                .addArray("more", new String[0])
                .addObject("settings", null)
                .addString("description", "kept")
                .toJsonString();

        // All seven null or empty values are dropped, and only description, added last, is
        // written.
        assertEquals("{\"eventOnPhone\":{\"description\":\"kept\"},\"os\":\"Android\"}", json);
    }
}
