/*
 * Buys a combo offer and checks what a guest gets from it. In the first test a rider who already
 * has one card, added straight through the server endpoint, opens the offers link from the pass
 * screen, buys the first combo and adds a second card from the saved-cards screen before paying.
 * The server must then hold a pass, an event ticket and two cards. In the second test a guest
 * opens deals from the home screen. Tapping Buy starts LoginActivity while the combo screen stays
 * in front.
 */
package com.renrivel.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.ComboOfferDetailFragment;
import com.renrivel.fragments.HomeFragment;
import com.renrivel.fragments.PaymentGatewayFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.fragments.SavedCardsFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 6: combos from the pass screen's offers link, bought with a card; logged out, Buy asks to log in. */
public class ComboTest extends PurchaseTestCase {

	@Test
	public void comboBoughtWithACardAddedFromTheSavedCardsScreen() throws Exception {
		registerRider();
		// This card is saved before login, so the saved-cards screen starts with one card and the
		// later payment brings the count to 2.
		post("clientServicescontroller/addCreditCard", new JSONObject().put("userId", riderId()).put("cardNumber", "5555555555554444")
				.put("cardMonth", "11").put("cardYear", "38").put("cvv", "321").put("zipcode", "78702").put("cardType", "Master"));
		HomeActivity home = logInRider();
		PurchaseBdngPassFragment passes = openPasses(home);
		choosePass(passes, "Day Pass");
		click(passes.getView().findViewById(R.id.txtOffer));
		Dialog detail = openFirstCombo(home);
		// The detail dialog shows the price in the form "Price : $" followed by the amount.
		assertEquals("Price : $25", ((TextView) detail.findViewById(R.id.txt_detail_combo_price)).getText().toString());
		click(detail.findViewById(R.id.btn_buy));

		SavedCardsFragment saved = waitForFragment(home, SavedCardsFragment.class);
		click(saved.getView().findViewById(R.id.saved_cards_add_btn));
		PaymentGatewayFragment payment = waitForFragment(home, PaymentGatewayFragment.class);
		fillCard(payment.getView());
		click(payment.getView().findViewById(R.id.button_pay_now));

		// Success here is detected from the toast rather than from home finishing.
		waitUntil("combo bought", () -> "Ride + Jazz purchased.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", passes().get(0).typeId);
		// Besides the pass, the combo stores an event ticket for the rider.
		assertEquals("1", server.ticketsOf(riderId()).get(0).eventId);
		assertEquals(2, server.cardsOf(riderId()).size());
	}

	@Test
	public void loggedOutBuyOfADealOpensLogin() {
		HomeActivity home = startHome();
		click(((HomeFragment) shown(home)).getView().findViewById(R.id.txt_deals_for_you));
		click(openFirstCombo(home).findViewById(R.id.btn_buy));

		// Login is a separate activity, recorded but not started by Robolectric.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The combo screen is still the fragment on show.
		assertTrue(shown(home) instanceof ComboOfferDetailFragment);
	}

	/** Waits for the combo list and taps its first combo; returns the detail dialog. */
	static Dialog openFirstCombo(HomeActivity home) {
		// The combo list stays empty until its data arrives, so the test waits for a first child
		// before tapping it.
		RecyclerView list = waitForFragment(home, ComboOfferDetailFragment.class).getView().findViewById(R.id.promotionsList);
		waitUntil("combos", () -> list.getChildCount() > 0);
		click(list.getChildAt(0));
		// Returns the shown dialog that holds the buy button.
		return dialogWith(R.id.btn_buy);
	}
}
