/*
 * Reads the email, checks it, posts it as JSON and acts on the JSON reply. The checks run in
 * order: connectivity, empty field, email format; only the first failure is shown, as a toast or a
 * field error. The body is {USER_DETAILS_EMAIL_ADDRESS: email} sent to forgotPassword. onResponse
 * reads FORGOT_PASSWORD and MESSAGE and toasts the message. A timeout shows a modal dialog with
 * the reported message.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renrivel.customer.R;
import com.renrivel.utility.CheckInternetConnectivity;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.renrivel.utils.WebServiceHitParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forgot-password screen, opened from LoginFragment in either host activity, so it casts neither.
 * It posts the email address; the reply's message is shown, and success goes back to login.
 */
public class ForgotPasswordFragment extends Fragment implements View.OnClickListener, XmlListener {

    private EditText mEmail;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across back-stack returns, but the font and click listener are set
        // again on each call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        }

        mEmail = (EditText) view.findViewById(R.id.edtText_forgot_email);
        mEmail.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), APP_CONSTANTS.TYPE_FACE_Montserrat_Regular));
        Button mSubmit = (Button) view.findViewById(R.id.button_submit_forgot_pwd);
        mSubmit.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), APP_CONSTANTS.TYPE_FACE));
        mSubmit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_submit_forgot_pwd:
                forgotPasswordValidationAndRequest();
                break;

            default:
                break;
        }
    }

    /*
    Validations for the email and Web request for Forgot Password
    * */
    public void forgotPasswordValidationAndRequest() {
        // Trimmed, so an entry of only spaces fails the empty check.
        String email = mEmail.getText().toString().trim();
        // Connectivity comes first, so with no network even an empty field gets only the
        // no-internet toast.
        if (!CheckInternetConnectivity.checkInternetConnection(getActivity())) {
            Utility.toast_short_center(getActivity(), getString(R.string.no_internet));
        } else if (email.equals("")) {
            mEmail.setError(getString(R.string.please_enter_email_id));
            mEmail.requestFocus();
        } else if (!Utility.isEmailValid(email)) {
            mEmail.setError(getString(R.string.please_enter_valid_email));
            mEmail.requestFocus();
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put(WebServiceHitParams.USER_DETAILS_EMAIL_ADDRESS, email);
                // Request code 0 is not read by onResponse.
                new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/forgotPassword", object.toString(), ForgotPasswordFragment.this, getActivity(), true, 0)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /*
    * Forgot Password Response: {"forgotPassword":"1","message":"..."}
    * */
    @Override
    public void onResponse(String response, int requestType) {
        Utility.log_error("response forgot pwd", "RESPONSE FOR FORGOT PWD: " + response);
        try {
            JSONObject object = new JSONObject(response);
            // getString throws if a key is missing, so a reply like {"message":"x"} goes to the
            // catch and shows the generic toast, not "x".
            String mForgotPassword = object.getString(WebServiceHitParams.FORGOT_PASSWORD);
            String mMessage = object.getString(WebServiceHitParams.MESSAGE);
            Utility.toast_short(getActivity(), mMessage);
            // Compared case-insensitively with "1"; any other value, such as "0", shows the
            // message and stays on this screen.
            if (mForgotPassword.equalsIgnoreCase("1")) {
                // Back pops this screen from the back stack, returning to the login screen that
                // opened it.
                getActivity().onBackPressed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utility.toast_short(getActivity(), "Unable to process the request. Please try again.");
        }
    }

    /*
    Alert box for TimeOut Error
    */
    @Override
    public void onTimeOutErr(String MSG) {
        Utility.log_error("ForgotPWD", "ForgotPWD RESPONSE onTimeOutErr: " + MSG);
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        // It cannot be dismissed by back or an outside tap; OK only closes it.
        adb.setCancelable(false);
        adb.setMessage(MSG);
        adb.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.show();
    }
}
