/*
 * Runnable on BattInfo's handler that shows the battery current, or the unavailable text when no
 * current file exists, then schedules itself again.
 */
package com.jalrolin;

/**
 * Shows the battery current and reposts itself every BattInfo.updateInterval.
 */
final class BattInfoRefresher implements Runnable {

	final BattInfo battInfo;

	BattInfoRefresher(BattInfo battInfo) {
		this.battInfo = battInfo;
	}

	@Override
	public void run() {
		// findBatteryFile runs first on every pass because readValue reads whichever file it last
		// stored.
		if (Storage.findBatteryFile() != null) battInfo.currentView.setText(String.valueOf(Storage.readValue(false)));
		else battInfo.currentView.setText(R.string.unavailable);
		battInfo.handler.postDelayed(this, BattInfo.updateInterval);
	}
}
