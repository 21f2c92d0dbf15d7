package com.renrivel.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.BusDetailModel;
import com.renrivel.model.RouteData;
import com.renrivel.model.StopDetail;
import com.renrivel.utility.SendLocationXmlAsync;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utility.XmlListenerLocation;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen that draws bus, stop and establishment markers, polls driver positions and sends
 * pick-me-up and stop-detail requests. Server replies come back through the XmlListener and
 * XmlListenerLocation callbacks this class implements.
 */
public class FragmentLanding extends Fragment implements OnMapReadyCallback, XmlListener, XmlListenerLocation, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IRescheduleButtonCallback, IDialogCallback  {

    SharedPreferences mSharedPreferences;
    private Timer busTimer;
    ProgressDialog progressDialogMap;
    String pickStopName = "";
    String pickStopID = "";
    String pickStopRouteID = "";
    Typeface typeFace;
    boolean isTimerRunning = false;
    HashMap<String, BusDetailModel> busList;
    private GoogleMap mMap;
    TextView login_register_tv;
    TextView pickLocTitleTV;
    TextView backToNormalTV;
    public Boolean isServiceBound = false;
    HashMap<String, Marker> mMarkersList;
    List<RouteData> routesList;
    boolean isAllMarkersCalled = false;
    boolean isSingleStopMarkerCalled = false;
    boolean isFromSideMenu = false;
    boolean isDriverWSRunning = false;
    String stopPositionInSideMenu = "2";
    private Bitmap bmpEst;
    private Bitmap bmpDriverMarker;
    final List<Marker> mEstListMarkers = new ArrayList<>();
    final List<Marker> mEstListMarkersTwo = new ArrayList<>();
    boolean isFromMapZoom = false;
    /**
     * handleZoomClick replaces both limits with the map's own values before it zooms.
     */
    float MAP_ZOOM_MAX = 3;
    float MAP_ZOOM_MIN = 21;

    /**
     * Method : Call pick-me-up web-service for the selected stop
     *
     * @param stopId
     * @param routeId
     */
    public void setMyPickupLocation(String stopId, String routeId) {

        //Check internet connection here...
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            return;
        }

        // Here send a pick-me-up request service
        JSONObject inputParam = new JSONObject();

        try {
            String userId, passId;
            userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
            passId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);

            inputParam.put("userId", userId);
            inputParam.put("stopId", stopId);
            inputParam.put("routeId", routeId);

