/*
 * Covers sign-up through RegisterFragment, shown either inside HomeActivity from the pass prompt
 * or inside LoginActivity. A valid form runs the token service and then opens the terms screen.
 * Only Accept sends the form, after which the server holds the account with its photo and token
 * and CongratulationsFragment shows. Other tests cover a taken email, each field's check and the
 * age limit of 21. The helpers fillForm, choosePhoto, answerTerms and tryRegister carry out the
 * steps in the order the screens need: form, optional photo, Register, token service, then the
 * terms answer.
 */
package com.renrivel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.customer.RegistrationIntentService;
import com.renrivel.customer.TermsConditionActivity;
import com.renrivel.fragments.CongratulationsFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.fragments.RegisterFragment;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import stubserver.Records.User;

/** Signing up through RegisterFragment (job 3), and the checks it rests on. */
public class SignUpTest extends LoginTestCase {

	@Test
	public void signUpFromTheLoginPromptCreatesTheAccountAndOpensPassPurchase() throws Exception {
		// Here the form shows inside HomeActivity, so after Congratulations the Next button opens
		// pass purchase in the same activity.
		HomeActivity home = openLoginInHome();
		click(home, R.id.textView_SignUpNow);
		waitForFragment(home, RegisterFragment.class);
		String email = freshEmail();
		fillForm(home, email, "30");
		choosePhoto(home);
		click(home, R.id.button_register);
		// The token service runs first; only after it does the register flow start the terms
		// screen that answerTerms reads.
		runStartedServices();
		answerTerms(home, R.id.btnAcceptCondition);

		waitForFragment(home, CongratulationsFragment.class);
		assertTrue(visibleTexts(home), visibleTexts(home).contains("Congratulations!"));
		User user = server.userByEmail(email);
		assertEquals("Ann Lee", user.fullName());
		assertEquals("30", user.age);
		// "44" is what fillForm types, while newUser() accounts use "1", so this value came from
		// the form.
		assertEquals("44", user.countryCode);
		assertEquals("4155551234", user.phone);
		assertEquals("secret12", user.password);
		// choosePhoto must have run before Register for an image to reach the server.
		assertNotNull("photo sent", user.image);
		// The token sent with the sign-up is this install's, as deviceToken() reads it.
		assertEquals(deviceToken(), user.deviceToken);
		assertEquals(user.id, prefs().getString(SharedPrefConstants.PREF_USER_ID, ""));
		assertTrue(prefs().getBoolean(SharedPrefConstants.PREF_IS_USER_LOGIN, false));

		click(home, R.id.button_next);
		waitForFragment(home, PurchaseBdngPassFragment.class);
	}

	/** Decline sends nothing; Register again (the token is stored now) opens the terms straight away. */
	@Test
	public void declinedTermsSendNothingAndAcceptingLaterSignsUp() {
		LoginActivity login = openRegisterForm();
		String email = freshEmail();
		fillForm(login, email, "30");
		click(login, R.id.button_register);
		runStartedServices();
		// Declining returns to the filled form without sending it.
		answerTerms(login, R.id.btnDeclineCondition);
		assertTrue(shown(login) instanceof RegisterFragment);

		click(login, R.id.button_register);
		// No service starts this time, because the first attempt already stored the token.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		answerTerms(login, R.id.btnAcceptCondition);
		// Had the decline sent the form, the server would refuse this second one as a taken email.
		waitForFragment(login, CongratulationsFragment.class);
		assertNotNull(server.userByEmail(email));
	}

	@Test
	public void takenEmailShowsTheServersMessage() throws Exception {
		User user = newUser();
		LoginActivity login = openRegisterForm();
		fillForm(login, user.email, "30");
		click(login, R.id.button_register);
		runStartedServices();
		// Toasts are counted just before Accept, so nextToast waits for the reply to the sent form
		// rather than any earlier toast.
		int toasts = ShadowToast.shownToastCount();
		answerTerms(login, R.id.btnAcceptCondition);

		assertEquals("An account with this email already exists.", nextToast(toasts));
		assertTrue(shown(login) instanceof RegisterFragment);
	}

	/** From a valid form, one field spoiled at a time: that field alone is marked and nothing is sent. */
	@Test
	public void inputChecksMarkTheFirstFailingField() {
		LoginActivity login = openRegisterForm();
		// Each row spoils one field of an otherwise valid form and names the message that field
		// alone must show.
		Object[][] spoiled = {
				// field, bad input, message
				{R.id.regFname, "", R.string.please_enter_first_name},
				{R.id.regLname, "", R.string.please_enter_last_name},
				// The age field shows its rule whenever it takes the focus, over "Please enter your age".
				{R.id.regAge, "", R.string.age_not_less_than_twenty_one},
				{R.id.regEmail, " ", R.string.please_enter_email_id},
				{R.id.regEmail, "ann@renrivel", R.string.please_enter_valid_email},
				{R.id.signup_conutry_code_et, "", R.string.please_enter_country_code},
				{R.id.signup_phone_number_et, "415555123", R.string.please_enter_ten_digit_mobile_number},
				{R.id.regPwd, "", R.string.please_enter_your_password},
				{R.id.regCnfrmPwd, "", R.string.please_enter_your_confirm_password},
				{R.id.regPwd, "12345", R.string.password_should_be_six_char_long},
				{R.id.regCnfrmPwd, "secret13", R.string.passwords_do_not_match},
		};
		for (Object[] c : spoiled) {
			// The form is refilled every round so only one field is wrong; for example the regPwd
			// "12345" row keeps regCnfrmPwd at "secret12", yet only the length message on regPwd
			// is expected, not a mismatch.
			fillForm(login, "ann@renrivel.test", "30");
			type(login, (Integer) c[0], (String) c[1]);
			// The entry name turns the id into a prefix such as "regEmail", matching what
			// tryRegister writes.
			String field = login.getResources().getResourceEntryName((Integer) c[0]);
			assertEquals(field + ": " + login.getString((Integer) c[2]), tryRegister(login));
		}
		// None of the twelve spoiled forms started the token service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
	}

