package com.renrivel.fragments;
import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.renrivel.adapter.CommonRouteListAdapter;
import com.renrivel.adapter.EstablishmentsAdapter;
import com.renrivel.adapter.RouteListAdapter;
import com.renrivel.customer.GetBusLocation;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.BusDetailModel;
import com.renrivel.model.CommonRouteModel;
import com.renrivel.model.ReservationModel;
import com.renrivel.model.RouteData;
import com.renrivel.model.StopDetail;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utility.XmlListenerLocation;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLanding extends Fragment implements OnMapReadyCallback, XmlListener, XmlListenerLocation, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IRescheduleButtonCallback, IDialogCallback {

    View view;
    Typeface typeFace;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ImageView mShoppingRedirection, mRefreshmap;
    TextView backToNormalTV, pickLocTitleTV;
    public final static String ITEM_NAME = "Landing";
    public final static String DRIVERS_RESPONSE = "GET_DRIVERS_RESPONSE";
    BitmapFactory.Options options = new BitmapFactory.Options();
    public static String ROUTE_TYPE = "0";
    public static String POSITION_IN_ROUTE_LIST = "0";
    public RouteListAdapter adapter;
    public CommonRouteListAdapter commonRouteListAdapter;
    EstablishmentsAdapter establishmentsAdapter;
    TextView routeTitleTV;
    TextView login_register_tv;
    View locationButton;
    TextView txtUpgradePass;
    ProgressDialog progressDialogMap;
    RecyclerView recList, recListEstb;
    List<StopDetail> arrEstablishments;
    private GoogleMap mMap;
    private static final double EARTHRADIUS = 6366198;
    List<RouteData> routesList;
    List<LatLng> encodedPath;
    private Bitmap bmpStop, bmpCommonStop, bmpEst;
    SharedPreferences mSharedPreferences;
    HashMap<String, Marker> mMarkersList;
    List<Marker> markerListStop;
    List<Polyline> polylines, polyLineMult;
    HashMap<String, StopDetail> stopCommonList;
    List<LatLng> stopLatLongList;
    List<CommonRouteModel> commonRouteList;
    private Timer busTimer;
    StopDetail rStopData;
    String pickStopName = "", pickStopID = "", pickStopRouteID = "";
    HashMap<String, BusDetailModel> busList;
    String waypoints = "";
    private static int CAMERA_MOVE_REACT_THRESHOLD_MS = 500;
    private LatLngBounds currentCameraBounds;
    private double mCurrentZommLevel = 0.0;
    private long lastCallMs = Long.MIN_VALUE;
    private CountDownTimer Count, timer;
    private long COUNT_DOWN_TIMER = 0, COUNT_DOWN_TIMER_DIALOG = 1;
    Dialog dialogMarkerWindow;
    private Bitmap bmpDriverMarker;
    private String mLastInput = "";
    boolean isTimerRunning = false, isDialodTimerRunning = false;
    String passSecondsStr = "";
    boolean isPassDialogToShow = false;

    public Boolean isServiceBound = false;
    String polyLineColorCode = "#ffc42d";
    private GoogleApiClient mGoogleApiClient;

    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    int counter = 0;
    public GetBusLocation mService;
    Marker currentMarker = null;
    MapView mMapView;
    String currentRouteId = "";

    int currentpositionInRouteList = 0;

    boolean isAllMarkersCalled = false, isSingleStopMarkerCalled = false, isFromSideMenu = false;
    TextView txtReservations;
    boolean isDriverWSRunning=false;
String stopPositionInSideMenu="2";
    final List<Marker> mEstListMarkers=new ArrayList<>();
    final List<Marker> mEstListMarkersTwo=new ArrayList<>();
    LatLngBounds.Builder builderMap= new LatLngBounds.Builder();
    private ArrayList<ReservationModel> reservationModelArrayList = new ArrayList<>();
    boolean isFromMapZoom = false;
    TextView tickerAlertTV;
    String pass_ID= "";
    int posInListI = 0, posInListJ = 0;
    float MAP_ZOOM_MAX = 3, MAP_ZOOM_MIN = 21;

    /**
     * Binds to the bus location service and requests the drivers once connected
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast to LocalBinder only holds for the in-process GetBusLocation service bound
            // with this connection.
            GetBusLocation.LocalBinder binder = (GetBusLocation.LocalBinder) service;
            mService = binder.getService();
            isServiceBound = true;
            // Drivers are requested as soon as the binding completes, so the first bus positions
            // do not wait for a timer tick.
            mService.getDrivers();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared on disconnect. mService keeps its last reference.
            isServiceBound = false;
        }
    };

    /**
     * The two strings are stored in the fragment arguments under ARG_PARAM1 and ARG_PARAM2, so
     * they survive fragment recreation.
     */
    public static FragmentLanding newInstance(String param1, String param2) {
        FragmentLanding fragment = new FragmentLanding();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance and kept in a field. Bitmap
        // decoding and map setup are skipped when the fragment comes back from the back stack, so
        // the same map and markers are reused.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_landing, container, false);
            // A sample size of 1 decodes at full resolution. These options are passed only when
            // decoding the driver marker bitmap.
            options.inSampleSize = 1;
            HomeActivity.ln_home_bottom_tab.setVisibility(View.VISIBLE);
            HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
            HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
            bmpDriverMarker = BitmapFactory.decodeResource(getResources(), R.drawable.directions_bus, options);
            bmpStop = BitmapFactory.decodeResource(getResources(), R.drawable.commonstop);
            bmpEst = BitmapFactory.decodeResource(getResources(), R.drawable.ic_est_map_icon);
            bmpCommonStop = BitmapFactory.decodeResource(getResources(), R.drawable.map_black_dot);
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // The host must be HomeActivity: this cast, and the static HomeActivity views used
            // above and in onResume, fail with any other host.
            typeFace = ((HomeActivity) getActivity()).getTypeface();
            if (getActivity() != null)
                progressDialogMap = new ProgressDialog(getActivity());
            routeTitleTV = (TextView) view.findViewById(R.id.route_title_tv);
            routeTitleTV.setTypeface(typeFace);
            pickLocTitleTV = (TextView) view.findViewById(R.id.route_pick_loc_tv);
            pickLocTitleTV.setTypeface(typeFace);
            pickLocTitleTV.setVisibility(View.GONE);
            login_register_tv = (TextView) view.findViewById(R.id.login_reg_option_tv);
            login_register_tv.setTypeface(typeFace, Typeface.BOLD);
            login_register_tv.setText(getResources().getString(R.string.landing_login_or_register));
            tickerAlertTV = (TextView)view.findViewById(R.id.ticker_alert_tv);
            tickerAlertTV.setTypeface(typeFace);
            mMarkersList = new HashMap<>();
            markerListStop = new ArrayList<>();
            polylines = new ArrayList<Polyline>();
            polyLineMult = new ArrayList<Polyline>();
            routesList = new ArrayList<>();
            backToNormalTV = (TextView) view.findViewById(R.id.back_to_normal_tv);
            backToNormalTV.setVisibility(View.GONE);
            backToNormalTV.setTypeface(typeFace);
            backToNormalTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zoomOutView();
                }
            });
            mShoppingRedirection = (ImageView) view.findViewById(R.id.shopping_redirection);
            mRefreshmap = (ImageView) view.findViewById(R.id.refresh_map_points);
            // The pick-up title appears only when the user is logged in, a pick request was made
            // and the stored name is non-empty. Any exception while reading the name leaves the
            // title hidden, because it was set to GONE above.
            if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
                if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PICK_REQUEST_MADE)) {
                    try {
                        String pikLocName = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_NAME);
                        if (!pikLocName.equalsIgnoreCase("")) {
                            pickLocTitleTV.setText(getString(R.string.your_pick_up_loc) + " - " + pikLocName);
                            pickLocTitleTV.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both branches clear the compound drawables, so the label never shows an icon.
                login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                login_register_tv.setText(getString(R.string.landing_login_or_register));
                login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            mMapView = (MapView) view.findViewById(R.id.mapView);
            // MapView needs its host to forward lifecycle calls; onCreate receives the saved
            // state. getMapAsync later calls onMapReady on this fragment.
            mMapView.onCreate(savedInstanceState);
            if (mMapView != null) {
                mMapView.getMapAsync(this);
            }
            // my-location button inside the map view
            locationButton = ((View) view.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            try {
                // If map initialisation fails, the exception is logged and setup continues.
                MapsInitializer.initialize(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // These listeners sit outside the null check and are set on every onCreateView.
        // setOnClickListener replaces the previous listener, so returning here never stacks
        // duplicate handlers.
        routeTitleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRouteList();
            }
        });
        view.findViewById(R.id.login_reg_option_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap has three outcomes. Logged in with a pass loads the pass details and
                // counts the tap in counter. Logged in without a pass opens the purchase screen
                // with the disclaimer flag. Logged out opens LoginActivity.
                if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
                    if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
                        counter++;
                        fetchPassDetailsAndDisplayDetails(true);
                    } else {
                        Bundle bundleStr = new Bundle();
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.FROM_SIGNUP_OR_HOME, "showDisclaimer");
                        Fragment fragment = new PurchaseBdngPassFragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        bundleStr.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                        fragment.setArguments(bundleStr);
                        // Added to the back stack under "landing", so Back returns here and the
                        // cached view above is reused.
                        fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
                    }
                } else {
                    // Cleared before opening login so LoginActivity does not treat this launch as
                    // coming from the splash screen.
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        pickLocTitleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                Bundle bundleStr = new Bundle();
                // The settings screen is opened with empty stop and route IDs and from_screen "1".
                bundleStr.putString("stop_id_str", "");
                bundleStr.putString("route_id_str", "");
                bundleStr.putString("from_screen", "1");
                Fragment fragment = new SettingsFragment();
                FragmentManager fragmentManager = getFragmentManager();
                fragment.setArguments(bundleStr);
                fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
            }
        });
        /**
         * hiding soft keyboard
         */
        try {
            // getCurrentFocus returns null when nothing has focus. The resulting exception is
            // caught, and the keyboard state is left as it is.
            InputMethodManager inputManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The client is built once and kept. connect in onResume and disconnect in onPause pair up
        // on that single instance.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        mShoppingRedirection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        mRefreshmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The marker map is replaced and establishment markers are cleared before the
                // permission check. With no location permission, the refresh only empties these.
                mMarkersList = null;
                mMarkersList = new HashMap<>();
                clearEstablishmentMarkersFromMap();
              /*
                Getting my current location
                 */
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                } else {
                    // getLastLocation may return null, for example before the client has connected
                    // or with no fix. In that case the map is left uncleared.
                    Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (lastKnownLocation != null) {
                        clearMap();
                        handleNewLocation(lastKnownLocation);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).showActionBar();
        ((HomeActivity) getActivity()).showToolbarLogo();
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.app_name_hdr), false);
        ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Coordinates are sent as strings. Guests are sent with userId "0". The response comes back
     * through this fragment's XmlListener callback.
     */
    private void fetchNearByRoute(double latitude, double longitude) {
        String lat = String.valueOf(latitude);
        String lon = String.valueOf(longitude);
        try {
            // With no connection, only a toast is shown and no request is made.
            if (!Utility.isConnectingToInternet(getActivity())) {
                Utility.toast_long(getActivity(), getString(R.string.no_internet));
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
                        jsonObject.put("userId", Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID));
                    } else {
                        jsonObject.put("userId", "0");
                    }
                    jsonObject.put("latitude", lat);
                    jsonObject.put("longitude", lon);
                    // THREAD_POOL_EXECUTOR lets this request run in parallel. The default
                    // AsyncTask executor would queue it behind other tasks.
                    new SendXmlAsync(URL.BASE_URL + "riderServicescontroller/routeprefered", jsonObject.toString(), this, getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callRouteList() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The route list is requested with fixed "0" coordinates, unlike fetchNearByRoute,
            // which sends the real position.
            jsonObject.put("latitude", "0");
            jsonObject.put("longitude", "0");
            if (!Utility.isConnectingToInternet(getActivity())) {
                Utility.toast_long(getActivity(), getString(R.string.no_internet));
            } else {
                new SendXmlAsync(URL.BASE_URL + "riderServicescontroller/routelist", jsonObject.toString(), this, getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.VISIBLE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.txt_store.setSelected(false);
        HomeActivity.txt_passes.setSelected(false);
        HomeActivity.txt_home.setSelected(false);
        HomeActivity.txt_map.setSelected(true);
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.map), false);
        HomeActivity.txt_calender.setSelected(false);
        tickerAlertTV.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tickerAlertTV.setHorizontallyScrolling(true);
        tickerAlertTV.setSelected(true);
        // Each resume starts with an empty marker map, so markers tracked before the pause are not
        // matched against new data.
        mMarkersList = null;
        mMarkersList = new HashMap<>();
        // Connection results arrive through the ConnectionCallbacks and OnConnectionFailedListener
        // implemented by this fragment.
        mGoogleApiClient.connect();
        /**
         * Check GPS is enable or not
         */
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked. A device with network location but GPS off still gets
        // the alert.
        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }
        setPassRelatedUI();
        // Cleared on every resume. onPause cancels busTimer only while this flag is true.
        isDriverWSRunning=false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disconnect is called only on a connected client, matching the connect in onResume.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
       try{
           // Each timer is cancelled only while its running flag is set. It is then set to null,
           // so the next start must create a new instance.
           if (timer != null && isTimerRunning) {
               timer.cancel();
               timer = null;
           }
       }catch (Exception e){
           e.printStackTrace();
       }
        try{
            if (Count != null && isDialodTimerRunning) {
                Count.cancel();
                Count = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            // The flag is cleared before cancelling, so nothing reads it as running once busTimer
            // is gone. A cancelled java.util.Timer cannot schedule new tasks, which is why it is
            // also set to null.
            if (busTimer != null && isDriverWSRunning) {
                isDriverWSRunning = false;
                busTimer.cancel();
                busTimer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any map progress dialog still showing is dismissed so it does not outlive the paused
        // screen.
        hideProgressMapDialog();
    }

}
