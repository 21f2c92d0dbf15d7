/*
 * Lets a rider pick a boarding pass from a list fetched from the server, optionally apply a
 * coupon, set a quantity and go on to the reservation calendar. It also shows a QR pass-details
 * dialog and records a countdown value from other server replies. Replies to requests sent with
 * this fragment as listener arrive in onResponse, which picks a branch from the keys in the JSON:
 * a pass list, a coupon result, pass details or a countdown. The selected pass id, its list index,
 * the coupon code and the discount are fields shared by the list adapter, the promo dialog and
 * onResponse, and switching passes clears the coupon. The pass list must arrive before a coupon
 * result, because the discount math reads the selected pass's price from that list.
 */
package com.renrivel.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivel.appconstants.Extras;
import com.renrivel.appconstants.JsonTags;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.PassHistoryItem;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.NestedListView;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XmlListener so server replies reach onResponse and onTimeOutErr, and
 * IRescheduleButtonCallback so HomeActivity can be handed this fragment when its reschedule button
 * is hidden.
 */
public class BuyBrdngPassFragment extends Fragment implements View.OnClickListener, XmlListener,IRescheduleButtonCallback {
    private NestedListView listView_passAmt;
    /**
     * Kept across view re-creation so the inflated layout and its current state survive a return
     * from the back stack.
     */
    private View mView;
    /**
     * Index into passList of the row the rider selected; the coupon branch of onResponse reads the
     * price at this index.
     */
    int currentPassSelectedAtIndex = 0;
    TextView selectTV, txtOffer;
    Button mBuy;
    TextView promoCodeTV, couponStatus;
    LinearLayout ed_add_delete_ll;
    ImageButton deleteBTN;
    ImageButton addBtn;
    TextView ticketQuantityTV;
    private Typeface typeFace;
    /**
     * Discount value from the last accepted coupon, a percentage or a flat amount depending on
     * couponType; reset to 0.0 when a coupon is rejected or another pass is chosen.
     */
    double passDiscount = 0.0;
    /**
     * Coupon code sent on validation and handed to the calendar in buyPass; emptied when the
     * coupon is rejected or the pass changes.
     */
    String promoCouponCodeStr = "";
    /**
     * Id of the selected pass, sent as pass_type when validating a coupon and as pass_id when
     * buying; overwritten with the first pass's id when the list loads.
     */
    String passIDStr = "1";
    SharedPreferences mSharedPreferences;
    PassPropertiesAdapter pAdapter = null;
    List<PassHistoryItem> passList;
    /**
     * Sent as screenBit with each coupon validation request.
     */
    String couponCodeScreenBit = "2";
    /**
     * Set from the server's couponType: 2 means passDiscount is a percentage, 1 means a flat
     * amount.
     */
    int couponType = 0;
    /**
     * Holds the seconds parsed from a passCountDown reply, or -1 when there is no countdown or the
     * value could not be read.
     */
    private long COUNT_DOWN_TIMER = -1;
    TextView emptyView;

    /**
     * empty constructor
     */
    public BuyBrdngPassFragment() {
    }

    // the view is inflated only once and reused when the fragment view is created again
    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        if (mView == null) {
            mView = paramLayoutInflater.inflate(R.layout.fragment_buy_pass, paramViewGroup, false);
        }
        // The lookups run on every call, including when mView is reused, so the fields always
        // point at the views of the current layout.
        ticketQuantityTV = (TextView) mView.findViewById(R.id.ticket_quantity_tv);
        ed_add_delete_ll = (LinearLayout) mView.findViewById(R.id.ed_add_delete_ll);
        deleteBTN = (ImageButton) mView.findViewById(R.id.delete_ticket_btn);
        addBtn = (ImageButton) mView.findViewById(R.id.add_ticket_btn);
        listView_passAmt = (NestedListView) mView.findViewById(R.id.listView_passAmt);
        selectTV = (TextView) mView.findViewById(R.id.purchase_pass_select_option_tv);

        selectTV = (TextView) mView.findViewById(R.id.purchase_pass_select_option_tv);
        selectTV.setTypeface(typeFace);
        txtOffer = (TextView) mView.findViewById(R.id.txtOffer);
        txtOffer.setTypeface(typeFace);

