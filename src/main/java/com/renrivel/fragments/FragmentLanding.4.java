package com.renrivel.fragments;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.renrivel.adapter.RouteListAdapter;
import com.renrivel.customer.MainActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.RouteData;
import com.renrivel.model.StopDetail;
import com.renrivel.utility.XmlListener;
import com.renrivel.utility.XmlListenerLocation;
import com.renrivel.utils.DividerItemDecoration;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * This the main class which initialises a map fragment and handles all kind of
 * events and logic related to the map
 */
public class FragmentLanding extends Fragment implements OnMapReadyCallback,
		XmlListener, XmlListenerLocation, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, IRescheduleButtonCallback, IDialogCallback {

	private GoogleMap mMap;

	public Boolean isServiceBound = false;

	String polyLineColorCode = "#ffc42d";

	public static String ROUTE_TYPE = "0";

	Marker currentMarker = null;
	String currentRouteId = "";
	int currentpositionInRouteList = 0;

	List<Polyline> polylines;
	List<Polyline> polyLineMult;
	List<StopDetail> arrEstablishments;

	public RouteListAdapter adapter;

	HashMap<String, Marker> mMarkersList;
	SharedPreferences mSharedPreferences;

	Typeface typeFace;

	private Timer busTimer;

	boolean isDriverWSRunning = false;

	List<RouteData> routesList;

	LatLngBounds.Builder builderMap = new LatLngBounds.Builder();
	private Bitmap bmpStop;
	public static String POSITION_IN_ROUTE_LIST = "0";

	/**
	 * Displays a dialog with the list of all selected routes and lets user to
	 * select or unselect any route Error handling: If no route is selected,
	 * user clicks on show multiple routes button, then he will be prompted with
	 * the toast message to select at least one route
	 * 
	 * @param routesListNew
	 */
	private void disPlayRouteInfo(final List<RouteData> routesListNew) {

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
				1, false);
		rv.setLayoutManager(llm);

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
			adapter.SetOnItemClickListener(new RouteListAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, int position) {
					// Each tap toggles the route's selection; the whole list is refreshed to show
					// the new state.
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
					int selectedRoutes = 0;
					int routesListNewSize = routesListNew.size();
					for (int i = 0; i < routesListNewSize; i++) {
						if (routesListNew.get(i).isRouteSelected()) {
							selectedRoutes = selectedRoutes + 1;
						}
					}

					// At least one route has to be selected before the map is redrawn; otherwise a
					// toast asks the user to select one.
					if (selectedRoutes > 0) {
						// routesListNew must be a different list from routesList, or clear() would
						// empty it before addAll().
						routesList.clear();
						routesList.addAll(routesListNew);
						dialog.dismiss();

						mMap.clear();

						if (mMarkersList != null) {
							// Keys are collected first and removed after the loop, because
							// removing from the map while iterating its entry set would throw
							// ConcurrentModificationException. Only markers whose remove()
							// succeeded are dropped from the map.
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
							// Resetting the flag lets setUpMapWithList start the driver updates
							// again for the new route selection.
							if (busTimer != null && isDriverWSRunning) {
								isDriverWSRunning = false;
								busTimer.cancel();
								busTimer = null;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Posting defers the redraw until after the click has been handled and the
						// dialog dismissed.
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
								// Every route in the list is marked selected before drawing,
								// whatever was toggled in the dialog.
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

		showProgressMapDialog();

		try {

			// The flag only chooses which list keeps the polyline, so the two groups can be
			// removed separately.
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
			// The progress dialog is hidden whether or not the polyline was added; an unparseable
			// color string makes Color.parseColor throw, and no line is drawn.
			hideProgressMapDialog();
		}

	}

	/**
	 * Draws every stop and path segment of the route at this position in routesList, fits the
	 * camera to its stops and installs the marker click handler for that route.
	 */
	private void setUpMapWithList(final int position) {
		ROUTE_TYPE = "0";
		POSITION_IN_ROUTE_LIST = String.valueOf(position);

		try {
			clearMap();
		} catch (Exception e) {
		}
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
				isSelectedRouteIsRouteToPiK(routesList.get(position)
						.getRouteID());

			}

			// fetch polygon color code file from thsi list item and put into
			// below array to color the polyline

			polyLineColorCode = routesList.get(position).getRouteColorCode();

		} catch (Exception e) {
			// Any failure above, including a missing route color, falls back to the default
			// polyline color.
			polyLineColorCode = "#ffc42d";
		}

		final int listSize = routesList.get(position).getArrayStopDetail().size();
		StopDetail stop;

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
			if (decodedPath != null && decodedPath.size() > 0) {
				drawPath(decodedPath, polyLineColorCode, false);
			}

			String startStopPoint = "";
			if (i == 0) {
				startStopPoint = stop.getStopLat() + ","
						+ stop.getStopLong();
			}

			if (i == 0) {
				// A route whose first and last stops coincide is a loop route
				StopDetail mLoopStopDetail = routesList.get(position)
						.getArrayStopDetail().get(listSize - 1);
				// Coordinates are compared as text, so both stops must be formatted identically:
				// "12.5" and "12.50" are not treated as the same place.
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
				bmp = iconF.makeIcon(stop.getStopName());

				// The format must stay in step with the split in the marker click listener: for
				// example "true 3 false" is the fourth stop of a non-loop route.
				String stopDetail = "true " + String.valueOf(i) + " "
						+ isLoop;

				// Each stop gets two markers at the same position: this plain pin with an empty
				// title, which the click listener ignores, and a labelled icon that carries title
				// and snippet.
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

			// The skipped last stop of a loop is still included; it shares the first stop's
			// position, so the bounds are unchanged.
			try {
				builderMap.include(new LatLng(Double.valueOf(stop
						.getStopLat()), Double.valueOf(stop.getStopLong())));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The field keeps the bounds of the route drawn last.
		this.builderMap = builderMap;

		// build() throws IllegalStateException when no point was included, so a route with no
		// stops, or with no parseable coordinates, stops here.
		LatLngBounds latlonBound = this.builderMap.build();
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		// Padding is 23% of screen width, for example 248 px on a 1080 px wide screen.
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
				if (!marker.getTitle().equalsIgnoreCase("")
						&& !marker.getSnippet().equalsIgnoreCase("")
						&& !marker.getTitle().equals("") && listSize > 0) {

					// snippet format: "<isStop> <index> <isLoop>"
					String[] stopDetail = marker.getSnippet()
							.split("\\s+");
					String isStopExist = stopDetail[0];

					String index = stopDetail[1];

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
				// Returning true consumes the click, so the map does not centre on the marker or
				// open its default info window.
				return true;
			}
		});

		// The flag stays true while the driver timer runs, so only one timer is started per route
		// display.
		if (!isDriverWSRunning) {
			callDriverWS();
		}

	}

}
