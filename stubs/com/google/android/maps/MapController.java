/*
 * Stand-in for the Maps add-on, which no registry serves in a form that runs: moves and zooms its
 * MapView.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Centres the map on the point. */
	public void animateTo(GeoPoint point) {
		// The centre changes at once here, while the Maps add-on pans to the point in an
		// animation.
		mapView.center = point;
		mapView.invalidate();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = zoomLevel;
		mapView.invalidate();
		return zoomLevel;
	}
}
