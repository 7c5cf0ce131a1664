/*
 * Drives the screens before the home screen one at a time: deployment address, sign-in, privacy
 * consent and the new-password challenge. setUp first launches the app through LogoActivity so
 * Cognito is ready, then clears the started-activity queue. After that each test builds the screen
 * it needs. The helpers connect, openLogin and signIn type into the same fields a nurse would and
 * press the same buttons. dialogTexts reads whatever the latest dialog shows, and awaitStarted
 * picks up the screen the app moves to. The assertions read field errors, button labels, dialog
 * texts and PreferenceStore keys.
 */
package com.mt.sensablecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Deployment address, sign-in, privacy consent and the new-password challenge, against the stand-in.
 */
public class SignInTest extends OnStandIns {

    private final Context app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = new PreferenceStore(app);

    @Before
    public void setUp() throws Exception {
        // The app starts at its launcher, which readies Cognito; the screen it routes to is not used.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.mt.sensablecare");
        // setup runs the launcher through resume, and the looper idle lets the launcher's posted
        // routing run before the queue is cleared.
        Robolectric.buildActivity(LogoActivity.class, launch).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Without this, the screen the launcher routed to would be the first one
        // getNextStartedActivity or awaitStarted returns in a test.
        shadowOf((Application) app).clearNextStartedActivities();
    }

    @Test
    public void addressRulesRefuseBeforeAnyRequest() {
        Activity prompt = Robolectric.buildActivity(DeploymentNamePromptActivity.class).setup().get();
        // Each row pairs an address with the field error expected for it: empty, containing a
        // space, starting with a dot, having two dots in a row, and ending with a dot.
        String[][] cases = {
                {"", app.getString(R.string.input_not_be_empty)},
                {"ward 1.care-beta.example", app.getString(R.string.input_chars_not_allowed)},
                {".ward1.care-beta.example", app.getString(R.string.input_chars_not_valid_url)},
                {"ward1..care-beta.example", app.getString(R.string.input_chars_repeated_dot)},
                {"ward1.care-beta.example.", app.getString(R.string.input_chars_not_valid_url_end_dot)},
        };
        for (String[] c : cases) {
            EditText address = connect(prompt, c[0]);
            // The address is the assertion message, so a failure names the failing row;
            // String.valueOf turns a missing error into "null", which fails the comparison instead
            // of throwing.
            assertEquals(c[0], c[1], String.valueOf(address.getError()));
            // A request under way would have turned the button into "cancel".
            assertEquals(c[0], app.getString(R.string.connect), ((Button) prompt.findViewById(R.id.connectBtn)).getText().toString());
        }
        // After all five rows, nothing has been started and no deployment name has been saved.
        assertNull(shadowOf(prompt).getNextStartedActivity());
        assertNull(prefs.getString("deploymentName"));
    }

    @Test
    public void addressThatDoesNotAnswerShowsConnectionError() throws Exception {
        Activity prompt = Robolectric.buildActivity(DeploymentNamePromptActivity.class).setup().get();
        // StandInServer does not answer this address, so await keeps idling the main looper, up to
        // 30 seconds, until the request fails and sets the field error.
        EditText address = connect(prompt, "ward9.care-beta.example");
        StandIns.await("connection error", () -> address.getError() != null);
        assertEquals(app.getString(R.string.connection_failed), address.getError().toString());

        // With no active network and Wi-Fi off, the same address should now give the Wi-Fi-off
        // message instead of the generic connection failure.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        connect(prompt, "ward9.care-beta.example");
        StandIns.await("offline error", () -> address.getError() != null);
        assertEquals(app.getString(R.string.connection_failed_wifi_off), address.getError().toString());
        // The button reads connect again, which shows the failed request no longer counts as under
        // way.
        assertEquals(app.getString(R.string.connect), ((Button) prompt.findViewById(R.id.connectBtn)).getText().toString());
        assertNull(shadowOf(prompt).getNextStartedActivity());
    }

    @Test
    public void standInDeploymentStoresItsSettingsAndOpensLogin() throws Exception {
        // openLogin connects to DEPLOYMENT and waits for the sign-in screen, so the settings below
        // were saved before it started.
        openLogin();
        assertEquals("ward1", prefs.getString("deploymentName"));
        assertEquals("station1.care-beta.example", prefs.getErpCode());
        assertEquals("sensablecare", prefs.getAuthRoleSet());
        assertEquals("us-west-2_StandIn01", prefs.getUserPoolId());
        assertEquals("standinandroidclient01", prefs.getClientId());
        assertEquals("us-west-2", prefs.getRegion());
        // last_input_url holds the address exactly as it was typed, while deploymentName holds the
        // value the deployment answered with.
        assertEquals(StandIns.DEPLOYMENT, prefs.getString("last_input_url"));
    }

    @Test
    public void privacyConsentIsAskedOncePerAccount() throws Exception {
        Activity login = openLogin();
        signIn(login, "nurse1", "Passw0rd!");
        assertTrue(dialogTexts().contains(app.getString(R.string.privacy_policy_title)));
        // Disagreeing stops the sign-in and records nothing for nurse1, so the next attempt asks
        // again.
        StandIns.clickDialogButton(app.getString(R.string.disagree));
        assertFalse(prefs.hasAgreedPrivacyPolicy("nurse1"));

        signIn(login, "nurse1", "Passw0rd!");
        // No title check here: the consent dialog is the latest dialog again, and
        // clickDialogButton fails if it has no agree button.
        StandIns.clickDialogButton(app.getString(R.string.agree));
        StandIns.awaitStarted(CareUnitSelectActivity.class);
        String careUnits = prefs.getString("care_unit_list_json_string");
        // The care unit list is stored as JSON text, and both units are expected in it.
        assertTrue(careUnits, careUnits.contains("SC01") && careUnits.contains("SC02"));

        // Signing in again with the same account goes straight on; another account is asked.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The latest dialog is noted before signing in, so assertSame shows that nurse1's second
        // sign-in opened no new consent dialog.
        Dialog consent = ShadowDialog.getLatestDialog();
        signIn(login, "nurse1", "Passw0rd!");
        assertSame(consent, ShadowDialog.getLatestDialog());
        StandIns.awaitStarted(CareUnitSelectActivity.class);

        // Reuses the second login screen with a different account; a consent title showing proves
        // that consent is recorded per account.
        signIn(login, "nurse2", "Passw0rd!");
        assertTrue(dialogTexts().contains(app.getString(R.string.privacy_policy_title)));
    }

