/*
 * Checks a visitor's home screen against the stub server's seed. The dashboard test reads the
 * combo, event, offer and sponsor pagers, confirms the first-run age gate and follows the advert's
 * link. It then checks that the gate's flag in the default shared preferences keeps a second start
 * from showing it. The map test moves the server's clock through the morning and idles the main
 * looper so delayed refreshes run, then counts bus markers. The links test opens each shortcut,
 * checks the experiences tab it selects or the arguments it passes, and goes back each time.
 */
package com.renrivel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.ComboOfferDetailFragment;
import com.renrivel.fragments.EventDetailFragment;
import com.renrivel.fragments.EventListFragment;
import com.renrivel.fragments.ExperienceFragment;
import com.renrivel.fragments.HomeFragment;
import com.renrivel.fragments.FragmentLanding;
import com.renrivel.fragments.PromotionDetailFragment;
import com.renrivel.fragments.PromotionsFragment;
import com.renrivel.fragments.SponsorDetailFragment;
import com.renrivel.fragments.SponsrsListFragment;
import com.renrivel.utils.SharedPrefConstants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The home screen: its dashboard, its route preview map with the buses, and where its links go. */
public class HomeScreenTest extends HomeTestCase {

	@Test
	public void dashboardShowsHomeDataAgeGateAndAdvert() {
		HomeActivity home = startHome();
		View screen = shown(home).getView();

		AlertDialog gate = (AlertDialog) dialogWith(home, home.getString(R.string.age_gate_alert_msg));
		assertNotNull("age gate on first run", gate);
		// Confirming writes the flag under the preference key checked next.
		click(gate.getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(gate.isShowing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(home)
				.getBoolean(SharedPrefConstants.PREF_IS_AGE_ALERT_SHOWN_WITHOUT_LOGIN, false));

		// allPages ends each page's name with a newline, so this checks the exact order and count
		// of combos.
		assertEquals("Ride + Jazz\nWeekend Explorer\n", allPages(screen.findViewById(R.id.combo_offer_pager), R.id.txt_combo_name));
		assertTrue(allPages(screen.findViewById(R.id.events_pager), R.id.txt_event_name).contains("Jazz on Congress\n"));
		assertEquals("10% off any coffee\nFree taco with two\nFree Capitol tour\n", allPages(screen.findViewById(R.id.pager), R.id.pl_offer_name));
		// Three sponsors fit on one page, so the sponsor pager has a single page.
		assertEquals("three sponsors fill one page", 1, ((ViewPager) screen.findViewById(R.id.pagerSponsors)).getAdapter().getCount());
		// With data loaded no empty-state label is visible; INVISIBLE and GONE both pass.
		for (int empty : new int[] {R.id.txt_no_deals_found, R.id.txt_no_events, R.id.txtNoSponsors}) {
			assertNotEquals(View.VISIBLE, screen.findViewById(empty).getVisibility());
		}

		// The advert dialog appears later than the screen, so it is polled for by its text.
		waitUntil("advertisement", () -> dialogWith(home, "Ride + Show") != null);
		click(dialogWith(home, "Ride + Show").findViewById(R.id.advertisement_bottom_link_tv));
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.renrivel.test/combos", browser.getDataString());

		// A second start in the same test shares the saved preferences, so the gate stays away.
		HomeActivity again = startHome();
		assertNull("age gate once confirmed", dialogWith(again, again.getString(R.string.age_gate_alert_msg)));
	}

	@Test
	public void mapShowsFirstRouteItsLastStopAndFollowsTheBuses() {
		// 3:00 is before any bus runs.
		serverTimeToday(3, 0);
		HomeActivity home = startHome();
		GoogleMap map = ((SupportMapFragment) shown(home).getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
		waitUntil("route drawn", () -> map.getPolylines().size() > 0);

		// The Red Line (first route of the seed) loops: six legs from Congress & 2nd back to it.
		List<Polyline> legs = map.getPolylines();
		assertEquals(6, legs.size());
		// With six legs the modulo wraps leg 5 back to leg 0, so the route must form a closed
		// loop.
		for (int i = 0; i < legs.size(); i++) {
			LatLng end = last(legs.get(i).getPoints());
			LatLng nextStart = legs.get((i + 1) % legs.size()).getPoints().get(0);
			assertEquals("leg " + i + " ends where the next one starts", nextStart.latitude, end.latitude, 1e-5);
		}
		// The first leg starts at the loop's first stop.
		assertEquals(30.2643, legs.get(0).getPoints().get(0).latitude, 1e-5);
		assertTrue(markerTitles(map).contains("Congress & 2nd"));
		assertTrue("no bus before service", buses(map).isEmpty());

		serverTimeToday(6, 5);
		// Idling three seconds runs delayed tasks due in that time, so the map refreshes against
		// the new server time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil("the first bus of the day", () -> buses(map).size() == 1);
		LatLng first = buses(map).get(0).getPosition();

		serverTimeToday(6, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Only latitude is compared, so movement is detected only when the bus's latitude changes.
		waitUntil("the bus moved on", () -> buses(map).size() == 1 && buses(map).get(0).getPosition().latitude != first.latitude);

		// From 7:00 the Blue Line runs too; the preview shows only the three buses of the route it names.
		serverTimeToday(7, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil("the Red Line's buses alone", () -> buses(map).size() == 3);
		// The label names the route whose buses the preview shows.
		assertEquals("Route: Red Line", ((TextView) shown(home).getView().findViewById(R.id.txt_route_name_label)).getText().toString());
	}

	@Test
	public void linksOpenTheirScreens() {
		HomeActivity home = startHome();
		View screen = shown(home).getView();

		// Routes select tab 0, events tab 1 and tours tab 2, while the events "see all" link opens
		// on tab 0.
		assertEquals(0, experienceTab(open(home, screen.findViewById(R.id.txt_routes), ExperienceFragment.class)));
		back(home);
		assertEquals(1, experienceTab(open(home, screen.findViewById(R.id.txt_events), ExperienceFragment.class)));
		back(home);
		assertEquals(2, experienceTab(open(home, screen.findViewById(R.id.txt_tours), ExperienceFragment.class)));
		back(home);
		assertEquals(0, experienceTab(open(home, screen.findViewById(R.id.txt_events_see_all), ExperienceFragment.class)));
		back(home);

		((AppBarLayout) screen.findViewById(R.id.app_bar_layout)).setExpanded(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.horizontal_scrollview).getVisibility());
		assertEquals(0, experienceTab(open(home, screen.findViewById(R.id.txt_routes_scroll), ExperienceFragment.class)));
		back(home);
		assertEquals(1, experienceTab(open(home, screen.findViewById(R.id.txt_events_scroll), ExperienceFragment.class)));
		back(home);
		assertEquals(2, experienceTab(open(home, screen.findViewById(R.id.txt_tours_scroll), ExperienceFragment.class)));
		back(home);
		// The deals shortcut opens no screen, only a toast.
		click(screen.findViewById(R.id.txt_deals_scroll));
		assertEquals("Coming soon...", ShadowToast.getTextOfLatestToast());

		open(home, screen.findViewById(R.id.txt_offers_see_all), PromotionsFragment.class);
		back(home);
		open(home, screen.findViewById(R.id.txt_sponsors_see_all), SponsrsListFragment.class);
		back(home);
		open(home, screen.findViewById(R.id.txt_deals_for_you), ComboOfferDetailFragment.class);
		back(home);
		open(home, screen.findViewById(R.id.ln_calender_events_detail), EventListFragment.class);
		back(home);

		PromotionDetailFragment offer = open(home, pageWith(screen.findViewById(R.id.pager), "Free taco with two"), PromotionDetailFragment.class);
		// This offer passes its stop and offer ids as string arguments.
		assertEquals("104", offer.getArguments().getString("stop_id"));
		assertEquals("2", offer.getArguments().getString("offer_id"));
		back(home);
		View sponsors = pageWith(screen.findViewById(R.id.pagerSponsors), "");
		// The first sponsor slot opens sponsor 101.
		SponsorDetailFragment sponsor = open(home, sponsors.findViewById(R.id.sponsorOne), SponsorDetailFragment.class);
		assertEquals("101", sponsor.getArguments().getString("sponsor_id"));
		back(home);
		EventDetailFragment event = open(home, pageWith(screen.findViewById(R.id.events_pager), "Jazz on Congress"), EventDetailFragment.class);
		assertEquals("Jazz on Congress", event.getArguments().getString("event_title"));
		back(home);

		// The map screen (MainFragment) opens on its landing map.
		open(home, waitForFragment(home, HomeFragment.class).getView().findViewById(R.id.txt_tap_on_map), FragmentLanding.class);
	}

	/**
	 * Returns the experiences screen's selected tab, counted from 0.
	 */
	static int experienceTab(ExperienceFragment screen) {
		return ((TabLayout) screen.getView().findViewById(R.id.experience_tab_layout)).getSelectedTabPosition();
	}

	/**
	 * Returns the list's final point; an empty list makes get fail with an out-of-bounds index.
	 */
	static LatLng last(List<LatLng> points) {
		return points.get(points.size() - 1);
	}
}