	@Test
	public void ageMustBeAtLeast21() {
		LoginActivity login = openRegisterForm();
		String tooYoung = login.getString(R.string.age_not_less_than_twenty_one);
		fillForm(login, "ann@renrivel.test", "20");
		// The age rule shows as soon as "20" is typed, before Register is tapped.
		assertEquals("shown while typing", tooYoung, String.valueOf(errorOf(login, R.id.regAge)));
		assertEquals("regAge: " + tooYoung, tryRegister(login));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

		// 21 is the lowest age the check lets through, and the tap goes on to start the token
		// service.
		type(login, R.id.regAge, "21");
		assertEquals("", tryRegister(login));
		assertEquals(RegistrationIntentService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	private static LoginActivity openRegisterForm() {
		LoginActivity login = openLoginActivity();
		click(login, R.id.textView_SignUpNow);
		waitForFragment(login, RegisterFragment.class);
		return login;
	}

	/**
	 * The register form's fields in form order; tryRegister clears and reads errors across all of
	 * them.
	 */
	private static final int[] FIELDS = {R.id.regFname, R.id.regLname, R.id.regAge, R.id.regEmail,
			R.id.signup_conutry_code_et, R.id.signup_phone_number_et, R.id.regPwd, R.id.regCnfrmPwd};

	/** Taps Register and returns the field the checks marked ("" if none). */
	private static String tryRegister(Activity screen) {
		// Errors are cleared first, and every marked field is appended, so two marks would give a
		// longer string and fail the single expected "field: message".
		for (int id : FIELDS) {
			((TextView) screen.findViewById(id)).setError(null);
		}
		click(screen, R.id.button_register);
		String marked = "";
		for (int id : FIELDS) {
			if (errorOf(screen, id) != null) {
				marked += screen.getResources().getResourceEntryName(id) + ": " + errorOf(screen, id);
			}
		}
		return marked;
	}

	/**
	 * Every value passes the checks; email and age vary per test, and the passwords match at eight
	 * characters.
	 */
	static void fillForm(Activity screen, String email, String age) {
		type(screen, R.id.regFname, "Ann");
		type(screen, R.id.regLname, "Lee");
		type(screen, R.id.regAge, age);
		type(screen, R.id.regEmail, email);
		type(screen, R.id.signup_conutry_code_et, "44");
		type(screen, R.id.signup_phone_number_et, "4155551234");
		type(screen, R.id.regPwd, "secret12");
		type(screen, R.id.regCnfrmPwd, "secret12");
	}

	/** The photo icon, Gallery, and the gallery hands back a picture. */
	static void choosePhoto(FragmentActivity host) throws Exception {
		// imgView_truck opens the photo source dialog, whose Gallery button starts a content
		// picker for result.
		click(host, R.id.imgView_truck);
		click(shownDialog(R.id.dialogButtonGallery, null).findViewById(R.id.dialogButtonGallery));
		IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// A real 120 by 120 PNG is encoded so the app can decode whatever the content resolver
		// returns for the URI.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB), "png", png);
		// The URI only keys the registered stream; the gallery result carries it as its data, and
		// the app opens it through the resolver.
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(host.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
		// Idling the main looper lets the app handle the result before the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The terms screen the sign-up opens: shows the server's page, answered with Accept or Decline. */
	static void answerTerms(FragmentActivity host, int button) {
		// The next activity started for result must be the terms screen, and it is built from that
		// same intent.
		IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(TermsConditionActivity.class.getName(), started.intent.getComponent().getClassName());
		TermsConditionActivity terms = Robolectric.buildActivity(TermsConditionActivity.class, started.intent).setup().get();
		// The terms screen loads its page from the server's base URL.
		assertEquals(URL.BASE_URL + "clientServicescontroller/terms",
				shadowOf((WebView) terms.findViewById(R.id.tNcWebView)).getLastLoadedUrl());
		click(terms, button);
		assertTrue(terms.isFinishing());
		// The code and intent the terms screen set are handed back to the host, as the system
		// would do after it finishes.
		shadowOf(host).receiveResult(started.intent, shadowOf(terms).getResultCode(), shadowOf(terms).getResultIntent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
