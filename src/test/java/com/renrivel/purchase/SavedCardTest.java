/*
 * Checks that a card added from the profile's card list, without buying anything, is stored on the
 * server. That card then pays for a Weekly Pass and its seat from the saved-cards screen. The
 * server's card count is checked after saving and again after paying, and the pass record is read
 * once home is finishing.
 */
package com.renrivel.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.CalenderReservationsFragment;
import com.renrivel.fragments.CreditCardListingFragment;
import com.renrivel.fragments.MyProfileFragment;
import com.renrivel.fragments.PaymentGatewayFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.fragments.SavedCardsFragment;

import org.junit.Test;

import stubserver.Records.UserPass;

/** Job 5: a card saved from My Cards without buying pays for the next pass. */
public class SavedCardTest extends PurchaseTestCase {

	@Test
	public void cardSavedFromMyCardsPaysForAPassWithItsSeat() throws Exception {
		HomeActivity home = logInNewRider();
		click(openAccount(home).getView().findViewById(R.id.ln_my_profile));
		click(waitForFragment(home, MyProfileFragment.class).getView().findViewById(R.id.mp_view_cards_btn));
		click(waitForFragment(home, CreditCardListingFragment.class).getView().findViewById(R.id.cards_add_btn));
		PaymentGatewayFragment addCard = waitForFragment(home, PaymentGatewayFragment.class);
		fillCard(addCard.getView());
		// On this add-card form the pay button only saves the card; the pass list checked below
		// stays empty.
		click(addCard.getView().findViewById(R.id.button_pay_now));
		waitForFragment(home, CreditCardListingFragment.class);
		waitUntil("the saved card listed", () -> visibleTexts(home).contains("credit_card_name: XXXX XXXX XXXX 1111"));
		assertEquals(1, server.cardsOf(riderId()).size());
		assertTrue(passes().isEmpty());

		PurchaseBdngPassFragment passes = openPasses(home);
		choosePass(passes, "Weekly Pass");
		click(passes.getView().findViewById(R.id.button_buy));
		reserve(waitForFragment(home, CalenderReservationsFragment.class), "Blue Line", "SoCo", "12:00 PM - 2:00 PM");
		SavedCardsFragment saved = waitForFragment(home, SavedCardsFragment.class);
		RecyclerView list = saved.getView().findViewById(R.id.savedCardList);
		// Paying waits until the single saved card is listed.
		waitUntil("saved cards", () -> list.getChildCount() == 1);
		click(saved.getView().findViewById(R.id.saved_cards_pay_now_btn));

		waitUntil("purchase to hand over to home", home::isFinishing);
		// Still one card: paying with a saved card stores no second copy.
		assertEquals(1, server.cardsOf(riderId()).size());
		UserPass pass = passes().get(0);
		assertEquals("3", pass.typeId);
		// The seat matches the Blue Line, SoCo, tomorrow noon to 2 PM choice made above.
		assertEquals("2 11 " + TOMORROW + " 12:00 PM - 2:00 PM", seatOf(pass));
	}
}
