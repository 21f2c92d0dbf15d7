/*
 * Grants a rider a type "1" pass and checks the My Pass dialog's QR image, code, validity and
 * reservation link. It then upgrades the pass to the Weekly Pass through the upgrade tab and a
 * card payment. The upgrade is checked on the same record granted at the start, so the server must
 * change that pass in place.
 */
package com.renrivel.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.PaymentGatewayFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;

import org.junit.Test;

import stubserver.Records.UserPass;

/** Job 2: My Pass shows the rider's pass, and the upgrade tab upgrades it. */
public class UpgradeAndMyPassTest extends PurchaseTestCase {

	@Test
	public void myPassShowsTheCodeAndUpgradeTurnsThePassIntoTheLongerOne() throws Exception {
		registerRider();
		UserPass dayPass = server.grantPass(riderId(), "1");
		HomeActivity home = logInRider();
		PurchaseBdngPassFragment passes = openPasses(home);

		click(passes.getView().findViewById(R.id.btn_my_pass));
		Dialog myPass = dialogWith(R.id.pd_home_bar_code_tv);
		ImageView qr = myPass.findViewById(R.id.sp_home_qr_code_iv);
		// The QR image is waited for before its drawable is checked.
		waitUntil("QR image", () -> qr.getVisibility() == View.VISIBLE);
		assertNotNull(qr.getDrawable());
		assertEquals(dayPass.code, text(myPass, R.id.pd_home_bar_code_tv));
		assertEquals("Day", text(myPass, R.id.pd_home_valid_day_one_tv));
		// With no seat booked on this pass, the link offers to reserve one.
		assertEquals("Reserve Seat", text(myPass, R.id.txt_see_reservation));
		// The dialog is closed before the upgrade tab is used.
		myPass.dismiss();

		click(passes.getView().findViewById(R.id.btn_pass_upgrade));
		choosePass(passes, "Weekly Pass");
		// In the upgrade tab the buy button carries the upgrade label.
		assertEquals("Upgrade Pass", ((TextView) passes.getView().findViewById(R.id.button_buy)).getText().toString());
		click(passes.getView().findViewById(R.id.button_buy));
		PaymentGatewayFragment payment = waitForFragment(home, PaymentGatewayFragment.class);
		fillCard(payment.getView());
		click(payment.getView().findViewById(R.id.button_pay_now));

		waitUntil("upgrade to hand over to home", home::isFinishing);
		// Still a single pass after paying, while the record granted earlier now has type "3" and
		// is marked upgraded.
		assertEquals(1, passes().size());
		assertEquals("3", dayPass.typeId);
		assertTrue(dayPass.upgraded);
	}

	/**
	 * Same cast to TextView as the calendar helper, but read from a dialog.
	 */
	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
