/*
 * Verifies that page rights come from the cognito:groups claim of the access token held by the
 * CognitoManager singleton, which PageAccess receives through getCognitoGroups.
 */
package com.mt.sensablecare.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mt.sensablecare.alerts.CognitoManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageAccessTest {

    /**
     * Builds a three-part, dot-joined token from a URL-safe unpadded Base64 header and claims plus
     * a fixed last segment, then saves it on the shared CognitoManager, so each call replaces the
     * token the previous call stored.
     */
    private static PageAccess accessFor(String claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String token = b64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        CognitoManager cognito = CognitoManager.getInstance();
        cognito.configure(RuntimeEnvironment.getApplication(), null, null, null);
        cognito.saveAccessToken(token);
        return new PageAccess(cognito.getCognitoGroups());
    }

    @Test
    public void pageRightsFollowTheCognitoGroupsOfTheAccessToken() {
        // Of the three checked rights, only patient_records is granted here; r_level_2 and
        // main_page grant none of them.
        PageAccess nurse = accessFor("{\"username\":\"n1\",\"cognito:groups\":[\"r_level_2\",\"patient_records\",\"main_page\"]}");
        assertTrue(nurse.hasPatientRecords());
        assertFalse(nurse.hasPatientMgmt());
        assertFalse(nurse.hasBedsideSettings());

        // patient_mgmt and patient_bedside_settings map onto the other two rights, one each.
        PageAccess admin = accessFor("{\"username\":\"a1\",\"cognito:groups\":[\"patient_mgmt\",\"patient_bedside_settings\"]}");
        assertTrue(admin.hasPatientMgmt());
        assertTrue(admin.hasBedsideSettings());
        assertFalse(admin.hasPatientRecords());

        // A token without groups grants nothing (and does not throw in the callers' checks).
        PageAccess none = accessFor("{\"username\":\"u1\"}");
        assertFalse(none.hasPatientRecords() || none.hasPatientMgmt() || none.hasBedsideSettings());
    }
}
