/*
 * Drives the account screen's purchased-items list and its detail against the stub server,
 * comparing what is shown with the order the server recorded. Each test first posts an order for a
 * fresh user straight to the server's order endpoint, then logs in through openAccount and reads
 * the recorded Order back. Assertions compare the screen against that record's transaction ID and
 * total. The list is given its one row before the screen is read, and the detail is opened by
 * clicking that row.
 */
package com.renrivel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.renrivel.customer.R;
import com.renrivel.fragments.PurchasedDetailFragment;
import com.renrivel.fragments.PurchasedItemsFragment;

import org.junit.Test;

import stubserver.Records.Order;

/** Purchased items from the account screen: the orders and an order's details, totals as charged. */
public class PurchasedItemsTest extends AccountTestCase {

	/** A new user who bought one T-shirt ($15) with a $2 tip and the coupon given ("" for none). */
	private Order buyer(String coupon) {
		String email = newUser("");
		// The order is placed on the server before the app opens, so the list has something to
		// load; one $15 T-shirt plus the $2 tip gives the $17.0 asserted below.
		post("clientServicescontroller/createorderV2", "userId", idOf(email), "productId", "1", "productCount", "1", "tip", "2",
				"couponCode", coupon, "cardNumber", "4111111111111111", "expMonth", "12", "expYear", "2039", "cvv", "123", "zipCode", "78701");
		openAccount(email, PASSWORD);
		// The user is new, so its only order is the one just posted.
		return server.ordersOf(idOf(email)).get(0);
	}

	@Test
	public void ordersAndAnOrdersDetails() {
		Order order = buyer("");
		RecyclerView list = (RecyclerView) find(openRow(R.id.ln_purchased_items, PurchasedItemsFragment.class), R.id.purchasedList);
		// Lets the list fill with its single expected row before the screen's text is read.
		row(list, 0, 1);
		String screen = visibleTexts(home);
		// visibleTexts reports each view as "id: text"; the double space before the dollar sign is
		// part of the row's own text.
		assertTrue(screen, screen.contains("pi_item_name_tv: Renrivel T-shirt -  $17.0"));
		assertTrue(screen, screen.contains("pi_transaction_tv: Transaction ID - " + order.transactionId));

		click(list.getChildAt(0));
		waitForFragment(home, PurchasedDetailFragment.class);
		screen = visibleTexts(home);
		assertTrue(screen, screen.contains("toolbar_title_tv: Renrivel T-shirt"));
		assertTrue(screen, screen.contains("purchased_detail_price_tv: $17.0"));
		assertTrue(screen, screen.contains("purchased_detail_transaction_tv: " + order.transactionId));
		assertTrue(screen, screen.contains("purchased_detail_quantity_desc: 1"));
		// The tip is shown with two decimals and a space after the dollar sign, unlike the price.
		assertTrue(screen, screen.contains("purchased_detail_actual_tip_tv: $ 2.00"));
	}

	@Test
	public void percentCouponOrderShowsTheChargedTotalInListAndDetails() {
		Order order = buyer("SAVE10");
		// The 10% comes off the $15 shirt only (15 − 1.5 = 13.5), and the $2 tip is added after,
		// giving 15.5; taking 10% of the whole 17 would give 15.3 instead.
		assertEquals(15.5, order.total, 0.001);
		RecyclerView list = (RecyclerView) find(openRow(R.id.ln_purchased_items, PurchasedItemsFragment.class), R.id.purchasedList);
		row(list, 0, 1);
		assertTrue(visibleTexts(home).contains("pi_item_name_tv: Renrivel T-shirt -  $15.5"));
		click(list.getChildAt(0));
		waitForFragment(home, PurchasedDetailFragment.class);
		String screen = visibleTexts(home);
		assertTrue(screen, screen.contains("purchased_detail_price_tv: $15.5"));
		assertTrue(screen, screen.contains("purchased_detail_actual_discount_tv: 10%"));
	}
}
