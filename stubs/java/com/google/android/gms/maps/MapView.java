// Stand-in for Google Play services' MapView: an empty FrameLayout giving a stand-in GoogleMap.
// Like the real one it holds, inside a RelativeLayout, a view with id 1 and the my-location button
// with id 2: the app finds the button as findViewById(1).getParent().findViewById(2) and moves it
// through its RelativeLayout.LayoutParams. getMapAsync calls back on the main looper, after the
// caller's current work (the app sets up the button after asking for the map). Only tests call getMap().
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class MapView extends FrameLayout {
	private final GoogleMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		RelativeLayout controls = new RelativeLayout(context);
		View first = new View(context);
		first.setId(1);
		controls.addView(first);
		View myLocationButton = new View(context);
		myLocationButton.setId(2);
		controls.addView(myLocationButton);
		addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		map = new GoogleMap(this);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
	}

	/** Test hook: the map this view gives to getMapAsync. */
	public GoogleMap getMap() {
		return map;
	}
}
