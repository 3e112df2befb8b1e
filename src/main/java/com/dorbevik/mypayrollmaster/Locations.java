/*
 * Holds one location update as two strings, the time it was recorded and the location text, for
 * display in a list row.
 */
package com.dorbevik.mypayrollmaster;

public class Locations {

	String update_location_time;
	String location;

	public void setTime(String update_location_time) {
		this.update_location_time = update_location_time;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	public String getTime() {
		return update_location_time;
	}
	public String getLocation() {
		return location;
	}

}
