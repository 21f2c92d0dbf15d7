/*
 * Hosts the login flow. onCreate inflates the main layout, binds the toolbar views, hides the
 * profile and refresh buttons and the logo, loads three fonts and places a LoginFragment in the
 * container. Fragments then drive the toolbar through the show/hide and title methods and read the
 * fonts through the getters. onCreate also stores the default preferences in the static
 * MainActivity.mSharedPreferences, which getSharedPrefInstance returns, so that field is set once
 * this activity has been created.
 */
package com.renrivel.customer;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renrivel.fragments.LoginFragment;
import com.renrivel.interfaces.IRescheduleButtonCallback;

public class LoginActivity extends AppCompatActivity {

	/**
	 * These are instance fields, assigned in onCreate to the views of this instance.
	 */
	private ImageButton btn_profile, btnRefresh;
	private ImageButton btn_logout;
	Button btnRedeem, btnRescheduleReservation;
	private TextView titleBatTV, titleBarMainTV;
	private ImageView toolbarLogoIV;
	private Typeface typeFace, typeface_montserrat_bold, typeface_montserrat_regular;
    /**
     * Holds the last callback passed to either show/hide method; both methods write this single
     * field, so the later call replaces the earlier callback.
     */
    private IRescheduleButtonCallback rescheduleButtonCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		titleBatTV = (TextView) findViewById(R.id.toolbar_title_tv);
		titleBarMainTV = (TextView) findViewById(R.id.toolbar_title_main_tv);
		toolbarLogoIV = (ImageView) findViewById(R.id.toolbar_iv);
		btn_profile = (ImageButton) findViewById(R.id.btn_profile);
		btnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
		btn_logout = (ImageButton) findViewById(R.id.btn_logout);
		btnRedeem = (Button) findViewById(R.id.btn_redeem);
        btnRescheduleReservation = (Button) findViewById(R.id.btn_reschedule_reservation);

		btn_profile.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.GONE);

		// Sets a static field shared with MainActivity, so getSharedPrefInstance works while this
		// screen is the entry point.
		MainActivity.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		typeFace = Typeface.createFromAsset(getAssets(), "fonts/gotham.ttf");
		typeface_montserrat_bold = Typeface.createFromAsset(getAssets(), "fonts/montserrat_bold.ttf");
		typeface_montserrat_regular = Typeface.createFromAsset(getAssets(), "fonts/montserrat_regular.ttf");

		// Login starts with the text title shown and the logo hidden.
		hideToolbarLogo();

		// This runs on every onCreate, including recreation, so any restored fragment in the
		// container is replaced by a fresh LoginFragment; it is not added to the back stack.
		getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new LoginFragment()).commit();

	}


    /**
     * The callback is stored even when hiding, so passing null or a new callback replaces the
     * previous one.
     */
    public void showHideRedeemButton(boolean show,IRescheduleButtonCallback rescheduleButtonCallback){
        this.rescheduleButtonCallback=rescheduleButtonCallback;
        if(show){
            btnRedeem.setVisibility(View.VISIBLE);
        }else{
            btnRedeem.setVisibility(View.GONE);
        }
    }
    public void showHideRescheduleReservationButton(boolean show,IRescheduleButtonCallback rescheduleButtonCallback){
        this.rescheduleButtonCallback=rescheduleButtonCallback;
        if(show){
            btnRescheduleReservation.setVisibility(View.VISIBLE);
        }else{
            btnRescheduleReservation.setVisibility(View.GONE);
        }
    }


	/**
	 * When logoVisiblity is true the title also appears in the main title view, which is otherwise
	 * hidden; the secondary title view always receives the text. Any exception is swallowed, so a
	 * call made before onCreate binds the views has no visible effect.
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

	public Typeface getTypeface() {
		return typeFace;
	}

	public Typeface getTypeface_montserrat_bold() {
		return typeface_montserrat_bold;
	}

	public Typeface getTypeface_montserrat_regular() {
		return typeface_montserrat_regular;
	}

	/**
	 * After hideToolbarLogo or showToolbarLogo exactly one of the logo and the title view is
	 * visible.
	 */
	public void hideToolbarLogo() {
		this.toolbarLogoIV.setVisibility(View.GONE);
		titleBatTV.setVisibility(View.VISIBLE);
	}

	public void showToolbarLogo() {
		this.titleBatTV.setVisibility(View.GONE);
		this.toolbarLogoIV.setVisibility(View.VISIBLE);
	}


	/**
	 * The profile and refresh buttons always change together. A null argument throws when it is
	 * unboxed.
	 */
	public void showUserProfileIcon(Boolean show) {
		if (show) {
			btn_profile.setVisibility(View.VISIBLE);
			btnRefresh.setVisibility(View.VISIBLE);
		} else {
			btn_profile.setVisibility(View.GONE);
			btnRefresh.setVisibility(View.GONE);
		}
	}

	public void showUserLogoutIcon(Boolean show) {
		if (show) {
			btn_logout.setVisibility(View.VISIBLE);
		} else {
			btn_logout.setVisibility(View.GONE);
		}
	}

	public static SharedPreferences getSharedPrefInstance() {
		return MainActivity.mSharedPreferences;
	}
	/**
	 * Passed to the Play services error dialog as its request code.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Returns true only when Play services report SUCCESS. A user-recoverable error shows the
	 * resolution dialog, and any other error finishes this activity; both of these return false.
	 */
	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(LoginActivity.this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode,
										this, PLAY_SERVICES_RESOLUTION_REQUEST)
								.show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
      // LoginFragment is not on the back stack, so the default handling here finishes the
      // activity.
      super.onBackPressed();
	}
}
