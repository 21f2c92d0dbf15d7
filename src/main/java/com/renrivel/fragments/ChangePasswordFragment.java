/*
 * Lets a signed-in user change their password through a form inside HomeActivity. The submit
 * button and the Done action on the confirm field both call changePasswordValodationAndRequest.
 * That method checks connectivity, empty fields, trimmed lengths and that the new and confirm
 * values match, and only then posts a JSON body in the background. The reply comes back through
 * onResponse, which shows the server's message and leaves the screen on success; onTimeOutErr
 * shows a blocking dialog instead. onResume sets up the host's toolbar, and onCreateView and
 * onResume both cast the host to HomeActivity, so no other host will work.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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

public class ChangePasswordFragment extends Fragment implements View.OnClickListener, XmlListener, IRescheduleButtonCallback {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private EditText mOldPwd;
    private EditText mNewPwd;
    private EditText mCnfrmPwd;
    private Button mSubmitChangedPwd;

    private Typeface typeFace;
    private Typeface typeface_montserrat_regular;

    /**
     * Default shared preferences, set in onCreateView and read at submit time to get the stored
     * user id for the request body.
     */
    SharedPreferences mSharedPreferences;

    /**
     * Cached root view. It outlives onCreateView calls, so a fragment returning from the back
     * stack reuses the same view tree and any text already typed.
     */
    View view;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChangePasswordFragment.
     */
    public static ChangePasswordFragment newInstance(String param1, String param2) {
        // The two strings are stored in the arguments bundle rather than in fields, so they
        // survive recreation; onCreate reads them back.
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call. Later calls skip inflation but still run the lookups
        // and listener wiring below on the cached view.
        if(view==null) {
            view = inflater.inflate(R.layout.fragment_change_password, container, false);
        }

        // Both typefaces come from the host cast to HomeActivity; any other host would throw
        // ClassCastException here.
        typeFace = ((HomeActivity)getActivity()).getTypeface();
        typeface_montserrat_regular=((HomeActivity)getActivity()).getTypeface_montserrat_regular();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mOldPwd = (EditText) view.findViewById(R.id.edtText_OldPwd);
        mOldPwd.setTypeface(typeface_montserrat_regular);

        mNewPwd = (EditText) view.findViewById(R.id.edtText_NewPwd);
        mNewPwd.setTypeface(typeface_montserrat_regular);

        mCnfrmPwd = (EditText) view.findViewById(R.id.edtText_ConfirmNewPwd);
        mCnfrmPwd.setTypeface(typeface_montserrat_regular);

        mSubmitChangedPwd = (Button) view.findViewById(R.id.button_submit_pwd);
        mSubmitChangedPwd.setTypeface(typeFace);

        // SHOW_FORCED opens the soft keyboard as soon as the form appears, without waiting for a
        // field to be tapped.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        mSubmitChangedPwd.setOnClickListener(this);

        mCnfrmPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Pressing Done on the last field submits the same way as the button. Returning
                // false leaves the event unconsumed, so the editor's default Done handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    changePasswordValodationAndRequest();
                }
                return false;
            }
        });

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Only the submit button is registered with this listener; every other id falls through to
        // the default branch and is ignored.
        switch (id) {
            case R.id.button_submit_pwd:
                changePasswordValodationAndRequest();
                break;

            default:
                break;
        }
    }

    /*
    Validations for data and Web request for Change Password
    * */
    public void changePasswordValodationAndRequest() {
        // Connectivity is checked first, so an offline user gets a toast and no field errors. Each
        // branch below stops at the first failing rule and puts the error and focus on that field.
        if (!CheckInternetConnectivity.checkInternetConnection(getActivity())) {
            Utility.toast_short_center(getActivity(), getString(R.string.no_internet));
        } else if (mOldPwd.getText().toString().trim().equals("")) {
            mOldPwd.setError(getString(R.string.enter_old_password));
            mOldPwd.requestFocus();
        } else if (mNewPwd.getText().toString().trim().equals("")) {
            mNewPwd.setError(getString(R.string.enter_new_password));
            mNewPwd.requestFocus();
        } else if (mCnfrmPwd.getText().toString().trim().equals("")) {
            mCnfrmPwd.setError(getString(R.string.confirm_new_password));
            mCnfrmPwd.requestFocus();
        } else if (mOldPwd.getText().toString().trim().length() >= 6 && mOldPwd.getText().toString().trim().length() < 15) {
            if (mNewPwd.getText().toString().trim().length() >= 6 && mNewPwd.getText().toString().trim().length() < 15) {
                if (mNewPwd.getText().length() > 0 && mCnfrmPwd.getText().toString().trim().equals("")) {
                    mCnfrmPwd.setError(getString(R.string.enter_confirm_password));
                    mCnfrmPwd.requestFocus();
                } else if (!mNewPwd.getText().toString().trim().equals(mCnfrmPwd.getText().toString().trim())) {
                    mCnfrmPwd.setError(getString(R.string.passwords_do_not_match));
                    mCnfrmPwd.requestFocus();
                } else {
                    // The body carries the trimmed values, so leading and trailing spaces never
                    // reach the server.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("userId", Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID));
                        object.put("oldPassword", mOldPwd.getText().toString().trim());
                        object.put("newPassword", mNewPwd.getText().toString().trim());
                        // This fragment is passed in as the XmlListener, so the reply is delivered
                        // to onResponse or onTimeOutErr below.
                        SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/changepassword", object.toString(), ChangePasswordFragment.this, getActivity(), true, 0);
                        // THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        sendXmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                mNewPwd.setError(getString(R.string.password_min_six_char_length));
                mNewPwd.requestFocus();
            }
        } else {
            mOldPwd.setError(getString(R.string.password_min_six_char_length));
            mOldPwd.requestFocus();
        }
    }

    /*
  * Change Password Response
  *
  * */
    @Override
    public void onResponse(String response, int requestType) {
        Utility.log_error("response change pwd", "RESPONSE FOR CHANGE PWD: " + response);
        try {
            JSONObject object=new JSONObject(response);
            // Both keys are required. If either is missing, getString throws and the generic
            // failure toast is shown instead of a server message.
            String mChange_password=object.getString("changePassword");
            String mMessage=object.getString("message");
            if(mChange_password.equalsIgnoreCase("1")){
                Utility.toast_short(getActivity(), mMessage);
                // On success the message is toasted and the host's back handling leaves this
                // screen; on failure the form stays open with its input.
                getActivity().onBackPressed();
            }else {
                Utility.toast_short(getActivity(), mMessage);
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
        Utility.log_error("ChangePWD", "ChangePWD RESPONSE onTimeOutErr: " + MSG);
        // The dialog cannot be dismissed by back or an outside tap. Only the OK button closes it,
        // and its empty listener adds nothing to the dismissal.
        android.app.AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setCancelable(false);
        adb.setMessage(MSG);
        adb.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the toolbar state is restored each time the screen comes back
        // to the front: a back button, no redeem or reschedule buttons, no profile or logout
        // icons, and this screen's title.
        setHasOptionsMenu(true);
        ((HomeActivity) getActivity()).showBackButton();
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).isFromLogout(false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
        ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
        HomeActivity.showUserProfileIcon(false);
        ((HomeActivity) getActivity()).showUserLogoutIcon(false);
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.change_pwd_title), true);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Left empty because onResume hides the reschedule button; the fragment implements the
     * interface only so it can be passed as that button's callback.
     */
    @Override
    public void onPressRescheduleButton(int position) {

    }
}
