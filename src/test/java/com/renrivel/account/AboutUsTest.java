/*
 * Logs in with the demo account, opens About Us from the map tab's drawer and waits for the
 * server's text. It then clicks the call, website and FAQ buttons in order and reads each intent
 * back from the activity's queue of started activities.
 */
package com.renrivel.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.fragments.AboutUsFragment;

import org.junit.Test;

/** About us from the map tab's drawer: the company's text from the server, call, website and FAQ. */
public class AboutUsTest extends AccountTestCase {

	@Test
	public void aboutUsShowsTheTextAndOpensCallWebsiteAndFaq() {
		home = logIn(DEMO_EMAIL, DEMO_PASSWORD);
		tapDrawerRow("About Us", false);
		// The screen is looked up by the tag "about_us" through getFragmentManager(), not through
		// the support manager that the tab screens use.
		AboutUsFragment about = (AboutUsFragment) home.getFragmentManager().findFragmentByTag("about_us");
		TextView text = (TextView) about.getView().findViewById(R.id.about_desc_tv);
		waitUntil("about text", () -> text.getText().toString().startsWith("Renrivel runs free-to-ride shuttle loops"));

		click(about.getView().findViewById(R.id.about_us_call_btn));
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:5125550100", call.getDataString());
		click(about.getView().findViewById(R.id.about_us_website_btn));
		assertEquals("http://www.renrivel.test", shadowOf(home).getNextStartedActivity().getDataString());
		click(about.getView().findViewById(R.id.about_us_faq_btn));
		assertEquals("http://faq.renrivel.test", shadowOf(home).getNextStartedActivity().getDataString());
	}
}
