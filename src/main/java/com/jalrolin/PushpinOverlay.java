/*
 * Map overlay that draws a pushpin bitmap at GPSInfo's current geoPoint each time the map is
 * drawn.
 */
package com.jalrolin;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

	final class PushpinOverlay extends Overlay {
		
		final GPSInfo gpsInfo;
		
		PushpinOverlay(GPSInfo gpsInfo){
			
			this.gpsInfo = gpsInfo;
		}
				
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			super.draw(canvas, mapView, shadow);
			             
			Point point = new Point();
			mapView.getProjection().toPixels(gpsInfo.geoPoint, point);
			// The bitmap is decoded on every draw and shifted 32 px left and 64 px up, so image
			// pixel (32, 64) lands on the projected point.
			canvas.drawBitmap(BitmapFactory.decodeResource(gpsInfo.getResources(), R.drawable.pushpin),point.x - 32,point.y - 64,null);            
			return true;
	    }
	}
