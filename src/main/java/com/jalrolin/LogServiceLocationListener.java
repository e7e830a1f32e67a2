/*
 * Location listener for the logging service: every location update goes to
 * LogService.writeLocation, while provider enable, disable and status callbacks are ignored.
 */
package com.jalrolin;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LogServiceLocationListener implements LocationListener {
	
		final LogService logService;
		
		LogServiceLocationListener(LogService logService) {
			
			this.logService = logService;
		}
		
	@Override
	public void onLocationChanged(Location location) {
		
		LogService.writeLocation(logService, location);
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
