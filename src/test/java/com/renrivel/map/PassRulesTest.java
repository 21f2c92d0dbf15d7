/*
 * Checks where the map's pass button sends guests, riders without a pass and riders holding one,
 * and how it counts a pass down. Passes are granted on the server, whose clock is then frozen and
 * moved on so the app sees a chosen time left. The button text and the pass dialog header are
 * compared against that time. Reservations and pass details are posted straight to the server and
 * matched against the app's shared preferences.
 */
package com.renrivel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.CalenderReservationsFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.utils.SharedPrefConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import stubserver.Records.UserPass;

/**
 * The pass button's rules: who it sends where, and the pass countdown on the button and in the
 * pass dialog, down to the pass running out.
 */
public class PassRulesTest extends MapTestCase {

	@Test
	public void buttonAndDialogCountDownTheSameTimeInTheirOwnFormats() {
		serverTimeToday(12, 0);
		String email = newUser();
		server.grantPass(idOf(email), "2"); // a weekend pass: 3 days
		// Three days less 26 h 3 min 4 s leaves 26:03:04 on the pass, which the button shows as 01
		// days 02 hours 03 min.
		serverTimeLater(Duration.ofDays(3).minus(Duration.ofHours(26).plusMinutes(3).plusSeconds(4)));
		openMap(logIn(email, PASSWORD));

		waitUntil("the countdown", () -> text(R.id.login_reg_option_tv).startsWith("Pass expires in"));
		String button = text(R.id.login_reg_option_tv);
		// The minute may already read 02 once the device's own countdown ticks, hence 0[23];
		// seconds stay open, and the text ends with a space.
		assertTrue(button, button.matches("Pass expires in 01 days 02 hours 0[23] min \\d\\d sec "));

		List<Dialog> before = dialogs();
		click(home.findViewById(R.id.login_reg_option_tv));
		Dialog dialog = waitForDialog(before, R.id.dialog_pass_hdr_tv);
		// The dialog shows the same time more coarsely, days and hours only, again ending with a
		// space.
		assertEquals("Pass expires in 01 days 02 hours ", text(dialog, R.id.dialog_pass_hdr_tv));
	}

	@Test
	public void passRunningOutTakesItAway() {
		serverTimeToday(12, 0);
		String email = newUser();
		server.grantPass(idOf(email), "1");
		// One day less three seconds leaves the pass three seconds to run when the map opens.
		serverTimeLater(Duration.ofDays(1).minusSeconds(3));
		openMap(logIn(email, PASSWORD));
		waitUntil("the countdown", () -> text(R.id.login_reg_option_tv).startsWith("Pass expires in"));

		// Four seconds on the main looper carry the countdown past zero. That must switch the
		// button and clear the pass from preferences.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("Purchase a pass", text(R.id.login_reg_option_tv));
		// The default here is true, so a missing key fails the check as well.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean(SharedPrefConstants.PREF_IS_PASS_PURCHASED, true));
		assertEquals("", pref(SharedPrefConstants.PREF_PASS_ID));
	}

	@Test
	public void passWithASeatReservedOffersToSeeIt() {
		serverTimeToday(12, 0);
		String email = newUser();
		UserPass pass = server.grantPass(idOf(email), "1");
		// Two bookings for today at boarding stop 3 on route 1, posted straight to the server.
		for (String slot : new String[] {"3:00 PM - 4:00 PM", "4:00 PM - 5:00 PM"}) {
			JSONObject reply = post("reservation/reschedulebooking", "user_id", idOf(email), "pass_id", pass.id, "route_id", "1",
					"boarding_id", "3", "boarding_date", LocalDate.now().toString(), "time_slot", slot);
			// A response of "1" counts as success; the whole reply is printed on failure.
			assertEquals(reply.toString(), "1", reply.optString("response"));
		}
		openMap(logIn(email, PASSWORD));
		waitUntil("the countdown", () -> text(R.id.login_reg_option_tv).startsWith("Pass expires in"));
		// the app keeps one reservation: the last one the server lists
		JSONArray listed = post("clientServicescontroller/passDetails", "userId", idOf(email), "userPassId", pass.id)
				.optJSONObject("passArr").optJSONArray("reservations");
		// Index 1 is the second reservation listed, the last of the two, which the app must have
		// stored.
		assertEquals(listed.optJSONObject(1).optString("id"), pref(SharedPrefConstants.PREF_RESERVATION_ID));
		assertEquals(listed.optJSONObject(1).optString("time_slot"), pref(SharedPrefConstants.PREF_TIME_SLOT));

		List<Dialog> before = dialogs();
		click(home.findViewById(R.id.login_reg_option_tv));
		Dialog dialog = waitForDialog(before, R.id.dialog_pass_hdr_tv);
		// With a reservation stored, the dialog offers to show it instead of reserving a seat.
		assertEquals("See Reservation", text(dialog, R.id.txt_see_reservation));
		click(dialog.findViewById(R.id.txt_see_reservation));
		waitForFragment(home, CalenderReservationsFragment.class);
	}

	@Test
	public void guestsAreSentToLogInAndRidersWithoutAPassToBuyOne() {
		openMap(startHome());
		click(home.findViewById(R.id.login_reg_option_tv));
		// A guest's tap starts LoginActivity, which Robolectric records instead of showing.
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The map is reopened with a fresh rider; openMap replaces the shared fields.
		openMap(logIn(newUser(), PASSWORD));
		// A rider without a pass sees the purchase text, and the tap opens the purchase screen.
		waitUntil("no pass", () -> text(R.id.login_reg_option_tv).equals("Purchase a pass"));
		click(home.findViewById(R.id.login_reg_option_tv));
		waitForFragment(home, PurchaseBdngPassFragment.class);
	}
}
