/*
 * Builds a read-only view of the patient's alert settings from the shared static
 * PatientSettingsActivity.boxSettings each time the view is created. onCreateView hides the bed id
 * header, lays a translucent white foreground over the main layout, and shows the master switch
 * state. It then hands the four alert flags to bindCheckBoxes and the reposition interval to
 * bindTimeButtons. bindTimeButtons fills in the preset labels and highlights either one preset or,
 * when isCustomTime says so, the custom slot through highlightCustomTime. highlightCustomTime
 * reads the label and layout fields that bindTimeButtons sets, so it can only run after that
 * binding.
 */
package com.mt.sensablecare.patient;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mt.sensablecare.R;

/**
 * Read-only summary of the alert settings held in PatientSettingsActivity.boxSettings; nothing on
 * this page can be changed.
 */
public class AlertsFragment extends Fragment {

    /**
     * Preset interval labels; they are bound and filled in bindTimeButtons, and one of them is
     * highlighted there.
     */
    private TextView label30;
    private TextView label60;
    private TextView label90;
    private TextView label120;
    private TextView labelCustomTime;
    private TextView labelCustom;
    private Switch mainSwitch;
    /**
     * Custom-slot views that highlightCustomTime restyles when the stored interval is not a
     * preset.
     */
    private View customDivider;
    private LinearLayout customLayout;

    /**
     * Takes no arguments, because everything shown comes from the shared static settings.
     */
    public static AlertsFragment newInstance() {

        return new AlertsFragment();
    }

    public AlertsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dashboard_alerts, container, false);
        TextView textBedId = (TextView) root.findViewById(R.id.bed_id);
        View bedDivider = root.findViewById(R.id.bed_divider);
        LinearLayout main_layout = (LinearLayout) root.findViewById(R.id.patient_checkin_main_layout);
        // A ColorDrawable foreground is drawn on top of the layout's children, so the whole page
        // is shown under a translucent white wash.
        main_layout.setForeground(new ColorDrawable(getResources().getColor(R.color.White_a70)));
        textBedId.setVisibility(View.GONE);
        bedDivider.setVisibility(View.GONE);
        // boxSettings must already hold a value when this view is created, since its fields are
        // read with no null check.
        int repostionTime = PatientSettingsActivity.boxSettings.repositionTime;
        mainSwitch = (Switch) root.findViewById(R.id.main_switch);
        // The switch is left enabled so it draws in its active look, but made unclickable so taps
        // cannot change the shown state.
        mainSwitch.setEnabled(true);
        mainSwitch.setChecked(PatientSettingsActivity.boxSettings.alertsEnabled);
        mainSwitch.setClickable(false);
        bindCheckBoxes(root, PatientSettingsActivity.boxSettings.stirringEnabled, PatientSettingsActivity.boxSettings.sittingUpEnabled,
                PatientSettingsActivity.boxSettings.leavingEnabled, PatientSettingsActivity.boxSettings.repositionEnabled);
        bindTimeButtons(root, repostionTime);
        return root;
    }

    /**
     * The checkbox array and the states array share one order (stirring, sitting up, leaving,
     * reposition), and index i pairs box i with state i. Reordering one array without the other
     * shows the wrong flags.
     */
    private void bindCheckBoxes(View root, boolean stirring, boolean sitting, boolean leaving, boolean repositon) {
        CheckBox[] checkBox = new CheckBox[]{
                (CheckBox) root.findViewById(R.id.stirring_checkBox),
                (CheckBox) root.findViewById(R.id.sitting_up_checkBox),
                (CheckBox) root.findViewById(R.id.leaving_checkBox),
                (CheckBox) root.findViewById(R.id.reposition_checkBox),
        };

        boolean[] states = new boolean[]{
                stirring,
                sitting,
                leaving,
                repositon
        };

        for (int i = 0, length = checkBox.length; i < length; i++) {
            checkBox[i].setEnabled(false);
            checkBox[i].setChecked(states[i]);
            // Checked boxes get the Focus colour and unchecked ones Gray; for example,
            // stirring=true draws the stirring label in Focus.
            checkBox[i].setTextColor(states[i] ? getResources().getColor(R.color.Focus) : getResources().getColor(R.color.Gray));
        }
    }

    private void bindTimeButtons(View root, int repositionTime) {
        label30 = (TextView) root.findViewById(R.id.number_1);
        label60 = (TextView) root.findViewById(R.id.number_2);
        label90 = (TextView) root.findViewById(R.id.number_3);
        label120 = (TextView) root.findViewById(R.id.number_4);
        // The custom label is number_5 while the custom time label is number_6; that slot shows 240
        // until highlightCustomTime writes the custom time into it.
        labelCustom = (TextView) root.findViewById(R.id.number_5);
        labelCustomTime = (TextView) root.findViewById(R.id.number_6);
        customLayout = (LinearLayout) root.findViewById(R.id.custom_layout);
        customDivider = root.findViewById(R.id.custom_divider);

        // Each label is the number joined to the localized minutes string.
        label30.setText("30" + getResources().getString(R.string.minutes));
        label60.setText("60" + getResources().getString(R.string.minutes));
        label90.setText("90" + getResources().getString(R.string.minutes));
        label120.setText("120" + getResources().getString(R.string.minutes));
        labelCustom.setText(R.string.custom);
        labelCustomTime.setText("240" + getResources().getString(R.string.minutes));

        // For example, 45 is not a preset, so the custom slot shows 45 plus the minutes string; 60
        // is a preset, so label60 gets the pressed background and white text.
        if (isCustomTime(repositionTime)) {
            highlightCustomTime(repositionTime);
        } else {
            TextView selectedView;
            switch (repositionTime) {
                case 30:
                    selectedView = label30;
                    break;
                case 60:
                    selectedView = label60;
                    break;
                case 90:
                    selectedView = label90;
                    break;
                case 120:
                    selectedView = label120;
                    break;
                // isCustomTime returns true for every value other than 30, 60, 90 and 120, so this
                // branch cannot be reached from the check above.
                default:
                    Log.w("sensableCare", "getSelectedRegularTextView input custom repostionTime");
                    return;
            }
            selectedView.setBackgroundResource(R.drawable.shape_button_press);
            selectedView.setTextColor(root.getResources().getColor(R.color.White));
        }
    }

    /**
     * Restyles the whole custom block (layout, both labels and divider) and replaces the 240
     * placeholder with the actual interval.
     */
    private void highlightCustomTime(int repositionTime) {
        customLayout.setBackground(getResources().getDrawable(R.drawable.custom_shape_button_press));
        labelCustomTime.setTextColor(getResources().getColor(R.color.Focus));
        labelCustomTime.setText(repositionTime + getResources().getString(R.string.minutes));
        labelCustom.setTextColor(getResources().getColor(R.color.White));
        labelCustom.setBackground(getResources().getDrawable(R.drawable.custom_shape_button_press_background));
        customDivider.setBackgroundColor(getResources().getColor(R.color.Focus));
    }

    // Any time other than the preset 30/60/90/120 minutes is shown as a custom value
    private boolean isCustomTime(int repositionTime) {
        return !(repositionTime == 30 || repositionTime == 60 || repositionTime == 90 || repositionTime == 120);
    }
}
