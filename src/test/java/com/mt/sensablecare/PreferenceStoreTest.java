package com.mt.sensablecare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.mt.sensablecare.alerts.SelectedCareUnit;
import com.mt.sensablecare.pad.response.StationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void absentKeyIsNullAndWritingNullClearsIt() {
        PreferenceStore store = new PreferenceStore(context);
        assertNull(store.getString("deploymentName"));
        store.putString("deploymentName", "ward7");
        assertEquals("ward7", new PreferenceStore(context).getString("deploymentName"));
        store.putString("deploymentName", null);
        assertNull(new PreferenceStore(context).getString("deploymentName"));
        // Callers compare the role set with equals and no null check.
        assertEquals(PreferenceStore.DEFAULT_AUTH_ROLE_SET, store.getAuthRoleSet());
    }

    @Test
    public void privacyConsentIsKeptPerAccount() {
        PreferenceStore store = new PreferenceStore(context);
        assertFalse(store.hasAgreedPrivacyPolicy("nurse1"));
        store.setPrivacyPolicyAgreed("nurse1");
        assertTrue(new PreferenceStore(context).hasAgreedPrivacyPolicy("nurse1"));
        assertFalse(new PreferenceStore(context).hasAgreedPrivacyPolicy("nurse2"));
    }

    @Test
    public void careUnitSelectionIsReadBackUntilCleared() {
        PreferenceStore store = new PreferenceStore(context);
        assertNull(store.getBackendIp());
        StationInfo unit = new Gson().fromJson("{\"scStationId\":\"st9\",\"nurseStationName\":\"N\","
                + "\"scStationName\":\"S\",\"scstationhostname\":\"10.0.0.5\",\"erpid\":\"ward7\"}", StationInfo.class);

        SelectedCareUnit.saveSelection(context, "acc42", "token", unit);
        store = new PreferenceStore(context);
        assertEquals("10.0.0.5", store.getBackendIp());
        assertEquals("st9", store.getStationId());
        assertEquals("acc42", store.getAccountId());
        assertEquals("token", store.getLoginToken());

        SelectedCareUnit.clearSelection(context);
        store = new PreferenceStore(context);
        assertNull(store.getBackendIp());
        assertNull(store.getAccountId());
        assertNull(store.getLoginToken());
    }
}
