/*
 * Checks rules the home and event screens apply to server data: experiences whose end has passed
 * are left out, coupon totals follow the ticket count, and the ticket quantity stays bounded. The
 * first test shifts the JVM's default time zone and moves the stub server by whole days. It
 * restores the zone in a finally block, since the setting is global to every test. The other two
 * work on the Jazz on Congress detail screen, reading the total and quantity text after each
 * click.
 */
package com.renrivel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.ExperienceFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

/** The rules the home, experience and event screens rest on: dates, coupon totals, quantities. */
public class EventRulesTest extends HomeTestCase {

	@Test
	public void experiencesThatHaveEndedAreLeftOut() {
		TimeZone zone = TimeZone.getDefault();
		// Here it is about 3:30 PM. A server four days behind still offers the walk that ended two
		// days ago at 11:30 AM and the jazz that ended last night; one two days behind offers the
		// walk that ended this morning at 11:30.
		int minutes = 15 * 60 + 30 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60;
		// Values above 720 are wrapped by 1440 so the offset stays within twelve hours; at 02:00
		// UTC, 810 becomes −630, an offset of −10:30, which is 15:30 the previous day.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((minutes > 720 ? minutes - 1440 : minutes) * 60)));
		try {
			for (int days : new int[] {-4, -2}) {
				serverDaysFromNow(days);
				HomeActivity home = startHome();
				String pager = allPages(shown(home).getView().findViewById(R.id.events_pager), R.id.txt_event_name);
				assertFalse(pager, pager.contains("Capitol History Walk"));
				// Jazz on Congress is listed only when the server is two days behind.
				assertEquals(pager, days == -2, pager.contains("Jazz on Congress"));
				// These two stay listed in both cases.
				assertTrue(pager, pager.contains("Food Truck Night") && pager.contains("Bat Bridge Cruise"));

				ExperienceFragment experiences = open(home, shown(home).getView().findViewById(R.id.txt_tours), ExperienceFragment.class);
				// The experiences list applies the same rule as the home pager.
				String tours = allRows(experienceList(experiences, "1"));
				assertFalse(tours, tours.contains("Capitol History Walk"));
				assertTrue(tours, tours.contains("Bat Bridge Cruise"));
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void couponTotalIsFlatOrPercentOfTheQuantity() {
		HomeActivity home = startHome();
		View detail = eventDetail(home, "Jazz on Congress");
		TextView total = detail.findViewById(R.id.ed_detail_total_tv);
		click(detail.findViewById(R.id.add_ticket_btn));
		// One added ticket makes two at $20 each: $40.
		assertEquals("Total $40.0", total.getText().toString());
		applyCoupon(detail, "SAVE10");
		// SAVE10 takes 10%: 40 − 4 = 36.
		assertEquals("Total $36.0", total.getText().toString());
		click(detail.findViewById(R.id.add_ticket_btn));
		// At three tickets the percent is taken again from the new amount: 60 − 6 = 54.
		assertEquals("Total $54.0", total.getText().toString());
		applyCoupon(detail, "FLAT5");
		// FLAT5 replaces SAVE10: 60 − 5 = 55.
		assertEquals("Total $55.0", total.getText().toString());
		click(detail.findViewById(R.id.delete_ticket_btn));
		// Back at two tickets the flat amount stays 5: 40 − 5 = 35.
		assertEquals("Total $35.0", total.getText().toString());
		applyCoupon(detail, "NOPE");
		assertEquals("Invalid coupon code.", ((TextView) detail.findViewById(R.id.ed_discount_tv)).getText().toString());
		// An invalid code drops any discount, back to 2 × 20 = 40.
		assertEquals("Total $40.0", total.getText().toString());
	}

	@Test
	public void quantityStaysBetweenOneAndTheTicketsLeft() {
		HomeActivity home = startHome();
		View detail = eventDetail(home, "Jazz on Congress");
		TextView quantity = detail.findViewById(R.id.ticket_quantity_tv);
		// Pressing minus at 1 keeps the quantity at 1.
		click(detail.findViewById(R.id.delete_ticket_btn));
		assertEquals("1", quantity.getText().toString());

		// Jazz on Congress has 50 tickets, fewer once some are sold.
		for (int i = 0; i < 60 && ShadowToast.getTextOfLatestToast() == null; i++) {
			click(detail.findViewById(R.id.add_ticket_btn));
		}
		int most = Integer.parseInt(quantity.getText().toString());
		// The limit is above 10 and at most 50, since sold tickets lower it.
		assertTrue(most > 10 && most <= 50);
		assertEquals("only " + most + " tickets available to purchase", ShadowToast.getTextOfLatestToast());
		// One more click past the limit leaves the quantity unchanged.
		click(detail.findViewById(R.id.add_ticket_btn));
		assertEquals(String.valueOf(most), quantity.getText().toString());
	}
}
