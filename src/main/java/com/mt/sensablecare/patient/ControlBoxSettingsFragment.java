/*
 * Shows and edits the control box settings (brightness, volume, language or music, sitting-up
 * alert and cable side) for the box whose id arrives in the fragment arguments. On each resume it
 * fetches the settings from the server, stores them in the shared static
 * PatientSettingsActivity.boxSettings and reflects them in the widgets through applyToUi. It then
 * attaches listeners that report every edit to the host activity through setActionEnabled.
 * saveSettings reads the widgets back through collectUi, copies the alert fields unchanged from
 * the shared settings, and hands the result to uploadSettings. The chosen language has no widget
 * state of its own and is recognised only by its white text colour.
 */
package com.mt.sensablecare.patient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.mt.sensablecare.BaseFragment;
import com.mt.sensablecare.R;
import com.mt.sensablecare.logging.EventJsonBuilder;
import com.mt.sensablecare.model.ResultMessage;
import com.mt.sensablecare.pad.response.AckResp;
import com.mt.sensablecare.pad.response.BoxResp;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.network.ApiCallback;
import com.mt.sensablecare.network.ChannelManager;
import com.mt.sensablecare.network.HttpRequestShooter;
import com.mt.sensablecare.box.BoxSettings;
import com.elvishew.xlog.XLog;

import retrofit2.Call;
import retrofit2.Response;

public class ControlBoxSettingsFragment extends BaseFragment {

    private TextView musicLabel;
    private TextView englishLabel;
    private TextView spanishLabel;
    private TextView chineseLabel;
    private TextView taiwaneseLabel;
    private RadioButton brightnessOff;
    private RadioButton brightnessLow;
    private RadioButton brightnessHigh;
    private RadioButton volumeHigh;
    private RadioButton volumeLow;
    private RadioButton volumeMute;
    private RadioGroup brightnessGroup;
    private RadioGroup volumeGroup;
    private RadioGroup cableOrientationGroup;
    private RadioButton cableOrientationLeft;
    private RadioButton cableOrientationRight;
    private Switch sittingUpSwitch;
    private ImageView padLineSide;
    /**
     * Width in pixels of the decoded pad bitmap, used by mirrorPadImage to shift the flipped image
     * back into view.
     */
    private int padImageWidth;
    private PatientSettingsActivity settingsActivity;
    /**
     * True only after a successful fetch and false after a failed one; it is passed as the second
     * argument of every setActionEnabled call.
     */
    private boolean boxLoaded;
    /**
     * The configuration most recently built by saveSettings.
     */
    BoxSettings config;
    private String boxId;
    /**
     * The latest upload call, kept so that a new upload can cancel it; the upload callbacks also
     * read its URL for logging.
     */
    Call<AckResp> updateCall;

    /**
     * The box id is stored under "setting-boxid", and onCreate reads it back under the same key,
     * so the two strings must match.
     */
    public static ControlBoxSettingsFragment newInstance(String boxId) {
        ControlBoxSettingsFragment fragment = new ControlBoxSettingsFragment();
        Bundle args = new Bundle();
        args.putString("setting-boxid", boxId);
        fragment.setArguments(args);
        return fragment;
    }

