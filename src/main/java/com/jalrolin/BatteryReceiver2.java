package com.jalrolin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryReceiver2 extends BroadcastReceiver {
		
		final LogService logService; 
		
		BatteryReceiver2(LogService logService){
			
			this.logService = logService;
		}
			
			public void onReceive(Context context, Intent intent) {
				
				// Stores the battery voltage extra in batteryFactor, or -1 when the intent lacks
				// it.
				logService.batteryFactor = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
			}
		}
