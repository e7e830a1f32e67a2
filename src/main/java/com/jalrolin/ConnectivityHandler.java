/*
 * Handles the result message of a connectivity test. It dismisses the shared progress dialog, then
 * shows ping output or the socket result, or a warning dialog. It re-enables Start in every case.
 */
package com.jalrolin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Shows what PingThread and SocketTestThread report, and lets the test run again.
 */
final class ConnectivityHandler extends Handler {

	final Connectivity connectivity;

	ConnectivityHandler(Connectivity connectivity) {
		this.connectivity = connectivity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Connectivity.progressDialog.dismiss();
		Bundle data = msg.getData();
		// Keys are checked in order, so a bundle holding both pingOutput and socketResult shows
		// only the ping output. A bundle with none of the three keys only closes the dialog and
		// re-enables Start.
		if (data.containsKey("pingOutput")) connectivity.resultView.setText(data.getString("pingOutput"));
		else if (data.containsKey("socketResult")) connectivity.resultView.setText(data.getString("socketResult"));
		else if (data.containsKey("warning")) Connectivity.showMessageDialog(connectivity, data.getString("warning"));
		connectivity.startButton.setEnabled(true);
	}
}
