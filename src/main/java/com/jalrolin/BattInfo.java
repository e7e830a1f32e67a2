/*
 * Shows battery readings while the activity is in the foreground. A BatteryReceiver fed by
 * battery-changed broadcasts and a BattInfoRefresher posted on the handler both get this activity
 * and can reach its package-visible views. Both are attached in onResume and detached in onPause,
 * so neither runs while paused.
 */
package com.jalrolin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

/**
 * Displays battery related statistics.
 */
public class BattInfo extends Activity {

	private SharedPreferences prefs;
	private BroadcastReceiver batteryReceiver;
	private IntentFilter batteryFilter;
	Long lastUpdate;
	static int updateInterval;
	TextView levelView;
	TextView scaleView;
	TextView temperatureView;
	TextView voltageView;
	TextView currentView;
	private Button backButton;
	Handler handler = new Handler();
	private Runnable updateRunnable = new BattInfoRefresher(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Get shared preferences and read preference values
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference holds seconds as text, so the default "50" gives 50000 ms. A non-numeric
		// value throws here. The field is static, so all instances share the last value read.
		updateInterval = Integer.parseInt(prefs.getString(
				"batteryUpdateInterval", "50")) * 1000;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery);

		levelView = (TextView) this.findViewById(R.id.level);
		scaleView = (TextView) this.findViewById(R.id.scale);
		temperatureView = (TextView) this.findViewById(R.id.temperature);
		voltageView = (TextView) this.findViewById(R.id.voltage);
		currentView = (TextView) this.findViewById(R.id.current);
		backButton = (Button) this.findViewById(R.id.nback);
		backButton.setOnClickListener(new FinishClickListener(this));

		batteryReceiver = new BatteryReceiver(this);
		batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregister update receiver
		unregisterReceiver(batteryReceiver);
		handler.removeCallbacks(updateRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Register update receiver
		registerReceiver(batteryReceiver, batteryFilter);
		// Registering for this sticky battery action delivers the current state at once; the
		// refresher first runs 100 ms later.
		handler.postDelayed(updateRunnable, 100);
	}
}
