/*
 * Checks two dialogs the map tab raises by itself. The first is the server's advertisement, picked
 * out of the shown dialogs by its title view. The second is the age notice a logged-in rider
 * confirms, which a later map refresh must not raise again. Both tests take a dialog snapshot
 * before acting, so that only dialogs shown after it count.
 */
package com.renrivel.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.maps.model.Marker;
import com.renrivel.customer.R;

import org.junit.Test;

import java.util.List;

/** The map's own alerts: the server's advertisement and, for riders, its age notice. */
public class MapAlertsTest extends MapTestCase {

	@Test
	public void mapShowsTheServersAdvertisement() {
		openMap(startHome());

		// shown with the route, before the home screen's own (which waits five seconds)
		Dialog ad = dialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.advertisement_title_tv) != null)
				.findFirst().orElseThrow(AssertionError::new);
		// The dialog is matched by its title view, not by its place in the list, because other
		// screens' dialogs share that list.
		assertEquals("Ride + Show", text(ad, R.id.advertisement_title_tv));
		assertEquals("A day pass and a concert ticket for one price.", text(ad, R.id.advertisement_desc_tv));
	}

	@Test
	public void ridersConfirmTheAgeNoticeOnce() {
		String notice = "Some places on this route serve alcohol. You must be 21 or older to enter them.";
		// Taken before logging in, so the notice counts as new even if it shows during log-in.
		List<Dialog> before = dialogs();
		openMap(logIn(newUser(), PASSWORD));
		AlertDialog alert = (AlertDialog) waitForAlert(before, notice);
		click(alert.getButton(Dialog.BUTTON_POSITIVE));

		// Dialogs known after confirming; a notice dialog outside this list would be a second
		// showing.
		List<Dialog> confirmed = dialogs();
		Marker old = stopLabel("Capitol");
		click(home.findViewById(R.id.refresh_map_points));
		// The wait ends only once the refresh has replaced the markers, with the old Capitol label
		// object gone from the new set.
		waitUntil("the map again", () -> !stopLabels().isEmpty() && !stopLabels().contains(old));
		assertTrue(dialogs().stream().noneMatch(d -> !confirmed.contains(d) && d.findViewById(R.id.txtViewAlrtMsgTV) != null
				&& notice.equals(text(d, R.id.txtViewAlrtMsgTV))));
	}
}
