// Stand-in for Google Play services' Circle. The app only names the type and reads the radius
// (FragmentLanding.getZoomLevel); it never draws circles.
package com.google.android.gms.maps.model;

public final class Circle {
	private final double radius;

	public Circle(double radius) {
		this.radius = radius;
	}

	public double getRadius() {
		return radius;
	}
}
