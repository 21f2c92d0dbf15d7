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

/** The rules the home, experience and event screens rest on: dates, coupon totals, quantities. */
public class EventRulesTest extends HomeTestCase {

	@Test
	public void experiencesThatHaveEndedAreLeftOut() {
		// A server four days behind still offers what ended here two days and one day ago.
		serverDaysFromNow(-4);
		HomeActivity home = startHome();
		String pager = allPages(shown(home).getView().findViewById(R.id.events_pager), R.id.txt_event_name);
		assertFalse(pager, pager.contains("Capitol History Walk") || pager.contains("Jazz on Congress"));
		assertTrue(pager, pager.contains("Food Truck Night") && pager.contains("Bat Bridge Cruise"));

		ExperienceFragment experiences = open(home, shown(home).getView().findViewById(R.id.txt_tours), ExperienceFragment.class);
		String tours = allRows(experienceList(experiences, "1"));
		assertFalse(tours, tours.contains("Capitol History Walk"));
		assertTrue(tours, tours.contains("Bat Bridge Cruise"));
	}

	@Test
	public void couponTotalIsFlatOrPercentOfTheQuantity() {
		HomeActivity home = startHome();
		View detail = eventDetail(home, "Jazz on Congress");
		TextView total = detail.findViewById(R.id.ed_detail_total_tv);
		click(detail.findViewById(R.id.add_ticket_btn));
		assertEquals("Total $40.0", total.getText().toString());
		applyCoupon(detail, "SAVE10");
		assertEquals("Total $36.0", total.getText().toString());
		click(detail.findViewById(R.id.add_ticket_btn));
		assertEquals("Total $54.0", total.getText().toString());
		applyCoupon(detail, "FLAT5");
		assertEquals("Total $55.0", total.getText().toString());
		click(detail.findViewById(R.id.delete_ticket_btn));
		assertEquals("Total $35.0", total.getText().toString());
		applyCoupon(detail, "NOPE");
		assertEquals("Invalid coupon code.", ((TextView) detail.findViewById(R.id.ed_discount_tv)).getText().toString());
		assertEquals("Total $40.0", total.getText().toString());
	}

	@Test
	public void quantityStaysBetweenOneAndTheTicketsLeft() {
		HomeActivity home = startHome();
		View detail = eventDetail(home, "Jazz on Congress");
		TextView quantity = detail.findViewById(R.id.ticket_quantity_tv);
		click(detail.findViewById(R.id.delete_ticket_btn));
		assertEquals("1", quantity.getText().toString());

		// Jazz on Congress has 50 tickets, fewer once some are sold.
		for (int i = 0; i < 60 && ShadowToast.getTextOfLatestToast() == null; i++) {
			click(detail.findViewById(R.id.add_ticket_btn));
		}
		int most = Integer.parseInt(quantity.getText().toString());
		assertTrue(most > 10 && most <= 50);
		assertEquals("only " + most + " tickets available to purchase", ShadowToast.getTextOfLatestToast());
		click(detail.findViewById(R.id.add_ticket_btn));
		assertEquals(String.valueOf(most), quantity.getText().toString());
	}
}
