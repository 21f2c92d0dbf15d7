package com.renrivel.fragments;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.PolyUtil;
import com.renrivel.adapter.EstablishmentsAdapter;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.BusDetailModel;
import com.renrivel.model.ReservationModel;
import com.renrivel.model.RouteData;
import com.renrivel.model.StopDetail;
import com.renrivel.utility.XmlListener;
import com.renrivel.utility.XmlListenerLocation;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Landing map screen. Every server reply for it arrives through onResponse, and the reply's
 * top-level key decides what it updates: the route lists, the pass state, the stop details, the
 * bus positions or the pick-up stop.
 */
public class FragmentLanding extends Fragment implements OnMapReadyCallback, XmlListener, XmlListenerLocation, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, IRescheduleButtonCallback, IDialogCallback {

    private GoogleMap mMap;
    Typeface typeFace;
    TextView login_register_tv,tickerAlertTV,routeTitleTV,pickLocTitleTV;
    List<StopDetail> arrEstablishments;
    EstablishmentsAdapter establishmentsAdapter;
    List<RouteData> routesList;
    SharedPreferences mSharedPreferences;

     /**
      * Bus markers on the map. Every entry is removed when the server reports no buses.
      */
     HashMap<String, Marker> mMarkersList;
     /**
      * Latest buses keyed by the driverData "id". The map is replaced on each non-empty update.
      */
     HashMap<String, BusDetailModel> busList;
       /**
        * An empty value means no pick-up stop has been chosen. The fallback branch saves these
        * only when pickStopName is not empty.
        */
       String pickStopName = "", pickStopID = "",pickStopRouteID="";
     /**
      * Seconds from the last passSeconds value that could be parsed; 0 until one arrives.
      */
     private long COUNT_DOWN_TIMER = 0;
     boolean isTimerRunning = false;
      /**
       * Raw passSeconds text from the last countdown reply; "" until one arrives.
       */
      String passSecondsStr = "";
      boolean isPassDialogToShow = false;
      int counter = 0;

    /**
     * Marker, route id and position remembered for the stop-details request. They are used when
     * its reply arrives.
     */
    Marker currentMarker = null;
      String currentRouteId = "";
      int currentpositionInRouteList = 0;
     /**
      * Together with isFromSideMenu, this decides which handler shows a stop-details reply.
      */
     boolean isAllMarkersCalled = false;
     boolean isFromSideMenu = false;
    private ArrayList<ReservationModel> reservationModelArrayList = new ArrayList<>();
      /**
       * Set from each pass reply that reports a pass, and saved under PREF_PASS_ID.
       */
      String pass_ID="";

