/*
 * Shows the terms and conditions page in a WebView and, when the user accepts, registers them with
 * the server using sign-up details passed in the fragment arguments. onCreate reads those details
 * and onCreateView loads the page and wires the Accept and Decline buttons. Accept makes
 * callWebService post the details as JSON through SendXmlAsync. The reply arrives in onResponse,
 * which writes the new user's data to the shared preferences set in onCreateView and then swaps in
 * CongratulationsFragment. Decline returns to RegisterFragment, and a request timeout shows a
 * dialog from onTimeOutErr.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the terms and conditions and registers the user once they are accepted.
 * Use the {@link TermsAndConditionsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TermsAndConditionsFragment extends Fragment implements View.OnClickListener,XmlListener ,IRescheduleButtonCallback {
    /**
     * Keys used by newInstance; the registration values are read under separate keys ("fname",
     * "pno" and so on) that the caller must put into the arguments bundle itself.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    View view;
    private Typeface typeFace;
    private String mParam1;
    private String mParam2;
    WebView mWebView;

    /**
     * Filled from the arguments in onCreate and sent unchanged by callWebService; pNo is read
     * again in onResponse to store the phone number.
     */
    String fname, lName, email, Age, pNo, password,CCODE,pimage;
    Button mAccept;
    Button mDecline;

    /**
     * Assigned from HomeActivity in onCreateView, so onResponse can only write preferences after
     * the view has been created.
     */
    SharedPreferences mSharedPreferences;

    private OnFragmentInteractionListener mListener;

    public TermsAndConditionsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TermsAndConditionsFragment.
     */
    public static TermsAndConditionsFragment newInstance(String param1, String param2) {
        // Only the two param keys are set here; a fragment made this way has no registration
        // fields until more arguments are added.
        TermsAndConditionsFragment fragment = new TermsAndConditionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every registration field stays null; Android's JSONObject.put then
        // drops those keys from the request body.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);

            fname = getArguments().getString("fname");
            lName = getArguments().getString("lname");
            email = getArguments().getString("email");
            Age = getArguments().getString("age");
            pNo = getArguments().getString("pno");
            password = getArguments().getString("pwd");
            CCODE = getArguments().getString("CCODE");
            pimage = getArguments().getString("pimage");
            // Kept so onClick can hand the token to callWebService when Accept is pressed.
            deviceTokenStr = getArguments().getString("deviceToken");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_termscondition, container, false);
        // The host must be a HomeActivity, since the typeface, preferences and action bar calls
        // all go through it.
        typeFace = ((HomeActivity) getActivity()).getTypeface();

        HomeActivity homeActivity = (HomeActivity) getActivity();
        mSharedPreferences = HomeActivity.getSharedPrefInstance();

        mWebView = (WebView) view.findViewById(R.id.tNcWebView);

        mWebView.loadUrl(URL.BASE_URL + "clientServicescontroller/terms");

        mAccept = (Button) view.findViewById(R.id.btnAcceptCondition);
        mAccept.setOnClickListener(this);

        mDecline = (Button) view.findViewById(R.id.btnDeclineCondition);
        mDecline.setOnClickListener(this);

        return view;
    }

    /**
     * Forwards the URI only when a listener has been set, so a null mListener makes this a no-op.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides the reschedule button and registers this fragment as its callback, which matches
        // the empty onPressRescheduleButton below.
        setHasOptionsMenu(true);
        ((HomeActivity) getActivity()).showActionBar();
        ((HomeActivity) getActivity()).hideToolbarLogo();
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.terms_and_conditions_title), false);
        ((HomeActivity) getActivity()).showBackButton();
        ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
    }

    @Override
    public void onClick(View v) {
        // The token comes from the arguments read in onCreate, not from this click.
        if (v.getId() == R.id.btnAcceptCondition) {
            callWebService(deviceTokenStr);
        } else if (v.getId() == R.id.btnDeclineCondition) {
            RegisterFragment registerFragment = new RegisterFragment();
            // The replace is not added to the back stack, so Back does not return here after
            // declining.
            getFragmentManager().beginTransaction().replace(R.id.container_body, registerFragment).commit();
        }
    }

    @Override
    public void onResponse(String object, int serviceId) {
        // serviceId is ignored because this fragment sends only one request, which uses id 0.
        Utility.log_error("response register", "RESPONSE FOR REGISTER: " + object);
        String cardId, message, userIDStr, profileImage, emailAddress = "", firstName = "";
        try {
            JSONObject obj = new JSONObject(object);

            // "userRegistration" holds the new user id. A non-numeric value makes Integer.valueOf
            // throw, and the outer catch ends the method with no toast and no navigation.
            userIDStr = obj.getString("userRegistration");


            message = obj.getString("message");

            // For example, "57" logs the user in and stores id 57, while "0" shows the server
            // message instead.
            if (Integer.valueOf(userIDStr) > 0) {

                Utility.saveStringSharedPreference(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_USER_ID,userIDStr);
                Utility.saveBooleanSharedPreference(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN,true);

                // Each optional detail has its own try, so a missing key skips only that one
                // preference and the rest are still saved.
                try{
                    JSONObject userDetailsObj = obj.getJSONObject("userDetails");
                    firstName = userDetailsObj.getString("firstName");
                    Utility.saveStringSharedPreference(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_USER_NAME,firstName);

                    try {
                        profileImage = userDetailsObj.getString("profileImage");
                        Utility.saveStringSharedPreference(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_USER_IMG_URL,profileImage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try{
                        String passId = userDetailsObj.getString("pass_id");
                        Utility.saveStringSharedPreference(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_PASS_ID,passId);

                        // "0", "null" in any case, or an empty string counts as no pass, so "12"
                        // marks a pass as purchased and "NULL" does not.
                        if (passId.equalsIgnoreCase("0") || passId.equalsIgnoreCase("null") || passId.equalsIgnoreCase(""))
                            Utility.saveBooleanSharedPreference(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED,false);
                        else
                            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try{
                        cardId = userDetailsObj.getString("cardId");
                        Utility.saveStringSharedPreference(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_CARD_ID,cardId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try{
                        emailAddress = userDetailsObj.getString("emailAddress");
                        Utility.saveStringSharedPreference(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_USER_EMAIL,emailAddress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try{
                        // The phone number comes from the local argument, not the reply, with
                        // dashes removed: "555-123-4567" is stored as "5551234567".
                        String phone_number = pNo.replace("-", "");
                        Utility.saveStringSharedPreference(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_USER_PHONE_NUMBER,phone_number);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try{
                        String country_code = userDetailsObj.getString("country_code");
                        Utility.saveStringSharedPreference(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_USER_COUNTRY_CODE,country_code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ((HomeActivity) getActivity()).setToolbarMargins(true);
                }catch (Exception e){}

                // Navigation happens whenever the id is positive, even if reading "userDetails"
                // failed.
                CongratulationsFragment congratulationsFragment = new CongratulationsFragment();
                getFragmentManager().beginTransaction().replace(R.id.container_body, congratulationsFragment).commit();
            } else {

                // A zero or negative id means registration was refused, so the server's message is
                // shown.
                Utility.toast_short(getActivity(), message);

            }
        } catch (Exception e) {

        }
    }
    /**
     * Set in onCreate from the "deviceToken" argument.
     */
    String deviceTokenStr;
    public void callWebService(String deviceToken) {

        // Field names here form the body expected by the userRegistration endpoint; the reply is
        // handled in onResponse.
        JSONObject mJsonObj = new JSONObject();
        try {
            mJsonObj.put("firstName", fname);
            mJsonObj.put("lastName", lName);
            mJsonObj.put("emailAddress", email);
            mJsonObj.put("phone_number", pNo);
            mJsonObj.put("country_code", CCODE);
            mJsonObj.put("age", Age);
            mJsonObj.put("password", password);
            mJsonObj.put("profileImage", pimage);
            mJsonObj.put("deviceType", "1");
            mJsonObj.put("deviceToken", deviceToken);

            // The thread-pool executor lets this request run alongside other AsyncTasks instead of
            // waiting behind them on the serial executor; this fragment is passed as the
            // XmlListener for the reply.
            new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/userRegistration", mJsonObj.toString(), TermsAndConditionsFragment.this, getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeOutErr(String s) {
        // Called through XmlListener when the request times out; s is both logged and shown to the
        // user.
        Utility.log_error("TermsCondFrag", "TermsCondFrag RESPONSE " + "onTimeOutErr: " + s);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be cancelled, so the user must press OK, which only closes it.
        builder.setCancelable(false);
        builder.setMessage(s);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        builder.show();

    }

    /**
     * Required by IRescheduleButtonCallback; the button is hidden in onActivityCreated, so nothing
     * happens here.
     */
    @Override
    public void onPressRescheduleButton(int pos) {

    }


    /**
     * Callback for passing interaction events from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the URI passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
