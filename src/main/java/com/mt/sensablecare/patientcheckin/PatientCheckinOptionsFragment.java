/*
 * Builds the fourth check-in screen, where four alert check boxes sit under a main switch and one
 * of four fixed minute buttons or a custom value is chosen as the interval. onCreateView wires the
 * boxes and buttons, and refreshCheckBoxes greys and disables the boxes while the switch is off.
 * onPause saves the boxes' checked states so onResume can recolor them. The chosen interval is
 * held only as view state: the selected choice has white text, and fillCheckinData reads those
 * colors back into a CheckinData. The bed id is a static field, so it is shared by every instance
 * of the fragment.
 */
package com.mt.sensablecare.patientcheckin;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mt.sensablecare.BaseFragment;
import com.mt.sensablecare.R;
import com.mt.sensablecare.checkin.CheckinData;
import com.mt.sensablecare.feedback.DialogManager.ValueCallback;

public class PatientCheckinOptionsFragment extends BaseFragment {
    private TextView bedIdText;

    private CheckBox stirringCheckBox;
    private CheckBox sittingUpCheckBox;
    private CheckBox leavingCheckBox;
    private CheckBox repositionCheckBox;
    private Switch mainSwitch;

    private TextView thirtyMinuteButton;
    private TextView sixtyMinuteButton;
    private TextView ninetyMinuteButton;
    private TextView oneTwentyMinuteButton;
    private TextView customMinuteButton;
    private TextView customMinutesText;
    private LinearLayout customLayout;
    private View customDivider;

    /**
     * The hosting activity: set by newInstance and again from getActivity() when the view is
     * attached, so a fragment the system recreates uses its own host.
     */
    private PatientCheckinActivity activity;

    /**
     * Set by fillCheckinData; if the view is created again afterwards, bindMinuteButtons
     * highlights the interval it holds instead of the 120-minute default.
     */
    private CheckinData checkinData;
    /**
     * Static, so newInstance or setBedId called for any instance changes the bed text shown by
     * every instance.
     */
    private static String bedId;

    // The boxes start checked (initCheckBoxes), and so do their saved states.
    private boolean stirringChecked = true;
    private boolean sittingUpChecked = true;
    private boolean leavingChecked = true;
    private boolean repositionChecked = true;

    /**
     * Value of the custom choice; replaced only by the dialog's onValue, and returned by
     * fillCheckinData when no fixed button has white text.
     */
    private int customMinutes = 30;

    public PatientCheckinOptionsFragment() {
    }

    /**
     * The activity is stored before any view exists; the bed id goes into the shared static field
     * rather than into this instance.
     */
    public static PatientCheckinOptionsFragment newInstance(PatientCheckinActivity act, String bedIdValue) {
        PatientCheckinOptionsFragment fragment = new PatientCheckinOptionsFragment();
        fragment.activity = act;
        bedId = bedIdValue;
        return fragment;
    }

