// Stand-in for Google Play services' Polyline: a line on a stand-in GoogleMap, keeping its points.
// Only tests call getPoints().
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<LatLng> points;

	/** Made by GoogleMap.addPolyline. */
	public Polyline(PolylineOptions options) {
		points = new ArrayList<>(options.getPoints());
	}

	public List<LatLng> getPoints() {
		return new ArrayList<>(points);
	}
}
