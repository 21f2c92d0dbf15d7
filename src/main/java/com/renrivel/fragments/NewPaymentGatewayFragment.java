/*
 * Collects a card number, expiry, CVV, billing address, state and ZIP code on one payment form and
 * posts them as JSON to a server endpoint chosen by the launch arguments: pass purchase, product
 * order, event ticket purchase, or saving a card, which may be followed by a combo purchase.
 * onCreate copies the arguments into fields, onCreateView builds the form, its two spinners and
 * its text watchers, and the pay button or the ZIP keyboard action then calls payNow or addCard.
 * Both methods validate the fields in a fixed order, stop at the first failure, and otherwise
 * start a SendXmlAsync request with this fragment as its listener. onResponse decides which
 * request answered by looking for a marker key in the reply, stores the returned ids in shared
 * preferences, and then finishes the activity or steps back. The card type chosen in the spinner
 * and the expiry text shaped by its watcher feed every later check and request.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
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
import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.interfaces.OnLocationChangedInterface;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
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
 * The fragment is its own click, spinner, request-result, reschedule and location listener, so
 * every callback reads and writes the same fields below. The host activity must be a
 * PassTicketHistoryActivity, because onCreateView and onActivityCreated cast getActivity() to that
 * class and would throw a ClassCastException under any other host.
 */
public class NewPaymentGatewayFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, XmlListener, IRescheduleButtonCallback, OnLocationChangedInterface {
    /**
     * The billing-state spinner. Its selection is copied into selectedDState by onItemSelected,
     * and makePayementForComboOffer reads its selected item text directly.
     */
    Spinner spinnerStates;
    /**
     * Bundle keys read in onCreate; callers must use the same strings. "pass_count",
     * "reserve_for_all", "SAVE_CARD" and "COMBO_ID" are read as literals instead of constants.
     */
    private static final String ARG_DISCOUNTED_BIT = "passPurchaseBit";
    /**
     * Written by newInstance and read into mParamPassID only when from_screen is present and is
     * not "2". A non-empty value sends payNow down the pass purchase path.
     */
    private static final String ARG_PARAM1 = "pass_id";
    private static final String ARG_PARAM2 = "is_skip";
    private static final String ARG_PARAM_PRODUCT_ID = "productId";
    private static final String ARG_PARAM_PRODUCT_COUNT = "productCount";
    private static final String ARG_PARAM_PRODUCT_CAT = "productCategory";
    /**
     * Chooses the branch in onCreate. The value "2" loads the event ticket keys, and any other
     * non-null value loads the pass, product and route keys. When the key is absent, onCreate
     * reads SAVE_CARD instead, and onClick later routes the pay button to addCard.
     */
    private static final String ARG_FROM_SCREEN = "from_screen";
    private static final String ARG_EVENT_ID = "eventID";
    private static final String ARG_EVENT_TICKET_COUNT = "ticket_count";
    private static final String ARG_EVENT_TICKET_COUPON_CODE = "coupon_code";
    private static final String ARG_PARAM_TIP = "tipAmount";
    private static final String ARG_PARAM_COUPON_CODE = "couponCode";
    /**
     * The three event date and time strings are not parsed. They go unchanged into the ticket
     * request as start_date_time, end_date_time and event_date.
     */
    private static final String ARG_PARAM_EVENT_START_TIME="event_start_date_time";
    private static final String ARG_PARAM_EVENT_END_DATE_TIME = "event_end_date_time";
    private static final String ARG_PARAM_EVENT_DATE = "event_date";

    /**
     * The route, boarding point and time slot ids go unchanged into the pass purchase request. The
     * boarding date is the only one of these values that is reformatted.
     */
    private static final String ARG_PARAM_ROUTE_ID = "route_id";
    private static final String ARG_PARAM_BOARDING_POINT = "boarding_id";
    private static final String ARG_PARAM_TIME_SLOT = "time_slot";
    private static final String ARG_PARAM_BOARDING_DATE = "boarding_date";

    /**
     * These fields start as empty strings, but onCreate overwrites them with Bundle.getString
     * results, which are null for absent keys. The routing checks use TextUtils.isEmpty, which
     * treats null and "" alike. Calling a String method such as equalsIgnoreCase on one of these
     * fields needs a non-null value.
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
     * Keeps the boarding date in its dd-MMMM-yyyy argument form, and onResponse saves it in that
     * form after a successful pass purchase. mBoardingDate holds the yyyy-MM-dd copy that is sent
     * as boarding_date.
     */
    private String mBoardingDateToSave = "";
    private String mBoardingDate = "";

    private String mEventStartDateTime= "";
    private String mEventEndDateTime = "";
    private String mEventDate = "";
    /**
     * Read from the literal keys "pass_count" and "reserve_for_all", and sent in the pass request
     * as passCount and reserve_for_all.
     */
    private String mPassCount = "";
    private String mPassForAll = "";


    private OnFragmentInteractionListener mListener;
    private EditText medtCardNo;
    private EditText mEdtTextCvv;
    private EditText medtTime;
    private EditText medtZipCode;
    private EditText medtAddressLineOne;
    private EditText medtAddressLineTwo;
    private Spinner mSpinner_Sel_card;
    private Button mPayNow;
    private ImageView mInfoBtn;
    private CheckBox mCardDetailsCB;

    private EditText medtCity;
    private Typeface typeFace;
    SharedPreferences mSharedPreferences;
    private Bundle mBundle = null;
    /**
     * Overwritten on each onLocationChanged callback from the LocationUtil created in onCreate.
     * The requests take their coordinates from the LATITUDE and LONGITUDE preferences.
     */
    private double mLatitude = 0, mLongitude = 0;
    /**
     * Starts as "0" and is replaced by the cardId from a successful addCreditCard reply. That
     * value is then handed to makePayementForComboOffer.
     */
    String cardID = "0";
    /**
     * Loaded only when from_screen is absent, and Bundle.getBoolean gives false when SAVE_CARD is
     * missing. When true, the button reads as save card, the save checkbox is hidden, and a
     * successful card save steps back instead of starting a combo purchase.
     */
    private boolean isSaveCard = false;
    /**
     * Created once with the fragment. Every expiry check compares against this instance's year and
     * month, so the reference date does not move while the form stays open.
     */
    private Calendar cal = Calendar.getInstance();

    private Typeface typeface_montserrat_regular;
    /**
     * The expiry text left by the watcher's last parse-failure pass. A trailing "/" here tells the
     * watcher that the user has just deleted the slash rather than typed a second digit.
     */
    private String mLastInput = "";
    /**
     * Always one of the four spinnerValues strings, set by onItemSelected. It selects the CVV
     * length, card length and prefix rules in payNow and addCard, picks the CVV filter in the card
     * number watcher, and is sent as cardType.
     */
    private String CardType = "Visa";
    /**
     * The order must match the position checks in onItemSelected: 0 is Visa, 1 is Master, 2 is
     * American Express, 3 is Discover. MyAdapter also indexes this array by position.
     */
    String[] spinnerValues = {"Visa", "Master", "American Express", "Discover"};
    /**
     * The root view cached by the first onCreateView. Later calls return it as it is, so the
     * views, adapters and listeners set up the first time stay in place and are not bound again.
     */
    View view;
    TextView selectTV;
    /**
     * Holds the chosen state name. "" means the hint row or nothing has been chosen, and both
     * validation chains stop on "".
     */
    private String selectedDState="";

