/*
 * Settings screen built from the prefs XML resource that keeps dependent options consistent and
 * controls ScpiService. Neighbour logging is enabled only while network logging is checked and is
 * unchecked whenever network logging is off; traffic logging is unchecked and disabled unless the
 * device is rooted and has busybox. Preference changes are handled only between onResume and
 * onPause, when this activity is registered as the listener.
 */
package com.jalrolin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

public class Prefs extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    TestelApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);

        app = (TestelApplication)getApplication();
        
        CheckBoxPreference networkCheckBox = (CheckBoxPreference) findPreference("logNetwork");

        // Applies the neighbour rule once at creation; onSharedPreferenceChanged applies it again
        // on every later toggle.
        if(networkCheckBox.isChecked())
            findPreference("logNeighbours").setEnabled(true);
        else {
            findPreference("logNeighbours").setEnabled(false);
            CheckBoxPreference neighboursCheckBox = (CheckBoxPreference) findPreference("logNeighbours");
            neighboursCheckBox.setChecked(false);
        }

    	// The same root-and-busybox test that enables the traffic button on the main menu.
    	if (app.isRooted() && app.hasBusybox()) {
    		CheckBoxPreference trafficCheckBox = (CheckBoxPreference) findPreference("logTraffic");
    		trafficCheckBox.setEnabled(true);
    	} else {
    		CheckBoxPreference trafficCheckBox = (CheckBoxPreference) findPreference("logTraffic");
    		trafficCheckBox.setChecked(false);
    		trafficCheckBox.setEnabled(false);
    	}
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop listening for preference changes
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listen for preference changes
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {

        // The callback fires for every key, so only the two keys compared here trigger any action.
        if (key.equals("logNetwork")) {
            CheckBoxPreference networkCheckBox = (CheckBoxPreference) findPreference("logNetwork");

            if(networkCheckBox.isChecked())
                findPreference("logNeighbours").setEnabled(true);
            else {
                findPreference("logNeighbours").setEnabled(false);
                CheckBoxPreference neighboursCheckBox = (CheckBoxPreference) findPreference("logNeighbours");
                neighboursCheckBox.setChecked(false);
            }
        } else if (key.equals("scpiServiceEnabled")) {
            Intent scpiServiceIntent = new Intent (this, ScpiService.class);

            CheckBoxPreference scpiCheckBox = (CheckBoxPreference) findPreference("scpiServiceEnabled");
            // Checking starts ScpiService; unchecking stops it and shows the ongoing notification
            // again, matching the main menu, which shows it only when the service is not running.
            if (scpiCheckBox.isChecked()) {
                startService(scpiServiceIntent);
            } else {
                stopService(scpiServiceIntent);
                app.showOngoingNotification();
            }
        }
    }
}
