/*
 * A full-screen dialog that shows "about us" text and offers call, website and FAQ buttons. Each
 * time its view is created, it sets up the HomeActivity toolbar and fetches the "aboutus"
 * endpoint, passing itself as the XmlListener. onResponse reads four JSON keys and hands them to
 * setDataOnUI. setDataOnUI stores the phone, website and FAQ strings in fields that onClick later
 * reads. Those fields start empty, so a tap before a reply arrives only shows a "not available"
 * toast. Tapping the no-internet view retries the request.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsFragment extends DialogFragment implements View.OnClickListener, XmlListener, IRescheduleButtonCallback {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    View view;

    TextView aboutUsDescTV, noInternetTV;

    Button faqBTN, callBTN, websiteBTN;

    SharedPreferences mSharedPreferences;

    /**
     * Filled only by setDataOnUI and read by onClick; an empty value means the matching button
     * shows a toast instead of launching anything.
     */
    String phoneNumber = "", websiteStr = "", faqLinkStr = "";

    Typeface typeFace;

    /**
     * Stores both strings in the arguments bundle under ARG_PARAM1 and ARG_PARAM2 before the
     * fragment is attached.
     */
    public static AboutUsFragment newInstance(String param1, String param2) {
        AboutUsFragment fragment = new AboutUsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public AboutUsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // STYLE_NO_FRAME with the Holo Light dark-action-bar theme draws the dialog without a
        // frame, in that theme's look.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_DarkActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (view == null) {
            // The inflated view is kept in a field, so a later onCreateView reuses it, and the
            // font and click listeners are set up only once.
            view = inflater.inflate(R.layout.fragment_about_us, container, false);

            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // The cast requires the host to be HomeActivity; any other host throws a
            // ClassCastException here and in callActionBarMethods.
            typeFace = ((HomeActivity) getActivity()).getTypeface();

            noInternetTV = (TextView) view.findViewById(R.id.about_us_no_internet_view);
            aboutUsDescTV = (TextView) view.findViewById(R.id.about_desc_tv);
            faqBTN = (Button) view.findViewById(R.id.about_us_faq_btn);
            callBTN = (Button) view.findViewById(R.id.about_us_call_btn);
            websiteBTN = (Button) view.findViewById(R.id.about_us_website_btn);

            aboutUsDescTV.setTypeface(typeFace);
            faqBTN.setTypeface(typeFace);
            callBTN.setTypeface(typeFace);
            websiteBTN.setTypeface(typeFace);
            noInternetTV.setTypeface(typeFace);

            callBTN.setOnClickListener(this);
            websiteBTN.setOnClickListener(this);
            faqBTN.setOnClickListener(this);
        }

        // Runs on every onCreateView, even when the cached view is reused, so the toolbar state is
        // reapplied each time the dialog is shown.
        callActionBarMethods();

        // The no-internet view doubles as a retry button that repeats the same request.
        noInternetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callWebservice();
            }
        });

        // The request is sent on every view creation, so the displayed text is refreshed each
        // time.
        callWebservice();

        return view;
    }

    public void callActionBarMethods() {
        ((HomeActivity) getActivity()).hideToolbarLogo();
        ((HomeActivity) getActivity()).showActionBar();
        ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
        ((HomeActivity) getActivity()).showBackButton();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.about_us_call_btn:
                if (!phoneNumber.equalsIgnoreCase("")) {
                    // ACTION_DIAL opens the dialer with "tel:" plus the number already filled in;
                    // the user must still place the call.
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    i.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(i);
                } else {
                    Utility.toast_short(getActivity(), getString(R.string.no_phone_number_available));
                }
                break;
            case R.id.about_us_website_btn:
                if (!websiteStr.equalsIgnoreCase("")) {
                    if (!websiteStr.startsWith("https://") && !websiteStr.startsWith("http://")) {
                        websiteStr = "http://" + websiteStr;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteStr));
                    startActivity(browserIntent);
                } else {
                    Utility.toast_short(getActivity(), getString(R.string.no_website_link));
                }
                break;
            case R.id.about_us_faq_btn:
                // Handled the same way as the website link, but it uses faqLinkStr and shows its
                // own toast when the link is empty.
                if (!faqLinkStr.equalsIgnoreCase("")) {
                    if (!faqLinkStr.startsWith("https://") && !faqLinkStr.startsWith("http://")) {
                        faqLinkStr = "http://" + faqLinkStr;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(faqLinkStr));
                    startActivity(browserIntent);
                } else {
                    Utility.toast_short(getActivity(), getString(R.string.no_app_link_available));
                }

                break;
        }
    }

    public void setDataOnUI(String descStr, String phoneNumberStr, String websiteLinkStr, String appLinkStr) {

        Utility.log_error("About US SET DETAILS", "phoneNumberStr: " + phoneNumberStr + " websiteLinkStr: " + websiteLinkStr);

        phoneNumber = phoneNumberStr;
        websiteStr = websiteLinkStr;
        faqLinkStr = appLinkStr;

        aboutUsDescTV.setText(descStr);
        // ScrollingMovementMethod lets long description text scroll inside the TextView's bounds
        // instead of being cut off.
        aboutUsDescTV.setMovementMethod(new ScrollingMovementMethod());

        // The tags copy the values onto the buttons; onClick reads the fields, not these tags.
        callBTN.setTag(phoneNumberStr);
        faqBTN.setTag(appLinkStr);

        // With no website link, the call button's LinearLayout weight becomes 1.0 and it is
        // centred both ways, and the website button gets no tag. The cast requires the call
        // button's parent to be a LinearLayout.
        if (TextUtils.isEmpty(websiteLinkStr)) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) callBTN.getLayoutParams();
            params.weight = 1.0f;
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            callBTN.setLayoutParams(params);
        } else {
            websiteBTN.setTag(websiteLinkStr);
        }
    }


    @Override
    public void onResponse(String response, int requestType) {
        Utility.log_error("response About US ", "RESPONSE FOR About Us: " + response);


        try {

            // All four keys must be present. If any is missing, getString throws, the catch only
            // prints the trace, and the UI keeps its previous values.
            JSONObject jsonObj = new JSONObject(response);

            setDataOnUI(jsonObj.getString("about_us"), jsonObj.getString("call_number"),
                    jsonObj.getString("website"), jsonObj.getString("page_text"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onTimeOutErr(String message) {
        Utility.log_error("AboutUs_FRAGMENT", "About_Us_FragRESPONSE onTimeOutErr: " + message);

        // The alert can't be dismissed by tapping outside or pressing back; its OK button does
        // nothing beyond closing it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.show();
    }

    public void callWebservice() {
        // When offline, it shows a toast and reveals the retry view. When online, it hides that
        // view and sends the request with an empty body and request type 0.
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            noInternetTV.setVisibility(View.VISIBLE);
        } else {
            noInternetTV.setVisibility(View.GONE);
            try {
                // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks
                // instead of waiting on the default serial executor.
                new SendXmlAsync(URL.BASE_URL + "aboutus", "", this, getActivity(),
                        true, 0)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Required by IRescheduleButtonCallback, since this fragment is passed to
     * showHideRescheduleReservationButton; it does nothing here.
     */
    @Override
    public void onPressRescheduleButton(int pos) {
    }
}
