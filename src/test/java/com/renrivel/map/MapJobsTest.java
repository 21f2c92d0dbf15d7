/*
 * Drives the map tab's jobs through its views against the server. These are the nearest route,
 * route choosing, buses, stop and place dialogs, pick-up requests, zooming on a stop's places and
 * the pass dialog. Each test opens the map with openMap, which fills the shared home, landing and
 * map fields, then taps views or markers and waits for fragments, dialogs or map state. Expected
 * names and texts come from the server's seed data. The device location is set as the platform's
 * last known GPS fix before the tap that reads it.
 */
package com.renrivel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.CalenderReservationsFragment;
import com.renrivel.fragments.FragmentLanding;
import com.renrivel.fragments.HomeFragment;
import com.renrivel.fragments.PromotionDetailFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.fragments.SettingsFragment;
import com.renrivel.fragments.SponsorDetailFragment;
import com.renrivel.fragments.StopDetailFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Records.UserPass;

/** The map tab's jobs, one test each, from the launcher's map tab. */
public class MapJobsTest extends MapTestCase {

	@Test
	public void mapDrawsTheRouteNearestTheDeviceAndRefreshFollowsTheDevice() {
		setLocation(30.2622, -97.7220); // Plaza Saltillo, Blue Line
		openMap(startHome());

		// Only the title's start is pinned; the assertion message carries the whole title when it
		// fails.
		assertTrue(text(R.id.route_title_tv), text(R.id.route_title_tv).startsWith("Route: Blue Line"));
		assertEquals("Congress Ave stops move one block north this weekend for the street fair.", text(R.id.ticker_alert_tv));
		// Labels come in the map's marker order, which must match the route's stop order for the
		// leg check below to hold.
		assertEquals(Arrays.asList("South Congress", "Congress Bridge", "Congress & 6th", "East 6th", "Plaza Saltillo"), labelNames());
		// one line per leg, from a stop to the next
		List<Polyline> legs = map.getPolylines();
		// Five stops give four legs, so polyline i must start at stop i and end at stop i + 1.
		assertEquals(4, legs.size());
		for (int i = 0; i < legs.size(); i++) {
			List<LatLng> points = legs.get(i).getPoints();
			// A tolerance of 1e-5 degrees, used by assertNear, is roughly one metre of latitude.
			assertNear(stopLabels().get(i).getPosition(), points.get(0));
			assertNear(stopLabels().get(i + 1).getPosition(), points.get(points.size() - 1));
		}
		// With no pick-up requested, the pick-up label stays gone.
		assertEquals(View.GONE, home.findViewById(R.id.route_pick_loc_tv).getVisibility());

		// Seaholm lies on the Red Line only, so the refresh must switch routes. The wait keys on
		// the title, and the labels are read after it.
		setLocation(30.2676, -97.7527); // Seaholm, Red Line
		click(home.findViewById(R.id.refresh_map_points));
		waitUntil("the Red Line", () -> text(R.id.route_title_tv).startsWith("Route: Red Line"));
		assertEquals(Arrays.asList("Congress & 2nd", "Congress & 6th", "Capitol", "Guadalupe & 21st", "Lamar & 6th", "Seaholm"),
				labelNames());
	}

	@Test
	public void mapOpenedAfterASponsorsDetailStillDrawsTheNearestRoute() {
		// Visiting a sponsor's detail and coming back first must not leave the map without a
		// route.
		HomeActivity start = startHome();
		ViewPager sponsors = start.findViewById(R.id.pagerSponsors);
		waitUntil("the sponsors", () -> sponsors.getAdapter() != null);
		click(sponsors.findViewById(R.id.sponsorOne));
		waitForFragment(start, SponsorDetailFragment.class);
		// Lets pending server replies arrive before going back, so none is still in flight when
		// the map opens.
		waitForReplies();
		start.onBackPressed();
		waitForFragment(start, HomeFragment.class);

		openMap(start);
		// Only the prefix is checked here; which route counts as nearest is covered by the first
		// test.
		assertTrue(text(R.id.route_title_tv), text(R.id.route_title_tv).startsWith("Route: "));
	}

