/*
 * With logProfile on, the menu's Start logging first opens the ProfileInfo form; these tests fill
 * or skip the form, feed its result back to the menu and check what reaches TestelApplication and
 * LogService. The OML tests point omlServer at a local ServerSocket, listening or already closed.
 */
package com.jalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProfileOmlTest {

	private MenuTestel menu;

	@Before
	public void setUp() {
		TestDevice.mountStorage();
		// Committed before the menu is built so the menu sees logProfile.
		PreferenceManager.getDefaultSharedPreferences(TestDevice.app()).edit().putBoolean("logProfile", true).commit();
		menu = Robolectric.buildActivity(MenuTestel.class).setup().get();
	}

	/** Opens the form from the menu's Start logging, as request code 1. */
	private ProfileInfo openForm() {
		shadowOf(menu).clickMenuItem(R.id.startLogging);
		Intent form = TestDevice.nextStarted(menu, ProfileInfo.class);
		return Robolectric.buildActivity(ProfileInfo.class, form).setup().get();
	}

	private void returnToMenu(ProfileInfo form) {
		// Robolectric does not pass results between activities built separately, so the form's
		// result code and intent are handed to the menu by hand.
		shadowOf(menu).receiveResult(new Intent(menu, ProfileInfo.class), shadowOf(form).getResultCode(),
				shadowOf(form).getResultIntent());
	}

	@Test
	public void okStoresTheProfileAndLogsIntoItsSessionFolder() throws Exception {
		ProfileInfo form = openForm();
		((Spinner) form.findViewById(R.id.scenarioSpinner)).setSelection(2);
		((Spinner) form.findViewById(R.id.technologySpinner)).setSelection(2);
		((Spinner) form.findViewById(R.id.configSpinner)).setSelection(1);
		((EditText) form.findViewById(R.id.idEditText)).setText("run7");
		((RadioGroup) form.findViewById(R.id.peerIdRadioGroup)).check(R.id.radio2);
		((EditText) form.findViewById(R.id.commentsEditText)).setText("roof");
		// OK hands the form back with RESULT_OK; spinner positions 2, 2 and 1 come out below as
		// pedestrian, LTE and mf.
		form.findViewById(R.id.btnOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());
		returnToMenu(form);

		TestelApplication app = TestDevice.app();
		assertEquals("pedestrian", app.getScenario());
		assertEquals("LTE", app.getTechnology());
		assertEquals("mf", app.getConnectionType());
		assertTrue(app.getCaptureId().endsWith("run7"));
		assertEquals(2, app.getPeerId());
		assertEquals("roof", app.getComments());
		assertTrue(app.isOmlEnabled());
		// The chosen radio button's view id is also stored under the peer preference.
		assertEquals(R.id.radio2, PreferenceManager.getDefaultSharedPreferences(app).getInt("peer", 0));

		// The profile goes with traffic support and an IP address; OML has no server here.
		app.setTrafficFlag(true);
		// OK on the form led the menu to record a LogService start, which is built here.
		Intent start = shadowOf(menu).getNextStartedService();
		Robolectric.buildService(LogService.class, start).create().startCommand(0, 1);
		// The traffic file path is filled in once the service has written the profile, so the test
		// waits until it is no longer empty.
		TestDevice.idleUntil(() -> !app.getFileTrafficPath().equals(""));
		File profile = new File(app.getFileTrafficPath());
		// Peer 2 shows as the device2 folder inside an fm_ session folder.
		assertEquals("device2", profile.getParentFile().getName());
		assertTrue(profile.getParentFile().getParentFile().getName().startsWith("fm_"));
		assertTrue(Files.readString(profile.toPath()).contains("<scenario>pedestrian</scenario>"));
	}

	@Test
	public void skipStartsLoggingWithOmlOff() {
		TestDevice.app().setOmlEnabled(true);
		ProfileInfo form = openForm();
		form.findViewById(R.id.btnSkip).performClick();
		// Skip answers with result code 1, the first user code rather than RESULT_OK.
		assertEquals(1, shadowOf(form).getResultCode());
		returnToMenu(form);
		// Skip turns OML off even though it was enabled before the form opened, and logging still
		// starts.
		assertFalse(TestDevice.app().isOmlEnabled());
		assertEquals(LogService.class.getName(), shadowOf(menu).getNextStartedService().getComponent().getClassName());
	}

	private static void startOmlLogging(int port) {
		PreferenceManager.getDefaultSharedPreferences(TestDevice.app()).edit().putBoolean("omlEnabled", true)
				.putBoolean("logGPS", true).putString("omlServer", "localhost:" + port).commit();
		Robolectric.buildService(LogService.class, new Intent()).create().startCommand(0, 1);
	}

	@Test
	public void omlServerGetsHeaderAndGpsRows() throws Exception {
		LocationManager location = (LocationManager) TestDevice.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Port 0 takes a free port, so the test doesn't depend on a fixed one.
		try (ServerSocket server = new ServerSocket(0)) {
			startOmlLogging(server.getLocalPort());
			// accept blocks until the service connects to the omlServer address.
			Socket client = server.accept();
			TestDevice.idleUntil(() -> TestDevice.app().isOmlLogging());
			shadowOf(location).simulateLocation(LogServiceTest.fix(40.4168, -3.7038));
			shadowOf(location).simulateLocation(LogServiceTest.fix(40.5, -3.7));
			shadowOf(TestDevice.app().getMainLooper()).idle();

			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
			int schemas = 0;
			// The header ends at the first empty line; five of its lines declare schemas.
			for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
				if (line.startsWith("schema: ")) schemas++;
			}
			assertEquals(5, schemas);
			String[] row = in.readLine().split("\t");
			// Field 2 counts samples: 1 for the first fix, 2 for the second; field 4 of the first
			// row is its latitude.
			assertEquals("1", row[1]);
			assertEquals("1", row[2]);
			assertEquals("40.4168", row[4]);
			assertEquals("2", in.readLine().split("\t")[2]);
			client.close();
		}
	}

	@Test
	public void withNoServerLoggingStartsWithOmlOff() throws Exception {
		int closedPort;
		// Closing the socket at once leaves a port on which nothing listens.
		try (ServerSocket server = new ServerSocket(0)) {
			closedPort = server.getLocalPort();
		}
		startOmlLogging(closedPort);
		TestDevice.idleUntil(() -> TestDevice.app().isLogging());
		assertFalse(TestDevice.app().isOmlLogging());
	}
}
