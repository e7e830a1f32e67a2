/*
 * Preference screen for the connectivity tests that checks two numeric settings whenever they
 * change while it is showing. The listener is added in onResume and removed in onPause. A bad
 * value is written back as its default, which fires the listener again with a valid value.
 */
package com.jalrolin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * Implements internal preferences interface.
 */
public class ConnectivityPrefs extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get shared preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Add preference window
		addPreferencesFromResource(R.xml.connectivityprefs);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// A cleared or non-numeric value counts as out of range and takes the default.
		if (key.equals("pingSize")) {
			// Valid range is 8 to 65507; "70000" and an emptied field, which parses as 0, both
			// reset to "56".
			int size = Connectivity.parseNumber(prefs.getString(key, "56"));
			if (size < 8 || size > 65507)
				prefs.edit().putString(key, "56").commit();
		} else if (key.equals("connectionTimeout")) {
			int timeout = Connectivity.parseNumber(prefs.getString(key, "20"));
			// Only 0, from an empty or non-numeric entry, is replaced; any other integer is kept.
			if (timeout == 0)
				prefs.edit().putString(key, "20").commit();
		}
	}
}
