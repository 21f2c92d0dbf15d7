/*
 * Builds a purchase request with every card field left empty and posts it to the server for a
 * pass, a product or an event ticket, then passes the server's reply to a listener. getInstance
 * reuses one weakly held instance and rebinds its fragment, listener and default preferences, so
 * it must run before payNow. payNow reads bundle keys chosen by the "from_screen" value and picks
 * the request by which id is non-empty, checking pass, then product, then event. Each request goes
 * through SendXmlAsync with this object as its XmlListener, so onResponse and onTimeOutErr forward
 * the outcome to the listener bound most recently.
 */
package com.renrivel.utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This util class is used for payment without any card details.
 */

public class PaymentWithoutCardDetailsUtil implements XmlListener {

    /**
     * Shared instance, held weakly so it lives only while a caller or a request still uses it.
     * Each getInstance call replaces its fragment and listener, so responses go to whoever called
     * getInstance last.
     */
    private static WeakReference<PaymentWithoutCardDetailsUtil> mSingleInstance;
    /**
     * Its activity supplies the preferences, the network lookup and the context of every request,
     * so the fragment must still be attached when payNow runs.
     */
    private Fragment mFragmentContext;
    /**
     * Receives both the success and the timeout outcome of any request this instance has sent.
     */
    private PaymentUtilListener mPaymentListener;
    private SharedPreferences mSharedPreferences;

    /**
     * Private so that instances only come from getInstance.
     */
    private PaymentWithoutCardDetailsUtil() {
    }

    public static PaymentWithoutCardDetailsUtil getInstance(Fragment initMFragmentContext,
                                                            PaymentUtilListener initMPaymentListener) {

        // The referent is read once into a local, so a collection between the null check and its
        // use cannot hand back null.
        PaymentWithoutCardDetailsUtil instance = mSingleInstance == null ? null : mSingleInstance.get();
        if (instance == null) {
            instance = new PaymentWithoutCardDetailsUtil();
            // A cleared or absent reference is replaced by a fresh one that points at the new
            // instance.
            mSingleInstance = new WeakReference<>(instance);
        }

        // Runs for both new and reused instances, so a reused one never keeps an older caller's
        // fragment or listener.
        instance.initVariables(initMFragmentContext, initMPaymentListener);

        return instance;
    }

    private void initVariables(Fragment initMFragmentContext, PaymentUtilListener initMPaymentListener) {
        mFragmentContext = initMFragmentContext;
        mPaymentListener = initMPaymentListener;
        // getActivity is only non-null while the fragment is attached, so getInstance needs an
        // attached fragment.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mFragmentContext.getActivity());
    }

