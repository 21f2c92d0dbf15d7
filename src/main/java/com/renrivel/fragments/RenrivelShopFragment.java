/*
 * Fetches the shop's product list from the server and shows it in a RecyclerView, with separate
 * empty-list and no-internet states. onActivityCreated sets up the shared HomeActivity toolbar and
 * calls callWebservice, which posts the user id through SendXmlAsync. The reply comes back on the
 * UI thread to onResponse, which parses it into ShopItem objects, builds a new ShopAdapter and
 * switches the three views' visibility. Tapping a row copies that item's fields into a Bundle for
 * ShopDetailFragment. Time-outs and connection or server errors arrive in onTimeOutErr, which
 * shows the message in a dialog.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrivel.adapter.ShopAdapter;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.ShopItem;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.renrivel.utils.WebServiceHitParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store: lists the products of the shoplist service. A row opens ShopDetailFragment under the
 * back-stack name "shop", which the purchase screens pop back to.
 */
public class RenrivelShopFragment extends Fragment implements XmlListener, IRescheduleButtonCallback {

    /**
     * Reused across onCreateView calls on the same instance, so inflation happens once while the
     * lookups below are repeated.
     */
    View view;
    /**
     * HomeActivity's shared preferences; callWebservice reads the user id from them.
     */
    SharedPreferences mSharedPreferences;
    private Typeface typeFace;

