/*
 * Shows a patient's masked ID, control box ID and sensor module type, and refreshes the patient
 * and box details from the backend each time the fragment resumes. newInstance reuses one shared
 * fragment and stores the box ID and patient serial number in static fields, so each call replaces
 * the values set by the one before. onResume queues two asynchronous requests. Their callbacks
 * write into the text views only once onCreateView has found them.
 */
package com.mt.sensablecare.patient;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mt.sensablecare.BaseFragment;
import com.mt.sensablecare.R;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.network.ApiCallback;
import com.mt.sensablecare.network.ChannelManager;
import com.mt.sensablecare.pad.response.PadData;
import com.mt.sensablecare.pad.response.PadListResp;
import com.mt.sensablecare.pad.response.PatientInfo;
import com.mt.sensablecare.pad.response.PatientResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class InformationListFragment extends BaseFragment {
    /**
     * Holds the one fragment that newInstance returns; it is created on the first call and
     * returned unchanged afterwards.
     */
    private static InformationListFragment instance;
    private TextView patientIdText;
    private TextView controlBoxIdText;
    private TextView sensorModuleText;

    public static InformationListFragment newInstance(String controlBoxId, String patientsn) {
        if (instance == null) {
            instance = new InformationListFragment();
        }

        InformationListFragment.controlBoxId = controlBoxId;
        InformationListFragment.patientSn = patientsn;
        return instance;
    }

    public void setPatientMaskId(String patientmaskId) {

        // Stored in the shared static field. A value set before onCreateView is not displayed,
        // because onCreateView fills this view from patientId instead.
        this.patientMaskId = patientmaskId;

        if (patientIdText != null){
            patientIdText.setText(patientMaskId);
        }

    }

    /**
     * Static, so every instance reads and writes the same values; newInstance and the box-list
     * callback are the writers shown here.
     */
    static String controlBoxId;
    static String sensorModuleId;
    static String patientId;
    static String patientSn;
    private static String patientMaskId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_information_list, container, false);

        patientIdText = (TextView)view.findViewById(R.id.patient_id_text);
        controlBoxIdText = (TextView) view.findViewById(R.id.control_box_id);
        sensorModuleText = (TextView) view.findViewById(R.id.sensor_module);
        // An unset patientId shows as an empty string; otherwise its middle characters are hidden.
        patientIdText.setText(maskPatientId(patientId));
        controlBoxIdText.setText(controlBoxId);
        sensorModuleText.setText(sensorModuleId);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both requests are queued asynchronously, so their responses may arrive in either order.
        fetchPatientBySn(patientSn);
        loadBoxPadType();
    }

    /**
     * Only the view is updated here. The caller stores the value in sensorModuleId, which
     * onCreateView reads when the view is rebuilt.
     */
    public void setSensorModuleId(String sensorModuleId) {
        if (sensorModuleText != null) {
            sensorModuleText.setText(sensorModuleId);
        }
    }

    void loadBoxPadType() {
        String scStationId = BackendServiceManager.getInstance().getStationId();
        Log.d("JJJJJ", "getBoxPadeType() scStationId=" + scStationId);
        fetchBoxList(scStationId);
    }

    void fetchBoxList(String scStationId) {
        // The callback dismisses this dialog after it walks the pad list.
        tracker.showLoadingDialog();
        Call<PadListResp> resp = ChannelManager.getInstance().requestShooter.shortTimeoutApi.findBoxesBySCStationId(scStationId);
        resp.enqueue(new ApiCallback<PadListResp>(tracker, getContext()) {
            @Override
            public void onResponse(Call<PadListResp> call, Response<PadListResp> response) {
                super.onResponse(call, response);
                // An HTTP error status brings no body; ApiCallback has shown the failure.
                if (!response.isSuccessful()) {
                    return;
                }
                boolean successful = response.body().getSuccess();
                // A special error is handled like success, so its pad list is still read.
                if (successful || response.body().isSpecialError()) {
                    List<PadData> list = response.body().getPads();
                    // A missing pad list is treated as empty.
                    int count = list == null ? 0 : list.size();
                    for (int i = 0; i < count; i++) {
                        PadData padInfo = list.get(i);
                        // Pads without a bed number are skipped.
                        if (padInfo.getBedNo() == null) {
                            continue;
                        }

                        String padType = padInfo.getPadType();
                        String boxId = padInfo.getBoxId();

                        // controlBoxId comes from newInstance. If several pads carry this box ID,
                        // the last one in the list decides the module type.
                        if (controlBoxId.equals(boxId)) {
                            sensorModuleId = padType;
                            setSensorModuleId(sensorModuleId);
                        }
                    }
                    tracker.dismissAll();
                }
            }
        });
    }


    void fetchPatientBySn(String patientSn) {
        Call<PatientResp> resp = ChannelManager.getInstance().requestShooter.shortTimeoutApi.findPatientByPatientSn(patientSn);
        resp.enqueue(new ApiCallback<PatientResp>(tracker, getContext()) {
            @Override
            public void onResponse(Call<PatientResp> call, Response<PatientResp> response) {
                super.onResponse(call, response);

                if (!response.isSuccessful()) {
                    return;
                }
                boolean successful = response.body().getSuccess();
                // A special error is handled like success, so the patient record is still read and
                // its mask ID shown.
                if (successful || response.body().isSpecialError()) {
                    PatientInfo patientInfo = response.body().getPatient();

                    String patientsnLong = patientInfo.getPatientSn();
                    String patientId = patientInfo.getPatientId();
                    String patientmaskId = patientInfo.getPatientMaskId();
                    setPatientMaskId(patientmaskId);

                    Log.d("JJJJJ", "++++++ patientSn=" + patientsnLong + "    patientId=" + patientId);
                    Log.d("JJJJJ", "<findPatientByPatientSn>()  patientmaskId=" + patientmaskId);

                }
            }

            @Override
            public void onFailure(Call<PatientResp> call, Throwable t) {
                super.onFailure(call, t);
                Log.d("JJJJJ", " InformationList <findPatientByPatientSn>()  onFailure()  Throwable=" + t);
            }
        });
    }

    /**
     * Keeps the first two and last two characters and puts one star for each character in between.
     * For example, "A1234567" (8 characters) gives "A1" + 4 stars + "67" = "A1****67".
     */
    private String maskPatientId(String origin) {

        if( origin == null ){
            return "";
        }

        // 显示前两位后两位，中间用*代替
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(origin.substring(0,2));
        for(int i =0;i < origin.length() - 4;i++){
            sBuffer.append("*");
        }
        sBuffer.append(origin.substring(origin.length() -2));

        return sBuffer.toString();
    }


}
