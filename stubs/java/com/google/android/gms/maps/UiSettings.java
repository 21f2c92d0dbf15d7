// Stand-in for Google Play services' UiSettings: the map's controls, which this stand-in does not
// draw, so the settings change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
