/*
 * Checks the connectivity screen through its views. setUp sets one ping, opens Connectivity from
 * the main menu's button and builds it from the started intent. run picks the spinner entry (0 for
 * ping, 1 for the socket test), fills host and port, presses Start, idles until Start is enabled
 * again, then reads the result text.
 */
package com.jalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

	private Connectivity connectivity;

	@Before
	public void setUp() {
		PreferenceManager.getDefaultSharedPreferences(TestDevice.app()).edit().putString("numberOfPings", "1").commit();
		MenuTestel menu = Robolectric.buildActivity(MenuTestel.class).setup().get();
		menu.findViewById(R.id.connectBtn).performClick();
		connectivity = Robolectric.buildActivity(Connectivity.class, TestDevice.nextStarted(menu, Connectivity.class))
				.setup().get();
	}

	/** Chooses the action, fills host and port, presses Start and waits for the result. */
	private String run(int action, String host, String port) throws Exception {
		((Spinner) connectivity.findViewById(R.id.connectSpinner)).setSelection(action);
		// Idling delivers the spinner's selection change before the fields are filled.
		shadowOf(connectivity.getMainLooper()).idle();
		((EditText) connectivity.findViewById(R.id.ipvalue)).setText(host);
		((EditText) connectivity.findViewById(R.id.portvalue)).setText(port);
		connectivity.findViewById(R.id.btnstart).performClick();
		TestDevice.idleUntil(() -> connectivity.startButton.isEnabled());
		return ((TextView) connectivity.findViewById(R.id.connectresult)).getText().toString();
	}

	@Test
	public void socketTestReportsConnectedAndFailed() throws Exception {
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		int closedPort;
		// A loopback server on an ephemeral port gives a port that accepts. Once the try block
		// closes the server the same port refuses, which gives the failure case.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = server.getLocalPort();
			String result = run(1, host, String.valueOf(closedPort));
			assertTrue(connectivity.portField.isEnabled());
			assertEquals("Connection OK\nHost: " + host + " Port: " + closedPort, result);
		}
		assertTrue(run(1, host, String.valueOf(closedPort)).startsWith("Connection failed\nUnable to reach host " + host));
	}

	@Test
	public void emptyFieldsAndBadPortAreRefused() throws Exception {
		// Clearing the static dialog first shows that an empty host is refused before any progress
		// dialog is created.
		Connectivity.progressDialog = null;
		assertEquals("Enter a host", run(1, "", "80"));
		assertNull(Connectivity.progressDialog);
		assertEquals("Enter a port", run(1, "localhost", ""));

		// Zero is below the range and 99999999999 does not even fit in an int, yet both must give
		// the same range message.
		for (String port : new String[] { "0", "99999999999" }) {
			ShadowAlertDialog.reset();
			run(1, "localhost", port);
			assertEquals("The port must be between 1 and 65535",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}

	@Test
	public void pingShowsItsOutput() throws Exception {
		String output = run(0, "127.0.0.1", "");
		assertFalse(connectivity.portField.isEnabled());
		// With numberOfPings set to 1 in setUp, the real ping output to loopback must contain 1
		// received. The output itself serves as the failure message.
		assertTrue(output, output.contains("1 received"));
	}

	@Test
	public void optionsMenuOpensPrefsThatResetBadValues() {
		shadowOf(connectivity).clickMenuItem(R.id.prefs);
		TestDevice.nextStarted(connectivity, ConnectivityPrefs.class);
		Robolectric.buildActivity(ConnectivityPrefs.class).setup();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestDevice.app());
		// Each pair is out of range or empty, and the preference screen must reset pingSize to 56
		// and connectionTimeout to 20 as soon as each value is committed.
		for (String[] bad : new String[][] { { "70000", "0" }, { "", "" } }) {
			prefs.edit().putString("pingSize", bad[0]).commit();
			prefs.edit().putString("connectionTimeout", bad[1]).commit();
			assertEquals("56", prefs.getString("pingSize", ""));
			assertEquals("20", prefs.getString("connectionTimeout", ""));
		}
	}
}
