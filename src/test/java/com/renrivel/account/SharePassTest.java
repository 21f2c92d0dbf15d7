/*
 * Covers the shareable-pass screen reached from the account menu. ownerOfASharedPass buys two day
 * passes in one purchase on the stub server and returns the one it marked shareable. Tests either
 * open that owner's own list, or have a second fresh user redeem the pass's code through the
 * redeem dialog. Whether the code dialog opens depends on the user's own pass on the server: with
 * a valid pass it does not, and once the server clock passes it, it does. The server clock is
 * shared state, so the test that moves it restores it in a finally block.
 */
package com.renrivel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renrivel.customer.R;
import com.renrivel.fragments.CalenderReservationsFragment;
import com.renrivel.fragments.SharePassDetails;
import com.renrivel.fragments.SharePassFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;

import stubserver.Records.UserPass;

/** Shareable passes from the account screen: the list, a pass's QR and code, sharing, redeeming a code. */
public class SharePassTest extends AccountTestCase {

	/** A new user who bought two day passes at once; returns the shareable one. */
	static UserPass ownerOfASharedPass(String email) {
		// Buying two at once is what produces a shareable pass; the loop below picks it by its
		// flag, not by position.
		post("clientServicescontroller/purchasePass", "userId", idOf(email), "passId", "1", "passCount", "2", "passPurchaseBit", "1",
				"cardNumber", "4111111111111111", "expMonth", "12", "expYear", "2039", "cvv", "123", "zipCode", "78701");
		for (UserPass p : server.passesOf(idOf(email))) {
			if (p.shareable) {
				return p;
			}
		}
		// Fails the calling test during setup if the server marked no pass shareable.
		throw new AssertionError("no shareable pass");
	}

	private SharePassFragment openSharePasses(String email) {
		openAccount(email, PASSWORD);
		return openRow(R.id.ln_shareable_pass, SharePassFragment.class);
	}

	@Test
	public void listShowsThePassItsQrAndSharesIt() {
		String email = newUser("");
		UserPass pass = ownerOfASharedPass(email);
		SharePassFragment passes = openSharePasses(email);
		View row = row((RecyclerView) find(passes, R.id.sponsorsList), 0, 1);
		String screen = visibleTexts(home);
		assertTrue(screen, screen.contains("txt_pass_name: Day Pass"));
		assertTrue(screen, screen.contains("txt_pass_unique_code: " + pass.code));
		// A freshly bought pass shows Not Active; the remaining-time check is a contains match, so
		// the minutes after the 5 may vary.
		assertTrue(screen, screen.contains("txt_pass_active_inactive: Not Active"));
		assertTrue(screen, screen.contains("txt_remaining_time_value: 23 h 5"));

		click(row.findViewById(R.id.btn_share));
		// Polls until an activity start is recorded; the start is a chooser whose EXTRA_INTENT
		// carries the actual send intent.
		waitUntil("share chooser", () -> shadowOf(home).peekNextStartedActivity() != null);
		Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(home.getString(R.string.share_pass_content) + "\nPass code - " + pass.code, share.getStringExtra(Intent.EXTRA_TEXT));
		// Besides the text, the share carries an attachment stream.
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

		click(row.findViewById(R.id.btn_scan));
		SharePassDetails details = waitForFragment(home, SharePassDetails.class);
		assertTrue(visibleTexts(home).contains("txt_pass_unique_code: Pass code - " + pass.code));
		ImageView qr = (ImageView) find(details, R.id.img_pass);
		// The QR drawable is set after the fragment appears, so it is polled rather than read at
		// once.
		waitUntil("QR image", () -> qr.getDrawable() != null);
		click(find(details, R.id.txt_cancel));
		waitForFragment(home, SharePassFragment.class);
	}

	/**
	 * Opens the redeem dialog, types the code and submits; it expects the user to hold no valid
	 * pass, since otherwise no code dialog opens.
	 */
	private void redeem(String code) {
		click(home.findViewById(R.id.btn_redeem));
		Dialog dialog = dialogWith(R.id.edt_pass_id);
		((EditText) dialog.findViewById(R.id.edt_pass_id)).setText(code);
		click(dialog.findViewById(R.id.btn_done));
	}

	@Test
	public void redeemACodeAndReserveWithIt() {
		// The owner is a separate user, so the redeemer has no pass of its own.
		UserPass pass = ownerOfASharedPass(newUser(""));
		String email = newUser("");
		openSharePasses(email);
		// Waiting for the empty view makes sure the list has loaded before Redeem is pressed.
		waitUntil("no passes of one's own", () -> visibleTexts(home).contains("sl_empty_view: No shareable passes"));
		redeem(pass.code);

		Bundle args = waitForFragment(home, CalenderReservationsFragment.class).getArguments();
		// The reservation screen gets the redeemed pass's id under this argument key.
		assertEquals(pass.id, args.getString("shareable_temp_pass_id"));
		assertEquals("Pass redeemed. Reserve your seat now.", ShadowToast.getTextOfLatestToast());
		// The server now records the redeemer as the pass's holder.
		assertEquals(idOf(email), pass.holderId);
	}

	@Test
	public void redeemRefusesAUsedCode() {
		UserPass pass = ownerOfASharedPass(newUser(""));
		// A third user redeems the code directly on the server, so the code is already used by the
		// time the app tries it.
		post("riderServicescontroller/validatepass", "pass_code", pass.code, "user_id", idOf(newUser("")));
		openSharePasses(newUser(""));
		redeem(pass.code);
		waitUntil("refusal", () -> "This pass has already been redeemed.".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the app stays on the share-pass list.
		assertTrue(shown(home) instanceof SharePassFragment);
	}

	@Test
	public void redeemWithAValidPassOfOnesOwnOpensNoCodeDialog() {
		String email = newUser("");
		// Gives the user a pass of its own, so Redeem should not ask for a code.
		server.grantPass(idOf(email), "1");
		openSharePasses(email);
		click(home.findViewById(R.id.btn_redeem));
		waitUntil("told of the pass", () -> "You have a valid pass".equals(ShadowToast.getTextOfLatestToast()));
		// Passes when no shown dialog has the code field, including when no dialog is shown.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertNull(shown.findViewById(R.id.edt_pass_id));
		}
	}

	@Test
	public void redeemAfterOnesOwnPassRanOutOpensTheCodeDialog() {
		String email = newUser("");
		server.grantPass(idOf(email), "1");
		openSharePasses(email);
		// Only the server's clock moves two days ahead, so the granted pass reads as run out there
		// while the app's clock is unchanged.
		server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(2)));
		try {
			click(home.findViewById(R.id.btn_redeem));
			assertNotNull(dialogWith(R.id.edt_pass_id));
		} finally {
			// Restored even when the assertion fails, so later tests see the real clock.
			server.setClock(Clock.systemDefaultZone());
		}
	}
}
