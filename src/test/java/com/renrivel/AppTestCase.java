package com.renrivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.customer.RegistrationIntentService;
import com.renrivel.fragments.LoginFragment;
import com.renrivel.utils.URL;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
