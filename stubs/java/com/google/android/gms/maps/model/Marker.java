// Stand-in for Google Play services' Marker: a marker on a stand-in GoogleMap, keeping what the app
// set on it. remove() takes it off the map's marker list. Only tests call getZIndex().
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
	private final Collection<Marker> map;
	private LatLng position;
	private final String title;
	private final String snippet;
	private final float zIndex;
	private boolean visible = true;

	/** Made by GoogleMap.addMarker; map is the list of markers the map shows. */
	public Marker(Collection<Marker> map, MarkerOptions options) {
		this.map = map;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
		zIndex = options.getZIndex();
	}

	public void remove() {
		map.remove(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	// Flat only changes drawing, which this stand-in does not do.
	public void setFlat(boolean flat) {
	}

	public float getZIndex() {
		return zIndex;
	}
}
