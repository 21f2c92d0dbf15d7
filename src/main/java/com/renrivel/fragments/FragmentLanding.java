/*
 * Runs the rider map screen: it draws route polylines and stop markers from server route data,
 * moves bus markers from a position poll every ten seconds, and opens stop, route-choice,
 * common-stop, pass and advertisement dialogs. A GoogleApiClient location fix starts a
 * routeprefered request. Every SendXmlAsync reply comes back to onResponse, whose top-level JSON
 * key decides whether it rebuilds routesList, updates pass state, opens a stop dialog or records a
 * pick-up; bus replies from SendLocationXmlAsync go to onResponseLocation instead. Mode flags such
 * as isAllMarkersCalled, isFromSideMenu and isFromMapZoom are set before a request so that its
 * reply reaches the right dialog or camera behaviour. Login, pass, route and pick-up state is kept
 * in SharedPreferences so it outlives this fragment.
 */
package com.renrivel.fragments;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import com.renrivel.adapter.CommonRouteListAdapter;
import com.renrivel.adapter.EstablishmentsAdapter;
import com.renrivel.adapter.RouteListAdapter;
import com.renrivel.customer.GetBusLocation;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.MainActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.BusDetailModel;
import com.renrivel.model.CommonRouteModel;
import com.renrivel.model.ReservationModel;
import com.renrivel.model.RouteData;
import com.renrivel.model.StopDetail;
import com.renrivel.utility.SendLocationXmlAsync;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utility.XmlListenerLocation;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.DividerItemDecoration;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Landing map screen. Every server reply for it arrives through onResponse, and the reply's
 * top-level key decides what it updates: the route lists, the pass state, the stop details, the
 * bus positions or the pick-up stop.
 *
 * This the main class which initialises a map fragment and handles all kind of
 * events and logic related to the map
 *
 * Everything to do with Landing screen is in this fragment class
 *
 * A simple {@link Fragment} subclass.
 *
 * Landing screen fragment. It shows pass state on login_register_tv, opens the pass details dialog
 * with its own countdown, and reacts to location client callbacks by fetching nearby routes.
 *
 * Map screen that draws bus, stop and establishment markers, polls driver positions and sends
 * pick-me-up and stop-detail requests. Server replies come back through the XmlListener and
 * XmlListenerLocation callbacks this class implements.
 */
public class FragmentLanding extends Fragment implements OnMapReadyCallback, XmlListener, XmlListenerLocation, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IRescheduleButtonCallback, IDialogCallback {

    /**
     * Inflated only on the first onCreateView. Later calls reuse this tree, so the one-time setup
     * inside the null check runs once per fragment instance, while the listeners after that block
     * are set again on every call.
     */
    View view;
    /**
     * Font taken from HomeActivity.getTypeface and applied to every text view and button this
     * fragment builds, including those inside its dialogs.
     */
    Typeface typeFace;
    /**
     * Bundle keys under which newInstance stores its two string arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * mRefreshmap is the refresh icon. A tap discards the bus-marker map and removes the
     * establishment markers. When a last known location exists, it also clears the map and asks
     * for routes near that location again.
     */
    ImageView mShoppingRedirection, mRefreshmap;
    // back to default altitude settings
    TextView backToNormalTV, pickLocTitleTV;
    public final static String ITEM_NAME = "Landing";
    public final static String DRIVERS_RESPONSE = "GET_DRIVERS_RESPONSE";
    BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * Static, so every instance shares it. It is "0" while setUpMapWithList shows one route and
     * "1" while displayAllRouteInfo shows several. fetchEstablishmentDataForZoomedInMarker
     * branches on it to decide which stops to search.
     */
    public static String ROUTE_TYPE = "0";
    /**
     * Index in routesList of the route drawn by setUpMapWithList. It is kept as a string and
     * parsed back with Integer.valueOf when the camera zooms in on that route.
     */
    public static String POSITION_IN_ROUTE_LIST = "0";
    /**
     * Adapter of the route-choice dialog. Its item clicks flip isRouteSelected on the tapped route
     * and refresh the list.
     */
    public RouteListAdapter adapter;
    /**
     * Adapter of the dialog that lists the routes sharing a tapped common stop, with one row per
     * route id.
     */
    public CommonRouteListAdapter commonRouteListAdapter;
    /**
     * Rebuilt from arrEstablishments on each successful stopDetails reply. All three stop dialogs
     * show it, and each sets a new item click listener on it, so the dialog opened last owns the
     * clicks.
     */
    EstablishmentsAdapter establishmentsAdapter;
    /**
     * Header naming the route or routes on the map. Tapping it requests the full route list for
     * the route-choice dialog.
     */
    TextView routeTitleTV;
    /**
     * Pass status line. It shows the login prompt, the purchase prompt, the valid-pass text, or
     * the countdown text that showTimerForPass writes each second. Tapping it leads to login, to
     * purchase, or to the pass details dialog.
     */
    TextView login_register_tv;
    /**
     * View fetched by numeric ids from the map view's hierarchy in onCreateView. onMapReady
     * re-anchors it to the bottom edge with 30 px right and bottom margins.
     */
    View locationButton;
    /**
     * Upgrade link inside the pass dialog. It is visible only when the dialog opens with a timer
     * flag of "1".
     */
    TextView txtUpgradePass;
    /**
     * Created once in onCreateView. drawPath shows it around each polyline add; onPause and onStop
     * hide it, and onDestroy dismisses it.
     */
    ProgressDialog progressDialogMap;
    /**
     * recListEstb is the establishment list of whichever stop dialog was built last; each dialog
     * builder reassigns it.
     */
    RecyclerView recList, recListEstb;
    /**
     * Element 0 is always a stop (isStop true), followed by establishments. A stopDetails reply
     * fills it with one stop and its establishments. A zoom-in fills it with every visible stop
     * that has establishments, each followed by its own. The stop dialogs read element 0 for the
     * address, times and pick-up data.
     */
    List<StopDetail> arrEstablishments;
    /**
     * Set in onMapReady and null before it. Most drawing methods dereference it without a check,
     * so they depend on the map having arrived.
     */
    private GoogleMap mMap;
    /**
     * Sphere radius in metres. meterToLongitude and meterToLatitude use the same value as a
     * literal.
     */
    private static final double EARTHRADIUS = 6366198;
    /**
     * Routes the map works from. A routeprefered reply replaces the list, and the route-choice
     * dialog copies its own list into it. The isRouteSelected flag on each entry decides what
     * displayAllRouteInfo draws and which route ids getDriverData polls.
     */
    List<RouteData> routesList;
    List<LatLng> encodedPath;
    /**
     * bmpStop marks ordinary stops, bmpCommonStop marks the first marker of a stop shared by
     * several routes, and bmpEst marks establishment locations.
     */
    private Bitmap bmpStop, bmpCommonStop, bmpEst;
    /**
     * Default shared preferences. Login, pass, route and pick-up values are read from and written
     * to it throughout this class.
     */
    SharedPreferences mSharedPreferences;
    /**
     * Bus markers keyed by the driver record id from the position reply. When it is null,
     * showMultipleDriverMarkersOnMap creates it along with one marker per bus.
     */
    HashMap<String, Marker> mMarkersList;
    List<Marker> markerListStop;
    /**
     * drawPath adds single-route polylines to polylines and multi-route ones to polyLineMult.
     */
    List<Polyline> polylines, polyLineMult;
    HashMap<String, StopDetail> stopCommonList;
    List<LatLng> stopLatLongList;
    /**
     * Rows of the common-stop route dialog, built from a stop's common-stop entries with duplicate
     * route ids dropped.
     */
    List<CommonRouteModel> commonRouteList;
    /**
     * Timer behind callDriverWS that polls bus positions. onPause, clearMap and both route-dialog
     * buttons cancel it and set it to null, but only when isDriverWSRunning is true.
     */
    private Timer busTimer;
    /**
     * Stop that markerClickAllRoutes looks up from the tapped marker's route and stop indexes.
     */
    StopDetail rStopData;
    /**
     * An empty value means no pick-up stop has been chosen. The fallback branch saves these
     * only when pickStopName is not empty.
     * Stop chosen for pickup, filled just before setMyPickupLocation and empty until then.
     */
    String pickStopName = "", pickStopID = "", pickStopRouteID = "";
    /**
     * Latest bus positions keyed by driver record id. A fresh map is built for each non-empty
     * reply, so buses absent from that reply lose their markers.
     */
    HashMap<String, BusDetailModel> busList;
    String waypoints = "";
    // frequency of camera move update check
    private static int CAMERA_MOVE_REACT_THRESHOLD_MS = 500;
    private LatLngBounds currentCameraBounds;
    private double mCurrentZommLevel = 0.0;
    // timestamp of last camera listener reaction
    private long lastCallMs = Long.MIN_VALUE;
    /**
     * Count runs the countdown in the pass dialog header, and timer runs the one on
     * login_register_tv. Both tick once a second. showTimerForPass cancels timer before replacing
     * it.
     */
    private CountDownTimer Count, timer;
    /**
     * Seconds from the last passSeconds value that could be parsed; 0 until one arrives.
     * Remaining seconds for each countdown. Each tick decrements them by one instead of reading
     * millisUntilFinished, so they must hold the starting value when a timer starts.
     */
    private long COUNT_DOWN_TIMER = 0, COUNT_DOWN_TIMER_DIALOG = 1;
    /**
     * Stop dialog built by showStopDetailsForSideMenu, funcShowMarker or markerClickAllRoutes.
     * Each of its buttons and list rows dismisses it before acting.
     */
    Dialog dialogMarkerWindow;
    /**
     * Bus icon, decoded at full size through options.
     */
    private Bitmap bmpDriverMarker;
    private String mLastInput = "";
    /**
     * Each flag becomes true on the first tick of its timer. onPause and onDestroy cancel a timer
     * only when its flag is true. The dialog's onFinish sets isDialodTimerRunning back to false,
     * and the status line's onFinish sets isTimerRunning back to false.
     */
    boolean isTimerRunning = false, isDialodTimerRunning = false;
    /**
     * Raw passSeconds from the latest successful countdown reply. The passDetails branch also
     * passes it to the dialog, but only when the pass status is not "1", and in that case the
     * dialog never parses it.
     */
    String passSecondsStr = "";
    /**
     * True only when fetchPassDetailsAndDisplayDetails is called from a tap on login_register_tv.
     * It decides whether pass replies open the pass dialog or only update the status line.
     * Dismissing the dialog fetches again with false, and onResume does the same through
     * setPassRelatedUI.
     */
    boolean isPassDialogToShow = false;
    /**
     * Whether the last pass reply listed any reservation; the countdown reply's dialog reads it.
     */
    boolean hasReservation = false;

    /**
     * Set by mConnection when the bus location service binds, and cleared when it disconnects.
     */
    public Boolean isServiceBound = false;
    /**
     * Hex colour of the route being drawn. It falls back to "#ffc42d" when reading the route's
     * colour throws.
     */
    String polyLineColorCode = "#ffc42d";
    /**
     * Built once in onCreateView, connected in onResume and disconnected in onPause. onConnected
     * reacts to its last known location.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Request code for Play services error resolution. onConnectionFailed passes the same value,
     * 9000, as a literal.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    int counter = 0;
    /**
     * Bound bus location service, available after onServiceConnected.
     */
    public GetBusLocation mService;
    /**
     * Last tapped stop marker. A stopDetails reply hands it to funcShowMarker or
     * markerClickAllRoutes, which parse its snippet.
     */
    Marker currentMarker = null;
    MapView mMapView;
    /**
     * Together with currentpositionInRouteList, recorded on a single-route stop tap so that
     * funcShowMarker can use that route when the establishments reply arrives.
     */
    String currentRouteId = "";

    int currentpositionInRouteList = 0;

    /**
     * Together with isFromSideMenu, this decides which handler shows a stop-details reply.
     * These are mode flags. Both dialog builders reset all four whenever they open.
     */
    boolean isAllMarkersCalled = false, isSingleStopMarkerCalled = false, isFromSideMenu = false;
    /**
     * Reservation link in the pass dialog. Its text is either the see-reservation or the
     * reserve-seat string, and a tap compares that text to decide which arguments the calendar
     * screen gets.
     */
    TextView txtReservations;
    /**
     * Set true each time the bus poll task runs. Route drawing starts polling only while it is
     * false, and onResume sets it to false.
     */
    boolean isDriverWSRunning=false;
/**
 * Position code from the side menu. A value of "1" makes the side-menu dialog show only the
 * arrival time and hide the pick-up button.
 */
String stopPositionInSideMenu="2";
    /**
     * Establishment name-label markers added by handleZoomClick; clearEstablishmentMarkersFromMap
     * removes them and empties the list.
     */
    final List<Marker> mEstListMarkers=new ArrayList<>();
    /**
     * Establishment icon markers added by handleZoomClick, one per label marker; they are removed
     * together with mEstListMarkers.
     */
    final List<Marker> mEstListMarkersTwo=new ArrayList<>();
    /**
     * Bounds of the stops drawn last, which zoomOutView animates back to.
     * LatLngBounds.Builder.build throws IllegalStateException when nothing has been included, so
     * zoomOutView needs a route to have been drawn first.
     */
    LatLngBounds.Builder builderMap= new LatLngBounds.Builder();
    private ArrayList<ReservationModel> reservationModelArrayList = new ArrayList<>();
    // flag checked on camera change to decide whether to zoom out
    boolean isFromMapZoom = false;
    /**
     * Marquee line showing the alert text of a routeprefered reply. onResume marks it selected,
     * which a TextView needs before its marquee scrolls.
     */
    TextView tickerAlertTV;
    /**
     * Pass id from the latest successful passDetails reply. onPositiveButtonClicked hands it to
     * the calendar screen.
     */
    String pass_ID= "";
    /**
     * displayAllRouteInfo's loops write the current route and stop indexes here, and
     * fetchEstablishmentDataForZoomedInMarker writes the route index.
     */
    int posInListI = 0, posInListJ = 0;
    /**
     * Starting values only. handleZoomClick overwrites both from the map's own getMaxZoomLevel and
     * getMinZoomLevel.
     */
    float MAP_ZOOM_MAX = 3, MAP_ZOOM_MIN = 21;

