package com.mt.sensablecare.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.mt.sensablecare.BaseFragment;
import com.mt.sensablecare.R;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.patientcheckin.PatientCheckinActivity;

import java.util.ArrayList;

/**
 * The beds of the chosen care unit this phone watches. In edit mode every bed gets a check box;
 * saving keeps only the checked ones. New beds come in through the check-in wizard.
 */
public class MyPatientFragment extends BaseFragment {

    private ListView bedListView;
    private Button checkinButton;
    /**
     * This is the adapters' backing list, so it is cleared and refilled in place and never
     * replaced.
     */
    private final ArrayList<String> bedNos = new ArrayList<>();
    private boolean editing = false;

    public MyPatientFragment() {
        // Required empty public constructor
    }

    public static MyPatientFragment newInstance() {
        return new MyPatientFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_patient, container, false);
        bedListView = (ListView) view.findViewById(R.id.my_patient_list);
        checkinButton = (Button) view.findViewById(R.id.patient_checkin_btn);
        checkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), PatientCheckinActivity.class);
                startActivity(intent);
            }
        });
        // A new view gets a plain list, so edit mode is reset to match it.
        editing = false;
        // The adapter must exist before onResume, because loadBeds casts getAdapter() and calls
        // it.
        showBeds(android.R.layout.simple_list_item_1);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A check-in adds its bed to the selection, so the list is read again on return.
        if (!editing) {
            // Check states belong to row positions, so reloading while editing would move checks
            // onto other beds.
            loadBeds();
        }
    }

    private void loadBeds() {
        bedNos.clear();
        bedNos.addAll(BackendServiceManager.getInstance().getSelectedBedNos());
        ((ArrayAdapter) bedListView.getAdapter()).notifyDataSetChanged();
    }

    private void showBeds(int rowLayout) {
        // Each call makes a new adapter over the same list; the row layout decides whether check
        // boxes show.
        bedListView.setAdapter(new ArrayAdapter<>(getContext(), rowLayout, bedNos));
    }

    public void enterEditMode() {
        editing = true;
        checkinButton.setEnabled(false);
        // The choice mode is set first, because setItemChecked has no effect in CHOICE_MODE_NONE.
        bedListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        showBeds(android.R.layout.simple_list_item_multiple_choice);
        for (int i = 0; i < bedNos.size(); i++) {
            // Every bed starts checked, so saving without changes keeps them all.
            bedListView.setItemChecked(i, true);
        }
    }

    /**
     * @param save true keeps only the checked beds; false drops the edits
     */
    public void exitEditMode(boolean save) {
        if (save) {
            ArrayList<String> keptBedNos = new ArrayList<>();
            for (int i = 0; i < bedNos.size(); i++) {
                // Positions match bedNos indices, because the list is not reloaded while editing.
                if (bedListView.isItemChecked(i)) {
                    keptBedNos.add(bedNos.get(i));
                }
            }
            // With nothing checked, an empty list is saved.
            BackendServiceManager.getInstance().updateSelectedBedNos(keptBedNos);
        }
        editing = false;
        checkinButton.setEnabled(true);
        bedListView.clearChoices();
        bedListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        showBeds(android.R.layout.simple_list_item_1);
        // After a save this shows the stored result; after a cancel it shows the stored list,
        // which is unchanged.
        loadBeds();
    }
}
