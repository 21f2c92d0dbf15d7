/*
 * Tests pass history with passes the test creates on the replacement server. passBoughtAgo
 * backdates a purchase by shifting the server clock, and reserve books a seat five days ahead.
 * openHistory goes through the account screen into PassTicketHistoryActivity; the drawer test
 * reaches the launcher's list instead. The tests check row text, where Reschedule, Upgrade and Buy
 * Pass lead and with which arguments, a full upgrade payment, and which buttons each row state
 * shows.
 */
package com.renrivel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.BuyBrdngPassFragment;
import com.renrivel.fragments.BuyPassFragment;
import com.renrivel.fragments.CalenderReservationsFragment;
import com.renrivel.fragments.NewCalenderReservationFragment;
import com.renrivel.fragments.NewPassHistoryFragment;
import com.renrivel.fragments.PassHistoryFragment;
import com.renrivel.fragments.PaymentGatewayFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.SharedPrefConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;

import stubserver.Records.UserPass;

/**
 * Pass history in PassTicketHistoryActivity, opened from the account screen (the list, buying a
 * pass, rescheduling a reservation, upgrading a pass in its last hour), and in the launcher from the
 * map tab's drawer; then the rules of a row.
 */
public class PassHistoryTest extends AccountTestCase {

	/**
	 * Set by openHistory; the drawer test never sets it and works on home.
	 */
	PassTicketHistoryActivity history;

	/** Gives the user a pass bought the given time ago, as the server's clock then saw it. */
	static UserPass passBoughtAgo(String userId, String passTypeId, Duration ago) {
		// The clock moves back only around grantPass and is restored in finally, so a failing
		// grant cannot leave later server calls on the shifted clock. For example,
		// Duration.ofDays(2) makes the grant see a time two days before now.
		server.setClock(Clock.offset(Clock.systemDefaultZone(), ago.negated()));
		try {
			return server.grantPass(userId, passTypeId);
		} finally {
			server.setClock(Clock.systemDefaultZone());
		}
	}

	/** Reserves a seat with the pass through the server, five days ahead. */
	static void reserve(String userId, UserPass pass) {
		String date = LocalDate.now().plusDays(5).toString();
		post("reservation/reschedulebooking", "user_id", userId, "pass_id", pass.id, "route_id", "1", "boarding_id", "1",
				"boarding_date", date, "time_slot", "9:00 AM - 10:00 AM");
		// The single reservation checked here is the one whose id the reschedule checks later
		// compare with the stored preference.
		assertEquals(1, server.reservationsOf(pass.id).size());
	}

	/** Opens pass history from the account screen's row and waits for n rows. */
	RecyclerView openHistory(String email, int n) {
		openAccount(email, PASSWORD);
		click(find(shown(home), R.id.ln_pass_history));
		// Robolectric records the started intent but does not launch it, so the activity is built
		// and set up from that intent here. Later waits use this activity, not home.
		history = Robolectric.buildActivity(PassTicketHistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		RecyclerView list = (RecyclerView) find(waitForFragment(history, NewPassHistoryFragment.class), R.id.passList);
		row(list, 0, n);
		return list;
	}

	static View button(View row, int id) {
		return row.findViewById(id);
	}

	@Test
	public void listsThePassesAndBuysAnother() {
		String email = newUser("");
		passBoughtAgo(idOf(email), "3", Duration.ZERO);
		View row = openHistory(email, 1).getChildAt(0);
		assertEquals("Weekly Pass", ((TextView) row.findViewById(R.id.ph_pass_type)).getText().toString());
		String today = new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date());
		assertEquals("Purchased on - " + today, ((TextView) row.findViewById(R.id.ph_purchased_date)).getText().toString());

		click(find(shown(history), R.id.pass_history_buy_pass_btn));
		Bundle args = waitForFragment(history, BuyPassFragment.class).getArguments();
		assertTrue(args.getBoolean(APP_CONSTANTS.FROM_HOME_SCREEN));
		assertFalse(args.getBoolean("FROM_CONGRATS"));
	}

	@Test
	public void reschedulesTheReservationOfAPass() {
		String email = newUser("");
		UserPass pass = passBoughtAgo(idOf(email), "3", Duration.ZERO);
		reserve(idOf(email), pass);
		View reschedule = button(openHistory(email, 1).getChildAt(0), R.id.ph_reschedule);
		assertEquals(View.VISIBLE, reschedule.getVisibility());

		click(reschedule);
		Bundle args = waitForFragment(history, NewCalenderReservationFragment.class).getArguments();
		assertTrue(args.getBoolean("from_pass_history"));
		assertEquals(server.reservationsOf(pass.id).get(0).id, pref(SharedPrefConstants.PREF_RESERVATION_ID));
		assertEquals("1", pref(SharedPrefConstants.PREF_STOP_ID));
	}

