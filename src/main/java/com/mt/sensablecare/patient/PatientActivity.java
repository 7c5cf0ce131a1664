/*
 * Shows one bed's patient home screen and links to its settings. onCreate reads the bed number,
 * patient serial and box id from the launching intent, titles the toolbar with the bed number,
 * decides from the stored role set and Cognito data whether the settings action is usable, and
 * installs PatientHomeFragment. While resumed, the activity asks BackendServiceManager whether the
 * bed is already checked out and also listens for checkout broadcasts; both paths show the
 * inherited tracker's checked-out dialog. Tapping the action passes the three values on to
 * PatientSettingsActivity under different extra keys.
 */
package com.mt.sensablecare.patient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mt.sensablecare.R;
import com.mt.sensablecare.BaseActivity;
import com.mt.sensablecare.PreferenceStore;
import com.mt.sensablecare.alerts.CognitoManager;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.model.PageAccess;
import com.mt.sensablecare.model.RiskLevel;

import java.util.ArrayList;

public class PatientActivity extends BaseActivity {

    private String bedNo ;
    private String patientSn ;
    private String boxId ;
    private PatientHomeFragment homeFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private BroadcastReceiver checkoutReceiver;
    private TextView actionView;
    private TextView titleView;

    private ArrayList<Integer> primarySensors = null;
    private ArrayList<Integer> secondarySensors = null;
    /**
     * Set as a side effect of isActionEnabled: true when the stored role set differs from the
     * default one.
     */
    private boolean authGroupRestricted;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        bedNo = intent.getStringExtra("bedNo");
        patientSn = intent.getStringExtra("patientSn");
        boxId = intent.getStringExtra("boxId");
        setContentView(R.layout.activity_patient);

        Toolbar toolbar =(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleView = (TextView) findViewById(R.id.title);
        actionView = (TextView) findViewById(R.id.action);

        // set title
        titleView.setText(bedNo);
        actionView.setText(R.string.settings);

        fragmentManager = getSupportFragmentManager();
        // A disabled action is also grayed, so its color alone tells the user that settings are
        // unavailable.
        if (isActionEnabled()) {
            actionView.setEnabled(true);
            actionView.setTextColor(getResources().getColor(R.color.Focus));
        } else {
            actionView.setEnabled(false);
            actionView.setTextColor(getResources().getColor(R.color.GrayUI));
        }

        setupHomeFragment();

        // Built here so the first onResume finds a receiver; later resumes build a new one because
        // onPause clears the field.
        checkoutReceiver = createCheckoutReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking before registering covers a checkout that happened while paused, when no
        // receiver was listening.
        checkOutIfNeeded();
        registerCheckoutReceiver();
    }

    private boolean isActionEnabled() {
        PreferenceStore preferenceStore = new PreferenceStore(getApplicationContext());
        String authGroup_json = preferenceStore.getAuthRoleSet();
        Log.d("JJJJJ", "judge_Action_Button  get authRoleset=" + authGroup_json);

        // Any stored role set other than PreferenceStore.DEFAULT_AUTH_ROLE_SET counts as
        // group-restricted.
        authGroupRestricted = !authGroup_json.equals(PreferenceStore.DEFAULT_AUTH_ROLE_SET);
        Log.d("JJJJJ", "judge_Action_Button  --- b_RUN_AuthGroup27=" + authGroupRestricted);

        // with a stored role set the group page access decides, otherwise the access level
        boolean bool_return = false;
        // Either bedside-settings or patient-management access is enough here; outside restricted
        // mode only RiskLevel.R_LEVEL_3 disables the action.
        if (authGroupRestricted) {
            if ( (new PageAccess( CognitoManager.getInstance().getCognitoGroups()).hasBedsideSettings())
                    ||(new PageAccess( CognitoManager.getInstance().getCognitoGroups()).hasPatientMgmt())  ) {
                bool_return = true;
            }
        } else {
            if ( (CognitoManager.getInstance().getAccessLevel() != RiskLevel.R_LEVEL_3) ) {
                bool_return = true;
            }
        }

        Log.d("JJJJJ", "judge_Action_Button  ---return =" + bool_return);
        return bool_return;
    }
    private void checkOutIfNeeded() {
        BackendServiceManager manager = BackendServiceManager.getInstance();
        boolean isCheckedOut = manager.isBedCheckedOut(bedNo);
        if (isCheckedOut) {
            tracker.showCheckedOutDialog(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterCheckoutReceiver();
    }

    private void registerCheckoutReceiver() {
        if (checkoutReceiver == null) {
            checkoutReceiver = createCheckoutReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("mt25_selected_bed_checked_out_action");
        // Registered on the application context, so it outlives the activity unless unregistered;
        // each resume registers and each pause unregisters.
        getApplicationContext().registerReceiver(checkoutReceiver, intentFilter);
    }

    private void unregisterCheckoutReceiver() {
        try {
            if (checkoutReceiver != null) {
                getApplicationContext().unregisterReceiver(checkoutReceiver);
                // Nulling the field makes the next registerCheckoutReceiver build a new receiver
                // and turns a second unregister call into a no-op.
                checkoutReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver createCheckoutReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // The broadcast carries the checked-out bed numbers; the dialog appears only if
                // this activity's bed is among them.
                ArrayList<String> checkedOutBedNumbers =
                        intent.getStringArrayListExtra("checked_out_bed_numbers");
                if (checkedOutBedNumbers.contains(bedNo)) {
                    tracker.showCheckedOutDialog(PatientActivity.this);
                }
            }
        };
    }

    private void setupHomeFragment() {
        actionView.setText(R.string.settings);
        fragmentTransaction = fragmentManager.beginTransaction();
        if (homeFragment == null) {
            homeFragment = PatientHomeFragment.newInstance();
        }
        // Bed and sensor data are pushed on every setup, including when an existing fragment is
        // reused.
        homeFragment.setBedAndPatient(bedNo, patientSn);
        homeFragment.setSensorData(primarySensors, true, secondarySensors, false);
        // The "PatientHome" tag lets the fragment be looked up from the manager later; replace
        // drops whatever the container held.
        fragmentTransaction.replace(R.id.patient_fragment, homeFragment, "PatientHome");
        fragmentTransaction.commit();
    }

    public void actionOnClick(View view) {
        String action = ((TextView) view).getText().toString();
        // The click is acted on only when the view's text is the settings label, which onCreate
        // and setupHomeFragment both set.
        if (action.equals(getResources().getString(R.string.settings))) {
            Intent startIntent = new Intent();
            startIntent.setClass(this, PatientSettingsActivity.class);
            // The settings screen reads these keys, not the bedNo, patientSn and boxId keys this
            // activity received.
            startIntent.putExtra("bed_number", bedNo);
            startIntent.putExtra("box_id", boxId);
            startIntent.putExtra("patient_sn", patientSn);
            startActivity(startIntent);
        }
    }
}
