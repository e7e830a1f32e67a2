/*
 * Switches the device into airplane mode when started, but only if it is off. It registers an
 * AirplaneModeReceiver for service-state broadcasts, writes the setting, then broadcasts the
 * change. If any step throws, it shows a toast and logs a warning.
 */
package com.jalrolin;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class AirplaneModeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			// A missing setting reads as 0, so it counts as off and the switch is made.
			if (Settings.System.getInt(this.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 0) {
				IntentFilter intentFilter = new IntentFilter("android.intent.action.SERVICE_STATE");
				this.registerReceiver(new AirplaneModeReceiver(this), intentFilter);

				Settings.System.putInt(this.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
				Intent airplaneIntent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				airplaneIntent.putExtra("state", true);
				sendBroadcast(airplaneIntent);
			}
		} catch (Exception e) {
			// Starting with Android 4.3 this may require "Jelly Bean 4.x
			// Airplane Mode Helper"
			Toast.makeText(this, R.string.airplane_mode_error, Toast.LENGTH_LONG).show();
			Log.w("TestelDroid",
					"Airplane mode couldn't be set. On Android 4.3+, consider installing \"Jelly Bean 4.x Airplane Mode Helper\".",
					e);
		}

		// The work finishes in this one call, so the system does not restart the service after its
		// process is killed.
		return START_NOT_STICKY;
	}
}
