package com.renrivel.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrivel.AppTestCase;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.fragments.EventDetailFragment;
import com.renrivel.fragments.EventListFragment;
import com.renrivel.fragments.ExperienceFragment;
import com.renrivel.fragments.FragmentExperiencesTabs;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** Shared steps of the home, experiences, events and calendar tests. */
abstract class HomeTestCase extends AppTestCase {

	@After
	public void serverBackOnRealTime() {
		server.setClock(Clock.systemDefaultZone());
	}

	/** The server's clock at h:m today (local time). */
	static void serverTimeToday(int hour, int minute) {
		ZoneId zone = ZoneId.systemDefault();
		server.setClock(Clock.fixed(LocalDate.now().atTime(hour, minute).atZone(zone).toInstant(), zone));
	}

	/** The server's clock moved by whole days from now (negative: the server lives in the past). */
	static void serverDaysFromNow(int days) {
		server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(days)));
	}

	/** Clicks a link and waits for the screen it opens in container_body to load. */
	static <T extends Fragment> T open(HomeActivity home, View link, Class<T> screen) {
		click(link);
		T shown = waitForFragment(home, screen);
		waitForReplies();
		return shown;
	}

	/** Back, as the system button. */
	static void back(HomeActivity home) {
		home.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a view shows, one per line. */
	static String textsOf(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(textsOf(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/** Pages through a pager, as a swipe would, and returns the page showing the text. */
	static View pageWith(ViewPager pager, String text) {
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < pager.getChildCount(); c++) {
				if (textsOf(pager.getChildAt(c)).contains(text)) {
					return pager.getChildAt(c);
				}
			}
		}
		throw new AssertionError("no page shows " + text);
	}

	/** The texts of every page of a pager, paged through in order. */
	static String allPages(ViewPager pager, int textId) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < pager.getChildCount(); c++) {
				TextView item = pager.getChildAt(c).findViewById(textId);
				if (!out.toString().contains(item.getText())) {
					out.append(item.getText()).append('\n');
				}
			}
		}
		return out.toString();
	}

	/** Waits for the list to fill, scrolls it as a finger would and returns the row showing the text. */
	static View rowWith(RecyclerView list, String text) {
		for (View row : rows(list)) {
			if (textsOf(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The texts of all rows of the list, scrolled through. */
	static String allRows(RecyclerView list) {
		StringBuilder out = new StringBuilder();
		for (View row : rows(list)) {
			out.append(textsOf(row));
		}
		return out.toString();
	}

	private static List<View> rows(RecyclerView list) {
		waitUntil("rows of the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
		List<View> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			out.add(list.findViewHolderForAdapterPosition(i).itemView);
		}
		return out;
	}

	/** The list of the experiences tab of the given type ("2" routes, "0" events, "1" tours). */
	static RecyclerView experienceList(ExperienceFragment screen, String type) {
		waitUntil("tab " + type, () -> tab(screen, type) != null);
		return tab(screen, type).getView().findViewById(R.id.sponsorsList);
	}

	private static Fragment tab(ExperienceFragment screen, String type) {
		for (Fragment f : screen.getChildFragmentManager().getFragments()) {
			if (f instanceof FragmentExperiencesTabs && type.equals(f.getArguments().getString("PASSED_INT")) && f.getView() != null) {
				return f;
			}
		}
		return null;
	}

	/** Opens the event list from the home screen and the given event's detail from it. */
	static View eventDetail(HomeActivity home, String title) {
		EventListFragment list = open(home, shown(home).getView().findViewById(R.id.ln_calender_events_detail), EventListFragment.class);
		return open(home, rowWith(list.getView().findViewById(R.id.sponsorsList), title), EventDetailFragment.class).getView();
	}

	/** Enters a promo code on the event detail and waits for the server's answer. */
	static void applyCoupon(View detail, String code) {
		TextView answer = detail.findViewById(R.id.ed_discount_tv);
		answer.setText("");
		click(detail.findViewById(R.id.ed_promo_code_tv));
		Dialog dialog = dialogWith((Activity) detail.getContext(), "Enter your promo code");
		((EditText) dialog.findViewById(R.id.p_code_et)).setText(code);
		click(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil("coupon answer", () -> answer.getText().length() > 0);
	}

	/** The dialog the activity shows whose texts contain the text, or null. */
	static Dialog dialogWith(Activity activity, String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context owner = d.getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (owner == activity && d.isShowing() && textsOf(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}
}
