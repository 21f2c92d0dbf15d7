package com.renrivel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.renrivel.customer.R;

import org.junit.Test;

/**
 * The map's zoom rules: past street level (zoom 16) the places around the stops in view are shown
 * and the map closes in on them; back below it they go and the map shows the route again.
 */
public class ZoomRulesTest extends MapTestCase {

	private static final LatLng CONGRESS_6TH = new LatLng(30.2686, -97.7428), CAPITOL = new LatLng(30.2747, -97.7404);

	@Test
	public void placesShowOnlyPastStreetLevelAndOnlyForStopsInView() {
		openMap(startHome());

		zoomTo(CONGRESS_6TH, 16);
		zoomTo(CAPITOL, 17);
		assertFalse(markerTitles(map).toString(), placesShown());

		zoomTo(CONGRESS_6TH, 16.5f);
		waitUntil("the map closing in on the stop's places", () -> placesShown() && map.getCameraPosition().zoom == 19);
		assertEquals(View.GONE, home.findViewById(R.id.back_to_normal_tv).getVisibility());
	}

	@Test
	public void zoomingOutBelowStreetLevelGoesBackToTheRoute() {
		openMap(startHome());
		float routeZoom = map.getCameraPosition().zoom;

		zoomTo(CONGRESS_6TH, 17);
		waitUntil("the stop's places", () -> placesShown() && map.getCameraPosition().zoom == 19);
		zoomTo(CONGRESS_6TH, 15.5f);
		waitUntil("the route again", () -> !placesShown() && map.getCameraPosition().zoom == routeZoom);
	}

	private boolean placesShown() {
		return markerTitles(map).contains("Moonlight Tavern") && markerTitles(map).contains("Pecan Street Coffee");
	}

	/** Moves the map as a pinch would; the map takes in at most one move every half second. */
	private void zoomTo(LatLng at, float zoom) {
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(at, zoom));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
