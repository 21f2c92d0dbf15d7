/*
 * Shows the user's saved cards fetched from the server and charges the chosen card for one of four
 * purchases: a pass, a shop product, an event ticket or a combo offer. onCreate copies the
 * purchase context out of the arguments. onCreateView takes the typeface and shared preferences
 * from the host activity and labels the pay button. onActivityCreated sets up the toolbar and then
 * requests the card list. Every request goes through SendXmlAsync with this fragment as its
 * XmlListener, and onResponse tells the replies apart by which top-level key the JSON carries. The
 * pay button is made unclickable on tap and is made clickable again when a request is refused
 * locally, a reply arrives or a timeout is reported.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.CardItem;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.APP_CONSTANTS;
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
 * show list of saved cards
 */
public class SavedCardsFragment extends Fragment implements XmlListener, IRescheduleButtonCallback {
    /**
     * Key under which newInstance stores its first parameter and from which onCreate reads the
     * pass id. A non-empty pass id sends the flow to the pass purchase, ahead of product, event
     * and combo.
     */
    private static final String ARG_PARAM1 = "pass_id";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Product, pass and route keys, all read in the branch of onCreate that runs when from_screen
     * is present and is not "2".
     */
    private static final String ARG_PARAM_PRODUCT_ID = "productId";
    private static final String ARG_PARAM_PRODUCT_COUNT = "productCount";
    private static final String ARG_PARAM_PRODUCT_CAT = "productCategory";
    private static final String ARG_PARAM_COUPON_CODE = "couponCode";
    private static final String ARG_PARAM_TIP = "tipAmount";
    private static final String ARG_PARAM_ROUTE_ID = "route_id";
    private static final String ARG_PARAM_BOARDING_POINT = "boarding_id";
    private static final String ARG_PARAM_TIME_SLOT = "time_slot";

    /**
     * Key for the pass purchase bit, forwarded unchanged as passPurchaseBit in the pass request.
     */
    private static final String ARG_DISCOUNTED_BIT = "passPurchaseBit";

    //buy event params
    private static final String ARG_FROM_SCREEN = "from_screen";
    /**
     * Event keys, read only when from_screen is "2". The ticket count also picks the singular or
     * plural label on the pay button.
     */
    private static final String ARG_EVENT_ID = "eventID";
    private static final String ARG_EVENT_TICKET_COUNT = "ticket_count";
    private static final String ARG_EVENT_TICKET_COUPON_CODE = "coupon_code";

    /**
     * Event timing keys, passed straight through into the ticket request as start_date_time,
     * end_date_time and event_date.
     */
    private static final String ARG_PARAM_EVENT_START_TIME = "event_start_date_time";
    private static final String ARG_PARAM_EVENT_END_DATE_TIME = "event_end_date_time";
    private static final String ARG_PARAM_EVENT_DATE = "event_date";


    /**
     * Typeface taken from the host activity in onCreateView, applied to the text views and buttons
     * and handed to each new SavedCardAdapter.
     */
    private Typeface typeFace;
    /**
     * Kept across onCreateView calls and inflated only while null, so a return from the back stack
     * reuses the same layout and its RecyclerView.
     */
    View view;
    /**
     * The arguments bundle, captured in onCreateView and read again in onActivityCreated to choose
     * the host activity's toolbar setup.
     */
    Bundle mBundle = null;

    private String mParam1;
    private String mParam2;

    /**
     * Purchase context. Each field starts as "" but is overwritten in onCreate by
     * Bundle.getString, which yields null for an absent key. TextUtils.isEmpty treats null and ""
     * alike, so the routing checks work either way.
     */
    private String mParamPassID = "";
    private String mParamProductID = "";
    private String mParamProductCOUNT = "";
    private String mParamProductCAT = "";
    private String mParamCouponCode = "";
    private String mParamTip = "";
    private String mParamDiscountedBit="";
    private String mParamFromScreen="";
    private String mParamEventID="";
    private String mParamEventTicketCount="";
    private String mParamEventCouponCode="";
    private String mRouteID="";
    private String mBoardingID="";
    private String mTimeSlot="";
    private String mEventStartDateTime="";
    private String mEventEndDateTime="";
    private String mEventDate="";
    /**
     * Pass quantity, reserve-for-all flag and boarding date. They are sent only in the pass
     * request; the boarding date arrives here already converted to year-month-day.
     */
    private String mPassCount="";
    private String mPassForAll ="";
    private String mBoardingDate="";

