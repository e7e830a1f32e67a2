/*
 * Robolectric tests that drive traffic capture from the menu screen and check its results. Each
 * test builds MenuTestel on top of mounted storage and an installed tcpdump, opens screens by
 * clicking a button and building the activity from the intent it started, and sends loopback TCP
 * traffic so the capture has packets. The checks cover the status text, the packet display, the
 * pcap file, the app's isCapturing flag, capture started by LogService, and the address screen.
 */
package com.jalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrafficCaptureTest {

	private MenuTestel menu;

	@Before
	public void setUp() throws Exception {
		// Storage and tcpdump are in place before the menu is built, so a capture started later in
		// the test finds both.
		TestDevice.mountStorage();
		TestDevice.installTcpdump();
		// setup() takes the activity through create, start and resume, so its views exist and can
		// be clicked.
		menu = Robolectric.buildActivity(MenuTestel.class).setup().get();
	}

	private TrafficCaptureActivity openAndStart() throws Exception {
		menu.findViewById(R.id.trafficBtn).performClick();
		TrafficCaptureActivity traffic = Robolectric
				.buildActivity(TrafficCaptureActivity.class, TestDevice.nextStarted(menu, TrafficCaptureActivity.class))
				.setup().get();
		traffic.findViewById(R.id.startButton).performClick();
		// The start click returns before capture is running, so the test waits for the file, then
		// pauses a further second before the caller sends traffic or stops.
		TestDevice.idleUntil(() -> new File(TrafficCaptureActivity.capturePath).exists());
		Thread.sleep(1000);
		return traffic;
	}

	private static void loopbackTraffic() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket peer = server.accept()) {
			// The 200 bytes are there only to put packets on the wire; the read may return fewer,
			// and its result is not checked.
			client.getOutputStream().write(new byte[200]);
			peer.getInputStream().read(new byte[200]);
		}
	}

	private static String text(TrafficCaptureActivity traffic, int id) {
		return ((TextView) traffic.findViewById(id)).getText().toString();
	}

	@Test
	public void captureStreamsRefreshesAndStopsWithThePcap() throws Exception {
		TrafficCaptureActivity traffic = openAndStart();
		File capture = new File(TrafficCaptureActivity.capturePath);
		assertTrue(capture.getParentFile().getName().startsWith("m_"));
		assertTrue(TestDevice.app().isCapturing());
		// After this click the test expects the packet list to fill while it only idles; after the
		// second click it fills only when trafficRefresh is pressed.
		traffic.findViewById(R.id.rtCheckBox).performClick();
		loopbackTraffic();
		TestDevice.idleUntil(() -> text(traffic, R.id.capturedPackets).contains("127.0.0.1"));
		// Advancing the looper clock two seconds lets a timed status update run, so the text reads
		// like "Capturing... 512 bytes" or "Capturing... 3kB", with no space before kB.
		shadowOf(traffic.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(text(traffic, R.id.capturingStatus).matches("Capturing\\.\\.\\. \\d+( bytes|kB)"));

		traffic.findViewById(R.id.displayFlush).performClick();
		assertEquals("", text(traffic, R.id.capturedPackets));
		traffic.findViewById(R.id.rtCheckBox).performClick();
		traffic.findViewById(R.id.trafficRefresh).performClick();
		assertTrue(text(traffic, R.id.capturedPackets).contains("127.0.0.1"));

		traffic.findViewById(R.id.stopButton).performClick();
		// A pcap file starts with a 24-byte global header, so a longer file holds at least one
		// packet record.
		assertTrue(capture.length() > 24);
		assertTrue(text(traffic, R.id.capturingStatus).matches("Stopped\\. Captured \\d+( bytes|kB)"));
		assertFalse(TestDevice.app().isCapturing());
	}

	@Test
	public void stopWithNothingCapturedDeletesTheFile() throws Exception {
		TrafficCaptureActivity traffic = openAndStart();
		traffic.findViewById(R.id.stopButton).performClick();
		// Stopping with no traffic sent gives exactly 0 bytes, and the empty file is deleted
		// rather than kept.
		assertEquals("Stopped. Captured 0 bytes", text(traffic, R.id.capturingStatus));
		assertFalse(new File(TrafficCaptureActivity.capturePath).exists());
		assertEquals("Empty Capture", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loggingWithTrafficCapturesUntilItStops() throws Exception {
		// commit() writes the preference synchronously, so the service sees logTraffic when its
		// start command runs.
		PreferenceManager.getDefaultSharedPreferences(TestDevice.app()).edit().putBoolean("logTraffic", true).commit();
		ServiceController<LogService> service = Robolectric.buildService(LogService.class, new Intent()).create()
				.startCommand(0, 1);
		// isCapturing is already true when startCommand returns, while the file may still be
		// missing, hence the wait that follows.
		assertTrue(TestDevice.app().isCapturing());
		File capture = new File(TestDevice.app().getCapturePath());
		TestDevice.idleUntil(capture::exists);
		Thread.sleep(1000);
		loopbackTraffic();
		// The wait ends only once the file holds more than its 24-byte header, that is, at least
		// one captured packet.
		TestDevice.idleUntil(() -> capture.length() > 24);
		// Destroying the service ends the capture, and the file with its packets stays on disk.
		service.destroy();
		assertFalse(TestDevice.app().isCapturing());
		assertTrue(capture.exists());
	}

	@Test
	public void trafficTestScreenShowsTheAddress() {
		menu.findViewById(R.id.trafficTestBtn).performClick();
		TrafficTest test = Robolectric.buildActivity(TrafficTest.class, TestDevice.nextStarted(menu, TrafficTest.class))
				.setup().get();
		String ip = TrafficTest.getLocalIpAddress();
		// The expected text comes from the same method the screen uses, so the check holds whether
		// or not the host has an address; null is shown as "Unavailable".
		assertEquals(ip == null ? "Unavailable" : ip, ((TextView) test.findViewById(R.id.ipAddress)).getText().toString());
		test.findViewById(R.id.nback).performClick();
		assertTrue(test.isFinishing());
	}
}