    @Test
    public void signInIsRefusedForEmptyFieldsAndUnknownUser() throws Exception {
        Activity login = openLogin();
        signIn(login, "", "");
        assertEquals(app.getString(R.string.account_id_can_not_be_empty),
                String.valueOf(((EditText) login.findViewById(R.id.account)).getError()));
        assertEquals(app.getString(R.string.pw_can_not_be_empty),
                String.valueOf(((EditText) login.findViewById(R.id.password)).getError()));
        // Empty fields are refused on the form itself: both fields get errors, and no consent
        // dialog has been shown yet.
        assertNull(ShadowDialog.getLatestDialog());

        signIn(login, "nobody", "Passw0rd!");
        // Even an unknown user must agree to the privacy policy before the request is sent.
        StandIns.clickDialogButton(app.getString(R.string.agree));
        StandIns.await("sign-in failure alert", () -> dialogTexts().contains(app.getString(R.string.login_fail_title)));
        // The failure message is the sign-in service's own text, shown next to the app's failure
        // title.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Not Authorized, check your User ID and Password"));
        assertNull(prefs.getString("access_token"));
        // A refused sign-in stores no token and starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newPasswordChallengeCompletesSignIn() throws Exception {
        Activity login = openLogin();
        signIn(login, "newnurse", "TempPass1!");
        StandIns.clickDialogButton(app.getString(R.string.agree));
        // awaitStarted returns the intent the app sent, so the screen is built with the extras the
        // challenge carries.
        ActivityController<ChangePasswordActivity> screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                StandIns.awaitStarted(ChangePasswordActivity.class)).setup();
        Activity change = screen.get();

        ((EditText) change.findViewById(R.id.new_password)).setText("NewPass1!");
        ((EditText) change.findViewById(R.id.confirm_password)).setText("NewPass2!");
        change.findViewById(R.id.change_password_button).performClick();
        // A mismatched confirmation is refused by the screen itself, before any request, with a
        // failure title and message.
        assertTrue(dialogTexts().contains(app.getString(R.string.change_password_fail_title)));
        assertTrue(dialogTexts().contains(app.getString(R.string.new_pw_and_confirm_pw_not_equal_msg)));

        // A new password that the sign-in service refuses spends the challenge: back to sign-in.
        ((EditText) change.findViewById(R.id.new_password)).setText("");
        ((EditText) change.findViewById(R.id.confirm_password)).setText("");
        change.findViewById(R.id.change_password_button).performClick();
        // Empty passwords pass the local equality check, so the request goes out and the sign-in
        // service's policy refusal comes back.
        StandIns.await("the refusal", () -> dialogTexts().toString().contains("Password does not conform to policy"));
        StandIns.clickDialogButton(app.getString(android.R.string.ok));
        StandIns.await("back to sign-in", change::isFinishing);
        // The finished screen is torn down so the next round works with a screen built fresh from
        // the new challenge.
        screen.pause().stop().destroy();

        // The login screen is still alive, so signing in again with the temporary password brings
        // the challenge back.
        signIn(login, "newnurse", "TempPass1!");
        screen = Robolectric.buildActivity(ChangePasswordActivity.class, StandIns.awaitStarted(ChangePasswordActivity.class)).setup();
        change = screen.get();
        ((EditText) change.findViewById(R.id.new_password)).setText("NewPass1!");
        ((EditText) change.findViewById(R.id.confirm_password)).setText("NewPass1!");
        change.findViewById(R.id.change_password_button).performClick();
        // A matching, acceptable password completes the sign-in, so the app moves on to choosing a
        // care unit and finishes the change screen.
        StandIns.awaitStarted(CareUnitSelectActivity.class);
        assertTrue(change.isFinishing());
        screen.pause().stop().destroy();
        assertTrue(prefs.getString("care_unit_list_json_string").contains("SC01"));
        // The account name is stored under the username key once the challenge is completed.
        assertEquals("newnurse", prefs.getUsername());
    }

    /** Types the address and presses connect; returns the address field. */
    private static EditText connect(Activity prompt, String address) {
        // The field is returned so callers can read its error after the click.
        EditText field = prompt.findViewById(R.id.deployNameText);
        field.setText(address);
        prompt.findViewById(R.id.connectBtn).performClick();
        return field;
    }

    /** Connects to the stand-in deployment and opens the sign-in screen it leads to. */
    private static Activity openLogin() throws Exception {
        ActivityController<DeploymentNamePromptActivity> prompt = Robolectric.buildActivity(DeploymentNamePromptActivity.class).setup();
        // DEPLOYMENT is the address StandInServer answers for, unlike the addresses used in the
        // failure tests.
        connect(prompt.get(), StandIns.DEPLOYMENT);
        Intent next = StandIns.awaitStarted(LoginActivity.class);
        // Covered by the sign-in screen, as on the phone.
        prompt.pause().stop();
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private static void signIn(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    private static List<String> dialogTexts() {
        // Throws a NullPointerException if no dialog has been shown yet, so callers use it only
        // after something opened a dialog.
        return StandIns.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
