/*
 * Shows page 1 of the check-in wizard as a list of beds that can take a patient. updateBedList
 * gets the station's beds from the activity, sorts a copy by bed number, keeps only the beds that
 * are not checked in and have a non-empty number, and refreshes the adapter. The adapter shares
 * checkinItems and gets the host activity. The fragment also sets the host's progress image to the
 * first step once the activity is created.
 */
package com.mt.sensablecare.patientcheckin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mt.sensablecare.R;
import com.mt.sensablecare.model.BedInStation;
import com.mt.sensablecare.model.BoxInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PatientCheckinFirstFragment extends Fragment {

    /**
     * The hosting activity, used by the adapter and onActivityCreated; taken again from
     * getActivity() when the view is created, so a recreated fragment uses its own host.
     */
    private PatientCheckinActivity hostActivity;
    private RecyclerView recyclerView;
    private PatientListAdapter adapter;
    /**
     * Backing list for the adapter. updateBedList refills it in place, so the adapter keeps the
     * same list object.
     */
    private ArrayList<BoxInfo> checkinItems = new ArrayList<>();

    public static PatientCheckinFirstFragment newInstance(PatientCheckinActivity activity) {
        PatientCheckinFirstFragment result = new PatientCheckinFirstFragment();
        result.hostActivity = activity;

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate this Fragment's layout
        View view = inflater.inflate(R.layout.fragment_patient_checkin_first, container, false);
        hostActivity = (PatientCheckinActivity) getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.first_page_recyclerview);

        adapter = new PatientListAdapter(checkinItems, hostActivity);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * A null list leaves the current rows unchanged. Otherwise the rows are rebuilt from scratch.
     */
    public void updateBedList(ArrayList<BedInStation> beds) {

        if (beds == null) {
            return;
        }

        checkinItems.clear();

        // Add beds that are not checked in, sorted by bed number

        int numItems = beds.size();

        // Sorts a copy, so the caller's list keeps its order.
        ArrayList<BedInStation> list = new ArrayList<BedInStation>(beds);

        Collections.sort(list, new Comparator<BedInStation>() {
            @Override
            public int compare(final BedInStation bed1, final BedInStation bed2) {
                return compareBedNo(bed1, bed2);
            }

            public int compareBedNo(BedInStation bed1, BedInStation bed2) {
                // String compareTo orders by character, so "10" sorts before "9", and "B2" sorts
                // after "A10".
                return bed1.bedNo.compareTo(bed2.bedNo);
            }
        });

        for (int i = 0; i < numItems; ++i) {
            BedInStation bed = list.get(i);
            Log.d("JJJJJ", "updateBedList> bedNo()=" + bed.bedNo);
            Log.d("JJJJJ", "getPatientSn()=" + bed.patientSn);
            Log.d("JJJJJ", "isCheckin()=" + bed.isCheckedIn());
            Log.d("JJJJJ", "padType=" + bed.padType);
            Log.d("JJJJJ", "boxId=" + bed.padCode);

            if (!bed.isCheckedIn() && !bed.bedNo.isEmpty()) { //not checkin
                // The patient serial fills both the third and the fifth argument of BoxInfo.
                checkinItems.add(new BoxInfo(bed.bedNo, bed.padCode, bed.patientSn, bed.padType, bed.patientSn));
            }
        }
        // One full refresh redraws every row after the list is rebuilt.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        // Sets the progress image when the fragment is attached, so page 1 shows the first-step
        // bar.
        hostActivity.setProgressImage(R.drawable.progress_bar_step1);
        super.onActivityCreated(savedInstanceState);
    }
}
