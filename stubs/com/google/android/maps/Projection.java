/*
 * Stand-in for the Maps add-on, which no registry serves in a form that runs: places a point on
 * the screen relative to the map's centre, 256 pixels to 360 degrees at zoom 0, doubling with each
 * zoom level.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * A null out throws here, while the Maps add-on allocates and returns a new Point.
	 */
	public Point toPixels(GeoPoint point, Point out) {
		double pixelsPerMicroDegree = 256.0 * (1 << mapView.zoom) / 360E6;
		out.x = (int) (mapView.getWidth() / 2 + (point.longitudeE6 - mapView.center.longitudeE6) * pixelsPerMicroDegree);
		out.y = (int) (mapView.getHeight() / 2 - (point.latitudeE6 - mapView.center.latitudeE6) * pixelsPerMicroDegree);
		return out;
	}
}
