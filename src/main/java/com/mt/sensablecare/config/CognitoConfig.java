/*
 * Holds the Auth section of the configuration, deserialized by Gson from the RoleSet,
 * CognitoUserPoolId and CognitoAndroidClientId keys.
 */
package com.mt.sensablecare.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CognitoConfig {

	/**
	 * Gson fills fields by reflection, so no setters are needed; a key absent from the JSON leaves
	 * its field null.
	 */
	@Expose
	@SerializedName("RoleSet")
	private String roleSet;
	
	@Expose
	@SerializedName("CognitoUserPoolId")
	private String cognitoUserPoolId;

	@Expose
	@SerializedName("CognitoAndroidClientId")
	private String cognitoAndroidClientId;
	
	public String getRoleSet() {
		return roleSet;
	}

	public String getCognitoUserPoolId() {
		return cognitoUserPoolId;
	}

	public String getCognitoAndroidClientId() {
		return cognitoAndroidClientId;
	}
	
	
	
}
