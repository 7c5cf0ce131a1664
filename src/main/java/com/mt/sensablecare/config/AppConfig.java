/*
 * Root of the app configuration read by Gson: the Meta, SCStation and Auth JSON objects map onto
 * three nested config classes, exposed through read-only getters.
 */
package com.mt.sensablecare.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppConfig {
	
	@Expose
	@SerializedName("Meta")
	private DeploymentMeta meta;

	@Expose
	@SerializedName("SCStation")
	private StationConfig scStation;

	@Expose
	@SerializedName("Auth")
	private CognitoConfig auth;
	
	public DeploymentMeta getMeta() {
		return meta;
	}

	public StationConfig getScStation() {
		return scStation;
	}

	public CognitoConfig getAuth() {
		return auth;
	}
	
}
