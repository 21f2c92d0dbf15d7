package com.renrivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.customer.RegistrationIntentService;
import com.renrivel.fragments.LoginFragment;
import com.renrivel.utils.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.ReplacementServer;

/**
 * Base of the app's job tests: starts the replacement server (stubs/server) once, on a free port
 * of this machine, points URL.BASE_URL at it, and gives the waits that the app's background
 * requests need.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static ReplacementServer server;

	@Before
	public void pointAppAtServer() {
		if (server == null) {
			server = ReplacementServer.start(0);
		}
		URL.BASE_URL = server.baseUrl();
	}

	/** Runs the main looper until the condition holds (background requests post their results to it). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the launcher and waits until the home screen shows the server's home data. */
	protected static HomeActivity startHome() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitUntil("home screen", () -> shown(activity) instanceof com.renrivel.fragments.HomeFragment);
		return activity;
	}

	/** The seeded user of the replacement server (stubs/server/seed.json). */
	protected static final String DEMO_EMAIL = "demo@renrivel.test";
	protected static final String DEMO_PASSWORD = "demo1234";

	/**
	 * Logs in through the app's own login screen, as the home screen's login prompts open it, and
	 * returns the home screen that the login hands over to.
	 */
	protected static HomeActivity logIn(String email, String password) {
		startHome();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View form = waitForFragment(login, LoginFragment.class).getView();
		((EditText) form.findViewById(R.id.input_username)).setText(email);
		((EditText) form.findViewById(R.id.input_password)).setText(password);
		click(form.findViewById(R.id.button_login));
		runStartedServices();
		waitUntil("login to hand over to home", login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		waitForFragment(home, com.renrivel.fragments.HomeFragment.class);
		return home;
	}

	/** Runs the services the app started, as the system would (the host does not). */
	public static void runStartedServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (RegistrationIntentService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildIntentService(RegistrationIntentService.class, intent).create().handleIntent();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The fragment shown in container_body. */
	public static Fragment shown(FragmentActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(com.renrivel.customer.R.id.container_body);
	}

	/** Waits until container_body shows a fragment of the given class, and returns it. */
	public static <T extends Fragment> T waitForFragment(FragmentActivity activity, Class<T> type) {
		waitUntil(type.getSimpleName(), () -> type.isInstance(shown(activity)) && shown(activity).getView() != null);
		return type.cast(shown(activity));
	}

	/** Clicks a view as a user would. */
	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible texts of a screen, one line each with the view's id name: what a user sees. */
	public static String visibleTexts(Activity activity) {
		StringBuilder out = new StringBuilder();
		dump(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void dump(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String id = view.getId() > 0 ? idName(view) : "-";
			out.append(id).append(": ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), out);
			}
		}
	}

	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return String.valueOf(view.getId());
		}
	}

	/**
	 * LocalBroadcastManager keeps one instance for the whole JVM, with the receivers that earlier
	 * tests' screens registered and never paused (LoginFragment, RegisterFragment): each test starts
	 * with a fresh one, as each app start would.
	 */
	@Before
	public void freshLocalBroadcastManager() {
		org.robolectric.util.ReflectionHelpers.setStaticField(
				android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
	}

	/** The password of the users that newUser registers. */
	protected static final String PASSWORD = "secret12";

	/** An email address no user has yet. */
	protected static String freshEmail() {
		return "u" + UUID.randomUUID().toString().substring(0, 8) + "@renrivel.test";
	}

	/**
	 * Registers a new user straight with the server (so that tests which change it touch no one
	 * else's), with the password PASSWORD and these further keys and values; returns its email.
	 */
	protected static String newUser(String firstName, String lastName, Object... keysAndValues) {
		String email = freshEmail();
		JSONObject reply = post("clientServicescontroller/userRegistration", with(with(new JSONObject(), keysAndValues),
				"firstName", firstName, "lastName", lastName, "emailAddress", email, "password", PASSWORD));
		if (reply.optInt("userRegistration") <= 0) {
			throw new AssertionError(reply.toString());
		}
		return email;
	}

	protected static String idOf(String email) {
		return server.userByEmail(email).id;
	}

	/** Posts a request with these keys and values to the server as the app does, to set up server state. */
	protected static JSONObject post(String path, Object... keysAndValues) {
		return post(path, with(new JSONObject(), keysAndValues));
	}

	/** Posts a request to the server as the app does, and returns its reply. */
	protected static JSONObject post(String path, JSONObject body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (IOException | JSONException e) {
			throw new AssertionError(e);
		}
	}

	private static JSONObject with(JSONObject body, Object... keysAndValues) {
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
			return body;
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	protected static String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
	}

	/** Waits until the app's requests have come back: it shows a progress dialog while one runs. */
	protected static void waitForReplies() {
		waitUntil("replies", () -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/**
	 * Waits for a showing dialog that holds the view and returns the newest: the home screen may pop
	 * up its own dialogs (advertisement, location) at any time, so the latest is not always the one wanted.
	 */
	protected static Dialog dialogWith(int viewId) {
		waitUntil("a dialog with view " + viewId, () -> showing(viewId) != null);
		return showing(viewId);
	}

	private static Dialog showing(int viewId) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Taps a row of a list that takes its taps from touches, as a finger would. */
	protected static void tapRow(RecyclerView list, View row) {
		float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Enters a code in the promo code dialog of a pass or product screen and waits for the server's
	 * answer in the view with answerId.
	 */
	protected static void applyCoupon(Fragment screen, int answerId, String code) {
		TextView answer = screen.getView().findViewById(answerId);
		answer.setText("");
		click(screen.getView().findViewById(R.id.sd_promo_code_tv));
		AlertDialog dialog = (AlertDialog) dialogWith(R.id.p_code_et);
		((EditText) dialog.findViewById(R.id.p_code_et)).setText(code);
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil("coupon answer", () -> answer.getText().length() > 0);
	}

	/** Fills the card form of a payment screen with a valid Visa card and a Texas address. */
	protected static void fillCard(View form) {
		((EditText) form.findViewById(R.id.editText_card_no)).setText("4111111111111111");
		((EditText) form.findViewById(R.id.edtTextExpDate)).setText("12/39");
		((EditText) form.findViewById(R.id.editText_cvv)).setText("123");
		((EditText) form.findViewById(R.id.editText_address_line_one)).setText("1 Congress Ave");
		((EditText) form.findViewById(R.id.editText_city)).setText("Austin");
		((EditText) form.findViewById(R.id.edtTextZipCode)).setText("78701");
		Spinner states = form.findViewById(R.id.states_spinner);
		for (int i = 0; i < states.getCount(); i++) {
			if ("Texas".equals(states.getItemAtPosition(i))) {
				states.setSelection(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The bus markers of a map: the only markers drawn above the others. */
	protected static List<Marker> buses(GoogleMap map) {
		List<Marker> out = new ArrayList<>();
		for (Marker m : map.getMarkers()) {
			if (m.getZIndex() == 1.0f) {
				out.add(m);
			}
		}
		return out;
	}

	protected static List<String> markerTitles(GoogleMap map) {
		List<String> out = new ArrayList<>();
		for (Marker m : map.getMarkers()) {
			out.add(m.getTitle());
		}
		return out;
	}
}
