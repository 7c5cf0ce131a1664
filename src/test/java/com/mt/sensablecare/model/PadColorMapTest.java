/*
 * Checks how raw pad readings become heatmap colour resources: PadColorMap parses a JSON frame of
 * boxes into one HeatmapColors per box ID, and HeatmapColors maps each reading to a colour band,
 * with the alert state choosing the fill for empty cells and missing sides.
 */
package com.mt.sensablecare.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mt.sensablecare.R;

import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class PadColorMapTest {

    /**
     * Builds a JSON array of count copies of first without spaces, e.g. values(40, 3) gives
     * "[40,40,40]".
     */
    private static String values(int first, int count) {
        Integer[] v = new Integer[count];
        Arrays.fill(v, first);
        return Arrays.toString(v).replace(" ", "");
    }

    @Test
    public void rawFrameSplitsTopAndBottomGridsPerBox() {
        // BOX1 gets 72 readings whose final 3 becomes 200, BOX2 gets 36 readings of 40, and BOX3
        // has no Value.
        String frame = "[{\"BoxID\":\"BOX1\",\"Value\":" + values(3, 72).replaceFirst("3]$", "200]") + "},"
                + "{\"BoxID\":\"BOX2\",\"Value\":" + values(40, 36) + "},{\"BoxID\":\"BOX3\"}]";

        PadColorMap map = new PadColorMap(frame);

        HeatmapColors box1 = map.colorsByPad.get("BOX1");
        // The first 36 readings fill the top grid and the next 36 the bottom one, so only
        // bottom[35] holds the 200, which falls in the Over_120 band.
        assertEquals(Collections.nCopies(36, R.color.Over_1), Arrays.asList(box1.getColors(true, AlertState.Normal)));
        Integer[] bottom = box1.getColors(false, AlertState.Normal);
        assertEquals(R.color.Over_1, (int) bottom[0]);
        assertEquals(R.color.Over_120, (int) bottom[35]);

        // 36 values: top grid only, so the heel grid is hidden (PatientWindowItemData).
        HeatmapColors box2 = map.colorsByPad.get("BOX2");
        assertEquals(Collections.nCopies(36, R.color.Over_30), Arrays.asList(box2.getColors(true, AlertState.Normal)));
        assertNull(box2.bottomSideColors);

        // No values: the box is listed but has no heatmap.
        assertTrue(map.colorsByPad.containsKey("BOX3"));
        assertNull(map.colorsByPad.get("BOX3"));
    }

    @Test
    public void valuesMapToColourBandsAnd255ToTheStateDefault() {
        // Each pair marks the lower and upper edge of one band, e.g. 5 and 9 both give Over_5;
        // 255, 300 and -1 follow with no band entry.
        Integer[] raw = {0, 4, 5, 9, 10, 29, 30, 59, 60, 89, 90, 119, 120, 254, 255, 300, -1};
        int[] band = {R.color.Over_1, R.color.Over_1, R.color.Over_5, R.color.Over_5, R.color.Over_10, R.color.Over_10,
                R.color.Over_30, R.color.Over_30, R.color.Over_60, R.color.Over_60, R.color.Over_90, R.color.Over_90,
                R.color.Over_120, R.color.Over_120};
        Integer[] grid = new Integer[36];
        Arrays.fill(grid, 255);
        System.arraycopy(raw, 0, grid, 0, raw.length);
        HeatmapColors colors = new HeatmapColors(Arrays.asList(grid));

        for (AlertState state : new AlertState[]{AlertState.OutOfBed, AlertState.Normal, null}) {
            int base = state == AlertState.OutOfBed ? R.color.White_a12 : R.color.Gray_a12;
            Integer[] mapped = colors.getColors(true, state);
            for (int i = 0; i < band.length; i++) {
                assertEquals("value " + raw[i], band[i], (int) mapped[i]);
            }
            // Cells 14 to 35 hold 255, 300, -1 and padding 255, so out-of-range readings also get
            // the state's default.
            for (int i = band.length; i < 36; i++) {
                assertEquals("cell " + i, base, (int) mapped[i]);
            }
            // A side without values takes the state's default colour everywhere.
            assertArrayEquals(Collections.nCopies(36, base).toArray(), colors.getColors(false, state));
        }
    }
}
