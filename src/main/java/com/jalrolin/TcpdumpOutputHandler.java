/*
 * Handler that adds msg.obj as one line to the shared packets view and scrolls down so the newest
 * line stays visible. Any object is shown through its string form.
 */
package com.jalrolin;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Appends each packet line that TcpdumpController sends to the traffic screen and scrolls to it.
 */
final class TcpdumpOutputHandler extends Handler {

	final TrafficCaptureActivity activity;

	TcpdumpOutputHandler(TrafficCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		TrafficCaptureActivity.packetsView.append(msg.obj + "\n");
		TrafficCaptureActivity.packetsScrollView.fullScroll(View.FOCUS_DOWN);
	}
}
