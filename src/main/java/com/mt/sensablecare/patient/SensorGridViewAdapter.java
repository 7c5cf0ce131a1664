/*
 * Draws a fixed grid of 72 colored cells for up to two sensors: positions 0..35 belong to the
 * first sensor and 36..71 to the second. getItemViewType tells the halves apart, so the holder can
 * make second-half cells half as tall as first-half cells. onBindViewHolder shows or hides a cell
 * by its half's flag and paints it with a color resource taken from that half's list through
 * mapPosition. updateSensors swaps in new lists and flags for later binds.
 */
package com.mt.sensablecare.patient;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mt.sensablecare.R;

import java.util.ArrayList;

public class SensorGridViewAdapter extends RecyclerView.Adapter<SensorGridViewAdapter.SensorGridViewHolder>{


    public class SensorGridViewHolder extends RecyclerView.ViewHolder {

        View sensorView;

        /**
         * Sizes the cell once per holder, since RecyclerView reuses holders only within their view
         * type. sizeMode 0 picks the big division and any other value the small one. With
         * gridHeight 1200 and a ratio of 12, a first-sensor cell is 1200 / 12 = 100 tall and a
         * second-sensor cell is 100 / 2 = 50. The ratio resource must not be 0.
         */
        SensorGridViewHolder(View itemView, int viewType) {
            super(itemView);

            this.sensorView = itemView.findViewById(R.id.sensor_view);

            if(viewType == firstViewType) {
                int ratio;
                if(sizeMode == 0/*BIG*/)
                    ratio = itemView.getResources().getInteger(R.integer.big_item_height_division);
                else
                    ratio = itemView.getResources().getInteger(R.integer.small_item_height_division);
                this.sensorView.getLayoutParams().height = gridHeight / ratio;
            } else if(viewType == secondViewType) {
                int ratio;
                if(sizeMode == 0/*BIG*/)
                    ratio = itemView.getResources().getInteger(R.integer.big_item_height_division);
                else
                    ratio = itemView.getResources().getInteger(R.integer.small_item_height_division);
                this.sensorView.getLayoutParams().height = gridHeight / ratio / 2;
            }
        }
    }

    /**
     * Color resource ids for the first sensor's cells, indexed as mapPosition gives; the shown
     * code never leaves it null.
     */
    ArrayList<Integer> sensorStates;
    ArrayList<Integer> otherStates;

    private LayoutInflater inflater;
    private Context context;
    private final int columns = 6;
    private final int itemCount = 72; // 6 * 12, two sensors
    private final int halfItemCount = 36; // 6 * 6, one sensor
    private final int firstViewType = 0;
    private final int secondViewType = 1;

    private int gridWidth;
    private int gridHeight;
    private int sizeMode;

    private boolean showSecondHalf = false;
    private boolean showFirstHalf = false;

    /**
     * A null list is replaced by an empty one, so binding never sees null. A non-null list is
     * copied, so updateSensors never clears the caller's list.
     */
    public SensorGridViewAdapter(Context context, ArrayList<Integer> states_one, boolean isOneShown,
                                 ArrayList<Integer> states_two, boolean isTwoShown, int width, int height, int size) {
        inflater = LayoutInflater.from(context);
        this.context = context;

        gridWidth = width;
        gridHeight = height;
        sizeMode = size; // big or small
        showFirstHalf = isOneShown;
        showSecondHalf = isTwoShown;

        // make sure that sensorStates is not null
        sensorStates = new ArrayList<>();
        otherStates = new ArrayList<>();
        if (states_one != null)
                sensorStates = new ArrayList<>(states_one);
        if (states_two != null)
                otherStates = new ArrayList<>(states_two);

    }

    @Override
    public SensorGridViewAdapter.SensorGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.sensor_grid_view_item, parent, false);

        return new SensorGridViewAdapter.SensorGridViewHolder(view, viewType);
    }

    /**
     * The flags take effect at once, and a null list keeps that sensor's previous colors. The
     * first list ends as a new copy of sensors and the second is refilled in place, so later edits
     * to the caller's lists do not reach the grid. Cells show the new values when they are next
     * bound.
     */
    public void updateSensors(ArrayList<Integer> sensors, boolean isOneShown, ArrayList<Integer> other, boolean isTwoShown) {

        showFirstHalf = isOneShown;
        showSecondHalf = isTwoShown;

        if (sensors != null && sensorStates != null) {
            sensorStates.clear();
            for (int ii = 0; ii < sensors.size(); ++ii) {
                sensorStates.add(sensors.get(ii));
            }
            sensorStates = new ArrayList<>(sensors);
        }

        if (other != null && otherStates != null) {
            otherStates.clear();
            for (int ii = 0; ii < other.size(); ++ii) {
                otherStates.add(other.get(ii));
            }

        }
        Log.d("JJJJJ", " SensorGridViewAdapter(updateSensor)");
    }

    @Override
    public void onBindViewHolder(SensorGridViewAdapter.SensorGridViewHolder holder, int position) {

        // first sensor
        if(position < halfItemCount) {
            // show
            if(showFirstHalf) {
                holder.sensorView.setVisibility(View.VISIBLE);

                // A cell with no entry falls back to Over_1; e.g. position 35 maps to index 35,
                // which a 30-item list does not have.
                int stateColor = R.color.Over_1;
                if (mapPosition(position) < sensorStates.size()) {
                    stateColor = sensorStates.get(mapPosition(position));
                }

                holder.sensorView.setBackgroundResource(stateColor);
            } else {
                // hide
                holder.sensorView.setVisibility(View.INVISIBLE);
            }
        }
        // second sensor
        else {
            if(showSecondHalf) {
                holder.sensorView.setVisibility(View.VISIBLE);

                int stateColor = R.color.Over_1;
                // Second-half positions are shifted down by 36 first, so position 37 maps as 1 and
                // reads otherStates index 6.
                if (mapPosition(position-halfItemCount) < otherStates.size()) {
                    stateColor = otherStates.get(mapPosition(position-halfItemCount));
                }

                holder.sensorView.setBackgroundResource(stateColor);
            } else {
                // hide
                holder.sensorView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Transposes a 6 x 6 block: the cell in row pos/6 and column pos%6 reads index column*6 + row,
     * so each list runs column by column. For example, pos 8 (row 1, column 2) gives 13, and pos 1
     * gives 6.
     */
    private int mapPosition(int pos) {

        int column = pos%6; // 0 .. 5

        // Both branches compute pos/6 + column*6, which for column = 0 is just pos/6.
        if(column == 0)
            return pos/6;
        else
            return (pos/6 + (column*6));
    }



    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The holder uses this type to choose the cell height.
        if( position < halfItemCount){
            return firstViewType;
        } else {
            return secondViewType;
        }
    }
}
