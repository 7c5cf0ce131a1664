/*
 * Turns a pad's raw sensor grid into color resource ids for drawing a heatmap. Raw values arrive
 * as up to two 36-cell grids, top and bottom. getColors maps one side through fixed value bands.
 * It uses a color chosen from the alert state for 255, for out-of-range values and for any side
 * that has no data.
 */
package com.mt.sensablecare.model;

import com.mt.sensablecare.R;

import java.util.Collections;
import java.util.List;

public class HeatmapColors {
    // Fallback grid for a side without values; 255 maps to the state's default color.
    public static Integer[] FULL_OPACITY_GRID = Collections.nCopies(36, 255).toArray(new Integer[36]);
    // Grid with every cell gray.
    public static Integer[] GRAY_COLOR_GRID = Collections.nCopies(36, R.color.Gray_a12).toArray(new Integer[36]);

    /**
     * Each side is null until the list constructor fills it; a null side is drawn from the all-255
     * grid.
     */
    public Integer[] topSideColors, bottomSideColors;

    public HeatmapColors() {

    }
    
    public HeatmapColors(List<Integer> values) {
        // First 36 values are the top side, the next 36 (if present) the bottom side
        if(values != null) {
            topSideColors = new Integer[36];
            values.subList(0, 36).toArray(topSideColors);
            if (values.size() == 72) {
                bottomSideColors = new Integer[36];
                values.subList(36, 72).toArray(bottomSideColors);
            }
        }
    }

    public Integer[] getColors(boolean isTop, AlertState alertState) {
        Integer[] rawGrid;
        if (isTop) {
            // A side without data is drawn entirely in the state's default color.
            rawGrid = this.topSideColors != null ? this.topSideColors : FULL_OPACITY_GRID;
        }
        else {
            rawGrid = this.bottomSideColors != null ? this.bottomSideColors : FULL_OPACITY_GRID;
        }
        return mapColors(rawGrid, alertState);
    }

    /**
     * Maps each raw value to a color resource:
     * 0~4, 5~9, 10~29, 30~59, 60~89, 90~119, 120~254 get their own color;
     * 255 and other values get the state's default color.
     */
    private Integer[] mapColors(Integer[] grid, AlertState alertState) {
        if (grid == null)
            return null;
        int defaultColor = colorForState(alertState);
        Integer[] mapped = new Integer[grid.length];
        Collections.nCopies(grid.length, defaultColor).toArray(mapped);
        for (int i = 0; i < grid.length; i++) {
            mapped[i] = colorForValue(grid[i], defaultColor);
        }
        return mapped;
    }

    /**
     * Movement-alert states get White_a12; every other state, and null, gets Gray_a12.
     */
    private int colorForState(AlertState state) {
        if (state == null) {
            return R.color.Gray_a12;
        }
        switch (state) {
            case OutOfBed:
            case Leaving:
            case Stirring:
            case SittingUp:
            case Reposition:
            case Immobile:
                return R.color.White_a12;
            case Normal:
            case NotOnBed:
            case NoTx:
            case NurseModeOn:
            case NurseModeResponse:
            case SensorModuleDiscon:
            case ReplaceSensorModule:
            default:
                return R.color.Gray_a12;
        }
    }

    /**
     * Bands are half-open: 45 falls in 30 to 59 and maps to Over_30, and 4 maps to Over_1.
     * Negative values, 255 and anything above it use the default color. A null cell would fail on
     * unboxing.
     */
    private int colorForValue(int val, int defaultColor) {
        if (0 <= val && val < 5) {
            return R.color.Over_1;
        }
        if (5 <= val && val < 10) {
            return R.color.Over_5;
        }
        if (10 <= val && val < 30) {
            return R.color.Over_10;
        }
        if (30 <= val && val < 60) {
            return R.color.Over_30;
        }
        if (60 <= val && val < 90) {
            return R.color.Over_60;
        }
        if (90 <= val && val < 120) {
            return R.color.Over_90;
        }
        if (120 <= val && val < 255) {
            return R.color.Over_120;
        }
        if (val == 255) {
            return defaultColor;
        }
        return defaultColor;

    }
}
