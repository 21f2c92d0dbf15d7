/*
 * Covers an event's detail and its Buy button, for a visitor and for a logged-in user. A visitor
 * sees the event's fields and gets a login dialog on Buy, and the back button shows on the detail
 * but hides on a tab. A logged-in user buying two tickets goes to a payment screen with the event
 * and count as arguments. Back on the detail, a coupon that brings the total to $0.0 makes Buy
 * book at once, finish the activity and start the home screen anew.
 */
package com.renrivel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.EventDetailFragment;
import com.renrivel.fragments.PaymentGatewayFragment;
import com.renrivel.fragments.SavedCardsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The event list and an event's detail: what it shows and how Buy goes on. */
public class EventsTest extends HomeTestCase {

	@Test
	public void eventDetailShowsTheEventAndAsksToLogInBeforeBuying() {
		HomeActivity home = startHome();
		View detail = eventDetail(home, "Jazz on Congress");
		String screen = visibleTexts(home);
		for (String shown : new String[] {"toolbar_title_tv: Jazz on Congress", "event_detail_time: 6:00 PM-9:00 PM",
				"event_ticket_price_et: $20", "event_detail_location_name: Congress Ave at 6th St", "event_ticket_stock_value_tv: 10+ Ticket(s)",
				"ticket_quantity_tv: 1", "ed_detail_total_tv: Total $20.0", "event_detail_desc_tv: Outdoor jazz with three local bands."}) {
			// Each expected "id: text" pair is checked on its own so a failure names the missing
			// one and prints the whole screen.
			assertTrue(shown + " in\n" + screen, screen.contains(shown));
		}
		click(detail.findViewById(R.id.event_detail_buy_ticket_btn));
		// Buy without a login opens a dialog carrying the login prompt.
		assertNotNull(dialogWith(home, home.getString(R.string.login_to_see_details)));
		assertTrue(HomeActivity.btn_back.isShown());
		click(HomeActivity.txt_map);
		assertFalse("no back button on a tab screen", HomeActivity.btn_back.isShown());
	}

	@Test
	public void buyGoesToPaymentAndAFreeTotalBuysAtOnce() throws Exception {
		String email = newUser("Home", "Rider");
		HomeActivity home = logIn(email, PASSWORD);
		View detail = eventDetail(home, "Jazz on Congress");
		click(detail.findViewById(R.id.add_ticket_btn));
		click(detail.findViewById(R.id.event_detail_buy_ticket_btn));
		// Accepts the card entry or the saved-cards screen, whichever one the app opens.
		waitUntil("payment screen", () -> shown(home) instanceof PaymentGatewayFragment || shown(home) instanceof SavedCardsFragment);
		Fragment payment = shown(home);
		assertEquals("1", payment.getArguments().getString("eventID"));
		// One added ticket on top of the default one gives a count of "2".
		assertEquals("2", payment.getArguments().getString("ticket_count"));
		assertTrue(payment.getArguments().getBoolean("FROM_CONGRATS"));
		assertTrue(HomeActivity.btn_back.isShown());
		click(HomeActivity.btn_back);

		detail = waitForFragment(home, EventDetailFragment.class).getView();
		applyCoupon(detail, "FREETICKET");
		assertTrue(visibleTexts(home).contains("ed_detail_total_tv: Total $0.0"));
		click(detail.findViewById(R.id.event_detail_buy_ticket_btn));
		// A free purchase books without payment and finishes this activity.
		waitUntil("tickets booked", home::isFinishing);
		assertEquals("2 ticket(s) booked for Jazz on Congress.", ShadowToast.getTextOfLatestToast());
		assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The server holds both tickets for the user, matching the count bought.
		assertEquals(2, server.ticketsOf(server.userByEmail(email).id).size());
	}
}
