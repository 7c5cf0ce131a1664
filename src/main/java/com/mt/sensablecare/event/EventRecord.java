/*
 * Gson model of one event message: box and patient identifiers, a time, a type and value, plus
 * optional nested sub-events.
 */
package com.mt.sensablecare.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventRecord {
	
	@Expose
	@SerializedName("BoxID")
	private String boxId;

	@Expose
	@SerializedName("PatientSN")
	private String patientSn;
	
	/**
	 * Time is kept as the raw string from the JSON; no parsing happens here.
	 */
	@Expose
	@SerializedName("Time")
	private String time;
	
	@Expose
	@SerializedName("Type")
	private String type;
	
	@Expose
	@SerializedName("Value")
	private String value;

	/**
	 * Null when the message has no SubEvents object.
	 */
	@Expose
	@SerializedName("SubEvents")
	private SubEvents subEvents;

	public String getBoxId() {
		return boxId;
	}

	public String getPatientSn() {
		return patientSn;
	}

	public String getTime() {
		return time;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public SubEvents getSubEvents() {
		return subEvents;
	}
}
