/*
 * Replaces LocationManager's GPS status listener calls in Robolectric with a plain list, so a test
 * can fire status events at whatever a screen registered.
 */
package com.jalrolin;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's GpsStatus listeners: a device keeps them for an app that targets SDK 22, where
 * Robolectric at SDK 35 refuses the call.
 */
@Implements(LocationManager.class)
public class GpsStatusLocation extends ShadowLocationManager {

	/**
	 * Static, so a test reads it without a shadow instance; an entry leaves only through
	 * removeGpsStatusListener.
	 */
	static final List<GpsStatus.Listener> listeners = new ArrayList<>();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		return listeners.add(listener);
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		listeners.remove(listener);
	}
}
