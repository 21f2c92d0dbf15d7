package com.renrivel.fragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.renrivel.adapter.CommonRouteListAdapter;
import com.renrivel.adapter.EstablishmentsAdapter;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.CommonRouteModel;
import com.renrivel.model.RouteData;
import com.renrivel.model.StopDetail;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utility.XmlListenerLocation;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.DividerItemDecoration;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLanding extends Fragment implements OnMapReadyCallback, XmlListener,XmlListenerLocation,
		GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,IRescheduleButtonCallback, IDialogCallback {

	Dialog dialogMarkerWindow;
	Typeface typeFace;
	List<RouteData> routesList;
	List<CommonRouteModel> commonRouteList;
	public CommonRouteListAdapter commonRouteListAdapter;
	EstablishmentsAdapter establishmentsAdapter;
	List<StopDetail> arrEstablishments;

	SharedPreferences mSharedPreferences;
	StopDetail rStopData;
	RecyclerView recListEstb;
	
	String pickStopName = "";
	String pickStopID = "";
	boolean isPassDialogToShow = false;
	boolean isAllMarkersCalled = false;
	boolean isSingleStopMarkerCalled = false;

	boolean isFromSideMenu = false;

	boolean isFromMapZoom = false;

	
	/**
	 * The flag is stored on the field so it is still available when the reply arrives. User and
	 * pass IDs come from shared preferences.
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
			// Running on THREAD_POOL_EXECUTOR lets this request run in parallel with others
			// instead of queueing on the serial default executor.
			new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/passDetails", jsonObj.toString(),
					FragmentLanding.this,getActivity(),
					true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Each map must hold STOP_ROUTE_ID, STOP_ROUTE_NAME and STOP_COMMON_ID, or toString() throws.
	 * For an empty list the dialog still opens, with no adapter and the empty-state text hidden,
	 * and commonRouteList keeps its previous contents.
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
	                	commonRouteList.remove(c1);
	                	// Step back after a removal, because the next entry has shifted into index
	                	// c1 and would otherwise be skipped. Route IDs are compared ignoring case,
	                	// and the earlier entry always wins.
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
						// The position indexes the deduplicated list, so the stop ID comes from
						// the first entry kept for that route.
						jsonObj.put("stopId", commonRouteList.get(position).getStopID());
						// Same flag setup as a direct stop request, so the reply is handled the
						// same way.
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



	public void markerClickAllRoutes(Marker marker) {
		// A plain marker click clears every request flag.
		isAllMarkersCalled = false;
		isSingleStopMarkerCalled = false;
		isFromSideMenu = false;

		isFromMapZoom = false;

		String markerSnippet = marker.getSnippet();

		// The snippet is split on runs of whitespace. Token 1 is the route index, token 2 is the
		// stop index and token 3 is the loop flag; token 0 is not read. A snippet with fewer than
		// four tokens throws ArrayIndexOutOfBoundsException here.
		String[] markerData = markerSnippet.split("\\s+");
		String rPos = markerData[1];
		String sPos = markerData[2];
		String isLoopRoute = markerData[3];

		Log.e("markerClickAllRoutes"," routePos :  " + rPos + " stopPos " + sPos + " isLoopRoute: " + isLoopRoute);
		
		Button pickMeBtn, zoomButton;
		TextView tvStopName, tvArrivalTime, tvDepartureTime;
		// A non-numeric stop token throws NumberFormatException.
		int stopMarkerPosition = Integer.valueOf(sPos);
		
		
		
		dialogMarkerWindow = new Dialog(getActivity());
		dialogMarkerWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogMarkerWindow.setContentView(R.layout.windowlayout);
		// A transparent window background lets the layout's own background define the dialog
		// shape.
		dialogMarkerWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		String stopNameTxt = marker.getTitle();
		dialogMarkerWindow.setTitle(stopNameTxt);
		
		recListEstb = (RecyclerView) dialogMarkerWindow.findViewById(R.id.establishmentsList);
		recListEstb.setItemAnimator(new DefaultItemAnimator());
		recListEstb.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL,false);
		recListEstb.setLayoutManager(layoutManager);
		recListEstb.setAdapter(establishmentsAdapter);
		
		// Fixed pixel heights, not dp: 520 when there is more than one establishment, otherwise
		// 185.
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
		
		// This counts routes, not stops. The last-marker branch below runs when the stop index
		// equals this count minus one.
		int size = routesList.size();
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

		// Any exception from the divider lookup is swallowed, leaving both the divider and the
		// zoom button as the layout defines them.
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

		// The adapter is shared, so this listener replaces the one from the previous marker click.
		// dialogMarkerWindow refers to the dialog built most recently.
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

				// route_bit is "1" only for the first establishment and "2" for every other.
				if (position == 0) {
					bundle.putString("route_bit",  "1");
				} else {
					bundle.putString("route_bit",  "2");
				}


				// The static activity views are adjusted before the fragment is swapped.
				HomeActivity.rightMenuBtn.setVisibility(View.GONE);
				HomeActivity.drawerFragmentRight.closeDrawerIfOpen();

				fragment = new StopDetailFragment();
				fragment.setArguments(bundle);
				// Adding to the "landing" back stack lets Back return to this screen.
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
						// The pickup always uses the first establishment entry.
						pickStopName = arrEstablishments.get(0).getStopName();
						pickStopID =  arrEstablishments.get(0).getStopID();
						setMyPickupLocation(pickStopID,arrEstablishments.get(0).getRouteID());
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
		
		
		// arrEstablishments must hold at least one entry, because this get(0) sits outside the try
		// blocks below.
		tvStopName.setText(arrEstablishments.get(0).getStopAddress());
		// At the last stop only the arrival time is shown, with weight 2 so it takes the whole
		// row, and the pick button is hidden. Index errors are swallowed and the dialog still
		// opens.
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
				// With no arrival time, the arrival view's text is left as the layout set it. The
				// departure view gets weight 2 so it fills the row.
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

					// For a loop route the labels swap. The arrival row shows the departure time
					// as the start, and the departure row (below) shows the arrival time as the
					// end.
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
				
				// This runs whether or not the arrival time was empty, so the departure row is
				// always filled.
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

	public void callAllMarkerWebService(Marker markerLastClicked) {
		String stopStr = markerLastClicked.getTitle();

		// An empty title or snippet makes the click do nothing.
		if (!stopStr.equalsIgnoreCase("") && !markerLastClicked.getSnippet().equalsIgnoreCase("")) {
			String markerSnippet = markerLastClicked.getSnippet();

			String[] markerData = markerSnippet.split("\\s+");
			String rPos = markerData[1];
			String sPos = markerData[2];
			String isLoopRoute = markerData[3];
			StopDetail stopDetail = (StopDetail) routesList.get(Integer.valueOf(rPos)).getArrayStopDetail().get(Integer.valueOf(sPos));
			String stopID = stopDetail.getStopID();

			// When the stop's display status is "1", the user first chooses among the routes
			// sharing the stop. Only then are establishments requested.
			if (((StopDetail) routesList.get(Integer.valueOf(rPos)).getArrayStopDetail().get(Integer.valueOf(sPos))).getDisplayOnMapStatus().equalsIgnoreCase("1")) {
				ArrayList<HashMap> finalList = ((StopDetail) routesList.get(Integer.valueOf(rPos)).getArrayStopDetail().get(Integer.valueOf(sPos))).getCommonStopDetails();
				showRouteListForCommonStops(finalList);
			} else {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("stopId", stopID);
					// The flags are set before sending so they are already in place when the reply
					// reaches this fragment's listener.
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

}