    /**
     * Parses one server reply and updates the map, the labels and the shared preferences to match.
     * A missing required key makes org.json throw. Handling of that reply stops at the outer
     * catch, and any changes made before that point stay.
     */
    @Override
    public void onResponse(String response, int position) {

        // Branch order matters. Only the first key that matches is handled, in this order:
        // routelist, passDetails, passCountDown, routeprefered, stopDetails, driverData, and then
        // the fallback. A reply that carries two of these keys is handled only as the earlier one.
        Utility.log_error("response", "RESPONSE FOR lANDING: " + response);
        try {

            JSONObject jsonResponse = new JSONObject(response);

            if (jsonResponse.has("routelist")) {
                Utility.log_error("response Landing", "RESPONSE FOR Landing routelist " + response);

                String responseCode = jsonResponse.getString("routelist");
                if (responseCode.equalsIgnoreCase("1")) {

                    // Every branch except driverData clears establishment markers before parsing.
                    // The markers therefore disappear even when parsing then fails.
                    clearEstablishmentMarkersFromMap();
                    List<RouteData> routesListNew = new ArrayList<>();
                    routesListNew.clear();

                    JSONArray routesArray = jsonResponse.getJSONArray("routeData");

                    // An empty routes array only shows the toast. A route with no stops is still
                    // added, with an empty stop list.
                    int routesCount = routesArray.length();
                    if (routesCount > 0) {

                        for (int i = 0; i < routesCount; i++) {
                            // Waypoints of all stops of this route are collected in one list
                            List<LatLng> arrLatLong = new ArrayList<LatLng>();
                             RouteData objRouteData = new RouteData();
                            JSONObject objRouteJson = routesArray.getJSONObject(i);

                            // Every key read with getString must be present. A missing route or
                            // stop field abandons the whole route list before disPlayRouteInfo is
                            // called.
                            String routeID = objRouteJson.getString("routeId");
                            String routeName = objRouteJson.getString("routeName");
                            String routeEndPoint = objRouteJson.getString("routeEndPoint");
                            String departureTime = objRouteJson.getString("departureTime");
                            String routeColorCode = objRouteJson.getString("hexa_code");

                            objRouteData.setRouteID(routeID);
                            objRouteData.setRouteName(routeName);
                            objRouteData.setRouteEndPoint(routeEndPoint);
                            objRouteData.setDepartureTime(departureTime);
                            objRouteData.setRouteColorCode(routeColorCode);
                            objRouteData.setIsRouteSelected(false);

                            JSONArray routeStopArray = objRouteJson.getJSONArray("stopDetails");

                            int routeArrayCount = routeStopArray.length();

                            if (routeArrayCount > 0) {

                                for (int k = 0; k < routeArrayCount; k++) {
                                    StopDetail objStopDetail = new StopDetail();
                                    JSONObject objStopDetailJson = routeStopArray.getJSONObject(k);

                                    String stopID = objStopDetailJson.getString("id");
                                    String stopName = objStopDetailJson.getString("stop_name");
                                    String stopAddress = objStopDetailJson.getString("stop_address");
                                    String displayAddress = objStopDetailJson.getString("display_address");
                                    String stopLat = objStopDetailJson.getString("stop_lat");
                                    String stopLong = objStopDetailJson.getString("stop_long");
                                    String arrival_time = objStopDetailJson.getString("arrival_time");
                                    String departure_time = objStopDetailJson.getString("departure_time");
                                    String short_description = objStopDetailJson.getString("short_description");
                                    String long_description = objStopDetailJson.getString("long_description");
                                    String android_applink = objStopDetailJson.getString("android_applink");
                                    String website_link = objStopDetailJson.getString("website_link");
                                    String iPhone_applink = objStopDetailJson.getString("iPhone_applink");
                                    String fb_pagelink = objStopDetailJson.getString("fb_pagelink");
                                    String phoneNumber = objStopDetailJson.getString("phoneNumber");
                                     String stop_image_thumb = objStopDetailJson.getString("stop_image_thumb");
                                    String stop_image = objStopDetailJson.getString("stop_image");
                                    String offerId = objStopDetailJson.getString("offerId");
                                    String offer_title = objStopDetailJson.getString("offer_title");

                                    // This is written for every stop, so after parsing it holds
                                    // the id of the last stop of the last route.
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_STOP_ID_ESTB, stopID);
                                    // Every stop starts with display status "0"; the value is not
                                    // taken from the reply.
                                    objStopDetail.setDisplayOnMapStatus("0");
                                    objStopDetail.setStop(true);

                                    // Decode the encoded waypoint polylines of this stop
                                    JSONArray waypointsArrJsonArray = objStopDetailJson.getJSONArray("waypointsArr");
                                    // getJSONArray throws rather than returning null when
                                    // "waypointsArr" is absent, so a stop without it abandons the
                                    // whole list. An empty array just adds no points.
                                    if(waypointsArrJsonArray!=null&&waypointsArrJsonArray.length()>0){
                                        for (int pl = 0; pl < waypointsArrJsonArray.length(); pl++) {
                                            String encodedWaypointsStr = waypointsArrJsonArray.getString(pl);
                                            List<LatLng> decodedWaypointListLocation = PolyUtil.decode(encodedWaypointsStr);
                                            arrLatLong.addAll(decodedWaypointListLocation);
                                        }
                                    }
                                  // A stop is given the list only after at least one point has
                                  // been decoded. Leading stops with no waypoints keep their
                                  // default.
                                  if(arrLatLong.size()>0){
                                       objStopDetail.setDecodedWaypointList(arrLatLong);
                                    }

                                    try {
                                        // getString never returns null, so the empty branch only
                                        // handles "". Either way, the field is set to a string.
                                        if (!TextUtils.isEmpty(stopID)) {
                                            objStopDetail.setStopID(stopID);
                                        } else {
                                            objStopDetail.setStopID("");
                                        }

                                    } catch (Exception e) {

                                    }
                                    try {

                                        if (!TextUtils.isEmpty(stopName)) {
                                            objStopDetail.setStopName(stopName);
                                        } else {
                                            objStopDetail.setStopName("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    objStopDetail.setLoopRoute("0");

                                    try {

                                        if (!TextUtils.isEmpty(stopAddress)) {
                                            objStopDetail.setStopAddress(stopAddress);
                                        } else {
                                            objStopDetail.setStopAddress("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {

                                        if (!TextUtils.isEmpty(displayAddress)) {
                                            objStopDetail.setDisplayAddress(displayAddress);
                                        } else {
                                            objStopDetail.setDisplayAddress("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {
                                        if (!TextUtils.isEmpty(stopLat)) {
                                            objStopDetail.setStopLat(stopLat);
                                        } else {
                                            objStopDetail.setStopLat("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {

                                        if (!TextUtils.isEmpty(stopLong)) {
                                            objStopDetail.setStopLong(stopLong);
                                        } else {
                                            objStopDetail.setStopLong("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {

                                        if (!TextUtils.isEmpty(arrival_time)) {
                                            objStopDetail.setArrivalTime(arrival_time);
                                        } else {
                                            objStopDetail.setArrivalTime("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {

                                        if (!TextUtils.isEmpty(departure_time)) {
                                            objStopDetail.setDepartureTime(departure_time);
                                        } else {
                                            objStopDetail.setDepartureTime("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {

                                        if (!TextUtils.isEmpty(short_description)) {
                                            objStopDetail.setShortDescription(short_description);
                                        } else {
                                            objStopDetail.setShortDescription("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {

                                        if (!TextUtils.isEmpty(long_description)) {
                                            objStopDetail.setLongDescription(long_description);
                                        } else {
                                            objStopDetail.setLongDescription("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {

                                        if (!TextUtils.isEmpty(android_applink)) {
                                            objStopDetail.setAndroidApplink(android_applink);
                                        } else {
                                            objStopDetail.setAndroidApplink("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {

                                        if (!TextUtils.isEmpty(website_link)) {
                                            objStopDetail.setWebsiteLink(website_link);
                                        } else {
                                            objStopDetail.setWebsiteLink("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {

                                        if (!TextUtils.isEmpty(iPhone_applink)) {
                                            objStopDetail.setiPhoneApplink(iPhone_applink);
                                        } else {
                                            objStopDetail.setiPhoneApplink("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {

                                        if (!TextUtils.isEmpty(fb_pagelink)) {
                                            objStopDetail.setFbPagelink(fb_pagelink);
                                        } else {
                                            objStopDetail.setFbPagelink("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {

                                        if (!TextUtils.isEmpty(phoneNumber)) {
                                            objStopDetail.setPhoneNumber(phoneNumber);
                                        } else {
                                            objStopDetail.setPhoneNumber("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {


                                        if (!TextUtils.isEmpty(stop_image_thumb)) {
                                            objStopDetail.setStopImageThumb(stop_image_thumb);
                                        } else {
                                            objStopDetail.setStopImageThumb("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {


                                        if (!TextUtils.isEmpty(stop_image)) {
                                            objStopDetail.setStopImage(stop_image);
                                        } else {
                                            objStopDetail.setStopImage("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {

                                        if (!TextUtils.isEmpty(offerId)) {
                                            objStopDetail.setOfferID(offerId);
                                        } else {
                                            objStopDetail.setOfferID("");
                                        }
                                    } catch (Exception e) {

                                    }
                                    try {

                                        if (!TextUtils.isEmpty(offer_title)) {
                                            objStopDetail.setOfferDetail(offer_title);
                                        } else {
                                            objStopDetail.setOfferDetail("");
                                        }
                                    } catch (Exception e) {
                                        Utility.log_error("response sTOP Detail item ", "Exception " + e.getMessage());
                                    }

                                    // A missing or non-array "establishments" is caught here and
                                    // the stop is still added. The has-establishments flag is then
                                    // left as StopDetail sets it.
                                    JSONArray estArray = null;
                                    try {
                                        estArray = objStopDetailJson.getJSONArray("establishments");
                                        if (estArray != null && estArray.length() > 0) {
                                            objStopDetail.setHasEstablishments("1");
                                        } else {
                                            objStopDetail.setHasEstablishments("0");
                                        }

                                        if (estArray != null && estArray.length() > 0) {
                                            // If an establishment is missing its id, name, address
                                            // or coordinates, the loop ends at that entry. Entries
                                            // already added stay, and the flag stays "1".
                                            for (int s = 0; s < estArray.length(); s++) {

                                                StopDetail objStopDetailEst = new StopDetail();

                                                JSONObject objStopDetailJsonEst = estArray.getJSONObject(s);

                                                String stopIDEst = objStopDetailJsonEst.getString("id");
                                                String stopNameEst = objStopDetailJsonEst.getString("stop_name");
                                                String stopAddressEst = objStopDetailJsonEst.getString("stop_address");
                                                String stopLatEst = objStopDetailJsonEst.getString("stop_lat");
                                                String stopLongEst = objStopDetailJsonEst.getString("stop_long");

                                                objStopDetailEst.setStopID(stopIDEst);
                                                objStopDetailEst.setStopAddress(stopAddressEst);
                                                objStopDetailEst.setStopName(stopNameEst);
                                                objStopDetailEst.setLoopRoute("0");
                                                objStopDetailEst.setStopLat(stopLatEst);
                                                objStopDetailEst.setStopLong(stopLongEst);
                                                objStopDetailEst.setStop(false);

                                                try {
                                                    objStopDetailEst.setStopImageThumb(objStopDetailJsonEst.getString("stop_image_thumb"));

                                                } catch (JSONException e) {
                                                    objStopDetailEst.setStopImageThumb("");
                                                }
                                                // An establishment without route_id inherits the id
                                                // of the route it is listed under.
                                                try {
                                                    objStopDetailEst.setRouteID(objStopDetailJsonEst.getString("route_id"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    objStopDetailEst.setRouteID(routeID);
                                                }
                                                // loopBit defaults to "0" when it is absent.
                                                try {
                                                    objStopDetailEst.setLoopBit(objStopDetailJsonEst.getString("loopBit"));
                                                } catch (JSONException e) {
                                                    objStopDetailEst.setLoopBit("0");
                                                }
                                                objStopDetail.getArrayStopESTDetail().add(objStopDetailEst);

                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        objRouteData.getArrayStopDetail().add(objStopDetail);
                                    } catch (Exception e) {

                                    }


                                }
                            }

                            routesListNew.add(objRouteData);
                        }

                        // The parsed list is handed on as it is; unlike the routeprefered branch,
                        // it does not replace routesList.
                        disPlayRouteInfo(routesListNew);
                    } else {
                        Utility.toast_short(getActivity(), "No route for today, we will back soon");
                    }


                }

            } else if (jsonResponse.has("passDetails")) {
                clearEstablishmentMarkersFromMap();
                Utility.log_error("response Pass Details", "RESPONSE FOR Landing PASS_DETAILS: " + response);
                try {
                    String responseStr = jsonResponse.getString("passDetails");
                    if (responseStr.equalsIgnoreCase("1")) {
                        JSONObject passDetailsObject = jsonResponse.getJSONObject("passArr");
                        pass_ID = passDetailsObject.getString("id");
                        String pass_name = passDetailsObject.getString("pass_name");
                        passDetailsObject.getString("pass_duration");
                        String uniquecode = passDetailsObject.getString("uniquecode");
                        String qrimage = passDetailsObject.getString("qrimage");
                        String pass_status = passDetailsObject.getString("pass_status");
                        String pass_active_status = passDetailsObject.getString("pass_active_status");

                        JSONArray reservationArray = passDetailsObject.getJSONArray("reservations");
                        String reservation_timer = passDetailsObject.getString("reservation_timer");

                        // The list is emptied on every pass reply that reports a pass, even one
                        // with no reservations.
                        reservationModelArrayList.clear();
                        if (reservationArray.length() != 0) {
                            for (int r = 0; r < reservationArray.length(); r++) {
                                JSONObject objReserve = reservationArray.getJSONObject(0);

                                String reservation_id = objReserve.getString("id");
                                String route_id = objReserve.getString("route_id");
                                // The boarding date is converted from "yyyy-MM-dd" to
                                // "dd-MMMM-yyyy", which spells out the month name.
                                String boarding_date = Utility.changeDateFormat(objReserve.getString("boarding_date"), "yyyy-MM-dd", "dd-MMMM-yyyy");
                                String time_slot = objReserve.getString("time_slot");
                                String route_name = objReserve.getString("route_name");
                                String route_time = objReserve.getString("route_time");
                                String boarding_id = objReserve.getString("boarding_id");
                                String boarding_name = objReserve.getString("boarding_name");
                                String reservation_status = objReserve.getString("reservation_status");

                                // The preferences hold a single reservation. Each loop pass writes
                                // the same keys, so the last write is kept.
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_STATUS, reservation_status);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_ID, reservation_id);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_TIMER, reservation_timer);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_ROUTE_ID, route_id);

                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_NAME, boarding_name);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_DATE, boarding_date);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_TIME_SLOT, time_slot);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_NAME, route_name);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_TIME, route_time);

                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_STOP_ID, boarding_id);
                            }
                        }

                        // Status, id and the purchased flag are saved for every pass reply with
                        // "1", whether or not a dialog is wanted.
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_Pass_STATUS, pass_status);
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_STATUS, pass_active_status);
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, pass_ID);
                        Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, true);

                        if (isPassDialogToShow) {

                            // Name, code and QR image are saved only here. The passCountDown
                            // branch reads them back to rebuild the dialog, so both branches must
                            // use the same keys.
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_TYPE_NAME, pass_name);
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_UNIQUE_CODE, uniquecode);
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_QR_IMAGE, qrimage);

                            // An active status of "1" fetches the pass details first. Any other
                            // value labels the pass as valid and shows the dialog at once, with
                            // the passSecondsStr from the last countdown reply ("" if there has
                            // been none).
                            if(pass_active_status.equalsIgnoreCase("1"))
                            {
                                fetchPassDetails();
                            } else {
                                login_register_tv.setText(getString(R.string.you_have_valid_pass));

                                if(reservationArray.length()!=0) {
                                    // The last argument tells the dialog whether any reservation
                                    // came back.
                                    showPassDetailsDialog(pass_name, uniquecode, qrimage, pass_active_status, passSecondsStr, true);
                                } else {
                                    showPassDetailsDialog(pass_name, uniquecode, qrimage, pass_active_status, passSecondsStr, false);
                                }
                            }
                        } else {

                            if(pass_active_status.equalsIgnoreCase("1")) {
                                fetchPassDetails();
                            } else {
                                login_register_tv.setText(getString(R.string.you_have_valid_pass));
                            }

                        }

                    } else {
                        // Any value other than "1" means there is no pass. The label, the timer
                        // flag, the purchased flag and the stored pass id are all reset.
                        login_register_tv.setText(getString(R.string.purchase_pass));
                        login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        isTimerRunning = false;
                        Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, "");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (jsonResponse.has("passCountDown")) {
                clearEstablishmentMarkersFromMap();
                try {

                    String responseStr = jsonResponse.getString("passCountDown");
                    if (responseStr.equalsIgnoreCase("1")) {
                        passSecondsStr = jsonResponse.getString("passSeconds");

                        try {
                            // If passSeconds is not a whole number, COUNT_DOWN_TIMER keeps its
                            // previous value. passSecondsStr still passes the raw text on to the
                            // dialog or the timer.
                            COUNT_DOWN_TIMER = Long.parseLong(passSecondsStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // These values come only from what the passDetails branch saved while
                        // isPassDialogToShow was set. If that has not happened, the dialog gets
                        // whatever was stored before.
                        if (isPassDialogToShow) {
                            String pass_name = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_TYPE_NAME);
                            String uniquecode = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_UNIQUE_CODE);
                            String qrimage = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_QR_IMAGE);
                            String pass_active_status = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_STATUS);
                            showPassDetailsDialog(pass_name, uniquecode, qrimage, pass_active_status, passSecondsStr, true);
                        } else {
                            String pass_active_status = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_STATUS);
                            // The timer is shown only when the stored PREF_PASS_STATUS, last
                            // written by the passDetails branch, is "1".
                            if(pass_active_status.equalsIgnoreCase("1")) {
                                showTimerForPass(passSecondsStr);
                            }
                        }

                    } else {
                        // This is the same reset as a pass reply without a pass.
                        login_register_tv.setText(getString(R.string.purchase_pass));
                        login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        isTimerRunning = false;
                        Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, "");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (jsonResponse.has("routeprefered")) {

                clearEstablishmentMarkersFromMap();
                Utility.log_error("response Landing", "RESPONSE FOR Landing ROUTE_PREFERRED: " + response);

                // Waypoints of all stops of all routes are collected in one list
                List<LatLng> arrLatLong = new ArrayList<LatLng>();

                String responseCode = jsonResponse.getString("routeprefered");
                if (responseCode.equalsIgnoreCase("1")) {

                    try {

                        // This block has its own catch, so a missing user field still lets the
                        // route list below be parsed.
                        String userStopId = jsonResponse.getString("userStopId");
                        String userStopName = jsonResponse.getString("userStopName");
                        String userRouteId = jsonResponse.getString("userRouteId");
                        String alert = jsonResponse.getString("alert");
                        jsonResponse.getString("age_gate_message");

                        // Both route id keys receive userRouteId, whether or not a pick-up stop is
                        // set.
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_ID, userRouteId);
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_SELECTED_ROUTE_ID, userRouteId);

                        tickerAlertTV.setText(alert);
                        boolean isUserLogin = Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN);
                        if(isUserLogin) {
                            Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_AGE_ALERT_SHOWN);
                        }

                        // An empty userStopName means there is no pick-up stop. The stored pick-up
                        // id, name and route are cleared, while PREF_ROUTE_ID is still set.
                        if (!TextUtils.isEmpty(userStopName)) {

                            pickLocTitleTV.setText(getString(R.string.your_pick_up_loc) + " - " + userStopName);
                            pickLocTitleTV.setVisibility(View.VISIBLE);
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_ID, userStopId);
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_NAME, userStopName);
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_ROUTE_ID, userRouteId);
                            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PICK_REQUEST_MADE, true);
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_ID, userRouteId);

                        } else {

                            pickLocTitleTV.setText("");
                            pickLocTitleTV.setVisibility(View.GONE);
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_ID, "");
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_NAME, "");
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_ROUTE_ID, "");
                            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PICK_REQUEST_MADE, false);
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_ID, userRouteId);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        // routesList is replaced before parsing. If parsing fails, the list keeps
                        // only the routes read so far, and the title and default selection are
                        // skipped.
                        routesList = new ArrayList<>();
                        routesList.clear();

                        JSONArray routesArray = jsonResponse.getJSONArray("routeData");

                        int routesCount = routesArray.length();
                        if (routesCount > 0) {

                            for (int i = 0; i < routesCount; i++) {

                                RouteData objRouteData = new RouteData();
                                JSONObject objRouteJson = routesArray.getJSONObject(i);

                                String routeID = objRouteJson.getString("routeId");
                                String routeName = objRouteJson.getString("routeName");
                                String routeEndPoint = objRouteJson.getString("routeEndPoint");
                                String routeColorCode = objRouteJson.getString("hexa_code");

                                objRouteData.setRouteID(routeID);
                                objRouteData.setRouteName(routeName);
                                objRouteData.setRouteEndPoint(routeEndPoint);
                                objRouteData.setRouteColorCode(routeColorCode);
                                objRouteData.setIsRouteSelected(false);

                                JSONArray routeStopArray = objRouteJson.getJSONArray("stopDetails");

                                int routeArrayCount = routeStopArray.length();

                                if (routeArrayCount > 0) {

                                    for (int k = 0; k < routeArrayCount; k++) {
                                        StopDetail objStopDetail = new StopDetail();
                                        JSONObject objStopDetailJson = routeStopArray.getJSONObject(k);

                                        String stopID = objStopDetailJson.getString("id");
                                        String stopName = objStopDetailJson.getString("stop_name");
                                        String stopAddress = objStopDetailJson.getString("stop_address");
                                        String displayAddress = objStopDetailJson.getString("display_address");
                                        String stopLat = objStopDetailJson.getString("stop_lat");
                                        String stopLong = objStopDetailJson.getString("stop_long");
                                        String arrival_time = objStopDetailJson.getString("arrival_time");
                                        String departure_time = objStopDetailJson.getString("departure_time");
                                        String short_description = objStopDetailJson.getString("short_description");
                                        String long_description = objStopDetailJson.getString("long_description");
                                        String android_applink = objStopDetailJson.getString("android_applink");
                                        String website_link = objStopDetailJson.getString("website_link");
                                        String iPhone_applink = objStopDetailJson.getString("iPhone_applink");
                                        String fb_pagelink = objStopDetailJson.getString("fb_pagelink");
                                        String phoneNumber = objStopDetailJson.getString("phoneNumber");
                                        String stop_image_thumb = objStopDetailJson.getString("stop_image_thumb");
                                        String stop_image = objStopDetailJson.getString("stop_image");
                                        String offerId = objStopDetailJson.getString("offerId");
                                        String offer_title = objStopDetailJson.getString("offer_title");


                                        // Decode the encoded waypoint polylines of this stop
                                        JSONArray waypointsArrJsonArray = objStopDetailJson.getJSONArray("waypointsArr");
                                        if(waypointsArrJsonArray!=null&&waypointsArrJsonArray.length()>0){
                                            for (int pl = 0; pl < waypointsArrJsonArray.length(); pl++) {
                                                String encodedWaypointsStr = waypointsArrJsonArray.getString(pl);
                                                List<LatLng> decodedWaypointListLocation = PolyUtil.decode(encodedWaypointsStr);
                                                arrLatLong.addAll(decodedWaypointListLocation);
                                            }
                                        }
                                        if(arrLatLong.size()>0){
                                            objStopDetail.setDecodedWaypointList(arrLatLong);
                                        }

                                        try {
                                            if (!TextUtils.isEmpty(stopID)) {
                                                objStopDetail.setStopID(stopID);
                                            } else {
                                                objStopDetail.setStopID("");
                                            }

                                        } catch (Exception e) {

                                        }
                                        try {

                                            if (!TextUtils.isEmpty(stopName)) {
                                                objStopDetail.setStopName(stopName);
                                            } else {
                                                objStopDetail.setStopName("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        objStopDetail.setLoopRoute("0");
                                        objStopDetail.setStop(true);

                                        try {

                                            if (!TextUtils.isEmpty(stopAddress)) {
                                                objStopDetail.setStopAddress(stopAddress);
                                            } else {
                                                objStopDetail.setStopAddress("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {

                                            if (!TextUtils.isEmpty(displayAddress)) {
                                                objStopDetail.setDisplayAddress(displayAddress);
                                            } else {
                                                objStopDetail.setDisplayAddress("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {
                                            if (!TextUtils.isEmpty(stopLat)) {
                                                objStopDetail.setStopLat(stopLat);
                                            } else {
                                                objStopDetail.setStopLat("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {

                                            if (!TextUtils.isEmpty(stopLong)) {
                                                objStopDetail.setStopLong(stopLong);
                                            } else {
                                                objStopDetail.setStopLong("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {

                                            if (!TextUtils.isEmpty(arrival_time)) {
                                                objStopDetail.setArrivalTime(arrival_time);
                                            } else {
                                                objStopDetail.setArrivalTime("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {

                                            if (!TextUtils.isEmpty(departure_time)) {
                                                objStopDetail.setDepartureTime(departure_time);
                                            } else {
                                                objStopDetail.setDepartureTime("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {

                                            if (!TextUtils.isEmpty(short_description)) {
                                                objStopDetail.setShortDescription(short_description);
                                            } else {
                                                objStopDetail.setShortDescription("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {

                                            if (!TextUtils.isEmpty(long_description)) {
                                                objStopDetail.setLongDescription(long_description);
                                            } else {
                                                objStopDetail.setLongDescription("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {

                                            if (!TextUtils.isEmpty(android_applink)) {
                                                objStopDetail.setAndroidApplink(android_applink);
                                            } else {
                                                objStopDetail.setAndroidApplink("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {

                                            if (!TextUtils.isEmpty(website_link)) {
                                                objStopDetail.setWebsiteLink(website_link);
                                            } else {
                                                objStopDetail.setWebsiteLink("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {

                                            if (!TextUtils.isEmpty(iPhone_applink)) {
                                                objStopDetail.setiPhoneApplink(iPhone_applink);
                                            } else {
                                                objStopDetail.setiPhoneApplink("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {

                                            if (!TextUtils.isEmpty(fb_pagelink)) {
                                                objStopDetail.setFbPagelink(fb_pagelink);
                                            } else {
                                                objStopDetail.setFbPagelink("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {

                                            if (!TextUtils.isEmpty(phoneNumber)) {
                                                objStopDetail.setPhoneNumber(phoneNumber);
                                            } else {
                                                objStopDetail.setPhoneNumber("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {


                                            if (!TextUtils.isEmpty(stop_image_thumb)) {
                                                objStopDetail.setStopImageThumb(stop_image_thumb);
                                            } else {
                                                objStopDetail.setStopImageThumb("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {


                                            if (!TextUtils.isEmpty(stop_image)) {
                                                objStopDetail.setStopImage(stop_image);
                                            } else {
                                                objStopDetail.setStopImage("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {

                                            if (!TextUtils.isEmpty(offerId)) {
                                                objStopDetail.setOfferID(offerId);
                                            } else {
                                                objStopDetail.setOfferID("");
                                            }
                                        } catch (Exception e) {

                                        }
                                        try {

                                            if (!TextUtils.isEmpty(offer_title)) {
                                                objStopDetail.setOfferDetail(offer_title);
                                            } else {
                                                objStopDetail.setOfferDetail("");
                                            }
                                        } catch (Exception e) {

                                        }

                                        JSONArray estArray = null;
                                        try {
                                            estArray = objStopDetailJson.getJSONArray("establishments");
                                            if (estArray != null && estArray.length() > 0) {
                                                objStopDetail.setHasEstablishments("1");
                                            } else {
                                                objStopDetail.setHasEstablishments("0");
                                            }

                                            if (estArray != null && estArray.length() > 0) {
                                                for (int s = 0; s < estArray.length(); s++) {

                                                    StopDetail objStopDetailEst = new StopDetail();

                                                    JSONObject objStopDetailJsonEst = estArray.getJSONObject(s);

                                                    String stopIDEst = objStopDetailJsonEst.getString("id");
                                                    String stopNameEst = objStopDetailJsonEst.getString("stop_name");
                                                    String stopAddressEst = objStopDetailJsonEst.getString("stop_address");
                                                    String stopLatEst = objStopDetailJsonEst.getString("stop_lat");
                                                    String stopLongEst = objStopDetailJsonEst.getString("stop_long");

                                                    objStopDetailEst.setStopID(stopIDEst);
                                                    objStopDetailEst.setStopAddress(stopAddressEst);
                                                    objStopDetailEst.setStopName(stopNameEst);
                                                    objStopDetailEst.setLoopRoute("0");
                                                    objStopDetailEst.setStopLat(stopLatEst);
                                                    objStopDetailEst.setStopLong(stopLongEst);
                                                    objStopDetailEst.setStop(false);
                                                    try {
                                                        objStopDetailEst.setStopImageThumb(objStopDetailJsonEst.getString("stop_image_thumb"));

                                                    } catch (JSONException e) {
                                                        objStopDetailEst.setStopImageThumb("");
                                                    }
                                                    try {
                                                        objStopDetailEst.setRouteID(objStopDetailJsonEst.getString("route_id"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        objStopDetailEst.setRouteID(routeID);
                                                    }
                                                    try {
                                                        objStopDetailEst.setLoopBit(objStopDetailJsonEst.getString("loopBit"));
                                                    } catch (JSONException e) {
                                                        objStopDetailEst.setLoopBit("0");
                                                    }
                                                    objStopDetail.getArrayStopESTDetail().add(objStopDetailEst);

                                                }
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            objRouteData.getArrayStopDetail().add(objStopDetail);
                                        } catch (Exception e) {

                                        }


                                    }
                                }

                                // Every route is added, including one with no stops.
                                routesList.add(objRouteData);
                            }

                            // Index 0 is reached only when routesCount > 0. Each loop pass appends
                            // one route, so the list is not empty unless a parse error has already
                            // jumped to the catch.
                            String reslutTitleStr = getString(R.string.route_hdr_name) + routesList.get(0).getRouteName();
                            SpannableString ss1 = new SpannableString(" \n(Tap to see more routes)");
                            // The span runs from 0 to 26, which is the full length of ss1: one
                            // space, one newline and the 24 characters of "(Tap to see more
                            // routes)". If that text changes, 26 must change with it, because an
                            // end past the length throws. AbsoluteSizeSpan(19) sizes in pixels,
                            // not dp.
                            ss1.setSpan(new AbsoluteSizeSpan(19), 0, 26, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            CharSequence finalText = TextUtils.concat(reslutTitleStr, " ", ss1);
                            routeTitleTV.setText(finalText);

                            // Posting defers the default selection of route 0 until this reply has
                            // been handled. The work runs on the looper of the thread that created
                            // the Handler.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    routesList.get(0).setIsRouteSelected(true);
                                   setUpMapWithList(0);
                                }
                            });
                        } else {
                            Utility.toast_short(getActivity(), getString(R.string.no_route_for_today));
                        }


                        try
                        {
                            // The advertisement fields are read only while
                            // PREF_IS_ADVERTISEMENT_ALERT_SHOWN is false.
                            if(!Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_ADVERTISEMENT_ALERT_SHOWN))
                            {
                                if(jsonResponse.has("addArr"))
                                {
                                    JSONObject jsonobject = jsonResponse.getJSONObject("addArr");
                                    jsonobject.getString("title");
                                    jsonobject.getString("description");
                                    jsonobject.getString("image");
                                    jsonobject.getString("link");
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (responseCode.equalsIgnoreCase("-1")) {
                    // A "-1" reply shows the server message. The stored pick-up stop is cleared
                    // only for a logged-in user who has made a pick-up request.
                    Utility.toast_long(getActivity(), jsonResponse.getString("message"));

                    if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)
                            && Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PICK_REQUEST_MADE)) {
                        try {

                            pickLocTitleTV.setText("");
                            pickLocTitleTV.setVisibility(View.GONE);
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_ID, "");
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_NAME, "");
                            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PICK_REQUEST_MADE, false);

                        }catch (Exception es){
                            es.printStackTrace();
                        }
                    }

                } else {
                    // Any other code only shows the server message, and stored state is left
                    // alone.
                    Utility.toast_long(getActivity(), jsonResponse.getString("message"));
                }


            } else if (jsonResponse.has("stopDetails")) {

                clearEstablishmentMarkersFromMap();
                // Stop replies must carry "response" as well. Any value other than "1" is ignored,
                // apart from the markers already cleared above.
                String getResponse = jsonResponse.getString("response");
                if (getResponse.equalsIgnoreCase("1")) {

                    try {

                        // The list is replaced on each reply, so the adapter only ever sees this
                        // stop and its establishments.
                        arrEstablishments = new ArrayList<>();
                        arrEstablishments.clear();

                        JSONObject objStopDetailJson = jsonResponse.getJSONObject("stopDetails");

                        String stopID = objStopDetailJson.getString("id");
                        String routeID = objStopDetailJson.getString("route_id");
                        String stopName = objStopDetailJson.getString("stop_name");
                        String stopAddress = objStopDetailJson.getString("stop_address");
                        String arrival_time = objStopDetailJson.getString("arrival_time");
                        String departure_time = objStopDetailJson.getString("departure_time");
                       String stop_image_thumb = objStopDetailJson.getString("stop_image_thumb");
                        String loopBit = objStopDetailJson.getString("loopBit");

                        StopDetail objStopDetail = new StopDetail();

                        objStopDetail.setStopID(stopID);
                        objStopDetail.setRouteID(routeID);
                        objStopDetail.setStopAddress(stopAddress);
                        objStopDetail.setStopName(stopName);
                        objStopDetail.setLoopRoute("0");
                        objStopDetail.setStopImageThumb(stop_image_thumb);
                        objStopDetail.setArrivalTime(arrival_time);
                        objStopDetail.setDepartureTime(departure_time);
                        objStopDetail.setLoopBit(loopBit);
                        // Here the position comes from destiLat and destiLong, not from stop_lat
                        // and stop_long as it does in the route lists.
                        objStopDetail.setStopLat(objStopDetailJson.getString("destiLat"));
                        objStopDetail.setStopLong(objStopDetailJson.getString("destiLong"));
                        objStopDetail.setStop(true);

                        JSONArray estArray = objStopDetailJson.getJSONArray("establishments");
                        if (estArray != null && estArray.length() > 0) {
                            objStopDetail.setHasEstablishments("1");
                        } else {
                            objStopDetail.setHasEstablishments("0");
                        }

                        // The requested stop is always element 0 of arrEstablishments. Its
                        // establishments follow in the order the server sent them.
                        arrEstablishments.add(objStopDetail);

                        if (estArray != null && estArray.length() > 0) {
                            for (int k = 0; k < estArray.length(); k++) {

                                StopDetail objStopDetailEst = new StopDetail();

                                JSONObject objStopDetailJsonEst = estArray.getJSONObject(k);

                                String stopIDEst = objStopDetailJsonEst.getString("id");
                                String stopNameEst = objStopDetailJsonEst.getString("stop_name");
                                String stopAddressEst = objStopDetailJsonEst.getString("stop_address");

                                objStopDetailEst.setStopID(stopIDEst);
                                objStopDetailEst.setStopAddress(stopAddressEst);
                                objStopDetailEst.setStopName(stopNameEst);
                                objStopDetailEst.setLoopRoute("0");
                                // Unlike route-list parsing, a missing thumbnail, latitude or
                                // longitude here throws. The adapter and marker handling are then
                                // skipped for the whole stop.
                                objStopDetailEst.setStopImageThumb(objStopDetailJsonEst.getString("stop_image_thumb"));
                                objStopDetailEst.setStopLat(objStopDetailJsonEst.getString("stop_lat"));
                                objStopDetailEst.setStopLong(objStopDetailJsonEst.getString("stop_long"));
                                objStopDetailEst.setStop(false);
                                try {
                                    objStopDetailEst.setRouteID(objStopDetailJsonEst.getString("route_id"));
                                } catch (JSONException e) {
                                    objStopDetailEst.setRouteID(routeID);
                                    e.printStackTrace();
                                }
                                try {
                                    objStopDetailEst.setLoopBit(objStopDetailJsonEst.getString("loopBit"));
                                } catch (JSONException e) {
                                    objStopDetailEst.setLoopBit("0");
                                    e.printStackTrace();
                                }

                                arrEstablishments.add(objStopDetailEst);

                            }
                        }

                        establishmentsAdapter = new EstablishmentsAdapter(arrEstablishments, typeFace, getActivity(), true);

                        // isAllMarkersCalled takes priority over isFromSideMenu. The remembered
                        // route, position and marker are used only when both flags are false.
                        if (isAllMarkersCalled) {
                            markerClickAllRoutes(currentMarker);
                        } else {
                            if (isFromSideMenu) {
                                showStopDetailsForSideMenu();
                            } else {
                                funcShowMarker(currentRouteId, currentpositionInRouteList, currentMarker, arrEstablishments);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (jsonResponse.has("driverData")) {

                // Unlike every other branch, a bus update leaves establishment markers on the map.
                try {
                    String driverResponse = jsonResponse.getString("response");
                    if (driverResponse.equalsIgnoreCase("1")) {

                        // driverData may be an array of buses or a single object. Only the array
                        // form changes the bus markers.
                        Object json = jsonResponse.get("driverData");
                        if (json instanceof JSONArray) {

                            JSONArray busArray = jsonResponse.getJSONArray("driverData");
                            int busCount = busArray.length();
                            if (busCount > 0) {
                                // busList is rebuilt on every non-empty update, keyed by each
                                // entry's "id". If an id repeats, the last entry wins.
                                busList = new HashMap<>();
                                busList.clear();
                                for (int i = 0; i < busCount; i++) {
                                    BusDetailModel objBusModel = new BusDetailModel();
                                    JSONObject busJSON = busArray.getJSONObject(i);

                                    String arrayID = busJSON.getString("id");
                                    String busLatitude = busJSON.getString("latitude");
                                    String busLongitude = busJSON.getString("longitude");
                                    String busID = busJSON.getString("busId");
                                    String busBearing = busJSON.getString("bearing");

                                    objBusModel.setArrayID(arrayID);
                                    objBusModel.setBusLatitude(busLatitude);
                                    objBusModel.setBusLongitude(busLongitude);
                                    objBusModel.setBusID(busID);
                                    objBusModel.setBusBearing(busBearing);

                                    busList.put(arrayID, objBusModel);

                                }


                                if (busList.size() > 0) {
                                    showMultipleDriverMarkersOnMap(busList);
                                }

                            } else {

                                // No bus data: remove the bus markers from the map
                                if (mMarkersList != null) {

                                    // Keys are collected first and removed after the loop, because
                                    // removing from mMarkersList while walking its entrySet would
                                    // throw ConcurrentModificationException. If a marker's
                                    // remove() throws, its key stays in the map.
                                    LinkedList<String> aKeysToRemove = new LinkedList<String>();

                                    for (final Map.Entry<String, Marker> markerEntry : mMarkersList.entrySet()) {
                                        try {

                                            markerEntry.getValue().remove();
                                            aKeysToRemove.add(markerEntry.getKey());


                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    for (String entryID : aKeysToRemove) {
                                        mMarkersList.remove(entryID);
                                    }

                                }

                            }
                        } else if (json instanceof JSONObject) {
                            JSONObject obj = jsonResponse.getJSONObject("driverData");
                            obj.getString("latitude");
                            obj.getString("longitude");
                            obj.getString("bearing");
                        }
                    } else {

                        // Any driver response other than "1" also removes every bus marker.
                        if (mMarkersList != null) {

                            // Keys are removed after the loop for the same reason as in the array
                            // branch: the map must not change while its entrySet is being walked.
                            LinkedList<String> aKeysToRemove = new LinkedList<String>();

                            for (final Map.Entry<String, Marker> markerEntry : mMarkersList.entrySet()) {
                                try {

                                    markerEntry.getValue().remove();
                                    aKeysToRemove.add(markerEntry.getKey());


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            for (String entryID : aKeysToRemove) {
                                mMarkersList.remove(entryID);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A reply with none of the known keys is treated as the result of a pick-up
                // request and must carry "response". Without it, getString throws and the outer
                // catch ends handling.
                clearEstablishmentMarkersFromMap();
                String stringResponse = jsonResponse.getString("response");
                if (stringResponse.equalsIgnoreCase("1")) {
                    // pickStopName starts as "", so nothing is saved unless a stop was picked
                    // before this request was sent.
                    if (!pickStopName.equalsIgnoreCase("")) {
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_NAME, pickStopName);
                        Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PICK_REQUEST_MADE, true);
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_ID, pickStopID);
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_ROUTE_ID, pickStopRouteID);

                        pickLocTitleTV.setVisibility(View.VISIBLE);
                        pickLocTitleTV.setText(getString(R.string.your_pick_up_loc) + " - " + pickStopName);
                    }
                }   else if (stringResponse.equalsIgnoreCase("-2"))
                {
                    Utility.toast_long(getActivity(), jsonResponse.getString("message"));

                    try {
                        // A "-2" reply re-centres on the current location. If the map or the
                        // location is null, control falls into this catch.
                        handleNewLocation(mMap.getMyLocation());
                    }catch (Exception es){
                        es.printStackTrace();
                    }

                }
                else {
                    Utility.toast_long(getActivity(), jsonResponse.getString("message"));

                }
            }
        } catch (Exception e) {

            // Any exception from any branch ends up here. UI and preference changes made earlier
            // in that branch are not undone.
            e.printStackTrace();
        }

    }




}
