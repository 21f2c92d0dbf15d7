package com.renrivel.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.renrivel.AppTestCase;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.FragmentLanding;
import com.renrivel.fragments.LoginFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import stubserver.Records.User;

/** The ways a user reaches the login screen from the launcher, and what the login tests look at. */
abstract class LoginTestCase extends AppTestCase {

	/** Home, Map tab, "Login or register": the map screen starts LoginActivity. */
	static LoginActivity openLoginActivity() {
		HomeActivity home = startHome();
		click(HomeActivity.txt_map);
		click(waitForFragment(home, FragmentLanding.class).getView().findViewById(R.id.login_reg_option_tv));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		waitForFragment(login, LoginFragment.class);
		return login;
	}

	/** Home, Passes tab, "My pass", Login in the prompt: the login form shows inside HomeActivity. */
	static HomeActivity openLoginInHome() {
		HomeActivity home = startHome();
		click(HomeActivity.txt_passes);
		click(waitForFragment(home, PurchaseBdngPassFragment.class).getView().findViewById(R.id.btn_my_pass));
		AlertDialog prompt = (AlertDialog) shownDialog(R.id.txtViewAlrtMsgTV, home.getString(R.string.login_to_see_details));
		click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
		waitForFragment(home, LoginFragment.class);
		return home;
	}

	/**
	 * The showing dialog with this view (and text, if given): background requests' progress
	 * dialogs and the home screen's age prompt come and go meanwhile, so the latest may be another.
	 */
	static Dialog shownDialog(int id, String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View view = dialogs.get(i).findViewById(id);
			if (dialogs.get(i).isShowing() && view != null && (text == null || text.equals(((TextView) view).getText().toString()))) {
				return dialogs.get(i);
			}
		}
		throw new AssertionError("no dialog shows " + (text == null ? "view " + id : text));
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static CharSequence errorOf(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getError();
	}

	/** Waits for the next toast after those counted so far, and returns its text. */
	static String nextToast(int shownBefore) {
		waitUntil("a toast", () -> ShadowToast.shownToastCount() > shownBefore);
		return ShadowToast.getTextOfLatestToast();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** This install's push token, as the InstanceID stand-in hands it out. */
	static String deviceToken() throws IOException {
		return InstanceID.getInstance(RuntimeEnvironment.getApplication())
				.getToken(RuntimeEnvironment.getApplication().getString(R.string.gcm_defaultSenderId), "GCM", null);
	}

	/** A new account made straight on the server, so tests that change it touch no one else's; its password is PASSWORD. */
	static User newUser() {
		return server.userByEmail(newUser("Ann", "Lee", "phone_number", "4155551234", "country_code", "1", "age", "30",
				"profileImage", "", "deviceType", "1", "deviceToken", ""));
	}

	static void click(Activity screen, int id) {
		click(screen.findViewById(id));
	}
}
