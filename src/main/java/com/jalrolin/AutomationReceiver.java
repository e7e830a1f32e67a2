/*
 * Turns external automation broadcasts into app settings and log-service starts and stops.
 * onReceive stores the context and a fresh preferences editor in fields that every helper uses, so
 * the helpers work only inside an onReceive call. COMMAND intents go through handleCommand, which
 * matches the command string ignoring case. CONFIGURE and LOG apply all extras at once through
 * applyConfiguration, and the OML CONFIG action stores server settings. Profile values reach
 * TestelApplication only when they are in a fixed accepted set. For peer id, an absent parameter
 * or anything but "1" or "2" resets it to 0.
 */
package com.jalrolin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AutomationReceiver extends BroadcastReceiver {
	/**
	 * Set at the start of each onReceive; the helpers read it, so they must not run before that.
	 */
	private Context context;

	private SharedPreferences prefs;
	/**
	 * Each change is applied right after it is put, so nothing waits for a later commit.
	 */
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Stops the log service.
	 */
	private void stopLogService()
	{
		Intent intent = new Intent(context, LogService.class);
		context.stopService(intent);
	}

	/**
	 * Applies the Intent extras to the app configuration.
	 */
	private void applyConfiguration(Intent intent) {
		// Logging configuration
		prefsEditor.putBoolean("logNetwork", Boolean.parseBoolean(intent.getStringExtra("com.ad.testel.EXTRA_NETWORK")));
		prefsEditor.putBoolean("logTraffic", Boolean.parseBoolean(intent.getStringExtra("com.ad.testel.EXTRA_TRAFFIC")));
		prefsEditor.putBoolean("logGPS", Boolean.parseBoolean(intent.getStringExtra("com.ad.testel.EXTRA_GPS")));
		prefsEditor.putBoolean("logNeighbours", Boolean.parseBoolean(intent.getStringExtra("com.ad.testel.EXTRA_NEIGHBOUR")));
		// Every flag is written even when its extra is absent: parseBoolean(null) is false, so a
		// CONFIGURE without, say, EXTRA_GPS turns GPS logging off.
		prefsEditor.apply();

		// Profile configuration
		setProfileEnabled(Boolean.parseBoolean(intent.getStringExtra("com.ad.testel.EXTRA_PROFILE")));
		// Unlike the flags, scenario, tech and configuration keep their old value when the extra
		// is missing or unrecognised; sub-id and comments keep it only when missing.
		setProfileScenario(intent.getStringExtra("com.ad.testel.EXTRA_PROFILE_SCENARIO"));
		setProfileTech(intent.getStringExtra("com.ad.testel.EXTRA_PROFILE_TECH"));
		setProfileConfiguration(intent.getStringExtra("com.ad.testel.EXTRA_PROFILE_CONFIGURATION"));
		setProfileSubId(intent.getStringExtra("com.ad.testel.EXTRA_PROFILE_SUBID"));
		setProfileComments(intent.getStringExtra("com.ad.testel.EXTRA_PROFILE_COMMENTS"));
	}

	// Sets the scenario if it is one of the known values.
	private void setProfileScenario(String value) {
		// Matched ignoring case but stored as received, so "Static" is stored with its capital.
		if ("vehicular".equalsIgnoreCase(value) ||"static".equalsIgnoreCase(value) ||
			"pedestrian".equalsIgnoreCase(value) ||"high-speed".equalsIgnoreCase(value))
			((TestelApplication)context.getApplicationContext()).setScenario(value);
	}

	/**
	 * Starts the log service. Needs as parameters the OML ID and the OML
	 * Experiment for the measurements.
	 */
	private void startLogService(String omlId, String omlExperiment) {
		Intent intent = new Intent(context, LogService.class);
		// Either extra may be null when the triggering broadcast carried none; they are passed on
		// as they are.
		intent.putExtra("com.omf.resourcecontroller.EXTRA_OML_ID", omlId);
		intent.putExtra("com.omf.resourcecontroller.EXTRA_OML_EXPERIMENT", omlExperiment);
		context.startService(intent);
	}

	/**
	 * Handles an automation command.
	 */
	private void handleCommand(String command, String[] params, String omlId, String omlExperiment) {
		// net rest
		if (command.equalsIgnoreCase("SET:NET:REST"))
			context.startService(new Intent(context, AirplaneModeService.class));
		// sta
		else if (command.equalsIgnoreCase("SET:MEAS:STA"))
			startLogService(omlId, omlExperiment);
			// sto
		else if (command.equalsIgnoreCase("SET:MEAS:STOP"))
			stopLogService();

		// Measurement configuration
		// conf net
		else if (command.equalsIgnoreCase("SET:MEAS:CONF:NET:EN") && params != null && params.length == 1) {
			// Every configuration command needs exactly one parameter. A null array or any other
			// count fails every branch, and the command is ignored. Only "true" in any case
			// enables; "1" or "yes" disable.
			prefsEditor.putBoolean("logNetwork", Boolean.parseBoolean(params[0]));
			prefsEditor.apply();
		}
		// conf traffic
		else if (command.equalsIgnoreCase("SET:MEAS:CONF:TRAF:EN") && params != null && params.length == 1) {
			prefsEditor.putBoolean("logTraffic", Boolean.parseBoolean(params[0]));
			prefsEditor.apply();
		}
		// conf gps
		else if (command.equalsIgnoreCase("SET:MEAS:CONF:GPS:EN") && params != null && params.length == 1) {
			prefsEditor.putBoolean("logGPS", Boolean.parseBoolean(params[0]));
			prefsEditor.apply();
		}
		// conf neigh
		else if (command.equalsIgnoreCase("SET:MEAS:CONF:NEIGH:EN") && params != null && params.length == 1) {
			prefsEditor.putBoolean("logNeighbours", Boolean.parseBoolean(params[0]));
			prefsEditor.apply();
		}

		// Profile configuration
		// profile
		else if (command.equalsIgnoreCase("SET:MEAS:CONF:PROF:EN") && params != null && params.length == 1) {
			// The profile-enabled switch is stored as the application's OML flag.
			setProfileEnabled(Boolean.parseBoolean(params[0]));
		}
		// profScen
		else if (command.equalsIgnoreCase("SET:MEAS:CONF:PROF:SCEN") && params != null && params.length == 1) {
			setProfileScenario(params[0]);
		}
		// profTech
		else if (command.equalsIgnoreCase("SET:MEAS:CONF:PROF:TECH") && params != null && params.length == 1) {
			setProfileTech(params[0]);
		}
		// profConf
		else if (command.equalsIgnoreCase("SET:MEAS:CONF:PROF:CONF") && params != null && params.length == 1) {
			setProfileConfiguration(params[0]);
		}
		// subId
		else if (command.equalsIgnoreCase("SET:MEAS:CONF:PROF:SUBID") && params != null && params.length == 1) {
			setProfileSubId(params[0]);
		}
		// peerId
		else if (command.equalsIgnoreCase("SET:MEAS:CONF:PROF:PEERID") && params != null && params.length <= 1) {
			// Only "1" and "2" are accepted, anything else resets to 0
			if (params == null || params.length == 0 || (!"1".equals(params[0]) && !"2".equals(params[0])))
				((TestelApplication)context.getApplicationContext()).setPeerId(0);
			else
				((TestelApplication)context.getApplicationContext()).setPeerId(Integer.parseInt(params[0]));
		}
		// comments
		else if (command.equalsIgnoreCase("SET:MEAS:CONF:PROF:COMMENTS") && params != null && params.length == 1) {
			setProfileComments(params[0]);
		}
	}

	/**
	 * Profile enabled maps onto the OML enabled state of TestelApplication.
	 */
	private void setProfileEnabled(boolean value) {
		((TestelApplication)context.getApplicationContext()).setOmlEnabled(value);
	}

	private void setProfileTech(String value) {
		// Matched ignoring case and stored as passed, so "lte" is stored in lower case.
		if ("GSM".equalsIgnoreCase(value) || "HSPA".equalsIgnoreCase(value)
				|| "LTE".equalsIgnoreCase(value)
				|| "UMTS".equalsIgnoreCase(value)
				|| "WIFI".equalsIgnoreCase(value))
			((TestelApplication)context.getApplicationContext()).setTechnology(value);
	}

	private void setProfileConfiguration(String value) {
		// The first two values must match case exactly, while "Mobile-Fixed" is matched ignoring
		// case. Any other value leaves the connection type unchanged.
		if ("Fixed-Fixed".equals(value) || "Mobile-Mobile".equals(value)
				|| "Mobile-Fixed".equalsIgnoreCase(value))
			((TestelApplication)context.getApplicationContext()).setConnectionType(value);
	}

	// A missing sub-id or comment keeps the one set before.
	private void setProfileSubId(String value) {
		if (value != null)
			((TestelApplication)context.getApplicationContext()).setCaptureId(value);
	}

	private void setProfileComments(String value) {
		if (value != null)
			((TestelApplication)context.getApplicationContext()).setComments(value);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Read for every action but used only when the log service is started.
		String omlId = intent.getStringExtra("com.omf.resourcecontroller.EXTRA_OML_ID");
		String omlExperiment = intent.getStringExtra("com.omf.resourcecontroller.EXTRA_OML_EXPERIMENT");

		this.context = context;

		// Taken again on every broadcast, so the helpers write through this call's context.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();

		String action = intent.getAction();

		if ("com.ad.testel.COMMAND".equals(action)) {
			// Handle command
			String command = intent
					.getStringExtra("com.ad.testel.EXTRA_COMMAND");
			// A COMMAND without EXTRA_COMMAND is dropped.
			if (command != null) {
				// Handle parameter(s)
				if (intent.hasExtra("com.ad.testel.EXTRA_PARAM")) {
					// One single parameter
					String param = intent.getStringExtra("com.ad.testel.EXTRA_PARAM");
					// A single EXTRA_PARAM wins over EXTRA_PARAMS, and the array is then ignored.
					// An EXTRA_PARAM present as null becomes a one-element array holding null,
					// which parseBoolean reads as false.
					handleCommand(command, new String[] { param }, omlId, omlExperiment);
				} else
					// Array of parameters
					handleCommand(command, intent.getStringArrayExtra("com.ad.testel.EXTRA_PARAMS"), omlId, omlExperiment);
			}
		} else if ("com.ad.testel.CONFIGURE".equals(action))
			applyConfiguration(intent);
		else if ("com.ad.testel.LOG".equals(action)) {
			String enableString = intent.getStringExtra("com.ad.testel.EXTRA_ENABLED");
			// Only "true", in any case, applies the extras and starts logging. A missing or other
			// value stops the log service.
			if (enableString != null && enableString.equalsIgnoreCase("true")) {
				applyConfiguration(intent);
				startLogService(omlId, omlExperiment);
			} else
				stopLogService();
		}
		else if ("eu.triangle_project.oml.CONFIG".equals(action)) {
			String value;
			// Each OML value is stored only when its extra is present, so a partial CONFIG leaves
			// the other keys as they were.
			if ((value = intent.getStringExtra("eu.triangle_project.oml.OML_DOMAIN")) != null)
				prefsEditor.putString("omlDomain", value).apply();
			if ((value = intent.getStringExtra("eu.triangle_project.oml.OML_SERVER")) != null)
				prefsEditor.putString("omlServer", value).apply();
			if ((value = intent.getStringExtra("eu.triangle_project.oml.OML_ID")) != null)
				prefsEditor.putString("omlId", value).apply();
		}
	}
}
