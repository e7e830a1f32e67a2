/*
 * Lets the user start and stop a packet capture through TcpdumpController, writing a pcap file
 * into a timestamped m_ directory under TestelApplication.dataDir. Captured packet text is shown
 * either live through realtimeHandler or on demand from the last lines of output. Capture state is
 * kept in TestelApplication via setCapture, so onStart can restore the buttons when the activity
 * returns while a capture runs. refreshHandler schedules statusRunnable while capturing. The text
 * views, scroll view, capture path and refreshHandler are static and package-visible, and onCreate
 * replaces them each time it runs.
 */
package com.jalrolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Activity to capture network traffic
 * into a pcap file
 * 
 */
public class TrafficCaptureActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Default line count for the refresh button, overwritten from the buffersize preference on
	 * each refresh.
	 */
	private static int bufferSize = 500;
	private static String captureFileName;
	static String capturePath;

	private String timestamp = "";

	/**
	 * Set by onRetainNonConfigurationInstance so onDestroy can tell a configuration change, such
	 * as rotation, from a real exit and keep the capture running.
	 */
	private boolean destroyedByConfigChange = false;

	TestelApplication app;

	private SharedPreferences prefs;

	private Button startButton;
	private Button stopButton;
	private Button backButton;
	private Button refreshButton;
	private Button flushButton;
	private Button quitButton;

	private CheckBox realtimeCheckBox;

	private static Handler realtimeHandler;

	static TextView statusView;
	static TextView packetsView;

	static ScrollView packetsScrollView;

	/**
	 * Both runnables are given this activity. statusRunnable is posted on refreshHandler while
	 * capturing and removed in stopCapture.
	 */
	private Runnable statusRunnable = new CaptureSizeUpdater(this);
	private Runnable refreshRunnable = new CaptureScrollToBottom(this);

	static Handler refreshHandler;

	private long stopCapture() {
		// The capture is killed and the shared state cleared before the size is read, so the size
		// is measured after the capture has stopped.
		TcpdumpController.killCapture();
		app.setCapture(false, "");
		File capture = new File(capturePath);
		long captureSize = capture.length();
		refreshHandler.removeCallbacks(statusRunnable);
		// A file of at most 24 bytes is deleted and 0 is returned, which the stop button turns
		// into the Empty Capture toast. Sizes below 1024 are shown in bytes, others in whole kB by
		// integer division, so 3000 bytes shows as 2kB.
		if (captureSize <= 24) {
			captureSize = 0;
			capture.delete();
			statusView.setText("Stopped. Captured 0 bytes");
		} else if (captureSize < 1024) statusView.setText("Stopped. Captured " + captureSize + " bytes");
		else statusView.setText("Stopped. Captured " + captureSize / 1024 + "kB");
		startButton.setEnabled(true);
		stopButton.setEnabled(false);
		// If the box was checked, unchecking it fires onCheckedChanged with false, which pauses
		// the packet updates.
		realtimeCheckBox.setEnabled(false);
		realtimeCheckBox.setChecked(false);
		return captureSize;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			TcpdumpController.startPacketsUpdate(realtimeHandler);
		} else {
			TcpdumpController.pausePacketsUpdate();
			// new Handler() binds to the calling thread's looper, the UI thread here.
			new Handler().postDelayed(refreshRunnable, 100);
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.nback) {
			// Sends the user to the home screen without finishing this activity, so a running
			// capture is not stopped.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}

		else if (v.getId() == R.id.displayFlush) {
			packetsView.setText("");
		}

		else if (v.getId() == R.id.startButton) {
			String sdState = Environment.getExternalStorageState();
			// Without mounted external storage, no directory or capture is created and only an
			// alert is shown.
			if (sdState.equals(Environment.MEDIA_MOUNTED)) {
				packetsView.setText("");
				// The same timestamp names both the m_ directory and the CAPTURE_Client_ file, so
				// each start gets its own folder.
				timestamp = TestelApplication.formatDate("dd.MM.yyyyHH.mm.ss");
				captureFileName = "CAPTURE_Client_" + timestamp + ".pcap";
				final File captureDir = new File(TestelApplication.dataDir + "/m_" + timestamp);
				captureDir.mkdir();
				// capturePath is set before the capture starts and before setCapture, because
				// stopCapture reads it here and onStart restores it from the application.
				capturePath = captureDir + "/" + captureFileName;
				TcpdumpController.startCapture(capturePath, this);
				startButton.setEnabled(false);
				stopButton.setEnabled(true);
				statusView.setText("Capturing...");
				realtimeCheckBox.setEnabled(true);
				app.setCapture(true, capturePath);
				refreshHandler.postDelayed(statusRunnable, 2000);
			} else {
				new AlertDialog.Builder(this).setMessage("Error: sdCard not found!").setPositiveButton("OK", null)
						.show();
			}

		}

		else if (v.getId() == R.id.quitButton) {
			// While logging is active, the capture is left running on quit.
			if (app.isCapturing() && !app.isLogging()) {
				stopCapture();
			}
			finish();
		}

		else if (v.getId() == R.id.stopButton) {
			long captured = stopCapture();
			if (captured != 0) Toast.makeText(this, "Capture saved to " + captureFileName, Toast.LENGTH_SHORT).show();
			else Toast.makeText(this, "Empty Capture", Toast.LENGTH_SHORT).show();
		}

		else if (v.getId() == R.id.trafficRefresh) {
			packetsView.setText("");
			// parseInt throws NumberFormatException if the buffersize preference holds non-numeric
			// text.
			bufferSize = Integer.parseInt(prefs.getString("buffersize", "500"));
			Process process = TcpdumpController.readLastLines(bufferSize);
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				// ready() ends the loop as soon as no buffered data is available. Only output the
				// process has already produced is shown, and later lines are dropped when it is
				// destroyed.
				while (in.ready())
					packetsView.append(in.readLine() + "\n");
			} catch (IOException e) {
				Log.d("TESTEL", e.getMessage());
			}
			process.destroy();
			new Handler().postDelayed(refreshRunnable, 100);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		app = (TestelApplication) getApplication();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);

		refreshHandler = new Handler();

		realtimeHandler = new TcpdumpOutputHandler(this);

		Log.d("TestelDroid", "Created");

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.traffic);

		// findViewById only works after setContentView, so the views are looked up here.
		startButton = (Button) findViewById(R.id.startButton);
		stopButton = (Button) findViewById(R.id.stopButton);
		backButton = (Button) findViewById(R.id.nback);
		refreshButton = (Button) findViewById(R.id.trafficRefresh);
		flushButton = (Button) findViewById(R.id.displayFlush);
		quitButton = (Button) findViewById(R.id.quitButton);

		statusView = (TextView) findViewById(R.id.capturingStatus);
		packetsView = (TextView) findViewById(R.id.capturedPackets);
		packetsScrollView = (ScrollView) findViewById(R.id.capturedPacketsSV);

		realtimeCheckBox = (CheckBox) findViewById(R.id.rtCheckBox);

		startButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);
		// Stop starts disabled; onStart then sets both buttons from the application's capture
		// state.
		stopButton.setEnabled(false);
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		flushButton.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		realtimeCheckBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A capture is killed only when logging is off and the destroy is not a configuration
		// change. Otherwise it keeps running and isCapturing stays true for the next instance.
		if (app.isCapturing() && !app.isLogging()) {
			if (!destroyedByConfigChange) {
				TcpdumpController.killCapture();
				app.setCapture(false, "");
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The framework calls this before destroying for a configuration change, so the flag is
		// already set when onDestroy runs.
		destroyedByConfigChange = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public synchronized void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

	}

	@Override
	public void onStart() {
		super.onStart();

		if (app.isCapturing()) {
			// The path is reloaded from the application so stopCapture sizes and deletes the file
			// of the capture that is actually running.
			capturePath = app.getCapturePath();
			startButton.setEnabled(false);
			stopButton.setEnabled(true);
			realtimeCheckBox.setChecked(false);
			statusView.setText("Capturing...");
			refreshHandler.postDelayed(statusRunnable, 2000);
		} else {
			startButton.setEnabled(true);
			stopButton.setEnabled(false);
			realtimeCheckBox.setEnabled(false);
			realtimeCheckBox.setChecked(false);
			statusView.setText("");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Live packet updates stop whenever the activity is no longer visible. onStart unchecks
		// the box, so it must be ticked again to resume.
		TcpdumpController.stopPacketsUpdate();
	}
}
