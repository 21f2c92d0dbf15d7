/*
 * Collects card and billing details, validates them, and then either stores the card or charges it
 * for a pass, shop product or event ticket. It does this by posting a JSON body through
 * SendXmlAsync, whose reply comes back to onResponse. onCreate reads the arguments to pick the
 * flow, and onCreateView builds the form and its reformatting watchers. The two spinners keep
 * CardType and selectedDState, which validation and the request bodies read. onClick routes to
 * addCard or payNow, onResponse branches on which key the reply carries, and a stored card with a
 * COMBO_ID argument chains a combo purchase.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivel.appconstants.JsonTags;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.interfaces.OnLocationChangedInterface;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.LocationUtil;
import com.renrivel.utils.NetworkDetectForIP;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for the pay button and info icon, for both spinners, for
 * SendXmlAsync replies (XmlListener) and for location updates. It also passes itself to the host's
 * showHideRedeemButton as the reschedule callback.
 */
public class PaymentGatewayFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, XmlListener, IRescheduleButtonCallback, OnLocationChangedInterface {

	/**
	 * Read into mParamPassID in onCreate, but only when from_screen is present and is not "2";
	 * newInstance writes both this key and ARG_PARAM2.
	 */
	private static final String ARG_PARAM1 = "pass_id";
	private static final String ARG_PARAM2 = "is_skip";

	/**
	 * Product, coupon, count, category and tip keys feed the shop order body built in payNow.
	 */
	private static final String ARG_PARAM_PRODUCT_ID = "productId";
	private static final String ARG_PARAM_COUPON_CODE = "couponCode";
	private static final String ARG_PARAM_PRODUCT_COUNT = "productCount";
	private static final String ARG_PARAM_PRODUCT_CAT = "productCategory";
	private static final String ARG_PARAM_TIP = "tipAmount";
	/**
	 * The value is forwarded unchanged as passPurchaseBit in the pass purchase body.
	 */
	private static final String ARG_DISCOUNTED_BIT = "passPurchaseBit";
	/**
	 * Selects the flow in onCreate: "2" means event ticket, any other non-null value means pass or
	 * product, and a missing value means the save-card flow. onClick also routes on whether it is
	 * empty.
	 */
	private static final String ARG_FROM_SCREEN = "from_screen";

	/**
	 * Event keys are read only in the ticket flow and sent in the purchaseTicket body.
	 */
	private static final String ARG_EVENT_ID = "eventID";
	private static final String ARG_EVENT_TICKET_COUNT = "ticket_count";
	private static final String ARG_EVENT_TICKET_COUPON_CODE = "coupon_code";
	private static final String ARG_PARAM_EVENT_START_TIME = "event_start_date_time";
	private static final String ARG_PARAM_EVENT_END_DATE_TIME = "event_end_date_time";
	private static final String ARG_PARAM_EVENT_DATE = "event_date";


	/**
	 * Route, boarding point, time slot and boarding date are read in the pass or product flow and
	 * sent with a pass purchase.
	 */
	private static final String ARG_PARAM_ROUTE_ID = "route_id";
	private static final String ARG_PARAM_BOARDING_POINT = "boarding_id";
	private static final String ARG_PARAM_TIME_SLOT = "time_slot";
	private static final String ARG_PARAM_BOARDING_DATE = "boarding_date";

	/**
	 * These defaults of "" only survive for fields that the chosen branch of onCreate does not
	 * assign. Bundle.getString returns null for an absent key, so an assigned field can be null;
	 * TextUtils.isEmpty treats null and "" alike.
	 */
	private String mParamPassID = "";
	private String mParamProductID = "";
	private String mParamProductCOUNT = "";
	private String mParamProductCAT = "";
	private String mParamCouponCode = "";
	private String mParamTip = "";
	private String mParamDiscountedBit = "";
	private String mParamFromScreen = "";

	private String mParamEventID = "";
	private String mParamEventTicketCount = "";
	private String mParamEventCouponCode = "";
	private String mRouteID = "";
	private String mBoardingID = "";
	private String mTimeSlot = "";
	/**
	 * Holds the boarding date as received (dd-MMMM-yyyy). It is saved to SharedPreferences after a
	 * successful pass purchase, while mBoardingDate holds the yyyy-MM-dd form sent to the server.
	 */
	private String mBoardingDateToSave = "";
	private String mBoardingDate = "";
	private String mEventStartDateTime = "";
	private String mEventEndDateTime = "";
	private String mEventDate = "";

	/**
	 * Read with literal keys "pass_count" and "reserve_for_all" and sent as passCount and
	 * reserve_for_all in the pass body.
	 */
	private String mPassCount = "";
	private String mPassForAll = "";

	/**
	 * Set from getArguments in onCreateView and read by onActivityCreated for the FROM_CONGRATS,
	 * FROM_COMBO and FROM_EXPERIENCE flags.
	 */
	private Bundle mBundle = null;

	private OnFragmentInteractionListener mListener;

	private EditText medtCardNo, mEdtTextCvv, medtTime, medtZipCode,
			medtAddressLineOne, medtAddressLineTwo, medtCity;
	private Button mPayNow;
	private Spinner mSpinner_Sel_card;
	Spinner spinnerStates;
	private ImageView mInfoBtn;
	private CheckBox mCardDetailsCB;
	/**
	 * Updated by onLocationChanged. The request bodies take latitude and longitude from
	 * SharedPreferences instead of these fields.
	 */
	private double mLatitude = 0, mLongitude = 0;

	/**
	 * The inflated layout is kept across onCreateView calls, so a fragment returning from the back
	 * stack reuses its views, listeners and typed values instead of being rebuilt.
	 */
	View view;
	SharedPreferences mSharedPreferences;
	/**
	 * typeFace comes from the host activity in onCreateView and stays null for any other host.
	 */
	private Typeface typeFace, typeface_montserrat_regular;
	TextView selectTV;

	/**
	 * Starts as "0" and is replaced by the cardId from a successful addCreditCard reply. That
	 * value is then handed to makePayementForComboOffer.
	 */
	String cardID = "0";
	/**
	 * True only when from_screen is absent and the SAVE_CARD argument is true. It relabels the
	 * button as save card, hides the save checkbox, and makes a successful card add go back
	 * instead of chaining a combo purchase.
	 */
	private boolean isSaveCard = false;
	/**
	 * Captured once when the fragment is constructed; the expiry watcher reads the current year
	 * and month from it, not from a fresh Calendar.
	 */
	private Calendar cal = Calendar.getInstance();

	public PaymentGatewayFragment() {
		// Required empty public constructor
	}

