/*
 * Shows one offer's name, stop name, stop address and long description, loaded from the
 * offerDetails service. newInstance puts a stop id and an offer id into the arguments, and
 * onCreate reads them. onActivityCreated configures HomeActivity's toolbar and, when online and
 * both ids are non-empty, posts them through SendXmlAsync. The reply reaches onResponse, which
 * fills the text views on success; otherwise hideAllViews replaces the title with a
 * no-longer-available message.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

/**
 * Only the XmlListener side does work; the reschedule callback has an empty body.
 */
public class PromotionDetailFragment extends Fragment implements XmlListener, IRescheduleButtonCallback {

    /**
     * Inflated only on the first onCreateView and reused afterwards, so text set by an earlier
     * reply is still shown when the fragment returns from the back stack.
     */
    View view;
    TextView offerNameTV, stopNameTV, stopAddressTV, longDescTV;
    ImageView offerIV;
    private Typeface typeFace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_promotion_detail, container, false);
        }

        typeFace = ((HomeActivity) getActivity()).getTypeface();
        offerIV = (ImageView) view.findViewById(R.id.pd_iv);
        offerNameTV = (TextView) view.findViewById(R.id.pd_offer_name_tv);
        stopNameTV = (TextView) view.findViewById(R.id.pd_stop_name);
        stopAddressTV = (TextView) view.findViewById(R.id.pd_stop_address);
        longDescTV = (TextView) view.findViewById(R.id.pd_long_desc_tv);
        // Lets a long description scroll inside the TextView's own bounds instead of being cut off
        // at its height.
        longDescTV.setMovementMethod(new ScrollingMovementMethod());

        // The offer name uses the bold style of the shared font; the other texts use it plain.
        offerNameTV.setTypeface(typeFace, Typeface.BOLD);
        stopNameTV.setTypeface(typeFace);
        stopAddressTV.setTypeface(typeFace);
        longDescTV.setTypeface(typeFace);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        ((HomeActivity) getActivity()).showActionBar();
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.offers_header_text), false);
        ((HomeActivity) getActivity()).showBackButton();
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
        HomeActivity.showUserProfileIcon(false);
        ((HomeActivity) getActivity()).showUserLogoutIcon(false);

        // Offline, only a toast appears: no request is sent, and the views keep their layout text.
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
        } else {
            // TextUtils.isEmpty treats null as empty. If either id is missing, nothing is
            // requested and no message is shown.
            if (!TextUtils.isEmpty(mParamSTOPID) && !TextUtils.isEmpty(mParamROUTEID)) {
                try {
                    JSONObject jObject = new JSONObject();
                    jObject.put("stop_id", mParamSTOPID);
                    // The value read from the offer_id argument is sent under the key offerId,
                    // next to stop_id.
                    jObject.put("offerId", mParamROUTEID);

                    SendXmlAsync asyncTaskRunner = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/offerDetails", jObject.toString(), this, getActivity(), true, 0);
                    asyncTaskRunner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideAllViews();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(String response, int urlType) {
        Utility.log_error("response Offers", "RESPONSE FOR Offer Detail: " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String response_str = jsonObject.getString("response");
            if (response_str.equalsIgnoreCase("1")) {
                JSONObject offersArr = jsonObject.getJSONObject("offerDetails");
                String offer_nameStr = offersArr.getString("offer_name");
                String stop_nameStr = offersArr.getString("stop_name");
                String stop_addressStr = offersArr.getString("stop_address");
                String offer_longDescriptionStr = offersArr.getString("offer_longDescription");
                setDataOnUI(offer_nameStr, stop_nameStr, stop_addressStr, offer_longDescriptionStr);
            } else {
                hideAllViews();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideAllViews();
        }
    }

    private void setDataOnUI(String offer_nameStr, String stop_nameStr, String stop_addressStr, String offer_longDescriptionStr) {
        offerNameTV.setText(offer_nameStr);
        stopNameTV.setText(stop_nameStr);
        stopAddressTV.setText(stop_addressStr);
        longDescTV.setText(offer_longDescriptionStr);
    }

    @Override
    public void onPressRescheduleButton(int position) {
        //DO NOTHING
    }

    /**
     * Uses INVISIBLE, so the hidden views keep their layout space. The address text and image are
     * left untouched, and offerNameTV is reused to show the message. showAllViews restores
     * visibility only, not the title text.
     */
    public void hideAllViews() {
        stopNameTV.setVisibility(View.INVISIBLE);
        longDescTV.setVisibility(View.INVISIBLE);
        offerNameTV.setText(getString(R.string.offer_no_more_available));
    }

    public void showAllViews() {
        stopNameTV.setVisibility(View.VISIBLE);
        longDescTV.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTimeOutErr(String mServiceName) {
        Utility.log_error("PromotionalDetail", "PromotionalDetail RESPONSE onTimeOutErr: " + mServiceName);
        // The same non-cancellable, OK-only dialog with the given text; the displayed offer views
        // are left as they were.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setMessage(mServiceName);
        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    /**
     * newInstance and onCreate share these keys. If only one side changes, the fields stay null
     * and onActivityCreated sends no request.
     */
    private static final String ARG_PARAM1 = "stop_id";
    private static final String ARG_PARAM2 = "offer_id";

    private String mParamSTOPID;
    private String mParamROUTEID;

    public static PromotionDetailFragment newInstance(String param1, String param2) {
        PromotionDetailFragment fragment = new PromotionDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public PromotionDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onActivityCreated, so both ids are set before the request is built. Without
        // arguments, both stay null and the log shows "null".
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamSTOPID = getArguments().getString(ARG_PARAM1);
            mParamROUTEID = getArguments().getString(ARG_PARAM2);
        }
        Utility.log_error("Promotion Detail ", " STOP ID: " + mParamSTOPID + " ROUTE ID: " + mParamROUTEID);
    }
}
