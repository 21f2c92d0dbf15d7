/*
 * Checks how the login obtains the device push token and sends it to the server. The first test
 * lets the tap start RegistrationIntentService and runs it. It then expects the token that
 * deviceToken() reads in both the shared preferences and the server's user record. The second test
 * shows that a token stored during a refused login is sent on the retry without starting the
 * service again.
 */
package com.renrivel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.customer.RegistrationIntentService;
import com.renrivel.utils.SharedPrefConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Records.User;

/** Job 2: with no stored token the login waits for RegistrationIntentService's token, then sends it. */
public class DeviceRegistrationTest extends LoginTestCase {

	@Test
	public void firstLoginGetsATokenAndTheServerKeepsIt() throws Exception {
		User user = newUser();
		LoginActivity login = openLoginActivity();
		type(login, R.id.input_username, user.email);
		type(login, R.id.input_password, PASSWORD);
		click(login, R.id.button_login);

		// The login has to hand off to the token service before it can finish; peeking leaves the
		// service queued so runStartedServices can run it next.
		assertEquals(RegistrationIntentService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
		runStartedServices();
		// The activity finishing marks the hand-over to home, so the server has the token by then.
		waitUntil("login to hand over to home", login::isFinishing);

		String token = deviceToken();
		assertEquals(token, prefs().getString(SharedPrefConstants.PREF_GCM_KEY, ""));
		assertEquals(token, server.userByEmail(user.email).deviceToken);
	}

	@Test
	public void retryAfterAFailedLoginReusesTheStoredToken() throws Exception {
		User user = newUser();
		LoginActivity login = openLoginActivity();
		type(login, R.id.input_username, user.email);
		type(login, R.id.input_password, "wrong123");
		int toasts = ShadowToast.shownToastCount();
		click(login, R.id.button_login);
		// The service runs even though the password is wrong, and the token it gets stays stored.
		runStartedServices();
		nextToast(toasts);

		type(login, R.id.input_password, PASSWORD);
		click(login, R.id.button_login);
		// Null means the second tap started no service because the stored token was used instead.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		waitUntil("login to hand over to home", login::isFinishing);
		assertEquals(deviceToken(), server.userByEmail(user.email).deviceToken);
	}
}
