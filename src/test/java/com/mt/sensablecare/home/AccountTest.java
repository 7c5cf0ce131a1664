/*
 * Drives the home screen's account tab through StandIns, the shared helpers that sign in and move
 * between activities. Each test signs in, opens the tab with openAccountTab, taps a control,
 * confirms the dialog and then checks what the next activity gets and what was removed from
 * PreferenceStore. The care unit test also stops and hosts the backend service by hand, so its
 * steps must run in the order written.
 */
package com.mt.sensablecare.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mt.sensablecare.CareUnitSelectActivity;
import com.mt.sensablecare.DeploymentNamePromptActivity;
import com.mt.sensablecare.PreferenceStore;
import com.mt.sensablecare.OnStandIns;
import com.mt.sensablecare.R;
import com.mt.sensablecare.StandIns;
import com.mt.sensablecare.pad.response.StationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The home screen's account tab: changing care unit or deployment, and the About screen. */
public class AccountTest extends OnStandIns {

    /**
     * Reads the same preference store the app writes, so assertNull here means the key was
     * removed.
     */
    private final PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());

    @Test
    public void changeCareUnitKeepsTheSignInAndOpensHomeForTheOtherUnit() throws Exception {
        HomeActivity home = openAccountTab(StandIns.walkToHome("nurse1", "Passw0rd!"));
        home.findViewById(R.id.change_care_unit_btn).performClick();
        StandIns.clickDialogButton(home.getString(R.string.apply));
        // Blocks until the app asks to start CareUnitSelectActivity, and returns that intent so
        // the next screen can be built from it.
        Intent select = StandIns.awaitStarted(CareUnitSelectActivity.class);
        assertTrue(home.isFinishing());
        // The chosen unit is dropped, but the sign-in is kept for the next screen.
        assertNull(prefs.getString("selected_care_unit_json"));
        // Android destroys the stopped, unbound service.
        StandIns.service.onDestroy();

        // Builds the next screen from the intent the app sent, as Android would, so any extras it
        // needs are present.
        Activity careUnits = Robolectric.buildActivity(CareUnitSelectActivity.class, select).setup().get();
        ListView list = careUnits.findViewById(R.id.care_unit_list);
        // The unit list stored at sign-in is shown again; index 1 is SC02, the entry tapped below.
        assertEquals("stored list kept", 2, list.getCount());
        assertEquals("SC02", ((StationInfo) list.getItemAtPosition(1)).getStationId());
        // The service is hosted again before the tap because the tap asks for it, and
        // startRequestedService then starts what was requested.
        StandIns.hostBackendService();
        list.performItemClick(list.getChildAt(1), 1, 1);
        StandIns.startRequestedService();
        Intent next = StandIns.awaitStarted(HomeActivity.class);
        assertTrue(prefs.getString("selected_care_unit_json").contains("SC02"));

        List<String> account = StandIns.visibleTexts(openAccountTab(next).getWindow().getDecorView());
        // The message shows the whole list of texts, so a failure shows what the account tab held
        // instead.
        assertTrue(account.toString(), account.containsAll(Arrays.asList("nurse1", "Ward 1 South", "South Nurse Station")));
    }

    @Test
    public void changeDeploymentClearsCareUnitsAndDeploymentAndAsksForIt() throws Exception {
        // A second user is used here; this test changes the deployment rather than the unit.
        HomeActivity home = openAccountTab(StandIns.walkToHome("nurse2", "Passw0rd!"));
        home.findViewById(R.id.change_ip_layout).performClick();
        StandIns.clickDialogButton(home.getString(R.string.apply));
        StandIns.awaitStarted(DeploymentNamePromptActivity.class);

        assertTrue(home.isFinishing());
        assertNull(prefs.getString("selected_care_unit_json"));
        // Changing deployment removes more than changing the unit: the stored unit list and the
        // deployment name go too, so the app asks for the name again.
        assertNull(prefs.getString("care_unit_list_json_string"));
        assertNull(prefs.getString("deploymentName"));
    }

    @Test
    public void aboutShowsVersionAndTextAndOpensTheWebsite() throws Exception {
        HomeActivity home = openAccountTab(StandIns.walkToHome("nurse1", "Passw0rd!"));
        // The version shown on the tab is expected to read 1.0.
        assertEquals("1.0", ((TextView) home.findViewById(R.id.version)).getText().toString());
        home.findViewById(R.id.about_layout).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                StandIns.awaitStarted(AboutActivity.class)).setup().get();
        List<String> texts = StandIns.visibleTexts(about.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("1.0"));
        assertTrue(texts.toString(), texts.contains(
                "SensableCare shows bed-sensor alerts for the patients of your care unit."));

        websiteLink(about).performClick();
        // Without activity checks, Robolectric records the started intent even though no app could
        // handle the link.
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(about.getString(R.string.about_Official_website_url), web.getDataString());

        // With no app to open it, the tap does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        websiteLink(about).performClick();
        // Once activity checks are on, an intent with no handler is not recorded, so a null here
        // means the tap started nothing.
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    /** The home screen's account tab, reached as SessionTest does. */
    private static HomeActivity openAccountTab(Intent homeIntent) {
        // setup runs the activity through create, start and resume before the tab is tapped.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        // Idling the main looper for a second lets posted work run; the same wait after the tap
        // lets the account tab load.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.navigation_account).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return home;
    }

    private static View websiteLink(AboutActivity about) {
        ArrayList<View> found = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(found,
                about.getString(R.string.official_website), View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view that shows the website text, and throws if the About screen shows
        // none.
        return found.get(0);
    }
}