    public void payNow(Bundle initBundle) {

        // Empty defaults mean unread fields still go into the JSON as empty strings. A key missing
        // from the bundle overwrites its default with null, and JSONObject.put with a null value
        // leaves that key out of the request.
        String boardingId = "", timeSlot = "", boardingDate = "", eventId = "", ticketCount = "",
                couponCode = "", eventStartDateTime = "", eventEndDateTime = "", eventDate = "",
                passPurchaseBit = "", productId = "", productCount = "", productCategory = "",
                tipAmount = "", routeId = "", passId = "", reserveForAll = "0", passCount = "";
        // Any exception here, such as a null bundle, is only printed; fields read so far keep
        // their values and the rest keep their defaults.
        try {


            //The keys to read depend on the screen the payment was started from.
            String fromScreen = initBundle.getString("from_screen");

            // Without "from_screen" nothing is read, every id stays empty, and no request is sent.
            if (fromScreen != null) {

                // The match ignores case. This branch reads the coupon from "coupon_code", while
                // the other branch reads it from "couponCode".
                if (fromScreen.equalsIgnoreCase("2")) {
                    //That means this is from buy a ticket.
                    Utility.log_error("PG", "PG for Buy a ticket");
                    eventId = initBundle.getString("eventID");
                    ticketCount = initBundle.getString("ticket_count");
                    couponCode = initBundle.getString("coupon_code");
                    eventStartDateTime = initBundle.getString("event_start_date_time");
                    eventEndDateTime = initBundle.getString("event_end_date_time");
                    eventDate = initBundle.getString("event_date");
                } else {
                    // Any value other than "2" reads the pass, product and boarding keys together;
                    // which request follows depends on whether pass_id or productId is set.
                    Utility.log_error("PG", "PG for buy pass or product or may be add card: " + fromScreen);
                    passId = initBundle.getString("pass_id");
                    productId = initBundle.getString("productId");
                    productCount = initBundle.getString("productCount");
                    productCategory = initBundle.getString("productCategory");
                    couponCode = initBundle.getString("couponCode");
                    tipAmount = initBundle.getString("tipAmount");
                    routeId = initBundle.getString("route_id");
                    boardingId = initBundle.getString("boarding_id");
                    timeSlot = initBundle.getString("time_slot");
                    String bDate = initBundle.getString("boarding_date");
                    passCount = initBundle.getString("pass_count");
                    reserveForAll = initBundle.getString("reserve_for_all");

                    if (bDate != null) {
                        // The boarding date arrives as day, full month name and year separated by
                        // dashes, and is rewritten as year-month-day before it is sent.
                        boardingDate = Utility.changeDateFormat(bDate, "dd-MMMM-yyyy", "yyyy-MM-dd");
                    }

                    passPurchaseBit = initBundle.getString("passPurchaseBit");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String ipAddress;
        try {
            ipAddress = NetworkDetectForIP.NetworkDetect(mFragmentContext.getActivity());
        } catch (Exception e) {
            // If the address lookup fails, the request is still sent, with an empty ip_address.
            ipAddress = "";
            e.printStackTrace();
        }

        // A bundle carrying both pass_id and productId sends only the pass purchase, because the
        // pass is checked first.
        if (!TextUtils.isEmpty(passId)) { //Means buy pass pay now.
            //buy pass
            JSONObject jsonObject = new JSONObject();

            try {
                String userId = Utility.getValueFromSharedPref(mSharedPreferences, mFragmentContext.getActivity(), SharedPrefConstants.PREF_USER_ID);
                Utility.log_error("Payment Gateway", "PASS diSCOUNTED TYPE: " + passPurchaseBit);

                if (!TextUtils.isEmpty(passId)) {
                    jsonObject.put("userId", userId);
                    jsonObject.put("passId", passId);
                    jsonObject.put("cardNumber", "");
                    jsonObject.put("expYear", "");
                    jsonObject.put("expMonth", "");
                    jsonObject.put("cvv", "");
                    jsonObject.put("zipCode", "");
                    jsonObject.put("couponCode", couponCode);
                    jsonObject.put("addressLine1", "");
                    jsonObject.put("addressLine2", "");
                    jsonObject.put("userCity", "");
                    jsonObject.put("userState", "");
                    jsonObject.put("ip_address", ipAddress);

                    jsonObject.put("route_id", routeId);
                    jsonObject.put("boarding_id", boardingId);
                    jsonObject.put("time_slot", timeSlot);
                    jsonObject.put("boarding_date", boardingDate);

                    jsonObject.put("passCount", passCount);

                    //Latitude and longitude
                    String latitude, longitude;
                    // Coordinates come from stored preferences, not from a live location reading.
                    latitude = Utility.getValueFromSharedPref(mSharedPreferences, mFragmentContext.getActivity(), SharedPrefConstants.LATITUDE);
                    longitude = Utility.getValueFromSharedPref(mSharedPreferences, mFragmentContext.getActivity(), SharedPrefConstants.LONGITUDE);

                    jsonObject.put("latitude", latitude);
                    jsonObject.put("longitude", longitude);

                    jsonObject.put("latitude", latitude);
                    jsonObject.put("longitude", longitude);


                    jsonObject.put("cardId", "");
                    jsonObject.put("passType", "3");
                    jsonObject.put("cardType", "");

                    jsonObject.put("passPurchaseBit", passPurchaseBit);
                    jsonObject.put("reserve_for_all", reserveForAll);

                    Utility.log_error("Payment Gateway", "PASS Purchase json request: " + jsonObject.toString());

                    // Passing this as the listener routes the server reply to onResponse and a
                    // timeout to onTimeOutErr.
                    SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/purchasePass", jsonObject.toString(), this, mFragmentContext.getActivity(), true, 0);
                    sendXmlAsync.execute();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (!TextUtils.isEmpty(productId)) {
            //buy product
            JSONObject jsonObject = new JSONObject();

            try {
                String userId = Utility.getValueFromSharedPref(mSharedPreferences, mFragmentContext.getActivity(), SharedPrefConstants.PREF_USER_ID);
                jsonObject.put("userId", userId);
                jsonObject.put("productId", productId);
                jsonObject.put("couponCode", couponCode);
                jsonObject.put("productCount", productCount);
                // The bundle's productCategory is sent as "productType" and tipAmount as "tip".
                jsonObject.put("productType", productCategory);
                jsonObject.put("tip", tipAmount);
                jsonObject.put("cardNumber", "");
                jsonObject.put("expYear", "");
                jsonObject.put("expMonth", "");
                jsonObject.put("cvv", "");
                jsonObject.put("zipCode", "");
                jsonObject.put("couponCode", couponCode);
                jsonObject.put("addressLine1", "");
                jsonObject.put("addressLine2", "");
                jsonObject.put("userCity", "");
                jsonObject.put("userState", "");
                jsonObject.put("ip_address", ipAddress);

                jsonObject.put("cardId", "");
                jsonObject.put("purchaseType", "3");
                jsonObject.put("cardType", "");

                Utility.log_error("Payment Gateway", "Buy product json request: " + jsonObject.toString());

                // Products are posted to createorderV2 under the same controller as pass
                // purchases.
                SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/createorderV2", jsonObject.toString(), this, mFragmentContext.getActivity(), true, 0);
                sendXmlAsync.execute();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(eventId)) {
            JSONObject object = new JSONObject();

            try {
                String userId = Utility.getValueFromSharedPref(mSharedPreferences, mFragmentContext.getActivity(), SharedPrefConstants.PREF_USER_ID);
                if (!TextUtils.isEmpty(eventId)) {
                    object.put("userId", userId);
                    object.put("eventId", eventId);
                    // The ticket request uses lower-case keys ("couponcode", "expyear",
                    // "expmonth", "zipcode") and sends the ticket count as "count", unlike the
                    // pass and product requests.
                    object.put("couponcode", couponCode);
                    object.put("cardNumber", "");
                    object.put("expyear", "");
                    object.put("expmonth", "");
                    object.put("cvv", "");
                    object.put("zipcode", "");
                    object.put("count", ticketCount);


                    object.put("cardType", "");
                    object.put("addressLine1", "");
                    object.put("addressLine2", "");
                    object.put("userCity", "");
                    object.put("userState", "");
                    object.put("ip_address", ipAddress);
                    object.put("start_date_time", eventStartDateTime);
                    object.put("end_date_time", eventEndDateTime);
                    object.put("event_date", eventDate);

                    object.put("cardId", "");

                    object.put("payvia", "4");


                    Utility.log_error("Payment Gateway", "Buy Ticket json request: " + object.toString());

                    // Tickets are posted to a different controller from passes and products.
                    SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL + "ticketServicescontroller/purchaseTicket", object.toString(), this, mFragmentContext.getActivity(), true, 0);
                    sendXmlAsync.execute();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The reply is forwarded unparsed and the request code is ignored, so the listener must read
     * the response to tell whether the server accepted the payment.
     */
    @Override
    public void onResponse(String response, int initRequestFrom) {
        mPaymentListener.onPaymentSuccessful(response);
    }

    @Override
    public void onTimeOutErr(String messgeTxt) {
        mPaymentListener.onPaymentError(messgeTxt);
    }

    /**
     * Implemented by the caller of getInstance to receive the raw server reply or a timeout
     * message.
     */
    public interface PaymentUtilListener {
        void onPaymentSuccessful(String response);

        void onPaymentError(String errorMessage);
    }
}
