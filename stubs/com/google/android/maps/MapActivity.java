/*
 * Stand-in for the Maps add-on, a renderer that no registry serves in a form that runs: a plain
 * Activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
