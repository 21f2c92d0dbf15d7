/*
 * Drives the map tab's two drawers. For a guest and for a logged-in rider, menu rows open their
 * screens or ask to log in, and the right drawer lists places by stop and opens one. menu() opens
 * the left drawer with the toolbar button, lets it slide with settle() and lists its rows. tap and
 * pick build on menu(), so every pick starts from an open drawer whatever screen the last one
 * left.
 */
package com.renrivel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.EventListFragment;
import com.renrivel.fragments.LoginFragment;
import com.renrivel.fragments.PassHistoryFragment;
import com.renrivel.fragments.PromotionsFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.fragments.PurchasedItemsFragment;
import com.renrivel.fragments.RenrivelShopFragment;
import com.renrivel.fragments.SettingsFragment;
import com.renrivel.fragments.SharePassFragment;
import com.renrivel.fragments.SponsrsListFragment;
import com.renrivel.fragments.StopDetailFragment;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The map tab's drawers: the menu on the left and the stops' places on the right. */
public class DrawerTest extends MapTestCase {

	@Test
	public void guestMenuOpensThePublicScreensAndAsksToLogInForTheRest() {
		openMap(startHome());

		assertEquals(Arrays.asList("My Account", "Sponsors", "Renrivel Shop", "Events", "Promotions", "Settings",
				"Pass Upgrade", "About Us"), menu());
		pick("Sponsors", SponsrsListFragment.class);
		pick("Renrivel Shop", RenrivelShopFragment.class);
		pick("Events", EventListFragment.class);
		pick("Promotions", PromotionsFragment.class);
		// Dialogs shown so far are captured before the tap so the wait can tell the new one from
		// earlier ones.
		List<Dialog> before = dialogs();
		tap("About Us");
		waitForDialog(before, R.id.about_desc_tv);

		before = dialogs();
		tap("Settings");
		// Settings is closed to a guest; the prompt's positive button leads to the login form
		// inside home.
		AlertDialog ask = (AlertDialog) waitForAlert(before, home.getString(R.string.login_to_see_details));
		click(ask.getButton(Dialog.BUTTON_POSITIVE));
		waitForFragment(home, LoginFragment.class);
	}

	@Test
	public void riderMenuOpensTheAccountScreensAndLogsOut() {
		String email = newUser();
		// The account gets a pass on the server before logging in.
		server.grantPass(idOf(email), "1");
		openMap(logIn(email, PASSWORD));

		// Logged in, the menu gains a ninth row, Logout, at index 8.
		assertEquals("Logout", menu().get(8));
		// Expanding the first row, My Account, lists its sub-rows just below it in the same list.
		click(row(drawerList(), 0).findViewById(R.id.btn_expand_toggle_menu));
		assertEquals(Arrays.asList("My Account", "My Profile", "Pass History", "SHAREABLE PASSES", "Event Ticket History",
				"Purchased Items", "ID Proof"), rows(drawerList()).subList(0, 7));
		pick("Pass History", PassHistoryFragment.class);
		pick("SHAREABLE PASSES", SharePassFragment.class);
		pick("Purchased Items", PurchasedItemsFragment.class);
		pick("Settings", SettingsFragment.class);
		pick("Pass Upgrade", PurchaseBdngPassFragment.class);

		List<Dialog> before = dialogs();
		tap("Logout");
		// Confirming in the logout dialog finishes the home activity.
		click(((AlertDialog) waitForDialog(before, R.id.logout_hdr_tv)).getButton(Dialog.BUTTON_POSITIVE));
		assertTrue(home.isFinishing());
	}

	@Test
	public void rightMenuListsTheStopsPlacesAndOpensOne() {
		openMap(startHome());

		click(HomeActivity.rightMenuBtn);
		RecyclerView places = home.findViewById(R.id.drawerListRight);
		// The places arrive from a request, so the list is awaited before the drawer is let slide.
		waitUntil("the places by stop", () -> !rows(places).isEmpty());
		settle();
		// GravityCompat.END is the right-hand drawer.
		assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
		assertEquals(Arrays.asList("Congress & 6th", "Moonlight Tavern", "Pecan Street Coffee", "Guadalupe & 21st", "Campus Books"),
				rows(places));

		tapRow(places, "Campus Books");
		waitForFragment(home, StopDetailFragment.class);
		// visibleTexts pairs each view's id name with its text, hence the "sd_desc_tv: " prefix.
		waitUntil("the place's details", () -> visibleTexts(home).contains("sd_desc_tv: New and used books."));
		settle();
		// Opening a place closes the right drawer; settle lets it slide out before the check.
		assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
	}

	@Test
	public void rightMenuOverAMenuScreenStillListsThePlaces() {
		openMap(logIn(newUser(), PASSWORD));
		pick("Settings", SettingsFragment.class);

		// The right menu button stays shown over a screen picked from the left menu.
		assertTrue(HomeActivity.rightMenuBtn.isShown());
		click(HomeActivity.rightMenuBtn);
		RecyclerView places = home.findViewById(R.id.drawerListRight);
		waitUntil("the places by stop", () -> !rows(places).isEmpty());
		assertTrue(rows(places).containsAll(Arrays.asList("Congress & 6th", "Moonlight Tavern", "Campus Books")));
	}

	/**
	 * Lets a drawer slide in or out: a second of frames, each asking the drawer layout to move on
	 * as drawing does (the host draws nothing).
	 */
	private void settle() {
		DrawerLayout drawers = home.findViewById(R.id.drawer_layout);
		// Ten frames of 100 ms give the drawer one second to finish sliding.
		for (int frame = 0; frame < 10; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// computeScroll moves the drawers during drawing, so it is called by hand after each
			// step of time.
			drawers.computeScroll();
		}
	}

	private RecyclerView drawerList() {
		return home.findViewById(R.id.drawerList);
	}

	/** Opens the menu with the toolbar's menu button and lists its rows. */
	private List<String> menu() {
		click(home.findViewById(R.id.btn_left_menu));
		settle();
		assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
		return rows(drawerList());
	}

	private void tap(String row) {
		// The menu is opened anew for each tap, since a picked row may leave another screen
		// showing.
		menu();
		tapRow(drawerList(), row);
	}

	private void pick(String row, Class<? extends Fragment> screen) {
		tap(row);
		// Waits until the row's screen shows in home before the next step.
		waitForFragment(home, screen);
	}
}
