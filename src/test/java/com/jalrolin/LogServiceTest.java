/*
 * Tests LogService, which writes network, GPS and battery logs and reports its state through
 * TestelApplication flags. setUp mounts storage, sets a UMTS network on cell 1234 in LAC 77 and
 * points Storage.powerSupplyDir at a temporary battery folder. Some tests run the service through
 * the menu, others call its static writers with StringWriters in place of its files.
 */
package com.jalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TelephonyManager telephony;
	private LocationManager location;

	@Before
	public void setUp() throws Exception {
		TestDevice.mountStorage();
		Context app = TestDevice.app();
		telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		shadowOf(telephony).setCellLocation(cell(1234, 77));
		// The kernel's battery current file, as a device has it.
		File battery = folder.newFolder("battery");
		Files.writeString(new File(battery, "current_now").toPath(), "-450123\n");
		Storage.powerSupplyDir = folder.getRoot();
	}

	static GsmCellLocation cell(int cid, int lac) {
		GsmCellLocation cell = new GsmCellLocation();
		// setLacAndCid takes the LAC first, so the arguments are swapped relative to this method's
		// (cid, lac) order.
		cell.setLacAndCid(lac, cid);
		return cell;
	}

	/** A signal strength as the modem reports it: a GSM cell at the given dBm. */
	static SignalStrength gsmSignal(int dbm) {
		// Integer.MAX_VALUE marks the GSM timing advance as unavailable; the other technologies
		// keep their empty defaults.
		return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(dbm, 0, Integer.MAX_VALUE),
				new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
				new CellSignalStrengthNr());
	}

	static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fixed speed is what the GPS log line ends with, " 1.5" in the menu test.
		fix.setSpeed(1.5f);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	private static void setPrefs(String... keys) {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TestDevice.app()).edit();
		for (String key : keys) editor.putBoolean(key, true);
		// commit writes at once, so a service or activity built right after reads these values.
		editor.commit();
	}

	private static String label(MenuTestel menu, int id) {
		return ((TextView) menu.findViewById(id)).getText().toString();
	}

	@Test
	public void menuStartLogsNetworkGpsAndBatteryAndStopClearsFlags() throws Exception {
		setPrefs("logNetwork", "logGPS", "logBattery");
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MenuTestel menu = Robolectric.buildActivity(MenuTestel.class).setup().get();

		shadowOf(menu).clickMenuItem(R.id.startLogging);
		// The click only records the service start; the test builds and starts the service from
		// that intent itself.
		Intent start = shadowOf(menu).getNextStartedService();
		ServiceController<LogService> service = Robolectric.buildService(LogService.class, start).create().startCommand(0, 1);
		// Menu labels change through posted messages, so the looper must run before they are read.
		shadowOf(menu.getMainLooper()).idle();
		assertEquals("Capturing", label(menu, R.id.netCaptStatus));
		assertEquals("Capturing", label(menu, R.id.gpsCaptStatus));
		assertEquals("Capturing", label(menu, R.id.battCaptStatus));

		shadowOf(telephony).setCellLocation(cell(4321, 88));
		shadowOf(telephony).setSignalStrength(gsmSignal(-73));
		shadowOf(location).simulateLocation(fix(40.4168, -3.7038));
		shadowOf(menu.getMainLooper()).idle();
		String network = TestDevice.app().getFileNetworkPath();
		String gps = TestDevice.app().getFileGpsPath();
		// The network log lives in a session folder whose name starts with nc_.
		assertTrue(new File(network).getParentFile().getName().startsWith("nc_"));

		shadowOf(menu).clickMenuItem(R.id.stopLogging);
		// Stop is only recorded as well, so destroy is called by hand.
		assertEquals(LogService.class.getName(), shadowOf(menu).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		shadowOf(menu.getMainLooper()).idle();

		// The entry holds the network type code, cell id 4321, LAC 88 and −73 dBm, all set after
		// logging began.
		assertTrue(Files.readString(new File(network).toPath()).contains(" 6 4321 88 -73 "));
		assertTrue(Files.readString(new File(gps).toPath()).contains(" 40.4168 -3.7038 1.5"));
		assertFalse(TestDevice.app().isLogging());
		assertFalse(TestDevice.app().isNetworkRecording());
		assertEquals("Not capturing", label(menu, R.id.netCaptStatus));
		assertEquals("Not capturing", label(menu, R.id.gpsCaptStatus));
	}

	@Test
	public void signalAndNetworkTypeCodes() {
		// The helpers return dBm magnitudes as strings without the sign: 10 ASU gives 113 − 2 × 10
		// = 93.
		assertEquals("93", LogService.gsmSignalToDbm(10));
		assertEquals("140", LogService.gsmSignalToDbm(99));
		// For the non-GSM form, 20 gives 95 and −5 gives 120.
		assertEquals("95", LogService.signalToDbm(20, false));
		assertEquals("120", LogService.signalToDbm(-5, false));
		assertEquals("10", LogService.networkTypeCode(TelephonyManager.NETWORK_TYPE_LTE));
		assertEquals("0_0", LogService.networkTypeCode(TelephonyManager.NETWORK_TYPE_UNKNOWN));
	}

	@Test
	public void repeatedGpsFixIsWrittenOnce() {
		LogService service = Robolectric.buildService(LogService.class).create().get();
		StringWriter gps = new StringWriter();
		// The writer fields are assigned directly, so output lands in memory and needs the flush
		// below before reading.
		service.gpsWriter = new PrintWriter(gps);
		LogService.writeLocation(service, fix(40.4168, -3.7038));
		// This fix differs from the first by 0.00000001 degrees and is dropped; the next differs
		// by 0.0001 and is written, giving 2 lines.
		LogService.writeLocation(service, fix(40.41680001, -3.7038));
		LogService.writeLocation(service, fix(40.4169, -3.7038));
		service.gpsWriter.flush();
		// split drops the trailing empty piece, so the count equals the number of lines written.
		assertEquals(2, gps.toString().split("\n").length);
	}

	@Test
	public void networkEntryIsSkippedUntilRssiExists() {
		LogService service = Robolectric.buildService(LogService.class).create().get();
		StringWriter network = new StringWriter();
		StringWriter errors = new StringWriter();
		service.networkWriter = new PrintWriter(network);
		service.errorWriter = new PrintWriter(errors);
		service.logErrors = true;
		// Error logging is on with a file name set, so the skipped entry is reported to
		// errorWriter.
		service.errorLogFile = new File("ERROR_record.log");

		LogService.writeNetworkEntry(service);
		service.networkWriter.flush();
		service.errorWriter.flush();
		// Without an rssi the entry is skipped entirely and the error text names rssi=null.
		assertEquals("", network.toString());
		assertTrue(errors.toString().contains("rssi=null"));

		service.rssi = "-73";
		LogService.writeNetworkEntry(service);
		service.networkWriter.flush();
		assertTrue(network.toString().contains(" -73 "));
	}

	@Test
	public void restartWithoutIntentLogsFromPreferences() {
		setPrefs("logNetwork");
		// A null intent, as on a restart by the system; the service falls back to the stored
		// preferences.
		Robolectric.buildService(LogService.class).create().get().onStartCommand(null, 0, 2);
		assertTrue(TestDevice.app().isNetworkRecording());
	}

	@Test
	public void cdmaCellLocationLogsAnUnknownCell() throws Exception {
		setPrefs("logNetwork");
		// A CDMA location has no GSM cell, which the log writes as −1 for both cell id and LAC.
		shadowOf(telephony).setCellLocation(new CdmaCellLocation());
		ServiceController<LogService> service = Robolectric.buildService(LogService.class, new Intent()).create()
				.startCommand(0, 1);
		// The signal change after start is what produces the entry checked below.
		shadowOf(telephony).setSignalStrength(gsmSignal(-73));
		service.destroy();
		String network = TestDevice.app().getFileNetworkPath();
		assertTrue(Files.readString(new File(network).toPath()).contains(" 6 -1 -1 -73 "));
	}

	@Test
	public void filesThatCannotBeOpenedShowAsErrors() throws Exception {
		// No data folder, as when the storage went away: no log file can be opened.
		File data = new File(TestelApplication.dataDir);
		File aside = new File(data.getPath() + ".aside");
		assertTrue(data.renameTo(aside));
		try {
			setPrefs("logErrors", "logNetwork", "logGPS", "logBattery");
			shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			ServiceController<LogService> service = Robolectric.buildService(LogService.class, new Intent()).create()
					.startCommand(0, 1);
			shadowOf(telephony).setSignalStrength(gsmSignal(-73));
			shadowOf(location).simulateLocation(fix(40.4168, -3.7038));
			// 200 ms of looper time lets each logger try to open its file and fail.
			shadowOf(TestDevice.app().getMainLooper()).idleFor(Duration.ofMillis(200));

			// Each log whose file could not be opened is marked disabled.
			assertTrue(TestDevice.app().isNetworkDisabled());
			assertTrue(TestDevice.app().isGpsDisabled());
			assertTrue(TestDevice.app().isBatteryDisabled());
			// Destroyed inside the try so the service is gone before the folder comes back.
			service.destroy();
		} finally {
			aside.renameTo(data);
		}
	}

	@Test
	public void disabledGpsSetsItsErrorFlag() {
		setPrefs("logGPS");
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Robolectric.buildService(LogService.class, new Intent()).create().startCommand(0, 1);

		// A disabled GPS provider flags GPS as disabled and not recording, yet logging as a whole
		// stays on and the user gets a toast.
		assertTrue(TestDevice.app().isGpsDisabled());
		assertFalse(TestDevice.app().isGpsRecording());
		assertTrue(TestDevice.app().isLogging());
		assertTrue(ShadowToast.showedToast(TestDevice.app().getString(R.string.errorlogginggps)));
	}
}
