/*
 * Copies four extras of each battery broadcast into BattInfo's text views. A missing level, scale
 * or voltage shows as -1, and a missing temperature shows as 0.0.
 */
package com.jalrolin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Shows level, scale, temperature and voltage from each battery broadcast.
 */
final class BatteryReceiver extends BroadcastReceiver {

	final BattInfo battInfo;

	BatteryReceiver(BattInfo battInfo) {
		this.battInfo = battInfo;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		battInfo.levelView.setText(String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)));
		battInfo.scaleView.setText(String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)));
		// The temperature extra is in tenths of a degree.
		battInfo.temperatureView.setText(String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0));
		// Voltage is shown as the extra's raw integer, with no unit conversion.
		battInfo.voltageView.setText(String.valueOf(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)));
	}
}
