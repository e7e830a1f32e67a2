/*
 * Finishes a network restart begun by AirplaneModeService. On each broadcast it reads the airplane
 * setting, and once that reads 1 it writes 0, announces the change with state false, unregisters
 * itself and stops the service.
 */
package com.jalrolin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Second half of the network restart: once the service state reports airplane mode on, switches
 * it back off and stops AirplaneModeService.
 */
@SuppressWarnings("deprecation")
final class AirplaneModeReceiver extends BroadcastReceiver {

	final AirplaneModeService service;

	AirplaneModeReceiver(AirplaneModeService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive while the setting is still 0 are ignored, so the receiver stays
		// registered until airplane mode has really turned on.
		if (Settings.System.getInt(service.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1) {
			Settings.System.putInt(service.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
			Intent airplaneIntent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			airplaneIntent.putExtra("state", false);
			service.sendBroadcast(airplaneIntent);
			service.unregisterReceiver(this);
			service.stopSelf();
		}
	}
}
