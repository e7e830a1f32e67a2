/*
 * Runnable on TrafficCaptureActivity's refresh handler that reads the capture file's length and
 * shows it, then reposts itself. It repeats until it is removed from that handler.
 */
package com.jalrolin;

import java.io.File;

/**
 * Shows the running capture's file size every 2 s.
 */
final class CaptureSizeUpdater implements Runnable {

	final TrafficCaptureActivity activity;

	CaptureSizeUpdater(TrafficCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		long size = new File(TrafficCaptureActivity.capturePath).length();
		// Sizes under 1024 show in bytes and larger ones in whole kB by integer division, so 1536
		// bytes shows as 1kB. A missing file reads as length 0.
		if (size < 1024) TrafficCaptureActivity.statusView.setText("Capturing... " + size + " bytes");
		else TrafficCaptureActivity.statusView.setText("Capturing... " + size / 1024 + "kB");
		TrafficCaptureActivity.refreshHandler.postDelayed(this, 2000);
	}
}
