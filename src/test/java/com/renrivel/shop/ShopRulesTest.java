/*
 * Checks the product screen's quantity limits and how its total comes from unit price, quantity,
 * coupon and tip. Each test opens a product from the store tab and reads the total field's text
 * after each change.
 */
package com.renrivel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.PaymentGatewayFragment;
import com.renrivel.fragments.ShopDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The bounds of the quantity and how tip and promo code make the total of a product. */
public class ShopRulesTest extends ShopTestCase {

	@Test
	public void buyingStopsAtTheUnitsInStockAndAtOne() {
		ShopDetailFragment product = openProduct(startHome(), "Renrivel T-shirt");
		int stock = Integer.parseInt(text(product, R.id.sdetail_unit_sold_tv));
		// Quantity starts at 1, so with a stock of 5, four taps reach 5 and the fifth is refused
		// with the toast.
		tap(product, R.id.add_btn, stock);
		assertEquals(String.valueOf(stock), text(product, R.id.quantity_tv));
		assertEquals("only " + stock + " units available in stock", ShadowToast.getTextOfLatestToast());

		// The same number of delete taps stops at 1, leaving one $15 shirt.
		tap(product, R.id.delete_btn, stock);
		assertEquals("1", text(product, R.id.quantity_tv));
		assertEquals("Total $15.0", text(product, R.id.sdetail_total_tv));
	}

	@Test
	public void rentingStopsAt24Hours() {
		ShopDetailFragment product = openProduct(startHome(), "City Bike");
		// From 1, twenty-three taps reach 24 hours and the last tap is refused: 24 × $6 = $144.
		tap(product, R.id.add_btn, 24);
		assertEquals("24", text(product, R.id.quantity_tv));
		assertEquals("City Bike can be rented for maximum 24 hrs only", ShadowToast.getTextOfLatestToast());
		assertEquals("Total $144.0", text(product, R.id.sdetail_total_tv));
	}

	@Test
	public void tipIsAddedAfterTheCouponWhicheverComesFirst() {
		ShopDetailFragment product = openProduct(startHome(), "Renrivel T-shirt");
		tap(product, R.id.add_btn, 1);
		type(product, R.id.tip_edit_text, "2");
		// Two shirts at $15 make 30, plus a tip of 2 gives 32. SAVE10 takes 10% off the price
		// before the tip: 27 + 2 = 29. A third shirt gives 45 - 4.5 + 2 = 42.5, and a tip of 1.5
		// gives 42.0.
		assertEquals("Total $32.0", text(product, R.id.sdetail_total_tv));
		applyCoupon(product, R.id.sd_discount_tv, "SAVE10");
		assertEquals("Total $29.0", text(product, R.id.sdetail_total_tv));
		tap(product, R.id.add_btn, 1);
		assertEquals("Total $42.5", text(product, R.id.sdetail_total_tv));
		type(product, R.id.tip_edit_text, "1.5");
		assertEquals("Total $42.0", text(product, R.id.sdetail_total_tv));

		// FLAT5 replaces SAVE10 rather than stacking: 45 - 5 + 1.5 = 41.5. An empty tip then
		// leaves 40.
		applyCoupon(product, R.id.sd_discount_tv, "FLAT5");
		assertEquals("Total $41.5", text(product, R.id.sdetail_total_tv));
		type(product, R.id.tip_edit_text, "");
		assertEquals("Total $40.0", text(product, R.id.sdetail_total_tv));

		// An unknown code clears any discount, so the total falls back to 3 × $15 = 45 with no
		// tip.
		applyCoupon(product, R.id.sd_discount_tv, "NOPE");
		assertEquals("Invalid coupon code.", text(product, R.id.sd_discount_tv));
		assertEquals("Total $45.0", text(product, R.id.sdetail_total_tv));
	}

	@Test
	public void aTipOfALonePointAddsNothing() {
		ShopDetailFragment product = openProduct(startHome(), "Renrivel T-shirt");
		// A lone decimal point counts as no tip.
		type(product, R.id.tip_edit_text, ".");
		assertEquals("Total $15.0", text(product, R.id.sdetail_total_tv));
	}

	@Test
	public void aTipOnAFreeProductGoesToPayment() throws Exception {
		HomeActivity home = logInNewRider(false);
		ShopDetailFragment product = openProduct(home, "Renrivel T-shirt");
		applyCoupon(product, R.id.sd_discount_tv, "SHOPGIFT");
		type(product, R.id.tip_edit_text, "1");
		assertEquals("Total $1.0", text(product, R.id.sdetail_total_tv));

		click(product.getView().findViewById(R.id.buy_rent_btn));
		waitForFragment(home, PaymentGatewayFragment.class);
		assertTrue(orders().isEmpty());
	}
}