	/**
	 * Builds the fragment with only pass_id and is_skip. Since from_screen is absent, onCreate
	 * takes the save-card branch and onClick routes the button to addCard.
	 */
	public static PaymentGatewayFragment newInstance(String param1, String param2) {
		PaymentGatewayFragment fragment = new PaymentGatewayFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Location work starts only when the Play Services check passes. This fragment is handed
		// over as the OnLocationChangedInterface, so its onLocationChanged can receive
		// coordinates.
		if (Utility.checkGooglePlayServices(getActivity())) {
			new LocationUtil(getActivity(), this);
		}

		// Get Pass Id, Product Id etc. from bundle
		if (getArguments() != null) {

			// One try covers all argument reads, so an exception part-way keeps the fields already
			// read and leaves the rest at their defaults.
			try {
				mParamFromScreen = getArguments().getString(ARG_FROM_SCREEN);

				if (mParamFromScreen != null) {
					// The ticket flow reads only event fields, so the pass, product and route
					// fields stay "" and payNow falls through to its event branch.
					if (mParamFromScreen.equalsIgnoreCase("2")) {
						Utility.log_error("PG", "PG for Buy a ticket");
						// Buy a ticket
						mParamEventID = getArguments().getString(ARG_EVENT_ID);
						mParamEventTicketCount = getArguments().getString(ARG_EVENT_TICKET_COUNT);
						mParamEventCouponCode = getArguments().getString(ARG_EVENT_TICKET_COUPON_CODE);
						mEventStartDateTime = getArguments().getString(ARG_PARAM_EVENT_START_TIME);
						mEventEndDateTime = getArguments().getString(ARG_PARAM_EVENT_END_DATE_TIME);
						mEventDate = getArguments().getString(ARG_PARAM_EVENT_DATE);

					} else { // CHECK IF COMES FROM BUY PASS , SHOP PRODUCT OR FROM MY ACCOUNT LISTING(PAYMENT GATEWAY FOR SAVE CARD)
						Utility.log_error("PG", "PG for buy pass or product or may be add card: " + mParamFromScreen);
						// Pass, product and route values are all read here; payNow later decides
						// the flow by whichever of pass id or product id is non-empty, checking
						// pass first.
						mParamPassID = getArguments().getString(ARG_PARAM1);
						mParamProductID = getArguments().getString(ARG_PARAM_PRODUCT_ID);
						mParamProductCOUNT = getArguments().getString(ARG_PARAM_PRODUCT_COUNT);
						mParamProductCAT = getArguments().getString(ARG_PARAM_PRODUCT_CAT);
						mParamCouponCode = getArguments().getString(ARG_PARAM_COUPON_CODE);
						mParamTip = getArguments().getString(ARG_PARAM_TIP);

						mRouteID = getArguments().getString(ARG_PARAM_ROUTE_ID);
						mBoardingID = getArguments().getString(ARG_PARAM_BOARDING_POINT);
						mTimeSlot = getArguments().getString(ARG_PARAM_TIME_SLOT);
						mBoardingDateToSave = getArguments().getString(ARG_PARAM_BOARDING_DATE);

						mPassCount = getArguments().getString("pass_count");
						mPassForAll = getArguments().getString("reserve_for_all");

						// The format conversion runs only when a boarding date was supplied;
						// otherwise mBoardingDate stays "" and that is what the pass body sends.
						if (mBoardingDateToSave != null) {
							mBoardingDate = Utility.changeDateFormat(mBoardingDateToSave, "dd-MMMM-yyyy", "yyyy-MM-dd");
						}

						// Wrapped separately so that a failure reading this value cannot discard
						// the fields already read above.
						try {
							mParamDiscountedBit = getArguments().getString(ARG_DISCOUNTED_BIT);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// getBoolean returns false when SAVE_CARD is absent, so a fragment with
					// arguments but no from_screen and no SAVE_CARD is not in save-card mode. It
					// still routes to addCard.
					isSaveCard = getArguments().getBoolean("SAVE_CARD");

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// When the view already exists, setup below is skipped entirely; adapters, watchers and
		// mBundle stay as first configured.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_payment_gateway, container, false);
		} else {
			return view;
		}

		// Kept for onActivityCreated; it is null when no arguments were set.
		mBundle = getArguments();

		// The bold typeface is borrowed from whichever of the three known host activities holds
		// the fragment.
		if (getActivity() instanceof HomeActivity) {
			typeFace = ((HomeActivity) getActivity()).getTypeface();
		} else if (getActivity() instanceof LoginActivity) {
			typeFace = ((LoginActivity) getActivity()).getTypeface();
		} else if (getActivity() instanceof PassTicketHistoryActivity) {
			typeFace = ((PassTicketHistoryActivity) getActivity()).getTypeface();
		}

		medtCardNo = (EditText) view.findViewById(R.id.editText_card_no);
		mEdtTextCvv = (EditText) view.findViewById(R.id.editText_cvv);
		medtTime = (EditText) view.findViewById(R.id.edtTextExpDate);
		medtZipCode = (EditText) view.findViewById(R.id.edtTextZipCode);
		mSpinner_Sel_card = (Spinner) view.findViewById(R.id.spinner_Sel_card);
		// Tints the card-type spinner background in the app colour; SRC_ATOP keeps the drawable's
		// shape and replaces its colour.
		mSpinner_Sel_card.getBackground()
				.setColorFilter(getResources().getColor(R.color.mustard), PorterDuff.Mode.SRC_ATOP);
		mPayNow = (Button) view.findViewById(R.id.button_pay_now);
		mInfoBtn = (ImageView) view.findViewById(R.id.imageView_info_img);
		mCardDetailsCB = (CheckBox) view.findViewById(R.id.chkBoxCardDetails);

		medtAddressLineOne = (EditText) view.findViewById(R.id.editText_address_line_one);
		medtAddressLineTwo = (EditText) view.findViewById(R.id.editText_address_line_two);
		medtCity = (EditText) view.findViewById(R.id.editText_city);
		spinnerStates = (Spinner) view.findViewById(R.id.states_spinner);

		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		selectTV = (TextView) view.findViewById(R.id.cc_select_card_type_tv);
		selectTV.setTypeface(typeface_montserrat_regular);

		medtCardNo.setTypeface(typeface_montserrat_regular);
		mEdtTextCvv.setTypeface(typeface_montserrat_regular);
		medtTime.setTypeface(typeface_montserrat_regular);
		medtZipCode.setTypeface(typeface_montserrat_regular);
		mPayNow.setTypeface(typeFace);
		mCardDetailsCB.setTypeface(typeface_montserrat_regular);

		medtAddressLineOne.setTypeface(typeface_montserrat_regular);
		medtAddressLineTwo.setTypeface(typeface_montserrat_regular);
		medtCity.setTypeface(typeface_montserrat_regular);

		// Position 0 of the states array acts as a hint. It is drawn grey in both the closed and
		// dropdown views and is disabled, and onItemSelected maps it to an empty state that
		// validation rejects.
		ArrayAdapter<String> statesAdapter = new ArrayAdapter<String>(getActivity(), R.layout.state_spinner_item, R.id.text1, getResources().getStringArray(R.array.usa_states_array)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView spinnerText = (TextView) view;
				spinnerText.setTypeface(typeFace);
				// The hint row is grey and every real state uses the normal text colour, so an
				// unchosen spinner reads as a placeholder.
				if (position == 0) {
					spinnerText.setTextColor(getResources().getColor(R.color.medium_gray));
				} else {
					spinnerText.setTextColor(getResources().getColor(R.color.header_bg_color_light));
				}
				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View view = super.getDropDownView(position, convertView, parent);
				TextView spinnerText = (TextView) view;
				spinnerText.setTypeface(typeFace);
				if (position == 0) {
					spinnerText.setTextColor(getResources().getColor(R.color.medium_gray));
				} else {
					spinnerText.setTextColor(getResources().getColor(R.color.header_bg_color_light));
				}
				return view;
			}

			@Override
			public boolean isEnabled(int position) {
				// A disabled row cannot be picked from the dropdown, though the spinner still
				// shows it as the initial selection.
				if (position == 0) {
					// Disable the first item from Spinner
					// First item will be use for hint
					return false;
				} else {
					return true;
				}
			}
		};
		statesAdapter.setDropDownViewResource(R.layout.state_spinner_item);
		spinnerStates.setPrompt("Select your State");
		spinnerStates.setAdapter(statesAdapter);

		// Button text
		if (isSaveCard) {
			mPayNow.setText(getString(R.string.save_card));
			mCardDetailsCB.setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(mParamPassID) && TextUtils.isEmpty(mParamProductID)
				&& TextUtils.isEmpty(mParamEventID)) {
			mPayNow.setText(getString(R.string.pay_now_btn_title));
			medtZipCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else if (!TextUtils.isEmpty(mParamPassID)) {
			mPayNow.setText(getString(R.string.pay_now_btn_title));
			medtZipCode.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		} else if (!TextUtils.isEmpty(mParamProductID)) {
			mPayNow.setText(getString(R.string.pay_now_btn_title));
			medtZipCode.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		} else {
			mPayNow.setText(getString(R.string.pay_now_btn_title));
			medtZipCode.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}

		// The same handler serves both the pay button and the info icon; onClick acts only on the
		// pay button id.
		mPayNow.setOnClickListener(this);
		mInfoBtn.setOnClickListener(this);
		mSpinner_Sel_card.setOnItemSelectedListener(this);
		spinnerStates.setOnItemSelectedListener(this);

		// Items come from spinnerValues, whose order must match the position checks in
		// onItemSelected that set CardType.
		mSpinner_Sel_card.setAdapter(new MyAdapter(getActivity(), R.layout.custom_spinner_payment, spinnerValues));

		// Added Text Changed Listener for checking expiration date
		medtTime.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Rewrites the expiry field as the user types, toward MM/yy. Text that does not parse
			// as MM/yy goes through the catch block, which inserts or removes the slash. Text that
			// parses and is five characters long is checked against the current month and year.
			// Each setText here fires this watcher again on the new text.
			@Override
			public void afterTextChanged(Editable s) {

				String enteredMonth = s.toString();

				// SimpleDateFormat throws java.text.ParseException for partial entries such as
				// "1", "12" or "12/", which sends them into the catch block below.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/yy", Locale.US);
				Calendar c;

				c = Calendar.getInstance();

				try {
					c.setTime(sdf.parse(enteredMonth));

				} catch (ParseException e) {
				} catch (java.text.ParseException e) {

					// Second digit just typed: a month up to 12 gets a slash appended, so "11"
					// becomes "11/", while "13" clears the field. mLastInput tells this case apart
					// from a deleted slash.
					if (s.length() == 2
							&& !mLastInput.endsWith("/")) {
						int month = Integer
								.parseInt(enteredMonth);

						if (month <= 12) {
							medtTime.setText(medtTime.getText().toString() + "/");
							medtTime.setSelection(medtTime.getText().toString().length());

						} else {
							medtTime.setText("");
							medtTime.setSelection(medtTime.getText().toString().length());
						}
					} else if (s.length() == 2
							&& mLastInput.endsWith("/")) {
						int month = Integer
								.parseInt(enteredMonth);

						if (month <= 12) {
							medtTime.setText(medtTime.getText()
									.toString().substring(0, 1));
							medtTime.setSelection(medtTime.getText().toString().length());
						} else {
							medtTime.setText("");
							medtTime.setSelection(medtTime.getText().toString().length());
							Toast.makeText(getActivity(), getString(R.string.enter_valid_month), Toast.LENGTH_LONG).show();

						}
					} else if (s.length() == 1) {
						int month = Integer
								.parseInt(enteredMonth);

						if (month > 1) {
							medtTime
									.setText("0"
											+ medtTime.getText().toString() + "/");
							medtTime.setSelection(medtTime.getText().toString().length());
						}
					} else if (s.length() == 5){
						int year = cal.get(Calendar.YEAR);
						if (Integer.parseInt(s.toString().substring(2, 4)) < year) {
							medtTime.setText(medtTime.getText()
									.toString().substring(0, 2));
							medtTime.setSelection(medtTime.getText().toString().length());
						}
					}
					// Records the text after any rewrite, so the next call can tell whether the
					// last edit removed the slash.
					mLastInput = medtTime.getText().toString();

					// Returning here skips the month and year checks that follow, which apply only
					// to text that parsed.
					return;
				}

				// Here year is the two-digit current year and month is 1–12, since Calendar.MONTH
				// counts from 0. Card month and year come from characters 0–1 and 3–4 of MM/yy.
				if (s.length() == 5) {
					int year = cal.get(Calendar.YEAR) - 2000;
					int month = cal.get(Calendar.MONTH) + 1;
					Utility.log_error("CARD EXP DATE", " Card expiry year now: " + year + " month: " + month);
					String card_month = s.toString().substring(3, 5);

				// An expiry year below the current one is cut back to "MM/" so the user retypes
				// the year; with year 30, "04/29" becomes "04/".
				if (Integer.parseInt(s.toString().substring(3,
						5)) < year) {
						Utility.log_error("CARD EXP DATE", " Card expiry year comparison: " + Integer.parseInt(s.toString().substring(3, 5)));
						medtTime
								.setText(medtTime.getText()
										.toString().substring(0, 3));
						medtTime.setSelection(medtTime.getText().toString().length());
					} else if (Integer.parseInt(s.toString().substring(0, 2)) < month) {
						Utility.log_error("CARD EXP DATE", " Card expiry month comparison: " + Integer.parseInt(s.toString().substring(0, 2)));
						if (Integer.parseInt(s.toString().substring(3, 5)) > year) {
							// if year is greater the month is changes so no condition
							Utility.log_error("CARD EXP DATE", " Card expiry month < but year > no conditions");
						} else if (month > 9) {
						Utility.log_error("CARD EXP DATE", " month > 9 set text: " + month + medtTime
								.getText()
								.toString().substring(2, 5));
						medtTime
								.setText(month
										+ medtTime.getText()
										.toString().substring(2, 5));
						medtTime.setSelection(medtTime.getText().toString().length());
					} else {
							Utility.log_error("CARD EXP DATE", " month < 9");
							if (Integer.parseInt(s.toString().substring(3, 5)) <= year) {
								Utility.log_error("CARD EXP DATE", " Card expiry  month < 9 year is > than now: " + Integer.parseInt(s.toString().substring(3, 5)));
								Utility.log_error("CARD EXP DATE", " Card expiry  month < 9 year is > than now: set text: " + month + medtTime
										.getText()
										.toString().substring(2, 5));
								// The leading 0 keeps the month two digits wide, so the rewritten
								// text stays five characters and parses on the next pass. On that
								// pass the month equals the current month and nothing further
								// changes.
								medtTime.setText(0 + "" + month
										+ medtTime.getText()
										.toString().substring(2, 5));
								medtTime.setSelection(medtTime.getText().toString().length());
							} else {
								Utility.log_error("CARD EXP DATE", " Card expiry month < 9 year is < than now: " + Integer.parseInt(s.toString().substring(3, 5)));
							}
						}
					} else {
						Utility.log_error("CARD EXP DATE", " Card expiry no conditios applied");
					}
				}
			}
		});
		//this one is for detecting cvv length
		medtCardNo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Caps the CVV field length from the chosen card type and the number's leading digits:
			// 3 for Visa (4), Master (5) and Discover (6), and 4 for American Express (34 or 37).
			// A non-matching prefix leaves whatever filter was set before.
			@Override
			public void afterTextChanged(Editable s) {
				switch (CardType) {

					case "Visa":
						if (s.length() >= 1) {
							if (s.toString().substring(0, 1).equals("4")) {
								mEdtTextCvv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
							}
						}
						break;

					case "Master":
						if (s.length() >= 1) {
							if (s.toString().substring(0, 1).equals("5")) {
								mEdtTextCvv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
							}
						}

						break;

					case "American Express":
						// Two characters are needed before the American Express prefix can be
						// compared, hence the length check of 2 rather than 1.
						if (s.length() >= 2) {
							if (s.toString().substring(0, 2).equals("34")
									|| s.toString().substring(0, 2).equals("37")) {
								mEdtTextCvv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
							}
						}

						break;
					case "Discover":
						if (s.length() >= 1) {
							if (s.toString().substring(0, 1).equals("6")) {
								mEdtTextCvv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
							}
						}

						break;

					default:
						break;
				}
			}
		});

		medtZipCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


				// A leading space empties the field; setText fires this watcher again with empty
				// text, which stops the loop.
				if (s.toString().startsWith(" ")) {
					medtZipCode.setText("");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		medtZipCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done submits without the button: addCard when neither a pass nor a product id is
				// set, payNow otherwise. Next moves focus to the save-card checkbox, which is
				// first made focusable so requestFocus can succeed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (mParamPassID.equalsIgnoreCase("")
							&& mParamProductID.equalsIgnoreCase("")) {
						addCard();
					} else {

						payNow();
					}
				} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
					mCardDetailsCB.setFocusable(true);
					mCardDetailsCB.setFocusableInTouchMode(true);
					mCardDetailsCB.requestFocus();
				}
				// Returning false leaves the action unconsumed, so the keyboard's default handling
				// still runs after this code.
				return false;
			}
		});
		return view;
	}

	/**
	 * The expiry text after the watcher's last run; it starts empty so the first two-digit entry
	 * is treated as freshly typed.
	 */
	private String mLastInput = "";

	/**
	 * Starts as "Visa" to match spinner position 0. The strings must equal those compared in the
	 * CVV watcher, in validation and in the switch, and the value is sent as cardType.
	 */
	private String CardType = "Visa";

	// Spinner values
	String[] spinnerValues = { "Visa", "Master", "American Express", "Discover" };

	/**
	 * Supplies both the closed and the dropdown views through getCustomView. That method inflates
	 * a fresh row on every call without reusing convertView and labels it from spinnerValues by
	 * position.
	 */
	public class MyAdapter extends ArrayAdapter<String> {
		public MyAdapter(Context ctx, int layoutResource, String[] objects) {
			super(ctx, layoutResource, objects);
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}

		public View getCustomView(int position, View convertView, ViewGroup parent) {
			View mySpinner = getActivity().getLayoutInflater()
					.inflate(R.layout.custom_spinner_payment, parent, false);
			TextView main_text = (TextView) mySpinner
					.findViewById(R.id.editText_card_type_spinner);
			main_text.setText(spinnerValues[position]);
			main_text.setTypeface(typeface_montserrat_regular);

			return mySpinner;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Action bar setup depends on the host: HomeActivity and LoginActivity are configured
		// through HomeActivity's static toolbar views and then by the FROM_CONGRATS or FROM_COMBO
		// flags, while PassTicketHistoryActivity only gets a title.
		setHasOptionsMenu(true);

		// set Actionbar title
		if (getActivity() instanceof HomeActivity || getActivity() instanceof LoginActivity) {
			HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
			HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
			HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);

			// In every branch the title is "ADD CARD" when both pass and product ids are empty and
			// "PAYMENT" otherwise; profile, logout and redeem controls are hidden.
			if (mBundle.getBoolean("FROM_CONGRATS")) {
				if (getActivity() instanceof HomeActivity) {

					if (TextUtils.isEmpty(mParamPassID) && TextUtils.isEmpty(mParamProductID)) {
						((HomeActivity) getActivity()).setActionBarTitle("ADD CARD", false);
					} else {
						((HomeActivity) getActivity()).setActionBarTitle("PAYMENT", false);
					}

					// Only the FROM_EXPERIENCE flow in HomeActivity gets a back button at this
					// point; onResume shows it for every HomeActivity host.
					if (mBundle.getBoolean(APP_CONSTANTS.FROM_EXPERIENCE)) {
						((HomeActivity) getActivity()).showActionBarBackButton();
					}

					((HomeActivity) getActivity()).showUserProfileIcon(false);
					((HomeActivity) getActivity()).showUserLogoutIcon(false);
					((HomeActivity) getActivity()).setToolbarMargins(false);
					((HomeActivity) getActivity()).isFromLogout(false);
					((HomeActivity) getActivity()).showHideRedeemButton(false,this);

				} else if (getActivity() instanceof LoginActivity) {

					if (TextUtils.isEmpty(mParamPassID) && TextUtils.isEmpty(mParamProductID)) {
						((LoginActivity) getActivity()).setActionBarTitle("ADD CARD", false);
					} else {
						((LoginActivity) getActivity()).setActionBarTitle("PAYMENT", false);
					}

					((LoginActivity) getActivity()).showUserProfileIcon(false);
					((LoginActivity) getActivity()).showUserLogoutIcon(false);
					((LoginActivity) getActivity()).showHideRedeemButton(false,this);

				}
			} else if (mBundle.getBoolean("FROM_COMBO")) {
				if (getActivity() instanceof HomeActivity) {
					if (TextUtils.isEmpty(mParamPassID) && TextUtils.isEmpty(mParamProductID)) {
						((HomeActivity) getActivity()).setActionBarTitle("ADD CARD", false);
					} else {
						((HomeActivity) getActivity()).setActionBarTitle("PAYMENT", false);
					}
					((HomeActivity) getActivity()).showUserProfileIcon(false);
					((HomeActivity) getActivity()).showUserLogoutIcon(false);
					((HomeActivity) getActivity()).setToolbarMargins(false);
					((HomeActivity) getActivity()).isFromLogout(false);
					((HomeActivity) getActivity()).showHideRedeemButton(false,this);

				} else if (getActivity() instanceof LoginActivity) {
					if (TextUtils.isEmpty(mParamPassID) && TextUtils.isEmpty(mParamProductID)) {
						((LoginActivity) getActivity()).setActionBarTitle("ADD CARD", false);
					} else {
						((LoginActivity) getActivity()).setActionBarTitle("PAYMENT", false);
					}

					((LoginActivity) getActivity()).showUserProfileIcon(false);
					((LoginActivity) getActivity()).showUserLogoutIcon(false);
					((LoginActivity) getActivity()).showHideRedeemButton(false,this);

				}
			} else {
				if (TextUtils.isEmpty(mParamPassID) && TextUtils.isEmpty(mParamProductID)) {
					((LoginActivity) getActivity()).setActionBarTitle("ADD CARD", false);
				} else {
					((LoginActivity) getActivity()).setActionBarTitle("PAYMENT", false);
				}

				((LoginActivity) getActivity()).showUserProfileIcon(false);
				((LoginActivity) getActivity()).showUserLogoutIcon(false);
				((LoginActivity) getActivity()).showHideRedeemButton(false,this);
			}

		} else if (getActivity() instanceof PassTicketHistoryActivity) {
			// This host exposes setTitleText instead of setActionBarTitle; the same pass/product
			// test picks the title.
			if (TextUtils.isEmpty(mParamPassID) && TextUtils.isEmpty(mParamProductID)) {
				((PassTicketHistoryActivity) getActivity()).setTitleText("ADD CARD");

			} else {
				((PassTicketHistoryActivity) getActivity()).setTitleText("PAYMENT");
			}
		}
	}

	/**
	 * Holds the chosen state name, or "" while the hint row is selected. Validation refuses to
	 * send anything while it is empty.
	 */
	private String selectedDState ="";

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
		Utility.log_error("Add card", "spinner clicked item: " + adapterView.getItemAtPosition(position).toString());
		// One handler serves both spinners, told apart by the AdapterView id.
		switch (adapterView.getId()) {
			case R.id.spinner_Sel_card:
				// Positions 0–3 follow the order of spinnerValues.
				if (position == 0) {
					CardType = "Visa";
				}
				if (position == 1) {
					CardType = "Master";
				}
				if (position == 2) {
					CardType = "American Express";
				}
				if (position == 3) {
					CardType = "Discover";
				}
				break;
			case R.id.states_spinner:
				Utility.log_error("Add card", "Selected State clicked inside");
				// The hint row at position 0 clears the state, so returning to it makes validation
				// fail again.
				if (position == 0) {
					selectedDState = "";
				} else {
					selectedDState = adapterView.getItemAtPosition(position).toString();
				}
				Utility.log_error("Add card", "Selected State: " + selectedDState);

				break;
		}
	}

	/**
	 * Declared for hosts of the fragment; mListener is of this type.
	 */
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	/**
	 * Stores the latest coordinates received from the location callback.
	 */
	@Override
	public void onLocationChanged(double latitude, double longitude) {
		mLatitude  = latitude;
		mLongitude  = longitude;
	}

	/**
	 * Validates the form in a fixed order and stops at the first failure, marking that field,
	 * focusing it and re-enabling the pay button. Once everything passes, it builds and sends
	 * exactly one request, chosen by whether a pass, product or event id is set, checked in that
	 * order.
	 */
	public void payNow() {


		// The IP stays "" if the lookup throws, and that empty value is sent.
		String ip_address = "";
		try {
			ip_address =  NetworkDetectForIP.NetworkDetect(getActivity());

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (medtCardNo.getText().toString().trim().equals("")) {
			medtCardNo.setError(getString(R.string.please_enter_card_number));
			medtCardNo.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if ((medtTime.getText().toString().equals(""))) {
			medtTime.setError(getString(R.string.please_enter_expiration_date));
			medtTime.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if (medtTime.getText().toString().trim().split("/").length < 2) {
			medtTime.setError(getString(R.string.please_enter_expiration_date));
			medtTime.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if (mEdtTextCvv.getText().toString().equals("")) {
			mEdtTextCvv.setError(getString(R.string.please_enter_cvv_number));
			mEdtTextCvv.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if (medtAddressLineOne.getText().toString().equals("")) {
			medtAddressLineOne.setError(getString(R.string.please_enter_address));
			medtAddressLineOne.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if (medtCity.getText().toString().equals("")) {
			medtCity.setError(getString(R.string.please_enter_city));
			medtCity.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if (selectedDState.equals("")) {
			Utility.toast_short_center(getActivity(), getString(R.string.please_select_State));
			mPayNow.setClickable(true);

			return;
		} else if (medtZipCode.getText().toString().equals("")) {

			medtZipCode.setError(getString(R.string.please_enter_zip_code));
			medtZipCode.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if (medtZipCode.getText().length() < 4) {
			medtZipCode.setError(getString(R.string.please_enter_valid_zip_code));
			medtZipCode.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if (((CardType.equals("Visa"))
				|| (CardType.equals("Master"))
				|| (CardType.equals("Discover")))
				&& (mEdtTextCvv.getText().length() < 3 || mEdtTextCvv
				.getText().length() > 3)) {
			mEdtTextCvv
					.setError(getString(R.string.please_enter_valid_cvv_number));
			mEdtTextCvv.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if ((CardType.equals("American Express"))
				&& (mEdtTextCvv.getText().length() < 4)) {
			mEdtTextCvv
					.setError(getString(R.string.please_enter_valid_cvv_number));
			mEdtTextCvv.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if (((CardType.equals("Visa"))
				|| (CardType.equals("Master"))
				|| (CardType.equals("Discover")))
				&& !(medtCardNo.getText().length() >= 16)) {
			medtCardNo
					.setError(getString(R.string.please_enter_valid_sixteen_digit_card_number));
			medtCardNo.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if ((CardType.equals("American Express"))
				&& !(medtCardNo.getText().length() >= 15)) {
			medtCardNo
					.setError(getString(R.string.please_enter_fifteen_digit_card_number));
			medtCardNo.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if ((CardType.equals("Visa"))
				&& !(medtCardNo.getText().toString().trim().equals(""))
				&& !(medtCardNo.getText().toString().substring(0, 1)
				.equals("4"))) {
			medtCardNo.getText().clear();
			medtCardNo.setError(getString(R.string.enter_valid_card_number));
			medtCardNo.requestFocus();
			mPayNow.setClickable(true);

		} else if ((CardType.equals("Master"))
				&& !(medtCardNo.getText().toString().trim().equals(""))
				&& !(medtCardNo.getText().toString().substring(0, 1)
				.equals("5"))) {

			medtCardNo.getText().clear();
			medtCardNo.setError(getString(R.string.enter_valid_card_number));
			medtCardNo.requestFocus();
			mPayNow.setClickable(true);

		} else if ((CardType.equals("Discover"))
				&& !(medtCardNo.getText().toString().trim().equals(""))
				&& !(medtCardNo.getText().toString().substring(0, 1)
				.equals("6"))) {
			medtCardNo.getText().clear();
			medtCardNo.setError(getString(R.string.enter_valid_card_number));
			medtCardNo.requestFocus();
			mPayNow.setClickable(true);

		} else if ((CardType.equals("American Express"))
				&& !(medtCardNo.getText().toString().trim().equals(""))
				&& !(medtCardNo.getText().toString().substring(0, 2)
				.equals("34"))
				&& !(medtCardNo.getText().toString().substring(0, 2)
				.equals("37"))) {
			medtCardNo.getText().clear();
			medtCardNo.setError(getString(R.string.enter_valid_card_number));
			medtCardNo.requestFocus();
			mPayNow.setClickable(true);

		} else{
			// BUY PASS
			if (!TextUtils.isEmpty(mParamPassID)) {
				JSONObject json_pass = new JSONObject();
				try {
					String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);

					Utility.log_error("Payment Gateway", "PASS diSCOUNTED TYPE: " + mParamDiscountedBit);

					if (!TextUtils.isEmpty(mParamPassID)) {

						Utility.log_error("Payment Gateway", "PASS ID : " + mParamPassID);

						// Splits MM/yy into two strings, so "04/30" sends expMonth "04" and
						// expYear "30" as the two-digit year.
						String str[] = (medtTime.getText().toString().trim()).split("/");
						String CARD_MONTH = str[0];
						String CARD_YEAR = str[1];

						String ADDRESSLINE2 = medtAddressLineTwo.getText().toString().trim();

						if (TextUtils.isEmpty(ADDRESSLINE2)) {
							ADDRESSLINE2 = "";
						}

						json_pass.put("userId", userId);
						json_pass.put("passId", mParamPassID); // Passes ID
						json_pass.put("cardNumber", medtCardNo.getText().toString().trim());
						json_pass.put("expYear", CARD_YEAR);
						json_pass.put("expMonth", CARD_MONTH);
						json_pass.put("cvv", mEdtTextCvv.getText().toString().trim());
						json_pass.put("zipCode", medtZipCode.getText().toString().trim());
						json_pass.put("couponCode", mParamCouponCode);

						json_pass.put("addressLine1",medtAddressLineOne.getText().toString().trim());
						json_pass.put("addressLine2", ADDRESSLINE2);
						json_pass.put("userCity", medtCity.getText().toString().trim());
						json_pass.put("userState", selectedDState);
						json_pass.put("ip_address", ip_address);

						json_pass.put("route_id", mRouteID);
						json_pass.put("boarding_id", mBoardingID);
						json_pass.put("time_slot", mTimeSlot);
						json_pass.put("boarding_date", mBoardingDate);

						json_pass.put("passCount", mPassCount);
						json_pass.put("reserve_for_all", mPassForAll);

						// Coordinates sent with the pass come from SharedPreferences, not from the
						// fields updated by onLocationChanged.
						String latitude = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.LATITUDE);
						String longitude = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.LONGITUDE);

						json_pass.put("latitude", latitude);
						json_pass.put("longitude", longitude);
						json_pass.put("latitude", latitude);
						json_pass.put("longitude", longitude);

						// Saving is requested when the checkbox is either selected or checked.
						// passType is "2" in that case and "1" otherwise, and cardId is "0" either
						// way because a new card is being charged.
						if (!mCardDetailsCB.isSelected() && !mCardDetailsCB.isChecked()) {
							Utility.log_error("Credit Card", "CREDIT CARD DONT SAVE");

							json_pass.put("cardId", "0");

							// pass purchase using a credit card & user don't wants to save credit cards for future purchases
							json_pass.put("passType", "1");
						} else {
							Utility.log_error("Credit Card", "CREDIT CARD SAVE");

							json_pass.put("cardId", "0");
							json_pass.put("passType", "2");
						}

						json_pass.put("cardType", CardType);

						json_pass.put("passPurchaseBit", mParamDiscountedBit);

						// Connectivity is checked after the body is built; when offline the button
						// is re-enabled and nothing is sent.
						if (!Utility.isConnectingToInternet(getActivity())) {
							Utility.toast_short(getActivity(), getString(R.string.no_internet));
							mPayNow.setClickable(true);

							return;
						}

						Utility.log_error("Payment Gateway", "PASS Purchase json request sent");
						// Request code 0, with the reply delivered to onResponse. execute() queues
						// the task on AsyncTask's serial executor, while addCard and the combo
						// call use the thread pool.
						new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/purchasePass",
								json_pass.toString(), this, getActivity(), true, 0)
								.execute();
						return;
					} else {
						Utility.toast_long(getActivity(), getString(R.string.select_valid_pass));
						mPayNow.setClickable(true);

						return;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					mPayNow.setClickable(true);

				}

			} else if (!TextUtils.isEmpty(mParamProductID)) {
				// BUY PRODUCT OF RENRIVEL SHOP
				JSONObject json_Shop_Product = new JSONObject();

				try {
					String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
					Utility.log_error("Payment Gateway", "USER ID FROM PREF: "
							+ userId + " promoSTR " + mParamCouponCode);
					Utility.log_error("Payment Gateway", "Product ID : " + mParamProductID
							+ " mParamProductCOUNT " + mParamProductCOUNT + " mParamProductCAT " + mParamProductCAT);

					// Same month and year split as the pass branch; the earlier validation
					// guarantees two parts.
					String str[] = (medtTime.getText().toString().trim()).split("/");
					String CARD_MONTH = str[0];
					String CARD_YEAR = str[1];

					String ADDRESSLINE2 = medtAddressLineTwo.getText().toString().trim();

					if (TextUtils.isEmpty(ADDRESSLINE2)) {
						ADDRESSLINE2 = "";
					}

					json_Shop_Product.put("userId", userId);
					json_Shop_Product.put("productId", mParamProductID);
					json_Shop_Product.put("couponCode", mParamCouponCode);
					json_Shop_Product.put("productCount", mParamProductCOUNT);
					json_Shop_Product.put("productType", mParamProductCAT);
					json_Shop_Product.put("tip", mParamTip);
					json_Shop_Product.put("cardNumber", medtCardNo.getText().toString().trim());

					json_Shop_Product.put("expYear", CARD_YEAR);
					json_Shop_Product.put("expMonth", CARD_MONTH);
					json_Shop_Product.put("cvv", mEdtTextCvv.getText().toString().trim());
					json_Shop_Product.put("zipCode", medtZipCode.getText().toString().trim());
					json_Shop_Product.put("couponCode", mParamCouponCode);
					json_Shop_Product.put("addressLine1", medtAddressLineOne.getText().toString().trim());
					json_Shop_Product.put("addressLine2", ADDRESSLINE2);
					json_Shop_Product.put("userCity", medtCity.getText().toString().trim());
					json_Shop_Product.put("userState", selectedDState);
					json_Shop_Product.put("ip_address", ip_address);

					// The shop body marks the save choice with purchaseType "2" when saving and
					// "1" otherwise, and sends an empty cardId.
					if (!mCardDetailsCB.isSelected() && !mCardDetailsCB.isChecked()) {
						Utility.log_error("Credit Card", "CREDIT CARD DONT SAVE");

						json_Shop_Product.put("cardId", "");
						json_Shop_Product.put("purchaseType", "1");

					} else {
						Utility.log_error("Credit Card", "CREDIT CARD SAVE");

						json_Shop_Product.put("cardId", "");
						json_Shop_Product.put("purchaseType", "2");
					}

					json_Shop_Product.put("cardType", CardType);

					if (!Utility.isConnectingToInternet(getActivity())) {
						Utility.toast_short(getActivity(), getString(R.string.no_internet));
						mPayNow.setClickable(true);

						return;
					}
					Utility.log_error("Payment Gateway", "Buy product json request sent");
					// The shop order reply carries no purchasePass, addCreditCard or
					// purchaseTicket key, so onResponse handles it in its final branch through the
					// "response" field.
					new SendXmlAsync(URL.BASE_URL
							+ "clientServicescontroller/createorderV2",
							json_Shop_Product.toString(),
							this, getActivity(), true, 0)
							.execute();
					return;

				} catch (JSONException e) {

					e.printStackTrace();
					mPayNow.setClickable(true);

				}
			}else if (!TextUtils.isEmpty(mParamEventID)) {
				// BUY A TICKET CASE

				JSONObject json_buy_ticket = new JSONObject();
				try {
					String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);

					if (!TextUtils.isEmpty(mParamEventID)) {

						Utility.log_error("Payment Gateway", "Event ID : " + mParamEventID);

						String str[] = (medtTime.getText().toString().trim()).split("/");
						String CARD_MONTH = str[0];
						String CARD_YEAR = str[1];

						String ADDRESSLINE2 = medtAddressLineTwo.getText().toString().trim();

						if (TextUtils.isEmpty(ADDRESSLINE2)) {
							ADDRESSLINE2 = "";
						}

						// The ticket body uses lowercase key names (couponcode, expyear, expmonth,
						// zipcode) and count for the ticket quantity, unlike the pass and shop
						// bodies. Each body's keys belong to its own endpoint.
						json_buy_ticket.put("userId", userId);
						json_buy_ticket.put("eventId", mParamEventID); // Event ID
						json_buy_ticket.put("couponcode", mParamEventCouponCode);
						json_buy_ticket.put("cardNumber", medtCardNo.getText().toString().trim());
						json_buy_ticket.put("expyear", CARD_YEAR);
						json_buy_ticket.put("expmonth", CARD_MONTH);
						json_buy_ticket.put("cvv", mEdtTextCvv.getText().toString().trim());
						json_buy_ticket.put("zipcode", medtZipCode.getText().toString().trim());
						json_buy_ticket.put("count", mParamEventTicketCount);
						json_buy_ticket.put("cardType", CardType);
						json_buy_ticket.put("addressLine1",medtAddressLineOne.getText().toString().trim());
						json_buy_ticket.put("addressLine2", ADDRESSLINE2);
						json_buy_ticket.put("userCity", medtCity.getText().toString().trim());
						json_buy_ticket.put("userState", selectedDState);

						json_buy_ticket.put("ip_address", ip_address);
						json_buy_ticket.put("start_date_time", mEventStartDateTime);
						json_buy_ticket.put("end_date_time", mEventEndDateTime);
						json_buy_ticket.put("event_date", mEventDate);

						// The save choice is sent as payvia: "1" when saving the card and "3"
						// otherwise.
						if (!mCardDetailsCB.isSelected() && !mCardDetailsCB.isChecked()) {
							Utility.log_error("Credit Card", "CREDIT CARD DONT SAVE");

							json_buy_ticket.put("cardId", "");
							json_buy_ticket.put("payvia", "3");

						} else {
							Utility.log_error("Credit Card", "CREDIT CARD SAVE");

							json_buy_ticket.put("cardId", "");
							json_buy_ticket.put("payvia", "1");
						}

						if (!Utility.isConnectingToInternet(getActivity())) {
							Utility.toast_short(getActivity(), getString(R.string.no_internet));
							mPayNow.setClickable(true);

							return;
						}

						Utility.log_error("Payment Gateway", "Buy Ticket json request sent");
						// Replies to this request are recognised in onResponse by their
						// purchaseTicket key.
						new SendXmlAsync(URL.BASE_URL + "ticketServicescontroller/purchaseTicket",
								json_buy_ticket.toString(), this, getActivity(), true, 0)
								.execute();
						return;

					} else {
						Utility.toast_long(getActivity(), getString(R.string.select_valid_event));
						mPayNow.setClickable(true);

						return;
					}

				} catch (JSONException e) {
					e.printStackTrace();
					mPayNow.setClickable(true);

				}
			}
		}
	}  //end of payNow() method

	/**
	 * Only the pay button is handled; the info icon's clicks reach the default case and do
	 * nothing.
	 */
	@Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_pay_now:
				// An empty or null from_screen means the fragment was opened to store a card, so
				// addCard runs; any other value means a purchase and payNow runs.
				if (TextUtils.isEmpty(mParamFromScreen)) {
					// call add card method
					addCard();
				} else {
					// call payNOw method
					payNow();
				}
				break;

            default:
                break;
        }
    }

	/**
	 * Runs the same validation sequence as payNow and, once it passes, posts the card and billing
	 * fields to addCreditCard. The save checkbox is not read here. Its reply may go on to a combo
	 * purchase in onResponse.
	 */
	private void addCard() {

String ip_address = "";
		try {
			ip_address =  NetworkDetectForIP.NetworkDetect(getActivity());

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (medtCardNo.getText().toString().trim().equals("")) {
			medtCardNo.setError(getString(R.string.please_enter_card_number));
			medtCardNo.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if ((medtTime.getText().toString().equals(""))) {
			medtTime.setError(getString(R.string.please_enter_expiration_date));
			medtTime.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if (medtTime.getText().toString().trim().split("/").length < 2) {
			medtTime.setError(getString(R.string.please_enter_expiration_date));
			medtTime.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if (mEdtTextCvv.getText().toString().equals("")) {
			mEdtTextCvv.setError(getString(R.string.please_enter_cvv_number));
			mEdtTextCvv.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if (medtAddressLineOne.getText().toString().equals("")) {
			medtAddressLineOne.setError(getString(R.string.please_enter_address));
			medtAddressLineOne.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if 	(medtCity.getText().toString().equals("")) {
			medtCity.setError(getString(R.string.please_enter_city));
			medtCity.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if (selectedDState.equals("")) {
			Utility.toast_short_center(getActivity(), getString(R.string.please_select_State));
			mPayNow.setClickable(true);

			return;
		} else if (medtZipCode.getText().toString().equals("")) {
			medtZipCode.setError(getString(R.string.please_enter_zip_code));
			medtZipCode.requestFocus();
			mPayNow.setClickable(true);

			return;
		}  else if (medtZipCode.getText().length() < 4) {
			medtZipCode.setError(getString(R.string.please_enter_valid_zip_code));
			medtZipCode.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if (((CardType.equals("Visa"))
				|| (CardType.equals("Master"))
				|| (CardType.equals("Discover")))
				&& (mEdtTextCvv.getText().length() < 3 || mEdtTextCvv
				.getText().length() > 3)) {
			mEdtTextCvv
					.setError(getString(R.string.please_enter_valid_cvv_number));
			mEdtTextCvv.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if ((CardType.equals("American Express"))
				&& (mEdtTextCvv.getText().length() < 4)) {
			mEdtTextCvv
					.setError(getString(R.string.please_enter_valid_cvv_number));
			mEdtTextCvv.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if (((CardType.equals("Visa"))
				|| (CardType.equals("Master"))
				|| (CardType.equals("Discover")))
				&& !(medtCardNo.getText().length() >= 16)) {
			medtCardNo
					.setError(getString(R.string.please_enter_valid_sixteen_digit_card_number));
			medtCardNo.requestFocus();

			return;
		} else if ((CardType.equals("American Express"))
				&& !(medtCardNo.getText().length() >= 15)) {
			medtCardNo
					.setError(getString(R.string.please_enter_fifteen_digit_card_number));
			medtCardNo.requestFocus();
			mPayNow.setClickable(true);

			return;
		} else if ((CardType.equals("Visa"))
				&& !(medtCardNo.getText().toString().trim().equals(""))
				&& !(medtCardNo.getText().toString().substring(0, 1)
				.equals("4"))) {
			medtCardNo.getText().clear();
			medtCardNo.setError(getString(R.string.enter_valid_card_number));
			medtCardNo.requestFocus();
			mPayNow.setClickable(true);

		} else if ((CardType.equals("Master"))
				&& !(medtCardNo.getText().toString().trim().equals(""))
				&& !(medtCardNo.getText().toString().substring(0, 1)
				.equals("5"))) {

			medtCardNo.getText().clear();
			medtCardNo.setError(getString(R.string.enter_valid_card_number));
			medtCardNo.requestFocus();
			mPayNow.setClickable(true);

		} else if ((CardType.equals("Discover"))
				&& !(medtCardNo.getText().toString().trim().equals(""))
				&& !(medtCardNo.getText().toString().substring(0, 1)
				.equals("6"))) {
			medtCardNo.getText().clear();
			medtCardNo.setError(getString(R.string.enter_valid_card_number));
			medtCardNo.requestFocus();
			mPayNow.setClickable(true);

		} else if ((CardType.equals("American Express"))
				&& !(medtCardNo.getText().toString().substring(0, 2)
				.equals("34"))
				&& !(medtCardNo.getText().toString().substring(0, 2)
				.equals("37"))) {
			medtCardNo.getText().clear();
			medtCardNo.setError(getString(R.string.enter_valid_card_number));
			medtCardNo.requestFocus();
			mPayNow.setClickable(true);

		} else {
			JSONObject json = new JSONObject();

			String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
			Utility.log_error("Payment Gateway", "USER ID FROM PREF: " + userId);

			// Splits MM/yy into month and year; the validation above guarantees both parts exist.
			String str[] = (medtTime.getText().toString().trim()).split("/");
			String CARD_MONTH = str[0];
			String CARD_YEAR = str[1];

			String ADDRESSLINE2 = medtAddressLineTwo.getText().toString().trim();

			if (TextUtils.isEmpty(ADDRESSLINE2)) {
				ADDRESSLINE2 = "";
			}

			try {
				json.put("userId", userId);
				json.put("cardNumber", medtCardNo.getText().toString().trim());
				// This endpoint takes the expiry as cardYear and cardMonth, and zipcode in
				// lowercase.
				json.put("cardYear", CARD_YEAR);
				json.put("cardMonth", CARD_MONTH);
				json.put("cvv", mEdtTextCvv.getText().toString().trim());
				json.put("zipcode", medtZipCode.getText().toString().trim());
				json.put("cardType", CardType);

				json.put("addressLine1",medtAddressLineOne.getText().toString().trim());
				json.put("addressLine2", ADDRESSLINE2);
				json.put("userCity", medtCity.getText().toString().trim());
				json.put("userState", selectedDState);

				json.put("ip_address", ip_address);

				if (!Utility.isConnectingToInternet(getActivity())) {
					Utility.toast_short(getActivity(), getString(R.string.no_internet));
					mPayNow.setClickable(true);

					return;
				}
				// Request code 0; the reply is recognised in onResponse by its addCreditCard key.
				// executeOnExecutor lets it run in parallel with other AsyncTasks instead of
				// waiting in the serial queue.
				new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/addCreditCard",
						json.toString(), this, getActivity(), true, 0)
						.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR);
				return;

			} catch (JSONException e) {

				e.printStackTrace();
				mPayNow.setClickable(true);

			}
		}
	}

	/**
	 * For a HomeActivity host, hides the logo, bottom tabs, marquee, states text and right menu
	 * button and shows the back button. It repeats this on every resume, because other screens
	 * share those static views. A LoginActivity host passes the outer test and gets no change.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof HomeActivity || getActivity() instanceof LoginActivity) {
			if (getActivity() instanceof HomeActivity) {
				HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
				HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
				HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
				HomeActivity.txt_marquee_text.setVisibility(View.GONE);
				HomeActivity.txt_states.setVisibility(View.GONE);
				((HomeActivity) getActivity()).showActionBarBackButton();
				HomeActivity.rightMenuBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Re-enables the pay button first and then picks a branch by which key the reply holds:
	 * purchasePass, addCreditCard, purchaseTicket, or otherwise the shop order's "response" field.
	 * requestCode is not consulted, so the combo reply (code 5) goes through these same key
	 * checks. A reply without "message" or unparsable JSON lands in the catch and shows a generic
	 * toast.
	 */
	@Override
	public void onResponse(String response, int requestCode) {
		Utility.log_error("response Pass ", "RESPONSE FOR Pass Purchase: " + response);
		mPayNow.setClickable(true);

		try {
			JSONObject jsonResp = new JSONObject(response);
			String msg = jsonResp.getString("message");

			if (jsonResp.has("purchasePass")) {
				String purchasePassValue = jsonResp.getString("purchasePass");

				// A successful pass purchase stores the boarding date in its original format, the
				// new pass id and a purchased flag before leaving the flow.
				if (purchasePassValue.equalsIgnoreCase("1")) {

					// set this saved reschedule date for boarding point to SharedPrefs so manage pass screen's boarding point immediately show this date
					Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.RESERVATION_RESCHEDULED_DATE, mBoardingDateToSave);

					// save pass Id
					String passId = jsonResp.getString("passId");
					Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, passId);
					Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, true);

					// cardId is optional in the reply; when missing, the exception is caught and
					// the stored card id stays as it was.
					try {
						String cardId = jsonResp.getString("cardId");
						Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, cardId);
					} catch (Exception e) {
						e.printStackTrace();
					}

					navigateToHomeScreen();

				} else {
					Utility.toast_long(getActivity(), msg);
				}
			} else if (jsonResp.has("addCreditCard")) {

				String addCreditCardValue = jsonResp.getString("addCreditCard");

				// On success the returned card id is stored and kept in cardID. If it is missing,
				// cardID keeps its previous value, initially "0", which is then used for any combo
				// purchase.
				if (addCreditCardValue.equalsIgnoreCase("1")) {
					try {
						String cardId = jsonResp.getString("cardId");
						Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, cardId);
						cardID = cardId;
					} catch (Exception e) {
						e.printStackTrace();
					}

					Bundle bundle = getArguments();

					// With no arguments, or in save-card mode, the card add ends the flow: a toast
					// and a back press.
					if (bundle == null || isSaveCard) {
						Utility.toast_short(getActivity(), msg);
						getActivity().onBackPressed();
						return;
					}

					// Otherwise a COMBO_ID argument chains the combo purchase using the new card.
					// Without it nothing further happens and the user stays on the form.
					if (bundle.getString("COMBO_ID") != null) {
						makePayementForComboOffer(cardID);
					}

				} else {
					Utility.toast_short(getActivity(), msg);
				}

			} else if (jsonResp.has("purchaseTicket")) {
				String status = jsonResp.getString("purchaseTicket");

				// A successful ticket purchase stores the optional card id and leaves through
				// navigateToHomeScreen, which shows its own toast after this one.
				if (status.equalsIgnoreCase("1")) {

					Utility.toast_long(getActivity(), msg);

					try {
						String cardId = jsonResp.getString("cardId");
						Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, cardId);
					} catch (Exception e) {
					}

					navigateToHomeScreen();

				} else {
					Utility.toast_long(getActivity(), msg);
				}
			} else {
				// Any reply without the three keys above is treated as a shop order result read
				// from "response".
				String purchaseValue = jsonResp.getString("response");

				if (purchaseValue.equalsIgnoreCase("1")) {
					Utility.toast_long(getActivity(), msg);

					try {
						String cardId = jsonResp.getString("cardId");
						Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, cardId);
					} catch (Exception e) {
					}

					RenrivelShopFragment renrivelShopFragment = new RenrivelShopFragment();
					// popBackStack with flag 0 removes entries above the named one but keeps it.
					// Popping to "shop_detail" and then "shop", followed by a back press, returns
					// the user past the shop detail, whatever the outcome.
					getActivity().getSupportFragmentManager().popBackStack(
							"shop_detail",
							0
					);
					getActivity().getSupportFragmentManager().popBackStack(
							"shop",
							0
					);
					getActivity().onBackPressed();
				} else {
					Utility.toast_long(getActivity(), msg);
					RenrivelShopFragment renrivelShopFragment = new RenrivelShopFragment();
					getActivity().getSupportFragmentManager().popBackStack(
							"shop_detail",
							0
					);
					getActivity().getSupportFragmentManager().popBackStack(
							"shop",
							0
					);
					getActivity().onBackPressed();
				}

			}

		} catch (JSONException e) {

			Utility.toast_long(getActivity(), "Something is wrong. Please try again.");
			e.printStackTrace();
		}
	}

	/**
	 * finish() only schedules the end of the host, so getActivity() still returns it for the
	 * instanceof check. HomeActivity and LoginActivity hosts are replaced by a new HomeActivity,
	 * while a PassTicketHistoryActivity host simply closes.
	 */
	private void navigateToHomeScreen() {
		Utility.toast_short(getActivity(), "Pass purchased successfully.");

		// remove Pass Purchase Back Stack fragments
		getActivity().finish();

		if (getActivity() instanceof HomeActivity || getActivity() instanceof LoginActivity) {

			// come out of purchase Product Flow
			Intent intent = new Intent(getActivity(), HomeActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Builds the combo purchase from the arguments and the form fields already validated by
	 * addCard, together with the card id from the addCreditCard reply. It sends the body with
	 * request code 5. A JSON failure is only logged, and the pay button is not touched here.
	 */
	private void makePayementForComboOffer(String cardId) throws JSONException {

		JSONObject jsonObj = new JSONObject();
		try {
            String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
            Utility.log_error("Saved CardFragment", "PASS diSCOUNTED TYPE: " + mParamDiscountedBit);

            jsonObj.put(JsonTags.userId.name(), userId);

            Bundle bundle = getArguments();

            // The combo id falls back to "" when the argument is missing; combo_event_start_date
            // is added only when supplied.
            if (bundle != null) {
                if (bundle.getString("COMBO_ID") != null) {
                    jsonObj.put(JsonTags.id.name(), bundle.getString("COMBO_ID"));

                } else {
                    jsonObj.put(JsonTags.id.name(), "");
                }

                if (bundle.getString("combo_event_start_date") != null) {
                    jsonObj.put(JsonTags.combo_event_start_date.name(), bundle.getString("combo_event_start_date"));
                }
            } else {
                jsonObj.put(JsonTags.id.name(), "");
            }

            String str[] = (medtTime.getText().toString().trim()).split("/");
            String month = str[0];
            String year = str[1];

            jsonObj.put(JsonTags.cardNumber.name(), medtCardNo.getText().toString().trim());

            // Same save signal as the ticket body: payvia "1" when saving, "3" otherwise.
            if (!mCardDetailsCB.isSelected() && !mCardDetailsCB.isChecked()) {
                Utility.log_error("Credit Card", "CREDIT CARD DONT SAVE");
                jsonObj.put(JsonTags.payvia.name(), "3");
            } else {
                Utility.log_error("Credit Card", "CREDIT CARD SAVE");
                jsonObj.put(JsonTags.payvia.name(), "1");
            }

            jsonObj.put(JsonTags.expyear.name(), year);
            jsonObj.put(JsonTags.expmonth.name(), month);
            jsonObj.put(JsonTags.cvv.name(), mEdtTextCvv.getText().toString().trim());
            jsonObj.put(JsonTags.zipcode.name(), medtZipCode.getText().toString().trim());

            jsonObj.put(JsonTags.cardId.name(), cardId);
            jsonObj.put(JsonTags.cardType.name(), CardType);
            // The combo is always bought once, with no coupon.
            jsonObj.put(JsonTags.couponcode.name(), "");
            jsonObj.put(JsonTags.count.name(), "1");

            String latitude = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.LATITUDE);
            String longitude = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.LONGITUDE);

            jsonObj.put(JsonTags.latitude.name(), latitude);
            jsonObj.put(JsonTags.longitude.name(), longitude);
            jsonObj.put(JsonTags.addressLine1.name(), medtAddressLineOne.getText().toString().trim());
            jsonObj.put(JsonTags.addressLine2.name(), medtAddressLineTwo.getText().toString().trim());
            jsonObj.put(JsonTags.userCity.name(), medtCity.getText().toString().trim());
            // The state is taken from the spinner's selected text rather than selectedDState.
            // addCard only proceeds with a non-hint selection, so the two normally agree.
            jsonObj.put(JsonTags.userState.name(), spinnerStates.getSelectedItem().toString());
            jsonObj.put(JsonTags.ip_address.name(), NetworkDetectForIP.NetworkDetect(getContext()));

            // When offline only a toast is shown; the pay button was already re-enabled by
            // onResponse.
            if (!Utility.isConnectingToInternet(getActivity())) {
                Utility.toast_short(getActivity(), getString(R.string.no_internet));

                return;
            }

            Utility.log_error("Saved Cards", "Saved Cards PASS Purchase request sent");

            new SendXmlAsync(URL.BASE_URL + "ticketServicescontroller/purchasecombo",
                    jsonObj.toString(), this, getActivity(), true, 5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            return;

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Shows the timeout message in a dialog that cannot be cancelled by tapping outside; its OK
	 * button only dismisses it.
	 */
	@Override
	public void onTimeOutErr(String msg) {

		Utility.log_error("PaymentGateway", "PaymentGateway RESPONSE onTimeOutErr: " + msg);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setCancelable(false);
		alertDialog.setMessage(msg);
		alertDialog.setNegativeButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alertDialog.show();
	}

	/**
	 * The interface requires this method, and the fragment takes no action when the reschedule
	 * button is pressed.
	 */
	@Override
	public void onPressRescheduleButton(int position) {

	}
}
