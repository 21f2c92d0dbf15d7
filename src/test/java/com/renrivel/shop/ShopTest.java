/*
 * Runs the store tab end to end: the listing, the product screen, and placing an order through the
 * card form, a saved card or no payment at all. Each buying test logs in a rider newly registered
 * through the server, optionally with a saved card. It then waits for both the server's order and
 * the return to the store before reading the toast and the order record.
 */
package com.renrivel.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.AccountFragment;
import com.renrivel.fragments.HomeFragment;
import com.renrivel.fragments.PaymentGatewayFragment;
import com.renrivel.fragments.PurchasedItemsFragment;
import com.renrivel.fragments.RenrivelShopFragment;
import com.renrivel.fragments.SavedCardsFragment;
import com.renrivel.fragments.ShopDetailFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Records;

/** The store tab and buying or renting its products, with a new card, a saved card or for free. */
public class ShopTest extends ShopTestCase {

	@Test
	public void storeListsProductsAndOpensOne() {
		HomeActivity home = startHome();
		RecyclerView list = openStore(home);
		// Three products: the first is a $15 purchase and the third a rental.
		assertEquals(3, list.getChildCount());
		assertEquals("$15", text(list.getChildAt(0), R.id.shop_item_price_tv));
		assertEquals("Buy", text(list.getChildAt(0), R.id.ls_buy_btn));
		assertEquals("Rent", text(list.getChildAt(2), R.id.ls_buy_btn));

		click(list.getChildAt(0));
		ShopDetailFragment product = waitForFragment(home, ShopDetailFragment.class);
		String screen = visibleTexts(home);
		assertTrue(screen, screen.contains("sdetail_product_name: Renrivel T-shirt"));
		assertTrue(screen, screen.contains("sdetail_price_tv: $15"));
		assertTrue(screen, screen.contains("sdetail_unit_sold_title_tv: In stock"));
		// Stock is only required to be positive, as orders placed earlier in the same JVM reduce
		// it.
		assertTrue(screen, Integer.parseInt(text(product, R.id.sdetail_unit_sold_tv)) > 0);
		assertTrue(screen, screen.contains("buy_rent_btn: BUY NOW"));
	}

	@Test
	public void buyingWithANewCardPlacesTheOrderShownInPurchasedItems() throws Exception {
		HomeActivity home = logInNewRider(false);
		ShopDetailFragment product = openProduct(home, "Renrivel T-shirt");
		tap(product, R.id.add_btn, 1);
		type(product, R.id.tip_edit_text, "2");
		// Two shirts with a tip of 2 and 10% off give 30 - 3 + 2 = 29.
		applyCoupon(product, R.id.sd_discount_tv, "SAVE10");
		assertEquals("Total $29.0", text(product, R.id.sdetail_total_tv));

		click(product.getView().findViewById(R.id.buy_rent_btn));
		View form = waitForFragment(home, PaymentGatewayFragment.class).getView();
		fillCard(form);
		click(form.findViewById(R.id.button_pay_now));
		// Both conditions must hold: the order is on the server and the app is back on the store
		// list.
		waitUntil("order placed", () -> orders().size() == 1 && shown(home) instanceof RenrivelShopFragment);
		assertEquals("Order placed. Total $29.00.", ShadowToast.getTextOfLatestToast());
		Records.Order order = orders().get(0);
		assertEquals(2, order.count);
		// The stored total includes the tip.
		assertEquals(29.0, order.total, 0.001);

		// Back on home, the profile's purchased items must list the order by its transaction id.
		home.onBackPressed();
		waitForFragment(home, HomeFragment.class);
		click(HomeActivity.btn_profile);
		click(waitForFragment(home, AccountFragment.class).getView().findViewById(R.id.ln_purchased_items));
		waitForFragment(home, PurchasedItemsFragment.class);
		waitUntil("the order in purchased items", () -> visibleTexts(home).contains(order.transactionId));
		assertTrue(visibleTexts(home), visibleTexts(home).contains("Renrivel T-shirt"));
	}

	@Test
	public void rentingWithASavedCardPlacesTheRental() throws Exception {
		// With a saved card, the buy button leads to the saved-cards list instead of the card
		// form.
		HomeActivity home = logInNewRider(true);
		ShopDetailFragment product = openProduct(home, "City Bike");
		tap(product, R.id.add_btn, 1);
		click(product.getView().findViewById(R.id.buy_rent_btn));

		SavedCardsFragment cards = waitForFragment(home, SavedCardsFragment.class);
		RecyclerView list = cards.getView().findViewById(R.id.savedCardList);
		waitUntil("saved card", () -> list.getChildCount() == 1);
		// The card's checkbox is ticked before paying.
		click(list.getChildAt(0).findViewById(R.id.chkCardSelected));
		click(cards.getView().findViewById(R.id.saved_cards_pay_now_btn));
		waitUntil("rental placed", () -> orders().size() == 1 && shown(home) instanceof RenrivelShopFragment);
		// Two hours at $6 an hour, the rate behind the $144 for 24 hours in the rules test.
		assertEquals("Rental placed. Total $12.00.", ShadowToast.getTextOfLatestToast());
		assertEquals("2", orders().get(0).category);
		assertEquals(2, orders().get(0).count);
	}

	@Test
	public void aFreeOrderNeedsNoCard() throws Exception {
		HomeActivity home = logInNewRider(false);
		ShopDetailFragment product = openProduct(home, "Renrivel T-shirt");
		applyCoupon(product, R.id.sd_discount_tv, "SHOPGIFT");
		// SHOPGIFT brings the single shirt to $0.
		assertEquals("Total $0.0", text(product, R.id.sdetail_total_tv));

		// A zero total places the order at once, with no card screen.
		click(product.getView().findViewById(R.id.buy_rent_btn));
		waitUntil("free order placed", () -> orders().size() == 1 && shown(home) instanceof RenrivelShopFragment);
		assertEquals("Order placed. Total $0.00.", ShadowToast.getTextOfLatestToast());
		assertEquals(0.0, orders().get(0).total, 0.001);
	}
}
