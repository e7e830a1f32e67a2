/*
 * Switches the map between satellite and plain views to match the toggle's checked state on each
 * click.
 */
package com.jalrolin;

import android.view.View;

final class SatelliteToggleListener implements View.OnClickListener {
			
	final GPSInfo gpsInfo;
	
	SatelliteToggleListener(GPSInfo gpsInfo){
		this.gpsInfo = gpsInfo;
	}
	
	@Override
	public void onClick(View v){
		
		if(gpsInfo.satelliteToggle.isChecked()){
			
			gpsInfo.mapView.setSatellite(true);	
		}else{
			
			gpsInfo.mapView.setSatellite(false);
		}
	}
}