    /**
     * Stores only pass_id and param2. onCreate reads the pass fields only when the arguments also
     * hold a from_screen value other than "2".
     */
    public static SavedCardsFragment newInstance(String param1, String param2) {
        SavedCardsFragment fragment = new SavedCardsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so any state must
     * come in through setArguments.
     */
    public SavedCardsFragment() {
        // Required empty public constructor
    }

    /**
     * txtEmpty is shown when there are no cards. noInternetTV is shown when offline, and tapping
     * it retries the listing.
     */
    TextView txtEmpty, noInternetTV;

    Button buyNowBTN, addCardBTN;

    /**
     * Id of the card chosen when pay is tapped, written by the click loop and read by every
     * payment builder. While it is "" the builders send nothing.
     */
    String cardIDSTR = "";




    /**
     * Rebuilt from each array reply in onResponse. The pay click reads the adapter's list instead,
     * which is where the user's selection lives.
     */
    List<CardItem> cardList;

    /**
     * Host activity's preferences. The user id and location are read from them, and the pass id,
     * purchase flag and card id are written back.
     */
    SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                mParamFromScreen = getArguments().getString(ARG_FROM_SCREEN);
            }catch (Exception e){
                e.printStackTrace();
            }

            // A missing from_screen leaves mParamFromScreen null, and this check skips both
            // branches.
            if (mParamFromScreen!=null){
            if (mParamFromScreen.equalsIgnoreCase("2")){
                Utility.log_error("PG", "PG for Buy a ticket");
                mParamEventID = getArguments().getString(ARG_EVENT_ID);
                mParamEventTicketCount = getArguments().getString(ARG_EVENT_TICKET_COUNT);
                mParamEventCouponCode = getArguments().getString(ARG_EVENT_TICKET_COUPON_CODE);

                mEventStartDateTime=getArguments().getString(ARG_PARAM_EVENT_START_TIME);
                mEventEndDateTime=getArguments().getString(ARG_PARAM_EVENT_END_DATE_TIME);
                mEventDate=getArguments().getString(ARG_PARAM_EVENT_DATE);

            }else {

                mParamPassID = getArguments().getString(ARG_PARAM1);
                mParamProductID = getArguments().getString(ARG_PARAM_PRODUCT_ID);
                mParamProductCOUNT = getArguments().getString(ARG_PARAM_PRODUCT_COUNT);
                mParamProductCAT = getArguments().getString(ARG_PARAM_PRODUCT_CAT);
                mParamCouponCode = getArguments().getString(ARG_PARAM_COUPON_CODE);
                mParamTip = getArguments().getString(ARG_PARAM_TIP);
                mRouteID= getArguments().getString(ARG_PARAM_ROUTE_ID);
                mBoardingID= getArguments().getString(ARG_PARAM_BOARDING_POINT);
                mTimeSlot= getArguments().getString(ARG_PARAM_TIME_SLOT);
                mPassCount = getArguments().getString("pass_count");
                mPassForAll = getArguments().getString("reserve_for_all");
                mBoardingDate = getArguments().getString("boarding_date");
                if (mBoardingDate != null) {
                    // Converts the boarding date from day-fullMonthName-year text to the
                    // year-month-day form sent as boarding_date. It is left null when the argument
                    // is absent.
                    mBoardingDate = Utility.changeDateFormat(mBoardingDate, "dd-MMMM-yyyy", "yyyy-MM-dd");
                }
                try {
                    mParamDiscountedBit = getArguments().getString(ARG_DISCOUNTED_BIT);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            }
        }
    }

    RecyclerView recList;

    /**
     * Holds a SavedCardAdapter once a non-empty card listing has arrived; the pay click casts it
     * back to reach the selection.
     */
    private RecyclerView.Adapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        boolean isNewView = view == null;
        // Inflate only on first creation; later calls rebind the widgets on the kept view.
        if (isNewView){
            view = inflater.inflate(R.layout.fragment_saved_cards, container, false);
        }

        mBundle = getArguments();

        // FROM_CONGRATS or FROM_COMBO means HomeActivity hosts this fragment, and anything else is
        // cast to LoginActivity. Typeface and preferences come from whichever host is chosen.
        if (mBundle != null) {
            if (mBundle.getBoolean("FROM_CONGRATS")){
                typeFace = ((HomeActivity) getActivity()).getTypeface();
                mSharedPreferences = HomeActivity.getSharedPrefInstance();


            }else if (mBundle.getBoolean("FROM_COMBO")){
                typeFace = ((HomeActivity) getActivity()).getTypeface();
                mSharedPreferences = HomeActivity.getSharedPrefInstance();

            }else {
                typeFace = ((LoginActivity) getActivity()).getTypeface();
                mSharedPreferences = LoginActivity.getSharedPrefInstance();

            }

        }

