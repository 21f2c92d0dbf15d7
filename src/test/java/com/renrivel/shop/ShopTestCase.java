package com.renrivel.shop;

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
import com.renrivel.fragments.HomeFragment;
import com.renrivel.fragments.RenrivelShopFragment;
import com.renrivel.fragments.ShopDetailFragment;

import java.util.List;

import stubserver.Records;

/**
 * Shared steps of the shop tests: a fresh rider registered through the server (orders, stock and
 * cards live as long as the JVM), the launcher's store tab and a product's screen.
 */
abstract class ShopTestCase extends AppTestCase {

	/** Email of the rider of this test. */
	String email;

	/** Registers a new rider through the server, with a saved card if asked, and logs in with the app. */
	HomeActivity logInNewRider(boolean withCard) {
		email = newUser("Sam", "Shopper");
		if (withCard) {
			post("clientServicescontroller/addCreditCard", "userId", idOf(email), "cardNumber", "4111111111111111",
					"cardMonth", "12", "cardYear", "39", "cvv", "123", "zipcode", "78701", "cardType", "Visa");
		}
		HomeActivity home = logIn(email, PASSWORD);
		waitForFragment(home, HomeFragment.class);
		return home;
	}

	List<Records.Order> orders() {
		return server.ordersOf(idOf(email));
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
}
