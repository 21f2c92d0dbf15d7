/*
 * Buys passes with a seat from the two pass history screens. From the account screen, the history
 * activity is built by hand from the recorded intent. Its buy screen orders two tickets, takes a
 * seat on the calendar and pays by card, and the server must then hold two passes with the same
 * seat. From the side menu, the history screen inside home buys a Weekly Pass with the FREERIDE
 * coupon. The test checks that it finishes without reaching the card screen.
 */
package com.renrivel.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.BuyBrdngPassFragment;
import com.renrivel.fragments.BuyPassFragment;
import com.renrivel.fragments.CalenderReservationsFragment;
import com.renrivel.fragments.HomeFragment;
import com.renrivel.fragments.NewCalenderReservationFragment;
import com.renrivel.fragments.NewPassHistoryFragment;
import com.renrivel.fragments.NewPaymentGatewayFragment;
import com.renrivel.fragments.PassHistoryFragment;
import com.renrivel.fragments.PaymentGatewayFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Records.UserPass;

/** Job 4: buying a pass with a seat from the pass history screens. */
public class PassHistoryPurchaseTest extends PurchaseTestCase {

	@Test
	public void accountPassHistoryBuysTwoPassesWithASeatEach() throws Exception {
		HomeActivity home = logInNewRider();
		click(openAccount(home).getView().findViewById(R.id.ln_pass_history));
		// Robolectric records the history intent without starting it, so the activity is built and
		// set up from that intent.
		PassTicketHistoryActivity history = Robolectric.buildActivity(PassTicketHistoryActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		click(waitForFragment(history, NewPassHistoryFragment.class).getView().findViewById(R.id.pass_history_buy_pass_btn));
		BuyPassFragment buy = waitForFragment(history, BuyPassFragment.class);
		waitForRows(buy);
		choosePass(buy, "Weekend Pass");
		// Adding a ticket makes the order two passes, which is why two are expected at the end.
		click(buy.getView().findViewById(R.id.add_ticket_btn));
		click(buy.getView().findViewById(R.id.button_buy));
		// Closes the dialog that Buy shows here before the calendar opens.
		click(dialogWith(R.id.btn_done).findViewById(R.id.btn_done));
		NewCalenderReservationFragment calendar = waitForFragment(history, NewCalenderReservationFragment.class);
		// Uses chooseSeat rather than reserve, then taps Reserve itself without pressing Agree.
		chooseSeat(calendar, TOMORROW, "Red Line", "State Capitol", "1:00 PM - 2:00 PM");
		click(calendar.getView().findViewById(R.id.btn_reserve_seat));
		NewPaymentGatewayFragment payment = waitForFragment(history, NewPaymentGatewayFragment.class);
		fillCard(payment.getView());
		click(payment.getView().findViewById(R.id.button_pay_now));

		// Here success is the history activity finishing, not home.
		waitUntil("purchase to close pass history", history::isFinishing);
		assertEquals(2, passes().size());
		for (UserPass pass : passes()) {
			assertEquals("2", pass.typeId);
			assertEquals("1 3 " + TOMORROW + " 1:00 PM - 2:00 PM", seatOf(pass));
		}
	}

	/** With its own free coupon the side menu's pass history buys without a card screen. */
	@Test
	public void sideMenuPassHistoryBuysAFreePassWithItsSeat() throws Exception {
		HomeActivity home = logInNewRider();
		click(((HomeFragment) shown(home)).getView().findViewById(R.id.txt_tap_on_map));
		RecyclerView menu = HomeActivity.drawerFragment.getView().findViewById(R.id.drawerList);
		// Expands the first menu entry so that the Pass History row is present to tap.
		click(menu.getChildAt(0).findViewById(R.id.btn_expand_toggle_menu));
		// The side menu takes its taps from touches, so tapRow is used rather than a click.
		tapRow(menu, "Pass History");
		click(waitForFragment(home, PassHistoryFragment.class).getView().findViewById(R.id.pass_history_buy_pass_btn));
		BuyBrdngPassFragment buy = waitForFragment(home, BuyBrdngPassFragment.class);
		waitForRows(buy);
		choosePass(buy, "Weekly Pass");
		// FREERIDE brings the price to $0.0, as PurchaseRulesTest shows, so no card screen
		// follows.
		applyCoupon(buy, R.id.couponStatus, "FREERIDE");
		click(buy.getView().findViewById(R.id.button_buy));
		reserve(waitForFragment(home, CalenderReservationsFragment.class), "Blue Line", "East 6th St", "2:00 PM - 4:00 PM");

		waitUntil("purchase to hand over to home", home::isFinishing);
		assertFalse(shown(home) instanceof PaymentGatewayFragment);
		UserPass pass = passes().get(0);
		assertEquals("3", pass.typeId);
		// The seat is the Blue Line and East 6th St stop picked above, under their server ids.
		assertEquals("2 14 " + TOMORROW + " 2:00 PM - 4:00 PM", seatOf(pass));
	}
}
