package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.BusDetailModel;
import com.renrivel.utility.XmlListener;
import com.renrivel.utility.XmlListenerLocation;
import com.renrivel.utils.Utility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLanding extends Fragment implements OnMapReadyCallback,XmlListener,XmlListenerLocation,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    IRescheduleButtonCallback,
		IDialogCallback  {
	private GoogleMap mMap;
	View locationButton;
	MapView mMapView;
	HashMap<String, BusDetailModel> busList;
	HashMap<String, Marker> mMarkersList;


	private LatLngBounds currentCameraBounds;

	final List<Marker> mEstListMarkers = new ArrayList<Marker>();
	final List<Marker> mEstListMarkersTwo = new ArrayList<Marker>();

	// flag checked on camera change to decide whether to zoom out
	boolean isFromMapZoom = false;

	// back to default altitude settings
	TextView backToNormalTV;

  // frequency of camera move update check
  private static int CAMERA_MOVE_REACT_THRESHOLD_MS = 500;
  // timestamp of last camera listener reaction
  private long lastCallMs = Long.MIN_VALUE;
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
	    mMap = googleMap;
	    mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
	    mMap.getUiSettings().setMyLocationButtonEnabled(true);
	    mMap.getUiSettings().setZoomGesturesEnabled(true);
	    mMapView.onResume();
	    // Unless fine or coarse location permission is granted, this returns early, so neither the
	    // camera listener nor the location button placement below is ever set up.
	    if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
	        return;
	    } else {
	        mMap.setMyLocationEnabled(true);
	    }


	    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {


	    @Override
	    public void onCameraChange(CameraPosition cameraPosition) {
	    	if(mEstListMarkers != null){
	    		mEstListMarkers.size();
	    	}
	    	if(mEstListMarkersTwo != null){
	    		mEstListMarkersTwo.size();
	    	}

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
        // Long.MIN_VALUE plus 500 stays negative without overflow, so the first change always
        // passes. A skipped call still resets lastCallMs, so changes arriving under 500 ms apart
        // keep being skipped until a 500 ms gap: at 0, 300 and 600 ms, only 0 is handled.
        if( (lastCallMs + CAMERA_MOVE_REACT_THRESHOLD_MS ) > currentTime ){
          // reduce reaction rate by skipping camera updates within the threshold
          lastCallMs = currentTime;
          return;
        }
        lastCallMs = currentTime;

        // Stored only after passing the throttle, so skipped moves are compared against the last
        // handled bounds.
        currentCameraBounds = movedBounds;

	    	// At a zoom of exactly 16 none of the branches below acts.
	    	if((backToNormalTV.getVisibility() == View.VISIBLE)){
	    		if ( cameraPosition.zoom < 16.0f ) {
	    			zoomOutView();				
				}
			}else if(isFromMapZoom){
				if ( cameraPosition.zoom < 16.0f ) {
					zoomOutView();
				}
			}else{

          // Above 16 markers are fetched for the visible bounds; at 16 or below they are cleared.
          if (cameraPosition.zoom > 16.0f) {
            fetchEstablishmentDataForZoomedInMarker(movedBounds);
          } else {
            clearEstablishmentMarkersFromMap();
          }

			}

	    }
		});
	    
		// The cast needs locationButton's parent to be a RelativeLayout. This pins the button to
		// the bottom with 30 px right and bottom margins.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)locationButton.getLayoutParams();
		rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE );
		rlp.setMargins(0, 0, 30, 30);

	}

	/**
	 * The dialog cannot be dismissed by back or outside taps; only its two buttons close it.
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
					// A missing "response" or row field throws JSONException, caught below;
					// malformed JSON is caught by the outer handler.
					if (respObj1.getString("response").equalsIgnoreCase("1")) {

						Object object = respObj1.get("driverData");
						// driverData may arrive as an array of drivers or as a single object.
						if (object instanceof JSONArray) {
							JSONArray respArr = respObj1.getJSONArray("driverData");

							int size = respArr.length();

							if (size > 0) {
								// A new map for every non-empty array; entries are keyed by id, so
								// a repeated id keeps the last row.
								busList = new HashMap<String, BusDetailModel>();
								busList.clear();

								for (int i = 0; i < size; i++) {
									BusDetailModel myModel = new BusDetailModel();
									JSONObject jsonChildNode = respArr.getJSONObject(i);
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
									// removing from mMarkersList while iterating its entrySet
									// would throw ConcurrentModificationException.
									LinkedList<String> hashMapToRemove = new LinkedList<String>();

									for (Map.Entry<String, Marker> entry : mMarkersList.entrySet()) {
										// If m.remove() throws, its key is not queued, so that
										// entry stays in mMarkersList.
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

              // Any response other than "1" clears markers the same way as an empty driverData
              // array.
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
}
