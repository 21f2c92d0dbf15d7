package com.renrivel;

import static org.junit.Assert.assertTrue;

import com.renrivel.customer.HomeActivity;

import org.junit.Test;

/**
 * The start: the launcher opens on the home screen with the replacement server's home data.
 * Run alone (see README) it prints what the screen shows.
 */
public class StartTest extends AppTestCase {

	@Test
	public void launcherShowsHomeDataFromServer() {
		HomeActivity home = startHome();
		waitUntil("events of the home data", () -> visibleTexts(home).contains("Jazz on Congress"));
		String screen = visibleTexts(home);
		System.out.println("=== HomeActivity (view id: text) ===\n" + screen);
		assertTrue(screen, screen.contains("Jazz on Congress"));
	}
}
