/*
 * Two complete pass purchases against the stub server, built from PurchaseTestCase's helpers. One
 * rider is registered through the server and logs in. The other signs up inside the app from a
 * login prompt and accepts the terms. Both go from the pass list to the reservation calendar and
 * then to card payment. The test treats the home activity finishing as the sign that the purchase
 * is done, and then checks the server's stored pass type and seat, where seatOf gives route id,
 * stop id, date and slot.
 */
package com.renrivel.purchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.customer.TermsConditionActivity;
import com.renrivel.fragments.CalenderReservationsFragment;
import com.renrivel.fragments.CongratulationsFragment;
import com.renrivel.fragments.LoginFragment;
import com.renrivel.fragments.PaymentGatewayFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.fragments.RegisterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubserver.Records.UserPass;

/** Job 1: buying a pass from the launcher's passes tab, and after signing up. */
public class BuyPassTest extends PurchaseTestCase {

	@Test
	public void passWithSeatPaidByNewCardIsStoredAndHomeReturns() throws Exception {
		HomeActivity home = logInNewRider();
		// With no coupons, the helper books the Red Line at State Capitol, 10:00 AM - 11:00 AM
		// tomorrow, and returns the card screen.
		PaymentGatewayFragment payment = weekendPassToPayment(home);
		fillCard(payment.getView());
		click(payment.getView().findViewById(R.id.button_pay_now));

		waitUntil("purchase to hand over to home", home::isFinishing);
		assertEquals("Pass purchased successfully.", ShadowToast.getTextOfLatestToast());
		// The purchase starts a fresh HomeActivity as the next activity.
		assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		UserPass pass = passes().get(0);
		assertEquals("2", pass.typeId);
		// The first two fields are the server's ids for the route and stop picked in
		// weekendPassToPayment.
		assertEquals("1 3 " + TOMORROW + " 10:00 AM - 11:00 AM", seatOf(pass));
	}

	/** A rider who signs up from the home screen's login prompt buys a pass from Congratulations' Next. */
	@Test
	public void signUpInHomeThenNextBuysAPassWithSeat() {
		HomeActivity home = startHome();
		// As a guest, the passes tab's my-pass button raises an alert whose positive button is the
		// login text.
		click(HomeActivity.txt_passes);
		click(waitForFragment(home, PurchaseBdngPassFragment.class).getView().findViewById(R.id.btn_my_pass));
		press(home.getString(R.string.login_txt));
		click(waitForFragment(home, LoginFragment.class).getView().findViewById(R.id.textView_SignUpNow));
		View form = waitForFragment(home, RegisterFragment.class).getView();
		// nanoTime keeps the address unique because the stub server outlives each test; setting
		// the inherited email field lets passes() find this rider.
		email = "signup" + System.nanoTime() + "@purchase.test";
		String[][] fields = {{"regFname", "Ann"}, {"regLname", "Lee"}, {"regAge", "30"}, {"regEmail", email},
				{"signup_conutry_code_et", "1"}, {"signup_phone_number_et", "4155551234"}, {"regPwd", PASSWORD}, {"regCnfrmPwd", PASSWORD}};
		// Each pair is a view id name and its value, looked up by name through getIdentifier.
		for (String[] field : fields) {
			((EditText) form.findViewById(home.getResources().getIdentifier(field[0], "id", home.getPackageName()))).setText(field[1]);
		}
		click(form.findViewById(R.id.button_register));
		// Runs the services the register tap started before the terms screen is looked for.
		runStartedServices();
		// Robolectric only records the terms activity, so the test builds it from the intent, taps
		// accept and passes its result back to home by hand.
		IntentForResult terms = shadowOf(home).getNextStartedActivityForResult();
		TermsConditionActivity accept = Robolectric.buildActivity(TermsConditionActivity.class, terms.intent).setup().get();
		click(accept.findViewById(R.id.btnAcceptCondition));
		shadowOf(home).receiveResult(terms.intent, shadowOf(accept).getResultCode(), shadowOf(accept).getResultIntent());

		// Congratulations' Next leads to the pass list.
		click(waitForFragment(home, CongratulationsFragment.class).getView().findViewById(R.id.button_next));
		PurchaseBdngPassFragment passes = waitForFragment(home, PurchaseBdngPassFragment.class);
		waitForRows(passes);
		choosePass(passes, "Weekly Pass");
		click(passes.getView().findViewById(R.id.button_buy));
		reserve(waitForFragment(home, CalenderReservationsFragment.class), "Red Line", "UT Campus", "11:00 AM - 12:00 PM");
		PaymentGatewayFragment payment = waitForFragment(home, PaymentGatewayFragment.class);
		fillCard(payment.getView());
		click(payment.getView().findViewById(R.id.button_pay_now));

		waitUntil("purchase to hand over to home", home::isFinishing);
		UserPass pass = passes().get(0);
		assertEquals("3", pass.typeId);
		// Weekly Pass is stored as type 3, with the UT Campus seat the test picked on the Red
		// Line.
		assertEquals("1 4 " + TOMORROW + " 11:00 AM - 12:00 PM", seatOf(pass));
	}
}
