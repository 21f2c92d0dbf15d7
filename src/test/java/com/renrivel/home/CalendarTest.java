/*
 * Exercises the calendar tab against the stub server's seed. The month label is compared with the
 * current month formatted the same way, then stepped forward and back. The refresh button loads
 * the day's entries. The test then picks the day two days ahead, turning to the next month if that
 * day falls there, and checks its routes and events. Opening the event leads to its detail, and
 * opening the route leads to the pass purchase screen with the route id and the chosen date as
 * arguments.
 */
package com.renrivel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.EventDetailFragment;
import com.renrivel.fragments.HomeCalendarFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.utils.APP_CONSTANTS;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The calendar tab: months, the server's routes and events by day, and the screens they open. */
public class CalendarTest extends HomeTestCase {

	@Test
	public void calendarListsADaysEntriesAndOpensThem() {
		HomeActivity home = startHome();
		View screen = open(home, HomeActivity.txt_calender, HomeCalendarFragment.class).getView();
		TextView month = screen.findViewById(R.id.txt_current_month);
		Calendar day = Calendar.getInstance();
		SimpleDateFormat monthYear = new SimpleDateFormat("MMMM yyyy");
		assertEquals(monthYear.format(day.getTime()), month.getText().toString());
		click(screen.findViewById(R.id.btn_next_month));
		Calendar next = Calendar.getInstance();
		// Calendar.add rolls the year over, so a December start expects January of the next year.
		next.add(Calendar.MONTH, 1);
		assertEquals(monthYear.format(next.getTime()), month.getText().toString());
		click(screen.findViewById(R.id.btn_last_month));
		assertEquals(monthYear.format(day.getTime()), month.getText().toString());

		assertTrue(HomeActivity.btnRefresh.isShown());
		click(HomeActivity.btnRefresh);
		// allRows joins each row's texts with newlines; this row is a route with its time and
		// area.
		assertTrue(allRows(screen.findViewById(R.id.home_calendar_recyclerview)).contains("Red Line\n9:00 AM\nDowntown Loop"));

		// The Capitol History Walk is two days ahead.
		day.add(Calendar.DAY_OF_MONTH, 2);
		// Near a month's end the target day lies in the next month, e.g. on the 30th of a 31-day
		// month, two days ahead is the 1st, so the grid is advanced first.
		if (!monthYear.format(day.getTime()).equals(month.getText().toString())) {
			click(screen.findViewById(R.id.btn_next_month));
		}
		String date = new SimpleDateFormat("dd-MMMM-yyyy").format(day.getTime());
		// Grid cells are tagged with their date in dd-MMMM-yyyy, so the cell is found by that tag.
		click(((GridView) screen.findViewById(R.id.grid_calender_view)).findViewWithTag(date));
		String entries = allRows(screen.findViewById(R.id.home_calendar_recyclerview));
		assertTrue(entries, entries.contains("Blue Line") && entries.contains("Capitol History Walk\n10:00 AM"));

		open(home, rowWith(screen.findViewById(R.id.home_calendar_recyclerview), "Capitol History Walk"), EventDetailFragment.class);
		assertTrue(visibleTexts(home).contains("toolbar_title_tv: Capitol History Walk"));
		back(home);
		// After going back the calendar's view is fetched again rather than reusing the earlier
		// reference.
		screen = waitForFragment(home, HomeCalendarFragment.class).getView();
		PurchaseBdngPassFragment pass = open(home, rowWith(screen.findViewById(R.id.home_calendar_recyclerview), "Blue Line"), PurchaseBdngPassFragment.class);
		// The Blue Line row carries route id "2", and the date passed on is the clicked cell's tag
		// string.
		assertEquals("2", pass.getArguments().getString(APP_CONSTANTS.ROUTE_ID));
		assertEquals(date, pass.getArguments().getString(APP_CONSTANTS.HOME_CALENDAR_ROUTE_DATE));
	}
}
