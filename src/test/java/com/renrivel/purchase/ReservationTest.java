/*
 * Runs the rider's reservation screens against the test server. Each test registers a rider,
 * grants a pass, books or reserves a seat, and reaches the calendar from the My Pass dialog.
 * Assertions read the calendar's fields, the latest toast or dialog, and the seat the server
 * stored on the pass. Tests that move the server clock or the default time zone put both back in
 * finally blocks, so later tests run on real time.
 */
package com.renrivel.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.CalenderReservationsFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import stubserver.Records.UserPass;

/** Job 3: a rider sees the seat reserved on the pass and reschedules it from the toolbar. */
public class ReservationTest extends PurchaseTestCase {

	@Test
	public void seenReservationIsRescheduledFromTheToolbarButton() throws Exception {
		registerRider();
		UserPass pass = server.grantPass(riderId(), "3");
		// Books tomorrow's 9 to 10 AM seat directly on the server, so the app finds an existing
		// reservation when the rider opens the pass.
		post("reservation/reschedulebooking", new JSONObject().put("user_id", riderId()).put("pass_id", pass.id).put("route_id", "1")
				.put("boarding_id", "2").put("boarding_date", TOMORROW.toString()).put("time_slot", "9:00 AM - 10:00 AM"));
		HomeActivity home = logInRider();
		PurchaseBdngPassFragment passes = openPasses(home);
		click(passes.getView().findViewById(R.id.btn_my_pass));
		click(dialogWith(R.id.txt_see_reservation).findViewById(R.id.txt_see_reservation));

		CalenderReservationsFragment calendar = waitForFragment(home, CalenderReservationsFragment.class);
		View screen = calendar.getView();
		assertEquals("Red Line", text(screen, R.id.edt_route_name));
		assertEquals("Congress Ave at 6th St", text(screen, R.id.edt_boarding));
		assertEquals("9:00 AM - 10:00 AM", text(screen, R.id.edt_time_slot));
		// While an existing seat is only being viewed, the reserve button is hidden. It is pressed
		// only after the toolbar's reschedule button has been used.
		assertEquals(View.GONE, screen.findViewById(R.id.btn_reserve_seat).getVisibility());

		click(home.findViewById(R.id.btn_reschedule_reservation));
		chooseSeat(calendar, TOMORROW.plusDays(1), "Red Line", "State Capitol", "3:00 PM - 4:00 PM");
		click(screen.findViewById(R.id.btn_reserve_seat));
		press("Agree");

		// Leaving the calendar marks the end of the reschedule, so the toast and the server record
		// are read only after it.
		waitUntil("reschedule to close the calendar", () -> !(shown(home) instanceof CalenderReservationsFragment));
		assertEquals("Your reservation is rescheduled.", ShadowToast.getTextOfLatestToast());
		// The stored seat must now carry the day after tomorrow and the 3 to 4 PM slot, not the
		// original booking.
		assertEquals("1 3 " + TOMORROW.plusDays(1) + " 3:00 PM - 4:00 PM", seatOf(pass));
	}

	@Test
	public void aSeatIsNotRescheduledWithinTheHoursBeforeItsEnd() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Here it is about 3:30 PM: today's 4 PM seat ends at 5, and its cutoff two hours before
		// that has passed.
		int minutes = 15 * 60 + 30 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
		// Example: at 10:00 UTC, minutes is 930 - 600 = 330, an offset of +5:30 that puts local
		// time at 3:30 PM. At 01:00 UTC it is 870, which is above 720, so 870 - 1440 = -570 gives
		// -9:30, again 3:30 PM locally. The wrap keeps every offset between -11:59 and +12:00.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((minutes > 720 ? minutes - 1440 : minutes) * 60)));
		// Clock.systemDefaultZone() reads the default zone at call time, so the server's clock
		// takes the shifted zone set just above.
		server.setClock(Clock.systemDefaultZone());
		try {
			registerRider();
			post("reservation/reschedulebooking", new JSONObject().put("user_id", riderId()).put("pass_id", server.grantPass(riderId(), "3").id)
					.put("route_id", "1").put("boarding_id", "2").put("boarding_date", LocalDate.now().toString()).put("time_slot", "4:00 PM - 5:00 PM"));
			HomeActivity home = logInRider();
			click(openPasses(home).getView().findViewById(R.id.btn_my_pass));
			click(dialogWith(R.id.txt_see_reservation).findViewById(R.id.txt_see_reservation));
			waitForFragment(home, CalenderReservationsFragment.class);
			click(home.findViewById(R.id.btn_reschedule_reservation));
			TextView message = dialogWith(android.R.id.message).findViewById(android.R.id.message);
			assertTrue(message.getText().toString(), message.getText().toString().startsWith("You cannot reschedule reservation now."));
		} finally {
			TimeZone.setDefault(zone);
			server.setClock(Clock.systemDefaultZone());
		}
	}

	@Test
	public void calendarOpenedOnALaterMonthsSeatStepsOnFromThatMonth() throws Exception {
		registerRider();
		// The server's clock runs 35 days ahead while the seat is booked, so that it lies in a later month.
		LocalDate seatDay = LocalDate.now().plusDays(36);
		server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(35)));
		try {
			post("reservation/reschedulebooking", new JSONObject().put("user_id", riderId()).put("pass_id", server.grantPass(riderId(), "3").id)
					.put("route_id", "1").put("boarding_id", "2").put("boarding_date", seatDay.toString()).put("time_slot", "9:00 AM - 10:00 AM"));
		} finally {
			// Real time is restored before the app logs in, so the app sees the seat about 36 days
			// after its own today.
			server.setClock(Clock.systemDefaultZone());
		}
		HomeActivity home = logInRider();
		click(openPasses(home).getView().findViewById(R.id.btn_my_pass));
		click(dialogWith(R.id.txt_see_reservation).findViewById(R.id.txt_see_reservation));
		View screen = waitForFragment(home, CalenderReservationsFragment.class).getView();
		click(home.findViewById(R.id.btn_reschedule_reservation));
		click(screen.findViewById(R.id.btn_next_month));
		// One press of next month shows the month after the seat's, named and formatted in the
		// default locale.
		assertEquals(seatDay.plusMonths(1).format(DateTimeFormatter.ofPattern("MMMM yyyy")), text(screen, R.id.txt_current_month));
	}

	@Test
	public void reserveSeatOnMyPassReservesOnTheRidersOwnPass() {
		registerRider();
		UserPass pass = server.grantPass(riderId(), "3");
		HomeActivity home = logInRider();
		openAccount(home);
		click(openPasses(home).getView().findViewById(R.id.btn_my_pass));
		click(dialogWith(R.id.txt_see_reservation).findViewById(R.id.txt_see_reservation));
		reserve(waitForFragment(home, CalenderReservationsFragment.class), "Red Line", "State Capitol", "3:00 PM - 4:00 PM");
		// The test waits for the server to hold a reservation before reading the seat.
		waitUntil("the seat", () -> !server.reservationsOf(pass.id).isEmpty());
		assertEquals("1 3 " + TOMORROW + " 3:00 PM - 4:00 PM", seatOf(pass));
	}

	/**
	 * Casts the found view to TextView, so an id that is missing or not a text view fails with an
	 * exception rather than an assertion.
	 */
	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
