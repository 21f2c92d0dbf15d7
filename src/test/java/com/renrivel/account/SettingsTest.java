/*
 * Checks that a notification lead-time choice round-trips. A new user's settings open with the
 * radio button for the server's stored value checked. Picking another and saving writes it to the
 * server and returns to the account screen, and reopening shows the saved choice.
 */
package com.renrivel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.renrivel.customer.R;
import com.renrivel.fragments.AccountFragment;
import com.renrivel.fragments.SettingsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Notification settings from the account screen: the lead time is picked, saved and kept. */
public class SettingsTest extends AccountTestCase {

	@Test
	public void pickAndSaveTheNotificationTime() {
		String email = newUser("");
		openAccount(email, PASSWORD);
		SettingsFragment settings = openRow(R.id.ln_notification, SettingsFragment.class);
		// A new user's stored time on the server is 5 minutes, which this button stands for.
		assertTrue("the server's 5 minutes", ((RadioButton) find(settings, R.id.setting_rb_two)).isChecked());

		click(find(settings, R.id.setting_rb_three));
		click(find(settings, R.id.save_settings_btn));
		waitForFragment(home, AccountFragment.class);
		assertEquals("Settings saved.", ShadowToast.getTextOfLatestToast());
		// The server stores the third option as the string "10".
		assertEquals("10", server.userByEmail(email).notificationTime);

		// Reopened from the account row so the checked button is set again from the saved value.
		settings = openRow(R.id.ln_notification, SettingsFragment.class);
		assertTrue(((RadioButton) find(settings, R.id.setting_rb_three)).isChecked());
	}
}
