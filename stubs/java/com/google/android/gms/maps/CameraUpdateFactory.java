// Stand-in for Google Play services' CameraUpdateFactory: makes the camera moves the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position, null, 0, 0, 0);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(zoom).build());
	}

	/** Fits the bounds into the map view less padding pixels on each side. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, bounds, 0, 0, padding);
	}

	/** Fits the bounds into a width x height pixel area less padding pixels on each side. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		return new CameraUpdate(null, bounds, width, height, padding);
	}
}
