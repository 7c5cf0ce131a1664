/*
 * Holds the SCStation configuration section, carrying only the Hostname string read by Gson.
 */
package com.mt.sensablecare.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StationConfig {
	@Expose
	@SerializedName("Hostname")
	private String hostname;

	public String getHostname() {
		return hostname;
	}
}
