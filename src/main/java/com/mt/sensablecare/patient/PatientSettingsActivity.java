/*
 * Hosts a bed's settings with three sections chosen from a radio group: control box settings,
 * dashboard alerts and an information list. The control box section is attached first; the alerts
 * and information fragments are created up front and attached only when selected.
 * hasUnsavedChanges, set through setActionEnabled, colors and enables the apply action, guards the
 * back key and makes a section change ask first; revertPending carries a cancelled change back
 * through the radio listener. Like the patient screen, it checks for and listens for the bed being
 * checked out while resumed.
 */
package com.mt.sensablecare.patient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mt.sensablecare.R;
import com.mt.sensablecare.RadioButtonCenter;
import com.mt.sensablecare.BaseActivity;
import com.mt.sensablecare.model.ResultMessage;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.box.BoxSettings;

import java.util.ArrayList;

public class PatientSettingsActivity extends BaseActivity {

    private String bedNumber;
    private String boxId;
    private BroadcastReceiver checkoutReceiver;
    private String patientSn;
    private TextView actionView;
    private TextView titleView;
    private ControlBoxSettingsFragment controlBoxFragment;
    private AlertsFragment alertsFragment;
    private InformationListFragment infoListFragment;
    private RadioButtonCenter controlBoxButton;
    /**
     * True only while edits exist and the box has loaded; see setActionEnabled.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * Set when the user cancels a section change, so the next radio event restores the control box
     * section instead of switching.
     */
    private boolean revertPending = false;
    static BoxSettings boxSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_settings);
        // Kept as the title when there is no launching intent.
        bedNumber = "";

        Intent intent = getIntent();
        if (intent != null) {
            bedNumber = intent.getStringExtra("bed_number");
            boxId = intent.getStringExtra("box_id");
            patientSn = intent.getStringExtra("patient_sn");
        }

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(bedNumber);

        actionView = (TextView) findViewById(R.id.action);

        setupRadioGroup();
        // The initial section is attached directly by setupFragments; no radio change is fired for
        // it.
        setupFragments();

        checkoutReceiver = createCheckoutReceiver();
    }

    private void registerCheckoutReceiver() {
        if (checkoutReceiver == null) {
            checkoutReceiver = createCheckoutReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("mt25_selected_bed_checked_out_action");
        getApplicationContext().registerReceiver(checkoutReceiver, intentFilter);
    }

    private void unregisterCheckoutReceiver() {
        try {
            if (checkoutReceiver != null) {
                getApplicationContext().unregisterReceiver(checkoutReceiver);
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
                ArrayList<String> checkedOutBedNumbers =
                        intent.getStringArrayListExtra("checked_out_bed_numbers");
                if (checkedOutBedNumbers.contains(bedNumber)) {
                    tracker.showCheckedOutDialog(PatientSettingsActivity.this);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkOutIfNeeded();
        registerCheckoutReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterCheckoutReceiver();
    }

    private void checkOutIfNeeded() {
        BackendServiceManager manager = BackendServiceManager.getInstance();
        boolean isCheckedOut = manager.isBedCheckedOut(bedNumber);
        if (isCheckedOut) {
            tracker.showCheckedOutDialog(this);
        }
    }

    private void setupFragments() {
        if (controlBoxFragment == null) {
            controlBoxFragment = ControlBoxSettingsFragment.newInstance(boxId);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.patient_settings_fragment, controlBoxFragment)
                .commit();

        // The null checks keep existing instances; creating these now lets switchSection attach
        // them without further checks.
        if (alertsFragment == null) {
            alertsFragment = AlertsFragment.newInstance();
        }

        if (infoListFragment == null) {
            infoListFragment = InformationListFragment.newInstance(boxId, patientSn);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 lets a held back key raise the dialog only once; returning true
        // consumes the press, so the screen closes only when the listener given to
        // showConfirmAlert calls finish.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) &&
                hasUnsavedChanges) {
            ResultMessage resultMessage = new ResultMessage(
                    R.string.settings_unsaved, R.string.setting_changes_unsaved_message,
                    android.R.string.cancel, R.string.apply);
            tracker.showConfirmAlert(resultMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void actionOnClick(View view) {
        // The action works only while edits are pending; setActionEnabled also makes it
        // unclickable otherwise.
        if (!hasUnsavedChanges) {
            return;
        }
        controlBoxFragment.saveSettings();
    }

    private void setupRadioGroup() {
        RadioGroup mainRadioGroup = (RadioGroup) findViewById(R.id.settings_group);
        controlBoxButton = (RadioButtonCenter)findViewById(R.id.control_box_settings);
        mainRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                // Each event gets a fresh transaction, because a committed FragmentTransaction
                // cannot be committed again.
                final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // The group has already moved to the new button when this runs, so with pending
                // edits the switch waits on the dialog's answer.
                if (hasUnsavedChanges) {
                    ResultMessage resultMessage = new ResultMessage(
                            R.string.settings_unsaved, R.string.setting_changes_unsaved_message,
                            android.R.string.cancel, R.string.apply);
                    DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Clearing hasUnsavedChanges and setting revertPending before
                            // re-checking matters: setChecked fires this listener again, which
                            // then takes the revertPending branch instead of reopening the dialog.
                            hasUnsavedChanges = false;
                            revertPending = true;
                            controlBoxButton.setChecked(true);
                            return;
                        }
                    };
                    DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Clearing the flag first stops the dialog from reappearing when
                            // clearCheck and check re-enter this listener; the -1 from clearCheck
                            // matches no section in switchSection.
                            hasUnsavedChanges = false;
                            radioGroup.clearCheck();
                            radioGroup.check(checkedId);
                            // A new control box fragment drops the abandoned edits, so returning
                            // to that section shows a new fragment rather than the edited one.
                            controlBoxFragment = ControlBoxSettingsFragment.newInstance(boxId);
                            switchSection(checkedId, fragmentTransaction, true);
                            return;
                        }
                    };
                    tracker.showAlert(resultMessage, cancel, ok);
                } else if (revertPending) {
                    // Restores the control box section and then hasUnsavedChanges, so the kept
                    // edits still guard the next change; switchSection runs while revertPending is
                    // still true, which gives the action the Focus color.
                    switchSection(R.id.control_box_settings, fragmentTransaction, false);
                    revertPending = false;
                    hasUnsavedChanges = true;
                } else {
                    switchSection(checkedId, fragmentTransaction, false);
                }
            }
        });
    }

    private void switchSection(int id, FragmentTransaction fragmentTransaction, boolean needSwitch) {
        // Each matching case commits the given transaction; an id that matches no case, such as -1
        // after clearCheck, leaves it uncommitted and changes nothing.
        switch (id) {
            case R.id.control_box_settings:
                actionView.setVisibility(View.VISIBLE);
                // The apply action stays visible only for control box settings, in Black_a25 when
                // nothing is pending and in Focus otherwise.
                if (!revertPending && !hasUnsavedChanges) {
                    actionView.setTextColor(getColor(R.color.Black_a25));
                } else {
                    actionView.setTextColor(getColor(R.color.Focus));
                }
                fragmentTransaction.replace(R.id.patient_settings_fragment, controlBoxFragment)
                        .commit();
                break;
            case R.id.dashboard_alerts:
                actionView.setVisibility(View.GONE);
                fragmentTransaction.replace(R.id.patient_settings_fragment, alertsFragment)
                        .commit();
                break;
            case R.id.information_list:
                actionView.setVisibility(View.GONE);
                fragmentTransaction.replace(R.id.patient_settings_fragment, infoListFragment)
                        .commit();
                break;
        }
    }

    public void setActionEnabled(boolean isEnabled, boolean boxLoaded) {
        // Both flags must hold: (true, false) while the box is still loading leaves the action
        // gray and unclickable.
        hasUnsavedChanges = isEnabled && boxLoaded;
        actionView.setTextColor(
                hasUnsavedChanges ? getColor(R.color.Focus) : getColor(R.color.Black_a25));
        actionView.setClickable(hasUnsavedChanges);
    }
}