	@Test
	public void chosenRoutesAreDrawnAndAllRoutesShareTheirCommonStop() {
		openMap(startHome());

		Dialog chooser = openRouteChooser();
		RecyclerView routes = chooser.findViewById(R.id.cardList);
		// The seed holds two routes, Blue Line and Red Line.
		assertEquals(2, rows(routes).size());
		tapRow(routes, "Blue Line");
		// This button draws the rows tapped above, here the Blue Line alone.
		click(chooser.findViewById(R.id.show_multiple_routes_btn));
		waitUntil("the Blue Line", () -> text(R.id.route_title_tv).startsWith("Route: Blue Line"));
		assertEquals(Arrays.asList("South Congress", "Congress Bridge", "Congress & 6th", "East 6th", "Plaza Saltillo"), labelNames());

		// A freshly opened chooser again; this button brings back every route under the All routes
		// title.
		click(openRouteChooser().findViewById(R.id.show_selected_routes_btn));
		waitUntil("all routes", () -> text(R.id.route_title_tv).contains("All routes"));
		List<String> names = labelNames();
		// Red has six stops and Blue five, and they share Congress & 6th, so 6 + 5 - 1 = 10
		// labels; the shared stop is drawn once.
		assertEquals(names.toString(), 10, names.size());
		assertEquals(1, names.stream().filter("Congress & 6th"::equals).count());
		// Each label must lie on some drawn polyline point, within 1e-4 of summed latitude and
		// longitude difference, so no stop floats apart from the lines.
		for (Marker stop : stopLabels()) {
			assertTrue(stop.getTitle() + " on a drawn line", map.getPolylines().stream().anyMatch(line -> line.getPoints().stream()
					.anyMatch(p -> Math.abs(p.latitude - stop.getPosition().latitude) + Math.abs(p.longitude - stop.getPosition().longitude) < 1e-4)));
		}
	}

	@Test
	public void busesShowAndKeepMovingAfterAStopsDetails() {
		// Noon lies inside the 7:00-21:00 service hours, so the Red Line reports its three buses.
		serverTimeToday(12, 0);
		openMap(startHome());
		waitUntil("the Red Line's 3 buses", () -> buses(map).size() == 3);
		List<Marker> before = buses(map);
		// Positions are kept so the final check can tell buses that moved from buses only redrawn
		// in place.
		List<LatLng> wereAt = positions(before);

		Dialog stop = tapStop("Capitol");
		tapRow(stop.findViewById(R.id.establishmentsList), "Capitol");
		waitForFragment(home, StopDetailFragment.class);
		waitUntil("the stop's details", () -> visibleTexts(home).contains("sd_stop_city_name: Capitol"));
		// Two minutes on the frozen server clock, so the buses reported after coming back stand
		// elsewhere.
		serverTimeToday(12, 2);
		home.onBackPressed();
		waitForFragment(home, FragmentLanding.class);

		// New marker objects alone would pass a redraw at the same spot; the changed positions
		// prove the server's later state was fetched.
		waitUntil("buses drawn anew where they are now", () -> buses(map).size() == 3
				&& buses(map).stream().noneMatch(before::contains) && !positions(buses(map)).equals(wereAt));
	}

	@Test
	public void stopDialogListsTheStopAndItsPlacesAndOpensTheirDetails() {
		openMap(startHome());

		Dialog stop = tapStop("Congress & 6th");
		// The stop dialog's name view holds the stop's street address, not its name.
		assertEquals("600 Congress Ave, Austin, TX 78701", text(stop, R.id.iw_stop_name_tv));
		assertTrue(text(stop, R.id.iw_stop_arrival_tv), text(stop, R.id.iw_stop_arrival_tv).startsWith("Arrival: "));
		assertTrue(text(stop, R.id.iw_stop_departure_tv), text(stop, R.id.iw_stop_departure_tv).startsWith("Departure: "));
		RecyclerView places = stop.findViewById(R.id.establishmentsList);
		// The stop itself is the first row, followed by its places.
		assertEquals(Arrays.asList("Congress & 6th", "Moonlight Tavern", "Pecan Street Coffee"), rows(places));

		tapRow(places, "Pecan Street Coffee");
		StopDetailFragment detail = waitForFragment(home, StopDetailFragment.class);
		waitUntil("the place's details", () -> visibleTexts(home).contains("sd_desc_tv: Espresso, kolaches and free wifi."));
		click(detail.getView().findViewById(R.id.sd_call_btn));
		// Robolectric records started activities instead of launching them, so the dial intent is
		// read back here.
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5125550122", dial.getDataString());
		click(detail.getView().findViewById(R.id.sd_website_btn));
		// Each getNextStartedActivity call takes one recorded intent off the queue, so this one is
		// the website's, not the dial's.
		assertEquals("http://www.pecancoffee.test", shadowOf(home).getNextStartedActivity().getDataString());
		RecyclerView offers = detail.getView().findViewById(R.id.offerListRV);
		tapRow(offers, "10% off any coffee");
		waitForFragment(home, PromotionDetailFragment.class);
	}

	@Test
	public void pickUpAtAStopIsShownAndKeptByTheServer() {
		String email = newUser();
		// A pass is granted on the server before log-in, so the rider logs in already holding it.
		server.grantPass(idOf(email), "1");
		openMap(logIn(email, PASSWORD));

		Dialog stop = tapStop("Capitol");
		assertEquals("Request Stop", text(stop, R.id.iw_pick_me_btn));
		click(stop.findViewById(R.id.iw_pick_me_btn));
		// visibleTexts entries read as the view's id name, a colon, then its text.
		waitUntil("pick-up label", () -> visibleTexts(home).contains("route_pick_loc_tv: Your pick-up location - Capitol"));

		// a fresh map comes back with the server's pick-up
		landing.getView().findViewById(R.id.route_pick_loc_tv).setVisibility(View.GONE);
		// The label was hidden by hand, so its showing again proves the refresh restored the
		// pick-up from the server's reply.
		click(home.findViewById(R.id.refresh_map_points));
		waitUntil("pick-up label again", () -> visibleTexts(home).contains("route_pick_loc_tv: Your pick-up location - Capitol"));

		// Tapping the pick-up label leads to the settings screen.
		click(home.findViewById(R.id.route_pick_loc_tv));
		waitForFragment(home, SettingsFragment.class);
	}

