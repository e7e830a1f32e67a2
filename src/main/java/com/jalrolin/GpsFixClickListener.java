/*
 * On click, recentres the GPS map on the last stored location once a fix exists; otherwise a short
 * toast asks the user to wait.
 */
package com.jalrolin;

import android.view.View;
import android.widget.Toast;

final class GpsFixClickListener implements View.OnClickListener {
			
	final GPSInfo gpsInfo;
	
	GpsFixClickListener(GPSInfo gpsInfo){
		this.gpsInfo = gpsInfo;
	}
	
	@Override
	public void onClick(View v){
		
		if(gpsInfo.gpsFixed){
			
			GPSInfo.updateMap(gpsInfo, gpsInfo.lastLocation);
		} else{
		
			Toast.makeText(gpsInfo.getBaseContext(),"Please, wait for GPS fix", Toast.LENGTH_SHORT).show();
			return;
		}
	}
}
