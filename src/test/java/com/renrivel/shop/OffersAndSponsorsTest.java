/*
 * Walks the offer and sponsor screens. The home screen's "See all" links open lists whose rows
 * open detail fragments. A stop marker on the landing map opens a dialog of establishments, and
 * its first row leads to the stop's offers. Sponsor contact buttons are checked through the intent
 * each click starts, read from Robolectric's shadow of the activity.
 */
package com.renrivel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.FragmentLanding;
import com.renrivel.fragments.PromotionDetailFragment;
import com.renrivel.fragments.PromotionsFragment;
import com.renrivel.fragments.SponsorDetailFragment;
import com.renrivel.fragments.SponsrsListFragment;
import com.renrivel.fragments.StopDetailFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Offers and sponsors, from the home screen's "See all" links and from a stop on the map. */
public class OffersAndSponsorsTest extends ShopTestCase {

	@Test
	public void offersListOpensAnOffersDetails() {
		HomeActivity home = startHome();
		click(home.findViewById(R.id.txt_offers_see_all));
		RecyclerView list = waitForFragment(home, PromotionsFragment.class).getView().findViewById(R.id.promotionsList);
		// Waits for all three offers; row index 1 is the second offer, checked by name and by its
		// stop.
		waitUntil("offers", () -> list.getChildCount() == 3);
		assertEquals("Free taco with two", text(list.getChildAt(1), R.id.pl_offer_name));
		assertEquals("SoCo Tacos", text(list.getChildAt(1), R.id.pl_stop_name));

		click(list.getChildAt(1));
		waitForFragment(home, PromotionDetailFragment.class);
		waitUntil("the offer's details", () -> visibleTexts(home).contains(
				"pd_long_desc_tv: Buy any two breakfast tacos and the third is on the house. Show your pass."));
		assertTrue(visibleTexts(home).contains("pd_stop_address: 1420 S Congress Ave, Austin, TX 78704"));
	}

	@Test
	public void aStopsOfferOpensItsDetails() {
		// Location permission is granted and a last-known GPS fix at the given coordinates is set
		// before home starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location capitol = new Location(LocationManager.GPS_PROVIDER);
		capitol.setLatitude(30.2747);
		capitol.setLongitude(-97.7404);
		// The fix is stamped with the current time.
		capitol.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, capitol);
		HomeActivity home = startHome();
		click(HomeActivity.txt_map);
		GoogleMap map = ((MapView) waitForFragment(home, FragmentLanding.class).getView().findViewById(R.id.mapView)).getMap();
		// Markers appear after the stops load; the wait ends once a marker titled "Capitol" is
		// present.
		waitUntil("stops on the map", () -> map != null && marker(map, "Capitol") != null);
		map.clickMarker(marker(map, "Capitol"));
		// Tapping the marker opens a dialog listing establishments, and its first row opens the
		// stop detail.
		RecyclerView rows = dialogWith(R.id.establishmentsList).findViewById(R.id.establishmentsList);
		click(rows.getChildAt(0));

		Fragment stop = waitForFragment(home, StopDetailFragment.class);
		RecyclerView offers = stop.getView().findViewById(R.id.offerListRV);
		waitUntil("the stop's offers", () -> offers.getChildCount() == 1);
		assertEquals("Free Capitol tour", text(offers.getChildAt(0), R.id.pl_offer_name));
		click(offers.getChildAt(0));
		waitForFragment(home, PromotionDetailFragment.class);
		waitUntil("the offer's details", () -> visibleTexts(home).contains("pd_offer_name_tv: Free Capitol tour"));
		// This text is matched without an id prefix, so it may come from any visible view.
		assertTrue(visibleTexts(home).contains("Meet at the south entrance."));
	}

	/**
	 * Returns the first marker whose title equals the given one, or null if none matches. Calling
	 * equals on the argument keeps a marker with a null title from throwing.
	 */
	private static Marker marker(GoogleMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void sponsorsListOpensASponsorWithItsLinks() {
		HomeActivity home = startHome();
		click(home.findViewById(R.id.txt_sponsors_see_all));
		RecyclerView list = waitForFragment(home, SponsrsListFragment.class).getView().findViewById(R.id.sponsorsList);
		// Three sponsors are listed, and the second row is opened.
		waitUntil("sponsors", () -> list.getChildCount() == 3);

		click(list.getChildAt(1));
		Fragment sponsor = waitForFragment(home, SponsorDetailFragment.class);
		waitUntil("the sponsor's details", () -> visibleTexts(home).contains("sd_desc_tv: Espresso, kolaches and free wifi."));
		assertEquals("Pecan Street Coffee", text(sponsor, R.id.sd_stop_city_name));
		ImageView image = sponsor.getView().findViewById(R.id.sd_stop_iv);
		// Visibility is waited on before the drawable is checked.
		waitUntil("the sponsor's image", () -> image.getVisibility() == View.VISIBLE);
		assertNotNull(image.getDrawable());

		// Each button must start an activity whose data string is exactly the phone, web, store or
		// social address asserted.
		assertEquals("tel:5125550122", opened(home, sponsor, R.id.sd_call_btn).getDataString());
		assertEquals("http://www.pecancoffee.test", opened(home, sponsor, R.id.sd_website_btn).getDataString());
		assertEquals("https://play.google.com/store/apps/details?id=test.pecancoffee", opened(home, sponsor, R.id.sd_applink_tv).getDataString());
		assertEquals("https://www.facebook.com/pecancoffee", opened(home, sponsor, R.id.sd_applink_Ios_tv).getDataString());
	}

	/**
	 * Clicks the button and takes the next started intent. getNextStartedActivity removes that
	 * intent from Robolectric's queue, so each call sees only what its own click started, or null
	 * if the click started nothing.
	 */
	private static Intent opened(HomeActivity home, Fragment screen, int button) {
		click(screen.getView().findViewById(button));
		return shadowOf(home).getNextStartedActivity();
	}
}
