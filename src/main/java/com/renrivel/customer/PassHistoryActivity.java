/*
 * Shows pass history. onCreate sets the header, publishes the gotham font and the default
 * preferences through public static fields, and loads PassHistoryFragment. Fragments then call
 * rescheduleReservation or switchContent; each replaces the container with a new fragment
 * configured by a Bundle of flags and pushes the transaction onto the back stack under the given
 * title or tag. A back press finishes the activity outright instead of popping those fragments.
 */
package com.renrivel.customer;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.renrivel.fragments.CalenderReservationsFragment;
import com.renrivel.fragments.PassHistoryFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utils.Utility;

public class PassHistoryActivity extends AppCompatActivity {

	/**
	 * These are static so fragments can read them without an activity reference; each onCreate
	 * overwrites them.
	 */
	public static Typeface typeFace;
	public static SharedPreferences mSharedPreferences;
    private IRescheduleButtonCallback rescheduleButtonCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
        TextView header = (TextView) findViewById(R.id.header);
        header.setText("Pass History");

        Fragment fragment = new PassHistoryFragment();

		typeFace = Typeface.createFromAsset(getAssets(), "fonts/gotham.ttf");
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.container_body, fragment);
		// The first fragment is also on the back stack, but onBackPressed finishes the activity,
		// so the stack is never popped down to an empty container.
		fragmentTransaction.addToBackStack("pass_history");
		fragmentTransaction.commit();
	}

    /**
     * title selects the mode, case-insensitively. "passhistory" opens the calendar to reschedule,
     * with date sent as reschedule_date, and only when Utility.canMakeReservation allows it.
     * "sharedPass" opens the calendar for a shareable pass and sends date as pass_id instead.
     */
    public void rescheduleReservation(String title, String date) {
        if (title.equalsIgnoreCase("passhistory")) {
            Utility u = new Utility();
            if (u.canMakeReservation(this)) {
                Bundle args = new Bundle();
                args.putString("FROM", "PUSH");
                args.putBoolean("is_skip", false);
                args.putString("reschedule_date", date);
                args.putBoolean("from_see_reservations", false);
                args.putBoolean("from_pass_history", true);

                Fragment homeFragment = new CalenderReservationsFragment();
                args.putBoolean("FROM_PURCHASE_SCREEN", true);
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The arguments are attached after every put, so the FROM_PURCHASE_SCREEN flag
                // added after the fragment is created is still included.
                homeFragment.setArguments(args);
                fragmentManager.beginTransaction()
                        .replace(R.id.container_body, homeFragment)
                        .addToBackStack(title)
                        .commit();
            }
        } else if (title.equalsIgnoreCase("sharedPass")) {
            // This path performs no canMakeReservation check before opening the calendar.
            Bundle args = new Bundle();
            args.putString("FROM", "PUSH");
            args.putBoolean("is_skip", false);
            args.putString("pass_id", date);
            args.putBoolean("from_see_reservations", false);
            args.putBoolean("from_pass_history", false);
            args.putBoolean("from_shareable_pass", true);

            Fragment homeFragment = new CalenderReservationsFragment();
            args.putBoolean("FROM_PURCHASE_SCREEN", true);
            FragmentManager fragmentManager = getSupportFragmentManager();
            homeFragment.setArguments(args);
            fragmentManager.beginTransaction()
                    .replace(R.id.container_body, homeFragment)
                    .addToBackStack(title)
                    .commit();
        } else {
            // Any other title is forwarded to the reschedule callback, when one is set, with position 0.
            if (rescheduleButtonCallback != null) {
                rescheduleButtonCallback.onPressRescheduleButton(0);
            }
        }
    }


	/**
	 * tag names the back-stack entry; the purchase fragment always receives from_pass_history set
	 * to true.
	 */
	public void switchContent(String tag) {
		Bundle args = new Bundle();
		args.putString("FROM", "PUSH");
		args.putBoolean("is_skip", false);
        args.putBoolean("from_pass_history", true);

		Fragment homeFragment = new PurchaseBdngPassFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		homeFragment.setArguments(args);
		fragmentManager
				.beginTransaction()
				.replace(R.id.container_body, homeFragment)
				.addToBackStack(tag).commit();
	}

	@Override
	public void onBackPressed() {
		// Finishes instead of calling super, so back-stacked fragments are never popped one at a
		// time.
		finish();
	}
}
