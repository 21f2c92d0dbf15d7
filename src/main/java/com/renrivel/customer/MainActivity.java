/*
 * Hosts the customer app's screens in one container, container_body, and swaps fragments there in
 * response to left and right drawer selections, toolbar buttons, push messages and server replies.
 * displayView maps a drawer position, item type and title to a fragment, records navigation flags
 * in the default SharedPreferences and adds most screens to the back stack. Pass, countdown and
 * establishment requests go out through SendXmlAsync with this activity as listener. onResponse
 * then picks the next screen or dialog by which key the JSON reply carries. COUNT_DOWN_TIMER,
 * isBuyPassFromSideMenu and isPassExpiredPush carry state from a request to its reply, so each
 * must be set before the request is sent.
 */
package com.renrivel.customer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renrivel.adapter.EstablishmentsAdapter;
import com.renrivel.fragments.CalenderReservationsFragment;
import com.renrivel.fragments.EventListFragment;
import com.renrivel.fragments.FragmentDrawer;
import com.renrivel.fragments.FragmentDrawerRight;
import com.renrivel.fragments.FragmentLanding;
import com.renrivel.fragments.LoginFragment;
import com.renrivel.fragments.RenrivelShopFragment;
import com.renrivel.fragments.PassHistoryFragment;
import com.renrivel.fragments.PromotionsFragment;
import com.renrivel.fragments.PurchaseBdngPassFragment;
import com.renrivel.fragments.PurchasedItemsFragment;
import com.renrivel.fragments.SettingsFragment;
import com.renrivel.fragments.SharePassFragment;
import com.renrivel.fragments.SponsrsListFragment;
import com.renrivel.fragments.StopDetailFragment;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.CommonRouteModel;
import com.renrivel.model.EstablishmentData;
import com.renrivel.model.EstablishmentStopData;
import com.renrivel.model.RightDrawerItem;
import com.renrivel.model.RouteData;
import com.renrivel.model.StopDetail;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.DividerItemDecoration;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both drawer listener interfaces so that left and right menu selections arrive here,
 * and XmlListener so that every SendXmlAsync reply started by this activity lands in onResponse or
 * onTimeOutErr.
 */
