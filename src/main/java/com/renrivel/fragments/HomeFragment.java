/*
 * Builds and runs the home screen from the home JSON passed in the "Response" argument. That JSON
 * is parsed into combo offers, upcoming events, tours, sponsors, offers and routes; these fill
 * auto-advancing pagers, route 0 is previewed on a Google map, and age and advertisement dialogs
 * are shown. The view is inflated once and cached, so the parsing and timer setup in
 * initializations run once per fragment instance. Route 0 is drawn by setUpMapWithList once the
 * map is ready and route 0 is marked selected, whichever happens last. While the screen is
 * resumed, a handler calls getDriverData every three seconds, and onResponseLocation redraws the
 * route and keeps bus markers in mMarkersList by driver id.
 */
package com.renrivel.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import com.renrivel.adapter.ComboOffersAdapter;
import com.renrivel.adapter.HomeEventAdapter;
import com.renrivel.adapter.HomeSponsorAdapter;
import com.renrivel.adapter.MyCustomPagerAdapter;
import com.renrivel.appconstants.Extras;
import com.renrivel.appconstants.JsonTags;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.BusDetailModel;
import com.renrivel.model.ComboOfferModel;
import com.renrivel.model.EventItem;
import com.renrivel.model.EventsModel;
import com.renrivel.model.HomeDataModel;
import com.renrivel.model.PromotionItem;
import com.renrivel.model.RouteData;
import com.renrivel.model.SponsorsItem;
import com.renrivel.model.StopDetail;
import com.renrivel.utility.SendLocationXmlAsync;
import com.renrivel.utility.XmlListenerLocation;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.DialogUtils;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.TimeUtils;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
 * Implements the map callback, the host's reschedule and dialog callbacks, the location reply
 * listener and the click callbacks of the four pager adapters. Each of those objects therefore
 * reports its events straight back to this fragment, which acts on them with the shared fields
 * below.
 */
