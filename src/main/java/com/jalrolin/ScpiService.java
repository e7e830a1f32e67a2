/*
 * Runs the SCPI server thread as a sticky foreground service and lets it read settings and
 * recorded data as line-oriented text. onCreate loads the default shared preferences, keeps one
 * editor and builds the server thread around a ScpiServerRunnable given this service.
 * onStartCommand starts that thread once and sets the static serviceRunning flag, which onDestroy
 * clears. Write methods append a value or file record to a caller-supplied writer and flush it,
 * reading either preference keys or TestelApplication getters. Set methods store the same keys,
 * and the file writers share writeFileContents with a placeholder record for missing files.
 */
package com.jalrolin;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Foreground service that runs the SCPI server thread
 * and gives it access to settings and recorded files.
 */
public class ScpiService extends Service {

	private SharedPreferences prefs;
	/**
	 * prefsEditor is created once in onCreate and reused by every set method, each of which puts
	 * one key and calls apply. apply updates the in-memory values at once, so a following write
	 * method reads the new value.
	 */
	private SharedPreferences.Editor prefsEditor;

	ServerSocket serverSocket;
	Thread serverThread;
	/**
	 * Static so TestelApplication.cancelNotification can read it without a service reference; it
	 * is true from the thread start in onStartCommand until onDestroy.
	 */
	static boolean serviceRunning;

	/**
	 * Writes the path length, the path and the file size,
	 * followed by every line of the file.
	 * 
	 * @param filePath
	 * @param bw
	 * @throws IOException
	 */
	private static void writeFileContents(String filePath, BufferedWriter bw) throws IOException {
		File file = new File(filePath);
		// The stream is opened before anything is written, so a missing file throws
		// FileNotFoundException with the writer untouched. That lets callers emit their own
		// placeholder record instead of a half-written header.
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		try {
			// The first line is read before the header is appended, so a read failure here also
			// leaves the output empty.
			String line = br.readLine();
			// The header is path length, path and file size in bytes, each followed by a comma.
			// For /x/a.txt of 120 bytes it is "8,/x/a.txt,120," and the first line follows
			// directly after the last comma. An empty file yields only the header, with no
			// newline.
			bw.append(filePath.length() + "," + filePath + "," + file.length() + ",");
			while (line != null) {
				bw.append(line);
				bw.newLine();
				line = br.readLine();
			}
			bw.flush();
		} finally {
			// Closed in finally so the file handle is released even when appending to bw fails.
			br.close();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		// The thread is created but not started here; onStartCommand starts it.
		serverThread = new Thread(new ScpiServerRunnable(this));
	}

	@Override
	public void onDestroy() {
		serverThread.interrupt();
		serviceRunning = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands while the thread is alive skip both the notification and the
		// start, so only one server thread runs at a time.
		if (!serverThread.isAlive()) {
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MenuTestel.class), 0);

			Notification serviceNotification =
					new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_notify_sync)
							.setContentTitle(getText(R.string.scpi_service_ticker_text)).setWhen(System.currentTimeMillis())
							.setContentText(getText(R.string.app_name)).setTicker(getText(R.string.scpi_service_ticker_text))
							.setContentIntent(contentIntent).build();

			// Id 333 is also the id TestelApplication uses for its ongoing notification.
			// cancelNotification there therefore leaves it in place while serviceRunning is true.
			startForeground(333, serviceNotification);

