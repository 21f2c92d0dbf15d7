/*
 * Runs the login screen. It checks the entered email and password, gets a push registration token,
 * and posts both to the userlogin endpoint. The token comes from default shared preferences, or
 * from RegistrationIntentService: when it posts a "registrationComplete" local broadcast, the
 * receiver reads the stored token and continues the same login call. SendXmlAsync sends the reply
 * back through onResponse or onTimeOutErr. On success, onResponse stores the user's details in
 * shared preferences and opens HomeActivity. The host is cast to HomeActivity when the arguments
 * carry FROM_HOME_SCREEN and to LoginActivity otherwise, so both activities must offer the
 * typeface, toolbar and Play Services methods this code calls.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.customer.RegistrationIntentService;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utility.CheckInternetConnectivity;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IRescheduleButtonCallback so it can pass itself to the host's showHideRedeemButton
 * and showHideRescheduleReservationButton calls in onActivityCreated.
 */
public class LoginFragment extends Fragment implements View.OnClickListener,
		XmlListener, IRescheduleButtonCallback {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Also used as the log tag in the registration receiver.
	 */
	public static final String ITEM_NAME = "Login";
	private EditText mUsername, mPassword;
	private Button mLogin;
	private TextView mForgotPwd, mSignUpNow;
	Button btnRedeem, btnRescheduleReservation;
	SharedPreferences mSharedPreferences;
	private String mParam1, mParam2;
	private GoogleCloudMessaging gcm;
	/**
	 * Token read back from shared preferences when the registration broadcast arrives, then passed
	 * to callWebService.
	 */
	private String regid;
	private BroadcastReceiver mRegistrationBroadcastReceiver;
	private Typeface typeFace, typeface_montserrat_regular;
	/**
	 * Kept across onCreateView calls so the layout is inflated once; the findViewById calls below
	 * still run each time and rebind the fields to that same view.
	 */
	View view;
	private Bundle bundle;
	private IRescheduleButtonCallback rescheduleButtonCallback;

	public static LoginFragment newInstance(String param1, String param2) {
		LoginFragment fragment = new LoginFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_login, container, false);
		}

		btnRedeem = (Button) view.findViewById(R.id.btn_redeem);
		btnRescheduleReservation = (Button) view.findViewById(R.id.btn_reschedule_reservation);
		bundle = this.getArguments();
		// Picks typefaces from whichever activity hosts the fragment; with no arguments both
		// typefaces stay null.
		if (bundle != null) {
			if (bundle.getString(APP_CONSTANTS.FROM_HOME_SCREEN) != null) {
				typeFace = ((HomeActivity) getActivity()).getTypeface();
				typeface_montserrat_regular = ((HomeActivity) getActivity())
						.getTypeface_montserrat_regular();
			} else {
				typeFace = ((LoginActivity) getActivity()).getTypeface();
				typeface_montserrat_regular = ((LoginActivity) getActivity())
						.getTypeface_montserrat_regular();
			}
		}

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Reads the token from shared preferences, not from the broadcast intent. An empty token
		// ends the attempt with the unable-to-login toast, and a non-empty one resumes the login
		// call that callLoginWebservice deferred.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				regid = Utility.getValueFromSharedPref(mSharedPreferences,
						getActivity(), SharedPrefConstants.PREF_GCM_KEY);
				if (!TextUtils.isEmpty(regid)) {
					Utility.log_error(ITEM_NAME,"Device registered, registration ID = "+regid);
					callWebService(regid);
				} else {
					Utility.log_error(ITEM_NAME,"Token = reg Id not generated= " + regid);
					Utility.toast_short(getActivity(),
							getString(R.string.unable_to_login));
				}
			}
		};

		SpannableString content = new SpannableString(
				getString(R.string.sign_up_link));
		// Underlines the whole sign-up text, from index 0 to its length.
		content.setSpan(new UnderlineSpan(), 0, content.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
						| Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		// set typeFaces
		mUsername = (EditText) view.findViewById(R.id.input_username);
		mUsername.setTypeface(typeface_montserrat_regular);
		mPassword = (EditText) view.findViewById(R.id.input_password);
		mPassword.setTypeface(typeface_montserrat_regular);
		mLogin = (Button) view.findViewById(R.id.button_login);
		mLogin.setTypeface(typeFace);
		mForgotPwd = (TextView) view.findViewById(R.id.textView_forgot_pwd);
		mForgotPwd.setTypeface(typeface_montserrat_regular);
		mSignUpNow = (TextView) view.findViewById(R.id.textView_SignUpNow);
		mSignUpNow.setTypeface(typeface_montserrat_regular);
		mSignUpNow.setText(content);
		mLogin.setOnClickListener(this);
		mSignUpNow.setOnClickListener(this);
		mForgotPwd.setOnClickListener(this);
		mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Keyboard Done runs the same checks as the login button. Returning false leaves
				// the editor's default action handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE)
					callLoginWebservice();
				return false;
			}
		});
		return view;
	}

	/**
	 * Checks run in order: connectivity, empty username, empty password, email format, then
	 * password length. Only the first failure is shown, as an error on that field, which then gets
	 * focus. The length check accepts 6 to 14 characters: 5 is rejected, 14 passes, 15 is
	 * rejected.
	 */
	public void callLoginWebservice() {
		if (!CheckInternetConnectivity.checkInternetConnection(getActivity())) {
			Utility.toast_short_center(getActivity(),
					getString(R.string.no_internet));
		} else {

			if (mUsername.getText().toString().trim().equals("")) {
				mUsername.setError(getString(R.string.please_enter_username));
				mUsername.requestFocus();

			} else if (mPassword.getText().toString().trim().equals("")) {
				mPassword.setError(getString(R.string.please_enter_password));
				mPassword.requestFocus();
			} else if (!Utility.isEmailValid(mUsername.getText().toString())) {
				mUsername
						.setError(getString(R.string.please_enter_valid_username));
				mUsername.requestFocus();
			} else if (mPassword.getText().length() < 6
					|| mPassword.getText().length() >= 15) {
				mPassword
						.setError(getString(R.string.please_enter_valid_password));
				mPassword.requestFocus();
			} else {

				// A saved token lets the login call go out at once. Without one, the call waits
				// for the registration broadcast handled by mRegistrationBroadcastReceiver.
				String reg_id = Utility
						.getValueFromSharedPref(mSharedPreferences,
								getActivity(),
								SharedPrefConstants.PREF_GCM_KEY);
				Utility.log_error("LOgin", "reg Id from pref = " + reg_id);
				bundle = LoginFragment.this.getArguments();
				// If Play Services are unavailable, nothing further happens here: no service is
				// started and no request is sent.
				if (TextUtils.isEmpty(reg_id)) {
					if (bundle != null) {
						if (bundle.getString(APP_CONSTANTS.FROM_HOME_SCREEN) != null) {
							if (((HomeActivity) getActivity())
									.checkPlayServices()) {
								gcm = GoogleCloudMessaging
										.getInstance(getActivity());
								registerClient();
							}
						} else {
							if (((LoginActivity) getActivity())
									.checkPlayServices()) {
								gcm = GoogleCloudMessaging
										.getInstance(getActivity());
								registerClient();
							}
						}
					} else {
						// With no arguments the host is always treated as LoginActivity.
						if (((LoginActivity) getActivity()).checkPlayServices()) {
							gcm = GoogleCloudMessaging
									.getInstance(getActivity());
							registerClient();
						}
					}
				} else {
					callWebService(reg_id);
				}
			}// end of else
		}// end of else
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed so onOptionsItemSelected receives the toolbar home arrow.
		setHasOptionsMenu(true);
		bundle = getArguments();

		if (bundle != null) {
			if (bundle.getString(APP_CONSTANTS.FROM_HOME_SCREEN) != null) {
				// Hides HomeActivity's static bottom tabs and marquee text while login is shown
				// inside that activity.
				HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
				HomeActivity.txt_marquee_text.setVisibility(View.GONE);
				((HomeActivity) getActivity()).hideToolbarLogo();
				((HomeActivity) getActivity()).setActionBarTitle(
						getString(R.string.login_hdr), false);
				((HomeActivity) getActivity()).showHideRedeemButton(false, this);
				((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
			} else {
				((LoginActivity) getActivity()).hideToolbarLogo();
				((LoginActivity) getActivity()).setActionBarTitle(
						getString(R.string.login_hdr), false);
				((LoginActivity) getActivity()).showHideRedeemButton(false, this);
				((LoginActivity) getActivity()).showHideRescheduleReservationButton(false, this);
			}
		} else {
			((LoginActivity) getActivity()).hideToolbarLogo();
			((LoginActivity) getActivity()).setActionBarTitle(
					getString(R.string.login_hdr), false);
			((LoginActivity) getActivity()).showHideRedeemButton(false, this);
			((LoginActivity) getActivity()).showHideRescheduleReservationButton(false, this);
		}
	}
	
	/**
	 * Stores the callback and toggles btnRedeem. btnRedeem is only set in onCreateView, so this
	 * must not be called before the view exists.
	 */
	public void showHideRedeemButton(boolean isLoggedIn,IRescheduleButtonCallback rescheduleButtonCallback){
		this.rescheduleButtonCallback = rescheduleButtonCallback;
		if(isLoggedIn){
			btnRedeem.setVisibility(View.VISIBLE);
		}else{
			btnRedeem.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same as showHideRedeemButton, but for the reschedule button; both calls overwrite the same
	 * callback field.
	 */
	public void showHideRescheduleReservationButton(boolean isLoggedIn,IRescheduleButtonCallback rescheduleButtonCallback){
		this.rescheduleButtonCallback = rescheduleButtonCallback;
		if(isLoggedIn){
			btnRescheduleReservation.setVisibility(View.VISIBLE);
		}else{
			btnRescheduleReservation.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		try {
			// The receiver is registered only between onResume and onPause. A registration
			// broadcast sent while the fragment is paused is therefore not delivered here, and any
			// exception during registration is only printed.
			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(
							mRegistrationBroadcastReceiver,
							new IntentFilter("registrationComplete"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		try {
			// Unregistered before super.onPause so the paused fragment does not start a login
			// request.
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(mRegistrationBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Sign-up and forgot-password both replace container_body and add the transaction to the
		// back stack as "login", so Back returns to this screen.
		switch (v.getId()) {
		case R.id.button_login:
			callLoginWebservice();
			break;

		case R.id.textView_SignUpNow:
			// Committed through the activity's support fragment manager, while forgot-password
			// uses this fragment's getFragmentManager.
			RegisterFragment registerFragment = new RegisterFragment();
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container_body, registerFragment)
					.addToBackStack(
							"login")
					.commit();
			break;

		case R.id.textView_forgot_pwd:
			ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.container_body, forgotPasswordFragment)
					.addToBackStack("login").commit();
			break;

		default:
			break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResponse(String response, int statusCode) {
		Utility.log_error("response login","RESPONSE FOR LOGIN: " + response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			String loginUserId = jsonObject.getString("userLogin");
			String msg = jsonObject.getString("message");
			// userLogin must parse as an integer. Any value above zero is a successful login. A
			// non-numeric value throws and the outer catch shows the unable-to-login
			// message.
			if (Integer.valueOf(loginUserId) > 0) {
				// The user id and logged-in flag are written before userDetails is read, so they
				// are stored even if that object is missing.
				Utility.saveStringSharedPreference(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_USER_ID,loginUserId);
				Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN, true);
				// Each field is read in its own try block, so a missing key skips only that one
				// preference. A missing userDetails object skips all of them silently.
				try {
						JSONObject user_details = jsonObject.getJSONObject("userDetails");
					
						// get User Name
						try {
							String user_name = user_details.getString("firstName");
							Utility.saveStringSharedPreference(mSharedPreferences,getActivity(),SharedPrefConstants.PREF_USER_NAME,user_name);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							String profile_image = user_details.getString("profileImage");
							Utility.saveStringSharedPreference(mSharedPreferences,getActivity(),SharedPrefConstants.PREF_USER_IMG_URL,profile_image);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							 
							String pass_id = user_details.getString("pass_id");
							Utility.log_error("HOME", "USER ID FROM LOGIN: " + loginUserId + " PASS ID : "+ pass_id);
							Utility.saveStringSharedPreference(mSharedPreferences,getActivity(),SharedPrefConstants.PREF_PASS_ID,pass_id);
							// org.json returns "null" from getString for a JSON null, so "0", null
							// and "" all count as no pass. For example, "0" stores false and "42"
							// stores true.
							if (pass_id.equalsIgnoreCase("0")|| pass_id.equalsIgnoreCase("null")|| pass_id.equalsIgnoreCase("")) {
								Utility.log_error("Login","PASS not bought, PASS ID: " + pass_id);
								Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(),SharedPrefConstants.PREF_IS_PASS_PURCHASED,false);
							} else {
								Utility.log_error("Login","PASS  bought, PASS ID: " + pass_id);
								Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(),SharedPrefConstants.PREF_IS_PASS_PURCHASED,true);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try {
							String user_id = user_details.getString("id");
							Utility.saveStringSharedPreference(mSharedPreferences,getActivity(),SharedPrefConstants.PREF_USER_ID_TAG,user_id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							String card_id = user_details.getString("cardId");
							Utility.saveStringSharedPreference(mSharedPreferences,getActivity(),SharedPrefConstants.PREF_CARD_ID,card_id);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						try {
							String email = user_details.getString("emailAddress");
							Utility.saveStringSharedPreference(mSharedPreferences,getActivity(),SharedPrefConstants.PREF_USER_EMAIL,email);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							String iCardImg  = user_details.getString("iCardImage");
							Utility.saveStringSharedPreference(mSharedPreferences,getActivity(),SharedPrefConstants.PREF_USER_ID_CARD_IMG_URL,iCardImg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							// Read from the top-level response, not from userDetails, and stored
							// as its raw string form.
							String not_settings = jsonObject.getString("notification_settings");
							Utility.log_error("LOGIN","NOTIFICATION Settings LOGIN RESP : "+ not_settings);
							Utility.saveStringSharedPreference(mSharedPreferences,getActivity(),SharedPrefConstants.PREF_USER_NOTIFICATION_SETTING,not_settings);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try{
							String ph_no = user_details.getString("phone_number");
							Utility.saveStringSharedPreference(mSharedPreferences,getActivity(),SharedPrefConstants.PREF_USER_PHONE_NUMBER,ph_no);
						}catch(Exception e){
							e.printStackTrace();
						}
						
						try{
							String country_code = user_details.getString("country_code");
							Utility.saveStringSharedPreference(mSharedPreferences,getActivity(),SharedPrefConstants.PREF_USER_COUNTRY_CODE,country_code);
						}catch(Exception e){
							e.printStackTrace();
						}
						
				} catch (Exception e) {
				}
				
				
				try {
					// Opens HomeActivity and finishes the current host, even when that host is
					// already HomeActivity, so the logged-in screen starts fresh.
					startActivity(new Intent(getActivity(),HomeActivity.class));
					getActivity().finish();
				} catch (Exception e) {
				}

			} else {
				// A non-positive userLogin shows the server's message text, e.g.
				// {"userLogin":"0","message":"Wrong password"} shows "Wrong password".
				Utility.toast_short(getActivity(), msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utility.toast_short(getActivity(),
					getString(R.string.unable_to_login));
		}
	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle arrow click here
		if (item.getItemId() == android.R.id.home) {
			// The toolbar home arrow behaves like the device Back button.
			getActivity().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);

	}

	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@SuppressWarnings("deprecation")
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(getActivity());
					}

					regid = gcm.register(APP_CONSTANTS.PROJECT_ID);
					msg = "Device registered, registration ID=" + regid;
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return regid;
			}

			@Override
			protected void onPostExecute(String msg) {
				Utility.log_error("Splash","Token = " + msg + "reg Id = " + regid);
				Utility.saveStringSharedPreference(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_GCM_KEY,regid);
				callWebService(regid);
			}
		}.execute();
	}

	public void callWebService(String reg_id) {
		// Sends the trimmed email and password, device type "1" and the given token as the JSON
		// body.
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("emailAddress", mUsername.getText().toString().trim());
			jsonBody.put("password", mPassword.getText().toString().trim());
			jsonBody.put("deviceType", "1");
			jsonBody.put("deviceToken", reg_id);

			// Runs on the thread-pool executor, so it does not wait behind other AsyncTasks. The
			// reply arrives through this fragment's onResponse or onTimeOutErr.
			new SendXmlAsync(URL.BASE_URL
					+ "clientServicescontroller/userlogin", jsonBody.toString(),
					LoginFragment.this, getActivity(), true, 0)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void registerClient() {
		// Starts RegistrationIntentService only when the gcm_defaultSenderId resource is
		// non-empty. Otherwise no broadcast follows and the login attempt stops here.
		if (!"".equals(getString(R.string.gcm_defaultSenderId))) {
			Intent intent = new Intent(getActivity(),
					RegistrationIntentService.class);
			getActivity().startService(intent);
		}
	}

	@Override
	public void onTimeOutErr(String errorCode) {
		Utility.log_error("LoginFrag", "LoginFrag RESPONSE onTimeOutErr: "+ errorCode);
		// Shows the error text in a dialog that can only be closed with OK, which does nothing
		// else, so the user must tap Login again to retry.
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setCancelable(false);
		alert.setMessage(errorCode);
		alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}



	@Override
	public void onPressRescheduleButton(int value) {
		
	}



}
