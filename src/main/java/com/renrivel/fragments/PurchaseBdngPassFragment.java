/*
 * Shows the pass catalogue from the passList service, lets the user pick one pass, set a quantity
 * and apply a coupon, then sends the choice either to the reservation calendar or to a payment
 * screen. Replies to requests sent with this fragment as listener all arrive in onResponse, which
 * tells them apart by the JSON keys they carry rather than by request code. Selection and pricing
 * state (tab, passIDStr, currentPassSelectedAtIndex, passDiscount, promoCouponCodeStr) lives in
 * fields shared by the click handlers, the inner adapter and buyPass. The buy button's label is
 * state too: buyPass and its quantity dialog branch on that text, so every place that sets it
 * decides what the next press does. Payment results return through onPaymentSuccessful and
 * onPaymentError, and purchase status is kept in shared preferences.
 */
package com.renrivel.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivel.appconstants.Extras;
import com.renrivel.appconstants.JsonTags;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.MainActivity;
import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.PassHistoryItem;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.PaymentWithoutCardDetailsUtil;
import com.renrivel.utils.RunTimePermissionUtils;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the tab, buy, skip and offer views, as the XmlListener for
 * each request it sends with this, and as the listener handed to PaymentWithoutCardDetailsUtil,
 * whose results come back to onPaymentSuccessful and onPaymentError.
 */
public class PurchaseBdngPassFragment extends Fragment implements View.OnClickListener, XmlListener, IRescheduleButtonCallback, PaymentWithoutCardDetailsUtil.PaymentUtilListener {

    /**
     * Argument key for the skip flag read in onCreate; the dialogs below also reuse it as a key
     * when building bundles for the next fragment.
     */
    private static final String ARG_PARAM2 = "is_skip";
    /**
     * Argument key for the boarding date that buyPass copies into mBoardingDateToSave just before
     * payment starts and that onPaymentSuccessful stores after a successful pass purchase.
     */
    private static final String ARG_PARAM_BOARDING_DATE = "boarding_date";
    private CountDownTimer Count;
    private RunTimePermissionUtils runTimePermissionUtil;
    boolean isTimerRunning = false, isDialodTimerRunning = false;
    private CountDownTimer timer;
    String passSecondsStr = "";
    private Typeface typeFace;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated once per fragment
     * instance; later calls reuse it and only rebind views and listeners.
     */
    View view;
    // parameter 2
    private boolean mParamIS_SKIP = false, mParamIS_ALLOW_BUY = true;
    /**
     * Value of the FROM argument. "PUSH" makes the adapter show struck-through discounted prices
     * and makes a buy press on tabs other than the purchase tab fetch pass status first;
     * "Calendar" hides both tab rows in onCreateView.
     */
    private String fromScreen = "";

    private ListView listView_passAmt;
    SharedPreferences mSharedPreferences;
    LinearLayout pass_second_tab_layout, ed_add_delete_ll,
            pass_tab_layout;
    ImageButton deleteBTN, addBtn;
    TextView ticketQuantityTV, selectTV, txtOffer, promoCodeTV, couponStatus, skipTV, emptyView;
    /**
     * Index into passList of the chosen row; the coupon reply prices against this row, row taps
     * set it, and it resets to 0 whenever a new list arrives.
     */
    int currentPassSelectedAtIndex = 0;
    /**
     * Discount from the last accepted coupon: a percentage when couponType is 2, a flat amount
     * when 1. Zero means none; a value of exactly 100 sends buyPass down the no-card payment path.
     */
    double passDiscount = 0;
    /**
     * passIDStr is the selected pass id, sent as pass_type with coupon checks and as pass_id to
     * the next screen; it holds "1" until a list reply sets it to the first entry.
     * promoCouponCodeStr is the code forwarded to payment and is cleared on rejection or when
     * another pass is picked. couponCodeScreenBit goes out as screenBit.
     */
    String passIDStr = "1", promoCouponCodeStr = "", couponCodeScreenBit = "2";
    /**
     * Coupon kind from the last accepted reply: 1 is flat, 2 is percentage; any other value leaves
     * couponStatus untouched.
     */
    int couponType = 0;
    /**
     * Its text drives buyPass; labels are written in onCreateView, onActivityCreated, onClick and
     * showReserveSeatsDialog, and the last write before a press wins.
     */
    Button mBuy;
    /**
     * Created only when a list reply holds at least one pass; the purchase and upgrade tab
     * handlers call notifyDataSetChanged on it to redraw prices.
     */
    PassPropertiesAdapter pAdapter = null;
    private TextView btnPurchaseTab, btnTicketsHistory, btn_my_pass,
            btn_my_shareable_pass, btnUpgradePassTab;

    /**
     * Arguments captured in onCreateView; buyPass and its quantity dialog read FROM_EXPERIENCE and
     * FROM_CONGRATS from this field while filling their own local bundles.
     */
    Bundle bundle;
    /**
     * Pass catalogue from the last passList reply, replaced as a whole each time; the adapter
     * holds the same list object, so selection flags set there are seen here too.
     */
    List<PassHistoryItem> passList;
    /**
     * Active tab: 1 purchase, 2 upgrade, 3 my-pass lookup. The adapter's price display,
     * passPurchaseBit in buyPass and the passDetails reply all branch on it.
     */
    private int tab = 1;
    private Boolean isFromPurchase = false;
    /**
     * Seconds from the last passCountDown reply, or -1 when there is no pass, the reply is not "1"
     * or the value does not parse.
     */
    private long PASS_COUNT_DOWN = -1;
    private long PASS_DIALOG_COUNT_DOWN = 1;
    /**
     * Boarding date argument held from the moment payment starts until a successful pass purchase
     * writes it to preferences.
     */
    private String mBoardingDateToSave = "";

    public PurchaseBdngPassFragment() {
        // Required empty public constructor
    }

    /**
     * This method is used to invoke PurchaseBdngPassFragment class with the
     * options to handle the skip case
     *
     * @param param2
     * @return A new instance of fragment PurchaseBdngPassFragment.
     */
    public static PurchaseBdngPassFragment newInstance(String param1, String param2) {
        PurchaseBdngPassFragment fragment = new PurchaseBdngPassFragment();
        // Only the skip key goes into these arguments, so flags read later such as FROM,
        // FROM_CONGRATS and FROM_HOME_SCREEN are absent: getBoolean on them yields false and
        // getString yields null.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getBoolean returns false when the key is missing, so the skip link stays hidden by
            // default.
            mParamIS_SKIP = getArguments().getBoolean(ARG_PARAM2);
            fromScreen = getArguments().getString("FROM");
            try {
                // With arguments present but no is_allow_buy key, getBoolean returns false here
                // and overrides the field's initial true.
                mParamIS_ALLOW_BUY = getArguments().getBoolean("is_allow_buy");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Utility.log_error("PurchaseBdngPassFragment", "PurchaseBdngPassFragment from Which Screen: " + fromScreen);
        }
        // Exceptions from this block are discarded; onCreateView runs the same stored-pass check
        // again once the button is bound.
        try {
            boolean mIsPassPurchased = Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED);
            if (mIsPassPurchased) {
                String mPassID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);
                if (TextUtils.isEmpty(mPassID) || mPassID.equalsIgnoreCase("")) {
                    mBuy.setText(getResources().getString(R.string.buy_a_ticket));
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reusing the cached view means a fragment returned from the back stack keeps its widgets'
        // current contents, while the lookups and listeners below are set again on each call.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_purchase_bdng_pass,
                    container, false);

        // Preferences must be bound here, before the label checks further down read the purchase
        // flag and pass id.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        pass_second_tab_layout = (LinearLayout) view.findViewById(R.id.pass_second_tab_layout);

        skipTV = (TextView) view.findViewById(R.id.purchase_pass_skip_tv);
        skipTV.setTypeface(typeFace, Typeface.ITALIC);
        pass_tab_layout = (LinearLayout) view.findViewById(R.id.pass_tab_layout);
        ticketQuantityTV = (TextView) view.findViewById(R.id.ticket_quantity_tv);
        ed_add_delete_ll = (LinearLayout) view.findViewById(R.id.ed_add_delete_ll);
        deleteBTN = (ImageButton) view.findViewById(R.id.delete_ticket_btn);
        addBtn = (ImageButton) view.findViewById(R.id.add_ticket_btn);
        listView_passAmt = (ListView) view.findViewById(R.id.listView_passAmt);
        selectTV = (TextView) view.findViewById(R.id.purchase_pass_select_option_tv);

        selectTV = (TextView) view.findViewById(R.id.purchase_pass_select_option_tv);

        selectTV.setTypeface(typeFace);
        txtOffer = (TextView) view.findViewById(R.id.txtOffer);
        txtOffer.setTypeface(typeFace);

        emptyView = (TextView) view.findViewById(R.id.pass_list_empty_view);
        emptyView.setTypeface(typeFace);

        btnPurchaseTab = (TextView) view
                .findViewById(R.id.btn_pass_purchase);
        btnPurchaseTab.setTypeface(typeFace);

        btnUpgradePassTab = (TextView) view
                .findViewById(R.id.btn_pass_upgrade);
        btnUpgradePassTab.setTypeface(typeFace);

        btnPurchaseTab.setOnClickListener(this);

        btnTicketsHistory = (TextView) view
                .findViewById(R.id.btn_tickets_history);
        btnTicketsHistory.setTypeface(typeFace);
        btnTicketsHistory.setOnClickListener(this);

        btnUpgradePassTab.setOnClickListener(this);

        btn_my_pass = (TextView) view.findViewById(R.id.btn_my_pass);

        btn_my_shareable_pass = (TextView) view
                .findViewById(R.id.btn_my_shareable_pass);
        btn_my_pass.setTypeface(typeFace);
        btn_my_shareable_pass.setTypeface(typeFace);
        btn_my_pass.setOnClickListener(this);
        btn_my_shareable_pass.setOnClickListener(this);

        txtOffer.setOnClickListener(this);

        mBuy = (Button) view.findViewById(R.id.button_buy);
        mBuy.setTypeface(typeFace);

        // Null arguments fall to the else branch below, which hides both tab rows and sets no host
        // title.
        bundle = getArguments();

        if (bundle != null) {
            fromScreen = getArguments().getString("FROM");

            // From the home screen a HomeActivity host supplies the typeface, hides the profile
            // and logout icons and the tab rows; otherwise a LoginActivity host only supplies the
            // typeface and title.
            if (bundle.getBoolean(APP_CONSTANTS.FROM_HOME_SCREEN)) {
                if (getActivity() instanceof HomeActivity) {
                    typeFace = ((HomeActivity) getActivity()).getTypeface();
                    pass_second_tab_layout.setVisibility(View.INVISIBLE);
                    pass_tab_layout.setVisibility(View.INVISIBLE);

                    ((HomeActivity) getActivity()).showUserProfileIcon(false);
                    ((HomeActivity) getActivity()).showUserLogoutIcon(false);
                    ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.pur_pass_header), true);
                }
            } else {
                if (getActivity() instanceof LoginActivity) {
                    typeFace = ((LoginActivity) getActivity()).getTypeface();
                    ((LoginActivity) getActivity()).setActionBarTitle(getString(R.string.pur_pass_header), true);
                }
            }

