/*
 * Receiver that copies the voltage of each battery broadcast into LogService's batteryVoltage
 * field, overwriting the previous value every time.
 */
package com.jalrolin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class LogServiceBatteryReceiver extends BroadcastReceiver {
		
		final LogService logService; 
		
		LogServiceBatteryReceiver(LogService logService){
			
			this.logService = logService;
		}
			
			public void onReceive(Context context, Intent intent) {
				
				// Stores the battery voltage extra in batteryVoltage, or -1 when the intent lacks
				// it.
				logService.batteryVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
			}
		}