    /**
     * Replaced by a new list on every reply. The row click handler indexes it by adapter position,
     * so it must stay the same list the current adapter was built from.
     */
    List<ShopItem> shopList;
    RecyclerView recList;
    /**
     * Together with recList these are three display states. The offline branch and both outcomes
     * of onResponse set all three visibilities explicitly.
     */
    TextView txtEmpty, noInternetTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_renrivel_shop, container, false);
        }

        // Cached so onResponse can hand the same typeface to the adapter.
        typeFace = ((HomeActivity) getActivity()).getTypeface();
        mSharedPreferences = HomeActivity.getSharedPrefInstance();
        recList = (RecyclerView) view.findViewById(R.id.shopList);
        txtEmpty = (TextView) view.findViewById(R.id.shop_empty_view);
        txtEmpty.setTypeface(typeFace);

        noInternetTV = (TextView) view.findViewById(R.id.shop_no_internet_view);
        noInternetTV.setTypeface(typeFace);
        recList.setItemAnimator(new DefaultItemAnimator());
        // This LinearLayoutManager is the project's own class from com.renrivel.utils, not the
        // support-library one.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recList.setLayoutManager(llm);

        // Tapping the no-internet message retries the request.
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
        // toolbarLogoIV and titleBatTV are static views on HomeActivity that other fragments also
        // change.
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.side_menu_renrivel_shop), false);
        ((HomeActivity) getActivity()).showBackButton();
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).isFromLogout(false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
        HomeActivity.showUserProfileIcon(false);
        ((HomeActivity) getActivity()).showUserLogoutIcon(false);
        // The list is fetched again every time this callback runs, so units sold stay current.
        callWebservice();
    }

    /**
     * No action on this screen.
     */
    @Override
    public void onPressRescheduleButton(int position) {

    }

    /**
     * The HomeActivity toolbar and tab views are static and shared with other fragments, so they
     * are hidden again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        HomeActivity.showUserProfileIcon(false);
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        // The bottom tab bar, marquee text and right menu button are hidden only in onResume, not
        // in onActivityCreated.
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);
    }

    /*Call the shop listing Webservice with the user id, whose bought units the list carries*/
    public void callWebservice() {
        // Checked before every request. When offline, nothing is sent and the no-internet text,
        // which retries on tap, becomes the only visible view.
        if (Utility.isConnectingToInternet(getActivity())) {
            noInternetTV.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject();
            try {
                // If put throws, the error is only logged and the request still goes out with the
                // body "{}".
                jsonObject.put(WebServiceHitParams.USER_ID_ID, Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // showProgress true blocks the screen with a non-cancelable dialog until the reply.
            // The request code 0 is handed back to onResponse, which does not use it.
            // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queuing
            // behind them on the default serial executor.
            new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/shoplist", jsonObject.toString(), this, getActivity(), true, 0)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            // Hides both the list and the empty text, so stale products from an earlier reply are
            // not left on screen.
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.VISIBLE);
        }
    }

    /*Webservice call Back*/
    @Override
    public void onResponse(String response, int requestCode) {
        Utility.log_error("response Shop", "RESPONSE FOR Shop: " + response);
        try {
            // Expected shape: {"response":"1","shoplist":[{...}]}. A missing key or malformed JSON
            // jumps to the catch below and the views stay as they were.
            JSONObject jsonObject = new JSONObject(response);
            // Created before the response check, so a reply such as {"response":"0"} skips the
            // loop, leaves size 0 and reaches the empty branch.
            shopList = new ArrayList<ShopItem>();
            if (jsonObject.getString(WebServiceHitParams.RESPONSE).equalsIgnoreCase("1")) {
                JSONArray jsonArray = jsonObject.getJSONArray(WebServiceHitParams.SHOP_LISTING_ARRAY);
                // Items parsed before a failing one are discarded as well, because the adapter is
                // set only after the whole loop has finished.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objShop = jsonArray.getJSONObject(i);
                    ShopItem shopItem = new ShopItem();
                    shopItem.setShopID(objShop.getString(WebServiceHitParams.SHOP_LISTING_ID));
                    shopItem.setShopName(objShop.getString(WebServiceHitParams.SHOP_LISTING_NAME));
                    shopItem.setShopProductCategory(objShop.getString(WebServiceHitParams.SHOP_LISTING_PRODUCT_CATEGORY));
                    shopItem.setShopProductPrice(objShop.getString(WebServiceHitParams.SHOP_LISTING_PRODUCT_PRICE));
                    shopItem.setShopProductDesc(objShop.getString(WebServiceHitParams.SHOP_LISTING_PRODUCT_DESC));
                    shopItem.setShopProductUnits(objShop.getString(WebServiceHitParams.SHOP_LISTING_PRODUCT_UNITS));
                    shopItem.setShopProductUnitsSold(objShop.getString(WebServiceHitParams.SHOP_LISTING_PRODUCT_UNITS_SOLD));
                    shopItem.setShopProductImage(objShop.getString(WebServiceHitParams.SHOP_LISTING_PRODUCT_IMAGE));
                    shopList.add(shopItem);
                }
            }

            if (shopList.size() > 0) {
                recList.setVisibility(View.VISIBLE);
                txtEmpty.setVisibility(View.GONE);
                noInternetTV.setVisibility(View.GONE);
                // A fresh adapter is built on each reply instead of updating the old one, so
                // scroll position starts over.
                ShopAdapter shopAdapter = new ShopAdapter(shopList, typeFace, getActivity());
                recList.setAdapter(shopAdapter);
                shopAdapter.SetOnItemClickListener(new ShopAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes shopList, the same list that was given to the adapter,
                        // so the row and the data match.
                        ShopItem shopItem = shopList.get(position);
                        Bundle bundle = new Bundle();
                        // Every value is passed on as the string the server sent; price and unit
                        // counts are not parsed here.
                        bundle.putString("shop_id", shopItem.getShopID());
                        bundle.putString("product_name", shopItem.getShopName());
                        bundle.putString("product_desc", shopItem.getShopProductDesc());
                        bundle.putString("product_image", shopItem.getShopProductImage());
                        bundle.putString("product_price", shopItem.getShopProductPrice());
                        bundle.putString("product_category", shopItem.getShopProductCategory());
                        bundle.putString("product_unit", shopItem.getShopProductUnits());
                        bundle.putString("product_units_sold", shopItem.getShopProductUnitsSold());
                        Fragment fragment = new ShopDetailFragment();
                        fragment.setArguments(bundle);
                        // replace swaps the whole container_body content. Going back from the
                        // detail screen rebuilds this fragment's view, which runs
                        // onActivityCreated again and refetches the list.
                        getFragmentManager().beginTransaction().replace(R.id.container_body, fragment).addToBackStack("shop").commit();
                    }
                });
            } else {
                // Any "response" other than "1" is shown the same way as an empty list.
                recList.setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
                noInternetTV.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Only logged; the user sees no message and the previous views stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * Receives SendXmlAsync's error text (time-out, unreachable server or non-2xx status). No
     * retry is offered from here.
     */
    @Override
    public void onTimeOutErr(String response) {
        Utility.log_error("RenrivelShopFragment", "RenrivelShopFragment RESPONSE onTimeOutErr: " + response);
        AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
        // Back and outside taps cannot close the dialog; only the OK button does.
        ab.setCancelable(false);
        ab.setMessage(response);
        // OK only closes the dialog; the list and empty views keep their current state.
        ab.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        ab.show();
    }
}