			serverThread.start();
			serviceRunning = true;
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and this method again with a fresh thread.
		return START_STICKY;
	}

	/**
	 * Writes the stored value, or an empty line when the key is unset. The other preference
	 * writers follow the same append, newline, flush pattern.
	 */
	public final void writeOmlServer(BufferedWriter output) throws IOException {
		output.append(prefs.getString("omlServer", ""));
		output.newLine();
		output.flush();
	}

	public final void writeOmlDomain(BufferedWriter output) throws IOException {
		output.append(prefs.getString("omlDomain", ""));
		output.newLine();
		output.flush();
	}

	public final void writeOmlId(BufferedWriter output) throws IOException {
		output.append(prefs.getString("omlId", ""));
		output.newLine();
		output.flush();
	}

	public final void writeOmlEnabled(BufferedWriter output) throws IOException {
		// Booleans go out as the text true or false, with false when the key is unset.
		output.append(Boolean.toString(prefs.getBoolean("omlEnabled", false)));
		output.newLine();
		output.flush();
		
	}

	public final void writeLogTraffic(BufferedWriter output) throws IOException {
		output.append(Boolean.toString(prefs.getBoolean("logTraffic", false)));
		output.newLine();
		output.flush();		
	}

	public final void writeLogGps(BufferedWriter output) throws IOException {
		output.append(Boolean.toString(prefs.getBoolean("logGPS", false)));
		output.newLine();
		output.flush();	
		
	}

	public final void writeLogNeighbours(BufferedWriter output) throws IOException {
		output.append(Boolean.toString(prefs.getBoolean("logNeighbours", false)));
		output.newLine();
		output.flush();	
		
	}

	public final void writeLogNetwork(BufferedWriter output) throws IOException {
		output.append(Boolean.toString(prefs.getBoolean("logNetwork", false)));
		output.newLine();
		output.flush();
		
	}

	public final void setLogTraffic(boolean b) {
		prefsEditor.putBoolean("logTraffic", b);
		prefsEditor.apply();
		
	}

	public final void setLogGps(boolean b) {
		// The key is logGPS, matching writeLogGps; these two must stay spelled alike or the write
		// method reports the default.
		prefsEditor.putBoolean("logGPS", b);
		prefsEditor.apply();
		
	}

	

	public final void setLogNeighbours(boolean b) {
		prefsEditor.putBoolean("logNeighbours", b);
		prefsEditor.apply();
		
	}

	public final void setOmlServer(String serverName) {
		prefsEditor.putString("omlServer", serverName);
		prefsEditor.apply();
		
	}

	public final void setOmlDomain(String domain) {
		prefsEditor.putString("omlDomain", domain);
		prefsEditor.apply();
		
	}

	public final void setOmlId(String id) {
		prefsEditor.putString("omlId", id);
		prefsEditor.apply();
		
	}

	public final void setOmlEnabled(boolean b) {
		prefsEditor.putBoolean("omlEnabled", b);
		prefsEditor.apply();
		
	}

	public final void writeComments(BufferedWriter output) throws IOException {
		// Session metadata comes from the application object, not from preferences, so it is
		// whatever the activities last set there.
		output.append(((TestelApplication) getApplication()).getComments());
		output.newLine();
		output.flush();
		
	}

	public final void writeCaptureId(BufferedWriter output) throws IOException {
		output.append(((TestelApplication) getApplication()).getCaptureId());
		output.newLine();
		output.flush();		
	}

	public final void writeConnectionType(BufferedWriter output) throws IOException {
		output.append(((TestelApplication) getApplication()).getConnectionType());
		output.newLine();
		output.flush();
		
	}

	public final void writeTechnology(BufferedWriter output) throws IOException {
				
		output.append(((TestelApplication) getApplication()).getTechnology());
		output.newLine();
		output.flush();
		
	}

	public final void writeScenario(BufferedWriter output) throws IOException {
		output.append(((TestelApplication) getApplication()).getScenario());
		output.newLine();
		output.flush();		
	}

	public final void writeCapture(BufferedWriter output) throws IOException {
		try {
			// When the file is absent, the record "0,,0," stands in, followed by a newline: zero
			// length, empty path, zero size.
			writeFileContents(((TestelApplication) getApplication()).getCapturePath(), output);
		} catch (FileNotFoundException e) {
			output.append("0,,0,");
			output.newLine();
			output.flush();
		}
	}

	public final void setLogNetwork(boolean b) {
		prefsEditor.putBoolean("logNetwork", b);
		prefsEditor.apply();
		
	}

	public final void writeNeighboursFile(BufferedWriter output) throws IOException {
		try {
			writeFileContents(((TestelApplication) getApplication()).getFileNeighboursPath(), output);
		} catch (FileNotFoundException e) {
			output.append("0,,0,");
			output.newLine();
			output.flush();
		}
	}

	public final void writeGpsFile(BufferedWriter output) throws IOException {
		try {
			writeFileContents(((TestelApplication) getApplication()).getFileGpsPath(), output);
		} catch (FileNotFoundException e) {
			output.append("0,,0,");
			output.newLine();
			output.flush();
		}
	}

	public final void writeTrafficFile(BufferedWriter output) throws IOException {
		try {
			writeFileContents(((TestelApplication) getApplication()).getFileTrafficPath(), output);
		} catch (FileNotFoundException e) {
			output.append("0,,0,");
			output.newLine();
			output.flush();
		}
	}

	// Write Network Measurement
	public final void writeNetworkFile(BufferedWriter output) throws IOException {
		try {
			writeFileContents(((TestelApplication) getApplication()).getFileNetworkPath(), output);
		} catch (FileNotFoundException e) {
			output.append("0,,0,");
			output.newLine();
			output.flush();
		}
	}

	public final void writeScpiLog(BufferedWriter output) throws IOException {
		try {
			// Only FileNotFoundException is caught. Other IOExceptions, such as a read error
			// partway through a file, propagate to the caller after the header and some lines may
			// already have been written.
			writeFileContents(((TestelApplication) getApplication()).getScpiLogPath(), output);
		} catch (FileNotFoundException e) {
			output.append("0,,0,");
			output.newLine();
			output.flush();
		}
	}

}
