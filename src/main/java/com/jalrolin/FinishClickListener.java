package com.jalrolin;

import android.view.View;

/**
 * Closes the GPSInfo activity when its button is clicked.
 */
final class FinishClickListener implements View.OnClickListener {
	
	final GPSInfo gpsInfo;
	
	FinishClickListener(GPSInfo gpsInfo){
		this.gpsInfo = gpsInfo;
	}
	
	@Override
	public void onClick(View v){
		
	    gpsInfo.finish();
	}
}
