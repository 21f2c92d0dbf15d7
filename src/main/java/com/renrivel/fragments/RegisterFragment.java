/*
 * Runs a sign-up form that collects name, age, email, country code, phone, password and an
 * optional profile picture, then registers the user with a web service. The register button, or
 * Done on the confirm-password field, calls callRegisterWebService. It checks the fields in a
 * fixed order and stops at the first failure; once all pass it needs a stored push token before it
 * opens the terms screen with request code 1993. When no token is stored it starts
 * RegistrationIntentService and waits for the local "registrationComplete" broadcast. An accepted
 * terms result leads to callWebService, whose JSON reply goes to onResponse, which saves user
 * details to shared preferences and moves on. The picture path runs from showAlertToChooseImage
 * through the image chooser to onImageChosen, which leaves a Base64 PNG in imageBase64 for
 * callWebService to send.
 */
package com.renrivel.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.customer.RegistrationIntentService;
import com.renrivel.customer.TermsConditionActivity;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utility.CheckInternetConnectivity;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.CircleTransform;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.TooltipWindow;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener, network-result listener (onResponse, onError, onTimeOutErr), image
 * chooser listener and reschedule callback; the last is handed to the host activity in
 * onActivityCreated.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, XmlListener,
		ImageChooserListener, IRescheduleButtonCallback {

	/**
	 * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;

	private EditText mFrstname, mLastname, mAge, mEmail, mPwd, mCnfrmPwd;
	private Button mRegister;
	private ImageView info_Btn, back_imgView_btn, userIV;
	private LinearLayout linLayout;

	public static final String ITEM_NAME = "Register";

	public static final String FIRST_NAME = "fname";
	public static final String LAST_NAME = "lname";
	public static final String AGE = "age";
	public static final String EMAIL = "email";
	public static final String PNO = "pno";
	public static final String PWD = "pwd";
	public static final String deviceToken = "deviceToken";
	public static final String PImage = "pimage";
	public static final String CCODE = "CCODE";

	/**
	 * Taken from LoginActivity's static instance; every saved value goes through the Utility
	 * helpers with this object.
	 */
	SharedPreferences mSharedPreferences;
	private GoogleCloudMessaging gcm;
	/**
	 * Push token, set either by the broadcast receiver from preferences or by
	 * registerInBackground.
	 */
	private String regid;
	/**
	 * Kept across onCreateView calls so the layout is inflated only once and later calls reuse the
	 * same hierarchy.
	 */
	View view;
	ImageChooserManager imageChooserManager;
	ProgressDialog pd;
	boolean isImageChanged = false, isImageRemoved = false;
	/**
	 * Stays empty until onImageChosen encodes a picture; callWebService sends it as profileImage
	 * in either case.
	 */
	String imageBase64 = "";
	boolean isBase64Created = false;

	/**
	 * chooserType and filePath are written to the saved state and restored in onCreateView, so
	 * reinitializeImageChooser can rebuild the chooser if the fragment was recreated while the
	 * picker was open.
	 */
	private int chooserType;
	String filePath = "";
	private Typeface typeFace, typeface_montserrat_regular;
	TooltipWindow tipWindow;
	private BroadcastReceiver mRegistrationBroadcastReceiver;

	Button mAccept, mDecline;
	WebView mWebView;
	PopupWindow popupWindow;
	private EditText phoneNumberET, countryCodeET;
	/**
	 * Set only in callRegisterWebService and read later by callWebService, so validation must run
	 * before the request is built.
	 */
	String countryCodeSTR;
	/**
	 * Phone digits with the mask dashes removed; onResponse saves this local value rather than one
	 * from the reply.
	 */
	String phoneNumberSTR;

	public RegisterFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment RegisterFragment.
	 */
	public static RegisterFragment newInstance(String param1, String param2) {
		RegisterFragment fragment = new RegisterFragment();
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

		// Skipping inflation when view already exists keeps the entered text when the fragment's
		// view is created again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_register, container, false);
		}

		// Restores the chooser state saved in onSaveInstanceState; without it a picture result
		// after recreation would have no path to reinitialize from.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("chooser_type")) {
				chooserType = savedInstanceState.getInt("chooser_type");
			}
			if (savedInstanceState.containsKey("media_path")) {
				filePath = savedInstanceState.getString("media_path");
			}
		}

		// Shown while the image chooser runs; dismissed by onActivityResult when no usable picture
		// result arrives, or at the end of onImageChosen.
		pd = new ProgressDialog(getActivity());
		pd.setMessage(getString(R.string.loading));
		pd.setCancelable(false);

		// The host must be HomeActivity or LoginActivity; any other activity fails the cast here
		// and in the other host calls below.
		if (getActivity() instanceof HomeActivity) {
			typeFace = ((HomeActivity) getActivity()).getTypeface();
			typeface_montserrat_regular = ((HomeActivity) getActivity()).getTypeface_montserrat_regular();
		} else {
			typeFace = ((LoginActivity) getActivity()).getTypeface();
			typeface_montserrat_regular = ((LoginActivity) getActivity()).getTypeface_montserrat_regular();
		}
		mSharedPreferences = LoginActivity.getSharedPrefInstance();
		mFrstname = (EditText) view.findViewById(R.id.regFname);
		mFrstname.setTypeface(typeface_montserrat_regular);
		mLastname = (EditText) view.findViewById(R.id.regLname);
		mLastname.setTypeface(typeface_montserrat_regular);
		mAge = (EditText) view.findViewById(R.id.regAge);
		mAge.setTypeface(typeface_montserrat_regular);
		mEmail = (EditText) view.findViewById(R.id.regEmail);
		mEmail.setTypeface(typeface_montserrat_regular);
		mPwd = (EditText) view.findViewById(R.id.regPwd);
		mPwd.setTypeface(typeface_montserrat_regular);
		mCnfrmPwd = (EditText) view.findViewById(R.id.regCnfrmPwd);
		mCnfrmPwd.setTypeface(typeface_montserrat_regular);
		mRegister = (Button) view.findViewById(R.id.button_register);
		mRegister.setTypeface(typeFace);
		info_Btn = (ImageView) view.findViewById(R.id.info_btn_imageView);
		linLayout = (LinearLayout) view.findViewById(R.id.parent_linr_layout);
		back_imgView_btn = (ImageView) view.findViewById(R.id.back_imgView_reg);
		userIV = (ImageView) view.findViewById(R.id.imgView_truck);
		tipWindow = new TooltipWindow(getActivity());

		countryCodeET = (EditText) view.findViewById(R.id.signup_conutry_code_et);
		countryCodeET.setTypeface(typeface_montserrat_regular);
		phoneNumberET = (EditText) view.findViewById(R.id.signup_phone_number_et);
		phoneNumberET.setTypeface(typeface_montserrat_regular);

		// All five views share onClick, which dispatches on the view id.
		mRegister.setOnClickListener(this);
		info_Btn.setOnClickListener(this);
		linLayout.setOnClickListener(this);
		back_imgView_btn.setOnClickListener(this);
		userIV.setOnClickListener(this);

		// Registered in onResume and unregistered in onPause, so the broadcast is handled only
		// while the fragment is resumed. The token is read from preferences, not from the intent;
		// an empty value shows the unable-to-register toast instead of opening the terms screen.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				regid = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(),
						SharedPrefConstants.PREF_GCM_KEY);

				if (!TextUtils.isEmpty(regid)) {
					Utility.log_error("Register", "Device registered, registration ID = " + regid);
					Intent i = new Intent(getActivity(), TermsConditionActivity.class);
					startActivityForResult(i, 1993);
				} else {
					Utility.log_error("Register", "Token = reg Id not generated= " + regid);
					Utility.toast_short(getActivity(),
							getString(R.string.unable_to_register));
				}
			}
		};

		// Rejects the whole inserted range if any character in it is not a letter or digit:
		// returning "" drops it, so pasting "Ann-Marie" inserts nothing. Returning null accepts
		// the text unchanged.
		final InputFilter filterer = new InputFilter() {
			public CharSequence filter(CharSequence source, int start,
			                           int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};

		mFrstname.setFilters(new InputFilter[]{filterer});
		mLastname.setFilters(new InputFilter[]{filterer});

		// mAfter holds the count of new characters from beforeTextChanged, which is zero for a
		// deletion, so erasing never re-inserts a dash. mFormatting stops the s.insert calls,
		// which fire this watcher again, from recursing.
		phoneNumberET.addTextChangedListener(new TextWatcher() {
			private boolean mFormatting; // this is a flag which prevents the  stack overflow.
			private int mAfter;

			// we need to know if the user is erasing or inputing some new character
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				mAfter = after;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// cares about the text only when it's not being used to format the input and also when yout inserted something and not del in it
				if (!mFormatting && mAfter != 0) {

					mFormatting = true;

					// using mask to format the input according to your needs
					String num = s.toString();
					// At most one dash is added per change, with position 7 checked first. Typing
					// "1234" gives length 4 with '4' at index 3, so it becomes "123-4". Later
					// "123-4567" has '7' at index 7 and becomes "123-456-7".
					if (num.length() > 7 && !num.substring(7, 8).equalsIgnoreCase("-")) {
						s.insert(7, "-");
					} else if (num.length() > 3 && !num.substring(3, 4).equalsIgnoreCase("-")) {
						s.insert(3, "-");
					}

					mFormatting = false;
				}
			}
		});

		// The age rule is shown as an error hint while the field has focus and cleared when focus
		// leaves.
		mAge.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mAge.setError(getString(R.string.age_not_less_than_twenty_one));
				} else {
					mAge.setError(null);
				}
			}
		});

		mAge.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
			                              int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
			                          int before, int count) {
				String age = mAge.getText().toString();
				// Each edit parses the whole field; any value below 21, for example "19", sets the
				// error again and pulls focus back to the age field.
				if (!age.equals("") && Integer.parseInt(age) < 21) {
					mAge.setError(getString(R.string.age_not_less_than_twenty_one));
					mAge.requestFocus();
				}
			}
		});

		mCnfrmPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false lets the keyboard still run its default Done handling after the
				// submit starts.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					callRegisterWebService();
				}
				return false;
			}
		});
		return view;
	}

	/**
	 * Each branch sets an error and focus on one field and ends the method, so only the first
	 * failing check in this order is reported. The network request is only reached through the
	 * final else.
	 */
	public void callRegisterWebService() {

		countryCodeSTR = countryCodeET.getText().toString().trim();
		phoneNumberSTR = phoneNumberET.getText().toString().trim();
		// Dashes added by the phone mask are stripped, so "123-456-7890" becomes the ten digits
		// "1234567890" used by the length check.
		phoneNumberSTR = phoneNumberSTR.replace("-", "");

		// Connectivity is checked before any field, so with no network the field errors are not
		// shown.
		if (!CheckInternetConnectivity.checkInternetConnection(getActivity())) {
			Utility.toast_short_center(getActivity(), getString(R.string.no_internet));
		} else if (mFrstname.getText().toString().trim().equals("")) {
			mFrstname.setError(getString(R.string.please_enter_first_name));
			mFrstname.requestFocus();
		} else if (mLastname.getText().toString().trim().equals("")) {
			mLastname.setError(getString(R.string.please_enter_last_name));
			mLastname.requestFocus();
		} else if (mAge.getText().toString().trim().equals("")) {
			mAge.setError(getString(R.string.please_enter_your_age));
			mAge.requestFocus();
		} else if (Integer.valueOf(mAge.getText().toString().trim()) < 21) {
			mAge.setError(getString(R.string.age_not_less_than_twenty_one));
			mAge.requestFocus();
		} else if (mEmail.getText().toString().trim().equals("")) {
			mEmail.setError(getString(R.string.please_enter_email_id));
			mEmail.requestFocus();
		} else if (!Utility.isEmailValid(mEmail.getText().toString().trim())) {
			mEmail.setError(getString(R.string.please_enter_valid_email));
			mEmail.requestFocus();
		} else if (TextUtils.isEmpty(countryCodeSTR)) {
			countryCodeET.setError(getString(R.string.please_enter_country_code));
			countryCodeET.requestFocus();
		} else if (TextUtils.isEmpty(phoneNumberSTR) || phoneNumberSTR.length() != 10) {
			phoneNumberET.setError(getString(R.string.please_enter_ten_digit_mobile_number));
			phoneNumberET.requestFocus();
		} else if (mPwd.getText().toString().trim().equals("")) {
			mPwd.setError(getString(R.string.please_enter_your_password));
			mPwd.requestFocus();
		} else if (mCnfrmPwd.getText().toString().trim().equals("")) {
			mCnfrmPwd.setError(getString(R.string.please_enter_your_confirm_password));
			mCnfrmPwd.requestFocus();
		} else if (!((mPwd.getText().toString().trim().length() >= 6)
				&& (mPwd.getText().toString().trim().length() < 15))) {
			mPwd.setError(getString(R.string.password_should_be_six_char_long));
			mPwd.requestFocus();
		} else if (mPwd.getText().length() > 0
				&& mCnfrmPwd.getText().toString().trim().equals("")) {
			mCnfrmPwd.setError(getString(R.string.please_enter_your_confirm_password));
			mCnfrmPwd.requestFocus();
		} else if (!mPwd.getText().toString().trim()
				.equals(mCnfrmPwd.getText().toString().trim())) {
			mCnfrmPwd.setError(getString(R.string.passwords_do_not_match));
			mCnfrmPwd.requestFocus();
		} else {
			String token = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(),
					SharedPrefConstants.PREF_GCM_KEY);
			// With no stored token and a passing Play Services check, registration runs in
			// RegistrationIntentService and the flow resumes in the broadcast receiver. If the
			// check fails, nothing further happens here.
			if (TextUtils.isEmpty(token)) {
				if (getActivity() instanceof HomeActivity ? ((HomeActivity) getActivity()).checkPlayServices()
						: ((LoginActivity) getActivity()).checkPlayServices()) {
					gcm = GoogleCloudMessaging.getInstance(getActivity());
					registerClient();
				}
			} else {
				// Request code 1993 is matched in onActivityResult, which sends the registration
				// only when the terms screen returns result 1.
				Intent i = new Intent(getActivity(), TermsConditionActivity.class);
				startActivityForResult(i, 1993);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Sets the register title and passes false and this fragment to the host's reschedule and
		// redeem button methods, through whichever of the two activity types hosts it.
		setHasOptionsMenu(true);
		if (getActivity() instanceof HomeActivity) {
			((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.register_title), false);
			((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
			((HomeActivity) getActivity()).showHideRedeemButton(false, this);
		} else {
			((LoginActivity) getActivity()).setActionBarTitle(getString(R.string.register_title), false);
			((LoginActivity) getActivity()).showHideRescheduleReservationButton(false, this);
			((LoginActivity) getActivity()).showHideRedeemButton(false, this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Listens for the local "registrationComplete" action; failures are only logged, so a
			// missed registration leaves the receiver inactive.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
					new IntentFilter("registrationComplete"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		try {
			// Unregistering before super.onPause matches the registration in onResume, so the
			// receiver is not left attached.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_register:
				callRegisterWebService();
				break;
			case R.id.info_btn_imageView:
				// The tooltip opens only if it is not already showing; once shown, the keyboard is
				// hidden. A null current focus ends in the catch and the tooltip stays up.
				if (!tipWindow.isTooltipShown()) {
					tipWindow.showToolTip(info_Btn, typeface_montserrat_regular);
				}
				if (tipWindow.isTooltipShown()) {
					try {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case R.id.back_imgView_reg:
				// Replaces container_body without adding to the back stack, so back navigation
				// does not return to this form.
				Fragment fragment = new LoginFragment();
				getFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
				break;

			case R.id.imgView_truck:
				showAlertToChooseImage();
				break;
			default:
				break;
		}
	}

	@Override
	public void onError(String message) {
	}

	@Override
	public void onResponse(String response, int identifier) {
		// The reply must be JSON with "userRegistration" and "message"; an unparseable reply or a
		// missing key shows the exception message as a toast.
		Utility.log_error("response register", "RESPONSE FOR REGISTER: " + response);
		try {
			JSONObject json = new JSONObject(response);
			String userRegistration = json.getString("userRegistration");
			String message = json.getString("message");
			// A positive id such as "57" counts as success and is stored with the login flag; "0"
			// shows the server's message and stays on the form.
			if (Integer.valueOf(userRegistration) > 0) {
				Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
						SharedPrefConstants.PREF_USER_ID, userRegistration);
				Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(),
						SharedPrefConstants.PREF_IS_USER_LOGIN, true);
				try {
					// Each detail field has its own try block, so a missing key only skips that
					// value after a toast. A missing "userDetails" skips all of them, yet the user
					// is still logged in and moved on.
					JSONObject jsonObject = json.getJSONObject("userDetails");
					String id = jsonObject.getString("id");
					Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
							SharedPrefConstants.PREF_USER_ID_TAG, id);
					String firstName = jsonObject.getString("firstName");
					Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
							SharedPrefConstants.PREF_USER_NAME, firstName);
					try {
						String profileImage = jsonObject.getString("profileImage");
						Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
								SharedPrefConstants.PREF_USER_IMG_URL, profileImage);
					} catch (JSONException jsonException) {
						Utility.toast_short(getActivity(), jsonException.getMessage());
						jsonException.printStackTrace();
					}
					try {
						String passId = jsonObject.getString("pass_id");
						Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
								SharedPrefConstants.PREF_PASS_ID, passId);

						// The pass counts as purchased only when pass_id is not "0", "null" or
						// empty; "12" sets the flag true.
						if (!passId.equalsIgnoreCase(String.valueOf(0)) && !passId.equalsIgnoreCase("null") && !passId.equalsIgnoreCase("")) {
							Utility.saveBooleanSharedPreference(mSharedPreferences,
									getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, true);
						} else {
							Utility.saveBooleanSharedPreference(mSharedPreferences,
									getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
						}
					} catch (JSONException jsonException) {
						Utility.toast_short(getActivity(), jsonException.getMessage());
						jsonException.printStackTrace();
					}

					try {
						//cardId
						String cardId = jsonObject.getString("cardId");
						Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
								SharedPrefConstants.PREF_CARD_ID, cardId);

					} catch (Exception s) {
						Utility.toast_short(getActivity(), s.getMessage());
						s.printStackTrace();
					}

					try {
						//user Email
						String emailAddress = jsonObject.getString("emailAddress");
						Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
								SharedPrefConstants.PREF_USER_EMAIL, emailAddress);
					} catch (Exception s) {
						Utility.toast_short(getActivity(), s.getMessage());
						s.printStackTrace();
					}
					//user phoneNumber
					try {

						Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
								SharedPrefConstants.PREF_USER_PHONE_NUMBER, phoneNumberSTR);
					} catch (Exception s) {
						Utility.toast_short(getActivity(), s.getMessage());
						s.printStackTrace();
					}

					try {

						String countryCode = jsonObject.getString("country_code");
						Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
								SharedPrefConstants.PREF_USER_COUNTRY_CODE, countryCode);
					} catch (Exception s) {
						Utility.toast_short(getActivity(), s.getMessage());
						s.printStackTrace();
					}
				} catch (Exception e) {
					Utility.toast_short(getActivity(), e.getMessage());
					e.printStackTrace();
				}

				// Reached whenever userRegistration is positive, whether or not the detail fields
				// were saved.
				Fragment fragment = new CongratulationsFragment();
				getFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();

			} else {
				Utility.toast_short(getActivity(), message);
			}

		} catch (Exception e) {
			Utility.toast_short(getActivity(), e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Decodes in two passes. The first reads only the bounds, and the loop doubles the sample size
	 * while both halved sides stay at least 100. A 4000x3000 image halves through 2000x1500,
	 * 1000x750, 500x375 and 250x187, then stops because 187/2 is 93, giving scale 16.
	 */
	private Bitmap decodeFileNew(File f) {
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream fisq = new FileInputStream(f);
			// Each decode reads its stream to the end, so the file is opened again for the second
			// pass.
			BitmapFactory.decodeStream(fisq, null, o);
			fisq.close();

			// The new size we want to scale to
			final int REQUIRED_SIZE = 100;

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// inSampleSize shrinks each side by the power-of-two scale during decoding, which
			// keeps memory use low for large photos.
			o2.inSampleSize = scale;
			FileInputStream fis = new FileInputStream(f);
			Bitmap decoded = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
			return decoded;
		} catch (IOException e) {
			Utility.log("REGISTER", "resgister decodeFileNew exception");
			e.printStackTrace();
		}
		// Reached only when the file cannot be opened or closed. A caller that dereferences the result lands
		// in its own catch.
		return null;
	}

	/**
	 * chooserType is recorded before choose() so onSaveInstanceState can keep it. The progress
	 * dialog is shown first and dismissed only on failure here; otherwise the result callbacks
	 * dismiss it.
	 */
	private void chooseImage() {
		chooserType = ChooserType.REQUEST_PICK_PICTURE;
		imageChooserManager = new ImageChooserManager(this,
				ChooserType.REQUEST_PICK_PICTURE, "Renrivel", true);
		imageChooserManager.setImageChooserListener(this);
		try {
			pd.show();
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException ile) {
			pd.dismiss();
			ile.printStackTrace();
		} catch (Exception e) {
			pd.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as chooseImage but for the camera; filePath receives the path returned by choose()
	 * so the chooser can be rebuilt with it.
	 */
	private void takePicture() {
		chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
		imageChooserManager = new ImageChooserManager(this,
				ChooserType.REQUEST_CAPTURE_PICTURE, "Renrivel", true);
		imageChooserManager.setImageChooserListener(this);
		try {
			pd.show();
			filePath = imageChooserManager.choose();
		} catch (IllegalArgumentException ile) {
			pd.dismiss();
			ile.printStackTrace();
		} catch (Exception e) {
			pd.dismiss();
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only an OK result for the two picture codes reaches the chooser; every other result,
		// including code 1993, dismisses the progress dialog.
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
			// After recreation the manager field is null, so it is rebuilt from the saved
			// chooserType and filePath before the result is submitted.
			if (imageChooserManager == null) {
				reinitializeImageChooser();
			}
			imageChooserManager.submit(requestCode, intent);
		} else {
			pd.dismiss();
		}
		if (requestCode == 1993) {
			if (intent != null) {
				// The terms screen reports through the "result" extra, defaulting to -99; only 1
				// sends the registration with the stored token, and a null intent shows a retry
				// toast.
				int result = intent.getIntExtra("result", -99);
				if (result == 1) {
					callWebService(Utility.getValueFromSharedPref(mSharedPreferences,
							getActivity(), SharedPrefConstants.PREF_GCM_KEY));
				}
			} else {
				Utility.toast_short(getActivity(), "Something is wrong. Please try again.");
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Builds a new manager for the saved chooser type and points it back at the saved path so
	 * submit can find the picture.
	 */
	private void reinitializeImageChooser() {
		imageChooserManager = new ImageChooserManager(this,
				chooserType, "Renrivel", true);
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.reinitialize(filePath);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the values that onCreateView restores and reinitializeImageChooser needs.
		outState.putInt("chooser_type", chooserType);
		outState.putString("media_path", filePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		// Work is posted to the UI thread because it updates the image view and the progress
		// dialog.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (image != null) {
					try {
						isImageChanged = true;
						isImageRemoved = false;
						isBase64Created = true;
					} catch (OutOfMemoryError e) {
						isBase64Created = false;
						pd.dismiss();
						e.printStackTrace();
					} catch (Exception e) {
						pd.dismiss();
						e.printStackTrace();
					}
					// Rotation comes from the file's EXIF orientation; a failed EXIF read only
					// dismisses the dialog and leaves rotate at 0.
					try {
						int rotate = 0;
						try {
							ExifInterface exif = new ExifInterface(
									image.getFilePathOriginal());
							int orientation = exif.getAttributeInt(
									ExifInterface.TAG_ORIENTATION,
									ExifInterface.ORIENTATION_UNDEFINED);

							// Only the three rotation tags set an angle; normal, undefined and
							// mirrored orientations leave rotate at 0.
							switch (orientation) {
								case ExifInterface.ORIENTATION_ROTATE_270:
									rotate = 270;
									break;
								case ExifInterface.ORIENTATION_ROTATE_180:
									rotate = 180;
									break;
								case ExifInterface.ORIENTATION_ROTATE_90:
									rotate = 90;
									break;
							}
						} catch (IOException e) {
							pd.dismiss();
						}
						Matrix matrix = null;

						// With rotate at 0 the matrix stays null and createBitmap copies the
						// pixels without transforming them.
						if (rotate != 0) {
							matrix = new Matrix();
							matrix.setRotate(rotate);
						}
						Bitmap b;
						// Downscaled copy for encoding; the view itself is filled separately by
						// Picasso from the full file.
						b = decodeFileNew(new File(image.getFilePathOriginal()));

						Bitmap bitmap = Bitmap.createBitmap(b, 0, 0,
								b.getWidth(), b.getHeight(), matrix, true);

						Picasso.with(getActivity()).load(new File(image.getFilePathOriginal())).fit().transform(new CircleTransform()).into(userIV);

						ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
						// The rotated, downscaled bitmap is PNG-encoded and stored as Base64 in
						// imageBase64 for the next registration request.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
						byte[] b1 = byteArrayBitmapStream.toByteArray();
						imageBase64 = Base64.encodeToString(b1, Base64.DEFAULT);
						filePath = image.getFilePathOriginal();
						bitmap.recycle();
						b.recycle();

					} catch (Exception e) {
						pd.dismiss();
						e.printStackTrace();
					}
				}
				// Runs whether or not an image arrived or encoding failed, so the progress dialog
				// never stays open after a chooser result.
				pd.dismiss();
			}
		});
	}

	/**
	 * Bottom-anchored dialog with three buttons; gallery and camera each dismiss it before
	 * starting their chooser, and the close button only dismisses it.
	 */
	public void showAlertToChooseImage() {
		final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		// set the custom dialog components - text, image and button
		dialog.setContentView(R.layout.choose_image_dialog);

		TextView headerText = (TextView) dialog.findViewById(R.id.dialog_hdr_tv);
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonGallery);
		dialogButton.setTypeface(typeFace);

		Button closeDialogBtn = (Button) dialog.findViewById(R.id.close_choose_img_dialog_btn);
		closeDialogBtn.setTypeface(typeFace);
		closeDialogBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				chooseImage();
			}
		});
		Button cameraButton = (Button) dialog.findViewById(R.id.dialogButtonCamera);
		cameraButton.setTypeface(typeFace);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				takePicture();
			}
		});
		dialog.show();
	}

	/**
	 * Gets a token from GoogleCloudMessaging for the project id on a background thread. It returns
	 * the regid field whatever the outcome, so after an IOException the earlier value is saved.
	 * onPostExecute stores the token and calls callWebService directly, without the terms screen.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg;
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(getActivity());
					}
					regid = gcm.register(APP_CONSTANTS.PROJECT_ID);
					msg = "Device registered, registration ID=" + regid;
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					// If there is an error, don't just keep trying to register.
					// Require the user to click a button again, or perform
					// exponential back-off.
				}
				return regid;
			}

			@Override
			protected void onPostExecute(String result) {
				Utility.log_error("Splash", "Token = " + result + "reg Id = " + regid);
				Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
						SharedPrefConstants.PREF_GCM_KEY, regid);
				callWebService(regid);
			}
		}.execute(new Void[0]);
	}


	/**
	 * Rebuilds the phone digits from the field but reuses countryCodeSTR from the last validation.
	 * It sends the trimmed password, the image string and the given token with deviceType "1".
	 * SendXmlAsync posts to the userRegistration path on the thread-pool executor with identifier
	 * 0, and its result comes back to onResponse or onTimeOutErr.
	 */
	public void callWebService(String gcmKey) {
		boolean isTimeOut = true;
		JSONObject jsobj;

		jsobj = new JSONObject();
		try {
			phoneNumberSTR = phoneNumberET.getText().toString().trim();
			phoneNumberSTR = phoneNumberSTR.replace("-", "");
			jsobj.put("firstName", mFrstname.getText().toString().trim());
			jsobj.put("lastName", mLastname.getText().toString().trim());
			jsobj.put("emailAddress", mEmail.getText().toString().trim());
			jsobj.put("phone_number", phoneNumberSTR);
			jsobj.put("country_code", countryCodeSTR);
			jsobj.put("age", mAge.getText().toString().trim());
			jsobj.put("password", mPwd.getText().toString().trim());
			jsobj.put("profileImage", imageBase64);
			jsobj.put("deviceType", "1");
			jsobj.put("deviceToken", gcmKey);

			SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL
					+ "clientServicescontroller/userRegistration", jsobj.toString(), this,
					getActivity(), isTimeOut, 0);
			sendXmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void registerClient() {
		// RegistrationIntentService is started only when the sender id resource is not empty;
		// otherwise nothing is broadcast and the form waits for another submit.
		String senserID = getString(R.string.gcm_defaultSenderId);
		if (!"".equals(senserID)) {
			Intent i = new Intent(getActivity(), RegistrationIntentService.class);
			getActivity().startService(i);
		}
	}

	@Override
	public void onTimeOutErr(String responseTimeOut) {
		Utility.log_error("RegisterFrag", "RegisterFrag RESPONSE onTimeOutErr: "
				+ responseTimeOut);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage(responseTimeOut);
		alertDialogBuilder.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
					                    int id) {
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onPressRescheduleButton(int position) {

	}
}
