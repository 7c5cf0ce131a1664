/*
 * Runs a four-step patient check-in wizard: pick a bed, enter and verify a patient id, set
 * control-box options, then set alert options and submit. The int field step names the visible
 * page. The next button moves it forward, and each show*Step method swaps a fragment into one
 * container and highlights the matching label. Back handling moves it down again. One CheckinData
 * object passes from fragment to fragment, and each fragment fills in its part. The last press
 * asks findPatient about the patient before the check-in request is sent. Bed loading, validation
 * and submission all use the short-timeout API, with dialogs from the tracker.
 */
package com.mt.sensablecare.patientcheckin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.mt.sensablecare.BaseActivity;
import com.mt.sensablecare.R;
import com.mt.sensablecare.checkin.CheckinData;
import com.mt.sensablecare.logging.EventJsonBuilder;
import com.mt.sensablecare.model.BedInStation;
import com.mt.sensablecare.pad.response.BedResp;
import com.mt.sensablecare.pad.response.EmptyResp;
import com.mt.sensablecare.pad.response.PadData;
import com.mt.sensablecare.pad.response.PadListResp;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.network.ApiCallback;
import com.mt.sensablecare.network.ChannelManager;
import com.mt.sensablecare.network.HttpRequestShooter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PatientCheckinActivity extends BaseActivity {

    private TextView bedIdView;
    private TextView patientIdView;
    private TextView controlBoxView;
    private TextView alertView;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private TextView nextButton;
    private PatientCheckinFirstFragment firstFragment;
    private PatientIdFragment patientIdFragment;
    private PatientCheckinThirdFragment controlBoxFragment;
    private PatientCheckinOptionsFragment alertFragment;
    /**
     * Current page, 1 to 4. The next-button switch, onKeyDown and updateNextButton all branch on
     * it, and onBackPressed lowers it by one.
     */
    private int step;
    private ImageView progressBar;
    /**
     * Bed chosen on page 1 and saved by showPatientIdStep. Pages 3 and 4 get it, and the finishing
     * dialog returns it as the bed_id extra.
     */
    private String bedId;

    ArrayList<String> bedNos;
    ArrayList<BedInStation> beds;
    String loginUserId;
    /**
     * Filled step by step. Page 2 builds it through createCheckinData, page 3 adds fillSettings,
     * and the alert page adds fillCheckinData just before submission.
     */
    CheckinData checkinRequest;
    /**
     * Set from outside through setPatientVerified. On page 2 it decides whether next advances and
     * how the button is tinted.
     */
    private boolean patientVerified = false;
    /**
     * Set to true by validatePatient when the server reports a bed number for the patient. While
     * it is true, check-in stops with an alert.
     */
    boolean bedOccupied = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_checkin);

        bedIdView = (TextView) findViewById(R.id.bed_id);
        patientIdView = (TextView) findViewById(R.id.patient_id);
        controlBoxView = (TextView) findViewById(R.id.control_box_settings);
        alertView = (TextView) findViewById(R.id.alert_settings);
        progressBar = (ImageView) findViewById(R.id.progress_bar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // loginUserId is the signed-in account id the service holds. It is later handed to
        // PatientIdFragment.createCheckinData as its second argument.
        loginUserId = BackendServiceManager.getInstance().getAccountId();
        setSupportActionBar(toolbar);

        nextButton = (TextView) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each case handles the press on the current page and then opens the next one.
                // Page 1 has no case that advances, because its button is hidden there.
                switch (step) {
                    case 1:
                        progressBar.setImageDrawable(getResources().getDrawable(R.drawable.progress_bar_step1));
                        break;
                    case 2:
                        if (patientVerified) {
                            progressBar.setImageDrawable(getResources().getDrawable(R.drawable.progress_bar_step2));
                            // Reads the patient-id page into checkinRequest while that fragment
                            // still exists, before page 3 replaces it.
                            checkinRequest = patientIdFragment.createCheckinData(checkinRequest, loginUserId);
                            showControlBoxStep(bedId);
                        } else {
                            // Without verification the press only hides the soft keyboard of the
                            // focused view, and the step stays at 2.
                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                        break;
                    case 3:
                        progressBar.setImageDrawable(getResources().getDrawable(R.drawable.progress_bar_step3));
                        checkinRequest = controlBoxFragment.fillSettings(checkinRequest);
                        showAlertStep(bedId);
                        break;
                    case 4:
                        // This call is built only so its request body can be logged. It is never
                        // enqueued. The real request goes out from submitCheckin after validation.
                        Call<EmptyResp> call = ChannelManager.getInstance().requestShooter.shortTimeoutApi.checkinPatient(checkinRequest.patientSn,
                                checkinRequest.bedNo, checkinRequest.volume,
                                checkinRequest.brightness, checkinRequest.language,
                                checkinRequest.sittingUp, checkinRequest.cableOrientation,
                                checkinRequest.mainSwitchOn, checkinRequest.stirringAlert,
                                checkinRequest.sittingUpAlert, checkinRequest.leavingAlert,
                                checkinRequest.repositionAlert, checkinRequest.intervalMinutes, checkinRequest.loginUserId);
                        XLog.i(EventJsonBuilder.create().addString("description", "user click check-in button")
                                .addString("requestBody", HttpRequestShooter.bodyToString(call.request())).toJsonString());
                        // Submission continues in validatePatient's callback, which calls
                        // showValidatedPatient only when findPatient answers unsuccessful with
                        // isSpecialError set.
                        validatePatient(checkinRequest.patientSn);
                        break;
                }
            }
        });

        fragmentManager = getSupportFragmentManager();

        bedNos = new ArrayList<>();

        showFirstStep();
    }

    /**
     * Runs once validation allows check-in. It marks the progress bar as finished, adds the alert
     * page's options, and sends the request.
     */
    void showValidatedPatient() {
        progressBar.setImageDrawable(getResources().getDrawable(R.drawable.progress_bar_step4));
        checkinRequest = alertFragment.fillCheckinData(checkinRequest);

        submitCheckin(checkinRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back-key event, so a held key that repeats does not step back
        // several pages.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            switch (step) {
                case 1:
                    finish();
                    return (true);
                // On page 2 the wizard rebuilds page 1 directly and drops the patient-id fragment,
                // so the next visit to page 2 creates a fresh one.
                case 2:
                    showFirstStep();
                    patientIdFragment = null;
                    return (true);
                // Pages 3 and 4 drop their fragment so it is rebuilt next time, then fall through
                // to the default back handling below.
                case 3:
                    controlBoxFragment = null;
                    break;
                case 4:
                    alertFragment = null;
                    break;
                default:
                    break;
            }
        }
        // For pages 3 and 4 the default key handling leads to onBackPressed, which lowers step and
        // pops the fragment back stack.
        return (super.onKeyDown(keyCode, event));
    }

    private void resetStepColors() {
        bedIdView.setTextColor(getResources().getColor(R.color.MainText));
        patientIdView.setTextColor(getResources().getColor(R.color.MainText));
        controlBoxView.setTextColor(getResources().getColor(R.color.MainText));
        alertView.setTextColor(getResources().getColor(R.color.MainText));
    }

    /**
     * Resets the wizard to page 1. Page 1 is committed without addToBackStack, so it is the bottom
     * of the fragment stack.
     */
    private void showFirstStep() {

        resetStepColors();

        step = 1;
        updateNextButton();
        bedIdView.setTextColor(getResources().getColor(R.color.Focus));
        fragmentTransaction = fragmentManager.beginTransaction();

        // The bed fragment is reused across visits, so its list survives a return to page 1.
        if (firstFragment == null) {
            firstFragment = PatientCheckinFirstFragment.newInstance(this);
        }

        fragmentTransaction.replace(R.id.patient_checkin_fragment, firstFragment, "fragment1");
        fragmentTransaction.commit();

        // Reloads the bed list each time page 1 is shown.
        loadBeds();

    }

    /**
     * Pushes the current beds into the page-1 fragment. Nothing happens if that fragment has never
     * been created.
     */
    private void updateFirstFragment() {
        if (firstFragment != null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            firstFragment.updateBedList(beds);
            fragmentTransaction.commit();
        }
    }

    /**
     * Moves to page 2 for the given bed. The control box and sensor module values go to the
     * patient-id fragment, which is created once or given new data.
     */
    public void showPatientIdStep(String bedId, String controlBoxId, String sensorModule) {

        resetStepColors();

        this.bedId = bedId;
        step = 2;
        patientIdView.setTextColor(getResources().getColor(R.color.Focus));
        updateNextButton();
        fragmentTransaction = fragmentManager.beginTransaction();
        if (patientIdFragment == null) {
            patientIdFragment = PatientIdFragment.newInstance(this.bedId, controlBoxId, sensorModule);
        } else {
            patientIdFragment.setData(this.bedId, controlBoxId, sensorModule);
        }
        fragmentTransaction.replace(R.id.patient_checkin_fragment, patientIdFragment, "fragment2");
        // Added to the back stack so that the default back handling can pop back to page 1.
        fragmentTransaction.addToBackStack("fragment2");
        fragmentTransaction.commit();
    }

    public void showControlBoxStep(String bedId) {

        resetStepColors();

        step = 3;
        updateNextButton();
        controlBoxView.setTextColor(getResources().getColor(R.color.Focus));
        fragmentTransaction = fragmentManager.beginTransaction();
        if (controlBoxFragment == null) {
            controlBoxFragment = PatientCheckinThirdFragment.newInstance(this, bedId);
        } else {
            controlBoxFragment.setBedId(bedId);
        }
        fragmentTransaction.replace(R.id.patient_checkin_fragment, controlBoxFragment, "fragment3");
        fragmentTransaction.addToBackStack("fragment3");
        fragmentTransaction.commit();
    }

    public void showAlertStep(String bedId) {

        resetStepColors();

        step = 4;
        updateNextButton();
        alertView.setTextColor(getResources().getColor(R.color.Focus));
        // Shows the button labelled done, because pressing it on page 4 starts validation and
        // submission.
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText(R.string.done);
        fragmentTransaction = fragmentManager.beginTransaction();
        if (alertFragment == null) {
            alertFragment = PatientCheckinOptionsFragment.newInstance(this, bedId);
        } else {
            alertFragment.setBedId(bedId);
        }
        fragmentTransaction.replace(R.id.patient_checkin_fragment, alertFragment, "fragment4");
        fragmentTransaction.addToBackStack("fragment4");
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Lowers step before the default handling pops the back stack, so the highlighted label
        // and button match the page being returned to. For example, 4 becomes 3 and shows "next".
        step--;
        updateNextButton();
        super.onBackPressed();
    }

    public void setPatientVerified(boolean verified) {
        patientVerified = verified;
        updateNextButton();
    }

    /**
     * Makes the labels and the button match step. It is called on each page change and when
     * verification changes.
     */
    private void updateNextButton() {
        resetStepColors();
        switch (step) {
            case 1:
                bedIdView.setTextColor(getResources().getColor(R.color.Focus));
                nextButton.setVisibility(View.GONE);
                break;
            case 2:
                patientIdView.setTextColor(getResources().getColor(R.color.Focus));
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.next);
                // On page 2 the arrow and text show whether next will advance: the focus color
                // when verified, the faded Black_a25 color when not.
                if (patientVerified) {
                    nextButton.setTextColor(getColor(R.color.Focus));
                    nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next_focus, 0);
                } else {
                    nextButton.setTextColor(getColor(R.color.Black_a25));
                    nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.next_black_a25, 0);
                }
                break;
            case 3:
                controlBoxView.setTextColor(getResources().getColor(R.color.Focus));
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.next);
                break;
            case 4:
                alertView.setTextColor(getResources().getColor(R.color.Focus));
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.done);
                break;
        }
    }

    protected void setProgressImage(int stepResId) {
        progressBar.setImageResource(stepResId);
    }

    /**
     * The station id from the backend service is the key that finds this station's boxes. The beds
     * list is emptied before each fetch.
     */
    private void loadBeds() {
        String url = BackendServiceManager.getInstance().getStationId();

        beds = new ArrayList<>();

        fetchBeds(url);
    }

    private void fetchBeds(String url) {
        tracker.showLoadingDialog();
        // The ApiCallback base is given the tracker and calls its onResponse and onFailure first.
        // The override then reads the body.
        ChannelManager.getInstance().requestShooter.shortTimeoutApi.findBoxesBySCStationId(url).enqueue(new ApiCallback<PadListResp>(tracker, getApplicationContext()) {
            @Override
            public void onResponse(Call<PadListResp> call, Response<PadListResp> response) {
                super.onResponse(call, response);
                // An HTTP error status brings no body; ApiCallback has shown the failure.
                if (!response.isSuccessful()) return;
                if (response.body().getSuccess()) {
                    List<PadData> onlinePads = response.body().getPads();
                    for (int i = 0; i < onlinePads.size(); i++) {
                        PadData pad = onlinePads.get(i);
                        String bedNo = pad.getBedNo();
                        // Pads with no bed number are skipped. Each other pad becomes a
                        // BedInStation with false as its third argument, plus the pad's patient
                        // serial, box id and pad type.
                        if (bedNo != null) {
                            bedNos.add(bedNo);
                            BedInStation bed = new BedInStation(bedNo, pad.getPatientSn(), false, pad.getBoxId(), pad.getPadType());
                            beds.add(bed);
                        }
                    }
                    updateFirstFragment();
                    // An empty result shows alert 903, and pressing its button closes the
                    // activity. Otherwise the loading dialog is dismissed.
                    if (beds.isEmpty()) {
                        tracker.showAlert(903, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    } else {
                        tracker.dismissAll();
                    }
                } else if (response.body().isSpecialError()) {
                    tracker.showAlert(903, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }

            }
        });
    }

    /**
     * The last check-in request. submitCheckin cancels it before sending a new one, so at most one
     * is in flight.
     */
    Call<EmptyResp> call;

    private void submitCheckin(final CheckinData checkinData) {
        tracker.showProgress(R.string.adding_patient);
        // Cancelling an earlier request keeps two check-ins from being sent for one submission.
        if (call != null) {
            call.cancel();
        }
        call = ChannelManager.getInstance().requestShooter.shortTimeoutApi.checkinPatient(checkinData.patientSn,
                checkinData.bedNo, checkinData.volume,
                checkinData.brightness, checkinData.language,
                checkinData.sittingUp, checkinData.cableOrientation,
                checkinData.mainSwitchOn, checkinData.stirringAlert,
                checkinData.sittingUpAlert, checkinData.leavingAlert,
                checkinData.repositionAlert, checkinData.intervalMinutes, checkinData.loginUserId);
        call.enqueue(new ApiCallback<EmptyResp>(tracker, getApplicationContext()) {
            @Override
            public void onResponse(Call<EmptyResp> call, Response<EmptyResp> response) {
                super.onResponse(call, response);
                // The selection is read before it changes, so the log can show the list before and
                // after.
                ArrayList<String> selectedBedNos = BackendServiceManager.getInstance().getSelectedBedNos();
                String requestBody = HttpRequestShooter.bodyToString(call.request());
                if (response.body().getSuccess()) {
                    ArrayList<String> newSelectedBedNos = BackendServiceManager.getInstance().getSelectedBedNos();
                    // The new bed is appended and the whole list is passed to updateSelectedBedNos.
                    // Whatever that does, it receives the checked-in bed along with the previous
                    // selection.
                    newSelectedBedNos.add(checkinData.bedNo);

                    BackendServiceManager.getInstance().updateSelectedBedNos(newSelectedBedNos);
                    tracker.showImageDialog(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the success image dialog closes the wizard and returns
                            // the bed id with RESULT_CANCELED.
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("bed_id", bedId);
                            setResult(RESULT_CANCELED, returnIntent);
                            finish();
                        }
                    });
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "Check-in patient success")
                            .addBoolean("success", true)
                            .addList("selectedBedNos", selectedBedNos)
                            .addList("newSelectedBedNos", newSelectedBedNos)
                            .addString("requestBody", requestBody).toJsonString());
                } else {
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "Check-in patient failed. Send check-in request response false")
                            .addBoolean("success", false)
                            .addList("selectedBedNos", selectedBedNos)
                            .addString("requestBody", requestBody).toJsonString());
                }
            }

            @Override
            public void onFailure(Call<EmptyResp> call, Throwable t) {
                super.onFailure(call, t);
                String requestBody = HttpRequestShooter.bodyToString(call.request());
                XLog.i(EventJsonBuilder.create()
                        .addString("description", "send check-in request fail due to error")
                        .addList("selectedBedNos", BackendServiceManager.getInstance().getSelectedBedNos())
                        .addString("requestBody", requestBody).toJsonString());
            }
        });
    }

    /**
     * Looks up the patient serial on the server. Only an isSpecialError reply leads on to
     * submission. A reply with a bed number ends check-in with an alert.
     */
    private void validatePatient(String sn) {
        tracker.showLoadingDialog();
        ChannelManager.getInstance().requestShooter.shortTimeoutApi
                .findPatient(sn).enqueue(new ApiCallback<BedResp>(tracker, getApplicationContext()) {
            @Override
            public void onResponse(Call<BedResp> call, final Response<BedResp> response) {
                super.onResponse(call, response);
                if (response.body().getSuccess()) {
                    String bedIdFromServer = response.body().getBed().getBedNo();
                    // A non-null bed number means the patient already has a bed, for example
                    // "A-3". The message then names that bed, and pressing the alert button closes
                    // the activity.
                    if (bedIdFromServer != null)
                        bedOccupied = true;
                    if (bedOccupied) {
                        String title = getString(R.string.patient_check_in_failed);
                        String message = String.format(getString(R.string.patient_already_checked_in_at_bed_msg), bedIdFromServer);
                        tracker.showAlert(title, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
                        XLog.i(EventJsonBuilder.create()
                                .addString("description", "Patient check-in validation failed. The bed already occupied")
                                .addString("reason", message).toJsonString());
                    } else {
                        tracker.dismissAll();
                    }
                } else if (response.body().isSpecialError()) {
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "Patient check-in validation success. The bed not occupied").toJsonString());
                    showValidatedPatient();
                }
            }

            @Override
            public void onFailure(Call<BedResp> call, Throwable t) {
                super.onFailure(call, t);
                XLog.i(EventJsonBuilder.create()
                        .addString("description", "Patient check-in validation failed. Sending findPatient request error")
                        .addString("throwable", t.toString()).toJsonString());
            }
        });
    }
}
