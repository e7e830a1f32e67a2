/*
 * Screen that shows the current GPS position, speed and fix state and centres a map on it.
 * Location and GPS-status listeners are attached in onResume and removed in onPause. They, the
 * click listeners and PushpinOverlay get this activity and can reach its package-visible fields.
 * updateLocationDisplay fills the text views, while updateMap moves the map only when a network
 * connection is up.
 */
package com.jalrolin;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.List;

/**
 * Displays GPS & maps information.
 */
public class GPSInfo extends MapActivity {

	private TextView longitudeView;
	private TextView latitudeView;
	private TextView altitudeView;
	private TextView speedView;
	TextView fixStatusView;
	ToggleButton satelliteToggle;
	private LocationManager locationManager;
	ConnectivityManager connectivityManager;
	private LocationListener locationListener;
	private GpsStatusListener gpsStatusListener;
	private Button backButton;
	private Button refreshButton;

	// Map related
	long lastFixTime;
	MapView mapView;
	MapController mapController;
	boolean routeDisplayed = false;
	Location lastLocation;
	GeoPoint geoPoint;
	boolean gpsFixed;

	// Function for updating the GPS data values
	final void updateLocationDisplay(Location loc) {
		// A null location, such as no cached fix at startup, leaves the views unchanged.
		if (loc != null) {
			// Rounded to six decimals: 37.12345678 becomes 37123456.78, rounds to 37123457 and
			// shows as 37.123457.
			longitudeView.setText(String
					.valueOf(Math.rint(loc.getLongitude() * 1000000) / 1000000));
			latitudeView.setText(String
					.valueOf(Math.rint(loc.getLatitude() * 1000000) / 1000000));
			altitudeView.setText(String
					.valueOf(Math.rint(loc.getAltitude() * 1000000) / 1000000));
			// Speed is shown unrounded, in metres per second as Location reports it.
			speedView.setText(String.valueOf(loc.getSpeed()));
		}
	}

	// Centers the map on the given location and marks it, if a network is available
	static void updateMap(GPSInfo info, Location loc) {
		// getActiveNetworkInfo returns null when no network is active, so it is checked before
		// isConnected.
		if (info.connectivityManager.getActiveNetworkInfo() != null
				&& info.connectivityManager.getActiveNetworkInfo().isConnected()) {
			// GeoPoint takes integer microdegrees; the cast truncates toward zero, so 37.1234567
			// becomes 37123456.
			info.geoPoint = new GeoPoint((int) (loc.getLatitude() * 1000000),
					(int) (loc.getLongitude() * 1000000));
			info.mapController.animateTo(info.geoPoint);
			info.mapController.setZoom(16);
			// The overlay list is cleared first so only one pushpin, for the newest location,
			// stays on the map.
			PushpinOverlay overlay = new PushpinOverlay(info);
			List overlays = info.mapView.getOverlays();
			overlays.clear();
			overlays.add(overlay);
			info.mapView.invalidate();
		} else
			Toast.makeText(info.getBaseContext(), "Internet Connection not available!", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Required by MapActivity; this screen draws no route, so it always answers false.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps);
		longitudeView = (TextView) this.findViewById(R.id.longitude);
		latitudeView = (TextView) this.findViewById(R.id.latitude);
		altitudeView = (TextView) this.findViewById(R.id.altitude);
		speedView = (TextView) this.findViewById(R.id.speed);
		fixStatusView = (TextView) this.findViewById(R.id.gpsfixstatus);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		locationListener = new GpsLocationListener(this);
		gpsStatusListener = new GpsStatusListener(this);
		// Shows the last cached GPS fix at once, before any new update arrives.
		updateLocationDisplay(locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER));

		backButton = (Button) this.findViewById(R.id.nback);
		backButton.setOnClickListener(new FinishClickListener(this));

		refreshButton = (Button) this.findViewById(R.id.nrefresh);
		refreshButton.setOnClickListener(new GpsFixClickListener(this));

		satelliteToggle = (ToggleButton) this.findViewById(R.id.nsat);
		satelliteToggle.setOnClickListener(new SatelliteToggleListener(this));

		mapView = (MapView) findViewById(R.id.mapview1);
		mapController = mapView.getController();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both listeners are removed so no GPS callbacks arrive while paused.
		locationManager.removeUpdates(locationListener);
		locationManager.removeGpsStatusListener(gpsStatusListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Enable GPS listener
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			Toast.makeText(this, getString(R.string.errorgpsnotenabled), Toast.LENGTH_SHORT).show();

		// Requested even when GPS is off, since the toast above only warns. Zero minimum time and
		// distance deliver every fix the provider reports.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0,
				0, locationListener);
		locationManager.addGpsStatusListener(gpsStatusListener);

		// Restore view-mode (satellite or regular map)
		satelliteToggle.setChecked(mapView.isSatellite());
	}
}
