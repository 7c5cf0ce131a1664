/*
 * Shows the alerts in a RecyclerView whose adapter holds the fragment's own list object, so each
 * refresh clears and refills that list and then notifies the adapter. A refresh runs on every
 * onResume and on each broadcast received between onResume and onPause. The receiver is registered
 * only while the fragment is resumed, so broadcasts sent while it is paused are not seen; the
 * rebuild in onResume covers them.
 */
package com.mt.sensablecare.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mt.sensablecare.BaseFragment;
import com.mt.sensablecare.PatientEventData;
import com.mt.sensablecare.R;
import com.mt.sensablecare.backend.BackendServiceManager;

import java.util.ArrayList;

/**
 * The alert list of the watched beds, rebuilt from the service whenever it broadcasts
 * "mt25_refreshNotificationList".
 */
public class NotificationFragment extends BaseFragment {

    // NotificationAdapter keeps this list object, so it is changed in place.
    private final ArrayList<PatientEventData> notifications = new ArrayList<>();
    private NotificationAdapter notificationAdapter;

    /**
     * Runs on the main thread, as a receiver registered without a handler does, so it may touch
     * the adapter directly.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateNotifications(BackendServiceManager.getInstance().notificationProvider.buildNotifications());
        }
    };

    public NotificationFragment() {
        // Required empty public constructor
    }

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        RecyclerView notificationList = (RecyclerView) view.findViewById(R.id.notification_list);
        notificationList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The adapter gets the same list that updateNotifications refills, not a copy.
        notificationAdapter = new NotificationAdapter(view.getContext(), notifications, tracker);
        notificationList.setAdapter(notificationAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getContext().registerReceiver(refreshReceiver, new IntentFilter("mt25_refreshNotificationList"));
        // Broadcasts sent while paused were missed, so the list is rebuilt here.
        updateNotifications(BackendServiceManager.getInstance().notificationProvider.buildNotifications());
    }

    @Override
    public void onPause() {
        // Balances the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getContext().unregisterReceiver(refreshReceiver);
        super.onPause();
    }

    public void updateNotifications(ArrayList<PatientEventData> list) {
        notifications.clear();
        notifications.addAll(list);
        // The method is public and may run before onCreateView; the list is still filled, and the
        // adapter made later with it shows the entries.
        if (notificationAdapter != null) {
            notificationAdapter.notifyDataSetChanged();
        }
    }
}
