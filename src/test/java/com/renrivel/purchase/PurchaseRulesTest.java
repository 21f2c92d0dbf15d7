/*
 * Checks the rules the purchase flows rest on. Coupons change the displayed price and replace one
 * another. An extra ticket makes each pass get the same seat. An incomplete card expiry is
 * rejected before anything is stored. A free coupon skips payment. The calendar fills route, stops
 * and hours from the chosen date or route, or from the route experience the rider came from. Each
 * test registers a fresh rider and reads the outcome from the stub server, through passes(),
 * seatOf and cardsOf, or from on-screen text. options and couponStatus read the boarding picker's
 * entries and the coupon status line.
 */
package com.renrivel.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.CalenderReservationsFragment;
import com.renrivel.fragments.ExperienceFragment;
import com.renrivel.fragments.HomeFragment;
import com.renrivel.fragments.PaymentGatewayFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.model.SpinnerDataModel;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.Records.UserPass;

/** The rules the purchase jobs rest on: coupon price, quantity, the free path, the calendar's choices. */
public class PurchaseRulesTest extends PurchaseTestCase {

	@Test
	public void couponTakesPercentOrFlatOffTheSelectedPass() throws Exception {
		PurchaseBdngPassFragment passes = openPasses(logInNewRider());
		choosePass(passes, "Weekend Pass");
		applyCoupon(passes, R.id.couponStatus, "SAVE10");
		// Both results fit a Weekend Pass price of $18: 10% off gives 16.2.
		assertEquals("You will pay: $16.2", couponStatus(passes));
		applyCoupon(passes, R.id.couponStatus, "FLAT5");
		// 18 - 5 gives 13.0, not 16.2 - 5 = 11.2, so a new coupon replaces the old one instead of
		// stacking.
		assertEquals("You will pay: $13.0", couponStatus(passes));
		applyCoupon(passes, R.id.couponStatus, "NOPE");
		assertEquals("Invalid coupon code.", couponStatus(passes));
	}

	@Test
	public void aRejectedCouponAfterAFreeOneLeavesTheFullPriceToPay() throws Exception {
		// The helper returns only once the card screen shows, so getting past it proves the
		// rejected coupon undid the free path; no card is submitted, so no pass exists.
		weekendPassToPayment(logInNewRider(), "FREERIDE", "NOPE");
		assertTrue(passes().isEmpty());
	}

	@Test
	public void twoPassesReservedForAllGetASeatEach() throws Exception {
		HomeActivity home = logInNewRider();
		PurchaseBdngPassFragment passes = openPasses(home);
		choosePass(passes, "Weekly Pass");
		click(passes.getView().findViewById(R.id.add_ticket_btn));
		click(passes.getView().findViewById(R.id.button_buy));
		// After two tickets, Buy shows a dialog that must be closed before the calendar opens.
		click(dialogWith(R.id.btn_done).findViewById(R.id.btn_done));
		reserve(waitForFragment(home, CalenderReservationsFragment.class), "Red Line", "Seaholm", "4:00 PM - 5:00 PM");
		PaymentGatewayFragment payment = waitForFragment(home, PaymentGatewayFragment.class);
		fillCard(payment.getView());
		click(payment.getView().findViewById(R.id.button_pay_now));

		waitUntil("purchase to hand over to home", home::isFinishing);
		List<UserPass> bought = passes();
		assertEquals(2, bought.size());
		for (UserPass pass : bought) {
			// One reservation on the calendar gives every pass the same seat.
			assertEquals("1 6 " + TOMORROW + " 4:00 PM - 5:00 PM", seatOf(pass));
		}
	}

	@Test
	public void cardExpiryWithoutItsYearIsAskedForAgain() throws Exception {
		HomeActivity home = logInNewRider();
		PaymentGatewayFragment payment = weekendPassToPayment(home);
		fillCard(payment.getView());
		EditText expiry = payment.getView().findViewById(R.id.edtTextExpDate);
		// A month with no year.
		expiry.setText("12");
		click(payment.getView().findViewById(R.id.button_pay_now));

		// The field reports the expiry error and the payment is not sent.
		assertEquals(home.getString(R.string.please_enter_expiration_date), String.valueOf(expiry.getError()));
		assertTrue(passes().isEmpty());
	}

