/*
 * Checking scpiServiceEnabled starts ScpiService, whose server on TCP port 5025 answers GET and
 * SET commands and sends log files; unchecking it stops the server and frees the port. A second
 * test covers logNeighbours following logNetwork.
 */
package com.jalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.CheckBoxPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PrefsScpiTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static CheckBoxPreference box(Prefs prefs, String key) {
		return (CheckBoxPreference) prefs.findPreference(key);
	}

	/**
	 * The server binds on its own thread, so connecting retries every 50 ms and gives up after 10
	 * seconds with the last IOException.
	 */
	private static Socket connect() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				return new Socket(InetAddress.getLoopbackAddress(), 5025);
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(50);
			}
		}
	}

	@Test
	public void scpiBoxRunsTheServerThatReadsAndSetsSettingsAndSendsFiles() throws Exception {
		TestDevice.mountStorage();
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		box(prefs, "scpiServiceEnabled").setChecked(true);
		ServiceController<ScpiService> service = Robolectric
				.buildService(ScpiService.class, shadowOf(prefs).getNextStartedService()).create().startCommand(0, 1);
		assertTrue(ScpiService.serviceRunning);

		TestelApplication app = TestDevice.app();
		app.setScenario("static");
		File gps = folder.newFile("GPS.log");
		Files.writeString(gps.toPath(), "a\nb\n");
		app.setFileGpsPath(gps.getPath());
		app.setFileNetworkPath(new File(folder.getRoot(), "missing.log").getPath());

		try (Socket client = connect()) {
			PrintWriter out = new PrintWriter(client.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
			out.println("SET:MEAS:CONF:NET:EN true");
			// Commands match regardless of case, and a SET takes effect for the next GET.
			out.println("get:meas:conf:net:en");
			assertEquals("true", in.readLine());
			// An unknown command gets no reply, so the next line read answers the scenario query;
			// the command is written to the SCPI log checked below.
			out.println("NOT:A:COMMAND");
			out.println("GET:MEAS:CONF:PROF:SCEN");
			assertEquals("static", in.readLine());
			out.println("GET:MEAS:DATA:GPS");
			// The reply is the path's length, the path, the file size (4 bytes for a, b and their
			// newlines) and the contents, so the second file line arrives on its own.
			assertEquals(gps.getPath().length() + "," + gps.getPath() + ",4,a", in.readLine());
			assertEquals("b", in.readLine());
			out.println("GET:MEAS:DATA:NET");
			// A missing file gives an empty path with zero length and zero size.
			assertEquals("0,,0,", in.readLine());
		}
		assertTrue(Files.readString(new File(app.getScpiLogPath()).toPath()).contains("NOT:A:COMMAND"));

		box(prefs, "scpiServiceEnabled").setChecked(false);
		assertEquals(ScpiService.class.getName(), shadowOf(prefs).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertFalse(ScpiService.serviceRunning);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 333 stays after the service is gone.
		assertNotNull(shadowOf(notifications).getNotification(333));
		// The server thread is joined first, so the socket and port checks see its final state.
		service.get().serverThread.join(5000);
		assertTrue(service.get().serverSocket.isClosed());
		try (Socket refused = new Socket(InetAddress.getLoopbackAddress(), 5025)) {
			throw new AssertionError("port 5025 still open");
		} catch (IOException expected) {
		}
	}

	@Test
	public void neighboursFollowNetworkLogging() {
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		box(prefs, "logNetwork").setChecked(true);
		assertTrue(box(prefs, "logNeighbours").isEnabled());
		box(prefs, "logNeighbours").setChecked(true);

		box(prefs, "logNetwork").setChecked(false);
		assertFalse(box(prefs, "logNeighbours").isEnabled());
		// Unchecking logNetwork also clears logNeighbours, not only disabling it.
		assertFalse(box(prefs, "logNeighbours").isChecked());
	}
}
