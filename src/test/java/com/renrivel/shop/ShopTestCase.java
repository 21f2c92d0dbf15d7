package com.renrivel.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrivel.AppTestCase;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.HomeFragment;
import com.renrivel.fragments.RenrivelShopFragment;
import com.renrivel.fragments.ShopDetailFragment;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.Records;

/**
 * Shared steps of the shop tests: a fresh rider registered through the server (orders, stock and
 * cards live as long as the JVM), the launcher's store tab, a product's screen, the promo code
 * dialog and the card form.
 */
abstract class ShopTestCase extends AppTestCase {

	static final String PASSWORD = "secret12";

	/** Email of the rider of this test. */
	String email;

	/** Registers a new rider through the server, with a saved card if asked, and logs in with the app. */
	HomeActivity logInNewRider(boolean withCard) throws Exception {
		email = "rider" + System.nanoTime() + "@shop.test";
		post("clientServicescontroller/userRegistration", new JSONObject().put("firstName", "Sam").put("lastName", "Shopper")
				.put("emailAddress", email).put("password", PASSWORD));
		if (withCard) {
			post("clientServicescontroller/addCreditCard", new JSONObject().put("userId", server.userByEmail(email).id)
					.put("cardNumber", "4111111111111111").put("cardMonth", "12").put("cardYear", "39").put("cvv", "123")
					.put("zipcode", "78701").put("cardType", "Visa"));
		}
		HomeActivity home = logIn(email, PASSWORD);
		waitForFragment(home, HomeFragment.class);
		return home;
	}

	private static void post(String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		c.getInputStream().close();
	}

	List<Records.Order> orders() {
		return server.ordersOf(server.userByEmail(email).id);
	}

	/** The launcher's store tab, once its products are listed. */
	static RecyclerView openStore(HomeActivity home) {
		click(HomeActivity.txt_store);
		RecyclerView list = waitForFragment(home, RenrivelShopFragment.class).getView().findViewById(R.id.shopList);
		waitUntil("products", () -> list.getChildCount() > 0);
		return list;
	}

	/** Taps the store row of the named product and returns the product's screen. */
	static ShopDetailFragment openProduct(HomeActivity home, String name) {
		RecyclerView list = openStore(home);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(text(list.getChildAt(i), R.id.shop_item_name_tv))) {
				click(list.getChildAt(i));
				return waitForFragment(home, ShopDetailFragment.class);
			}
		}
		throw new AssertionError("no product " + name);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Fragment screen, int id) {
		return text(screen.getView(), id);
	}

	static void type(Fragment screen, int id, String text) {
		((EditText) screen.getView().findViewById(id)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(Fragment screen, int id, int times) {
		for (int i = 0; i < times; i++) {
			click(screen.getView().findViewById(id));
		}
	}

	/** Enters a code in the product's promo code dialog and waits for the server's answer. */
	static void applyCoupon(ShopDetailFragment product, String code) {
		TextView answer = product.getView().findViewById(R.id.sd_discount_tv);
		answer.setText("");
		click(product.getView().findViewById(R.id.sd_promo_code_tv));
		AlertDialog dialog = (AlertDialog) dialogWith(R.id.p_code_et);
		((EditText) dialog.findViewById(R.id.p_code_et)).setText(code);
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil("coupon answer", () -> answer.getText().length() > 0);
	}

	/** The newest showing dialog that holds the view (the home screen may show its own dialogs too), or null. */
	static Dialog dialogWith(int viewId) {
		Dialog found = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing() && shown.findViewById(viewId) != null) {
				found = shown;
			}
		}
		return found;
	}

	/** Fills the card form of the payment screen with a valid Visa card and a Texas address. */
	static void fillCard(View form) {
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
}
