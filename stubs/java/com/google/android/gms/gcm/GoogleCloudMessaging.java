// Stand-in for Google Play services' GoogleCloudMessaging: registering gives this install's
// InstanceID token.
package com.google.android.gms.gcm;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String senderId) throws IOException {
		return InstanceID.getInstance(context).getToken(senderId, "GCM", null);
	}
}
