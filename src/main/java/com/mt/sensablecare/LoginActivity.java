/*
 * Collects an account and password, signs in through the CognitoManager singleton, then fetches
 * the care units for the stored deployment and opens CareUnitSelectActivity when at least one
 * exists. attemptLogin checks both fields, then asks for privacy policy consent once per account
 * before loginWithCognito runs. On success, the sign-in listener starts a station lookup built
 * from the ERP code and deployment name that DeploymentNamePromptActivity stored. Each creation of
 * this screen clears the cached care-unit list and signs out, and a link that returns to the
 * deployment prompt is hidden while the keyboard is up.
 */
package com.mt.sensablecare;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mt.sensablecare.listener.SignInListener;
import com.mt.sensablecare.alerts.CognitoManager;
import com.mt.sensablecare.network.ApiCallback;
import com.mt.sensablecare.network.HttpRequestShooter;
import com.mt.sensablecare.logging.EnvInfo;
import com.mt.sensablecare.model.ResultMessage;
import com.mt.sensablecare.pad.response.FindStationsResp;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    // UI references.
    private EditText accountInput;
    private EditText passwordInput;
    private View loginProgressView;
    private TextView changeIpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        tracker.pause();

        changeIpView = (TextView) findViewById(R.id.change_ip);
        changeIpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is ended before returning to the prompt, which configures Cognito
                // again for whichever deployment connects next; finish removes this screen from
                // the back stack.
                CognitoManager.getInstance().signOut();

                final Intent backToDeploymentPrompt = new Intent();
                backToDeploymentPrompt.setClass(getApplicationContext(), DeploymentNamePromptActivity.class);
                startActivity(backToDeploymentPrompt);
                finish();
            }
        });

        // Runs on every creation: the cached care-unit list is emptied and any existing session is
        // signed out, so a new sign-in comes before the station lookup.
        clearCachedCareUnits(getApplicationContext());

        accountInput = (EditText) findViewById(R.id.account);
        accountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int id, KeyEvent keyEvent) {
                // Next on the account field moves focus to the password; any other action returns
                // false and gets the default handling.
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    passwordInput.requestFocus();
                    return true;
                }
                return false;
            }
        });

        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is what the Enter key produces, so both it and the Done action submit
                // the form.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button signInButton = (Button) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                attemptLogin();
            }
        });

        loginProgressView = findViewById(R.id.login_progress);
        observeKeyboardVisibility();
    }

    private void observeKeyboardVisibility() {
        final View activityRootView = findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //r will be populated with the coordinates of your view that area still visible.
                        activityRootView.getWindowVisibleDisplayFrame(r);

                        // The height of the window hidden below the visible frame. Example: a root
                        // height of 2000 with a visible bottom at 1100 gives 900, above the 300
                        // threshold, so the link hides; a bottom at 1950 gives 50 and the link
                        // shows.
                        int heightDiff = activityRootView.getRootView().getHeight() - r.bottom;

                        // if more than 15% of the screen, its probably a keyboard
                        if (heightDiff > activityRootView.getRootView().getHeight() * 0.15) {
                            setChangeIpHidden(true);
                        }
                        else {
                            setChangeIpHidden(false);
                        }
                    }
                });
    }

    /**
     * The change-IP link is hidden while the keyboard is up.
     */
    private void setChangeIpHidden(boolean hide) {
        int visibility = hide ? View.GONE : View.VISIBLE;
        changeIpView.setVisibility(visibility);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the spinner is hidden; pending sign-in or lookup callbacks are not cancelled.
        showLoginProgress(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The auth listener is held by the CognitoManager singleton, which outlives this screen,
        // so it is cleared here.
        CognitoManager.getInstance().clearAuthListener();
    }

    private void attemptLogin() {
        // Reset errors.
        accountInput.setError(null);
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        // Both fields are checked before anything else happens. The account check runs last, so
        // when both are empty both fields show errors and focus goes to the account field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.pw_can_not_be_empty));
            focusView = passwordInput;
            cancel = true;
        }

        // Check for a valid account.
        if (TextUtils.isEmpty(account)) {
            accountInput.setError(getString(R.string.account_id_can_not_be_empty));
            focusView = accountInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Consent is stored per account, so a different account on the same device is shown
            // the policy again.
            boolean hasAgreedPrivacyPolicy = (new PreferenceStore(getApplicationContext())).hasAgreedPrivacyPolicy(account);
            if (hasAgreedPrivacyPolicy) {
                showLoginProgress(true);
                loginWithCognito(account, password);
            } else {
                showPrivacyPolicy(account, password);
            }
        }
    }

    private void showPrivacyPolicy(final String account, final String password) {
        final ResultMessage privacyPolicy = new ResultMessage(
                R.string.privacy_policy_title, R.string.privacy_policy_content, R.string.disagree, R.string.agree);

        // The listener saves consent first and then signs in, so the consent stays recorded even
        // if the sign-in fails.
        tracker.showConfirmAlert(privacyPolicy, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                (new PreferenceStore(getApplicationContext())).setPrivacyPolicyAgreed(account); // save policy state first
                showLoginProgress(true);
                loginWithCognito(account, password);
            }
        });
    }

    private void loginWithCognito(final String account, String password) {
        CognitoManager.getInstance().signIn(account, password, new SignInListener() {
            @Override
            public void onNewPasswordRequired() {
                // ChangePasswordActivity opens on top of this screen, which stays underneath.
                openChangePassword();
            }

            // login succeed
            @Override
            public void onSignedIn(String userSub) {
                PreferenceStore pref = new PreferenceStore(getApplicationContext());
                // Both values were saved by DeploymentNamePromptActivity after its configuration
                // fetch succeeded.
                String erpCode = pref.getErpCode();
                String deploymentName = pref.getString("deploymentName");

                HttpRequestShooter http = new HttpRequestShooter(erpCode, deploymentName);

                Log.d("JJJJJ", "calling  findSCStationsByErpId()  *******  deploymentName=" + deploymentName);
                // The lookup uses the short-timeout API with the deployment name as its argument;
                // ApiCallback is given tracker and the application context, and only onResponse
                // and onFailure are overridden here.
                http.shortTimeoutApi.findSCStationsByErpId(deploymentName).enqueue(new ApiCallback<FindStationsResp>(tracker, getApplicationContext()) {
                    @Override
                    public void onResponse(Call<FindStationsResp> call, Response<FindStationsResp> response) {
                        // Retrofit gives a null body for a reply outside the 2xx range, so such a
                        // reply ends up in the no-care-unit branch below.
                        FindStationsResp data = response.body();
                        Gson gson = new Gson();
                        // an empty response body counts as no care unit
                        String careUnitListJson = data == null ? null : gson.toJson(data.getStations());

                        Log.d("JJJJJ", "loginWithCognito()-onResponse()" +
                                "  careUnitListJson=" + careUnitListJson);

                        // Gson turns a null stations list into the text "null", so that string
                        // and an empty list also count as no care unit.
                        if (careUnitListJson != null && !careUnitListJson.isEmpty() &&
                                !careUnitListJson.equals("null") && !careUnitListJson.equals("[]")) {
                            // The stations list is passed on only through preferences under this
                            // key, not on the intent; clearCachedCareUnits empties it the next
                            // time this screen is created.
                            new PreferenceStore(getApplicationContext())
                                    .putString("care_unit_list_json_string", careUnitListJson);

                            Intent carunitIntent = new Intent(LoginActivity.this, CareUnitSelectActivity.class);
                            startActivity(carunitIntent);
                        } else {
                            // With no station, the new session is ended, so the user stays signed
                            // out on this screen.
                            CognitoManager.getInstance().signOut();
                            showLoginProgress(false);
                            tracker.showAlert(getString(R.string.login_fail_title),
                                    "TODO: no care unit can be watching");
                        }
                    }
                    @Override
                    public void onFailure(Call<FindStationsResp> call, Throwable t) {
                        // A failed lookup also ends the session and hides the spinner.
                        showLoginProgress(false);
                        CognitoManager.getInstance().signOut();
                    }
                });
            }

            // Login Failed
            @Override
            public void onSignInFailed(String errorMsg) {
                showLoginProgress(false);
                // The fallback text, used when the error matches neither pattern below.
                String msgId = "please check network and check ID/Password";

                Log.d("JJJJJ", "loginWithCognito() - onFail()" +
                        "   errMsg=" + errorMsg);

                // Host-resolution errors get the same network-state messages as the deployment
                // prompt: Wi-Fi off, Wi-Fi on but not connected, offline, or the generic failure
                // when the device reports a connection.
                if (errorMsg.contains("Unable to execute HTTP request: Unable to resolve host") ||
                        errorMsg.contains("No address associated with hostname")) {

                    final Context ctx = getApplicationContext();

                    boolean bisWifiConnected = EnvInfo.isWifiConnected(ctx);
                    boolean bisWifiTurnedOn = EnvInfo.isWifiTurnedOn(ctx);
                    boolean bisOnline = EnvInfo.isNetworkConnected(ctx);

                    Log.d("JJJJJ", " loginWithCognito NETWORK   bisWifiConnected=" + bisWifiConnected +
                            "   bisWifiTurnedOn=" + bisWifiTurnedOn +
                            "  bisOnline=" + bisOnline);

                    msgId = getResources().getString(R.string.connection_failed);

                    if (!bisOnline && !bisWifiTurnedOn)
                    {
                        msgId = getResources().getString(R.string.connection_failed_wifi_off);
                    }

                    else if (!bisOnline && !bisWifiConnected)
                    {
                        msgId = getResources().getString(R.string.connection_failed_wifi_disconnect);
                    }

                    else if (!bisOnline)
                    {
                        msgId = getResources().getString(R.string.connection_failed_network_offline);
                    }
                }

                // This check comes last, so the wrong user or password message replaces any
                // message chosen earlier.
                if(errorMsg.contains("Status Code: 400; Error Code: NotAuthorizedException")) {
                    msgId = "Not Authorized, check your User ID and Password";
                }

                tracker.showAlert(getString(R.string.login_fail_title), msgId);
            }
        });
    }

    /**
     * Static, so other screens can reset the login state with only a context. A failure in either
     * step is printed and swallowed, and a failure in the first step skips the sign-out.
     */
    public static void clearCachedCareUnits(Context context) {
        try {
            (new PreferenceStore(context)).putString("care_unit_list_json_string", null);
            CognitoManager.getInstance().signOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openChangePassword() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    private void showLoginProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Only alpha is animated and visibility changes when the fade ends. Hiding uses GONE, so
        // the view gives up its space, and a view that is GONE when shown stays out of sight until
        // the fade finishes.
        loginProgressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loginProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
