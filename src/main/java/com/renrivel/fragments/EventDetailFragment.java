/*
 * Shows one event's details passed in through the fragment arguments, lets the user pick a ticket
 * quantity and apply a promo code, and then starts the purchase. onCreate copies the arguments
 * into string fields. onCreateView inflates the layout once, binds the views and calls setDataOnUI
 * to fill in the text, the stock and the first total and to start the image download; handleClick
 * then wires up the buttons. The running total lives in priceAfterRoundOff. It is recomputed from
 * the quantity text, eventTicketPriceStr, couponCodeVal and discountAmountType whenever the
 * quantity changes or a coupon reply arrives. buyTicketForEvent reads it to choose between the
 * card payment screens and a payment without card details, whose result comes back through
 * onPaymentSuccessful or onPaymentError.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrivel.appconstants.Extras;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.lazyloading.ImageLoader;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.PaymentWithoutCardDetailsUtil;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailFragment extends Fragment implements XmlListener, IRescheduleButtonCallback, View.OnClickListener, PaymentWithoutCardDetailsUtil.PaymentUtilListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ImageButton addBtn;
    Button buyTicketBTN;
    ImageButton deleteBTN;
    TextView discountAfterPromoTV;
    TextView eventDateTV;
    TextView eventDescTV;
    ImageView eventIV;
    TextView eventTimeTV;
    SharedPreferences mSharedPreferences;
    /**
     * Event id from the arguments; it is sent as "id", "eventId", "pass_type" or "eventID"
     * depending on the request or bundle it goes into.
     */
    private String eventIDStr = "";
    private String eventTitleStr = "";
    private String eventDescStr = "";
    private String eventInstStr = "";
    /**
     * Filled only in onCreate by splitting the "event_date" argument on "-". setDataOnUI expects
     * each half to have the form "date@time".
     */
    private String eventStartDateTimeStr = "";
    private String eventEndDateTimeStr = "";
    private String eventDateStr = "";
    private String eventImageStr = "";
    private String eventTicketPriceStr = "";
    private String eventLocationNameStr = "";
    /**
     * Several methods parse eventTotalTicketsStr with Integer.valueOf (onCreateView, the add
     * button, setDataOnUI). It therefore has to hold a whole number whenever the view is built;
     * buyTicket parses eventFreeTicketsStr the same way.
     */
    public String eventFreeTicketsStr = "";
    public String eventTotalTicketsStr = "";
    /**
     * "1" marks a free event: setDataOnUI hides the buy button and buyTicket asks for a free
     * ticket. "0" makes buyTicket open the quantity dialog.
     */
    public String eventPriceTypeStr = "";
    public String eventLocationTypeStr = "";
    TextView locationNameTV;
    TextView stockLabelTV;
    TextView stockValueTV;
    TextView ticketQuantityTV;
    TextView totalPriceTV;
    TextView txtOffer;
    TextView ticketQuantitiTitleTV;
    TextView promoCodeTV;
    TextView instructionsTV;
    TextView ticketPriceTV;
    RelativeLayout loadingRL;
    RelativeLayout ticketQuantityRL;
    ScrollView sv;
    ImageLoader imageLoader;
    View view;
    TextView tickerTV;
    /**
     * Raw start and end strings from the arguments; they are forwarded unchanged to the combo
     * offer screen and to the payment bundle, unlike the split copies above.
     */
    private String mEventStartDateTimeParameter = "";
    private String mEventEndDateTimeParameter = "";
    /**
     * Whole-number price parsed from eventTicketPriceStr. showTicketsNeededDialog multiplies it,
     * and a value of 0 makes setDataOnUI hide every purchase control.
     */
    public int ticketPrice = 0;
    LinearLayout mEdtStock;
    Typeface typeFace;

    /**
     * Promo code vars
     */
    double couponCodeVal = 0;
    /**
     * Coupon code most recently sent for validation. It is set before the server replies, cleared
     * when the reply fails or cannot be parsed, and forwarded as "coupon_code" by
     * buyTicketForEvent.
     */
    String promoCouponCodeStr = "";
    /**
     * 1 means couponCodeVal is a dollar amount subtracted from the total. onResponse sets 2 for
     * any other coupon type, and the quantity watcher then treats couponCodeVal as a percentage.
     */
    int discountAmountType = 1;
    /**
     * Set from the optional EXP_TYPE argument; 0 sends TYPE "2" to the combo offer screen and any
     * other value sends "3".
     */
    int expType = 0;


    /**
     * Left empty; the interface is implemented so that onResume can pass this fragment to
     * showHideRescheduleReservationButton.
     */
    @Override
    public void onPressRescheduleButton(int position) {
    }

    public static EventDetailFragment newInstance(String param1, String param2) {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the event fields out of the arguments before any view exists, so onCreateView and
     * setDataOnUI can read them. Bundle.getString returns null for a missing key, so any absent
     * key replaces that field's empty-string default with null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            eventIDStr = getArguments().getString("event_id");
            eventTitleStr = getArguments().getString("event_title");
            eventDescStr = getArguments().getString("event_desc");
            eventInstStr = getArguments().getString("instructions");

            mEventStartDateTimeParameter = getArguments().getString("event_start_date_time");
            mEventEndDateTimeParameter = getArguments().getString("event_end_date_time");

            //For exp type
            if (getArguments().containsKey(Extras.EXP_TYPE.name())) {
                // Optional key; without it expType stays 0.
                expType = getArguments().getInt(Extras.EXP_TYPE.name());
            }
            eventDateStr = getArguments().getString("event_date");

            // The date argument is expected as "start-end"; for example "Jan 5@7 PM-Jan 6@9 PM"
            // gives the start "Jan 5@7 PM" and the end "Jan 6@9 PM". Only the first two pieces of
            // the split are kept. If there is no hyphen, both fields stay empty.
            if (eventDateStr != null && !eventDateStr.equalsIgnoreCase("") && eventDateStr.contains("-")) {
                String[] splitStartAndEndDAte = eventDateStr.split("-");
                eventStartDateTimeStr = splitStartAndEndDAte[0];
                eventEndDateTimeStr = splitStartAndEndDAte[1];
            }
            eventImageStr = getArguments().getString("event_img");
            eventTicketPriceStr = getArguments().getString("event_ticket_price");
            eventLocationNameStr = getArguments().getString("event_location_name");

            eventFreeTicketsStr = getArguments().getString("event_free_tickets");
            eventTotalTicketsStr = getArguments().getString("event_total_tickets");
            eventPriceTypeStr = getArguments().getString("event_price_type");

            eventLocationTypeStr = getArguments().getString("event_location_type");

            Utility.log_error("EventDetailFragment", "Bundle received: eventIDStr: " + eventIDStr + " eventTitleStr: " + eventTitleStr);
        }
    }

    /**
     * The inflated view is kept in a field, so when the fragment returns from the back stack the
     * same layout is handed back and the binding block is skipped. The touch listeners,
     * setDataOnUI and handleClick below still run again on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_event_detail, container, false);
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // Casts the host to HomeActivity to share its typeface; the fragment relies on that
            // host in onActivityCreated, onResume and the buy flow as well.
            typeFace = ((HomeActivity) getActivity()).getTypeface();
            loadingRL = (RelativeLayout) view.findViewById(R.id.loadingPanel);
            sv = (ScrollView) view.findViewById(R.id.parentScrollView);

            eventIV = (ImageView) view.findViewById(R.id.event_detail_iv);
            // The image stays hidden behind the spinner until DownloadImageTask finishes or
            // setDataOnUI finds no usable URL.
            hideIVShowLoading();
            eventDateTV = (TextView) view.findViewById(R.id.event_detail_date);
            eventTimeTV = (TextView) view.findViewById(R.id.event_detail_time);
            mEdtStock = (LinearLayout) view.findViewById(R.id.ed_stock_ll);

            eventDescTV = (TextView) view.findViewById(R.id.event_detail_desc_tv);
            // setDataOnUI replaces this movement method again, with LinkMovementMethod when a
            // description is present.
            eventDescTV.setMovementMethod(new ScrollingMovementMethod());

            ticketPriceTV = (TextView) view.findViewById(R.id.event_ticket_price_et);
            locationNameTV = (TextView) view.findViewById(R.id.event_detail_location_name);
            tickerTV = (TextView) view.findViewById(R.id.ed_ticker_alert_tv);

            txtOffer = (TextView) view.findViewById(R.id.txtOffer);
            txtOffer.setOnClickListener(this);

            instructionsTV = (TextView) view.findViewById(R.id.event_instruction_tv);
            stockLabelTV = (TextView) view.findViewById(R.id.event_ticket_stock_tv);
            stockValueTV = (TextView) view.findViewById(R.id.event_ticket_stock_value_tv);
            ticketQuantitiTitleTV = (TextView) view.findViewById(R.id.ticket_quantity_title_tv);
            ticketQuantityTV = (TextView) view.findViewById(R.id.ticket_quantity_tv);
            promoCodeTV = (TextView) view.findViewById(R.id.ed_promo_code_tv);
            discountAfterPromoTV = (TextView) view.findViewById(R.id.ed_discount_tv);
            totalPriceTV = (TextView) view.findViewById(R.id.ed_detail_total_tv);

            deleteBTN = (ImageButton) view.findViewById(R.id.delete_ticket_btn);
            addBtn = (ImageButton) view.findViewById(R.id.add_ticket_btn);
            buyTicketBTN = (Button) view.findViewById(R.id.event_detail_buy_ticket_btn);
            ticketQuantityRL = (RelativeLayout) view.findViewById(R.id.ticket_quantity_layout);

            /**
             * Set typeface
             */
            locationNameTV.setTypeface(typeFace);
            eventDateTV.setTypeface(typeFace);
            eventTimeTV.setTypeface(typeFace);
            eventDescTV.setTypeface(typeFace);
            ticketPriceTV.setTypeface(typeFace);
            tickerTV.setTypeface(typeFace);
            txtOffer.setTypeface(typeFace);
            instructionsTV.setTypeface(typeFace, Typeface.BOLD);
            // eventInstStr is dereferenced here, so the "instructions" argument has to be present.
            // An empty value removes the info icon, and handleClick then attaches no click
            // listener to the label.
            if (eventInstStr.equalsIgnoreCase("")) {
                instructionsTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                instructionsTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_info_outline, 0);
            }

            stockLabelTV.setTypeface(typeFace, Typeface.BOLD);
            stockValueTV.setTypeface(typeFace);
            ticketQuantitiTitleTV.setTypeface(typeFace, Typeface.BOLD);
            ticketQuantityTV.setTypeface(typeFace);
            promoCodeTV.setTypeface(typeFace);
            discountAfterPromoTV.setTypeface(typeFace);
            totalPriceTV.setTypeface(typeFace);
            buyTicketBTN.setTypeface(typeFace);
            /**
             * Set Underline to promo code text
             */
            SpannableString content = new SpannableString(getString(R.string.do_you_have_promo_code));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 51);
            promoCodeTV.setText(content);

            // The price has to be a whole number here, because Integer.valueOf rejects a value
            // such as "12.50". A null, "null" or empty price counts as 0.
            if (eventTicketPriceStr != null && !TextUtils.equals(eventTicketPriceStr, "null") && !TextUtils.isEmpty(eventTicketPriceStr)) {
                ticketPrice = Integer.valueOf(eventTicketPriceStr);
            } else {
                ticketPrice = 0;
            }
        }

        /*ScrollView for layout
        * */

        sv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch anywhere else in the page lets the outer ScrollView intercept again, so
                // the page scrolls. Returning false lets the event keep going to the child views.
                eventDescTV.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        eventDescTV.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the description stops the parent from intercepting for that gesture,
                // so the description can scroll its own text inside the scrolling page.
                eventDescTV.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        callActionBarMethods();

        imageLoader = new ImageLoader(getActivity());
        // The split start and end strings are passed in, but setDataOnUI reads
        // eventStartDateTimeStr and eventEndDateTimeStr from the fields rather than from its first
        // two parameters.
        setDataOnUI(eventStartDateTimeStr, eventEndDateTimeStr, eventDescStr, eventImageStr, eventTicketPriceStr, eventLocationNameStr, eventTotalTicketsStr);

        // Runs after setDataOnUI has written the first total, so the quantity watcher only reacts
        // to later changes.
        handleClick();

        // When "event_has_combo" is absent, the offer link keeps the visibility from the layout.
        if (getArguments().containsKey("event_has_combo")) {
            if (getArguments().getBoolean("event_has_combo")) {
                txtOffer.setVisibility(View.VISIBLE);
            } else {
                txtOffer.setVisibility(View.GONE);
            }
        }

        // No stock overrides the combo flag: the offer link and the promo link both hide whenever
        // the total ticket count is 0 or below.
        if (Integer.valueOf(eventTotalTicketsStr) <= 0) {
            txtOffer.setVisibility(View.GONE);
            promoCodeTV.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * The title falls back to a fixed label when no title argument was given. The back button and
     * the bottom tab bar are static views on HomeActivity that are shared with other screens.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        if (eventTitleStr.equalsIgnoreCase("")) {
            ((HomeActivity) getActivity()).setActionBarTitle("Event Detail", true);
        } else {
            ((HomeActivity) getActivity()).setActionBarTitle(eventTitleStr, true);
        }

        HomeActivity.btn_back.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);

    }

    /**
     * Only txtOffer registers this fragment as its click listener. The combo screen gets the event
     * id, a type taken from expType and the raw start parameter, and it is added to the back stack
     * under this class's simple name so that Back returns here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtOffer:
                Bundle bundle = new Bundle();
                bundle.putString(Extras.ID.name(), eventIDStr);
                bundle.putString(Extras.TYPE.name(), expType == 0 ? "2" : "3");

                bundle.putString(Extras.COMBO_START_DATE.name(), mEventStartDateTimeParameter);

                Fragment mFragment = new ComboOfferDetailFragment();
                FragmentManager mFragmentManager = getFragmentManager();
                mFragment.setArguments(bundle);
                mFragmentManager.beginTransaction().replace(R.id.container_body, mFragment).addToBackStack(getClass().getSimpleName()).commit();
                break;
        }
    }

    /**
     * Wires the buy, instructions, minus, plus and promo controls, plus a watcher that keeps the
     * total label in step with the quantity text.
     */
    public void handleClick() {
        buyTicketBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A login is detected here by PREF_USER_ID_TAG being empty. buyTicketForEvent then
                // checks PREF_IS_USER_LOGIN again before it builds the payment bundle.
                String mUserID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID_TAG);
                if (mUserID.equalsIgnoreCase("")) {
                    ((HomeActivity) getActivity()).showAlertToLOgin();
                } else {
                    buyTicketForEvent();
                }
            }
        });

        // With no instructions the label stays without a listener, which matches the icon being
        // removed in onCreateView.
        if (!eventInstStr.equalsIgnoreCase("")) {
            instructionsTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInstructionsDialog("Instructions", eventInstStr);
                }
            });
        }

        deleteBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quantity never goes below 1: the minus button does nothing at 1, and 3
                // becomes 2. Each setText fires the TextWatcher further down, which recomputes the
                // total.
                String countStr = ticketQuantityTV.getText().toString().trim();
                if (Integer.valueOf(countStr) != 1) {
                    int updatedCount = Integer.valueOf(countStr) - 1;
                    ticketQuantityTV.setText(String.valueOf(updatedCount));
                }
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String countStr = ticketQuantityTV.getText().toString().trim();
                // The upper bound is the total stock. With a stock of 3, a quantity of 3 shows the
                // "only 3 tickets" toast and a quantity of 2 becomes 3. With a stock of 0 or less,
                // only the no-units toast appears.
                if (Integer.valueOf(eventTotalTicketsStr) > 0) {
                    if (Integer.valueOf(countStr).intValue() == Integer.valueOf(eventTotalTicketsStr).intValue()) {
                        Utility.toast_long(getActivity(), "only " + eventTotalTicketsStr + " tickets available to purchase");
                    } else {
                        int updatedCount = Integer.valueOf(countStr) + 1;
                        ticketQuantityTV.setText(String.valueOf(updatedCount));
                    }

                } else {
                    Utility.toast_long(getActivity(), getString(R.string.no_units_available));
                }
            }
        });

        promoCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPromoCodeDialog();
            }
        });

        ticketQuantityTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the total from the quantity text. A dollar coupon is subtracted as a
                // flat amount: 3 tickets at 20 with a coupon of 5 gives 60 − 5 = 55.0. A percent
                // coupon of 10 takes 60 × 10 / 100 = 6 off, giving 54.0. The result goes into
                // priceAfterRoundOff, and round turns a negative total into 0.0.
                double quantity = Double.valueOf(ticketQuantityTV.getText().toString());
                double price = Double.valueOf(eventTicketPriceStr);
                // $ discount
                if (discountAmountType == 1) {
                    double finalPriceAfterDiscounts = (quantity * price) - couponCodeVal;
                    priceAfterRoundOff = round(finalPriceAfterDiscounts, 3);
                    totalPriceTV.setText(Html.fromHtml("Total  $" + priceAfterRoundOff));
                } else {
                    double finalPriceBeforeDiscounts = quantity * price;
                    double finalPriceAfterDiscounts = (finalPriceBeforeDiscounts * couponCodeVal) / (100);
                    Utility.log_error("Discount % ", " Discount value after % " + finalPriceAfterDiscounts);
                    priceAfterRoundOff = round((finalPriceBeforeDiscounts - finalPriceAfterDiscounts), 3);
                    totalPriceTV.setText(Html.fromHtml("Total  $" + priceAfterRoundOff));
                }
            }
        });
    }

    /**
     * Fills the labels from the event fields, decides stock and purchase visibility, writes the
     * first total and starts the image download. The blocks run in order, so the price-zero block
     * at the end overrides visibility set earlier.
     */
    public void setDataOnUI(String startDateTimeStr, String endDateTimeStr, String desc, String imageUrl, String ticketPriceStr, String locationName, String totalTicketsStr) {
        /*
        * Price type "1" is a free event:
        * hide buy & out of stock btn
        * */
        if (eventPriceTypeStr != null && !TextUtils.equals(eventPriceTypeStr, "null") && !TextUtils.isEmpty(eventPriceTypeStr) && eventPriceTypeStr.equalsIgnoreCase("1")) {
            // A free event hides the buy button and the stock label, but the stock block below can
            // make the buy button visible again; the price-zero block at the end is what finally
            // hides it when the price is 0.
            buyTicketBTN.setVisibility(View.GONE);
            stockLabelTV.setVisibility(View.GONE);
        }

        // The literal string "null", like null and empty, is treated as no location.
        if (locationName != null && !TextUtils.equals(locationName, "null") && !TextUtils.isEmpty(locationName)) {
            locationNameTV.setText(locationName);
        } else {
            locationNameTV.setText("");
        }
        String startDate = null, endDate = null, startTime = null, endTime = null;
        // Each half is split on "@" into a date and a time; for example "Jan 5@7 PM" gives the
        // date "Jan 5" and the time "7 PM". The labels then join the start and end parts with "-",
        // as in "Jan 5-Jan 6".
        if (eventStartDateTimeStr.contains("@")) {
            String[] splitStartAndEndDAteTime = eventStartDateTimeStr.split("@");
            startDate = splitStartAndEndDAteTime[0];
            startTime = splitStartAndEndDAteTime[1];
        }
        if (eventEndDateTimeStr.contains("@")) {
            String[] splitStartAndEndDAteTime = eventEndDateTimeStr.split("@");
            endDate = splitStartAndEndDAteTime[0];
            endTime = splitStartAndEndDAteTime[1];
        }
        eventDateTV.setText(startDate + "-" + endDate);
        eventTimeTV.setText(startTime + "-" + endTime);

        /***
         * Set Description
         */
        Utility.log_error("Event detail", "Event detail Description " + desc);
        // The description is rendered as HTML. LinkMovementMethod replaces the scrolling method
        // set just before it, so links inside the text can be tapped.
        if (desc != null && !TextUtils.equals(desc, "null") && !TextUtils.isEmpty(desc)) {
            Utility.log_error("Event detail", "Event detail Description: Available " + desc);
            eventDescTV.setText(Html.fromHtml(desc));
            eventDescTV.setMovementMethod(new ScrollingMovementMethod());
            eventDescTV.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            Utility.log_error("Event detail", "Event detail Description: NA " + desc);
            eventDescTV.setText("Description: NA");
            eventDescTV.setMovementMethod(new ScrollingMovementMethod());
        }
        // The price label is only written when a price was passed; otherwise it keeps the text
        // from the layout.
        if (ticketPriceStr != null && !TextUtils.equals(ticketPriceStr, "null") && !TextUtils.isEmpty(ticketPriceStr)) {
            ticketPriceTV.setText("$" + ticketPriceStr);
        }
        // Stock below 1 hides the quantity picker, the total and the buy button and shows the
        // out-of-stock text. Stock above 10 shows "10+" rather than the exact number, and
        // otherwise the exact count is shown.
        if (Integer.valueOf(totalTicketsStr) < 1) {
            ticketQuantityRL.setVisibility(View.GONE);
            totalPriceTV.setVisibility(View.GONE);
            stockLabelTV.setText(getString(R.string.out_of_stock));
            buyTicketBTN.setVisibility(View.GONE);
        } else {
            buyTicketBTN.setVisibility(View.VISIBLE);
            if (Integer.valueOf(totalTicketsStr) > 10) {
                stockValueTV.setText("10+ Ticket(s)");
            } else {
                stockValueTV.setText(totalTicketsStr + " Ticket(s)");
            }
            // The first total uses the quantity text currently shown and subtracts couponCodeVal
            // as a flat amount; for example 1 × 25 − 0 = 25.0. couponCodeVal keeps its value when
            // the view is rebuilt from the back stack.
            double totalPrice = (Double.valueOf(ticketQuantityTV.getText().toString()) * Double.valueOf(ticketPriceStr)) - couponCodeVal;
            priceAfterRoundOff = round(totalPrice, 3);
            totalPriceTV.setText(Html.fromHtml("Total  $" + priceAfterRoundOff));
        }

        //image
        try {
            // Any exception in the image block is printed and swallowed, so a bad URL does not
            // stop the price handling that follows. The download runs only while the device
            // reports a connection.
            imageUrl = imageUrl.trim();
            Utility.log_error("Event detail", "Event detail image URL : " + imageUrl);
            if (imageUrl != null && !TextUtils.equals(imageUrl, "null") && !TextUtils.isEmpty(imageUrl)) {
                if (Utility.isConnectingToInternet(getActivity())) {
                    new DownloadImageTask(eventIV).execute(imageUrl);
                    Uri.parse(imageUrl);
                    eventIV.getContext();
                }
            } else {
                Utility.log_error("Event detail", "Event detail image URL : " + imageUrl + " dont show img");
                showIVHideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // A price of 0 hides the stock, the quantity controls and the buy button. This runs last,
        // so it overrides the buy-button visibility set in the stock block.
        if (ticketPriceStr != null && !TextUtils.equals(ticketPriceStr, "null") && !TextUtils.isEmpty(ticketPriceStr)) {
            ticketPrice = Integer.valueOf(ticketPriceStr);
            if (ticketPrice == 0) {
                stockLabelTV.setVisibility(View.GONE);
                deleteBTN.setVisibility(View.GONE);
                addBtn.setVisibility(View.GONE);
                ticketQuantityRL.setVisibility(View.GONE);
                buyTicketBTN.setVisibility(View.GONE);
                stockValueTV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the shared HomeActivity toolbar every time the fragment becomes visible again,
     * including after a return from the combo or payment screens, which may have changed it.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);
        HomeActivity.btnRefresh.setVisibility(View.GONE);

        if (eventTitleStr.equalsIgnoreCase("")) {
            ((HomeActivity) getActivity()).setActionBarTitle("Event Detail", false);
        } else {
            ((HomeActivity) getActivity()).setActionBarTitle(eventTitleStr, false);
        }
        ((HomeActivity) getActivity()).showActionBarBackButton();
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).isFromLogout(false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
        ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
    }

    /**
     * Handles the reply from PaymentWithoutCardDetailsUtil. A "message" key is always read, and if
     * it is missing the catch block shows a generic toast.
     */
    @Override
    public void onPaymentSuccessful(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String message = object.getString("message");
            // When "purchaseTicket" is present, "1" shows the message and restarts the home
            // screen, and any other value only shows the message.
            if (object.has("purchaseTicket")) {
                if (object.getString("purchaseTicket").equalsIgnoreCase("1")) {
                    Utility.toast_long(getActivity(), message);
                    navigateToHomeScreen();
                } else {
                    Utility.toast_long(getActivity(), message);
                }
            } else {
                // Without "purchaseTicket", the message is shown whatever the response flag is.
                // The back stack is then popped back to the "shop_detail" entry and then to
                // "shop", each entry staying on the stack because the flag is 0, and finally Back
                // is pressed.
                String response_str = object.getString("response");
                if (response_str.equalsIgnoreCase("1")) {
                    Utility.toast_long(getActivity(), message);
                    getActivity().getSupportFragmentManager().popBackStack("shop_detail", 0);
                    getActivity().getSupportFragmentManager().popBackStack("shop", 0);
                    getActivity().onBackPressed();
                } else {
                    Utility.toast_long(getActivity(), message);
                    getActivity().getSupportFragmentManager().popBackStack("shop_detail", 0);
                    getActivity().getSupportFragmentManager().popBackStack("shop", 0);
                    getActivity().onBackPressed();
                }
            }
        } catch (JSONException e) {
            Utility.toast_long(getActivity(), "Something is wrong. Please try again.");
            e.printStackTrace();
        }
    }

    /**
     * Shows the payment error text in a dialog that cannot be cancelled; the OK button only closes
     * it.
     */
    @Override
    public void onPaymentError(String onTimeOutErrOfAddCard) {
        Utility.log_error("PaymentGateway", "PaymentGateway RESPONSE onTimeOutErr: " + onTimeOutErrOfAddCard);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(onTimeOutErrOfAddCard);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * finish() only schedules the activity to close, so getActivity() can still start the new
     * HomeActivity afterwards. A host of any other type is only finished.
     */
    private void navigateToHomeScreen() {
        getActivity().finish();
        if (getActivity() instanceof HomeActivity || getActivity() instanceof LoginActivity) {
            Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
            getActivity().startActivity(homeIntent);
        }
    }

    /**
     * Fetches one image URL with OkHttp on a background thread and decodes it into a Bitmap for
     * the event image view.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * An empty URL skips the request. Every failure, including OutOfMemoryError during
         * decoding, is printed and yields null.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;

            if (!TextUtils.isEmpty(urldisplay))
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(urldisplay)
                            .build();

                    // The stream is closed in the finally block even when decoding throws.
                    InputStream inputStream = client.newCall(request).execute().body().byteStream();
                    try {
                        mIcon11 = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        inputStream.close();
                    }

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            return mIcon11;
        }

        /**
         * The spinner is removed whether or not a bitmap arrived; on failure the image view is
         * shown without an image.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                bmImage.setImageBitmap(null);
                bmImage.setImageBitmap(result);
                showIVHideLoading();
            } else {
                showIVHideLoading();
            }
        }
    }

    /**
     * Together with hideIVShowLoading this is the only switch between the spinner and the image.
     */
    public void showIVHideLoading() {
        loadingRL.setVisibility(View.GONE);
        eventIV.setVisibility(View.VISIBLE);
    }

    public void hideIVShowLoading() {
        eventIV.setVisibility(View.GONE);
        loadingRL.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the user id and event id to the purchase endpoint with type 0, and the reply goes to
     * onResponse. When the device is offline it shows a toast and sends nothing.
     */
    public void callWebservice() {
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("userId", Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID));
                object.put("id", eventIDStr);

                Utility.log_error("SPONSOR Detail", "Request for ticket buy: " + object.toString());
                new SendXmlAsync(URL.BASE_URL + "ticketServicescontroller/purchaseTicket", object.toString(), this, getActivity(),
                        true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by SendXmlAsync when a request times out. The text is shown in a dialog that cannot
     * be cancelled, and OK only closes it.
     */
    @Override
    public void onTimeOutErr(String onTimeOutErrOfAddCard) {
        Utility.log_error("SponsorDetail", "SponsorDetail ChangePWD RESPONSE onTimeOutErr: " + onTimeOutErrOfAddCard);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(onTimeOutErrOfAddCard);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into month name and day with a leading and trailing
     * space. If parsing fails, the input is logged and returned unchanged.
     */
    public String getTestDate(String time) {
        try {
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat output = new SimpleDateFormat(" MMMM dd ", Locale.ENGLISH);
            Date oneWayTripDate = input.parse(time);                 // parse input
            time = output.format(oneWayTripDate);    // format output
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utility.log_error("EventDetail", "getTestDate: " + time);
        return time;
    }

    /**
     * Turns the same input format into a 12-hour time; for example 18:30 becomes "06:30 PM". The
     * marker comes from the default locale, and an unparsable input is returned unchanged.
     */
    public String getTestTime(String time) {
        try {
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat output = new SimpleDateFormat("KK:mm a");
            Date oneWayTripDate = input.parse(time);                 // parse input
            time = output.format(oneWayTripDate);    // format output
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utility.log_error("EventDetail", "getTestTime: " + time);
        return time;
    }

    /**
     * Shows the given title and text in a custom dialog. It is closed by its own button, by Back
     * or by a tap outside it.
     */
    public void showInstructionsDialog(String title, String instructions) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_event_instructions, null);
        builder.setView(view);
        final android.support.v7.app.AlertDialog alertEventInstructions = builder.create();

        TextView instructionsDescTV = (TextView) view.findViewById(R.id.event_instructions_desc_tv);
        TextView instructionsTitleTV = (TextView) view.findViewById(R.id.eventn_instructions_title_tv);
        Button closeBTN = (Button) view.findViewById(R.id.event_instructions_close_btn);
        RelativeLayout loadingRL = (RelativeLayout) view.findViewById(R.id.loadingPanelAdvertisement);

        /*Set font*/
        instructionsDescTV.setTypeface(typeFace);
        instructionsDescTV.setMovementMethod(new ScrollingMovementMethod());
        instructionsTitleTV.setTypeface(typeFace);
        closeBTN.setTypeface(typeFace);


        instructionsTitleTV.setText(title);
        instructionsDescTV.setText(instructions);
        closeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertEventInstructions.dismiss();
            }
        });

        try {
            // The window background is made transparent so that only the inflated layout is drawn.
            // Any exception from setting up the window or showing it is printed rather than
            // thrown.
            alertEventInstructions.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertEventInstructions.setCancelable(true);
            alertEventInstructions.setCanceledOnTouchOutside(true);
            alertEventInstructions.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for a ticket count and shows a live total. When a free ticket is available, the first
     * ticket costs nothing. Every valid keystroke also writes priceAfterRoundOff.
     */
    public void showTicketsNeededDialog(final Boolean isAnyFreTicketAvailable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_ticket_numbers, null);
        builder.setView(view);

        final EditText numberofTicketsET = (EditText) view.findViewById(R.id.number_of_tickets_et);
        numberofTicketsET.setTypeface(typeFace);
        final TextView totalPriceTV = (TextView) view.findViewById(R.id.total_price_tv);
        totalPriceTV.setTypeface(typeFace, Typeface.BOLD);
        final TextView freeTicketTV = (TextView) view.findViewById(R.id.free_ticket_tv);
        freeTicketTV.setTypeface(typeFace);

        // The free-ticket line starts as a fixed notice; once more than one ticket is entered it
        // is replaced by the free and paid split.
        if (isAnyFreTicketAvailable) {
            freeTicketTV.setText("You have 1 Free Ticket !!");
        } else {
            freeTicketTV.setText("");
        }
        builder.setTitle(Html.fromHtml("<font color='#fff9b601'>Event Tickets</font>"));
        numberofTicketsET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With a free ticket, 3 tickets at 20 give 20 × (3 − 1) = 40 and "1 Free + 2
                // Paid", while 1 ticket gives 0. Without one, 3 give 60. An empty field clears the
                // total to 0.0.
                if (s.length() != 0) {
                    if (isAnyFreTicketAvailable == true) {
                        if (Integer.valueOf(s.toString()) == 1) {
                            priceAfterRoundOff = 0.0;
                            totalPriceTV.setText("Total Price: $" + 0);
                        } else {
                            int totalPrice = ticketPrice * (Integer.valueOf(s.toString()) - 1);
                            priceAfterRoundOff = totalPrice;
                            totalPriceTV.setText("Total Price: $" + totalPrice);
                            freeTicketTV.setText("1 Free" + " + " + (Integer.valueOf(s.toString()) - 1) + " Paid");
                        }
                    } else {
                        int totalPrice = ticketPrice * Integer.valueOf(s.toString());
                        priceAfterRoundOff = totalPrice;
                        totalPriceTV.setText("Total Price: $" + totalPrice);
                    }

                } else {
                    priceAfterRoundOff = 0.0;
                    totalPriceTV.setText(" ");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Add action buttons
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int in) {
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // The dialog is shown before the positive button is fetched, because getButton returns
        // null until then.
        final AlertDialog b = builder.create();
        b.setCancelable(false);
        b.show();
        // Replacing the positive button's click listener after show() keeps the dialog open on bad
        // input. The builder's no-op listener alone would close it on any click.
        b.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Boolean wantToCloseDialog = false;
                String ticketCountStr = numberofTicketsET.getText().toString().trim();
                // An empty count or "0" is rejected with a toast. A valid count goes to the
                // payment flow, and the dialog is closed only then.
                if (!TextUtils.isEmpty(ticketCountStr) && !ticketCountStr.equalsIgnoreCase("0")) {
                    wantToCloseDialog = true;

                    Bundle bundle = new Bundle();
                    bundle.putString("eventID", eventIDStr);
                    bundle.putString("ticket_count", ticketCountStr);
                    bundle.putString("from_screen", "2");
                    bundle.putBoolean("FROM_CONGRATS", true);

                    // A saved card id of "0" means there are no saved cards, so
                    // PaymentGatewayFragment opens; otherwise SavedCardsFragment opens. Both are
                    // added under "shop_detail", the entry that onPaymentSuccessful pops back to.
                    if (Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID).equalsIgnoreCase("0")) {
                        //there are no saved cards
                        Fragment mFragment = new PaymentGatewayFragment();
                        FragmentManager mFragmentManager = getFragmentManager();
                        mFragment.setArguments(bundle);
                        mFragmentManager.beginTransaction().replace(R.id.container_body, mFragment).addToBackStack("shop_detail").commit();
                    } else {
                        Fragment mFragment = new SavedCardsFragment();
                        FragmentManager mFragmentManager = getFragmentManager();
                        mFragment.setArguments(bundle);
                        mFragmentManager.beginTransaction().replace(R.id.container_body, mFragment).addToBackStack("shop_detail").commit();
                    }
                } else {
                    Utility.toast_long(getActivity(), getResources().getString(R.string.enter_tickets_required));
                    wantToCloseDialog = false;
                }

                if (wantToCloseDialog) {
                    b.dismiss();
                }
            }
        });
    }

    /**
     * Builds the payment bundle from the quantity shown, the coupon code, the raw date strings and
     * the experience flag, then picks a payment path from priceAfterRoundOff. A user who is not
     * logged in is sent to LoginActivity instead.
     */
    public void buyTicketForEvent() {
        if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
            Bundle bundle = new Bundle();
            bundle.putString("eventID", eventIDStr);
            bundle.putString("ticket_count", ticketQuantityTV.getText().toString());
            bundle.putString("from_screen", "2");
            bundle.putString("coupon_code", promoCouponCodeStr);
            bundle.putString("event_start_date_time", mEventStartDateTimeParameter);
            bundle.putString("event_end_date_time", mEventEndDateTimeParameter);
            bundle.putString("event_date", eventDateStr);
            bundle.putBoolean("FROM_CONGRATS", true);
            // getBoolean returns false when the argument was never set, so the flag is always
            // present in the bundle.
            bundle.putBoolean(APP_CONSTANTS.FROM_EXPERIENCE, getArguments().getBoolean(APP_CONSTANTS.FROM_EXPERIENCE));

            // A positive total needs a card: with a saved card id of "0" the flow goes to the card
            // entry screen, otherwise to the saved cards list.
            if (priceAfterRoundOff > 0) {
                if (Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID).equalsIgnoreCase("0")) {
                    //there are no saved cards
                    Fragment mFragment = new PaymentGatewayFragment();
                    FragmentManager mFragmentManager = getFragmentManager();
                    mFragment.setArguments(bundle);
                    mFragmentManager.beginTransaction().replace(R.id.container_body, mFragment).addToBackStack("shop_detail").commit();
                } else {
                    Fragment mFragment = new SavedCardsFragment();
                    FragmentManager mFragmentManager = getFragmentManager();
                    mFragment.setArguments(bundle);
                    mFragmentManager.beginTransaction().replace(R.id.container_body, mFragment).addToBackStack("shop_detail").commit();
                }
            } else {
                // A total of 0, such as a free event or a coupon that covers the whole price, is
                // paid without card details; the result returns through onPaymentSuccessful or
                // onPaymentError.
                PaymentWithoutCardDetailsUtil.getInstance(this, this).payNow(bundle);
            }
        } else {
            // PREF_FROM_SPLASH is stored as false before the login screen opens.
            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    /**
     * Chooses a purchase path from the price type. A user who is not logged in gets LoginFragment
     * in this container, added to the back stack as "landing".
     */
    public void buyTicket() {
        if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {

            Utility.log_error("EventDetail", " buyTicket eventPriceTypeStr: " + eventPriceTypeStr + " eventFreeTicketsStr: " + eventFreeTicketsStr);
            // Price type "0" opens the quantity dialog, with the free-ticket offer when
            // eventFreeTicketsStr is above 0. "1" requests one free ticket directly. Any other
            // value only writes a log line.
            if (eventPriceTypeStr != "") {
                if (eventPriceTypeStr.equalsIgnoreCase("0")) {
                    if (Integer.valueOf(eventFreeTicketsStr) > 0) {
                        Utility.log_error("EventDetail", "paid event but free tickets available 1 ");
                        showTicketsNeededDialog(true);
                    } else {
                        Utility.log_error("EventDetail", "paid event no free tickets available 2 ");
                        showTicketsNeededDialog(false);
                    }
                } else if (eventPriceTypeStr.equalsIgnoreCase("1")) {
                    Utility.log_error("EventDetail", "free event all tickets are free");
                    getFreeTicket();
                }
            } else {
                Utility.log_error("EventDetail", "main else");
            }
        } else {
            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
            Bundle bundle = new Bundle();
            bundle.putString(APP_CONSTANTS.FROM_HOME_SCREEN, APP_CONSTANTS.FROM_HOME_SCREEN);
            Fragment mFragment = new LoginFragment();
            FragmentManager mFragmentManager = getFragmentManager();
            mFragment.setArguments(bundle);
            mFragmentManager.beginTransaction().replace(R.id.container_body, mFragment).addToBackStack("landing").commit();
            ((HomeActivity) getActivity()).setTitle(getString(R.string.activity_login_title));
        }
    }

    /**
     * Sends a one-ticket purchase with empty card fields, the free-ticket flag and payvia "2" to
     * the purchase endpoint. The reply comes back to onResponse with type 1.
     */
    private void getFreeTicket() {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID));
            object.put("eventId", eventIDStr);
            object.put("cardNumber", "");
            object.put("expyear", "");
            object.put("expmonth", "");
            object.put("cvv", "");
            object.put("zipcode", "");
            object.put("cardId", "");
            object.put("payvia", "2");
            object.put("count", "1");
            object.put("is_free_tickets", "1");
            object.put("cardType", "");
            // When the device is offline or the JSON cannot be built, the buy button is made
            // clickable again and no request is sent.
            if (!Utility.isConnectingToInternet(getActivity())) {
                Utility.toast_short(getActivity(), getString(R.string.no_internet));
                buyTicketBTN.setClickable(true);
            } else {
                Utility.log_error("Saved Cards", "Saved Cards Ticket buy json request: " + object.toString());
                new SendXmlAsync(URL.BASE_URL + "ticketServicescontroller/purchaseTicket", object.toString(), this, getActivity(),
                        true, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            buyTicketBTN.setClickable(true);
        }
    }

    /**
     * Rounds HALF_UP to the given number of decimal places and turns any result of zero or below
     * into 0.0. For example round(54.44449, 3) gives 54.444, round(-5, 3) gives 0.0, and places of
     * 0 or less return the value unchanged.
     */
    public static double round(double value, int places) {
        if (places > 0) {
            // new BigDecimal(double) takes the exact binary value of the double, so a total that
            // prints with a trailing 5 can still round down.
            BigDecimal bigDecimal = new BigDecimal(value);

            bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
            if (bigDecimal.doubleValue() > 0) {
                return bigDecimal.doubleValue();
            } else
                return 0.0;
        } else
            return value;
    }

    /**
     * Asks for a promo code and sends it to the coupon validation endpoint. The dialog stays open
     * on an empty code or when offline, and it closes once the request has been sent.
     */
    public void showPromoCodeDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_promo_code, null);
        builder.setView(view);
        final EditText promo_code_et = (EditText) view.findViewById(R.id.p_code_et);
        final TextView headerTV = (TextView) view.findViewById(R.id.p_code_hdr_tv);
        promo_code_et.setTypeface(typeFace);
        headerTV.setTypeface(typeFace);

        promo_code_et.requestFocus();
        builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {

            }
        }).setNegativeButton(R.string.canel_to_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final android.support.v7.app.AlertDialog alertPromo = builder.create();
        // The soft keyboard opens together with the dialog, so the focused code field can be typed
        // into right away.
        alertPromo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertPromo.show();
        alertPromo.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        alertPromo.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        alertPromo.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeFace);
        alertPromo.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeFace);

        // The positive button gets its listener after show() so that failed checks do not close
        // the dialog.
        alertPromo.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String promoCode = promo_code_et.getText().toString().trim();
                if (!TextUtils.isEmpty(promoCode)) {
                    if (Utility.isConnectingToInternet(getActivity())) {
                        String mUserID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
                        JSONObject mRequestJson = new JSONObject();
                        try {
                            mRequestJson.put("user_id", mUserID);
                            mRequestJson.put("couponCode", promoCode);
                            mRequestJson.put("screenBit", "3");
                            mRequestJson.put("pass_type", eventIDStr);
                            // The code is stored before the server answers; onResponse clears it
                            // again if validation fails.
                            promoCouponCodeStr = promoCode;

                            new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/validatecoupon", mRequestJson.toString(), EventDetailFragment.this, getActivity(), true, 1)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            alertPromo.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utility.toast_short_center(getActivity(), getString(R.string.no_internet));
                    }
                } else {
                    Utility.toast_short(getActivity(), getString(R.string.enter_valid_coupon_code));
                }
            }
        });
    }

    /**
     * Last computed total. It is written by the quantity watcher, setDataOnUI, both
     * setTotalPriceAfterPromoWSHit methods and the ticket count dialog, and it starts at 0.0.
     * buyTicketForEvent only checks whether it is above zero.
     */
    private double priceAfterRoundOff;

    /**
     * Parses a reply as a coupon result. "response" and "message" are required, and a missing key
     * falls into the catch block, which resets the coupon without a toast.
     */
    @Override
    public void onResponse(String response, int type) {
        Utility.log_error("response Buy", "RESPONSE FOR coupon: " + response);
        try {
            JSONObject mResponseObject = new JSONObject(response);
            String responseFlag = mResponseObject.getString("response");
            String messageStr = mResponseObject.getString("message");
            if (responseFlag.equalsIgnoreCase("1")) {
                //Reset prev values
                couponCodeVal = 0;
                Utility.toast_short(getActivity(), messageStr);
                discountAfterPromoTV.setText(messageStr);
                String valueToDeductStr = mResponseObject.getString("discount");
                String couponTypeStr = mResponseObject.getString("couponType");
                // 1 = $ discount, otherwise % discount
                if (couponTypeStr.equalsIgnoreCase("1")) {
                    // A coupon type of "1" is a flat dollar discount and any other type is a
                    // percentage. In both cases the raw "discount" value is stored in
                    // couponCodeVal for the quantity watcher to use later.
                    discountAmountType = 1;
                    couponCodeVal = Double.valueOf(valueToDeductStr);
                    setTotalPriceAfterPromoWSHit();

                } else {
                    discountAmountType = 2;
                    couponCodeVal = Double.valueOf(valueToDeductStr);

                    setTotalPriceAfterPromoWSHit(Double.valueOf(valueToDeductStr));
                }
            } else {
                // On a failed validation the code and the discount are cleared and the total
                // returns to the full price. discountAmountType is left as it was, but with
                // couponCodeVal at 0 both formulas give quantity × price.
                promoCouponCodeStr = "";
                Utility.toast_short(getActivity(), messageStr);
                discountAfterPromoTV.setText(messageStr);
                couponCodeVal = 0;
                setTotalPriceAfterPromoWSHit();
            }

        } catch (JSONException e) {
            // A reply that is not valid JSON, or that lacks a required key, is handled like a
            // failed coupon, without a toast.
            promoCouponCodeStr = "";
            couponCodeVal = 0;
            setTotalPriceAfterPromoWSHit();
            e.printStackTrace();
        }
    }

    /**
     * Flat discount: 2 tickets at 25 with a coupon of 10 gives 50 − 10 = 40.0. A coupon larger
     * than the subtotal gives 0.0 through round.
     */
    public void setTotalPriceAfterPromoWSHit() {
        double totalPrice = (Double.valueOf(ticketQuantityTV.getText().toString()) * Double.valueOf(eventTicketPriceStr)) - couponCodeVal;
        priceAfterRoundOff = round(totalPrice, 3);
        totalPriceTV.setText(Html.fromHtml("Total  $" + priceAfterRoundOff));
    }

    /**
     * Percent discount: the parameter hides the field of the same name, and onResponse passes the
     * same value it has just stored in the field. For example 2 × 25 = 50, 50 × 20 / 100 = 10, and
     * the total is 40.0.
     */
    public void setTotalPriceAfterPromoWSHit(double couponCodeVal) {
        double finalPriceBeforeDiscounts = (Double.valueOf(ticketQuantityTV.getText().toString()) * Double.valueOf(eventTicketPriceStr));
        double finalPriceAfterDiscounts = (finalPriceBeforeDiscounts * couponCodeVal) / (100);
        Utility.log_error("Discount % ", " Discount value after % " + finalPriceAfterDiscounts);
        priceAfterRoundOff = round((finalPriceBeforeDiscounts - finalPriceAfterDiscounts), 3);
        totalPriceTV.setText(Html.fromHtml("Total  $" + priceAfterRoundOff));
    }

    public void callActionBarMethods() {
    }
}
