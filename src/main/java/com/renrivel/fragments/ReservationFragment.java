/*
 * Configures the HomeActivity toolbar around the fragment_reservation layout and provides two
 * web-service calls that share one listener. callWebservice posts the stored user id to
 * clientServicescontroller/userSettings. setMyPickupLocation posts the stored user, pass, stop and
 * route ids with selectionBit "0" to clientServicescontroller/pickmeup. onResponse tells the two
 * replies apart by the key the JSON carries, and timeouts from either call are shown in a dialog.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utility.CheckInternetConnectivity;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the SendXmlAsync listener for both requests and as the reschedule callback it registers
 * with HomeActivity.
 */
public class ReservationFragment extends Fragment implements XmlListener, IRescheduleButtonCallback {
    View view;
    SharedPreferences mSharedPreferences;
    private Typeface typeFace;

    Spinner spinnerDate, spinnerRoute, spinnerTimeSlot, spinnerStates;
    TextView underDevelopmentTV;

    private String selectedDState = "";
    private String selectedDate = "";
    private String selectedRoute = "";
    private String selectedTimeSlot = "";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public ReservationFragment() {
        // Required empty public constructor
    }

    /**
     * Stores param1 and param2 in the arguments Bundle under ARG_PARAM1 and ARG_PARAM2.
     */
    public static ReservationFragment newInstance(String param1, String param2) {
        ReservationFragment fragment = new ReservationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and reused when the view is created again on the same
        // instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_reservation, container, false);

        }
        // The shared preferences are fetched on each view creation so that both request methods
        // can read the stored ids; the cast requires a HomeActivity host.
        typeFace = ((HomeActivity) getActivity()).getTypeface();
        HomeActivity mainActivity = (HomeActivity) getActivity();
        mSharedPreferences = HomeActivity.getSharedPrefInstance();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same toolbar setup as the other HomeActivity screens, except that setActionBarTitle
        // receives false here.
        setHasOptionsMenu(true);
        ((HomeActivity) getActivity()).showActionBar();
        ((HomeActivity) getActivity()).hideToolbarLogo();
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.reservation_header), false);
        ((HomeActivity) getActivity()).showBackButton();
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).isFromLogout(false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
        ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
    }

    /**
     * When offline it only shows a short centered toast; otherwise it sends {"userId": <stored
     * id>} and the reply goes to onResponse.
     */
    public void callWebservice() {
        if (!CheckInternetConnectivity.checkInternetConnection(getActivity())) {
            Utility.toast_short_center(getActivity(), getString(R.string.no_internet));
        } else {
            JSONObject json = new JSONObject();
            try {
                String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
                json.put("userId", userId);
                Utility.log_error("SETTINGS", "SETTINGS json : " + json.toString());
                SendXmlAsync objHttp = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/userSettings", json.toString(), ReservationFragment.this, getActivity(), true, 0);
                objHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(String jsonData, int serviceCount) {

        Utility.log_error("response Reservation", "RESPONSE FOR Reservation class: " + jsonData);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonData);
            if (jObj.has("userSettings")) {
                String res = jObj.getString("userSettings");
                String msg = jObj.getString("message");
                if (res.equalsIgnoreCase("1")) {
                    Utility.toast_long(getActivity(), msg);

                } else {
                    Utility.toast_long(getActivity(), msg);
                }
            } else if (jObj.has("response")) {
                String res = jObj.getString("response");
                String msg = jObj.getString("message");
                if (res.equalsIgnoreCase("1")) {
                    getActivity().onBackPressed();
                } else {
                    Utility.toast_long(getActivity(), msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads four ids from shared preferences and sends them with selectionBit fixed at "0"; a "1"
     * reply then closes the screen through onResponse.
     */
    public void setMyPickupLocation() {
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
        } else {
            JSONObject json = new JSONObject();
            try {
                String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
                String passId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);
                String stopId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_ID);
                String routeId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PICK_lOC_ROUTE_ID);

                json.put("userId", userId);
                json.put("stopId", stopId);
                json.put("routeId", routeId);
                json.put("passId", passId);
                json.put("selectionBit", "0");

                Utility.log_error("Deselect My PICK UP Location ", "Deselect Pick REQUEST " + json.toString());
                SendXmlAsync objHttp = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/pickmeup", json.toString(), ReservationFragment.this, getActivity(), true, 0);
                objHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the timeout text in a non-cancelable dialog whose button only dismisses it.
     */
    @Override
    public void onTimeOutErr(String response) {
        Utility.log_error("ReservationFrag", "ReservationFrag RESPONSE onTimeOutErr: " + response);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(response);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Left empty; this fragment passes false when it registers for the reschedule button.
     */
    @Override
    public void onPressRescheduleButton(int status) {

    }
}