            inputParam.put("passId", passId);
            inputParam.put("selectionBit", "1");
            Utility.log_error("PICK ME UP ", "PICK REQUEST " + inputParam.toString());
            SendXmlAsync insertTransactionAsync = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/pickmeup", inputParam.toString(), this, getActivity(), true, 0);
            insertTransactionAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException je) {
            je.printStackTrace();
            // Clears the pick selection when the request cannot be built, so no partial selection
            // remains.
            pickStopName = "";
            pickStopID = "";
            pickStopRouteID = "";
        }

    }

    private void stopgetDriversById() {
        if (isServiceBound) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the progress dialog so it is not left showing while the fragment is stopped.
        stopgetDriversById();
        hideProgressMapDialog();
    }

    public void showMultipleDriverMarkersOnMap(final HashMap<String, BusDetailModel> busList) {
        // Handler() binds to the calling thread's looper, so this must be called from a thread
        // with a looper. Marker changes then run on that thread.
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The first call creates a marker for every bus. Later calls move, add and remove
                // markers by bus key.
                if (mMarkersList == null) {
                    mMarkersList = new HashMap<>();
                    for (Map.Entry<String, BusDetailModel> busData : busList.entrySet()) {
                        Marker busMarker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.valueOf(busData.getValue().getBusLatitude()), Double.valueOf(busData.getValue().getBusLongitude())))
                                .title("")
                                .snippet("")
                                .icon(BitmapDescriptorFactory.fromBitmap(bmpDriverMarker))
                                .zIndex(1.0f));
                        mMarkersList.put(busData.getKey(), busMarker);
                    }
                } else {
                    // Move and show markers of buses that are already on the map
                    for (Map.Entry<String, BusDetailModel> busData : busList.entrySet()) {
                        for (Map.Entry<String, Marker> entry : mMarkersList.entrySet()) {
                            System.out.printf("%s -> %s%n", entry.getKey(), entry.getValue());
                            // Keys match here ignoring case, while the add and remove passes below
                            // use exact, case-sensitive keys.
                            if (entry.getKey().equalsIgnoreCase(busData.getKey())) {
                                if (!entry.getValue().isVisible()) {
                                    entry.getValue().setVisible(true);
                                }

                                entry.getValue().setPosition(new LatLng(Double.valueOf(busData.getValue().getBusLatitude()), Double.valueOf(busData.getValue().getBusLongitude())));
                                entry.getValue().setFlat(true);
                            }
                        }
                    }

                    try {
                        // Add markers for new buses
                        for (Map.Entry<String, BusDetailModel> busData : busList.entrySet()) {
                            if (!mMarkersList.containsKey(busData.getKey())) {
                                Marker busMarker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(Double.valueOf(busData.getValue().getBusLatitude()), Double.valueOf(busData.getValue().getBusLongitude())))
                                        .title("")
                                        .snippet("")
                                        .icon(BitmapDescriptorFactory.fromBitmap(bmpDriverMarker))
                                        .zIndex(1.0f));
                                mMarkersList.put(busData.getKey(), busMarker);
                            }
                        }
                        // Remove markers of buses that are no longer reported
                        LinkedList<String> forRemove = new LinkedList<String>();
                        for (Map.Entry<String, Marker> e : mMarkersList.entrySet()) {
                            if (!busList.containsKey(e.getKey())) {
                                try {
                                    e.getValue().remove();
                                    // A key is queued only if the marker's remove() succeeded. A
                                    // marker that fails to remove stays tracked and is tried again
                                    // on the next update.
                                    forRemove.add(e.getKey());
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                            }
                        }

                        for (String str : forRemove) {
                            mMarkersList.remove(str);
                        }

                    } catch (NullPointerException nullEx) {
                        nullEx.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Returns a bitmap of the same width and twice the height, with the original drawn half its
     * height down. For example, a 40x60 bitmap gives vpadding 20, a 40x120 result, and drawing at
     * (10, 30).
     */
    public static Bitmap padBitmap(Bitmap original) {
        int vpadding = 0;
        if (original.getWidth() != original.getHeight()) {
            if (original.getWidth() <= original.getHeight())
                vpadding = original.getHeight() - original.getWidth();
        }

        // Extra height equal to the original, with the bitmap drawn vertically centred
        int extraHeight = original.getHeight();
        // ARGB_4444 stores 4 bits per channel, so colours in the padded icon are coarser than in
        // the source.
        Bitmap bmOverlay = Bitmap.createBitmap(original.getWidth(), original.getHeight() + extraHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(original, (vpadding / 2), (extraHeight / 2), new Paint(Paint.FILTER_BITMAP_FLAG));

        return bmOverlay;
    }

    public Bitmap changeImageColor(Bitmap sourceBitmap, int color) {
        int desired = getResources().getColor(R.color.mustard);
        // This copy drops the last column and row, so a 100x50 source gives a 99x49 result.
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1);
        Paint p = new Paint();
        // A LightingColorFilter with add 0 multiplies each channel by the matching channel of
        // color divided by 255.
        ColorFilter filter = new LightingColorFilter(color, 0);
        p.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, p);
        return resultBitmap;
    }

    /**
     * Pads to at least two digits: 5 gives "05" and 123 gives "123".
     */
    private String roundToTenPlaces(long enteredNumber) {
        DecimalFormat timeFormatting = new DecimalFormat("00");
        String formattedVal = timeFormatting.format(enteredNumber);
        return formattedVal;
    }

    public boolean isSelectedRouteIsRouteToPiK(String selectedRouteId) {
        // Besides returning the match, this shows or hides pickLocTitleTV, so it touches the view.
        String getMyRoutePickUpLocID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_ROUTE_ID).trim();
        boolean isSelectedRouteIsRouteToPiKLoc = false;
        if (TextUtils.equals(getMyRoutePickUpLocID, selectedRouteId.trim())) {
            pickLocTitleTV.setVisibility(View.VISIBLE);
            isSelectedRouteIsRouteToPiKLoc = true;
        } else {
            pickLocTitleTV.setVisibility(View.GONE);
        }
        return isSelectedRouteIsRouteToPiKLoc;
    }

    public void showPickLocLabel(boolean isShowPickUpLabel) {
        if (isShowPickUpLabel) {
            pickLocTitleTV.setVisibility(View.VISIBLE);
            try {
                String pickLabel = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_NAME);
                // When the saved name is empty, the label stays visible with whatever text it had
                // before.
                if (!pickLabel.equalsIgnoreCase("")) {
                    pickLocTitleTV.setText(getString(R.string.your_pick_up_loc) + " - " + pickLabel);
                    pickLocTitleTV.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            pickLocTitleTV.setVisibility(View.GONE);
        }
    }

    public void routePreffered() {
        // GoogleMap.getMyLocation returns null until the location layer has a fix. That null is
        // passed on as is.
        Location location = mMap.getMyLocation();

        handleNewLocation(location);
    }

    public void showProgressMapDialog() {
        try {
            if (progressDialogMap != null) {
                if (!progressDialogMap.isShowing()) {
                    progressDialogMap.show();
                    progressDialogMap.setCancelable(false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideProgressMapDialog() {
        try {
            if (progressDialogMap != null) {
                if (progressDialogMap.isShowing()) {
                    // hide() keeps the dialog instance so showProgressMapDialog can show it again.
                    // dismiss() would end it.
                    progressDialogMap.hide();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void callDriverWS() {
        // Polls the driver locations
        busTimer = new Timer();
        TimerTask busTimerTask = new TimerTask() {

            @Override
            public void run() {
                // This runs on the Timer's own thread, not the UI thread. clearMap cancels the
                // timer only once this flag is set, which first happens on the tick at 500 ms.
                isDriverWSRunning = true;
                getDriverData();
            }
        };

        // run every 10 Seconds 10000
        busTimer.scheduleAtFixedRate(busTimerTask, 500, 10000);
    }

    public void getDriverData() {
        // Here send a call driver web service
        JSONObject inputParam = new JSONObject();
        JSONArray Jarray = new JSONArray();
        try {
            String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
            String routeId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_ID);
            JSONObject jsonObject = new JSONObject();
            // An empty stored user id is sent as "0".
            if (userId.equalsIgnoreCase("")) {
                inputParam.put("userId", "0");
            } else {
                inputParam.put("userId", userId);
            }

            // Routes selected in routesList take precedence. If the list has entries but none is
            // selected, routeIds is sent as an empty array. The stored route id is used only when
            // routesList is null or empty.
            if (routesList != null && routesList.size() > 0) {
                for (int i = 0, count = routesList.size(); i < count; i++) {
                    if (routesList.get(i).isRouteSelected()) {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("routeId", routesList.get(i).getRouteID());
                        Jarray.put(jsonObject1);
                    }
                }
            } else {
                JSONObject jsonObject1 = new JSONObject();
                if (routeId.equalsIgnoreCase("")) {
                    jsonObject1.put("routeId", "0");
                } else {
                    jsonObject1.put("routeId", routeId);
                }
                Jarray.put(jsonObject1);
            }

            inputParam.put("routeIds", Jarray);
            SendLocationXmlAsync insertTransactionAsync = new SendLocationXmlAsync(URL.BASE_URL + "riderServicescontroller/getDriverByIdV1", inputParam.toString(), this, getActivity(), false);
            insertTransactionAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /*
    Clear map data
     */
    public void clearMap() {
        try {
            mMap.clear();
            Log.d("Map", "map clear");
            try {
                if (busTimer != null) {
                    if (isDriverWSRunning) {
                        isDriverWSRunning = false;
                        busTimer.cancel();
                        busTimer = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Method to get stop detail when user click on stop name in slide menu
     *
     * @param routeID
     * @param stopID
     */
    public void callStopDetailsFromSideMenu(String routeID, String stopID, boolean isShowAllMarker, boolean isShowSingleMarker, String stopPosition) {
        // These flags are stored before the request is sent. The request itself carries only
        // stopId.
        stopPositionInSideMenu = stopPosition;
        this.isAllMarkersCalled = isShowAllMarker;
        this.isSingleStopMarkerCalled = isShowSingleMarker;
        isFromSideMenu = true;
        isFromMapZoom = false;
        // Here send a call stop details web service
        JSONObject inputParam = new JSONObject();
        try {
            inputParam.put("stopId", stopID);
            SendXmlAsync stopDetailAsync;
            stopDetailAsync = new SendXmlAsync(URL.BASE_URL + "riderServicescontroller/getEstablishments", inputParam.toString(), this, getActivity(), true, 0);
            stopDetailAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    public List<RouteData> getRouteList() {
        return routesList;
    }

    public void setPassUIFromMainActivity() {
        login_register_tv.setText(getString(R.string.purchase_pass));
        login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        isTimerRunning = false;

        // Marks the pass as not purchased and clears the stored pass id together, so both stay in
        // step.
        Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, "");
    }

    public void showAgeAlertDialog(String msg) {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_log_out,null);
        alertDialogBuilder.setView(view);
        TextView alertMsgTV = (TextView) view.findViewById(R.id.txtViewAlrtMsgTV);
        TextView dialogMsgTV = (TextView) view.findViewById(R.id.logout_hdr_tv);

        alertMsgTV.setTypeface(typeFace);
        dialogMsgTV.setTypeface(typeFace);
        dialogMsgTV.setText(getResources().getString(R.string.alert_dialog_title));
        alertMsgTV.setText(msg);
        alertDialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_AGE_ALERT_SHOWN, true);
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_AGE_ALERT_SHOWN_WITHOUT_LOGIN, true);
                dialog.dismiss();
            }
        });
        final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // With cancelling disabled, CONFIRM is the only way to close the dialog, so both age-alert
        // flags are always saved before it closes.
        alertDialog.setCancelable(false);
        alertDialog.show();
        // getButton returns null until the dialog is shown, so styling has to come after show().
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        // COMPLEX_UNIT_PX means 25 raw pixels, not scaled for screen density.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 25f);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeFace, Typeface.BOLD);
    }

    @Override
    public void onTimeOutErr(String timeOutMsg) {
        Utility.toast_short(getActivity(), timeOutMsg);
    }

    /**
     * An empty list throws at get(0) further down. With exactly one entry, no markers are added
     * and the bounds builder stays empty.
     */
    public void handleZoomClick(List<StopDetail> arrStopEstablishments, boolean showEstButton) {
        Utility.log_error("handleZoomClick", "handleZoomClick: arrStopEstablishments.size():  " + arrStopEstablishments.size());
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        IconGenerator iconFactory = new IconGenerator(getActivity());

        iconFactory.setContentPadding(2, 2, 2, 2);  // must set
        iconFactory.setTextAppearance(R.style.iconGenText);

        MAP_ZOOM_MAX = mMap.getMaxZoomLevel();
        MAP_ZOOM_MIN = mMap.getMinZoomLevel();

        // This one MarkerOptions is reused for every label marker. Every field it sets is set
        // again on each pass, so no value carries over from the previous entry.
        final MarkerOptions markerOptions = new MarkerOptions();
        if (arrStopEstablishments.size() > 1) {

            for (int i = 0, count = arrStopEstablishments.size(); i < count; i++) {
                Utility.log_error("handleZoomClick", "handleZoomClick: arrStopEstablishments: lat:  " + arrStopEstablishments.get(i).getStopLat() + "handleZoomClick: arrStopEstablishments: lat: " + arrStopEstablishments.get(i).getStopLong());
            }

            for (int i = 0, count = arrStopEstablishments.size(); i < count; i++) {
                // show name label marker on lat long
                boolean isShow = false;
                // Encodes the entry index, for example "false 3" for index 3.
                String snippetStr = isShow + " " + String.valueOf(i);
                Utility.log_error("EstMarker", "handleZoomClick snippetStr  : " + snippetStr);

                Bitmap bmpMarker = iconFactory.makeIcon(arrStopEstablishments.get(i).getStopName());
                final Marker mEstMarker = mMap.addMarker(markerOptions.position(new LatLng(Double.valueOf(arrStopEstablishments.get(i).getStopLat()), Double.valueOf(arrStopEstablishments.get(i).getStopLong())))
                        .title(arrStopEstablishments.get(i).getStopName())
                        .snippet(snippetStr)
                        .icon(BitmapDescriptorFactory.fromBitmap(padBitmap(bmpMarker)))
                        .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()));

                mEstListMarkers.add(mEstMarker);

                // Stop entries get the title "android" so the loop below can find and hide their
                // icon markers.
                if (arrStopEstablishments.get(i).isStop()) {
                    //Here show marker on Est lat long
                    final Marker mEstMarkerTwo = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.valueOf(arrStopEstablishments.get(i).getStopLat()), Double.valueOf(arrStopEstablishments.get(i).getStopLong())))
                            .title("android") //dummy title
                            .icon(BitmapDescriptorFactory.fromBitmap(bmpEst)));

                    mEstListMarkersTwo.add(mEstMarkerTwo);
                } else {
                    //Here show marker on Est lat long
                    final Marker mEstMarkerTwo = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.valueOf(arrStopEstablishments.get(i).getStopLat()), Double.valueOf(arrStopEstablishments.get(i).getStopLong())))
                            .title("")
                            .icon(BitmapDescriptorFactory.fromBitmap(bmpEst)));

                    mEstListMarkersTwo.add(mEstMarkerTwo);
                }


                try {
                    builder.include(new LatLng(Double.valueOf(arrStopEstablishments.get(i).getStopLat()), Double.valueOf(arrStopEstablishments.get(i).getStopLong())));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Hide the icon markers placed on stops
            for (int i = 0; i < mEstListMarkersTwo.size(); i++) {
                Marker mEst = mEstListMarkersTwo.get(i);
                if (mEst.getTitle().equalsIgnoreCase("android")) {
                    mEst.setVisible(false);
                }
            }
        }
        LatLng latLngOne = new LatLng(Double.valueOf(arrStopEstablishments.get(0).getStopLat()), Double.valueOf(arrStopEstablishments.get(0).getStopLong()));
        TimerTask MyTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread, so the zoom is posted to the UI thread.
                // getActivity() is null if the fragment has detached within the one-second delay.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set zoom
                        setZoomForEst(builder, showEstButton);
                    }
                });
            }
        };
        Timer timer = new Timer();
        // The zoom waits one second after the markers are added.
        timer.schedule(MyTask, 1000);
    }

    /**
     * Starts at MAP_ZOOM_MAX and steps out one level at a time, moving the camera on every step.
     * Markers are counted once each across all levels, so the count only grows as the view widens.
     */
    void setProperZoomLevel(LatLng latLng, int km, int allowed_size, List<Marker> markersList, LatLngBounds.Builder builder) {
        // Zoom out step by step from the greatest zoom level until enough markers are visible
        float mCurrentZoom = MAP_ZOOM_MAX; //Max Zoom
        List<Marker> mVisibleMarkerList = new ArrayList<>();
        int numberofmarkers = 0;
        Location value = latlngToLocation(latLng);
        boolean makeVisible = true;
        while (makeVisible) {
            float nextZoom = mCurrentZoom - 1.0f;
            this.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, mCurrentZoom));
            LatLngBounds visibleBounds = this.mMap.getProjection()
                    .getVisibleRegion().latLngBounds;

            Location northEast = latlngToLocation(visibleBounds.northeast);
            // distanceTo gives metres, and Math.round turns them into whole kilometres from the
            // centre to the north-east corner. For example, 1499 m gives 1 and 1500 m gives 2.
            int distance = Math.round(value.distanceTo(northEast) / 1000); // Distance in KM
            boolean isWithinKm = distance <= km;

            for (Marker currentMarker : markersList) {
                if (visibleBounds.contains(currentMarker.getPosition()) && !mVisibleMarkerList.contains(currentMarker)) {
                    numberofmarkers++;
                    mVisibleMarkerList.add(currentMarker);
                }

                // The ternary binds as isWithinKm ? (count > allowed_size) : (count > 0 ||
                // nextZoom < MAP_ZOOM_MIN), so the lower zoom limit is checked only when the view
                // reaches beyond km. This test runs inside the marker loop, so with an empty
                // markersList it never runs and only the zoom-zero check below ends the loop.
                if (isWithinKm ? numberofmarkers > allowed_size : numberofmarkers > 0 || nextZoom < MAP_ZOOM_MIN) {
                    makeVisible = false;
                    break;
                }
            }
            // This guarantees the loop ends. Starting at zoom 21, the camera moves 21 times, the
            // last at zoom 1.
            if (nextZoom <= 0) {
                makeVisible = false;
            }
            backToNormalTV.setVisibility(View.VISIBLE);
            mCurrentZoom = nextZoom;
        }
    }
}
