// Stand-in for Google Play services' Projection: converts between map points and pixels of the
// map view with the Web Mercator projection, for the camera at the time it was taken. At zoom z
// the whole world is 256 * 2^z dp wide.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final double centerX, centerY, worldSize;
	private final int width, height;

	Projection(CameraPosition camera, View view) {
		centerX = x(camera.target.longitude);
		centerY = y(camera.target.latitude);
		worldSize = worldSize(camera.zoom, view);
		width = view.getWidth();
		height = view.getHeight();
	}

	public Point toScreenLocation(LatLng location) {
		return new Point((int) Math.round((x(location.longitude) - centerX) * worldSize + width / 2.0),
				(int) Math.round((y(location.latitude) - centerY) * worldSize + height / 2.0));
	}

	public LatLng fromScreenLocation(Point point) {
		return latLng(centerX + (point.x - width / 2.0) / worldSize, centerY + (point.y - height / 2.0) / worldSize);
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)),
				fromScreenLocation(new Point(width, 0))));
	}

	/** Width of the world in pixels at the given zoom. */
	static double worldSize(float zoom, View view) {
		return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
	}

	/** Longitude as a fraction of the world's width, 0 at 180 W. */
	static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	/** Latitude as a fraction of the world's height, 0 at the top. */
	static double y(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static LatLng latLng(double x, double y) {
		return new LatLng(90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI, x * 360 - 180);
	}
}
