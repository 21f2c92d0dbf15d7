package com.renrivel.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.RouteData;
import com.renrivel.model.StopDetail;
import com.renrivel.utility.XmlListener;
import com.renrivel.utility.XmlListenerLocation;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentLanding extends Fragment implements OnMapReadyCallback, XmlListener, XmlListenerLocation,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,IRescheduleButtonCallback,IDialogCallback {

	/**
	 * These are static, so every instance shares them. Both are strings, and
	 * POSITION_IN_ROUTE_LIST is parsed as an index into routesList.
	 */
	public static String POSITION_IN_ROUTE_LIST = "0";
	public static String ROUTE_TYPE = "0";

	SharedPreferences mSharedPreferences;
	private GoogleMap mMap;

	List<RouteData> routesList;

	List<StopDetail> arrEstablishments;

	boolean isAllMarkersCalled = false;
	boolean isSingleStopMarkerCalled = false;
	boolean isFromSideMenu = false;
	final List<Marker> mEstListMarkers = new ArrayList<Marker>();
	final List<Marker> mEstListMarkersTwo = new ArrayList<Marker>();
	LatLngBounds.Builder builderMap = new LatLngBounds.Builder();
	boolean isFromMapZoom = false;
	String pass_ID = "";
	int posInListI = 0;

	Typeface typeFace;

	TextView backToNormalTV;

	private Location latlngToLocation(LatLng location) {
		// Only latitude and longitude are set. The provider name is empty.
		Location location1 = new Location("");
		location1.setLatitude(location.latitude);
		location1.setLongitude(location.longitude);

		return location1;
	}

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
			// Lists are emptied after removal, so a second call removes nothing twice.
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


		// This runs even when both lists were already empty.
		backToNormalTV.setVisibility(View.GONE);

		isFromMapZoom = false;
	}

	public int getZoomLevel(Circle circle) {
		int zoomLevel = 8;
		if (circle != null) {
			double radius = circle.getRadius();
			double scale = radius / 500;
			// Zoom 16 fits a 500 m radius, and each doubling of the radius takes one level off:
			// 1000 m gives scale 2 and zoom 15, 250 m gives zoom 17. A null circle falls back to
			// zoom 8.
			zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
		}
		return zoomLevel;
	}

	public void navigateToStopDetailScreen(String routeID, String routeName,String routeBit) {
		Bundle b2 = new Bundle();
		b2.putString("route_id", routeID);
		b2.putString("route_name", routeName);
		b2.putString("route_bit", routeBit);
		// The right menu button and both drawers are closed before the screen changes, so they do
		// not stay over the new fragment.
		HomeActivity.rightMenuBtn.setVisibility(View.GONE);
		HomeActivity.drawerFragment.closeDrawerIfOpen();
		HomeActivity.drawerFragmentRight.closeDrawerIfOpen();
		Fragment fragment2 = new StopDetailFragment();
		FragmentManager fragmentManager2 = getFragmentManager();
		fragment2.setArguments(b2);
		// The back stack entry "landing" makes Back return to this screen.
		fragmentManager2.beginTransaction().replace(R.id.container_body, fragment2).addToBackStack("landing").commit();
	}


	public void zoomOutView() {
		// Timer runs on a background thread, so the marker removal, which touches map objects and
		// views, is posted back to the UI thread.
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
		// Markers are cleared one second later, while the zoom-out animation starts at once.
		new Timer().schedule(doAsynchronousTask, 1000);
		// builderMap must already hold at least one point, or build() throws.
		LatLngBounds bounds = builderMap.build();
		int width = getResources().getDisplayMetrics().widthPixels;
		// On a 1080 px wide screen this leaves a margin of about 248 px around the bounds.
		int marginOffset = (int) (width * 0.23);
		int height = getResources().getDisplayMetrics().heightPixels;
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, marginOffset);
		mMap.animateCamera(cu);
	}

	public void setZoomForEst(LatLngBounds.Builder builder, boolean isFromBackToNormal) {
		LatLngBounds bounds1 = builder.build();
		LatLng center = bounds1.getCenter();
		// This adds two points to the caller's builder, so the caller sees it changed.
		builder.include(new LatLng(center.latitude - .001f, center.longitude - .001f));
		builder.include(new LatLng(center.latitude + .001f, center.longitude + .001f));
		LatLngBounds bounds = builder.build();
		int padding = 0; // offset from edges of the map in pixels
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
		CameraUpdate cu1 = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(center).zoom(19).build());
		// The camera goes to the bounds centre at a fixed zoom of 19, whatever the size of the
		// bounds.
		mMap.animateCamera(cu1);
		// Zooming back to normal shows the back-to-normal control and clears isFromMapZoom. Any
		// other zoom hides it and sets the flag.
		if (isFromBackToNormal) {
			backToNormalTV.setVisibility(View.VISIBLE);
			isFromMapZoom = false;
		} else {
			backToNormalTV.setVisibility(View.GONE);
			isFromMapZoom = true;
		}
	}

	public void adjustBoundsForMaxZoomLevel(LatLngBounds.Builder builder, boolean isFromBackToNormal) {
		// The builder must hold at least one point, or build() throws IllegalStateException.
		LatLngBounds bounds = builder.build();
		LatLng sw = bounds.southwest;
		LatLng ne = bounds.northeast;
		double deltaLat = Math.abs(sw.latitude - ne.latitude);
		double deltaLon = Math.abs(sw.longitude - ne.longitude);

		final double zoomN = 0.005; // minimum span of the bounds in degrees
		// Only one axis is widened. When latitude is padded, longitude is not checked. A span
		// under 0.005 degrees is grown evenly on both sides: a span of 0.001 moves each edge out
		// by 0.002, giving exactly 0.005.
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
	 * Offsets are in metres. Negative values move south or west.
	 */
	private static LatLng move(LatLng startLL, double toNorth, double toEast) {
		double lonDiff = meterToLongitude(toEast, startLL.latitude);
		double latDiff = meterToLatitude(toNorth);
		return new LatLng(startLL.latitude + latDiff, startLL.longitude + lonDiff);
	}

	private static double meterToLongitude(double meterToEast, double latitude) {
		double latArc = Math.toRadians(latitude);
		// Degrees of longitude shrink with cos(latitude). At the equator 1000 m east is about
		// 0.0090 degrees, and at 60 degrees it is about 0.0180.
		double radius = Math.cos(latArc) * 6366198;
		double rad = meterToEast / radius;
		return Math.toDegrees(rad);
	}

	private static double meterToLatitude(double meterToNorth) {
		double rad = meterToNorth / 6366198;
		return Math.toDegrees(rad);
	}

	public void showAdvertisement(String strHeading, String strMessage, String strImageUrl, String strLink) {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		LayoutInflater inflaterr = getActivity().getLayoutInflater();
		View viewDialog = inflaterr.inflate(R.layout.dialog_advertisement, null);

		alert.setView(viewDialog);
		final AlertDialog alertPromo = alert.create();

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

				// Closing, following the link and any other dismissal all record the advert as
				// shown.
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
			// A target height of 0 keeps the aspect ratio at 500 px wide. The spinner is hidden on
			// failure as well, and the fallback drawable is shown instead.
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

			// A transparent window lets the layout's own background and shape show.
			alertPromo.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			alertPromo.setCancelable(true);
			alertPromo.setCanceledOnTouchOutside(true);
			// This also catches back-press and outside-touch cancels, which the buttons do not
			// cover.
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
		// pass_ID must be set before this callback fires. Otherwise the calendar opens with an
		// empty pass id.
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

	public void fetchEstablishmentDataForZoomedInMarker(LatLngBounds latlngbound) {
		isAllMarkersCalled = false;
		isSingleStopMarkerCalled = false;
		isFromSideMenu = false;
		arrEstablishments = new ArrayList<StopDetail>();
		arrEstablishments.clear();

		// ROUTE_TYPE "0" scans only the route at POSITION_IN_ROUTE_LIST, and "1" scans every
		// selected route. Any other value leaves arrEstablishments empty and does nothing else.
		if(ROUTE_TYPE.equalsIgnoreCase("0"))
		{
			// Stops are filtered by the map's current visible region.
			VisibleRegion vr = mMap.getProjection().getVisibleRegion();
			LatLngBounds latLngBoundss = vr.latLngBounds;
			int cou = routesList.get(Integer.valueOf(POSITION_IN_ROUTE_LIST)).getArrayStopDetail().size();
			if ( cou> 0)
			{
				for (int i = 0; i < cou; i++)
				{

					StopDetail item = routesList.get(Integer.valueOf(POSITION_IN_ROUTE_LIST)).getArrayStopDetail().get(i);
					List<StopDetail> mLocations = item.getArrayStopESTDetail();
					// Stops without establishments are skipped. Each kept stop is added once with
					// setStop(true), followed by its establishments with setStop(false).
					if (mLocations.size() > 0)
					{

						// The coordinates are parsed from strings, so a non-numeric value throws
						// NumberFormatException.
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
								// A failed read falls back to an empty thumbnail, an empty route
								// id or loop bit "0". The rest of the entry is still added.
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

						// This runs after each stop with establishments, and each time it receives
						// the whole list gathered so far.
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

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// Only the first URL is used.
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;

			try {

				mIcon11 = BitmapFactory.decodeStream(new OkHttpClient().newCall(new Request.Builder().url(urldisplay).build()).execute().body().byteStream());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mIcon11;
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			// A null result keeps the image that was there before.
			if (result != null) {
				bmImage.setImageBitmap(null);
				bmImage.setImageBitmap(result);
			}
		}
	}

}
