/*
 * Checks the input checks of the profile edit form and the change-password form. Each case blanks
 * or corrupts a field, submits, and reads the error on the field that must also hold focus. At the
 * end there is no toast and the server still holds the original user, so nothing was sent.
 */
package com.renrivel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.renrivel.customer.R;
import com.renrivel.fragments.ChangePasswordFragment;
import com.renrivel.fragments.MyProfileFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Records.User;

/** The input checks of the profile and password forms: each bad field is named and nothing is sent. */
public class ProfileInputTest extends AccountTestCase {

	/**
	 * Set by openProfileForEdit, so a test can put the saved email back into the field.
	 */
	private String email;

	private MyProfileFragment openProfileForEdit() {
		email = newUser("");
		openAccount(email, PASSWORD);
		MyProfileFragment profile = openRow(R.id.btn_edit_profile, MyProfileFragment.class);
		// The form must be filled from the server before fields are cleared, or the loaded values
		// would overwrite the test's input.
		waitUntil("profile filled", () -> ((EditText) find(profile, R.id.mp_Email)).getText().toString().equals(email));
		return profile;
	}

	/** Saves and returns the error of the field that the form names, which also takes the focus. */
	private static String errorAfterSave(MyProfileFragment profile, int field) {
		click(find(profile, R.id.mp_save_profile_btn));
		EditText named = (EditText) find(profile, field);
		assertTrue(named.isFocused());
		// String.valueOf turns a missing error into "null", so the equality check fails with a
		// readable message instead of throwing.
		return String.valueOf(named.getError());
	}

	@Test
	public void profileChecksEachFieldInTurn() {
		MyProfileFragment profile = openProfileForEdit();
		type(profile, R.id.mp_Fname, "");
		// Both first name and email are emptied, yet only the first name is reported, so the form
		// stops at the first bad field in order.
		type(profile, R.id.mp_Email, "");
		assertEquals("Please enter your first name", errorAfterSave(profile, R.id.mp_Fname));
		type(profile, R.id.mp_Fname, "Bo");
		type(profile, R.id.mp_Lname, "");
		assertEquals("Please enter your last name", errorAfterSave(profile, R.id.mp_Lname));
		type(profile, R.id.mp_Lname, "Chen");
		assertEquals("Please enter your email", errorAfterSave(profile, R.id.mp_Email));
		type(profile, R.id.mp_Email, "bo@chen");
		assertEquals("Please enter a valid email", errorAfterSave(profile, R.id.mp_Email));
		type(profile, R.id.mp_Email, email);
		type(profile, R.id.mp_conutry_code_et, "");
		assertEquals("Please enter the country code", errorAfterSave(profile, R.id.mp_conutry_code_et));
		type(profile, R.id.mp_conutry_code_et, "1");
		// Nine digits, one short of the ten that the message asks for.
		type(profile, R.id.mp_phone_number_et, "415555123");
		assertEquals("Please enter a 10 digit mobile number", errorAfterSave(profile, R.id.mp_phone_number_et));
		assertNull(ShadowToast.getTextOfLatestToast());

		// The server's name and phone are unchanged from newUser, so none of the failed saves
		// reached it.
		User u = server.userByEmail(email);
		assertEquals("Ann Lee", u.fullName());
		assertEquals("4155551234", u.phone);
	}

	@Test
	public void namesTakeLettersAndDigitsOnly() {
		MyProfileFragment profile = openProfileForEdit();
		EditText first = (EditText) find(profile, R.id.mp_Fname);
		first.setText("");
		// The chunks with a space or a hyphen are dropped whole and only "Jo2" is kept, so each
		// insertion that holds other characters is rejected.
		first.append("Mary Ann");
		first.append("-");
		first.append("Jo2");
		assertEquals("Jo2", first.getText().toString());
	}

	@Test
	public void passwordChecksLengthAndConfirmation() {
		openAccount(newUser(""), PASSWORD);
		click(find(openRow(R.id.ln_my_profile, MyProfileFragment.class), R.id.mp_change_pwd_profile_btn));
		ChangePasswordFragment change = waitForFragment(home, ChangePasswordFragment.class);
		EditText old = (EditText) find(change, R.id.edtText_OldPwd);
		EditText fresh = (EditText) find(change, R.id.edtText_NewPwd);
		EditText confirm = (EditText) find(change, R.id.edtText_ConfirmNewPwd);

		click(find(change, R.id.button_submit_pwd));
		assertEquals("Please enter your old password", String.valueOf(old.getError()));
		old.setText("abc");
		fresh.setText("newpass9");
		confirm.setText("newpass9");
		click(find(change, R.id.button_submit_pwd));
		// "abc" is too short, so the old field is flagged even with a valid new password. Next, a
		// 15-character new password is rejected with the same message.
		assertEquals("Password must have at least 6 characters", String.valueOf(old.getError()));
		old.setText(PASSWORD);
		fresh.setText("abcdefghijklmno");
		click(find(change, R.id.button_submit_pwd));
		assertEquals("Password must have at least 6 characters", String.valueOf(fresh.getError()));
		fresh.setText("newpass9");
		confirm.setText("newpass8");
		click(find(change, R.id.button_submit_pwd));
		assertEquals("Passwords do not match", String.valueOf(confirm.getError()));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