    public void setBedId(String bedIdValue) {
        bedId = bedIdValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        View root = inflater.inflate(R.layout.fragment_patient_checkin_fourth, group, false);
        bedIdText = (TextView) root.findViewById(R.id.bed_id);

        // The bed text is written here and again in onResume(), because bedId can change through setBedId
        // while the view still exists.
        bedIdText.setText(getResources().getString(R.string.bed, bedId));

        // Check boxes are wired before the switch is looked up; refreshCheckBoxes, which onResume
        // calls, needs both.
        initCheckBoxes(root);
        bindMinuteButtons(root);

        mainSwitch = (Switch) root.findViewById(R.id.main_switch);
        mainSwitch.setChecked(true);
        // An OnClickListener runs only on user taps, so the setChecked(true) call above does not
        // trigger refreshCheckBoxes; onResume does that instead.
        mainSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCheckBoxes();
            }
        });

        return root;
    }

    /**
     * when the flow goes back from next fragment, there is a need to refresh the bedId text
     */
    @Override
    public void onResume() {
        super.onResume();
        // bedIdText is null until onCreateView has run.
        if (bedIdText != null)
            bedIdText.setText(getResources().getString(R.string.bed, bedId));
        refreshCheckBoxes();
    }

    /*
     * When the flow goes back to this fragment, onResume() is called. The state of checkboxes
     * should not be lost when onPause() is called
     */
    @Override
    public void onPause() {
        super.onPause();
        // These saved flags are what refreshCheckBoxes uses to color the labels when the switch is
        // on.
        stirringChecked = stirringCheckBox.isChecked();
        sittingUpChecked = sittingUpCheckBox.isChecked();
        leavingChecked = leavingCheckBox.isChecked();
        repositionChecked = repositionCheckBox.isChecked();
    }

    /**
     * The listener is attached before setChecked(true), so any state change those calls make also
     * gives the label the Focus color.
     */
    private void initCheckBoxes(View root) {
        stirringCheckBox = (CheckBox) root.findViewById(R.id.stirring_checkBox);
        sittingUpCheckBox = (CheckBox) root.findViewById(R.id.sitting_up_checkBox);
        leavingCheckBox = (CheckBox) root.findViewById(R.id.leaving_checkBox);
        repositionCheckBox = (CheckBox) root.findViewById(R.id.reposition_checkBox);

        stirringCheckBox.setOnCheckedChangeListener(checkBoxListener);
        sittingUpCheckBox.setOnCheckedChangeListener(checkBoxListener);
        leavingCheckBox.setOnCheckedChangeListener(checkBoxListener);
        repositionCheckBox.setOnCheckedChangeListener(checkBoxListener);

        stirringCheckBox.setChecked(true);
        sittingUpCheckBox.setChecked(true);
        leavingCheckBox.setChecked(true);
        repositionCheckBox.setChecked(true);
    }

    /**
     * With the switch off, the current checks are saved and all four labels turn gray; with it on,
     * each label is colored from its saved flag instead of the box's live state. The checked
     * states themselves are never changed here, only colors and enabled flags. Example: switching
     * off with only stirring checked saves true, false, false, false and greys all four; switching
     * on again colors only stirring with Focus.
     */
    public void refreshCheckBoxes() {
        if (!mainSwitch.isChecked()) {
            stirringChecked = stirringCheckBox.isChecked();
            sittingUpChecked = sittingUpCheckBox.isChecked();
            leavingChecked = leavingCheckBox.isChecked();
            repositionChecked = repositionCheckBox.isChecked();

            setCheckBoxTextColor(stirringCheckBox, false);
            setCheckBoxTextColor(sittingUpCheckBox, false);
            setCheckBoxTextColor(leavingCheckBox, false);
            setCheckBoxTextColor(repositionCheckBox, false);
        } else {
            setCheckBoxTextColor(stirringCheckBox, stirringChecked);
            setCheckBoxTextColor(sittingUpCheckBox, sittingUpChecked);
            setCheckBoxTextColor(leavingCheckBox, leavingChecked);
            setCheckBoxTextColor(repositionCheckBox, repositionChecked);
        }

        // Boxes are enabled exactly when the switch is on, so they cannot be toggled while it is
        // off.
        stirringCheckBox.setEnabled(mainSwitch.isChecked());
        sittingUpCheckBox.setEnabled(mainSwitch.isChecked());
        leavingCheckBox.setEnabled(mainSwitch.isChecked());
        repositionCheckBox.setEnabled(mainSwitch.isChecked());
    }

    /**
     * Keeps each label's color in step with its own check, Focus when checked and Gray when not.
     * As a field initializer it exists from construction, before onCreateView attaches it.
     */
    private CheckBox.OnCheckedChangeListener checkBoxListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
            if (state)
                compoundButton.setTextColor(getResources().getColor(R.color.Focus));
            else
                compoundButton.setTextColor(getResources().getColor(R.color.Gray));
        }
    };

    /**
     * Same two colors as checkBoxListener, but chosen by the given flag rather than by the
     * button's current state.
     */
    public void setCheckBoxTextColor(CompoundButton compoundButton, boolean checkIt) {
        if (checkIt)
            compoundButton.setTextColor(getResources().getColor(R.color.Focus));
        else
            compoundButton.setTextColor(getResources().getColor(R.color.Gray));
    }

    /**
     * Each fixed label is its number followed by the minutes string, for example "60" plus
     * R.string.minutes. The custom label starts with its own fixed text until a dialog value
     * replaces it.
     */
    private void bindMinuteButtons(View root) {
        thirtyMinuteButton = (TextView) root.findViewById(R.id.number_1);
        sixtyMinuteButton = (TextView) root.findViewById(R.id.number_2);
        ninetyMinuteButton = (TextView) root.findViewById(R.id.number_3);
        oneTwentyMinuteButton = (TextView) root.findViewById(R.id.number_4);
        customMinuteButton = (TextView) root.findViewById(R.id.number_5);
        customMinutesText = (TextView) root.findViewById(R.id.number_6);
        customLayout = (LinearLayout) root.findViewById(R.id.custom_layout);
        customDivider = root.findViewById(R.id.custom_divider);

        thirtyMinuteButton.setText("30" + getResources().getString(R.string.minutes));
        sixtyMinuteButton.setText("60" + getResources().getString(R.string.minutes));
        ninetyMinuteButton.setText("90" + getResources().getString(R.string.minutes));
        oneTwentyMinuteButton.setText("120" + getResources().getString(R.string.minutes));
        customMinuteButton.setText(R.string.custom);
        customMinutesText.setText("240" + getResources().getString(R.string.minutes));

        // With no saved CheckinData the 120-minute button is preselected. With saved data, 30, 60,
        // 90 or 120 select their button, and any other value, such as 45, takes the default
        // branch: the custom area is highlighted and its label shows customMinutes.
        if (checkinData != null) {
            switch (checkinData.intervalMinutes) {
                case 30:
                    thirtyMinuteButton.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
                    thirtyMinuteButton.setTextColor(getResources().getColor(R.color.White));
                    break;

                case 60:
                    sixtyMinuteButton.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
                    sixtyMinuteButton.setTextColor(getResources().getColor(R.color.White));
                    break;

                case 90:
                    ninetyMinuteButton.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
                    ninetyMinuteButton.setTextColor(getResources().getColor(R.color.White));
                    break;

                case 120:
                    oneTwentyMinuteButton.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
                    oneTwentyMinuteButton.setTextColor(getResources().getColor(R.color.White));
                    break;

                default:
                    highlightCustomMinutes();
                    customMinutesText.setText(customMinutes + getResources().getString(R.string.minutes));
                    break;
            }
        } else {
            oneTwentyMinuteButton.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
            oneTwentyMinuteButton.setTextColor(getResources().getColor(R.color.White));
        }

        thirtyMinuteButton.setOnClickListener(minuteClickListener);
        sixtyMinuteButton.setOnClickListener(minuteClickListener);
        ninetyMinuteButton.setOnClickListener(minuteClickListener);
        oneTwentyMinuteButton.setOnClickListener(minuteClickListener);
        customMinuteButton.setOnClickListener(customClickListener);
    }

    /**
     * Returns every choice to unselected: one shared unpress drawable for the four buttons and the
     * custom area, GrayUI text, and no background on the custom button. Because fillCheckinData
     * looks for white text, nothing counts as selected after this call until a caller marks a
     * choice.
     */
    private void resetMinuteButtons() {
        Drawable drawable = getResources().getDrawable(R.drawable.shape_button_unpress);
        thirtyMinuteButton.setBackground(drawable);
        sixtyMinuteButton.setBackground(drawable);
        ninetyMinuteButton.setBackground(drawable);
        oneTwentyMinuteButton.setBackground(drawable);
        customMinuteButton.setBackground(null);
        customLayout.setBackground(drawable);
        thirtyMinuteButton.setTextColor(getResources().getColor(R.color.GrayUI));
        sixtyMinuteButton.setTextColor(getResources().getColor(R.color.GrayUI));
        ninetyMinuteButton.setTextColor(getResources().getColor(R.color.GrayUI));
        oneTwentyMinuteButton.setTextColor(getResources().getColor(R.color.GrayUI));
        customMinuteButton.setTextColor(getResources().getColor(R.color.GrayUI));
        customMinutesText.setTextColor(getResources().getColor(R.color.GrayUI));
        customDivider.setBackgroundColor(getResources().getColor(R.color.GrayUI));
    }

    /**
     * Selects a fixed button by clearing all choices first and then giving only the tapped view
     * the press background and white text.
     */
    private View.OnClickListener minuteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            resetMinuteButtons();

            view.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
            ((TextView) view).setTextColor(getResources().getColor(R.color.White));
        }
    };

    /**
     * Selects the custom choice at once, then asks for a number through tracker's value input
     * dialog.
     */
    private View.OnClickListener customClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            resetMinuteButtons();
            view.setBackgroundColor(getResources().getColor(R.color.Focus));

            highlightCustomMinutes();
            ((TextView) view).setTextColor(getResources().getColor(R.color.White));

            tracker.showValueInputDialog(new ValueCallback() {
                @Override
                public void onValue(int value) {
                    // Only the stored value and its label change; the custom choice stays
                    // selected.
                    customMinutes = value;
                    customMinutesText.setText(customMinutes + getResources().getString(R.string.minutes));
                }

                @Override
                public void onCancel() {
                    // Cancelling deselects custom and selects the 120-minute button, whatever was
                    // selected before the custom tap.
                    customMinuteButton.setTextColor(getResources().getColor(R.color.GrayUI));
                    customMinuteButton.setBackground(null);
                    clearCustomMinutes();

                    oneTwentyMinuteButton.setBackground(getResources().getDrawable(R.drawable.shape_button_press));
                    oneTwentyMinuteButton.setTextColor(getResources().getColor(R.color.White));
                }
            });
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before super.onActivityCreated so the step-4 progress image is already in place.
        activity = (PatientCheckinActivity) getActivity();
        activity.setProgressImage(R.drawable.progress_bar_step4);
        super.onActivityCreated(savedInstanceState);
    }

    public CheckinData fillCheckinData(CheckinData data) {
        // Kept so bindMinuteButtons can restore this interval if the view is created again.
        checkinData = data;
        data.stirringAlert = stirringCheckBox.isChecked();
        data.sittingUpAlert = sittingUpCheckBox.isChecked();
        data.leavingAlert = leavingCheckBox.isChecked();
        data.repositionAlert = repositionCheckBox.isChecked();
        data.mainSwitchOn = mainSwitch.isChecked();

        // Colors are tested in the order 30, 60, 90, 120, custom, and the first white text wins.
        // Example: after a tap on the 90 button only its text is white, so intervalMinutes becomes
        // 90. If no text is white, customMinutes is used, just as for the custom choice.
        if (thirtyMinuteButton.getCurrentTextColor() == getResources().getColor(R.color.White))
            data.intervalMinutes = 30;
        else if (sixtyMinuteButton.getCurrentTextColor() == getResources().getColor(R.color.White))
            data.intervalMinutes = 60;
        else if (ninetyMinuteButton.getCurrentTextColor() == getResources().getColor(R.color.White))
            data.intervalMinutes = 90;
        else if (oneTwentyMinuteButton.getCurrentTextColor() == getResources().getColor(R.color.White))
            data.intervalMinutes = 120;
        else if (customMinuteButton.getCurrentTextColor() == getResources().getColor(R.color.White))
            data.intervalMinutes = customMinutes;
        else
            data.intervalMinutes = customMinutes;

        return data;
    }

    /**
     * Marks the custom area as selected; the white custom-button text set here is what
     * fillCheckinData checks for.
     */
    private void highlightCustomMinutes() {
        customLayout.setBackground(getResources().getDrawable(R.drawable.custom_shape_button_press));
        customMinutesText.setTextColor(getResources().getColor(R.color.Focus));
        customMinuteButton.setTextColor(getResources().getColor(R.color.White));
        customMinuteButton.setBackground(getResources().getDrawable(R.drawable.custom_shape_button_press_background));
        customDivider.setBackgroundColor(getResources().getColor(R.color.Focus));
    }

    /**
     * Clears only the custom area, label and divider; the custom button's own text and background
     * are reset separately, as onCancel does.
     */
    private void clearCustomMinutes() {
        customLayout.setBackground(getResources().getDrawable(R.drawable.shape_button_unpress));
        customMinutesText.setTextColor(getResources().getColor(R.color.GrayUI));
        customDivider.setBackgroundColor(getResources().getColor(R.color.GrayUI));
    }
}
