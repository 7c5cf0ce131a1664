package com.mt.sensablecare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.home.HomeActivity;
import com.mt.sensablecare.listener.MonitorLifecycle;
import com.mt.sensablecare.network.ChannelManager;
import com.mt.sensablecare.pad.response.StationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the care units stored at login and, on a choice, starts the backend session for it:
 * binds the service, registers the station, saves the selection, then opens HomeActivity.
 */
public class CareUnitSelectActivity extends BaseActivity implements MonitorLifecycle {

    private List<StationInfo> careUnits;
    private StationInfo chosenUnit;
    private boolean launchedByNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_care_unit_select);

        // The flag is only passed on to HomeActivity in openHome.
        launchedByNotification = getIntent().getBooleanExtra("is_launch_by_noti", false);

        // LoginActivity stores the list as Gson JSON of List<StationInfo>.
        String careUnitListJson = new PreferenceStore(getApplicationContext()).getString("care_unit_list_json_string");
        // Gson returns null for a null or empty JSON string, so the fallback below gives an empty
        // list.
        careUnits = new Gson().fromJson(careUnitListJson, new TypeToken<List<StationInfo>>() {}.getType());
        if (careUnits == null) {
            careUnits = new ArrayList<>();
        }

        ListView careUnitList = (ListView) findViewById(R.id.care_unit_list);
        // StationInfo.toString() gives the station name for the list rows.
        careUnitList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, careUnits));
        careUnitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter wraps this same list, so the click position indexes careUnits
                // directly.
                selectCareUnit(careUnits.get(position));
            }
        });
    }

    private void selectCareUnit(StationInfo careUnit) {
        // Kept for startMonitoring and openHome, which run later from callbacks. Tapping again
        // before they run replaces the unit they use.
        chosenUnit = careUnit;
        // Dismissed in openHome. On failure an alert is shown instead.
        tracker.showLoadingDialog();

        // Same start as LogoActivity on a restart: a service left running from before is stopped
        // first, and startMonitoring follows once the new one is bound.
        String deploymentName = new PreferenceStore(getApplicationContext()).getString("deploymentName");
        BackendServiceManager.getInstance().init(getApplicationContext(), careUnit.getStationId(),
                careUnit.getScStationHostname(), deploymentName);
        BackendServiceManager.getInstance().unbindAndStop();
        BackendServiceManager.getInstance().bindAndStart(this);
    }

    @Override
    public void startMonitoring() {
        // The station hostname serves as the backend address.
        String backendIp = chosenUnit.getScStationHostname();
        String deploymentName = new PreferenceStore(getApplicationContext()).getString("deploymentName");
        String accountId = new PreferenceStore(getApplicationContext()).getUsername();

        // The request shooter is rebuilt for the chosen station before registering, so later
        // requests go to that station.
        ChannelManager.getInstance().requestShooter = ChannelManager.getInstance().buildHttpRequestShooter(backendIp, deploymentName);

        // register(accountId, scStationId, stationInfoJson, cb) in the service; the result comes
        // back on a service thread.
        BackendServiceManager.getInstance().initManagers(accountId, chosenUnit.getStationId(),
                new Gson().toJson(chosenUnit), new ReqServiceResultCallBack.Stub() {
                    @Override
                    public void onServiceResponse() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openHome();
                            }
                        });
                    }

                    @Override
                    public void onServiceResponseCode(final int code) {
                        // code is a string resource id
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tracker.showAlert(R.string.care_unit_select_failed_title, code);
                            }
                        });
                    }
                });
    }

    @Override
    public void stopMonitoring() {
        Log.d("sensableCare", "onBackendServiceDisconnected in CareUnitSelectActivity");
        // The service is unbound after a disconnect, so choosing a unit again binds a fresh one.
        BackendServiceManager.getInstance().unbindAndStop();
        tracker.showAlert(R.string.care_unit_select_failed_title, R.string.connection_failed);
    }

    private void openHome() {
        // The service saves its session (account, token and care unit JSON) through
        // SelectedCareUnit; LogoActivity reads the care unit and its backend IP from that JSON.
        BackendServiceManager.getInstance().saveSession();
        BackendServiceManager.getInstance().setStationConnect(true, chosenUnit.getStationId());
        // The service set its notifier up only if a care unit was stored when it was bound.
        BackendServiceManager.getInstance().restartNotifier();
        // This dismisses the loading dialog shown in selectCareUnit.
        tracker.dismissAll();

        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        intent.putExtra("is_launch_by_noti", launchedByNotification);
        // HomeActivity becomes the task root, so Back does not return to the login screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Forgets the chosen care unit and stops its backend session. The stored care unit list is
     * kept, so the selector can be reopened without a new login.
     */
    public static void resetSelection(Context context) {
        // The list under "care_unit_list_json_string" is left untouched.
        new PreferenceStore(context).putString("selected_care_unit_json", null);
        BackendServiceManager.getInstance().unbindAndStop();
    }
}
