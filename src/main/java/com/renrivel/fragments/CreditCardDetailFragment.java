/*
 * Shows one saved payment card and lets the user delete it. The card's id, type, number, expiry
 * month and year and ZIP come from the arguments, and the type also picks the icon. deleteCard
 * sends userId and cardId as JSON through SendXmlAsync, with this fragment as the XmlListener. The
 * reply comes back in onResponse, which goes back a screen on success, or in onTimeOutErr, which
 * shows a dialog. The host may be HomeActivity or PassTicketHistoryActivity and supplies the
 * typeface and preferences. Only HomeActivity also gets its toolbar and tabs adjusted.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardDetailFragment extends Fragment implements XmlListener, IRescheduleButtonCallback {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Card fields are filled in onCreate from the argument keys card_id, card_type, card_number,
     * card_month, card_year and card_zip, and mParamCardID is the id sent to the server on delete.
     */
    private String mParamCardID;
    private String mParamCardType;
    private String mParamCardNUMBER;
    private String mParamCardMonth;
    private String mParamCardYear;
    private String mParamCardZIP;
    View view;
    TextView cardNumberTV, cardTypeTV, cardExpDateTV, cardZipTV, creditCardTV;
    ImageView imgCardType;
    Button deleteCardBTN;
    private Typeface typeFace;
    SharedPreferences mSharedPreferences;

    public CreditCardDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CreditCardDetailFragment.
     */
    public static CreditCardDetailFragment newInstance(String param1, String param2) {
        CreditCardDetailFragment fragment = new CreditCardDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every card field stays null.
        if (getArguments() != null) {
            mParamCardID = getArguments().getString("card_id");
            mParamCardType = getArguments().getString("card_type");
            mParamCardNUMBER = getArguments().getString("card_number");
            mParamCardMonth = getArguments().getString("card_month");
            mParamCardYear = getArguments().getString("card_year");
            mParamCardZIP = getArguments().getString("card_zip");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to this fragment, so HomeActivity's static toolbar logo,
        // bottom tab, marquee and right menu are hidden and the title is shown each time; other
        // hosts are left unchanged.
        if (getActivity() instanceof HomeActivity) {
            HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
            HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
            HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
            HomeActivity.txt_marquee_text.setVisibility(View.GONE);
            HomeActivity.rightMenuBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            // Inflated only once; later calls reuse the cached view.
            view = inflater.inflate(R.layout.fragment_credit_card_detail, container, false);
        }
        // For any other host, typeFace and mSharedPreferences keep their previous values, which
        // are null on first creation.
        if (getActivity() instanceof HomeActivity) {
            typeFace = ((HomeActivity) getActivity()).getTypeface();
            // HomeActivity exposes its preferences through a static getter, while
            // PassTicketHistoryActivity uses an instance getter.
            mSharedPreferences = HomeActivity.getSharedPrefInstance();
        } else if (getActivity() instanceof PassTicketHistoryActivity) {
            typeFace = ((PassTicketHistoryActivity) getActivity()).getTypeface();
            mSharedPreferences = ((PassTicketHistoryActivity) getActivity()).getSharedPrefInstance();

        }

        cardNumberTV = (TextView) view.findViewById(R.id.cd_card_number_tv);
        cardTypeTV = (TextView) view.findViewById(R.id.cd_card_type_tv);
        cardExpDateTV = (TextView) view.findViewById(R.id.cd_card_exp_date);
        cardZipTV = (TextView) view.findViewById(R.id.cd_card_zip);
        creditCardTV = (TextView) view.findViewById(R.id.txtCreditCard);
        imgCardType = (ImageView) view.findViewById(R.id.cc_card_detail_iv);
        deleteCardBTN = (Button) view.findViewById(R.id.cd_delete_card_btn);

        cardNumberTV.setTypeface(typeFace);
        creditCardTV.setTypeface(typeFace);
        cardTypeTV.setTypeface(typeFace);
        cardExpDateTV.setTypeface(typeFace);
        cardZipTV.setTypeface(typeFace);
        deleteCardBTN.setTypeface(typeFace);

        cardNumberTV.setText(mParamCardNUMBER);
        // Html.fromHtml draws each label in grey #a9a6a3 and the value in the view's own colour.
        // The br tags put the value on a second line, so month 04 and year 27 show as EXP above
        // 04/27.
        cardTypeTV.setText(Html.fromHtml("<font color='#a9a6a3'>Card Type: </font>" + mParamCardType));
        cardExpDateTV.setText(Html.fromHtml("<font color='#a9a6a3'>EXP <br /></font>" + mParamCardMonth + "/" + mParamCardYear));
        cardZipTV.setText(Html.fromHtml("<font color='#a9a6a3'>ZIP <br /></font>" + mParamCardZIP));

        // SET CREDIT CARD IMAGE
        if (mParamCardType.equals("Visa")) {
            imgCardType.setImageResource(R.drawable.icon_cc_visa);
        } else if (mParamCardType.equals("Master")) {
            imgCardType.setImageResource(R.drawable.icon_cc_master_card);
        } else if (mParamCardType.equals("AmEx")) {
            imgCardType.setImageResource(R.drawable.icon_cc_american_excepress);
        } else if (mParamCardType.equals("Discover")) {
            imgCardType.setImageResource(R.drawable.icon_cc_discover);
        }

        deleteCardBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCard();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showActionBar();
            ((HomeActivity) getActivity()).hideToolbarLogo();
            ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.my_card_details), true);
            ((HomeActivity) getActivity()).showBackButton();
            ((HomeActivity) getActivity()).setToolbarMargins(false);
            ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
            ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
        }
    }

    private void deleteCard() {
        // When offline, only a toast is shown and no request is sent.
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
        } else {
            JSONObject mJsonObject = new JSONObject();
            try {
                // The user id comes from the preferences the host supplied in onCreateView.
                String prefUserID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
                Utility.log_error("CARD DETAIL", "USER ID FROM PREF: " + prefUserID + " CARD ID: " + mParamCardID);
                mJsonObject.put("userId", prefUserID);
                mJsonObject.put("cardId", mParamCardID);
                // The body is the JSON text, for example {"userId":"12","cardId":"5"}, posted to
                // BASE_URL plus the deletecreditcard path. Request code 0 is not checked by
                // onResponse.
                SendXmlAsync mSendXmlAsync = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/deletecreditcard", mJsonObject.toString(), this, getActivity(), true, 0);
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // waiting on the default serial executor.
                mSendXmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (JSONException e) {
                // If building the JSON throws, nothing is sent and the user sees no message.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPressRescheduleButton(int position) {

    }

    @Override
    public void onResponse(String response, int requestCode) {
        Utility.log_error("response card delete", "RESPONSE FOR card delete: " + response);
        try {
            // The reply must carry both deleteCreditCard and message. If either is missing or the
            // body is not JSON, the exception is printed and the user is told the delete failed.
            JSONObject mJsonObj = new JSONObject(response);
            String flag = mJsonObj.getString("deleteCreditCard");
            String message = mJsonObj.getString("message");

            // The flag is compared to "1" ignoring case. On success the server message is shown
            // and onBackPressed returns to the previous screen. Any other flag keeps the user here
            // and shows the server's message.
            if (flag.equalsIgnoreCase("1")) {
                Utility.toast_long(getActivity(), message);
                getActivity().onBackPressed();
            } else {
                Utility.toast_long(getActivity(), message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utility.toast_long(getActivity(), "Unable to delete card. Please try again.");
        }
    }

    @Override
    public void onTimeOutErr(String message) {
        Utility.log_error("CCDetail", "CCDetail RESPONSE onTimeOutErr: " + message);
        // The dialog is modal and not cancelable, so it closes only through its OK button. After
        // that the user stays on this screen and can tap delete again.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        String button1String = "OK";
        // The listener is empty because the dialog closes itself when the button is tapped, and
        // nothing else needs to happen.
        alertDialog.setNegativeButton(button1String, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }
}
