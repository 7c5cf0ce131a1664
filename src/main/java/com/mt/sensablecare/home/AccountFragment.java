/*
 * Account tab of the home screen. On view creation it reads the saved deployment name and the
 * selected care unit (stored as JSON) from PreferenceStore, shows them with the app version and
 * the backend user name, and wires four controls to listeners. Help and About open their
 * activities. Changing the care unit or the station IP first asks for confirmation, then logs an
 * event, clears stored state and restarts at CareUnitSelectActivity or
 * DeploymentNamePromptActivity while finishing the host HomeActivity. The host comes only from
 * newInstance and sits in a static field, so newInstance must run before any click.
 */
package com.mt.sensablecare.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.mt.sensablecare.BaseFragment;
import com.mt.sensablecare.CareUnitSelectActivity;
import com.mt.sensablecare.DeploymentNamePromptActivity;
import com.mt.sensablecare.LoginActivity;
import com.mt.sensablecare.PreferenceStore;
import com.mt.sensablecare.R;
import com.mt.sensablecare.logging.EventJsonBuilder;
import com.mt.sensablecare.model.ResultMessage;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.home.help.HelpActivity;
import com.mt.sensablecare.pad.response.StationInfo;

public class AccountFragment extends BaseFragment {

    /**
     * Static, so every instance shares the value from the last newInstance call and it outlives
     * the fragment; the listeners use it as the Intent source and to finish the home screen.
     */
    private static HomeActivity homeActivity;
    private RelativeLayout changeIpLayout;
    private RelativeLayout aboutLayout;
    /**
     * Parsed in onCreateView from the stored JSON and read there for the nurse station and care
     * unit names.
     */
    private StationInfo selectedCareUnit;

    public AccountFragment() {
        // Required empty public constructor
    }

    /**
     * When the framework recreates the fragment it calls the empty constructor rather than this
     * factory, so homeActivity then keeps whatever an earlier newInstance stored.
     */
    public static AccountFragment newInstance(HomeActivity activity) {
        AccountFragment fragment = new AccountFragment();
        homeActivity = activity;
        return fragment;
    }

    private View.OnClickListener aboutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(homeActivity, AboutActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(homeActivity, HelpActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener changeCareUnitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ResultMessage rm = new ResultMessage(R.string.confirm_change_care_unit, R.string.empty_string,
                    android.R.string.cancel, R.string.apply);
            // The change itself happens only inside this listener, after the user gets through the
            // confirmation dialog.
            tracker.showConfirmAlert(rm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "User clicks change care unit button and pass confirmation dialog.")
                            .addString("accountId", BackendServiceManager.getInstance().getAccountId())
                            .toJsonString());
                    // The saved selection is reset before startActivity, which launches the next
                    // screen asynchronously, so the reset is done before that screen is created.
                    // Finishing homeActivity afterwards removes the home screen from the task so
                    // Back does not lead to it.
                    CareUnitSelectActivity.resetSelection(getContext());
                    Intent intent = new Intent();
                    intent.setClass(getContext(), CareUnitSelectActivity.class);
                    startActivity(intent);
                    homeActivity.finish();
                }
            });
        }
    };

    private View.OnClickListener changeIpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ResultMessage rm = new ResultMessage(R.string.change_ip_dialog, R.string.empty_string,
                    android.R.string.cancel, R.string.apply);
            tracker.showConfirmAlert(rm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XLog.i(EventJsonBuilder.create()
                            .addString("description", "User clicks change scstation ip button and pass confirmation dialog." +
                                    " User logged out")
                            .addString("accountId", BackendServiceManager.getInstance().getAccountId())
                            .toJsonString());
                    // Goes further than the care-unit change: besides the selection, it also
                    // clears the cached care units and the stored deployment name, then restarts
                    // at the deployment name prompt so the user starts over from there.
                    CareUnitSelectActivity.resetSelection(getContext());
                    LoginActivity.clearCachedCareUnits(getContext());
                    DeploymentNamePromptActivity.clearDeploymentName(getContext());
                    Intent intent = new Intent();
                    intent.setClass(getContext(), DeploymentNamePromptActivity.class);
                    startActivity(intent);
                    homeActivity.finish();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        TextView accountNameTextView = (TextView) view.findViewById(R.id.account_name);
        TextView nurseStationNameTextView = (TextView) view.findViewById(R.id.nurse_station_name);
        changeIpLayout = (RelativeLayout) view.findViewById(R.id.change_ip_layout);
        TextView helpTextView = (TextView) view.findViewById(R.id.help);
        TextView versionTextView = (TextView) view.findViewById(R.id.version);
        aboutLayout = (RelativeLayout) view.findViewById(R.id.about_layout);
        TextView deploymentNameTextView = (TextView) view.findViewById(R.id.deployment_name);
        TextView careUnitText = (TextView) view.findViewById(R.id.care_unit_content);
        TextView changeCareUnitButton = (TextView) view.findViewById(R.id.change_care_unit_btn);

        // Precondition: a care unit JSON must already be stored under selected_care_unit_json,
        // because Gson's fromJson returns null for a null string and the name lookups further down
        // dereference the result.
        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        String deploymentName = preferenceStore.getString("last_input_url");
        Gson g = new Gson();
        String s =  preferenceStore.getString("selected_care_unit_json");
        selectedCareUnit = g.fromJson(s, StationInfo.class);

        // If the package lookup fails, the stack trace is printed and the version view keeps its
        // layout text; the rest of the view is still set up.
        try {
            versionTextView.setText(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Listeners are attached before the texts are filled in. The IP and care unit listeners
        // only act after their confirmation dialogs.
        changeIpLayout.setOnClickListener(changeIpListener);
        helpTextView.setOnClickListener(helpClickListener);
        aboutLayout.setOnClickListener(aboutClickListener);
        changeCareUnitButton.setOnClickListener(changeCareUnitListener);

        deploymentNameTextView.setText(deploymentName);
        // The account name is the user name that the access token carries.
        accountNameTextView.setText(BackendServiceManager.getInstance().getUsername());
        nurseStationNameTextView.setText(selectedCareUnit.getNurseStationName());
        careUnitText.setText(selectedCareUnit.getScStationName());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
