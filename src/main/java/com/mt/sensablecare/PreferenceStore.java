package com.mt.sensablecare;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mt.sensablecare.pad.response.StationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings store on the default SharedPreferences. Every getter gives null for a key
 * that was never written (or was cleared by writing null), except where noted.
 */
public class PreferenceStore {

    /**
     * Role set meaning "none stored": the access-level check applies instead of the Cognito
     * group check.
     */
    public static final String DEFAULT_AUTH_ROLE_SET = "default";

    private static final String KEY_ERP_CODE = "erpCode";
    private static final String KEY_ROLE_SET = "roleSet";
    private static final String KEY_USER_POOL_ID = "userPoolId";
    private static final String KEY_CLIENT_ID = "clientId";
    private static final String KEY_REGION = "region";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_CARE_UNITS = "careUnits";
    private static final String KEY_ACCOUNT_ID = "selectedUnitId";
    private static final String KEY_FIRST_TIME_LAUNCH = "isFirstTimeLaunch";
    private static final String KEY_PRIVACY_POLICY_AGREED = "privacyPolicyAgreed_";

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        // The application context is kept, so the store does not hold on to the activity or
        // service that created it.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * A null value removes the key, so a later getString gives null.
     */
    public void putString(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    /**
     * Stored as JSON; gives null when nothing was stored under the key.
     */
    public ArrayList<String> getStringList(String key) {
        String json = getString(key);
        if (json == null) return null;
        // The TypeToken carries the String element type, which ArrayList.class alone would not.
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }

    /**
     * The beds stored for an account and station; empty when none were chosen yet.
     */
    public List<String> getSelectedBedNos(String key) {
        ArrayList<String> bedNos = getStringList(key);
        // The empty list is a new one and is not stored; adding to it saves nothing.
        return bedNos == null ? new ArrayList<String>() : bedNos;
    }

    public void putStringList(String key, ArrayList<String> list) {
        // A null list removes the key, so getStringList gives null again.
        putString(key, list == null ? null : new Gson().toJson(list));
    }

    /**
     * The station host of the selected care unit; null while no care unit is selected.
     */
    public String getBackendIp() {
        StationInfo unit = getSelectedCareUnit();
        return unit == null ? null : unit.getScStationHostname();
    }

    /**
     * The station id of the selected care unit; null while no care unit is selected.
     */
    public String getStationId() {
        StationInfo unit = getSelectedCareUnit();
        return unit == null ? null : unit.getStationId();
    }

    private StationInfo getSelectedCareUnit() {
        // With no selection stored, fromJson gets a null string and gives null, which the two
        // getters above pass on.
        return new Gson().fromJson(getString("selected_care_unit_json"), StationInfo.class);
    }

    /**
     * The account id stored with the care unit selection (SelectedCareUnit.saveSelection).
     */
    public void setAccountId(String accountId) {
        putString(KEY_ACCOUNT_ID, accountId);
    }

    public String getAccountId() {
        return getString(KEY_ACCOUNT_ID);
    }

    /**
     * True until updateLaunchState() has been called once.
     */
    public boolean isFirstTimeLaunch() {
        return prefs.getBoolean(KEY_FIRST_TIME_LAUNCH, true);
    }

    public void updateLaunchState() {
        // apply writes to disk later, but the in-memory value changes at once, so
        // isFirstTimeLaunch gives false right after this call.
        prefs.edit().putBoolean(KEY_FIRST_TIME_LAUNCH, false).apply();
    }

    public void setErpCode(String erpCode) {
        putString(KEY_ERP_CODE, erpCode);
    }

    public String getErpCode() {
        return getString(KEY_ERP_CODE);
    }

    public void setRoleSet(String roleSet) {
        putString(KEY_ROLE_SET, roleSet);
    }

    /**
     * Never null: gives DEFAULT_AUTH_ROLE_SET when no role set is stored.
     */
    public String getAuthRoleSet() {
        // setRoleSet(null) removes the key, so this falls back to DEFAULT_AUTH_ROLE_SET again.
        return prefs.getString(KEY_ROLE_SET, DEFAULT_AUTH_ROLE_SET);
    }

    /**
     * Consent is kept per account, so another account signing in on this phone is asked again.
     */
    public boolean hasAgreedPrivacyPolicy(String account) {
        // The key is the prefix plus the account, e.g. "privacyPolicyAgreed_nurse1"; a null
        // account gives "privacyPolicyAgreed_null".
        return prefs.getBoolean(KEY_PRIVACY_POLICY_AGREED + account, false);
    }

    public void setPrivacyPolicyAgreed(String account) {
        prefs.edit().putBoolean(KEY_PRIVACY_POLICY_AGREED + account, true).apply();
    }

    public void saveCognitoConfig(String userPoolId, String clientId, String region) {
        // Each value is written on its own, and a null argument removes only its own key.
        putString(KEY_USER_POOL_ID, userPoolId);
        putString(KEY_CLIENT_ID, clientId);
        putString(KEY_REGION, region);
    }

    public String getUserPoolId() {
        return getString(KEY_USER_POOL_ID);
    }

    public String getClientId() {
        return getString(KEY_CLIENT_ID);
    }

    public String getRegion() {
        return getString(KEY_REGION);
    }

    public void saveUsername(String username) {
        putString(KEY_USERNAME, username);
    }

    public String getUsername() {
        return getString(KEY_USERNAME);
    }

    public void saveCareUnits(String careUnits) {
        putString(KEY_CARE_UNITS, careUnits);
    }

    /**
     * The stored Cognito access token; null when not signed in.
     */
    public String getLoginToken() {
        return getString("access_token");
    }
}
