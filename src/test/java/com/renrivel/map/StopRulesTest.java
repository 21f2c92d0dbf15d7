/*
 * Drives the map on the home screen through the inherited helpers to check how stops behave: it
 * opens the map, switches the route chooser to all routes, taps stop markers and reads the dialogs
 * and labels that result. Before a tap that opens a dialog, the test records the dialogs already
 * shown, so waitForDialog can pick out the new one that holds a given view. The helpers at the end
 * work in a fixed order: routeChooser opens the chooser from the route title, then showAllRoutes
 * or chooseOnly presses one of its buttons and waits until the title text shows the new choice.
 */
package com.renrivel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrivel.customer.R;
import com.renrivel.fragments.LoginFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.utils.SharedPrefConstants;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules behind the stops on the map: stops shared by routes, the last stop of a route, which
 * route a pick-up belongs to, and who may ask for one.
 */
public class StopRulesTest extends MapTestCase {

	@Test
	public void sharedStopIsDrawnOnceAndAsksWhichRoutesStopToShow() {
		openMap(startHome());
		showAllRoutes();
		// Counts markers titled with the stop's name; a count of 1 shows that a stop on two routes
		// gets a single marker.
		assertEquals(1, stopLabels().stream().filter(m -> m.getTitle().equals("Congress & 6th")).count());

		List<Dialog> before = dialogs();
		map.clickMarker(stopLabel("Congress & 6th"));
		RecyclerView routes = waitForDialog(before, R.id.common_routeList).findViewById(R.id.common_routeList);
		// The order is part of the check, so the rows must list Red Line before Blue Line.
		assertEquals(Arrays.asList("Red Line", "Blue Line"), rows(routes));

		// Takes a new snapshot so the route dialog now counts as already shown and the stop dialog
		// can be told apart from it.
		before = dialogs();
		tapRow(routes, "Blue Line");
		// the Blue Line's stop there has no places of its own
		Dialog stop = waitForDialog(before, R.id.establishmentsList);
		assertEquals(Collections.singletonList("Congress & 6th"), rows(stop.findViewById(R.id.establishmentsList)));
	}

	@Test
	public void onlyTheLastStopOfARouteOffersNoPickUp() {
		openMap(startHome());
		showAllRoutes();

		Dialog last = tapStop("Plaza Saltillo");
		// The last stop hides the pick-up button, and its arrival text is also used as the
		// assertion message so a failure shows it.
		assertEquals(View.GONE, last.findViewById(R.id.iw_pick_me_btn).getVisibility());
		assertTrue(text(last, R.id.iw_stop_arrival_tv), text(last, R.id.iw_stop_arrival_tv).startsWith("Arrival - "));
		last.dismiss();
		// A stop that is not last keeps the button visible.
		assertEquals(View.VISIBLE, tapStop("Congress Bridge").findViewById(R.id.iw_pick_me_btn).getVisibility());
	}

	@Test
	public void pickUpOnTheAllRoutesMapBelongsToItsStopsRoute() {
		String email = newUser();
		// Gives the new user a pass, so the pick-up button requests a stop rather than leading to
		// purchase as it does for a rider without one.
		server.grantPass(idOf(email), "1");
		openMap(logIn(email, PASSWORD));
		showAllRoutes();

		click(tapStop("East 6th").findViewById(R.id.iw_pick_me_btn));
		// Each entry of visibleTexts pairs a view's id name with its text, so the expected string
		// names route_pick_loc_tv.
		waitUntil("pick-up label", () -> visibleTexts(home).contains("route_pick_loc_tv: Your pick-up location - East 6th"));

		// the label stays with the Blue Line when that route alone is shown
		chooseOnly("Blue Line");
		assertEquals(View.VISIBLE, home.findViewById(R.id.route_pick_loc_tv).getVisibility());
		chooseOnly("Red Line");
		// With the Red Line shown, the label for a Blue Line stop is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.route_pick_loc_tv).getVisibility());
		// The test expects the stored route id still to read "1" after the view has been switched
		// to the Red Line.
		assertEquals("1", pref(SharedPrefConstants.PREF_ROUTE_ID));
	}

	@Test
	public void guestsAreSentToLogInAndRidersWithoutAPassToBuyOne() {
		openMap(startHome());
		click(tapStop("Capitol").findViewById(R.id.iw_pick_me_btn));
		// A guest who taps pick-up is sent to the login fragment.
		waitForFragment(home, LoginFragment.class);

		openMap(logIn(newUser(), PASSWORD));
		Dialog stop = tapStop("Capitol");
		// A new user who has no pass sees the button labelled Request Stop, and tapping it opens
		// the pass purchase screen.
		assertEquals("Request Stop", text(stop, R.id.iw_pick_me_btn));
		click(stop.findViewById(R.id.iw_pick_me_btn));
		waitForFragment(home, PurchaseBdngPassFragment.class);
	}

	/**
	 * Presses the chooser's show-selected button without tapping any row, then waits until the
	 * title reads All routes.
	 */
	private void showAllRoutes() {
		click(routeChooser().findViewById(R.id.show_selected_routes_btn));
		waitUntil("all routes", () -> text(R.id.route_title_tv).contains("All routes"));
	}

	/**
	 * Taps the route's row, then the show button, and waits until the title starts with "Route: "
	 * followed by that name.
	 */
	private void chooseOnly(String route) {
		Dialog chooser = routeChooser();
		tapRow(chooser.findViewById(R.id.cardList), route);
		click(chooser.findViewById(R.id.show_multiple_routes_btn));
		waitUntil(route, () -> text(R.id.route_title_tv).startsWith("Route: " + route));
	}

	/**
	 * Opens the chooser by tapping the route title and returns the newly shown dialog that holds
	 * the route card list.
	 */
	private Dialog routeChooser() {
		List<Dialog> before = dialogs();
		click(home.findViewById(R.id.route_title_tv));
		return waitForDialog(before, R.id.cardList);
	}
}
