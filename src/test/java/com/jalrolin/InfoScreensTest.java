/*
 * Drives the network, GPS and battery info screens the way a user reaches them: setUp builds the
 * menu, a button click records the screen's start, and open builds that screen from the recorded
 * intent. Telephony and location state come from Robolectric shadows plus NeighbourTelephony and
 * GpsStatusLocation, whose static fields each test sets or reads.
 */
package com.jalrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { NeighbourTelephony.class, GpsStatusLocation.class })
public class InfoScreensTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MenuTestel menu;

	@Before
	public void setUp() {
		// A fresh menu for every test; setup() takes it through create, start and resume so its
		// buttons respond.
		menu = Robolectric.buildActivity(MenuTestel.class).setup().get();
	}

	private static String text(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	// Under Robolectric a click only records the started activity, so the screen is built by hand
	// from the intent nextStarted gives for that class.
	private <T extends android.app.Activity> T open(int button, Class<T> screen) {
		menu.findViewById(button).performClick();
		return Robolectric.buildActivity(screen, TestDevice.nextStarted(menu, screen)).setup().get();
	}

	@Test
	public void networkScreenShowsCellSignalAndNeighbours() {
		TelephonyManager telephony = (TelephonyManager) menu.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setLine1Number("600123456");
		shadowOf(telephony).setNetworkOperatorName("Op");
		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
		shadowOf(telephony).setCellLocation(LogServiceTest.cell(4320, 88));
		// The location string is read as LAC 0x004D = 77 and cell id 0x04D2 = 1234, which the
		// neighbour row shows below; 10 is the GSM ASU.
		NeighbourTelephony.neighbours = Arrays.asList(new NeighboringCellInfo(10, "004D04D2", TelephonyManager.NETWORK_TYPE_GPRS));
		NetworkInfo info = open(R.id.networkBtn, NetworkInfo.class);
		assertEquals("600123456", text(info, R.id.phoneNumber));
		assertEquals("Op", text(info, R.id.operator));
		assertEquals("EDGE", text(info, R.id.network));

		// The new cell shows without idling, so the screen redraws from its telephony listener
		// inside this call, neighbours included.
		shadowOf(telephony).setCellLocation(LogServiceTest.cell(4321, 88));
		assertEquals("4321", text(info, R.id.cellID));
		assertEquals("88", text(info, R.id.lacID));
		TableRow gsmRow = (TableRow) info.neighboursTable.getChildAt(0);
		assertEquals("1234", text(gsmRow, R.id.nCellId));
		assertEquals("77", text(gsmRow, R.id.nCellLac));
		// 10 ASU gives 2 × 10 − 113 = −93 dBm for GSM.
		assertEquals("-93dBm(10 ASU)", text(gsmRow, R.id.nCellRssi));

		// The GSM part gives RSSI −73 dBm; the LTE part is RSSI −60, RSRP −90, RSRQ −10, RSSNR 15,
		// CQI 7, timing advance 1, and the assertions read RSRP, RSSNR, CQI and RSRQ from it.
		shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
				new CellSignalStrengthGsm(-73, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(-60, -90, -10, 15, 7, 1), new CellSignalStrengthNr()));
		// The RSSI label takes the GSM value, not LTE's −60: (−73 + 113) / 2 = 20 ASU.
		assertEquals("-73dBm(20 ASU)", text(info, R.id.rssi));
		assertEquals("-90", text(info, R.id.rsrp));
		assertEquals("15", text(info, R.id.snr));
		assertEquals("7", text(info, R.id.cqi));
		assertEquals("-10", text(info, R.id.rsrq));

		shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		NeighbourTelephony.neighbours = Arrays.asList(new NeighboringCellInfo(20, "1AB", TelephonyManager.NETWORK_TYPE_UMTS),
				new NeighboringCellInfo(-5, "1AC", TelephonyManager.NETWORK_TYPE_HSPA));
		// The cell change comes last because it is what makes the screen redraw, so the new
		// network type and neighbour list are already in place.
		shadowOf(telephony).setCellLocation(LogServiceTest.cell(4322, 88));
		assertEquals("2", text(info, R.id.nNeighbours));
		TableRow umtsRow = (TableRow) info.neighboursTable.getChildAt(0);
		assertEquals("427", text(umtsRow, R.id.nPsc));
		// UMTS rows show RSCP: 20 turns into −95, the same figure LogService.signalToDbm(20,
		// false) gives in LogServiceTest.
		assertEquals("-95dBm(20RSCP)", text(umtsRow, R.id.nCellRssi));
		assertEquals("UMTS", text(umtsRow, R.id.nNetwork));

		info.signalListener.onDataConnectionStateChanged(TelephonyManager.DATA_CONNECTED, TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals("LTE", text(info, R.id.network));
		info.findViewById(R.id.nback).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void networkScreenShowsACdmaCellAsUnknownAndStopsListeningWhenClosed() {
		TelephonyManager telephony = (TelephonyManager) menu.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCellLocation(new CdmaCellLocation());
		NeighbourTelephony.neighbours = Collections.emptyList();
		menu.findViewById(R.id.networkBtn).performClick();
		// Kept as a controller, unlike open, so the test can drive the screen's lifecycle to
		// destroy.
		ActivityController<NetworkInfo> screen = Robolectric
				.buildActivity(NetworkInfo.class, TestDevice.nextStarted(menu, NetworkInfo.class)).setup();
		// A CDMA location has no GSM cell id, so the label shows −1.
		assertEquals("-1", text(screen.get(), R.id.cellID));

		screen.pause().stop().destroy();
		// After destroy a new cell no longer reaches the label, showing the listener was
		// unregistered.
		shadowOf(telephony).setCellLocation(LogServiceTest.cell(4321, 88));
		assertEquals("-1", text(screen.get(), R.id.cellID));
	}

	@Test
	public void gpsScreenShowsFixAndPinsIt() {
		LocationManager location = (LocationManager) menu.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GPSInfo gps = open(R.id.gpsBtn, GPSInfo.class);
		gps.findViewById(R.id.nrefresh).performClick();
		assertEquals("Please, wait for GPS fix", ShadowToast.getTextOfLatestToast());

		shadowOf(location).simulateLocation(LogServiceTest.fix(40.4168, -3.7038));
		// Fires the first-fix event at each listener the screen registered, as captured by
		// GpsStatusLocation.
		for (GpsStatus.Listener listener : GpsStatusLocation.listeners) {
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
		}
		// Runs the updates the screen posted to its main looper before the labels are read.
		shadowOf(gps.getMainLooper()).idle();
		assertEquals("40.4168", text(gps, R.id.latitude));
		assertEquals("-3.7038", text(gps, R.id.longitude));
		assertEquals("Fixed", text(gps, R.id.gpsfixstatus));

		gps.findViewById(R.id.nrefresh).performClick();
		assertTrue(gps.mapView.getOverlays().get(0) instanceof PushpinOverlay);
		gps.findViewById(R.id.nsat).performClick();
		assertTrue(gps.mapView.isSatellite());
		gps.findViewById(R.id.nback).performClick();
		assertTrue(gps.isFinishing());
	}

	@Test
	public void batteryScreenShowsBroadcastAndCurrent() throws Exception {
		// Laid out as root/battery/current_now with the root given to Storage.powerSupplyDir,
		// which is the path the screen reads.
		File battery = folder.newFolder("battery");
		Files.writeString(new File(battery, "current_now").toPath(), "-450123\n");
		Storage.powerSupplyDir = folder.getRoot();
		BattInfo batt = open(R.id.battBtn, BattInfo.class);

		// Sent through the screen itself; temperature 253 is in tenths of a degree and shows as
		// 25.3.
		batt.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 253)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900));
		shadowOf(batt.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("80", text(batt, R.id.level));
		assertEquals("100", text(batt, R.id.scale));
		assertEquals("25.3", text(batt, R.id.temperature));
		assertEquals("3900", text(batt, R.id.voltage));
		assertEquals("-450123", text(batt, R.id.current));

		// Pointing at an empty folder removes the current file; 50 seconds of looper time lets a
		// later re-read find it gone and show Unavailable.
		Storage.powerSupplyDir = folder.newFolder("empty");
		shadowOf(batt.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertEquals("Unavailable", text(batt, R.id.current));
		batt.findViewById(R.id.nback).performClick();
		assertTrue(batt.isFinishing());
	}
}
