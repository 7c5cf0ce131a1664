/*
 * Fills a RecyclerView grid of patient tiles. A null list entry becomes a blank placeholder tile;
 * every other entry becomes a tile showing bed number, alert texts, an out-of-bed timer, a body
 * image, a warning icon and two 6×6 colour grids for torso and heel sensors. The constructor turns
 * the available area into cell sizes in pixels, and onCreateViewHolder hands them to each holder,
 * which finds and sizes its 36 torso and 36 heel cells once. onBindViewHolder then only sets
 * visibility, text, colours and listeners from the item. Tapping a patient tile opens
 * PatientActivity, and tapping the warning icon can show the item's warning through the shared
 * DialogManager.
 */
package com.mt.sensablecare.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mt.sensablecare.PatientWindowItemData;
import com.mt.sensablecare.R;
import com.mt.sensablecare.feedback.DialogManager;
import com.mt.sensablecare.model.SensorStatus;
import com.mt.sensablecare.model.WarningDialogMessage;
import com.mt.sensablecare.patient.PatientActivity;

import java.util.ArrayList;
import java.util.List;

public class PatientAdapter extends RecyclerView.Adapter<PatientAdapter.PatientViewHolder> {
    private final int columnCount = 6;
    private final int rowCount = 6;
    private final int patientColumnCount = 6;
    private final int TYPE_PATIENT = 0;
    private final int TYPE_EMPTY = 1;
    /**
     * Width forced on every tile, patient or empty, when its holder is created.
     */
    private final int itemWidth;
    private int cellWidth;
    private int cellHeight;
    private int heelCellHeight;
    private boolean hasNavigationBar;
    ArrayList<PatientWindowItemData> patients;
    private DialogManager dialogManager;

    public PatientAdapter(Context context, List<PatientWindowItemData> patients, DialogManager dialogManager, int itemWidth, int availableWidth, int availableHeight, boolean hasNavigationBar) {
        // The list is copied, so later changes to the caller's list do not reach the adapter until
        // updatePatients is called.
        this.patients = new ArrayList<>(patients);
        this.itemWidth = itemWidth;
        // Torso cells share two thirds of the width across six columns and half the height across
        // six rows, using integer division: a 1800×1200 area gives cells of 1800*2/3/6 = 200 by
        // 1200/2/6 = 100 pixels.
        this.cellWidth = availableWidth * 2 / 3 / columnCount;
        this.cellHeight = availableHeight / 2 / rowCount;
        // Heel cells are half as tall as torso cells and equally wide, so 100 becomes 50 in the
        // example above.
        this.heelCellHeight = cellHeight / 2;
        this.hasNavigationBar = hasNavigationBar;
        this.dialogManager = dialogManager;
    }

    public void updatePatients(List<PatientWindowItemData> patients) {
        // Replaces the list with a new copy; the item count and view types come from this copy on
        // the next query.
        this.patients = new ArrayList<>(patients);
    }

    /**
     * Maps a grid cell position to its index in the color list, which is stored column by column.
     */
    private int getItemIndex(int position) {
        // Dividing the position by rowCount gives the row only because the grid is square (6 by
        // 6).
        int column = position % columnCount;
        int row = position / rowCount;
        if (column == 0) {
            return row;
        } else {
            // The result is row + column*6 in both branches; position 8 is row 1, column 2, so it
            // reads colour 1 + 12 = 13, and position 1 reads colour 6.
            return row + column * columnCount;
        }
    }

    public class PatientViewHolder extends RecyclerView.ViewHolder {
        /**
         * Entry i holds the view found with sensorIds[i] (or heelIds[i]), so both arrays follow
         * the row-by-row order of the id lists.
         */
        ImageView[] sensorViews = new ImageView[columnCount * rowCount];
        ImageView[] heelViews = new ImageView[columnCount * rowCount];
        private TableLayout sensorTable;
        private TableLayout heelTable;
        private RelativeLayout itemBackground;
        private TextView sensorDisconnectText;
        private TextView timerText;
        private TextView bedNumberText;
        private TextView patientStatusText;
        private ImageView bodyImage;
        private ImageView warnImage;
        int[] sensorIds = new int[]{R.id.sxx11, R.id.sxx12, R.id.sxx13, R.id.sxx14, R.id.sxx15, R.id.sxx16,
                R.id.sxx21, R.id.sxx22, R.id.sxx23, R.id.sxx24, R.id.sxx25, R.id.sxx26,
                R.id.sxx31, R.id.sxx32, R.id.sxx33, R.id.sxx34, R.id.sxx35, R.id.sxx36,
                R.id.sxx41, R.id.sxx42, R.id.sxx43, R.id.sxx44, R.id.sxx45, R.id.sxx46,
                R.id.sxx51, R.id.sxx52, R.id.sxx53, R.id.sxx54, R.id.sxx55, R.id.sxx56,
                R.id.sxx61, R.id.sxx62, R.id.sxx63, R.id.sxx64, R.id.sxx65, R.id.sxx66};
        int[] heelIds = new int[]{R.id.heel11, R.id.heel12, R.id.heel13, R.id.heel14, R.id.heel15, R.id.heel16,
                R.id.heel21, R.id.heel22, R.id.heel23, R.id.heel24, R.id.heel25, R.id.heel26,
                R.id.heel31, R.id.heel32, R.id.heel33, R.id.heel34, R.id.heel35, R.id.heel36,
                R.id.heel41, R.id.heel42, R.id.heel43, R.id.heel44, R.id.heel45, R.id.heel46,
                R.id.heel51, R.id.heel52, R.id.heel53, R.id.heel54, R.id.heel55, R.id.heel56,
                R.id.heel61, R.id.heel62, R.id.heel63, R.id.heel64, R.id.heel65, R.id.heel66};

