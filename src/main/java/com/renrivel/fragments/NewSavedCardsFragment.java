/*
 * Shows the user's saved payment cards and pays with the selected one for whichever purchase the
 * arguments describe: a pass, a shop product, an event ticket, or otherwise a combo offer.
 * onCreate copies the purchase context out of the arguments, onCreateView wires the list and
 * buttons, and onActivityCreated starts the card fetch through callWebservice. Pressing pay reads
 * the selected card's id from the adapter into cardIDSTR and calls the matching request builder,
 * which posts JSON asynchronously. Every reply returns to onResponse, which picks a branch by the
 * keys present and then rebuilds the list, reports the purchase or navigates away. The pay button
 * is disabled while a request runs; the builders, onResponse and onTimeOutErr re-enable it.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renrivel.adapter.SavedCardAdapter;
import com.renrivel.appconstants.JsonTags;
import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.CardItem;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.DividerItemDecoration;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.NetworkDetectForIP;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewSavedCardsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewSavedCardsFragment extends Fragment implements XmlListener, IRescheduleButtonCallback {


    /**
     * boarding_id belongs to the pass purchase; the two ticket keys after it are read only when
     * from_screen is "2".
     */
    private static final String ARG_PARAM_BOARDING_POINT = "boarding_id";
    private static final String ARG_EVENT_TICKET_COUNT = "ticket_count";
    private static final String ARG_EVENT_TICKET_COUPON_CODE = "coupon_code";


    /**
     * Keys for a shop product purchase; a non-empty product id selects the product branch in
     * onCreateView and in the pay handler, unless a pass id is also set.
     */
    private static final String ARG_PARAM_PRODUCT_ID = "productId";
    private static final String ARG_PARAM_PRODUCT_COUNT = "productCount";
    private static final String ARG_PARAM_PRODUCT_CAT = "productCategory";


    /**
     * from_screen decides which keys onCreate reads: "2" means an event ticket, and any other
     * non-null value means the pass, product and combo keys. The add-card handler writes "0", "1"
     * or "2" here.
     */
    private static final String ARG_PARAM_COUPON_CODE = "couponCode";
    private static final String ARG_PARAM_TIP = "tipAmount";
    private static final String ARG_EVENT_ID = "eventID";
    private static final String ARG_DISCOUNTED_BIT = "passPurchaseBit";
    private static final String ARG_FROM_SCREEN = "from_screen";
    private static final String ARG_PARAM_EVENT_END_DATE_TIME = "event_end_date_time";
    private static final String ARG_PARAM_EVENT_START_TIME = "event_start_date_time";
    private static final String ARG_PARAM_EVENT_DATE = "event_date";
    private static final String ARG_PARAM_TIME_SLOT = "time_slot";

    /**
     * newInstance also stores its first parameter under pass_id, but onCreate reads that key only
     * when from_screen is present and is not "2".
     */
    private static final String ARG_PARAM_ROUTE_ID = "route_id";
    private static final String ARG_PARAM1 = "pass_id";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView recList;

    TextView txtEmpty;

    TextView noInternetTV;

    Button buyNowBTN;

    Button addCardBTN;


    /**
     * Taken from the host activity in onCreateView; every user id, location and card id read or
     * write in this class goes through it.
     */
    SharedPreferences mSharedPreferences;

    /**
     * Holds a SavedCardAdapter once onResponse has built one, and the pay handler casts it back to
     * read the selection. It stays null until a card listing with at least one card arrives.
     */
    private RecyclerView.Adapter mAdapter;

    Bundle mBundle = null;
    /**
     * Rebuilt from scratch on each card-list reply and handed to a new adapter.
     */
    List<CardItem> cardList;
    /**
     * Id of the card picked when pay was last pressed. Every builder checks it and does not send
     * the request while it is empty.
     */
    String cardIDSTR = "";
    private String mRouteID = "";
    private String mBoardingID = "";
    private String mTimeSlot = "";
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
    private String mEventStartDateTime = "";
    private String mEventEndDateTime = "";
    private String mEventDate = "";
    private String mPassCount = "";
    /**
     * Defaults to "0", but on the pass path the argument overwrites it, and that argument is null
     * when the key is missing.
     */
    private String mReserveForAll = "0";
    private String mBoardingDate = "";
    private Typeface typeFace;
    private String mParam1;
    private String mParam2;
    /**
     * Kept across onCreateView calls, so a fragment that comes back reuses the layout it already
     * inflated instead of inflating a new one.
     */
    View view;

    public NewSavedCardsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param11 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewSavedCardsFragment.
     */
    public static NewSavedCardsFragment newInstance(String param11, String param2) {
        // Only pass_id and param2 are set. Without from_screen, onCreate leaves every purchase
        // field at its empty default.
        NewSavedCardsFragment fragment = new NewSavedCardsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param11);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // Bundle.getString returns null for a missing key, so a missing from_screen skips
                // all the argument parsing below.
                mParamFromScreen = getArguments().getString(ARG_FROM_SCREEN);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mParamFromScreen != null) {

                if (mParamFromScreen.equalsIgnoreCase("2")) {

                    Utility.log_error("PG", "PG for Buy a ticket");
                    mParamEventID = getArguments().getString(ARG_EVENT_ID);
                    mParamEventTicketCount = getArguments().getString(ARG_EVENT_TICKET_COUNT);
                    mParamEventCouponCode = getArguments().getString(ARG_EVENT_TICKET_COUPON_CODE);
                    mEventStartDateTime = getArguments().getString(ARG_PARAM_EVENT_START_TIME);
                    mEventEndDateTime = getArguments().getString(ARG_PARAM_EVENT_END_DATE_TIME);
                    mEventDate = getArguments().getString(ARG_PARAM_EVENT_DATE);

                } else {

                    // In this branch each getString gives null for a missing key, which replaces
                    // the empty defaults; TextUtils.isEmpty treats that null as empty in the later
                    // checks.
                    mParamPassID = getArguments().getString(ARG_PARAM1);

                    // BUY PRODUCT (SHOP) -----------------
                    mParamProductID = getArguments().getString(ARG_PARAM_PRODUCT_ID);
                    mParamProductCOUNT = getArguments().getString(ARG_PARAM_PRODUCT_COUNT);
                    mParamProductCAT = getArguments().getString(ARG_PARAM_PRODUCT_CAT);
                    // ----------------------------------------
                    mParamCouponCode = getArguments().getString(ARG_PARAM_COUPON_CODE);
                    mParamTip = getArguments().getString(ARG_PARAM_TIP);
                    mRouteID = getArguments().getString(ARG_PARAM_ROUTE_ID);
                    mBoardingID = getArguments().getString(ARG_PARAM_BOARDING_POINT);
                    mTimeSlot = getArguments().getString(ARG_PARAM_TIME_SLOT);
                    mPassCount = getArguments().getString("pass_count");
                    mReserveForAll = getArguments().getString("reserve_for_all");
                    mBoardingDate = getArguments().getString("boarding_date");
                    if (mBoardingDate != null) {
                        // Turns day, full month name and year text into year-month-day digits, the
                        // form the pass request sends as boarding_date.
                        mBoardingDate = Utility.changeDateFormat(mBoardingDate, "dd-MMMM-yyyy", "yyyy-MM-dd");
                    }

                    try {
                        // passPurchaseBit is read inside its own try, so a failure here leaves
                        // mParamDiscountedBit as it was without affecting the fields read above.
                        mParamDiscountedBit = getArguments().getString(ARG_DISCOUNTED_BIT);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        boolean isNewView = view == null;
        // Inflates only on the first call; later calls rebind the same view's children below.
        if (isNewView)
            view = inflater.inflate(R.layout.fragment_saved_cards, container, false);

        mBundle = getArguments();
        // These casts need the host to be PassTicketHistoryActivity, which supplies the shared
        // font and preferences used by every widget and request.
        typeFace = ((PassTicketHistoryActivity) getActivity()).getTypeface();
        mSharedPreferences = ((PassTicketHistoryActivity) getActivity()).getSharedPrefInstance();

        recList = view.findViewById(R.id.savedCardList);
        txtEmpty = view.findViewById(R.id.card_empty_view);
        txtEmpty.setTypeface(typeFace);
        noInternetTV = view.findViewById(R.id.saved_cards_no_internet_view);
        noInternetTV.setTypeface(typeFace);

        buyNowBTN = view.findViewById(R.id.saved_cards_pay_now_btn);
        buyNowBTN.setTypeface(typeFace);
        addCardBTN = view.findViewById(R.id.saved_cards_add_btn);
        addCardBTN.setTypeface(typeFace);

        recList.setItemAnimator(new DefaultItemAnimator());
        // The divider is added only on first inflation. Adding it again to a reused RecyclerView
        // would stack decorations and thicken every separator.
        if (isNewView) {
            recList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list));
        }

        // vertical list
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // A fresh layout manager is set on every call, including on a reused view.
        recList.setLayoutManager(llm);

        // The button text follows the same order as the pay handler: pass id first, then product
        // id, then event id, and otherwise the combo title.
        if (!TextUtils.isEmpty(mParamPassID)) {
            buyNowBTN.setText(getString(R.string.buy_a_pass));
        } else if (!TextUtils.isEmpty(mParamProductID)) {
            buyNowBTN.setText(R.string.pay_now_btn_title);
        } else if (!TextUtils.isEmpty(mParamEventID)) {
            // A ticket count of "3" gives the plural ticket title; a count of "1" gives the
            // singular one.
            if (Integer.valueOf(mParamEventTicketCount) > 1) {
                buyNowBTN.setText(R.string.buy_now_tickets_btn_title);
            } else {
                buyNowBTN.setText(R.string.buy_now_ticket_btn_title);
            }
        } else {
            buyNowBTN.setText(R.string.pay_now_btn_title);
        }

        // Shown only when the card fetch found no connection; tapping it runs the fetch again.
        noInternetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callWebservice();
            }
        });

        buyNowBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays unclickable until the request ends. The builders re-enable it on their
                // early exits, and onResponse or onTimeOutErr re-enable it when the reply or
                // timeout arrives.
                buyNowBTN.setClickable(false);
                String cardNumber;
                try {

                    List<CardItem> cardItemList = ((SavedCardAdapter) mAdapter).getCardList();
                    if (cardItemList.size() > 0) {
                        cardNumber = "";
                        // If several cards are marked selected, the last one's id ends up in
                        // cardIDSTR. If none is selected, cardIDSTR keeps whatever it held before.
                        for (int i = 0; i < cardItemList.size(); i++) {
                            CardItem model = cardItemList.get(i);
                            if (model.isSelected()) {
                                cardNumber += "\n" + model.getCreditCardNumber().toString();
                                cardIDSTR = model.getCreditCardId();
                                Utility.log_error("Card Selected", " Card ID selected : " + cardIDSTR);
                            }
                        }

                        // The purchase kind is chosen by which id is non-empty, in the same order
                        // as the button title, and the combo purchase catches every remaining
                        // case.
                        if (!TextUtils.isEmpty(mParamPassID)) {
                            makePaymentForPass();
                        } else if (!TextUtils.isEmpty(mParamProductID)) {
                            makePaymentForProduct();
                        } else if (!TextUtils.isEmpty(mParamEventID)) {
                            makePaymentForTicket();
                        } else {
                            makePayementForComboOffer();
                        }

                    } else {
                        Utility.toast_long(getActivity(), getResources().getString(R.string.please_add_card_for_payment));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        addCardBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current purchase context is carried over so the gateway screen can continue
                // the same purchase. The combo path keeps its COMBO_ID and adds no from_screen.
                Bundle args = new Bundle(getArguments());
                Utility.toast_short(getActivity(), "Credit Card");
                // Writes the purchase keys and from_screen over the copied arguments, so the
                // gateway screen can parse the same purchase kind: "0" for a pass, "1" for a
                // product, "2" for an event.
                if (!TextUtils.isEmpty(mParamPassID)) {
                    args.putString(ARG_PARAM1, mParamPassID);
                    args.putString(ARG_FROM_SCREEN, "0");
                } else if (!TextUtils.isEmpty(mParamProductID)) {
                    args.putString(ARG_PARAM_PRODUCT_ID, mParamProductID);
                    args.putString(ARG_PARAM_PRODUCT_COUNT, mParamProductCOUNT);
                    args.putString(ARG_PARAM_PRODUCT_CAT, mParamProductCAT);
                    args.putString(ARG_PARAM_COUPON_CODE, mParamCouponCode);
                    args.putString(ARG_PARAM_TIP, mParamTip);

                    args.putString(ARG_FROM_SCREEN, "1");
                } else if (!TextUtils.isEmpty(mParamEventID)) {
                    args.putString(ARG_EVENT_ID, mParamEventID);
                    args.putString(ARG_EVENT_TICKET_COUNT, mParamEventTicketCount);
                    args.putString(ARG_FROM_SCREEN, "2");
                    args.putString(ARG_EVENT_TICKET_COUPON_CODE, mParamEventCouponCode);
                }
                // Set for every purchase kind, including the combo case, which gets no
                // from_screen.
                args.putBoolean("FROM_CONGRATS", true);
                Fragment fragment = new PaymentGatewayFragment();
                FragmentManager fragmentManager = getFragmentManager();
                fragment.setArguments(args);
                // The replace is committed without addToBackStack, so this transaction adds no
                // back-stack entry of its own.
                fragmentManager.beginTransaction().replace(R.id.container_body, fragment).commit();

            }
        });
        return view;
    }

    /**
     * Builds the combo purchase request. Its keys are JsonTags enum names, and name() returns each
     * constant's identifier. Only the user id, combo id, saved card id, location and IP carry
     * data; the card detail fields are sent blank and the card is known by cardId alone.
     */
    private void makePayementForComboOffer() throws JSONException {
        JSONObject requestObj = new JSONObject();
        try {

            String userId = Utility.getValueFromSharedPref(mSharedPreferences,
                    getActivity(), SharedPrefConstants.PREF_USER_ID);

            Utility.log_error("Saved CardFragment", "PASS diSCOUNTED TYPE: " + mParamDiscountedBit);

            // An empty card id only re-enables the button. The other builders also show a message
            // in that case.
            if (!cardIDSTR.equalsIgnoreCase("")) {

                Utility.log_error("PSaved CardFragment", "PASS ID  : " + mParamPassID);
                requestObj.put(JsonTags.userId.name(), userId);
                Bundle extras = getArguments();
                if (extras != null) {
                    // COMBO_ID is read straight from the arguments, not from onCreate. If there
                    // are no arguments or no such key, id is sent as an empty string.
                    if (extras.getString("COMBO_ID") != null) {
                        requestObj.put(JsonTags.id.name(), extras.getString("COMBO_ID"));
                    } else {
                        requestObj.put(JsonTags.id.name(),  "");
                    }
                } else {
                    requestObj.put(JsonTags.id.name(),  "");
                }
                requestObj.put(JsonTags.cardNumber.name(), "");
                requestObj.put(JsonTags.payvia.name(),  "2");
                requestObj.put(JsonTags.expyear.name(), "");

                requestObj.put(JsonTags.expmonth.name(), "");
                requestObj.put(JsonTags.cvv.name(), "");


                requestObj.put(JsonTags.zipcode.name(), "");
                requestObj.put(JsonTags.cardId.name(), cardIDSTR);

                requestObj.put(JsonTags.cardType.name(), "");
                requestObj.put(JsonTags.couponcode.name(),  "");


                // Combo purchases always send a count of one.
                requestObj.put(JsonTags.count.name(), "1");

                // Latitude and longitude are whatever was last saved in preferences; this class
                // only reads them.
                String latitude = Utility.getValueFromSharedPref(mSharedPreferences,
                        getActivity(), SharedPrefConstants.LATITUDE);

                String longitude = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(),
                        SharedPrefConstants.LONGITUDE);

                requestObj.put(JsonTags.latitude.name(), latitude);
                requestObj.put(JsonTags.longitude.name(), longitude);
                requestObj.put(JsonTags.addressLine1.name(), "");
                requestObj.put(JsonTags.addressLine2.name(), "");
                requestObj.put(JsonTags.userCity.name(), "");
                requestObj.put(JsonTags.userState.name(), "");
                requestObj.put(JsonTags.ip_address.name(), NetworkDetectForIP.NetworkDetect(getContext()));

                // Connectivity is checked after the request is built. Offline, nothing is sent and
                // the button is released at once.
                if (!Utility.isConnectingToInternet(getActivity())) {
                    Utility.toast_short(getActivity(), getString(R.string.no_internet));
                    buyNowBTN.setClickable(true);
                } else {
                    Utility.log_error("Saved Cards", "Saved Cards PASS Purchase json request: " + requestObj.toString());
                    // Runs on the thread-pool executor, so it can run in parallel with other
                    // AsyncTasks. This call passes 5 as the last argument where the other requests
                    // pass 0.
                    new SendXmlAsync(URL.BASE_URL + "ticketServicescontroller/purchasecombo", requestObj.toString(), this,
                            getActivity(), true, 5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            } else {
                buyNowBTN.setClickable(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            buyNowBTN.setClickable(true);
        }

    }

    /**
     * Sends a pass purchase for the stored card. Two guards run first: an empty pass id shows the
     * select-a-valid-pass message and an empty card id shows the card-not-valid message, and both
     * re-enable the button. The key spellings differ from the ticket request (couponCode against
     * couponcode, expYear against expyear), so the two cannot share key names.
     */
    private void makePaymentForPass() {
        String ipAdress = "";
        try {
            // If the address cannot be found it stays empty and the purchase goes ahead.
            ipAdress = NetworkDetectForIP.NetworkDetect(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject requestObj = new JSONObject();
        try {
            String userId = Utility.getValueFromSharedPref(mSharedPreferences,
                    getActivity(), SharedPrefConstants.PREF_USER_ID);

            Utility.log_error("Saved CardFragment", "PASS diSCOUNTED TYPE: " + mParamDiscountedBit);

            if (!TextUtils.isEmpty(mParamPassID)) {
                if (!cardIDSTR.equalsIgnoreCase("")) {
                    Utility.log_error("PSaved CardFragment", "PASS ID  : " + mParamPassID);
                    requestObj.put("userId", userId);
                    requestObj.put("passId", mParamPassID);
                    requestObj.put("cardNumber", "");
                    requestObj.put("expYear", "");

                    requestObj.put("expMonth", "");
                    requestObj.put("cvv", "");

                    requestObj.put("zipCode", "");
                    requestObj.put("cardId", cardIDSTR);

                    requestObj.put("addressLine1", "");
                    requestObj.put("addressLine2", "");
                    requestObj.put("userCity", "");
                    requestObj.put("userState", "");
                    requestObj.put("ip_address", ipAdress);
                    // passType is fixed at "3" for every pass bought on this screen.
                    requestObj.put("passType", "3");

                    requestObj.put("cardType", "");
                    requestObj.put("couponCode", mParamCouponCode);
                    requestObj.put("passPurchaseBit", mParamDiscountedBit);
                    // Route, boarding point, slot, date, count and reserve flag come from
                    // onCreate. org.json drops a key whose value is null, so a missing argument
                    // removes that key from the request.
                    requestObj.put("route_id", mRouteID);
                    requestObj.put("boarding_id", mBoardingID);
                    requestObj.put("time_slot", mTimeSlot);
                    requestObj.put("boarding_date", mBoardingDate);
                    requestObj.put("passCount", mPassCount);
                    requestObj.put("reserve_for_all", mReserveForAll);
                    Log.e("PassCount", mPassCount);
                    if (!Utility.isConnectingToInternet(getActivity())) {
                        Utility.toast_short(getActivity(), getString(R.string.no_internet));
                        buyNowBTN.setClickable(true);
                    } else {
                        Utility.log_error("Saved Cards", "Saved Cards PASS Purchase json request: " + requestObj.toString());
                        new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/purchasePass", requestObj.toString(), this,
                                getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                } else {
                    Utility.toast_long(getActivity(), getString(R.string.selected_card_not_valid));
                    buyNowBTN.setClickable(true);
                }
            } else {
                Utility.toast_long(getActivity(), getString(R.string.select_valid_pass));
                buyNowBTN.setClickable(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            buyNowBTN.setClickable(true);
        }
    }

    /**
     * Sends a shop order with the product id, count, category, coupon and tip taken from the
     * arguments. It checks only the card id, because the pay handler calls it only when the
     * product id is non-empty.
     */
    private void makePaymentForProduct() {
        String ipAddress = "";
        try {
            ipAddress = NetworkDetectForIP.NetworkDetect(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject requestObj = new JSONObject();
        try {

            String userId = Utility.getValueFromSharedPref(mSharedPreferences,
                    getActivity(), SharedPrefConstants.PREF_USER_ID);

            Utility.log_error("Saved CardFragment", "USER ID FROM PREF: " + userId + " promoSTR " + mParamCouponCode);

            Utility.log_error("Saved CardFragment", "Product ID : " + mParamProductID + " mParamProductCOUNT " + mParamProductCOUNT + " mParamProductCAT " + mParamProductCAT);

            if (!cardIDSTR.equalsIgnoreCase("")) {
                Utility.log_error("PSaved CardFragment", "Product  ID  : " + mParamPassID);
                requestObj.put("userId", userId);
                requestObj.put("productId", mParamProductID);
                requestObj.put("couponCode", mParamCouponCode);
                requestObj.put("productCount", mParamProductCOUNT);
                requestObj.put("productType", mParamProductCAT);
                requestObj.put("tip", mParamTip);
                requestObj.put("cardNumber", "");
                requestObj.put("expYear", "");

                requestObj.put("expMonth", "");
                requestObj.put("cvv", "");

                requestObj.put("zipCode", "");
                requestObj.put("cardId", cardIDSTR);

                requestObj.put("addressLine1", "");
                requestObj.put("addressLine2", "");
                requestObj.put("userCity", "");
                requestObj.put("userState", "");
                requestObj.put("ip_address", ipAddress);
                // purchaseType is fixed at "3" for every order placed here.
                requestObj.put("purchaseType", "3");
                requestObj.put("cardType", "");

                if (!Utility.isConnectingToInternet(getActivity())) {
                    Utility.toast_short(getActivity(), getString(R.string.no_internet));
                    buyNowBTN.setClickable(true);
                } else {
                    new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/createorderV2", requestObj.toString(), this,
                            getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            } else {
                Utility.toast_long(getActivity(), getString(R.string.selected_card_not_valid));
                buyNowBTN.setClickable(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            buyNowBTN.setClickable(true);
        }
    }

    /**
     * Sends an event ticket purchase. The event's start, end and date strings and the ticket count
     * are sent exactly as they arrived in the arguments.
     */
    private void makePaymentForTicket() {
        String ipAdress = "";
        try {
            ipAdress = NetworkDetectForIP.NetworkDetect(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject requestObj = new JSONObject();
        try {
            String userId = Utility.getValueFromSharedPref(mSharedPreferences,
                    getActivity(), SharedPrefConstants.PREF_USER_ID);


            // An empty event id shows the select-a-valid-event message; an empty card id shows the
            // card-not-valid message. Both release the button.
            if (!TextUtils.isEmpty(mParamEventID)) {
                if (!cardIDSTR.equalsIgnoreCase("")) {
                    Utility.log_error("PSaved CardFragment", "Event ID  : " + mParamEventID);
                    requestObj.put("userId", userId);
                    requestObj.put("eventId", mParamEventID);
                    requestObj.put("couponcode", mParamEventCouponCode);

                    requestObj.put("cardNumber", "");
                    requestObj.put("expyear", "");

                    requestObj.put("expmonth", "");
                    requestObj.put("cvv", "");

                    requestObj.put("zipcode", "");
                    requestObj.put("cardId", cardIDSTR);

                    requestObj.put("addressLine1", "");
                    requestObj.put("addressLine2", "");
                    requestObj.put("userCity", "");
                    requestObj.put("userState", "");
                    requestObj.put("ip_address", ipAdress);
                    // payvia "2", the same value the combo request sends.
                    requestObj.put("payvia", "2");
                    requestObj.put("count", mParamEventTicketCount);

                    requestObj.put("cardType", "");
                    requestObj.put("start_date_time", mEventStartDateTime);
                    requestObj.put("end_date_time", mEventEndDateTime);
                    requestObj.put("event_date", mEventDate);

                    if (!Utility.isConnectingToInternet(getActivity())) {
                        Utility.toast_short(getActivity(), getString(R.string.no_internet));
                        buyNowBTN.setClickable(true);
                    } else {
                        Utility.log_error("Saved Cards", "Saved Cards Ticket buy json request: " + requestObj.toString());
                        new SendXmlAsync(URL.BASE_URL + "ticketServicescontroller/purchaseTicket", requestObj.toString(), this,
                                getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                } else {
                    Utility.toast_long(getActivity(), getString(R.string.selected_card_not_valid));
                    buyNowBTN.setClickable(true);
                }
            } else {
                Utility.toast_long(getActivity(), getString(R.string.select_valid_event));
                buyNowBTN.setClickable(true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            buyNowBTN.setClickable(true);
        }
    }

    /**
     * Runs after onCreateView, so callWebservice can touch the list and text views it sets
     * visibility on. It retitles the host, hides its tabs and starts a new card fetch each time
     * this callback fires.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        ((PassTicketHistoryActivity) getActivity()).setTitleText(getString(R.string.payment));
        ((PassTicketHistoryActivity) getActivity()).showHideTabs(false);
        callWebservice();
    }

    /**
     * Fetches the user's saved cards. Offline, it hides both the list and the empty text and shows
     * the retry view. Online, it hides the retry view, posts the user id and leaves the rest of
     * the screen state to onResponse.
     */
    public void callWebservice() {
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.VISIBLE);
        } else {
            noInternetTV.setVisibility(View.GONE);
            JSONObject requestObj = new JSONObject();
            try {
                String userId = Utility.getValueFromSharedPref(mSharedPreferences,
                        getActivity(), SharedPrefConstants.PREF_USER_ID);
                Utility.log_error("CARD LISTING", "USER ID FROM PREF: " + userId);
                requestObj.put("userId", userId);
                new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/creditcardListing"
                        , requestObj.toString(), this,
                        getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Picks a branch by the first key present, in this order: purchasePass, creditCardListing,
     * purchaseTicket. Any other reply is read as a shop or combo result from response and message.
     * requestCode is not consulted. The button is released first, so any reply that gets here
     * frees it.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        Utility.log_error("Saved Cards", "RESPONSE: " + response);
        buyNowBTN.setClickable(true);
        JSONObject jsonObject;
        String message, status;
        try {
            jsonObject = new JSONObject(response);
            if (jsonObject.has("purchasePass")) {
                // parse errors of a pass purchase are only logged
                try {
                    status = jsonObject.getString("purchasePass");
                    String passID;
                    message = jsonObject.getString("message");
                    // Status "1" means success: the pass id and the purchased flag are saved, then
                    // the card id if the reply has one, and the activity finishes. Any other
                    // status only shows the server message.
                    if (status.equalsIgnoreCase("1")) {
                        passID = jsonObject.getString("passId");
                        Utility.saveStringSharedPreference(mSharedPreferences,
                                getActivity(), SharedPrefConstants.PREF_PASS_ID, passID);
                        Utility.saveBooleanSharedPreference(mSharedPreferences,
                                getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, true);
                        // A missing cardId throws here and is only logged, so the pass is still
                        // recorded and the screen still closes.
                        try {
                            String cardID = jsonObject.getString("cardId");
                            Utility.saveStringSharedPreference(mSharedPreferences,
                                    getActivity(), SharedPrefConstants.PREF_CARD_ID, cardID);
                        } catch (JSONException jsonError) {
                            jsonError.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Utility.toast_short(getActivity(), "Pass purchased successfully.");
                        getActivity().finish();
                    } else {
                        Utility.toast_short(getActivity(), message);
                    }
                } catch (JSONException passError) {
                    passError.printStackTrace();
                }
            } else if (jsonObject.has("creditCardListing")) {

                Object creditCardListingObj;
                creditCardListingObj = jsonObject.get("creditCardListing");
                // An array means cards exist, an object means there are none, and anything else,
                // such as a string, is an error whose message is shown. An array of length zero
                // skips the block below and leaves the views as they were.
                if (creditCardListingObj instanceof JSONArray) {
                    cardList = new ArrayList<>();
                    cardList.clear();
                    JSONArray creditCardListingArry = (JSONArray) creditCardListingObj;
                    int arraySize = creditCardListingArry.length();
                    Utility.log_error("response CARD LISTING", "RESPONSE FOR CARD LISTING length : " + arraySize);
                    if (arraySize > 0) {
                        String creditCardID, creditCardMonth, creditCardNo, creditCardType, creditCardYear, creditCardZipcode;
                        CardItem model;
                        for (int i = 0; i < arraySize; i++) {
                            model = new CardItem();
                            JSONObject jsonObjInner = creditCardListingArry.getJSONObject(i);
                            creditCardID = jsonObjInner.getString("id");
                            creditCardNo = jsonObjInner.getString("cardNumber");
                            creditCardType = jsonObjInner.getString("cardType");
                            creditCardYear = jsonObjInner.getString("cardYear");
                            creditCardMonth = jsonObjInner.getString("cardMonth");
                            creditCardZipcode = jsonObjInner.getString("zipcode");
                            model.setCreditCardId(creditCardID);
                            model.setCreditCardNumber(creditCardNo);
                            model.setCreditCardType(creditCardType);
                            model.setCreditCardYear(creditCardYear);
                            model.setCreditCardMonth(creditCardMonth);
                            model.setCreditCardZipcode(creditCardZipcode);
                            // The first card starts selected, so pressing pay without tapping a
                            // card uses it.
                            if (i == 0) {
                                model.setIsSelected(true);
                            } else {
                                model.setIsSelected(false);
                            }
                            cardList.add(model);
                            // Runs for every card, so after the loop the stored card id is the id
                            // of the last card in the array.
                            try {
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                        SharedPrefConstants.PREF_CARD_ID, creditCardID);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (cardList.size() > 0) {
                            Utility.log_error("response cardList", "cardList size : " + cardList.size());
                            recList.setVisibility(View.VISIBLE);
                            txtEmpty.setVisibility(View.GONE);
                            noInternetTV.setVisibility(View.GONE);
                            buyNowBTN.setVisibility(View.VISIBLE);
                            // A new adapter replaces the old one on each reply, and the pay
                            // handler reads the selection from whichever adapter is current.
                            mAdapter = new SavedCardAdapter(cardList, typeFace);
                            recList.setAdapter(mAdapter);
                        } else {
                            recList.setVisibility(View.GONE);
                            txtEmpty.setVisibility(View.VISIBLE);
                            noInternetTV.setVisibility(View.GONE);
                            buyNowBTN.setVisibility(View.INVISIBLE);
                        }
                    }
                } else if (creditCardListingObj instanceof JSONObject) {
                    recList.setVisibility(View.GONE);
                    txtEmpty.setVisibility(View.VISIBLE);
                    noInternetTV.setVisibility(View.GONE);
                    buyNowBTN.setVisibility(View.INVISIBLE);
                } else {
                    String error = jsonObject.getString("creditCardListing");
                    message = jsonObject.getString("message");
                    Utility.toast_long(getActivity(), message);
                    recList.setVisibility(View.GONE);
                    txtEmpty.setVisibility(View.VISIBLE);
                    noInternetTV.setVisibility(View.GONE);
                    buyNowBTN.setVisibility(View.INVISIBLE);
                }
            } else if (jsonObject.has("purchaseTicket")) {
                // On success the message is shown and the activity finishes; on failure the
                // message is only shown.
                status = jsonObject.getString("purchaseTicket");
                message = jsonObject.getString("message");
                if (status.equalsIgnoreCase("1")) {
                    Utility.toast_short(getActivity(), message);
                    getActivity().finish();
                } else {
                    Utility.toast_short(getActivity(), message);
                }
            } else {

                // Success and failure take the same path: show the message, pop back to the
                // shop_detail entry and then to shop, keeping each named entry because the flag is
                // 0, then go back once more. popBackStack is asynchronous, so these pops are
                // queued and run after this method returns.
                status = jsonObject.getString("response");
                message = jsonObject.getString("message");
                if (status.equalsIgnoreCase("1")) {
                    Utility.toast_long(getActivity(), message);
                    Fragment fragment = new RenrivelShopFragment();
                    getActivity().getSupportFragmentManager().popBackStack("shop_detail", 0);
                    getActivity().getSupportFragmentManager().popBackStack("shop", 0);
                    getActivity().onBackPressed();
                } else {
                    Utility.toast_long(getActivity(), message);
                    Fragment fragment = new RenrivelShopFragment();
                    getActivity().getSupportFragmentManager().popBackStack("shop_detail", 0);
                    getActivity().getSupportFragmentManager().popBackStack("shop", 0);
                    getActivity().onBackPressed();
                }
            }

        } catch (JSONException e) {
            // Any parse failure, including a getString on a missing key, hides the list and the
            // buy button and shows the empty text.
            e.printStackTrace();
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
            noInternetTV.setVisibility(View.GONE);
            buyNowBTN.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Frees the button and shows the error in a dialog that cannot be cancelled. Its OK button
     * only closes the dialog, and no retry is made.
     */
    @Override
    public void onTimeOutErr(String err) {
        Utility.log_error("SavedCards", "SavedCards RESPONSE onTimeOutErr: " + err);
        buyNowBTN.setClickable(true);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setMessage(err);
        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Required by the callback interface; this screen does nothing when it fires.
     */
    @Override
    public void onPressRescheduleButton(int position) {

    }
}
