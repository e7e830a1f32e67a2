/*
 * Static state guarded by the class lock drives one tcpdump capture. startCapture opens a root
 * shell, starts tcpdump in the background and hands the shell's output to a reader thread, which
 * forwards each line to a Handler only while startPacketsUpdate has enabled it. killCapture ends
 * the capture through that same shell and clears forwarding. readLastLines runs a separate shell
 * that replays the saved pcap file.
 */
package com.jalrolin;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

/**
 * Runs the installed tcpdump in a root shell: one capture at a time, written to a pcap file while
 * its packet lines are read for the real-time view.
 */
final class TcpdumpController {

	private static Process captureProcess;
	private static PrintWriter captureShell;
	private static String capturePath;
	private static Handler packetsHandler;
	private static boolean sendingPackets;

	private TcpdumpController() {
	}

	/** Starts tcpdump writing the pcap to path; its packet lines are read as they come. */
	static synchronized void startCapture(String path, Context context) {
		try {
			capturePath = path;
			// Starting another capture without killCapture replaces the stored process and shell,
			// so only the latest capture can be ended from here.
			final Process process = Runtime.getRuntime().exec("su");
			captureShell = new PrintWriter(process.getOutputStream(), true);
			// The shell stays open for killCapture's commands; $! is this capture's own process.
			captureShell.println(Loader.tcpdumpPath + " -i any -U -n -l --immediate-mode --print -w " + path + " 2>/dev/null &");
			captureProcess = process;
			// The reader needs its own thread because readLine blocks until tcpdump prints or the
			// shell exits. It ends when the shell's output closes.
			new Thread() {
				public void run() {
					readPackets(process);
				}
			}.start();
		} catch (IOException e) {
			Log.d("TcpdumpController", e.getMessage());
			Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
		}
	}

	private static void readPackets(Process process) {
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		try {
			// Lines are read even while nobody shows them, so tcpdump never blocks on its output.
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				// Taking the class lock per line keeps the flag and the handler consistent, so no
				// line goes to a handler that stopPacketsUpdate has just cleared.
				synchronized (TcpdumpController.class) {
					if (sendingPackets && packetsHandler != null) packetsHandler.obtainMessage(0, line).sendToTarget();
				}
			}
		} catch (IOException e) {
			Log.d("TcpdumpController", e.getMessage());
		}
	}

	/** Ends the capture through its own shell and waits until the pcap is complete. */
	static synchronized void killCapture() {
		if (captureProcess == null) return;
		// Order matters: kill stops the background job, wait holds the shell until it has exited,
		// and exit closes the shell so waitFor can return.
		captureShell.println("kill $!");
		captureShell.println("wait");
		captureShell.println("exit");
		try {
			captureProcess.waitFor();
		} catch (InterruptedException e) {
			// On interrupt the shell is killed outright, and the stored state is cleared all the
			// same.
			captureProcess.destroy();
		}
		captureProcess = null;
		stopPacketsUpdate();
	}

	/** A finished process whose output is the last n packets of the current capture, one a line. */
	static Process readLastLines(int n) {
		try {
			Process process = Runtime.getRuntime().exec("su");
			PrintWriter shell = new PrintWriter(process.getOutputStream(), true);
			// Piping through tail keeps only the last n lines; with n = 20 the output is the final
			// 20 packets of the file.
			shell.println(Loader.tcpdumpPath + " -n -r " + capturePath + " 2>/dev/null | busybox tail -n " + n);
			shell.println("exit");
			// The caller reads only what is ready, so the output is complete before it is handed
			// on; the bound keeps a pipe filled by a long output from blocking here.
			process.waitFor(10, TimeUnit.SECONDS);
			return process;
		} catch (IOException | InterruptedException e) {
			// Failures become an unchecked exception, so callers get either a process or an
			// exception, never null.
			throw new IllegalStateException(e);
		}
	}

	/** Sends each new packet line to the handler, as the message's obj. */
	static synchronized void startPacketsUpdate(Handler handler) {
		packetsHandler = handler;
		sendingPackets = true;
	}

	/** Stops sending packet lines; the capture goes on. */
	static synchronized void pausePacketsUpdate() {
		sendingPackets = false;
	}

	/** Ends the updates. */
	static synchronized void stopPacketsUpdate() {
		sendingPackets = false;
		packetsHandler = null;
	}
}