	@Test
	public void zoomShowsTheStopsPlacesAndBackToNormalLeavesThem() {
		openMap(startHome());
		// Kept so that Back to normal can be checked for restoring this exact zoom.
		float routeZoom = map.getCameraPosition().zoom;

		Dialog stop = tapStop("Congress & 6th");
		assertEquals(View.VISIBLE, stop.findViewById(R.id.estZoomBtn).getVisibility());
		click(stop.findViewById(R.id.estZoomBtn));
		// Zoom level 19 and the stop's two place markers together show that the zoom ran.
		waitUntil("zoomed in on the places", () -> map.getCameraPosition().zoom == 19
				&& markerTitles(map).containsAll(Arrays.asList("Moonlight Tavern", "Pecan Street Coffee")));
		assertEquals(View.VISIBLE, home.findViewById(R.id.back_to_normal_tv).getVisibility());

		click(home.findViewById(R.id.back_to_normal_tv));
		waitUntil("back to the route", () -> map.getCameraPosition().zoom == routeZoom
				&& !markerTitles(map).contains("Moonlight Tavern") && !markerTitles(map).contains("Pecan Street Coffee"));
		// The back-to-normal label hides again once the route view is back.
		assertEquals(View.GONE, home.findViewById(R.id.back_to_normal_tv).getVisibility());
	}

	@Test
	public void passButtonShowsThePassAndItsActions() {
		// The server clock is frozen at noon, so the pass granted below starts a known countdown.
		serverTimeToday(12, 0);
		String email = newUser();
		UserPass pass = server.grantPass(idOf(email), "1");
		openMap(logIn(email, PASSWORD));

		Dialog dialog = openPassDialog();
		assertEquals(pass.code, text(dialog, R.id.pd_home_bar_code_tv));
		assertEquals("Max Rider", text(dialog, R.id.pd_home_user_name_tv));
		assertEquals("Day", text(dialog, R.id.pd_home_valid_day_one_tv));
		assertEquals("Pass", text(dialog, R.id.pd_home_valid_day_two_tv));
		// Only the start is pinned, since more may follow the minutes.
		assertTrue(text(dialog, R.id.dialog_pass_hdr_tv), text(dialog, R.id.dialog_pass_hdr_tv).startsWith("Pass expires in 23 hours 59 min"));
		// no reservation yet: the dialog offers to make one
		assertEquals(home.getString(R.string.reserve_seat), text(dialog, R.id.txt_see_reservation));
		click(dialog.findViewById(R.id.txt_see_reservation));
		waitForFragment(home, CalenderReservationsFragment.class);
		// Lets the reservation screen's replies arrive before going back.
		waitForReplies();

		home.onBackPressed();
		waitForFragment(home, FragmentLanding.class);
		// The pass dialog is opened anew after coming back, and its upgrade action leads to the
		// pass purchase screen.
		click(openPassDialog().findViewById(R.id.txtUpgradePass));
		waitForFragment(home, PurchaseBdngPassFragment.class);
	}

	private Dialog openPassDialog() {
		// Until the login state has loaded, the button still shows the login-or-register text; a
		// tap then would lead to log-in instead of the pass dialog.
		waitUntil("pass state", () -> !text(R.id.login_reg_option_tv).equals(home.getString(R.string.landing_login_or_register)));
		List<Dialog> before = dialogs();
		click(home.findViewById(R.id.login_reg_option_tv));
		// The pass dialog is told apart from other new dialogs by its barcode view.
		return waitForDialog(before, R.id.pd_home_bar_code_tv);
	}

	private Dialog openRouteChooser() {
		List<Dialog> before = dialogs();
		// Tapping the route title opens the chooser, recognised by its route list.
		click(home.findViewById(R.id.route_title_tv));
		return waitForDialog(before, R.id.cardList);
	}

	private static void assertNear(LatLng expected, LatLng actual) {
		// 1e-5 degrees is roughly one metre of latitude.
		assertEquals(expected.latitude, actual.latitude, 1e-5);
		assertEquals(expected.longitude, actual.longitude, 1e-5);
	}

	private List<String> labelNames() {
		// Titles keep the map's marker order, so callers compare sequences, not sets.
		List<String> out = new ArrayList<>();
		for (Marker m : stopLabels()) {
			out.add(m.getTitle());
		}
		return out;
	}

	private static List<LatLng> positions(List<Marker> markers) {
		List<LatLng> out = new ArrayList<>();
		for (Marker m : markers) {
			out.add(m.getPosition());
		}
		return out;
	}
}