    public ControlBoxSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment is created without arguments, boxId stays null and is passed to the
        // fetch as is.
        if (getArguments() != null) {
            boxId = getArguments().getString("setting-boxid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_control_box_settings, container, false);
        TextView textBedId = (TextView) root.findViewById(R.id.bed_id);
        View bedDivider = root.findViewById(R.id.bed_divider);
        textBedId.setVisibility(View.GONE);
        bedDivider.setVisibility(View.GONE);
        sittingUpSwitch = (Switch) root.findViewById(R.id.sitting_up_alert);
        // The cast requires PatientSettingsActivity as the host; any other host throws
        // ClassCastException here.
        settingsActivity = (PatientSettingsActivity) getActivity();
        // The bind methods fill the widget fields that onResume's fetch, applyToUi and the
        // listeners all use, so they must run here before onResume.
        bindCableViews(root);
        bindLanguageViews(root);
        bindBrightnessViews(root);
        bindVolumeViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch starts before the listeners are attached, and its response may arrive either
        // before or after bindListeners. Every resume calls bindListeners again, and each set call
        // replaces the previous listener rather than adding a second one.
        refreshSettings();
        bindListeners();
    }

    private void bindListeners() {
        // Any change of cable side, whether the user's or applyToUi's, marks the page as edited
        // and mirrors the pad image to match. setPadRightSide ignores a side the image already
        // shows.
        cableOrientationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                settingsActivity.setActionEnabled(true, boxLoaded);
                switch (checkedId) {
                    case R.id.cable_orientation_left:
                        setPadRightSide(false);
                        break;
                    case R.id.cable_orientation_right:
                        setPadRightSide(true);
                        break;
                }
            }
        });

        musicLabel.setOnClickListener(languageClickListener);
        englishLabel.setOnClickListener(languageClickListener);
        spanishLabel.setOnClickListener(languageClickListener);
        chineseLabel.setOnClickListener(languageClickListener);
        taiwaneseLabel.setOnClickListener(languageClickListener);

        // The checked brightness button is only read at save time by collectUi, so this listener's
        // one effect is the setActionEnabled call.
        brightnessGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                settingsActivity.setActionEnabled(true, boxLoaded);
                switch (checkedId) {
                    case R.id.brightness_off:
                        break;
                    case R.id.brightness_hi:
                        break;
                    case R.id.brightness_lo:
                        break;
                }
            }
        });

        // As with brightness, the volume choice is read later by collectUi, so this listener only
        // reports the edit.
        volumeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                settingsActivity.setActionEnabled(true, boxLoaded);
                switch (checkedId) {
                    case R.id.volume_mute:
                        break;
                    case R.id.volume_lo:
                        break;
                    case R.id.volume_hi:
                        break;
                }
            }
        });

        // Toggling the sitting-up switch only marks the page as edited; its value is read back in
        // collectUi.
        sittingUpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settingsActivity.setActionEnabled(true, boxLoaded);
            }
        });
    }

    private void refreshSettings() {
        fetchBoxSettings(boxId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("JJJJJ"," onDetach() --- onDetach() ");
    }

    /**
     * Shows the loading dialog, then asks the short-timeout API for this box's settings. On
     * success it replaces the shared settings and redraws the widgets; on any failure it clears
     * boxLoaded and shows an alert.
     */
    void fetchBoxSettings(String boxId) {
        tracker.showLoadingDialog();

        ChannelManager.getInstance().requestShooter
                .shortTimeoutApi.findBoxSettingByBoxId(boxId).enqueue(new ApiCallback<BoxResp>(null, getContext()) {
            @Override
            public void onResponse(Call<BoxResp> call, Response<BoxResp> response) {
                super.onResponse(call, response);
                // An HTTP error status brings no body and is reported as failed, like onFailure.
                if (response.isSuccessful() && response.body().getSuccess()) {
                    // Replaces the shared settings object that AlertsFragment and saveSettings
                    // read from.
                    PatientSettingsActivity.boxSettings = response.body().getBoxData().toBoxSettings();
                    applyToUi(PatientSettingsActivity.boxSettings);
                    boxLoaded = true;
                    // This call runs after applyToUi, so it overrides any setActionEnabled(true,
                    // …) calls that the programmatic checks in applyToUi triggered through
                    // attached listeners. Freshly loaded settings therefore do not count as an
                    // edit.
                    settingsActivity.setActionEnabled(false, boxLoaded);
                    tracker.dismissAll();
                } else {
                    // boxLoaded is cleared on every failed fetch, even when an earlier fetch had
                    // succeeded.
                    boxLoaded = false;
                    // The response error code goes to showResult; -2, as in onFailure, marks a
                    // request that got no answer from the station.
                    int errorCode = response.isSuccessful() ? response.body().getErrorCode() : -2;
                    ResultMessage message = new ResultMessage(
                            R.string.data_fetch_failed_title,
                            errorCode);
                    tracker.showAlert(message, null);
                }
            }

            @Override
            public void onFailure(Call<BoxResp> call, Throwable t) {
                super.onFailure(call, t);
                boxLoaded = false;
                ResultMessage message = new ResultMessage(
                        R.string.data_fetch_failed_title,
                        -2);
                tracker.showAlert(message, null);
            }
        });
    }
    /**
     * Writes into the given object and returns that same object. A group with no checked option,
     * or a language with no white label, leaves that field as it was. The strings written here
     * (for example, volume Low becomes "Low") are the ones applyToUi matches when the settings are
     * read back.
     */
    BoxSettings collectUi(BoxSettings inBoxSetConfig) {
        if (brightnessHigh.isChecked()) {
            inBoxSetConfig.brightness = "Full";
        } else if (brightnessLow.isChecked()) {
            inBoxSetConfig.brightness = "Light";
        } else if (brightnessOff.isChecked()) {
            inBoxSetConfig.brightness = "Close";
        }

        if (volumeHigh.isChecked()) {
            inBoxSetConfig.volume = "Loud";
        } else if (volumeLow.isChecked()) {
            inBoxSetConfig.volume = "Low";
        } else if (volumeMute.isChecked()) {
            inBoxSetConfig.volume = "No";
        }

        // The selected language label is the one drawn in white
        if (englishLabel.getCurrentTextColor() == getResources().getColor(R.color.White)) {
            inBoxSetConfig.language = "English";
        } else if (spanishLabel.getCurrentTextColor() == getResources().getColor(R.color.White)) {
            inBoxSetConfig.language = "Spanish";
        } else if (chineseLabel.getCurrentTextColor() == getResources().getColor(R.color.White)) {
            inBoxSetConfig.language = "Chinese";
        } else if (taiwaneseLabel.getCurrentTextColor() == getResources().getColor(R.color.White)) {
            inBoxSetConfig.language = "Taiwanese";
        } else if (musicLabel.getCurrentTextColor() == getResources().getColor(R.color.White)) {
            inBoxSetConfig.language = "Music";
        }

        // The sitting-up switch is copied as is, so an unchanged switch still writes its current
        // value.
        inBoxSetConfig.sittingUpAlert = sittingUpSwitch.isChecked();

        // With neither cable button checked, cableSide keeps the value the BoxSettings constructor
        // gave it.
        if (cableOrientationRight.isChecked()) {
            inBoxSetConfig.cableSide = "R";
        } else if (cableOrientationLeft.isChecked()) {
            inBoxSetConfig.cableSide = "L";
        }
        Log.d("JJJJJ","collectUI... inBoxSetConfig="+inBoxSetConfig.toString());
        return inBoxSetConfig;

    }
    /**
     * Every comparison ignores case, so stored values match whatever their capitalisation. A value
     * that matches no option leaves that widget as it was. The brightness, volume, language and
     * cableSide fields must be non-null, because equalsIgnoreCase is called on them.
     */
    void applyToUi(BoxSettings boxSettings) {

        if (boxSettings.brightness.equalsIgnoreCase("Full")) {
            brightnessHigh.setChecked(true);
        } else if (boxSettings.brightness.equalsIgnoreCase("Light")) {
            brightnessLow.setChecked(true);
        } else if (boxSettings.brightness.equalsIgnoreCase("CLose")) {
            brightnessOff.setChecked(true);
        }

        if (boxSettings.volume.equalsIgnoreCase("Loud")) {
            volumeHigh.setChecked(true);
        } else if (boxSettings.volume.equalsIgnoreCase("Low")) {
            volumeLow.setChecked(true);
        } else if (boxSettings.volume.equalsIgnoreCase("No")) {
            volumeMute.setChecked(true);
        }

        // highlightButton greys the other labels, so only the stored language stays white for
        // collectUi, even when the user had picked another one before this fetch.
        if (boxSettings.language.equalsIgnoreCase("English")) {
            highlightButton(englishLabel);
        } else if (boxSettings.language.equalsIgnoreCase("Music")) {
            highlightButton(musicLabel);
        } else if (boxSettings.language.equalsIgnoreCase("Spanish")) {
            highlightButton(spanishLabel);
        } else if (boxSettings.language.equalsIgnoreCase("Chinese")) {
            highlightButton(chineseLabel);
        } else if (boxSettings.language.equalsIgnoreCase("Taiwanese")) {
            highlightButton(taiwaneseLabel);
        }

        sittingUpSwitch.setChecked(boxSettings.sittingUpAlert);

        // The pad image is set directly here as well, because the group listener that does this is
        // only attached after refreshSettings in onResume(), and the response may arrive before or after
        // that.
        if (boxSettings.cableSide.equalsIgnoreCase("R")) {
            cableOrientationRight.setChecked(true);
            setPadRightSide(true);
        } else if (boxSettings.cableSide.equalsIgnoreCase("L")) {
            cableOrientationLeft.setChecked(true);
            setPadRightSide(false);
        }
    }

    /**
     * Builds the upload from the shared settings' box id and patient serial number rather than the
     * argument boxId, with BackendServiceManager's account id as the third constructor argument.
     * The widget values come from collectUi.
     */
    public void saveSettings() {
        String boxId = PatientSettingsActivity.boxSettings.boxId;
        String deviceId = PatientSettingsActivity.boxSettings.patientSn;
        String backendURL = BackendServiceManager.getInstance().getAccountId();

        config = new BoxSettings(
                boxId,
                deviceId,
                backendURL);
        config = collectUi(config);
        // This page does not edit the alert fields, so they are copied from the shared settings
        // and the upload carries them unchanged.
        config.alertsEnabled = PatientSettingsActivity.boxSettings.alertsEnabled;
        config.stirringEnabled = PatientSettingsActivity.boxSettings.stirringEnabled;
        config.sittingUpEnabled = PatientSettingsActivity.boxSettings.sittingUpEnabled;
        config.leavingEnabled = PatientSettingsActivity.boxSettings.leavingEnabled;
        config.repositionEnabled = PatientSettingsActivity.boxSettings.repositionEnabled;
        config.repositionTime = PatientSettingsActivity.boxSettings.repositionTime;
        config.boxInfo = PatientSettingsActivity.boxSettings.boxInfo;

        uploadSettings(config);
    }

    /**
     * Uses the long-timeout API and keeps only one upload in flight by cancelling the previous
     * call before creating the new one. The request URL and body are logged before sending and
     * again with the outcome.
     */
    void uploadSettings(BoxSettings settings) {

        tracker.showLoadingDialog();
        if (updateCall != null) {
            updateCall.cancel();
        }
        updateCall = ChannelManager.getInstance().requestShooter
                .longTimeoutApi.updateBoxSetting(settings.patientSn, settings.boxId, settings.volume,settings.brightness,
                        settings.language,settings.sittingUpAlert, settings.cableSide,settings.alertsEnabled,settings.stirringEnabled,
                        settings.sittingUpEnabled,settings.leavingEnabled,settings.repositionEnabled,settings.repositionTime,settings.loginUserId);
        // The request body is rendered to a string only for the log entry; the call itself is sent
        // by enqueue below.
        String requestBody = HttpRequestShooter.bodyToString(updateCall.request());
        XLog.i(EventJsonBuilder.create().addString("description","User click apply button in Patient Setting page. Send UpdateBoxSetting request")
                .addString("requestUrl",updateCall.request().url().toString())
                .addString("requestBody",requestBody).toJsonString());
        updateCall.enqueue(new ApiCallback<AckResp>(null, getContext()) {
            @Override
            public void onResponse(Call<AckResp> call, Response<AckResp> response) {
                super.onResponse(call, response);
                String requestBody = HttpRequestShooter.bodyToString(call.request());
                // A successful save shows a success alert and calls setActionEnabled(false,
                // boxLoaded), the same call that follows a successful fetch.
                if (response.isSuccessful() && response.body().getSuccess()) {
                    XLog.i(EventJsonBuilder.create().addString("description","Update Patient Settings success")
                            .addString("requestUrl",updateCall.request().url().toString())
                            .addString("requestBody",requestBody).toJsonString());
                    ResultMessage message = new ResultMessage(
                            R.string.succeed_title,
                            R.string.succeed_message,

                            android.R.string.ok);
                    tracker.showAlert(message, null);
                    settingsActivity.setActionEnabled(false, boxLoaded);
                } else {
                    // -2, as in onFailure, marks a request that got no answer from the station.
                    int errorCode = response.isSuccessful() ? response.body().getErrorCode().intValue() : -2;
                    XLog.i(EventJsonBuilder.create().addString("description","Update Patient Settings failed")
                            .addString("requestUrl",updateCall.request().url().toString())
                            .addString("requestBody",requestBody)
                            .addInt("errorCode",errorCode).toJsonString());
                    ResultMessage message = new ResultMessage(
                            R.string.failed_title,
                            errorCode);
                    tracker.showAlert(message, null);
                }
            }

            @Override
            public void onFailure(Call<AckResp> call, Throwable t) {
                // Transport failures get the same -2 code and failed-title alert as HTTP errors,
                // and the throwable text is logged.
                super.onFailure(call, t);
                String requestBody = HttpRequestShooter.bodyToString(call.request());
                XLog.i(EventJsonBuilder.create().addString("description","Update Patient Settings failed. onFailure")
                        .addString("requestUrl",updateCall.request().url().toString())
                        .addString("requestBody",requestBody)
                        .addString("throwable",t.toString()).toJsonString());
                ResultMessage message = new ResultMessage(
                        R.string.failed_title,
                        -2);
                tracker.showAlert(message, null);
            }
        });
    }

    private void bindBrightnessViews(View root) {
        brightnessGroup = (RadioGroup) root.findViewById(R.id.brightness_group);
        brightnessOff = (RadioButton) root.findViewById(R.id.brightness_off);
        brightnessLow = (RadioButton) root.findViewById(R.id.brightness_lo);
        brightnessHigh = (RadioButton) root.findViewById(R.id.brightness_hi);
    }

    private void bindVolumeViews(View root) {
        volumeGroup = (RadioGroup) root.findViewById(R.id.volume_group);
        volumeMute = (RadioButton) root.findViewById(R.id.volume_mute);
        volumeLow = (RadioButton) root.findViewById(R.id.volume_lo);
        volumeHigh = (RadioButton) root.findViewById(R.id.volume_hi);
    }

    private void bindCableViews(View root) {
        cableOrientationGroup = (RadioGroup) root.findViewById(R.id.cable_orientation_group);
        padLineSide = (ImageView) root.findViewById(R.id.pad_line_side);
        cableOrientationLeft = (RadioButton) root.findViewById(R.id.cable_orientation_left);
        cableOrientationRight = (RadioButton) root.findViewById(R.id.cable_orientation_right);
        // The bitmap is decoded once, and the drawable faces right, which is why the tag starts at
        // 1.
        Bitmap padSideImage = BitmapFactory.decodeResource(getResources(), R.drawable.pad_line_right_side);
        padImageWidth = padSideImage.getWidth();
        padLineSide.setImageBitmap(padSideImage);
        //True = default right side
        padLineSide.setTag(1);
    }

    /**
     * The tag holds 1 for right and 0 for left. For example, with tag 1, calling false sets the
     * tag to 0 and mirrors the image; a second call with false returns at once, so repeated calls
     * never flip the image twice.
     */
    public void setPadRightSide(boolean isRightSide) {
        if (((Integer) padLineSide.getTag()) == (isRightSide ? 1 : 0))
            return;

        padLineSide.setTag(isRightSide ? 1 : 0);
        mirrorPadImage();
    }

    /**
     * The MATRIX scale type makes the ImageView draw through the image matrix set below.
     */
    private void mirrorPadImage() {
        Matrix matrix = new Matrix();
        padLineSide.setScaleType(ImageView.ScaleType.MATRIX);
        matrix.set(padLineSide.getImageMatrix());
        // The flip is relative to the current image matrix, so each call toggles the side; only
        // setPadRightSide may call this, after it has checked and updated the tag.
        matrix.postScale(-1, 1);
        // Scaling x by -1 mirrors the image about x=0, which moves it to negative x. Shifting it
        // by padImageWidth puts it back, so an image spanning 0..w still spans 0..w after the
        // flip.
        matrix.postTranslate(padImageWidth, 0);
        padLineSide.setImageMatrix(matrix);
    }

    private void bindLanguageViews(View root) {
        musicLabel = (TextView) root.findViewById(R.id.language_music);
        englishLabel = (TextView) root.findViewById(R.id.language_english);
        spanishLabel = (TextView) root.findViewById(R.id.language_spanish);
        chineseLabel = (TextView) root.findViewById(R.id.language_chinese);
        taiwaneseLabel = (TextView) root.findViewById(R.id.language_taiwanese);
    }

    /**
     * Resets all five labels to the unpressed background and GrayUI text, then draws the tapped
     * one pressed and white, which is the colour collectUi looks for. The tapped view must be a
     * TextView for the cast to succeed.
     */
    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            settingsActivity.setActionEnabled(true, boxLoaded);
            musicLabel.setBackground(getResources().getDrawable(R.drawable.shape_button_unpress));
            englishLabel.setBackground(getResources().getDrawable(R.drawable.shape_button_unpress));
            spanishLabel.setBackground(getResources().getDrawable(R.drawable.shape_button_unpress));
            chineseLabel.setBackground(getResources().getDrawable(R.drawable.shape_button_unpress));
            taiwaneseLabel.setBackground(getResources().getDrawable(R.drawable.shape_button_unpress));

            musicLabel.setTextColor(getResources().getColor(R.color.GrayUI));
            englishLabel.setTextColor(getResources().getColor(R.color.GrayUI));
            spanishLabel.setTextColor(getResources().getColor(R.color.GrayUI));
            chineseLabel.setTextColor(getResources().getColor(R.color.GrayUI));
            taiwaneseLabel.setTextColor(getResources().getColor(R.color.GrayUI));

            v.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
            ((TextView) v).setTextColor(getResources().getColor(R.color.White));
        }
    };

    /**
     * Applies the same styling as languageClickListener but does not call setActionEnabled, so
     * applying fetched settings is not reported as a user edit.
     */
    private void highlightButton(View button) {
        for (TextView label : new TextView[] {musicLabel, englishLabel, spanishLabel, chineseLabel, taiwaneseLabel}) {
            label.setBackground(getResources().getDrawable(R.drawable.shape_button_unpress));
            label.setTextColor(getResources().getColor(R.color.GrayUI));
        }
        button.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
        ((TextView) button).setTextColor(getResources().getColor(R.color.White));
    }
}
