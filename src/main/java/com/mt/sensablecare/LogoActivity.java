/*
 * Shows a splash screen, picks the next screen from stored preferences and opens it after a
 * one-second delay posted on a Handler. onResume marks the process as alive for
 * DeploymentNamePromptActivity, reads the deployment, token, backend address and selected care
 * unit, and lets chooseInitialActivity set targetActivity; the Runnable from createNavigationTask
 * then starts that screen and finishes this one. When a backend and a care unit are stored, the
 * delay is not posted directly. Instead BackendServiceManager is restarted with this activity as
 * its MonitorLifecycle, and startMonitoring or stopMonitoring posts the navigation.
 */
package com.mt.sensablecare;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mt.sensablecare.listener.MonitorLifecycle;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.alerts.CognitoManager;
import com.mt.sensablecare.network.ChannelManager;
import com.mt.sensablecare.home.HomeActivity;
import com.mt.sensablecare.home.help.HelpActivity;
import com.mt.sensablecare.logging.EnvInfo;
import com.mt.sensablecare.logging.EventJsonBuilder;
import com.mt.sensablecare.pad.response.StationInfo;

/**
 *
 * the app shows this Logo scene briefly before the
 * next real activity jumps into the scene
 */
public class LogoActivity extends AppCompatActivity
        implements MonitorLifecycle {

    /* used to call the UI thread to switch new activities after 1secs delay */
    Handler handler;
    Runnable navigateTask;
    Intent launchIntent;
    boolean launchedByNotification;
    Class targetActivity;
    /**
     * Static, so it starts as false in every new process; it is set to true in onResume here, and
     * DeploymentNamePromptActivity sends the user back here when it finds it false.
     */
    public static boolean mainProcessAlive;
    PreferenceStore preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        preferences = new PreferenceStore(getApplicationContext());

        XLog.i(EventJsonBuilder.create()
                .addString("description", "Logo page presented")
                .addString("envInfo", EnvInfo.getEnvInfo(getApplicationContext(), true))
                .toJsonString());

        CognitoManager.getInstance().initialize(getApplicationContext());
        CognitoManager.getInstance().refreshAccessToken();

        // Passed on to whichever screen is opened next.
        launchedByNotification = getIntent().getBooleanExtra("is_launch_by_noti", false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("sensableCare", this.getClass().getSimpleName() + " onResume()");
        mainProcessAlive = true;

        // The handler, task and intent are rebuilt on every resume, so extras from an earlier pass
        // are not carried over.
        handler = new Handler();
        navigateTask = createNavigationTask();
        launchIntent = new Intent();

        final String ip = preferences.getString("deploymentName");
        final String backendIp = preferences.getBackendIp();
        final String token = preferences.getString("access_token");
        final String deploymentName = preferences.getString("deploymentName");

        final Gson gson = new Gson();
        // Gson returns null for a null JSON string, so with no saved care unit the backend counts
        // as unset.
        final StationInfo selectedCareUnit = gson.fromJson(preferences.getString("selected_care_unit_json"), StationInfo.class);

        final boolean isDeploymentIPSet = !TextUtils.isEmpty(ip);
        final boolean isFirstTimeLaunch = preferences.isFirstTimeLaunch();
        // HomeActivity is chosen only when both a care unit and a backend address are stored.
        final boolean isBackendSet = (selectedCareUnit != null && backendIp != null);
        final boolean isSignedIn = !TextUtils.isEmpty(token);
        chooseInitialActivity(isSignedIn, isBackendSet, isDeploymentIPSet, isFirstTimeLaunch);

        if (isBackendSet) {
            BackendServiceManager.getInstance().init(getApplicationContext(), selectedCareUnit.getStationId(), backendIp, deploymentName);
            // Unbinding first stops a service bound on an earlier resume before it is bound again.
            BackendServiceManager.getInstance().unbindAndStop();
            BackendServiceManager.getInstance().bindAndStart(this);
        } else {
            if (!isFirstTimeLaunch) {
                handler.postDelayed(navigateTask, 1000);
            } else {
                // updateLaunchState runs only on the first launch, before the delayed navigation.
                launchIntent.putExtra("is_start_from_activity", true);
                preferences.updateLaunchState();
                handler.postDelayed(navigateTask, 1000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume posts the navigation again.
        handler.removeCallbacks(navigateTask);

        Log.d("sensableCare", this.getClass().getSimpleName() + " onPause()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("sensableCare", this.getClass().getSimpleName() + " onDestroy()");
    }

    private void chooseInitialActivity(boolean isSignedIn, boolean isBackendSet,
                                       boolean isDeploymentIPSet, boolean isFirstTimeLaunch) {
        // Priority: backend, then signed in, then deployment set, then later launch. The first
        // launch with nothing stored goes to HelpActivity.
        if (isBackendSet) {
            targetActivity = HomeActivity.class;
        } else if (isSignedIn) {
            // Example: a stored token with no backend selects CareUnitSelectActivity, even when no
            // deployment is stored.
            targetActivity = CareUnitSelectActivity.class;
        } else if (isDeploymentIPSet) {
            targetActivity = LoginActivity.class;
        } else if (!isFirstTimeLaunch) {
            targetActivity = DeploymentNamePromptActivity.class;
        } else {
            targetActivity = HelpActivity.class;
        }

        Log.d("sensableCare", "Initial Activity upon launch: " + targetActivity);
    }

    private Runnable createNavigationTask() {
        return new Runnable() {
            public void run() {

                // targetActivity is read when the task runs, so a change made by stopMonitoring
                // after onResume takes effect; finish keeps this screen off the back stack.
                launchIntent.setClass(LogoActivity.this, targetActivity);
                launchIntent.putExtra("is_launch_by_noti", launchedByNotification);
                startActivity(launchIntent);
                finish();
            }
        };
    }

    @Override
    public void startMonitoring() {
        final PreferenceStore pref = new PreferenceStore(getApplicationContext());
        final String storedIp = pref.getBackendIp();
        final String deploymentName = pref.getString("deploymentName");

        // (1) build the request shooter for the stored backend
        ChannelManager.getInstance().requestShooter = ChannelManager.getInstance().buildHttpRequestShooter( storedIp, deploymentName);

        // (2) move on to the next activity after the delay
        handler.postDelayed(navigateTask, 1*1000);
    }

    @Override
    public void stopMonitoring() {
        Log.d("sensableCare", "onBackendServiceDisconnected in LogoActivity");
        // Overrides the choice made in onResume, so losing the backend sends the user to the
        // deployment prompt instead of HomeActivity.
        targetActivity = DeploymentNamePromptActivity.class;
        BackendServiceManager.getInstance().unbindAndStop();
        handler.postDelayed(navigateTask, 1*1000);
    }
}
