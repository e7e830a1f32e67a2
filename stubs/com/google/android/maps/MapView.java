/*
 * Stand-in for the Maps add-on, a renderer that no registry serves in a form that runs: no tiles,
 * only a plain background (darker in satellite mode) with the overlays drawn over it.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private boolean satellite;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setSatellite(boolean satellite) {
		this.satellite = satellite;
		invalidate();
	}

	public Projection getProjection() {
		return projection;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? 0xFF2E4A2E : 0xFFE8E4D8);
		for (Overlay overlay : overlays) {
			// Each overlay is drawn once with shadow false in this stub, while the Maps add-on
			// calls every overlay first with shadow true, then with false.
			overlay.draw(canvas, this, false, getDrawingTime());
		}
	}
}
