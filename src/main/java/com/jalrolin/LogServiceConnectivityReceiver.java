/*
 * Receiver that asks LogService to write its profile on every broadcast it gets, provided
 * TrafficTest finds a non-loopback IPv4 address at that moment.
 */
package com.jalrolin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	final class LogServiceConnectivityReceiver extends BroadcastReceiver {
	
		final LogService logService;
		
		LogServiceConnectivityReceiver(LogService logService){
			
			this.logService = logService;
		}
			
			public void onReceive(Context context, Intent intent) {
				
				// A profile is written only when a local IP address is available.
				if(TrafficTest.getLocalIpAddress() != null){
					
					logService.writeProfile();
				}
			}
		}
