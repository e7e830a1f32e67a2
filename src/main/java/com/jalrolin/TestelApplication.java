/*
 * Holds process-wide recording state shared by the activities and ScpiService: recording and
 * capture flags, output file paths and capture metadata. It also has static helpers for dates and
 * for probing su and busybox. onCreate records the files directory and registers itself as a
 * preference listener. It then either starts ScpiService when scpiServiceEnabled is set or posts
 * its own ongoing notification under the id the service also uses. Flag accessors and the capture
 * path are synchronized on the instance, so values set together are read consistently; file paths,
 * metadata, peer id and the OML fields are accessed without the lock.
 */
package com.jalrolin;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TestelApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

	

	/**
	 * Built once at class load from the external storage root and ends with a slash.
	 */
	protected static final String dataDir = Environment.getExternalStorageDirectory() + "/TestelDroid/";
	/**
	 * Static and null until onCreate assigns the app's internal files directory.
	 */
	protected static String filesPath;

	private int peerId;

	private SharedPreferences prefs;

	private NotificationManager notificationManager;

	private boolean logging = false;
	private boolean networkRecording = false;
	private boolean gpsRecording = false;
	private boolean batteryRecording = false;
	private boolean capturing = false;
	private boolean networkDisabled = false;
	private boolean gpsDisabled = false;
	private boolean batteryDisabled = false;
	private boolean omlLogging = false;
	private boolean trafficFlag = false;
	private boolean neighbourFlag = false;
	private boolean omlEnabled = false;

	/**
	 * Paths and metadata start empty rather than null, so the ScpiService writers append an empty
	 * line until a setter runs.
	 */
	private String capturePath = "";
	private String scpiLogPath = "";

	private String fileNetworkPath = "";

	private String fileTrafficPath = "";

	private String fileGpsPath = "";

	private String fileNeighboursPath = "";

	private String fileBatteryPath = "";

	private String scenario = "";
	private String technology = "";
	private String connectionType = "";
	private String captureId = "";
	private String comments = "";

	private String networkType = "";

	protected static String formatDate(String pattern) {
		// Locale.US keeps the digits ASCII whatever the device locale. A new formatter per call
		// avoids sharing a SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	protected final String getComments() {
		return comments;
	}

	protected static boolean isRooted() {
		boolean isRooted = true;
		Process process = null;
		try {
			// exec throws when no su binary can be run, and the catch turns that into false.
			process = Runtime.getRuntime().exec("su");
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			PrintWriter out = new PrintWriter(process.getOutputStream(), true);
			out.write("id\n");
			out.write("exit\n");
			// PrintWriter autoflush only acts on println, so this explicit flush is what sends id
			// and exit to the shell.
			out.flush();
			// Waiting for exit first means id has already run and its output sits in the pipe for
			// readLine.
			process.waitFor();
			String credentials = in.readLine();
			in.close();
			out.close();
			process.destroy();
			// Only output containing uid=0(root) counts as rooted. A null first line throws
			// NullPointerException here, which also yields false.
			isRooted = credentials.contains("uid=0(root)");
		} catch (Exception e) {
			isRooted = false;
		}
		return isRooted;
	}

	protected static boolean hasBusybox() {
		boolean hasBusy = true;
		try {
			Process process = Runtime.getRuntime().exec("busybox");
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			process.waitFor();
			String firstLine = in.readLine();
			in.close();
			process.destroy();
			// Runs busybox with no arguments and checks only the first output line. A line
			// containing busybox: not found, no output at all or a failed exec all give false.
			hasBusy = !(firstLine.contains("busybox: not found"));
		} catch (Exception e) {
			hasBusy = false;
		}
		return hasBusy;
	}

	protected final String getConnectionType() {
		return connectionType;
	}

	protected final void showOngoingNotification() {
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MenuTestel.class), 0);

		// Ongoing, so the user cannot swipe it away. It uses id 333, the same id ScpiService
		// passes to startForeground.
		Notification notification =
				new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_notify_sync)
						.setContentTitle(getText(R.string.ongoing_title_text)).setWhen(System.currentTimeMillis())
						.setContentText(getText(R.string.app_name)).setTicker(getText(R.string.ongoing_ticker_text))
						.setContentIntent(contentIntent).setOngoing(true).build();

		// notificationManager is assigned only here, and cancelNotification reuses it.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// notify ongoing notification
		notificationManager.notify(333, notification);
	}

	public final void setPeerId(int peerId) {
		this.peerId = peerId;
	}

	public final void setScpiLogPath(String path) {
		scpiLogPath = path;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d("TESTEL", "onCreateTestelApplication");

		filesPath = getFilesDir().getAbsolutePath();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Only one of the two runs. The service posts its own foreground notification under the
		// same id, so this method shows the ongoing notification only when the service is not
		// started.
		if (prefs.getBoolean("scpiServiceEnabled", false)) startService(new Intent(this, ScpiService.class));
		else showOngoingNotification();

	}

	/**
	 * Registered in onCreate but empty, so preference changes update no field here.
	 */
	@Override
	public synchronized void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

	}

	public final void setOmlEnabled(boolean omlEnabled) {
		this.omlEnabled = omlEnabled;
	}

	public final boolean isOmlEnabled() {
		return omlEnabled;
	}

	/**
	 * Flag and path change together under the lock, so isCapturing and getCapturePath cannot
	 * disagree. TrafficCaptureActivity passes false with an empty path when stopping.
	 */
	public final synchronized void setCapture(boolean capturing, String capturePath) {
		this.capturePath = capturePath;
		this.capturing = capturing;
	}

	public final synchronized void setRecordings(boolean logging, boolean networkRecording, boolean gpsRecording,
			boolean batteryRecording) {
		this.logging = logging;
		this.networkRecording = networkRecording;
		this.gpsRecording = gpsRecording;
		this.batteryRecording = batteryRecording;
	}

	protected final void cancelNotification() {
		// While the service runs, id 333 belongs to its foreground notification and is left in
		// place; otherwise the ongoing notification is removed.
		if (!ScpiService.serviceRunning) notificationManager.cancel(333);
	}

	public final void setFileNetworkPath(String name) {
		fileNetworkPath = name;
	}

	public final void setOmlLogging(boolean omlLogging) {
		this.omlLogging = omlLogging;
	}

	public final void setFileTrafficPath(String name) {
		fileTrafficPath = name;
	}

	public final synchronized void setTrafficFlag(boolean active) {
		this.trafficFlag = active;
	}

	public final void setFileGpsPath(String name) {
		fileGpsPath = name;
	}

	public final synchronized void setNeighbourFlag(boolean active) {
		this.neighbourFlag = active;
	}

	public final void setFileBatteryPath(String name) {
		fileBatteryPath = name;
	}

	public final synchronized boolean isLogging() {
		return logging;
	}

	public final void setFileNeighboursPath(String name) {
		fileNeighboursPath = name;
	}

	public final synchronized boolean isNetworkRecording() {
		return networkRecording;
	}

	public final synchronized boolean isGpsRecording() {
		return gpsRecording;
	}

	protected final String getScenario() {
		return scenario;
	}

	public final void setScenario(String scenario) {
		this.scenario = scenario;
	}

	protected final String getTechnology() {
		return technology;
	}

	public final synchronized boolean isBatteryRecording() {
		return batteryRecording;
	}

	public final void setTechnology(String technology) {
		this.technology = technology;
	}

	public final synchronized boolean isCapturing() {
		return capturing;
	}

	public final synchronized boolean isNetworkDisabled() {
		return networkDisabled;
	}

	protected final String getCaptureId() {
		return captureId;
	}

	public final void setCaptureId(String captureId) {
		// An empty id stays empty; any other id gets a ten-digit yyyyMMddHH prefix, so run1
		// becomes fourteen characters. A null argument throws NullPointerException.
		if (captureId.equals("")) {
			this.captureId = captureId;
		} else {
			this.captureId = formatDate("yyyyMMddHH") + captureId;
		}
	}

	public final synchronized boolean isGpsDisabled() {
		return gpsDisabled;
	}

	public final void setComments(String comments) {
		this.comments = comments;
	}

	public final synchronized boolean isBatteryDisabled() {
		return batteryDisabled;
	}

	public final void setConnectionType(String connectionType) {
		// Maps the three display labels to two-letter codes. Matching is exact and case-sensitive,
		// so any other text, such as mobile-mobile, becomes error, and null throws
		// NullPointerException.
		if (connectionType.equals("Mobile-Mobile")) {
			this.connectionType = "mm";
		} else if (connectionType.equals("Mobile-Fixed")) {
			this.connectionType = "mf";
		} else if (connectionType.equals("Fixed-Fixed")) {
			this.connectionType = "ff";
		} else
			this.connectionType = "error";
	}

	/**
	 * All three flags are set together under the lock, so readers never see a mix of old and new
	 * values.
	 */
	public final synchronized void setDisabled(boolean networkDisabled, boolean gpsDisabled, boolean batteryDisabled) {
		this.networkDisabled = networkDisabled;
		this.gpsDisabled = gpsDisabled;
		this.batteryDisabled = batteryDisabled;
	}

	public final synchronized boolean isTrafficFlag() {
		return trafficFlag;
	}

	public final synchronized boolean isNeighbourFlag() {
		return neighbourFlag;
	}

	/**
	 * Synchronized like setCapture, whereas the per-type file path getters below are not.
	 */
	public final synchronized String getCapturePath() {
		return capturePath;
	}

	public final String getScpiLogPath() {
		return scpiLogPath;
	}

	public final String getFileNetworkPath() {
		return fileNetworkPath;
	}

	public final String getFileTrafficPath() {
		return fileTrafficPath;
	}

	public final String getFileGpsPath() {
		return fileGpsPath;
	}

	public final String getFileNeighboursPath() {
		return fileNeighboursPath;
	}

	public final boolean isOmlLogging() {
		return omlLogging;
	}

	protected final int getPeerId() {
		return peerId;
	}

}
