/*
 * Startup screen that prepares storage and the tcpdump binary, then moves on to MenuTestel.
 * onCreate shows a progress dialog and, on mounted external storage, creates the data directory.
 * When tcpdump is missing it hands the copy to TcpdumpCopyThread with a LoaderHandler. Otherwise
 * it dismisses the dialog, sets the logging flags and opens the menu at once.
 */
package com.jalrolin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * Displays progress dialog and copies required binaries to appropriate folder.
 */
public class Loader extends Activity {

	private static final String appDirectory = TestelApplication.filesPath;
	final static String tcpdumpPath = appDirectory
			+ "/tcpdump";
	private TestelApplication app;
	static ProgressDialog progressDialog;
	Handler handler;

	/**
	 * Traffic logging needs root, and neighbour logging also needs busybox. Not rooted turns both
	 * off; rooted without busybox keeps traffic only.
	 */
	final void applyLoggingState() {
		// No tcpdump logging while not rooted
		if (!TestelApplication.isRooted()) {
			app.setTrafficFlag(false);
			app.setNeighbourFlag(false);
		}
		// No neighbour logging without busybox
		else if (!TestelApplication.hasBusybox()) {
			app.setTrafficFlag(true);
			app.setNeighbourFlag(false);
		}
		else {
			app.setTrafficFlag(true);
			app.setNeighbourFlag(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (TestelApplication) getApplication();

		// Show progress box
		progressDialog = new ProgressDialog(this);
		// Set message for progress box
		progressDialog.setMessage(getString(R.string.wait));
		progressDialog.show();

		// If the directory for data files doesn't exist ...
		if (!new File(TestelApplication.dataDir).exists()) {
			// The data directory is made only when external storage is mounted; mkdir's result is
			// not checked, and only a thrown exception is logged.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// create data folder
				try {
					new File(TestelApplication.dataDir)
							.mkdir();
				} catch (Exception e) {
					Log.d("TestelDroid", e.getMessage());
				}
			} else
				// A toast, as the loader goes on to the menu at once and a dialog would go with it.
				Toast.makeText(this, "Error: sdCard not found!", Toast.LENGTH_LONG).show();
		}

		// handler is assigned only on the copy path, so it stays null when tcpdump already exists.
		try {
			// If tcpdump binary doesn't exist ...
			if (!new File(tcpdumpPath).exists()) {
				// If target folder doesn't exist
				if (!new File(appDirectory).exists())
					// Create it
					new File(appDirectory).mkdir();

				// Intialize handler
				handler = new LoaderHandler(this);

				// Initialize thread
				new TcpdumpCopyThread(this).start();
			} // Everything is OK, go to the main activity
			else {
				// Dismiss progress box
				progressDialog.dismiss();
				// Apply logging state
				applyLoggingState();
				// Start activity
				startActivity(new Intent(getBaseContext(), MenuTestel.class));
				// Finish activity
				finish();
			}
		} catch (Exception e) {
			Log.e("TestelDroid", e.getMessage());
		}
	}
}
