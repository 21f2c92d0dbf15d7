// Stand-in for Google Play services' BitmapDescriptor: the image of a marker, which this stand-in
// does not draw, so it keeps nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
