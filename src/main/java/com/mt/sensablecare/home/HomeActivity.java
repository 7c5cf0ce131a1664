/*
 * Hosts the main screen. A bottom navigation bar swaps one of four lazily created fragments
 * (notifications, patient window, my patients, account) into R.id.home_fragment and sets the title
 * and a text action button for each tab. The action button's label doubles as state: Edit and Done
 * drive the my-patients edit mode and Logout starts logout. While the label reads Done, both tab
 * changes and Back go through an unsaved-changes dialog first. Logout asks for confirmation, calls
 * the backend, and on either outcome clears stored selections and returns to LoginActivity.
 */
package com.mt.sensablecare.home;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.mt.sensablecare.BaseActivity;
import com.mt.sensablecare.CareUnitSelectActivity;
import com.mt.sensablecare.LoginActivity;
import com.mt.sensablecare.PatientEventData;
import com.mt.sensablecare.R;
import com.mt.sensablecare.alerts.SelectedCareUnit;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.feedback.LocalPushNotifier;
import com.mt.sensablecare.network.ApiCallback;
import com.mt.sensablecare.network.ChannelManager;
import com.mt.sensablecare.logging.EventJsonBuilder;
import com.mt.sensablecare.model.BoxStatusReport;
import com.mt.sensablecare.model.PadColorMap;
import com.mt.sensablecare.model.ResultMessage;
import com.mt.sensablecare.pad.response.BaseResp;
import com.mt.sensablecare.listener.WsBundleListener;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class HomeActivity extends BaseActivity implements WsBundleListener {

    /**
     * Modes for showUnsavedDialog. backMode repeats the Back press after confirmation; resetMode
     * drops the edits and switches to the tab the user picked.
     */
    private final int backMode = 0;
    private final int resetMode = 1;

    private FragmentManager fragmentManager;
    /**
     * Reassigned by each show* method; every transaction is begun, given one replace and committed
     * once.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Each fragment is created on its first tab visit and then kept, so returning to a tab shows
     * the same instance.
     */
    private MyPatientFragment myPatientFragment;
    private AccountFragment accountFragment;
    private PatientWindowFragment patientWindowFragment;
    private NotificationFragment notificationFragment;

    private TextView titleView;
    /**
     * Its current text is compared against string resources to decide what a click means and
     * whether edits are pending.
     */
    private TextView actionView;
    BottomNavigationView bottomNav;
    PendingIntent alarmIntent;


    @Override
    protected void onDestroy() {
        cancelAlarm();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        titleView = (TextView) findViewById(R.id.title);
        actionView = (TextView) findViewById(R.id.action);
        bottomNav = (BottomNavigationView) findViewById(R.id.navigation);
        fragmentManager = getSupportFragmentManager();
        bottomNav.setOnNavigationItemSelectedListener(navItemListener);
        // Selecting an item fires navItemListener, so the starting fragment is shown through the
        // same path as a user tap. That is why the listener is set on the line before.
        bottomNav.setSelectedItemId(defaultNavItemId());
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navItemListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {

            // In edit mode the switch is refused by returning false, and the dialog keeps the
            // target ID. On confirm it reselects that ID, which re-enters this listener once the
            // label is back to Edit.
            if (actionView.getText().toString().equals(getResources().getString(R.string.done))) {
                showUnsavedDialog(resetMode, item.getItemId());
                return false;
            }

            // Returning true marks the tapped item as selected; an ID not listed falls through to
            // false and the selection stays.
            switch (item.getItemId()) {
                case R.id.navigation_notification_list:
                    showNotifications();
                    titleView.setText(R.string.notification_list);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    actionView.setVisibility(View.GONE);
                    return true;
                case R.id.navigation_patient_window:
                    showPatientWindow();
                    titleView.setText("");
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ptwindow_titleicon, 0, 0, 0);
                    actionView.setVisibility(View.GONE);
                    return true;
                case R.id.navigation_my_patient:
                    showMyPatients();
                    titleView.setText(R.string.my_patients);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    actionView.setVisibility(View.VISIBLE);
                    actionView.setText(R.string.edit);
                    actionView.setTextColor(getResources().getColor(R.color.Focus));
                    return true;
                case R.id.navigation_account:
                    showAccountFragment();
                    titleView.setText(R.string.account);
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    actionView.setVisibility(View.VISIBLE);
                    actionView.setText(R.string.logout);
                    actionView.setTextColor(getResources().getColor(R.color.Red));
                    return true;
            }

            return false;
        }
    };

    /**
     * Picks the starting tab. It is my patients when no bed numbers are selected. Otherwise it is
     * the patient window, unless the activity was launched with is_launch_by_noti or an alert
     * notification is showing, in which case it is the notification list. For example, beds
     * selected, a normal launch and no alert showing gives the patient window.
     */
    private int defaultNavItemId() {
        Intent intent = getIntent();
        boolean isLaunchedByNotification = intent.getBooleanExtra("is_launch_by_noti", false);

        if (BackendServiceManager.getInstance().getSelectedBedNos().isEmpty()) {
            return R.id.navigation_my_patient;
        } else if (!isLaunchedByNotification && LocalPushNotifier.noAlertNotificationShowing(getApplicationContext())) {
            return R.id.navigation_patient_window;
        } else {
            return R.id.navigation_notification_list;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event, not auto-repeats, is intercepted, and only in edit mode;
        // returning true consumes it so the activity stays open until the dialog confirms.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if (actionView.getText().toString().equals(getResources().getString(R.string.done))) {
                confirmDiscard(backMode);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void confirmDiscard(int mode) {
        showUnsavedDialog(mode, 0);
    }

    /**
     * targetNavigationId is used only in resetMode; the Back path passes 0.
     */
    private void showUnsavedDialog(int mode, int targetNavigationId) {
        ResultMessage rm = new ResultMessage(R.string.patient_selection_unsaved, R.string.setting_changes_unsaved_message,
                android.R.string.cancel, R.string.apply);
        tracker.showConfirmAlert(rm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mode == backMode) {
                    // onBackPressed is called directly instead of going through onKeyDown, so the
                    // edit-mode check there does not stop it a second time.
                    onBackPressed();
                } else if (mode == resetMode){
                    // Edits are dropped with false, unlike the Done button's true. The label is
                    // reset to Edit before reselecting, so navItemListener lets the switch
                    // through.
                    myPatientFragment.exitEditMode(false);
                    actionView.setText(R.string.edit);
                    bottomNav.setSelectedItemId(targetNavigationId);
                }
            }
        });
    }

    private void showAccountFragment() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (accountFragment == null) {
            accountFragment = AccountFragment.newInstance(this);
        }
        fragmentTransaction.replace(R.id.home_fragment, accountFragment, "Account");
        fragmentTransaction.commit();
    }

    private void showPatientWindow() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (patientWindowFragment == null) {
            patientWindowFragment = PatientWindowFragment.newInstance();
        }
        fragmentTransaction.replace(R.id.home_fragment, patientWindowFragment, "PatientWindow");
        fragmentTransaction.commit();
    }

    private void showMyPatients() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (myPatientFragment == null) {
            myPatientFragment = MyPatientFragment.newInstance();
        }
        fragmentTransaction.replace(R.id.home_fragment, myPatientFragment, "MyPatient");
        fragmentTransaction.commit();
    }

    private void showNotifications() {
        fragmentTransaction = fragmentManager.beginTransaction();
        if (notificationFragment == null) {
            notificationFragment = NotificationFragment.newInstance();
        }
        fragmentTransaction.replace(R.id.home_fragment, notificationFragment, "Notification");
        fragmentTransaction.commit();
    }

    /**
     * Dispatches on the button's current label. Edit appears only on the my-patients tab, which
     * creates myPatientFragment, so the fragment exists when the Edit and Done branches use it.
     */
    public void actionOnClick(View view) {
        String title = ((TextView) view).getText().toString();
        if (title.equals(getResources().getString(R.string.logout))) {
            confirmLogout();
        } else if (title.equals(getResources().getString(R.string.edit))) {
            myPatientFragment.enterEditMode();
            actionView.setText(R.string.done);
        } else if (title.equals(getResources().getString(R.string.done))) {
            myPatientFragment.exitEditMode(true);
            actionView.setText(R.string.edit);
        }
    }

    private void confirmLogout() {
        final ResultMessage rm = new ResultMessage(R.string.logout_dialog_title, R.string.logout_dialog,
                android.R.string.cancel, R.string.apply);
        tracker.showConfirmAlert(rm, createLogoutListener());
    }

    /**
     * Both the success and the failure callback call completeLogout, so the user is logged out
     * locally even when the backend call fails.
     */
    private DialogInterface.OnClickListener createLogoutListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loading dialog covers the request; tracker.dismissAll in completeLogout is
                // what removes it on either outcome.
                tracker.showLoadingDialog();
                String accountId = BackendServiceManager.getInstance().getAccountId();
                ChannelManager.getInstance()
                        .requestShooter.shortTimeoutApi.logout(accountId)
                        .enqueue(new ApiCallback<BaseResp>(tracker, getApplicationContext()) {
                            @Override
                            public void onResponse(Call<BaseResp> call, Response<BaseResp> ignore) {
                                completeLogout();
                            }

                            @Override
                            public void onFailure(Call<BaseResp> call, Throwable t) {
                                completeLogout();
                            }
                        });
            }
        };
    }

    private void completeLogout() {
        tracker.dismissAll();
        Context context = getApplicationContext();
        // Stored selections and cached care units are cleared before LoginActivity starts.
        // finish() then drops the home screen so Back cannot return to it.
        SelectedCareUnit.clearSelection(context);
        CareUnitSelectActivity.resetSelection(context);
        LoginActivity.clearCachedCareUnits(context);

        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();

        // The account ID still comes from BackendServiceManager here, which this method does not
        // reset, so the log entry is written after the screen change.
        XLog.i(EventJsonBuilder.create()
                .addString("description", "User clicks logout button and pass confirmation dialog in account page. User logged out")
                .addString("accountId", BackendServiceManager.getInstance().getAccountId())
                .toJsonString());
    }

    @Deprecated
    private void cancelAlarm() {
        if (alarmIntent != null) {
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(alarmIntent);
        }
    }

    @Deprecated
    BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Bundle wsbundle = intent.getExtras();
                ArrayList tester_data_array = wsbundle.getParcelableArrayList("NotificationItemDataArray");
                int i = tester_data_array.size();
                Log.d("JJJJJ", "(Home) BroadcastReceiver websocketUpdates    --- tester_data_array.size()=" + tester_data_array.size());
                PatientEventData[] tester_data = new PatientEventData[i];
                for (int j = 0; j < i; j++) {
                    Log.d("JJJJJ", "(Home) Check =" + ((PatientEventData) tester_data_array.get(j)).boxId);
                    tester_data[j] = (PatientEventData) tester_data_array.get(j);
                }
                ArrayList<PatientEventData> notis = new ArrayList<>(Arrays.asList(tester_data));
                notificationFragment.updateNotifications(notis);
            }
        }
    };

    /**
     * WsBundleListener callbacks that only log what they receive.
     */
    @Override
    @Deprecated
    public void onPadColorsUpdate(PadColorMap rms) {
        Log.d("JJJJJ", "Home --onRawMonitorWsBundleRecv()  rawMonitorWsBundle= " + rms.toString());
    }

    @Override
    @Deprecated
    public void onMonitorBundle(BoxStatusReport bsr) {
        Log.d("JJJJJ", "Home --onRawMonitorWsBundleRecv()  eventMonitorWsBundle= " + bsr.toString());
    }
}
