/*
 * Runnable that scrolls the traffic screen's shared packet scroll view down to its last line when
 * it is posted.
 */
package com.jalrolin;

import android.view.View;

/**
 * Scrolls the packet lines to the bottom.
 */
final class CaptureScrollToBottom implements Runnable {

	final TrafficCaptureActivity activity;

	CaptureScrollToBottom(TrafficCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		TrafficCaptureActivity.packetsScrollView.fullScroll(View.FOCUS_DOWN);
	}
}
