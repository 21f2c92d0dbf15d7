/*
 * Checks the account screen reached through the launcher's profile button. A new user with a
 * picture sees the name and the loaded photo, and each row opens its screen and comes back. The ID
 * proof row shows a card for the demo user and an empty message for a new one. Logout clears the
 * login preferences and restarts the launcher. The private visit helper chains openRow, a wait for
 * the loaded text, back and a wait for AccountFragment, so each row check starts from the account
 * screen again.
 */
package com.renrivel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.AccountFragment;
import com.renrivel.fragments.EventTicketHistoryFragment;
import com.renrivel.fragments.IDProofFragment;
import com.renrivel.fragments.MyProfileFragment;
import com.renrivel.fragments.PurchasedItemsFragment;
import com.renrivel.fragments.SettingsFragment;
import com.renrivel.fragments.SharePassFragment;
import com.renrivel.utils.SharedPrefConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The account screen from the launcher's profile button: the user, its rows, the ID card, logout. */
public class AccountTest extends AccountTestCase {

	@Test
	public void showsTheUserAndEachRowOpensItsScreen() {
		String email = newUser(PICTURE);
		AccountFragment account = openAccount(email, PASSWORD);
		String screen = visibleTexts(home);
		assertTrue(screen, screen.contains("txt_username: Ann Lee"));
		ImageView picture = (ImageView) find(account, R.id.my_profile_iv);
		// The progress view turning INVISIBLE marks the end of the picture load. Only then is the
		// drawable compared with the my_profile placeholder; differing constant states show that
		// the placeholder was replaced.
		waitUntil("picture loaded", () -> find(account, R.id.progressMYIMAGE).getVisibility() == View.INVISIBLE);
		assertNotEquals(home.getDrawable(R.drawable.my_profile).getConstantState(), picture.getDrawable().getConstantState());

		// The same profile screen is reached two ways. The plain row shows the read-only
		// mp_EmailTV and no save button, while the edit button shows the editable mp_Email field
		// with Save.
		assertFalse(visit(R.id.ln_my_profile, MyProfileFragment.class, "mp_EmailTV: " + email).contains("mp_save_profile_btn"));
		assertTrue(visit(R.id.btn_edit_profile, MyProfileFragment.class, "mp_Email: " + email).contains("mp_save_profile_btn: Save"));
		visit(R.id.ln_shareable_pass, SharePassFragment.class, "sl_empty_view: No shareable passes");
		visit(R.id.ln_event_tickets, EventTicketHistoryFragment.class, "ticket_empty_view");
		visit(R.id.ln_purchased_items, PurchasedItemsFragment.class, "purchased_empty_view");
		visit(R.id.ln_id_proof, IDProofFragment.class, "toolbar_title_tv: ID Proof");
		visit(R.id.ln_notification, SettingsFragment.class, "toolbar_title_tv: NOTIFICATIONS");
		// Pass history is a separate activity, so instead of waiting for a fragment the test reads
		// the next intent that home started.
		click(find(shown(home), R.id.ln_pass_history));
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(PassTicketHistoryActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Opens a row's screen, waits until it shows what it loads, goes back and returns what it showed. */
	private String visit(int rowId, Class<? extends Fragment> screen, String loaded) {
		openRow(rowId, screen);
		waitUntil(loaded, () -> visibleTexts(home).contains(loaded));
		String shown = visibleTexts(home);
		// back() waits for pending replies before AccountFragment is awaited, so the next visit
		// clicks on a settled account screen.
		back();
		waitForFragment(home, AccountFragment.class);
		return shown;
	}

	@Test
	public void idProofShowsTheUsersIdCard() {
		openAccount(DEMO_EMAIL, DEMO_PASSWORD);
		IDProofFragment idProof = openRow(R.id.ln_id_proof, IDProofFragment.class);
		ImageView card = (ImageView) find(idProof, R.id.id_proof_iv);
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals(View.GONE, find(idProof, R.id.id_proof_empty_view).getVisibility());
		waitUntil("ID card image loaded", () -> card.getDrawable() != null);
	}

	@Test
	public void idProofWithoutCardSaysSo() {
		openAccount(newUser(""), PASSWORD);
		IDProofFragment idProof = openRow(R.id.ln_id_proof, IDProofFragment.class);
		assertEquals(View.GONE, find(idProof, R.id.id_proof_iv).getVisibility());
		assertTrue(visibleTexts(home).contains("id_proof_empty_view: No ID card uploaded."));
	}

	@Test
	public void logoutButtonLogsOutAndRestartsTheLauncher() {
		openAccount(DEMO_EMAIL, DEMO_PASSWORD);
		View logout = home.findViewById(R.id.btn_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		click(logout);
		// The logout confirmation is found as the dialog that holds the logout_hdr_tv view, and
		// its positive button confirms.
		AlertDialog dialog = (AlertDialog) dialogWith(R.id.logout_hdr_tv);
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

		// Passing true as the default to getBoolean means a missing login key also fails the
		// check. Only an explicit false shows that the user was logged out.
		assertTrue(home.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean(SharedPrefConstants.PREF_IS_USER_LOGIN, true));
		assertEquals("", pref(SharedPrefConstants.PREF_USER_ID));
	}
}
