/*
 * Fetches the signed-in user's saved credit cards from the server and shows them in a list, with
 * an empty-state label and a tap-to-retry offline label as the alternatives. The view is set up in
 * onCreateView. onActivityCreated configures the host activity's toolbar and then calls
 * callWebservice, which posts the user id in the background and passes this fragment as the
 * listener. onResponse parses the reply, chooses which of the three views is visible, binds the
 * adapter and stores a card id in shared preferences. Tapping a card opens
 * CreditCardDetailFragment, and the add button opens PaymentGatewayFragment, both in
 * R.id.container_body.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renrivel.adapter.CreditCardAdapter;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.CardItem;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.DividerItemDecoration;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CreditCardListingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CreditCardListingFragment extends Fragment implements
        XmlListener, IRescheduleButtonCallback {

    /**
     * Bundle keys used by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    RecyclerView recList;
    View view;
    private Typeface typeFace;
    SharedPreferences mSharedPreferences;
    /**
     * Rebuilt on each array response; the item click listener reads this field at click time
     * rather than a captured copy.
     */
    List<CardItem> cardList;
    TextView txtEmpty, noInternetTV;
    Button addCardBTN;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CreditCardListingFragment.
     */
    public static CreditCardListingFragment newInstance(String param1, String param2) {
        // Parameters go into the arguments Bundle so they are restored by the framework when the
        // fragment is recreated, and onCreate copies them into mParam1 and mParam2.
        CreditCardListingFragment fragment = new CreditCardListingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CreditCardListingFragment() {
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
        // The inflated view is kept in a field, so a fragment coming back from the back stack
        // reuses it; newView records whether this call inflated it.
        boolean newView = view == null;
        if (view == null) //reuse the view if it was already inflated
            view = inflater.inflate(R.layout.fragment_credit_card_listing, container, false);
        // The typeface and preferences come from whichever of the two host activities is attached;
        // under any other host typeFace stays null, and setTypeface(null) falls back to the
        // default font.
        if (getActivity() instanceof HomeActivity) {
            typeFace = ((HomeActivity) getActivity()).getTypeface();
            mSharedPreferences = HomeActivity.getSharedPrefInstance();
        } else if (getActivity() instanceof PassTicketHistoryActivity) {
            typeFace = ((PassTicketHistoryActivity) getActivity()).getTypeface();
            mSharedPreferences = ((PassTicketHistoryActivity) getActivity()).getSharedPrefInstance();
        }
        recList = view.findViewById(R.id.creditCardList);
        txtEmpty = view.findViewById(R.id.c_card_empty_view);
        txtEmpty.setTypeface(typeFace);
        noInternetTV = view.findViewById(R.id.cc_no_internet_view);
        noInternetTV.setTypeface(typeFace);
        addCardBTN = view.findViewById(R.id.cards_add_btn);
        addCardBTN.setTypeface(typeFace);
        //card RecyclerView setup
        recList.setItemAnimator(new DefaultItemAnimator());
        // Only added on first inflation, because the reused RecyclerView still holds the earlier
        // decoration and adding another would draw a second divider.
        if (newView)
            recList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list));
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recList.setLayoutManager(llm);
        // Opens the payment screen with FROM_CONGRATS and SAVE_CARD set to true; addToBackStack
        // lets the back button return to this list.
        addCardBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Credit Card", Toast.LENGTH_LONG).show();
                Fragment nextFrag= new PaymentGatewayFragment();
                FragmentManager fragman = getFragmentManager();
                Bundle args = new Bundle();
                args.putBoolean("FROM_CONGRATS", true);
                args.putBoolean("SAVE_CARD", true);
                nextFrag.setArguments(args);
                fragman.beginTransaction().replace(R.id.container_body, nextFrag).addToBackStack(null).commit();
            }
        });
        // The offline label doubles as a retry button that repeats the same request.
        noInternetTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callWebservice();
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
            ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.my_cards_header), false);
            ((HomeActivity) getActivity()).showBackButton();
            ((HomeActivity) getActivity()).setToolbarMargins(false);
            ((HomeActivity) getActivity()).isFromLogout(false);
            ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
            ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
        } else if (getActivity() instanceof PassTicketHistoryActivity) {
            ((PassTicketHistoryActivity) getActivity()).setTitleText(getString(R.string.my_cards_header));
        }
        // Called here rather than in onCreateView, so the toolbar is configured before the request
        // starts and the views that callWebservice toggles are already bound.
        callWebservice();
    }

    /**
     * Checks connectivity before sending anything: offline shows only noInternetTV, online hides
     * it and posts the request, leaving onResponse to choose between the list and the empty label.
     */
    public void callWebservice() {
        if (!Utility.isConnectingToInternet(getActivity())) {

            Utility.toast_long(getActivity(),
                    getString(R.string.no_internet));
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.VISIBLE);
        } else {
            noInternetTV.setVisibility(View.GONE);
            // The body is a single field, for example {"userId":"42"} when the stored user id is
            // 42.
            JSONObject requestObject = new JSONObject();
            try {
                String userId=Utility.getValueFromSharedPref(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_USER_ID);
                Utility.log_error("CARD LISTING", "USER ID FROM PREF: " + userId);
                requestObject.put("userId",userId);
                // Request code 0 and this fragment as listener; the task runs on the shared thread
                // pool, so it can overlap other AsyncTasks instead of waiting behind them.
                new SendXmlAsync(URL.BASE_URL
                        + "clientServicescontroller/creditcardListing", requestObject.toString(),
                        this, getActivity(), true, 0).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the detail or payment screen, so the
        // HomeActivity widgets that are static fields are hidden again each time.
        if (getActivity() instanceof HomeActivity) {
            HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
            HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
            HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
            HomeActivity.txt_marquee_text.setVisibility(View.GONE);
            HomeActivity.rightMenuBtn.setVisibility(View.GONE);
        }
    }
    /**
     * Does nothing when called.
     */
    @Override
    public void onPressRescheduleButton(int cardPositionNumber) {
    }
    /**
     * Expects an object holding "creditCardListing": a non-empty array fills the list, while an
     * empty array, an object or any other value shows the empty label and stores "0" as the card
     * id.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        Utility.log_error( "response Card Listing",
                "RESPONSE FOR Card Listing: " + response);
        try {
            JSONObject mainObject = new JSONObject(response);
            // get throws JSONException when the key is missing, which lands in the catch below and
            // shows the empty label.
            Object anObject = mainObject.get("creditCardListing");
            if (anObject instanceof JSONArray) {
                cardList = new ArrayList<>();
                cardList.clear();
                JSONArray objArray = (JSONArray) anObject;
                int lengthArray = objArray.length();
                Utility.log_error( "response CARD LISTING", "RESPONSE FOR CARD LISTING length : " + lengthArray);
                if (lengthArray > 0) {
                    // Every entry must hold all six string fields; one missing field throws,
                    // aborts the loop and sends the whole response to the empty-label branch in
                    // the catch.
                    for (int i = 0; i < lengthArray; i++) {
                        CardItem theCard = new CardItem();
                        JSONObject theObject = objArray.getJSONObject(i);
                        String id = theObject.getString("id");
                        String cardNumber = theObject.getString("cardNumber");
                        String cardType = theObject.getString("cardType");
                        String cardYear = theObject.getString("cardYear");
                        String cardMonth= theObject.getString("cardMonth");
                        String zipcode= theObject.getString("zipcode");
                        theCard.setCreditCardId(id);
                        theCard.setCreditCardNumber(cardNumber);
                        theCard.setCreditCardType(cardType);
                        theCard.setCreditCardYear(cardYear);
                        theCard.setCreditCardMonth(cardMonth);
                        theCard.setCreditCardZipcode(zipcode);
                        cardList.add(theCard);
                        try {
                            // Overwritten on each pass, so after the loop the preference holds the
                            // last entry's id: for ids "5" then "9" it ends as "9".
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, id);
                        } catch (Exception e4) { }
                    }
                    if (cardList.size() > 0) {
                        Utility.log_error( "response cardList", "cardList size : " + cardList.size());
                        recList.setVisibility(View.VISIBLE);
                        txtEmpty.setVisibility(View.GONE);
                        noInternetTV.setVisibility(View.GONE);
                        // A new adapter is built from the fresh list on every response instead of
                        // updating an existing one.
                        final CreditCardAdapter creditCardAdapter = new CreditCardAdapter(cardList, typeFace);
                        recList.setAdapter(creditCardAdapter);
                        // Copies the tapped card's six fields into the arguments for
                        // CreditCardDetailFragment; the back stack entry is named "card_listing".
                        creditCardAdapter.SetOnItemClickListener(new CreditCardAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View itemView, int position) {
                                Bundle cardInfo = new Bundle();
                                // position indexes cardList, the same list the adapter was built
                                // from, so it stays in range while that list is on screen.
                                String cardId = cardList.get(position).getCreditCardId();
                                String cardNumber = cardList.get(position).getCreditCardNumber();
                                String cardType= cardList.get(position).getCreditCardType();
                                String cardMonth=cardList.get(position).getCreditCardMonth();
                                String cardYear=cardList.get(position).getCreditCardYear();
                                String cardZip=cardList.get(position).getCreditCardZipcode();

                                cardInfo.putString("card_id", cardId);
                                cardInfo.putString("card_number", cardNumber);
                                cardInfo.putString("card_type", cardType);
                                cardInfo.putString("card_month", cardMonth);
                                cardInfo.putString("card_year", cardYear);
                                cardInfo.putString("card_zip", cardZip);

                                Fragment nextFrag = new CreditCardDetailFragment();
                                FragmentManager fragman = getFragmentManager();
                                nextFrag.setArguments(cardInfo);
                                fragman.beginTransaction().replace(R.id.container_body, nextFrag).addToBackStack("card_listing").commit();
                            }
                        });
                    } else {
                        //no data
                        recList.setVisibility(View.GONE);
                        txtEmpty.setVisibility(View.VISIBLE);
                        noInternetTV.setVisibility(View.GONE);
                        // "0" marks that the user has no saved card.
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, "0");
                    }
                } else {
                    //no data
                    recList.setVisibility(View.GONE);
                    txtEmpty.setVisibility(View.VISIBLE);
                    noInternetTV.setVisibility(View.GONE);
                    Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, "0");
                }
            } else if (anObject instanceof JSONObject) {
                //no data
                recList.setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
                noInternetTV.setVisibility(View.GONE);
                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, "0");
            } else {
                //no data
                recList.setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
                noInternetTV.setVisibility(View.GONE);
                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, "0");
            }
        } catch (JSONException e3) {
            e3.printStackTrace();
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
            noInternetTV.setVisibility(View.GONE);
        }


    }

    /**
     * Shows the text passed in as a message that cannot be cancelled by tapping outside, so it
     * stays until OK is pressed.
     */
    @Override
    public void onTimeOutErr(String response) {
        Utility.log_error("CCListing",
                "CCListing RESPONSE onTimeOutErr: " + response);
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
        alertbox.setCancelable(false);
        alertbox.setMessage(response);

        // set a negative/no button and create a listener
        alertbox.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {

                    // No extra work on OK; the button only dismisses the dialog, and the list
                    // views keep whatever visibility they already had.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertbox.show();
    }

}
