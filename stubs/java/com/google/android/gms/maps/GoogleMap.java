// Stand-in for Google Play services' GoogleMap: draws nothing. It keeps what the app puts on the
// map (markers, polylines), the camera, the settings and the listeners. Camera moves take effect at
// once and the camera-change listener is called on the main looper after them, once for a burst of
// moves. Only tests call getMarkers(), getPolylines(), getCameraPosition() and clickMarker(Marker).
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_TERRAIN = 3;
	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final View view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
	private boolean myLocationEnabled;
	private OnCameraChangeListener cameraChangeListener;
	private OnMarkerClickListener markerClickListener;
	private boolean cameraChangePending;

	/** view is the map's view: its size and density make the projection. */
	GoogleMap(View view) {
		this.view = view;
	}

	// The map type only changes drawing, which this stand-in does not do.
	public void setMapType(int type) {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** While the my-location layer is on: the device's last known location, gps first, then network. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, view);
	}

	public void moveCamera(CameraUpdate update) {
		CameraPosition moved = update.apply(view);
		float zoom = moved.zoom > MAX_ZOOM ? MAX_ZOOM : moved.zoom >= MIN_ZOOM ? moved.zoom : MIN_ZOOM;
		camera = new CameraPosition.Builder().target(moved.target).zoom(zoom).build();
		if (!cameraChangePending) {
			cameraChangePending = true;
			handler.post(() -> {
				cameraChangePending = false;
				fireCameraChange();
			});
		}
	}

	/** Moves at once, as there is nothing to animate. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Test hook: the markers on the map now, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	/** Test hook: the polylines on the map now, in the order they were added. */
	public List<Polyline> getPolylines() {
		return new ArrayList<>(polylines);
	}

	/** Test hook: a tap on the marker; returns the click listener's answer, false without one. */
	public boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** Calls the camera-change listener, if any, with the current camera. */
	private void fireCameraChange() {
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}
}
