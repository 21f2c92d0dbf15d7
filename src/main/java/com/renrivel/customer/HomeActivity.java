/*
 * Posts once to homeData with an empty body, then turns the reply into the HomeFragment that the
 * other parts depend on. onCreate starts the request only when no fragment tagged "home" exists.
 * onResponse passes the raw reply to a new HomeFragment under "Response" and adds it to
 * container_body with that tag. The bottom tabs then forward their clicks to the fragment found by
 * that tag. Fragments change the toolbar through the static view fields and the show/hide methods.
 * The redeem and reschedule buttons share one callback field that fragments set. Logout clears
 * preferences and restarts the activity with its own Intent, which starts the fetch again.
 */
package com.renrivel.customer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renrivel.fragments.AccountFragment;
import com.renrivel.fragments.FragmentDrawer;
import com.renrivel.fragments.FragmentDrawerRight;
import com.renrivel.fragments.HomeFragment;
import com.renrivel.fragments.LoginFragment;
import com.renrivel.fragments.PassHistoryFragment;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

/**
 * The launcher. It fetches the home data, shows HomeFragment in container_body and holds the
 * toolbar, the drawers and the bottom tabs that the fragments reach through its static fields.
 */
public class HomeActivity extends AppCompatActivity implements XmlListener, IRescheduleButtonCallback {

	/**
	 * These statics are assigned again in each onCreate, so they point at the views of the newest
	 * HomeActivity; fragments such as ExperienceFragment set their visibility directly.
	 */
	public static ImageView toolbarLogoIV, rightMenuBtn;
	public static TextView titleBatTV, txt_marquee_text, txt_states;
	public static TextView txt_home, txt_map, txt_calender, txt_passes, txt_store;
	public static ImageButton btn_profile, btnRefresh, btn_back;
	public static LinearLayout ln_home_bottom_tab;
	public static FragmentDrawer drawerFragment;
	public static FragmentDrawerRight drawerFragmentRight;
	private ImageButton btn_logout;
	private TextView titleBarMainTV;
	Button btnRedeem, btnRescheduleReservation;
	/**
	 * Loaded once in onCreate; the getters below return null if called before that.
	 */
	private Typeface typeFace, typeface_montserrat_bold,
			typeface_montserrat_regular;
	/**
	 * Set only by showHideRescheduleReservationButton or showHideRedeemButton; both buttons call
	 * it with position 0.
	 */
	private IRescheduleButtonCallback rescheduleButtonCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Utility.canMakeReservation and getSharedPrefInstance read this shared static.
		MainActivity.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/gotham.ttf");
		typeface_montserrat_bold = Typeface.createFromAsset(getAssets(),
				"fonts/montserrat_bold.ttf");
		typeface_montserrat_regular = Typeface.createFromAsset(getAssets(),
				"fonts/montserrat_regular.ttf");

