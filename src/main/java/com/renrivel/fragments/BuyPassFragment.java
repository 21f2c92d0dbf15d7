/*
 * Shows the passes offered by the server as a single-choice list, lets the user set a quantity and
 * apply a promo coupon, then opens the reservation calendar with those choices packed into a
 * Bundle. The pass list request and the coupon check both go through SendXmlAsync with this
 * fragment as listener, and onResponse tells the replies apart by the keys in the JSON: a
 * "discount" key marks a coupon reply and a "passList" array a list reply, with separate branches
 * for "passDetails" and "passCountDown". The selected pass id and index, the coupon code and the
 * discount are fields shared by the list reply, the adapter's row clicks, the coupon reply and
 * buyPass. A coupon reply is priced against passList at the selected index, so the list must have
 * loaded first.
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
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server replies through XmlListener; the reschedule callback from
 * IRescheduleButtonCallback is implemented empty. Every cast of getActivity() to
 * PassTicketHistoryActivity needs that activity as host, or a ClassCastException is thrown.
 */
public class BuyPassFragment extends Fragment implements View.OnClickListener,XmlListener,IRescheduleButtonCallback {
    /**
     * The quantity lives only as this view's text; the plus and minus buttons and buyPass all
     * parse it back with Integer.valueOf, so the text must always hold an integer.
     */
    private TextView ticketQuantityTV;

    /**
     * Kept across onCreateView calls, so returning from the back stack reuses the inflated layout
     * while listeners and typefaces are bound again.
     */
    private View mView;
    private TextView emptyView;
    private TextView promoCodeTV;
    private TextView couponStatus;
    private NestedListView listView_passAmt;
    private Typeface typeFace;

    /**
     * Null until the first list reply, then replaced by a new list on each list reply; the adapter
     * holds the same list object.
     */
    private List<PassHistoryItem> passList;
    /**
     * Sent as "pass_type" when validating a coupon and as "pass_id" to the next screens; holds "1"
     * until a list reply sets it to the first pass's id.
     */
    private String passIDStr="1";
    /**
     * Sent as "screenBit" with each coupon request; nothing in this class changes it.
     */
    private String couponCodeScreenBit="2";
    /**
     * Coupon code passed on to the reservation screen; an empty string means no coupon is applied.
     */
    private String promoCouponCodeStr="";

    /**
     * Index into passList of the selected row, used to read the price when a coupon reply comes
     * in.
     */
    private int currentPassSelectedAtIndex=0;

    /**
     * Raw discount from the server, a percentage or a flat amount depending on couponType; it is
     * passed on unchanged as "discount", and 0 means none.
     */
    private double passDiscount=0;
    private SharedPreferences mSharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls return the same view.
        if (mView == null) {
            mView= inflater.inflate(R.layout.fragment_buy_pass, container, false);
        }
        ((PassTicketHistoryActivity) getActivity()).setTitleText(getString(R.string.passes));
        ((PassTicketHistoryActivity) getActivity()).showHideTabs(false);
        // Typeface taken from the host activity and applied to every text view here and in the
        // dialogs and adapter rows.
        typeFace = ((PassTicketHistoryActivity) getActivity()).getTypeface();

        ticketQuantityTV=(TextView) mView.findViewById(R.id.ticket_quantity_tv);
        ImageButton deleteTicketBtn=(ImageButton) mView.findViewById(R.id.delete_ticket_btn);
        ImageButton addTicketBtn=(ImageButton) mView.findViewById(R.id.add_ticket_btn);

        listView_passAmt = (NestedListView) mView.findViewById(R.id.listView_passAmt);
        TextView purchase_pass_select_option_tv = (TextView)mView.findViewById(R.id.purchase_pass_select_option_tv);
        purchase_pass_select_option_tv.setTypeface(typeFace);

        TextView txtOffer=(TextView)mView.findViewById(R.id.txtOffer);
        txtOffer.setTypeface(typeFace);

        emptyView = (TextView) mView.findViewById(R.id.pass_list_empty_view);
        emptyView.setTypeface(typeFace);