	@Test
	@Config(qualifiers = "w360dp-h720dp")
	public void upgradesAPassInItsLastHour() {
		String email = newUser("");
		// 23 * 60 + 30 = 1410 minutes, so the pass was bought 23 h 30 min ago. The test expects
		// this type 1 pass to be in its last hour, where Upgrade is visible.
		passBoughtAgo(idOf(email), "1", Duration.ofMinutes(23 * 60 + 30));
		View upgrade = button(openHistory(email, 1).getChildAt(0), R.id.ph_upgrade);
		assertEquals(View.VISIBLE, upgrade.getVisibility());

		click(upgrade);
		PurchaseBdngPassFragment purchase = waitForFragment(history, PurchaseBdngPassFragment.class);
		Bundle args = purchase.getArguments();
		assertTrue(args.getBoolean("from_pass_history"));
		assertEquals("PUSH", args.getString("FROM"));
		history.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// After going back the list fragment is awaited again and its row is re-read through row()
		// before the second Upgrade click.
		RecyclerView list = (RecyclerView) find(waitForFragment(history, NewPassHistoryFragment.class), R.id.passList);
		click(button(row(list, 0, 1), R.id.ph_upgrade));
		View screen = waitForFragment(history, PurchaseBdngPassFragment.class).getView();
		ListView rows = screen.findViewById(R.id.listView_passAmt);
		// Waits for three price rows, presses upgrade, picks the third row and buys. The server
		// must then show the user's first pass upgraded to type 3.
		waitUntil("pass rows", () -> rows.getChildCount() == 3);
		click(screen.findViewById(R.id.btn_pass_upgrade));
		click(rows.getChildAt(2));
		click(screen.findViewById(R.id.button_buy));
		View payment = waitForFragment(history, PaymentGatewayFragment.class).getView();
		fillCard(payment);
		click(payment.findViewById(R.id.button_pay_now));
		// Payment finishes asynchronously, so the server is polled until the pass is marked
		// upgraded before its type is checked.
		waitUntil("the upgrade", () -> server.passesOf(idOf(email)).get(0).upgraded);
		assertEquals("3", server.passesOf(idOf(email)).get(0).typeId);
	}

	@Test
	public void passHistoryInTheLauncherFromTheMapDrawer() {
		String email = newUser("");
		String id = idOf(email);
		passBoughtAgo(id, "1", Duration.ofMinutes(23 * 60 + 30));
		UserPass reserved = passBoughtAgo(id, "3", Duration.ZERO);
		// Rows are newest first: row 0 is the reserved type 3 pass with Reschedule and row 1 the
		// last-hour type 1 pass with Upgrade, which the clicks below rely on.
		reserve(id, reserved);
		home = logIn(email, PASSWORD);
		tapDrawerRow("Pass History", true);
		RecyclerView list = (RecyclerView) find(waitForFragment(home, PassHistoryFragment.class), R.id.passList);

		click(button(row(list, 0, 2), R.id.ph_reschedule));
		assertTrue(waitForFragment(home, CalenderReservationsFragment.class).getArguments().getBoolean("from_pass_history"));
		assertEquals(server.reservationsOf(reserved.id).get(0).id, pref(SharedPrefConstants.PREF_RESERVATION_ID));
		back();
		list = (RecyclerView) find(waitForFragment(home, PassHistoryFragment.class), R.id.passList);
		click(button(row(list, 1, 2), R.id.ph_upgrade));
		assertTrue(waitForFragment(home, PurchaseBdngPassFragment.class).getArguments().getBoolean("from_pass_history"));
		back();
		click(find(waitForFragment(home, PassHistoryFragment.class), R.id.pass_history_buy_pass_btn));
		assertTrue(waitForFragment(home, BuyBrdngPassFragment.class).getArguments().getBoolean(APP_CONSTANTS.FROM_HOME_SCREEN));
	}

	@Test
	public void rowStatesFollowExpiryReservationAndTimeLeft() {
		String email = newUser("");
		String id = idOf(email);
		// Created oldest to newest: expired type 1, last-hour type 1, reserved type 3, plain type
		// 3. Newest first, rows 0 to 3 are plain, reserved, last hour and expired, as the
		// assertRow calls check.
		passBoughtAgo(id, "1", Duration.ofDays(2));
		passBoughtAgo(id, "1", Duration.ofMinutes(23 * 60 + 30));
		reserve(id, passBoughtAgo(id, "3", Duration.ZERO));
		passBoughtAgo(id, "3", Duration.ZERO);
		// Only one row is awaited; the others are reached by scrolling in assertRow.
		RecyclerView list = openHistory(email, 1);

		assertRow(list, 0, "", View.GONE, View.GONE);
		assertRow(list, 1, "", View.VISIBLE, View.GONE);
		assertRow(list, 2, "", View.GONE, View.VISIBLE);
		View expired = assertRow(list, 3, "Expired", View.GONE, View.GONE);
		assertEquals(history.getColor(R.color.header_bg_color_light),
				((TextView) expired.findViewById(R.id.ph_pass_type)).getCurrentTextColor());
	}

	/** Checks row i (newest pass first): status text, Reschedule and Upgrade. */
	private View assertRow(RecyclerView list, int i, String status, int reschedule, int upgrade) {
		// Scrolling and idling the main looper make the RecyclerView bind the row, so
		// findViewHolderForAdapterPosition finds a holder even for a row that started off screen.
		list.scrollToPosition(i);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.findViewHolderForAdapterPosition(i).itemView;
		assertEquals("row " + i, status, ((TextView) row.findViewById(R.id.ph_status)).getText().toString());
		assertEquals("reschedule of row " + i, reschedule, button(row, R.id.ph_reschedule).getVisibility());
		assertEquals("upgrade of row " + i, upgrade, button(row, R.id.ph_upgrade).getVisibility());
		return row;
	}
}
