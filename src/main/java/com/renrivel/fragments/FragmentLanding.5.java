package com.renrivel.fragments;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.renrivel.customer.MainActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.RouteData;
import com.renrivel.model.StopDetail;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utility.XmlListenerLocation;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything to do with Landing screen is in this fragment class
 *
 */
public class FragmentLanding extends Fragment implements OnMapReadyCallback,
		XmlListener, XmlListenerLocation, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, IRescheduleButtonCallback,
		IDialogCallback {

	MapView mMapView;
	public static String ROUTE_TYPE = "0";
	String waypoints = "", polyLineColorCode = "#ffc42d";
	private GoogleMap mMap;
	SharedPreferences mSharedPreferences;
	Marker currentMarker = null;
	boolean isAllMarkersCalled = false, isSingleStopMarkerCalled = false,
			isFromSideMenu = false;
	List<RouteData> routesList;
	List<StopDetail> arrEstablishments;
	TextView routeTitleTV;
	private Bitmap bmpStop, bmpCommonStop;
	
	LatLngBounds.Builder builderMap = new LatLngBounds.Builder();
	boolean isFromMapZoom = false; 

	int posInListI = 0, posInListJ = 0;

	/**
	 * Displays the selected routes on the map: draws the path of each route,
	 * places a marker for each of its stops and fits the camera to the stops.
	 */
	public void displayAllRouteInfo() {
		ROUTE_TYPE = "1";

		try {
			// A failure while clearing must not stop the routes from being redrawn.
			clearMap();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String title = "";
		int selected = 0;
		try {
			for (int i = 0; i < routesList.size(); i++) {
				if (routesList.get(i).isRouteSelected()) {
					selected = selected + 1;
				}
			}

			int isPickPresent = 0;
			// An empty routesList also lands here, because 0 selected equals a size of 0. It then
			// gets the "All routes" title.
			if (selected == routesList.size()) {
				final String theTitle = getString(R.string.route_hdr_name)
						+ " All routes";
				SpannableString ss1 = new SpannableString(
						" \n(Tap to see more routes)");
				// The span covers the whole hint: 1 space + 1 newline + 24 characters = 26. The
				// hint is drawn at 19 px, apart from the route title.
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

				// When more than one route is shown, the stored selected route ID is cleared.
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
					}
					Utility.saveStringSharedPreference(mSharedPreferences,
							getActivity(), SharedPrefConstants.PREF_ROUTE_ID,
							routesList.get(i).getRouteID());
					Utility.saveStringSharedPreference(mSharedPreferences,
							getActivity(),
							SharedPrefConstants.PREF_SELECTED_ROUTE_ID,
							routesList.get(i).getRouteID());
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
			// checkCommonStop returns a new list holding the same RouteData objects, marked in
			// place. Clearing routesList before addAll is therefore harmless, and clearing
			// commonList afterwards leaves routesList intact.
			List<RouteData> commonList = checkCommonStop(routesList);
			if (commonList.size() > 0) {
				routesList.clear();
				routesList.addAll(commonList);
				commonList.clear();
			}
		}

		IconGenerator icg = new IconGenerator(getActivity());
		icg.setContentPadding(2, 2, 2, 2);
		icg.setTextAppearance(R.style.iconGenText);

		int routesListSize = routesList.size();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		List<LatLng> drawUsingDecodedList;

		boolean loopRoute = false;

		for (int i = 0; i < routesListSize; i++) {
			// The current route and stop positions are kept in fields while drawing.
			posInListI = i;
			// loop through routes
			if (routesList.get(i).isRouteSelected()) {

				try {
					// If the color cannot be read, the route falls back to the default yellow.
					polyLineColorCode = routesList.get(i).getRouteColorCode();
				} catch (Exception e) {
					polyLineColorCode = "#ffc42d";
				}

				List<LatLng> listLatlngs = new ArrayList<LatLng>();

				int polyLineSize = routesList.get(i).getArrayStopDetail().size();
				// Waypoints are reset for each route.
				waypoints = "";

				loopRoute = false;
				for (int j = 0; j < polyLineSize; j++) {
					posInListJ = j;
					// loop through stops
					StopDetail detail = routesList.get(i).getArrayStopDetail()
							.get(j);

					// place waypoints
					drawUsingDecodedList = new ArrayList<LatLng>();
					// The list allocated just above is replaced at once. The decoded list may be
					// null or empty, and then no path is drawn for this stop.
					drawUsingDecodedList = detail.getDecodedWaypointList();

					if (drawUsingDecodedList != null) {
						if (drawUsingDecodedList.size() > 0) {
							drawPath(drawUsingDecodedList, routesList.get(i)
									.getRouteColorCode(), true);
						}
					}

					// LOOP ROUTE
					if (j == 0) {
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

						// The snippet has the form "true i j loopRoute", e.g. "true 2 0 false" for
						// the first stop of the third route. The click listener splits it on
						// whitespace and checks that the first word is "true".
						final String isLoopRoute = String.valueOf("true "
								+ i + " " + j + " " + loopRoute);

						// Each stop shown gets two markers: a dot at its coordinates, and a label
						// built from its name. The dot is the common stop icon for status "1" and
						// the plain stop icon for status "0". A stop marked "2" by checkCommonStop
						// gets no marker, so a shared stop is drawn only once, by its copy in the
						// earlier route.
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

					// Every stop, including hidden loop ends and "2" copies, widens the camera
					// bounds. A stop whose coordinates fail to parse is skipped here, but it would
					// already have thrown above if it was given markers.
					try {
						builder.include(new LatLng(Double.valueOf(detail
								.getStopLat()), Double.valueOf(detail
								.getStopLong())));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				callDriverWS();
			}


			// A final copy, so the anonymous listener can capture it.
			final int listSizeRoute = routesListSize;
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					// Only the name label markers have a title. The plain dot markers have an
					// empty title and are ignored here. Returning true consumes every click, so
					// the map never opens its own info window or moves the camera.
					if (!marker.getTitle().equals("")) {
						if (listSizeRoute > 0) {
							if (!marker.getTitle().equalsIgnoreCase("")
									&& !marker.getSnippet().equalsIgnoreCase("")) {
								String[] info = marker.getSnippet()
										.split("\\s+");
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

		// Center STOPS in Map
		builderMap = builder;
		// build() throws IllegalStateException when no point was included, for example when no
		// route is selected or no stop parsed.
		LatLngBounds bounds = builderMap.build();
		// The padding is 23% of the screen width, e.g. 0.23 * 1080 = 248.4, cast to 248 px.
		final int desiredPixelPadding = (int) (0.23 * getResources()
				.getDisplayMetrics().widthPixels);

		// Create the camera update object and call this
		final int widthMap = getResources().getDisplayMetrics().widthPixels;
		final int heightMap = getResources().getDisplayMetrics().heightPixels;
		// Passing the screen width and height lets the update be built before the map view has
		// been laid out, which the padding-only overload does not allow.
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
		// This is a shallow copy. The StopDetail objects marked below are the caller's own, so the
		// marks also show through the list that was passed in.
		List<RouteData> updatedList = new ArrayList<RouteData>();
		updatedList.addAll(routesList);

		int routeSizeMaster = updatedList.size();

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

									// The first match creates the list with both entries. Later
									// matches for the same stop append only the new route's entry,
									// so the earlier route appears just once.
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
						// Unlike checkCommonStop, this method compares the parsed LatLng values,
						// so "12.50" and "12.5" match here. A coordinate that does not parse
						// throws NumberFormatException.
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

		// The flags are reset so that only the single-stop flag is set while this request is
		// pending.
		isSingleStopMarkerCalled = true;
		isFromSideMenu = false;
		isFromMapZoom = false;

		// The request body is {"stopId": <id>}. It runs on the thread pool executor, so it does
		// not wait behind other AsyncTasks queued on the serial executor.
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

}
