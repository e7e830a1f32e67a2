/*
 * Line-based command server run on one thread. run opens an append-mode log and a listening socket
 * kept in ScpiService's serverSocket field, then serves clients one after another. serve reads one
 * client's lines, logs each, splits it into an upper-cased command and an optional parameter, and
 * handle dispatches it to the matching ScpiService method. Both loops use 500 ms timeouts so the
 * interrupt flag is checked at least that often, and the finally block closes the socket and log
 * on any exit.
 */
package com.jalrolin;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Locale;

/**
 * The SCPI server: one client at a time on TCP port 5025, one command a line (a parameter follows
 * after a space), each command logged with a time stamp, answers written through ScpiService.
 * Runs until its thread is interrupted.
 */
final class ScpiServerRunnable implements Runnable {

	static final int PORT = 5025;

	final ScpiService service;

	private PrintWriter scpiLog;

	ScpiServerRunnable(ScpiService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// The path is set on the application before the try block, so it is recorded even when
		// opening the file or the socket fails.
		String logPath = TestelApplication.dataDir + "SCPI_record.log";
		((TestelApplication) service.getApplication()).setScpiLogPath(logPath);
		try {
			// The writer appends and flushes on each println, so entries add to earlier sessions
			// and reach the file at once.
			scpiLog = new PrintWriter(new FileOutputStream(logPath, true), true);
			service.serverSocket = new ServerSocket();
			// Reuse is set before bind so that the port can be bound again soon after an earlier
			// server closed it.
			service.serverSocket.setReuseAddress(true);
			service.serverSocket.bind(new InetSocketAddress(PORT));
			// Accept and read time out now and then, so an interrupt is seen.
			service.serverSocket.setSoTimeout(500);
			while (!Thread.currentThread().isInterrupted()) {
				try {
					// A timed-out accept is swallowed and the loop only rechecks the interrupt
					// flag. Any other IOException, including one from bind, ends run.
					serve(service.serverSocket.accept());
				} catch (SocketTimeoutException e) {
				}
			}
		} catch (IOException e) {
			// String.valueOf keeps a null exception message from reaching Log.d as null.
			Log.d("ScpiServerRunnable", String.valueOf(e.getMessage()));
		} finally {
			try {
				if (service.serverSocket != null) service.serverSocket.close();
			} catch (IOException e) {
			}
			if (scpiLog != null) scpiLog.close();
		}
	}

	private void serve(Socket client) throws IOException {
		try {
			client.setSoTimeout(500);
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(client.getOutputStream()));
			// While this loop holds the only server thread, another client waits in the backlog
			// until this one disconnects or the thread is interrupted.
			while (!Thread.currentThread().isInterrupted()) {
				String line;
				try {
					line = in.readLine();
				} catch (SocketTimeoutException e) {
					// A read timeout only rechecks the interrupt flag, while null means the client
					// closed its side and ends this client.
					continue;
				}
				if (line == null) break;
				line = line.trim();
				scpiLog.println(TestelApplication.formatDate("[dd/MM/yy HH:mm:ss]") + " " + line);
				// The split happens after trimming. For example, " set:oml:en  true" becomes
				// command SET:OML:EN with parameter true, because the split is at the first space
				// and the rest is trimmed.
				int space = line.indexOf(' ');
				String command = (space < 0 ? line : line.substring(0, space)).toUpperCase(Locale.US);
				String param = space < 0 ? null : line.substring(space + 1).trim();
				handle(command, param, out);
			}
		} finally {
			client.close();
		}
	}

	private void handle(String command, String param, BufferedWriter out) throws IOException {
		// Unknown commands, an empty line among them, fall to default and get no reply, and SET
		// commands never write to out. Boolean parameters pass through Boolean.parseBoolean, so a
		// missing or misspelled value becomes false.
		switch (command) {
		case "GET:OML:SERV": service.writeOmlServer(out); break;
		case "GET:OML:DOM": service.writeOmlDomain(out); break;
		case "GET:OML:ID": service.writeOmlId(out); break;
		case "GET:OML:EN": service.writeOmlEnabled(out); break;
		case "SET:OML:SERV": service.setOmlServer(param); break;
		case "SET:OML:DOM": service.setOmlDomain(param); break;
		case "SET:OML:ID": service.setOmlId(param); break;
		case "SET:OML:EN": service.setOmlEnabled(Boolean.parseBoolean(param)); break;
		case "GET:MEAS:CONF:NET:EN": service.writeLogNetwork(out); break;
		case "GET:MEAS:CONF:TRAF:EN": service.writeLogTraffic(out); break;
		case "GET:MEAS:CONF:GPS:EN": service.writeLogGps(out); break;
		case "GET:MEAS:CONF:NEIGH:EN": service.writeLogNeighbours(out); break;
		case "SET:MEAS:CONF:NET:EN": service.setLogNetwork(Boolean.parseBoolean(param)); break;
		case "SET:MEAS:CONF:TRAF:EN": service.setLogTraffic(Boolean.parseBoolean(param)); break;
		case "SET:MEAS:CONF:GPS:EN": service.setLogGps(Boolean.parseBoolean(param)); break;
		case "SET:MEAS:CONF:NEIGH:EN": service.setLogNeighbours(Boolean.parseBoolean(param)); break;
		case "GET:MEAS:CONF:PROF:SCEN": service.writeScenario(out); break;
		case "GET:MEAS:CONF:PROF:TECH": service.writeTechnology(out); break;
		case "GET:MEAS:CONF:PROF:CONF": service.writeConnectionType(out); break;
		case "GET:MEAS:CONF:PROF:SUBID": service.writeCaptureId(out); break;
		case "GET:MEAS:CONF:PROF:COMMENTS": service.writeComments(out); break;
		case "GET:MEAS:DATA:NET": service.writeNetworkFile(out); break;
		case "GET:MEAS:DATA:NEIGH": service.writeNeighboursFile(out); break;
		case "GET:MEAS:DATA:GPS": service.writeGpsFile(out); break;
		case "GET:MEAS:DATA:TRAF": service.writeTrafficFile(out); break;
		case "GET:MEAS:DATA:CAPT": service.writeCapture(out); break;
		case "GET:SCPI:LOG": service.writeScpiLog(out); break;
		default: break;
		}
	}
}