public class MainActivity extends AppCompatActivity implements
		FragmentDrawer.FragmentDrawerListener,
		FragmentDrawerRight.FragmentDrawerListener, XmlListener {

	/**
	 * Static, so getSharedPrefInstance can hand it out; it is assigned in onCreate and stays null
	 * until a MainActivity has been created.
	 */
	static SharedPreferences mSharedPreferences;
	public static final int HEADER = 0;
	public static final int CHILD = 1;
	private FragmentDrawer drawerFragment;
	private FragmentDrawerRight drawerFragmentRight;
	/**
	 * Loaded once from assets in onCreate and handed to fragments through the getters below, so
	 * they are null if read before onCreate runs.
	 */
	private Typeface typeFace, typeface_montserrat_bold,
			typeface_montserrat_regular;
	TextView titleBatTV, edtProfileTV;
	ImageView toolbarLogoIV, leftMenuButton;
	RelativeLayout toolbarRL;
	Button btnRedeem, btnRescheduleReservation;
	/**
	 * Static so that the static showUserProfileIcon can reach them; they point at the views of the
	 * most recently created MainActivity.
	 */
	private static ImageButton btn_profile, btnRefresh;
	private ImageButton btn_logout;
	ImageView rightMenuBtn;
	/**
	 * Right drawer rows built by the two setUp...StopNamesOnRightSideMenu methods; each call
	 * replaces the whole list.
	 */
	List<RightDrawerItem> sList;

	EstablishmentsAdapter establishmentsAdapter;
	List<CommonRouteModel> commonRouteList;
	/**
	 * Receives presses of the reschedule and redeem buttons. It is set by
	 * showHideRescheduleReservationButton or showHideRedeemButton, whichever ran last, and must be
	 * set before either button is tapped.
	 */
	private IRescheduleButtonCallback rescheduleButtonCallback;
	/**
	 * Raw passSeconds string from the last successful passCountDown reply.
	 */
	String passSecondsStr = "";
	/**
	 * Seconds left on the pass offer, filled from passCountDown replies. Above zero,
	 * showPassDiscountedAlert offers the upgrade. Zero, or the -1 stored when no pass exists,
	 * shows the offer-expired text. upgradeOrBuyPass allows buying only above 1, so the initial
	 * value of 1 does not allow it.
	 */
	private long COUNT_DOWN_TIMER = 1;
	/**
	 * Static, so their values are shared by every MainActivity instance. isOnline is true only
	 * between onResume and onPause. isBuyPassFromSideMenu makes the pass replies open the purchase
	 * screen instead of showing the push alert.
	 */
	public static boolean isBuyPassFromSideMenu, isOnline;
	/**
	 * Route id of the last stop added by the right side menu builders; it stays empty until one of
	 * them adds a stop.
	 */
	public String routeIDSelected = "";
	/**
	 * Set just before a launch push requests the pass countdown, so that the reply shows the offer
	 * alert; showPassDiscountedAlert clears it again.
	 */
	public boolean isPassExpiredPush = false;
	/**
	 * Alert text for the pass push. It is replaced by the launch intent's conf_message before the
	 * countdown request, so the reply shows the pushed text.
	 */
	String confMsg = "Your Pass will be expired in 1 hour, Upgrade it!";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must be set before anything below reads preferences, including the push checks and
		// displayView.
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(MainActivity.this);
		// Fonts are created before any dialog can appear, because showPassDiscountedAlert, called
		// later in onCreate, styles its views with typeFace.
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/gotham.ttf");
		typeface_montserrat_bold = Typeface.createFromAsset(getAssets(),
				"fonts/montserrat_bold.ttf");
		typeface_montserrat_regular = Typeface.createFromAsset(getAssets(),
				"fonts/montserrat_regular.ttf");

		titleBatTV = (TextView) findViewById(R.id.toolbar_title_tv);
		toolbarLogoIV = (ImageView) findViewById(R.id.toolbar_iv);
		toolbarRL = (RelativeLayout) findViewById(R.id.toolbarRL);
		rightMenuBtn = (ImageView) findViewById(R.id.right_menu);
		btnRedeem = (Button) findViewById(R.id.btn_redeem);
		btnRescheduleReservation = (Button) findViewById(R.id.btn_reschedule_reservation);
		leftMenuButton = (ImageView) findViewById(R.id.btn_left_menu);
		btn_profile = (ImageButton) findViewById(R.id.btn_profile);
		btnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
		btn_logout = (ImageButton) findViewById(R.id.btn_logout);
		// The profile, refresh and left menu buttons start hidden and the right menu button starts
		// shown; fragments toggle them later through the showHide methods.
		btn_profile.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.GONE);
		leftMenuButton.setVisibility(View.GONE);
		rightMenuBtn.setVisibility(View.VISIBLE);

		edtProfileTV = (TextView) findViewById(R.id.tb_edit_profile_tv);
		hideToolbarLogo();
		setToolbarMargins(false);
		// Both drawer fragments are declared in the layout, so they exist after setContentView.
		// Each is wired to the same DrawerLayout and reports selections back to this activity.
		drawerFragment = (FragmentDrawer) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_navigation_drawer);
		drawerFragment.setUp(R.id.fragment_navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout), null);
		drawerFragment.setDrawerListener(this);
		// The default drawer indicator is turned off; the left drawer is opened from
		// leftMenuButton instead.
		drawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);

		// Right navigation works
		drawerFragmentRight = (FragmentDrawerRight) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_navigation_drawer_other);
		drawerFragmentRight.setUp(R.id.fragment_navigation_drawer_other,
				(DrawerLayout) findViewById(R.id.drawer_layout), null);
		drawerFragmentRight.setDrawerListener(this);

		// Push extras and the landing screen are handled only on a fresh start. After recreation
		// the FragmentManager restores container_body by itself, and the push alert is not shown a
		// second time.
		if (savedInstanceState == null) {
			// A conf_message launch push matters only to a logged-in user. With a purchased pass
			// and a stored pass id, the alert waits for the passCountDown reply. Otherwise
			// COUNT_DOWN_TIMER becomes 0 and the offer-expired alert shows at once.
			if (getIntent().hasExtra("conf_message")) {
				// PUSH NOTIFICATION FOR LOGIN USER

				if (Utility.getBooleanValueFromSharedPref(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_IS_USER_LOGIN)) {
					Log.e("MainActivity ",
							"its push notification BroadcastReceiver: show Alert");
					confMsg = getIntent().getExtras().getString("conf_message");
					if (Utility.getBooleanValueFromSharedPref(
							mSharedPreferences, MainActivity.this,
							SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
						// Cleared so that the countdown reply shows the alert rather than opening
						// the purchase screen.
						isBuyPassFromSideMenu = false;
						// call pass CountDown
						String userId = Utility
								.getValueFromSharedPref(mSharedPreferences,
										MainActivity.this,
										SharedPrefConstants.PREF_USER_ID);
						String passId = Utility
								.getValueFromSharedPref(mSharedPreferences,
										MainActivity.this,
										SharedPrefConstants.PREF_PASS_ID);
						// A purchased-pass flag with no stored pass id is treated as having no
						// pass.
						if (TextUtils.isEmpty(passId)
								|| passId.equalsIgnoreCase("")) {
							// no pass exist hence show offer expired alert
							COUNT_DOWN_TIMER = 0;
							showPassDiscountedAlert(confMsg);
						} else {
							// get PAss Count down
							Utility.log_error("MainActivity", "USER ID FROM PREF: " + userId + " PASS ID : "
									+ passId);
							JSONObject params = new JSONObject();
							try {
								params.put("userId", userId);
								params.put("userPassId", passId);
								// Must be set before the request runs, since onResponse reads it
								// when the passCountDown reply arrives.
								isPassExpiredPush = true;
								// Request code 0 is shared by every request here; onResponse tells
								// the replies apart by their JSON keys instead.
								SendXmlAsync async = new SendXmlAsync(URL.BASE_URL
										+ "clientServicescontroller/passCountDown",
										params.toString(), this,
										MainActivity.this, true, 0);
								async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					} else {
						// no pass exist hence show offer expired alert
						COUNT_DOWN_TIMER = 0;
						showPassDiscountedAlert(confMsg);
					}

				}

			} else if (getIntent().hasExtra("message")) {
				final String msg = getIntent().getExtras().getString("message");
				Log.e("renrivelNotification",
						"its push notification: message:  " + msg);
				// A missing push_status is passed on as "0", which showAlertForOtherPushMsgs
				// treats like any status other than "4".
				if (getIntent().hasExtra("push_status")) {
					final String pushStatus = getIntent().getExtras().getString("push_status");
					// The alert appears 3 seconds later, after the landing fragment below has been
					// committed. It is dropped if this activity is destroyed first.
					pushAlertHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showAlertForOtherPushMsgs(msg, pushStatus);
						}
					}, 3000);

				} else {
					pushAlertHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showAlertForOtherPushMsgs(msg, "0");
						}
					}, 3000);
				}
			}

			// Position 15 commits FragmentLanding without a back stack entry, so it becomes the
			// base screen that back presses return to.
			displayView(15, 0, "");
		}

		// The toolbar reschedule button passes the "home" flag, which rescheduleReservation hands
		// to rescheduleButtonCallback. The stored date matters only for the passhistory flag.
		btnRescheduleReservation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String rescheduledDate = Utility.getValueFromSharedPref(
						mSharedPreferences, MainActivity.this,
						SharedPrefConstants.RESERVATION_RESCHEDULED_DATE);
				rescheduleReservation("home", rescheduledDate);
			}
		});

		btnRedeem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Redeem reuses the reschedule callback with argument 0, so the fragment that last
				// called showHideRedeemButton or showHideRescheduleReservationButton decides what
				// redeem does.
				rescheduleButtonCallback.onPressRescheduleButton(0);
			}
		});

		rightMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightMenuClick();
			}
		});

		leftMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftMenuClick();
			}
		});

		// Built here but registered only in onResume, so "push_received" broadcasts are handled
		// only while this activity is in the foreground.
		mPushBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// A conf_message push shows an alert only when the user is logged in, and it uses
				// the current COUNT_DOWN_TIMER without a new countdown request. A message push
				// shows an alert with push_status, or "0" when push_status is absent. Any other
				// push reloads the landing routes when FragmentLanding is in container_body.
				if (intent.hasExtra("conf_message")) {
					Log.e("MainActivity ","its push notification BroadcastReceiver: show Alert");

					if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, MainActivity.this,
							SharedPrefConstants.PREF_IS_USER_LOGIN)) {
						String msg = intent.getExtras().getString("conf_message");
						showPassDiscountedAlert(msg);

					}

				} else if (intent.hasExtra("message")) {
					// Its other push msgs
					String msg = intent.getExtras().getString("message");

					if (intent.hasExtra("push_status")) {
						String pushStatus = intent.getExtras().getString("push_status");
						showAlertForOtherPushMsgs(msg, pushStatus);
					} else {
						showAlertForOtherPushMsgs(msg, "0");
					}

				}  else {
					// Its other notification -- refresh the preferred routes
					callRoutePreferred();

				}
			}
		};

	}

	@Override
	protected void onResume() {
		HomeActivity.showUserProfileIcon(false);
		super.onResume();
		// isOnline mirrors the receiver registration: it is true from here until onPause.
		isOnline = true;
		try {
			// Exceptions from registering are printed rather than thrown, so the activity still
			// resumes even if pushes then go unhandled.
			LocalBroadcastManager.getInstance(this).registerReceiver(
					mPushBroadcastReceiver,
					new IntentFilter("push_received"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isOnline = false;
		try {
			// Pairs with the registration in onResume, so no broadcast reaches a paused activity.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mPushBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the delayed launch-push alert if it has not run yet, so no dialog is built against
		// a destroyed activity.
		pushAlertHandler.removeCallbacksAndMessages(null);
		Log.e("MainActivity", " MainActivity  onDestroy() ");
		// resetting the flag of alert is shodwn wuthout logging to app
		Utility.saveBooleanSharedPreference(mSharedPreferences,
				MainActivity.this,
				SharedPrefConstants.PREF_IS_AGE_ALERT_SHOWN_WITHOUT_LOGIN,
				false);


	}


	/**
	 * An open left drawer is closed and nothing else happens. Otherwise, with no back stack
	 * entries the activity handles back itself. With entries, the top transaction is popped and
	 * removeCurrentFragment also removes whatever fragment sits in container_body.
	 */
	@Override
	public void onBackPressed() {
		/*
		 * Press back button perform left menu click or fragment stack change
		 * back
		 */
		if (drawerFragment.ifdrawerOpen()) {
			drawerFragment.closeDrawerIfOpen();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() == 0 || fm.getBackStackEntryCount() < 0) {
				super.onBackPressed();
			} else {
				// popBackStack is asynchronous, so removeCurrentFragment still finds the fragment
				// that was showing before the pop runs.
				fm.popBackStack();
				removeCurrentFragment();
			}
		}
	}

	/*
	 * Remove the current fragment from the stack manually
	 */
	public void removeCurrentFragment() {
		// Removes the fragment in container_body in its own transaction. When that fragment is
		// RenrivelShopFragment, displayView(15) commits a fresh FragmentLanding before this
		// removal is committed, so the shop is replaced by the landing screen rather than leaving
		// the container empty.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		Fragment currentFrag = getSupportFragmentManager().findFragmentById(
				R.id.container_body);
		String fragName = "";
		if (currentFrag != null) {
			fragName = currentFrag.getClass().getSimpleName();
		}
		if (currentFrag != null) {
			transaction.remove(currentFrag);
		}

		if (currentFrag instanceof RenrivelShopFragment) {
			displayView(15, 0, "");
		}
		transaction.commit();
	}

	@Override
	public void onDrawerItemSelected(View view, int position) {
		// The two-argument callback only logs; selections are handled by the four-argument version
		// below.
		Utility.log_error("Drawer", "Right Menu clicked onDrawerItemSelected");
	}

	@Override
	public void onDrawerItemSelected(View view, int position, int type,
			String Title) {
		// While the right drawer is open, selections are only logged and the screen does not
		// change.
		if (drawerFragmentRight.ifDrawerOpen()) {
			Utility.log_error("Drawer", "Right Menu clicked");
		} else {

			Utility.log_error("Drawer",
					"Left Menu Item clicked position: " + position + " type: "
							+ type);
			// Sponsors, promotions, shop, about us and events open without login. Any other title
			// needs PREF_IS_USER_LOGIN. A logged-out user gets the login prompt, except at
			// position 0, where nothing happens.
			if ((Title
					.equalsIgnoreCase(getResources().getString(
							R.string.side_menu_sponsors)))
					|| (Title.equalsIgnoreCase(getResources().getString(
							R.string.side_menu_promotions)))
					|| (Title.equalsIgnoreCase(getResources().getString(
							R.string.side_menu_renrivel_shop)))
					|| (Title.equalsIgnoreCase(getResources().getString(
							R.string.side_menu_about_us)))
					|| (Title.equalsIgnoreCase(getResources().getString(
							R.string.side_menu_events)))) {
				displayView(position, type, Title);
			} else {
				if (Utility.getBooleanValueFromSharedPref(mSharedPreferences,
						MainActivity.this,
						SharedPrefConstants.PREF_IS_USER_LOGIN)) {
					displayView(position, type, Title);
				} else {
					if (position != 0) {
						showAlertToLOgin();
					}
				}

			}
		}
	}

	/**
	 * Chooses a fragment from position, then from type or Title. Cases that build a fragment first
	 * store PREF_IS_FROM_LOGOUT and PREF_FROM_SPLASH, and PREF_FROM_SPLASH is true only at
	 * position 15. Some cases only store flags, show the logout dialog or hand off to
	 * switchContent, leaving fragment null so that no transaction runs. For example, position 2
	 * with type 1 opens PassHistoryFragment, and with any other type RenrivelShopFragment.
	 */
	public void displayView(int position, int type, String Title) {

		Fragment fragment = null;
		String title = getString(R.string.app_name);
		boolean isHomePressed = false;
		switch (position) {

		case 1:
			// Type 1 at position 1 only resets the flags and opens no screen.
			if (type == 1) {
				// child pso btn clicked
				isFromLogout(false);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
			} else {
				isFromLogout(false);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
				fragment = new SponsrsListFragment();
				title = getResources().getString(R.string.app_name);
			}
			break;

		case 2:

			if (type == 1) {
				// child pso btn clicked

				isFromLogout(false);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
				fragment = new PassHistoryFragment();
				title = getResources().getString(R.string.app_name);
			} else {
				isFromLogout(false);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
				fragment = new RenrivelShopFragment();
				title = getResources().getString(R.string.app_name);
			}
			break;
		case 3:
			if (type == 1) {
				// child pso btn clicked

				isFromLogout(true);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
				fragment = new SharePassFragment();
				title = getResources().getString(R.string.app_name);
			} else {
				isFromLogout(false);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
				fragment = new EventListFragment();
				title = getResources().getString(R.string.app_name);
			}
			break;

		case 4:
			if (type == 1) {
				// child pso btn clicked
				isFromLogout(true);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
			} else {
				isFromLogout(false);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
				fragment = new PromotionsFragment();
				title = getResources().getString(R.string.app_name);

			}
			break;

		case 5:
			if (type == 1) {
				// child pso btn clicked
				isFromLogout(true);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
				fragment = new PurchasedItemsFragment();
				title = getResources().getString(R.string.app_name);
			} else {
				isFromLogout(false);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
				// SettingsFragment receives from_screen "0", the same argument as in case 11.
				Bundle bundle = new Bundle();
				bundle.putString("from_screen", "0");
				fragment = new SettingsFragment();
				fragment.setArguments(bundle);
				title = getResources().getString(R.string.app_name);

			}
			break;
		case 6:
			if (type == 1) {
				isFromLogout(false);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
				// child pso btn clicked
				title = getResources().getString(R.string.app_name);

			} else {
				// buy pass screen
				if (Utility.getBooleanValueFromSharedPref(mSharedPreferences,
						MainActivity.this,
						SharedPrefConstants.PREF_IS_USER_LOGIN)) {
					// Logged in with a pass: switchContent opens the purchase screen with
					// pass-history arguments and sets isBuyPassFromSideMenu. Logged in without a
					// pass: the plain purchase screen opens. Logged out: no screen opens.
					if (Utility.getBooleanValueFromSharedPref(
							mSharedPreferences, MainActivity.this,
							SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
						isBuyPassFromSideMenu = true;
						switchContent("landing");
					} else {
						isFromLogout(false);
						Utility.saveBooleanSharedPreference(mSharedPreferences,
								MainActivity.this,
								SharedPrefConstants.PREF_FROM_SPLASH, false);
						fragment = new PurchaseBdngPassFragment();
						title = getResources().getString(R.string.app_name);
					}
				}

			}
			break;

		case 7:
			// Positions 7 to 10 depend on the menu title, because the same position can hold
			// different items. A sponsors title opens the list; any other title at 7 only stores
			// flags.
			if (Title
					.equalsIgnoreCase(getResources()
							.getString(R.string.side_menu_sponsors))) {
				isFromLogout(false);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
				fragment = new SponsrsListFragment();
				title = getResources().getString(R.string.app_name);
			} else {
				isFromLogout(false);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
				title = getResources().getString(R.string.app_name);
			}

			break;

		case 8:
			if (Title
					.equalsIgnoreCase(getResources().getString(
							R.string.side_menu_renrivel_shop))) {
				isFromLogout(false);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
				fragment = new RenrivelShopFragment();
				title = getResources().getString(R.string.app_name);
			} else {
				// At positions 8 and 9, a title other than the expected one is taken as the logout
				// entry and shows the logout dialog.
				isFromLogout(true);
				showLogoutDialog();
			}
			break;

		case 9:
			if (Title.equalsIgnoreCase(getResources().getString(
					R.string.side_menu_events))) {
				isFromLogout(false);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
				fragment = new EventListFragment();
				title = getResources().getString(R.string.app_name);
			} else {
				isFromLogout(true);
				showLogoutDialog();
			}
			break;
		case 10:
			// Any other title at position 10 does nothing.
			if (Title.equalsIgnoreCase(getResources().getString(
					R.string.side_menu_promotions))) {
				isFromLogout(false);
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
						false);
				fragment = new PromotionsFragment();
				title = getResources().getString(R.string.app_name);
			}
			break;
		case 11:
			isFromLogout(false);
			Utility.saveBooleanSharedPreference(mSharedPreferences,
					MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
					false);
			Bundle bundle = new Bundle();
			bundle.putString("from_screen", "0");
			fragment = new SettingsFragment();
			fragment.setArguments(bundle);
			title = getResources().getString(R.string.app_name);
			break;
		case 12:
			// Same as the non-child path of case 6, except that the purchase screen also gets
			// from_upgrade_pass set to true.
			if (Utility.getBooleanValueFromSharedPref(mSharedPreferences,
					MainActivity.this, SharedPrefConstants.PREF_IS_USER_LOGIN)) {
				if (Utility.getBooleanValueFromSharedPref(mSharedPreferences,
						MainActivity.this,
						SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
					isBuyPassFromSideMenu = true;
					switchContent("landing");
				} else {
					isFromLogout(false);
					Utility.saveBooleanSharedPreference(mSharedPreferences,
							MainActivity.this,
							SharedPrefConstants.PREF_FROM_SPLASH, false);
					fragment = new PurchaseBdngPassFragment();

					// Reuses the bundle variable declared in case 11, since a local declared in
					// one case is in scope for the rest of the switch block.
					bundle = new Bundle();
					bundle.putBoolean("from_upgrade_pass", true);
					fragment.setArguments(bundle);
					title = getResources().getString(R.string.app_name);
				}
			}
			break;
		case 13:
			isFromLogout(false);
			Utility.saveBooleanSharedPreference(mSharedPreferences,
					MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
					false);
			title = getResources().getString(R.string.app_name);
			break;
		case 14:
			// Logout only shows the dialog; preferences are cleared only when the user confirms.
			isFromLogout(true);
			showLogoutDialog();
			break;
		case 15:
			// The only case that stores PREF_FROM_SPLASH as true, which marks the landing screen
			// as the entry screen.
			isFromLogout(false);
			Utility.saveBooleanSharedPreference(mSharedPreferences,
					MainActivity.this, SharedPrefConstants.PREF_FROM_SPLASH,
					true);
			fragment = new FragmentLanding();
			isHomePressed = true;
			title = getResources().getString(R.string.app_name);
			break;
		default:
			break;
		}

		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.container_body, fragment);
			// The landing screen from position 15 is committed without a back stack entry. Every
			// other screen is added under the name "Landing", so back returns to the previous
			// screen.
			if (((isHomePressed)) && (position != 7)) {
			} else {
				ft.addToBackStack("Landing");
			}
			ft.commit();
		}

	}

	/* Sets the toolbar title text */
	public void setActionBarTitle(String title) {
		// A failed setText is swallowed, so callers never see an exception from this method.
		try {
			titleBatTV.setText(title);
		} catch (Exception e) {
		}
	}

	public void setEditText(String title) {
		edtProfileTV.setText(title);
	}

	/**
	 * Reuses the logout dialog layout, hides its header and shows the login_to_see_details text in
	 * the message view. Login replaces container_body with LoginFragment under the back stack name
	 * "Landing" and sets the activity title; cancel only dismisses.
	 */
	public void showAlertToLOgin() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this);
		LayoutInflater li = getLayoutInflater();
		View promptsView = li.inflate(R.layout.dialog_log_out, null);
		mBuilder.setView(promptsView);

		TextView headerTV = (TextView) promptsView.findViewById(R.id.txtViewAlrtMsgTV);
		TextView alertTV = (TextView) promptsView.findViewById(R.id.logout_hdr_tv);
		alertTV.setVisibility(View.GONE);
		headerTV.setTypeface(typeFace);
		alertTV.setTypeface(typeFace);
		String message1 = MainActivity.this.getString(R.string.login_to_see_details);
		headerTV.setText(message1);

		mBuilder.setPositiveButton(R.string.login_txt,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						Utility.log_error("LOGIN", "LOGIN TO APP");
						Utility.saveBooleanSharedPreference(
								mSharedPreferences, MainActivity.this,
								SharedPrefConstants.PREF_FROM_SPLASH, false);
						LoginFragment loginFragment = new LoginFragment();
						FragmentManager fm = getSupportFragmentManager();
						fm.beginTransaction()
								.replace(R.id.container_body, loginFragment)
								.addToBackStack("Landing").commit();
						setTitle(getString(R.string.activity_login_title));
					}
				})
				.setNegativeButton(R.string.canel_to_login,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		// show it
		AlertDialog alertDialog = mBuilder.create();
		alertDialog.show();

		// AlertDialog buttons exist only after show(), so their mustard color, 25px size and bold
		// font are applied afterwards.
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
				ContextCompat.getColor(MainActivity.this, R.color.mustard));
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				ContextCompat.getColor(MainActivity.this, R.color.mustard));
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, 25);
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, 25);
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(
				typeFace, Typeface.BOLD);
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(
				typeFace, Typeface.BOLD);
	}

	public String getActionBarTitle() {
		try {
			String activityTitle = titleBatTV.getText().toString().trim();
		} catch (Exception e) {
		}
		// Returns the current toolbar title with surrounding whitespace removed.
		return titleBatTV.getText().toString().trim();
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

	/*
	 * this method hides the toolbar logo {Renrivel image will not be shown on the
	 * top action bar}
	 */

	public void hideToolbarLogo() {
		toolbarLogoIV.setVisibility(View.GONE);
		titleBatTV.setVisibility(View.VISIBLE);
	}

	/*
	 * this method shows the toolbar logo in place of the title
	 */
	public void showToolbarLogo() {
		titleBatTV.setVisibility(View.GONE);
		toolbarLogoIV.setVisibility(View.VISIBLE);
	}

	/**
	 * Static, so it acts on the buttons of the most recently created MainActivity; onCreate must
	 * have run at least once, or the button fields are still null.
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

	public void showHideEditTV(boolean b) {
		if (b) {
			edtProfileTV.setVisibility(View.VISIBLE);
		} else {
			edtProfileTV.setVisibility(View.GONE);
		}
	}

	public void hideActionBar() {

	}

	public void hideBackButton() {

	}

	/**
	 * Returns the static preferences set in onCreate; it is null if no MainActivity has been
	 * created yet.
	 */
	public static SharedPreferences getSharedPrefInstance() {
		return mSharedPreferences;
	}

	public void showActionBar() {

	}

	public void showBackButton() {

	}

	/**
	 * Rebuilds the left drawer's user header first, then its adapter and data.
	 */
	public void setUpUserDetailsOnSideMenu() {
		drawerFragment.setUserDetail();
		drawerFragment.setAdapterAndData();
	}

	public void enableDisableLockMode(boolean b) {
		drawerFragment.enableDisableLockMode(b);
	}

	/**
	 * Stores b as PREF_IS_FROM_LOGOUT and returns it unchanged.
	 */
	public boolean isFromLogout(boolean b) {
		Utility.saveBooleanSharedPreference(mSharedPreferences, this,
				SharedPrefConstants.PREF_IS_FROM_LOGOUT, b);
		return b;
	}

	/*
	 * this method will check for the google play services
	 * 
	 * @return true if play services exists
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Returns true only when Play services report SUCCESS. A user-recoverable error shows the
	 * platform error dialog with request code 9000 and returns false. Any other error finishes
	 * this activity and also returns false.
	 */
	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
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

	/**
	 * The right menu opens only after the establishment list reply arrives: onResponse fills the
	 * right drawer and opens it when the list is not empty.
	 */
	public void rightMenuClick() {
		callEstablishmentListWS();

	}

	/**
	 * Both drawer fragments run their left-drawer handling, the right one first.
	 */
	public void leftMenuClick() {
		drawerFragmentRight.leftDrawerFunctionality();
		drawerFragment.leftDrawerFunctionality();
	}

	/**
	 * Rebuilds sList from the stops of the route at position, which must be a valid index into
	 * arrayRoute. routeIDSelected ends as the route id of the last stop. A route with no stops
	 * leaves sList empty and routeIDSelected unchanged.
	 */
	public void setUpStopNamesOnRightSideMenu(List<RouteData> arrayRoute,
			int position) {
		sList = new ArrayList<>();
		sList.clear();
		int stopListSize = arrayRoute.get(position).getArrayStopDetail().size();
		if (stopListSize > 0) {
			for (int j = 0; j < stopListSize; j++) {
				StopDetail stopDetail = arrayRoute.get(position)
						.getArrayStopDetail().get(j);
				RightDrawerItem item = new RightDrawerItem();
				item.setStopID(stopDetail.getStopID());
				item.setStopName(stopDetail.getStopName());
				item.setRouteID(stopDetail.getRouteID());
				item.setHasEstablishments(stopDetail.getHasEstablishments());
				routeIDSelected = stopDetail.getRouteID();
				sList.add(item);
			}
		}
	}

	/**
	 * Rebuilds sList from every selected route, in route order, and marks the first stop of each
	 * selected route with stop position "0". For example, two selected routes with 3 and 2 stops
	 * give 5 rows, with rows 0 and 3 marked. routeIDSelected ends as the route id of the last stop
	 * added.
	 */
	public void setUpAllStopNamesOnRightSideMenu(List<RouteData> arrayRoute) {
		sList = new ArrayList<>();
		sList.clear();
		int routeListSize = arrayRoute.size();
		if (routeListSize > 0) {
			for (int i = 0; i < routeListSize; i++) {
				if (arrayRoute.get(i).isRouteSelected()) {
					int stopListSize = arrayRoute.get(i).getArrayStopDetail()
							.size();
					for (int j = 0; j < stopListSize; j++) {
						StopDetail stopDetail = arrayRoute.get(i)
								.getArrayStopDetail().get(j);
						RightDrawerItem item = new RightDrawerItem();
						item.setStopID(stopDetail.getStopID());
						item.setStopName(stopDetail.getStopName());
						item.setRouteID(stopDetail.getRouteID());
						item.setHasEstablishments(stopDetail
								.getHasEstablishments());
						if (j == 0) {
							item.setStopPosition("0");
						}
						sList.add(item); // setting the final value to the List

						routeIDSelected = stopDetail.getRouteID();
					}
				}
			}
		}
	}

	public void showHideRightButton(boolean b) {
		if (b) {
			rightMenuBtn.setVisibility(View.VISIBLE);
		} else {
			rightMenuBtn.setVisibility(View.GONE);
		}

	}

	/**
	 * This method and showHideRedeemButton both overwrite rescheduleButtonCallback, even when they
	 * hide the button, so the latest caller receives presses of either button.
	 */
	public void showHideRescheduleReservationButton(boolean b,
			IRescheduleButtonCallback rescheduleButtonCallback) {

		this.rescheduleButtonCallback = rescheduleButtonCallback;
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

	public void showHideLeftButton(boolean b) {
		if (b) {
			leftMenuButton.setVisibility(View.VISIBLE);
		} else {
			leftMenuButton.setVisibility(View.GONE);
		}

	}

	/*
	 * This method detects if the left panel is open or closed
	 */
	public boolean isLeftDrawerOpen() {
		if (drawerFragment.ifdrawerOpen()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * YES clears all preferences through clearAllSharedPreferences1 and writes the login and
	 * age-alert flags as false. It then restarts this activity with its launch intent, extras
	 * included, so onCreate runs again with a null savedInstanceState and shows the landing
	 * screen. NO only dismisses.
	 */
	public void showLogoutDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this);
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
						Utility.clearAllSharedPreferences1(MainActivity.this);
						dialogInterface.dismiss();
						// These explicit false writes come after the clear, so they are the last
						// values written for those keys.
						Utility.saveBooleanSharedPreference(mSharedPreferences,
								MainActivity.this,
								SharedPrefConstants.PREF_IS_USER_LOGIN, false);
						Utility.saveBooleanSharedPreference(mSharedPreferences,
								MainActivity.this,
								SharedPrefConstants.PREF_IS_AGE_ALERT_SHOWN,
								false);

						Intent intent = getIntent();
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

		AlertDialog alertDialog = mBuilder.create();
		alertDialog.show();

		// Buttons are styled after show(), because before that getButton has nothing to return.
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
				ContextCompat.getColor(MainActivity.this, R.color.mustard));
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				ContextCompat.getColor(MainActivity.this, R.color.mustard));

		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, 25);
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, 25);
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(
				typeFace, Typeface.BOLD);
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(
				typeFace, Typeface.BOLD);

	}

	/*
	 * asks the landing fragment to refresh its preferred routes
	 */
	public void callRoutePreferred() {
		// Does nothing unless container_body holds a FragmentLanding.
		Fragment f2 = getSupportFragmentManager()
				.findFragmentById(R.id.container_body);
		if (f2 instanceof FragmentLanding) {
			((FragmentLanding) f2).routePreffered();
		}
	}

	public void callStopDetails(List<RightDrawerItem> routeIDAr,
			int pos) {
		Fragment currentFrag = getSupportFragmentManager().findFragmentById(
				R.id.container_body);
		String rID = routeIDAr.get(pos).getRouteID();
		String sID = routeIDAr.get(pos).getStopID();
		int routeAr_size = routeIDAr.size();

		if (pos == 0 || routeAr_size < 1) {

		} else {

		}
	}

	/**
	 * Dispatches on the first of stopDetails, passDetails, passCountDown and establishmentList
	 * that the reply contains, checked in that order. requestCode is ignored because every request
	 * here sends 0. A reply that is not JSON, or has none of these keys, is printed or ignored and
	 * changes nothing.
	 */
	@Override
	public void onResponse(String response, int requestCode) {

		Utility.log_error("response", "RESPONSE FOR MainActivity: " + response);

		JSONObject jsonObject;

		try {
			jsonObject = new JSONObject(response);
			/**
			 * Response for the stop details request
			 */

			if (jsonObject.has("stopDetails")) {
				// Only response "1" is handled; any other value is ignored without a message.
				if (jsonObject.getString("response").equalsIgnoreCase("1")) {
					try {
						StopDetail meventsdDetail;
						// The stop itself becomes the first row, followed by one row per
						// establishment, so the dialog lists the stop above its establishments.
						List<StopDetail> commonRoute_stopIDlist = new ArrayList<>();
						JSONObject j22 = jsonObject.getJSONObject("stopDetails");

						String stopID = j22.getString("id");
						String routeID = j22.getString("route_id");
						String stopName = j22.getString("stop_name");
						String stopAdd = j22.getString("stop_address");
						String arrivalTime = j22.getString("arrival_time");
						String departureTime = j22
								.getString("departure_time");
						String stopImageUrl = j22.getString("stop_image_thumb");

						meventsdDetail = new StopDetail();
						meventsdDetail.setStopID(stopID);
						meventsdDetail.setRouteID(routeID);
						meventsdDetail.setStopAddress(stopAdd);
						meventsdDetail.setStopName(stopName);
						meventsdDetail.setStopImageThumb(stopImageUrl);
						meventsdDetail.setArrivalTime(arrivalTime);
						meventsdDetail.setDepartureTime(departureTime);

						// getJSONArray throws when establishments is missing, and the catch below
						// then drops the whole reply, so nothing opens.
						JSONArray establishments_arr = j22
								.getJSONArray("establishments");

						// hasEstablishments is "1" for a non-empty array and "0" otherwise.
						if (establishments_arr != null
								&& establishments_arr.length() > 0) {
							meventsdDetail.setHasEstablishments("1");
						} else {
							meventsdDetail.setHasEstablishments("0");
						}

						commonRoute_stopIDlist.add(meventsdDetail);
						if (establishments_arr != null
								&& establishments_arr.length() > 0) {

							for (int m = 0; m < establishments_arr.length(); m++) {

								meventsdDetail = new StopDetail();
								JSONObject j5 = establishments_arr
										.getJSONObject(m);
								meventsdDetail.setStopID(j5.getString("id"));
								meventsdDetail.setStopAddress(j5
										.getString("stop_address"));
								meventsdDetail.setStopName(j5
										.getString("stop_name"));
								meventsdDetail.setStopImageThumb(j5
										.getString("stop_image_thumb"));
								// A missing route_id on an establishment is printed, and the row
								// is still added without a route id.
								try {
									meventsdDetail.setRouteID(j5
											.getString("route_id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								commonRoute_stopIDlist.add(meventsdDetail);
							}
							showListForStops(commonRoute_stopIDlist);
						} else {
							// With no establishments the stop opens directly, with its id sent as
							// route_id and route_bit "1"; rows chosen from the dialog use "2"
							// instead.
							Bundle routeBundle = new Bundle();
							routeBundle.putString("route_id", stopID);
							routeBundle.putString("route_name", stopName);
							routeBundle.putString("route_bit", "1");
							Fragment fragment = new StopDetailFragment();
							FragmentManager fm = getSupportFragmentManager();
							fragment.setArguments(routeBundle);
							fm.beginTransaction()
									.replace(R.id.container_body, fragment)
									.addToBackStack("landing").commit();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (jsonObject.has("passDetails")) {
				Utility.log_error("response PASS_DETAILS",
						"RESPONSE FOR PASS_DETAILS: " + response);
				try {
					// passDetails "1" means the user has a pass. Every passArr field is read
					// before the status is saved, so a missing key throws and nothing is stored or
					// opened.
					if (jsonObject.getString("passDetails")
							.equalsIgnoreCase("1")) {

						JSONObject pobject = jsonObject.getJSONObject("passArr");
						String purchase_date = pobject
								.getString("pass_name");
						String enddate = pobject
								.getString("pass_duration");
						String displayedDate = pobject
								.getString("uniquecode");
						String qrImage = pobject
								.getString("qrimage");
						// this value used to check the status of the pass
						String passStatus = pobject.getString("pass_active_status");
						String reservationDate = pobject
								.getString("expireStatus");

						Utility.saveStringSharedPreference(mSharedPreferences, this, SharedPrefConstants.PREF_PASS_STATUS, passStatus);

						// An active pass leads to fetchPassDetails, which sends passCountDown.
						// When getPassStatus started this, isBuyPassFromSideMenu is true, so the
						// countdown reply opens switchContent. Any other status opens the purchase
						// screen.
						if (passStatus.equalsIgnoreCase("1")) {
							//pass active
							fetchPassDetails();
						} else {
							// pass not active or expired -- so pass must be purchased
							Bundle bundle = new Bundle();
							Fragment fragment = new PurchaseBdngPassFragment();
							FragmentManager fm = getSupportFragmentManager();
							fragment.setArguments(bundle);
							fm.beginTransaction()
									.replace(R.id.container_body, fragment)
									.addToBackStack("landing").commit();
						}
					} else {
						// pass is not exist for the current user
						COUNT_DOWN_TIMER = -1; // storing this value to show
												// offer expired
						Utility.saveBooleanSharedPreference(mSharedPreferences,
								MainActivity.this,
								SharedPrefConstants.PREF_IS_PASS_PURCHASED,
								false);

						Bundle bundle = new Bundle();
						Fragment fragment = new PurchaseBdngPassFragment();
						FragmentManager fm = getSupportFragmentManager();
						fragment.setArguments(bundle);
						fm.beginTransaction()
								.replace(R.id.container_body, fragment)
								.addToBackStack("landing").commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (jsonObject.has("passCountDown")) {
				// this response is from MainActivity
				Utility.log_error("response PASS_COUNT_DOWN",
						"MAIN ACTIVITY RESPONSE FOR PASS_COUNT_DOWN: "
								+ response);
				try {
					// With "1", passSeconds becomes COUNT_DOWN_TIMER: "3600" gives 3600, while an
					// empty or non-numeric value gives 0, which later shows the offer-expired
					// text.
					if (jsonObject.getString("passCountDown")
							.equalsIgnoreCase("1")) {

						passSecondsStr = jsonObject.getString("passSeconds");
						Utility.log_error("response tIMER ", " tIMER  passSecondsStr " + passSecondsStr);

						try {
							if (TextUtils.isEmpty(passSecondsStr)) {
								COUNT_DOWN_TIMER = 0;
							} else{
								COUNT_DOWN_TIMER = Long.parseLong(passSecondsStr);
							}
						} catch (Exception e) {
							e.printStackTrace();
							COUNT_DOWN_TIMER = 0;
						}

						// The side-menu flag wins over the push flag. A reply after getPassStatus
						// opens switchContent; only otherwise does a pending launch push show its
						// alert with confMsg.
						if (isBuyPassFromSideMenu) {
							switchContent("landing");
						} else if (isPassExpiredPush) {
							showPassDiscountedAlert(confMsg);
						}
					} else {

						// as no pass exist for pass purxhased alert message--
						// offer is expired
						COUNT_DOWN_TIMER = 0;

						// With no countdown, the side-menu path opens the plain purchase screen,
						// and a pending push shows the offer-expired alert because
						// COUNT_DOWN_TIMER is now 0.
						if (isBuyPassFromSideMenu) {
							Bundle bundle = new Bundle();
							Fragment fragment = new PurchaseBdngPassFragment();
							FragmentManager fm = getSupportFragmentManager();
							fragment.setArguments(bundle);
							fm.beginTransaction()
									.replace(R.id.container_body, fragment)
									.addToBackStack("landing").commit();
						} else if (isPassExpiredPush) {
							showPassDiscountedAlert(confMsg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (jsonObject.has("establishmentList")) {
				Utility.log_error("response EST_LIST",
						"RESPONSE FOR EST_LIST: " + response);

				// call the right side menu for the response
				try {
					if (jsonObject.getString("establishmentList")
							.equalsIgnoreCase("1")) {
						// successfully received establishmentList

						List<EstablishmentStopData> listOfEstList = new ArrayList<>();
						listOfEstList.clear();

						JSONArray establishmentData = jsonObject
								.getJSONArray("establishmentData");

						// Each stop becomes one EstablishmentStopData with its establishments as
						// children. A stop with an empty establishmentDetails array is still
						// added. A child missing establishmentId or establishmentName is logged
						// and skipped. A stop missing stopId, stopName or establishmentDetails
						// aborts the whole reply through the outer catch.
						int estListSize = establishmentData.length();
						if (estListSize > 0) {
							for (int i = 0; i < estListSize; i++) {

								EstablishmentStopData estDetail = new EstablishmentStopData();
								JSONObject jsonObjectD = establishmentData
										.getJSONObject(i);
								String stopId = jsonObjectD.getString("stopId");
								String stopName = jsonObjectD
										.getString("stopName");
								estDetail.setEstStopID(stopId);
								estDetail.setEstStopName(stopName);

								JSONArray jsonArray = jsonObjectD.getJSONArray("establishmentDetails");
								int establishmentDetailsSize = jsonArray.length();
								if (establishmentDetailsSize > 0) {
									for (int j = 0; j < establishmentDetailsSize; j++) {
										EstablishmentData estChildDetail = new EstablishmentData();
										JSONObject jsonObjectChild = jsonArray.getJSONObject(j);
										try {
											String establishmentId = jsonObjectChild.getString("establishmentId");
											String establishmentName = jsonObjectChild.getString("establishmentName");
											estChildDetail.setEstID(establishmentId);
											estChildDetail.setEstName(establishmentName);
											estDetail.getArrayEstablishmentDetail().add(estChildDetail);
											Utility.log_error("response Established details ", "Items added " + estDetail);
										} catch (Exception e) {
											Utility.log_error("response Established details ", "Exception " + e.getMessage());
										}
									}
								}
								listOfEstList.add(estDetail);
							}
						}
						// Only a non-empty list reaches the drawer, and both drawers then run
						// their right-drawer handling to open it. An empty establishmentData array
						// shows the reply's message as a toast instead.
						if (listOfEstList.size() > 0) {
							drawerFragmentRight
									.setExpandableStopListDetails(listOfEstList);

							drawerFragment.rightDrawerFunctionality();
							drawerFragmentRight.rightDrawerFunctionality();

						} else {
							Utility.toast_long(MainActivity.this,
									jsonObject.getString("message"));
						}
					} else {
						// A status other than "1" also toasts message; a reply without message
						// throws, and the exception is printed.
						Utility.toast_long(MainActivity.this,
								jsonObject.getString("message"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} catch (final JSONException e2) {
			e2.printStackTrace();
		}

	}

	/**
	 * Shows a dialog listing the stop and its establishments
	 */
	public void showListForStops(final List<StopDetail> commonStopDetails) {
		// Lists commonStopDetails in a dialog without a title, with the empty-view text kept
		// hidden. Tapping a row dismisses the dialog and opens StopDetailFragment for that row,
		// with its stop id as route_id and route_bit "2". Row 0 is the stop itself and later rows
		// are its establishments.
		final Dialog dialogCommonRoute = new Dialog(this);
		dialogCommonRoute.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogCommonRoute.setContentView(R.layout.route_list_for_common_stops);

		TextView tv = (TextView) dialogCommonRoute.findViewById(R.id.common_route_empty_view);
		tv.setTypeface(typeFace);
		tv.setVisibility(View.GONE);// as no message should be shown

		TextView headerTV = (TextView) dialogCommonRoute
				.findViewById(R.id.common_route_list_hdr_tv);
		headerTV.setTypeface(typeFace);
		headerTV.setText("Stops");

		RecyclerView recyclerView = (RecyclerView) dialogCommonRoute.findViewById(R.id.common_routeList);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(this,
				R.drawable.divider_list));
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setVisibility(View.VISIBLE);

		int size = commonStopDetails.size();

		establishmentsAdapter = new EstablishmentsAdapter(commonStopDetails,
				typeFace, this,false);
		recyclerView.setAdapter(establishmentsAdapter);

		establishmentsAdapter
				.SetOnItemClickListener(new EstablishmentsAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View v, int pos) {
						dialogCommonRoute.dismiss();

						Utility.log_error("MainActivity", "Call StopDetailFragment for establishment");
						Bundle bundle = new Bundle();
						bundle.putString("route_id",
								commonStopDetails.get(pos).getStopID());
						bundle.putString("route_name",
								commonStopDetails.get(pos).getStopName());
						bundle.putString("route_bit", "2");
						Fragment fragment = new StopDetailFragment();
						FragmentManager fm = getSupportFragmentManager();
						fragment.setArguments(bundle);
						fm.beginTransaction()
								.replace(R.id.container_body, fragment)
								.addToBackStack("landing").commit();
					}
				});

		dialogCommonRoute.show();
	}

	/**
	 * The message and buttons depend on COUNT_DOWN_TIMER at the moment of the call. Above zero,
	 * confmsg is shown with YES and NO. Otherwise the offer_expired text is shown with a single OK
	 * that opens the purchase screen. The dialog cannot be cancelled by back or an outside touch,
	 * so a button must be pressed.
	 */
	public void showPassDiscountedAlert(final String confmsg) {
		// Cleared first so that a later countdown reply does not show this alert a second time.
		isPassExpiredPush = false;
		Log.e("MainActivity", " MainActivity inside showPassDiscountedAlert ");
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(
				MainActivity.this);
		LayoutInflater li = getLayoutInflater();
		View promptsView = li.inflate(R.layout.dialog_log_out, null);
		mBuilder.setView(promptsView);
		TextView messageTV = (TextView) promptsView
				.findViewById(R.id.txtViewAlrtMsgTV);
		TextView headerTV = (TextView) promptsView
				.findViewById(R.id.logout_hdr_tv);
		messageTV.setTypeface(typeFace);
		headerTV.setTypeface(typeFace, Typeface.BOLD);
		if (COUNT_DOWN_TIMER > 0) {
			if (COUNT_DOWN_TIMER > 0) {
				Utility.log_error("MainActivity", "oFFER not expired!");

				messageTV.setText(confmsg);
				mBuilder.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();

								// YES with a purchased pass but no stored pass id toasts
								// offer_expired and opens the purchase screen; with a stored pass
								// id it only dismisses. Without a purchased pass it opens the
								// purchase screen with FROM "PUSH".
								if (Utility.getBooleanValueFromSharedPref(
										mSharedPreferences,
										MainActivity.this,
										SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {

									// check whether a pass id is still stored
									String passId = Utility
											.getValueFromSharedPref(
													mSharedPreferences,
													MainActivity.this,
													SharedPrefConstants.PREF_PASS_ID);

									if (TextUtils.isEmpty(passId)
											|| passId.equalsIgnoreCase("")) {
										// no pass exist hence show offer
										// expired alert
										Utility.toast_long(
												MainActivity.this,
												getResources()
														.getString(
																R.string.offer_expired));
										PurchaseBdngPassFragment boardingPassFragment = new PurchaseBdngPassFragment();
										FragmentManager fm = getSupportFragmentManager();
										fm.beginTransaction()
												.replace(
														R.id.container_body,
														boardingPassFragment)
												.addToBackStack("landing")
												.commit();
									}
								} else {
									// MOVE TO PURCHASE SCREEN
									Bundle bundle = new Bundle();
									bundle.putString("FROM", "PUSH");
									bundle.putBoolean("is_skip", false);
									Fragment fragment = new PurchaseBdngPassFragment();
									FragmentManager fm = getSupportFragmentManager();
									fragment.setArguments(bundle);
									fm.beginTransaction()
											.replace(R.id.container_body,
													fragment)
											.addToBackStack("landing").commit();
								}

							}
						});
				mBuilder.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

			}
		} else {
			Utility.log_error("MainActivity","Pass OFFER expired Duration must be greater than zero!");
			messageTV.setText(R.string.offer_expired);
			mBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int i) {
							dialogInterface.dismiss();
							PurchaseBdngPassFragment boardingPassFragment = new PurchaseBdngPassFragment();
							FragmentManager fm = getSupportFragmentManager();
							fm.beginTransaction()
									.replace(R.id.container_body,
											boardingPassFragment)
									.addToBackStack("landing").commit();
						}
					});

		}

		AlertDialog alertDialog = mBuilder.create();
		// Setting Cancelable as false
		alertDialog.setCancelable(false);
		alertDialog.show();

		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				ContextCompat.getColor(MainActivity.this, R.color.mustard));
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, 35);
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(
				typeFace, Typeface.BOLD);
		// Only the branch with COUNT_DOWN_TIMER above zero adds NO, so styling of the negative
		// button is kept inside try, and any exception is printed.
		try {
			alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
					ContextCompat.getColor(MainActivity.this, R.color.mustard));
			alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(
					TypedValue.COMPLEX_UNIT_PX, 35);
			alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(
					typeFace, Typeface.BOLD);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the purchase screen with FROM "PUSH", is_skip false and from_pass_history true, adding
	 * the transaction under the name in flag; the callers here pass "landing".
	 */
	public void switchContent(String flag) {

		Bundle bundle = new Bundle();
		bundle.putString("FROM", "PUSH");
		bundle.putBoolean("is_skip", false);
		bundle.putBoolean("from_pass_history", true);
		final Fragment fragment = new PurchaseBdngPassFragment();
		FragmentManager fm = getSupportFragmentManager();
		fragment.setArguments(bundle);
		fm.beginTransaction().replace(R.id.container_body, fragment)
				.addToBackStack(flag).commit();
	}

	/**
	 * flag picks the target, compared ignoring case. "passhistory" opens
	 * CalenderReservationsFragment with the date as reschedule_date, but only when
	 * canMakeReservation allows it. "sharedPass" opens it with the second argument as pass_id and
	 * from_shareable_pass true. Any other flag, such as "home" from the toolbar button, calls
	 * rescheduleButtonCallback with 0.
	 */
	public void rescheduleReservation(String flag, String rescheduledDate) {
		if (flag.equalsIgnoreCase("passhistory")) {
			Utility utility = new Utility();
			boolean isValidToReserve = utility.canMakeReservation(this);
			if (isValidToReserve) {
				Bundle bundle = new Bundle();
				bundle.putString("FROM", "PUSH");
				bundle.putBoolean("is_skip", false);
				bundle.putString("reschedule_date", rescheduledDate);
				bundle.putBoolean("from_see_reservations", false);
				bundle.putBoolean("from_pass_history", true);
				final Fragment fragment = new CalenderReservationsFragment();
				// Added after the fragment is created but before setArguments, so it still becomes
				// part of the arguments.
				bundle.putBoolean("FROM_PURCHASE_SCREEN", true);
				FragmentManager fm = getSupportFragmentManager();
				fragment.setArguments(bundle);
				fm.beginTransaction().replace(R.id.container_body, fragment)
						.addToBackStack(flag).commit();
			}
		} else if (flag.equalsIgnoreCase("sharedPass")) {
			Bundle bundle = new Bundle();
			bundle.putString("FROM", "PUSH");
			bundle.putBoolean("is_skip", false);
			bundle.putString("pass_id", rescheduledDate);
			bundle.putBoolean("from_see_reservations", false);
			bundle.putBoolean("from_pass_history", false);
			bundle.putBoolean("from_shareable_pass", true);
			final Fragment fragment = new CalenderReservationsFragment();
			bundle.putBoolean("FROM_PURCHASE_SCREEN", true);
			FragmentManager fm = getSupportFragmentManager();
			fragment.setArguments(bundle);
			fm.beginTransaction().replace(R.id.container_body, fragment)
					.addToBackStack(flag).commit();
		} else {
			rescheduleButtonCallback.onPressRescheduleButton(0);
		}

	}

	/**
	 * Does nothing for a logged-out user. With a purchased pass it asks the server for pass
	 * details through getPassStatus. Without one it opens the purchase screen, added under the
	 * back stack name s.
	 */
	public void upgradeOrBuyPass(String s) {
		if (Utility.getBooleanValueFromSharedPref(mSharedPreferences,
				MainActivity.this, SharedPrefConstants.PREF_IS_USER_LOGIN)) {
			if (Utility.getBooleanValueFromSharedPref(mSharedPreferences,
					MainActivity.this,
					SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
				// user already purchased pass -- so upgrade the pass
				getPassStatus();
			} else {
				// user no purchased pass yet -- so go to purchase pass screen
				Bundle bundle = new Bundle();
				bundle.putString("FROM", "PUSH");
				bundle.putBoolean("is_skip", false);
				Utility.log_error("show pass", "pass timer: " + COUNT_DOWN_TIMER);
				// is_allow_buy is true only when COUNT_DOWN_TIMER is above 1. A countdown of 3600
				// allows buying, while the initial 1, 0 or -1 does not.
				if (COUNT_DOWN_TIMER > 1) {
					bundle.putBoolean("is_allow_buy", true);
				} else {
					if (COUNT_DOWN_TIMER > 1) {
						bundle.putBoolean("is_allow_buy", true);
					} else {
						bundle.putBoolean("is_allow_buy", false);
					}
				}

				final Fragment fragment = new PurchaseBdngPassFragment();
				FragmentManager fm = getSupportFragmentManager();
				fragment.setArguments(bundle);
				fm.beginTransaction().replace(R.id.container_body, fragment)
						.addToBackStack(s).commit();
			}
		}
	}

	/**
	 * Sets isBuyPassFromSideMenu before sending passDetails, so the replies that follow open
	 * screens instead of showing the push alert. It sends the stored user id and pass id, and the
	 * reply is handled in the passDetails branch of onResponse.
	 */
	public void getPassStatus() {
		isBuyPassFromSideMenu = true;
		// call pass details
		String userId = Utility.getValueFromSharedPref(mSharedPreferences,
				MainActivity.this, SharedPrefConstants.PREF_USER_ID);
		String passId = Utility.getValueFromSharedPref(mSharedPreferences,
				MainActivity.this, SharedPrefConstants.PREF_PASS_ID);
		Utility.log_error("MainActivity", "USER ID FROM PREF: " + userId
				+ " PASS ID : " + passId);
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("userPassId", passId);
			Utility.log_error("Pass Details Json", params.toString());
			SendXmlAsync async = new SendXmlAsync(URL.BASE_URL
					+ "clientServicescontroller/passDetails", params.toString(), this,
					this, true, 0);
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends passCountDown only while PREF_IS_PASS_PURCHASED is true; otherwise there is no request
	 * and no reply. The reply updates COUNT_DOWN_TIMER in onResponse.
	 */
	public void fetchPassDetails() {
		if (Utility.getBooleanValueFromSharedPref(mSharedPreferences,
				MainActivity.this, SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
			String userId = Utility.getValueFromSharedPref(mSharedPreferences,
					MainActivity.this, SharedPrefConstants.PREF_USER_ID);
			String passId = Utility.getValueFromSharedPref(mSharedPreferences,
					MainActivity.this, SharedPrefConstants.PREF_PASS_ID);
			Utility.log_error("PurchaseBoardingPass", "USER ID FROM PREF: " + userId
					+ " PASS ID : " + passId);
			JSONObject params = new JSONObject();
			try {
				params.put("userId", userId);
				params.put("userPassId", passId);
				SendXmlAsync async = new SendXmlAsync(URL.BASE_URL
						+ "clientServicescontroller/passCountDown", params.toString(), this,
						this, true, 0);
				async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds {"routeIds":[{"routeId":...}]} for the establishment list request. When the landing
	 * screen shows routes, one entry is sent per selected route, so routes with none selected send
	 * an empty array. Without landing routes, a single entry holds PREF_SELECTED_ROUTE_ID, or "0"
	 * when that is empty; a stored id "12" gives [{"routeId":"12"}].
	 */
	public void callEstablishmentListWS() {
		JSONObject params = new JSONObject();
		JSONArray paramsArray = new JSONArray();
		JSONObject oObj = null;
		List<RouteData> routeList = callRoutesListFRomHome();
		try {
			String routeIDNull = Utility.getValueFromSharedPref(
					mSharedPreferences, this,
					SharedPrefConstants.PREF_SELECTED_ROUTE_ID);

			oObj = new JSONObject();
			if (routeList != null && routeList.size() > 0) {
				int size = routeList.size();
				for (int k = 0; k < size; k++) {
					if (routeList.get(k).isRouteSelected()) {
						oObj = new JSONObject();
						oObj.put("routeId", routeList.get(k).getRouteID());
						paramsArray.put(oObj);
					}
				}
			} else {
				oObj = new JSONObject();
				if (routeIDNull.equalsIgnoreCase("")) {
					oObj.put("routeId", "0");
				} else {
					oObj.put("routeId", routeIDNull);
				}

				paramsArray.put(oObj);
			}

			params.put("routeIds", paramsArray);

			SendXmlAsync async = new SendXmlAsync(URL.BASE_URL
					+ "riderServicescontroller/establishmentListV1", params.toString(), this,
					this, true, 0);
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			Utility.log_error("MainActivity", "callEstablishmentListWS ws request: " + URL.BASE_URL
					+ "riderServicescontroller/establishmentListV1" + params.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The landing screen's routes, or null when another fragment is shown.
	 */
	public List<RouteData> callRoutesListFRomHome() {
		Fragment f2 = getSupportFragmentManager()
				.findFragmentById(R.id.container_body);
		// callEstablishmentListWS treats this null like an empty list and falls back to the stored
		// route id.
		return f2 instanceof FragmentLanding ? ((FragmentLanding) f2).getRouteList() : null;
	}

	/*
	 * We register a BroadcastReceiver when our Activity becomes visible.
	 */
	private BroadcastReceiver mPushBroadcastReceiver;
	/** Holds the launch push's delayed alert until it shows or this activity is destroyed. */
	private final Handler pushAlertHandler = new Handler();

	/**
	 * Shows msg in a dialog that cannot be cancelled and has one OK button. Push status "4" first
	 * marks the pass as not purchased, empties the stored pass id and, when the landing screen is
	 * showing, asks it to redraw its pass UI. Every other status only shows the message.
	 */
	public void showAlertForOtherPushMsgs(final String msg, final String pushStatus) {
		Log.e("MainActivity", " MainActivity inside showAlertForOtherPushMsgs msg " + msg);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainActivity.this);
		LayoutInflater li = getLayoutInflater();
		View promptsView = li.inflate(R.layout.dialog_log_out, null);
		mBuilder.setView(promptsView);

		TextView headerTV = (TextView) promptsView.findViewById(R.id.txtViewAlrtMsgTV);
		TextView alertTV = (TextView) promptsView.findViewById(R.id.logout_hdr_tv);
		headerTV.setTypeface(typeFace);
		alertTV.setTypeface(typeFace, Typeface.BOLD);
		headerTV.setText(msg);

		if(pushStatus.equalsIgnoreCase("4")){
			Utility.saveBooleanSharedPreference(mSharedPreferences,MainActivity.this,
					SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
			Utility.saveStringSharedPreference(mSharedPreferences,this, SharedPrefConstants.PREF_PASS_ID, "");

			try {
				Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.container_body);
				if(currentFrag instanceof FragmentLanding){
					((FragmentLanding) currentFrag).setPassUIFromMainActivity();
				}
			} catch (Exception e) {
				// If the landing update throws, the two pass values are written again so that they
				// stay cleared.
				e.printStackTrace();
				Utility.saveBooleanSharedPreference(mSharedPreferences,MainActivity.this,
						SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
				Utility.saveStringSharedPreference(mSharedPreferences,this, SharedPrefConstants.PREF_PASS_ID, "");
			}
		}

		mBuilder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});

		AlertDialog alertDialog = mBuilder.create();
		alertDialog.setCancelable(false);

		alertDialog.show();
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
				ContextCompat.getColor(MainActivity.this, R.color.mustard));
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, 35);
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(
				typeFace, Typeface.BOLD);

	}

	/**
	 * Timeouts are only logged: no request is retried and no screen changes.
	 */
	@Override
	public void onTimeOutErr(String time) {
		Log.e("MainActivity", "MainActivity onTimeOutErr " + time);
	}
}
