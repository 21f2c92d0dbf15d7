/*
 * Drives the "Forgot password?" screen opened from the login screen. A known email brings a toast
 * quoting the server's new password and then a return to the login form. An unknown email leaves
 * the form showing with the server's message.
 */
package com.renrivel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.ForgotPasswordFragment;
import com.renrivel.fragments.LoginFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Records.User;

/** "Forgot password?" on the login screen (job 4). */
public class ForgotPasswordTest extends LoginTestCase {

	@Test
	public void knownEmailGetsATemporaryPasswordAndReturnsToLogin() throws Exception {
		User user = newUser();
		LoginActivity login = openForgotPassword();
		type(login, R.id.edtText_forgot_email, user.email);
		int toasts = ShadowToast.shownToastCount();
		click(login, R.id.button_submit_forgot_pwd);

		String message = nextToast(toasts);
		// newUser() created the account with PASSWORD, so a different value here shows the server
		// replaced it; the toast must quote that new value.
		assertNotEquals(PASSWORD, user.password);
		assertTrue(message, message.contains(user.password));
		waitForFragment(login, LoginFragment.class);
	}

	@Test
	public void unknownEmailShowsTheServersMessage() {
		LoginActivity login = openForgotPassword();
		type(login, R.id.edtText_forgot_email, freshEmail());
		int toasts = ShadowToast.shownToastCount();
		click(login, R.id.button_submit_forgot_pwd);

		assertEquals("No account uses this email.", nextToast(toasts));
		// A failed request keeps the forgot-password form up rather than returning to login.
		assertTrue(shown(login) instanceof ForgotPasswordFragment);
	}

	/**
	 * Waiting for ForgotPasswordFragment ensures the email field exists before a test types into
	 * it.
	 */
	private static LoginActivity openForgotPassword() {
		LoginActivity login = openLoginActivity();
		click(login, R.id.textView_forgot_pwd);
		waitForFragment(login, ForgotPasswordFragment.class);
		return login;
	}
}
