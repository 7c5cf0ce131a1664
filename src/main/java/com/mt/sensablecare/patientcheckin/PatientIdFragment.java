/*
 * Builds the second check-in step, where a patient id is typed or scanned next to the bed, control
 * box and sensor module values kept in static fields. Every text change runs validatePatientId,
 * which sets a hint and an error and tells the activity through setPatientVerified whether the id
 * is acceptable. onResume repeats that check so the activity's flag matches the text on return.
 * The barcode icon gets camera permission when needed and then starts BarCodeActivity, whose
 * "bar_code" result is written into the field and validated the same way.
 */
package com.mt.sensablecare.patientcheckin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mt.sensablecare.BarCodeActivity;
import com.mt.sensablecare.BaseFragment;
import com.mt.sensablecare.R;
import com.mt.sensablecare.checkin.CheckinData;

public class PatientIdFragment extends BaseFragment {
    private static final int REQUEST_CAMERA_PERMISSION_CODE = 56;
    private static final int REQUEST_BAR_CODE = 0;

    private PatientCheckinActivity activity;

    private TextView bedIdText;
    private EditText patientIdEdit;
    private TextView controlBoxIdText;
    private TextView sensorModuleText;
    private ImageView barcodeButton;
    private TextView hintMessageText;

    /**
     * Static and shared by every instance; newInstance or setData must set them before
     * onCreateView shows them, and bedId is read again by createCheckinData.
     */
    private static String bedId;
    private static String controlBoxId;
    private static String sensorModule;

    public PatientIdFragment() {
    }

    public static PatientIdFragment newInstance(String bedIdValue, String controlBoxIdValue, String sensorModuleValue) {
        PatientIdFragment patientIdFragment = new PatientIdFragment();
        bedId = bedIdValue;
        controlBoxId = controlBoxIdValue;
        sensorModule = sensorModuleValue;
        return patientIdFragment;
    }

    public void setData(String bedIdValue, String controlBoxIdValue, String sensorModuleValue) {
        bedId = bedIdValue;
        controlBoxId = controlBoxIdValue;
        sensorModule = sensorModuleValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View root = inflater.inflate(R.layout.fragment_patient_checkin_second, group, false);
        bedIdText = (TextView) root.findViewById(R.id.bed_id);
        patientIdEdit = (EditText) root.findViewById(R.id.patient_id_edit);
        controlBoxIdText = (TextView) root.findViewById(R.id.control_box_id);
        sensorModuleText = (TextView) root.findViewById(R.id.sensor_module);
        barcodeButton = (ImageView) root.findViewById(R.id.patient_id_barcode);
        hintMessageText = (TextView) root.findViewById(R.id.hint_message);

        // Taken here because onActivityCreated runs after onCreateView and already calls
        // setProgressImage on it.
        activity = (PatientCheckinActivity) getActivity();

        barcodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isPermitted = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);

                // When the rationale should be shown, a toast explains it before the permission is
                // asked for again.
                if (isPermitted) {
                    openBarCodeScanner();
                } else if (showRationale) {
                    Toast.makeText(getContext(), R.string.request_camera_permission_explanation, Toast.LENGTH_LONG).show();
                    requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION_CODE);
                } else {
                    // The fragment's own requestPermissions is used, so the answer arrives in this
                    // fragment's onRequestPermissionsResult.
                    requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION_CODE);
                }
            }
        });

        bedIdText.setText(getResources().getString(R.string.bed, bedId));
        controlBoxIdText.setText(controlBoxId);
        sensorModuleText.setText(sensorModule);

        patientIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                validatePatientId(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION_CODE:
                // Only a granted first result opens the scanner; a denial, or an empty result from
                // an interrupted request, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openBarCodeScanner();
                }

                break;
            default:
                Log.d("sensableCare", "request permission result comes to default clause");
        }
    }

    private void openBarCodeScanner() {
        Intent intent = new Intent();
        intent.setClass(activity, BarCodeActivity.class);
        startActivityForResult(intent, REQUEST_BAR_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned Intent is read, whatever the result code. setText fires the TextWatcher, so
        // a scanned id is validated at once like a typed one.
        if (data != null) {
            String barCode = data.getStringExtra("bar_code");

            switch (requestCode) {
                case REQUEST_BAR_CODE:
                    patientIdEdit.setText(barCode);

                    break;
            }
        }
    }

    /**
     * Checks run in order: empty, allowed characters, then a length of at least 6, and only the
     * last passing case reports true to the activity. Examples: "" gives the empty message, "AB
     * 123" fails the pattern because of the space, "AB-12" matches but has 5 characters, and
     * "AB-123" is accepted.
     */
    private void validatePatientId(CharSequence charSequence) {
        if (charSequence.length() == 0) {
            hintMessageText.setText(R.string.patient_id_empty);
            patientIdEdit.setError(getResources().getString(R.string.patient_id_empty), null);
            activity.setPatientVerified(false);

            return;
        }

        // Allows letters, digits, '.', '_' and '-'; the inner [-] is a nested class in Java regex
        // that adds the hyphen.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9._[-]]+$");
        Matcher matcher = pattern.matcher(charSequence.toString());

        if (matcher.matches()) {
            // Focus color is set first and is replaced by Red in the too-short branch.
            patientIdEdit.setTextColor(getResources().getColor(R.color.Focus));

            if (charSequence.length() < 6) {
                hintMessageText.setText(R.string.patient_id_less_characters);
                patientIdEdit.setTextColor(getResources().getColor(R.color.Red));
                patientIdEdit.setError(getResources().getString(R.string.patient_id_less_characters), null);
                activity.setPatientVerified(false);
            } else {
                hintMessageText.setText("");
                patientIdEdit.setError(null);
                activity.setPatientVerified(true);
            }
        } else {
            patientIdEdit.setTextColor(getResources().getColor(R.color.Red));
            hintMessageText.setText(R.string.patient_id_format);
            patientIdEdit.setError(getResources().getString(R.string.patient_id_format), null);
            activity.setPatientVerified(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        activity.setProgressImage(R.drawable.progress_bar_step2);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        patientIdEdit.clearFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs validation so the activity's verified flag matches the text the field holds
        // whenever this step is shown again.
        validatePatientId(patientIdEdit.getText().toString());
    }

    /**
     * The checkinData argument is not used; a new CheckinData is built from the static bedId, the
     * current text and loginUserId.
     */
    public CheckinData createCheckinData(CheckinData checkinData, String loginUserId) {
        String patientId = patientIdEdit.getText().toString();
        return new CheckinData(bedId, patientId, loginUserId);
    }
}