    /**
     * Binds to the bus location service and requests the drivers once connected
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires the service's binder to be a GetBusLocation.LocalBinder; any other
            // binder throws ClassCastException here.
            GetBusLocation.LocalBinder binder = (GetBusLocation.LocalBinder) service;
            mService = binder.getService();
            isServiceBound = true;
            // Drivers are requested as soon as the binding exists.
            mService.getDrivers();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            isServiceBound = false;
        }
    };

    /**
     * Factory that stores two strings under ARG_PARAM1 and ARG_PARAM2. Arguments are set here
     * because setArguments is only allowed before the fragment is added.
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
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_landing, container, false);
            options.inSampleSize = 1;
            // HomeActivity exposes these views as static fields. On the map screen the bottom tabs
            // and the text title are shown and the toolbar logo is hidden.
            HomeActivity.ln_home_bottom_tab.setVisibility(View.VISIBLE);
            HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
            HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
            // Only the bus icon goes through options (inSampleSize 1, so no downscaling); the
            // other icons use default decoding.
            bmpDriverMarker = BitmapFactory.decodeResource(getResources(), R.drawable.directions_bus, options);
            bmpStop = BitmapFactory.decodeResource(getResources(), R.drawable.commonstop);
            bmpEst = BitmapFactory.decodeResource(getResources(), R.drawable.ic_est_map_icon);
            bmpCommonStop = BitmapFactory.decodeResource(getResources(), R.drawable.map_black_dot);
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // A new map has no route yet: a stop or sponsor detail seen before it skips no fetch.
            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_FROM_STOP_DETAIL, false);
            // The cast requires the host to be HomeActivity; any other host throws
            // ClassCastException here.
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
            // A logged-in user with a recorded pick-up request gets the saved pick-up name
            // restored in the label. An empty saved name leaves the label hidden.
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
                login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                login_register_tv.setText(getString(R.string.landing_login_or_register));
                login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            mMapView = (MapView) view.findViewById(R.id.mapView);
            // MapView needs the fragment lifecycle forwarded to it. onCreate must receive the
            // saved state before getMapAsync, and onResume, onPause, onDestroy and onLowMemory
            // below forward the rest.
            mMapView.onCreate(savedInstanceState);
            if (mMapView != null) {
                // onMapReady is called back later; until then mMap stays null.
                mMapView.getMapAsync(this);
            }
            // my-location button inside the map view
            locationButton = ((View) view.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            try {
                // Initializing the Maps SDK lets CameraUpdateFactory and BitmapDescriptorFactory
                // be used even before onMapReady. Failures are only logged.
                MapsInitializer.initialize(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The listeners from here on are set on every onCreateView call, each replacing the one
        // set the time before.
        routeTitleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // disPlayRouteInfo turns the routelist reply into the route-choice dialog.
                callRouteList();
            }
        });
        view.findViewById(R.id.login_reg_option_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three outcomes: logged in with a pass opens the pass dialog once details are
                // fetched; logged in without a pass opens the purchase screen; logged out opens
                // LoginActivity.
                if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
                    if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
                        counter++;
                        // Passing true makes the passDetails reply open the pass dialog. For an
                        // active pass, the countdown reply that follows opens it instead.
                        fetchPassDetailsAndDisplayDetails(true);
                    } else {
                        Bundle bundleStr = new Bundle();
                        // The purchase screen is opened with FROM_SIGNUP_OR_HOME set to
                        // "showDisclaimer" and FROM_HOME_SCREEN set to true.
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.FROM_SIGNUP_OR_HOME, "showDisclaimer");
                        Fragment fragment = new PurchaseBdngPassFragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        bundleStr.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                        fragment.setArguments(bundleStr);
                        fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
                    }
                } else {
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        pickLocTitleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the settings screen with empty stop and route ids and from_screen set to
                // "1", after clearing PREF_FROM_SPLASH.
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                Bundle bundleStr = new Bundle();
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
            // The window's own token is used, so the keyboard is hidden even when no view has
            // focus.
            InputMethodManager inputManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built only once, because the field survives view re-creation; onResume connects it each
        // time.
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
                // A fresh marker map makes the next bus reply add new markers instead of moving
                // the old ones.
                mMarkersList = null;
                mMarkersList = new HashMap<>();
                clearEstablishmentMarkersFromMap();
              /*
                Getting my current location
                 */
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                } else {
                    // getLastLocation may return null, for example when no location is cached, and
                    // then the map is left as it is.
                    Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    if (lastKnownLocation != null) {
                        // clearMap also stops bus polling. The routeprefered reply redraws the
                        // first route through setUpMapWithList, which starts polling again.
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
        // Sets up the toolbar for this screen. The reschedule and redeem buttons of HomeActivity
        // are hidden, with this fragment registered as their callback.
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
     * Sends the position as strings to routeprefered, with userId "0" for guests. The reply lands
     * in onResponse's routeprefered branch. Without internet, only a toast is shown.
     */
    private void fetchNearByRoute(double latitude, double longitude) {
        String lat = String.valueOf(latitude);
        String lon = String.valueOf(longitude);
        try {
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
                    new SendXmlAsync(URL.BASE_URL + "riderServicescontroller/routeprefered", jsonObject.toString(), this, getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks routelist with latitude and longitude "0". The reply opens the route-choice dialog.
     */
    private void callRouteList() {
        JSONObject jsonObject = new JSONObject();
        try {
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
        // Each resume marks the map tab as current, restarts the ticker marquee, drops old bus
        // markers, reconnects location services, checks GPS and requests pass details again.
        super.onResume();
        if (mMapView != null)
            mMapView.onResume();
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
        // Each resume removes the bus markers and starts with an empty marker map, so markers
        // tracked before the pause are not matched against new data.
        for (Marker busMarker : mMarkersList.values()) {
            busMarker.remove();
        }
        mMarkersList = new HashMap<>();
        // Connecting leads to onConnected. It either fetches nearby routes or, when returning from
        // a stop detail, only restarts bus polling.
        mGoogleApiClient.connect();
        /**
         * Check GPS is enable or not
         */
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; with it off, the user is prompted even if other
        // location sources are on.
        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }
        // Requests pass details on every resume so the status line matches the server.
        setPassRelatedUI();
        // Reset so that the next route draw or onConnected starts polling. onPause has already
        // cancelled the timer if its task had run.
        isDriverWSRunning=false;
    }

    @Override
    public void onPause() {
        // The map view and the location client are paused first. Then the status-line countdown,
        // the dialog countdown and the bus poll are cancelled.
        if (mMapView != null)
            mMapView.onPause();
        super.onPause();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
       try{
           // The status-line countdown is cancelled only if it has ticked at least once, because
           // isTimerRunning is set in onTick.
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
            // Bus polling stops here. onResume clears isDriverWSRunning, and the next route draw
            // or onConnected starts polling again.
            if (busTimer != null && isDriverWSRunning) {
                isDriverWSRunning = false;
                busTimer.cancel();
                busTimer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        hideProgressMapDialog();
    }

	@Override
	public void onMapReady(GoogleMap googleMap) {
	    mMap = googleMap;
	    // Map settings: terrain tiles, the my-location button and zoom gestures.
	    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
	    mMap.getUiSettings().setMyLocationButtonEnabled(true);
	    mMap.getUiSettings().setZoomGesturesEnabled(true);
	    mMapView.onResume();
	    // Without either location permission the method returns here. The my-location layer, the
	    // camera listener and the button move below are then never set up for this map.
	    if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
	        return;
	    } else {
	        mMap.setMyLocationEnabled(true);
	    }


	    // Camera listener. It first drops repeated and rapid changes. Then it either zooms back
	    // out of establishment view, or fetches or clears establishments depending on the zoom
	    // level.
	    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {


	    @Override
	    public void onCameraChange(CameraPosition cameraPosition) {
	    	if(mEstListMarkers != null){
	    		mEstListMarkers.size();
	    	}
	    	if(mEstListMarkersTwo != null){
	    		mEstListMarkersTwo.size();
	    	}

        // Visible bounds after the move, compared with the last bounds acted on.
        LatLngBounds movedBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
        // ignore the change if the visible bounds are unchanged
        if( currentCameraBounds != null &&
            (currentCameraBounds.northeast.latitude == movedBounds.northeast.latitude &&
            currentCameraBounds.northeast.longitude == movedBounds.northeast.longitude &&
            currentCameraBounds.southwest.latitude == movedBounds.southwest.latitude &&
            currentCameraBounds.southwest.longitude == movedBounds.southwest.longitude) ){
          return;
        }
        long currentTime = System.currentTimeMillis();
        // A change within 500 ms of the previous one is dropped, and lastCallMs still advances, so
        // a steady stream keeps being dropped until a pause. Example with changes at 0, 300 and
        // 600 ms: 0 passes, 300 is dropped because 0 + 500 > 300, and 600 is dropped because 300 +
        // 500 > 600.
        if( (lastCallMs + CAMERA_MOVE_REACT_THRESHOLD_MS ) > currentTime ){
          // reduce reaction rate by skipping camera updates within the threshold
          lastCallMs = currentTime;
          return;
        }
        lastCallMs = currentTime;

        // Bounds are recorded only for changes that pass both filters.
        currentCameraBounds = movedBounds;

	    	// While the back-to-normal label is showing, or after an automatic zoom-in, dropping
	    	// below zoom 16 returns to the route view. Otherwise a zoom above 16 gathers
	    	// establishments of the visible stops, and a zoom of 16 or less clears them, so
	    	// exactly 16 clears.
	    	if((backToNormalTV.getVisibility() == View.VISIBLE)){
	    		if ( cameraPosition.zoom < 16.0f ) {
	    			zoomOutView();				
				}
			}else if(isFromMapZoom){
				if ( cameraPosition.zoom < 16.0f ) {
					zoomOutView();
				}
			}else{

          if (cameraPosition.zoom > 16.0f) {
            fetchEstablishmentDataForZoomedInMarker(movedBounds);
          } else {
            clearEstablishmentMarkersFromMap();
          }

			}

	    }
		});
	    
		// addRule with anchor 0 removes ALIGN_PARENT_TOP. The view is then aligned to the parent
		// bottom with 30 px margins on the right and bottom. The params object is edited in place.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)locationButton.getLayoutParams();
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE );
		rlp.setMargins(0, 0, 30, 30);

	}

	/**
	 * Non-cancelable prompt. The positive button opens the system location settings, and the
	 * negative one only closes the prompt.
	 */
	private void showGPSDisabledAlertToUser(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(getString(R.string.gps_disabled))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.enable_gps), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent callGPSSettingIntent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(callGPSSettingIntent);
							}
						});
		alertDialogBuilder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	@Override
	public void onResponseLocation(String result) {
		try {
			JSONObject respObj1 = new JSONObject(result);
			if (respObj1.has("driverData")) {
				try {
					if (respObj1.getString("response").equalsIgnoreCase("1")) {

						Object object = respObj1.get("driverData");
						if (object instanceof JSONArray) {
							JSONArray respArr = respObj1.getJSONArray("driverData");

							int size = respArr.length();

							if (size > 0) {
								// A new map on each reply, so showMultipleDriverMarkersOnMap can
								// remove the markers of buses missing from this reply.
								busList = new HashMap<String, BusDetailModel>();
								busList.clear();

								for (int i = 0; i < size; i++) {
									BusDetailModel myModel = new BusDetailModel();
									JSONObject jsonChildNode = respArr.getJSONObject(i);
									// Entries are keyed by the record id; when an id repeats, the
									// last entry wins.
									String arrayID = jsonChildNode.getString("id");
									String latitude = jsonChildNode.getString("latitude");
									String longitude = jsonChildNode.getString("longitude");
									String busID = jsonChildNode.getString("busId");
									String bearing = jsonChildNode.getString("bearing");
									myModel.setArrayID(arrayID);
									myModel.setBusLatitude(latitude);
									myModel.setBusLongitude(longitude);
									myModel.setBusID(busID);
									myModel.setBusBearing(bearing);
									busList.put(arrayID, myModel);
								}

								if (busList.size() > 0) {
									showMultipleDriverMarkersOnMap(busList);
								}
							} else {


								if (mMarkersList != null) {


									// Keys are collected first and removed after the loop, because
									// removing from the map while iterating its entrySet would
									// throw ConcurrentModificationException.
									LinkedList<String> hashMapToRemove = new LinkedList<String>();

									for (Map.Entry<String, Marker> entry : mMarkersList.entrySet()) {
										try {
											Marker m = entry.getValue();
											m.remove();
											hashMapToRemove.add(entry.getKey());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									for (String key : hashMapToRemove) {
										mMarkersList.remove(key);
									}
								}
							}

			} else if (object instanceof JSONObject) {
        JSONObject jsonChildNode = respObj1.getJSONObject("driverData");
        String latitude = jsonChildNode.getString("latitude");
        String longitude = jsonChildNode.getString("longitude");
				String bearing = jsonChildNode.getString("bearing");
              }
            } else {

              if (mMarkersList != null) {

                LinkedList<String> hashMapToRemove = new LinkedList<String>();

                for (Map.Entry<String, Marker> entry : mMarkersList.entrySet()) {
                  try {
                    Marker m = entry.getValue();
                    m.remove();
                    hashMapToRemove.add(entry.getKey());
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
                for (String key : hashMapToRemove) {
                  mMarkersList.remove(key);
                }
                }

            }

        } catch (JSONException e){
            e.printStackTrace();

            }
          }
          } catch (JSONException ejson){
            ejson.printStackTrace();
          }
          }

  @Override
  public void onTimeOutErrLocation(String result) {
    Utility.toast_short(getActivity(), result);
  }

    @Override
    public void onResponse(String response, int position) {

        // Every SendXmlAsync reply of this fragment arrives here. The top-level key is tested in a
        // fixed order: routelist, passDetails, passCountDown, routeprefered, stopDetails,
        // driverData. Any other reply, such as the pickmeup result, falls to the last branch.
        // position is not read. Parse errors anywhere fall to the outer catch and are only logged.
        Utility.log_error("response", "RESPONSE FOR lANDING: " + response);
        try {

            JSONObject jsonResponse = new JSONObject(response);

            // Route list for the route-choice dialog. Only the value "1" is handled; any other
            // value leaves the screen unchanged.
            if (jsonResponse.has("routelist")) {
                Utility.log_error("response Landing", "RESPONSE FOR Landing routelist " + response);

                String responseCode = jsonResponse.getString("routelist");
                if (responseCode.equalsIgnoreCase("1")) {

                    clearEstablishmentMarkersFromMap();
                    // A new list rather than routesList, so the map keeps its routes until a
                    // dialog button copies this list in.
                    List<RouteData> routesListNew = new ArrayList<>();
                    routesListNew.clear();

                    JSONArray routesArray = jsonResponse.getJSONArray("routeData");

                    int routesCount = routesArray.length();
                    if (routesCount > 0) {

                        for (int i = 0; i < routesCount; i++) {
                            // Waypoints of all stops of this route are collected in one list
                            List<LatLng> arrLatLong = new ArrayList<LatLng>();
                             RouteData objRouteData = new RouteData();
                            JSONObject objRouteJson = routesArray.getJSONObject(i);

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

                            // getJSONArray throws when stopDetails is missing. Nothing inside the
                            // loop catches that exception, so it ends the parse of the whole reply
                            // in the outer catch.
                            JSONArray routeStopArray = objRouteJson.getJSONArray("stopDetails");

                            int routeArrayCount = routeStopArray.length();

                            if (routeArrayCount > 0) {

                                for (int k = 0; k < routeArrayCount; k++) {
                                    StopDetail objStopDetail = new StopDetail();
                                    JSONObject objStopDetailJson = routeStopArray.getJSONObject(k);

                                    // Every key read with getString here is required. A missing
                                    // one throws JSONException and abandons the rest of the reply.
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

                                    // Overwritten for each stop, so after parsing it holds the id
                                    // of the last stop of the last route.
                                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_STOP_ID_ESTB, stopID);
                                    // "0" marks an ordinary stop. checkCommonStop later changes it
                                    // to "1" or "2" for stops shared between routes.
                                    objStopDetail.setDisplayOnMapStatus("0");
                                    objStopDetail.setStop(true);

                                    // Decode the encoded waypoint polylines of this stop
                                    JSONArray waypointsArrJsonArray = objStopDetailJson.getJSONArray("waypointsArr");
                                    // waypointsArr is required as well: without it, getJSONArray
                                    // throws and the outer catch ends the whole reply.
                                    if(waypointsArrJsonArray!=null&&waypointsArrJsonArray.length()>0){
                                        for (int pl = 0; pl < waypointsArrJsonArray.length(); pl++) {
                                            String encodedWaypointsStr = waypointsArrJsonArray.getString(pl);
                                            // PolyUtil.decode turns an encoded polyline string
                                            // into its list of points.
                                            List<LatLng> decodedWaypointListLocation = PolyUtil.decode(encodedWaypointsStr);
                                            arrLatLong.addAll(decodedWaypointListLocation);
                                        }
                                    }
                                  // arrLatLong is declared per route rather than per stop, so the
                                  // points of earlier stops are still in it when a later stop
                                  // reaches this line.
                                  if(arrLatLong.size()>0){
                                       objStopDetail.setDecodedWaypointList(arrLatLong);
                                    }

                                    try {
                                        // getString never returns null, so each of these checks
                                        // stores the received text, and empty text is stored as
                                        // "".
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

                                    // A missing establishments key is caught here alone, so the
                                    // stop is still added, only without its establishments.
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

                                                // Each establishment becomes a StopDetail with
                                                // isStop false. Its route id is its own route_id or,
                                                // when that is absent, the parent route's id, and
                                                // loopBit defaults to "0".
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
                                                // Establishments are attached to the stop that owns
                                                // them; fetchEstablishmentDataForZoomedInMarker
                                                // reads them back when zooming in.
                                                objStopDetail.getArrayStopESTDetail().add(objStopDetailEst);

                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Stops are appended in server order, which the first-and-last
                                    // loop check and the last-stop checks in the dialogs rely on.
                                    try {
                                        objRouteData.getArrayStopDetail().add(objStopDetail);
                                    } catch (Exception e) {

                                    }


                                }
                            }

                            routesListNew.add(objRouteData);
                        }

                        // Only opens the dialog; nothing is drawn until one of its buttons is
                        // pressed.
                        disPlayRouteInfo(routesListNew);
                    } else {
                        // An empty routeData array gets a toast instead of the dialog.
                        Utility.toast_short(getActivity(), "No route for today, we will back soon");
                    }


                }

            } else if (jsonResponse.has("passDetails")) {
                // Pass details reply. On "1", it stores the pass and its reservations in
                // preferences, then either opens the dialog or updates the status line. Any other
                // value resets the pass state to not purchased.
                clearEstablishmentMarkersFromMap();
                Utility.log_error("response Pass Details", "RESPONSE FOR Landing PASS_DETAILS: " + response);
                try {
                    String responseStr = jsonResponse.getString("passDetails");
                    if (responseStr.equalsIgnoreCase("1")) {
                        JSONObject passDetailsObject = jsonResponse.getJSONObject("passArr");
                        // Kept in a field for onPositiveButtonClicked and in preferences for later
                        // requests.
                        pass_ID = passDetailsObject.getString("id");
                        String pass_name = passDetailsObject.getString("pass_name");
                        passDetailsObject.getString("pass_duration");
                        String uniquecode = passDetailsObject.getString("uniquecode");
                        String qrimage = passDetailsObject.getString("qrimage");
                        String pass_status = passDetailsObject.getString("pass_status");
                        String pass_active_status = passDetailsObject.getString("pass_active_status");

                        JSONArray reservationArray = passDetailsObject.getJSONArray("reservations");
                        String reservation_timer = passDetailsObject.getString("reservation_timer");

                        reservationModelArrayList.clear();
                        // Read later by the passCountDown branch when it opens the dialog.
                        hasReservation = reservationArray.length() != 0;
                        if (reservationArray.length() != 0) {
                            // Every reservation writes the same preference keys, so only the last
                            // one in the array survives. With two reservations, the second one's
                            // route, stop and date remain.
                            for (int r = 0; r < reservationArray.length(); r++) {
                                JSONObject objReserve = reservationArray.getJSONObject(r);

                                String reservation_id = objReserve.getString("id");
                                String route_id = objReserve.getString("route_id");
                                // The boarding date is reformatted from yyyy-MM-dd to dd-MMMM-yyyy
                                // before it is stored.
                                String boarding_date = Utility.changeDateFormat(objReserve.getString("boarding_date"), "yyyy-MM-dd", "dd-MMMM-yyyy");
                                String time_slot = objReserve.getString("time_slot");
                                String route_name = objReserve.getString("route_name");
                                String route_time = objReserve.getString("route_time");
                                String boarding_id = objReserve.getString("boarding_id");
                                String boarding_name = objReserve.getString("boarding_name");
                                String reservation_status = objReserve.getString("reservation_status");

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

                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_Pass_STATUS, pass_status);
                        // PREF_PASS_STATUS receives pass_active_status, the value that the
                        // countdown branch later compares with "1".
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_STATUS, pass_active_status);
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, pass_ID);
                        Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, true);

                        // The dialog was requested. An active pass (status "1") first needs the
                        // remaining seconds, so fetchPassDetails is called and the countdown reply
                        // opens the dialog with a timer. Any other status opens the dialog at
                        // once, without a timer.
                        if (isPassDialogToShow) {

                            // Saved so the countdown reply can build the dialog from preferences.
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_TYPE_NAME, pass_name);
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_UNIQUE_CODE, uniquecode);
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_QR_IMAGE, qrimage);

                            if(pass_active_status.equalsIgnoreCase("1"))
                            {
                                fetchPassDetails();
                            } else {
                                login_register_tv.setText(getString(R.string.you_have_valid_pass));

                                if(reservationArray.length()!=0) {
                                    showPassDetailsDialog(pass_name, uniquecode, qrimage, pass_active_status, passSecondsStr, true);
                                } else {
                                    showPassDetailsDialog(pass_name, uniquecode, qrimage, pass_active_status, passSecondsStr, false);
                                }
                            }
                        } else {

                            // No dialog requested. An active pass asks for its seconds, and the
                            // countdown reply starts the status-line timer; otherwise the status
                            // line shows the valid-pass text.
                            if(pass_active_status.equalsIgnoreCase("1")) {
                                fetchPassDetails();
                            } else {
                                login_register_tv.setText(getString(R.string.you_have_valid_pass));
                            }

                        }

                    } else {
                        // Failure value: the status line switches to the purchase prompt and the
                        // stored pass is cleared.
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

                    // Countdown reply carrying passSeconds. It either opens the pass dialog or,
                    // when the stored status is active, starts the status-line timer.
                    String responseStr = jsonResponse.getString("passCountDown");
                    if (responseStr.equalsIgnoreCase("1")) {
                        passSecondsStr = jsonResponse.getString("passSeconds");

                        try {
                            // An unparseable value leaves COUNT_DOWN_TIMER at its previous number,
                            // and showTimerForPass then counts down from that number.
                            COUNT_DOWN_TIMER = Long.parseLong(passSecondsStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (isPassDialogToShow) {
                            // Fields saved by the passDetails reply that triggered this request.
                            String pass_name = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_TYPE_NAME);
                            String uniquecode = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_UNIQUE_CODE);
                            String qrimage = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_QR_IMAGE);
                            String pass_active_status = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_STATUS);
                            showPassDetailsDialog(pass_name, uniquecode, qrimage, pass_active_status, passSecondsStr, hasReservation);
                        } else {
                            String pass_active_status = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_STATUS);
                            if(pass_active_status.equalsIgnoreCase("1")) {
                                // showTimerForPass counts down COUNT_DOWN_TIMER as parsed above;
                                // its string argument is only logged.
                                showTimerForPass(passSecondsStr);
                            }
                        }

                    } else {
                        // Same reset as a failed passDetails reply.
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

                // Nearby routes reply. "1" stores the user's route and pick-up stop and redraws
                // the first route. "-1" shows the message and clears a recorded pick-up. Any other
                // value only shows the message.
                clearEstablishmentMarkersFromMap();
                Utility.log_error("response Landing", "RESPONSE FOR Landing ROUTE_PREFERRED: " + response);

                String responseCode = jsonResponse.getString("routeprefered");
                if (responseCode.equalsIgnoreCase("1")) {

                    try {

                        // These reads share one try. A missing key skips the alert, the age check
                        // and the pick-up update, while route parsing below still runs in its own
                        // try.
                        String userStopId = jsonResponse.getString("userStopId");
                        String userStopName = jsonResponse.getString("userStopName");
                        String userRouteId = jsonResponse.getString("userRouteId");
                        String alert = jsonResponse.getString("alert");
                        String ageGateMessage = jsonResponse.getString("age_gate_message");

                        // The user's route becomes both the current and the selected route.
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_ID, userRouteId);
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_SELECTED_ROUTE_ID, userRouteId);

                        tickerAlertTV.setText(alert);
                        boolean isUserLogin = Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN);
                        // The age alert is shown only to logged-in users who have not yet pressed
                        // its CONFIRM button, which sets PREF_IS_AGE_ALERT_SHOWN.
                        if(isUserLogin) {
                            if (!Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_AGE_ALERT_SHOWN))
                                showAgeAlertDialog(ageGateMessage);
                        }

                        // A non-empty stop name from the server becomes the recorded pick-up. An
                        // empty one clears every pick-up preference and hides the label.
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
                        // routesList is replaced outright, so any selection made earlier in the
                        // route-choice dialog is dropped.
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

                                // Stops are parsed as in the routelist branch, with the same
                                // required keys; a missing one abandons route parsing for this
                                // reply.
                                JSONArray routeStopArray = objRouteJson.getJSONArray("stopDetails");

                                int routeArrayCount = routeStopArray.length();

                                if (routeArrayCount > 0) {

                                    for (int k = 0; k < routeArrayCount; k++) {
                                        StopDetail objStopDetail = new StopDetail();
                                        // Waypoints of this stop are collected in their own list
                                        List<LatLng> arrLatLong = new ArrayList<LatLng>();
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

                                routesList.add(objRouteData);
                            }

                            // The title uses the first route. The span covers all 26 characters of
                            // the hint string and sets them to 19 px.
                            String reslutTitleStr = getString(R.string.route_hdr_name) + routesList.get(0).getRouteName();
                            SpannableString ss1 = new SpannableString(" \n(Tap to see more routes)");
                            ss1.setSpan(new AbsoluteSizeSpan(19), 0, 26, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            CharSequence finalText = TextUtils.concat(reslutTitleStr, " ", ss1);
                            routeTitleTV.setText(finalText);

                            // Drawing is posted to this thread's Handler, so it runs in a later
                            // message. Route 0 is marked selected and drawn by setUpMapWithList,
                            // which also starts bus polling.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    routesList.get(0).setIsRouteSelected(true);
                                   setUpMapWithList(0);
                                }
                            });
                        } else {
                            // No routes: only a toast is shown, and the map keeps what it already
                            // showed.
                            Utility.toast_short(getActivity(), getString(R.string.no_route_for_today));
                        }


                        try
                        {
                            // The advertisement is shown only while
                            // PREF_IS_ADVERTISEMENT_ALERT_SHOWN is false.
                            if(!Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_ADVERTISEMENT_ALERT_SHOWN))
                            {
                                // The advertisement appears only when the reply carries addArr. If
                                // any of its four fields is missing, getString throws and the
                                // advertisement is skipped.
                                if(jsonResponse.has("addArr"))
                                {
                                    JSONObject jsonobject = jsonResponse.getJSONObject("addArr");
                                    showAdvertisement(jsonobject.getString("title"),
                                            jsonobject.getString("description"),
                                            jsonobject.getString("image"),
                                            jsonobject.getString("link"));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (responseCode.equalsIgnoreCase("-1")) {
                    // "-1": for a logged-in user with a recorded pick-up, the label is hidden and
                    // the stored pick-up id and name are cleared.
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
                    Utility.toast_long(getActivity(), jsonResponse.getString("message"));
                }


            } else if (jsonResponse.has("stopDetails")) {

                // Establishments reply for a tapped stop; only a response of "1" is handled.
                clearEstablishmentMarkersFromMap();
                String getResponse = jsonResponse.getString("response");
                if (getResponse.equalsIgnoreCase("1")) {

                    try {

                        // Rebuilt with the stop itself first, placed at destiLat and destiLong,
                        // followed by its establishments.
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
                        objStopDetail.setStopLat(objStopDetailJson.getString("destiLat"));
                        objStopDetail.setStopLong(objStopDetailJson.getString("destiLong"));
                        objStopDetail.setStop(true);

                        // Here establishments is required. Without it, getJSONArray throws, the
                        // catch below logs it and no dialog opens.
                        JSONArray estArray = objStopDetailJson.getJSONArray("establishments");
                        if (estArray != null && estArray.length() > 0) {
                            objStopDetail.setHasEstablishments("1");
                        } else {
                            objStopDetail.setHasEstablishments("0");
                        }

                        arrEstablishments.add(objStopDetail);

                        if (estArray != null && estArray.length() > 0) {
                            for (int k = 0; k < estArray.length(); k++) {

                                // Each establishment takes its own route_id and loopBit when
                                // present, and otherwise the stop's route id and "0".
                                StopDetail objStopDetailEst = new StopDetail();

                                JSONObject objStopDetailJsonEst = estArray.getJSONObject(k);

                                String stopIDEst = objStopDetailJsonEst.getString("id");
                                String stopNameEst = objStopDetailJsonEst.getString("stop_name");
                                String stopAddressEst = objStopDetailJsonEst.getString("stop_address");

                                objStopDetailEst.setStopID(stopIDEst);
                                objStopDetailEst.setStopAddress(stopAddressEst);
                                objStopDetailEst.setStopName(stopNameEst);
                                objStopDetailEst.setLoopRoute("0");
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

                        // The adapter is rebuilt before any dialog opens, because each dialog sets
                        // it on its list.
                        establishmentsAdapter = new EstablishmentsAdapter(arrEstablishments, typeFace, getActivity(), true);

                        // The mode flags set before the request choose the dialog: all-routes mode
                        // first, then side-menu mode, and otherwise the single-route dialog for
                        // the route recorded at the tap. Example: callStopDetailsFromSideMenu with
                        // isShowAllMarker true reaches markerClickAllRoutes, not the side-menu
                        // dialog.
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

                // Bus positions delivered through this listener are handled the same way as in
                // onResponseLocation.
                try {
                    String driverResponse = jsonResponse.getString("response");
                    if (driverResponse.equalsIgnoreCase("1")) {

                        Object json = jsonResponse.get("driverData");
                        if (json instanceof JSONArray) {

                            JSONArray busArray = jsonResponse.getJSONArray("driverData");
                            int busCount = busArray.length();
                            if (busCount > 0) {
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

                        if (mMarkersList != null) {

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
                // A "1" response records the pending pick-up stop. "-2" shows the message and asks
                // for nearby routes again. Any other value only shows the message.
                clearEstablishmentMarkersFromMap();
                String stringResponse = jsonResponse.getString("response");
                if (stringResponse.equalsIgnoreCase("1")) {
                    // Nothing is saved when pickStopName is empty, which is also the state a
                    // failed JSON build in setMyPickupLocation leaves behind.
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
                        // getMyLocation returns null when there is no fix; handleNewLocation then
                        // throws, and the catch absorbs it.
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

            e.printStackTrace();
        }

    }

	/**
	 * Displays a dialog with the list of all selected routes and lets user to
	 * select or unselect any route Error handling: If no route is selected,
	 * user clicks on show multiple routes button, then he will be prompted with
	 * the toast message to select at least one route
	 * 
	 * @param routesListNew
	 */
	private void disPlayRouteInfo(final List<RouteData> routesListNew) {

		// Plain dialog without a title bar around the route_list layout.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.route_list);

		final TextView emptyView = (TextView) dialog
				.findViewById(R.id.empty_view);
		emptyView.setTypeface(typeFace);
		final Button showSelectedRoutesButton = (Button) dialog
				.findViewById(R.id.show_selected_routes_btn);
		showSelectedRoutesButton.setTypeface(typeFace);
		final Button showAllRoutesButton = (Button) dialog
				.findViewById(R.id.show_multiple_routes_btn);
		showAllRoutesButton.setTypeface(typeFace);

		final RecyclerView rv = (RecyclerView) dialog
				.findViewById(R.id.cardList);
		rv.setItemAnimator(new DefaultItemAnimator());
		rv.addItemDecoration(new DividerItemDecoration(getActivity(),
				R.drawable.divider_list));
		rv.setHasFixedSize(true);

		// use a vertical linear layout manager
		final LinearLayoutManager llm = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false);
		rv.setLayoutManager(llm);

		// Both buttons need at least one route to act on.
		if (routesListNew.size() > 0) {
			showSelectedRoutesButton.setVisibility(View.VISIBLE);
			showAllRoutesButton.setVisibility(View.VISIBLE);
		} else {
			showSelectedRoutesButton.setVisibility(View.GONE);
			showAllRoutesButton.setVisibility(View.GONE);
		}

		// Check that if routes are available or not. If no routes have been
		// found then show an empty message on screen
		if (routesListNew.size() > 0) {
			rv.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			adapter = new RouteListAdapter(routesListNew, typeFace);
			rv.setAdapter(adapter);
			// Each tap flips the route's flag. The parser leaves every route unselected to start
			// with.
			adapter.SetOnItemClickListener(new RouteListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					if (routesListNew.get(position).isRouteSelected()) {
						routesListNew.get(position).setIsRouteSelected(false);
					} else {
						routesListNew.get(position).setIsRouteSelected(true);
					}
					adapter.notifyDataSetChanged();
				}
			});

			showAllRoutesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This button draws only the toggled routes and needs at least one of them. It
					// copies the dialog list into routesList, clears the map, stops polling and
					// posts displayAllRouteInfo.
					int selectedRoutes = 0;
					int routesListNewSize = routesListNew.size();
					for (int i = 0; i < routesListNewSize; i++) {
						if (routesListNew.get(i).isRouteSelected()) {
							selectedRoutes = selectedRoutes + 1;
						}
					}

					if (selectedRoutes > 0) {
						routesList.clear();
						routesList.addAll(routesListNew);
						dialog.dismiss();

						// mMap.clear removes every overlay, bus markers included. The loop then
						// empties mMarkersList, so the next bus reply adds markers again.
						mMap.clear();

						if (mMarkersList != null) {
							LinkedList<String> mLinkedList = new LinkedList<>();
							for (Map.Entry<String, Marker> entry : mMarkersList
									.entrySet()) {
								try {
									entry.getValue().remove();
									mLinkedList.add(entry.getKey());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							for (String s : mLinkedList) {
								mMarkersList.remove(s);
							}
						}
						try {
							// Polling is stopped here only if its task has run;
							// displayAllRouteInfo starts it again.
							if (busTimer != null && isDriverWSRunning) {
								isDriverWSRunning = false;
								busTimer.cancel();
								busTimer = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The redraw runs in a later message on this thread's Handler, after this
						// click handler returns.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								displayAllRouteInfo();
							}
						});
					} else {
						Utility.toast_short_center(getActivity(),
								getString(R.string.please_select_route));
					}

				}
			});

			// This button sets isRouteSelected on every route inside its posted runnable, so it
			// draws all routes whatever was toggled.
			showSelectedRoutesButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (routesListNew.size() > 0) {
						routesList.clear();
						routesList.addAll(routesListNew);
						dialog.dismiss();

						mMap.clear();
						if (mMarkersList != null) {
							LinkedList<String> mLinkedList = new LinkedList<>();
							for (Map.Entry<String, Marker> entry : mMarkersList
									.entrySet()) {
								try {
									entry.getValue().remove();
									mLinkedList.add(entry.getKey());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							for (String s : mLinkedList) {
								mMarkersList.remove(s);
							}
						}
						try {
							if (busTimer != null && isDriverWSRunning) {
								isDriverWSRunning = false;
								busTimer.cancel();
								busTimer = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						new Handler().post(new Runnable() {
							@Override
							public void run() {
								for (int i = 0, size = routesList.size(); i < size; i++) {
									routesList.get(i).setIsRouteSelected(true);
								}
								displayAllRouteInfo();
							}
						});
					}

				}
			});

		} else {
			// No routes: the list and the buttons are hidden, and tapping the empty message closes
			// the dialog.
			rv.setVisibility(View.GONE);
			showSelectedRoutesButton.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();

	}

	/**
	 * Draws a polyline through the given points over the map
	 * 
	 * @param points
	 * @param color
	 * @param isPathbetweenStops
	 */
	public void drawPath(List<LatLng> points, String color,
			boolean isPathbetweenStops) {

		// The progress dialog spans one synchronous addPolyline call, and the finally block hides
		// it on every path. Color.parseColor throws IllegalArgumentException for a malformed hex
		// code; that is caught, so the polyline is skipped. Lines are 6 px wide.
		showProgressMapDialog();

		try {

			if (isPathbetweenStops) {
				polyLineMult.add(mMap.addPolyline(new PolylineOptions()
						.addAll(points).width(6).color(Color.parseColor(color))));
			} else {
				polylines.add(mMap.addPolyline(new PolylineOptions()
						.addAll(points).width(6).color(Color.parseColor(color))));
			}
		} catch (Exception e) {
			e.printStackTrace();
			hideProgressMapDialog();
		} finally {
			hideProgressMapDialog();
		}

	}

	/**
	 * Draws the route at position in routesList. It clears the map and stops polling, fills the
	 * right-side stop menu, saves the route id, draws each stop's decoded path in the route colour
	 * and places two markers per stop. It then fits the camera to the stops, installs the marker
	 * click handler and restarts bus polling.
	 */
	private void setUpMapWithList(final int position) {
		// Records single-route mode and the route index for the zoom-in establishment search.
		ROUTE_TYPE = "0";
		POSITION_IN_ROUTE_LIST = String.valueOf(position);

		try {
			clearMap();
		} catch (Exception e) {
		}
		// Any exception here, including a failed cast of the host, is ignored so that drawing
		// continues.
		try {
			((MainActivity) getActivity()).setUpStopNamesOnRightSideMenu(
					routesList, position);
		} catch (Exception e) {
		}

		try {

			/*
			 * Set up shared preference of route ID selected
			 */
			Utility.saveStringSharedPreference(mSharedPreferences,
					getActivity(), SharedPrefConstants.PREF_ROUTE_ID,
					routesList.get(position).getRouteID());

			/*
			 * if user is logged in and has requested for a pick up then check
			 * whether current route is similar to route on which pick up is
			 * set... if route is different, then don't show pick up
			 * information... if route is similar then show pick up information
			 */
			if (Utility.getBooleanValueFromSharedPref(mSharedPreferences,
					getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)
					&& Utility.getBooleanValueFromSharedPref(
							mSharedPreferences, getActivity(),
							SharedPrefConstants.PREF_IS_PICK_REQUEST_MADE)) {
				// Shows or hides the pick-up label depending on whether this route is the pick-up
				// route.
				isSelectedRouteIsRouteToPiK(routesList.get(position)
						.getRouteID());

			}

			// fetch polygon color code file from thsi list item and put into
			// below array to color the polyline

			polyLineColorCode = routesList.get(position).getRouteColorCode();

		} catch (Exception e) {
			// Any failure above leaves the default colour.
			polyLineColorCode = "#ffc42d";
		}

		// A route with no stops skips the loop and reaches build() with nothing included, which
		// throws IllegalStateException.
		final int listSize = routesList.get(position).getArrayStopDetail().size();
		StopDetail stop;

		// IconGenerator renders each stop name into a text bubble bitmap with 2 px padding.
		IconGenerator iconF = new IconGenerator(getActivity());
		iconF.setContentPadding(2, 2, 2, 2);
		iconF.setTextAppearance(R.style.iconGenText);

		List<LatLng> wayPointsEncodeList = new ArrayList<>();
		PolylineOptions polyOptions = new PolylineOptions();

		LatLngBounds.Builder builderMap = new LatLngBounds.Builder();

		Bitmap bmp;

		boolean isLoop = false;

		for (int i = 0; i < listSize; i++) {
			stop = routesList.get(position).getArrayStopDetail().get(i);
			List<LatLng> decodedPath = stop.getDecodedWaypointList();
			// Each stop's own decoded waypoints are drawn as a separate polyline in the route
			// colour.
			if (decodedPath != null && decodedPath.size() > 0) {
				drawPath(decodedPath, polyLineColorCode, false);
			}

			String startStopPoint = "";
			if (i == 0) {
				startStopPoint = stop.getStopLat() + ","
						+ stop.getStopLong();
			}

			// Loop detection compares the coordinates of the first and last stops as strings,
			// ignoring case, so "12.5" and "12.50" count as different. On a match, the first stop
			// takes the last stop's name and is flagged "1".
			if (i == 0) {
				// A route whose first and last stops coincide is a loop route
				StopDetail mLoopStopDetail = routesList.get(position)
						.getArrayStopDetail().get(listSize - 1);
				if (stop.getStopLat().equalsIgnoreCase(
						mLoopStopDetail.getStopLat())
						&& stop.getStopLong().equalsIgnoreCase(
								mLoopStopDetail.getStopLong())) {
					stop.setStopName(mLoopStopDetail.getStopName());
					stop.setLoopRoute("1");

					isLoop = true;
				} else {
					stop.setLoopRoute("0");

					isLoop = false;
				}
			}

			/*
			 * Skip the last stop of a loop route because it is at the same
			 * location as the first one
			 */
			if (i != listSize - 1 || !isLoop || listSize == 1) {
				// Example: a 5-stop loop route gets markers for indexes 0 to 3 only, while a
				// 1-stop route still marks index 0, which is both first and last.
				bmp = iconF.makeIcon(stop.getStopName());

				// Snippet such as "true 3 false": the stop flag, the stop index and the loop flag.
				// The click handler reads the first two.
				String stopDetail = "true " + String.valueOf(i) + " "
						+ isLoop;

				// Two markers per stop. The first is an untitled dot, which the click handler
				// ignores because its title is empty. The second is a labelled bubble carrying the
				// snippet, and tapping it opens the stop.
				mMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(Double.valueOf(stop
										.getStopLat()), Double.valueOf(stop
										.getStopLong()))).title("")
						.icon(BitmapDescriptorFactory.fromBitmap(bmpStop)));

				mMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(Double.valueOf(stop
										.getStopLat()), Double.valueOf(stop
										.getStopLong())))
						.title(stop.getStopName())
						.snippet(stopDetail)
						.icon(BitmapDescriptorFactory
								.fromBitmap(padBitmap(bmp)))
						.anchor(iconF.getAnchorU(), iconF.getAnchorV()));
				wayPointsEncodeList.add(new LatLng(
						Double.valueOf(stop.getStopLat()), Double
								.valueOf(stop.getStopLong())));
			}

			// Every stop joins the camera bounds, including the last stop of a loop route.
			try {
				builderMap.include(new LatLng(Double.valueOf(stop
						.getStopLat()), Double.valueOf(stop.getStopLong())));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Kept in the field so that zoomOutView can return to this route.
		this.builderMap = builderMap;

		LatLngBounds latlonBound = this.builderMap.build();
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		// Padding is 23% of the screen width, e.g. 248 px on a 1080 px screen. The width and
		// height passed are the full screen, not the map view.
		int padding = (int) (width * 0.23);

		CameraUpdate cameraUpdate = CameraUpdateFactory
				.newLatLngBounds(latlonBound, width, height, padding);
		mMap.animateCamera(cameraUpdate);

		try {
			if (isServiceBound) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// Only labelled stop markers and establishment labels carry both a title and a
				// snippet. Returning true consumes the tap, so the map shows no info window and
				// does not move.
				if (!marker.getTitle().equalsIgnoreCase("")
						&& !marker.getSnippet().equalsIgnoreCase("")
						&& !marker.getTitle().equals("") && listSize > 0) {

					// snippet format: "<isStop> <index> <isLoop>"
					String[] stopDetail = marker.getSnippet()
							.split("\\s+");
					String isStopExist = stopDetail[0];

					String index = stopDetail[1];

					// "true" means a stop: its route and marker are remembered and its
					// establishments requested. Otherwise the marker is an establishment label
					// from handleZoomClick with snippet "false <i>", and index i opens that entry
					// of arrEstablishments; an index beyond the list is ignored.
					if (TextUtils.equals(isStopExist, "true")) {
						currentpositionInRouteList = position;
						currentRouteId = routesList.get(position)
								.getRouteID();
						currentMarker = marker;
						markerClick(
								marker,
								position,
								routesList.get(position).getRouteID(),
								routesList.get(position)
										.getArrayStopDetail()
										.get(Integer.valueOf(index))
										.getStopID());
					} else {
						try {
							navigateToStopDetailScreen(
									arrEstablishments.get(
											Integer.valueOf(index))
											.getStopID(),
									arrEstablishments.get(
											Integer.valueOf(index))
											.getStopName(), "2");
						} catch (IndexOutOfBoundsException ex) {
						}
					}
				}
				return true;
			}
		});

		// Polling restarts here because clearMap above stopped it.
		if (!isDriverWSRunning) {
			callDriverWS();
		}

	}

	/**
	 * Displays the selected routes on the map: draws the path of each route,
	 * places a marker for each of its stops and fits the camera to the stops.
	 */
	public void displayAllRouteInfo() {
		// Multi-route mode for the zoom-in establishment search.
		ROUTE_TYPE = "1";

		try {
			clearMap();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String title = "";
		int selected = 0;
		try {
			// The count of selected routes picks the title: all of them gives "All routes", two or
			// more gives "Selected routes", and exactly one gives that route's name. None leaves
			// the title unchanged. Example: 2 of 3 routes selected gives "Selected routes".
			for (int i = 0; i < routesList.size(); i++) {
				if (routesList.get(i).isRouteSelected()) {
					selected = selected + 1;
				}
			}

			int isPickPresent = 0;
			if (selected == routesList.size()) {
				final String theTitle = getString(R.string.route_hdr_name)
						+ " All routes";
				SpannableString ss1 = new SpannableString(
						" \n(Tap to see more routes)");
				ss1.setSpan(new AbsoluteSizeSpan(19), 0, 26,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);

				CharSequence finalText = TextUtils.concat(theTitle, " ", ss1);
				routeTitleTV.setText(finalText);

				for (int i = 0; i < routesList.size(); i++) {
					if (routesList.get(i).isRouteSelected()) {
						// Once a selected route matches the pick-up route, later routes are not
						// checked, so the label that match made visible is not hidden again.
						if (isPickPresent == 0) {
							if (Utility.getBooleanValueFromSharedPref(
									mSharedPreferences, getActivity(),
									SharedPrefConstants.PREF_IS_USER_LOGIN)
									&& Utility
											.getBooleanValueFromSharedPref(
													mSharedPreferences,
													getActivity(),
													SharedPrefConstants.PREF_IS_PICK_REQUEST_MADE)) {
								if (isSelectedRouteIsRouteToPiK(routesList
										.get(i).getRouteID())) {
									isPickPresent = 1;
								}
							}
						}
					}
				}

				// No single route is selected, so the selected-route preference is cleared.
				Utility.saveStringSharedPreference(mSharedPreferences,
						getActivity(),
						SharedPrefConstants.PREF_SELECTED_ROUTE_ID, "");
			} else if (selected > 1) {
				final String theTitle = getString(R.string.route_hdr_name)
						+ " Selected routes";
				SpannableString ss1 = new SpannableString(
						" \n(Tap to see more routes)");
				ss1.setSpan(new AbsoluteSizeSpan(19), 0, 26,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);

				CharSequence finalText = TextUtils.concat(theTitle, " ", ss1);
				routeTitleTV.setText(finalText);

				for (int i = 0; i < routesList.size(); i++) {
					if (routesList.get(i).isRouteSelected()) {
						if (isPickPresent == 0) {
							if (Utility.getBooleanValueFromSharedPref(
									mSharedPreferences, getActivity(),
									SharedPrefConstants.PREF_IS_USER_LOGIN)
									&& Utility
											.getBooleanValueFromSharedPref(
													mSharedPreferences,
													getActivity(),
													SharedPrefConstants.PREF_IS_PICK_REQUEST_MADE)) {
								if (isSelectedRouteIsRouteToPiK(routesList
										.get(i).getRouteID())) {
									isPickPresent = 1;
								}
							}
						}
					}
				}

				Utility.saveStringSharedPreference(mSharedPreferences,
						getActivity(),
						SharedPrefConstants.PREF_SELECTED_ROUTE_ID, "");
			} else if (selected == 1) {
				for (int i = 0; i < routesList.size(); i++) {
					if (routesList.get(i).isRouteSelected()) {
						final String short_name = getString(R.string.route_hdr_name)
								+ routesList.get(i).getRouteName();
						title = short_name;
						SpannableString ss1 = new SpannableString(
								" \n(Tap to see more routes)");
						ss1.setSpan(new AbsoluteSizeSpan(19), 0, 26,
								Spannable.SPAN_INCLUSIVE_INCLUSIVE);

						CharSequence finalText = TextUtils.concat(title, " ",
								ss1);
						routeTitleTV.setText(finalText);

						if (Utility.getBooleanValueFromSharedPref(
								mSharedPreferences, getActivity(),
								SharedPrefConstants.PREF_IS_USER_LOGIN)
								&& Utility
										.getBooleanValueFromSharedPref(
												mSharedPreferences,
												getActivity(),
												SharedPrefConstants.PREF_IS_PICK_REQUEST_MADE)) {
							if (isSelectedRouteIsRouteToPiK(routesList.get(i)
									.getRouteID())) {
								isPickPresent = 1;
							}
						}
						// Exactly one route is selected; it becomes both the current and the
						// selected route in preferences.
						Utility.saveStringSharedPreference(mSharedPreferences,
								getActivity(), SharedPrefConstants.PREF_ROUTE_ID,
								routesList.get(i).getRouteID());
						Utility.saveStringSharedPreference(mSharedPreferences,
								getActivity(),
								SharedPrefConstants.PREF_SELECTED_ROUTE_ID,
								routesList.get(i).getRouteID());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Load right menu
		try {
			((MainActivity) getActivity())
					.setUpAllStopNamesOnRightSideMenu(routesList);

			boolean isUserLoggedIn = Utility.getBooleanValueFromSharedPref(
					mSharedPreferences, getActivity(),
					SharedPrefConstants.PREF_IS_USER_LOGIN);
			if (isUserLoggedIn) {
				Utility.getBooleanValueFromSharedPref(mSharedPreferences,
						getActivity(),
						SharedPrefConstants.PREF_IS_PICK_REQUEST_MADE);
			}

		} catch (Exception e) {
		}

		// mark stops shared between routes unless exactly one route is selected
		if (selected != 1) {
			// checkCommonStop returns a new list holding the same RouteData objects and marks the
			// shared stops in place; routesList is then refilled from that list.
			List<RouteData> commonList = checkCommonStop(routesList);
			if (commonList.size() > 0) {
				routesList.clear();
				routesList.addAll(commonList);
				commonList.clear();
			}
		}

		// One icon generator serves all the stop labels.
		IconGenerator icg = new IconGenerator(getActivity());
		icg.setContentPadding(2, 2, 2, 2);
		icg.setTextAppearance(R.style.iconGenText);

		int routesListSize = routesList.size();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		List<LatLng> drawUsingDecodedList;

		boolean loopRoute = false;

		for (int i = 0; i < routesListSize; i++) {
			posInListI = i;
			// loop through routes
			if (routesList.get(i).isRouteSelected()) {

				try {
					// Route colour with a default fallback; drawPath below reads the route's
					// colour directly.
					polyLineColorCode = routesList.get(i).getRouteColorCode();
				} catch (Exception e) {
					polyLineColorCode = "#ffc42d";
				}

				List<LatLng> listLatlngs = new ArrayList<LatLng>();

				int polyLineSize = routesList.get(i).getArrayStopDetail().size();
				waypoints = "";

				loopRoute = false;
				for (int j = 0; j < polyLineSize; j++) {
					posInListJ = j;
					// loop through stops
					StopDetail detail = routesList.get(i).getArrayStopDetail()
							.get(j);

					// place waypoints
					drawUsingDecodedList = new ArrayList<LatLng>();
					drawUsingDecodedList = detail.getDecodedWaypointList();

					// Each stop's decoded path is added to polyLineMult.
					if (drawUsingDecodedList != null) {
						if (drawUsingDecodedList.size() > 0) {
							drawPath(drawUsingDecodedList, routesList.get(i)
									.getRouteColorCode(), true);
						}
					}

					// LOOP ROUTE
					if (j == 0) {
						// The same string-based loop detection as in setUpMapWithList, done for
						// each route.
						StopDetail d1 = routesList.get(i).getArrayStopDetail()
								.get((polyLineSize - 1));
						if (detail.getStopLat().equalsIgnoreCase(
								d1.getStopLat())
								&& detail.getStopLong().equalsIgnoreCase(
										d1.getStopLong())) {
							// Loop route
							detail.setStopName(d1.getStopName());
							detail.setLoopRoute("1");
							loopRoute = true;
						} else {
							detail.setLoopRoute("0");
							loopRoute = false;
						}
					}

					// for END LOOP POINT. Do not Add Marker
					if (j != (polyLineSize - 1) || loopRoute != true
							|| polyLineSize == 1) {

						final Bitmap iconBitmap = icg.makeIcon(detail.getStopName());

						// Snippet "true <route> <stop> <loop>", e.g. "true 1 4 false".
						// callAllMarkerWebService and markerClickAllRoutes read the route and stop
						// indexes from it.
						final String isLoopRoute = String.valueOf("true "
								+ i + " " + j + " " + loopRoute);

						// Status "1", the first occurrence of a shared stop, gets the
						// bmpCommonStop icon, and "0" gets bmpStop. Status "2", a later occurrence
						// of a shared stop, gets no marker, so each shared location shows only one
						// marker.
						if (detail.getDisplayOnMapStatus().equalsIgnoreCase("1")) {
							mMap.addMarker(new MarkerOptions()
									.position(
											new LatLng(Double.valueOf(detail
													.getStopLat()), Double
													.valueOf(detail.getStopLong())))
									.title("")
									.icon(BitmapDescriptorFactory
											.fromBitmap(bmpCommonStop)));

							mMap.addMarker(new MarkerOptions()
									.position(
											new LatLng(Double.valueOf(detail
													.getStopLat()), Double
													.valueOf(detail.getStopLong())))
									.title(detail.getStopName())
									.snippet(isLoopRoute)
									.icon(BitmapDescriptorFactory
											.fromBitmap(padBitmap(iconBitmap)))
									.anchor(icg.getAnchorU(), icg.getAnchorV()));

						} else if (detail.getDisplayOnMapStatus()
								.equalsIgnoreCase("0")) {
							mMap.addMarker(new MarkerOptions()
									.position(
											new LatLng(Double.valueOf(detail
													.getStopLat()), Double
													.valueOf(detail.getStopLong())))
									.title("")
									.icon(BitmapDescriptorFactory
											.fromBitmap(bmpStop)));

							mMap.addMarker(new MarkerOptions()
									.position(
											new LatLng(Double.valueOf(detail
													.getStopLat()), Double
													.valueOf(detail.getStopLong())))
									.title(detail.getStopName())
									.snippet(isLoopRoute)
									.icon(BitmapDescriptorFactory
											.fromBitmap(padBitmap(iconBitmap)))
									.anchor(icg.getAnchorU(), icg.getAnchorV()));
						}

						listLatlngs.add(new LatLng(Double.valueOf(detail
								.getStopLat()), Double.valueOf(detail
								.getStopLong())));
					}

					// The bounds include every stop of the selected routes, status "2" stops
					// included.
					try {
						builder.include(new LatLng(Double.valueOf(detail
								.getStopLat()), Double.valueOf(detail
								.getStopLong())));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}


			// This listener is installed on every pass of the route loop, selected route or not.
			// Each replaces the one before, and all behave the same.
			final int listSizeRoute = routesListSize;
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					if (!marker.getTitle().equals("")) {
						if (listSizeRoute > 0) {
							if (!marker.getTitle().equalsIgnoreCase("")
									&& !marker.getSnippet().equalsIgnoreCase("")) {
								String[] info = marker.getSnippet()
										.split("\\s+");
								// "true" means a route stop, handled by callAllMarkerWebService.
								// Anything else is an establishment label, whose second field
								// indexes arrEstablishments.
								if (TextUtils.equals(info[0], "true")) {
									currentMarker = marker;
									callAllMarkerWebService(marker);
								} else {
									String id = info[1];
									
									navigateToStopDetailScreen(
											arrEstablishments
													.get(Integer.valueOf(id))
													.getStopID(),
											arrEstablishments.get(
													Integer.valueOf(id))
													.getStopName(),"2");
								}
							}
						}
					}
					return true;
				}
			});
		}

		// One driver timer polls all selected routes.
		if (!isDriverWSRunning) {
			callDriverWS();
		}

		// Center STOPS in Map
		builderMap = builder;
		LatLngBounds bounds = builderMap.build();
		final int desiredPixelPadding = (int) (0.23 * getResources()
				.getDisplayMetrics().widthPixels);

		// Create the camera update object and call this
		final int widthMap = getResources().getDisplayMetrics().widthPixels;
		final int heightMap = getResources().getDisplayMetrics().heightPixels;
		final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
				widthMap, heightMap, desiredPixelPadding);

		mMap.animateCamera(cu);
		mMapView.invalidate();

	}

	/**
	 * Get user selected routes and compare whether stops in that routes have
	 * common lat lng (means the same stop). If same stop, then the stop ui
	 * would be changed. Stop click would also be operated individually.
	 * 
	 * @param routesList
	 *            : Routes selected by the user in drawer.
	 * @return A copy of the given list, with its common stops marked.
	 */
	public List<RouteData> checkCommonStop(List<RouteData> routesList) {
		// The list is new, but its RouteData and StopDetail objects are the caller's, so the
		// markings below change them in place.
		List<RouteData> updatedList = new ArrayList<RouteData>();
		updatedList.addAll(routesList);

		int routeSizeMaster = updatedList.size();

		// Each stop of route i is compared with every stop of every later route. Example with two
		// routes: if route 0's third stop and route 1's first stop have equal coordinate strings,
		// the first becomes status "1" with entries for both routes, and the second becomes "2".
		for (int i = 0; i < routeSizeMaster - 1; i++) {
			// MASTER LOOP
			RouteData listOFStopsFromThisRoute = updatedList.get(i);
			List<StopDetail> paritcular_list_stops_master = listOFStopsFromThisRoute
					.getArrayStopDetail();
			if (paritcular_list_stops_master.size() > 0) {
				for (int k = 0; k < paritcular_list_stops_master.size(); k++) {
					final StopDetail stopDetailFromMaster = paritcular_list_stops_master
							.get(k);

					// SLAVE LOOP
					for (int m = i + 1; m < updatedList.size(); m++) {
						RouteData mslistOFStopsFromThisRoute = updatedList
								.get(m);
						List<StopDetail> paritcular_list_stops_slave = mslistOFStopsFromThisRoute
								.getArrayStopDetail();

						if (paritcular_list_stops_slave.size() > 0) {
							for (int n = 0; n < paritcular_list_stops_slave
									.size(); n++) {
								StopDetail stopDetailFromSlave = paritcular_list_stops_slave
										.get(n);

								// MATCH LATLNG
								if (stopDetailFromMaster.getStopLat()
										.equalsIgnoreCase(
												stopDetailFromSlave
														.getStopLat())
										&& stopDetailFromMaster.getStopLong()
												.equalsIgnoreCase(
														stopDetailFromSlave
																.getStopLong())) {
									stopDetailFromMaster
											.setDisplayOnMapStatus("1");
									stopDetailFromSlave
											.setDisplayOnMapStatus("2");

									// The first match seeds the list with both the master and the
									// slave entry; later matches only append the slave.
									// showRouteListForCommonStops reads the three keys.
									if (stopDetailFromMaster
											.getCommonStopDetails() == null) {
										ArrayList<HashMap> arrCommonStops = new ArrayList<>();
										HashMap hm1stMaster = new HashMap();
										hm1stMaster.put("STOP_COMMON_ID",
												stopDetailFromMaster
														.getStopID());
										hm1stMaster.put("STOP_ROUTE_ID",
												listOFStopsFromThisRoute
														.getRouteID());
										hm1stMaster.put("STOP_ROUTE_NAME",
												listOFStopsFromThisRoute
														.getRouteName());

										HashMap hm1stSlave = new HashMap();
										hm1stSlave.put("STOP_COMMON_ID",
												stopDetailFromSlave.getStopID());
										hm1stSlave.put("STOP_ROUTE_ID",
												mslistOFStopsFromThisRoute
														.getRouteID());
										hm1stSlave.put("STOP_ROUTE_NAME",
												mslistOFStopsFromThisRoute
														.getRouteName());

										arrCommonStops.add(hm1stMaster);
										arrCommonStops.add(hm1stSlave);
										stopDetailFromMaster
												.setCommonStopDetails(arrCommonStops);
									} else {
										HashMap hm1stSlaveComingFromExistingMaster = new HashMap();
										hm1stSlaveComingFromExistingMaster
												.put("STOP_COMMON_ID",
														stopDetailFromSlave
																.getStopID());
										hm1stSlaveComingFromExistingMaster
												.put("STOP_ROUTE_ID",
														mslistOFStopsFromThisRoute
																.getRouteID());
										hm1stSlaveComingFromExistingMaster
												.put("STOP_ROUTE_NAME",
														mslistOFStopsFromThisRoute
																.getRouteName());
										stopDetailFromMaster
												.getCommonStopDetails()
												.add(hm1stSlaveComingFromExistingMaster);
									}
								}
							}
						}
					}
					// END SLAVE LOOP
				}
			}
			// END MASTER LOOP

			int stopSizeFromRouteList = updatedList.get(i)
					.getArrayStopDetail().size();
			int j = 0;
			while (j < stopSizeFromRouteList) {
				StopDetail stopDetail = updatedList.get(i)
						.getArrayStopDetail().get(j);
				j++;
				for (int k = j; k < routeSizeMaster; k++) {
				}
			}
		}

		return updatedList;
	}

	/**
	 * Get user selected routes and compare whether stops in that routes have
	 * common lat lng (means the same stop). If same stop, then the stop ui
	 * would be changed. Stop click would also be operated individually.
	 * 
	 * @param routesList
	 *            : Routes selected by the user in drawer.
	 * @return True once List<RouteData> containing list of routes is extracted
	 *         with common stop lat lng.
	 */
	public boolean extractCommonStop(List<RouteData> routesList) {
		// Compares stops as LatLng values, so "1.5" and "1.50" match here, unlike in
		// checkCommonStop. The second loop stops before the last route: with 3 routes, only routes
		// 0 and 1 are compared. It always returns true.
		int routeListSize = routesList.size();
		StopDetail currentStop, nextStop;
		LatLng latlngCurrent, latlngNext;
		Utility.log_error("extractCommonStop", "extractCommonStop routeListSize - "
				+ routeListSize);
		// loop routes like 0 - 5
		for (int p = 0; p < routeListSize; p++) {
			Utility.log_error("extractCommonStop",
					"extractCommonStop loop 1 for current route");
			// loop routes' stops like total routes are 5, initial case 1st and
			// 2nd
			// routes' stops compare
			for (int q = p + 1; q < routeListSize - 1; q++) {
				Utility.log_error("extractCommonStop",
						"extractCommonStop loop 2 for next route");
				// get current and next route and compare
				int currentRouteStopSize = routesList.get(p)
						.getArrayStopDetail().size();
				int nextRouteStopSize = routesList.get(q).getArrayStopDetail()
						.size();
				for (int r = 0; r < currentRouteStopSize; r++) {
					Utility.log_error("extractCommonStop",
							"extractCommonStop loop 3 for current route list stops");
					for (int s = 0; s < nextRouteStopSize; s++) {
						Utility.log_error("extractCommonStop",
								"extractCommonStop loop 4 for next route list stops");
						currentStop = routesList.get(p)
								.getArrayStopDetail().get(r);
						nextStop = routesList.get(q)
								.getArrayStopDetail().get(s);
						latlngCurrent = new LatLng(
								Double.valueOf(currentStop.getStopLat()),
								Double.valueOf(currentStop.getStopLong()));
						latlngNext = new LatLng(
								Double.valueOf(nextStop.getStopLat()),
								Double.valueOf(nextStop.getStopLong()));
						if (latlngCurrent.equals(latlngNext)) {
							Utility.log_error("extractCommonStop",
									"extractCommonStop compare latlng COMmON STOP");
							HashMap<String, String> hmCurrent = new HashMap<String, String>();

							hmCurrent.clear();
							currentStop.setDisplayOnMapStatus("1");
							hmCurrent.put("STOP_COMMON_ID",
									currentStop.getStopID());
							hmCurrent.put("STOP_ROUTE_ID", routesList
									.get(p).getRouteID());
							hmCurrent.put("STOP_ROUTE_NAME", routesList
									.get(p).getRouteName());

							HashMap<String, String> hmNext = new HashMap<String, String>();
							hmNext.clear();
							nextStop.setDisplayOnMapStatus("2");
							hmNext.put("STOP_COMMON_ID",
									nextStop.getStopID());
							hmNext.put("STOP_ROUTE_ID", routesList
									.get(q).getRouteID());
							hmNext.put("STOP_ROUTE_NAME", routesList
									.get(q).getRouteName());

							// The first match on a stop stores both entries; later matches on the
							// same stop add only the other route's entry.
							if (currentStop.getCommonStopDetails() == null) {
								ArrayList<HashMap> arrCommonStopDetails = new ArrayList<HashMap>();
								arrCommonStopDetails.add(hmCurrent);
								arrCommonStopDetails.add(hmNext);
								currentStop
										.setCommonStopDetails(arrCommonStopDetails);
							} else {
								currentStop.getCommonStopDetails().add(
										hmNext);
							}
						} else {
							Utility.log_error("extractCommonStop",
									"extractCommonStop compare latlng NOT COMmON STOP");
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * For a marker click in which the marker means of particular 'stop' in
	 * XML, this method retrieves establishments for that 'stop'.
	 * 
	 * 
	 * @param stopIDFromSnipped
	 *            : ID of the 'stop' to be passed.
	 */
	public void markerClick(Marker marker, int stopNomSeq,
			String stopRoundTrip, String stopIDFromSnipped) {
		// fetch the establishments of the tapped stop
		isAllMarkersCalled = false;

		// Single-stop mode. With isAllMarkersCalled and isFromSideMenu false, the stopDetails
		// reply opens funcShowMarker. Only stopIDFromSnipped is sent.
		isSingleStopMarkerCalled = true;
		isFromSideMenu = false;
		isFromMapZoom = false;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("stopId", stopIDFromSnipped);
			new SendXmlAsync(URL.BASE_URL + "riderServicescontroller/getEstablishments",
					jsonObject.toString(), this, getActivity(), true, 0)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Showing stop details from side menu.
     */
    private void showStopDetailsForSideMenu() {
        isAllMarkersCalled = false;
        isSingleStopMarkerCalled = false;
        isFromSideMenu = false;
        isFromMapZoom = false;
        dialogMarkerWindow = new Dialog(getActivity());
        dialogMarkerWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMarkerWindow.setContentView(R.layout.windowlayout);
        dialogMarkerWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        String stpName = arrEstablishments.get(0).getStopName();

        dialogMarkerWindow.setTitle(stpName);
        recListEstb = (RecyclerView) dialogMarkerWindow.findViewById(R.id.establishmentsList);
        recListEstb.setItemAnimator(new DefaultItemAnimator());
        recListEstb.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list_white));
        recListEstb.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);

        recListEstb.setLayoutManager(llm);
        // Heights are raw pixels: 520 px when establishments follow the stop, and 185 px for the
        // stop alone.
        if (arrEstablishments.size() > 1) {

            recListEstb.setVerticalScrollBarEnabled(true);

            final ViewGroup.LayoutParams params = recListEstb.getLayoutParams();
            params.height = 520;
            recListEstb.setLayoutParams(params);
        } else {
            recListEstb.setVerticalScrollBarEnabled(false);
            final ViewGroup.LayoutParams params = recListEstb.getLayoutParams();
            params.height = 185;
            recListEstb.setLayoutParams(params);
        }
        recListEstb.setAdapter(establishmentsAdapter);
        int size = arrEstablishments.size();

        TextView stopName = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_name_tv);
        stopName.setTypeface(typeFace);
        TextView stopArrival = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_arrival_tv);
        stopArrival.setTypeface(typeFace);
        TextView stopDeparture = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_departure_tv);
        stopDeparture.setTypeface(typeFace);
        final Button pickMeBtn = (Button) dialogMarkerWindow.findViewById(R.id.iw_pick_me_btn);
        pickMeBtn.setTypeface(typeFace);
        if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
            pickMeBtn.setText(getString(R.string.request_stop));
        } else {
            pickMeBtn.setText(getString(R.string.request_stop_str));
        }


        Button zoomBtn = (Button) dialogMarkerWindow.findViewById(R.id.estZoomBtn);
        zoomBtn.setTypeface(typeFace);

        try {
            View divider = (View) dialogMarkerWindow
                    .findViewById(R.id.sd_divider_part_view);
            View divider_zoom = (View) dialogMarkerWindow
                    .findViewById(R.id.sd_divider_part_zoom_view);
            // zoom button only makes sense when several establishments share the stop
            if (arrEstablishments.size() > 1) {
                divider.setVisibility(View.GONE);
                zoomBtn.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
                zoomBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMarkerWindow.dismiss();
                handleZoomClick(arrEstablishments, true);
            }
        });

        // Row 0 is the stop itself and opens its detail with route_bit "1"; the other rows are
        // establishments and use "2". The route_id key carries the stop id.
        establishmentsAdapter.SetOnItemClickListener(new EstablishmentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dialogMarkerWindow.dismiss();
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                Bundle args = new Bundle();
                args.putString("route_id", arrEstablishments.get(position).getStopID());
                args.putString("route_name", arrEstablishments.get(position).getStopName());
                if (position == 0) {
                    args.putString("route_bit", "1");
                } else {
                    args.putString("route_bit", "2");
                }

                HomeActivity.drawerFragmentRight.closeDrawerIfOpen();
                Fragment frag = new StopDetailFragment();
                FragmentManager fm = getFragmentManager();
                frag.setArguments(args);
                fm.beginTransaction().
                        replace(R.id.container_body,
                                frag).addToBackStack("landing").
                        commit();
            }
        });


        // Logged in with a pass: stop 0's name, id and route id become the pending pick-up, and
        // the pickmeup request is sent. Logged in without a pass: the purchase screen opens.
        // Logged out: the login screen opens.
        pickMeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMarkerWindow.dismiss();

                if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
                    if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
                        pickStopName = arrEstablishments.get(0).getStopName();
                        pickStopID = arrEstablishments.get(0).getStopID();


                        pickStopRouteID = arrEstablishments.get(0).getRouteID();
                        setMyPickupLocation(pickStopID, pickStopRouteID);
                    } else {
                        Bundle args = new Bundle();
                        Fragment frag = new PurchaseBdngPassFragment();
                        FragmentManager fm = getFragmentManager();
                        args.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                        frag.setArguments(args);
                        fm.beginTransaction().
                                replace(R.id.container_body,
                                        frag).addToBackStack("landing").
                                commit();
                    }
                } else {
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    Bundle args = new Bundle();
                    args.putString(APP_CONSTANTS.FROM_HOME_SCREEN, APP_CONSTANTS.FROM_HOME_SCREEN);
                    Fragment frag = new LoginFragment();
                    FragmentManager fm = getFragmentManager();
                    frag.setArguments(args);
                    fm.beginTransaction().
                            replace(R.id.container_body,
                                    frag).addToBackStack("landing").
                            commit();
                    getActivity().setTitle(getString(R.string.activity_login_title));
                }
            }
        });
        stopName.setText(arrEstablishments.get(0).getStopAddress());

        // For "1", only the arrival is shown, widened to weight 2, and the pick-up button is
        // hidden. Otherwise arrival and departure share the row, or departure takes it alone when
        // the arrival is empty, and the pick-up button is shown.
        if (stopPositionInSideMenu.equalsIgnoreCase("1")) {
            try {
                String arrivalTime = "<font color='#b5b1b1'>" + arrEstablishments.get(0).getArrivaTime() + "</font>";
                stopArrival.setText(Html.fromHtml("Arrival" + " - " + arrivalTime));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
                stopArrival.setLayoutParams(params);

                pickMeBtn.setVisibility(View.GONE);
            } catch (IndexOutOfBoundsException e) {
            }
        } else {
            try {
                String arrivalTime = arrEstablishments.get(0).getArrivaTime();

                if(TextUtils.isEmpty(arrivalTime)) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
                    stopDeparture.setLayoutParams(params);
                }
                else {

                    String arrivalTime1 = "<font color='#b5b1b1'>" + arrivalTime + "</font>";
                    stopArrival.setText(Html.fromHtml(getString(R.string.time_of_arrival) + arrivalTime1));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    stopArrival.setLayoutParams(params);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    stopDeparture.setLayoutParams(params1);

                }
                String departureTime = "<font color='#b5b1b1'>" + arrEstablishments.get(0).getDepartureTime() + "</font>";
                stopDeparture.setText(Html.fromHtml(getString(R.string.departure_at) + departureTime));
                pickMeBtn.setVisibility(View.VISIBLE);
            } catch (IndexOutOfBoundsException e) {
            }
        }

        dialogMarkerWindow.show();


    }

    /**
     * Shows the stop details dialog for a tapped map marker.
     */
    private void funcShowMarker(final String mRouteId, final int i, final Marker marker, final List<StopDetail> arrEstablishments) {

        isAllMarkersCalled = false;
        isSingleStopMarkerCalled = false;
        isFromSideMenu = false;
        isFromMapZoom = false;
        dialogMarkerWindow = new Dialog(getActivity());
        dialogMarkerWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMarkerWindow.setContentView(R.layout.windowlayout);
        dialogMarkerWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        String stpName = marker.getTitle();
        dialogMarkerWindow.setTitle(stpName);
        String tag = marker.getSnippet();
        // snippet holds whitespace-separated fields; the second one is the stop index on the route
        String[] result = tag.split("\\s+");
        // result[1] is the stop index and result[2] the loop flag of the single-route snippet
        // "true <index> <loop>".
        String pmIndex = result[1];
        String isLastStop = result[2];
        int isLast = Integer.valueOf(pmIndex);
        recListEstb = (RecyclerView) dialogMarkerWindow.findViewById(R.id.establishmentsList);
        recListEstb.setItemAnimator(new DefaultItemAnimator());
        recListEstb.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list_white));
        recListEstb.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);

        recListEstb.setLayoutManager(llm);
        if (arrEstablishments.size() > 1) {

            recListEstb.setVerticalScrollBarEnabled(true);

            final ViewGroup.LayoutParams params = recListEstb.getLayoutParams();
            params.height = 520;
            recListEstb.setLayoutParams(params);
        } else {
            recListEstb.setVerticalScrollBarEnabled(false);
            final ViewGroup.LayoutParams params = recListEstb.getLayoutParams();
            params.height = 185;
            recListEstb.setLayoutParams(params);
        }
        recListEstb.setAdapter(establishmentsAdapter);
        // i is the route's position in routesList, so size counts that route's stops.
        int size = routesList.get(i).getArrayStopDetail().size();

        TextView stopName = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_name_tv);
        stopName.setTypeface(typeFace);
        TextView stopArrival = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_arrival_tv);
        stopArrival.setTypeface(typeFace);
        TextView stopDeparture = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_departure_tv);
        stopDeparture.setTypeface(typeFace);
        final Button pickMeBtn = (Button) dialogMarkerWindow.findViewById(R.id.iw_pick_me_btn);
        pickMeBtn.setTypeface(typeFace);

        if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
            pickMeBtn.setText(getString(R.string.request_stop));
        } else {
            pickMeBtn.setText(getString(R.string.request_stop_str));
        }
        Button zoomBtn = (Button) dialogMarkerWindow.findViewById(R.id.estZoomBtn);
        zoomBtn.setTypeface(typeFace);
        try {
            View divider = (View) dialogMarkerWindow
                    .findViewById(R.id.sd_divider_part_view);
            View divider_zoom = (View) dialogMarkerWindow
                    .findViewById(R.id.sd_divider_part_zoom_view);
            if (arrEstablishments.size() > 1) {
                divider.setVisibility(View.GONE);
                zoomBtn.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
                zoomBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMarkerWindow.dismiss();
                handleZoomClick(arrEstablishments, true);
            }
        });
        establishmentsAdapter.SetOnItemClickListener(new EstablishmentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dialogMarkerWindow.dismiss();
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                Bundle args = new Bundle();
                args.putString("route_id", arrEstablishments.get(position).getStopID());
                args.putString("route_name", arrEstablishments.get(position).getStopName());
                if (position == 0) {
                    args.putString("route_bit", "1");
                } else {
                    args.putString("route_bit", "2");
                }
                HomeActivity.rightMenuBtn.setVisibility(View.GONE);
                HomeActivity.drawerFragmentRight.closeDrawerIfOpen();
                Fragment frag = new StopDetailFragment();
                FragmentManager fm = getFragmentManager();
                frag.setArguments(args);
                fm.beginTransaction().
                        replace(R.id.container_body,
                                frag).addToBackStack("landing").
                        commit();
            }
        });
        pickMeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMarkerWindow.dismiss();

                if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
                    if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
                        pickStopName = arrEstablishments.get(0).getStopName();
                        pickStopID = arrEstablishments.get(0).getStopID();

                        // Unlike the other two dialogs, this one takes the route id from the route
                        // recorded at the tap.
                        pickStopRouteID = mRouteId;

                        setMyPickupLocation(pickStopID, pickStopRouteID);
                    } else {
                        Bundle args = new Bundle();
                        Fragment frag = new PurchaseBdngPassFragment();
                        FragmentManager fm = getFragmentManager();
                        args.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                        frag.setArguments(args);
                        fm.beginTransaction().
                                replace(R.id.container_body,
                                        frag).addToBackStack("landing").
                                commit();
                    }
                } else {
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    Bundle args = new Bundle();
                    args.putString(APP_CONSTANTS.FROM_HOME_SCREEN, APP_CONSTANTS.FROM_HOME_SCREEN);
                    Fragment frag = new LoginFragment();
                    FragmentManager fm = getFragmentManager();
                    frag.setArguments(args);
                    fm.beginTransaction().
                            replace(R.id.container_body,
                                    frag).addToBackStack("landing").
                            commit();
                    ((HomeActivity) getActivity()).setTitle(getString(R.string.activity_login_title));
                }
            }
        });
        stopName.setText(arrEstablishments.get(0).getStopAddress());
        // The last stop of the route, e.g. index 5 of 6 stops, shows the arrival only and no
        // pick-up button.
        if (isLast == (size - 1)) {
            Utility.log_error("", "funcShowMarker last marker");
            try {
                String arrivalTime = "<font color='#b5b1b1'>" + arrEstablishments.get(0).getArrivaTime() + "</font>";
                stopArrival.setText(Html.fromHtml("Arrival" + " - " + arrivalTime));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
                stopArrival.setLayoutParams(params);

                pickMeBtn.setVisibility(View.GONE);
            } catch (IndexOutOfBoundsException e) {
            }
        } else {
            try {
                String arrivalTime = arrEstablishments.get(0).getArrivaTime();
                if(TextUtils.isEmpty(arrivalTime)) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
                    stopDeparture.setLayoutParams(params);
                }
                else {
                    String departureTime = "<font color='#b5b1b1'>" + arrEstablishments.get(0).getDepartureTime() + "</font>";

                    String arrivalTime1 = "<font color='#b5b1b1'>" + arrivalTime + "</font>";

                    // loopBit "1" swaps the labels. The arrival slot says the route starts at the
                    // departure time, and the departure slot below says it ends at the arrival
                    // time.
                    if(arrEstablishments.get(0).getLoopBit().equalsIgnoreCase("1")){
                        Utility.log_error("","funcShowMarker this is loop route first-last stop set arrival label");
                        stopArrival.setText(Html.fromHtml(getString(R.string.route_starts_at) + departureTime));
                    }
                    else{
                        Utility.log_error("","funcShowMarker this is not loop route set default arrival label");
                        stopArrival.setText(Html.fromHtml(getString(R.string.time_of_arrival) + arrivalTime1));
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    stopArrival.setLayoutParams(params);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    stopDeparture.setLayoutParams(params1);
                }


                String departureTime = "<font color='#b5b1b1'>" + arrEstablishments.get(0).getDepartureTime() + "</font>";

                String arrivalTime1 = "<font color='#b5b1b1'>" + arrivalTime + "</font>";

                if(arrEstablishments.get(0).getLoopBit().equalsIgnoreCase("1")){
                    stopDeparture.setText(Html.fromHtml(getString(R.string.route_ends_at) + arrivalTime1));
                }
                else{
                    stopDeparture.setText(Html.fromHtml(getString(R.string.departure_at) + departureTime));
                }

                pickMeBtn.setVisibility(View.VISIBLE);
            } catch (IndexOutOfBoundsException e) {
            }
        }


        dialogMarkerWindow.show();
    }




    /**
     * Requests the seconds left on the stored pass. The reply lands in onResponse's passCountDown
     * branch.
     */
    public void fetchPassDetails() {
        String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
        String passId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);
        Utility.log_error("HOME", "USER ID FROM PREF: " + userId + " PASS ID : " + passId);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("userPassId", passId);
            SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/passCountDown", jsonObject.toString(), this, getActivity(), true, 0);
            sendXmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Stores whether replies should open the pass dialog, then asks passDetails about the stored
	 * user and pass ids.
	 */
	private void fetchPassDetailsAndDisplayDetails(boolean isPassDialogToShow) {
		this.isPassDialogToShow = isPassDialogToShow;
		String userID = Utility.getValueFromSharedPref(mSharedPreferences,
				getActivity(), SharedPrefConstants.PREF_USER_ID);
		String passID = Utility.getValueFromSharedPref(mSharedPreferences,
				getActivity(), SharedPrefConstants.PREF_PASS_ID);
		Utility.log_error("HOME", "USER ID FROM PREF: " + userID + " PASS ID : " + passID);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", userID);
			jsonObj.put("userPassId", passID);
			Utility.log_error("Json Pass Details", jsonObj.toString());
			new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/passDetails", jsonObj.toString(),
					FragmentLanding.this,getActivity(),
					true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Dialog of the routes sharing a tapped stop. Picking a row requests that route's stop
	 * establishments in all-routes mode, so the reply opens markerClickAllRoutes for the marker
	 * tapped before.
	 */
	public void showRouteListForCommonStops(ArrayList<HashMap> finalList) {
		final Dialog dialogCommonRoute = new Dialog(getActivity());
		dialogCommonRoute.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogCommonRoute.setContentView(R.layout.route_list_for_common_stops);
		
		TextView tv_commonRouteList = (TextView) dialogCommonRoute.findViewById(R.id.common_route_empty_view);
		tv_commonRouteList.setTypeface(typeFace);
		tv_commonRouteList.setVisibility(View.GONE);
		
		final RecyclerView recyclerView_routeList = (RecyclerView) dialogCommonRoute.findViewById(R.id.common_routeList);
		recyclerView_routeList.setItemAnimator(new DefaultItemAnimator());
		recyclerView_routeList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list));
		recyclerView_routeList.setHasFixedSize(true);
		recyclerView_routeList.setLayoutManager(new LinearLayoutManager(
				getActivity(), LinearLayout.VERTICAL, false));
		recyclerView_routeList.setVisibility(View.VISIBLE);
		
		int size = finalList.size();

		// With no entries, the dialog opens with an empty list and no adapter.
		if (size > 0) {
			commonRouteList = new ArrayList<CommonRouteModel>();
			commonRouteList.clear();
			CommonRouteModel commonRouteModel;
			String routeIdFromList = "";
			String routeNameFromList = "";
			String stopIdFromList = "";
			for (int i = 0; i < size; i++) {
				commonRouteModel = new CommonRouteModel();
				routeIdFromList = finalList.get(i).get("STOP_ROUTE_ID").toString();
				routeNameFromList = finalList.get(i).get("STOP_ROUTE_NAME").toString();
				stopIdFromList = finalList.get(i).get("STOP_COMMON_ID").toString();
				commonRouteModel.setRouteID(routeIdFromList);
				commonRouteModel.setRouteName(routeNameFromList);
				commonRouteModel.setStopID(stopIdFromList);
				commonRouteList.add(commonRouteModel);
			}
			
			// Keep only the first entry for each route ID
	        for (int c0 = 0; c0 < commonRouteList.size(); c0++) {
	            CommonRouteModel bike1 = commonRouteList.get(c0);

	            for (int c1 = c0+1; c1 < commonRouteList.size(); c1++) {
	            	CommonRouteModel bike2 = commonRouteList.get(c1);
	                if (bike1.getRouteID().equalsIgnoreCase(bike2.getRouteID())) {
	                	// c1-- re-checks the element that moved into slot c1. Example: route ids
	                	// A, B, A, A become A, B.
	                	commonRouteList.remove(c1);
	                	c1--;
	                }
	            }
	        }
			
			commonRouteListAdapter = new CommonRouteListAdapter(commonRouteList,typeFace);
			recyclerView_routeList.setAdapter(commonRouteListAdapter);
			commonRouteListAdapter.SetOnItemClickListener(new CommonRouteListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					dialogCommonRoute.dismiss();
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("stopId", commonRouteList.get(position).getStopID());
						// All-routes mode makes the stopDetails reply open markerClickAllRoutes
						// with currentMarker.
						isAllMarkersCalled = true;
						isSingleStopMarkerCalled = false;
						isFromSideMenu = false;

						isFromMapZoom = false;

						new SendXmlAsync(URL.BASE_URL + "riderServicescontroller/getEstablishments", jsonObj.toString(),
								FragmentLanding.this, getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			});
		}
		dialogCommonRoute.show();
	}



	/**
	 * Builds the stop dialog for the multi-route view from the tapped marker's snippet "true
	 * <route> <stop> <loop>" and from the arrEstablishments of the reply.
	 */
	public void markerClickAllRoutes(Marker marker) {
		isAllMarkersCalled = false;
		isSingleStopMarkerCalled = false;
		isFromSideMenu = false;

		isFromMapZoom = false;

		String markerSnippet = marker.getSnippet();

		String[] markerData = markerSnippet.split("\\s+");
		String rPos = markerData[1];
		String sPos = markerData[2];
		String isLoopRoute = markerData[3];

		Log.e("markerClickAllRoutes"," routePos :  " + rPos + " stopPos " + sPos + " isLoopRoute: " + isLoopRoute);
		
		Button pickMeBtn, zoomButton;
		TextView tvStopName, tvArrivalTime, tvDepartureTime;
		// Stop index, compared below with the route's last index.
		int stopMarkerPosition = Integer.valueOf(sPos);
		
		
		
		dialogMarkerWindow = new Dialog(getActivity());
		dialogMarkerWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogMarkerWindow.setContentView(R.layout.windowlayout);
		dialogMarkerWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		String stopNameTxt = marker.getTitle();
		dialogMarkerWindow.setTitle(stopNameTxt);
		
		recListEstb = (RecyclerView) dialogMarkerWindow.findViewById(R.id.establishmentsList);
		recListEstb.setItemAnimator(new DefaultItemAnimator());
		recListEstb.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL,false);
		recListEstb.setLayoutManager(layoutManager);
		recListEstb.setAdapter(establishmentsAdapter);
		
		// List height in raw pixels: 520 with establishments, 185 for the stop alone.
		if (arrEstablishments.size()>1) {
			recListEstb.setVerticalScrollBarEnabled(true);
			ViewGroup.LayoutParams params = recListEstb.getLayoutParams();
			params.height = (int) 520;
			recListEstb.setLayoutParams(params);
		} else {
			recListEstb.setVerticalScrollBarEnabled(false);
			ViewGroup.LayoutParams params = recListEstb.getLayoutParams();
			params.height = (int) 185;
			recListEstb.setLayoutParams(params);
		}
		
		// The number of stops on the tapped route. The last-marker branch below runs when the stop
		// index equals this count minus one.
		int size = routesList.get(Integer.valueOf(rPos)).getArrayStopDetail().size();
		rStopData = (StopDetail) routesList.get(Integer.valueOf(rPos)).getArrayStopDetail().get(Integer.valueOf(sPos));
		
		
		tvStopName = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_name_tv);
		tvStopName.setTypeface(typeFace);
		
		tvArrivalTime = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_arrival_tv);
		tvArrivalTime.setTypeface(typeFace);
		
		tvDepartureTime = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_departure_tv);
		tvDepartureTime.setTypeface(typeFace);
		
		pickMeBtn = (Button) dialogMarkerWindow.findViewById(R.id.iw_pick_me_btn);
		pickMeBtn.setTypeface(typeFace);
		if (Utility.getBooleanValueFromSharedPref(mSharedPreferences,
				getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
			pickMeBtn.setText(getString(R.string.request_stop));
		} else {
			pickMeBtn.setText(getString(R.string.request_stop_str));
		}

		zoomButton = (Button) dialogMarkerWindow.findViewById(R.id.estZoomBtn);
		zoomButton.setTypeface(typeFace);

		try {
			View divider = (View) dialogMarkerWindow.findViewById(R.id.sd_divider_part_view);
			dialogMarkerWindow.findViewById(R.id.sd_divider_part_zoom_view);

			if (arrEstablishments.size()>1) {
				divider.setVisibility(View.GONE);
				zoomButton.setVisibility(View.VISIBLE);
			} else {
				divider.setVisibility(View.VISIBLE);
				zoomButton.setVisibility(View.GONE);
			}
		}catch (Exception e) {
		}

		zoomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogMarkerWindow.dismiss();
				handleZoomClick(arrEstablishments,true);
			}
		});

		establishmentsAdapter.SetOnItemClickListener(new EstablishmentsAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				dialogMarkerWindow.dismiss();
				Utility.saveBooleanSharedPreference(mSharedPreferences,
						getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
				Fragment fragment = null;
				FragmentManager fragmentManager = getFragmentManager();
				Bundle bundle = new Bundle();


				bundle.putString("route_id", arrEstablishments.get(position).getStopID());

				bundle.putString("route_name", arrEstablishments.get(position).getStopName());

				if (position == 0) {
					bundle.putString("route_bit",  "1");
				} else {
					bundle.putString("route_bit",  "2");
				}


				HomeActivity.rightMenuBtn.setVisibility(View.GONE);
				HomeActivity.drawerFragmentRight.closeDrawerIfOpen();

				fragment = new StopDetailFragment();
				fragment.setArguments(bundle);
				fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
				
			}
		});

		pickMeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogMarkerWindow.dismiss();
				if(Utility.getBooleanValueFromSharedPref(mSharedPreferences,
						getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)){
					//user logged in already
					if(Utility.getBooleanValueFromSharedPref(mSharedPreferences,
							getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
						Utility.log_error("HOME", "Pass bought, pick from here");
						pickStopName = arrEstablishments.get(0).getStopName();
						pickStopID =  arrEstablishments.get(0).getStopID();
						// The route id comes from the reply's stop, which took it from its
						// route_id field.
						pickStopRouteID = arrEstablishments.get(0).getRouteID();
						setMyPickupLocation(pickStopID, pickStopRouteID);
					} else {
						// pass is not bought yet, ask user to buy one
						Fragment fragment = null;
						FragmentManager fragmentManager = getFragmentManager();
						Bundle bundle = new Bundle();
						
						fragment = new PurchaseBdngPassFragment();
						bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
						fragment.setArguments(bundle);
						fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
					}
				} else {
					//User is not logged in
					Utility.saveBooleanSharedPreference(mSharedPreferences,
							getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
					Fragment fragment = null;
					FragmentManager fragmentManager = getFragmentManager();
					Bundle bundle = new Bundle();

					bundle.putString(APP_CONSTANTS.FROM_HOME_SCREEN,APP_CONSTANTS.FROM_HOME_SCREEN);

					fragment = new LoginFragment();
					fragment.setArguments(bundle);
					fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
					((HomeActivity) getActivity()).setTitle(getString(R.string.activity_login_title));
				}
			}
		});
		
		
		tvStopName.setText(arrEstablishments.get(0).getStopAddress());
		// The last stop, e.g. index 3 of a 4-stop route, shows the arrival only and no pick-up
		// button.
		if (stopMarkerPosition == size-1) {
			try{
				Utility.log_error("", "markerClickAllRoutes last marker");
				String arrivalTime = "<font color='#b5b1b1'>"+ arrEstablishments.get(0).getArrivaTime() + "</font>";
				tvArrivalTime.setText(Html.fromHtml("Arrival - "+arrivalTime));
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
				tvArrivalTime.setLayoutParams(param);
				pickMeBtn.setVisibility(View.GONE);
				
			}catch(IndexOutOfBoundsException e) {
				
			}

		} else {
			
			Utility.log_error("", "markerClickAllRoutes not last marker, marker position: "+stopMarkerPosition);
			try{
				String arrivalTime = arrEstablishments.get(0).getArrivaTime();
				if (TextUtils.isEmpty(arrivalTime)) {
					//Arrival time not available
					Utility.log_error("", "markerClickAllRoutes arrival time empty");
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
					tvDepartureTime.setLayoutParams(param);
				} else {
					//Arrival time is available
					Utility.log_error("", "markerClickAllRoutes arrival time available");
					String arrivalTimeHtml = "<font color='#b5b1b1'>"+ arrivalTime + "</font>";
					String departureTime = "<font color='#b5b1b1'>"+ arrEstablishments.get(0).getDepartureTime() + "</font>";

					// loopBit "1" labels the arrival slot with the start time and the departure
					// slot with the end time.
					if (arrEstablishments.get(0).getLoopBit().equalsIgnoreCase("1")) {
						//Loop Route. this is first-last stop
						Utility.log_error("", "markerClickAllRoutes this is loop route first-last stop set arrival label");
						tvArrivalTime.setText(Html.fromHtml(getString(R.string.route_starts_at)+departureTime));
					}else{
						//non Loop Route
						Utility.log_error("", "markerClickAllRoutes this is not loop route set default arrival label");
						tvArrivalTime.setText(Html.fromHtml(getString(R.string.time_of_arrival)+arrivalTimeHtml));
					}

					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					tvArrivalTime.setLayoutParams(param);
					LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					tvDepartureTime.setLayoutParams(param1);
				}
				
				String departureTime = "<font color='#b5b1b1'>"+ arrEstablishments.get(0).getDepartureTime() + "</font>";
				String arrivalTimeHtml = "<font color='#b5b1b1'>"+ arrivalTime + "</font>";
				if (arrEstablishments.get(0).getLoopBit().equalsIgnoreCase("1")) {
					//Loop Route. this is first-last stop
					Utility.log_error("", "markerClickAllRoutes this is loop route first-last stop set departure label");
					tvDepartureTime.setText(Html.fromHtml(getString(R.string.route_ends_at)+ arrivalTimeHtml));
				}else{
					//non Loop Route
					Utility.log_error("", "markerClickAllRoutes this is not loop route set default departure label");
					tvDepartureTime.setText(Html.fromHtml(getString(R.string.departure_at)+departureTime));
				}
				
				pickMeBtn.setVisibility(View.VISIBLE);
			}catch(IndexOutOfBoundsException e) {
				
			}
		}
	
		dialogMarkerWindow.show();
	}

	/**
	 * A marker whose stop has status "1" lists the routes sharing it, without any request. Any
	 * other stop requests its establishments in all-routes mode. Status "2" stops have no marker
	 * to tap.
	 */
	public void callAllMarkerWebService(Marker markerLastClicked) {
		String stopStr = markerLastClicked.getTitle();

		if (!stopStr.equalsIgnoreCase("") && !markerLastClicked.getSnippet().equalsIgnoreCase("")) {
			String markerSnippet = markerLastClicked.getSnippet();

			// Snippet fields 1 and 2 index routesList and that route's stops.
			String[] markerData = markerSnippet.split("\\s+");
			String rPos = markerData[1];
			String sPos = markerData[2];
			String isLoopRoute = markerData[3];
			StopDetail stopDetail = (StopDetail) routesList.get(Integer.valueOf(rPos)).getArrayStopDetail().get(Integer.valueOf(sPos));
			String stopID = stopDetail.getStopID();

			if (((StopDetail) routesList.get(Integer.valueOf(rPos)).getArrayStopDetail().get(Integer.valueOf(sPos))).getDisplayOnMapStatus().equalsIgnoreCase("1")) {
				ArrayList<HashMap> finalList = ((StopDetail) routesList.get(Integer.valueOf(rPos)).getArrayStopDetail().get(Integer.valueOf(sPos))).getCommonStopDetails();
				showRouteListForCommonStops(finalList);
			} else {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("stopId", stopID);
					isAllMarkersCalled = true;
					isSingleStopMarkerCalled = false;
					isFromSideMenu = false;
					isFromMapZoom = false;
					new SendXmlAsync(URL.BASE_URL + "riderServicescontroller/getEstablishments", jsonObj.toString(),FragmentLanding.this,getActivity(),true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Pass dialog at the bottom of the screen. It shows the pass name split over two lines, the
     * code, the QR image and a reservation link, plus a live countdown in the header for an active
     * pass. Dismissing it cancels both countdowns and requests pass details again without the
     * dialog, which restarts the status-line timer for an active pass.
     */
    public void showPassDetailsDialog(String strValidity, String strBarCodeNo, String strQRImageLink, String strtimerflag, String strtime, boolean hasreservation) {
        try {
            // The status-line countdown is stopped while the dialog runs its own.
            if (timer != null || isTimerRunning) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final FragmentActivity activity = getActivity();
        final Dialog dialog = new Dialog(activity, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.show_pass_info_dialog);
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.pass_info_dialog);
        final RelativeLayout loadingQR = (RelativeLayout) dialog.findViewById(R.id.loadingPanelQR);
        final ImageView qrIV = (ImageView) dialog.findViewById(R.id.sp_home_qr_code_iv);
        txtUpgradePass = (TextView) dialog.findViewById(R.id.txtUpgradePass);
        txtReservations = (TextView) dialog.findViewById(R.id.txt_see_reservation);
        txtReservations.setTypeface(typeFace);
        txtUpgradePass.setTypeface(typeFace);
        txtUpgradePass.setVisibility(View.GONE);

        if (hasreservation){
            txtReservations.setText(getActivity().getResources().getString(R.string.see_reservation));
        }else {
            txtReservations.setText(getActivity().getResources().getString(R.string.reserve_seat));
        }

        txtUpgradePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putString("FROM", "PUSH");
                b.putBoolean("is_skip", false);
                b.putBoolean("from_see_reservations", true);
                b.putBoolean("from_upgrade_pass", true);
                b.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, false);
                Fragment fragment = new PurchaseBdngPassFragment();
                FragmentManager fragmentManager = getFragmentManager();
                // This second put overwrites the false above, so the purchase screen receives
                // true.
                b.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                fragment.setArguments(b);
                fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
                dialog.dismiss();

            }
        });

        txtReservations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Bundle b = new Bundle();

                // The label text decides the arguments: the reserve-seat string sends
                // seat_not_reserved, and otherwise the reservation-list flags are sent.
                if (txtReservations.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.reserve_seat))){
                    b.putString("seat_not_reserved", "seat_not_reserved");
                }else {
                    b.putString("FROM", "PUSH");
                    b.putBoolean("is_skip", false);
                    b.putBoolean("from_see_reservations", true);
                }

                b.putBoolean("FROM_PURCHASE_SCREEN", true);
                Fragment fragment = new CalenderReservationsFragment();
                FragmentManager fragmentManager = getFragmentManager();
                fragment.setArguments(b);
                fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
                dialog.dismiss();
            }
        });

        qrIV.setVisibility(View.INVISIBLE);
        loadingQR.setVisibility(View.VISIBLE);
        final TextView dialogHdrTV = (TextView) dialog.findViewById(R.id.dialog_pass_hdr_tv);
        dialogHdrTV.setTypeface(typeFace);

        // A timer flag of "1" shows the upgrade link and counts down strtime seconds. An
        // unparseable strtime leaves the header reading "PASS DETAILS" with no timer.
        if (strtimerflag.equalsIgnoreCase("1")) {
            txtUpgradePass.setVisibility(View.VISIBLE);
            try {
                Utility.log_error("Start Timer", "Start Timer in dialog");
                COUNT_DOWN_TIMER_DIALOG = Long.parseLong(strtime);
                // Milliseconds for CountDownTimer, e.g. 90061 s gives 90061000 ms.
                long l = 1000 * COUNT_DOWN_TIMER_DIALOG;
                Count = new CountDownTimer(l, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // The counter is decremented on each tick instead of reading
                        // millisUntilFinished; below one second, onFinish is called directly.
                        COUNT_DOWN_TIMER_DIALOG--;
                        if (COUNT_DOWN_TIMER_DIALOG < 1) {
                            onFinish();
                        }
                        // Splits the seconds: 90061 gives 1 day, 25 - 24 = 1 hour, 1501 - 1500 = 1
                        // minute and 90061 - 90060 = 1 second.
                        int days = (int) TimeUnit.SECONDS.toDays(COUNT_DOWN_TIMER_DIALOG);
                        long hours = TimeUnit.SECONDS.toHours(COUNT_DOWN_TIMER_DIALOG) - (days * 24);
                        long minute = TimeUnit.SECONDS.toMinutes(COUNT_DOWN_TIMER_DIALOG) - (TimeUnit.SECONDS.toHours(COUNT_DOWN_TIMER_DIALOG) * 60);
                        long second = TimeUnit.SECONDS.toSeconds(COUNT_DOWN_TIMER_DIALOG) - (TimeUnit.SECONDS.toMinutes(COUNT_DOWN_TIMER_DIALOG) * 60);
                        isDialodTimerRunning=true;

                        long daysLong = Long.parseLong(String.valueOf(days));
                        String sdays = roundToTenPlaces(daysLong);
                        String shours = roundToTenPlaces(hours);
                        String sminutes = roundToTenPlaces(minute);
                        String sseconds = roundToTenPlaces(second);
                        String text = "";
                        isTimerRunning = true;

                        text = getResources().getString(R.string.pass_expires_in) + " ";
                        // Days and hours are printed when non-zero, and seconds only when days or
                        // hours are zero. For 90061 s the header reads the expiry text followed by
                        // "01 days 01 hours".
                        if (daysLong != 0 || daysLong != 0) {
                            text += sdays + " days ";
                        }
                        if (hours != 0 || hours != 0) {
                            text += shours + " hours ";
                        }
                        // minutes are shown only when less than a day is left
                        if (minute != 0 || minute != 0) {
                            if (daysLong == 0 || daysLong == 0) {
                                text += sminutes + " min ";
                            }
                        }
                        if (second != 0 || second != 0) {
                            if (daysLong == 0 || daysLong == 0 || hours == 0 || hours == 0) {
                                text += sseconds + " sec ";
                            }
                        }

                        dialogHdrTV.setText(text);
                    }

                    // On expiry, the status line and the stored pass are reset and the dialog
                    // closes; the dismiss listener then asks for pass details again.
                    public void onFinish() {
                        dialogHdrTV.setText(getString(R.string.purchase_pass));
                        Utility.log_error("Timer ", "Timer Finish in dialog");
                        login_register_tv.setText(getString(R.string.purchase_pass));
                        login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        isDialodTimerRunning=false;
                        Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, "");
                        dialog.dismiss();

                    }
                };
                Count.start();
            } catch (Exception e) {
                dialogHdrTV.setText("PASS DETAILS");
            }

        } else {
            txtUpgradePass.setVisibility(View.GONE);
            dialogHdrTV.setText(getString(R.string.you_have_valid_pass));
        }

        TextView userNameTV = (TextView) dialog.findViewById(R.id.pd_home_user_name_tv);
        userNameTV.setTypeface(typeFace);

        TextView validThroughTV = (TextView) dialog.findViewById(R.id.pd_home_valid_through_tv);
        validThroughTV.setTypeface(typeFace);
        TextView validTV = (TextView) dialog.findViewById(R.id.pd_home_valid_tv);
        validTV.setTypeface(typeFace);
        TextView ticBarcodeTV = (TextView) dialog.findViewById(R.id.pd_home_bar_code_tv);
        ticBarcodeTV.setTypeface(typeFace, Typeface.BOLD);
        TextView validDayFTV = (TextView) dialog.findViewById(R.id.pd_home_valid_day_one_tv);
        validDayFTV.setTypeface(typeFace);
        TextView validDayBTV = (TextView) dialog.findViewById(R.id.pd_home_valid_day_two_tv);
        validDayBTV.setTypeface(typeFace, Typeface.BOLD);
        userNameTV.setText(Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_NAME));
        ticBarcodeTV.setText(strBarCodeNo);
        // A pass name containing a space is split over two lines, the second in bold; e.g. "Day
        // Pass" shows "Day" above "Pass".
        if (strValidity.contains(" ")) {
            String validDay[] = strValidity.split("\\s+");
            try {
                String str1 = validDay[0];
                String str2 = validDay[1];
                validDayFTV.setText(str1);
                validDayBTV.setVisibility(View.VISIBLE);
                validDayBTV.setText(str2);
            } catch (Exception ex) {
                ex.printStackTrace();
                validDayFTV.setText(strValidity);
                validDayBTV.setVisibility(View.GONE);
            }
        } else {
            validDayFTV.setText(strValidity);
            validDayBTV.setVisibility(View.GONE);
        }

        dialogHdrTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Both countdowns stop, then details are fetched without the dialog so the status line is
        // refreshed from the server.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    if (Count != null || isDialodTimerRunning) {
                        Count.cancel();
                        Count = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (timer != null || isTimerRunning) {
                        timer.cancel();
                        timer = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                fetchPassDetailsAndDisplayDetails(false);
            }
        });

        // The QR image is fetched with OkHttp on a background thread, and the spinner hides
        // whether or not it decodes. Without internet, no request is made and the spinner stays
        // visible.
        if (Utility.isConnectingToInternet(getActivity())) {
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    String url = params[0];
                    Bitmap mIcon11 = null;
                    try {
                        OkHttpClient okHttpClient = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(url)
                                .build();
                        Response response = okHttpClient.newCall(request).execute();
                        try {
                            mIcon11 = BitmapFactory.decodeStream(response.body().byteStream());
                        } finally {
                            response.body().close();
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return mIcon11;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    if (result != null) {
                        qrIV.setImageBitmap(null);
                        qrIV.setImageBitmap(result);
                        loadingQR.setVisibility(View.GONE);
                        qrIV.setVisibility(View.VISIBLE);
                    } else {
                        loadingQR.setVisibility(View.GONE);
                        qrIV.setVisibility(View.VISIBLE);
                    }
                }
            }.execute(strQRImageLink);
        }

        dialog.show();
        // After show, the window is placed at the bottom, full width, with the height of its
        // content.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);

    }

    /**
     * Restarts the status-line countdown from COUNT_DOWN_TIMER; strTIME is only logged. All of the
     * work is run through runOnUiThread.
     */
    public void showTimerForPass(String strTIME) {
        Utility.log_error("Timer ", "showTimerForPass TIME VAL: " + strTIME);
        try {
            FragmentActivity mActivity = getActivity();
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if(timer!=null || isTimerRunning){
                            timer.cancel();
                            timer=null;
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    try {
                        timer = new CountDownTimer(1000 * (COUNT_DOWN_TIMER), 1000) {
                            public void onTick(long millisUntilFinished) {
                                // A tick that arrives after the fragment has left its activity
                                // does nothing.
                                if (getActivity() == null) {
                                    return;
                                }
                                FragmentActivity mActivity = getActivity();
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The counter is decremented on each tick; below one
                                        // second, the timer's own onFinish is called at once.
                                        COUNT_DOWN_TIMER--;
                                        if (COUNT_DOWN_TIMER < 1) {
                                            timer.onFinish();
                                        }
                                        // Same breakdown as in the dialog: 90061 s is 1 day, 1
                                        // hour, 1 minute and 1 second.
                                        int days = (int) TimeUnit.SECONDS.toDays(COUNT_DOWN_TIMER);
                                        long hours = TimeUnit.SECONDS.toHours(COUNT_DOWN_TIMER) - (days * 24);
                                        long minute = TimeUnit.SECONDS.toMinutes(COUNT_DOWN_TIMER) - (TimeUnit.SECONDS.toHours(COUNT_DOWN_TIMER) * 60);
                                        long second = TimeUnit.SECONDS.toSeconds(COUNT_DOWN_TIMER) - (TimeUnit.SECONDS.toMinutes(COUNT_DOWN_TIMER) * 60);
                                        long daysLong = Long.parseLong(String.valueOf(days));
                                        String sdays = roundToTenPlaces(daysLong);
                                        String shours = roundToTenPlaces(hours);
                                        String sminutes = roundToTenPlaces(minute);
                                        String sseconds = roundToTenPlaces(second);
                                        String text = "";

                                        isTimerRunning = true;

                                        text = getResources().getString(R.string.pass_expires_in) + " ";
                                        if (daysLong != 0 || daysLong != 0) {
                                            text += sdays + " days ";
                                        }
                                        if (hours != 0 || hours != 0) {
                                            text += shours + " hours ";
                                        }
                                        // Here every non-zero part is printed, so 90061 s reads
                                        // "01 days 01 hours 01 min 01 sec" after the expiry text.
                                        if (minute != 0 || minute != 0) {
                                            if (daysLong != 0 || daysLong != 0) {
                                                text += sminutes + " min ";
                                            } else {
                                                text += sminutes + " min ";
                                            }
                                        }
                                        if (second != 0 || second != 0) {
                                            if (daysLong != 0 || daysLong != 0 || hours != 0 || hours != 0) {
                                                text += sseconds + " sec ";
                                            } else {
                                                text += sseconds + " sec ";
                                            }
                                        }
                                        login_register_tv.setText(text);
                                    }

                                });
                            }

                            // On expiry, the pass is marked as not purchased and the status line
                            // switches to the purchase prompt.
                            public void onFinish() {
                                Utility.log_error("Timer ", "Finish ");
                                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, "");
                                login_register_tv.setText(R.string.purchase_pass);
                                login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                isTimerRunning=false;
                            }
                        }.start();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logged-in users always get a passDetails request without the dialog, and only a recorded
     * pass shows the up arrow. Logged-out users see the login prompt.
     */
    public void setPassRelatedUI() {
        if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
            if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
                Utility.log_error("HOME", "Pass bought, get details from server");
                login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_arrow_up, 0);
                fetchPassDetailsAndDisplayDetails(false);
            } else {
                Utility.log_error("HOME", "No pass bought, Navigate user to purchase pass screen");
                login_register_tv.setText(R.string.purchase_pass);
                login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                fetchPassDetailsAndDisplayDetails(false);
            }
        } else {
            login_register_tv.setText(getString(R.string.landing_login_or_register));
            login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Timers are cancelled only while the fragment still has an activity and only after they
        // have ticked.
        Utility.log_error("Timer ", " onDestroy ");
        try {
            if (getActivity() != null) {
                if (timer != null && isTimerRunning) {
                    timer.cancel();
                    timer = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (getActivity() != null) {
                if (Count != null && isDialodTimerRunning) {
                    Count.cancel();
                    Count = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (progressDialogMap != null)
            progressDialogMap.dismiss();
        if (mMapView != null)
            mMapView.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null)
            mMapView.onLowMemory();
    }

    @Override
    public void onConnected(final Bundle connectionHint) {
        Log.e("LANDING", "Location services connected.");
        // getLastLocation returns null when no location is cached, and then nothing is fetched.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (location != null) {
            boolean isCalledDetail = Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_FROM_STOP_DETAIL);
            // Arriving from stop detail suppresses the nearby-route fetch once, and only restarts
            // the bus polling that onPause stopped. The flag is cleared so the next connection
            // fetches normally.
            if (isCalledDetail) {
                Log.e("LANDING", "Location services connected dont call route preffered.");
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_FROM_STOP_DETAIL, false);
                callDriverWS();
                return;
            }
            handleNewLocation(location);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("LANDING", "Location services suspended. Please reconnect.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Resolution starts on the activity with request code 9000, so the result goes to the
        // activity's onActivityResult.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // With no resolution available, only the error code is logged.
            Log.e("LANDING", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    /**
     * Expects a non-null location, because location.toString throws on null.
     */
    private void handleNewLocation(Location location) {
        Log.e("LANDING", "LOCATION: " + location.toString());
        fetchNearByRoute(location.getLatitude(), location.getLongitude());
    }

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

            // selectionBit is sent as "1". The last branch of onResponse handles the reply and
            // saves pickStopName and the related ids when the reply reports "1".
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
            // Clearing the pending stop means a later success reply records nothing.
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
        // Stopping also hides the map progress dialog.
        super.onStop();
        stopgetDriversById();
        hideProgressMapDialog();
    }

    /**
     * Posts the update to this thread's Handler. Without a marker map, every bus gets a new
     * marker. Otherwise existing markers move, new ids get markers, and ids missing from busList
     * lose theirs. Example: markers {a, b} and buses {b, c} move b, add c and remove a.
     */
    public void showMultipleDriverMarkersOnMap(final HashMap<String, BusDetailModel> busList) {
        Handler mHandler = new Handler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMarkersList == null) {
                    mMarkersList = new HashMap<>();
                    for (Map.Entry<String, BusDetailModel> busData : busList.entrySet()) {
                        // zIndex 1 draws buses above the stop markers, which keep the default 0.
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
                        // Matching compares keys case-insensitively, checking every marker for
                        // every bus.
                        for (Map.Entry<String, Marker> entry : mMarkersList.entrySet()) {
                            System.out.printf("%s -> %s%n", entry.getKey(), entry.getValue());
                            if (entry.getKey().equalsIgnoreCase(busData.getKey())) {
                                if (!entry.getValue().isVisible()) {
                                    entry.getValue().setVisible(true);
                                }

                                entry.getValue().setPosition(new LatLng(Double.valueOf(busData.getValue().getBusLatitude()), Double.valueOf(busData.getValue().getBusLongitude())));
                                // Flat markers lie on the map surface and rotate with it.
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
                        // Keys are gathered here and removed after the loop, so the map is not
                        // changed while its entrySet is being iterated.
                        for (Map.Entry<String, Marker> e : mMarkersList.entrySet()) {
                            if (!busList.containsKey(e.getKey())) {
                                try {
                                    e.getValue().remove();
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
     * Returns a transparent bitmap of the same width and twice the height, with the original drawn
     * centred vertically; e.g. a 100x40 label becomes 100x80, drawn at y 20. A bitmap taller than
     * it is wide is also shifted right by half the difference, e.g. 40x100 is drawn at x 30 on a
     * 40x200 canvas.
     */
    public static Bitmap padBitmap(Bitmap original) {
        int vpadding = 0;
        if (original.getWidth() != original.getHeight()) {
            if (original.getWidth() <= original.getHeight())
                vpadding = original.getHeight() - original.getWidth();
        }

        // Extra height equal to the original, with the bitmap drawn vertically centred
        int extraHeight = original.getHeight();
        // ARGB_4444 uses 16 bits per pixel.
        Bitmap bmOverlay = Bitmap.createBitmap(original.getWidth(), original.getHeight() + extraHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawBitmap(original, (vpadding / 2), (extraHeight / 2), new Paint(Paint.FILTER_BITMAP_FLAG));

        return bmOverlay;
    }

    public Bitmap changeImageColor(Bitmap sourceBitmap, int color) {
        int desired = getResources().getColor(R.color.mustard);
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1);
        Paint p = new Paint();
        ColorFilter filter = new LightingColorFilter(color, 0);
        p.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, p);
        return resultBitmap;
    }

    /**
     * Pads to at least two digits: 5 gives "05", and 123 stays "123".
     */
    private String roundToTenPlaces(long enteredNumber) {
        DecimalFormat timeFormatting = new DecimalFormat("00");
        String formattedVal = timeFormatting.format(enteredNumber);
        return formattedVal;
    }

    /**
     * Compares the trimmed stored pick-up route id with the given one. As a side effect, it shows
     * the pick-up label on a match and hides it otherwise. Example: a stored " 7" and a given "7 "
     * match.
     */
    public boolean isSelectedRouteIsRouteToPiK(String selectedRouteId) {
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

    /**
     * Shows the label with the saved pick-up name, or hides it. An empty saved name leaves the
     * previous text visible.
     */
    public void showPickLocLabel(boolean isShowPickUpLabel) {
        if (isShowPickUpLabel) {
            pickLocTitleTV.setVisibility(View.VISIBLE);
            try {
                String pickLabel = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_NAME);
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
        // Uses the map's own my-location fix, which is null without a fix or without the
        // my-location layer.
        Location location = mMap.getMyLocation();

        handleNewLocation(location);
    }

    /**
     * Shows the shared progress dialog, non-cancelable, unless it is already showing.
     */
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

    /**
     * hide keeps the dialog for reuse; only onDestroy dismisses it.
     */
    public void hideProgressMapDialog() {
        try {
            if (progressDialogMap != null) {
                if (progressDialogMap.isShowing()) {
                    progressDialogMap.hide();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call creates a new Timer whose task first runs after 500 ms and then every 10 s. The
     * task sets isDriverWSRunning on the timer thread and calls getDriverData there.
     */
    public void callDriverWS() {
        // Polls the driver locations
        busTimer = new Timer();
        TimerTask busTimerTask = new TimerTask() {

            @Override
            public void run() {
                isDriverWSRunning = true;
                getDriverData();
            }
        };

        // run every 10 Seconds 10000
        busTimer.scheduleAtFixedRate(busTimerTask, 500, 10000);
    }

    /**
     * Builds the body for getDriverByIdV1, e.g. {"userId":"0","routeIds":[{"routeId":"7"}]}:
     * userId "0" for guests, one routeId entry per selected route, or, when no routes are loaded,
     * the stored route id or "0". With routes loaded but none selected, the array is empty. The
     * reply goes to onResponseLocation.
     */
    public void getDriverData() {
        // Here send a call driver web service
        JSONObject inputParam = new JSONObject();
        JSONArray Jarray = new JSONArray();
        try {
            String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
            String routeId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_ID);
            JSONObject jsonObject = new JSONObject();
            if (userId.equalsIgnoreCase("")) {
                inputParam.put("userId", "0");
            } else {
                inputParam.put("userId", userId);
            }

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
        // mMap.clear removes every marker and polyline from the map. Bus polling is then stopped
        // if its task has run. Any failure, such as a null map, is ignored.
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
        // Side-menu mode. The reply opens showStopDetailsForSideMenu unless isShowAllMarker is
        // true, which sends it to markerClickAllRoutes instead.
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

    /**
     * Returns the field itself, so callers share its RouteData objects; a later reply assigns a
     * new list, which callers see only by asking again.
     */
    public List<RouteData> getRouteList() {
        return routesList;
    }

    /**
     * Resets the status line and the stored pass to the not-purchased state.
     */
    public void setPassUIFromMainActivity() {
        login_register_tv.setText(getString(R.string.purchase_pass));
        login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        isTimerRunning = false;

        Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, "");
    }

    /**
     * Non-cancelable alert whose only button, CONFIRM, marks the age alert as shown, both with and
     * without login. The button styling is applied after show, because AlertDialog.getButton
     * returns null before the dialog is shown.
     */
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
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        // Text size 25 in raw pixels.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 25f);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeFace, Typeface.BOLD);
    }

    @Override
    public void onTimeOutErr(String timeOutMsg) {
        Utility.toast_short(getActivity(), timeOutMsg);
    }

    /**
     * Shows establishments on the map and zooms to them one second later. With two or more
     * entries, each gets a label marker (snippet "false <i>") and an icon marker; the icons of
     * stop entries are titled "android" and then hidden, so stops show only their label. A single
     * entry adds no markers and only zooms. The list must not be empty, since element 0 is read.
     */
    public void handleZoomClick(List<StopDetail> arrStopEstablishments, boolean showEstButton) {
        Utility.log_error("handleZoomClick", "handleZoomClick: arrStopEstablishments.size():  " + arrStopEstablishments.size());
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        IconGenerator iconFactory = new IconGenerator(getActivity());

        iconFactory.setContentPadding(2, 2, 2, 2);  // must set
        iconFactory.setTextAppearance(R.style.iconGenText);

        MAP_ZOOM_MAX = mMap.getMaxZoomLevel();
        MAP_ZOOM_MIN = mMap.getMinZoomLevel();

        // One MarkerOptions object is reused; each addMarker takes the values set in that
        // iteration.
        final MarkerOptions markerOptions = new MarkerOptions();
        if (arrStopEstablishments.size() > 1) {

            for (int i = 0, count = arrStopEstablishments.size(); i < count; i++) {
                Utility.log_error("handleZoomClick", "handleZoomClick: arrStopEstablishments: lat:  " + arrStopEstablishments.get(i).getStopLat() + "handleZoomClick: arrStopEstablishments: lat: " + arrStopEstablishments.get(i).getStopLong());
            }

            for (int i = 0, count = arrStopEstablishments.size(); i < count; i++) {
                // show name label marker on lat long
                boolean isShow = false;
                String snippetStr = isShow + " " + String.valueOf(i);
                Utility.log_error("EstMarker", "handleZoomClick snippetStr  : " + snippetStr);

                Bitmap bmpMarker = iconFactory.makeIcon(arrStopEstablishments.get(i).getStopName());
                final Marker mEstMarker = mMap.addMarker(markerOptions.position(new LatLng(Double.valueOf(arrStopEstablishments.get(i).getStopLat()), Double.valueOf(arrStopEstablishments.get(i).getStopLong())))
                        .title(arrStopEstablishments.get(i).getStopName())
                        .snippet(snippetStr)
                        .icon(BitmapDescriptorFactory.fromBitmap(padBitmap(bmpMarker)))
                        .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()));

                mEstListMarkers.add(mEstMarker);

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
        // The zoom runs after 1 s on a Timer thread and is handed back to the UI thread.
        // showEstButton selects the back-to-normal mode in setZoomForEst.
        TimerTask MyTask = new TimerTask() {
            @Override
            public void run() {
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
        timer.schedule(MyTask, 1000);
    }

    /**
     * Starting at MAP_ZOOM_MAX, moves the camera out one zoom level per step around latLng and
     * counts the markers of markersList that have come into view. Within km of the centre, it
     * stops once more than allowed_size markers are counted. Beyond km, it stops at the first
     * marker or when the next zoom falls below MAP_ZOOM_MIN. It also stops once the next zoom
     * reaches 0.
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
            // Distance from the centre to the visible north-east corner, rounded to whole km: 1499
            // m gives 1 and 1500 m gives 2.
            int distance = Math.round(value.distanceTo(northEast) / 1000); // Distance in KM
            boolean isWithinKm = distance <= km;

            for (Marker currentMarker : markersList) {
                if (visibleBounds.contains(currentMarker.getPosition()) && !mVisibleMarkerList.contains(currentMarker)) {
                    numberofmarkers++;
                    mVisibleMarkerList.add(currentMarker);
                }

                // Operator precedence groups this as isWithinKm ? count > allowed_size : (count >
                // 0 || nextZoom < MAP_ZOOM_MIN). The check sits inside the marker loop, so with no
                // markers only the zoom floor ends the search.
                if (isWithinKm ? numberofmarkers > allowed_size : numberofmarkers > 0 || nextZoom < MAP_ZOOM_MIN) {
                    makeVisible = false;
                    break;
                }
            }
            if (nextZoom <= 0) {
                makeVisible = false;
            }
            // The back-to-normal label shows from the first step on.
            backToNormalTV.setVisibility(View.VISIBLE);
            mCurrentZoom = nextZoom;
        }
    }

	/**
	 * Wraps a LatLng in a Location without a provider so distanceTo can measure metres.
	 */
	private Location latlngToLocation(LatLng location) {
		Location location1 = new Location("");
		location1.setLatitude(location.latitude);
		location1.setLongitude(location.longitude);

		return location1;
	}

	/**
	 * Removes all establishment markers, hides the back-to-normal label and clears isFromMapZoom,
	 * which returns the camera listener to its fetch-by-zoom mode.
	 */
	public void clearEstablishmentMarkersFromMap() {

		Utility.log_error("clearEstablishmentMarkers", "clearEstablishmentMarkersFromMap1 marker");

		if (mEstListMarkers != null && mEstListMarkers.size() > 0) {
			int size = mEstListMarkers.size();
			Marker marker;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					marker = mEstListMarkers.get(i);

					Utility.log_error("clearEstablishmentMarkers", "clearEstablishmentMarkersFromMap1 marker"
							+ " : " + marker + " removed");

					marker.remove();
				}
			}
			mEstListMarkers.clear();
		}

		if (mEstListMarkersTwo != null && mEstListMarkersTwo.size() > 0) {
			int size = mEstListMarkersTwo.size();
			Marker marker;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					marker = mEstListMarkersTwo.get(i);
					Utility.log_error("clearEstablishmentMarkers", "clearEstablishmentMarkersFromMap2 marker"
							+ " : " + marker + " removed");
					marker.remove();
				}
			}
			mEstListMarkersTwo.clear();
		}


		backToNormalTV.setVisibility(View.GONE);

		isFromMapZoom = false;
	}

	/**
	 * Zoom level that fits a circle: 500 m gives 16, 1000 m gives 15 and 250 m gives 17, while 700
	 * m gives 15 after 15.51 is truncated. A null circle gives 8.
	 */
	public int getZoomLevel(Circle circle) {
		int zoomLevel = 8;
		if (circle != null) {
			double radius = circle.getRadius();
			double scale = radius / 500;
			zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
		}
		return zoomLevel;
	}

	/**
	 * Opens the stop detail screen with the id under route_id, the name under route_name and the
	 * bit under route_bit, after hiding the right menu button and closing both drawers.
	 */
	public void navigateToStopDetailScreen(String routeID, String routeName,String routeBit) {
		Bundle b2 = new Bundle();
		b2.putString("route_id", routeID);
		b2.putString("route_name", routeName);
		b2.putString("route_bit", routeBit);
		HomeActivity.rightMenuBtn.setVisibility(View.GONE);
		HomeActivity.drawerFragment.closeDrawerIfOpen();
		HomeActivity.drawerFragmentRight.closeDrawerIfOpen();
		Fragment fragment2 = new StopDetailFragment();
		FragmentManager fragmentManager2 = getFragmentManager();
		fragment2.setArguments(b2);
		fragmentManager2.beginTransaction().replace(R.id.container_body, fragment2).addToBackStack("landing").commit();
	}


	/**
	 * Animates back to the bounds of the route drawn last, with 23% padding, and removes the
	 * establishment markers one second later on the UI thread.
	 */
	public void zoomOutView() {
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearEstablishmentMarkersFromMap();
					}
				});
			}
		};
		new Timer().schedule(doAsynchronousTask, 1000);
		LatLngBounds bounds = builderMap.build();
		int width = getResources().getDisplayMetrics().widthPixels;
		int marginOffset = (int) (width * 0.23);
		int height = getResources().getDisplayMetrics().heightPixels;
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, marginOffset);
		mMap.animateCamera(cu);
	}

	/**
	 * Centres on the included points at zoom 19. A call from a dialog's zoom button shows the
	 * back-to-normal label. A call from the camera listener hides it and sets isFromMapZoom, so
	 * that zooming below 16 returns to the route view.
	 */
	public void setZoomForEst(LatLngBounds.Builder builder, boolean isFromBackToNormal) {
		LatLngBounds bounds1 = builder.build();
		LatLng center = bounds1.getCenter();
		builder.include(new LatLng(center.latitude - .001f, center.longitude - .001f));
		builder.include(new LatLng(center.latitude + .001f, center.longitude + .001f));
		LatLngBounds bounds = builder.build();
		int padding = 0; // offset from edges of the map in pixels
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
		CameraUpdate cu1 = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(center).zoom(19).build());
		mMap.animateCamera(cu1);
		if (isFromBackToNormal) {
			backToNormalTV.setVisibility(View.VISIBLE);
			isFromMapZoom = false;
		} else {
			backToNormalTV.setVisibility(View.GONE);
			isFromMapZoom = true;
		}
	}

	/**
	 * Widens bounds narrower than 0.005 degrees to exactly that span, then animates to them with
	 * 10 px padding. Example: latitudes spanning 0.001 get 0.002 added on each side. When latitude
	 * is narrow, only latitude is widened; otherwise longitude is checked. The flag handling
	 * matches setZoomForEst.
	 */
	public void adjustBoundsForMaxZoomLevel(LatLngBounds.Builder builder, boolean isFromBackToNormal) {
		LatLngBounds bounds = builder.build();
		LatLng sw = bounds.southwest;
		LatLng ne = bounds.northeast;
		double deltaLat = Math.abs(sw.latitude - ne.latitude);
		double deltaLon = Math.abs(sw.longitude - ne.longitude);

		final double zoomN = 0.005; // minimum span of the bounds in degrees
		if (deltaLat < zoomN) {
			sw = new LatLng(sw.latitude - (zoomN - deltaLat) / 2, sw.longitude);
			ne = new LatLng(ne.latitude + (zoomN - deltaLat) / 2, ne.longitude);
			bounds = new LatLngBounds(sw, ne);
		} else if (deltaLon < zoomN) {
			sw = new LatLng(sw.latitude, sw.longitude - (zoomN - deltaLon) / 2);
			ne = new LatLng(ne.latitude, ne.longitude + (zoomN - deltaLon) / 2);
			bounds = new LatLngBounds(sw, ne);
		}
		int padding = 10; // offset from edges of the map in pixels
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
		mMap.animateCamera(cu);
		if (isFromBackToNormal) {
			backToNormalTV.setVisibility(View.VISIBLE);
			isFromMapZoom = false;
		} else {
			backToNormalTV.setVisibility(View.GONE);
			isFromMapZoom = true;
		}
	}

	/**
	 * Offsets a point by metres on a sphere of radius 6366198 m. Going 1000 m north adds about
	 * 0.0090 degrees of latitude; at latitude 60, going 1000 m east adds about 0.0180 degrees of
	 * longitude.
	 */
	private static LatLng move(LatLng startLL, double toNorth, double toEast) {
		double lonDiff = meterToLongitude(toEast, startLL.latitude);
		double latDiff = meterToLatitude(toNorth);
		return new LatLng(startLL.latitude + latDiff, startLL.longitude + lonDiff);
	}

	private static double meterToLongitude(double meterToEast, double latitude) {
		// A degree of longitude shrinks with cos(latitude), so the metres are divided by that
		// smaller radius.
		double latArc = Math.toRadians(latitude);
		double radius = Math.cos(latArc) * 6366198;
		double rad = meterToEast / radius;
		return Math.toDegrees(rad);
	}

	private static double meterToLatitude(double meterToNorth) {
		double rad = meterToNorth / 6366198;
		return Math.toDegrees(rad);
	}

	/**
	 * Shows the ad dialog once. Closing it, following the link, or any other dismissal sets
	 * PREF_IS_ADVERTISEMENT_ALERT_SHOWN, which the routeprefered branch checks before showing the
	 * ad. An empty link hides the link text.
	 */
	public void showAdvertisement(String strHeading, String strMessage, String strImageUrl, String strLink) {

		android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(getActivity());

		LayoutInflater inflaterr = getActivity().getLayoutInflater();
		View viewDialog = inflaterr.inflate(R.layout.dialog_advertisement, null);

		alert.setView(viewDialog);
		final android.support.v7.app.AlertDialog alertPromo = alert.create();

		TextView descTV = (TextView) viewDialog.findViewById(R.id.advertisement_desc_tv);
		TextView titleTV = (TextView) viewDialog.findViewById(R.id.advertisement_title_tv);
		TextView linkTV = (TextView) viewDialog.findViewById(R.id.advertisement_bottom_link_tv);

		final ImageView adIV = (ImageView) viewDialog.findViewById(R.id.advertisement_iv);
		Button closeBtn = (Button) viewDialog.findViewById(R.id.advertisement_close_btn);
		RelativeLayout loadingRL = (RelativeLayout) viewDialog.findViewById(R.id.loadingPanelAdvertisement);
		final RelativeLayout loadingPanel = loadingRL;

		descTV.setTypeface(typeFace);
		descTV.setMovementMethod(new ScrollingMovementMethod());
		titleTV.setTypeface(typeFace);
		linkTV.setTypeface(typeFace);
		closeBtn.setTypeface(typeFace);

		titleTV.setText(strHeading);
		descTV.setText(strMessage);
		linkTV.setTag(strLink);

		if (TextUtils.isEmpty(strLink)) {
			linkTV.setVisibility(View.GONE);
		} else {
			linkTV.setVisibility(View.VISIBLE);
		}

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_ADVERTISEMENT_ALERT_SHOWN, true);
				alertPromo.dismiss();
			}
		});

		linkTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(strLink)) {
					String strDiscountLink = strLink;
					Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_ADVERTISEMENT_ALERT_SHOWN, true);
					alertPromo.dismiss();
					String url;
					if (strDiscountLink.startsWith("https://") || strDiscountLink.startsWith("http://")) {
						url = strDiscountLink;
					} else {
						url = "http://" + strLink;
					}


					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				} else {
					Utility.toast_long(getActivity(), getString(R.string.advertisement_link_not_available));
				}
			}
		});

		try {

			Uri imageUri = Uri.parse(strImageUrl);
			Utility.log_error("ShowAd", "ShowAd Image URI: " + imageUri);
			// Picasso loads the image 500 px wide, with height 0 so the aspect ratio is kept, and
			// falls back to a bundled graphic on error. Either way, the spinner hides.
			Picasso.with(getActivity()).load(imageUri).resize(500,0).error(R.drawable.feature_graphic_riders).into(adIV, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
							Utility.log_error("ShowAd", "ShowAd Image loading success");
							adIV.setVisibility(View.VISIBLE);
							loadingPanel.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							Utility.log_error("ShowAd", "ShowAd Image loading failure");
							adIV.setVisibility(View.VISIBLE);
							loadingPanel.setVisibility(View.GONE);
						}
					}
			);

			// ColorDrawable(0) makes the dialog window background transparent.
			alertPromo.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			alertPromo.setCancelable(true);
			alertPromo.setCanceledOnTouchOutside(true);
			alertPromo.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_ADVERTISEMENT_ALERT_SHOWN, true);
				}
			});

			alertPromo.show();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	private void startGetDriversById() {
	}

	@Override
	public void onPressRescheduleButton(int requestCode) {
	}


	/**
	 * Opens the reservations calendar for the latest pass id, using the activity's fragment
	 * manager with the back stack name "calender".
	 */
	@Override
	public void onPositiveButtonClicked(int requestCode)
	{

		Bundle argsss = new Bundle();
		argsss.putString("FROM","PUSH");
		argsss.putBoolean("is_skip",false);
		argsss.putString("reschedule_date","");
		argsss.putBoolean("from_see_reservations",false);
		argsss.putBoolean("from_pass_history",false);
		argsss.putBoolean("FROM_PURCHASE_SCREEN",true);
		argsss.putString("pass_id",pass_ID);
		argsss.putString("shareable_temp_pass_id","");
		Fragment addNewCardFragment = new CalenderReservationsFragment();
		FragmentManager manager = getActivity().getSupportFragmentManager();
		addNewCardFragment.setArguments(argsss);
		manager.beginTransaction().replace(R.id.container_body, addNewCardFragment).addToBackStack("calender").commit();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode)
	{

	}

	/**
	 * Called from the camera listener above zoom 16. It rebuilds arrEstablishments from the stops
	 * inside the visible region that have establishments, each stop followed by copies of its
	 * establishments. In mode "0" the stops come from the route at POSITION_IN_ROUTE_LIST; in mode
	 * "1" they come from every selected route.
	 */
	public void fetchEstablishmentDataForZoomedInMarker(LatLngBounds latlngbound) {
		isAllMarkersCalled = false;
		isSingleStopMarkerCalled = false;
		isFromSideMenu = false;
		arrEstablishments = new ArrayList<StopDetail>();
		arrEstablishments.clear();

		if(ROUTE_TYPE.equalsIgnoreCase("0"))
		{
			VisibleRegion vr = mMap.getProjection().getVisibleRegion();
			LatLngBounds latLngBoundss = vr.latLngBounds;
			// Integer.valueOf parses the stored route index back.
			int cou = routesList.get(Integer.valueOf(POSITION_IN_ROUTE_LIST)).getArrayStopDetail().size();
			if ( cou> 0)
			{
				for (int i = 0; i < cou; i++)
				{

					StopDetail item = routesList.get(Integer.valueOf(POSITION_IN_ROUTE_LIST)).getArrayStopDetail().get(i);
					List<StopDetail> mLocations = item.getArrayStopESTDetail();
					if (mLocations.size() > 0)
					{

						if (latLngBoundss.contains(new LatLng(Double.valueOf(item.getStopLat()), Double.valueOf(item.getStopLong())))) {
							StopDetail mObj = new StopDetail();
							mObj.setStopID(item.getStopID());
							mObj.setRouteID(item.getRouteID());
							mObj.setStopAddress(item.getStopAddress());
							mObj.setStopName(item.getStopName());
							mObj.setLoopRoute("0");
							mObj.setStopImageThumb(item.getStopImageThumb());
							mObj.setArrivalTime(item.getArrivalTime());
							mObj.setDepartureTime(item.getDepartureTime());
							mObj.setLoopBit(item.getLoopBit());
							mObj.setStopLat(item.getStopLat());
							mObj.setStopLong(item.getStopLong());
							mObj.setStop(true);
							arrEstablishments.add(mObj);

							for (int j = 0; j < mLocations.size(); j++) {
								StopDetail mObj1 = new StopDetail();
								mObj1.setStopID(mLocations.get(j).getStopID());
								mObj1.setStopAddress(mLocations.get(j).getStopAddress());
								mObj1.setStopName(mLocations.get(j).getStopName());
								mObj1.setLoopRoute("0");
								mObj1.setStopLat(mLocations.get(j).getStopLat());
								mObj1.setStopLong(mLocations.get(j).getStopLong());
								mObj1.setStop(false);
								try {
									mObj1.setStopImageThumb(mLocations.get(j).getStopImageThumb());
								} catch (Exception e) {
									mObj1.setStopImageThumb("");
									e.printStackTrace();
								}
								try {
									mObj1.setRouteID(mLocations.get(j).getRouteID());
								} catch (Exception e) {
									mObj1.setRouteID("");
									e.printStackTrace();
								}
								try {
									mObj1.setLoopBit(mLocations.get(j).getLoopBit());
								} catch (Exception e) {
									mObj1.setLoopBit("0");
									e.printStackTrace();
								}
								arrEstablishments.add(mObj1);
							}
						}

						// handleZoomClick runs inside the stop loop for each stop that has
						// establishments, whenever the list is non-empty, with the entries
						// collected so far. Example: two such visible stops give two calls, the
						// second with both stops' entries.
						if (arrEstablishments.size() > 0)
						{
							handleZoomClick(arrEstablishments,false);
						}



					}
				}
			}
		}else if(ROUTE_TYPE.equalsIgnoreCase("1"))
		{
			VisibleRegion vr = mMap.getProjection().getVisibleRegion();
			LatLngBounds latLngBoundss = vr.latLngBounds;

			int c = routesList.size();
			for (int f=0; f<c; f++)
			{
				posInListI = f;
				if(routesList.get(posInListI).isRouteSelected()) {
					int cou = routesList.get(posInListI).getArrayStopDetail().size();
					if (cou > 0) {
						for (int i = 0; i < cou; i++) {
							StopDetail item = routesList.get(posInListI).getArrayStopDetail().get(i);
							List<StopDetail> mLocations = item.getArrayStopESTDetail();
							if (mLocations.size() > 0) {

								if (latLngBoundss.contains(new LatLng(Double.valueOf(item.getStopLat()), Double.valueOf(item.getStopLong())))) {
									StopDetail mObj = new StopDetail();
									mObj.setStopID(item.getStopID());
									mObj.setRouteID(item.getRouteID());
									mObj.setStopAddress(item.getStopAddress());
									mObj.setStopName(item.getStopName());
									mObj.setLoopRoute("0");
									mObj.setStopImageThumb(item.getStopImageThumb());
									mObj.setArrivalTime(item.getArrivalTime());
									mObj.setDepartureTime(item.getDepartureTime());
									mObj.setLoopBit(item.getLoopBit());
									mObj.setStopLat(item.getStopLat());
									mObj.setStopLong(item.getStopLong());
									mObj.setStop(true);
									arrEstablishments.add(mObj);

									for (int j = 0; j < mLocations.size(); j++) {
										StopDetail mObj1 = new StopDetail();
										mObj1.setStopID(mLocations.get(j).getStopID());
										mObj1.setStopAddress(mLocations.get(j).getStopAddress());
										mObj1.setStopName(mLocations.get(j).getStopName());
										mObj1.setLoopRoute("0");
										mObj1.setStopLat(mLocations.get(j).getStopLat());
										mObj1.setStopLong(mLocations.get(j).getStopLong());
										mObj1.setStop(false);
										try {
											mObj1.setStopImageThumb(mLocations.get(j).getStopImageThumb());
										} catch (Exception e) {
											mObj1.setStopImageThumb("");
											e.printStackTrace();
										}
										try {
											mObj1.setRouteID(mLocations.get(j).getRouteID());
										} catch (Exception e) {
											mObj1.setRouteID("");
											e.printStackTrace();
										}
										try {
											mObj1.setLoopBit(mLocations.get(j).getLoopBit());
										} catch (Exception e) {
											mObj1.setLoopBit("0");
											e.printStackTrace();
										}
										arrEstablishments.add(mObj1);
									}
								}

								if (arrEstablishments.size() > 0) {
									handleZoomClick(arrEstablishments, false);
								}


							}
						}
					}
				}

			}
		}
	}

	/**
	 * Downloads an image with OkHttp in the background and sets it on the view only when it
	 * decodes; any failure leaves the view unchanged.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;

			try {

				Response response = new OkHttpClient().newCall(new Request.Builder().url(urldisplay).build()).execute();
				try {
					mIcon11 = BitmapFactory.decodeStream(response.body().byteStream());
				} finally {
					// Closing the body in finally releases the response even when decoding throws.
					response.body().close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mIcon11;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			if (result != null) {
				bmImage.setImageBitmap(null);
				bmImage.setImageBitmap(result);
			}
		}
	}
}