		titleBatTV = (TextView) findViewById(R.id.toolbar_title_tv);
		titleBarMainTV = (TextView) findViewById(R.id.toolbar_title_main_tv);
		toolbarLogoIV = (ImageView) findViewById(R.id.toolbar_iv);
		rightMenuBtn = (ImageView) findViewById(R.id.right_menu);
		btnRedeem = (Button) findViewById(R.id.btn_redeem);
		btnRescheduleReservation = (Button) findViewById(R.id.btn_reschedule_reservation);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_profile = (ImageButton) findViewById(R.id.btn_profile);
		btnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
		btn_logout = (ImageButton) findViewById(R.id.btn_logout);
		txt_marquee_text = (TextView) findViewById(R.id.txt_marquee_text);
		txt_states = (TextView) findViewById(R.id.txt_states);
		ln_home_bottom_tab = (LinearLayout) findViewById(R.id.ln_home_bottom_tab);
		txt_home = (TextView) findViewById(R.id.txt_home);
		txt_map = (TextView) findViewById(R.id.txt_map);
		txt_calender = (TextView) findViewById(R.id.txt_calender);
		txt_passes = (TextView) findViewById(R.id.txt_passes);
		txt_store = (TextView) findViewById(R.id.txt_store);
		// Profile and refresh start hidden; showUserProfileIcon(true) shows both together.
		btn_profile.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.GONE);
		txt_home.setSelected(true);

		drawerFragment = (FragmentDrawer) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_navigation_drawer);
		drawerFragment.setUp(R.id.fragment_navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout), null);
		// Disabling the drawer indicator means the left drawer toggle draws no icon in the
		// toolbar.
		drawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);

		drawerFragmentRight = (FragmentDrawerRight) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_navigation_drawer_other);
		drawerFragmentRight.setUp(R.id.fragment_navigation_drawer_other,
				(DrawerLayout) findViewById(R.id.drawer_layout), null);

		// The code names no endpoint for the home data; the reply goes to HomeFragment as it is.
		if (getSupportFragmentManager().findFragmentByTag("home") == null) {
			// When a saved "home" fragment is restored, the check above skips this call, so the
			// data is not fetched twice. Request code 0 is ignored by onResponse.
			new SendXmlAsync(URL.BASE_URL + "riderServicescontroller/homeData", "",
					this, HomeActivity.this, true, 0)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		// The tabs run HomeFragment's own cases for their ids; that fragment stays in the back
		// stack under the tag "home" while other screens show the tabs.
		View.OnClickListener tabClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the tapped tab is selected and the other four are cleared; tapping txt_map,
				// for example, leaves only txt_map selected.
				txt_home.setSelected(v == txt_home);
				txt_map.setSelected(v == txt_map);
				txt_calender.setSelected(v == txt_calender);
				txt_passes.setSelected(v == txt_passes);
				txt_store.setSelected(v == txt_store);
				btn_back.setVisibility(View.GONE);
				// This is null until onResponse has added HomeFragment, so a tab tapped before the
				// data arrives only changes the selection.
				HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
				if (homeFragment != null) {
					homeFragment.onClick(v);
				}
			}
		};
		txt_home.setOnClickListener(tabClickListener);
		txt_map.setOnClickListener(tabClickListener);
		txt_calender.setOnClickListener(tabClickListener);
		txt_passes.setOnClickListener(tabClickListener);
		txt_store.setOnClickListener(tabClickListener);

		btnRescheduleReservation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This runs whichever callback was set last, with position 0 whatever the row.
				rescheduleButtonCallback.onPressRescheduleButton(0);
			}
		});

		btnRedeem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rescheduleButtonCallback.onPressRescheduleButton(0);
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going through onBackPressed, not the fragment manager, hides btn_back before the
				// pop.
				onBackPressed();
			}
		});

		btn_profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The states text is hidden because only home shows it; back returns to the
				// previous screen because the transaction is on the back stack.
				txt_states.setVisibility(View.GONE);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.container_body, new AccountFragment())
						.addToBackStack("home").commit();
			}
		});

		btn_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
	}

	@Override
	public void onResponse(String response, int requestCode) {
		// The reply can arrive after the activity has ended, for example after the logout restart;
		// returning here keeps a fragment from being committed on a destroyed activity.
		if (isDestroyed()) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("Response", response);
		HomeFragment homeFragment = new HomeFragment();
		homeFragment.setArguments(bundle);
		// This is not added to the back stack, so back from the home screen leaves the activity
		// instead of showing an empty container.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container_body, homeFragment, "home").commit();
	}

	@Override
	public void onTimeOutErr(String time) {
		// No HomeFragment is added on timeout, so container_body stays empty and the tabs find
		// nothing under "home".
		Log.e("HomeActivity", "HomeActivity onTimeOutErr " + time);
	}

	/**
	 * PassHistoryFragment hands its rows this activity as their callback; the press goes on to
	 * that fragment when it is the one shown.
	 */
	@Override
	public void onPressRescheduleButton(int position) {
		// This is the fragment now in container_body; a press while any other fragment is shown is
		// dropped.
		Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_body);

		if (currentFragment instanceof PassHistoryFragment) {
			((PassHistoryFragment) currentFragment).onPressRescheduleButton(position);
		}
	}

	/**
	 * logoVisiblity only toggles the main title view; the small title always receives the text.
	 */
	public void setActionBarTitle(String title, boolean logoVisiblity) {
		try {

			if (logoVisiblity) {
				titleBarMainTV.setText(title);

				titleBarMainTV.setVisibility(View.VISIBLE);
			} else {
				titleBarMainTV.setVisibility(View.GONE);
			}
			titleBatTV.setText(title);
		} catch (Exception e) {

		}
	}

	public void showAlertToLOgin() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(HomeActivity.this);
		LayoutInflater li = getLayoutInflater();
		View promptsView = li.inflate(R.layout.dialog_log_out, null);
		mBuilder.setView(promptsView);

		TextView headerTV = (TextView) promptsView.findViewById(R.id.txtViewAlrtMsgTV);
		TextView alertTV = (TextView) promptsView.findViewById(R.id.logout_hdr_tv);
		alertTV.setVisibility(View.GONE);
		headerTV.setTypeface(typeFace);
		alertTV.setTypeface(typeFace);
		// Only this message line is shown; the second text view was hidden above.
		String message1 = HomeActivity.this.getString(R.string.login_to_see_details);
		headerTV.setText(message1);

		mBuilder.setPositiveButton(R.string.login_txt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						Utility.log_error("LOGIN", "LOGIN TO APP");
						Utility.saveBooleanSharedPreference(
								MainActivity.mSharedPreferences, HomeActivity.this,
								SharedPrefConstants.PREF_FROM_SPLASH, false);
						LoginFragment loginFragment = new LoginFragment();
						Bundle bundle = new Bundle();
						// LoginFragment gets FROM_HOME_SCREEN as both key and value; back stack
						// "Landing" lets back return to the screen under it.
						bundle.putString(APP_CONSTANTS.FROM_HOME_SCREEN, APP_CONSTANTS.FROM_HOME_SCREEN);
						loginFragment.setArguments(bundle);
						FragmentManager fm = getSupportFragmentManager();
						fm.beginTransaction()
								.replace(R.id.container_body, loginFragment)
								.addToBackStack("Landing").commit();
						// Activity.setTitle, not setActionBarTitle, so the custom toolbar text
						// views stay as they were.
						setTitle(getString(R.string.activity_login_title));
					}
				})
				.setNegativeButton(R.string.canel_to_login,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		showStyled(mBuilder);
	}

	/** Shows the dialog with the app's mustard, bold buttons. */
	private void showStyled(AlertDialog.Builder builder) {
		AlertDialog alertDialog = builder.create();
		// show must come before getButton, because AlertDialog returns null buttons until the
		// dialog is shown.
		alertDialog.show();
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
			Button button = alertDialog.getButton(which);
			button.setTextColor(ContextCompat.getColor(HomeActivity.this, R.color.mustard));
			// The size is 25 raw pixels, not scaled: on a density-2 screen it appears as 12.5dp.
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
			button.setTypeface(typeFace, Typeface.BOLD);
		}
	}

	public Typeface getTypeface() {
		return typeFace;
	}

	public Typeface getTypeface_montserrat_bold() {
		return typeface_montserrat_bold;
	}

	public Typeface getTypeface_montserrat_regular() {
		return typeface_montserrat_regular;
	}

	public void setToolbarMargins(boolean isSponsorsList) {
	}

	public void hideToolbarLogo() {
		toolbarLogoIV.setVisibility(View.GONE);
		titleBatTV.setVisibility(View.VISIBLE);
	}

	public void showToolbarLogo() {
		titleBatTV.setVisibility(View.GONE);
		toolbarLogoIV.setVisibility(View.VISIBLE);
	}

	/**
	 * Static so fragments can call it without a reference to the activity.
	 */
	public static void showUserProfileIcon(Boolean visible) {
		if (visible) {
			btn_profile.setVisibility(View.VISIBLE);
			btnRefresh.setVisibility(View.VISIBLE);
		} else {

			btn_profile.setVisibility(View.GONE);
			btnRefresh.setVisibility(View.GONE);
		}

	}

	public void showUserLogoutIcon(Boolean visible) {
		if (visible) {
			btn_logout.setVisibility(View.VISIBLE);
		} else {

			btn_logout.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns the shared preferences assigned in onCreate; null before any HomeActivity has run
	 * onCreate.
	 */
	public static SharedPreferences getSharedPrefInstance() {
		return MainActivity.mSharedPreferences;
	}

	public void showActionBar() {

	}

	public void showBackButton() {

	}

	public void showActionBarBackButton() {
		btn_back.setVisibility(View.VISIBLE);
	}

	/**
	 * The screen shown again shows the toolbar back button if it has one.
	 */
	@Override
	public void onBackPressed() {
		btn_back.setVisibility(View.GONE);
		super.onBackPressed();
	}

	/**
	 * Hides the states (location) text, which only the home screen shows.
	 */
	public void showHideLocation() {
		txt_states.setVisibility(View.GONE);
	}

	/**
	 * Writes b to PREF_IS_FROM_LOGOUT and returns it unchanged; it reads nothing.
	 */
	public boolean isFromLogout(boolean b) {
		Utility.saveBooleanSharedPreference(MainActivity.mSharedPreferences, this,
				SharedPrefConstants.PREF_IS_FROM_LOGOUT, b);
		return b;
	}

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		// Three outcomes: SUCCESS returns true; a user-recoverable error shows Play Services'
		// dialog with this request code and returns false; any other error ends the activity and
		// returns false.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
						resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST);
				errorDialog.show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	public void showHideRescheduleReservationButton(boolean b,
			IRescheduleButtonCallback rescheduleButtonCallback) {

		// One callback field serves both the reschedule and redeem buttons; the last caller wins.
		this.rescheduleButtonCallback = rescheduleButtonCallback;
		// Only the visibility depends on b; the callback is replaced even when b is false.
		if (b) {
			btnRescheduleReservation.setVisibility(View.VISIBLE);
		} else {
			btnRescheduleReservation.setVisibility(View.GONE);
		}

	}

	public void showHideRedeemButton(boolean b,
			IRescheduleButtonCallback rescheduleButtonCallback) {

		this.rescheduleButtonCallback = rescheduleButtonCallback;
		if (b) {
			btnRedeem.setVisibility(View.VISIBLE);
		} else {
			btnRedeem.setVisibility(View.GONE);
		}

	}

	private void showLogoutDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(HomeActivity.this);
		LayoutInflater li = getLayoutInflater();
		View promptsView = li.inflate(R.layout.dialog_log_out, null);
		mBuilder.setView(promptsView);

		TextView headerTV = (TextView) promptsView.findViewById(R.id.txtViewAlrtMsgTV);
		TextView alertTV = (TextView) promptsView.findViewById(R.id.logout_hdr_tv);
		headerTV.setTypeface(typeFace);
		alertTV.setTypeface(typeFace);
		mBuilder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						// The full clear runs first; the login and age-alert flags are then
						// written as false.
						Utility.clearAllSharedPreferences1(HomeActivity.this);
						dialogInterface.dismiss();
						Utility.saveBooleanSharedPreference(MainActivity.mSharedPreferences,
								HomeActivity.this,
								SharedPrefConstants.PREF_IS_USER_LOGIN, false);
						Utility.saveBooleanSharedPreference(MainActivity.mSharedPreferences,
								HomeActivity.this,
								SharedPrefConstants.PREF_IS_AGE_ALERT_SHOWN,
								false);

						// Restarts with the same Intent, so the home data is fetched again.
						Intent intent = getIntent();
						// getIntent is read before finish, and the same Intent restarts the
						// activity.
						finish();
						startActivity(intent);
					}
				})
				.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		showStyled(mBuilder);
	}
}
