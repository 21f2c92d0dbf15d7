// Stand-in for Google Play services' Marker: a marker on a stand-in GoogleMap, keeping what the app
// set on it. remove() takes it off the map's marker list.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
	private final Collection<Marker> map;
	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private final float zIndex;
	private boolean visible = true;
	private boolean flat;

	/** Made by GoogleMap.addMarker; map is the list of markers the map shows. */
	public Marker(Collection<Marker> map, MarkerOptions options) {
		this.map = map;
		position = options.getPosition();
		title = options.getTitle();
		snippet = options.getSnippet();
		icon = options.getIcon();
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

	public boolean isFlat() {
		return flat;
	}

	public void setFlat(boolean flat) {
		this.flat = flat;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getZIndex() {
		return zIndex;
	}
}
