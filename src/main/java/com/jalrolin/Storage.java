/*
 * Locates a battery current file under powerSupplyDir and reads it. findBatteryFile stores its
 * result in a static field that readValue then uses, so findBatteryFile must run first.
 */
package com.jalrolin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Finds and reads the kernel's battery current file.
 */
final class Storage {

	static File powerSupplyDir = new File("/sys/class/power_supply");

	/**
	 * Tried in this order, and the first existing file wins.
	 */
	private static final String[] batteryCurrentFiles = { "battery/current_now", "battery/batt_current",
			"battery/batt_current_now", "battery/current_avg" };

	private static File batteryFile;

	/** The first battery current file that exists, or null. */
	static File findBatteryFile() {
		batteryFile = null;
		for (String name : batteryCurrentFiles) {
			File file = new File(powerSupplyDir, name);
			if (file.exists()) {
				batteryFile = file;
				break;
			}
		}
		return batteryFile;
	}

	/** Reads the whole number in the battery file anew at each call; 0 when it can't be read. */
	static long readValue(boolean unused) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(batteryFile));
			try {
				// A blank or non-numeric line, a missing file and a null file all land in the
				// catch and give 0, so 0 does not tell a failure from a real zero reading.
				return Long.parseLong(in.readLine().trim());
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}
}