        emptyView = (TextView) mView.findViewById(R.id.pass_list_empty_view);
        emptyView.setTypeface(typeFace);
        txtOffer.setOnClickListener(this);
        mBuy = (Button) mView.findViewById(R.id.button_buy);
        mBuy.setTypeface(typeFace);
        mBuy.setOnClickListener(this);

        // The typeface and the SharedPreferences come from whichever host activity is attached;
        // with another host both stay as they were.
        if (getActivity() instanceof HomeActivity) {
            typeFace = ((HomeActivity) getActivity()).getTypeface();
            mSharedPreferences = ((HomeActivity) getActivity()).getSharedPrefInstance();
            ((HomeActivity) getActivity()).showUserProfileIcon(false);
            ((HomeActivity) getActivity()).showUserLogoutIcon(false);
            ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.pur_pass_header), true);
            // The bottom tab bar and the marquee are static views of HomeActivity, so hiding them
            // here changes the activity's shared layout, not this fragment's.
            HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
            HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        } else if (getActivity() instanceof PassTicketHistoryActivity) {
            typeFace = ((PassTicketHistoryActivity) getActivity()).getTypeface();
            mSharedPreferences = ((PassTicketHistoryActivity) getActivity()).getSharedPrefInstance();
        }

        promoCodeTV = (TextView) mView.findViewById(R.id.sd_promo_code_tv);
        promoCodeTV.setTypeface(typeFace);
        SpannableString spanStr = new SpannableString(getString(R.string.do_you_have_promo_code));
        // The underline covers the whole promo prompt text, from index 0 to its length.
        spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), Spanned.SPAN_POINT_MARK_MASK);
        promoCodeTV.setText(spanStr);
        couponStatus = (TextView) mView.findViewById(R.id.couponStatus);
        couponStatus.setTypeface(typeFace);
        // Attaches the promo dialog opener; it needs promoCodeTV to be found first, which the line
        // above does.
        handleClick();
        deleteBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // Decrements the quantity but never below 1: "3" becomes "2", while "1" is left
                // unchanged.
                String str = ticketQuantityTV.getText().toString().trim();
                if (Integer.valueOf(str) != 1) {
                    int i = Integer.valueOf(str);
                    ticketQuantityTV.setText(String.valueOf( i - 1));
                }
            }
        });
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // Increments the quantity with no upper limit: "1" becomes "2".
                String str = ticketQuantityTV.getText().toString().trim();
                int i = Integer.valueOf(str);
                ticketQuantityTV.setText(String.valueOf(i + 1));
            }
        });
        return mView;
    }

    // fragment is loaded into memory inside any activity then onActivityCreated will be called.
    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        // Arguments decide whether the pass list is fetched; with no arguments no request is sent.
        this.setHasOptionsMenu(true);
        if (getActivity() instanceof HomeActivity || getActivity() instanceof LoginActivity) {
            Bundle bundle = getArguments();
            HomeActivity.ln_home_bottom_tab.setVisibility(View.VISIBLE);
            HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
            HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
            if (bundle != null) {
                // Arriving from the home screen also resets the title, toolbar margins and hides
                // the reschedule and redeem buttons before the fetch.
                if (getArguments().getBoolean(APP_CONSTANTS.FROM_HOME_SCREEN)) {
                    ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.passes), false);
                    ((HomeActivity) getActivity()).setToolbarMargins(false);
                    ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
                    ((HomeActivity) getActivity()).showHideRedeemButton(false, this);

                    if (!Utility.isConnectingToInternet(getActivity())) {
                        Utility.toast_long(getActivity(), getString(R.string.no_internet));
                    } else {
                        // Posts an empty body to the pass list endpoint on the thread pool; the
                        // reply comes back in onResponse and takes the branch without a discount
                        // key.
                        new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/passList", "", this, getActivity(), true, 0)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.passes), false);
                } else {
                    // Other callers get the same pass list request without the toolbar changes.
                    if (!Utility.isConnectingToInternet(getActivity())) {
                        Utility.toast_long(getActivity(), getString(R.string.no_internet));
                    } else {
                        new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/passList", "", this, getActivity(), true, 0)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }
    }

    /**
     * Wires the promo prompt so a tap opens the coupon dialog.
     */
    public void handleClick() {
        promoCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                showPromoCodeDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the toolbar and bottom-bar visibility each time the fragment resumes, since
        // other screens of HomeActivity change these shared static views.
        if (getActivity() instanceof HomeActivity) {
            HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
            HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
            HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
            HomeActivity.txt_marquee_text.setVisibility(View.GONE);
            HomeActivity.rightMenuBtn.setVisibility(View.GONE);
            ((HomeActivity) getActivity()).showUserLogoutIcon(false);
        }
    }

    // show promo code dialog on click of promo code text view
    public void showPromoCodeDialog() {
        // Builds a dialog holding one text field for the coupon code; the request is sent only
        // from the positive button's replacement listener below.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dv = inflater.inflate(R.layout.dialog_promo_code, null);
        builder.setView(dv);
        final EditText promo_code_et = (EditText) dv.findViewById(R.id.p_code_et);
        TextView promoHdrTV = (TextView) dv.findViewById(R.id.p_code_hdr_tv);
        promo_code_et.setTypeface(typeFace);
        promoHdrTV.setTypeface(typeFace);
        // Focus plus the visible soft-input mode set below opens the keyboard on the code field as
        // the dialog appears.
        promo_code_et.requestFocus();

        // An empty listener is given so the Apply button is created; its real click behaviour is
        // attached after show.
        builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        })
                .setNegativeButton(R.string.canel_to_login, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                        paramAnonymousDialogInterface.cancel();
                    }
                });

        // getButton returns the buttons only after show, so styling and the listener swap must
        // follow alertPromo.show().
        final AlertDialog alertPromo = builder.create();
        alertPromo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertPromo.show();
        alertPromo.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        alertPromo.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        alertPromo.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeFace);
        alertPromo.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeFace);
        // the positive button is overridden so the dialog stays open on invalid input
        alertPromo.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramAnonymousView) {
                // Empty input gives a toast; no connection gives a toast and keeps the dialog open
                // so the rider can retry.
                Boolean bool = false;
                String str = promo_code_et.getText().toString().trim();

                if (!TextUtils.isEmpty(str)) {
                    if (!Utility.isConnectingToInternet(getActivity())) {
                        Utility.toast_short_center(getActivity(), getString(R.string.no_internet));
                    } else {
                        // The request carries the code, the screen bit and the id of the currently
                        // selected pass, so the server checks the coupon against that pass.
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("couponCode", str);
                            obj.put("screenBit", couponCodeScreenBit);
                            obj.put("pass_type", passIDStr);

                            // The code is stored before the server answers; a rejection in
                            // onResponse clears it again.
                            promoCouponCodeStr = str;
                            new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/validatecoupon", obj.toString(), BuyBrdngPassFragment.this, getActivity(), true, 0)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // Dismisses only after the request was started; a JSON error leaves
                            // the dialog open.
                            alertPromo.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Utility.toast_short(getActivity(), "Please enter valid coupon code");
                }

            }
        });
    }

    @Override
    public void onClick(View paramView) {
        // Buy continues to the calendar; the offer text opens combo offer details for the selected
        // pass.
        switch (paramView.getId()) {
            case R.id.button_buy:
                buyPass();
                break;
            case R.id.txtOffer: {
                Bundle bundle = new Bundle();
                // Passes the selected pass id and type "1" to the combo offer screen.
                bundle.putString(Extras.ID.name(), passIDStr);
                bundle.putString(Extras.TYPE.name(), "1");
                Fragment comboOfferFragment = new ComboOfferDetailFragment();
                FragmentManager fm = getFragmentManager();
                comboOfferFragment.setArguments(bundle);
                // Added to the back stack under this class's simple name so Back returns to this
                // pass list.
                fm.beginTransaction().replace(R.id.container_body, comboOfferFragment)
                        .addToBackStack(getClass().getSimpleName()).commit();
                break;
            }
        }
    }

    // open the reservation calendar with the selected pass, count and coupon code
    public void buyPass() {

        // The quantity is passed as the raw text of the counter, for example "2", together with
        // the pass id and any coupon code.
        Bundle bundle = new Bundle();
        bundle.putString("pass_id", passIDStr);
        bundle.putString("pass_count", ticketQuantityTV.getText().toString());
        bundle.putString("couponCode", promoCouponCodeStr);
        bundle.putString("from_screen", "0");
        bundle.putString("passPurchaseBit", "1");
        // The discount travels through the static URL.PASS_DISCOUNT rather than the bundle, so the
        // calendar screen reads a shared global set here.
        URL.PASS_DISCOUNT = passDiscount;

        Fragment calenderFragment = new CalenderReservationsFragment();
        FragmentManager fm = getFragmentManager();
        bundle.putBoolean("FROM_PURCHASE_SCREEN", true);
        bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);

        calenderFragment.setArguments(bundle);
        // Replaces the container and adds the step to the back stack under "calendar_details".
        fm.beginTransaction().replace(R.id.container_body, calenderFragment).addToBackStack("calendar_details").commit();
    }


    @Override
    public void onResponse(String response, int responseCode) {

        Utility.log_error("response purchase pass", "RESPONSE FOR PASS PURCHASE: " + response);

        // The outer catch covers non-JSON exceptions raised while handling, ending the handler
        // with no further action.
        try {
            try {
                JSONObject mainMessageJSON = new JSONObject(response);
                // Every reply must carry "message"; without it getString throws and none of the
                // branches below run.
                String messageStr = mainMessageJSON.getString("message");

                // Replies with "response" are either a coupon result (they also carry "discount")
                // or the pass list; "passDetails" and "passCountDown" replies are told apart by
                // those keys.
                if (mainMessageJSON.has("response")) {
                    String responseMsg = mainMessageJSON.getString("response");
                    if (responseMsg.equalsIgnoreCase("1")) {
                        if (mainMessageJSON.has("discount")) {
                            // couponType is read only when "discount" is present; a missing
                            // couponType throws and leaves passDiscount already updated.
                            passDiscount = mainMessageJSON.getDouble("discount");
                            couponType = mainMessageJSON.getInt("couponType");
                            // Price of the currently selected pass, parsed from its string; this
                            // needs passList to be loaded first.
                            double orignalPriceD = Double.valueOf(passList.get(currentPassSelectedAtIndex).getPassPrice());

                            if (couponType == 2) {
                                // Percentage coupon: price 20 with discount 15 gives 20 - 0.15 *
                                // 20 = 17.0, shown as "You will pay: $17.0".
                                double discountedPrice = orignalPriceD - (passDiscount / 100) * orignalPriceD;
                                discountedPrice = RoundTo2Decimals(discountedPrice);
                                if (discountedPrice >= 0) {
                                    couponStatus.setText("You will pay: $" + discountedPrice);
                                } else {
                                    couponStatus.setText("You will pay: $" + "0.00");
                                }

                            } else if (couponType == 1) {
                                // Flat coupon: price 20 with discount 5 gives 15.0; discount 25
                                // gives -5.0, which the check below shows as $0.00.
                                double discountedPrice = orignalPriceD - passDiscount;
                                discountedPrice = RoundTo2Decimals(discountedPrice);
                                if (discountedPrice >= 0) {
                                    couponStatus.setText("You will pay: $" + discountedPrice);
                                } else {
                                    couponStatus.setText("You will pay: $" + "0.00");
                                }
                            }

                        }
                        // pass list received
                        else {
                            // A fresh list is built for each pass list reply, replacing any
                            // earlier one.
                            passList = new ArrayList<PassHistoryItem>();
                            passList.clear();

                            JSONArray passListJSON = mainMessageJSON.getJSONArray("passList");
                            int passlistLen = passListJSON.length();
                            if (passlistLen > 0) {
                                for (int i = 0; i < passlistLen; i++) {
                                    PassHistoryItem pHistoryItem = new PassHistoryItem();
                                    JSONObject jsonObject = (JSONObject) passListJSON.getJSONObject(i);
                                    String passID = jsonObject.getString("id");
                                    String passNameStr = jsonObject.getString("pass_name");
                                    String passPriceStr = jsonObject.getString("pass_price");
                                    String passDiscountedPriceStr = jsonObject.getString("discounted_price");
                                    String passDurationStr = jsonObject.getString("pass_duration");

                                    pHistoryItem.setPassID(passID);
                                    pHistoryItem.setPassName(passNameStr);
                                    pHistoryItem.setPassPrice(passPriceStr);
                                    pHistoryItem.setPassDuration(passDurationStr);
                                    pHistoryItem.setPassDiscountedPrice(passDiscountedPriceStr);
                                    // The pass has a combo offer only when comboArr is exactly
                                    // "1".
                                    pHistoryItem.setHasComboOffer(jsonObject.getString(JsonTags.comboArr.name()).equals("1") ? true : false);
                                    // The first pass becomes the default choice, matching the
                                    // adapter constructor, which marks row 0 as selected.
                                    // passIDStr and currentPassSelectedAtIndex then point at the
                                    // same row, with no coupon.
                                    if (i == 0) {
                                        passIDStr = jsonObject.getString("id");
                                        currentPassSelectedAtIndex = 0;
                                        passDiscount = 0.0;
                                        promoCouponCodeStr = "";
                                        couponStatus.setText("");
                                    }
                                    passList.add(pHistoryItem);
                                }
                                // With an empty passList array neither the list nor the empty view
                                // is changed here.
                                if (passList.size() > 0) {
                                    Utility.log_error("Pass Listing", "Set adapter");
                                    listView_passAmt.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    // A new adapter is created per reply; its constructor marks
                                    // row 0 selected and shares passList, so selection flags set
                                    // by the adapter show through passList.
                                    pAdapter = new PassPropertiesAdapter(passList, typeFace, getActivity());
                                    listView_passAmt.setAdapter(pAdapter);
                                }
                            }
                        }
                    } else {
                        // coupon code rejected: show the server message
                        if (mainMessageJSON.has("discount")) {
                            // A rejected coupon is applied only when the reply carries "discount"
                            // and response is "-1"; then the coupon state is cleared and the
                            // server's message is shown.
                            if (responseMsg.equalsIgnoreCase("-1")) {
                                passDiscount = 0.0;
                                promoCouponCodeStr = "";
                                couponStatus.setText(mainMessageJSON.getString("message"));
                            }
                        }
                    }
                } else if(mainMessageJSON.has("passDetails")){
                    // This branch stores the pass and its reservations in SharedPreferences and
                    // then shows the QR dialog.
                    Utility.log_error("response PASS_DETAILS", "RESPONSE FOR PASS_DETAILS: " + response);

                    try {
                        String passDetails = mainMessageJSON.getString("passDetails");
                        if (passDetails.equalsIgnoreCase("1")) {
                            JSONObject objPassArr = mainMessageJSON.getJSONObject("passArr");
                            String passIdStr = objPassArr.getString("id");
                            String passNameStr = objPassArr.getString("pass_name");
                            String passDurationStr = objPassArr.getString("pass_duration");
                            String uniquecode = objPassArr.getString("uniquecode");
                            String qrimage = objPassArr.getString("qrimage");
                            String passActiveStatusStr = objPassArr.getString("pass_active_status");
                            String passStatusStr = objPassArr.getString("pass_status");
                            String pExpireStatusStr = objPassArr.getString("expireStatus");

                            // The pass's active status is saved before reservations are read.
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_STATUS, passActiveStatusStr);
                            JSONArray reservationsArr = objPassArr.getJSONArray("reservations");
                            if (reservationsArr.length() != 0) {
                                // Each reservation writes the same preference keys, so after the
                                // loop the stored values are those of the last reservation in the
                                // array.
                                for (int i = 0; i < reservationsArr.length(); i++) {

                                    JSONObject subJSONObject = reservationsArr.getJSONObject(i);
                                    String alternateAddressesIdStr = subJSONObject.getString("id");
                                    String routeIdStr = subJSONObject.getString("route_id");
                                    String boardingDateStr = subJSONObject.getString("boarding_date");
                                    String boardingTime = subJSONObject.getString("time_slot");
                                    String routeNameStr = subJSONObject.getString("route_name");
                                    String routeTimeStr = subJSONObject.getString("route_time");
                                    // The boarding date is converted from the yyyy-MM-dd form to
                                    // dd-MMMM-yyyy before being saved.
                                    boardingDateStr = Utility.changeDateFormat(boardingDateStr, "yyyy-MM-dd", "dd-MMMM-yyyy");
                                    String stopId = subJSONObject.getString("boarding_id");
                                    String boardingName = subJSONObject.getString("boarding_name");
                                    String reservationStatus = subJSONObject.getString("reservation_status");
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_STATUS, reservationStatus);

                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_ID, alternateAddressesIdStr);
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_ROUTE_ID, routeIdStr);

                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_NAME, boardingName);
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_DATE, boardingDateStr);
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_TIME_SLOT, boardingTime);
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_NAME, routeNameStr);
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_TIME, routeTimeStr);
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_STOP_ID, stopId);
                                }
                            }
                            // The "see reservation" link in the dialog appears only when at least
                            // one reservation came back.
                            if (reservationsArr.length() != 0) {
                                // The pass name is given as the dialog's first argument, which the
                                // dialog splits into two display lines.
                                showPassDetailsDialog(passNameStr, uniquecode, qrimage, passStatusStr, "", true);
                            } else {
                                showPassDetailsDialog(passNameStr, uniquecode, qrimage, passStatusStr, "", false);
                            }

                        } else {
                            // Without a pass, the countdown is cleared, the purchased flag is set
                            // to false and a toast is shown.
                            COUNT_DOWN_TIMER  = -1;
                            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
                            Utility.toast_long(getActivity(), "You don't have pass");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else if(mainMessageJSON.has("passCountDown")){
                    Utility.log_error("response PASS_COUNT_DOWN", "RESPONSE FOR PASS_COUNT_DOWN: " + response);

                    try {
                        String countDownStatus = mainMessageJSON.getString("passCountDown");
                        if (countDownStatus.equalsIgnoreCase("1")) {

                            // passSeconds arrives as a string: "3600" becomes 3600, while a
                            // non-numeric value falls to the catch and sets -1.
                            String passSecondsStr = mainMessageJSON.getString("passSeconds");
                            Utility.log_error("response tIMER ", " tIMER  passSecondsStr "+passSecondsStr);

                            try {
                                long  longval = Long.parseLong(passSecondsStr);
                                COUNT_DOWN_TIMER = longval;

                            }catch (Exception ex){
                                COUNT_DOWN_TIMER  = -1;
                                ex.printStackTrace();
                            }

                        }else{
                            // Any countdown status other than "1" means no countdown, stored as
                            // -1.
                            COUNT_DOWN_TIMER = -1;
                        }
                    } catch (JSONException e) {
                        COUNT_DOWN_TIMER = -1;
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception exception) {
        }
    }

    /** round the discounted and price to two decimal*/
    double RoundTo2Decimals(double val) {
        // Formats with at most two fraction digits and parses the text back, so 17.0 returns 17.0
        // and 12.5 returns 12.5.
        DecimalFormat df2 = new DecimalFormat("###.##");
        return Double.valueOf(df2.format(val));
    }

    // click listener is included with pass detials adapter
    public class PassPropertiesAdapter extends BaseAdapter {
        View view;
        int positionSelected = 0;
        private final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

        public PassPropertiesAdapter(List<PassHistoryItem> paramList, Typeface paramTypeface,
                                     Context mContext) {
            // plist is the list passed in, so setIsSelected changes the same items the fragment
            // holds.
            this.plist = paramList;
            this.mContext = mContext;
            this.typeFace = paramTypeface;
            // Requires a non-empty list: plist.get(0) throws on an empty one, which the caller
            // avoids by building the adapter only when passes came back.
            plist.get(0).setIsSelected(true);
        }

        List<PassHistoryItem> plist;
        Context mContext;
        Typeface typeFace;

        public int getCount() {
            return this.plist.size();
        }

        public Object getItem(int paramInt) {
            return plist.get(paramInt);
        }

        public long getItemId(int paramInt) {
            // The row position doubles as its id.
            return paramInt;
        }

        @Override
        public View getView(final int position, View paramView, ViewGroup paramViewGroup) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; its child views are
            // cached in a ViewHolder kept in the tag.
            if (paramView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                paramView = inflater.inflate(R.layout.purchase_pass_lstview, paramViewGroup, false);
                holder = new ViewHolder();
                holder.passNameTV = (TextView) paramView.findViewById(R.id.purchase_txtView_radio1);
                holder.passNameTV.setTypeface(typeFace);
                holder.passPriceTV = (TextView) paramView.findViewById(R.id.txtView_purchase_amt1);
                holder.passPriceTV.setTypeface(typeFace);
                holder.mImageViewR1 = (ImageView) paramView.findViewById(R.id.purchase_imgView_radio1);
                holder.passLL = (LinearLayout) paramView.findViewById(R.id.lin_layout_parent_purchase);
                paramView.setTag(holder);
            } else {
                holder = (ViewHolder) paramView.getTag();
            }

            // Each bind shows the name followed by ": " and the price prefixed with "$", for
            // example "Monthly: " and "$20".
            final PassHistoryItem pItem = plist.get(position);
            holder.passNameTV.setText(pItem.getPassName() + ": ");

            String orignalPrice = "$" + pItem.getPassPrice();
            Utility.log_error("PurchaseBdngPassFragment", "not PUSH show normal price ");
            holder.passPriceTV.setText(orignalPrice);
            // The promo prompt becomes visible once any row is bound, so it shows only after the
            // list has rows.
            promoCodeTV.setVisibility(View.VISIBLE);
            // The radio icon follows the item's selected flag, which the click handler below keeps
            // true for exactly one row.
            if (pItem.isSelected()) {
                holder.mImageViewR1.setImageResource(R.drawable.radio_on);
                pItem.hasComboOffer();
            } else {
                holder.mImageViewR1.setImageResource(R.drawable.radio_off);
            }

            // A new listener is attached on each bind so it captures this row's position and item,
            // even for recycled views.
            paramView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    passIDStr = pItem.getPassID();
                    Utility.log_error("PASS BUY", "PASS BUY: " + passIDStr);
                    currentPassSelectedAtIndex = position;
                    // Tapping row 2 while row 0 is selected clears the coupon, turns row 2 on and
                    // every other row off; tapping the already selected row keeps the coupon.
                    for (int i = 0; i < plist.size(); i++) {
                        if (position == i) {
                            if (!plist.get(i).isSelected()) {
                                passDiscount = 0.0;
                                couponStatus.setText("");
                                promoCouponCodeStr = "";
                            }
                            plist.get(i).setIsSelected(true);
                        } else {
                            plist.get(i).setIsSelected(false);
                        }
                    }
                    // Rebinds the visible rows so the radio icons match the new flags.
                    notifyDataSetChanged();
                }
            });

            return paramView;
        }

        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        public class ViewHolder {
            TextView passNameTV;
            TextView passPriceTV;
            ImageView mImageViewR1;
            LinearLayout passLL;

        }

    }
    /** show pass details dialog with the QR code*/
    public void showPassDetailsDialog(String validDateStr, String bar_number, String qrCodeImageUrl, String passStatus, String couponCode, boolean hasReservation) {
        // Shows the pass's code and QR image in a bottom sheet style dialog, with links to upgrade
        // or see reservations.
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        // The no-title feature and background must be set before setContentView, as Android
        // requires window features before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.show_pass_info_dialog);

        RelativeLayout qrBgLayout = (RelativeLayout) dialog.findViewById(R.id.pass_info_dialog);
        final RelativeLayout loadingQR = (RelativeLayout) dialog.findViewById(R.id.loadingPanelQR);


        final ImageView qrCodeIV = (ImageView) dialog.findViewById(R.id.sp_home_qr_code_iv);
        TextView upgradePassTV = (TextView) dialog.findViewById(R.id.txtUpgradePass);
        TextView seeReservationTV = (TextView) dialog.findViewById(R.id.txt_see_reservation);
        seeReservationTV.setTypeface(typeFace);
        upgradePassTV.setTypeface(typeFace);

        upgradePassTV.setVisibility(View.GONE);

        // The reservation link follows the hasReservation flag from onResponse.
        if (!hasReservation) {
            seeReservationTV.setVisibility(View.GONE);
        } else {
            seeReservationTV.setVisibility(View.VISIBLE);
        }
        upgradePassTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("FROM", "PUSH");
                bundle.putBoolean("is_skip", false);
                bundle.putBoolean("from_see_reservations", true);
                bundle.putBoolean("from_upgrade_pass", true);
                // FROM_HOME_SCREEN is put twice; the later put wins, so the upgrade screen
                // receives true.
                bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, false);
                Fragment fragment = new PurchaseBdngPassFragment();
                FragmentManager fm = getFragmentManager();
                bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                fragment.setArguments(bundle);
                // Both links replace the container under the back-stack name "landing" and close
                // the dialog.
                fm.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
                dialog.dismiss();
            }
        });
        seeReservationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("FROM", "PUSH");
                bundle.putBoolean("is_skip", false);
                bundle.putBoolean("from_see_reservations", true);
                Fragment fragment = new CalenderReservationsFragment();

                bundle.putBoolean("FROM_PURCHASE_SCREEN", true);
                FragmentManager fm = getFragmentManager();
                fragment.setArguments(bundle);
                fm.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
                dialog.dismiss();
            }
        });

        // The QR view stays hidden and the loading panel shows until the download below finishes.
        qrCodeIV.setVisibility(View.INVISIBLE);
        loadingQR.setVisibility(View.VISIBLE);

        TextView dialogHdrTV = (TextView) dialog.findViewById(R.id.dialog_pass_hdr_tv);
        dialogHdrTV.setTypeface(typeFace);

        TextView userNameTV = (TextView) dialog.findViewById(R.id.pd_home_user_name_tv);
        userNameTV.setTypeface(typeFace);

        TextView validThroughHdrTV = (TextView) dialog.findViewById(R.id.pd_home_valid_through_tv);
        validThroughHdrTV.setTypeface(typeFace);

        TextView validTV = (TextView) dialog.findViewById(R.id.pd_home_valid_tv);
        validTV.setTypeface(typeFace);

        TextView barCodeTV = (TextView) dialog.findViewById(R.id.pd_home_bar_code_tv);
        barCodeTV.setTypeface(typeFace, Typeface.BOLD);

        TextView validDayOneTV = (TextView) dialog.findViewById(R.id.pd_home_valid_day_one_tv);
        validDayOneTV.setTypeface(typeFace);

        TextView validDayTwoTV = (TextView) dialog.findViewById(R.id.pd_home_valid_day_two_tv);
        validDayTwoTV.setTypeface(typeFace, Typeface.BOLD);

        // The user name is read from SharedPreferences, not passed in.
        userNameTV.setText(Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_NAME));
        barCodeTV.setText(bar_number);

        // show valid day in different split lines in qr dialog
        if (validDateStr.contains(" ")) {
            String lines[] = validDateStr.split("\\s+");

            try {
                String validDayOne = lines[0];
                // "Monthly " splits to one element, so lines[1] throws and the catch shows the
                // whole text on one line.
                String validDayTwo = lines[1];
                validDayOneTV.setText(validDayOne);
                validDayTwoTV.setVisibility(View.VISIBLE);
                validDayTwoTV.setText(validDayTwo);
            } catch (Exception ex) {
                ex.printStackTrace();
                validDayOneTV.setText(validDateStr);
                validDayTwoTV.setVisibility(View.GONE);
            }
        } else {
            validDayOneTV.setText(validDateStr);
            validDayTwoTV.setVisibility(View.GONE);
        }

        // Tapping the header or the background closes the dialog.
        dialogHdrTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        qrBgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Async task to load the image from server
        if (Utility.isConnectingToInternet(getActivity())) {
            // Downloads the QR image with OkHttp off the main thread; any failure, including
            // running out of memory, yields a null bitmap.
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    String url = params[0];
                    Bitmap mQrCodeBitmap = null;

                    try {
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder().url(url).build();
                        Response response = client.newCall(request).execute();
                        InputStream inputStream = response.body().byteStream();
                        try {
                            // decodeStream returns null when the bytes are not an image, which
                            // onPostExecute handles like a failed download.
                            mQrCodeBitmap = BitmapFactory.decodeStream(inputStream);
                        } finally {
                            // The response stream is closed whether or not decoding succeeds.
                            inputStream.close();
                        }

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return mQrCodeBitmap;
                }

                @Override
                protected void onPostExecute(Bitmap qrCodeBitmap) {
                    // Both branches hide the loading panel and show the image view; on null the
                    // view keeps whatever image the layout gives it.
                    if (qrCodeBitmap != null) {
                        qrCodeIV.setImageBitmap(null);
                        qrCodeIV.setImageBitmap(qrCodeBitmap);
                        loadingQR.setVisibility(View.GONE);
                        qrCodeIV.setVisibility(View.VISIBLE);
                    } else {
                        loadingQR.setVisibility(View.GONE);
                        qrCodeIV.setVisibility(View.VISIBLE);
                    }
                }
            }.execute(qrCodeImageUrl);
        }
        dialog.show();
        // The window attributes are applied after show, anchoring the dialog to the bottom at full
        // width and content height.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
    }

    @Override
    public void onTimeOutErr(String paramString) {

        Utility.log_error("PurchasePass", "PurchaseBoardingPass RESPONSE onTimeOutErr: " + paramString);

        // Uses the platform AlertDialog; it is not cancelable, so only OK closes it, and the OK
        // listener does nothing beyond that default close.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(paramString).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
            }
        });
        builder.show();
    }

    @Override
    public void onPressRescheduleButton(int position) {

    }
}
