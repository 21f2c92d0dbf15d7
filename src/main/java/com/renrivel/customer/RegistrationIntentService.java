/*
 * Fetches a GCM token on the service's worker thread through InstanceID, using the sender id from
 * resources, and saves it under PREF_GCM_KEY in the default preferences. A local
 * registrationComplete broadcast is sent both on success and when an exception is caught. After a
 * failure no token is saved, so receivers must read the preferences to tell the two outcomes
 * apart.
 */
package com.renrivel.customer;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.Utility;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

	private static final String TAG = "RegIntentService";
	SharedPreferences mSharedPreferences;

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		InstanceID instanceID = InstanceID.getInstance(this);
		String token;
		try {
			token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
					"GCM", null);
			// Save token
			Utility.saveStringSharedPreference(mSharedPreferences,
					RegistrationIntentService.this,
					SharedPrefConstants.PREF_GCM_KEY, token);
			// Pass along this data
			Intent registrationComplete = new Intent("registrationComplete");
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					registrationComplete);
			Utility.log_error(TAG, "RegIntentService token received");

		} catch (IOException e) {
			Utility.log_error(TAG, "IOException for token");
			e.printStackTrace();
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent("registrationComplete"));

		} catch (Exception e) {
			Utility.log_error(TAG, "Exception for token");
			e.printStackTrace();
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent("registrationComplete"));
		}
	}
}