    public NewPaymentGatewayFragment() {
        // Required empty public constructor
    }

    /**
     * Sets only pass_id and is_skip. Without from_screen, onCreate leaves mParamPassID empty and
     * reads SAVE_CARD as false, so a fragment built here shows the pay now label and its button
     * calls addCard.
     */
    public static NewPaymentGatewayFragment newInstance(String param1, String param2) {
        NewPaymentGatewayFragment fragment = new NewPaymentGatewayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LocationUtil receives this fragment as its OnLocationChangedInterface, so coordinates
        // come back through onLocationChanged. It is created only when Google Play services are
        // available, and the local reference is not kept.
        if (Utility.checkGooglePlayServices(getActivity())) {
            LocationUtil locationUtil = new LocationUtil(getActivity(), NewPaymentGatewayFragment.this);
        }
        // With no arguments at all, every field keeps its "" default and isSaveCard stays false.
        if (getArguments() != null) {
            try {
                mParamFromScreen = getArguments().getString(ARG_FROM_SCREEN);
                if (mParamFromScreen != null) {
                    // The case-insensitive compare makes no difference for the digit "2". Any
                    // other non-null value, including an empty string, takes the pass, product or
                    // card path.
                    if (mParamFromScreen.equalsIgnoreCase("2")) {
                        Utility.log_error("PG", "PG for Buy a ticket");
                        mParamEventID = getArguments().getString(ARG_EVENT_ID);
                        mParamEventTicketCount = getArguments().getString(ARG_EVENT_TICKET_COUNT);
                        mParamEventCouponCode = getArguments().getString(ARG_EVENT_TICKET_COUPON_CODE);
                        mEventStartDateTime = getArguments().getString(ARG_PARAM_EVENT_START_TIME);
                        mEventEndDateTime = getArguments().getString(ARG_PARAM_EVENT_END_DATE_TIME);
                        mEventDate = getArguments().getString(ARG_PARAM_EVENT_DATE);
                    } else {
                        Utility.log_error("PG", "PG for buy pass or product or may be add card: " + mParamFromScreen);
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

                        // Bundle.getString returns null for a missing key, and this guard skips
                        // the conversion in that case. For example, a dd-MMMM-yyyy value with a
                        // full month name becomes yyyy-MM-dd with a two-digit month, and
                        // mBoardingDate stays "" when no date was given.
                        if (mBoardingDateToSave != null) {
                            mBoardingDate = Utility.changeDateFormat(mBoardingDateToSave, "dd-MMMM-yyyy", "yyyy-MM-dd");
                        }

                        // The inner try logs its own failure. This read is the last step of the
                        // branch, so no other field depends on it.
                        try {
                            mParamDiscountedBit = getArguments().getString(ARG_DISCOUNTED_BIT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    // SAVE_CARD is read only when from_screen is missing. A true value switches
                    // the form into save-card mode in onCreateView and onResponse.
                    isSaveCard = getArguments().getBoolean("SAVE_CARD");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a repeat call, such as a return from the back stack, the cached view is returned at
        // once and none of the setup below runs again.
        if (view == null) {
            // Inflate the layout for this fragment
            view = inflater.inflate(R.layout.fragment_payment_gateway, container, false);
        } else {
            return view;
        }
        // Both casts need a PassTicketHistoryActivity host. The preferences taken from the
        // activity here are replaced a few lines below.
        mBundle = getArguments();
        typeFace = ((PassTicketHistoryActivity) getActivity()).getTypeface();
        mSharedPreferences = ((PassTicketHistoryActivity) getActivity()).getSharedPrefInstance();

        medtCardNo = (EditText) view.findViewById(R.id.editText_card_no);
        mEdtTextCvv = (EditText) view.findViewById(R.id.editText_cvv);
        medtTime = (EditText) view.findViewById(R.id.edtTextExpDate);
        medtZipCode = (EditText) view.findViewById(R.id.edtTextZipCode);
        mSpinner_Sel_card = (Spinner) view.findViewById(R.id.spinner_Sel_card);
        mSpinner_Sel_card.getBackground().setColorFilter(getResources().getColor(R.color.mustard), PorterDuff.Mode.SRC_ATOP);
        mPayNow = (Button) view.findViewById(R.id.button_pay_now);
        mInfoBtn = (ImageView) view.findViewById(R.id.imageView_info_img);
        mCardDetailsCB = (CheckBox) view.findViewById(R.id.chkBoxCardDetails);
        medtAddressLineOne = (EditText) view.findViewById(R.id.editText_address_line_one);
        medtAddressLineTwo = (EditText) view.findViewById(R.id.editText_address_line_two);
        medtCity = (EditText) view.findViewById(R.id.editText_city);
        spinnerStates = view.findViewById(R.id.states_spinner);

        // This replaces the activity-supplied instance. From here on, every preference read and
        // write in the fragment uses the default SharedPreferences of the activity's context.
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

        // Row 0 of usa_states_array serves as a hint. It is drawn grey, the real states from row 1
        // onward use the header colour, and isEnabled blocks row 0 in the drop-down.
        ArrayAdapter<String> state_spinner = new ArrayAdapter<String>(getActivity(), R.layout.state_spinner_item, R.id.text1, getResources().getStringArray(R.array.usa_states_array)) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(typeFace);
                // The colour rule appears in both getView and getDropDownView, so the hint looks
                // the same in the closed spinner and in the open list.
                if (position == 0) {
                    tv.setTextColor(getResources().getColor(R.color.medium_gray));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.header_bg_color_light));
                }
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(typeFace);
                if (position == 0) {
                    tv.setTextColor(getResources().getColor(R.color.medium_gray));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.header_bg_color_light));
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                // Returning false keeps the hint row from being picked in the drop-down. If the
                // spinner still reports position 0, onItemSelected turns it into an empty state.
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }
        };
        state_spinner.setDropDownViewResource(R.layout.state_spinner_item);
        spinnerStates.setPrompt("Select your State");
        spinnerStates.setAdapter(state_spinner);

        // The checks run in order. Save-card mode comes first. When no pass, product or event id
        // is present, the form saves a card, and IME_ACTION_DONE on the ZIP field submits it. The
        // purchase paths use IME_ACTION_NEXT, which the editor listener turns into a focus move to
        // the save checkbox.
        if (isSaveCard) {
            mPayNow.setText(getString(R.string.save_card));
            mCardDetailsCB.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(mParamPassID) && TextUtils.isEmpty(mParamProductID) && TextUtils.isEmpty(mParamEventID)) {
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
        mPayNow.setOnClickListener(this);
        mInfoBtn.setOnClickListener(this);
        // Both spinners share this fragment as their listener, and onItemSelected tells them apart
        // by the parent view id.
        mSpinner_Sel_card.setOnItemSelectedListener(this);
        spinnerStates.setOnItemSelectedListener(this);
        // MyAdapter draws each card type row from spinnerValues in the custom payment layout.
        MyAdapter myAdapter = new MyAdapter(getActivity(), R.layout.custom_spinner_payment, spinnerValues);
        mSpinner_Sel_card.setAdapter(myAdapter);
        // Shapes the expiry field into MM/yy while the user types. Text that SimpleDateFormat
        // cannot parse goes to the catch block, which fills in a leading zero or the slash. Text
        // that parses is compared with the current month and year. Each setText inside this
        // callback runs the watcher again, so every branch must leave text that causes no further
        // change.
        medtTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable updatedText) {
                String userInput = updatedText.toString();
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yy", Locale.US);
                Calendar expiry = Calendar.getInstance();

                try {
                    // A ParseException comes from partial input with no year yet, such as "1",
                    // "12" or "12/". Those cases go to the formatting steps in the catch block.
                    expiry.setTime(dateFormat.parse(userInput));
                } catch (java.text.ParseException e) {
                    // Two digits with no slash just removed. "12" becomes "12/", which fails to
                    // parse on the nested call and is left alone. "13" is over twelve, so the
                    // field is cleared.
                    if (updatedText.length() == 2 && !mLastInput.endsWith("/")) {
                        Integer month = Integer.parseInt(userInput);
                        if (month <= 12) {
                            medtTime.setText(medtTime.getText().toString() + "/");
                            medtTime.setSelection(medtTime.getText().toString().length());
                        } else {
                            medtTime.setText("");
                            medtTime.setSelection(medtTime.getText().toString().length());
                        }
                    } else if (updatedText.length() == 2 && mLastInput.endsWith("/")) {
                        Integer month = Integer.parseInt(userInput);
                        if (month <= 12) {
                            medtTime.setText(medtTime.getText().toString().substring(0, 1));
                            medtTime.setSelection(medtTime.getText().toString().length());
                        } else {
                            medtTime.setText("");
                            medtTime.setSelection(medtTime.getText().toString().length());
                            Toast.makeText(getActivity(), getString(R.string.enter_valid_month), Toast.LENGTH_LONG).show();
                        }
                    } else if (updatedText.length() == 1) {
                        Integer month = Integer.parseInt(userInput);
                        if (month > 1) {
                            medtTime.setText("0" + medtTime.getText().toString() + "/");
                            medtTime.setSelection(medtTime.getText().toString().length());
                        }
                    } else if (updatedText.length() == 5) {
                        int year = cal.get(Calendar.YEAR);
                        Integer year_at_cursor = Integer.parseInt(updatedText.toString().substring(2, 4));
                        if (year_at_cursor < year) {
                            medtTime.setText(medtTime.getText().toString().substring(0, 2));
                            medtTime.setSelection(medtTime.getText().toString().length());
                        }
                    }
                    // The text left by this pass is stored so that the next pass can tell a
                    // deleted slash from a typed digit.
                    mLastInput = medtTime.getText().toString();
                    return;
                }
                // Once text parses, the date checks run only on the full five-character MM/yy.
                // year_now is the two-digit current year and month_now runs from 1 to 12.
                if (updatedText.length() == 5) {
                    int year_now = cal.get(Calendar.YEAR) - 2000;
                    int month_now = cal.get(Calendar.MONTH) + 1;
                    Utility.log_error("CARD EXP DATE", " Card expiry year now: " + year_now + " month: " + month_now);
                    String year_at_cursor_str = updatedText.toString().substring(3, 5);
                    if (userInput.length() == 5) {
                        // An expiry year before the current two-digit year is cut back to "MM/",
                        // so the user must retype the year.
                        if (Integer.parseInt(updatedText.toString().substring(3, 5)) < year_now) {
                            Utility.log_error("CARD EXP DATE", " Card expiry year comparison: " + Integer.parseInt(updatedText.toString().substring(3, 5)));
                            medtTime.setText(medtTime.getText().toString().substring(0, 3));
                            medtTime.setSelection(medtTime.getText().toString().length());
                        } else if (Integer.parseInt(updatedText.toString().substring(0, 2)) < month_now) {
                            Utility.log_error("CARD EXP DATE", " Card expiry month comparison: " + Integer.parseInt(updatedText.toString().substring(0, 2)));
                            if (Integer.parseInt(updatedText.toString().substring(3, 5)) > year_now) {
                                Utility.log_error("CARD EXP DATE", " Card expiry month < but year > no conditions");
                            } else {
                                // A two-digit current month is put in front of the "/yy" suffix.
                                // For example, when the current month is 11, "03/yy" becomes
                                // "11/yy".
                                if ((month_now > 9)) {
                                    Utility.log_error("CARD EXP DATE", " month > 9 set text: " + month_now + medtTime.getText().toString().substring(2, 5));
                                    medtTime.setText((month_now) + (medtTime.getText().toString().substring(2, 5)));
                                    medtTime.setSelection(medtTime.getText().toString().length());
                                } else {
                                    Utility.log_error("CARD EXP DATE", " month < 9");
                                    if (Integer.parseInt(updatedText.toString().substring(3, 5)) <= year_now) {
                                        Utility.log_error("CARD EXP DATE", " Card expiry  month < 9 year is > than now: " + Integer.parseInt(updatedText.toString().substring(3, 5)));
                                        Utility.log_error("CARD EXP DATE", " Card expiry  month < 9 year is > than now: set text: " + month_now + medtTime.getText().toString().substring(2, 5));
                                        // A one-digit current month is zero-padded. For example,
                                        // when the current month is 4, "02/yy" becomes "04/yy".
                                        // The replaced text parses and no longer matches these
                                        // conditions, so the nested watcher call leaves it
                                        // unchanged.
                                        medtTime.setText("0" + (month_now) + (medtTime.getText().toString().substring(2, 5)));
                                        medtTime.setSelection(medtTime.getText().toString().length());
                                    } else {
                                        Utility.log_error("CARD EXP DATE", " Card expiry month < 9 year is < than now: " + Integer.parseInt(updatedText.toString().substring(3, 5)));
                                    }
                                }

                            }
                        } else {
                            Utility.log_error("CARD EXP DATE", " Card expiry no conditios applied");

                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Sets the CVV field's maximum length from the chosen card type and the card number's
        // prefix: three digits for a Visa starting with 4, a Master starting with 5 or a Discover
        // starting with 6, and four digits for an American Express starting with 34 or 37. A
        // non-matching prefix leaves the previous filter as it was. The filter is recomputed only
        // when the card number text changes, not when the card type spinner changes.
        medtCardNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable updatedText) {
                switch (CardType) {
                    case "Visa": {
                        if (updatedText.length() >= 1) {
                            if (updatedText.toString().substring(0, 1).equals("4"))
                                mEdtTextCvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                        }
                        break;
                    }
                    case "Master": {
                        if (updatedText.length() >= 1) {
                            if (updatedText.toString().substring(0, 1).equals("5"))
                                mEdtTextCvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                        }
                        break;
                    }
                    case "Discover": {
                        if (updatedText.length() >= 1) {
                            if (updatedText.toString().substring(0, 1).equals("6"))
                                mEdtTextCvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                        }
                        break;
                    }
                    case "American Express": {
                        // American Express needs two characters before its prefix can be checked,
                        // so a single typed "3" leaves the filter unchanged.
                        if (updatedText.length() >= 2) {
                            if (updatedText.toString().substring(0, 2).equals("34") || updatedText.toString().substring(0, 2).equals("37"))
                                mEdtTextCvv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                        }
                        break;
                    }
                }

            }
        });

        medtZipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Text starting with a space is cleared. The nested change then sees "", which does
            // not start with a space, so it stops there.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().startsWith(" ")) {
                    medtZipCode.setText("");
                }
            }
        });

        // IME_ACTION_DONE submits from the keyboard: addCard when both the pass id and the product
        // id are empty, otherwise payNow. IME_ACTION_NEXT sends focus to the save-card checkbox,
        // which is made focusable first so that requestFocus can take it. Returning false leaves
        // the action unconsumed, so the system's default handling also runs.
        medtZipCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mParamPassID.equalsIgnoreCase("") && mParamProductID.equalsIgnoreCase("")) {
                        addCard();
                    } else {
                        payNow();
                    }
                } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mCardDetailsCB.setFocusable(true);
                    mCardDetailsCB.setFocusableInTouchMode(true);
                    mCardDetailsCB.requestFocus();
                }
                return false;
            }
        });
        return view;
    }

    /**
     * After the host activity exists, this sets the payment title on it and hides its tabs.
     * setHasOptionsMenu registers the fragment for options-menu callbacks.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        ((PassTicketHistoryActivity) getActivity()).setTitleText(getString(R.string.payment));
        ((PassTicketHistoryActivity) getActivity()).showHideTabs(false);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner id picks the field to update. The log line reads the item text at the given
        // position from the parent.
        Utility.log_error("Add card", "spinner clicked item: " + parent.getItemAtPosition(position).toString());
        switch (parent.getId()) {
            case R.id.spinner_Sel_card:
                // The positions follow the order of spinnerValues. A position outside 0 to 3
                // leaves CardType unchanged.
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
                // The first item is the hint, not a state
                if(position==0)
                    selectedDState = "";
                else
                    selectedDState = parent.getItemAtPosition(position).toString();

                Utility.log_error("Add card", "Selected State: "+selectedDState );
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Called back by LocationUtil. It replaces the stored coordinates each time, with no
     * filtering.
     */
    @Override
    public void onLocationChanged(double mLatitude, double mLongitude) {
        this.mLatitude = mLatitude;
        this.mLongitude = mLongitude;
    }

    /**
     * Draws each card type row, in both the closed spinner and its drop-down, from the custom
     * payment layout.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Inflates a new row on every call instead of reusing convertView. The text comes from
         * spinnerValues by position, which is the same array the adapter was built with.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.custom_spinner_payment, parent, false);
            TextView main_text = mySpinner.findViewById(R.id.editText_card_type_spinner);
            main_text.setText(spinnerValues[position]);
            main_text.setTypeface(typeface_montserrat_regular);
            return mySpinner;
        }
    }

    /**
     * Validates the form in a fixed order and acts on the first failure: it sets an error or shows
     * a toast, moves focus where a field applies, and re-enables the button so the user can retry.
     * Card number, expiry, CVV, address line one, city, state and ZIP come first, then the CVV and
     * card length rules and the card prefix rules for the chosen type. If everything passes, the
     * request is chosen by which id is set, with pass first, then product, then event. With none
     * of them set, nothing is sent.
     */
    public void payNow() {
        String ip_Address = "";
        // If the IP lookup throws, the error is logged and ip_address is sent as "".
        try {
            ip_Address = NetworkDetectForIP.NetworkDetect(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (medtCardNo.getText().toString().trim().equals("")) {
            medtCardNo.setError(getString(R.string.please_enter_card_number));
            medtCardNo.requestFocus();
            mPayNow.setClickable(true);
        } else if (medtTime.getText().toString().equals("")) {
            medtTime.setError(getString(R.string.please_enter_expiration_date));
            medtTime.requestFocus();
            mPayNow.setClickable(true);
        } else if (medtTime.getText().toString().trim().split("/").length < 2) {
            medtTime.setError(getString(R.string.please_enter_expiration_date));
            medtTime.requestFocus();
            mPayNow.setClickable(true);
        } else if (mEdtTextCvv.getText().toString().equals("")) {
            mEdtTextCvv.setError(getString(R.string.please_enter_cvv_number));
            mEdtTextCvv.requestFocus();
            mPayNow.setClickable(true);
        }else if (medtAddressLineOne.getText().toString().equals("")) {
            medtAddressLineOne.setError(getString(R.string.please_enter_address));
            medtAddressLineOne.requestFocus();
            mPayNow.setClickable(true);
        } else if (medtCity.getText().toString().equals("")) {
            medtCity.setError(getString(R.string.please_enter_city));
            medtCity.requestFocus();
            mPayNow.setClickable(true);
        } else if (selectedDState.equals("")) {
            Utility.toast_short_center(getActivity(), getString(R.string.please_select_State));
            mPayNow.setClickable(true);
        }else if (medtZipCode.getText().toString().equals("")) {
            medtZipCode.setError(getString(R.string.please_enter_zip_code));
            medtZipCode.requestFocus();
            mPayNow.setClickable(true);
        } else if (medtZipCode.getText().length() < 4) {
            medtZipCode.setError(getString(R.string.please_enter_valid_zip_code));
            medtZipCode.requestFocus();
            mPayNow.setClickable(true);
        } else if (((CardType.equals("Visa")) || (CardType.equals("Master")) || (CardType.equals("Discover"))) && (mEdtTextCvv.getText().length() < 3 || mEdtTextCvv.getText().length() > 3)) {
            mEdtTextCvv.setError(getString(R.string.please_enter_valid_cvv_number));
            mEdtTextCvv.requestFocus();
            mPayNow.setClickable(true);
        } else if (CardType.equals("American Express") && (mEdtTextCvv.getText().length() < 4)) {
            mEdtTextCvv.setError(getString(R.string.please_enter_valid_cvv_number));
            mEdtTextCvv.requestFocus();
            mPayNow.setClickable(true);
        } else if (((CardType.equals("Visa")) || (CardType.equals("Master")) || (CardType.equals("Discover"))) && (medtCardNo.getText().length() < 16)) {
            medtCardNo.setError(getString(R.string.please_enter_valid_sixteen_digit_card_number));
            medtCardNo.requestFocus();
            mPayNow.setClickable(true);
        } else if (CardType.equals("American Express") && (medtCardNo.getText().length() < 15)) {
            medtCardNo.setError(getString(R.string.please_enter_fifteen_digit_card_number));
            medtCardNo.requestFocus();
            mPayNow.setClickable(true);
        } else if (CardType.equals("Visa") && !medtCardNo.getText().toString().trim().equals("") && !medtCardNo.getText().toString().substring(0, 1).equals("4")) {
            medtCardNo.getText().clear();
            medtCardNo.setError(getString(R.string.enter_valid_card_number));
            medtCardNo.requestFocus();
            mPayNow.setClickable(true);
        } else if (CardType.equals("Master") && !medtCardNo.getText().toString().trim().equals("") && !medtCardNo.getText().toString().substring(0, 1).equals("5")) {
            medtCardNo.getText().clear();
            medtCardNo.setError(getString(R.string.enter_valid_card_number));
            medtCardNo.requestFocus();
            mPayNow.setClickable(true);
        } else if (CardType.equals("Discover") && !medtCardNo.getText().toString().trim().equals("") && !medtCardNo.getText().toString().substring(0, 1).equals("6")) {
            medtCardNo.getText().clear();
            medtCardNo.setError(getString(R.string.enter_valid_card_number));
            medtCardNo.requestFocus();
            mPayNow.setClickable(true);
        } else if (CardType.equals("American Express") && !medtCardNo.getText().toString().trim().equals("") && (!medtCardNo.getText().toString().substring(0, 2).equals("34") && !medtCardNo.getText().toString().substring(0, 2).equals("37"))) {
            medtCardNo.getText().clear();
            medtCardNo.setError(getString(R.string.enter_valid_card_number));
            medtCardNo.requestFocus();
            mPayNow.setClickable(true);
        } else if (!TextUtils.isEmpty(mParamPassID)) {
            JSONObject jsonObject = new JSONObject();
            try {
                String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
                Utility.log_error("Payment Gateway", "PASS diSCOUNTED TYPE: " + mParamDiscountedBit);
                if (!TextUtils.isEmpty(mParamPassID)) {
                    Utility.log_error("Payment Gateway", "PASS ID : " + mParamPassID);
                    String cardDate = medtTime.getText().toString().trim();
                    // For expiry text in MM/yy form, the part before the slash is sent as the
                    // month and the part after it as the year, both as strings.
                    String expMonth = cardDate.split("/")[0];
                    String expYear = cardDate.split("/")[1];
                    String addressLineTwo = medtAddressLineTwo.getText().toString().trim();
                    // trim() never returns null, so this keeps addressLine2 as "" when the field
                    // is blank.
                    if (TextUtils.isEmpty(addressLineTwo)) {
                        addressLineTwo = "";
                    }
                    jsonObject.put("userId", userId);
                    jsonObject.put("passId", mParamPassID);
                    jsonObject.put("cardNumber", medtCardNo.getText().toString().trim());
                    jsonObject.put("expYear", expYear);
                    jsonObject.put("expMonth", expMonth);
                    jsonObject.put("cvv", mEdtTextCvv.getText().toString().trim());
                    jsonObject.put("zipCode", medtZipCode.getText().toString().trim());
                    jsonObject.put("couponCode", mParamCouponCode);
                    jsonObject.put("addressLine1", medtAddressLineOne.getText().toString().trim());
                    jsonObject.put("addressLine2", addressLineTwo);
                    jsonObject.put("userCity", medtCity.getText().toString().trim());
                    jsonObject.put("userState", selectedDState);
                    jsonObject.put("ip_address", ip_Address);
                    jsonObject.put("route_id", mRouteID);
                    jsonObject.put("boarding_id", mBoardingID);
                    jsonObject.put("time_slot", mTimeSlot);
                    jsonObject.put("boarding_date", mBoardingDate);
                    jsonObject.put("passCount", mPassCount);
                    jsonObject.put("reserve_for_all", mPassForAll);
                    // The coordinates sent here come from the LATITUDE and LONGITUDE preference
                    // keys as strings.
                    String latitude = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.LATITUDE);
                    String longitude = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.LONGITUDE);

                    jsonObject.put("latitude", latitude);
                    jsonObject.put("longitude", longitude);
                    jsonObject.put("latitude", latitude);
                    jsonObject.put("longitude", longitude);
                    // Either the checked or the selected state of the checkbox counts as a request
                    // to keep the card. passType becomes "2" to save the card and "1" otherwise.
                    // cardId is "0" in both cases.
                    if (mCardDetailsCB.isSelected() || mCardDetailsCB.isChecked()) {
                        Utility.log_error("Credit Card", "CREDIT CARD SAVE");
                        jsonObject.put("cardId", "0");
                        jsonObject.put("passType", "2");
                    } else {
                        Utility.log_error("Credit Card", "CREDIT CARD DONT SAVE");
                        jsonObject.put("cardId", "0");
                        jsonObject.put("passType", "1");
                    }
                    jsonObject.put("cardType", CardType);
                    jsonObject.put("passPurchaseBit", mParamDiscountedBit);
                    // The connectivity check comes after the JSON is built. When offline, nothing
                    // is sent, a toast is shown and the button is re-enabled.
                    if (!Utility.isConnectingToInternet(getActivity())) {
                        Utility.toast_short(getActivity(), getString(R.string.no_internet));
                        mPayNow.setClickable(true);
                    } else {
                        Utility.log_error("Payment Gateway", "PASS Purchase json request sent");
                        // SendXmlAsync posts the JSON to the purchasePass endpoint with this
                        // fragment as its XmlListener. The reply arrives in onResponse and
                        // timeouts arrive in onTimeOutErr. This call uses execute(), while addCard
                        // and the combo request use the thread pool executor.
                        SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/purchasePass", jsonObject.toString(), NewPaymentGatewayFragment.this, getActivity(), true, 0);
                        sendXmlAsync.execute();
                    }
                } else {
                    Utility.toast_long(getActivity(), getString(R.string.select_valid_pass));
                    mPayNow.setClickable(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mPayNow.setClickable(true);
            }
        } else if (!TextUtils.isEmpty(mParamProductID)) {
            JSONObject jsonObject = new JSONObject();
            try {
                String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
                Utility.log_error("Payment Gateway", "USER ID FROM PREF: " + userId + " promoSTR " + mParamCouponCode);
                Utility.log_error("Payment Gateway", "Product ID : " + mParamProductID + " mParamProductCOUNT " + mParamProductCOUNT + " mParamProductCAT " + mParamProductCAT);
                String cardDate = medtTime.getText().toString().trim();
                String expMonth = cardDate.split("/")[0];
                String expYear = cardDate.split("/")[1];
                String addressLineTwo = medtAddressLineTwo.getText().toString().trim();
                if (TextUtils.isEmpty(addressLineTwo)) {
                    addressLineTwo = "";
                }
                jsonObject.put("userId", userId);
                jsonObject.put("productId", mParamProductID);
                jsonObject.put("couponCode", mParamCouponCode);
                jsonObject.put("productCount", mParamProductCOUNT);
                jsonObject.put("productType", mParamProductCAT);
                jsonObject.put("tip", mParamTip);
                jsonObject.put("cardNumber", medtCardNo.getText().toString().trim());
                jsonObject.put("expYear", expYear);
                jsonObject.put("expMonth", expMonth);
                jsonObject.put("cvv", mEdtTextCvv.getText().toString().trim());
                jsonObject.put("zipCode", medtZipCode.getText().toString().trim());
                jsonObject.put("couponCode", mParamCouponCode);

                jsonObject.put("addressLine1", medtAddressLineOne.getText().toString().trim());
                jsonObject.put("addressLine2", addressLineTwo);
                jsonObject.put("userCity", medtCity.getText().toString().trim());
                jsonObject.put("userState", selectedDState);
                jsonObject.put("ip_address", ip_Address);
                if (mCardDetailsCB.isSelected() || mCardDetailsCB.isChecked()) {
                    Utility.log_error("Credit Card", "CREDIT CARD SAVE");
                    jsonObject.put("cardId", "");
                    jsonObject.put("purchaseType", "2");
                } else {
                    Utility.log_error("Credit Card", "CREDIT CARD DONT SAVE");
                    jsonObject.put("cardId", "");
                    jsonObject.put("purchaseType", "1");
                }
                jsonObject.put("cardType", CardType);
                if (!Utility.isConnectingToInternet(getActivity())) {
                    Utility.toast_short(getActivity(), getString(R.string.no_internet));
                    mPayNow.setClickable(true);
                } else {
                    Utility.log_error("Payment Gateway", "Buy product json request sent");
                    // A product reply carries none of the purchasePass, addCreditCard or
                    // purchaseTicket keys, so onResponse handles it in its final "response"
                    // branch.
                    SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/createorderV2", jsonObject.toString(), NewPaymentGatewayFragment.this, getActivity(), true, 0);
                    sendXmlAsync.execute();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                mPayNow.setClickable(true);
            }

        } else if (!TextUtils.isEmpty(mParamEventID)) {
            JSONObject jsonObject = new JSONObject();
            try {
                String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
                if (!TextUtils.isEmpty(mParamEventID)) {
                    Utility.log_error("Payment Gateway", "Event ID : " + mParamEventID);
                    String cardDate = medtTime.getText().toString().trim();
                    String expMonth = cardDate.split("/")[0];
                    String expYear = cardDate.split("/")[1];
                    String addressLineTwo = medtAddressLineTwo.getText().toString().trim();
                    if (TextUtils.isEmpty(addressLineTwo)) {
                        addressLineTwo = "";
                    }

                    jsonObject.put("userId", userId);
                    jsonObject.put("eventId", mParamEventID);
                    jsonObject.put("couponcode", mParamEventCouponCode);
                    jsonObject.put("cardNumber", medtCardNo.getText().toString().trim());
                    jsonObject.put("expyear", expYear);
                    jsonObject.put("expmonth", expMonth);
                    jsonObject.put("cvv", mEdtTextCvv.getText().toString().trim());
                    jsonObject.put("zipcode", medtZipCode.getText().toString().trim());
                    jsonObject.put("count", mParamEventTicketCount);
                    jsonObject.put("cardType", CardType);
                    jsonObject.put("addressLine1", medtAddressLineOne.getText().toString().trim());
                    jsonObject.put("addressLine2", addressLineTwo);
                    jsonObject.put("userCity", medtCity.getText().toString().trim());
                    jsonObject.put("userState", selectedDState);
                    jsonObject.put("ip_address", ip_Address);
                    jsonObject.put("start_date_time", mEventStartDateTime);
                    jsonObject.put("end_date_time", mEventEndDateTime);
                    jsonObject.put("event_date", mEventDate);

                    if (mCardDetailsCB.isSelected() || mCardDetailsCB.isChecked()) {
                        Utility.log_error("Credit Card", "CREDIT CARD SAVE");
                        jsonObject.put("cardId", "");
                        jsonObject.put("payvia", "1");
                    } else {
                        Utility.log_error("Credit Card", "CREDIT CARD DONT SAVE");
                        jsonObject.put("cardId", "");
                        jsonObject.put("payvia", "3");
                    }
                    if (!Utility.isConnectingToInternet(getActivity())) {
                        Utility.toast_short(getActivity(), getString(R.string.no_internet));
                        mPayNow.setClickable(true);
                    } else {
                        Utility.log_error("Payment Gateway", "Buy Ticket json request sent");
                        // A ticket reply is recognised in onResponse by its purchaseTicket key.
                        SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL + "ticketServicescontroller/purchaseTicket", jsonObject.toString(), NewPaymentGatewayFragment.this, getActivity(), true, 0);
                        sendXmlAsync.execute();
                    }
                } else {
                    Utility.toast_long(getActivity(), getString(R.string.select_valid_event));
                    mPayNow.setClickable(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mPayNow.setClickable(true);
            }
        }
    }

    /**
     * The pay button uses the from_screen argument: empty or absent calls addCard, and any value
     * calls payNow. This differs from the ZIP keyboard action, which uses the pass and product
     * ids.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_pay_now) {
            if (TextUtils.isEmpty(mParamFromScreen)) {
                addCard();
            } else {
                payNow();
            }
        }
    }

    /**
     * Runs the same validation chain as payNow, then posts the card to the addCreditCard endpoint
     * with cardYear and cardMonth keys. The task runs on AsyncTask.THREAD_POOL_EXECUTOR, so it
     * does not wait behind other AsyncTasks on the default serial executor. A successful reply may
     * lead to makePayementForComboOffer, which reads the same form fields again.
     */
    private void addCard() {
        String ip_Address = "";
        try {
            ip_Address = NetworkDetectForIP.NetworkDetect(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (medtCardNo.getText().toString().trim().equals("")) {
            medtCardNo.setError(getString(R.string.please_enter_card_number));
            medtCardNo.requestFocus();
            mPayNow.setClickable(true);
        } else if (medtTime.getText().toString().equals("")) {
            medtTime.setError(getString(R.string.please_enter_expiration_date));
            medtTime.requestFocus();
            mPayNow.setClickable(true);
        } else if (medtTime.getText().toString().trim().split("/").length < 2) {
            medtTime.setError(getString(R.string.please_enter_expiration_date));
            medtTime.requestFocus();
            mPayNow.setClickable(true);
        } else if (mEdtTextCvv.getText().toString().equals("")) {
            mEdtTextCvv.setError(getString(R.string.please_enter_cvv_number));
            mEdtTextCvv.requestFocus();
            mPayNow.setClickable(true);
        } else if (medtAddressLineOne.getText().toString().equals("")) {
            medtAddressLineOne.setError(getString(R.string.please_enter_address));
            medtAddressLineOne.requestFocus();
            mPayNow.setClickable(true);
        } else if (medtCity.getText().toString().equals("")) {
            medtCity.setError(getString(R.string.please_enter_city));
            medtCity.requestFocus();
            mPayNow.setClickable(true);
        }else if (selectedDState.equals("")) {
            Utility.toast_short_center(getActivity(), getString(R.string.please_select_State));
            mPayNow.setClickable(true);
        } else if (medtZipCode.getText().toString().equals("")) {
            medtZipCode.setError(getString(R.string.please_enter_zip_code));
            medtZipCode.requestFocus();
            mPayNow.setClickable(true);
        } else if (medtZipCode.getText().length() < 4) {
            medtZipCode.setError(getString(R.string.please_enter_valid_zip_code));
            medtZipCode.requestFocus();
            mPayNow.setClickable(true);
        } else if (((CardType.equals("Visa")) || (CardType.equals("Master")) || (CardType.equals("Discover"))) && (mEdtTextCvv.getText().length() < 3 || mEdtTextCvv.getText().length() > 3)) {
            mEdtTextCvv.setError(getString(R.string.please_enter_valid_cvv_number));
            mEdtTextCvv.requestFocus();
            mPayNow.setClickable(true);
        } else if (CardType.equals("American Express") && (mEdtTextCvv.getText().length() < 4)) {
            mEdtTextCvv.setError(getString(R.string.please_enter_valid_cvv_number));
            mEdtTextCvv.requestFocus();
            mPayNow.setClickable(true);
        } else if (((CardType.equals("Visa")) || (CardType.equals("Master")) || (CardType.equals("Discover"))) && (medtCardNo.getText().length() < 16)) {
            medtCardNo.setError(getString(R.string.please_enter_valid_sixteen_digit_card_number));
            medtCardNo.requestFocus();
        } else if (CardType.equals("American Express") && (medtCardNo.getText().length() < 15)) {
            medtCardNo.setError(getString(R.string.please_enter_fifteen_digit_card_number));
            medtCardNo.requestFocus();
            mPayNow.setClickable(true);
        } else if (CardType.equals("Visa") && !medtCardNo.getText().toString().trim().equals("") && !medtCardNo.getText().toString().substring(0, 1).equals("4")) {
            medtCardNo.getText().clear();
            medtCardNo.setError(getString(R.string.enter_valid_card_number));
            medtCardNo.requestFocus();
            mPayNow.setClickable(true);
        } else if (CardType.equals("Master") && !medtCardNo.getText().toString().trim().equals("") && !medtCardNo.getText().toString().substring(0, 1).equals("5")) {
            medtCardNo.getText().clear();
            medtCardNo.setError(getString(R.string.enter_valid_card_number));
            medtCardNo.requestFocus();
            mPayNow.setClickable(true);
        } else if (CardType.equals("Discover") && !medtCardNo.getText().toString().trim().equals("") && !medtCardNo.getText().toString().substring(0, 1).equals("6")) {
            medtCardNo.getText().clear();
            medtCardNo.setError(getString(R.string.enter_valid_card_number));
            medtCardNo.requestFocus();
            mPayNow.setClickable(true);
        } else if (CardType.equals("American Express") && (!medtCardNo.getText().toString().substring(0, 2).equals("34") && !medtCardNo.getText().toString().substring(0, 2).equals("37"))) {
            medtCardNo.getText().clear();
            medtCardNo.setError(getString(R.string.enter_valid_card_number));
            medtCardNo.requestFocus();
            mPayNow.setClickable(true);
        } else {
            // Every check has passed at this point, so the expiry text contains a slash with a
            // part on each side.
            JSONObject jsonObject = new JSONObject();
            String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
            Utility.log_error("Payment Gateway", "USER ID FROM PREF: " + userId);
            String cardDate = medtTime.getText().toString().trim();
            String expMonth = cardDate.split("/")[0];
            String expYear = cardDate.split("/")[1];
            String addressLineTwo = medtAddressLineTwo.getText().toString().trim();
            if (TextUtils.isEmpty(addressLineTwo)) {
                addressLineTwo = "";
            }
            try {
                jsonObject.put("userId", userId);
                jsonObject.put("cardNumber", medtCardNo.getText().toString().trim());
                jsonObject.put("cardYear", expYear);
                jsonObject.put("cardMonth", expMonth);
                jsonObject.put("cvv", mEdtTextCvv.getText().toString().trim());
                jsonObject.put("zipcode", medtZipCode.getText().toString().trim());
                jsonObject.put("cardType", CardType);
                jsonObject.put("addressLine1", medtAddressLineOne.getText().toString().trim());
                jsonObject.put("addressLine2", addressLineTwo);
                jsonObject.put("userCity", medtCity.getText().toString().trim());
                jsonObject.put("userState", selectedDState);
                jsonObject.put("ip_address", ip_Address);
                if (!Utility.isConnectingToInternet(getActivity())) {
                    Utility.toast_short(getActivity(), getString(R.string.no_internet));
                    mPayNow.setClickable(true);
                } else {
                    SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/addCreditCard", jsonObject.toString(), NewPaymentGatewayFragment.this, getActivity(), true, 0);
                    // JSON errors are caught below. A failure while building the object re-enables
                    // the button and sends nothing.
                    sendXmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mPayNow.setClickable(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Re-enables the button before parsing, whatever the result. Every reply must have a message
     * key, or the JSONException handler shows a generic toast. The branch is chosen by the first
     * marker key found, in this order: purchasePass, addCreditCard, purchaseTicket, then a plain
     * response key for product orders. A success flag equal to "1", compared case-insensitively,
     * counts as success.
     */
    @Override
    public void onResponse(String strResponse, int urlType) {
        Utility.log_error("response Pass ", "RESPONSE FOR Pass Purchase: " + strResponse);
        mPayNow.setClickable(true);
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            String message = jsonObject.getString("message");
            if (jsonObject.has("purchasePass")) {
                if (jsonObject.getString("purchasePass").equalsIgnoreCase("1")) {
                    // On pass success, the boarding date in its original argument format, the new
                    // pass id and a purchased flag are saved. The card id is optional: a reply
                    // without cardId only logs, and the activity still finishes.
                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.RESERVATION_RESCHEDULED_DATE, mBoardingDateToSave);
                    String passId = jsonObject.getString("passId");
                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, passId);
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, true);
                    try {
                        String card_id = jsonObject.getString("cardId");
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, card_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Utility.toast_short(getActivity(), message);
                    navigateToHomeScreen();
                } else {
                    Utility.toast_short(getActivity(), message);
                }
            } else if (jsonObject.has("addCreditCard")) {
                if (jsonObject.getString("addCreditCard").equalsIgnoreCase("1")) {
                    try {
                        String card_id = jsonObject.getString("cardId");
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, card_id);
                        cardID = card_id;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After a saved card, an arguments bundle outside save-card mode with a
                    // COMBO_ID goes on to the combo purchase using the returned cardID. With no
                    // arguments, or in save-card mode, the fragment steps back and shows the
                    // message. An arguments bundle with no COMBO_ID leaves the form open.
                    Bundle bundle = getArguments();
                    if (bundle != null && !isSaveCard) {
                        if (bundle.getString("COMBO_ID") != null) {
                            // makePayementForComboOffer declares JSONException, and the outer
                            // catch here handles it with the generic toast.
                            makePayementForComboOffer(cardID);
                        }
                    } else {
                        getActivity().onBackPressed();
                        Utility.toast_short(getActivity(), message);
                    }
                } else {
                    Utility.toast_short(getActivity(), message);
                }
            } else if (jsonObject.has("purchaseTicket")) {
                // On ticket success, the message is shown and any returned card id is saved before
                // the activity finishes.
                if (jsonObject.getString("purchaseTicket").equalsIgnoreCase("1")) {
                    Utility.toast_short(getActivity(), message);
                    try {
                        String card_id = jsonObject.getString("cardId");
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, card_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    navigateToHomeScreen();
                } else {
                    Utility.toast_short(getActivity(), message);
                }
            } else {
                // The product order branch. Success and failure both pop the back stack.
                // popBackStack(name, 0) removes the entries above the named one, first up to
                // "shop_detail", then up to "shop", and onBackPressed steps back once more. A
                // reply with no response key throws, and the generic toast is shown.
                if (jsonObject.getString("response").equalsIgnoreCase("1")) {
                    Utility.toast_short(getActivity(), message);
                    try {
                        String card_id = jsonObject.getString("cardId");
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, card_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Fragment shopFragment = new RenrivelShopFragment();
                    getActivity().getSupportFragmentManager().popBackStack("shop_detail", 0);
                    getActivity().getSupportFragmentManager().popBackStack("shop", 0);
                    getActivity().onBackPressed();
                } else {
                    Utility.toast_long(getActivity(), message);
                    Fragment shopFragment = new RenrivelShopFragment();
                    getActivity().getSupportFragmentManager().popBackStack("shop_detail", 0);
                    getActivity().getSupportFragmentManager().popBackStack("shop", 0);
                    getActivity().onBackPressed();

                }
            }
        } catch (JSONException e) {
            Utility.toast_short(getActivity(), "Something is wrong. Please try again.");
            e.printStackTrace();
        }
    }

    /**
     * Finishes the host activity, which closes this fragment and every other fragment in that
     * activity together.
     */
    private void navigateToHomeScreen() {
        getActivity().finish();
    }

    /**
     * Shows the timeout message in a dialog that only its OK button can close. The button's
     * handler does nothing beyond the default dismiss.
     */
    @Override
    public void onTimeOutErr(String timeOutMsg) {
        Utility.log_error("PaymentGateway", "PaymentGateway RESPONSE onTimeOutErr: " + timeOutMsg);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(timeOutMsg);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alertDialog = builder.show();
    }

    /**
     * Posts a combo purchase using the form data that addCard has already validated and the card
     * id from the addCreditCard reply. The count is fixed at "1", the coupon is empty and payvia
     * is "1", and the keys come from JsonTags enum constant names. The id comes from the COMBO_ID
     * argument, or "" without it. The urlType passed is 5, where the other requests pass 0.
     */
    private void makePayementForComboOffer(final String cardId) throws JSONException {

        JSONObject jsonObject = new JSONObject();

        try {
            String user_id = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
            Utility.log_error("Saved CardFragment", "PASS diSCOUNTED TYPE: " + mParamDiscountedBit);
            jsonObject.put(JsonTags.userId.name(), user_id);
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.getString("COMBO_ID") != null)
                    jsonObject.put(JsonTags.id.name(), bundle.getString("COMBO_ID"));
                else
                    jsonObject.put(JsonTags.id.name(), "");
            } else
                jsonObject.put(JsonTags.id.name(), "");

            // addCard has already validated the expiry before this runs, so both split parts
            // exist.
            String cardDate = medtTime.getText().toString().trim();
            String expMonth = cardDate.split("/")[0];
            String expYear = cardDate.split("/")[1];

            jsonObject.put(JsonTags.cardNumber.name(), medtCardNo.getText().toString().trim());
            jsonObject.put(JsonTags.payvia.name(), "1");
            jsonObject.put(JsonTags.expyear.name(), expYear);
            jsonObject.put(JsonTags.expmonth.name(), expMonth);
            jsonObject.put(JsonTags.cvv.name(), mEdtTextCvv.getText().toString().trim());
            jsonObject.put(JsonTags.zipcode.name(), medtZipCode.getText().toString().trim());
            jsonObject.put(JsonTags.cardId.name(), cardId);
            jsonObject.put(JsonTags.cardType.name(), CardType);
            jsonObject.put(JsonTags.couponcode.name(), "");
            jsonObject.put(JsonTags.count.name(), "1");
            String latitude = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.LATITUDE);
            String longitude = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.LONGITUDE);
            jsonObject.put(JsonTags.latitude.name(), latitude);
            jsonObject.put(JsonTags.longitude.name(), longitude);
            jsonObject.put(JsonTags.addressLine1.name(), medtAddressLineOne.getText().toString().trim());
            jsonObject.put(JsonTags.addressLine2.name(), medtAddressLineTwo.getText().toString().trim());
            jsonObject.put(JsonTags.userCity.name(), medtCity.getText().toString().trim());
            // The state is read from the spinner's selected item. addCard required a non-empty
            // selectedDState, so the spinner is on a real state and not on the hint row.
            jsonObject.put(JsonTags.userState.name(), spinnerStates.getSelectedItem().toString());
            jsonObject.put(JsonTags.ip_address.name(), NetworkDetectForIP.NetworkDetect(getContext()));
            // When offline, only a toast is shown. Nothing re-enables the button here, but
            // onResponse re-enabled it before calling this method.
            if (!Utility.isConnectingToInternet(getActivity())) {
                Utility.toast_short(getActivity(), getString(R.string.no_internet));
            } else {
                Utility.log_error("Saved Cards", "Saved Cards PASS Purchase json request sent");
                SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL + "ticketServicescontroller/purchasecombo", jsonObject.toString(), NewPaymentGatewayFragment.this, getActivity(), true, 5);
                sendXmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPressRescheduleButton(int isDateClicked) {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
