/*
 * Shows combo offers fetched from the server and starts a purchase when the user picks one. On
 * first creation, onCreateView reads the stored user id and calls hitComboOffersAPI, which either
 * shows the no-internet view or posts the request built by getRequestParam. onResponse turns each
 * entry of the "combolist" array into a ComboOfferModel and gives the list to
 * ComboOffersListAdapter, with this fragment registered as its click listener. onItemComboClick
 * opens a detail dialog. Its Buy button sends a user with no stored id to LoginActivity, and a
 * signed-in user to checkCardAvailability, which swaps in a card-entry or saved-cards fragment.
 * The fragment can be hosted by either HomeActivity or LoginActivity.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renrivel.adapter.ComboOffersAdapter;
import com.renrivel.adapter.ComboOffersListAdapter;
import com.renrivel.appconstants.Extras;
import com.renrivel.appconstants.JsonTags;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.ComboOfferModel;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComboOfferDetailFragment extends Fragment implements IRescheduleButtonCallback, XmlListener, ComboOffersAdapter.OnItemClickListener, ComboOffersListAdapter.OnItemClickListener {
    private RecyclerView recList;
    private Typeface typeFace;
    /**
     * Filled once in onCreateView from shared preferences. The Buy handler compares it with an
     * empty string to choose between the login screen and the purchase flow.
     */
    private String mUserID = "";
    private SharedPreferences mSharedPreferences;
    /**
     * Entries are only ever appended, never cleared. This holds up because the request runs only
     * on the first inflation, so the list is filled once.
     */
    private ArrayList<ComboOfferModel> comboOfferModelArrayList = new ArrayList<>();
    private TextView mNoRecordsFound, promotions_no_internet_view;
    private View mView;

    public ComboOfferDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, lookups and the network request all happen only on the first call. A return
        // from the back stack reuses the populated view without fetching again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_promotions, container, false);
            // The typeface comes from whichever host is attached; under any other host it stays
            // null.
            if (getActivity() instanceof HomeActivity) {
                typeFace = ((HomeActivity) getActivity()).getTypeface();
            } else if (getActivity() instanceof LoginActivity) {
                typeFace = ((LoginActivity) getActivity()).getTypeface();
            }
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            mUserID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID_TAG);

            mNoRecordsFound = (TextView) mView.findViewById(R.id.promotions_empty_view);
            promotions_no_internet_view = (TextView) mView.findViewById(R.id.promotions_no_internet_view);
            mNoRecordsFound.setTypeface(typeFace);
            promotions_no_internet_view.setTypeface(typeFace);

            recList = (RecyclerView) mView.findViewById(R.id.promotionsList);
            recList.setItemAnimator(new DefaultItemAnimator());
            // vertical orientation, not reversed
            LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recList.setLayoutManager(llm);
            hitComboOffersAPI();
        }
        return mView;
    }

    private void hitComboOffersAPI() {
        // When offline, the list and the empty view are hidden and only the no-internet view
        // shows. No request is sent, and nothing retries it while the cached view lives.
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            recList.setVisibility(View.GONE);
            mNoRecordsFound.setVisibility(View.GONE);
            promotions_no_internet_view.setVisibility(View.VISIBLE);

        } else {
            promotions_no_internet_view.setVisibility(View.GONE);
            // This fragment is passed as the XmlListener, so the reply comes back through
            // onResponse or onTimeOutErr.
            SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL + "ticketServicescontroller/combolist", getRequestParam(), ComboOfferDetailFragment.this, getActivity(), true, 5);
            sendXmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private String getRequestParam() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With arguments present, id and type come from the bundle, and event_start_date is
            // added only when a start date was supplied. Without arguments, both id and type are
            // sent as "0". A missing ID or TYPE value makes getString return null, and put then
            // leaves that key out.
            if (getArguments() != null) {
                jsonObject.put(JsonTags.id.name(), getArguments().getString(Extras.ID.name()));
                jsonObject.put(JsonTags.type.name(), getArguments().getString(Extras.TYPE.name()));
                String mComboStartDate = getArguments().getString(Extras.COMBO_START_DATE.name());
                if(mComboStartDate!=null){
                    jsonObject.put(JsonTags.event_start_date.name(),mComboStartDate);
                }
            } else {
                jsonObject.put(JsonTags.id.name(), "0");
                jsonObject.put(JsonTags.type.name(), "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the keys added before the failure are still sent.
        return jsonObject.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Toolbar setup depends on the host. The HomeActivity branch also shows the back button
        // and sets toolbar margins; the LoginActivity branch calls that activity's own methods.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showActionBar();
            HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
            HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
            ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.deals), false);
            ((HomeActivity) getActivity()).showBackButton();
            ((HomeActivity) getActivity()).setToolbarMargins(false);
            ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
            HomeActivity.showUserProfileIcon(false);
            ((HomeActivity) getActivity()).showUserLogoutIcon(false);
        } else if (getActivity() instanceof LoginActivity) {
            HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
            HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
            ((LoginActivity) getActivity()).setActionBarTitle(getString(R.string.deals), false);
            ((LoginActivity) getActivity()).showHideRedeemButton(false, this);
            ((LoginActivity) getActivity()).showUserProfileIcon(false);
            ((LoginActivity) getActivity()).showUserLogoutIcon(false);
        }

        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
        }
    }

    @Override
    public void onPressRescheduleButton(int position) {

    }

    @Override
    public void onResponse(String response, int requestType) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("combolist");
            // An empty combolist shows the no-records view. If the key is missing, the exception
            // is logged and the no-records view is shown.
            if (jsonArray.length() > 0) {
                // Every listed field except combo_event_start_date is required. A single missing
                // field throws, the catch below shows the no-records view, and any entries added
                // before it stay in the list but no adapter is set.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj_0 = jsonArray.getJSONObject(i);
                    ComboOfferModel comboOfferModel = new ComboOfferModel();
                    comboOfferModel.setID(obj_0.getString("id"));
                    comboOfferModel.setComboName(obj_0.getString("combo_name"));
                    comboOfferModel.setComboDescription(obj_0.getString("combo_description"));
                    // The expiry date is parsed as yyyy-MM-dd and shown as the abbreviated month
                    // and day, after the prefix "Offer valid till ".
                    comboOfferModel.setComboExpiryDate("Offer valid till " + Utility.changeDateFormat(obj_0.getString("expiry_date"), "yyyy-MM-dd", "MMM dd"));
                    comboOfferModel.setComboCombination(obj_0.getString("combo_combination"));
                    comboOfferModel.setComboPrice(obj_0.getString("combo_price"));
                    // The start date is optional per entry. It is set only when the key exists,
                    // and the Buy handler later passes it on only if it is non-null.
                    if (obj_0.has("combo_event_start_date")) {
                        comboOfferModel.setComboEventStartDate(obj_0.getString("combo_event_start_date"));
                    }
                    comboOfferModelArrayList.add(comboOfferModel);
                }
                if (comboOfferModelArrayList.size() > 0) {
                    ComboOffersListAdapter comboOffersListAdapter = new ComboOffersListAdapter(comboOfferModelArrayList, typeFace, getActivity());
                    recList.setAdapter(comboOffersListAdapter);
                    // The click listener is attached after setAdapter; taps are reported to
                    // onItemComboClick with the tapped model.
                    comboOffersListAdapter.SetOnItemClickListenter(this);
                } else {
                    mNoRecordsFound.setVisibility(View.VISIBLE);
                    recList.setVisibility(View.GONE);
                }
            } else {
                mNoRecordsFound.setVisibility(View.VISIBLE);
                recList.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mNoRecordsFound.setVisibility(View.VISIBLE);
            recList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTimeOutErr(String MSG) {
        Utility.log_error("SponsorList", "SponsorList RESPONSE onTimeOutErr: " + MSG);
        // The same blocking timeout dialog as elsewhere: it cannot be cancelled, and only OK
        // closes it.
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
    public void onItemComboClick(View v, int pos, final ComboOfferModel comboOfferModel) {
        // A new dialog is built on every tap, using the platform Material light dialog theme with
        // no action bar.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.dialog_combo_detail);

        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_buy = (Button) dialog.findViewById(R.id.btn_buy);
        TextView txt_detail_combo_name = (TextView) dialog.findViewById(R.id.txt_detail_combo_name);
        TextView txt_detail_combo_desc = (TextView) dialog.findViewById(R.id.txt_detail_combo_desc);
        TextView txt_detail_combo_combination = (TextView) dialog.findViewById(R.id.txt_detail_combo_combination);
        TextView txt_detail_combo_date = (TextView) dialog.findViewById(R.id.txt_detail_combo_date);
        TextView txt_detail_combo_price = (TextView) dialog.findViewById(R.id.txt_detail_combo_price);

        txt_detail_combo_name.setTypeface(typeFace);
        txt_detail_combo_desc.setTypeface(typeFace);
        txt_detail_combo_combination.setTypeface(typeFace);
        txt_detail_combo_date.setTypeface(typeFace);
        txt_detail_combo_price.setTypeface(typeFace);
        btn_cancel.setTypeface(typeFace);
        btn_buy.setTypeface(typeFace);

        // ScrollingMovementMethod lets a long description scroll inside its own TextView instead
        // of stretching the dialog.
        txt_detail_combo_desc.setMovementMethod(new ScrollingMovementMethod());

        txt_detail_combo_name.setText(comboOfferModel.getComboName());
        txt_detail_combo_desc.setText(comboOfferModel.getComboDescription());
        // A comma-separated combination becomes a numbered list, one item per line. For example,
        // "A,B,C" becomes "1. A\n2. B\n3. C". Text without a comma is shown unchanged, and items
        // are not trimmed, so "A, B" gives "2.  B".
        String formatComboCombination = comboOfferModel.getComboCombination();
        try {
            if (formatComboCombination.contains(",")) {
                String[] formats = comboOfferModel.getComboCombination().split(",");
                for (int j = 0; j < formats.length; j++) {
                    if (j == 0) {
                        formatComboCombination = String.valueOf(j + 1) + ". " + formats[j];
                    } else {
                        formatComboCombination = formatComboCombination + "\n" + String.valueOf(j + 1) + ". " + formats[j];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        txt_detail_combo_combination.setText(formatComboCombination);
        txt_detail_combo_date.setText(comboOfferModel.getComboExpiryDate());
        // The raw price string is shown after a fixed dollar prefix, with no number formatting.
        txt_detail_combo_price.setText("Price : $" + comboOfferModel.getComboPrice());

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before navigating, so it does not stay over the next
                // screen.
                dialog.dismiss();
                if (mUserID.equalsIgnoreCase("")) {
                    Intent login = new Intent(getActivity(), LoginActivity.class);
                    startActivity(login);
                } else {
                    // The start date is forwarded only when the model has one; otherwise null
                    // tells checkCardAvailability to leave that bundle key out.
                    String mComboStartDate=null;
                    if(comboOfferModel.getComboEventStartDate()!=null){
                        mComboStartDate=comboOfferModel.getComboEventStartDate();
                    }
                    checkCardAvailability(comboOfferModel.getID(),mComboStartDate);
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the purchase arguments: FROM_COMBO set to true, COMBO_ID, and combo_event_start_date
     * when known. A stored card id of "0" opens PaymentGatewayFragment, and any other value opens
     * SavedCardsFragment. Both replace container_body and are added to the back stack under
     * "purchase_boarding", so back returns to this list.
     */
    private void checkCardAvailability(String mComboID,String mComboStartDate) {
        String mCardID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID);
        Bundle bundle = new Bundle();
        bundle.putBoolean("FROM_COMBO",true);
        bundle.putString("COMBO_ID",mComboID);
        if(mComboStartDate!=null){
            bundle.putString("combo_event_start_date" ,mComboStartDate);
        }
        if (mCardID.equalsIgnoreCase("0")) {
            Fragment fragment = new PaymentGatewayFragment();
            FragmentManager fragmentManager = getFragmentManager();
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("purchase_boarding").commit();
        } else {
            Fragment fragment = new SavedCardsFragment();
            FragmentManager fragmentManager = getFragmentManager();
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("purchase_boarding").commit();
        }
    }
}