        txtOffer.setOnClickListener(this);
        Button buyPassBtn= (Button) mView.findViewById(R.id.button_buy);
        buyPassBtn.setTypeface(typeFace);
        buyPassBtn.setOnClickListener(this);
        // Preferences used to read purchase status and the user name and to store pass and
        // reservation details.
        mSharedPreferences = ((PassTicketHistoryActivity) getActivity()).getSharedPrefInstance();

        promoCodeTV = (TextView) mView.findViewById(R.id.sd_promo_code_tv);
        promoCodeTV.setTypeface(typeFace);
        SpannableString content = new SpannableString(getString(R.string.do_you_have_promo_code));
        // The underline spans the whole promo prompt, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_POINT_MARK_MASK);
        promoCodeTV.setText(content);
        couponStatus=(TextView)mView.findViewById(R.id.couponStatus);
        couponStatus.setTypeface(typeFace);

        promoCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPromoCodeDialog();
            }
        });

        deleteTicketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so stray spaces do not break the integer parse below.
                String ticketQtyStr=ticketQuantityTV.getText().toString().trim();
                // Decreasing stops at 1: "3" becomes "2", but "1" stays "1".
                if (Integer.valueOf(ticketQtyStr) != 1) {
                    int i = Integer.valueOf(ticketQtyStr) - 1;
                    ticketQuantityTV.setText(String.valueOf(i));
                }
            }
        });

        addTicketBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ticketQtyStr=ticketQuantityTV.getText().toString().trim();
                // No upper bound: "9" becomes "10".
                int i= Integer.valueOf(ticketQtyStr)+1;
                ticketQuantityTV.setText(String.valueOf(i));
            }
        });

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Endpoint for the pass list; it is sent with an empty body and request type 0.
        String sChkPatNokUrl = URL.BASE_URL + "clientServicescontroller/passList";

        if (Utility.isConnectingToInternet(getActivity())) {

            // This fragment is passed as listener, so the reply is parsed in onResponse's
            // "passList" branch.
            new SendXmlAsync(sChkPatNokUrl, "", this, getActivity(), true, 0).
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Offline, no request is made and the list stays as it was.
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
        }
        ((PassTicketHistoryActivity) getActivity()).setTitleText(getString(R.string.passes));
        ((PassTicketHistoryActivity) getActivity()).showHideTabs(false);
    }

    /**
     * Opens a dialog for a coupon code; the Apply button checks the input and sends it for
     * validation against the currently selected pass.
     */
    public void showPromoCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_promo_code, null);
        builder.setView(dialogView);
        final EditText promo_code_et = (EditText) dialogView.findViewById(R.id.p_code_et);
        final TextView headerTV = (TextView) dialogView.findViewById(R.id.p_code_hdr_tv);
        promo_code_et.setTypeface(typeFace);
        headerTV.setTypeface(typeFace);
        promo_code_et.requestFocus();

        // A listener is still given so that the dialog creates an Apply button at all; its click
        // handling is replaced once the dialog is shown.
        builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        }).setNegativeButton(R.string.canel_to_login, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alertPromo = builder.create();
        // Asks for the keyboard to open together with the dialog, since the code field already
        // holds focus.
        alertPromo.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Must come before the getButton calls below, because AlertDialog creates its buttons only
        // when shown and returns null before that.
        alertPromo.show();
        alertPromo.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        alertPromo.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        alertPromo.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeFace);
        alertPromo.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeFace);
        // Replaces the default listener so the dialog stays open on invalid input
        Button theButton = alertPromo.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Trimmed, so input made only of spaces counts as empty and is refused.
                String pCodeStr = promo_code_et.getText().toString().trim();
                if (!TextUtils.isEmpty(pCodeStr)) {
                    if (!Utility.isConnectingToInternet(getActivity())) {
                        Utility.toast_short_center(getActivity(), getString(R.string.no_internet));
                    } else {
                        // Request body: the typed code, the screen bit, and the id of the pass
                        // selected at the moment of the click.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("couponCode", pCodeStr);
                            json.put("screenBit", couponCodeScreenBit);
                            json.put("pass_type", passIDStr);
                            // Stored before the server answers. A reply that rejects it clears
                            // it again.
                            promoCouponCodeStr=pCodeStr;
                            // The reply carries a "discount" key and is handled in onResponse's
                            // coupon branch.
                            new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/validatecoupon", json.toString(), BuyPassFragment.this, getActivity(), true, 0).
                                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // The dialog closes only once a request has been sent; on empty input
                            // or when offline it stays open for another try.
                            alertPromo.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Empty input keeps the dialog open and only shows this toast.
                    Utility.toast_short(getActivity(),"Please enter valid coupon code");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the offer text and the buy button are registered with this listener; any other id
        // falls through.
        switch (v.getId()) {
            case R.id.txtOffer:

                Bundle bundle = new Bundle();
                // The details screen gets the selected pass id with type "1".
                bundle.putString(Extras.ID.name(), passIDStr);
                bundle.putString(Extras.TYPE.name(), "1");
                Fragment fragment = new ComboOfferDetailFragment();
                FragmentManager manager = getFragmentManager();
                fragment.setArguments(bundle);
                // The back stack entry is named after this class, so pressing back returns here
                // and the retained mView is reused.
                manager.beginTransaction().replace(R.id.container_body, fragment)
                        .addToBackStack(this.getClass().getSimpleName()).commit();
                break;

            case R.id.button_buy:
                buyPass();
                break;
        }
    }

    /**
     * Picks how to open the reservation screen from the quantity and the stored purchase status. A
     * quantity of 1 goes straight on with "passforAll" set to "0". A larger quantity goes straight
     * on when the stored status is "1"; otherwise a dialog asks, where Done sends "passforAll" "1"
     * and Cancel sends "0". A quantity below 1 matches no branch and nothing happens.
     */
    private void buyPass(){
        // Because of short-circuiting, this value is only compared when the quantity is above 1.
        String passPurchased = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_Pass_STATUS);
            Integer passQty=Integer.valueOf(ticketQuantityTV.getText().toString());
            // For example, quantity 3 with stored "1" navigates at once, while quantity 3 with
            // stored "0" falls to the dialog branch.
            if ((passQty > 1 && passPurchased.equalsIgnoreCase("1")) || passQty == 1) {
                Bundle bundle = new Bundle();
                bundle.putString("pass_id", passIDStr);
                bundle.putString("pass_count", ticketQuantityTV.getText().toString());
                bundle.putString("couponCode", promoCouponCodeStr);
                bundle.putString("passPurchaseBit", "1");
                bundle.putString("passforAll","0");
                // The raw discount is passed, not the reduced price shown in couponStatus.
                bundle.putDouble("discount", passDiscount);
                bundle.putBoolean("from_pass_history", false);
                Fragment fragment = new NewCalenderReservationFragment();
                FragmentManager manager = getFragmentManager();
                fragment.setArguments(bundle);
                // Replaces this fragment; the "calendar_details" entry lets back return here.
                manager.beginTransaction().replace(R.id.container_body, fragment)
                        .addToBackStack("calendar_details").commit();
            } else if (passQty > 1 && !passPurchased.equalsIgnoreCase("1")){
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // The layout supplies the Done and Cancel buttons whose handlers follow.
            dialog.setContentView(R.layout.dialog_pass_alert);
            EditText edtPassID=(EditText)dialog.findViewById(R.id.edt_pass_id);
            Button btnDone = (Button) dialog.findViewById(R.id.btn_done);
            Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Copying the current attributes first keeps the dialog's other window settings while
            // only size and gravity change.
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(params);

            // Quantity and coupon are read when Done is tapped, not when the dialog opened.
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pass_id", passIDStr);
                    bundle.putString("pass_count", ticketQuantityTV.getText().toString());
                    bundle.putString("couponCode", promoCouponCodeStr);
                    bundle.putString("passPurchaseBit", "1");
                    bundle.putDouble("discount", passDiscount);
                    bundle.putString("passforAll","1");
                    bundle.putBoolean("from_pass_history", false);
                    Fragment fragment = new NewCalenderReservationFragment();
                    FragmentManager manager = getFragmentManager();
                    fragment.setArguments(bundle);
                    manager.beginTransaction().replace(R.id.container_body, fragment)
                            .addToBackStack("calendar_details").commit();
                    dialog.dismiss();
                }
            });
            // Cancel also navigates on, differing from Done only in "passforAll" being "0";
            // closing the dialog any other way leaves the user on this screen.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("pass_id", passIDStr);
                    bundle.putString("pass_count", ticketQuantityTV.getText().toString());
                    bundle.putString("couponCode", promoCouponCodeStr);
                    bundle.putString("passPurchaseBit", "1");
                    bundle.putString("passforAll","0");
                    bundle.putDouble("discount", passDiscount);
                    bundle.putBoolean("from_pass_history", false);
                    Fragment fragment = new NewCalenderReservationFragment();
                    FragmentManager manager = getFragmentManager();
                    fragment.setArguments(bundle);
                    manager.beginTransaction().replace(R.id.container_body, fragment)
                            .addToBackStack("calendar_details").commit();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Parses every reply into a JSONObject and branches on its keys. With "response" "1", a
     * "discount" key prices the coupon against the selected pass, and otherwise the "passList"
     * array rebuilds the list. With "response" "-1" and a "discount" key, the coupon is cleared.
     * Replies without "response" are checked for "passDetails" or "passCountDown". Any exception
     * is printed and ignores the rest of the reply.
     */
    @Override
    public void onResponse(String result, int requestType) {
        // The raw reply is logged before parsing, whatever kind it is.
        Utility.log_error("response purchase pass", "RESPONSE FOR PASS PURCHASE: " + result);
        try {
            try {
                JSONObject jsnObj = new JSONObject(result);
                if (jsnObj.has("response")) {
                    String response = jsnObj.getString("response");
                    // A "response" other than "1", or "-1" with a discount, changes nothing.
                    if (response.equalsIgnoreCase("1")) {
                        if (jsnObj.has("discount")) {
                            passDiscount = jsnObj.getDouble("discount");
                            // getInt throws if "couponType" is missing, which ends this reply's
                            // handling with couponStatus unchanged but passDiscount already set.
                            int couponType = jsnObj.getInt("couponType");
                            double totalAmt=0;
                            // The price string of the selected row is parsed here, so a coupon
                            // reply needs passList loaded and currentPassSelectedAtIndex inside
                            // it.
                            double amt = Double.valueOf(passList.get(currentPassSelectedAtIndex).getPassPrice());
                            // couponType 2: percentage discount, 1: flat amount
                            if (couponType == 2) {
                                // For example, price 49.99 and discount 15: 49.99 - 0.15 * 49.99 =
                                // 42.4915, rounded to 42.49 and shown as "You will pay: $42.49".
                                totalAmt = amt - (passDiscount / 100) * amt;
                                totalAmt=RoundTo2Decimals(totalAmt);
                                // A discount above 100 percent gives a negative total, which is
                                // shown as "$0.00" instead.
                                if(totalAmt>=0)
                                couponStatus.setText("You will pay: $" + totalAmt);
                                else
                                    couponStatus.setText("You will pay: $" + "0.00");
                            } else if (couponType == 1) {
                                // For example, price 30 and flat discount 5 give 25.0, shown as
                                // "$25.0"; a discount of 40 gives -10 and shows "$0.00".
                                totalAmt = amt - passDiscount;
                                totalAmt=RoundTo2Decimals(totalAmt);
                                if(totalAmt>=0)
                                couponStatus.setText("You will pay: $" + totalAmt);
                                else
                                    couponStatus.setText("You will pay: $" + "0.00");
                            }
                        } else {
                            // A new list is built on each list reply; the previous adapter keeps
                            // the old list until the new adapter is set below.
                            passList=new ArrayList<>();
                            passList.clear();
                            // Any reply with "response" "1" and no "discount" must carry this
                            // array, or getJSONArray throws and nothing in the UI changes.
                            JSONArray passListArray = jsnObj.getJSONArray("passList");
                            int passListArrayLength = passListArray.length();
                            // With an empty array, neither the selection reset below nor the
                            // adapter update runs, so the screen keeps its previous state.
                            if (passListArrayLength > 0) {
                                for (int i = 0; i < passListArrayLength; i++) {
                                    PassHistoryItem pitem = new PassHistoryItem();
                                    JSONObject passIndexObj = passListArray.getJSONObject(i);
                                    // Each getString throws on a missing key; one bad entry stops
                                    // the loop, keeping only the entries before it and skipping
                                    // the adapter update.
                                    String id = passIndexObj.getString("id");
                                    String passName = passIndexObj.getString("pass_name");
                                    String passPrice = passIndexObj.getString("pass_price");
                                    String passDiscountedPrice = passIndexObj.getString("discounted_price");
                                    String passDuration = passIndexObj.getString("pass_duration");

                                    pitem.setPassID(id);
                                    pitem.setPassName(passName);
                                    pitem.setPassPrice(passPrice);
                                    pitem.setPassDuration(passDuration);
                                    pitem.setPassDiscountedPrice(passDiscountedPrice);
                                    // The combo flag is true only when the value is exactly the
                                    // string "1".
                                    pitem.setHasComboOffer(passIndexObj.getString(JsonTags.comboArr.name()).equals("1"));

                                    // The first pass becomes the default selection and any applied
                                    // coupon is cleared, matching the adapter constructor, which
                                    // marks item 0 as selected.
                                    if (i == 0) {
                                        passIDStr = passIndexObj.getString("id");
                                        currentPassSelectedAtIndex = 0;
                                        passDiscount = 0;
                                        promoCouponCodeStr = "";
                                        couponStatus.setText("");
                                    }
                                    passList.add(pitem);
                                }
                                // When reached, the list holds one item per array entry, so this
                                // check passes.
                                if (passList.size() > 0) {
                                    Utility.log_error("Pass Listing", "Set adapter");
                                    listView_passAmt.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    // Each list reply gets a fresh adapter; its constructor marks
                                    // the first item as selected.
                                    PassPropertiesAdapter passPropertiesAdapter = new PassPropertiesAdapter(passList, typeFace, getActivity());
                                    listView_passAmt.setAdapter(passPropertiesAdapter);
                                }
                            }
                        }
                    }else if (jsnObj.has("discount") && response.equalsIgnoreCase("-1")){
                        passDiscount = 0;
                        promoCouponCodeStr = "";
                        couponStatus.setText(jsnObj.getString("message"));
                    }
                } else if (jsnObj.has("passDetails")) {
                    Utility.log_error("response PASS_DETAILS", "RESPONSE FOR PASS_DETAILS: " + result);
                    try {
                        // "1" means the user holds a pass; anything else records that no pass was
                        // purchased.
                        if (jsnObj.getString("passDetails").equalsIgnoreCase("1")) {
                            JSONObject passArr = jsnObj.getJSONObject("passArr");
                            String passName = passArr.getString("pass_name");
                            String uniqueCode = passArr.getString("uniquecode");
                            String qrImage = passArr.getString("qrimage");
                            String passActiveStatus = passArr.getString("pass_active_status");

                            // Stored so other screens can read the pass's active status.
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_STATUS, passActiveStatus);

                            JSONArray reservationsArr = passArr.getJSONArray("reservations");
                            if (reservationsArr.length() != 0) {
                                // Every reservation writes the same preference keys, so after the
                                // loop they hold the values of the last reservation in the array.
                                for (int j = 0; j < reservationsArr.length(); j++) {
                                    JSONObject reservationObj = reservationsArr.getJSONObject(j);
                                    String reservation_id = reservationObj.getString("id");
                                    String route_id = reservationObj.getString("route_id");
                                    String boarding_date = reservationObj.getString("boarding_date");
                                    // The boarding date is stored in the day, full month name and
                                    // year pattern rather than the server's year-month-day form.
                                    boarding_date = Utility.changeDateFormat(boarding_date, "yyyy-MM-dd", "dd-MMMM-yyyy");
                                    String time_slot = reservationObj.getString("time_slot");
                                    String route_name = reservationObj.getString("route_name");
                                    String route_time = reservationObj.getString("route_time");
                                    String boarding_id = reservationObj.getString("boarding_id");
                                    String boarding_name = reservationObj.getString("boarding_name");
                                    String reservation_status = reservationObj.getString("reservation_status");
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_STATUS, reservation_status);
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_ID, reservation_id);
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_ROUTE_ID, route_id);
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_NAME, boarding_name);
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_DATE, boarding_date);
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_TIME_SLOT, time_slot);
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_NAME, route_name);
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_TIME, route_time);
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_STOP_ID, boarding_id);
                                }
                            }

                            // The "see reservation" link in the dialog is shown only when at least
                            // one reservation came back.
                            if (reservationsArr.length() != 0) {
                                showPassDetailsDialog(passName, uniqueCode, qrImage, true);
                            } else
                                showPassDetailsDialog(passName, uniqueCode, qrImage, false);
                        } else {
                            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
                            Utility.toast_long(getActivity(), "You don't have pass");
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } else if (jsnObj.has("passCountDown")) {
                    Utility.log_error("response PASS_COUNT_DOWN", "RESPONSE FOR PASS_COUNT_DOWN: " + result);
                    try {
                        // Only a flag of "1" is logged together with "passSeconds"; nothing else
                        // is done with the countdown.
                        if (jsnObj.getString("passCountDown").equalsIgnoreCase("1")) {
                            Utility.log_error("response tIMER ", " tIMER  passSecondsStr " + jsnObj.getString("passSeconds"));
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to at most two decimals by formatting and parsing back. Locale.US fixes the decimal
     * separator to '.', which Double.valueOf needs to parse. The pattern drops trailing zeros, so
     * 42.4915 becomes 42.49 and 40.0 becomes "40", parsed back to 40.0. DecimalFormat rounds
     * half-even by default.
     */
    double RoundTo2Decimals(double val){
        DecimalFormat df2 = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(df2.format(val));
    }

    /**
     * Shows the error text in a dialog that cannot be cancelled by back or an outside tap; only OK
     * closes it.
     */
    @Override
    public void onTimeOutErr(String err) {
        Utility.log_error("PurchasePass", "PurchaseBoardingPass RESPONSE onTimeOutErr: " + err);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(err);
        // The empty listener is enough, since tapping a dialog button dismisses the dialog.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Shows the user's pass at the bottom of the screen: name, unique code, pass name split over
     * two lines, and a QR image downloaded in the background. hasRes decides whether the link to
     * the reservations screen is visible.
     */
    public void showPassDetailsDialog(String passName, String uniquePassCode, String qrCode, boolean hasRes) {

        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own drawing show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setContentView(R.layout.show_pass_info_dialog);
        RelativeLayout passDialogLayout = (RelativeLayout) dialog.findViewById(R.id.pass_info_dialog);
        final RelativeLayout qr_loader = (RelativeLayout) dialog.findViewById(R.id.loadingPanelQR);
        final ImageView qr_code_Iv = (ImageView) dialog.findViewById(R.id.sp_home_qr_code_iv);
        TextView txtUpgradePass = (TextView) dialog.findViewById(R.id.txtUpgradePass);
        TextView txt_see_reservation=(TextView)dialog.findViewById(R.id.txt_see_reservation);

        txt_see_reservation.setTypeface(typeFace);
        txtUpgradePass.setTypeface(typeFace);

        // The upgrade link is always hidden here, whatever hasRes is.
        txtUpgradePass.setVisibility(View.GONE);

        // Without reservations the link is hidden, so its click handler below cannot be reached.
        if (!hasRes){
            txt_see_reservation.setVisibility(View.GONE);

        }
        else{
            txt_see_reservation.setVisibility(View.VISIBLE);

        }

        txtUpgradePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("FROM", "PUSH");
                bundle.putBoolean("is_skip", false);
                bundle.putBoolean("from_see_reservations", true);
                bundle.putBoolean("from_upgrade_pass", true);
                bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, false);
                Fragment fragment=new PurchaseBdngPassFragment();
                FragmentManager fragmentManager=getFragmentManager();
                bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.container_body,fragment).addToBackStack("landing").commit();
                dialog.dismiss();
            }
        });

        // Opens the reservations calendar with the "PUSH" source and purchase-screen flags, then
        // closes the dialog.
        txt_see_reservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("FROM", "PUSH");
                bundle.putBoolean("is_skip", false);
                bundle.putBoolean("from_see_reservations", true);
                Fragment fragment=new CalenderReservationsFragment();
                bundle.putBoolean("FROM_PURCHASE_SCREEN", true);
                FragmentManager fragmentManager=getFragmentManager();
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.container_body,fragment).addToBackStack("landing").commit();
                dialog.dismiss();
            }
        });


        // The image stays hidden and the loader visible until the download task finishes.
        qr_code_Iv.setVisibility(View.INVISIBLE);
        qr_loader.setVisibility(View.VISIBLE);

        TextView txtHeader = (TextView) dialog.findViewById(R.id.dialog_pass_hdr_tv);
        txtHeader.setTypeface(typeFace);


        TextView txtUserName = (TextView) dialog.findViewById(R.id.pd_home_user_name_tv);
        txtUserName.setTypeface(typeFace);
        TextView txtValidThrough = (TextView) dialog.findViewById(R.id.pd_home_valid_through_tv);
        txtValidThrough.setTypeface(typeFace);
        TextView txtValid = (TextView) dialog.findViewById(R.id.pd_home_valid_tv);
        txtValid.setTypeface(typeFace);
        TextView txtBarCodeNo = (TextView) dialog.findViewById(R.id.pd_home_bar_code_tv);
        txtBarCodeNo.setTypeface(typeFace, Typeface.BOLD);
        TextView txtValidDayOne = (TextView) dialog.findViewById(R.id.pd_home_valid_day_one_tv);
        txtValidDayOne.setTypeface(typeFace);
        TextView txtValidDayTwo = (TextView) dialog.findViewById(R.id.pd_home_valid_day_two_tv);
        txtValidDayTwo.setTypeface(typeFace, Typeface.BOLD);

        // The holder's name comes from preferences, not from the reply.
        String name = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_NAME);

        txtUserName.setText(name);
        txtBarCodeNo.setText(uniquePassCode);

        // Splits on runs of whitespace and shows the first two words on separate lines: "Gold Plus
        // Card" shows "Gold" and "Plus", and the third word is dropped.
        if (passName.contains(" "))
        {
            String[] separated = passName.split("\\s+");
            String dayOne="";
            String dayTwo="";
            try {
                dayOne=separated[0];
                dayTwo=separated[1];
                txtValidDayOne.setText(dayOne);
                txtValidDayTwo.setVisibility(View.VISIBLE);
                txtValidDayTwo.setText(dayTwo);
            }catch (Exception e){
                e.printStackTrace();
                txtValidDayOne.setText(passName);
                txtValidDayTwo.setVisibility(View.GONE);
            }
        }
        else {
            txtValidDayOne.setText(passName);
            txtValidDayTwo.setVisibility(View.GONE);
        }

        // Tapping the header or anywhere on the dialog's root layout closes it.
        txtHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        passDialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Offline, no download starts and the loader stays visible over the hidden image.
        if (Utility.isConnectingToInternet(getActivity())) {
            // execute() runs the task on AsyncTask's default serial executor, unlike the network
            // requests above, which use the thread pool.
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    String url = params[0];
                    Bitmap bmp = null;
                    try {
                        // A new OkHttpClient is created for each download.
                        OkHttpClient client = new OkHttpClient();
                        Request request = new Request.Builder().url(url).build();
                        Response responses = null;
                        responses = client.newCall(request).execute();
                        InputStream in = responses.body().byteStream();
                        try {
                            // decodeStream returns null when the bytes are not a decodable image,
                            // leaving bmp null.
                            bmp = BitmapFactory.decodeStream(in);
                        } finally {
                            // The body is closed in finally, so it is released even when decoding
                            // throws.
                            responses.body().close();
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return bmp;
                }

                @Override
                protected void onPostExecute(Bitmap imgBitmap) {
                    // Both paths hide the loader and show the image view; on failure the view is
                    // shown with no image.
                    if (imgBitmap != null) {
                        // Clearing the old bitmap before setting the new one replaces any image
                        // already shown.
                        qr_code_Iv.setImageBitmap(null);
                        qr_code_Iv.setImageBitmap(imgBitmap);
                        qr_loader.setVisibility(View.GONE);
                        qr_code_Iv.setVisibility(View.VISIBLE);
                    } else {
                        qr_loader.setVisibility(View.GONE);
                        qr_code_Iv.setVisibility(View.VISIBLE);
                    }
                }
            }.execute(qrCode);
        }

        // The window attributes are set after show() and place the dialog at the bottom at full
        // width, with height fitted to its content.
        dialog.show();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params.copyFrom(window.getAttributes());
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Part of IRescheduleButtonCallback; does nothing here.
     */
    @Override
    public void onPressRescheduleButton(int currentPosition) {

    }


    /**
     * Single-choice list of passes with a radio icon per row. Selection is stored on the items
     * themselves, and row clicks write straight into the fragment's pass id, index and coupon
     * fields.
     */
    public class PassPropertiesAdapter extends BaseAdapter{
        List<PassHistoryItem> plist;
        Context mContext;
        Typeface typeFace;
        View view;

        /**
         * The list must not be empty, since item 0 is marked as selected right away; the fragment
         * only builds the adapter when the list has items.
         */
        private PassPropertiesAdapter(List<PassHistoryItem> plist, Typeface typeFace, Context mContext) {
            this.plist = plist;
            this.mContext = mContext;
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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // New rows are inflated and their views cached in a ViewHolder tag; recycled rows read
            // the tag and skip findViewById.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.purchase_pass_lstview, parent, false);
                holder = new ViewHolder();
                holder.passNameTV=(TextView) convertView.findViewById(R.id.purchase_txtView_radio1);
                holder.passNameTV.setTypeface(typeFace);
                holder.passPriceTV=(TextView) convertView.findViewById(R.id.txtView_purchase_amt1);
                holder.passPriceTV.setTypeface(typeFace);
                holder.mImageViewR1 = (ImageView) convertView.findViewById(R.id.purchase_imgView_radio1);
                holder.passLL=(LinearLayout)convertView.findViewById(R.id.lin_layout_parent_purchase);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PassHistoryItem pItem = plist.get(position);
            // The colon and the "$" sign are added here; the price is shown as the server sent it.
            holder.passNameTV.setText(pItem.getPassName() + ": ");
            String passPriceStr = "$" +pItem.getPassPrice();
            Utility.log_error("PurchaseBdngPassFragment", "not PUSH show normal price ");
            holder.passPriceTV.setText(passPriceStr);
            // Makes the promo link visible whenever a row is drawn.
            promoCodeTV.setVisibility(View.VISIBLE);

            // The radio icon follows the item's stored flag, so a recycled row always shows its
            // own item's state.
            if (pItem.isSelected()) {
                holder.mImageViewR1.setImageResource(R.drawable.radio_on);
            }
            else {
                holder.mImageViewR1.setImageResource(R.drawable.radio_off);
            }

            // Set again on every bind, because a recycled row gets a new position and item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passIDStr = pItem.getPassID();
                    Utility.log_error("PASS BUY","PASS BUY: "+passIDStr);
                    // Kept so a later coupon reply prices the pass at this row.
                    currentPassSelectedAtIndex=position;
                    // Leaves exactly one item selected. Tapping a new row, for example row 2 while
                    // row 0 is selected, clears the coupon; tapping the row already selected keeps
                    // it.
                    for (int i = 0; i < plist.size(); i++){
                        if (position == i) {
                            // Switching to another pass drops the applied coupon
                            if (!plist.get(i).isSelected()){
                                passDiscount=0;
                                couponStatus.setText("");
                                promoCouponCodeStr="";
                            }
                            plist.get(i).setIsSelected(true);
                        }
                        else
                            plist.get(i).setIsSelected(false);
                    }
                    // Redraws every row so the radio icons show the new selection.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Cached views of one row, stored as the row view's tag.
         */
        public class ViewHolder{
            TextView passNameTV;
            TextView passPriceTV;
            ImageView mImageViewR1;
            LinearLayout passLL;
        }

    }

}
