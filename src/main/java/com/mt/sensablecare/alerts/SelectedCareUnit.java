/*
 * Holds one login's chosen nurse station together with its token, user and station details. Two
 * static helpers write that selection to PreferenceStore, with the station info serialised as JSON
 * by Gson, or clear the same values.
 */
package com.mt.sensablecare.alerts;

import android.content.Context;

import com.google.gson.Gson;
import com.mt.sensablecare.PreferenceStore;
import com.mt.sensablecare.pad.response.StationInfo;

public class SelectedCareUnit {

	public String accessToken;
	public String stationId;
	public String nurseStationName;
	public String username;
	public String accountId;
	public StationInfo careUnit;
	
	public SelectedCareUnit(String accessToken, String stationId, String nurseStationName, String username, String accountId, StationInfo careUnit) {
		this.accessToken = accessToken;
		this.stationId = stationId;
		this.nurseStationName = nurseStationName;
		this.username = username;
		this.accountId = accountId;
		this.careUnit = careUnit;
	}

	/**
	 * Writes the account id, the token under "access_token" and the unit JSON under
	 * "selected_care_unit_json"; the username and station name are not stored.
	 */
	public static void saveSelection(Context appContext, String accountId, String accessToken, StationInfo unit) {
		PreferenceStore pref = new PreferenceStore(appContext);
		pref.setAccountId(accountId);
		pref.putString("access_token", accessToken);
		pref.putString("selected_care_unit_json", new Gson().toJson(unit));
	}

	/**
	 * Writes null to each of the three values that saveSelection sets.
	 */
	public static void clearSelection(Context appContext) {
		PreferenceStore pref = new PreferenceStore(appContext);
		pref.setAccountId(null);
		pref.putString("access_token", null);
		pref.putString("selected_care_unit_json", null);
	}
}
