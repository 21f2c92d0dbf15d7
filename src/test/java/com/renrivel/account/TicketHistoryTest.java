/*
 * Checks the event-ticket history reached from the account menu. openTickets posts a purchase of
 * two tickets for event 2 on the stub server, logs in and waits for three rows: one event header
 * followed by the two tickets. The tests compare ticket codes from the server's records with the
 * screen. They then open a ticket's QR dialog and share it, and fold and unfold the event header.
 */
package com.renrivel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.fragments.EventTicketHistoryFragment;

import org.junit.Test;

import java.util.List;

import stubserver.Records.Ticket;

/** Event ticket history from the account screen: tickets grouped by event, a ticket's QR, sharing it. */
public class TicketHistoryTest extends AccountTestCase {

	/** Opens the history of a new user holding two tickets to the free Food Truck Night; waits for its rows. */
	private RecyclerView openTickets(String email) {
		post("ticketServicescontroller/purchaseTicket", "userId", idOf(email), "eventId", "2", "count", "2");
		openAccount(email, PASSWORD);
		RecyclerView list = (RecyclerView) find(openRow(R.id.ln_event_tickets, EventTicketHistoryFragment.class), R.id.ticketList);
		// Three rows: the event header plus its two tickets.
		row(list, 0, 3);
		return list;
	}

	@Test
	public void ticketsByEventAndATicketsQrShared() {
		String email = newUser("");
		RecyclerView list = openTickets(email);
		List<Ticket> tickets = server.ticketsOf(idOf(email));
		String screen = visibleTexts(home);
		assertTrue(screen, screen.contains("ticket_header_title: Food Truck Night"));
		assertTrue(screen, screen.contains("th_event_code: Ticket Code : " + tickets.get(0).code));
		assertTrue(screen, screen.contains("th_event_code: Ticket Code : " + tickets.get(1).code));

		// Child 0 is the header, so child 1 is the first ticket and its code is tickets.get(0).
		click(list.getChildAt(1).findViewById(R.id.th_rl));
		Dialog qr = dialogWith(R.id.event_ticket_qr_iv);
		View image = qr.findViewById(R.id.event_ticket_qr_iv);
		// The dialog shows a loading panel until the QR image becomes visible, so the image is
		// polled.
		waitUntil("QR loaded", () -> image.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, qr.findViewById(R.id.loadingPanelEventQR).getVisibility());
		String text = ((TextView) qr.findViewById(R.id.event_ticket_code_tv)).getText().toString();
		// startsWith, because the label may hold more after the code.
		assertTrue(text, text.startsWith("Ticket Code: " + tickets.get(0).code));

		click(qr.findViewById(R.id.event_ticket_share_tv));
		// The chooser's EXTRA_INTENT holds the send intent, which shares the QR as a PNG image.
		Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/png", share.getType());
		click(qr.findViewById(R.id.event_ticket_close_btn));
		assertFalse(qr.isShowing());
	}

	@Test
	public void eventHeaderFoldsAndUnfoldsItsTickets() {
		RecyclerView list = openTickets(newUser(""));
		click(list.getChildAt(0).findViewById(R.id.ticket_btn_expand_toggle));
		// Folding takes the ticket rows out of the adapter rather than hiding them, so the item
		// count drops to 1.
		waitUntil("tickets folded", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
		click(list.getChildAt(0).findViewById(R.id.ticket_btn_expand_toggle));
		// Unfolding brings back both ticket rows under the header.
		waitUntil("tickets shown again", () -> list.getChildCount() == 3);
	}
}
