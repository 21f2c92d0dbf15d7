package com.renrivel.map;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.renrivel.AppTestCase;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.FragmentLanding;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Shared steps of the map tests: the device location set through the platform, the way from the
 * launcher's map tab to the map, and what the map and its dialogs show.
 */
abstract class MapTestCase extends AppTestCase {

	/** Next to the Red Line's "Congress & 6th" (seed.json), the stop it shares with the Blue Line. */
	static final double DOWNTOWN_LAT = 30.2686, DOWNTOWN_LNG = -97.7428;

	HomeActivity home;
	FragmentLanding landing;
	GoogleMap map;

	@Before
	public void locateDeviceDowntown() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		setLocation(DOWNTOWN_LAT, DOWNTOWN_LNG);
	}

	@After
	public void serverClockBack() {
		server.setClock(Clock.systemDefaultZone());
	}

	private static Instant serverTime;

	/** Stops the server's clock today at this time (buses run 7:00-21:00 on both lines). */
	static void serverTimeToday(int hour, int minute) {
		serverTime = LocalDate.now(ZoneId.systemDefault()).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant();
		server.setClock(Clock.fixed(serverTime, ZoneId.systemDefault()));
	}

	/** Moves the server's stopped clock on by this much. */
	static void serverTimeLater(Duration later) {
		serverTime = serverTime.plus(later);
		server.setClock(Clock.fixed(serverTime, ZoneId.systemDefault()));
	}

	static void setLocation(double lat, double lng) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Opens the map with the launcher's map tab and waits until the nearest route is drawn. */
	void openMap(HomeActivity from) {
		home = from;
		click(HomeActivity.txt_map);
		landing = waitForFragment(home, FragmentLanding.class);
		map = ((MapView) landing.getView().findViewById(R.id.mapView)).getMap();
		waitUntil("a route drawn", () -> !map.getPolylines().isEmpty() && !stopLabels().isEmpty());
	}

	/** The stop name labels on the map (the markers a user taps). */
	List<Marker> stopLabels() {
		List<Marker> out = new ArrayList<>();
		for (Marker m : map.getMarkers()) {
			if (m.getSnippet() != null && m.getSnippet().startsWith("true ")) {
				out.add(m);
			}
		}
		return out;
	}

	Marker stopLabel(String name) {
		for (Marker m : stopLabels()) {
			if (m.getTitle().equals(name)) {
				return m;
			}
		}
		throw new AssertionError("no stop label " + name + " on the map");
	}

	/** Taps a stop label and returns the stop dialog it opens. */
	Dialog tapStop(String name) {
		List<Dialog> before = dialogs();
		map.clickMarker(stopLabel(name));
		return waitForDialog(before, R.id.establishmentsList);
	}

	/**
	 * Waits for a dialog shown after the given ones that holds the view with this id (other
	 * screens' alerts may come and go meanwhile) and returns it.
	 */
	static Dialog waitForDialog(List<Dialog> before, int id) {
		return waitForDialog(before, d -> d.findViewById(id) != null);
	}

	/** Waits for a new alert (dialog_log_out) with this message and returns it. */
	static Dialog waitForAlert(List<Dialog> before, String message) {
		return waitForDialog(before, d -> d.findViewById(R.id.txtViewAlrtMsgTV) != null
				&& message.equals(text(d, R.id.txtViewAlrtMsgTV)));
	}

	private static Dialog waitForDialog(List<Dialog> before, Predicate<Dialog> wanted) {
		Dialog[] found = new Dialog[1];
		waitUntil("dialog", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (!before.contains(d) && d.isShowing() && wanted.test(d)) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The dialogs shown so far. */
	static List<Dialog> dialogs() {
		return new ArrayList<>(ShadowDialog.getShownDialogs());
	}

	String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The row texts of a list, one string per row, scrolling through it as a user would. */
	static List<String> rows(RecyclerView list) {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<>();
		int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
		for (int i = 0; i < count; i++) {
			out.add(allText(row(list, i)));
		}
		return out;
	}

	/** Row i of a list, scrolled into view. */
	static View row(RecyclerView list, int i) {
		list.scrollToPosition(i);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
		if (holder == null) {
			throw new AssertionError("row " + i + " not shown");
		}
		return holder.itemView;
	}

	private static String allText(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String part = allText(((ViewGroup) view).getChildAt(i));
				if (!part.isEmpty()) {
					out.append(out.length() > 0 ? " " : "").append(part);
				}
			}
		}
		return out.toString();
	}

	/** Taps the first row whose text starts with this text, as a finger would. */
	static void tapRow(RecyclerView list, String text) {
		List<String> rows = rows(list);
		int index = 0;
		while (index < rows.size() && !rows.get(index).startsWith(text)) {
			index++;
		}
		if (index == rows.size()) {
			throw new AssertionError("no row " + text + " in " + rows);
		}
		tapRow(list, row(list, index));
	}

	/** Registers a new rider through the server and returns the email; the password is PASSWORD. */
	static String newUser() {
		return newUser("Max", "Rider", "phone_number", "4155550000", "country_code", "1", "age", "30",
				"deviceType", "1", "deviceToken", "t");
	}
}
