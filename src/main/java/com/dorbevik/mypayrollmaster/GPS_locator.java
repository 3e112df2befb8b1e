/*
 * Gets a device position by registering itself with the system location service and copying each
 * enabled provider's last known fix into latitude and longitude. Call getLocation first;
 * stopUsingGPS later unregisters the same listener.
 */
package com.dorbevik.mypayrollmaster;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GPS_locator implements LocationListener {

	private final Context context;
	private LocationManager locationManager;
	boolean canGetLocation = false;
	double latitude;
	double longitude;

	public GPS_locator(Context context) {
		this.context = context;
	}

	// Listens to the GPS and network providers that are enabled and takes their last known fix
	public Location getLocation() {
		Location location = null;
		try {
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Reset so the flag reflects only providers enabled on this call.
			canGetLocation = false;
			// Network is checked before GPS, so when both have a last fix the GPS one is returned
			// and kept.
			for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					canGetLocation = true;
					// Asks for updates with a 60000 ms minimum interval and a 10 metre minimum
					// distance.
					locationManager.requestLocationUpdates(provider, 60000, 10, this);
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) {
						location = last;
						onLocationChanged(last);
					}
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return location;
	}

	public void stopUsingGPS() {
		// Does nothing if getLocation never ran.
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
