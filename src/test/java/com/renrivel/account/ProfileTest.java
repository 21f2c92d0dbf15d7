/*
 * Tests the profile screen against the replacement server: viewing and saving edits, setting the
 * photo from the gallery or camera, changing the password after a refused try, and the saved
 * cards. openProfile opens the read-only profile row. save clicks Save and waits for the "Profile
 * updated." toast, and openCards goes on to the card list. Each test checks both what the screen
 * shows and what the server stored.
 */
package com.renrivel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;

import com.renrivel.customer.R;
import com.renrivel.fragments.ChangePasswordFragment;
import com.renrivel.fragments.CreditCardDetailFragment;
import com.renrivel.fragments.CreditCardListingFragment;
import com.renrivel.fragments.MyProfileFragment;
import com.renrivel.fragments.PaymentGatewayFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.Records.User;

/** My profile from the account screen: view, edit and save, the photo, the password and the cards. */
public class ProfileTest extends AccountTestCase {

	private MyProfileFragment openProfile(String email) {
		openAccount(email, PASSWORD);
		MyProfileFragment profile = openRow(R.id.ln_my_profile, MyProfileFragment.class);
		waitUntil("profile shown", () -> visibleTexts(home).contains("mp_EmailTV: " + email));
		return profile;
	}

	private void save(MyProfileFragment profile) {
		click(find(profile, R.id.mp_save_profile_btn));
		waitUntil("saved", () -> "Profile updated.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void viewEditAndSaveTheProfile() {
		String email = newUser("");
		MyProfileFragment profile = openProfile(email);
		// The read view joins first and last name with two spaces and shows the phone as country
		// code, then 3-3-4 digit groups: 1 and 4155551234 give 1-415-555-1234.
		assertTrue(visibleTexts(home).contains("mp_FnameTV: Ann  Lee"));
		assertTrue(visibleTexts(home).contains("mp_phoneTV: 1-415-555-1234"));

		click(find(profile, R.id.edit_my_profile));
		type(profile, R.id.mp_Fname, "Bo");
		type(profile, R.id.mp_Lname, "Chen");
		// The new address is built from the old one, and the server user is then looked up by it
		// to prove the email change was stored.
		String newEmail = "bo." + email;
		type(profile, R.id.mp_Email, newEmail);
		type(profile, R.id.mp_conutry_code_et, "44");
		type(profile, R.id.mp_phone_number_et, "2025550123");
		save(profile);

		String screen = visibleTexts(home);
		assertTrue(screen, screen.contains("mp_FnameTV: Bo  Chen"));
		assertTrue(screen, screen.contains("mp_EmailTV: " + newEmail));
		assertTrue(screen, screen.contains("mp_phoneTV: 44-202-555-0123"));
		User u = server.userByEmail(newEmail);
		assertEquals("Bo Chen", u.fullName());
		assertEquals("2025550123", u.phone);
		assertEquals("44", u.countryCode);
	}

	@Test
	public void photoFromTheGalleryIsSaved() throws Exception {
		String email = newUser("");
		MyProfileFragment profile = openProfile(email);
		click(find(profile, R.id.edit_my_profile));
		click(find(profile, R.id.my_profile_iv));
		Dialog chooser = dialogWith(R.id.dialogButtonGallery);
		click(chooser.findViewById(R.id.dialogButtonGallery));

		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picked image is a temp file holding the decoded PICTURE bytes, and its file Uri is
		// returned as the gallery result.
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), Base64.decode(PICTURE, Base64.DEFAULT));
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Before Save the server has no image, so the later non-null image proves that the save
		// sent the photo.
		assertNull(server.userByEmail(email).image);
		save(profile);

		assertNotNull(server.userByEmail(email).image);
	}

	@Test
	public void photoFromTheCameraIsSaved() {
		String email = newUser("");
		MyProfileFragment profile = openProfile(email);
		click(find(profile, R.id.edit_my_profile));
		click(find(profile, R.id.my_profile_iv));
		click(dialogWith(R.id.dialogButtonCamera).findViewById(R.id.dialogButtonCamera));

		IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The camera result carries an 8x8 bitmap in the "data" extra, where a thumbnail capture
		// returns it.
		Intent data = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, data);
		assertNull(server.userByEmail(email).image);
		save(profile);

		assertNotNull(server.userByEmail(email).image);
	}

	@Test
	public void changePasswordShowsTheServersRefusalThenChangesIt() {
		String email = newUser("");
		MyProfileFragment profile = openProfile(email);
		click(find(profile, R.id.mp_change_pwd_profile_btn));
		ChangePasswordFragment change = waitForFragment(home, ChangePasswordFragment.class);

		type(change, R.id.edtText_OldPwd, "wrong12");
		type(change, R.id.edtText_NewPwd, "newpass9");
		type(change, R.id.edtText_ConfirmNewPwd, "newpass9");
		click(find(change, R.id.button_submit_pwd));
		// The server refuses the wrong old password: the toast shows its message and the stored
		// password is unchanged.
		waitUntil("refusal", () -> "Your old password is not correct.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PASSWORD, server.userByEmail(email).password);

		// Only the old password is retyped; the new and confirm fields keep newpass9 from the
		// first try.
		type(change, R.id.edtText_OldPwd, PASSWORD);
		click(find(change, R.id.button_submit_pwd));
		waitForFragment(home, MyProfileFragment.class);
		assertEquals("Password changed.", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass9", server.userByEmail(email).password);
	}

	private CreditCardListingFragment openCards(String email) {
		MyProfileFragment profile = openProfile(email);
		click(find(profile, R.id.mp_view_cards_btn));
		return waitForFragment(home, CreditCardListingFragment.class);
	}

	@Test
	public void cardsListOpenAndDelete() {
		String email = newUser("");
		// The card is added straight through the server, so the list has one row without a
		// payment. The screen masks all but the last four digits.
		post("clientServicescontroller/addCreditCard", "userId", idOf(email), "cardNumber", "4111111111111111",
				"cardMonth", "12", "cardYear", "2039", "cvv", "123", "zipcode", "78701", "cardType", "Visa");
		CreditCardListingFragment cards = openCards(email);
		RecyclerView list = (RecyclerView) find(cards, R.id.creditCardList);
		row(list, 0, 1);
		assertTrue(visibleTexts(home).contains("credit_card_name: XXXX XXXX XXXX 1111"));
		click(list.getChildAt(0));

		CreditCardDetailFragment detail = waitForFragment(home, CreditCardDetailFragment.class);
		assertTrue(visibleTexts(home).contains("cd_card_number_tv: XXXX XXXX XXXX 1111"));
		click(find(detail, R.id.cd_delete_card_btn));
		CreditCardListingFragment after = waitForFragment(home, CreditCardListingFragment.class);
		waitUntil("empty list", () -> visibleTexts(home).contains("c_card_empty_view"));
		assertEquals("Card deleted.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.cardsOf(idOf(email)).isEmpty());
		// The same fragment instance comes back after the delete rather than a new one, and its
		// list now shows the empty view.
		assertEquals(cards, after);
	}

	@Test
	public void addCardOpensThePaymentScreenInSaveCardMode() {
		CreditCardListingFragment cards = openCards(newUser(""));
		click(find(cards, R.id.cards_add_btn));
		PaymentGatewayFragment payment = waitForFragment(home, PaymentGatewayFragment.class);
		assertTrue(payment.getArguments().getBoolean("SAVE_CARD"));
		assertTrue(payment.getArguments().getBoolean("FROM_CONGRATS"));
	}
}
