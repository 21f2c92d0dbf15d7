package com.renrivel.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrivel.AppTestCase;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.AccountFragment;
import com.renrivel.fragments.CalenderReservationsFragment;
import com.renrivel.fragments.PaymentGatewayFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import stubserver.Records;

/**
 * Shared steps of the purchase tests: a fresh rider registered through the server (pass state is
 * per user, and the server lives as long as the JVM), the pass screen, the reservation calendar,
 * the option pickers and the alerts. A phone-sized screen, so that the pass list gets room.
 */
@Config(qualifiers = "w360dp-h720dp")
public abstract class PurchaseTestCase extends AppTestCase {

	/** Email of the rider of this test. */
	String email;

	/** Registers a new rider through the server and logs in with the app's login screen. */
	HomeActivity logInNewRider() {
		registerRider();
		return logInRider();
	}

	HomeActivity logInRider() {
		return logIn(email, PASSWORD);
	}

	void registerRider() {
		email = newUser("Pat", "Rider");
	}

	String riderId() {
		return idOf(email);
	}

	List<Records.UserPass> passes() {
		return server.passesOf(riderId());
	}

	/** The account screen of the profile button, once it shows the rider's profile. */
	AccountFragment openAccount(HomeActivity home) {
		click(HomeActivity.btn_profile);
		AccountFragment account = waitForFragment(home, AccountFragment.class);
		waitUntil("the rider's profile", () -> visibleTexts(home).contains(email));
		return account;
	}

	/** The passes tab of the launcher, once the pass list is shown. */
	static PurchaseBdngPassFragment openPasses(HomeActivity home) {
		click(HomeActivity.txt_passes);
		PurchaseBdngPassFragment screen = waitForFragment(home, PurchaseBdngPassFragment.class);
		waitForRows(screen);
		return screen;
	}

	static void waitForRows(Fragment screen) {
		ListView list = screen.getView().findViewById(R.id.listView_passAmt);
		waitUntil("pass rows", () -> list.getChildCount() > 0);
	}

	/** Taps the pass row whose name starts with the given text. */
	static void choosePass(Fragment screen, String name) {
		ListView list = screen.getView().findViewById(R.id.listView_passAmt);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.purchase_txtView_radio1)).getText().toString().startsWith(name)) {
				click(row);
				return;
			}
		}
		throw new AssertionError("no pass row " + name);
	}

	static final LocalDate TOMORROW = LocalDate.now().plusDays(1);

	/** Taps a day of the reservation calendar, moving to its month first. */
	static void tapDate(Fragment calendar, LocalDate date) {
		GridView grid = calendar.getView().findViewById(R.id.grid_calender_view);
		waitUntil("routes in the calendar", () -> routeDays(grid) > 0);
		if (date.getMonthValue() != LocalDate.now().getMonthValue()) {
			click(calendar.getView().findViewById(R.id.btn_next_month));
		}
		waitUntil("day " + date, () -> dayCell(grid, date) != null && dayCell(grid, date).hasOnClickListeners());
		click(dayCell(grid, date));
	}

	private static int routeDays(GridView grid) {
		int days = 0;
		for (int i = 0; i < grid.getChildCount(); i++) {
			days += grid.getChildAt(i).findViewById(R.id.calendar_day_gridcell).hasOnClickListeners() ? 1 : 0;
		}
		return days;
	}

	private static View dayCell(GridView grid, LocalDate date) {
		String tag = date.format(DateTimeFormatter.ofPattern("dd-MMMM-yyyy", Locale.getDefault()));
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i).findViewById(R.id.calendar_day_gridcell);
			if (tag.equals(cell.getTag())) {
				return cell;
			}
		}
		return null;
	}

	/** Opens a picker field of the calendar and taps the option with the given text. */
	static void pick(Fragment calendar, int field, String option) {
		click(calendar.getView().findViewById(field));
		shadowOf((ListView) dialogWith(R.id.spinner_listview).findViewById(R.id.spinner_listview)).clickFirstItemContainingText(option);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Buys the Weekend Pass from the passes tab with these coupons and a State Capitol seat; returns the card screen. */
	static PaymentGatewayFragment weekendPassToPayment(HomeActivity home, String... coupons) {
		PurchaseBdngPassFragment passes = openPasses(home);
		choosePass(passes, "Weekend Pass");
		for (String coupon : coupons) {
			applyCoupon(passes, R.id.couponStatus, coupon);
		}
		click(passes.getView().findViewById(R.id.button_buy));
		reserve(waitForFragment(home, CalenderReservationsFragment.class), "Red Line", "State Capitol", "10:00 AM - 11:00 AM");
		return waitForFragment(home, PaymentGatewayFragment.class);
	}

	/** Picks route, boarding point and slot of tomorrow, taps Reserve and agrees to the disclaimer. */
	static void reserve(Fragment calendar, String route, String stop, String slot) {
		chooseSeat(calendar, TOMORROW, route, stop, slot);
		click(calendar.getView().findViewById(R.id.btn_reserve_seat));
		press("Agree");
	}

	static void chooseSeat(Fragment calendar, LocalDate date, String route, String stop, String slot) {
		tapDate(calendar, date);
		pick(calendar, R.id.edt_route_name, route);
		pick(calendar, R.id.edt_boarding, stop);
		pick(calendar, R.id.edt_time_slot, slot);
	}

	/** Presses the positive button of the newest showing alert that has one with this text. */
	static void press(String button) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog) {
				TextView positive = ((AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE);
				if (positive != null && button.equalsIgnoreCase(positive.getText().toString())) {
					click(positive);
					return;
				}
			}
		}
		throw new AssertionError("no dialog with button " + button);
	}

	/** Taps a row of a list that takes its taps from touches (the side menu), by its text. */
	static void tapRow(RecyclerView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView label = row instanceof TextView ? (TextView) row : row.findViewById(R.id.title);
			if (label != null && text.contentEquals(label.getText())) {
				tapRow(list, row);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The seat the server holds for a pass: route, boarding point, date (yyyy-MM-dd) and slot. */
	static String seatOf(Records.UserPass pass) {
		Records.Reservation seat = server.reservationsOf(pass.id).get(0);
		return seat.routeId + " " + seat.stopId + " " + seat.date + " " + seat.slot;
	}
}
