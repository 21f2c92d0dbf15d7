package com.renrivel.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrivel.AppTestCase;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.AccountFragment;
import com.renrivel.fragments.FragmentLanding;
import com.renrivel.fragments.HomeFragment;

import org.junit.After;

/**
 * Shared steps of the account tests: fresh users made through the replacement server, the login
 * and the way from the launcher's profile button to the account screen and its rows.
 */
abstract class AccountTestCase extends AppTestCase {

	/** A 1x1 PNG, as the app sends pictures (Base64). */
	static final String PICTURE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	HomeActivity home;

	/** Registers a new user ("Ann Lee", phone 1-4155551234) through the server; returns its email. */
	static String newUser(String picture) {
		return newUser("Ann", "Lee", "phone_number", "4155551234", "country_code", "1", "age", "30",
				"profileImage", picture, "deviceType", "1", "deviceToken", "t");
	}

	/** Logs in through the app and opens the account screen with the launcher's profile button. */
	AccountFragment openAccount(String email, String password) {
		home = logIn(email, password);
		waitForFragment(home, HomeFragment.class);
		click(HomeActivity.btn_profile);
		AccountFragment account = waitForFragment(home, AccountFragment.class);
		waitUntil("account shows the user", () -> visibleTexts(home).contains("txt_user_email_address: " + email));
		return account;
	}

	/** Clicks a row of the account screen and waits for the screen it opens. */
	<T extends Fragment> T openRow(int rowId, Class<T> screen) {
		click(shown(home).getView().findViewById(rowId));
		return waitForFragment(home, screen);
	}

	/** Goes back, and waits as a user must while the screen shown again reloads. */
	void back() {
		home.onBackPressed();
		settle();
	}

	/** Waits until no request runs: the app shows a progress dialog that blocks the screen meanwhile. */
	@After
	public void settle() {
		waitForReplies();
	}

	/**
	 * Opens the launcher's map tab and taps the row of its left drawer with this label; rows under
	 * My Account are unfolded first.
	 */
	void tapDrawerRow(String label, boolean underMyAccount) {
		click(HomeActivity.txt_map);
		waitForFragment(home, FragmentLanding.class);
		RecyclerView drawer = (RecyclerView) home.findViewById(R.id.drawerList);
		if (underMyAccount) {
			click(row(drawer, 0, 1).findViewById(R.id.btn_expand_toggle_menu));
		}
		for (int i = 0; i < drawer.getAdapter().getItemCount(); i++) {
			drawer.scrollToPosition(i);
			shadowOf(Looper.getMainLooper()).idle();
			View row = drawer.findViewHolderForAdapterPosition(i).itemView;
			TextView title = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.title);
			if (label.equals(title.getText().toString())) {
				tapRow(drawer, row);
				return;
			}
		}
		throw new AssertionError("no drawer row " + label);
	}

	static View find(Fragment screen, int id) {
		return screen.getView().findViewById(id);
	}

	static void type(Fragment screen, int id, String text) {
		((EditText) find(screen, id)).setText(text);
	}

	/** Waits until the list shows at least n rows and returns row i. */
	static View row(RecyclerView list, int i, int n) {
		waitUntil(n + " rows", () -> list.getAdapter() != null && list.getChildCount() >= n);
		return list.getChildAt(i);
	}
}
