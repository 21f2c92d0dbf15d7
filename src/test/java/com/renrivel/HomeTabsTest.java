/*
 * Drives the launcher's bottom tabs in turn (store, calendar, passes, map, then home). After each
 * click it waits for that tab's fragment and checks that the tab view is selected. The last click
 * on home also checks that the earlier tab screens are gone and that the home data text is shown
 * again once it has loaded.
 */
package com.renrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.FragmentLanding;
import com.renrivel.fragments.HomeCalendarFragment;
import com.renrivel.fragments.HomeFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.fragments.RenrivelShopFragment;

import org.junit.Test;

/** The launcher's bottom tabs open their screens and the home tab returns to the home data. */
public class HomeTabsTest extends AppTestCase {

	@Test
	public void eachTabOpensItsScreenAndHomeComesBack() {
		HomeActivity home = startHome();

		click(HomeActivity.txt_store);
		waitForFragment(home, RenrivelShopFragment.class);
		assertTrue(HomeActivity.txt_store.isSelected());
		assertFalse(HomeActivity.txt_home.isSelected());

		click(HomeActivity.txt_calender);
		waitForFragment(home, HomeCalendarFragment.class);
		assertTrue(HomeActivity.txt_calender.isSelected());

		click(HomeActivity.txt_passes);
		waitForFragment(home, PurchaseBdngPassFragment.class);
		assertTrue(HomeActivity.txt_passes.isSelected());

		click(HomeActivity.txt_map);
		waitForFragment(home, FragmentLanding.class);
		assertTrue(HomeActivity.txt_map.isSelected());

		click(HomeActivity.txt_home);
		waitForFragment(home, HomeFragment.class);
		// Only fragments whose id is container_body are counted. A count above 1 would mean an
		// earlier tab's screen stayed under home instead of being replaced.
		assertEquals("only the home screen is left", 1, home.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f.getId() == R.id.container_body).count());
		assertTrue(HomeActivity.txt_home.isSelected());
		waitUntil("home data shown again", () -> visibleTexts(home).contains("Jazz on Congress"));
	}
}