public class HomeFragment extends Fragment implements
		View.OnClickListener, OnMapReadyCallback, IRescheduleButtonCallback,
		MyCustomPagerAdapter.OnItemClickListener, XmlListenerLocation, HomeEventAdapter.OnItemClickListener, IDialogCallback, HomeSponsorAdapter.OnItemClickListener, ComboOffersAdapter.OnItemClickListener {

	private TextView txt_tours, txt_routes, txt_events, txt_deals, txt_marquee_text, txt_offers_see_all, txt_sponsors_see_all,
			txt_deals_for_you, txt_calender_label, txt_events_month, txt_deals_scroll,
			txt_events_date, txt_event_name, txt_events_detail_one, txt_events_detail_two, txt_tours_scroll;
	private TextView txt_routes_scroll, txt_route_name_label, txt_events_see_all, txt_events_scroll;
	private TextView txt_deals_for_you_label, txt_sponsors_label, txt_tap_on_map, txt_no_deals_found;
	private TextView txt_no_events;
	private Typeface typeFace;
	LinearLayout ln_calender_events_detail;
	private HorizontalScrollView horizontal_scrollview;
	private GoogleApiClient mGoogleApiClient;
    /**
     * Combo offers parsed from combo_offers. The same list backs ComboOffersAdapter and gives the
     * count by which the combo pager's auto-advance wraps.
     */
    private ArrayList<ComboOfferModel> comboOfferModelArrayList = new ArrayList<>();
	private CollapsingToolbarLayout collapse_toolbar;
	private AppBarLayout appBarLayout;
	private LinearLayout ln_top_tabs;
	NestedScrollView nested_scrollview;
	ViewPager viewPager;
	ViewPager viewComboPager;
    private RecyclerView mDealsForYouRecyclerView;
	private Typeface typeface_montserrat_regular;
	private Typeface typeface_montserrat_bold;
    private GoogleMap mMap;
    SupportMapFragment mMapView;
	/**
	 * The inflated layout, kept across onCreateView calls. When the fragment comes back from the
	 * back stack, the same view is returned and initializations does not run again. Parsing,
	 * listeners and pager timers are therefore set up once per instance.
	 */
	private View view;
	/**
	 * Holds upcoming events only. It is final because it is handed to HomeEventAdapter, and
	 * onItemEventClick reads it by the adapter's position, so both must see the same list in the
	 * same order.
	 */
	private final ArrayList<EventsModel> eventsModelArrayList = new ArrayList<>();
	Activity activity;
	private ArrayList<EventItem> homeEventArrayList = new ArrayList<>();
	MyCustomPagerAdapter myCustomPagerAdapter;
    ComboOffersAdapter comboOffersAdapter;
	HomeEventAdapter homeEventAdapter;
    HomeSponsorAdapter homeSponsorAdapter;
	private String PREFERENCES_NAME = "PREFERENCES_NAME";
    private String alert;
    /**
     * Routes parsed from routeListArr in server order. Index 0 is the previewed route: it is
     * marked selected after parsing, drawn by setUpMapWithList and used by showBusStopMarker.
     * Selected entries supply the routeIds that getDriverData sends.
     */
    List<RouteData> routesListNew = new ArrayList<>();
    List<RouteData> routesList;
	/**
	 * Colour of route polylines. setUpMapWithList replaces it with the route's hexa_code, and
	 * showBusStopMarker resets it to this default. drawPath passes it to Color.parseColor, and a
	 * string that call rejects means the line is not drawn.
	 */
	String polyLineColorCode = "#ffc42d";
	/**
	 * bmpStop is the plain stop marker icon, and bmpDriverMarker is the icon given to each bus
	 * marker.
	 */
	private Bitmap bmpStop, bmpEst, bmpCommonStop, bmpDriverMarker; // setup
																	// a
																	// bitmap
																	// icon
	BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Bounds of the last route drawn; setUpMapWithList replaces it with the builder that holds
	 * every stop it could parse.
	 */
	LatLngBounds.Builder builderMap = new LatLngBounds.Builder();
	final List<Marker> mEstListMarkers = new ArrayList<Marker>();
    final List<Marker> mEstListMarkersTwo = new ArrayList<Marker>();
    /**
     * Bus markers on the map keyed by the driver record id from driverData, so a later reply can
     * move, add or remove one marker per bus. onResume replaces it with an empty map.
     */
    HashMap<String, Marker> mMarkersList;
    SharedPreferences mSharedPreferences;
	private LatLngBounds currentCameraBounds;
	private static int currentPage, currentSponsor, currentEventPage, currentComboPage;
	private static int NUM_PAGES;
    /**
     * Empty until onResume reads the stored user id; the combo Buy button treats an empty value as
     * not logged in.
     */
    private String mUserID = "";
	LinearLayoutManager linearLayoutManager;
	Handler mHandler;
	ProgressDialog progressDialogMap;
	/**
	 * Latest driver records keyed by the same id as mMarkersList, rebuilt for each non-empty
	 * driverData array. setUpMapWithList iterates it only when asked to place markers at the
	 * buses' stops.
	 */
	HashMap<String, BusDetailModel> busList;
	TimerTask doAsynchronousTask = null;
	/**
	 * Polylines added by drawPath. Both calls in this class pass isPathMultiple as false, so new
	 * lines go into polylines.
	 */
	List<Polyline> polylines = new ArrayList<>(), polyLineMult;
	ViewPager viewEventPager, pagerSponsors;
	/**
	 * Sponsors split into pages of up to three; each inner list is one page of the sponsor pager.
	 */
	ArrayList<List<SponsorsItem>> homeSponsorsModelArrayList;
	TextView txtNoSponsors;
	/**
	 * Each Timer that auto-advances a pager is added here, so onDestroy can cancel them all.
	 */
	private final List<Timer> pagerTimers = new ArrayList<>();
	/**
	 * Inflates only on the first call. Later calls return the cached view, which keeps its parsed
	 * data and running pager timers.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home_screen, container,
					false);
			initializations();

		}
		return view;
	}

	/**
	 * Wires views and listeners, then parses the home JSON section by section: combo offers,
	 * events, tours, sponsors, offers, routes, then the first driver request. The parsing sits in
	 * two nested tries that catch JSONException. A missing required key in the disclaimer, combos
	 * or events stops every later section. One in sponsors, offers or routes stops the remaining
	 * sections and the getDriverData call.
	 */
	private void initializations() {
		// inSampleSize 1 decodes at full resolution; these options are passed only to the bus icon
		// decode below.
		options.inSampleSize = 1;
		typeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/gotham.ttf");
		// Casts the host to HomeActivity, so this fragment works only inside that activity;
		// onActivityCreated and onResume make the same cast.
		typeface_montserrat_regular = ((HomeActivity) getActivity()).getTypeface_montserrat_regular();
		collapse_toolbar = (CollapsingToolbarLayout) view
				.findViewById(R.id.collapse_toolbar);
		// The minimum is given in raw pixels, not density-independent units.
		collapse_toolbar.setMinimumHeight(100);
		txt_offers_see_all = (TextView) view.findViewById(R.id.txt_offers_see_all);
		txt_no_deals_found = (TextView) view.findViewById(R.id.txt_no_deals_found);
		txt_tours = (TextView) view.findViewById(R.id.txt_tours);
		txt_deals = (TextView) view.findViewById(R.id.txt_deals);
		txt_tours_scroll = (TextView) view.findViewById(R.id.txt_tours_scroll);
		txt_routes_scroll = (TextView) view.findViewById(R.id.txt_routes_scroll);
		txt_events_scroll = (TextView) view.findViewById(R.id.txt_events_scroll);
		txt_deals_scroll = (TextView) view.findViewById(R.id.txt_deals_scroll);
		txt_no_events = (TextView) view.findViewById(R.id.txt_no_events);
		routesList = new ArrayList<>();
		txt_no_events.setTypeface(typeFace);
		txt_no_deals_found.setOnClickListener(this);
		txt_no_deals_found.setTypeface(typeFace);
		txt_tours_scroll.setTypeface(typeFace);
		txt_routes_scroll.setTypeface(typeFace);
		txt_events_scroll.setTypeface(typeFace);
		txt_deals_scroll.setTypeface(typeFace);
		txt_offers_see_all.setTypeface(typeFace);
		txt_tours.setTypeface(typeFace);
		txt_deals.setTypeface(typeFace);
		bmpDriverMarker = BitmapFactory.decodeResource(getResources(),
				R.drawable.directions_bus, options);
		txt_tours_scroll.setOnClickListener(this);
		txt_routes_scroll.setOnClickListener(this);
		txt_events_scroll.setOnClickListener(this);
		txt_deals_scroll.setOnClickListener(this);
		txt_offers_see_all.setOnClickListener(this);
		txt_tours.setOnClickListener(this);
		txt_deals.setOnClickListener(this);
		appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
		ln_top_tabs = (LinearLayout) view.findViewById(R.id.ln_top_tabs);
		horizontal_scrollview = (HorizontalScrollView) view
				.findViewById(R.id.horizontal_scrollview);
		nested_scrollview = (NestedScrollView) view
				.findViewById(R.id.nested_scrollview);
		ln_calender_events_detail = (LinearLayout) view
				.findViewById(R.id.ln_calender_events_detail);
		// Default shared preferences hold what this fragment reads and writes: the age alert and
		// advertisement flags, user id, route id, card id, disclaimer and boarding date.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// Created once and reused. drawPath shows and hides this same dialog around each polyline,
		// and onDestroy dismisses it.
		progressDialogMap = new ProgressDialog(getActivity());
		mMarkersList = new HashMap<String, Marker>();
		bmpStop = BitmapFactory.decodeResource(getResources(),
				R.drawable.commonstop);
		bmpEst = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_est_map_icon);
		bmpCommonStop = BitmapFactory.decodeResource(getResources(),
				R.drawable.map_black_dot);
		txt_route_name_label = (TextView)view. findViewById(R.id.txt_route_name_label);
		txt_route_name_label.setTypeface(typeFace);
		txt_tap_on_map = (TextView)view. findViewById(R.id.txt_tap_on_map);
		txt_tap_on_map.setTypeface(typeFace);
		txt_tap_on_map.setOnClickListener(this);
		txt_deals_for_you_label = (TextView)view. findViewById(R.id.txt_deals_for_you_label);
		txt_deals_for_you_label.setTypeface(typeFace);
		txt_deals_for_you = (TextView)view. findViewById(R.id.txt_deals_for_you);
		txt_deals_for_you.setTypeface(typeFace);
		txt_deals_for_you.setOnClickListener(this);

		txt_routes = (TextView)view. findViewById(R.id.txt_routes);
		txt_routes.setTypeface(typeFace);
		txt_routes.setOnClickListener(this);
		txt_tours = (TextView)view. findViewById(R.id.txt_tours);
		txt_tours.setTypeface(typeFace);
		txt_events = (TextView)view. findViewById(R.id.txt_events);
		txt_events.setTypeface(typeFace);
		txt_events.setOnClickListener(this);
		txt_deals = (TextView)view. findViewById(R.id.txt_deals);
		txt_deals.setTypeface(typeFace);
        txt_deals_for_you_label = (TextView)view. findViewById(R.id.txt_deals_for_you_label);
        txt_deals_for_you_label.setTypeface(typeFace);
        txt_deals_for_you = (TextView)view. findViewById(R.id.txt_deals_for_you);
        txt_deals_for_you.setTypeface(typeFace);

		txt_calender_label = (TextView)view. findViewById(R.id.txt_calender_label);
		txt_calender_label.setTypeface(typeFace);
		txt_sponsors_label = (TextView)view. findViewById(R.id.txt_sponsors_label);
		txt_sponsors_label.setTypeface(typeFace);
		txt_events_see_all = (TextView) view.findViewById(R.id.txt_events_see_all);
		txt_events_see_all.setOnClickListener(this);
		txt_events_see_all.setTypeface(typeFace);
		txt_sponsors_see_all = (TextView) view.findViewById(R.id.txt_sponsors_see_all);
		txt_sponsors_see_all.setOnClickListener(this);
		txt_sponsors_see_all.setTypeface(typeFace);
		ln_calender_events_detail.setOnClickListener(this);

		pagerSponsors = (ViewPager) view.findViewById(R.id.pagerSponsors);
		txtNoSponsors = (TextView)view. findViewById(R.id.txtNoSponsors);
		viewComboPager = (ViewPager) view.findViewById(R.id.combo_offer_pager);
		// The map is a child fragment of this layout, so it is found through the child fragment
		// manager; getMapAsync later calls onMapReady on this fragment.
		mMapView = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);

		// Gets to GoogleMap from the MapView and does initialization stuff
		if (mMapView != null) {
			mMapView.getMapAsync(this);
		}
		CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) appBarLayout
				.getLayoutParams();
		// When the app bar is fully expanded (offset 0), the top tab row shows. Any scroll hides
		// it and shows the horizontal strip instead, whose labels lead to the same screens through
		// onClick.
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				if (verticalOffset == 0) {
					horizontal_scrollview.setVisibility(View.GONE);
					ln_top_tabs.setVisibility(View.VISIBLE);
				} else {
					horizontal_scrollview.setVisibility(View.VISIBLE);
					ln_top_tabs.setVisibility(View.GONE);
				}
			}
		});

        // The age alert appears on each creation of this screen until the user confirms it, which
        // stores this flag as true.
        boolean isAgeAlertShown = Utility.getBooleanValueFromSharedPref(mSharedPreferences,
                getActivity(),
                SharedPrefConstants.PREF_IS_AGE_ALERT_SHOWN_WITHOUT_LOGIN);

        if (!isAgeAlertShown) {
            showAgeAlertDialog(getResources().getString(R.string.age_gate_alert_msg));
        }


        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

		// The host must put the home JSON string under "Response" in this fragment's arguments.
		String responseJson = getArguments().getString("Response");
		try {
			HomeDataModel homeDataModel = new HomeDataModel();
			JSONObject main_jObj = new JSONObject(responseJson);

			// getString throws when the key is absent. Here that lands in the outer catch and
			// skips every later section, including routes and the first driver request.
			String disclaimer = main_jObj.getString("disclaimer");
			Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_DISCLAIMER, disclaimer);

            // Each combo must carry all six keys read below. An absent one throws out of the whole
            // parse, not just out of this combo.
            JSONArray jCombos = main_jObj.getJSONArray("combo_offers");
            if (jCombos.length() > 0) {
                for (int i = 0; i < jCombos.length() ; i++) {
                    JSONObject jComboObj = jCombos.getJSONObject(i);
                    ComboOfferModel comboOfferModel = new ComboOfferModel();

                    comboOfferModel.setID(jComboObj.getString("id"));
                    comboOfferModel.setComboName(jComboObj.getString("combo_name"));
                    comboOfferModel.setComboDescription(jComboObj.getString("combo_description"));
                    // expiry_date is read as yyyy-MM-dd and shown as short month and day after the
                    // fixed text.
                    String expiryDate = "Offer valid till " + Utility.changeDateFormat(jComboObj.getString("expiry_date"),
                            "yyyy-MM-dd", "MMM dd");
                    comboOfferModel.setComboExpiryDate(expiryDate);
                    comboOfferModel.setComboCombination(jComboObj.getString("combo_combination"));
                    comboOfferModel.setComboPrice(jComboObj.getString("combo_price"));

                    comboOfferModelArrayList.add(comboOfferModel);

                }
                if (comboOfferModelArrayList.size() > 0) {
                    txt_deals_for_you.setVisibility(View.VISIBLE);
                    viewComboPager.setVisibility(View.VISIBLE);
                    txt_no_deals_found.setVisibility(View.GONE);
                    comboOffersAdapter = new ComboOffersAdapter(getActivity(), comboOfferModelArrayList, typeface_montserrat_regular, this);
                    viewComboPager.setAdapter(comboOffersAdapter);

                    // Advances the combo pager every five seconds after a one-second delay. The
                    // task runs on the Timer's own thread, so the page change is posted to the
                    // pager's UI thread. The modulo wraps to the start: with 3 combos, page 2
                    // moves to (2 + 1) % 3 = 0.
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {

                            viewComboPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    viewComboPager.setCurrentItem((viewComboPager.getCurrentItem() + 1) % comboOfferModelArrayList.size());
                                }
                            });
                        }
                    };
                    Timer timer = new Timer();
                    pagerTimers.add(timer);
                    timer.schedule(task, 1000, 5000);
                } else {
                    txt_deals_for_you.setVisibility(View.GONE);
                    viewComboPager.setVisibility(View.GONE);
                    txt_no_deals_found.setVisibility(View.VISIBLE);
                }

            } else {
                txt_deals_for_you.setVisibility(View.GONE);
                viewComboPager.setVisibility(View.GONE);
                txt_no_deals_found.setVisibility(View.VISIBLE);
            }

            // Formats now as MM/dd/yyyy HH:mm:ss and reads it back with the Date(String)
            // constructor, which drops the milliseconds. Each end time below makes the same round
            // trip, so both sides are compared at whole seconds in the local time zone.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            String formattedDate = sdf.format(c.getTime());
            Date currentDate = new Date(formattedDate);
            Date endDate = null;

            JSONArray eventsArr = main_jObj.getJSONArray("events");
            Log.e("Events", eventsArr.toString());
            eventsModelArrayList.clear();
            // An empty events array hides the event card and its see-all link and shows the
            // no-events label.
            if (eventsArr.length() <= 0) {
                ln_calender_events_detail.setVisibility(View.GONE);
                txt_no_events.setVisibility(View.VISIBLE);
                txt_events_see_all.setVisibility(View.GONE);
            } else {
                ln_calender_events_detail.setVisibility(View.VISIBLE);
                txt_no_events.setVisibility(View.GONE);
                txt_events_see_all.setVisibility(View.VISIBLE);
                for (int i = 0; i < eventsArr.length(); i++) {
                    JSONObject eventObj = eventsArr.getJSONObject(i);
                    // end_date_time must match yyyy-MM-dd HH:mm:ss. Any other form throws
                    // ParseException, which the outer catch of this iteration swallows, and the
                    // event is left out.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        endDate = dateFormat.parse(eventObj.getString("end_date_time"));
                        sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        formattedDate = sdf.format(endDate);
                        Date eventDate = new Date(formattedDate);
                        // Keeps an event whose end is now or later; only events that have already
                        // ended are dropped.
                        if (!currentDate.after(eventDate)) {
                            EventsModel eventsModel = new EventsModel();
                            eventsModel.setEvents_id(eventObj.getString("id"));
                            eventsModel.setEvent_title(eventObj.getString("title"));
                            eventsModel.setEvent_description(eventObj.getString("description"));
                            eventsModel.setEvent_instructions(eventObj.getString("instructions"));
                            eventsModel.setEvent_date(eventObj.getString("event_date"));
                            String start_date_time = eventObj.getString("start_date_time");

                            // Any missing key or malformed string in one event is caught here and
                            // drops only that event, and the loop goes on with the next one.
                            try {
                                // The yyyy-MM-dd part of start_date_time is rewritten as
                                // dd-MMM-yyyy and split on '-'. date[0] is then the day of the
                                // month and date[1] the short month name shown on the card.
                                String date[] = Utility.changeDateFormat(start_date_time, "yyyy-MM-dd", "dd-MMM-yyyy").split("-");
                                String event_date = eventObj.getString("event_date");

                                // event_date is split on '-': the first piece is the from part,
                                // the second the to part, and the text after '@' in each becomes
                                // the from and to time. A value without '-' or '@' throws
                                // ArrayIndexOutOfBoundsException, and the catch drops the event.
                                String[] start_time = event_date.split("-");
                                String[] from_time = start_time[0].split("@");
                                String[] to_time = start_time[1].split("@");
                                String[] startDateParts = eventObj.getString("start_date_time").split(" ");
                                // Only the date before the space in start_date_time is used, shown
                                // as weekday, year, short month and day.
                                eventsModel.setStart_date(TimeUtils.formatDateTime("EEEE, yyyy-MMM-dd", TimeUtils.getDateTimeLong("yyyy-MM-dd", startDateParts[0])));
                                eventsModel.setFrom_time(from_time[1]);
                                eventsModel.setTo_time(to_time[1]);
                                eventsModel.setEvent_start_event_start(eventObj.getString("start_date_time"));
                                eventsModel.setEvent_start_date(String.valueOf(date[0]));
                                eventsModel.setEvent_month(String.valueOf(date[1]));
                                eventsModel.setEvent_end_date_time(eventObj.getString("end_date_time"));
                                eventsModel.setEvent_image(eventObj.getString("image"));
                                eventsModel.setEvent_ticket_price(eventObj.getString("ticket_price"));
                                eventsModel.setEvent_free_tickets(eventObj.getString("free_tickets"));
                                eventsModel.setEvent_location(eventObj.getString("event_location"));
                                eventsModel.setEvent_total_tickets(eventObj.getString("total_tickets"));
                                eventsModel.setEvent_price_type(eventObj.getString("event_price_type"));
                                eventsModel.setEvent_location_type(eventObj.getString("location_type"));
                                // A comboArr value of "1" marks an event with a combo offer; any
                                // other value gives false.
                                eventsModel.setHasComboOffer(eventObj.getString(JsonTags.comboArr.name()).equals("1"));
                                // exp_type must be an integer string. onItemEventClick sends type
                                // 2 to the pass purchase screen instead of the event details.
                                eventsModel.setExpType(Integer.parseInt(eventObj.getString(JsonTags.exp_type.name())));
                                eventsModelArrayList.add(eventsModel);
                                homeDataModel.setEventsModelArrayList(eventsModelArrayList);

                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The event pager and its timer are created only when at least one event is still
                // upcoming.
                if (eventsModelArrayList.size()>0) {
					viewEventPager = (ViewPager) view.findViewById(R.id.events_pager);
					homeEventAdapter = new HomeEventAdapter(getActivity(),
							eventsModelArrayList, typeface_montserrat_regular, this);
					viewEventPager.setAdapter(homeEventAdapter);

					// Uses the same five-second auto-advance as the combo pager, wrapping by the
					// number of events kept.
					TimerTask task = new TimerTask() {
						@Override
						public void run() {

							viewEventPager.post(new Runnable() {
								@Override
								public void run() {

										viewEventPager.setCurrentItem((viewEventPager.getCurrentItem() + 1)
												% eventsModelArrayList.size());

								}
							});
						}
					};
					Timer timer = new Timer();
					pagerTimers.add(timer);
					timer.schedule(task, 1000, 5000);
				}
			}

			// Tours are parsed in their own try, so a failure here still lets sponsors, offers and
			// routes be parsed.
			try {
                JSONArray toursArray = main_jObj.getJSONArray("tours");
                int tours = toursArray.length();
                if (tours > 0) {
                    // Most tour fields fall back to an empty string when their key is absent,
                    // whereas a missing key drops a whole event above.
                    homeEventArrayList.clear();
                    for (int i = 0; i < tours; i++) {
                        JSONObject eventObj = toursArray.getJSONObject(i);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            // An end date that does not parse skips only this tour.
                            endDate = dateFormat.parse(eventObj.getString("end_date_time"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                            continue;
                        }
                        sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        formattedDate = sdf.format(endDate);
                        Date eventDate = new Date(formattedDate);
                        // Same rule as for events: tours that have already ended are left out.
                        if (!currentDate.after(eventDate)) {
                            EventItem eventItem = new EventItem();
                            try {
                                eventItem.setEventID(eventObj.getString("id"));
                            } catch (JSONException e) {
                                eventItem.setEventID("");
                                e.printStackTrace();
                            }
                            try {
                                eventItem.setEventTtile(eventObj.getString("title"));
                            } catch (JSONException e) {
                                eventItem.setEventTtile("");
                                e.printStackTrace();
                            }
                            try {
                                eventItem.setEventDescription(eventObj.getString("description"));
                            } catch (JSONException e) {
                                eventItem.setEventDescription("");
                                e.printStackTrace();
                            }
                            try {
                                eventItem.setStartDateTime(eventObj.getString("start_date_time"));
                            } catch (JSONException e) {
                                eventItem.setStartDateTime("");
                                e.printStackTrace();
                            }
                            try {
                                eventItem.setEndDateTime(eventObj.getString("end_date_time"));
                            } catch (JSONException e) {
                                eventItem.setEndDateTime("");
                                e.printStackTrace();
                            }
                            try {
                                eventItem.setEventDate(eventObj.getString("event_date"));
                            } catch (JSONException e) {
                                eventItem.setEventDate("");
                                e.printStackTrace();
                            }
                            try {
                                eventItem.setEventImage(eventObj.getString("image"));
                            } catch (JSONException e) {
                                eventItem.setEventImage("");
                                e.printStackTrace();
                            }
                            try {
                                eventItem.setEventTicketPrice(eventObj.getString("ticket_price"));
                            } catch (JSONException e) {
                                eventItem.setEventTicketPrice("");
                                e.printStackTrace();
                            }
                            try {
                                eventItem.setEventLocationName(eventObj.getString("event_location"));
                            } catch (JSONException e) {
                                eventItem.setEventLocationName("");
                                e.printStackTrace();
                            }
                            try {
                                eventItem.setEventFreeTickets(eventObj.getString("free_tickets"));
                            } catch (JSONException e) {
                                eventItem.setEventFreeTickets("");
                                e.printStackTrace();
                            }
                            try {
                                eventItem.setEventTotalTickets(eventObj.getString("total_tickets"));
                            } catch (JSONException e) {
                                eventItem.setEventTotalTickets("");
                                e.printStackTrace();
                            }
                            try {
                                eventItem.setEventPriceType(eventObj.getString("event_price_type"));
                            } catch (JSONException e) {
                                eventItem.setEventPriceType("");
                                e.printStackTrace();
                            }
                            try {
                                eventItem.setEventLocationType(eventObj.getString("location_type"));
                            } catch (JSONException e) {
                                eventItem.setEventLocationType("");
                                e.printStackTrace();
                            }
                            try {
                                eventItem.setEventLocationType(eventObj.getString("location_type"));
                            } catch (JSONException e) {
                                eventItem.setEventLocationType("");
                                e.printStackTrace();
                            }
                            // Unlike the fields above, a missing comboArr or exp_type key, or an
                            // exp_type that is not a number, is not defaulted. Its exception leaves
                            // the loop through the catch below, so only the tours already added
                            // are kept.
                            eventItem.setHasComboOffer(eventObj.getString(JsonTags.comboArr.name()).equals("1"));
                            eventItem.setExpType(Integer.parseInt(eventObj.getString(JsonTags.exp_type.name())));
                            homeEventArrayList.add(eventItem);

                        }
                    }
                }
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}

			try {
                // Sponsors are grouped three to a page. One or two sponsors give one page;
                // otherwise the count is the length divided by three, rounded up, so 6 sponsors
                // give 2 pages and 7 give 3. An empty array gives 0 pages and the no-sponsors
                // state.
                homeSponsorsModelArrayList = new ArrayList<>();
                JSONArray sponsorsArr = main_jObj.getJSONArray("sponsors");
				int noOfItemGroup = 0;
				if (sponsorsArr.length() == 1 || sponsorsArr.length() == 2) {
					noOfItemGroup = 1;
				} else if (sponsorsArr.length() % 3 == 0) {
					noOfItemGroup = sponsorsArr.length() / 3;
				} else {
					noOfItemGroup = sponsorsArr.length() / 3;
					if (sponsorsArr.length() - (sponsorsArr.length() % 3) != 0) {
						noOfItemGroup += 1;
					}
				}

                // i walks the flat sponsor array across all pages and is not reset for each page.
                int i = 0;

                for (int z = 0; z < noOfItemGroup; z++) {
                    List<SponsorsItem> sponsorsModelArrayList = new ArrayList<>();
                    int COUNTER;
                    // Takes up to three sponsors per page and stops at the last one. With 7
                    // sponsors the pages hold indexes 0-2, 3-5 and 6.
                    for (COUNTER = 0; COUNTER < 3; COUNTER++) {
                        SponsorsItem sponsorsModel = new SponsorsItem();
                        JSONObject sponJObj = sponsorsArr.getJSONObject(i);
                        // Each sponsor needs all fifteen keys read here. One absent key throws to
                        // the catch and skips offers, routes and the driver request.
                        sponsorsModel.setSponsorsID(sponJObj.getString("id"));
                        sponsorsModel.setStopNameStr(sponJObj.getString("stop_name"));
                        sponsorsModel.setStopAddress(sponJObj.getString("stop_address"));
                        sponsorsModel.setDisplayAddress(sponJObj.getString("display_address"));
                        sponsorsModel.setStopLat(sponJObj.getString("stop_lat"));
                        sponsorsModel.setStopLong(sponJObj.getString("stop_long"));
                        sponsorsModel.setShortDescription(sponJObj.getString("short_description"));
                        sponsorsModel.setLongDescription(sponJObj.getString("long_description"));
                        sponsorsModel.setWebsiteLink(sponJObj.getString("website_link"));
                        sponsorsModel.setFbPagelink(sponJObj.getString("fb_pagelink"));
                        sponsorsModel.setPhoneNumber(sponJObj.getString("phoneNumber"));
                        sponsorsModel.setStopImageThumb(sponJObj.getString("stop_image_thumb"));
                        sponsorsModel.setStopImage(sponJObj.getString("stop_image"));
                        sponsorsModel.setAgeGate(sponJObj.getString("age_gate"));
                        sponsorsModel.setIsDeleted(sponJObj.getString("is_deleted"));
                        sponsorsModelArrayList.add(sponsorsModel);
                        if (i != sponsorsArr.length() - 1) {
                            i++;
                        } else {
                            break;
                        }
                    }
                    homeSponsorsModelArrayList.add(sponsorsModelArrayList);
                }

                if (homeSponsorsModelArrayList.size() > 0) {
                    pagerSponsors.setVisibility(View.VISIBLE);
                    txt_sponsors_see_all.setVisibility(View.VISIBLE);
                    // An existing adapter is detached first, and currentSponsor starts again from
                    // 0, before the new adapter is set.
                    if (homeSponsorAdapter != null) {
                        pagerSponsors.setAdapter(null);
                        homeSponsorAdapter = null;
                    }
                    currentSponsor = 0;
                    homeSponsorAdapter = new HomeSponsorAdapter(getActivity(),
                            homeSponsorsModelArrayList, typeface_montserrat_regular, this);
                    pagerSponsors.setAdapter(homeSponsorAdapter);
                    // Same five-second auto-advance, wrapping by the number of sponsor pages.
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            pagerSponsors.post(new Runnable() {
                                @Override
                                public void run() {
                                    pagerSponsors.setCurrentItem((pagerSponsors.getCurrentItem() + 1)
                                            % homeSponsorsModelArrayList.size());
                                }
                            });
                        }
                    };
                    Timer timer = new Timer();
                    pagerTimers.add(timer);
                    timer.schedule(task, 1000, 5000);
                } else {
                    pagerSponsors.setVisibility(View.GONE);
                    txtNoSponsors.setVisibility(View.VISIBLE);
                    txt_sponsors_see_all.setVisibility(View.GONE);
                }

                final List<PromotionItem> homeOffersModelArrayList = new ArrayList<>();

                // Each offer needs all five keys. Offers are parsed before routes, so a bad offer
                // also stops the route preview.
                JSONArray jsonArray = main_jObj.getJSONArray("offers");
                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                    JSONObject jsonChildNode = jsonArray.getJSONObject(i1);
                    PromotionItem promotionItem = new PromotionItem();
                    promotionItem.setOfferID(jsonChildNode.getString("id"));
                    promotionItem.setOfferName(jsonChildNode.getString("offer_name"));
                    promotionItem.setStopID(jsonChildNode.getString("stop_id"));
                    promotionItem.setShortDescription(jsonChildNode.getString("offer_shortDescription"));
                    promotionItem.setLongDescription(jsonChildNode.getString("offer_longDescription"));
                    homeOffersModelArrayList.add(promotionItem);
                }

                // With no offers, the offer pager gets no adapter and no timer.
                if (homeOffersModelArrayList.size() > 0) {
                    viewPager = (ViewPager) view.findViewById(R.id.pager);
                    myCustomPagerAdapter = new MyCustomPagerAdapter(getActivity(), homeOffersModelArrayList, typeface_montserrat_regular, this);
                    viewPager.setAdapter(myCustomPagerAdapter);
                    TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
                    // Links the tab indicator to the offer pager so it follows the pager's pages.
                    tabLayout.setupWithViewPager(viewPager);

                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            viewPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % homeOffersModelArrayList.size());
                                }
                            });
                        }
                    };
                    Timer timer = new Timer();
                    pagerTimers.add(timer);
                    timer.schedule(task, 1000, 5000);
                }

				// Each route carries its stops, and each stop carries a waypointsArr of encoded
				// polyline strings, which are decoded here once so that drawing needs no further
				// parsing.
				JSONArray routeArray = main_jObj.getJSONArray("routeListArr");

				if (routeArray.length() > 0) {

					for (int i1 = 0; i1 < routeArray.length(); i1++) {
						RouteData routeData = new RouteData();
						JSONObject routeArrayObj = routeArray.getJSONObject(i1);

						String routeName = routeArrayObj.getString("routeName");
						routeData.setRouteID(routeArrayObj.getString("routeId"));
						// The label names route 0, the route that the preview draws.
						if (i1 == 0) {
							txt_route_name_label.setText("Route: " + routeName);
						}
						// hexa_code is stored as sent; setUpMapWithList passes it to
						// Color.parseColor when drawing.
						String hexaCode = routeArrayObj.getString("hexa_code");
						routeData.setRouteColorCode(hexaCode);
						JSONArray stopDetailsArr = routeArrayObj
								.getJSONArray("stopDetails");

						if (stopDetailsArr.length() > 0) {
							for (int j = 0; j < stopDetailsArr.length(); j++) {
								StopDetail stopObj = new StopDetail();
								JSONObject stopDetailsObj = stopDetailsArr
										.getJSONObject(j);

								// Coordinates stay strings here. Double.valueOf turns them into
								// numbers when markers and camera bounds are built.
								String stopID = stopDetailsObj.getString("id");
								String stopName = stopDetailsObj
										.getString("stop_name");
								String stopAddress = stopDetailsObj
										.getString("stop_address");
								String stopLatStr = stopDetailsObj
										.getString("stop_lat");
								String stopLongStr = stopDetailsObj
										.getString("stop_long");

								stopObj.setStopID(stopID);
								stopObj.setStopName(stopName);
								stopObj.setStopAddress(stopAddress);
								stopObj.setStopLat(stopLatStr);
								stopObj.setStopLong(stopLongStr);
								routeData.getArrayStopDetail().add(stopObj);

								List<LatLng> decodedList = new ArrayList<>();
								// getJSONArray throws if a stop has no waypointsArr key, and that
								// ends the whole route section through the catch.
								JSONArray waypointsArr = stopDetailsObj
										.getJSONArray("waypointsArr");

								if (waypointsArr != null
										&& waypointsArr.length() > 0) {
									// PolyUtil.decode turns each encoded polyline string into
									// points. All pieces of one stop are joined in order into a
									// single list, so that stop's path is drawn as one line.
									for (int k = 0; k < waypointsArr.length(); k++) {
										decodedList.addAll(PolyUtil
												.decode((waypointsArr)
														.getString(k)));
									}
								}

								// A stop with no decoded points is given no list here; drawing
								// skips a null or empty list.
								if (decodedList.size() > 0) {
									stopObj.setDecodedWaypointList(decodedList);
								}

							}
						}
						routesListNew.add(routeData);
					}

					// Route 0 is marked selected on a later turn of the main-thread queue, after
					// initializations has returned, and drawn then or once the map is ready.
					// routeArray is non-empty here, so index 0 exists.
					Handler handler = new Handler();
					handler.post(new Runnable() {
						public void run() {
							routesListNew.get(0).setIsRouteSelected(
									true);
							// If the map is not ready yet, onMapReady draws route 0 instead,
							// because it finds the flag set just above. Whichever of the two runs
							// second does the drawing, so the route is drawn once.
							if (mMap != null) {
								setUpMapWithList(0, false);
							}

						}
					});

					// addArr is optional. Only a JSON object triggers the advertisement; another
					// value type skips it. A missing key throws to the catch and also skips the
					// getDriverData call below.
					if (main_jObj.get("addArr") instanceof JSONObject) {
						JSONObject addArr = main_jObj.getJSONObject("addArr");

						final String titleStr = addArr.getString("title");
						final String descriptionStr = addArr
								.getString("description");
						final String imgStr = addArr.getString("image");
						final String linkStr = addArr.getString("link");

						// Runs once, five seconds later, on a timer thread and switches to the UI
						// thread. The advertisement shows only if the fragment is still attached
						// and container_body is not showing the login, register or forgot-password
						// screen.
						TimerTask doAsyn = new TimerTask() {
							public void run() {
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Fragment myFragment = (Fragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.container_body);
											if(!(myFragment instanceof LoginFragment ||
													myFragment instanceof RegisterFragment || myFragment instanceof ForgotPasswordFragment)) {
												showAdvertisement(titleStr, descriptionStr, imgStr, linkStr);
											}
										}
									});
								}
							}
						};
						new Timer().schedule(doAsyn, 5000);

					}
				}
				// First driver request, made during setup. The route 0 selection was only posted
				// and has not run yet, so when routes exist, no route is selected and routeIds
				// goes out as an empty array. The three-second polling started in onResume sends
				// the selected route afterwards.
				getDriverData();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Starts the three-second driver polling. onResume calls it, and onPause removes the pending
	 * run from mHandler.
	 */
	public void startLoopingAPI() {
		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 3000);
	}

	/**
	 * Requests driver data and reschedules itself, so polling repeats every three seconds until
	 * onPause removes it.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			getDriverData();
			mHandler.postDelayed(mRunnable, 3000);
		}
	};
	/**
	 * Sets up the host's toolbar for the home screen and registers this fragment as the callback
	 * of the reschedule and redeem buttons while hiding them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		((HomeActivity) getActivity()).showToolbarLogo();
		((HomeActivity) getActivity()).showActionBar();
		((HomeActivity) getActivity()).showBackButton();
		((HomeActivity) getActivity()).setToolbarMargins(false);
		((HomeActivity) getActivity()).isFromLogout(false);
		((HomeActivity) getActivity()).showHideRescheduleReservationButton(
				false, HomeFragment.this);
		((HomeActivity) getActivity()).showHideRedeemButton(false, this);
		((HomeActivity) getActivity()).showUserLogoutIcon(false);

	}

	/**
	 * Shows a non-cancelable alert with one CONFIRM button. Confirming commits the flag that stops
	 * initializations from showing the alert again.
	 */
	public void showAgeAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.dialog_log_out, null);
		builder.setView(view);

		TextView txtViewAlrtMsgTV = (TextView) view
				.findViewById(R.id.txtViewAlrtMsgTV);
		TextView logout_hdr_tv = (TextView) view
				.findViewById(R.id.logout_hdr_tv);
		txtViewAlrtMsgTV.setTypeface(typeFace);
		logout_hdr_tv.setTypeface(typeFace);
		logout_hdr_tv.setText(getResources()
				.getString(R.string.alert_dialog_title));
		txtViewAlrtMsgTV.setText(message);
		builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				// commit writes synchronously, so the flag is stored before the dialog closes.
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean(SharedPrefConstants.PREF_IS_AGE_ALERT_SHOWN_WITHOUT_LOGIN, true);
				editor.commit();
				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
		// The buttons are styled after show() because AlertDialog creates its buttons only when
		// shown, and getButton returns null before that. The text size of 25 is in pixels.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
				ContextCompat.getColor(getActivity(), R.color.mustard));
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, 25);
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(
				typeFace,  Typeface.BOLD);
	}

	/**
	 * Cancels the pager timers so no more page changes are posted to views that are gone, then
	 * dismisses the map progress dialog.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		for (Timer pagerTimer : pagerTimers) {
			pagerTimer.cancel();
		}
		if (progressDialogMap != null) {
			progressDialogMap.dismiss();
		}
		if (mMapView.isResumed()) {
			getFragmentManager().beginTransaction().remove(mMapView).commit();
		}
	  
	}

	/**
	 * GoogleMap.clear removes every marker, polyline and other shape. The exception is swallowed,
	 * so a call before onMapReady, while mMap is null, does nothing.
	 */
	public void clearMap() {
		try {
			mMap.clear();
			Log.d("Map", "map clear");
		} catch (Exception e) {

		}

	}
	/**
	 * Draws one route: clears the map, draws each stop's decoded path in the route colour, marks
	 * the route from its first stop index and animates the camera to fit all stops. It first
	 * writes the route type and position into FragmentLanding's static fields. With
	 * isMarkerSetToBus false, the last stop is marked; with true, the stop of each bus in busList
	 * is marked, and busList must be set.
	 */
	private void setUpMapWithList(int positionOfRouteData, boolean isMarkerSetToBus) {

		FragmentLanding.ROUTE_TYPE = "0";
        FragmentLanding.POSITION_IN_ROUTE_LIST = String.valueOf(positionOfRouteData);
		try {
			clearMap();
		} catch (Exception e) {
		}

		// If reading the route's colour throws, the default yellow is used.
		try {
			polyLineColorCode = routesListNew.get(positionOfRouteData)
					.getRouteColorCode();
		} catch (Exception e) {
			polyLineColorCode = "#ffc42d";
		}

		int size = routesListNew.get(positionOfRouteData).getArrayStopDetail().size();

		IconGenerator tc = new IconGenerator(getActivity());
		tc.setContentPadding(2, 2, 2, 2);
		tc.setTextAppearance(R.style.iconGenText);

		final List<LatLng> stopLatLngList = new ArrayList<>();
		PolylineOptions options = new PolylineOptions();

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// isRouteLoop is decided at the first stop and kept for the rest of the loop.
		boolean isRouteLoop = false;
		for (int j = 0; j < size; j++) {

			StopDetail stopObj = (StopDetail) routesListNew.get(positionOfRouteData)
					.getArrayStopDetail().get(j);

			final List<LatLng> decodedWaypointsList = stopObj
					.getDecodedWaypointList();

			if (decodedWaypointsList != null && decodedWaypointsList.size() > 0) {
				drawPath(decodedWaypointsList, polyLineColorCode, false);
			}

			String routeLat = "";
			if (j == 0) {
				routeLat = stopObj.getStopLat()+","+stopObj.getStopLong();
			}
			StopDetail lastStopRoute = null;
			// At the first stop, its coordinates are compared with the last stop's as strings,
			// ignoring case. Equal coordinates mark a loop route and rename the stored first stop
			// after the last one, so the label built below shows that name and the rename persists
			// across redraws.
			if (j == 0) {
				lastStopRoute = (StopDetail) routesListNew
						.get(positionOfRouteData)
						.getArrayStopDetail().get(size - 1);
				if (stopObj.getStopLat().equalsIgnoreCase(lastStopRoute.getStopLat())
						&& stopObj.getStopLong().equalsIgnoreCase(lastStopRoute.getStopLong())) {
					stopObj.setStopName(lastStopRoute.getStopName());
					stopObj.setLoopRoute("1");
					isRouteLoop = true;
				} else {
					stopObj.setLoopRoute("0");
					isRouteLoop = false;
				}
			}
			Bitmap icon = null;
            String markerDetails = "";
			// IconGenerator renders the stop name as a bubble bitmap, and padBitmap then makes it
			// twice as tall.
			icon = tc.makeIcon(stopObj.getStopName());
            // The snippet reads "true <index> <loop>", for example "true 0 false" for the first
            // stop of a route that does not loop.
            markerDetails = true + " " + String.valueOf(j) + " " + isRouteLoop;

			Bitmap newIconBmp = padBitmap(icon);

			// Markers are added only while handling index 0; later stops add only their paths and
			// bounds.
			if (j == 0) {
				// Two markers share the last stop's position: the plain stop icon, and the name
				// bubble placed by the generator's anchor point.
				if (!isMarkerSetToBus) {
					mMap.addMarker(new MarkerOptions().position(
							new LatLng(Double.valueOf(lastStopRoute.getStopLat()),
									Double.valueOf(lastStopRoute.getStopLong())))
							.title("").icon(BitmapDescriptorFactory.fromBitmap(bmpStop)));

					mMap.addMarker(new MarkerOptions()
							.position(
									new LatLng(Double.valueOf(lastStopRoute
                                            .getStopLat()), Double
                                            .valueOf(lastStopRoute.getStopLong())))
							.title(lastStopRoute.getStopName())
							.snippet(markerDetails)
							.icon(BitmapDescriptorFactory.fromBitmap(newIconBmp))
							.anchor(tc.getAnchorU(), tc.getAnchorV()));
				} else {
					// One pair of markers per bus, both at the bus's stop. In the first chain the
					// second icon call replaces the bubble with the plain stop icon, so the second
					// marker is the one that carries the bubble.
					for (Map.Entry<String, BusDetailModel> entry : busList.entrySet()) {
						mMap.addMarker(new MarkerOptions()
								.position(new LatLng(Double.valueOf(entry.getValue().getBusStopLat()),
										Double.valueOf(entry.getValue().getBusStopLong())))
								.title(entry.getValue().getBusStopName())
								.snippet(markerDetails)
								.icon(BitmapDescriptorFactory.fromBitmap(newIconBmp))
								.anchor(tc.getAnchorU(), tc.getAnchorV())
								.icon(BitmapDescriptorFactory.fromBitmap(bmpStop)));
						mMap.addMarker(new MarkerOptions()
								.position(new LatLng(Double.valueOf(entry.getValue().getBusStopLat()),
										Double.valueOf(entry.getValue().getBusStopLong())))
								.title(entry.getValue().getBusStopName())
								.snippet(markerDetails)
								.icon(BitmapDescriptorFactory.fromBitmap(newIconBmp))
								.anchor(tc.getAnchorU(), tc.getAnchorV()));

					}
				}

				stopLatLngList.add(new LatLng(Double.valueOf(stopObj
                        .getStopLat()), Double.valueOf(stopObj
                        .getStopLong())));
			}

			// Each stop whose coordinates parse widens the camera bounds, and one that fails is
			// skipped. A route with no parsable stop leaves the builder empty, and build() then
			// throws IllegalStateException.
			try {
				LatLng latlng = new LatLng(Double.valueOf(stopObj
						.getStopLat()), Double.valueOf(stopObj
						.getStopLong()));
				builder.include(latlng);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		builderMap = builder;

		CameraUpdate cameraUpdate = null;
		final LatLngBounds bounds = builder.build();
		final int width = getResources().getDisplayMetrics().widthPixels;
		final int height = getResources().getDisplayMetrics().heightPixels;
		// For example, a 1080 px wide screen gives (int) 194.4 = 194 px of padding.
		final int padding = (int) (width * 0.18); // offset from the map edges,
		// 18% of the screen width
		cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width,
				height, padding);
		mMap.animateCamera(cameraUpdate);
	}

	/**
	 * Keeps the activity so onResume can reach HomeActivity and the location service through it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof Activity) {
			this.activity = activity;
		}
	}

    /**
     * Adds one polyline 10 px wide in the given colour, showing the progress dialog around it. A
     * colour that Color.parseColor rejects throws IllegalArgumentException, which is caught, so
     * that path is not drawn. The finally block hides the dialog in every case.
     */
    public void drawPath(List<LatLng> decodedWaypointsList,
			String polyLineColorCode, boolean isPathMultiple) {
		// [Start] Show Progress
		showProgressMapDialog();

		try {
			if (isPathMultiple) {
				polyLineMult.add(mMap
						.addPolyline(new PolylineOptions()
								.addAll(decodedWaypointsList).width(10)
								.color(Color.parseColor(polyLineColorCode))));
			} else {
				polylines
						.add(mMap.addPolyline(new PolylineOptions()
								.addAll(decodedWaypointsList).width(10)
								.color(Color.parseColor(polyLineColorCode))));
			}
		} catch (Exception e) {
			e.printStackTrace();
			hideProgressMapDialog();
		}finally{
			// [End] Hide Progress
			hideProgressMapDialog();
		}

	}
	/**
	 * hide() keeps the dialog for reuse by the next drawPath call; only onDestroy dismisses it.
	 */
	public void hideProgressMapDialog() {
		try {
			if (progressDialogMap != null && progressDialogMap.isShowing()) {
				progressDialogMap.hide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns a transparent ARGB_4444 bitmap as wide as the input and twice as tall, with the
	 * input drawn half its own height down.
	 */
	public static Bitmap padBitmap(Bitmap originalBitmap) {
		int deltaWidth;
		// deltaWidth is height minus width for an input taller than wide and 0 otherwise; half of
		// it is used as the horizontal offset.
		if (originalBitmap.getWidth() != originalBitmap.getHeight()) {
			if (originalBitmap.getWidth() <= originalBitmap.getHeight()) {
				deltaWidth = originalBitmap.getHeight()
						- originalBitmap.getWidth();
			} else {
				deltaWidth = 0;
			}
		} else {
			deltaWidth = 0;
		}
		int newHeight = originalBitmap.getHeight();
		// Doubles the height so the icon is drawn in the lower half
		Bitmap resizedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(),
				originalBitmap.getHeight()+newHeight, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(resizedBitmap);
		canvas.drawColor(Color.TRANSPARENT);
		// For a 40×20 name bubble, deltaWidth is 0, the result is 40×40 and the bubble occupies
		// rows 10 to 30.
		canvas.drawBitmap(originalBitmap, deltaWidth / 2, newHeight / 2,
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return resizedBitmap;
	}
	/**
	 * Shows the shared dialog only when it is not already showing, so repeated calls do not stack
	 * dialogs, and makes it non-cancelable.
	 */
	public void showProgressMapDialog() {
		try {
			if (progressDialogMap != null && !progressDialogMap.isShowing()) {
				progressDialogMap.show();
				progressDialogMap.setCancelable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Checking GpS is enable or not ..if not then show Alert dialog */
	@Override
	public void onResume() {
		super.onResume();

        // The user id is reread on each resume, so a login made on another screen is seen here
        // before the combo Buy button checks it.
        mUserID = Utility.getValueFromSharedPref(mSharedPreferences, getContext(),
                SharedPrefConstants.PREF_USER_ID_TAG);

		((HomeActivity) this.activity).showUserProfileIcon(true);
		// These static HomeActivity views are the home chrome that onClick and the item handlers
		// hide before opening another screen; they are shown again when this screen resumes.
		HomeActivity.ln_home_bottom_tab.setVisibility(View.VISIBLE);
		HomeActivity.txt_marquee_text.setVisibility(View.VISIBLE);
		HomeActivity.txt_states.setVisibility(View.VISIBLE);
		HomeActivity.rightMenuBtn.setVisibility(View.GONE);

        // Starts a fresh marker map for this polling round; markers already on the map are no
        // longer tracked by it.
        mMarkersList = null;
        mMarkersList = new HashMap<String, Marker>();
        startLoopingAPI();

        // Only the GPS provider is checked. When it is off, DialogUtils shows a two-button dialog
        // that reports back to this fragment with code 1, and its positive button reaches
        // onPositiveButtonClicked.
        LocationManager manager = (LocationManager) this.activity.getSystemService(Context.LOCATION_SERVICE);
        boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!statusOfGPS) {
            DialogUtils dialogUtils = new DialogUtils();
            dialogUtils.showAlertDialog(getActivity(),
                    getActivity().getResources().getString(R.string.app_name),
                    getActivity().getString(R.string.gps_disabled),
                    getActivity().getResources().getString(R.string.enable_gps),
                    getActivity().getResources().getString(R.string.cancel),
                    this, 1);
        }
    }

	private void showGPSDisabledAlertToUser() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
		builder.setMessage(getString(R.string.gps_disabled))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.enable_gps),
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								Intent i = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(i);
							}
						});
		builder.setNegativeButton(getString(R.string.dialog_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		final android.app.AlertDialog alert = builder.create();
		alert.show();
	}
	

	/**
	 * Dispatches by view id. Most targets first hide the host's logo, bottom tab bar, state and
	 * marquee labels and profile and refresh buttons, then call replaceFragment so that Back
	 * returns here.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.txt_tours_scroll: {
				HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
				HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
				HomeActivity.txt_states.setVisibility(View.GONE);
				HomeActivity.txt_marquee_text.setVisibility(View.GONE);
				HomeActivity.btn_profile.setVisibility(View.GONE);
				HomeActivity.btnRefresh.setVisibility(View.GONE);
				Bundle bundle = new Bundle();
				// Tours and Events both open ExperienceFragment and are told apart by the
				// intent_from argument.
				bundle.putString("intent_from", "Tours");
				Fragment fragment = new ExperienceFragment();
				fragment.setArguments(bundle);
				replaceFragment(fragment);
				break;
			}
			case R.id.txt_store: {
				HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
				HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
				HomeActivity.txt_states.setVisibility(View.GONE);
				HomeActivity.txt_marquee_text.setVisibility(View.GONE);
				HomeActivity.btn_profile.setVisibility(View.GONE);
				HomeActivity.btnRefresh.setVisibility(View.GONE);
				replaceFragment(new RenrivelShopFragment());
				break;
			}
			case  R.id.txt_home :
				// Passing null with POP_BACK_STACK_INCLUSIVE pops every back stack entry before
				// this fragment is put back under the tag "home".
				getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// The map's landing screen is added outside the back stack; this removes it too.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_body, this, "home").commit();
				break;
			case  R.id.txt_map :
				HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
				HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
				HomeActivity.txt_states.setVisibility(View.GONE);
				HomeActivity.txt_marquee_text.setVisibility(View.GONE);
				HomeActivity.btn_profile.setVisibility(View.GONE);
				HomeActivity.btnRefresh.setVisibility(View.GONE);
				HomeActivity.rightMenuBtn.setVisibility(View.VISIBLE);
				replaceFragment(new MainFragment());
				break;
			case R.id.txt_events_scroll:
			case R.id.txt_events: {
				HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
				HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
				HomeActivity.txt_states.setVisibility(View.GONE);
				HomeActivity.txt_marquee_text.setVisibility(View.GONE);
				HomeActivity.btn_profile.setVisibility(View.GONE);
				HomeActivity.btnRefresh.setVisibility(View.GONE);
				Bundle bundle = new Bundle();
				bundle.putString("intent_from", "Events");
				Fragment fragment = new ExperienceFragment();
				fragment.setArguments(bundle);
				replaceFragment(fragment);
				break;
		}
            case R.id.txt_routes_scroll:
            case R.id.txt_routes:
                HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
                HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
				HomeActivity.txt_states.setVisibility(View.GONE);
				HomeActivity.txt_marquee_text.setVisibility(View.GONE);
                HomeActivity.btn_profile.setVisibility(View.GONE);
				HomeActivity.btnRefresh.setVisibility(View.GONE);
			// Routes opens ExperienceFragment without an intent_from argument, as does the events
			// see-all link below.
			replaceFragment(new ExperienceFragment());
			break;

			case R.id.txt_events_see_all:
				HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
				HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
				HomeActivity.txt_states.setVisibility(View.GONE);
				HomeActivity.txt_marquee_text.setVisibility(View.GONE);
				HomeActivity.btn_profile.setVisibility(View.GONE);
				HomeActivity.btnRefresh.setVisibility(View.GONE);
				replaceFragment(new ExperienceFragment());
				break;
			case R.id.txt_deals_scroll:
			case R.id.txt_deals:
				Toast.makeText(getActivity(), "Coming soon...", Toast.LENGTH_LONG).show();
				break;
			case R.id.txt_deals_for_you:
				HomeActivity.txt_states.setVisibility(View.GONE);
				HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
				HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
				HomeActivity.txt_marquee_text.setVisibility(View.GONE);
				replaceFragment(new ComboOfferDetailFragment());
				break;
            case R.id.txt_offers_see_all:
				HomeActivity.txt_states.setVisibility(View.GONE);
				HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
				HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
				replaceFragment(new PromotionsFragment());
				break;
			case R.id.txt_sponsors_see_all:
				HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
				HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
				HomeActivity.txt_states.setVisibility(View.GONE);
				HomeActivity.txt_marquee_text.setVisibility(View.GONE);
				HomeActivity.btn_profile.setVisibility(View.GONE);
				HomeActivity.btnRefresh.setVisibility(View.GONE);
				replaceFragment(new SponsrsListFragment());
				break;
            case R.id.txt_tap_on_map:
                // Tapping the map hint opens MainFragment without hiding any of the home chrome.
                replaceFragment(new MainFragment());
                break;

            case R.id.txt_tours:
                {
                    HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
                    HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
					HomeActivity.txt_states.setVisibility(View.GONE);
					HomeActivity.txt_marquee_text.setVisibility(View.GONE);
					HomeActivity.btn_profile.setVisibility(View.GONE);
					HomeActivity.btnRefresh.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_from", "Tours");
                    Fragment fragment = new ExperienceFragment();
                    fragment.setArguments(bundle);
                    replaceFragment(fragment);
                    break;
                }
            case R.id.ln_calender_events_detail:
                HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
                HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
				HomeActivity.txt_states.setVisibility(View.GONE);
				HomeActivity.txt_marquee_text.setVisibility(View.GONE);
				HomeActivity.btn_profile.setVisibility(View.GONE);
				HomeActivity.btnRefresh.setVisibility(View.GONE);
                replaceFragment(new EventListFragment());
                break;

            case R.id.txt_calender:
                HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
                HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
				HomeActivity.txt_states.setVisibility(View.GONE);
				HomeActivity.txt_marquee_text.setVisibility(View.GONE);
				HomeActivity.btn_profile.setVisibility(View.GONE);
				HomeActivity.btnRefresh.setVisibility(View.GONE);
                replaceFragment(new HomeCalendarFragment());
                break;

            case R.id.txt_passes: {
				HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
				HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
				HomeActivity.txt_states.setVisibility(View.GONE);
				HomeActivity.txt_marquee_text.setVisibility(View.GONE);
				HomeActivity.btn_profile.setVisibility(View.GONE);
				HomeActivity.btnRefresh.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                // Opens pass purchase as an upgrade, marked as coming from the home screen.
                bundle.putBoolean("from_upgrade_pass", true);
                bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                Fragment fragment = new PurchaseBdngPassFragment();
                fragment.setArguments(bundle);
                replaceFragment(fragment);
                break;
            }

			default:
				break;
		}
	}

	/**
	 * Each use adds the transaction to the back stack under "home", so Back pops to this fragment
	 * and its cached view.
	 */
	private void replaceFragment(Fragment fragment) {
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).addToBackStack("home").commit();
	}

	@Override
	public void onPressRescheduleButton(int resourceId) {

	}

	/**
	 * Configures the map and draws route 0 if its selection has already run. When neither location
	 * permission is granted, the check below returns before zoom gestures are enabled and before
	 * the camera listener is set.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
		mMap.getUiSettings().setZoomControlsEnabled(true);
		mMapView.onResume();
		if (routesListNew.size() > 0 && routesListNew.get(0).isRouteSelected()) {
			setUpMapWithList(0, false);
		}
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		mMap.setMyLocationEnabled(false);
		mMap.getUiSettings().setZoomGesturesEnabled(true);
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				if (mEstListMarkers != null && mEstListMarkers.size() > 0) {
				}

				if (mEstListMarkersTwo != null && mEstListMarkersTwo.size() > 0) {
				}

				LatLngBounds visbleBound = mMap.getProjection().getVisibleRegion().latLngBounds;

				if (visbleBound != null) {
					if ((visbleBound.northeast.latitude == visbleBound.northeast.latitude)
							&& (visbleBound.northeast.longitude == visbleBound.northeast.longitude)
							&& (visbleBound.southwest.latitude == visbleBound.southwest.latitude)
							&& (visbleBound.southwest.longitude == visbleBound.southwest.longitude)) {
					}
				}
			}

		});

	}// onMapReady

	/**
	 * Shows the advertisement dialog with title, scrollable description, image and an optional
	 * link. Closing it by the button, by the link or by any other dismissal stores
	 * PREF_IS_ADVERTISEMENT_ALERT_SHOWN as true.
	 */
	public void showAdvertisement(String titleStr, String descriptionStr, String imageUrl, final String linkStr) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.dialog_advertisement, null);
		dialogBuilder.setView(view);
		final AlertDialog alertPromo = dialogBuilder.create();

		final TextView textViewDesc = (TextView) view.findViewById(R.id.advertisement_desc_tv);
		final TextView advertisement_title_tv = (TextView) view.findViewById(R.id.advertisement_title_tv);
		final TextView advertisement_bottom_link_tv = (TextView) view.findViewById(R.id.advertisement_bottom_link_tv);
		final ImageView advertisement_iv = (ImageView) view.findViewById(R.id.advertisement_iv);
		final Button advertisement_close_btn = (Button) view.findViewById(R.id.advertisement_close_btn);
		final RelativeLayout loadingPanelAdvertisement = (RelativeLayout) view.findViewById(R.id.loadingPanelAdvertisement);

		textViewDesc.setTypeface(typeFace);
		textViewDesc.setMovementMethod(new ScrollingMovementMethod());

		advertisement_title_tv.setTypeface(typeFace);
		advertisement_bottom_link_tv.setTypeface(typeFace);
		advertisement_close_btn.setTypeface(typeFace);

		advertisement_title_tv.setText(titleStr);
		textViewDesc.setText(descriptionStr);
		advertisement_bottom_link_tv.setTag(linkStr);

		/* Hide the link when the advertisement has none */
		if (TextUtils.isEmpty(linkStr)) {
			advertisement_bottom_link_tv.setVisibility(View.GONE);
		} else {
			advertisement_bottom_link_tv.setVisibility(View.VISIBLE);
		}

		advertisement_close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_ADVERTISEMENT_ALERT_SHOWN, true);
				alertPromo.dismiss();

			}
		});

		advertisement_bottom_link_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(linkStr)) {

					String url = linkStr;

					Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_ADVERTISEMENT_ALERT_SHOWN, true);
					alertPromo.dismiss();

					if (!url.startsWith("https://") && !url.startsWith("http://")) {
						url = "http://" + linkStr;
					}
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				} else {
					Utility.toast_long(getActivity(), getString(R.string.advertisement_link_not_available));
				}

			}
		});
		try {
			Uri imageUri = Uri.parse(imageUrl);
			Utility.log_error("ShowAd", "ShowAd Image URI: " + imageUri);

			// Picasso scales the image to 500 px wide, and a height of 0 keeps the aspect ratio;
			// on failure the error drawable is shown. Both callbacks reveal the image view and
			// hide the loading panel, so the panel goes away either way.
			Picasso.with(getActivity()).load(imageUri).resize(500, 0)
					.error(R.drawable.feature_graphic_riders)
					.into(advertisement_iv, new Callback() {

						@Override
						public void onSuccess() {

							Utility.log_error("ShowAd",
									"ShowAd Image loading success");
							advertisement_iv.setVisibility(View.VISIBLE);
							loadingPanelAdvertisement.setVisibility(View.GONE);

						}

						@Override
						public void onError() {
							Utility.log_error("ShowAd",
									"ShowAd Image loading failure");
							advertisement_iv.setVisibility(View.VISIBLE);
							loadingPanelAdvertisement.setVisibility(View.GONE);
						}
					});
			// Removes the default dialog background behind the custom layout.
			alertPromo.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			alertPromo.setCancelable(true);
			alertPromo.setCanceledOnTouchOutside(true);

			// Do Action on dismiss
			alertPromo.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {

					Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_ADVERTISEMENT_ALERT_SHOWN, true);

				}
			});
			alertPromo.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//Method to get driver and vehicle data.
	public void getDriverData() {

		// Builds {"userId": ..., "routeIds": [{"routeId": ...}, ...]} and posts it to
		// getDriverByIdV1; an empty stored user id or route id is sent as "0". The request task
		// receives this fragment, an XmlListenerLocation, as its listener.
		JSONObject paramObj = new JSONObject();

		JSONArray routeIdsArray = new JSONArray();
		try {
			String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
			String pref_route_id = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_ID);

			JSONObject routeIdObj = new JSONObject();
			if (userId.equalsIgnoreCase("")) {
				paramObj.put("userId", "0");
			} else {
				paramObj.put("userId", userId);
			}
			// When routesListNew has entries, one {"routeId": id} object is sent per selected route.
			// Otherwise a single entry comes from the stored route preference.
			if (routesListNew != null && routesListNew.size() > 0) {
				int route_size = routesListNew.size();
				for (int i = 0; i < route_size; i++) {
					if (routesListNew.get(i).isRouteSelected()) {
						routeIdObj = new JSONObject();
						routeIdObj.put("routeId", routesListNew.get(i).getRouteID());
						routeIdsArray.put(routeIdObj);
					}
				}

			} else {
				routeIdObj = new JSONObject();
				if (pref_route_id.equalsIgnoreCase("")) {
					routeIdObj.put("routeId", "0");
				} else {
					routeIdObj.put("routeId", pref_route_id);
				}
				routeIdsArray.put(routeIdObj);
			}

			paramObj.put("routeIds", routeIdsArray);

			SendLocationXmlAsync locationXml = new SendLocationXmlAsync(URL.BASE_URL + "riderServicescontroller/getDriverByIdV1", paramObj.toString(), this, getActivity(), false);
			// THREAD_POOL_EXECUTOR lets requests run in parallel instead of queueing behind other
			// AsyncTasks on the default serial executor.
			locationXml.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the tapped promotion's details with its stop and offer ids, after hiding the home
	 * chrome.
	 */
	@Override
	public void onItemClick(android.view.View view, int position,
			PromotionItem model) {
		HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
		HomeActivity.txt_states.setVisibility(View.GONE);
		HomeActivity.txt_marquee_text.setVisibility(View.GONE);
		HomeActivity.btn_profile.setVisibility(View.GONE);
		HomeActivity.btnRefresh.setVisibility(View.GONE);
		String stop_id = model.getStopID();
		String offer_id = model.getOfferID();
		Bundle bndlanimation = new Bundle();
		bndlanimation.putString("stop_id", stop_id);
		bndlanimation.putString("offer_id", offer_id);
		Fragment fragment = new PromotionDetailFragment();
		android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
		fragment.setArguments(bndlanimation);
		fragmentManager.beginTransaction()
				.replace(R.id.container_body, fragment).addToBackStack("home")
				.commit();
	}

	/**
	 * Handles a driver reply. A reply without a driverData key changes nothing. With response "1"
	 * and a non-empty array, the map is rebuilt with route 0, the stop markers and one bus marker
	 * per driver id. An empty array, or any response other than "1", removes the tracked bus
	 * markers.
	 */
	@Override
	public void onResponseLocation(String result) {
		JSONObject jObj;

        try {
            jObj = new JSONObject(result);
            if (!jObj.has("driverData")) {
                return;
            }
            String status = "0";
            try {
                // A missing response key ends handling without touching the map.
                status = jObj.getString("response");
            } catch (JSONException e2) {
                e2.printStackTrace();
                return;
            }
            if (status.equalsIgnoreCase("1")) {
                Object driverData = jObj.get("driverData");

                if (driverData instanceof JSONArray) {

                    JSONArray driverArray = jObj.getJSONArray("driverData");
                    int totalSize = driverArray.length();
                    if (totalSize > 0) {
                        // A fresh map for each reply, so a bus missing from this reply is not
                        // carried over.
                        busList = new HashMap<String, BusDetailModel>();
                        busList.clear();
                        for (int i = 0; i < totalSize; i++) {
                            BusDetailModel model = new BusDetailModel();
                            JSONObject jsonObject = driverArray.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String latStr = jsonObject.getString("latitude");
                            String longStr = jsonObject.getString("longitude");
                            String busId = jsonObject.getString("busId");
                            String bearing = jsonObject.getString("bearing");

                            // Stop fields are optional and default to empty; showBusStopMarker
                            // treats an empty stop name as a bus without a stop.
                            String busStopName = jsonObject.has("stop_name") ? jsonObject.getString("stop_name") : "";
                            String busStopLat = jsonObject.has("stop_lat") ? jsonObject.getString("stop_lat") : "";
                            String busStopLong = jsonObject.has("stop_long") ? jsonObject.getString("stop_long") : "";

                            String busStopId = jsonObject.has("stop_id") ? jsonObject.getString("stop_id") : "";

                            model.setArrayID(id);
                            model.setBusLatitude(latStr);
                            model.setBusLongitude(longStr);
                            model.setBusID(busId);
                            model.setBusBearing(bearing);
                            model.setBusStopName(busStopName);
                            model.setBusStopLat(busStopLat);
                            model.setBusStopLong(busStopLong);
                            model.setBusStopId(busStopId);
                            busList.put(id, model);

                        }

                        // The map is cleared and redrawn with stop and bus markers, and the
                        // bus markers the clear removed are forgotten.
                        if(busList.size() > 0) {
							clearMap();
							mMarkersList.clear();
							showBusStopMarker(busList);
							showMultipleDriverMarkersOnMap(busList);
						}
                    }
                    else {
						if (mMarkersList != null) {
							// Keys are collected and removed after the loop, because removing from
							// a HashMap while iterating its entry set throws
							// ConcurrentModificationException.
							LinkedList<String> removableKeys = new LinkedList<String>();
							for (Map.Entry<String, Marker> entry : mMarkersList.entrySet()) {

								try {

									Marker myMarker = entry.getValue();
									myMarker.remove();
									removableKeys.add(entry.getKey());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							for (String removableKey : removableKeys) {
								mMarkersList.remove(removableKey);
							}
						}

					}


                } else if (driverData instanceof JSONObject) {
                    JSONObject jsonObject = jObj.getJSONObject("driverData");
                    String latStr = jsonObject.getString("latitude");
                    String longStr = jsonObject.getString("longitude");
                    String bearingStr = jsonObject.getString("bearing");


                }
            }
            else {
				if (mMarkersList != null) {
					LinkedList<String> removableKeys = new LinkedList<String>();
					for (Map.Entry<String, Marker> entry : mMarkersList.entrySet()) {

						try {

							Marker myMarker = entry.getValue();
							myMarker.remove();
							removableKeys.add(entry.getKey());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					for (String removableKey : removableKeys) {
						mMarkersList.remove(removableKey);
					}
				}
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Redraws each path of route 0 in the default yellow, then marks each bus's stop with a name
	 * bubble. A bus with an empty stop name instead posts a full redraw of route 0 through
	 * setUpMapWithList, which clears the map and uses the route's own colour. That post is queued
	 * before the one from showMultipleDriverMarkersOnMap on the same looper, so the bus markers
	 * are added after the clear.
	 */
	private void showBusStopMarker(HashMap<String, BusDetailModel> busList) {
		try {
			polyLineColorCode = "#ffc42d";
		} catch (Exception e) {
			polyLineColorCode = "#ffc42d";
		}
		// Only route 0 is drawn here, whichever routes the request named.
		int size = routesListNew.get(0).getArrayStopDetail().size();
		for (int j = 0; j < size; j++) {

			StopDetail stopObj = (StopDetail) routesListNew.get(0).getArrayStopDetail().get(j);
			final List<LatLng> decodedWaypointsList = stopObj.getDecodedWaypointList();
			if (decodedWaypointsList != null
					&& decodedWaypointsList.size() > 0) {
				drawPath(decodedWaypointsList, polyLineColorCode, false);
			}
		}

        try {
            IconGenerator tc = new IconGenerator(getActivity());
            tc.setContentPadding(2, 2, 2, 2);
            tc.setTextAppearance(R.style.iconGenText);

            Bitmap icon;
            for (Map.Entry<String, BusDetailModel> entry : busList.entrySet()) {
                // An empty stop coordinate makes Double.valueOf throw. The catch below logs it and
                // ends the loop for the remaining buses.
                icon = tc.makeIcon(entry.getValue().getBusStopName());

                if (!TextUtils.isEmpty(entry.getValue().getBusStopName())) {
                    Marker markerBuses = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.valueOf(entry.getValue().getBusStopLat()), Double.valueOf(entry.getValue().getBusStopLong())))
                            .title(entry.getValue().getBusStopName())
                            .snippet("")
                            .icon(BitmapDescriptorFactory.fromBitmap(padBitmap(icon)))
                            .anchor(tc.getAnchorU(), tc.getAnchorV()));
                    animateMarker(markerBuses, new LatLng(Double.valueOf(entry.getValue().getBusStopLat()), Double.valueOf(entry.getValue().getBusStopLong())), false);
                }

                else {

                    new Handler().post(new Runnable() {
						public void run() {
							routesListNew.get(0).setIsRouteSelected(
									true);
							setUpMapWithList(0, false);

						}
					});

                }
            }

        } catch (Exception ex) {
            Log.v("Exception",ex.toString());
        }
    }

    /**
     * Moves a marker in a straight line of latitude and longitude from its current spot to
     * toPosition over 500 ms, on the looper of the thread that calls it. When the move ends, the
     * marker is shown or hidden as hideMarker says.
     */
    public void animateMarker(final Marker marker, final LatLng toPosition, final boolean hideMarker) {
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mMap.getProjection();
        // The start position is the marker position converted to screen pixels and back, so it
        // lands on the current projection's pixel grid.
        Point startPoint = proj.toScreenLocation(marker.getPosition());
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 500;

        final Interpolator interpolator = new LinearInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // t is the elapsed fraction of the 500 ms. For example, 250 ms in gives t = 0.5
                // and the midpoint, and frames repeat every 16 ms until t reaches 1.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
                double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                } else {
                    if (hideMarker) {
                        marker.setVisible(false);
                    } else {
                        marker.setVisible(true);
                    }
                }
            }
        });
    }

    /**
     * Posts the bus marker update to the current thread's queue. Tracked markers are shown, moved
     * to their new coordinates and made flat. A bus without a marker gets one with the bus icon at
     * z-index 1, above the stop markers at the default 0. Markers whose id is no longer in busList
     * are removed.
     */
    public void showMultipleDriverMarkersOnMap(final HashMap<String, BusDetailModel> busList) {
        Handler refresh = new Handler();

        refresh.post(new Runnable() {
			public void run() {
				boolean isMarkersListNull;
				isMarkersListNull = mMarkersList == null;

				if (isMarkersListNull) {
					int markerSize = busList.size();
					for (Map.Entry<String, BusDetailModel> entry : busList.entrySet()) {
						Marker markerBuses = mMap.addMarker(new MarkerOptions()
								.position(new LatLng(Double.valueOf(entry.getValue().getBusLatitude()), Double.valueOf(entry.getValue().getBusLongitude())))
								.title("")
								.snippet("")
								.icon(BitmapDescriptorFactory.fromBitmap(bmpDriverMarker))
								.zIndex(1));
                        mMarkersList.put(entry.getKey(), markerBuses);

					}
				} else {
					// For each bus, all tracked markers are scanned for the same id, so a round
					// costs buses × markers comparisons.
					for (Map.Entry<String, BusDetailModel> entry : busList.entrySet()) {
						for (Map.Entry<String, Marker> busEntry : mMarkersList.entrySet()) {
							System.out.printf("%s -> %s%n", busEntry.getKey(), busEntry.getValue());
							if (busEntry.getKey().equalsIgnoreCase(entry.getKey())) {
								if(!busEntry.getValue().isVisible()) {
									busEntry.getValue().setVisible(true);
								}

								busEntry.getValue().setPosition(
										new LatLng(Double.valueOf(entry
												.getValue().getBusLatitude()),
												Double.valueOf(entry.getValue()
														.getBusLongitude())));
								busEntry.getValue().setFlat(true);
							}
						}

					}

					try {

						for (Map.Entry<String, BusDetailModel> entry2 : busList.entrySet()) {
							if (!mMarkersList
									.containsKey(entry2.getKey())) {
								Marker myMarker = mMap
										.addMarker(new MarkerOptions()
												.position(new LatLng(Double
														.valueOf(entry2
																.getValue()
																.getBusLatitude()),
														Double.valueOf(entry2
																.getValue()
																.getBusLongitude())))
												.title("").snippet("")
												.icon(BitmapDescriptorFactory
														.fromBitmap(bmpDriverMarker))
												.zIndex(1));

								mMarkersList.put(entry2.getKey(), myMarker);
							}
						}

						// Removal waits until after the scan, for the same
						// ConcurrentModificationException reason as in onResponseLocation.
						LinkedList<String> removableKeys = new LinkedList<String>();
						for (Map.Entry<String, Marker> entry3 : mMarkersList
								.entrySet()) {
							if (!busList.containsKey(entry3.getKey())) {

								try {
									Marker myMarker3 = entry3.getValue();
									myMarker3.remove();
									removableKeys.add(entry3.getKey());

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						for (String removableKey : removableKeys) {
							mMarkersList.remove(removableKey);
						}

					} catch (NullPointerException e) {
						e.printStackTrace();

					}
				}
			}
		});

    }

	/**
	 * A timed-out driver request shows its message as a short toast, and polling carries on.
	 */
	@Override
	public void onTimeOutErrLocation(String result) {
		Utility.toast_short(getActivity(), result);
	}

	/**
	 * The info icon shows the event's instructions. Any other tap opens pass purchase for exp_type
	 * 2 and the event details otherwise.
	 */
	@Override
	public void onItemEventClick(android.view.View view, int position, EventsModel model) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.img_info:
                showInstructionsDialog("Instructions", model.getEvent_instructions());
                break;
            default:
                if (model.getExpType() == 2) {

                    // The start time is rewritten as day, full month name and year and stored as
                    // the boarding date for the purchase screen.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                    Date endDate = null;
                    try {
                        endDate = dateFormat.parse(model.getEvent_start_event_start());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat format = new SimpleDateFormat("dd-MMMM-yyyy");
                    String formattedDate = format.format(endDate);

                    Utility.saveStringSharedPreference(mSharedPreferences,
                            getActivity(), SharedPrefConstants.PREF_BOARDING_DATE, formattedDate);

                    bundle = new Bundle();
                    Fragment fragment = new PurchaseBdngPassFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    bundle.putBoolean("from_upgrade_pass", false);
                    bundle.putBoolean(APP_CONSTANTS.FROM_EXPERIENCE, true);
                    bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                    bundle.putString(APP_CONSTANTS.EVENT_START_DATE, model.getEvent_start_event_start());
                    bundle.putString(APP_CONSTANTS.EVENT_END_DATE, model.getEvent_end_date_time());
                    bundle.putString(APP_CONSTANTS.TITLE, model.getEvent_title());
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.container_body, fragment)
                            .addToBackStack("landing").commit();
                }else {

					bundle = new Bundle();
					// position indexes the list shared with HomeEventAdapter, so it matches the
					// tapped page.
					bundle.putString("event_id", eventsModelArrayList.get(position).getEvents_id());
					bundle.putString("event_title", eventsModelArrayList.get(position).getEvent_title());
					bundle.putString("event_desc", eventsModelArrayList.get(position).getEvent_description());
					bundle.putString("instructions", eventsModelArrayList.get(position).getEvent_instructions());
					bundle.putString("event_start_date_time", eventsModelArrayList.get(position).getEvent_start_event_start());
					bundle.putString("event_end_date_time", eventsModelArrayList.get(position).getEvent_end_date_time());
					bundle.putString("event_date", eventsModelArrayList.get(position).getEvent_date());
					bundle.putString("event_img", eventsModelArrayList.get(position).getEvent_image());
					bundle.putString("event_ticket_price", eventsModelArrayList.get(position).getEvent_ticket_price());
					bundle.putString("event_location_name", eventsModelArrayList.get(position).getEvent_location());
					bundle.putString("event_free_tickets", eventsModelArrayList.get(position).getEvent_free_tickets());
					bundle.putString("event_total_tickets", eventsModelArrayList.get(position).getEvent_total_tickets());
					bundle.putString("event_price_type", eventsModelArrayList.get(position).getEvent_price_type());
					bundle.putString("event_location_type", eventsModelArrayList.get(position).getEvent_location_type());
					bundle.putBoolean("event_has_combo", eventsModelArrayList.get(position).hasComboOffer());
					bundle.putInt(Extras.EXP_TYPE.name(), eventsModelArrayList.get(position).getExpType());
					HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
					HomeActivity.txt_states.setVisibility(View.GONE);
					HomeActivity.txt_marquee_text.setVisibility(View.GONE);
                    HomeActivity.btn_profile.setVisibility(View.GONE);
                    HomeActivity.btnRefresh.setVisibility(View.GONE);
                    Fragment fragment = new EventDetailFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragment.setArguments(bundle);
                    fragmentManager.beginTransaction()
                            .replace(R.id.container_body, fragment)
                            .addToBackStack("event").commit();

                }
                break;
        }
    }

    /**
     * The positive answer of the GPS dialog opens the system location settings.
     */
    @Override
	public void onPositiveButtonClicked(int resourceId) {
		Intent intent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
	}

	@Override
	public void onNegativeButtonClicked(int resourceId) {

	}

	/**
	 * Opens SponsorDetailFragment with the sponsor's id and stop name, after hiding the home
	 * chrome.
	 */
	@Override
	public void onSponsorItemClick(View itemView, int position, SponsorsItem model) {
		HomeActivity.txt_states.setVisibility(View.GONE);
		HomeActivity.txt_marquee_text.setVisibility(View.GONE);
		HomeActivity.btn_profile.setVisibility(View.GONE);
		HomeActivity.btnRefresh.setVisibility(View.GONE);
		HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
		Bundle bndlanimation = new Bundle();
		bndlanimation.putString("sponsor_id", model.getSponsorsID());
		bndlanimation.putString("sponsor_name", model.getStopNameStr());
		Fragment fragment = new SponsorDetailFragment();
		android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
		fragment.setArguments(bndlanimation);
		fragmentManager.beginTransaction()
				.replace(R.id.container_body, fragment).addToBackStack("sponsor")
				.commit();
	}

    /**
     * Shows a combo detail dialog. A comma-separated combination becomes a numbered list: "A,B,C"
     * is shown as "1. A", "2. B" and "3. C" on three lines, and text without a comma is shown as
     * is. Buy goes to login when no user id was read at the last resume, otherwise to card
     * selection.
     */
    @Override
    public void onItemComboClick(View view, int position, ComboOfferModel comboOfferModel) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        dialog.setTitle(null);
        dialog.setContentView(R.layout.dialog_combo_detail);

        Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btnBuy = (Button) dialog.findViewById(R.id.btn_buy);

        TextView txt_detail_combo_name = (TextView) dialog.findViewById(R.id.txt_detail_combo_name);
        TextView txt_detail_combo_desc = (TextView) dialog.findViewById(R.id.txt_detail_combo_desc);
        TextView txt_detail_combo_combination = (TextView) dialog.findViewById(R.id.txt_detail_combo_combination);
        TextView txt_detail_combo_date = (TextView) dialog.findViewById(R.id.txt_detail_combo_date);
        TextView txt_detail_combo_price = (TextView) dialog.findViewById(R.id.txt_detail_combo_price);

        txt_detail_combo_name.setTypeface(typeFace);
        txt_detail_combo_desc.setTypeface(typeFace);
        txt_detail_combo_combination.setTypeface(typeFace);
        txt_detail_combo_date.setTypeface(typeFace);
        txt_detail_combo_price.setTypeface(typeFace);
        btnCancel.setTypeface(typeFace);
        btnBuy.setTypeface(typeFace);

        txt_detail_combo_name.setText(comboOfferModel.getComboName());
        txt_detail_combo_desc.setText(comboOfferModel.getComboDescription());
        String comboCombination = comboOfferModel.getComboCombination();
        try {
            if (comboCombination.contains(",")) {
                String[] combArr = comboOfferModel.getComboCombination().split(",");
                for (int i = 0; i < combArr.length; i++) {
                    if (i == 0) {
                        comboCombination = String.valueOf(i + 1) + ". " + combArr[i];
                    } else {
                        comboCombination += "\n" + String.valueOf(i + 1) + ". " + combArr[i];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        txt_detail_combo_combination.setText(comboCombination);
        txt_detail_combo_date.setText(comboOfferModel.getComboExpiryDate());
        txt_detail_combo_price.setText("Price : $" + comboOfferModel.getComboPrice());

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        btnBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // mUserID is empty until a user id is stored, and it is reread in onResume.
                if (mUserID.equalsIgnoreCase("")) {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i);
                } else {
                    checkCardAvailability(comboOfferModel.getID());
                }

            }
        });

        dialog.show();
    }

	/**
	 * Shows event instructions in a scrollable, cancelable dialog with a fixed title and a close
	 * button.
	 */
	public void showInstructionsDialog(String title, String instructions) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.dialog_event_instructions, null);
		dialogBuilder.setView(view);
		final AlertDialog alertEventInstructions = dialogBuilder.create();

		final TextView textViewDesc = (TextView) view.findViewById(R.id.event_instructions_desc_tv);
		final TextView advertisement_title_tv = (TextView) view.findViewById(R.id.eventn_instructions_title_tv);
		final Button event_instructions_close_btn = (Button) view.findViewById(R.id.event_instructions_close_btn);
		final RelativeLayout loadingPanelAdvertisement = (RelativeLayout) view.findViewById(R.id.loadingPanelAdvertisement);

		textViewDesc.setTypeface(typeFace);
		textViewDesc.setMovementMethod(new ScrollingMovementMethod());

		advertisement_title_tv.setTypeface(typeFace);
		event_instructions_close_btn.setTypeface(typeFace);

		advertisement_title_tv.setText("Renrivel");
		textViewDesc.setText(instructions);

		event_instructions_close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				alertEventInstructions.dismiss();

			}
		});

		try {
			alertEventInstructions.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			alertEventInstructions.setCancelable(true);
			alertEventInstructions.setCanceledOnTouchOutside(true);

			alertEventInstructions.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Chooses the payment screen for a combo: a saved card id of "0" opens the payment gateway,
     * and any other value opens the saved cards list. Both screens get FROM_COMBO as true and the
     * combo id as COMBO_ID, and both go on the back stack.
     */
    private void checkCardAvailability(String origin) {
        String savedCardId = Utility.getValueFromSharedPref(mSharedPreferences,
                getActivity(),
                SharedPrefConstants.PREF_CARD_ID);

        Bundle bundle = new Bundle();
        bundle.putBoolean("FROM_COMBO", true);
        bundle.putString("COMBO_ID", origin);

        if (savedCardId.equalsIgnoreCase("0")) {
            Fragment fragment = new PaymentGatewayFragment();
            FragmentManager fragmentManager = getFragmentManager();
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction()
                    .replace(R.id.container_body, fragment)
                    .addToBackStack("purchase_boarding").commit();
        } else {
            Fragment fragment = new SavedCardsFragment();
            FragmentManager fragmentManager = getFragmentManager();
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction()
                    .replace(R.id.container_body, fragment)
                    .addToBackStack("purchase_boarding").commit();
        }
    }

	/**
	 * Stops the driver polling that onResume started, so no requests are sent while the screen is
	 * hidden.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mRunnable);
	}

}
