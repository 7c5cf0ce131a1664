/*
 * Holds the Meta section of the configuration: deployment and region strings, each null when its
 * key is missing.
 */
package com.mt.sensablecare.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeploymentMeta {

	@Expose
	@SerializedName("Deployment")
	private String deployment;
	
	@Expose
	@SerializedName("Region")
	private String region;

	public String getDeployment() {
		return deployment;
	}

	public String getRegion() {
		return region;
	}
	
	
	
}