	/** A 100% coupon pays without any card screen; the seat is on the tapped date with the route shown for it. */
	@Test
	public void freeCouponBuysWithoutCardOnTheTappedDateAndReturnsHomeOnce() throws Exception {
		HomeActivity home = logInNewRider();
		PurchaseBdngPassFragment passes = openPasses(home);
		choosePass(passes, "Weekend Pass");
		applyCoupon(passes, R.id.couponStatus, "FREERIDE");
		assertEquals("You will pay: $0.0", couponStatus(passes));
		click(passes.getView().findViewById(R.id.button_buy));
		CalenderReservationsFragment calendar = waitForFragment(home, CalenderReservationsFragment.class);
		// Tapping the date fills the route by itself (Blue Line), so only the stop and slot are
		// picked.
		tapDate(calendar, TOMORROW);
		assertEquals("Blue Line", ((TextView) calendar.getView().findViewById(R.id.edt_route_name)).getText().toString());
		pick(calendar, R.id.edt_boarding, "Plaza Saltillo");
		pick(calendar, R.id.edt_time_slot, "10:00 AM - 12:00 PM");
		click(calendar.getView().findViewById(R.id.btn_reserve_seat));
		// Agree is pressed by hand because reserve is not used here.
		press("Agree");

		waitUntil("purchase to hand over to home", home::isFinishing);
		assertFalse(shown(home) instanceof PaymentGatewayFragment);
		assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// A second lookup returns null, so home was started exactly once.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("2 15 " + TOMORROW + " 10:00 AM - 12:00 PM", seatOf(passes().get(0)));
		// The free path saves no card for the rider.
		assertTrue(server.cardsOf(riderId()).isEmpty());
	}

	@Test
	public void routeChosenOnADateOffersItsOwnStopsAndHours() throws Exception {
		HomeActivity home = logInNewRider();
		PurchaseBdngPassFragment passes = openPasses(home);
		// Buy with the list as it opens, only to reach the calendar.
		click(passes.getView().findViewById(R.id.button_buy));
		CalenderReservationsFragment calendar = waitForFragment(home, CalenderReservationsFragment.class);
		tapDate(calendar, TOMORROW);
		pick(calendar, R.id.edt_route_name, "Red Line");
		// Picking the route fills in its service hours.
		assertEquals("9:00 AM to 5:00 PM", ((TextView) calendar.getView().findViewById(R.id.txt_route_time_value)).getText().toString());
		click(calendar.getView().findViewById(R.id.edt_boarding));
		List<String> stops = options();
		// The boarding picker offers only the chosen route's stops.
		assertTrue(stops.toString(), stops.contains("State Capitol") && !stops.contains("SoCo"));
	}

	/** A route experience opens the calendar on its own route and date, and the seat is booked for that date. */
	@Test
	public void experienceRouteIsReservedOnItsOwnDate() throws Exception {
		HomeActivity home = logInNewRider();
		click(((HomeFragment) shown(home)).getView().findViewById(R.id.txt_routes));
		ExperienceFragment experiences = waitForFragment(home, ExperienceFragment.class);
		// The route experiences list sits in the first child fragment of the experience screen.
		RecyclerView routes = experiences.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.sponsorsList);
		waitUntil("route experiences", () -> routes.getChildCount() > 0);
		// The first item's name text holds its date, parsed at the end.
		String date = ((TextView) routes.getChildAt(0).findViewById(R.id.si_item_name_tv_1)).getText().toString();
		click(routes.getChildAt(0));
		PurchaseBdngPassFragment passes = waitForFragment(home, PurchaseBdngPassFragment.class);
		waitForRows(passes);
		choosePass(passes, "Weekly Pass");
		applyCoupon(passes, R.id.couponStatus, "FREERIDE");
		click(passes.getView().findViewById(R.id.button_buy));
		CalenderReservationsFragment calendar = waitForFragment(home, CalenderReservationsFragment.class);
		TextView route = calendar.getView().findViewById(R.id.edt_route_name);
		// The calendar fills the route field after it opens, so the test waits for the text.
		waitUntil("the experience's route", () -> route.getText().length() > 0);
		assertEquals("Red Line", route.getText().toString());
		pick(calendar, R.id.edt_boarding, "State Capitol");
		pick(calendar, R.id.edt_time_slot, "3:00 PM - 4:00 PM");
		click(calendar.getView().findViewById(R.id.btn_reserve_seat));
		press("Agree");

		waitUntil("purchase to hand over to home", home::isFinishing);
		// The shown date has the form of weekday, year, short month and day, parsed in the default
		// locale.
		LocalDate routeDay = LocalDate.parse(date, DateTimeFormatter.ofPattern("EEEE, yyyy-MMM-dd", Locale.getDefault()));
		// LocalDate prints as yyyy-MM-dd, the same form seatOf uses for the date.
		assertEquals("1 3 " + routeDay + " 3:00 PM - 4:00 PM", seatOf(passes().get(0)));
	}

	/**
	 * Reads the entries from the adapter, not from the row views, so the count includes rows that
	 * are not laid out on screen.
	 */
	private static List<String> options() {
		ListAdapter adapter = ((ListView) dialogWith(R.id.spinner_listview).findViewById(R.id.spinner_listview)).getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(((SpinnerDataModel) adapter.getItem(i)).getmItem());
		}
		return out;
	}

	/**
	 * The coupon status line shows either the price to pay or the invalid-code message.
	 */
	private static String couponStatus(PurchaseBdngPassFragment passes) {
		return ((TextView) passes.getView().findViewById(R.id.couponStatus)).getText().toString();
	}
}