        public PatientViewHolder(View itemView, int type, int itemWidth, int cellWidth, int cellHeight, int heelCellHeight) {
            super(itemView);
            Context context = itemView.getContext();
            // The inflated view already has layout params from the parent, so only its width is
            // overwritten.
            itemView.getLayoutParams().width = itemWidth;
            // Empty tiles stop here, leaving every view field null; onBindViewHolder reads these
            // fields only for patient tiles.
            if (type == TYPE_PATIENT) {
                for (int i = 0; i < columnCount * rowCount; i++) {
                    sensorViews[i] = (ImageView) itemView.findViewById(sensorIds[i]);
                    heelViews[i] = (ImageView) itemView.findViewById(heelIds[i]);
                }
                // Cell sizes are set before the first layout pass, so the tables size to the
                // computed cells.
                for (int i = 0; i < columnCount * rowCount; i++) {
                    sensorViews[i].getLayoutParams().height = cellHeight;
                    sensorViews[i].getLayoutParams().width = cellWidth;

                    heelViews[i].getLayoutParams().height = heelCellHeight;
                    heelViews[i].getLayoutParams().width = cellWidth;
                }
                sensorTable = itemView.findViewById(R.id.table6sensor);
                heelTable = itemView.findViewById(R.id.table_heel);
                itemBackground = itemView.findViewById(R.id.item_background);
                sensorDisconnectText = itemView.findViewById(R.id.sensor_disconnect);
                timerText = itemView.findViewById(R.id.timer_layout);
                bedNumberText = itemView.findViewById(R.id.bed_number);
                patientStatusText = itemView.findViewById(R.id.patient_status);
                bodyImage = itemView.findViewById(R.id.body_image);
                warnImage = itemView.findViewById(R.id.warn_image);
                View torsoGridView = itemView.findViewById(R.id.torso_grid_view);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // hasNavigationBar comes from the enclosing adapter; it picks both the tile height
                // and the top margin of the torso grid from dimension resources.
                if (hasNavigationBar) {
                    itemBackground.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.patient_window_item_sensor_height_with_navigation_bar);
                    params.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.torso_sensor_grid_padding_top_with_navigation_bar), 0, 0);
                } else {
                    itemBackground.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.patient_window_item_sensor_height_without_navigation_bar);
                    params.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.torso_sensor_grid_padding_top_without_navigation_bar), 0, 0);
                }
                // The new params replace whatever the layout file set for the torso grid, keeping
                // only full width, wrapped height and this top margin.
                torsoGridView.setLayoutParams(params);
            }
        }
    }


    @Override
    public PatientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // The view type decides which layout is inflated and whether the holder looks up any
        // patient views.
        if (viewType == TYPE_PATIENT) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.patient_window_item_layout, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.empty_layout, parent, false);
        }
        return new PatientViewHolder(v, viewType, itemWidth, cellWidth, cellHeight, heelCellHeight);
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry marks an empty slot in the grid.
        if (patients.get(position) != null) {
            return TYPE_PATIENT;
        }
        return TYPE_EMPTY;
    }

    @Override
    public int getItemCount() {
        return patients.size();
    }

    @Override
    public void onBindViewHolder(final PatientViewHolder holder, int position) {
        final int type = getItemViewType(position);
        if (type == TYPE_PATIENT) {
            final PatientWindowItemData item = patients.get(position);
            // The cast requires itemBackground to sit directly inside a FrameLayout in the patient
            // tile layout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.itemBackground.getLayoutParams();
            // Gravity follows the tile's column among six per row: position 9 is column 3, so its
            // background is centred, while columns 0–1 lean right and 4–5 lean left.
            int columnPosition = position % columnCount;
            if (columnPosition == 0 || columnPosition == 1) {
                layoutParams.gravity = Gravity.RIGHT;
            } else if (columnPosition == 2 || columnPosition == 3) {
                layoutParams.gravity = Gravity.CENTER;
            } else if (columnPosition == 4 || columnPosition == 5) {
                layoutParams.gravity = Gravity.LEFT;
            }
            holder.itemBackground.setLayoutParams(layoutParams);

            final Context context = holder.itemView.getContext();
            // A new listener is set on every bind so a recycled tile opens the patient it now
            // shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, PatientActivity.class);
                    intent.putExtra("bedNo", item.bedNo);
                    intent.putExtra("patientSn", item.patientSn);
                    intent.putExtra("boxId", item.boxId);
                    context.startActivity(intent);
                }
            });

            holder.bedNumberText.setText(item.bedNo);
            holder.bedNumberText.setTextColor(context.getResources().getColor(item.bedNoTextColorResId));
            // Each optional element is made visible and filled, or hidden, on every bind, because
            // a recycled holder still carries the previous patient's state.
            if (item.isUpperAlertTextVisible) {
                holder.patientStatusText.setVisibility(View.VISIBLE);
                holder.patientStatusText.setText(item.upperAlertStringResId);
                holder.patientStatusText.setTextColor(context.getResources().getColor(item.upperAlertTextColorResId));
            } else {
                holder.patientStatusText.setVisibility(View.GONE);
            }

            if (item.isCenterAlertTextVisible) {
                holder.sensorDisconnectText.setVisibility(View.VISIBLE);
                holder.sensorDisconnectText.setText(item.centerAlertStringResId);
                holder.sensorDisconnectText.setTextColor(context.getResources().getColor(item.centerAlertTextColorResId));
            } else {
                holder.sensorDisconnectText.setVisibility(View.GONE);
            }
            if (item.isAnatomyIconVisible) {
                holder.bodyImage.setVisibility(View.VISIBLE);
            } else {
                holder.bodyImage.setVisibility(View.GONE);
            }
            if (item.isOutOfBedCounterVisible) {
                holder.timerText.setVisibility(View.VISIBLE);
                holder.timerText.setText(item.outOfBedCounterString);
                holder.timerText.setBackgroundColor(context.getResources().getColor(item.outOfBedBackgroundColorResId));
            } else {
                holder.timerText.setVisibility(View.GONE);
            }
            holder.itemBackground.setBackgroundResource(item.backgroundImgResId);
            holder.bodyImage.setImageResource(item.anatomyImgResId);
            if (item.isTorsoCellCollectionVisible) {
                holder.sensorTable.setVisibility(View.VISIBLE);
                // Cell i takes its colour from getItemIndex(i), which reaches 35, so the colour
                // list needs at least 36 entries.
                for (int i = 0; i < columnCount * rowCount; i++) {
                    holder.sensorViews[i].setBackgroundColor(context.getColor(item.torsoCellCollectionColorResIds.get(getItemIndex(i))));
                }
            } else {
                holder.sensorTable.setVisibility(View.GONE);
            }
            if (item.isHeelCellCollectionVisible) {
                holder.heelTable.setVisibility(View.VISIBLE);
                for (int i = 0; i < columnCount * rowCount; i++) {
                    // Heel colours use the same index mapping as the torso grid, so
                    // heelCellCollectionColorResIds needs at least 36 entries too.
                    holder.heelViews[i].setBackgroundColor(context.getColor(item.heelCellCollectionColorResIds.get(getItemIndex(i))));
                }
            } else {
                holder.heelTable.setVisibility(View.GONE);
            }
            // The warning icon is handled separately because its click behaviour depends on the
            // pad state as well as on whether dialog text exists.
            setIcon(holder.warnImage, item.warningIconData, item.warningDialogData);
        }
    }

    private void setIcon(ImageView warnImage, SensorStatus warningIconData, final WarningDialogMessage warningDialog) {
        // The click listener is set only when a pad is attached, and cleared otherwise so a recycled
        // icon does not open the previous patient's warning; a dialog is shown only when warning
        // text exists.
        if (warningIconData != null && warningIconData.alarmOn) {
            if (warningIconData.alarmOn) {
                warnImage.setVisibility(View.VISIBLE);
                // The icon image comes from the sensor status, so different alarm states can show
                // different icons.
                warnImage.setImageResource(warningIconData.iconResId);
                if (warningIconData.padAttached) {
                    warnImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (warningDialog != null) {
                                dialogManager.showAlert(warningDialog);
                            }
                        }
                    });
                } else {
                    warnImage.setOnClickListener(null);
                }
            }
        } else {
            // A null status or an alarm that is off hides the icon.
            warnImage.setVisibility(View.GONE);
        }
    }
}
