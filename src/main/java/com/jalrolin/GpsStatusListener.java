/*
 * Keeps GPSInfo's fix flag and status label in step with GPS status events. A first-fix event
 * marks the fix at once; satellite status events re-judge it from how recently GpsLocationListener
 * stored a location.
 */
package com.jalrolin;

import android.location.GpsStatus;
import android.os.SystemClock;

final class GpsStatusListener implements GpsStatus.Listener {
	
	final GPSInfo gpsInfo;
	
	GpsStatusListener(GPSInfo gpsInfo){
		this.gpsInfo = gpsInfo;
	}

	@Override
	public void onGpsStatusChanged(int event) {
			switch(event) 
		    { 
					case GpsStatus.GPS_EVENT_FIRST_FIX: 
												 
										gpsInfo.gpsFixed = true;
										gpsInfo.fixStatusView.setText("Fixed");
						 				break;
										
					case GpsStatus.GPS_EVENT_SATELLITE_STATUS: 
												 
											    // Fixed means the last location is under 1000 ms
											    // old: lastFixTime 5000 and now 5800 gives fixed,
											    // now 6200 not fixed.
											    if(gpsInfo.lastLocation != null)
											      gpsInfo.gpsFixed = (SystemClock.elapsedRealtime()
																  - gpsInfo.lastFixTime < 1000);
													
												if(gpsInfo.gpsFixed)
													gpsInfo.fixStatusView.setText("Fixed");
												else
													gpsInfo.fixStatusView.setText("Not Fixed");
												break;
			}
		    
	}
}
