/*
 * Checks how the map tab reacts to pushes. They arrive either as a local "push_received" broadcast
 * while the tab is open or as extras on the intent that starts HomeActivity. The extras "message",
 * "conf_message" and "push_status" pick the reaction: an alert, an offer alert leading to pass
 * purchase, or a revoked pass. A push with none of them refreshes the route. Launch-extra tests
 * build the activity with Robolectric and wait for HomeFragment before opening the map, since the
 * message shows only once the map opens.
 */
package com.renrivel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.HomeFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.fragments.StopDetailFragment;
import com.renrivel.utils.SharedPrefConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** Pushes reach the map tab as a "push_received" broadcast or as the launcher's extras. */
public class PushTest extends MapTestCase {

	@Test
	public void revokingPushShowsItsMessageAndTakesThePassAway() {
		String email = newUser();
		server.grantPass(idOf(email), "1");
		openMap(logIn(email, PASSWORD));
		// The countdown on the button shows that the pass is active before the push arrives.
		waitUntil("pass countdown", () -> text(R.id.login_reg_option_tv).startsWith("Pass expires in"));

		List<Dialog> before = dialogs();
		// push_status "4" together with a message makes the revoking push; the message shows as an
		// alert.
		push(new Intent("push_received").putExtra("message", "Your pass was cancelled.").putExtra("push_status", "4"));
		waitForAlert(before, "Your pass was cancelled.");
		// Once the alert shows, the button has changed and the pass id and purchased flag are
		// cleared from preferences.
		assertEquals("Purchase a pass", text(R.id.login_reg_option_tv));
		assertEquals("", pref(SharedPrefConstants.PREF_PASS_ID));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean(SharedPrefConstants.PREF_IS_PASS_PURCHASED, true));
	}

	@Test
	public void offerPushLeadsARiderWithoutAPassToTheHomePurchaseScreen() {
		openMap(logIn(newUser(), PASSWORD));

		List<Dialog> before = dialogs();
		// The conf_message text is shown as an alert whose OK leads a rider without a pass to buy
		// one.
		push(new Intent("push_received").putExtra("conf_message", "Upgrade now and save!"));
		click(((AlertDialog) waitForAlert(before, "Upgrade now and save!")).getButton(Dialog.BUTTON_POSITIVE));
		waitForFragment(home, PurchaseBdngPassFragment.class);
		// The purchase screen's toolbar title confirms which screen opened.
		assertEquals("PURCHASE PASS", text(R.id.toolbar_title_main_tv));
	}

	@Test
	public void plainPushRefreshesTheNearestRoute() {
		openMap(startHome());

		// The device moves to the Blue Line before a push with no extras, so only the push can
		// trigger the redraw.
		setLocation(30.2622, -97.7220); // Plaza Saltillo, Blue Line
		push(new Intent("push_received"));
		waitUntil("the Blue Line", () -> text(R.id.route_title_tv).startsWith("Route: Blue Line"));
	}

	@Test
	public void plainPushOverAStopsDetailsLeavesThemShown() {
		openMap(startHome());
		tapRow(tapStop("Capitol").findViewById(R.id.establishmentsList), "Capitol");
		waitForFragment(home, StopDetailFragment.class);

		push(new Intent("push_received"));
		// Checked right after the push has been handled: a plain push must not swap the detail
		// screen for the map.
		assertTrue(shown(home) instanceof StopDetailFragment);
	}

	@Test
	public void launchExtrasShowThePushOnceTheMapOpens() {
		String email = newUser();
		logIn(email, PASSWORD);
		// Built after logging in with the offer in the launch extras, so the rider is known but
		// holds no pass.
		HomeActivity launched = Robolectric.buildActivity(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("conf_message", "Your pass ends in 1 hour"))
				.setup().get();
		waitForFragment(launched, HomeFragment.class);

		List<Dialog> before = dialogs();
		openMap(launched);
		// no pass to count down: the offer is over and OK leads to buying one
		AlertDialog alert = (AlertDialog) waitForAlert(before, "This offer has expired");
		// OK on the expired offer leads to the pass purchase screen.
		click(alert.getButton(Dialog.BUTTON_POSITIVE));
		waitForFragment(home, PurchaseBdngPassFragment.class);
	}

	@Test
	public void launchMessageShowsAfterTheMapOpens() {
		HomeActivity launched = Robolectric.buildActivity(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("message", "Service ends early tonight."))
				.setup().get();
		waitForFragment(launched, HomeFragment.class);

		List<Dialog> before = dialogs();
		openMap(launched);
		// Three seconds on the main looper let the launch message appear after the map opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitForAlert(before, "Service ends early tonight.");
	}

	@Test
	public void launchMessageIsDroppedWhenTheAppIsLeftBeforeItShows() {
		ActivityController<HomeActivity> launch = Robolectric.buildActivity(HomeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("message", "Service ends early tonight."))
				.setup();
		waitForFragment(launch.get(), HomeFragment.class);
		openMap(launch.get());

		List<Dialog> before = dialogs();
		// Leaving the app within those three seconds must drop the pending message.
		launch.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// An unchanged dialog list proves no alert was shown after the activity was destroyed.
		assertEquals(before, dialogs());
	}

	private static void push(Intent intent) {
		// LocalBroadcastManager delivers on the main looper, so the idle that follows runs the
		// receivers and callers see the effect at once.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
