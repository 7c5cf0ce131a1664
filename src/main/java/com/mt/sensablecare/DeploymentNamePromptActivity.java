/*
 * Asks for a deployment name, checks its format, fetches that deployment's configuration and, on
 * success, stores it and opens LoginActivity. The connect button drives the flow:
 * validateAndConnect runs the checks, chooses the beta or production endpoint from the domain
 * suffix through DomainConfig, enqueues the Retrofit call in pendingCall and turns the button into
 * a cancel button. The callback then either configures Cognito and saves the ERP code, role set
 * and typed input in PreferenceStore, or puts an error on the input and restores the button.
 * onStart wipes the stored deployment each time the screen starts.
 */
package com.mt.sensablecare;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mt.sensablecare.alerts.CognitoManager;
import com.mt.sensablecare.network.DomainConfig;
import com.mt.sensablecare.network.HttpRequestShooter;
import com.mt.sensablecare.feedback.DialogManager;
import com.mt.sensablecare.logging.EnvInfo;
import com.mt.sensablecare.config.AppConfig;

import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeploymentNamePromptActivity extends AppCompatActivity {

    // UI references.
    private EditText deploymentNameInput;
    private TextView connectResultView;
    private View progressView;
    private Button connectButton;
    /**
     * The in-flight configuration request, set in validateAndConnect and cancelled from the button
     * when its label is not the connect text; a new request replaces it rather than clearing it.
     */
    private Call<AppConfig> pendingCall;
    private DialogManager dialogManager;
    /**
     * The input with the beta or production suffix removed; it is set only when the input ends
     * with one of the two suffixes, and on success it is saved as the last typed deployment name.
     */
    private String deploymentNameOnly;
    PreferenceStore preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("sensableCare", this.getClass().getSimpleName() + " onCreate()");

        // mainProcessAlive is a static that LogoActivity sets to true in its onResume, so in a
        // fresh process where LogoActivity has not resumed it is false. In that case this screen
        // hands control to LogoActivity and finishes without building its form.
        final boolean isMainProccessKilledUnexpectedly = !LogoActivity.mainProcessAlive;
        if ( isMainProccessKilledUnexpectedly ) {

                Log.d("sensableCare", this.getClass().getSimpleName() + " isMainProccessKilledUnexpectedly = " + isMainProccessKilledUnexpectedly);
                final Intent launchIntent = new Intent(getApplicationContext(), LogoActivity.class);
                startActivity(launchIntent);

                finish();

        } else {
            // Set up the deployment name form.
            setContentView(R.layout.activity_deployment_name_prompt);
            deploymentNameInput = (EditText) findViewById(R.id.deployNameText);

            connectButton = (Button) findViewById(R.id.connectBtn);
            connectResultView = (TextView) findViewById(R.id.connectResultText);
            progressView = findViewById(R.id.progressView);
            preferences = new PreferenceStore(getApplicationContext());
            PreferenceStore pref = new PreferenceStore(getBaseContext());
            // The field is prefilled with the full input saved after the last successful connect;
            // onResume does the same again.
            final String lastInputUrl = pref.getString("last_input_url");
            Log.d("JJJJJ", "    pref.getString(SharedPreferencesUtils.LAST_UI_INPUT_URL) =  lastInputUrl =  " + lastInputUrl);
            deploymentNameInput.setText(lastInputUrl);

            dialogManager = new DialogManager(DeploymentNamePromptActivity.class, this);

            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button b = (Button) v;
                    hideKeyboard();

                    // The button doubles as connect and cancel, and its current label decides
                    // which action runs. validateAndConnect puts the connect label back on any
                    // failed check, so a rejected input leaves the button ready for another try.
                    if (b.getText().toString().equals(getResources().getString(R.string.connect))) {
                        b.setText(android.R.string.cancel);
                        validateAndConnect();
                    } else {
                        b.setText(R.string.connect);
                        showProgress(false);
                        // Cancelling a Retrofit call makes it report through onFailure, so an
                        // error message still appears on the input after a cancel.
                        if (pendingCall != null) pendingCall.cancel();
                    }
                }
            });
        }

    }

    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting exception is
            // swallowed, so the keyboard is then simply left as it is.
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // dialogManager is only created in the branch of onCreate that sets up the form; after
        // the redirect branch it is null.
        dialogManager.resume();

        PreferenceStore pref = new PreferenceStore(getBaseContext());
        final String lastInputUrl = pref.getString("last_input_url");

        Log.d("sensableCare", this.getClass().getSimpleName() + " onResume() -- lastInputUrl=" + lastInputUrl);
        // Replaces whatever was typed before the pause with the last successful input.
        deploymentNameInput.setText(lastInputUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dialogManager.pause();

        Log.d("sensableCare", this.getClass().getSimpleName() + " onPause()");
        // Only the spinner is hidden; the request is not cancelled here, so its callback can still
        // run later.
        showProgress(false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("sensableCare", this.getClass().getSimpleName() + " onStart()");
        connectButton.setText(R.string.connect);
        // Clearing on every start means the stored deployment name and ERP code are present again
        // only once another connect succeeds.
        clearDeploymentName(getApplicationContext());

    }

    public static void clearDeploymentName(Context context) {
        PreferenceStore preferences = new PreferenceStore(context);
        preferences.setErpCode(null);
        preferences.putString("deploymentName", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("sensableCare", this.getClass().getSimpleName() + " onDestroy()");
    }

    private boolean isValidCharacters(CharSequence target) {
        // Letters, digits, underscore, dot and hyphen; the star also matches an empty string,
        // which validateAndConnect rejects before this check. Example: ward-1.care-beta.example
        // passes, while ward 1 fails on the space.
        Pattern p = Pattern.compile("[a-zA-Z0-9_.-]*");

        return p.matcher(target).matches();
    }

    private boolean isNotStartingWithDot(String target) {
        return !target.startsWith(".");
    }

    private boolean isNotEndingWithDot(String target) {
        return !target.endsWith(".");
    }

    private boolean hasNoRepeatedDots(String target) {
        return !target.contains("..");
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows: empty,
     * characters, leading dot, doubled dot, trailing dot. Example: a..b. gets the doubled-dot
     * message, not the trailing-dot one. The input is trimmed first, so surrounding spaces never
     * fail the character check.
     */
    private void validateAndConnect()
    {
        String deploymentName = deploymentNameInput.getText().toString().trim();

        Log.d("JJJJJ", "validateDeploymentName    deploymentName=" + deploymentName + "|");

        if (TextUtils.isEmpty(deploymentName)) {
            deploymentNameInput.setError(getString(R.string.input_not_be_empty));
            deploymentNameInput.requestFocus();
            connectButton.setText(R.string.connect);

            return;
        }

        else if (!isValidCharacters(deploymentName)) {
            deploymentNameInput.setError(getString(R.string.input_chars_not_allowed));
            deploymentNameInput.requestFocus();
            connectButton.setText(R.string.connect);

            return;
        }

        else if (!isNotStartingWithDot(deploymentName)) {
            deploymentNameInput.setError(getString(R.string.input_chars_not_valid_url));
            deploymentNameInput.requestFocus();
            connectButton.setText(R.string.connect);

            return;
        }

        else if (!hasNoRepeatedDots(deploymentName)) {
            deploymentNameInput.setError(getString(R.string.input_chars_repeated_dot));
            deploymentNameInput.requestFocus();
            connectButton.setText(R.string.connect);

            return;
        }

        else if (!isNotEndingWithDot(deploymentName)) {
            deploymentNameInput.setError(getString(R.string.input_chars_not_valid_url_end_dot));
            deploymentNameInput.requestFocus();
            connectButton.setText(R.string.connect);

            return;
        }

        // Only these two suffixes change DomainConfig and deploymentNameOnly; any other valid name
        // leaves both as an earlier run left them. Example: ward1.care-beta.example enables the
        // flag and yields ward1.
        if (deploymentName.endsWith(".care-beta.example")) {
            DomainConfig.getInstance().setEnabled(true);
            Log.d("JJJJJ", "11111");

            // keep only the deployment name, without the domain suffix
            deploymentNameOnly = deploymentName.replace(".care-beta.example", "");
        }
        else if (deploymentName.endsWith(".care-prod.example")) {
            DomainConfig.getInstance().setEnabled(false);
            Log.d("JJJJJ", "000000");

            // keep only the deployment name, without the domain suffix
            deploymentNameOnly = deploymentName.replace(".care-prod.example", "");
        }

        Log.d("JJJJJ", "deploymentName=" + deploymentName +
                "    deploymentNameOnly="+ deploymentNameOnly);

        // The shooter receives the full input including the suffix, while the stripped form is
        // only stored. The DomainConfig flag, as set above or as left from before, picks which
        // configuration endpoint is called.
        HttpRequestShooter http = new HttpRequestShooter(deploymentName);
        if (DomainConfig.getInstance().enabled == true) {
            pendingCall = http.centralCloudService.getVarsFallback();
        } else {
            pendingCall = http.centralCloudService.getVars();
        }
        // enqueue returns at once and the callback runs later on the main thread, after the UI
        // updates at the end of this method, so the error cleared there cannot wipe one set by the
        // callback.
        pendingCall.enqueue(new Callback<AppConfig>() {
            @Override
            public void onResponse(Call<AppConfig> call, Response<AppConfig> response) {
                if (response.isSuccessful() && response.body() != null) {
                    AppConfig deploymentInfo = response.body();

                    // Cognito is set up with this deployment's user pool, client id and region
                    // before LoginActivity signs in through the same singleton.
                    CognitoManager.getInstance().configure(
                            getApplicationContext(),
                            deploymentInfo.getAuth().getCognitoUserPoolId(),
                            deploymentInfo.getAuth().getCognitoAndroidClientId(),
                            deploymentInfo.getMeta().getRegion());

                    PreferenceStore preferences = new PreferenceStore(getApplicationContext());
                    // The station hostname is stored as the ERP code; LoginActivity reads it back
                    // to build its request shooter.
                    preferences.setErpCode(deploymentInfo.getScStation().getHostname());
                    preferences.setRoleSet(deploymentInfo.getAuth().getRoleSet());

                    Log.d("JJJJJJ", " Reading from vars.json  ----deploymentInfo.getMeta().getDeployment() = " + deploymentInfo.getMeta().getDeployment());
                    Log.d("JJJJJJ", " Reading from vars.json  ---- RoleSet = " + deploymentInfo.getAuth().getRoleSet());

                    // The stored deploymentName comes from the server's meta block, not from the
                    // typed text; last_input_url keeps the typed text for prefilling. This screen
                    // is not finished, so it stays under LoginActivity.
                    preferences.putString("deploymentName", deploymentInfo.getMeta().getDeployment());
                    preferences.putString("last_input_deploy_name", deploymentNameOnly);
                    preferences.putString("last_input_url", deploymentName);

                    Log.d("JJJJJJ", " save Pref    SharedPreferencesUtils.DEPLOYMENT_NAME  = " + preferences.getString("deploymentName"));
                    Log.d("JJJJJJ", " save Pref    SharedPreferencesUtils.LAST_UI_INPUT_DEPLOYMENT_NAME  = " + deploymentNameOnly);
                    Log.d("JJJJJJ", " save Pref    SharedPreferencesUtils.LAST_UI_INPUT_URL  = " + deploymentName);

                    Intent home = new Intent();
                    home.setClass(DeploymentNamePromptActivity.this, LoginActivity.class);
                    startActivity(home);
                }
                else
                {

                    // A reply that is not successful, or that has no body, gets the generic
                    // connection message.
                    deploymentNameInput.setError(getString(R.string.connection_failed));
                    deploymentNameInput.requestFocus();

                    connectButton.setText(R.string.connect);
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(Call<AppConfig> call, Throwable t) {
                Log.d("JJJJJ", "Throwable t=" + t.getMessage());

                final Context ctx = getApplicationContext();

                boolean bisWifiConnected = EnvInfo.isWifiConnected(ctx);
                boolean bisWifiTurnedOn = EnvInfo.isWifiTurnedOn(ctx);
                boolean bisOnline = EnvInfo.isNetworkConnected(ctx);

                Log.d("JJJJJ", " NETWORK   bisWifiConnected=" + bisWifiConnected +
                        "   bisWifiTurnedOn=" + bisWifiTurnedOn +
                        "  bisOnline=" + bisOnline);

                // The most specific message wins: offline with Wi-Fi off, then offline with Wi-Fi
                // on but not connected, then offline otherwise; when the device reports being
                // online the generic message stays. Example: offline, Wi-Fi on, not connected
                // gives the disconnected message.
                String errorMessage = getResources().getString(R.string.connection_failed);

                if (!bisOnline && !bisWifiTurnedOn)
                {
                    errorMessage = getResources().getString(R.string.connection_failed_wifi_off);
                }

                else if (!bisOnline && !bisWifiConnected)
                {
                    errorMessage = getResources().getString(R.string.connection_failed_wifi_disconnect);
                }

                else if (!bisOnline)
                {
                    errorMessage = getResources().getString(R.string.connection_failed_network_offline);
                }

                deploymentNameInput.setError(errorMessage);
                deploymentNameInput.requestFocus();
                connectButton.setText(R.string.connect);

                showProgress(false);
            }
        });

        // An earlier error is cleared only after the request has been queued and the input has
        // passed every check.
        deploymentNameInput.setError(null);

        // UI feedback while firing network request
        connectButton.setText(android.R.string.cancel);
        connectResultView.setVisibility(View.GONE);
        showProgress(true);
    }

    private void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set at once and again when the fade ends; hiding uses INVISIBLE, so the
        // view keeps its layout space.
        progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }
}
