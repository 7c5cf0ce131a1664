/*
 * Shows one card per watched bed, sized from the RecyclerView's own width and height. Those sizes
 * are 0 until the list is laid out, so the adapter is built in a runnable posted to the list.
 * Until that runnable runs, patientAdapter is null and refreshPatients does nothing. After that,
 * each onResume and each "mt25_refreshPatientWindow" broadcast received while resumed hands fresh
 * cards to the adapter. hasNavigationBar reads a framework resource and passes the result to the
 * adapter.
 */
package com.mt.sensablecare.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mt.sensablecare.BaseFragment;
import com.mt.sensablecare.R;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.home.adapter.PatientAdapter;

/**
 * One card per watched bed, rebuilt from the service whenever it broadcasts
 * "mt25_refreshPatientWindow".
 */
public class PatientWindowFragment extends BaseFragment {

    private RecyclerView patientRecycler;
    private PatientAdapter patientAdapter;

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPatients();
        }
    };

    public PatientWindowFragment() {
        // Required empty public constructor
    }

    public static PatientWindowFragment newInstance() {
        return new PatientWindowFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_window, container, false);
        patientRecycler = (RecyclerView) view.findViewById(R.id.patient_window_list);
        patientRecycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // A recreated view must not keep the adapter of the previous view, or refreshPatients
        // would update cards the new list does not show.
        patientAdapter = null;
        // The card sizes follow the list's own size, known once it is laid out.
        patientRecycler.post(new Runnable() {
            @Override
            public void run() {
                // The post may run after the fragment was detached, when getContext() is null.
                if (!isAdded()) {
                    return;
                }
                int width = patientRecycler.getWidth();
                int height = patientRecycler.getHeight();
                patientAdapter = new PatientAdapter(getContext(),
                        BackendServiceManager.getInstance().patientCardProvider.buildPatientCards(),
                        tracker, width, width, height, hasNavigationBar());
                patientRecycler.setAdapter(patientAdapter);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getContext().registerReceiver(refreshReceiver, new IntentFilter("mt25_refreshPatientWindow"));
        // Returns early on the first resume, because the posted runnable has not built the adapter
        // yet.
        refreshPatients();
    }

    @Override
    public void onPause() {
        getContext().unregisterReceiver(refreshReceiver);
        super.onPause();
    }

    private void refreshPatients() {
        // before the first layout there is no adapter yet; it is built with fresh cards then
        if (patientAdapter == null) {
            return;
        }
        // updatePatients swaps the data but does not notify on its own, so the next line redraws
        // the list.
        patientAdapter.updatePatients(BackendServiceManager.getInstance().patientCardProvider.buildPatientCards());
        patientAdapter.notifyDataSetChanged();
    }

    private boolean hasNavigationBar() {
        Resources resources = getResources();
        // getIdentifier gives 0 when the framework has no such resource, so the result is then
        // false and getBoolean is never called with an invalid id.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }
}