            // Checked apart from FROM_HOME_SCREEN, so a PassTicketHistoryActivity host always
            // supplies its typeface and title here.
            if (getActivity() instanceof PassTicketHistoryActivity) {
                typeFace = ((PassTicketHistoryActivity) getActivity()).getTypeface();
                ((PassTicketHistoryActivity) getActivity()).setTitleText(getString(R.string.pur_pass_header));
            }

            // Any non-null HOME_SCREEN string, whatever its value, sets isFromPurchase.
            if (getArguments().getString("HOME_SCREEN") != null) {
                isFromPurchase = true;
            } else {
                isFromPurchase = false;
            }

            // The label set here is provisional: the FROM_CONGRATS and stored-pass checks further
            // down write it again, and the last write decides which branch buyPass takes.
            if (getArguments().getString("FROM") != null && getArguments().getString("FROM").equalsIgnoreCase("Calendar")) {
                mBuy.setText(getActivity().getResources().getString(R.string.reserve_seat));
                pass_tab_layout.setVisibility(View.GONE);
                pass_second_tab_layout.setVisibility(View.GONE);
                mBuy.setText(getActivity().getResources().getString(R.string.upgrade_pass));
            } else if (getArguments().getBoolean("from_pass_history") || getArguments().getBoolean("from_upgrade_pass")) {
                mBuy.setText(getActivity().getResources().getString(R.string.reserve_seat));
                pass_tab_layout.setVisibility(View.VISIBLE);
                pass_second_tab_layout.setVisibility(View.VISIBLE);
                mBuy.setText(getActivity().getResources().getString(R.string.upgrade_pass));
            }

        } else {
            pass_second_tab_layout.setVisibility(View.INVISIBLE);
            pass_tab_layout.setVisibility(View.INVISIBLE);
        }

        // A purchased pass with a non-empty stored id switches the label to buy_a_ticket; an empty
        // id leaves it as is and failures are discarded.
        try {
            boolean mIsPassPurchased = Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED);
            if (mIsPassPurchased) {
                String mPassID2 = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);
                if (TextUtils.isEmpty(mPassID2) || mPassID2.equalsIgnoreCase("")) {

                } else {
                    mBuy.setText(getResources().getString(R.string.buy_a_ticket));
                }
            }
        } catch (Exception e) {

        }

        // Skip link visibility follows the is_skip argument read in onCreate; the listener is
        // attached either way.
        if (mParamIS_SKIP) {
            skipTV.setVisibility(View.VISIBLE);
        } else {
            skipTV.setVisibility(View.GONE);
        }
        skipTV.setOnClickListener(this);
        mBuy.setOnClickListener(this);

        promoCodeTV = (TextView) view.findViewById(R.id.sd_promo_code_tv);
        promoCodeTV.setTypeface(typeFace);
        SpannableString content = new SpannableString(getString(R.string.do_you_have_promo_code));
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spannable.SPAN_POINT_MARK_MASK);
        promoCodeTV.setText(content);

        couponStatus = (TextView) view.findViewById(R.id.couponStatus);
        couponStatus.setTypeface(typeFace);


        // FROM_CONGRATS shows the quantity controls and promo link with the buy_btn_txt label; any
        // other entry starts from reserve_seat. Both are replaced just below whenever preferences
        // record a purchased pass.
        if (bundle.getBoolean("FROM_CONGRATS")) {
            pass_tab_layout.setVisibility(View.GONE);
            pass_second_tab_layout.setVisibility(View.GONE);
            ed_add_delete_ll.setVisibility(View.VISIBLE);
            promoCodeTV.setVisibility(View.VISIBLE);
            mBuy.setText(getActivity().getResources().getString(R.string.buy_btn_txt));

        } else {
            mBuy.setText(getActivity().getResources().getString(R.string.reserve_seat));
        }

        // get PassID from shared preference. If user has already purchase
        // pass.
        boolean mIsPassPurchased = Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED);
        // Final label rule in this method: with a purchased pass, an empty stored pass id gives
        // reserve_seat and a non-empty one gives buy_a_ticket, which later sends buyPass to
        // payment. Without a purchase the label from the FROM_CONGRATS step stays.
        if (mIsPassPurchased) {
            String mPassID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);
            if (TextUtils.isEmpty(mPassID) || mPassID.equalsIgnoreCase("")) {
                mBuy.setText(getActivity().getResources().getString(R.string.reserve_seat));
            } else {
                mBuy.setText(getResources().getString(R.string.buy_a_ticket));
            }
        }

        // Only binds the promo link to the coupon dialog; coupon state is not touched here.
        handleClick();

        deleteBTN.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String currTxt = ticketQuantityTV.getText().toString().trim();

                // Quantity never drops below 1: 3 becomes 2, while at 1 the press does nothing.
                // The text must parse as an integer, otherwise Integer.valueOf throws.
                if (Integer.valueOf(currTxt) != 1) {
                    int newValue = Integer.valueOf(currTxt) - 1;
                    ticketQuantityTV.setText(String.valueOf(newValue));
                }
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String currTxt = ticketQuantityTV.getText().toString().trim();

                // No upper bound: each press adds one, so 5 becomes 6.
                int newValue = Integer.valueOf(currTxt) + 1;
                ticketQuantityTV.setText(String.valueOf(newValue));
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // The bottom tabs, logo and title are static fields of HomeActivity, so they are reached
        // through the class even when the host is LoginActivity.
        if (getActivity() instanceof HomeActivity
                || getActivity() instanceof LoginActivity) {
            Bundle bundle = getArguments();
            HomeActivity.ln_home_bottom_tab.setVisibility(View.VISIBLE);
            HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
            HomeActivity.titleBatTV.setVisibility(View.VISIBLE);

            // For these hosts the pass list is requested only when arguments exist; both
            // FROM_HOME_SCREEN branches send the same passList request and differ only in toolbar
            // setup.
            if (bundle != null) {
                if (getArguments().getBoolean(APP_CONSTANTS.FROM_HOME_SCREEN)) {
                    // Coming from an experience, the title keeps the purchase header, the location
                    // view is toggled by the host and the label is set to the buy string before
                    // any pass is chosen.
                    if (getArguments().getBoolean(APP_CONSTANTS.FROM_EXPERIENCE)) {
                        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.pur_pass_header), false);
                        ((HomeActivity) getActivity()).showHideLocation();
                        mBuy.setText(getResources().getString(R.string.buy));
                    } else {
                        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.passes), false);
                        ((HomeActivity) getActivity()).setToolbarMargins(false);
                        ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
                        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
                    }

                    // Offline, a toast is shown and no list loads; nothing here retries the
                    // request later.
                    if (!Utility.isConnectingToInternet(getActivity())) {
                        Utility.toast_long(getActivity(), getString(R.string.no_internet));
                    } else {
                        // The body is empty and the request code is 0; onResponse recognises the
                        // reply by its response and passList keys, not by this code.
                        SendXmlAsync asyncTask = new SendXmlAsync(URL.BASE_URL
                                + "clientServicescontroller/passList", "", this,
                                getActivity(), true, 0);
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    if (!Utility.isConnectingToInternet(getActivity())) {
                        Utility.toast_long(getActivity(), getString(R.string.no_internet));
                    } else {
                        SendXmlAsync asyncTask = new SendXmlAsync(URL.BASE_URL
                                + "clientServicescontroller/passList", "", this,
                                getActivity(), true, 0);
                        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        } else if (getActivity() instanceof PassTicketHistoryActivity) {
            // Upgrade from pass history loads the same pass list for its tabs.
            new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/passList", "", this,
                    getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Binds the promo link on the purchase screen to the coupon dialog; called once per
     * onCreateView.
     */
    public void handleClick() {
        promoCodeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showPromoCodeDialog();

            }
        });
    }


    public void showPromoCodeDialog() {

        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        // The dialog layout is inflated without a parent because the builder attaches it when the
        // dialog is created.
        View dialogView = inflater.inflate(R.layout.dialog_promo_code, null);
        alertBuilder.setView(dialogView);

        final EditText promo_code_et = (EditText) dialogView.findViewById(R.id.p_code_et);
        TextView promoCodeTV = (TextView) dialogView.findViewById(R.id.p_code_hdr_tv);

        promo_code_et.setTypeface(typeFace);
        promoCodeTV.setTypeface(typeFace);
        promo_code_et.requestFocus();
        // This Apply handler is a placeholder; the working one is attached after show() so that
        // pressing Apply does not close the dialog on its own.
        alertBuilder.setPositiveButton("Apply",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton(R.string.canel_to_login,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alertPromo = alertBuilder.create();
        // Asks for the keyboard to appear with the dialog, so the focused code field can be typed
        // into at once.
        alertPromo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // show() has to come before getButton, which returns the dialog's buttons only after the
        // dialog has been created.
        alertPromo.show();
        alertPromo.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(getActivity(), R.color.mustard));
        alertPromo.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(getActivity(), R.color.mustard));
        alertPromo.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(
                typeFace);
        alertPromo.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(
                typeFace);
        // Overrides the default handler so the dialog only closes once the coupon request is sent
        alertPromo.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Boolean closeDialog = false;
                String couponCode = promo_code_et.getText().toString().trim();
                // Empty input keeps the dialog open with a toast and sends nothing.
                if (!TextUtils.isEmpty(couponCode)) {
                    // Offline the dialog also stays open, because closeDialog remains false.
                    if (!Utility.isConnectingToInternet(getActivity())) {
                        Utility.toast_short_center(getActivity(), getString(R.string.no_internet));
                    } else {
                        // The body carries the typed code, couponCodeScreenBit and the selected
                        // pass id, so the server checks the coupon against the pass chosen at send
                        // time.
                        JSONObject jObject = new JSONObject();
                        try {
                            jObject.put("couponCode",
                                    couponCode);
                            jObject.put("screenBit",
                                    couponCodeScreenBit);
                            jObject.put("pass_type",
                                    passIDStr);
                            // The code is stored before any reply; onResponse clears it again if
                            // the server rejects it, otherwise buyPass forwards it as couponCode.
                            promoCouponCodeStr = couponCode;
                            SendXmlAsync xmlAsync = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/validatecoupon",
                                    jObject.toString(), PurchaseBdngPassFragment.this, getActivity(), true, 0);
                            xmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            closeDialog = true;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    if (closeDialog) {
                        alertPromo.dismiss();
                    }
                } else {
                    Utility.toast_short(getActivity(), "Please enter valid coupon code");
                }

            }
        });

    }


    // Calls the pass details web service to check whether the pass can be upgraded
    private void callRequestForUpggradePass() {
        /**
         * Set true flag to redirect on Buy my pass screen
         */
        MainActivity.isBuyPassFromSideMenu = true;
        /**
         * getting User ID from Shared Preferences
         */
        String userIdStr = Utility.getValueFromSharedPref(mSharedPreferences,
                getActivity(), SharedPrefConstants.PREF_USER_ID);
        // Pass id 0 is sent rather than the stored PREF_PASS_ID, the same body that getPassStatus
        // builds.
        String passIdStr = "0";
        Utility.log_error("MainActivity", "USER ID FROM PREF: " + userIdStr
                + " PASS ID : " + passIdStr);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userIdStr);
            jObject.put("userPassId", passIdStr);

            Utility.log_error("Pass Details Json", jObject.toString());
            // Unlike getPassStatus, this request has its own listener, so its reply never reaches
            // onResponse and changes neither tab nor any dialog.
            SendXmlAsync asyncTask = new SendXmlAsync(URL.BASE_URL
                    + "clientServicescontroller/passDetails", jObject.toString(),
                    new XmlListener() {

                        @Override
                        public void onResponse(String response, int reqCode) {
                            Log.e("Upgrade Response", response);
                            try {

                                JSONObject mainObject = new JSONObject(response);

                                String passDetails = mainObject
                                        .getString("passDetails");

                                // Any passDetails value other than "1" is ignored silently by this
                                // listener.
                                if (passDetails.equalsIgnoreCase("1")) {
                                    JSONObject jObj = mainObject
                                            .getJSONObject("passArr");
                                    String passId = jObj.getString("id");

                                    String passName = jObj
                                            .getString("pass_name");
                                    String passDuration = jObj
                                            .getString("pass_duration");
                                    String qrCodeText = jObj
                                            .getString("uniquecode");
                                    String qrCodeImageLink = jObj
                                            .getString("qrimage");

                                    String passStatus = jObj
                                            .getString("pass_active_status");

                                    String status = jObj.getString("pass_status");
                                    String expireStatus = jObj
                                            .getString("expireStatus");

                                    // Stores active status, reservation timer and pass status; the
                                    // first and last of these are the keys buyPass later reads to
                                    // decide whether an upgrade may go ahead.
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                            SharedPrefConstants.PREF_PASS_STATUS, passStatus);

                                    String passArr = jObj.getString("reservation_timer");
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                            SharedPrefConstants.PREF_RESERVATION_TIMER, passArr);

                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                            SharedPrefConstants.PREF_PASS_Pass_STATUS, status);

                                    // parsing JsonArray Of pass
                                    JSONArray jsonArray = jObj.getJSONArray("reservations");
                                    // The toast appears unless active status is "1" and pass
                                    // status is "2"; for example "1" with "3" shows it.
                                    if (!passStatus.equalsIgnoreCase("1") || !status.equalsIgnoreCase("2")) {
                                        Toast.makeText(getActivity(), "Upgrade issue", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }

                        @Override
                        public void onTimeOutErr(String errMsg) {
                            Log.e("Upgrade Response", errMsg);
                        }
                    }, getActivity(), true, 2);
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_my_pass:

                // An empty stored user tag means nobody is logged in; the login prompt is a
                // HomeActivity method, so this path expects that host.
                if (Utility.getValueFromSharedPref(mSharedPreferences, getActivity(),
                        SharedPrefConstants.PREF_USER_ID_TAG).equalsIgnoreCase("")) {
                    ((HomeActivity) getActivity()).showAlertToLOgin();
                } else {
                    // tab 3 makes the passDetails reply open the pass dialog instead of starting
                    // an upgrade; the reply then sets tab back to 1.
                    showOffer = false;
                    tab = 3;
                    toggleOfferVisibility(false);
                    callPassDetailsWB();
                }


                break;
            case R.id.btn_my_shareable_pass:

                if (Utility.getValueFromSharedPref(mSharedPreferences, getActivity(),
                        SharedPrefConstants.PREF_USER_ID_TAG).equalsIgnoreCase("")) {
                    ((HomeActivity) getActivity()).showAlertToLOgin();
                } else {
                    // The offer link is hidden before SharePassFragment replaces this one on the
                    // back stack under shared.
                    showOffer = false;
                    toggleOfferVisibility(false);

                    SharePassFragment sharePassFragment = new
                            SharePassFragment();
                    FragmentManager mFragmentManager = getFragmentManager();
                    mFragmentManager
                            .beginTransaction()
                            .replace(R.id.container_body, sharePassFragment)
                            .addToBackStack("shared").commit();
                }
                break;
            // Switches to the purchase tab: shows quantity and promo controls, redraws rows with
            // plain prices, and recomputes the label from preferences, giving buy_a_ticket only
            // for a purchased pass with a non-empty stored id and reserve_seat otherwise.
            case R.id.btn_pass_purchase:
                showOffer = true;
                tab = 1;
                ed_add_delete_ll.setVisibility(View.VISIBLE);
                promoCodeTV.setVisibility(View.VISIBLE);
                pAdapter.notifyDataSetChanged();
                btnPurchaseTab.setBackgroundColor(getResources().getColor(
                        R.color.pass_purchase_red_tab));
                btnPurchaseTab.setTextColor(getResources().getColor(R.color.white));
                btnUpgradePassTab.setBackgroundColor(getResources().getColor(
                        R.color.pass_purchase_grey_tab));
                btnUpgradePassTab.setTextColor(getResources().getColor(R.color.grey));
                boolean mIsPassPurchased = Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED);
                if (mIsPassPurchased) {
                    String mPassID2 = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);
                    if (TextUtils.isEmpty(mPassID2) || mPassID2.equalsIgnoreCase("")) {
                        mBuy.setText(getActivity().getResources().getString(R.string.reserve_seat));
                    } else {
                        mBuy.setText(getResources().getString(R.string.buy_a_ticket));
                    }
                } else {
                    mBuy.setText(getActivity().getResources().getString(R.string.reserve_seat));
                }
                break;
            // The upgrade tab hides quantity and promo controls and sets the label to
            // upgrade_pass, so buyPass takes its payment branch with passPurchaseBit 2.
            case R.id.btn_pass_upgrade:
                showOffer = false;
                tab = 2;
                toggleOfferVisibility(false);
                ed_add_delete_ll.setVisibility(View.INVISIBLE);
                promoCodeTV.setVisibility(View.GONE);
                pAdapter.notifyDataSetChanged();
                btnPurchaseTab.setBackgroundColor(getResources().getColor(
                        R.color.pass_purchase_grey_tab));
                btnPurchaseTab.setTextColor(getResources().getColor(R.color.grey));
                btnUpgradePassTab.setBackgroundColor(getResources().getColor(
                        R.color.pass_purchase_red_tab));
                btnUpgradePassTab.setTextColor(getResources().getColor(R.color.white));
                mBuy.setText(getActivity().getResources().getString(R.string.upgrade_pass));
                break;
            case R.id.btn_tickets_history:

                if (Utility.getValueFromSharedPref(mSharedPreferences, getActivity(),
                        SharedPrefConstants.PREF_USER_ID_TAG).equalsIgnoreCase("")) {
                    ((HomeActivity) getActivity()).showAlertToLOgin();
                } else {

                    // Ticket history replaces this fragment and is stacked under this class's
                    // simple name, so back returns here.
                    EventTicketHistoryFragment trackTripFragment = new
                            EventTicketHistoryFragment();

                    FragmentManager fTransaction = getFragmentManager();
                    FragmentTransaction ft = fTransaction.beginTransaction();
                    ft.replace(R.id.container_body, trackTripFragment);
                    ft.addToBackStack(getClass().getSimpleName());
                    ft.commit();

                }
                break;
            // On tab 1 a purchased pass opens the reserve-or-buy dialog and otherwise buyPass runs
            // at once. On any other tab a PUSH entry first fetches pass status, whose reply calls
            // buyPass only for an active pass, and any other entry calls buyPass straight away.
            case R.id.button_buy:
                if (Utility.getValueFromSharedPref(mSharedPreferences, getActivity(),
                        SharedPrefConstants.PREF_USER_ID_TAG).equalsIgnoreCase("")) {
                    ((HomeActivity) getActivity()).showAlertToLOgin();
                } else {
                    if (tab == 1) {
                        boolean mIsPassPurchased2 = Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED);
                        if (mIsPassPurchased2) {
                            showReserveSeatsDialog();
                        } else {
                            buyPass();
                        }
                    } else {
                        if (!TextUtils.isEmpty(fromScreen) && fromScreen.equalsIgnoreCase("PUSH")) {
                            getPassStatus();
                        } else {
                            buyPass();
                        }
                    }
                }

                break;

            // Skip finishes the host and starts a fresh HomeActivity.
            case R.id.purchase_pass_skip_tv:
                getActivity().finish();
                getActivity().startActivity(
                        new Intent(getActivity(), HomeActivity.class));
                break;

            // Opens combo offer details for the pass selected at this moment, passing its id with
            // TYPE set to "1".
            case R.id.txtOffer:
                Bundle bd = new Bundle();
                bd.putString(Extras.ID.name(), passIDStr);
                bd.putString(Extras.TYPE.name(), "1");

                Fragment comboFrag = new ComboOfferDetailFragment();
                FragmentManager mFragmentManager2 = getFragmentManager();
                comboFrag.setArguments(bd);
                mFragmentManager2
                        .beginTransaction()
                        .replace(
                                R.id.container_body, comboFrag)
                        .addToBackStack(getClass().getSimpleName()).commit();
                break;
            default:
                break;
        }
    }

    /**
     * Master switch for the offer link: while false, toggleOfferVisibility always hides it; only
     * the purchase tab handler sets it back to true.
     */
    boolean showOffer = true;

    /**
     * Shows the link only when both showOffer and isShow are true; the adapter calls this for the
     * selected row with that pass's combo flag.
     */
    private void toggleOfferVisibility(boolean isShow) {

        if (showOffer) {
            if (isShow) {
                txtOffer.setVisibility(View.VISIBLE);
            } else {
                txtOffer.setVisibility(View.GONE);
            }
        } else {
            txtOffer.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof HomeActivity
                || getActivity() instanceof LoginActivity) {
            // The host's static toolbar views are reset on every resume, since other screens may
            // have changed them while this one was in the back stack.
            HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
            HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
            HomeActivity.txt_marquee_text.setVisibility(View.GONE);
            HomeActivity.rightMenuBtn.setVisibility(View.GONE);

            // These hosts are expected to pass arguments, as getArguments() is read directly.
            // Experience entries hide the bottom tabs and show the back arrow; others show the
            // tabs.
            if (getArguments().getBoolean(APP_CONSTANTS.FROM_EXPERIENCE)) {
                HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
                ((HomeActivity) getActivity()).showActionBarBackButton();
            } else {
                HomeActivity.ln_home_bottom_tab.setVisibility(View.VISIBLE);
            }
        }

    }


    // This method handles all the responses.
    @Override
    public void onResponse(String response, int reqCode) {
        Utility.log_error("response purchase pass",
                "RESPONSE FOR PASS PURCHASE: " + response);
        try {

            // Every reply handled here must carry a message key: without it getString throws and
            // the outer catch ends handling with no change to the screen.
            JSONObject jObject = new JSONObject(response);
            String message = jObject.getString("message");

            // Replies are told apart by key, not reqCode: response marks coupon and passList
            // replies, passDetails marks pass status, and passCountDown marks the timer.
            if (jObject.has("response")) {
                String isStatus = jObject.getString("response");
                if (isStatus.equalsIgnoreCase("1")) {

                    // check for coupon data.
                    if (jObject.has("discount")) {

                        // A reply with a discount key is a coupon result; it prices the selected
                        // pass and returns before the list parsing below, so the displayed list
                        // stays as it is.
                        passDiscount = jObject.getDouble("discount");
                        couponType = jObject.getInt("couponType");

                        // The price is read from the row selected when the reply arrives, through
                        // currentPassSelectedAtIndex.
                        double pAmt = Double.valueOf(passList.get(currentPassSelectedAtIndex).getPassPrice());

                        // Percentage coupon: price 50 and discount 20 give 50 - 0.2 × 50 = 40,
                        // shown as You will pay: $40.0 after rounding.
                        if (couponType == 2) {

                            double finalAmount = pAmt - (passDiscount / 100)
                                    * pAmt;
                            // check for negative value
                            finalAmount = RoundTo2Decimals(finalAmount);
                            if (finalAmount >= 0) {
                                couponStatus.setText("You will pay: $" + finalAmount);
                            } else {
                                couponStatus.setText("You will pay: $0.00");
                            }

                        } else if (couponType == 1) {
                            // Flat coupon: price 30 and discount 7.5 give 22.5; price 10 and
                            // discount 15 give -5, which falls to the else branch and shows $0.00.
                            double finalAmount = pAmt - passDiscount;
                            // check for negative value
                            finalAmount = RoundTo2Decimals(finalAmount);
                            if (finalAmount >= 0) {
                                couponStatus.setText("You will pay: $" + finalAmount);
                            } else {
                                couponStatus.setText("You will pay: $0.00");
                            }
                        }
                        return;
                    }

                    //make Pass list dynamic
                    passList = new ArrayList<>();
                    passList.clear();
                    JSONArray passArray = jObject.getJSONArray("passList");
                    int len = passArray.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            PassHistoryItem item = new PassHistoryItem();
                            JSONObject objectp = passArray.getJSONObject(i);
                            String passId = objectp.getString("id");
                            String passName = objectp.getString("pass_name");
                            String passPrice = objectp.getString("pass_price");
                            String discounted_price = objectp.getString("discounted_price");
                            String passValidDays = objectp.getString("pass_duration");
                            item.setPassID(passId);
                            item.setPassName(passName);
                            item.setPassPrice(passPrice);
                            item.setPassDuration(passValidDays);
                            item.setPassDiscountedPrice(discounted_price);
                            // comboArr must be present on every entry, otherwise getString throws
                            // and the rest of this reply is dropped; the value "1" marks a combo
                            // offer.
                            item.setHasComboOffer(objectp.getString(JsonTags.comboArr.name()).equals("1"));

                            // The first entry becomes the selection and any coupon is cleared,
                            // matching the adapter constructor, which marks index 0 selected.
                            if (i == 0) {
                                passIDStr = objectp.getString("id");
                                currentPassSelectedAtIndex = 0;
                                passDiscount = 0;
                                promoCouponCodeStr = "";
                                couponStatus.setText("");
                            }
                            passList.add(item);
                        }
                        // The adapter is built only for a non-empty list, because its constructor
                        // selects index 0.
                        if (passList.size() > 0) {
                            Utility.log_error("Pass Listing", "Set adapter");
                            listView_passAmt.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            pAdapter = new PassPropertiesAdapter(passList, typeFace, getActivity());
                            listView_passAmt.setAdapter(pAdapter);
                        }
                    }
                } else if (jObject.has("discount")
                        && isStatus.equalsIgnoreCase("-1")) {
                    // A rejected coupon, meaning "-1" with a discount key, shows the server
                    // message and clears the stored code and discount, so buyPass sends no coupon.
                    String msg = jObject.getString("message");
                    couponStatus.setText(msg); // show error
                    promoCouponCodeStr = "";
                    passDiscount = 0;
                }

            } else if (jObject.has("passDetails")) {

                try {
                    Utility.log_error("response PASS_DETAILS",
                            "RESPONSE FOR PASS_DETAILS: " + response);
                    // passDetails "1" means the user holds a pass; its status fields go to
                    // preferences before the upgrade decision or pass dialog below reads them.
                    if (jObject.getString("passDetails").equalsIgnoreCase("1")) {
                        JSONObject jsonObject = jObject.getJSONObject("passArr");
                        String passId = jsonObject.getString("id");
                        String passName = jsonObject.getString("pass_name");
                        String passDuration = jsonObject.getString("pass_duration");
                        String qrCodeText = jsonObject.getString("uniquecode");
                        String qrCodeImageLink = jsonObject.getString("qrimage");
                        String passStatus = jsonObject.getString("pass_active_status");
                        String status = jsonObject.getString("pass_status");
                        String expireStatus = jsonObject.getString("expireStatus");

                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                SharedPrefConstants.PREF_PASS_STATUS, passStatus);
                        String reservatin_timer = jsonObject.getString("reservation_timer");
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                SharedPrefConstants.PREF_RESERVATION_TIMER, reservatin_timer);

                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                SharedPrefConstants.PREF_PASS_Pass_STATUS, status);

                        // parsing JsonArray
                        JSONArray jsonArray = jsonObject.getJSONArray("reservations");
                        // Each reservation writes the same preference keys, so after the loop they
                        // hold the last entry's values; the boarding date is stored converted from
                        // yyyy-MM-dd to dd-MMMM-yyyy.
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject ch = jsonArray.getJSONObject(i);
                                String id = ch.getString("id");
                                String route_id = ch.getString("route_id");
                                String bd_date = ch.getString("boarding_date");
                                bd_date = Utility.changeDateFormat(bd_date, "yyyy-MM-dd", "dd-MMMM-yyyy");
                                String time_slot = ch.getString("time_slot");
                                String route_name = ch.getString("route_name");
                                String route_time = ch.getString("route_time");
                                String boarding_id = ch.getString("boarding_id");
                                String boarding_name = ch.getString("boarding_name");
                                String reservation_status = ch.getString("reservation_status");

                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                        SharedPrefConstants.PREF_RESERVATION_STATUS, reservation_status);

                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                        SharedPrefConstants.PREF_RESERVATION_ID, id);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                        SharedPrefConstants.PREF_RESERVATION_ROUTE_ID, route_id);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                        SharedPrefConstants.PREF_BOARDING_NAME, boarding_name);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                        SharedPrefConstants.PREF_BOARDING_DATE, bd_date);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                        SharedPrefConstants.PREF_TIME_SLOT, time_slot);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                        SharedPrefConstants.PREF_ROUTE_NAME, route_name);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                        SharedPrefConstants.PREF_ROUTE_TIME, route_time);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                        SharedPrefConstants.PREF_STOP_ID, boarding_id);
                            }
                        }

                        // On the upgrade tab an active pass ("1") with pass status "2" goes to
                        // buyPass and anything else gets the buy-first alert. On other tabs tab
                        // returns to 1 and the pass dialog opens, offering to see reservations
                        // when the list is non-empty and to reserve a seat when it is empty.
                        if (tab == 2) {
                            if (passStatus.equalsIgnoreCase("1") && status.equalsIgnoreCase("2")) {
                                buyPass();
                            } else {
                                showAlertToBuyPass();
                            }
                        } else {
                            tab = 1;
                            if (jsonArray.length() != 0) {
                                showPassDetailsDialog(passName, qrCodeText, qrCodeImageLink, status, "", true);
                            } else {
                                showPassDetailsDialog(passName, qrCodeText, qrCodeImageLink, status, "", false);
                            }
                        }

                    } else {
                        try {
                            // No pass: the countdown is cleared and the purchased flag is stored
                            // false, which changes the labels picked by later onCreateView calls
                            // and purchase tab presses.
                            PASS_COUNT_DOWN = -1;
                            Utility.saveBooleanSharedPreference(mSharedPreferences,
                                    getActivity(),
                                    SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
                            Utility.toast_long(getActivity(), "You don't have pass");
                        } catch (Exception e) {

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
            } else if (jObject.has("passCountDown")) {
                Utility.log_error("response PASS_COUNT_DOWN",
                        "RESPONSE FOR PASS_COUNT_DOWN: " + response);

                try {
                    // passSeconds is parsed as a long, so "3600" gives 3600, while text that does
                    // not parse, such as "abc", gives -1.
                    if (jObject.getString("passCountDown").equalsIgnoreCase("1")) {
                        String passSeconds = jObject.getString("passSeconds");
                        Utility.log_error("response tIMER ",
                                " tIMER  passSecondsStr " + passSeconds);

                        try {
                            PASS_COUNT_DOWN = Long.parseLong(passSeconds);
                        } catch (Exception e) {
                            PASS_COUNT_DOWN = -1;
                            e.printStackTrace();
                        }

                    } else {
                        PASS_COUNT_DOWN = -1;
                    }
                } catch (JSONException e) {
                    PASS_COUNT_DOWN = -1;
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

    }

    /**
     * Rounds by way of text: the ###.## pattern keeps at most two fraction digits and drops
     * trailing zeros, then the string is parsed back, so 12.3456 becomes 12.35 and 40.0 stays
     * 40.0.
     */
    double RoundTo2Decimals(double val) {
        DecimalFormat df2 = new DecimalFormat("###.##");
        double dd2 = Double.valueOf(df2.format(val));
        return dd2;
    }

    // adapter to set Property of Tickets
    public class PassPropertiesAdapter extends BaseAdapter {
        View view;
        /**
         * Marks the original price as struck through in the discounted displays; the same span
         * object is reused for every row.
         */
        private final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
        List<PassHistoryItem> plist;
        Context mContext;
        Typeface typeFace;

        int positionSelected = 0;

        /**
         * Marks the first pass selected, so the list must be non-empty; the flag is set on the
         * shared PassHistoryItem objects that passList also holds.
         */
        public PassPropertiesAdapter(List<PassHistoryItem> plist,
                                     Typeface typeFace, Context context) {
            super();
            this.plist = plist;
            mContext = context;
            this.typeFace = typeFace;
            this.plist.get(0).setIsSelected(true);
        }

        @Override
        public int getCount() {
            return plist.size();
        }

        @Override
        public Object getItem(int position) {
            return plist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches a row's views in the row tag, so recycled rows skip findViewById.
         */
        public class ViewHolder {
            TextView passNameTV, passPriceTV;
            ImageView mImageViewR1;
            LinearLayout passLL;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View v = convertView;
            final ViewHolder holder;
            final PassHistoryItem pItem;

            // A null convertView means a new row to inflate; otherwise the recycled row's holder
            // is reused, so text, price and radio image below are set again for each position.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.purchase_pass_lstview,
                        parent, false);
                holder = new ViewHolder();
                holder.passNameTV = (TextView) v.findViewById(R.id.purchase_txtView_radio1);
                holder.passNameTV.setTypeface(typeFace);
                holder.passPriceTV = (TextView) v.findViewById(R.id.txtView_purchase_amt1);
                holder.passPriceTV.setTypeface(typeFace);
                holder.mImageViewR1 = (ImageView) v.findViewById(R.id.purchase_imgView_radio1);
                holder.passLL = (LinearLayout) v.findViewById(R.id.lin_layout_parent_purchase);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            String passPrice;
            pItem = plist.get(position);
            // set pass name
            holder.passNameTV.setText(pItem.getPassName() + ": ");

            passPrice = "$" + pItem.getPassPrice();

            // Price display depends on the entry point. Outside PUSH the plain price shows and the
            // promo link stays visible. In PUSH, tab 1 shows the plain price while other tabs show
            // the original struck through followed by the discounted price and hide the promo
            // link; a purchased pass with an empty stored id shows the plain price.
            if (!TextUtils.isEmpty(fromScreen) && fromScreen.equalsIgnoreCase("PUSH")) {
                Utility.log_error("PurchaseBdngPassFragment", "PurchaseBdngPassFragment fromScreen: PUSH show discounted price ");
                boolean mIsPassPurchased2 = Utility.getBooleanValueFromSharedPref(mSharedPreferences, mContext, SharedPrefConstants.PREF_IS_PASS_PURCHASED);
                if (mIsPassPurchased2) {
                    String mPassID2 = Utility.getValueFromSharedPref(mSharedPreferences, mContext, SharedPrefConstants.PREF_PASS_ID);
                    if (!TextUtils.isEmpty(mPassID2) && !mPassID2.equalsIgnoreCase("")) {
                        if (tab == 1) {
                            holder.passPriceTV.setText(passPrice);
                            promoCodeTV.setVisibility(View.VISIBLE);
                        } else if (tab == 2) {
                            // For example a price of 30 and discounted price of 20 give $30 $20,
                            // with the strike over the first three characters, the length of
                            // passPrice.
                            holder.passPriceTV.setText(passPrice + " $" + pItem.getPassDiscountedPrice(), TextView.BufferType.SPANNABLE);
                            Spannable spannable = (Spannable) holder.passPriceTV.getText();
                            spannable.setSpan(STRIKE_THROUGH_SPAN, 0, passPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            promoCodeTV.setVisibility(View.INVISIBLE);
                        } else {
                            holder.passPriceTV.setText(passPrice + " $" + pItem.getPassDiscountedPrice(), TextView.BufferType.SPANNABLE);
                            Spannable spannable = (Spannable) holder.passPriceTV.getText();
                            spannable.setSpan(STRIKE_THROUGH_SPAN, 0, passPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            promoCodeTV.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        Utility.log_error("PurchaseBdngPassFragment", "not PUSH show normal price ");
                        holder.passPriceTV.setText(passPrice);
                        promoCodeTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (tab == 1) {
                        holder.passPriceTV.setText(passPrice);
                    } else if (tab == 2) {
                        holder.passPriceTV.setText(passPrice + " $" + pItem.getPassDiscountedPrice(), TextView.BufferType.SPANNABLE);
                        Spannable spannable = (Spannable) holder.passPriceTV.getText();
                        spannable.setSpan(STRIKE_THROUGH_SPAN, 0, passPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        promoCodeTV.setVisibility(View.INVISIBLE);
                    } else {
                        holder.passPriceTV.setText(passPrice + " $" + pItem.getPassDiscountedPrice(), TextView.BufferType.SPANNABLE);
                        Spannable spannable = (Spannable) holder.passPriceTV.getText();
                        spannable.setSpan(STRIKE_THROUGH_SPAN, 0, passPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        promoCodeTV.setVisibility(View.INVISIBLE);
                    }
                }

            } else {
                Utility.log_error("PurchaseBdngPassFragment", "not PUSH show normal price ");
                holder.passPriceTV.setText(passPrice);
                promoCodeTV.setVisibility(View.VISIBLE);
            }

            // Drawing the selected row also sets the offer link, through toggleOfferVisibility
            // with that pass's combo flag, every time the list redraws.
            if (pItem.isSelected()) {
                holder.mImageViewR1.setImageResource(R.drawable.radio_on);
                if (pItem.hasComboOffer()) {
                    toggleOfferVisibility(true);
                } else {
                    toggleOfferVisibility(false);
                }
            } else {
                holder.mImageViewR1.setImageResource(R.drawable.radio_off);
            }

            // Tapping a row makes it the selection: pass id and index update, the coupon resets
            // only when a different row is picked, and the redraw shows the new radio states.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    passIDStr = pItem.getPassID();
                    Utility.log_error("PASS BUY", "PASS BUY: " + passIDStr);

                    currentPassSelectedAtIndex = position;

                    for (int i = 0; i < plist.size(); i++) {
                        if (position == i) {
                            // Retapping the selected row keeps the coupon; choosing another clears
                            // the discount, the shared URL.PASS_DISCOUNT, the status text and the
                            // stored code.
                            if (!plist.get(i).isSelected()) {
                                passDiscount = 0;
                                URL.PASS_DISCOUNT = passDiscount;
                                couponStatus.setText("");
                                promoCouponCodeStr = "";
                            }
                            plist.get(i).setIsSelected(true);
                        } else {
                            plist.get(i).setIsSelected(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            return v;
        }
    }

    // Views of the pass details dialog
    TextView txtUpgradePass, txtReservations;

    /**
     * Builds a bottom-aligned dialog with the user's name, the pass code and its QR image fetched
     * in the background; isReserved picks the reservations link label, and that label later
     * decides what the link sends.
     */
    public void showPassDetailsDialog(String passName, final String qrCodeText, final String qrCodeImageLink, String passStatus, String expireStatus, boolean isReserved) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.show_pass_info_dialog);

        RelativeLayout rl = (RelativeLayout) dialog
                .findViewById(R.id.pass_info_dialog);

        final RelativeLayout loadingQR = (RelativeLayout) dialog.
                findViewById(R.id.loadingPanelQR);

        final ImageView iv_qrCodeIV = (ImageView) dialog
                .findViewById(R.id.sp_home_qr_code_iv);
        txtUpgradePass = (TextView) dialog.findViewById(R.id.txtUpgradePass);
        txtReservations = (TextView) dialog.findViewById(R.id.txt_see_reservation);
        txtReservations.setTypeface(typeFace);
        txtUpgradePass.setTypeface(typeFace);
        // The upgrade link starts hidden, so its handler below does nothing until something makes
        // the link visible.
        txtUpgradePass.setVisibility(View.GONE);


        if (isReserved) {
            txtReservations.setText(getActivity().getResources().getString(R.string.see_reservation));
        } else {
            txtReservations.setText(getActivity().getResources().getString(R.string.reserve_seat));
        }

        txtUpgradePass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("FROM", "PUSH");
                bundle.putBoolean(ARG_PARAM2, false);
                bundle.putBoolean("from_see_reservations", true);
                bundle.putBoolean("from_upgrade_pass", true);
                bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, false);

                PurchaseBdngPassFragment purchaseBdngPassFragment = new PurchaseBdngPassFragment();
                FragmentManager mFragmentManager2 = getFragmentManager();

                // This second put replaces the first, so the new fragment sees FROM_HOME_SCREEN
                // true along with FROM set to PUSH and the upgrade flags.
                bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                purchaseBdngPassFragment.setArguments(bundle);
                mFragmentManager2
                        .beginTransaction()
                        .replace(
                                R.id.container_body,
                                purchaseBdngPassFragment)
                        .addToBackStack("landing").commit();
                dialog.dismiss();
            }
        });

        txtReservations.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Bundle bd = new Bundle();
                // The link's current text, set from isReserved, picks the bundle: reserve_seat
                // sends seat_not_reserved, any other text opens the calendar in see-reservations
                // mode with FROM set to PUSH.
                if (txtReservations.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.reserve_seat))) {
                    bd.putString("seat_not_reserved", "seat_not_reserved");
                } else {
                    bd.putString("FROM", "PUSH");
                    bd.putBoolean(ARG_PARAM2, false);
                    bd.putBoolean("from_see_reservations", true);
                }
                bd.putBoolean("FROM_PURCHASE_SCREEN", true);
                CalenderReservationsFragment calenderReservationsFragment = new CalenderReservationsFragment();
                FragmentManager mFragmentManager2 = getFragmentManager();
                calenderReservationsFragment.setArguments(bd);
                mFragmentManager2
                        .beginTransaction()
                        .replace(
                                R.id.container_body,
                                calenderReservationsFragment)
                        .addToBackStack("landing").commit();
                dialog.dismiss();

            }
        });

        // The QR view stays hidden behind the loading panel until the image task finishes.
        iv_qrCodeIV.setVisibility(View.INVISIBLE);
        loadingQR.setVisibility(View.VISIBLE);

        TextView passHDTV = (TextView) dialog
                .findViewById(R.id.dialog_pass_hdr_tv);
        passHDTV.setTypeface(typeFace);
        TextView userNameTV = (TextView) dialog
                .findViewById(R.id.pd_home_user_name_tv);
        userNameTV.setTypeface(typeFace);
        TextView userpassValidThroughTV = (TextView) dialog
                .findViewById(R.id.pd_home_valid_through_tv);
        userpassValidThroughTV.setTypeface(typeFace);
        TextView userPassvalidTV = (TextView) dialog
                .findViewById(R.id.pd_home_valid_tv);
        userPassvalidTV.setTypeface(typeFace);
        TextView barCodeTV = (TextView) dialog
                .findViewById(R.id.pd_home_bar_code_tv);
        barCodeTV.setTypeface(typeFace, Typeface.BOLD);
        TextView daysOneTV = (TextView) dialog
                .findViewById(R.id.pd_home_valid_day_one_tv);
        daysOneTV.setTypeface(typeFace);
        TextView daysTwoTV = (TextView) dialog
                .findViewById(R.id.pd_home_valid_day_two_tv);
        daysTwoTV.setTypeface(typeFace, Typeface.BOLD);

        userNameTV.setText(Utility.getValueFromSharedPref(mSharedPreferences,
                getActivity(), SharedPrefConstants.PREF_USER_NAME));
        barCodeTV.setText(qrCodeText);
        String delims = "\\s+";

        // The name is split on whitespace and the first two tokens fill the two day fields, so 30
        // Day Pass shows 30 and Day; a name without a space fills only the first field.
        if (passName.contains(" ")) {
            String[] days_token = passName.split(delims);

            try {
                String daysone = days_token[0]; // first part
                String daystwo = days_token[1];
                daysOneTV.setText(daysone);
                daysTwoTV.setVisibility(View.VISIBLE);
                daysTwoTV.setText(daystwo);
            } catch (Exception e) {
                e.printStackTrace();
                daysOneTV.setText(passName);
                daysTwoTV.setVisibility(View.GONE);
            }

        } else {
            daysOneTV.setText(passName);
            daysTwoTV.setVisibility(View.GONE);
        }

        // Tapping the header or the root layout closes the dialog.
        passHDTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        // Offline no fetch starts, so the loading panel stays shown and the QR view stays hidden.
        if (Utility.isConnectingToInternet(getActivity())) {
            new AsyncTask<String, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(String... params) {
                    Bitmap decodedImage = null;

                    try {
                        OkHttpClient client = new OkHttpClient();

                        String imageFilePath = params[0];

                        Request request = new Request.Builder()
                                .url(imageFilePath)
                                .build();

                        Response response = client.newCall(request).execute();

                        try {
                            decodedImage = BitmapFactory.decodeStream(
                                    response.body().byteStream());
                        } finally {
                            // The response body is closed even when decoding throws.
                            response.body().close();
                        }
                    } catch (OutOfMemoryError mErr) {
                        mErr.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    return decodedImage;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    // With null the loading panel hides and the empty image view shows; otherwise
                    // the bitmap is set first and then revealed.
                    if (result == null) {
                        loadingQR.setVisibility(View.GONE);
                        iv_qrCodeIV.setVisibility(View.VISIBLE);
                    } else {
                        iv_qrCodeIV.setImageBitmap(null);
                        iv_qrCodeIV.setImageBitmap(result);
                        loadingQR.setVisibility(View.GONE);
                        iv_qrCodeIV.setVisibility(View.VISIBLE);
                    }

                }
            }.execute(qrCodeImageLink);
        }


        dialog.show();

        // Window attributes are applied after show(): bottom gravity, full width and content
        // height.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();

        Window window = dialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
    }

    @Override
    public void onPaymentSuccessful(String Response) {
        Log.e("Purchase Pass", Response);
        try {
            JSONObject jobj = new JSONObject(Response);
            String msg = jobj.getString("message");
            if (jobj.has("purchasePass")) {
                String status = jobj.getString("purchasePass");
                // A purchased pass stores the boarding date, the new pass id and the purchased
                // flag before leaving, so later screens and label checks see the pass.
                if (status.equalsIgnoreCase("1")) {
                    Utility.saveStringSharedPreference(mSharedPreferences,
                            getActivity(), SharedPrefConstants.RESERVATION_RESCHEDULED_DATE,
                            mBoardingDateToSave);
                    String passID = jobj.getString("passId");
                    Utility.saveStringSharedPreference(mSharedPreferences,
                            getActivity(), SharedPrefConstants.PREF_PASS_ID, passID);
                    Utility.saveBooleanSharedPreference(mSharedPreferences,
                            getActivity(),
                            SharedPrefConstants.PREF_IS_PASS_PURCHASED, true);
                    navigateToHomeScreen();
                } else {
                    Utility.toast_long(getActivity(), msg);
                }
            } else if (jobj.has("purchaseTicket")) {
                String status = jobj.getString("purchaseTicket");
                if (status.equalsIgnoreCase("1")) {
                    Utility.toast_long(getActivity(), msg);
                    navigateToHomeScreen();
                } else {
                    Utility.toast_long(getActivity(), msg);
                }
            } else {
                // For a plain response, success and failure take the same path: a toast, pops back
                // to the shop_detail and shop entries, then one more back step.
                String status = jobj.getString("response");
                if (status.equalsIgnoreCase("1")) {
                    Utility.toast_long(getActivity(), msg);
                    getActivity().getSupportFragmentManager().popBackStack("shop_detail", 0);
                    getActivity().getSupportFragmentManager().popBackStack("shop", 0);
                    getActivity().onBackPressed();
                } else {
                    Utility.toast_long(getActivity(), msg);
                    getActivity().getSupportFragmentManager().popBackStack("shop_detail", 0);
                    getActivity().getSupportFragmentManager().popBackStack("shop", 0);
                    getActivity().onBackPressed();
                }
            }
        } catch (JSONException e) {
            Utility.toast_long(getActivity(),
                    "Something is wrong. Please try again.");
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(String response) {
        Utility.log_error("PaymentGateway",
                "PaymentGateway RESPONSE onTimeOutErr: " + response);


        android.app.AlertDialog.Builder alertBuild = new android.app.AlertDialog.Builder(getActivity());
        alertBuild.setCancelable(false);
        alertBuild.setMessage(response);
        alertBuild.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        alertBuild.show();
    }

    /**
     * finish() only schedules teardown, so getActivity() is still usable for the host check; a
     * fresh HomeActivity starts only for HomeActivity or LoginActivity hosts.
     */
    private void navigateToHomeScreen() {

        Utility.toast_short(getActivity(), "Pass purchased successfully.");

        getActivity().finish();
        if (getActivity() instanceof HomeActivity
                || getActivity() instanceof LoginActivity) {
            getActivity().startActivity(
                    new Intent(getActivity(), HomeActivity.class));
        }
    }

    /**
     * Tells the user a pass must be bought before upgrading; the header is hidden and OK only
     * closes the dialog.
     */
    public void showAlertToBuyPass() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_log_out, null);
        alertDialog.setView(dialogView);
        TextView messageTV = (TextView) dialogView
                .findViewById(R.id.txtViewAlrtMsgTV);

        TextView headerTV = (TextView) dialogView
                .findViewById(R.id.logout_hdr_tv);

        headerTV.setVisibility(View.GONE);
        messageTV.setTypeface(typeFace);
        headerTV.setTypeface(typeFace);
        messageTV.setText(R.string.buy_pass_to_upgrade);
        alertDialog.setPositiveButton(R.string.ok_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Utility.log_error("Buy Pass", "Buy Pass first to upgrade it");
                    }
                });

        AlertDialog alert = alertDialog.create();

        alert.show();

        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeFace, Typeface.BOLD);
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeFace, Typeface.BOLD);
    }

    /**
     * Starts the reservation or payment flow for the selected pass.
     */
    private void buyPass() {
        // Base bundle for the next screen: selected pass id, quantity text, current coupon code
        // and zero for-all flags.
        final Bundle bundle = new Bundle();

        bundle.putString("pass_id", passIDStr);
        bundle.putString("pass_count", ticketQuantityTV.getText()
                .toString());
        bundle.putString("couponCode", promoCouponCodeStr);
        bundle.putString("from_screen", "0");
        bundle.putString("passforAll", "0");
        bundle.putString("reserve_for_all", "0");

        // The tab check just after writes the same key again, so the value sent is 1 for tab 1 and
        // 2 for any other tab.
        if (!TextUtils.isEmpty(fromScreen) && fromScreen.equalsIgnoreCase("PUSH")) {
            bundle.putString("passPurchaseBit", "2");
        } else {
            bundle.putString("passPurchaseBit", "1");
        }
        // PassPurchaseBit 1 for Purchase pass screen
        // PassPurchaseBit 2 for upgraded pass
        if (tab == 1) {
            bundle.putString("passPurchaseBit", "1");
        } else
            bundle.putString("passPurchaseBit", "2");

        // Branches on the button label: upgrade_pass or buy_a_ticket goes to payment, any other
        // label to seat reservation.
        if (mBuy.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.upgrade_pass))
                || mBuy.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.buy_a_ticket))) {
            // upgrade or ticket flow goes straight to payment

            URL.PASS_DISCOUNT = passDiscount;
            String passPurchaseStatus = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_Pass_STATUS);
            String passStatus = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_STATUS);

            // An upgrade is refused only when the active status is not "1" and the pass status is
            // not "2"; "0" with "2" lets it through. Both values come from the last passDetails
            // reply stored in preferences.
            if (mBuy.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.upgrade_pass)) && !passStatus.equalsIgnoreCase("1") && !passPurchaseStatus.equalsIgnoreCase("2")) {
                Toast.makeText(getActivity(), "Your pass needs to be activated in order to be upgraded.", Toast.LENGTH_LONG).show();
                return;
            } else {

                // A discount of exactly 100 skips card entry and pays through
                // PaymentWithoutCardDetailsUtil, whose result returns to onPaymentSuccessful or
                // onPaymentError. Other values open PaymentGatewayFragment when the stored card id
                // is "0", otherwise SavedCardsFragment.
                if (passDiscount != 100) { // not a free coupon
                    String savedCardId = Utility.getValueFromSharedPref(mSharedPreferences,
                            getActivity(), SharedPrefConstants.PREF_CARD_ID);
                    // Held until onPaymentSuccessful stores it; it is null when the argument is
                    // absent.
                    mBoardingDateToSave = getArguments().getString(ARG_PARAM_BOARDING_DATE);
                    if (savedCardId.equalsIgnoreCase("0")) {
                        PaymentGatewayFragment mFragment = new PaymentGatewayFragment();
                        FragmentManager fm = getFragmentManager();
                        bundle.putBoolean("FROM_CONGRATS", true);
                        mFragment.setArguments(bundle);
                        fm.beginTransaction()
                                .replace(R.id.container_body, mFragment)
                                .addToBackStack("purchase_boarding").commit();
                    } else {
                        SavedCardsFragment mFragment = new SavedCardsFragment();
                        FragmentManager fm = getFragmentManager();
                        bundle.putBoolean("FROM_CONGRATS", true);
                        mFragment.setArguments(bundle);
                        fm.beginTransaction()
                                .replace(R.id.container_body, mFragment)
                                .addToBackStack("purchase_boarding").commit();
                    }

                } else {
                    PaymentWithoutCardDetailsUtil.getInstance(this, this).payNow(bundle);
                }

            }
        } else {
            URL.PASS_DISCOUNT = passDiscount;
            // A quantity of 1 opens the calendar directly; a larger quantity first opens a dialog
            // whose Done sends passforAll and reserve_for_all as 1 and whose Cancel sends them as
            // 0.
            if (Integer.valueOf(ticketQuantityTV.getText().toString()) <= 1) {
                final CalenderReservationsFragment expCalendar = new CalenderReservationsFragment();
                final FragmentManager fm = getActivity()
                        .getSupportFragmentManager();

                // check if user is loged in
                if (Utility.getValueFromSharedPref(mSharedPreferences,
                        getActivity(), SharedPrefConstants.PREF_USER_ID_TAG)
                        .equalsIgnoreCase("")) {
                    startActivity(
                            new Intent(getActivity(), LoginActivity.class));
                } else {
                    // Flags are read from this.bundle, the fragment's arguments, while values go
                    // into the local bundle built above. Experience entries forward their event
                    // dates, route, title and calendar date to the calendar.
                    if (this.bundle.getBoolean(APP_CONSTANTS.FROM_EXPERIENCE)) {
                        bundle.putBoolean("FROM_PURCHASE_SCREEN", true);
                        bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, false);
                        bundle.putBoolean(APP_CONSTANTS.FROM_EXPERIENCE, true);
                        bundle.putString(APP_CONSTANTS.EVENT_START_DATE,
                                getArguments().getString(APP_CONSTANTS.EVENT_START_DATE));
                        bundle.putString(APP_CONSTANTS.EVENT_END_DATE,
                                getArguments().getString(APP_CONSTANTS.EVENT_END_DATE));
                        bundle.putString(APP_CONSTANTS.ROUTE_ID,
                                getArguments().getString(APP_CONSTANTS.ROUTE_ID));
                        bundle.putString(APP_CONSTANTS.TITLE,
                                getArguments().getString(APP_CONSTANTS.TITLE));
                        bundle.putString(APP_CONSTANTS.HOME_CALENDAR_ROUTE_DATE,
                                getArguments().getString(APP_CONSTANTS.HOME_CALENDAR_ROUTE_DATE));
                    } else if (this.bundle.getBoolean("FROM_CONGRATS")) {
                        bundle.putBoolean("FROM_PURCHASE_SCREEN", false);
                        bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                    } else {
                        bundle.putBoolean("FROM_PURCHASE_SCREEN", true);
                        bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, false);

                    }
                    expCalendar.setArguments(bundle);
                    // Each of the three paths commits the same transaction under calendar_details.
                    if (getArguments() != null) {
                        if (getArguments().getBoolean(APP_CONSTANTS.EXPERIENCE_TABS)) {
                            fm.beginTransaction()
                                    .replace(R.id.container_body, expCalendar)
                                    .addToBackStack("calendar_details")
                                    .commit();
                        } else {
                            fm.beginTransaction()
                                    .replace(R.id.container_body, expCalendar)
                                    .addToBackStack("calendar_details")
                                    .commit();
                        }
                    } else {
                        fm.beginTransaction()
                                .replace(R.id.container_body, expCalendar)
                                .addToBackStack("calendar_details")
                                .commit();
                    }
                }
            } else {
                final Dialog popUp_passDialog = new Dialog(getActivity());
                // Feature id 1 is Window.FEATURE_NO_TITLE.
                popUp_passDialog.requestWindowFeature(1);
                popUp_passDialog.setContentView(R.layout.dialog_pass_alert);

                final EditText edt_phone = (EditText) popUp_passDialog
                        .findViewById(R.id.edt_pass_id);

                Button btn_done = (Button) popUp_passDialog
                        .findViewById(R.id.btn_done);
                Button btn_cancel = (Button) popUp_passDialog
                        .findViewById(R.id.btn_cancel);

                WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
                wmlp.copyFrom(popUp_passDialog.getWindow().getAttributes());
                wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wmlp.gravity = Gravity.CENTER;
                popUp_passDialog.getWindow().setAttributes(wmlp);

                btn_done.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Rebuilds the bundle from the state at press time, with passforAll and
                        // reserve_for_all set to 1.
                        final Bundle bundle = new Bundle();

                        bundle.putString("pass_id", passIDStr);
                        bundle.putString("pass_count",
                                ticketQuantityTV.getText().toString());
                        bundle.putString("couponCode",
                                promoCouponCodeStr);
                        bundle.putString("from_screen", "0");
                        bundle.putString("passforAll", "1");
                        bundle.putString("reserve_for_all", "1");

                        if (!TextUtils.isEmpty(fromScreen) && fromScreen.equalsIgnoreCase("PUSH")) {
                            bundle.putString("passPurchaseBit", "2");
                        } else {
                            bundle.putString("passPurchaseBit", "1");
                        }
                        // PassPurchaseBit 1 for Purchase pass screen
                        // PassPurchaseBit 2 for upgraded pass
                        if (tab == 1) {
                            bundle.putString("passPurchaseBit", "1");
                        } else
                            bundle.putString("passPurchaseBit", "2");

                        // Same label branch as buyPass: other labels go to the calendar, while
                        // upgrade_pass and buy_a_ticket go through the activation check and the
                        // payment choice.
                        if (!mBuy.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.upgrade_pass))
                                && !mBuy.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.buy_a_ticket))) {

                            final CalenderReservationsFragment expCalendar = new CalenderReservationsFragment();
                            final FragmentManager fm = getFragmentManager();
                            if (PurchaseBdngPassFragment.this.bundle.getBoolean("FROM_CONGRATS")) {
                                bundle.putBoolean("FROM_PURCHASE_SCREEN", false);
                                bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                            } else {
                                bundle.putBoolean("FROM_PURCHASE_SCREEN", true);
                                bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, false);
                            }
                            expCalendar.setArguments(bundle);
                            fm.beginTransaction()
                                    .replace(R.id.container_body, expCalendar)
                                    .addToBackStack("calendar_details")
                                    .commit();
                        } else {
                            String passPurchaseStatus = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_Pass_STATUS);
                            String passStatus = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_STATUS);

                            if (mBuy.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.upgrade_pass)) && !passStatus.equalsIgnoreCase("1") && !passPurchaseStatus.equalsIgnoreCase("2")) {
                                Toast.makeText(getActivity(), "Your pass needs to be activated in order to be upgraded.", Toast.LENGTH_LONG).show();
                            } else {

                                if (passDiscount != 100) { // not a free coupon

                                    String savedCardId = Utility.getValueFromSharedPref(mSharedPreferences,
                                            getActivity(), SharedPrefConstants.PREF_CARD_ID);
                                    mBoardingDateToSave = getArguments().getString(ARG_PARAM_BOARDING_DATE);
                                    if (savedCardId.equalsIgnoreCase("0")) {
                                        PaymentGatewayFragment mFragment = new PaymentGatewayFragment();
                                        FragmentManager fm = getFragmentManager();
                                        bundle.putBoolean("FROM_CONGRATS", true);
                                        mFragment.setArguments(bundle);
                                        fm.beginTransaction()
                                                .replace(R.id.container_body, mFragment)
                                                .addToBackStack("purchase_boarding").commit();
                                    } else {
                                        SavedCardsFragment mFragment = new SavedCardsFragment();
                                        FragmentManager fm = getFragmentManager();
                                        bundle.putBoolean("FROM_CONGRATS", true);
                                        mFragment.setArguments(bundle);
                                        fm.beginTransaction()
                                                .replace(R.id.container_body, mFragment)
                                                .addToBackStack("purchase_boarding").commit();
                                    }

                                } else {
                                    PaymentWithoutCardDetailsUtil.getInstance(PurchaseBdngPassFragment.this, PurchaseBdngPassFragment.this)
                                            .payNow(bundle);
                                }
                            }

                        }


                        // The dialog closes after either path, including when the activation toast
                        // refused the upgrade.
                        popUp_passDialog.dismiss();
                    }
                });

                btn_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Cancel does not just close: it continues the same flow with passforAll
                        // and reserve_for_all set to 0.
                        final Bundle bundle = new Bundle();

                        bundle.putString("pass_id", passIDStr);
                        bundle.putString("pass_count",
                                ticketQuantityTV.getText().toString());
                        bundle.putString("couponCode",
                                promoCouponCodeStr);
                        bundle.putString("from_screen", "0");
                        bundle.putString("passforAll", "0");
                        bundle.putString("reserve_for_all", "0");
                        if (!TextUtils.isEmpty(fromScreen) && fromScreen.equalsIgnoreCase("PUSH")) {
                            bundle.putString("passPurchaseBit", "2");
                        } else {
                            bundle.putString("passPurchaseBit", "1");
                        }
                        // PassPurchaseBit 1 for Purchase pass screen
                        // PassPurchaseBit 2 for upgraded pass
                        if (tab == 1) {
                            bundle.putString("passPurchaseBit", "1");
                        } else
                            bundle.putString("passPurchaseBit", "2");

                        if (!mBuy.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.upgrade_pass))
                                && !mBuy.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.buy_a_ticket))) {

                            Fragment expCalendar = new CalenderReservationsFragment();
                            FragmentManager fm = getFragmentManager();
                            if (PurchaseBdngPassFragment.this.bundle.getBoolean("FROM_CONGRATS")) {
                                bundle.putBoolean("FROM_PURCHASE_SCREEN", false);
                                bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                            } else {
                                bundle.putBoolean("FROM_PURCHASE_SCREEN", true);
                                bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, false);
                            }
                            expCalendar.setArguments(bundle);
                            fm.beginTransaction()
                                    .replace(R.id.container_body, expCalendar)
                                    .addToBackStack("calendar_details")
                                    .commit();
                        } else {
                            String passPurchaseStatus = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_Pass_STATUS);
                            String passStatus = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_STATUS);


                            if (mBuy.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.upgrade_pass)) && !passStatus.equalsIgnoreCase("1") && !passPurchaseStatus.equalsIgnoreCase("2")) {
                                Toast.makeText(getActivity(), "Your pass needs to be activated in order to be upgraded.", Toast.LENGTH_LONG).show();
                            } else {

                                if (passDiscount != 100) { // not a free coupon

                                    String savedCardId = Utility.getValueFromSharedPref(mSharedPreferences,
                                            getActivity(), SharedPrefConstants.PREF_CARD_ID);
                                    mBoardingDateToSave = getArguments().getString(ARG_PARAM_BOARDING_DATE);
                                    if (savedCardId.equalsIgnoreCase("0")) {
                                        PaymentGatewayFragment mFragment = new PaymentGatewayFragment();
                                        FragmentManager fm = getFragmentManager();
                                        bundle.putBoolean("FROM_CONGRATS", true);
                                        mFragment.setArguments(bundle);
                                        fm.beginTransaction()
                                                .replace(R.id.container_body, mFragment)
                                                .addToBackStack("purchase_boarding").commit();
                                    } else {
                                        SavedCardsFragment mFragment = new SavedCardsFragment();
                                        FragmentManager fm = getFragmentManager();
                                        bundle.putBoolean("FROM_CONGRATS", true);
                                        mFragment.setArguments(bundle);
                                        fm.beginTransaction()
                                                .replace(R.id.container_body, mFragment)
                                                .addToBackStack("purchase_boarding").commit();
                                    }

                                } else {
                                    PaymentWithoutCardDetailsUtil.getInstance(PurchaseBdngPassFragment.this, PurchaseBdngPassFragment.this)
                                            .payNow(bundle);

                                }
                            }
                        }

                        popUp_passDialog.dismiss();
                    }
                });
                popUp_passDialog.show();

            }
        }
    }

    /**
     * Pads to at least two digits: 5 gives 05, 42 stays 42 and 123 stays 123.
     */
    private String roundToTenPlaces(long num) {
        DecimalFormat format = new DecimalFormat("00");
        return format.format(num);
    }

    /**
     * Sends the stored user and pass ids to passCountDown; onResponse stores the seconds from the
     * reply in PASS_COUNT_DOWN.
     */
    public void fetchPassDetails() {
        // getting User ID from Shared Preferences
        String userIdStr = Utility.getValueFromSharedPref(mSharedPreferences,
                getActivity(), SharedPrefConstants.PREF_USER_ID);
        String passIdStr = Utility.getValueFromSharedPref(mSharedPreferences,
                getActivity(), SharedPrefConstants.PREF_PASS_ID);
        Utility.log_error("HOME", "USER ID FROM PREF: " + userIdStr
                + " PASS ID : " + passIdStr);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userIdStr);
            jObject.put("userPassId", passIdStr);

            SendXmlAsync asyncTask = new SendXmlAsync(URL.BASE_URL
                    + "clientServicescontroller/passCountDown", jObject.toString(),
                    this, getActivity(), true, 0);
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // This method is to call WeBService
    private void callPassDetailsWB() {
        // The my-pass tab and the PUSH upgrade check share this one request; the value of tab
        // decides what onResponse does with the reply.
        getPassStatus();
    }

    /**
     * Requests passDetails with userPassId 0 and request code 2, this fragment as listener;
     * onResponse picks the reply up by its passDetails key.
     */
    private void getPassStatus() {

        /**
         * Set true flag to redirect on Buy my pass screen
         */
        MainActivity.isBuyPassFromSideMenu = true;
        /**
         * getting User ID from Shared Preferences
         */
        String userIdStr = Utility.getValueFromSharedPref(mSharedPreferences,
                getActivity(), SharedPrefConstants.PREF_USER_ID);
        String passIdStr = "0";
        Utility.log_error("MainActivity", "USER ID FROM PREF: " + userIdStr
                + " PASS ID : " + passIdStr);
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("userId", userIdStr);
            jObject.put("userPassId", passIdStr);

            Utility.log_error("Pass Details Json", jObject.toString());
            SendXmlAsync asyncTask = new SendXmlAsync(URL.BASE_URL
                    + "clientServicescontroller/passDetails", jObject.toString(),
                    this, getActivity(), true, 2);
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onTimeOutErr(String errMsg) {
        Utility.log_error("PurchasePass",
                "PurchaseBoardingPass RESPONSE onTimeOutErr: " + errMsg);


        android.app.AlertDialog.Builder alertBuild = new android.app.AlertDialog.Builder(getActivity());
        alertBuild.setCancelable(false);
        alertBuild.setMessage(errMsg);
        alertBuild.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        alertBuild.show();
    }


    /**
     * Reached from the buy press on tab 1 with a purchased pass. Each choice rewrites the button
     * label before calling buyPass, because buyPass branches on that label: reserve_seat leads to
     * the calendar and buy_a_ticket to payment.
     */
    public void showReserveSeatsDialog() {

        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                getActivity());
        final LayoutInflater inflater = getActivity().getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialog_reserve_seat, null);
        alertBuilder.setView(dialogView);

        final AlertDialog alertEventInstructions = alertBuilder.create();

        final TextView instructionsText = (TextView) dialogView
                .findViewById(R.id.txt_msg);
        TextView headerTV = (TextView) dialogView
                .findViewById(R.id.txt_title);
        Button eventInstruSubmitBtn = (Button) dialogView
                .findViewById(R.id.event_instructions_close_btn);
        final Button btnReserveSeat = (Button) dialogView
                .findViewById(R.id.btn_reserve_seat);
        final Button btnDontReserveSeat = (Button) dialogView
                .findViewById(R.id.btn_dont_reserve_seat);

        final RelativeLayout loadingPanel = (RelativeLayout) dialogView
                .findViewById(R.id.loadingPanelAdvertisement);

        instructionsText.setTypeface(typeFace);
        headerTV.setTypeface(typeFace);
        eventInstruSubmitBtn.setTypeface(typeFace);
        headerTV.setText(getString(R.string.app_name));
        instructionsText.setText(getString(R.string.would_you_like_to_reserve_seat));


        btnReserveSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBuy.setText(getString(R.string.reserve_seat));
                buyPass();
                alertEventInstructions.dismiss();
            }
        });

        btnDontReserveSeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBuy.setText(getString(R.string.buy_a_ticket));
                buyPass();
                alertEventInstructions.dismiss();
            }
        });


        eventInstruSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertEventInstructions.dismiss();
            }
        });
        // Back and outside touches do not close the dialog; only its three buttons do.
        try {
            alertEventInstructions.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertEventInstructions.setCancelable(false);
            alertEventInstructions.setCanceledOnTouchOutside(false);
            alertEventInstructions.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPressRescheduleButton(int pos) {

    }
}
