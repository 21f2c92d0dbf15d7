// Stand-in for Google Play services' ConnectionResult: the outcome of a connection. No error here
// has a resolution, as there is no Play services app to fix it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	/** Nothing to start, as there is no resolution. */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}
}
