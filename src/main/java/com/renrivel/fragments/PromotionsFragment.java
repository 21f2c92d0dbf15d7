/*
 * Lists promotional offers fetched from the server and opens a detail screen for the tapped one.
 * onActivityCreated sets up the HomeActivity toolbar and calls callWebservice, whose SendXmlAsync
 * request reports back through onResponse or onTimeOutErr. onResponse turns the JSON into
 * PromotionItem objects, binds them to the RecyclerView and chooses which one of the list, the
 * empty message or the no-internet message is visible. Tapping the no-internet message repeats the
 * request, and tapping an offer opens PromotionDetailFragment.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrivel.adapter.PromotionsAdapter;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.PromotionItem;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsFragment extends Fragment implements XmlListener, IRescheduleButtonCallback {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Inflated only once; a later onCreateView reuses this hierarchy and looks its widgets up
     * again.
     */
    View view;
    SharedPreferences mSharedPreferences;
    private String mParam1;
    private String mParam2;
    private Typeface typeFace;

    /**
     * Replaced by a new list on each successful response; the item click listener reads this field
     * at tap time to map a position to its stop and offer IDs.
     */
    List<PromotionItem> promotionList;
    RecyclerView recList;
    /**
     * The offline branch of callWebservice and every branch of onResponse leave exactly one of
     * recList, txtEmpty and noInternetTV visible.
     */
    TextView txtEmpty, noInternetTV;

    public static PromotionsFragment newInstance(String param1, String param2) {
        PromotionsFragment offersListingFragment = new PromotionsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        offersListingFragment.setArguments(args);
        return offersListingFragment;
    }

    public PromotionsFragment() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_promotions, container, false);
        }

        typeFace = ((HomeActivity) getActivity()).getTypeface();
        mSharedPreferences = HomeActivity.getSharedPrefInstance();
        recList = (RecyclerView) view.findViewById(R.id.promotionsList);
        txtEmpty = (TextView) view.findViewById(R.id.promotions_empty_view);
        txtEmpty.setTypeface(typeFace);

        noInternetTV = (TextView) view.findViewById(R.id.promotions_no_internet_view);
        noInternetTV.setTypeface(typeFace);
        recList.setItemAnimator(new DefaultItemAnimator());
        // This LinearLayoutManager is the one imported from com.renrivel.utils, not the support
        // library class.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recList.setLayoutManager(llm);

        // Lets the user retry after the request could not start for lack of a connection.
        noInternetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callWebservice();
            }
        });
        return view;
    }

    /**
     * Runs after each onCreateView, so coming back from the detail screen through the back stack
     * configures the toolbar and fetches the offers again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.promotions_hdr), false);
        ((HomeActivity) getActivity()).showBackButton();
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).isFromLogout(false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
        HomeActivity.showUserProfileIcon(false);
        ((HomeActivity) getActivity()).showUserLogoutIcon(false);
        callWebservice();
    }

    /**
     * Left empty: the fragment is passed to showHideRedeemButton as this callback, and a press
     * does nothing.
     */
    @Override
    public void onPressRescheduleButton(int position) {

    }

    /**
     * Hides the bottom tabs, marquee and right menu button on every resume, not only when the view
     * is created, so they stay hidden each time the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        HomeActivity.showUserProfileIcon(false);
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);


    }

    /*Call the offer listing Webservice*/
    public void callWebservice() {

        // Online, only the no-internet message is hidden here; the list and empty message stay as
        // they were until onResponse sets them. THREAD_POOL_EXECUTOR lets the task run alongside
        // other AsyncTasks instead of waiting on the default serial executor.
        if (Utility.isConnectingToInternet(getActivity())) {
            noInternetTV.setVisibility(View.GONE);
            final SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/offerlisting", "", this, getActivity(), true, 0);
            sendXmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.VISIBLE);
        }
    }

    /*Webservice call Back*/
    @Override
    public void onResponse(String response, int requestCode) {
        // Expects an object whose "response" string is "1" on success, with an "offerlisting"
        // array holding one object per offer; any other response value shows the empty message.
        Utility.log_error("response Promotions", "RESPONSE FOR Promotions: " + response);
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(response);
            String res_Text = jsonObject.getString("response");

            if (res_Text.equalsIgnoreCase("1")) {
                promotionList = new ArrayList<PromotionItem>();
                promotionList.clear();
                JSONArray jsonArray = jsonObject.getJSONArray("offerlisting");
                int totalLength = jsonArray.length();

                if (totalLength > 0) {
                    for (int i = 0; i < totalLength; i++) {
                        PromotionItem promotionItem = new PromotionItem();
                        JSONObject objOfferListing = jsonArray.getJSONObject(i);


                        // All six keys are required: if any entry lacks one, getString throws, the
                        // loop stops and the outer catch shows the empty message, so offers
                        // already parsed are not shown either.
                        String offerId = objOfferListing.getString("id");
                        String offer_stopID = objOfferListing.getString("stop_id");
                        String offerName = objOfferListing.getString("offer_name");
                        String offerStop_name = objOfferListing.getString("stop_name");
                        String offerStop_address = objOfferListing.getString("stop_address");
                        String offerShortDescription = objOfferListing.getString("offer_shortDescription");

                        // routeId alone is optional; when it is missing the entry keeps an empty
                        // route ID and is still added.
                        try {
                            String route_ID = objOfferListing.getString("routeId");
                            promotionItem.setRouteID(route_ID);
                        } catch (JSONException e) {
                            promotionItem.setRouteID("");
                        }

                        promotionItem.setOfferID(offerId);
                        promotionItem.setStopID(offer_stopID);
                        promotionItem.setOfferName(offerName);
                        promotionItem.setStopName(offerStop_name);
                        promotionItem.setStopAddress(offerStop_address);
                        promotionItem.setShortDescription(offerShortDescription);
                        promotionList.add(promotionItem);
                    }

                    if (promotionList.size() > 0) {
                        recList.setVisibility(View.VISIBLE);
                        txtEmpty.setVisibility(View.GONE);
                        noInternetTV.setVisibility(View.GONE);
                        PromotionsAdapter ca = new PromotionsAdapter(promotionList, typeFace, 1);
                        recList.setAdapter(ca);
                        ca.SetOnItemClickListener(new PromotionsAdapter.OnItemClickListener() {

                            @Override
                            public void onItemClick(View view, int position) {
                                // Only the tapped offer's stop and offer IDs go to the detail
                                // screen. Adding the replace to the back stack under "promotion"
                                // lets Back return to this list.
                                Bundle bundle = new Bundle();
                                bundle.putString("stop_id", promotionList.get(position).getStopID());
                                bundle.putString("offer_id", promotionList.get(position).getOfferID());
                                Fragment fragment = new PromotionDetailFragment();
                                FragmentManager fragmentManager = getFragmentManager();
                                fragment.setArguments(bundle);
                                fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("promotion").commit();
                            }
                        });
                    }
                } else {
                    recList.setVisibility(View.GONE);
                    txtEmpty.setVisibility(View.VISIBLE);
                    noInternetTV.setVisibility(View.GONE);
                }
            } else {
                recList.setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
                noInternetTV.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Parse failures are logged and shown the same way as an empty offer list.
            e.printStackTrace();
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
            noInternetTV.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the message in a dialog that Back and outside touches cannot close; the OK button
     * still closes it, since AlertDialog buttons dismiss by default. The visible views are left
     * unchanged.
     */
    @Override
    public void onTimeOutErr(String response) {
        Utility.log_error("Promotionsfrag", "Promotionsfrag RESPONSE onTimeOutErr: " + response);
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        ab.setCancelable(false);
        ab.setMessage(response);
        ab.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        ab.show();
    }
}
