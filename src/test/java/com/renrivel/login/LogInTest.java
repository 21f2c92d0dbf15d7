/*
 * Covers logging in from the map's "Login or register". A correct password stores the user in the
 * shared preferences, and the home screen's drawer then shows the name. A wrong one keeps the
 * screen open with the server's toast, and Back returns to the map. Input checks run in a fixed
 * order and stop the login before anything is started. tryLogIn reduces each attempt to the one
 * field marked and its message, so every check fits in one assertion.
 */
package com.renrivel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.customer.RegistrationIntentService;
import com.renrivel.utils.SharedPrefConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Records.User;

/** Logging in from the map screen's "Login or register" (job 1), and the checks it rests on. */
public class LogInTest extends LoginTestCase {

	@Test
	public void logInStoresTheUserAndTheDrawerShowsTheName() throws Exception {
		User user = newUser();
		LoginActivity login = openLoginActivity();
		type(login, R.id.input_username, user.email);
		type(login, R.id.input_password, PASSWORD);
		click(login, R.id.button_login);
		// Runs the token service the tap started, since the login waits for its token before it
		// can finish.
		runStartedServices();
		waitUntil("login to hand over to home", login::isFinishing);

		assertTrue(prefs().getBoolean(SharedPrefConstants.PREF_IS_USER_LOGIN, false));
		assertEquals(user.id, prefs().getString(SharedPrefConstants.PREF_USER_ID, ""));
		assertEquals(user.email, prefs().getString(SharedPrefConstants.PREF_USER_EMAIL, ""));
		// The number is the one newUser() gave the account on the server, so it reached the
		// preferences through the login.
		assertEquals("4155551234", prefs().getString(SharedPrefConstants.PREF_USER_PHONE_NUMBER, ""));
		// HomeActivity is built from the intent the login started, so its drawer reads the stored
		// user; "Ann Lee" comes from newUser()'s names.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals("Ann Lee", ((TextView) home.findViewById(R.id.sm_user_name_tv)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		User user = newUser();
		LoginActivity login = openLoginActivity();
		type(login, R.id.input_username, user.email);
		type(login, R.id.input_password, "secret13");
		int toasts = ShadowToast.shownToastCount();
		click(login, R.id.button_login);
		// The service still has to run; the password is judged only by the server, whose refusal
		// arrives as a toast.
		runStartedServices();

		assertEquals("Invalid email or password.", nextToast(toasts));
		assertFalse(login.isFinishing());
		assertFalse(prefs().getBoolean(SharedPrefConstants.PREF_IS_USER_LOGIN, false));
	}

	/** LoginActivity leaves the screen under it alone: Back returns to the map with its tabs. */
	@Test
	public void backFromTheLoginScreenShowsTheMapWithItsTabs() {
		LoginActivity login = openLoginActivity();
		login.onBackPressed();
		assertTrue(login.isFinishing());
		// ln_home_bottom_tab is static on HomeActivity, so the map's tab bar can be checked
		// without holding the home activity.
		assertTrue(HomeActivity.ln_home_bottom_tab.isShown());
	}

	/** The checks run in order and only the first failing one marks its field; nothing is sent. */
	@Test
	public void inputChecksMarkTheFirstFailingField() {
		LoginActivity login = openLoginActivity();
		String user = "input_username: ", password = "input_password: ";
		// A username of one space fails the first check before the password is looked at.
		assertEquals(user + login.getString(R.string.please_enter_username), tryLogIn(login, " ", "secret12"));
		// An empty password is reported even though "ann@renrivel" is also invalid, so the email's
		// format is checked after the password is found present.
		assertEquals(password + login.getString(R.string.please_enter_password), tryLogIn(login, "ann@renrivel", ""));
		assertEquals(user + login.getString(R.string.please_enter_valid_username), tryLogIn(login, "ann@renrivel", "secret12"));
		// Five characters are too short here and fifteen too long in the next line, bounding the
		// length check on both sides.
		assertEquals(password + login.getString(R.string.please_enter_valid_password), tryLogIn(login, "ann@renrivel.test", "12345"));
		assertEquals(password + login.getString(R.string.please_enter_valid_password), tryLogIn(login, "ann@renrivel.test", "123456789012345"));
		// None of the five refused taps started the token service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		// 6 to 14 characters pass: the login goes on to fetch the device token.
		assertEquals("", tryLogIn(login, "ann@renrivel.test", "123456"));
		// Fourteen characters, the upper bound, also pass; getNextStartedService takes the first
		// service these two passing taps started.
		assertEquals("", tryLogIn(login, "ann@renrivel.test", "12345678901234"));
		assertEquals(RegistrationIntentService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	/** Types the email and password, taps Login, and returns the field the checks marked ("" if none). */
	private static String tryLogIn(LoginActivity login, String email, String password) {
		// Both errors are cleared first so a mark left by an earlier call is not read as this
		// tap's.
		EditText user = login.findViewById(R.id.input_username), pass = login.findViewById(R.id.input_password);
		user.setError(null);
		pass.setError(null);
		user.setText(email);
		pass.setText(password);
		click(login, R.id.button_login);
		// Only one field is reported, the username first, matching the order the checks run in.
		return user.getError() != null ? "input_username: " + user.getError()
				: pass.getError() != null ? "input_password: " + pass.getError() : "";
	}
}
