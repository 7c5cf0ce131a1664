/*
 * Binds a list of BoxInfo entries to rows that show each entry's code. Tapping a row sends its
 * code, category and kind to the activity's showPatientIdStep. RecyclerView's untyped callbacks
 * forward to the typed create and bind methods. The row count and contents are read at each call
 * from the list given to the constructor.
 */
package com.mt.sensablecare.patientcheckin;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mt.sensablecare.R;
import com.mt.sensablecare.model.BoxInfo;

import java.util.ArrayList;

public class PatientListAdapter extends RecyclerView.Adapter {
    private ArrayList<BoxInfo> items;
    private PatientCheckinActivity activity;

    // Untyped adapter callbacks delegate to the typed versions below
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPatientViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createPatientViewHolder.
        bindPatientViewHolder((PatientViewHolder) holder, position);
    }

    public PatientListAdapter(ArrayList<BoxInfo> patients, PatientCheckinActivity activity){
        items = patients;
        this.activity = activity;
    }

    public PatientViewHolder createPatientViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.patient_list_item, parent, false);
        return new PatientViewHolder(v);
    }

    public void bindPatientViewHolder(PatientViewHolder patientViewHolder, int position) {
        // The listener captures this position's values, and a reused holder gets a new listener on
        // each bind, so a tap always reports the row currently shown.
        final String code = items.get(position).code;
        final String category = items.get(position).category;
        final String kind = items.get(position).kind;
        patientViewHolder.patientIdText.setText(code);

        patientViewHolder.patientItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showPatientIdStep(code, category, kind);
            }
        });

        // Visibility is set in both branches because holders are reused, and one hidden as the
        // last row may later show another row. With 5 items, only position 4 hides its divider.
        if(isLastPosition(position)){
            patientViewHolder.divider.setVisibility(View.GONE);
        } else {
            patientViewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    private boolean isLastPosition(int position) {
        return (position == (items.size() - 1)) ;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PatientViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout patientItemLayout;
        public TextView patientIdText;
        public ImageView nextIcon;
        public View divider;

        public PatientViewHolder(View itemView) {
            super(itemView);

            patientItemLayout = (RelativeLayout) itemView.findViewById(R.id.patient_item);
            patientIdText = (TextView) itemView.findViewById(R.id.patient_id);
            nextIcon = (ImageView) itemView.findViewById(R.id.next_icon);
            divider = itemView.findViewById(R.id.divider);

        }
    }
}
