// Stand-in for Google Play services' Circle. The app only names the type and reads the radius
// (FragmentLanding.getZoomLevel); it never draws circles, so none is made.
package com.google.android.gms.maps.model;

public final class Circle {
	private double radius;

	public double getRadius() {
		return radius;
	}
}
