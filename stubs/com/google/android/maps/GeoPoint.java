/*
 * Stand-in for the Maps add-on, which no registry serves in a form that runs: a position in
 * micro-degrees.
 */
package com.google.android.maps;

public class GeoPoint {

	final int latitudeE6;
	final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
