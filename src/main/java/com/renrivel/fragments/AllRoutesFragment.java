/*
 * Shows every bus route on a Google map. Each route's stops become markers tinted in the route's
 * colour, and Directions API replies are drawn as polylines in that colour. The route list comes
 * from the RouteData singleton when the view is created, or from a routelist server reply parsed
 * in onResponse. Either way disPlayRouteInfo redraws the map, and it needs mMap, which onMapReady
 * sets. ReadTask downloads each Directions reply off the main thread and hands it to ParserTask,
 * which parses it and adds the line. A bound GetBusLocation service can also be started to request
 * drivers.
 */
package com.renrivel.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.ui.IconGenerator;
import com.renrivel.customer.GetBusLocation;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.RouteData;
import com.renrivel.model.StopDetail;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.PathJSONParser;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the map as a MapView inside its own layout, so the fragment must forward its lifecycle
 * calls to mMapView. It is also the map-ready callback, the listener for route list replies, and
 * the reschedule-button callback handed to HomeActivity.
 */
public class AllRoutesFragment extends Fragment implements OnMapReadyCallback ,
	XmlListener, IRescheduleButtonCallback {

	/**
	 * Set in onAttach and used as the Context for preferences, toasts, icons, connectivity checks
	 * and dialogs.
	 */
	protected Activity mActivity;
	MapView mMapView;
	private GoogleMap mMap;
	SharedPreferences mSharedPreferences;
	private Marker movingMarker;
	public static final String DRIVERS_RESPONSE = "GET_DRIVERS_RESPONSE";
	String polyLineColorCode = "#ffc42d";
	String waypoints = "";
	/**
	 * Starts at -1, a zoom level the map never reports, so the first camera change always counts
	 * as a zoom change.
	 */
	private float previousZoomLevel = -1;
	/**
	 * bmpStop is tinted per route for the stop marker; bmpDot is drawn unchanged at the same
	 * position as each stop.
	 */
	private Bitmap bmpStop, bmpDot;
	View view;
	/**
	 * Routes to draw; onResponse replaces it with a new list and disPlayRouteInfo reads it.
	 */
	List<RouteData> routesList;
	BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * Null until onServiceConnected stores the bound GetBusLocation instance.
	 */
	public GetBusLocation mService;
	/**
	 * Found in onCreateView by view id; onMapReady moves it to the bottom of its RelativeLayout
	 * parent.
	 */
	View locationButton;
	/**
	 * Set true only in onServiceConnected and false on disconnect or unbind; stopgetDriversById
	 * checks it before unbinding.
	 */
	public Boolean isServiceBound = false;

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field, so a later call reuses the same hierarchy and
		// MapView instead of inflating again.
		if (view == null)
			view = inflater.inflate(R.layout.fragment_all_routes, container,
					false);

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mActivity);

		mMapView = (MapView) view.findViewById(R.id.mapViewAllRoutes);
		bmpStop = BitmapFactory.decodeResource(getResources(),
				R.drawable.map_white_dot);
		options.inSampleSize = 1;
		bmpDot = BitmapFactory.decodeResource(getResources(),
				R.drawable.white_very_small);
		// MapView needs onCreate before its other calls; getMapAsync then delivers the map to
		// onMapReady.
		mMapView.onCreate(savedInstanceState);
		mMapView.getMapAsync(this);

		// Looks up the view with id 1, then the view with id 2 inside that view's parent.
		// onMapReady casts the second view's layout params to RelativeLayout.LayoutParams, so both
		// lookups must succeed.
		View mapView = view.findViewById(Integer.parseInt("1"));
		locationButton = ((View) mapView.getParent()).findViewById(Integer
				.parseInt("2"));
		try {
			// An exception from initialisation is only printed, and view creation continues.
			MapsInitializer.initialize(mActivity);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// disPlayRouteInfo reads this list, so it must be set before onMapReady draws.
		routesList=RouteData.getInstance().getData();
		return view;

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// getActivity is already non-null here because the fragment is attached.
		mActivity = getActivity();
		Utility.log_error("All Routes", "onAttach");
	}

	@Override
	public void onResume() {
		super.onResume();
		// mMapView is null until onCreateView runs, hence the guard in each forwarded lifecycle
		// call.
		if (mMapView != null)
			mMapView.onResume();
	}

	@Override
	public void onPause() {
		// The map is paused before the fragment's own onPause, the reverse of the order used when
		// resuming.
		if (mMapView != null)
			mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each call below casts the host to HomeActivity, so this fragment must live in that
		// activity. It sets the title and shows the back button, and hides the reschedule and
		// redeem buttons with this fragment passed as their callback.
		setHasOptionsMenu(true);
		((HomeActivity) getActivity()).showActionBar(); 
		((HomeActivity) getActivity()).hideToolbarLogo();
		((HomeActivity) getActivity()).setActionBarTitle(mActivity.getString(R.string.all_routes_title),false);
		((HomeActivity) getActivity()).showBackButton();
		((HomeActivity) getActivity()).setToolbarMargins(false);
		((HomeActivity) getActivity()).isFromLogout(false);
		((HomeActivity) getActivity()).showHideRescheduleReservationButton(false,this);
		((HomeActivity) getActivity()).showHideRedeemButton(false,this);
	}

	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stored before any drawing, because disPlayRouteInfo adds markers to mMap.
		this.mMap = googleMap;
		mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

		mMap.getUiSettings().setMyLocationButtonEnabled(true);
		mMap.getUiSettings().setZoomGesturesEnabled(true);
		mMapView.onResume();

		// When neither location permission is held, the routes are still drawn, but there is no
		// my-location layer and no camera listener.
		if (ActivityCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			disPlayRouteInfo();
			return;
		}
		// Reached only with fine or coarse location permission, which setMyLocationEnabled
		// requires.
		mMap.setMyLocationEnabled(true);
		// The cast assumes the button's parent is a RelativeLayout; any other parent type throws
		// ClassCastException.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton
				.getLayoutParams();
		// position on bottom
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Margins are left, top, right, bottom in pixels: 30 from the right edge and 30 from the
		// bottom edge.
		rlp.setMargins(0, 0, 30, 30);

		// Invalidates the MapView only when the zoom differs from the last camera event, so
		// panning at the same zoom skips the redraw.
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				Utility.log_error("Zoom", "Zoom: " + position.zoom);
				if (previousZoomLevel != position.zoom) {
					mMapView.invalidate();
				}

				previousZoomLevel = position.zoom;
			}
		});


		disPlayRouteInfo();
       }

	/**
	 * Requests the route list with latitude and longitude both "0". This fragment is passed as the
	 * listener, and onResponse below parses a routelist reply. With no connection, only a toast is
	 * shown and no request is sent.
	 */
	private void callRouteList() {
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("latitude", "0");
			mJsonObject.put("longitude", "0");

			if (!Utility.isConnectingToInternet(mActivity)) {
				Utility.toast_long(mActivity, getString(R.string.no_internet));
			} else {
				SendXmlAsync xml = new SendXmlAsync(URL.BASE_URL
						+ "riderServicescontroller/routelist",
						mJsonObject.toString(), this, mActivity, true,
						0);
				// THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
				// waiting in the default serial queue.
				xml.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * A new list is built only when routelist is "1": one RouteData per routeData entry, holding
	 * its stopDetails as StopDetail items, and then the map is redrawn. Any other routelist value,
	 * or a reply without that key, changes nothing. An empty routeData array shows a toast
	 * instead.
	 */
	@Override
	public void onResponse(String response, int apiTag) {
		try {

			JSONObject mJsonObject = new JSONObject(response);
			if (mJsonObject.has("routelist")) {
				if (mJsonObject.getString("routelist").equalsIgnoreCase("1")) {
					// routesList now points at a new list, not the singleton's. If a later
					// getString throws, the outer catch ends parsing with only the routes added so
					// far, and no redraw happens.
					routesList = new ArrayList<RouteData>();
					routesList.clear();
					JSONArray jsonRouteArray = mJsonObject.getJSONArray("routeData");
					int responseLength = jsonRouteArray.length();
					if (responseLength > 0) {
						for (int i = 0; i < responseLength; i++) {
							RouteData routeData = new RouteData();
							JSONObject mRouteItem = jsonRouteArray.getJSONObject(i);
							// getString throws JSONException for any absent key, so every field
							// read below must be present in each item.
							String routeIDStr = mRouteItem.getString("routeId");
							String routeNameStr = mRouteItem.getString("routeName");
							String routeEndPoint = mRouteItem.getString("routeEndPoint");
							String departureTime = mRouteItem.getString("departureTime");
							String routeColorCode = mRouteItem.getString("hexa_code");
							routeData.setRouteID(routeIDStr);
							routeData.setRouteName(routeNameStr);
							routeData.setRouteEndPoint(routeEndPoint);
							routeData.setDepartureTime(departureTime);
							routeData.setRouteColorCode(routeColorCode);


							// A route with an empty stopDetails array is still added, with no
							// stops, and the empty array is only logged.
							JSONArray jsonStopArray = mRouteItem
									.getJSONArray("stopDetails");
							int responseLength2 = jsonStopArray.length();
							if (responseLength2 > 0) {

								for (int j = 0; j < responseLength2; j++) {
									StopDetail stopDetail = new StopDetail();
									JSONObject mStopItem = jsonStopArray.getJSONObject(j);
									String stopIDStr = mStopItem.getString("id");
									String stopNameStr = mStopItem.getString("stop_name");
									String stopAddressStr = mStopItem.getString("stop_address");
									String displayAddressStr = mStopItem.getString("display_address");
									String stopLatStr = mStopItem.getString("stop_lat");
									String stopLongStr = mStopItem.getString("stop_long");
									String arrivalTimeStr = mStopItem .getString("arrival_time");
									String departureTimeStr = mStopItem.getString("departure_time");
									String shortDescriptionStr = mStopItem.getString("short_description");
									String longDescriptionStr = mStopItem.getString("long_description");
									String androidApplinkStr = mStopItem.getString("android_applink");
									String websiteLinkStr = mStopItem.getString("website_link");
									String iPhoneApplinkStr = mStopItem .getString("iPhone_applink");
									String fbPagelinkStr = mStopItem.getString("fb_pagelink");
									String phoneNumberStr = mStopItem.getString("phoneNumber");
									String stopImageThumbStr = mStopItem.getString("stop_image_thumb");
									String stopImageStr = mStopItem.getString("stop_image");
									String offerIdStr = mStopItem.getString("offerId");
									String offerDetailStr = mStopItem .getString("offer_title");
									
									// Each field is copied in its own try, so an exception from
									// one setter is logged and the remaining fields are still set.
									// An empty value is stored as an empty string.
									try {
										if (!TextUtils.isEmpty(stopIDStr)) {
											stopDetail.setStopID(stopIDStr);
										} else {
											stopDetail.setStopID("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}
									try {
										if (!TextUtils.isEmpty(stopNameStr)) {
											stopDetail.setStopName(stopNameStr);
										} else {
											stopDetail.setStopName("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}
									try {
										if (!TextUtils.isEmpty(stopAddressStr)) {
											stopDetail .setStopAddress(stopAddressStr);
										} else {
											stopDetail.setStopAddress("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}
									try {
										if (!TextUtils
												.isEmpty(displayAddressStr)) {
											stopDetail
													.setDisplayAddress(displayAddressStr);
										} else {
											stopDetail
													.setDisplayAddress("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}
									try {
										if (!TextUtils
												.isEmpty(stopLatStr)) {
											stopDetail
													.setStopLat(stopLatStr);
										} else {
											stopDetail
													.setStopLat("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}
									try {
										if (!TextUtils
												.isEmpty(stopLongStr)) {
											stopDetail
													.setStopLong(stopLongStr);
										} else {
											stopDetail
													.setStopLong("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}
									try {
										if (!TextUtils
												.isEmpty(arrivalTimeStr)) {
											stopDetail
													.setArrivalTime(arrivalTimeStr);
										} else {
											stopDetail
													.setArrivalTime("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail arrivalTimeStr ", "Exception " + exc.getMessage() );
									}
									try {
										if (!TextUtils
												.isEmpty(departureTimeStr)) {
											stopDetail
													.setDepartureTime(departureTimeStr);
										} else {
											stopDetail
													.setDepartureTime("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}

									try {
										if (!TextUtils
												.isEmpty(shortDescriptionStr)) {
											stopDetail
													.setShortDescription(shortDescriptionStr);
										} else {
											stopDetail
													.setShortDescription("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}

									try {
										if (!TextUtils
												.isEmpty(longDescriptionStr)) {
											stopDetail
													.setLongDescription(longDescriptionStr);
										} else {
											stopDetail
													.setLongDescription("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}

									try {
										if (!TextUtils
												.isEmpty(androidApplinkStr)) {
											stopDetail
													.setAndroidApplink(androidApplinkStr);
										} else {
											stopDetail
													.setAndroidApplink("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}

									try {
										if (!TextUtils
												.isEmpty(websiteLinkStr)) {
											stopDetail
													.setWebsiteLink(websiteLinkStr);
										} else {
											stopDetail
													.setWebsiteLink("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}

									try {
										if (!TextUtils
												.isEmpty(iPhoneApplinkStr)) {
											stopDetail
													.setiPhoneApplink(iPhoneApplinkStr);
										} else {
											stopDetail
													.setiPhoneApplink("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}

									try {
										if (!TextUtils
												.isEmpty(fbPagelinkStr)) {
											stopDetail
													.setFbPagelink(fbPagelinkStr);
										} else {
											stopDetail
													.setFbPagelink("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}

									try {
										if (!TextUtils .isEmpty(phoneNumberStr)) {
											stopDetail.setPhoneNumber(phoneNumberStr);
										} else {
											stopDetail.setPhoneNumber("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}
									
									try {
										if (!TextUtils.isEmpty(stopImageThumbStr)) {
											stopDetail.setStopImageThumb(stopImageThumbStr);
										} else {
											stopDetail.setStopImageThumb("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail arrivalTimeStr ", "Exception " + exc.getMessage() );
									}

									try {
										if (!TextUtils .isEmpty(stopImageStr)) {
											stopDetail.setStopImage(stopImageStr);
										} else {
											stopDetail.setStopImage("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}

									try {
										if (!TextUtils.isEmpty(offerIdStr)) {
											stopDetail.setOfferID(offerIdStr);
										} else {
											stopDetail.setOfferID("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}

									try {
										if (!TextUtils.isEmpty(offerDetailStr)) {
											stopDetail.setOfferDetail(offerDetailStr);
										} else {
											stopDetail.setOfferDetail("");
										}
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail item ", "Exception " + exc.getMessage() );
									}
									
									
									// A failure while adding drops only this stop; the route keeps
									// its other stops.
									try {
										routeData.getArrayStopDetail().add(stopDetail);
									} catch (Exception exc) {
										Utility.log_error("response sTOP Detail ", "Exception " + exc.getMessage() );
									}

								}
							} else {
								Utility.log_error("response All routes Detail ",  "RESPONSE FOR All routes stop detail responseLength "
												+ responseLength2);
							}

							routesList.add(routeData);

						}

							// Redraws once, after every route has been parsed; this needs mMap
							// from onMapReady.
							disPlayRouteInfo();
					
						}else{
							Utility.toast_short(mActivity, "No route for today, we will back soon");
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears the map and redraws every route in routesList. For each route it tints the stop
	 * bitmap, adds two markers per stop, builds the Directions waypoint string and fits the camera
	 * to the stops. Each stop's latitude and longitude must parse as doubles, since the marker
	 * calls do not catch Double.valueOf failures.
	 */
	private void disPlayRouteInfo() {
		// Any exception from clearing is ignored, so drawing still proceeds.
		try{if(mMap!=null)mMap.clear();}catch(Exception e){}
		IconGenerator iconFactory = new IconGenerator(mActivity);
		iconFactory.setContentPadding(2, 2, 2, 2);
		iconFactory.setTextAppearance(R.style.iconGenText);
		int listSizeRoute = routesList.size();
		// Loop get response of all route
		for (int k = 0; k < listSizeRoute; k++) {
			Utility.log_error("ALL ROUTES", "Route: " + routesList.get(k).getRouteName() + " Selected");
			StringBuilder urlString = new StringBuilder();
			try {
				// Stores this route's code in the shared field; an exception from the getter falls
				// back to the mustard hex code.
				polyLineColorCode = routesList.get(k).getRouteColorCode();
			} catch (Exception e) {
				polyLineColorCode = "#ffc42d";
			}
			ArrayList<LatLng> markerPoints = new ArrayList<LatLng>();
			PolylineOptions polyLineOptions = new PolylineOptions();
			LatLngBounds.Builder builder = new LatLngBounds.Builder();

			int STopSizeRoute = routesList.get(k).getArrayStopDetail().size();
			// The stop bitmap is tinted with the route's hex code, for example "#ffc42d".
			// A code that is not a valid colour string falls back to the mustard hex code.
			Bitmap bmp;
			try {
				bmp = changeImageColor(bmpStop, Color.parseColor(polyLineColorCode));
			} catch (Exception e) {
				polyLineColorCode = "#ffc42d";
				bmp = changeImageColor(bmpStop, Color.parseColor(polyLineColorCode));
			}
			// Reset for each route, so waypoints from one route never reach the next route's
			// request.
			waypoints = "";
			String strSrcLat = "";
			String strSrcLong = "";
			String strDestLat = "";
			String strDestLong = "";
			String divider = "";
			// loop to get all stop of  route on current Index 
			for (int j = 0; j < STopSizeRoute; j++) {
				StopDetail itemStop = routesList.get(k).getArrayStopDetail().get(j);
				// The first stop becomes the origin, as "lat,long"; strSrcLat is reused to hold
				// the joined pair.
				if (j == 0) {
					strSrcLat = itemStop.getStopLat();
					strSrcLong = itemStop.getStopLong();
					strSrcLat = strSrcLat + "," + strSrcLong;
				}
				// The destination pair is filled only on the last pass, so on earlier passes it is
				// empty in the request URL. With one stop, that stop is both origin and
				// destination.
				if (j == (STopSizeRoute - 1)) {
					strDestLat = itemStop.getStopLat();
					strDestLong = itemStop.getStopLong();
					strDestLat = strDestLat + "," + strDestLong;
				}
				// Draw marker of each stop on map
				Bitmap iconBitmap = iconFactory.makeIcon(itemStop .getStopName());
				// The tinted marker carries the stop name as its title, so the click listener lets
				// its info window open.
				mMap.addMarker(new MarkerOptions()
						.position(new LatLng(Double.valueOf(itemStop.getStopLat()), Double.valueOf(itemStop.getStopLong())))
						.title(itemStop.getStopName()).icon(BitmapDescriptorFactory.fromBitmap(bmp)));

				Bitmap smallDot = bmpDot;
				// The white dot is drawn at the same position with an empty title, so the click
				// listener consumes its taps.
				mMap.addMarker(new MarkerOptions()
						.position(new LatLng(Double.valueOf(itemStop.getStopLat()), Double.valueOf(itemStop.getStopLong())))
						.title("")
						.icon(BitmapDescriptorFactory.fromBitmap(smallDot)));

				markerPoints.add(new LatLng( Double .valueOf(itemStop.getStopLat()), Double.valueOf(itemStop.getStopLong())));

				// divider is empty for the first stop and "|" afterwards, so two stops build
				// "12.9,77.6|13.0,77.7".
				urlString.append(divider);
				urlString.append(itemStop.getStopLat() + "," + itemStop.getStopLong());
				// builder to display all marker in the screen
				try {
					builder.include(new LatLng(
							Double.valueOf(itemStop.getStopLat()),
							Double.valueOf(itemStop.getStopLong())));
				} catch (Exception exc) {
					exc.printStackTrace();
				}

				// Rebuilt on every pass with the stops seen so far, so a three-stop route issues
				// three Directions requests holding one, two and then all three stops; only the
				// last request has a destination.
				waypoints = "waypoints=optimize:true|" + urlString.toString();
				String url = getMapsApiDirectionsUrl(waypoints, strSrcLat,strDestLat);
				// Calling method to draw Route
				if (!Utility.isConnectingToInternet(mActivity)) {
					Utility.toast_long(mActivity, getString(R.string.no_internet));
				} else {
					// The raw route colour code is passed; ParserTask falls back to the mustard
					// colour resource if the code does not parse.
					ReadTask downloadTask = new ReadTask(routesList.get(k).getRouteColorCode());
					// execute queues the task on AsyncTask's default serial executor, so these
					// downloads run one after another.
					downloadTask.execute(url);
				}
				divider = "|";
			}

			// The bounds are padded by 70 pixels. A route with no stops includes no point, so it
			// moves no camera. Each route's animation replaces the previous one, so the camera
			// ends on the last route with stops.
			if (STopSizeRoute > 0) {
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 70);
				mMap.animateCamera(cu);
			}
			mMapView.invalidate();
			// Set once per route; each call replaces the previous listener, and all of them run
			// the same code.
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// Consume clicks on the untitled dot markers so no info window opens
					return marker.getTitle().equals("") || listSizeRoute <= 0;
				}
			});

		}
	}

	//For replace the color drawable with now given color 
	public Bitmap changeImageColor(Bitmap sourceBitmap, int color) {
		int primaryColor = getResources().getColor(R.color.mustard);
		Bitmap resultBitmap = null;
		// The result is one pixel narrower and one pixel shorter than the source, so drawing it at
		// 0,0 drops the source's last column and last row.
		resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth() - 1,
				sourceBitmap.getHeight() - 1, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// LightingColorFilter multiplies each RGB channel by the matching channel of color and
		// adds 0, leaving alpha unchanged. For #ffc42d, a white pixel becomes #ffc42d and a grey
		// of 128 becomes about (128, 98, 22).
		paint.setColorFilter(new LightingColorFilter(color, 0));
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(sourceBitmap, 0, 0, paint);
		return resultBitmap;
	}

	/**
	 * Places the bitmap on a transparent canvas of the same width and twice the height, offset
	 * down by half the height. A bitmap taller than it is wide is also shifted right by half the
	 * height-width difference. For a 20x30 bitmap, x is 10, the canvas is 20x60 and the image is
	 * drawn at (5, 15).
	 */
	public static Bitmap padBitmap(Bitmap original) {
		int x = 0, y;
		if (original.getWidth() != original.getHeight()) {
			if (original.getWidth() <= original.getHeight()) {
				x = (original.getHeight() - original.getWidth());
			}
		}
		y = original.getHeight();
		Bitmap canvasBitmap = Bitmap.createBitmap(original.getWidth(),
				original.getHeight() + y, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(canvasBitmap);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(original, x / 2, y / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
		return canvasBitmap;
	}


	/**
	 * Joins origin, destination and the waypoint parameter into a Directions API URL asking for
	 * JSON, driving mode and a single route. Origin "12.9,77.6" and destination "13.0,77.7" give a
	 * query beginning origin=12.9,77.6&destination=13.0,77.7&waypoints=optimize:true|... and
	 * ending with the key. None of the parts are URL-encoded.
	 */
	private String getMapsApiDirectionsUrl(String waypoints, String strSrcLat,
			String strDestLat) {
		// Origin of route
		String str_origin = "origin=" + strSrcLat;

		// Destination of route
		String str_dest = "destination=" + strDestLat;

		// API key
		String sensor = "key=" + URL.BROWSER_KEY;

		// Building the parameters to the web service
		String parameters = str_origin + "&" + str_dest + "&" + waypoints
				+ "&sensor=false&mode=driving&alternatives=false&" + sensor;

		// Output format
		String output = "json";

		// Building the url to the web service
		String url = "https://maps.googleapis.com/maps/api/directions/" + output
				+ "?" + parameters;

		return url;
	}

	/**
	 * Sends a blocking GET (the Request.Builder default) on a new client and returns the whole
	 * body as a string, so it must run off the main thread, as ReadTask does. A non-success HTTP
	 * status still returns its body; only an I/O failure throws.
	 */
	String post(String url) throws IOException {
		OkHttpClient client = new OkHttpClient();
		Utility.log_error("call run ", " call run ");
		Request request = new Request.Builder().url(url).build();

		Response response = client.newCall(request).execute();
		return response.body().string();
	}

	/**
	 * Returns a fresh listener with the same zoom check as the one installed in onMapReady; every
	 * instance shares the previousZoomLevel field.
	 */
	public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
		return new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				Utility.log_error("Zoom", "Zoom: " + position.zoom);
				if (previousZoomLevel != position.zoom) {
					mMapView.invalidate();

				}

				previousZoomLevel = position.zoom;
			}
		};

	}


	/**
	 * AsyncTask to download the directions JSON for a route
	 */
	private class ReadTask extends AsyncTask<String, Void, String> {
		/**
		 * Passed on to ParserTask, so the drawn line uses this route's colour.
		 */
		String routeColorCode = "";

		public ReadTask(String routeColorCode) {
			this.routeColorCode = routeColorCode;
		}

		@Override
		protected String doInBackground(String... url) {
			// An empty string is returned on any failure; ParserTask's JSON parse then rejects it,
			// which ends in the "No route" log.
			String data = "";
			try {
				data = post(url[0]);

			} catch (Exception e) {
				Utility.log_error("Background Task", e.toString());
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Connectivity is checked again after the download; when offline, parsing is skipped
			// and only a toast is shown.
			if (!Utility.isConnectingToInternet(mActivity)) {
				Utility.toast_long(mActivity, getString(R.string.no_internet));
			} else {
				// Started from onPostExecute, which runs on the main thread, as AsyncTask
				// requires.
				new ParserTask(routeColorCode).execute(result);
			}
		}
	}

	/**
	 * AsyncTask to parse json data
	 */
	private class ParserTask extends
			AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {
		/**
		 * Each ParserTask shows its own non-cancelable dialog, which the finally block in
		 * onPostExecute closes.
		 */
		private ProgressDialog pdia;
		/**
		 * The constructor always overwrites this default with the route's code.
		 */
		String routeColorCode = "#ffc42d";

		public ParserTask(String routeColorCode) {
			this.routeColorCode = routeColorCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdia = new ProgressDialog(mActivity);
			pdia = new ProgressDialog(mActivity, R.style.MyTheme);
			pdia.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			pdia.setCancelable(false);
			pdia.show();

		}

		// Parsing the data in non-ui thread
		@Override
		protected List<List<HashMap<String, String>>> doInBackground(		String... jsonData) {

			JSONObject jObject;
			List<List<HashMap<String, String>>> routes = null;

			try {
				// jsonData[0] is the Directions reply; a parse failure leaves routes null.
				jObject = new JSONObject(jsonData[0]);
				PathJSONParser parser = new PathJSONParser();
				// onPostExecute expects each point map in the result to hold "lat" and "lng"
				// strings that parse as doubles.
				routes = parser.parse(jObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return routes;
		}

		// Executes in UI thread, after the parsing process
		@Override
		protected void onPostExecute(final List<List<HashMap<String, String>>> result) {
			try {
				ArrayList<LatLng> points = null;
				PolylineOptions lineOptions = null;

				
				// A null result from a failed parse, or an empty one, is only logged.
				if (result != null && result.size() > 0) {

					// Traversing through all the routes
					for (int i = 0; i < result.size(); i++) {
						points = new ArrayList<LatLng>();
						lineOptions = new PolylineOptions();

						// Fetching i-th route
						List<HashMap<String, String>> path = result.get(i);

						// Fetching all the points in i-th route
						for (int j = 0; j < path.size(); j++) {
							HashMap<String, String> point = path.get(j);

							double lat = Double.parseDouble(point.get("lat"));
							double lng = Double.parseDouble(point.get("lng"));
							LatLng position = new LatLng(lat, lng);

							points.add(position);
						}

						// Adding all the points in the route to LineOptions
						lineOptions.addAll(points);
						// Setting Width of polyline
						lineOptions.width(5 + 1);
						try {
							lineOptions.color(Color.parseColor(routeColorCode));
							Utility.log_error("ALL rOUTES ", " routeColorCode : " + routeColorCode);

						} catch (Exception exc) {
							Utility.log_error("ALL rOUTES ", " routeColorCode : exception applying color ");
							// A route code that does not parse falls back to the mustard colour
							// resource.
							lineOptions.color(ContextCompat.getColor(mActivity, R.color.mustard));
						}
					}

					// Drawing polyline in the Google Map for the i-th route
					mMap.addPolyline(lineOptions);

				} else {
					Utility.log_error("", "No route");
				}
			} catch (Exception exc) {

			} finally {
				// Dismissed in finally, so the dialog closes even when drawing throws; the empty
				// catch above swallows that exception.
				pdia.dismiss();
			}
		}
	}

	





//########################## getting bus service and drivers ##########################//






	private void startGetDriversById() {
		// BIND_AUTO_CREATE creates GetBusLocation if needed; the result of binding arrives in
		// mConnection.
		Intent intent = new Intent(getActivity(), GetBusLocation.class);
		getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	private void stopgetDriversById(){
		// unbindService throws for a connection that is not bound, so the flag guards the call.
		if (isServiceBound) {
			
			getActivity().unbindService(mConnection);
			isServiceBound = false;
		}
	}
	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to GetBusLocation, cast the IBinder and get
			// the service instance
			GetBusLocation.LocalBinder binder = (GetBusLocation.LocalBinder) service;
			mService = binder.getService();
			isServiceBound = true;

			// Drivers are requested as soon as the service connects.
			mService.getDrivers();

		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is cleared; mService keeps its last reference.
			isServiceBound = false;
		}
	};
	
	
	@Override
	public void onTimeOutErr(String apiName) {
		// Timeouts are only logged; the map keeps whatever it last drew.
		Log.e("AllRoutes", "AllRoutes onTimeOutErr " + apiName);
	}

	/**
	 * Required by IRescheduleButtonCallback and does nothing here.
	 */
	@Override
	public void onPressRescheduleButton(int position) { }
}
