/*
 * Holds one auditor row's time, in/out marker and location for the lists built by
 * getAuditorgridview.
 */
package com.dorbevik.mypayrollmaster;

public class Employee {

	String time_check;
	String in_out;
	String location;

	public void setTime(String time_check) {
		this.time_check = time_check;
	}
	public void setInOut(String in_out) {
		this.in_out = in_out;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	public String getTime() {
		return time_check;
	}
	public String getInOut() {
		return in_out;
	}
	public String getLocation() {
		return location;
	}

}
