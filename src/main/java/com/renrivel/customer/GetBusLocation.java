/*
 * A bound service that polls the server for driver data. A client binds, gets this instance
 * through LocalBinder and calls getDrivers, which schedules a Runnable on the handler after one
 * second; the Runnable sends a request and reschedules itself every seven seconds. Each request
 * reads the stored user and route ids, posts them as JSON through SendLocationXmlAsync, and the
 * reply arrives in onResponseLocation, which rebroadcasts it locally as GET_DRIVERS_RESPONSE.
 * onCreate sets the preferences that each request reads, and onDestroy stops the loop.
 */
package com.renrivel.customer;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renrivel.utility.SendLocationXmlAsync;
import com.renrivel.utility.XmlListenerLocation;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBusLocation extends Service implements XmlListenerLocation {

    SharedPreferences mSharedPreferences;
    String TAG = "GET_DRIVERS_BY_ID";

    /**
     * Returned from every onBind call, so all bound clients share this one service instance.
     */
    private final IBinder mBinder = new LocalBinder();

    private final Random mGenerator = new Random();
    /**
     * Uses the looper of the thread that constructs the service; all scheduling and removal of the
     * polling runnable goes through this one handler.
     */
    private final Handler handler = new Handler();
    public static final String LAT = "&latitude=";
    public static final String LNG = "&longitude=";
    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        public GetBusLocation getService() {
            // Return this instance of LocalService so clients can call public methods
            return GetBusLocation.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** method for clients */
    public int getRandomNumber() {
        // Returns a value from 0 to 99 inclusive.
        return mGenerator.nextInt(100);
    }

    public void getDrivers() {
        // Removing pending callbacks first means a repeated call restarts the one-second delay
        // instead of starting a second, overlapping polling loop.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
    }

    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            getDriverData();
            // Reschedules itself, so once started the poll repeats every seven seconds until
            // removeCallbacks runs in getDrivers or onDestroy.
            handler.postDelayed(this, 7000); // 7 seconds
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onDestroy() {
        // Without this removal the handler would keep invoking the runnable, and sending requests,
        // after the service is destroyed.
        handler.removeCallbacks(sendUpdatesToUI);
        super.onDestroy();
    }

    @Override
    public void onResponseLocation(String result) {
        // A local broadcast reaches only receivers in this app registered for
        // GET_DRIVERS_RESPONSE; they get the raw result string under the "response" extra.
        Intent intent = new Intent("GET_DRIVERS_RESPONSE");

        // You can also include some extra data.
        intent.putExtra("response", result);
        LocalBroadcastManager.getInstance(GetBusLocation.this).sendBroadcast(intent);
    }

    public void getDriverData() {

        JSONObject task_detail = new JSONObject();

        try {
            String userId = Utility.getValueFromSharedPref(mSharedPreferences, GetBusLocation.this,
                    SharedPrefConstants.PREF_USER_ID);
            String route_id = Utility.getValueFromSharedPref(mSharedPreferences, GetBusLocation.this,
                    SharedPrefConstants.PREF_ROUTE_ID);

            // An empty stored user id is sent as "0"; the route id is sent as stored, even when
            // empty.
            if (userId.equalsIgnoreCase("")) {
                task_detail.put("userId", "0");
            } else {
                task_detail.put("userId", userId);
            }
            task_detail.put("routeId", route_id);

            // This service is passed both as GetBusLocation.this and as this; it implements
            // XmlListenerLocation, so the reply or timeout comes back to onResponseLocation or
            // onTimeOutErrLocation.
            SendLocationXmlAsync sendLocationXmlAsync = new SendLocationXmlAsync(
                    URL.BASE_URL + "riderServicescontroller/getDriverByIdV1",
                    task_detail.toString(), GetBusLocation.this, this, false);
            // The thread-pool executor lets this request run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            sendLocationXmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTimeOutErrLocation(String result) {
        // A timeout is only logged: no broadcast is sent, and the next poll still runs on
        // schedule.
        Log.e("GetBusLocation", "GetBusLocation onTimeOutErr " + result);
    }
}
