/*
 * Exercises a signed-in session end to end: StandIns walks a nurse from the launcher to the home
 * screen, and the tests then check what the stored session does next. The first test relaunches
 * LogoActivity with the backend service hosted again, and expects a fresh request client in
 * ChannelManager. The second logs out from the account tab, then checks that the session's
 * preferences are cleared and that the station refuses the old token. The last two drive
 * BackendService on its own, through a start-only lifecycle and a bind-only lifecycle.
 */
package com.mt.sensablecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mt.sensablecare.alerts.CognitoManager;
import com.mt.sensablecare.backend.BackendServiceManager;
import com.mt.sensablecare.home.HomeActivity;
import com.mt.sensablecare.network.ChannelManager;
import com.mt.sensablecare.network.HttpRequestShooter;
import com.mt.sensablecare.service.BackendService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A signed-in session: the next launch resumes it through the backend service, and logout ends it; the
 * service ends cleanly whether it was only started or only bound.
 */
public class SessionTest extends OnStandIns {

    /**
     * PreferenceStore reads the same application's storage the app writes to, so the assertions
     * see exactly what the app saved.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = new PreferenceStore(app);

    @Test
    public void launchWithStoredSessionResumesItThroughTheService() throws Exception {
        StandIns.walkToHome("nurse1", "Passw0rd!");
        assertTrue(prefs.getString("selected_care_unit_json").contains("SC01"));
        assertEquals("station1.care-beta.example", prefs.getBackendIp());
        assertEquals("nurse1", prefs.getAccountId());
        // Kept so that the later assertNotSame can tell a client built by the relaunch from the
        // one the first walk left behind.
        HttpRequestShooter before = ChannelManager.getInstance().requestShooter;

        // Registers a new ServiceBinder for the relaunch's bind; its service stays unset until
        // startRequestedService fills it in.
        StandIns.hostBackendService();
        // Only up to onResume, which binds: the service must exist before the main looper runs.
        Robolectric.buildActivity(LogoActivity.class,
                app.getPackageManager().getLaunchIntentForPackage("com.mt.sensablecare")).create().start().resume();
        // Takes the start request LogoActivity issued, creates the service and hands its binder
        // over; if no start was requested it does nothing, and the next wait then times out after
        // 30 seconds.
        StandIns.startRequestedService();
        StandIns.awaitStarted(HomeActivity.class);
        // startMonitoring built the client for the stored station before moving on.
        assertNotSame(before, ChannelManager.getInstance().requestShooter);
        assertNotNull(ChannelManager.getInstance().requestShooter);
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToSignIn() throws Exception {
        Intent homeIntent = StandIns.walkToHome("nurse2", "Passw0rd!");
        // The token is checked before logout (0 means accepted), so the 1 afterwards shows that
        // logout ended it and that it was not refused from the start.
        String token = CognitoManager.getInstance().getAccessToken();
        assertEquals(0, errorCodeWith(token));

        // setup runs create through resume; idling the main looper for a second lets the work
        // those callbacks posted finish before the tab is clicked.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.get().findViewById(R.id.navigation_account).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<String> account = StandIns.visibleTexts(home.get().getWindow().getDecorView());
        assertTrue(account.toString(), account.containsAll(Arrays.asList("nurse2", "Ward 1 North", StandIns.DEPLOYMENT)));
        // The action button asks for confirmation in a dialog, and the apply button confirms the
        // logout.
        home.get().findViewById(R.id.action).performClick();
        StandIns.clickDialogButton(app.getString(R.string.apply));
        StandIns.awaitStarted(LoginActivity.class);

        assertTrue(home.get().isFinishing());
        assertNull(prefs.getString("access_token"));
        assertNull(prefs.getString("selected_care_unit_json"));
        assertNull(prefs.getString("care_unit_list_json_string"));
        assertNull(prefs.getAccountId());
        // logout.do ended the token at the station: it no longer opens any call.
        assertEquals(1, errorCodeWith(token));
    }

    @Test
    public void serviceStartedTwiceButNeverBoundLeavesNoReceiverWhenDestroyed() {
        Intent intent = new Intent(BackendServiceManager.backendServiceAction).setPackage(BackendServiceManager.backendPackage);
        // Two start commands with start ids 1 and 2 and no bind at all; after destroy, no receiver
        // may remain for the token-invalid action.
        Robolectric.buildService(BackendService.class, intent).create().startCommand(0, 1).startCommand(0, 2).destroy();
        assertTrue(shadowOf((Application) app).getReceiversForIntent(new Intent("mt25_login_token_invalid_action")).isEmpty());
    }

    @Test
    public void serviceBoundButNeverStartedIsDestroyed() {
        // The extras carry the station address and deployment that the app's own bind supplies.
        Intent intent = new Intent(BackendServiceManager.backendServiceAction).setPackage(BackendServiceManager.backendPackage)
                .putExtra("scStationIp", "station1.care-beta.example").putExtra("deployment_name", StandIns.DEPLOYMENT);
        // Has no assertions: the test passes when create, bind, unbind and destroy all run without
        // throwing.
        Robolectric.buildService(BackendService.class, intent).create().bind().unbind().destroy();
    }

    /** The station's error code for a call made with this token (0 = accepted, 1 = token refused). */
    private static int errorCodeWith(String token) throws Exception {
        // An empty form POST with the token as a Bearer header, sent from a new OkHttpClient so
        // that none of the app's own clients or state is involved.
        Request request = new Request.Builder()
                .url("https://station1.care-beta.example/sc/api/box/findEventTypeMapping.do")
                .header("Authorization", "Bearer " + token)
                .post(new FormBody.Builder().build())
                .build();
        // try-with-resources closes the response; a body without an errorCode field makes get
        // return null, which then throws.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject body = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return body.get("errorCode").getAsInt();
        }
    }
}
