package com.renrivel.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrivel.AppTestCase;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.AccountFragment;
import com.renrivel.fragments.FragmentLanding;
import com.renrivel.fragments.HomeFragment;

import org.json.JSONException;
import org.junit.After;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared steps of the account tests: fresh users made through the replacement server, the login
 * and the way from the launcher's profile button to the account screen and its rows.
 */
abstract class AccountTestCase extends AppTestCase {

	static final String PASSWORD = "secret12";
	/** A 1x1 PNG, as the app sends pictures (Base64). */
	static final String PICTURE = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
	private static final AtomicInteger SERIAL = new AtomicInteger();

	HomeActivity home;

	/** Registers a new user ("Ann Lee", phone 1-4155551234) through the server; returns its email. */
	static String newUser(String picture) {
		String email = "acct" + System.nanoTime() + "-" + SERIAL.incrementAndGet() + "@renrivel.test";
		JSONObject reply = post("clientServicescontroller/userRegistration", "firstName", "Ann", "lastName", "Lee",
				"emailAddress", email, "phone_number", "4155551234", "country_code", "1", "age", "30", "password", PASSWORD,
				"profileImage", picture, "deviceType", "1", "deviceToken", "t");
		if (reply.optInt("userRegistration") <= 0) {
			throw new AssertionError(reply.toString());
		}
		return email;
	}

	static String idOf(String email) {
		return server.userByEmail(email).id;
	}

	/** Posts a request to the replacement server as the app does, for setting up server state. */
	static JSONObject post(String path, Object... keysAndValues) {
		try {
			JSONObject body = new JSONObject();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			HttpURLConnection c = (HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = c.getInputStream()) {
				in.transferTo(reply);
			}
			return new JSONObject(reply.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			throw new AssertionError(e);
		}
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
		waitUntil("requests done", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof ProgressDialog && d.isShowing()) {
					return false;
				}
			}
			return true;
		});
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
				float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
				long now = SystemClock.uptimeMillis();
				drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
				drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no drawer row " + label);
	}

	/** The shown dialog that holds the given view. */
	static Dialog dialogWith(int viewId) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			found = d.isShowing() && d.findViewById(viewId) != null ? d : found;
		}
		if (found == null) {
			throw new AssertionError("no dialog shows " + viewId);
		}
		return found;
	}

	static View find(Fragment screen, int id) {
		return screen.getView().findViewById(id);
	}

	static void type(Fragment screen, int id, String text) {
		((EditText) find(screen, id)).setText(text);
	}

	static String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
	}

	/** Waits until the list shows at least n rows and returns row i. */
	static View row(RecyclerView list, int i, int n) {
		waitUntil(n + " rows", () -> list.getAdapter() != null && list.getChildCount() >= n);
		return list.getChildAt(i);
	}
}
