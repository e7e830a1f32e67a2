/*
 * Checks that broadcasts to the app's automation receivers change preferences, the profile and
 * services. Each broadcast is sent through the application, and the main looper is idled so the
 * receiver has run before the asserts. command wraps a COMMAND broadcast around a command and a
 * parameter, and configuration builds a full profile broadcast for a given action and scenario.
 */
package com.jalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AutomationReceiverTest {

	private final TestelApplication app = TestDevice.app();

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Without idling, the broadcast would still be queued and the asserts would see the old
		// state.
		shadowOf(app.getMainLooper()).idle();
	}

	private void command(String command, String param) {
		broadcast(new Intent("com.ad.testel.COMMAND").putExtra("com.ad.testel.EXTRA_COMMAND", command)
				.putExtra("com.ad.testel.EXTRA_PARAM", param));
	}

	private static Intent configuration(String action, String scenario) {
		// Every flag is passed as the string true, not as a boolean extra.
		return new Intent(action).putExtra("com.ad.testel.EXTRA_NETWORK", "true").putExtra("com.ad.testel.EXTRA_GPS", "true")
				.putExtra("com.ad.testel.EXTRA_PROFILE", "true").putExtra("com.ad.testel.EXTRA_PROFILE_SCENARIO", scenario)
				.putExtra("com.ad.testel.EXTRA_PROFILE_TECH", "LTE")
				.putExtra("com.ad.testel.EXTRA_PROFILE_CONFIGURATION", "Fixed-Fixed")
				.putExtra("com.ad.testel.EXTRA_PROFILE_SUBID", "").putExtra("com.ad.testel.EXTRA_PROFILE_COMMENTS", "c");
	}

	@Test
	public void commandsSetLoggingAndPeer() {
		// Lower-case commands are accepted. Peer id 2 is kept, but 3 resets it to 0, so a value
		// outside the accepted set is not simply ignored.
		command("set:meas:conf:net:en", "true");
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("logNetwork", false));
		command("SET:MEAS:CONF:PROF:PEERID", "2");
		assertEquals(2, app.getPeerId());
		command("SET:MEAS:CONF:PROF:PEERID", "3");
		assertEquals(0, app.getPeerId());
	}

	@Test
	public void configureKeepsTheOldScenarioForAnUnknownOne() {
		// Fixed-Fixed is stored as ff, and an unknown scenario leaves the earlier one in place.
		broadcast(configuration("com.ad.testel.CONFIGURE", "vehicular"));
		assertEquals("vehicular", app.getScenario());
		assertEquals("LTE", app.getTechnology());
		assertEquals("ff", app.getConnectionType());
		assertTrue(app.isOmlEnabled());
		broadcast(configuration("com.ad.testel.CONFIGURE", "underwater"));
		assertEquals("vehicular", app.getScenario());
	}

	@Test
	public void missingOrNullProfileValuesKeepTheProfile() {
		broadcast(configuration("com.ad.testel.CONFIGURE", "static"));
		// A CONFIGURE without profile extras, a null scenario and a null peer id must all leave
		// the profile from the first broadcast as it was, with the peer id staying at 0.
		broadcast(new Intent("com.ad.testel.CONFIGURE").putExtra("com.ad.testel.EXTRA_NETWORK", "true"));
		command("SET:MEAS:CONF:PROF:SCEN", null);
		command("SET:MEAS:CONF:PROF:PEERID", null);
		assertEquals("static", app.getScenario());
		assertEquals("LTE", app.getTechnology());
		assertEquals("ff", app.getConnectionType());
		assertEquals("c", app.getComments());
		assertEquals(0, app.getPeerId());
	}

	@Test
	public void logStartsLogServiceWithOmlExtrasAndStopsIt() {
		// The OML id and experiment extras must be passed on to the started LogService intent, and
		// ENABLED false must stop that service.
		broadcast(configuration("com.ad.testel.LOG", "static").putExtra("com.ad.testel.EXTRA_ENABLED", "true")
				.putExtra("com.omf.resourcecontroller.EXTRA_OML_ID", "node1")
				.putExtra("com.omf.resourcecontroller.EXTRA_OML_EXPERIMENT", "exp1"));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LogService.class.getName(), started.getComponent().getClassName());
		assertEquals("node1", started.getStringExtra("com.omf.resourcecontroller.EXTRA_OML_ID"));
		assertEquals("exp1", started.getStringExtra("com.omf.resourcecontroller.EXTRA_OML_EXPERIMENT"));

		broadcast(new Intent("com.ad.testel.LOG").putExtra("com.ad.testel.EXTRA_ENABLED", "false"));
		assertEquals(LogService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void omlConfigStoresTheThreeSettings() {
		// The three OML extras must land in the default preferences under omlDomain, omlServer and
		// omlId.
		broadcast(new Intent("eu.triangle_project.oml.CONFIG").putExtra("eu.triangle_project.oml.OML_DOMAIN", "dom")
				.putExtra("eu.triangle_project.oml.OML_SERVER", "localhost:3004")
				.putExtra("eu.triangle_project.oml.OML_ID", "id9"));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("dom", prefs.getString("omlDomain", ""));
		assertEquals("localhost:3004", prefs.getString("omlServer", ""));
		assertEquals("id9", prefs.getString("omlId", ""));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void networkRestartTurnsAirplaneModeOnThenOff() {
		// The network restart is checked in two steps. The command starts AirplaneModeService,
		// whose start command sets airplane mode to 1. A SERVICE_STATE broadcast then lets the
		// receiver set it back to 0 and stop the service.
		command("SET:NET:REST", null);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(AirplaneModeService.class.getName(), start.getComponent().getClassName());
		ServiceController<AirplaneModeService> service = Robolectric.buildService(AirplaneModeService.class, start)
				.create().startCommand(0, 1);
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));

		broadcast(new Intent("android.intent.action.SERVICE_STATE"));
		// The default of 1 here means the test passes only if the setting now holds an explicit 0.
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
