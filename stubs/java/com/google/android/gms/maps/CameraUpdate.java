// Stand-in for Google Play services' CameraUpdate: a camera move, either to a given position or to
// fit bounds into the map view (or into a given size) less a padding.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final CameraPosition position;
	private final LatLngBounds bounds;
	private final int width, height, padding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
		this.position = position;
		this.bounds = bounds;
		this.width = width;
		this.height = height;
		this.padding = padding;
	}

	/** The camera after this move on the given map view; the zoom is not yet limited. */
	CameraPosition apply(View view) {
		if (position != null) {
			return position;
		}
		int w = width > 0 ? width : view.getWidth();
		int h = height > 0 ? height : view.getHeight();
		double west = Projection.x(bounds.southwest.longitude);
		double east = Projection.x(bounds.northeast.longitude);
		if (east < west) {
			east += 1;
		}
		double north = Projection.y(bounds.northeast.latitude);
		double south = Projection.y(bounds.southwest.latitude);
		double world = Projection.worldSize(0, view);
		double scale = Math.min((w - 2 * padding) / ((east - west) * world), (h - 2 * padding) / ((south - north) * world));
		return new CameraPosition.Builder().target(Projection.latLng((west + east) / 2, (north + south) / 2))
				.zoom((float) (Math.log(scale) / Math.log(2))).build();
	}
}
