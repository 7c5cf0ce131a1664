package com.mt.sensablecare.patient;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.auth0.android.jwt.JWT;
import com.mt.sensablecare.LoginActivity;
import com.mt.sensablecare.OnStandIns;
import com.mt.sensablecare.PreferenceStore;
import com.mt.sensablecare.R;
import com.mt.sensablecare.StandIns;
import com.mt.sensablecare.home.HomeActivity;
import com.mt.sensablecare.stubs.StandInServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Access tokens that run out while the nurse works: the station answers errorCode 1, the app refreshes the
 * token with the sign-in service and repeats the request, or signs the nurse out when the refresh is refused.
 */
public class TokenRefreshTest extends OnStandIns {

    /** Seconds a token lives here; the Cognito SDK renews a token with less than 5 minutes left. */
    private static final int LIFETIME = 15;

    @BeforeClass
    public static void shortLivedTokens() throws Exception {
        StandIns.stopServer();
        Path data = Paths.get("target/short-token-data.json");
        // The replace needs the exact text with one space before 3600. If that text does not
        // match, tokens keep the longer lifetime.
        Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8)
                .replace("\"tokenLifetimeSeconds\": 3600", "\"tokenLifetimeSeconds\": " + LIFETIME).getBytes(StandardCharsets.UTF_8));
        StandIns.server = StandInServer.start(data);
    }

    private static String accessToken() {
        return new PreferenceStore(RuntimeEnvironment.getApplication()).getString("access_token");
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRepeated() throws Exception {
        HomeActivity home = PatientScreenTest.homeWatching("nurse1", "101A").get();
        String expired = accessToken();
        // Sleeps until one second past the token's expiry, or not at all when it has already
        // expired.
        Thread.sleep(Math.max(0, new JWT(expired).getExpiresAt().getTime() + 1000 - System.currentTimeMillis()));

        PatientHomeFragment readings = (PatientHomeFragment) PatientScreenTest.openCard(home, "101A")
                .getSupportFragmentManager().findFragmentByTag("PatientHome");
        StandIns.await("the readings after the refresh", () -> PatientScreenTest.latestMinute(readings.minuteValues) >= 0);
        // A stored token that differs from the expired one shows the refresh took place.
        assertNotEquals(expired, accessToken());
    }

    @Test
    public void refreshRefusedBySignInServiceSignsTheNurseOut() throws Exception {
        PatientScreenTest.homeWatching("nurse1", "101A");
        Context app = RuntimeEnvironment.getApplication();
        // Drains the service stops left by the walk to home. The await below then sees only the
        // stop caused by signing out.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
            // the stops of the walk to home
        }
        // A new sign-in service knows none of the tokens the app holds.
        StandIns.stopServer();
        StandIns.startServer();

        StandIns.await("the signed-out dialog", () -> StandIns.shownText(app.getString(R.string.login_token_invalid_title)));
        // Signing out stops the backend service.
        StandIns.await("the backend service stopped", () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null);
        StandIns.clickDialogButton(app.getString(android.R.string.ok));
        StandIns.awaitStarted(LoginActivity.class);
    }
}
