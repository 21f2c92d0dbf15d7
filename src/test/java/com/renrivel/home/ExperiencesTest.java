/*
 * One test opens the experiences screen from the home screen and opens an entry from each of three
 * lists: an event from list "0", a tour from list "1" after picking the third tab, and a route
 * from list "2" after picking the first. After each detail, back returns to the experiences
 * screen, which is fetched again with waitForFragment. The route entry opens pass purchase with
 * route id "1" and its date four days ahead.
 */
package com.renrivel.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.EventDetailFragment;
import com.renrivel.fragments.ExperienceFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.utils.APP_CONSTANTS;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The experiences tabs: routes, events and tours from the server, each opening its screen. */
public class ExperiencesTest extends HomeTestCase {

	@Test
	public void tabsListExperiencesAndOpenThem() {
		HomeActivity home = startHome();
		ExperienceFragment experiences = open(home, shown(home).getView().findViewById(R.id.txt_events), ExperienceFragment.class);
		open(home, rowWith(experienceList(experiences, "0"), "Jazz on Congress"), EventDetailFragment.class);
		assertTrue(visibleTexts(home).contains("toolbar_title_tv: Jazz on Congress"));
		back(home);

		experiences = waitForFragment(home, ExperienceFragment.class);
		TabLayout tabs = experiences.getView().findViewById(R.id.experience_tab_layout);
		click(tabs.getTabAt(2).view);
		open(home, rowWith(experienceList(experiences, "1"), "Bat Bridge Cruise"), EventDetailFragment.class);
		assertTrue(visibleTexts(home).contains("toolbar_title_tv: Bat Bridge Cruise"));
		back(home);

		experiences = waitForFragment(home, ExperienceFragment.class);
		click(tabs.getTabAt(0).view);
		PurchaseBdngPassFragment pass = open(home, rowWith(experienceList(experiences, "2"), "Red Line Sunset Loop"), PurchaseBdngPassFragment.class);
		Calendar day = Calendar.getInstance();
		// Red Line Sunset Loop runs four days ahead; the date argument is compared in the same
		// dd-MMMM-yyyy form the calendar uses.
		day.add(Calendar.DAY_OF_MONTH, 4);
		assertEquals("1", pass.getArguments().getString(APP_CONSTANTS.ROUTE_ID));
		assertEquals(new SimpleDateFormat("dd-MMMM-yyyy").format(day.getTime()), pass.getArguments().getString(APP_CONSTANTS.HOME_CALENDAR_ROUTE_DATE));
	}
}
