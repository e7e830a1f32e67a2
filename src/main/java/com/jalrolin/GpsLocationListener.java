/*
 * Receives GPS location updates for GPSInfo: each update stores its boot-relative time and the
 * location, then refreshes the displayed values.
 */
package com.jalrolin;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

final class GpsLocationListener implements LocationListener {
			
	final GPSInfo gpsInfo;
			
	GpsLocationListener(GPSInfo gpsInfo){
		this.gpsInfo = gpsInfo;
	}

	@Override
	public void onLocationChanged(Location location) {
			
		// elapsedRealtime is used because GpsStatusListener compares against this same clock to
		// judge whether the fix is still fresh.
		gpsInfo.lastFixTime = SystemClock.elapsedRealtime();
	    gpsInfo.lastLocation = location;
	    gpsInfo.updateLocationDisplay(location);	
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
}