        recList = (RecyclerView) view.findViewById(R.id.savedCardList);
        txtEmpty = (TextView) view.findViewById(R.id.card_empty_view);
        txtEmpty.setTypeface(typeFace);

        noInternetTV = (TextView) view.findViewById(R.id.saved_cards_no_internet_view);
        noInternetTV.setTypeface(typeFace);

        buyNowBTN = (Button) view.findViewById(R.id.saved_cards_pay_now_btn);
        buyNowBTN.setTypeface(typeFace);

        addCardBTN = (Button) view.findViewById(R.id.saved_cards_add_btn);
        addCardBTN.setTypeface(typeFace);

        recList.setItemAnimator(new DefaultItemAnimator());
        // The divider is added only to a newly inflated list. A reused view already carries it,
        // and adding it again would stack dividers.
        if (isNewView) {
            recList.addItemDecoration(new DividerItemDecoration(getActivity(),R.drawable.divider_list));
        }
        // vertical list
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recList.setLayoutManager(llm);

        // Labels the pay button using the same precedence as the payment routing: pass, then
        // product, then event, then combo. The event branch needs the ticket count to be a numeric
        // string, because Integer.valueOf throws otherwise; a count of 2 gives the plural label
        // and 1 the singular.
        if (!TextUtils.isEmpty(mParamPassID)) {
            //IS CAME FOR PASS
            buyNowBTN.setText(getString(R.string.buy_a_pass));
        }else if (!TextUtils.isEmpty(mParamProductID)){
            //is CAME FOR SHOP PRODUCT
            buyNowBTN.setText(R.string.pay_now_btn_title);
        }else if (!TextUtils.isEmpty(mParamEventID)) {
            //IS CAME FOR EVENT TICKET
            if (Integer.valueOf(mParamEventTicketCount) > 1) {
                buyNowBTN.setText(R.string.buy_now_tickets_btn_title);
            }else {
                buyNowBTN.setText(R.string.buy_now_ticket_btn_title);
            }

        }else {
            // IS CAME FOR COMBO OFFER
            buyNowBTN.setText(R.string.pay_now_btn_title);
        }

        noInternetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the offline view; callWebservice checks connectivity again before
                // sending anything.
                callWebservice();
            }
        });


        buyNowBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second tap while a payment is being prepared or is in flight. Each
                // payment builder and the response and timeout callbacks set it clickable again.
                buyNowBTN.setClickable(false);
                try {
                    // Reads the adapter's list, so taps made in the adapter decide which card is
                    // used.
                    List<CardItem> cardList = ((SavedCardAdapter) mAdapter).getCardList();
                    if (cardList.size() > 0) {
                        String sCardNumbers = "";
                        // Every selected card overwrites cardIDSTR, so the last selected one wins.
                        // If none is selected, cardIDSTR keeps its earlier value, which starts as
                        // "".
                        for (int i = 0; i < cardList.size(); i++) {
                            CardItem cardItem = cardList.get(i);
                            if (cardItem.isSelected()) {
                                sCardNumbers = sCardNumbers + "\n" + cardItem.getCreditCardNumber().toString();
                                cardIDSTR = cardItem.getCreditCardId();
                                Utility.log_error("Card Selected", " Card ID selected : " + cardIDSTR);
                            }
                        }
                        // Route by which context id is non-empty. When none is set, the purchase
                        // is treated as a combo offer.
                        if (!TextUtils.isEmpty(mParamPassID)) {
                            //IS CAME FOR PASS
                            makePaymentForPass();
                        }else if (!TextUtils.isEmpty(mParamProductID)){
                            //is CAME FOR SHOP PRODUCT
                            makePaymentForProduct();
                        }else if (!TextUtils.isEmpty(mParamEventID)) {
                            //IS CAME FOR EVENT TICKET
                            makePaymentForTicket();
                        }else {
                            makePayementForComboOffer();
                        }

                    } else {
                        // An empty list means there is no card to charge; the user is asked to add
                        // one.
                        Utility.toast_long(getActivity(), getResources().getString(R.string.please_add_card_for_payment));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the card entry screen with the current purchase context. "from_screen" is "0" for
        // a pass, "1" for a product and "2" for an event. A combo keeps its COMBO_ID and no
        // from_screen.
        addCardBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current arguments so the card entry screen receives the whole
                // context, including COMBO_ID, plus the overrides set below.
                Bundle bundle = new Bundle(getArguments());
                Utility.toast_short(getActivity(), "Credit Card");
                if (!TextUtils.isEmpty(mParamPassID)) {
                    //IS CAME FOR PASS
                    bundle.putString("pass_id", mParamPassID);
                    bundle.putString("from_screen", "0");
                }else if (!TextUtils.isEmpty(mParamProductID)){
                    //is CAME FOR SHOP PRODUCT
                    bundle.putString("productId", mParamProductID);
                    bundle.putString("productCount", mParamProductCOUNT);
                    bundle.putString("productCategory", mParamProductCAT);
                    bundle.putString("couponCode", mParamCouponCode);
                    bundle.putString("tipAmount", mParamTip);
                    bundle.putString("from_screen", "1");
                }
                else if (!TextUtils.isEmpty(mParamEventID)) {
                    //IS CAME FOR EVENT TICKET
                    bundle.putString("eventID", mParamEventID);
                    bundle.putString("ticket_count", mParamEventTicketCount);
                    bundle.putString("from_screen", "2");
                    bundle.putString("coupon_code", mParamEventCouponCode);

                }

                // The same flag this fragment reads to treat HomeActivity as its host, set for the
                // card entry screen.
                bundle.putBoolean("FROM_CONGRATS", true);
                Fragment fragment = new PaymentGatewayFragment();
                FragmentManager fm = getFragmentManager();
                fragment.setArguments(bundle);
                // Replaces the shared container_body and records the transaction as
                // "purchase_boarding", so Back returns here with the kept view.
                fm.beginTransaction()
                        .replace(R.id.container_body, fragment).addToBackStack("purchase_boarding").commit();
            }
        });

        return view;
    }

    /**
     * Builds the combo purchase. The saved card is referenced by cardId, with blank card details,
     * payvia "2" and a count of "1". It is posted to purchasecombo with request code 5. When no
     * card id is set, it only makes the button clickable again, with no message.
     */
    private void makePayementForComboOffer() throws JSONException {
        JSONObject jsonRequest = new JSONObject();
        try {

            String  userIDfromLoginPREF = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);

            Utility.log_error("Saved CardFragment", "PASS diSCOUNTED TYPE: " + mParamDiscountedBit);
            if (!cardIDSTR.equalsIgnoreCase("")) {
                Utility.log_error("PSaved CardFragment", "PASS ID  : " + mParamPassID);
                jsonRequest.put(JsonTags.userId.name(), userIDfromLoginPREF);

                Bundle bundle = getArguments();

                // COMBO_ID becomes id, and "" is sent when it or the whole bundle is missing.
                // combo_event_start_date is added only when present.
                if (bundle != null) {
                    String combo_id = bundle.getString("COMBO_ID");
                    if (combo_id!=null) {
                        jsonRequest.put(JsonTags.id.name(), bundle.getString("COMBO_ID"));
                    }else {
                        jsonRequest.put(JsonTags.id.name(), "");
                    }
                    String combo_eventStartDate = bundle.getString("combo_event_start_date");
                    if (combo_eventStartDate!=null) {
                        jsonRequest.put(JsonTags.combo_event_start_date.name(), bundle.getString("combo_event_start_date"));
                    }
                }else {
                    jsonRequest.put(JsonTags.id.name(), "");
                }
                // Card details stay blank because the server is pointed at the stored card through
                // cardId.
                jsonRequest.put(JsonTags.cardNumber.name(), "");
                jsonRequest.put(JsonTags.payvia.name(), "2");

                jsonRequest.put(JsonTags.expyear.name(), "");
                jsonRequest.put(JsonTags.expmonth.name(), "");
                jsonRequest.put(JsonTags.cvv.name(), "");
                jsonRequest.put(JsonTags.zipcode.name(), "");
                jsonRequest.put(JsonTags.cardId.name(), cardIDSTR);

                jsonRequest.put(JsonTags.cardType.name(), "");
                jsonRequest.put(JsonTags.couponcode.name(), "");
                jsonRequest.put(JsonTags.count.name(), "1");
                // Location saved in the shared preferences is sent along with the order.
                String latitude = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.LATITUDE);
                String longitude = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.LONGITUDE);

                jsonRequest.put(JsonTags.latitude.name(), latitude);
                jsonRequest.put(JsonTags.longitude.name(), longitude);
                jsonRequest.put(JsonTags.addressLine1.name(), "");
                jsonRequest.put(JsonTags.addressLine2.name(), "");
                jsonRequest.put(JsonTags.userCity.name(), "");
                jsonRequest.put(JsonTags.userState.name(), "");
                // Unlike the other builders, the IP lookup here is not wrapped in its own try
                // block.
                jsonRequest.put(JsonTags.ip_address.name(), NetworkDetectForIP.NetworkDetect(getContext()));
                // Connectivity is checked only after the body is built, so the button must be made
                // clickable again before returning.
                if (!Utility.isConnectingToInternet(getActivity())) {
                    Utility.toast_short(getActivity(), getString(R.string.no_internet));
                    buyNowBTN.setClickable(true);
                    return;
                }
                Utility.log_error("Saved Cards", "Saved Cards PASS Purchase json request: " + jsonRequest.toString());
                // The last argument is the request code, 5 here; onResponse does not use it and
                // sorts replies by their JSON keys.
                SendXmlAsync asyncTask = new SendXmlAsync(URL.BASE_URL + "ticketServicescontroller/purchasecombo", jsonRequest.toString(), SavedCardsFragment.this, getActivity(), true, 5);
                // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
                // queuing on the default serial executor.
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                buyNowBTN.setClickable(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            buyNowBTN.setClickable(true);
        }
    }


    /**
     * Builds the pass purchase against the selected saved card. A failed IP lookup is logged and
     * an empty ip_address is sent. It needs both a pass id and a card id, and each missing one
     * shows its own message and makes the button clickable again. The reply carries purchasePass
     * and is handled by the first branch of onResponse.
     */
    private void makePaymentForPass() {
        String ip_address = "";
        try {
            ip_address = NetworkDetectForIP.NetworkDetect(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject jsonRequest = new JSONObject();

        try {
            String  userIDfromLoginPREF = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);

            Utility.log_error("Saved CardFragment", "PASS diSCOUNTED TYPE: " + mParamDiscountedBit);
            if (!TextUtils.isEmpty(mParamPassID)) {
                if (!cardIDSTR.equalsIgnoreCase("")) {
                    Utility.log_error("PSaved CardFragment", "PASS ID  : " + mParamPassID);
                    jsonRequest.put("userId", userIDfromLoginPREF);
                    jsonRequest.put("passId", mParamPassID);
                    jsonRequest.put("cardNumber", "");
                    jsonRequest.put("expYear", "");
                    jsonRequest.put("expMonth", "");
                    jsonRequest.put("cvv", "");
                    jsonRequest.put("zipCode", "");
                    jsonRequest.put("cardId", cardIDSTR);
                    jsonRequest.put("addressLine1", "");
                    jsonRequest.put("addressLine2", "");
                    jsonRequest.put("userCity", "");
                    jsonRequest.put("userState", "");
                    jsonRequest.put("ip_address", ip_address);
                    // The pass request sends passType "3" together with the route, boarding, time
                    // slot, count and reserve-for-all values collected in onCreate.
                    jsonRequest.put("passType", "3");
                    jsonRequest.put("cardType", "");
                    jsonRequest.put("couponCode", mParamCouponCode);
                    jsonRequest.put("passPurchaseBit", mParamDiscountedBit);
                    jsonRequest.put("route_id", mRouteID);
                    jsonRequest.put("boarding_id", mBoardingID);
                    jsonRequest.put("time_slot", mTimeSlot);
                    // Year-month-day text produced in onCreate, or null when no boarding date was
                    // passed.
                    jsonRequest.put("boarding_date", mBoardingDate);
                    jsonRequest.put("passCount", mPassCount);
                    jsonRequest.put("reserve_for_all", mPassForAll);

                    Log.e("PassCount", mPassCount);

                    if (!Utility.isConnectingToInternet(getActivity())) {
                        Utility.toast_short(getActivity(), getString(R.string.no_internet));
                        buyNowBTN.setClickable(true);
                        return;
                    }

                    Utility.log_error("Saved Cards", "Saved Cards PASS Purchase json request: " + jsonRequest.toString());
                    // Request code 0; the purchasePass key in the reply selects the handling, not
                    // this code.
                    SendXmlAsync asyncTask = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/purchasePass", jsonRequest.toString(), SavedCardsFragment.this, getActivity(), true, 0);
                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
     * Builds the shop order against the saved card, sending the product id, count, category as
     * productType, coupon and tip with purchaseType "3". Only the card id is checked, because
     * routing has already required a product id. Its reply lands in the final branch of
     * onResponse.
     */
    private void makePaymentForProduct() {
        String ip_address = "";
        try {
            ip_address = NetworkDetectForIP.NetworkDetect(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject jsonRequest = new JSONObject();

        try {
            String  userIDfromLoginPREF = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);

            Utility.log_error("Saved CardFragment", "USER ID FROM PREF: " + userIDfromLoginPREF + " promoSTR "  + mParamCouponCode);
            Utility.log_error("Saved CardFragment", "Product ID : " + mParamProductID + " mParamProductCOUNT " + mParamProductCOUNT + " mParamProductCAT " + mParamProductCAT);
            if (!cardIDSTR.equalsIgnoreCase("")) {
                Utility.log_error("PSaved CardFragment", "Product  ID  : " + mParamPassID);
                jsonRequest.put("userId", userIDfromLoginPREF);
                jsonRequest.put("productId", mParamProductID);
                jsonRequest.put("couponCode", mParamCouponCode);
                jsonRequest.put("productCount", mParamProductCOUNT);
                jsonRequest.put("productType", mParamProductCAT);
                jsonRequest.put("tip", mParamTip);
                jsonRequest.put("cardNumber", "");
                jsonRequest.put("expYear", "");
                jsonRequest.put("expMonth", "");
                jsonRequest.put("cvv", "");
                jsonRequest.put("zipCode", "");
                jsonRequest.put("cardId", cardIDSTR);
                jsonRequest.put("addressLine1", "");
                jsonRequest.put("addressLine2", "");
                jsonRequest.put("userCity", "");
                jsonRequest.put("userState", "");
                jsonRequest.put("ip_address", ip_address);
                jsonRequest.put("purchaseType", "3");
                jsonRequest.put("cardType", "");
                if (!Utility.isConnectingToInternet(getActivity())) {
                    Utility.toast_short(getActivity(), getString(R.string.no_internet));
                    buyNowBTN.setClickable(true);
                    return;
                }
                // createorderV2 replies that lack the purchasePass, creditCardListing and
                // purchaseTicket keys are handled by the last branch of onResponse.
                SendXmlAsync asyncTask = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/createorderV2", jsonRequest.toString(), SavedCardsFragment.this, getActivity(), true, 0);
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
     * Builds the event ticket purchase: event id, coupon, ticket count, payvia "2" and the event
     * timing, charged to the saved card. It checks the event id and then the card id, showing a
     * separate message for each.
     */
    private void makePaymentForTicket() {

        String ip_address = "";
        try {
            ip_address = NetworkDetectForIP.NetworkDetect(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject jsonRequest = new JSONObject();

        try {

            String  userIDfromLoginPREF = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);

            if (!TextUtils.isEmpty(mParamEventID)) {

                if (!cardIDSTR.equalsIgnoreCase("")) {
                    Utility.log_error("PSaved CardFragment", "Event ID  : " + mParamEventID);
                    jsonRequest.put("userId", userIDfromLoginPREF);
                    jsonRequest.put("eventId", mParamEventID);
                    // This endpoint takes the lowercase keys couponcode, expyear, expmonth and
                    // zipcode, unlike the pass and product requests; each request keeps its own
                    // spelling.
                    jsonRequest.put("couponcode", mParamEventCouponCode);
                    jsonRequest.put("cardNumber", "");
                    jsonRequest.put("expyear", "");
                    jsonRequest.put("expmonth", "");
                    jsonRequest.put("cvv", "");
                    jsonRequest.put("zipcode", "");
                    jsonRequest.put("cardId", cardIDSTR);
                    jsonRequest.put("addressLine1", "");
                    jsonRequest.put("addressLine2", "");
                    jsonRequest.put("userCity", "");
                    jsonRequest.put("userState", "");
                    jsonRequest.put("ip_address", ip_address);
                    jsonRequest.put("payvia", "2");
                    // The ticket count is sent as the same string that chose the button label.
                    jsonRequest.put("count", mParamEventTicketCount);
                    jsonRequest.put("cardType", "");
                    jsonRequest.put("start_date_time", mEventStartDateTime);
                    jsonRequest.put("end_date_time", mEventEndDateTime);
                    jsonRequest.put("event_date", mEventDate);
                    if (!Utility.isConnectingToInternet(getActivity())) {
                        Utility.toast_short(getActivity(), getString(R.string.no_internet));
                        buyNowBTN.setClickable(true);
                        return;
                    }
                    Utility.log_error("Saved Cards", "Saved Cards Ticket buy json request: " + jsonRequest.toString());
                    // Its reply carries purchaseTicket and is handled by the third branch of
                    // onResponse.
                    SendXmlAsync asyncTask = new SendXmlAsync(URL.BASE_URL + "ticketServicescontroller/purchaseTicket", jsonRequest.toString(), SavedCardsFragment.this, getActivity(), true, 0);
                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // These are static views on HomeActivity, changed directly whatever the host.
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        // The two HomeActivity branches differ only slightly: FROM_CONGRATS also shows the action
        // bar and back button and resets the toolbar margins, while FROM_COMBO hides the logo.
        if (mBundle.getBoolean("FROM_CONGRATS")) {
            if (mBundle.getBoolean(APP_CONSTANTS.FROM_EXPERIENCE)) {
                ((HomeActivity) getActivity()).showActionBarBackButton();
            }
            HomeActivity.showUserProfileIcon(false);
            ((HomeActivity) getActivity()).showUserLogoutIcon(false);
            ((HomeActivity) getActivity()).showActionBar();
            ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.my_cards_header), false);
            ((HomeActivity) getActivity()).showBackButton();
            ((HomeActivity) getActivity()).setToolbarMargins(false);
            ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
            ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
        } else if (mBundle.getBoolean("FROM_COMBO")) {
            if (mBundle.getBoolean(APP_CONSTANTS.FROM_EXPERIENCE)) {
                ((HomeActivity) getActivity()).showActionBarBackButton();
            }
            HomeActivity.showUserProfileIcon(false);
            ((HomeActivity) getActivity()).showUserLogoutIcon(false);
            ((HomeActivity) getActivity()).hideToolbarLogo();
            ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.my_cards_header), false);
            ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
            ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
        }else {

            ((LoginActivity) getActivity()).showUserProfileIcon(false);
            ((LoginActivity) getActivity()).showUserLogoutIcon(false);
            ((LoginActivity) getActivity()).hideToolbarLogo();
            ((LoginActivity) getActivity()).setActionBarTitle(getString(R.string.my_cards_header), false);
            ((LoginActivity) getActivity()).showHideRedeemButton(false, this);
            ((LoginActivity) getActivity()).showHideRescheduleReservationButton(false, this);
        }
        // The list is requested only here and from the retry view, not in onResume.
        callWebservice();
    }

    /**
     * Requests the saved cards for the stored user id. When offline it hides the list and empty
     * text, shows the retry view and sends nothing. A JSON error while building the request is
     * only logged.
     */
    public void callWebservice() {
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
                /* error view */
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.VISIBLE);
            return;
        }
        // Clears an earlier offline state before the new request is sent.
        noInternetTV.setVisibility(View.GONE);


        JSONObject jsonRequest = new JSONObject();


        try {
            String  userIDfromLoginPREF = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);

            Utility.log_error("CARD LISTING", "USER ID FROM PREF: " + userIDfromLoginPREF);
            jsonRequest.put("userId", userIDfromLoginPREF);

            // The reply carries creditCardListing and fills the list in onResponse.
            SendXmlAsync asyncTask = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/creditcardListing", jsonRequest.toString(), SavedCardsFragment.this, getActivity(), true, 0);
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);
        HomeActivity.txt_states.setVisibility(View.GONE);
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showActionBarBackButton();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        Utility.log_error("Saved Cards", "RESPONSE: " + response);

        // Any reply ends the wait begun by the pay click, including the card listing reply.
        buyNowBTN.setClickable(true);

        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("purchasePass")){
                try {
                    String purchasePassStatus= jsonObject.getString("purchasePass");
                    String message = jsonObject.getString("message");
                    // Status "1" stores the pass id and the purchased flag, stores cardId when
                    // present, then finishes this activity and opens a fresh HomeActivity. Any
                    // other status only shows the server message.
                    if (purchasePassStatus.equalsIgnoreCase("1")){
                        String passID = jsonObject.getString("passId");

                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, passID);
                        Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, true);
                        try {
                            // cardId is optional; a missing key is caught here so the success path
                            // still finishes.
                            String cardId= jsonObject.getString("cardId");
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, cardId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                        // final payment completed
                        Utility.toast_short(getActivity(), "Pass purchased successfully.");
                        // finish() only schedules the close, so startActivity on the same activity
                        // still launches HomeActivity.
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));

                    } else {
                        Utility.toast_long(getActivity(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else if (jsonObject.has("creditCardListing")) {
                // The listing value may be an array of cards, an object, or some other value such
                // as a string; each type has its own branch below.
                Object object = jsonObject.get("creditCardListing");
                if (object instanceof JSONArray) {
                    cardList = new ArrayList<>();
                    cardList.clear();
                    JSONArray jsonArray = (JSONArray) object;
                    int length = jsonArray.length();
                    Utility.log_error("response CARD LISTING", "RESPONSE FOR CARD LISTING length : " + length);


                    // An empty array skips this block and leaves the views as they were.
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            CardItem cardItem = new CardItem();
                            JSONObject cardObj = jsonArray.getJSONObject(i);
                            String cardId = cardObj.getString("id");
                            String cardNumber = cardObj.getString("cardNumber");
                            String cardType = cardObj.getString("cardType");
                            String cardYear = cardObj.getString("cardYear");
                            String cardMonth = cardObj.getString("cardMonth");
                            String cardZipcode = cardObj.getString("zipcode");
                            cardItem.setCreditCardId(cardId);
                            cardItem.setCreditCardNumber(cardNumber);
                            cardItem.setCreditCardType(cardType);
                            cardItem.setCreditCardYear(cardYear);
                            cardItem.setCreditCardMonth(cardMonth);
                            cardItem.setCreditCardZipcode(cardZipcode);
                            // Only the first card starts selected. With three cards, card 0 is
                            // preselected, so pressing pay without tapping charges card 0.
                            if (i == 0) {
                                cardItem.setIsSelected(true);
                            } else {
                                cardItem.setIsSelected(false);
                            }

                            cardList.add(cardItem);

                            try {
                                // Written once per card, so PREF_CARD_ID ends holding the last
                                // card's id. For ids a, b and c it keeps c.
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, cardId);
                            }catch (Exception e){

                            }
                        }

                        if (cardList.size() > 0) {
                            Utility.log_error("response cardList", "cardList size : " + cardList.size());
                            recList.setVisibility(View.VISIBLE);
                            txtEmpty.setVisibility(View.GONE);
                            noInternetTV.setVisibility(View.GONE);
                            buyNowBTN.setVisibility(View.VISIBLE);
                            // A fresh adapter is built for each reply and gets the typeface taken
                            // from the host.
                            mAdapter = new SavedCardAdapter(cardList, typeFace);
                            recList.setAdapter(mAdapter);
                        } else {
                            recList.setVisibility(View.GONE);
                            txtEmpty.setVisibility(View.VISIBLE);
                            noInternetTV.setVisibility(View.GONE);
                            buyNowBTN.setVisibility(View.INVISIBLE);
                        }
                    }
                } else if (object instanceof JSONObject) {
                    // An object in place of the array is shown as having no cards, and the pay
                    // button is hidden.
                    recList.setVisibility(View.GONE);
                    txtEmpty.setVisibility(View.VISIBLE);
                    noInternetTV.setVisibility(View.GONE);
                    buyNowBTN.setVisibility(View.INVISIBLE);
                } else {
                    // For any other value type, the server message is shown along with the empty
                    // view.
                    jsonObject.getString("creditCardListing");
                    String message = jsonObject.getString("message");
                    Utility.toast_long(getActivity(), message);
                    recList.setVisibility(View.GONE);
                    txtEmpty.setVisibility(View.VISIBLE);
                    noInternetTV.setVisibility(View.GONE);
                    buyNowBTN.setVisibility(View.INVISIBLE);
                }



            }else if (jsonObject.has("purchaseTicket")){
                String purchaseTicketStatus= jsonObject.getString("purchaseTicket");
                String message = jsonObject.getString("message");
                // Status "1" shows the message and restarts HomeActivity as the pass flow does;
                // any other status only shows the message.
                if (purchaseTicketStatus.equalsIgnoreCase("1")){
                    Utility.toast_short(getActivity(), message);
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), HomeActivity.class));

                } else {
                    Utility.toast_long(getActivity(), message);
                }

            }else {
                // Product order and combo replies: the message is toasted whatever the status, and
                // the same navigation runs in both cases.
                String responseStatus = jsonObject.getString("response");
                String message = jsonObject.getString("message");
                if (responseStatus.equalsIgnoreCase("1")) {
                    Utility.toast_long(getActivity(), message);
                    RenrivelShopFragment fragment= new RenrivelShopFragment();
                    // popBackStack with a name and flag 0 pops back to that named entry and keeps
                    // it. Both pops are queued before onBackPressed runs.
                    getActivity().getSupportFragmentManager().popBackStack("shop_detail", 0);
                    getActivity().getSupportFragmentManager().popBackStack("shop", 0);
                    getActivity().onBackPressed();
                } else {
                    Utility.toast_long(getActivity(), message);
                    RenrivelShopFragment fragment= new RenrivelShopFragment();
                    getActivity().getSupportFragmentManager().popBackStack("shop_detail", 0);
                    getActivity().getSupportFragmentManager().popBackStack("shop", 0);
                    getActivity().onBackPressed();
                }
            }

        } catch (JSONException e) {
            // A parse failure or missing key is shown as the empty-card view with the pay button
            // hidden.
            e.printStackTrace();
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
            noInternetTV.setVisibility(View.GONE);
            buyNowBTN.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPressRescheduleButton(int position) {

    }

    @Override
    public void onTimeOutErr(String errMessage) {
        Utility.log_error("SavedCards", "SavedCards RESPONSE onTimeOutErr: " + errMessage);
        buyNowBTN.setClickable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so Back or an outside tap cannot dismiss it; OK is the only way out and
        // does nothing else.
        builder.setCancelable(false);
        builder.setMessage(errMessage);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();

    }
}
