/*
 * Shows the signed-in user's purchases in a vertical RecyclerView loaded from the userOrders web
 * service. onActivityCreated sets up the HomeActivity toolbar and calls callWebservice. That
 * method either shows the no-internet view or posts the stored user id through SendXmlAsync, with
 * this fragment as the listener. The reply reaches onResponse, which builds a PurchasedItem list
 * and attaches a PurchasedItemsAdapter; tapping a row opens PurchasedDetailFragment with that
 * item's fields as arguments. Each outcome branch hides or shows recList, txtEmpty and
 * noInternetTV so that one of them is visible, and timeouts appear as a dialog through
 * onTimeOutErr.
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

import com.renrivel.adapter.PurchasedItemsAdapter;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.PurchasedItem;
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
 * Serves as both the network listener for SendXmlAsync and the reschedule-button callback that it
 * hands to HomeActivity; the reschedule callback does nothing here.
 */
public class PurchasedItemsFragment extends Fragment implements XmlListener, IRescheduleButtonCallback {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Cached layout that survives onCreateView calls on the same fragment instance, so the same
     * view tree is returned when the fragment comes back from the back stack.
     */
    View view;
    SharedPreferences mSharedPreferences;
    RecyclerView recList;
    TextView txtEmpty;
    TextView noInternetTV;
    /**
     * Replaced with a new list on each successful response; the row click listener indexes into
     * this field, so it has to be the same list the adapter was built from.
     */
    List<PurchasedItem> purchasedList;
    private Typeface typeFace;
    private String mParam1;
    private String mParam2;

    public PurchasedItemsFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both values in the arguments Bundle so that they survive fragment recreation;
     * onCreate reads them back.
     */
    public static PurchasedItemsFragment newInstance(String param1, String param2) {
        PurchasedItemsFragment fragment = new PurchasedItemsFragment();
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
        // The layout is inflated only on the first call; later calls reuse the cached view and
        // only rebind the child views and their settings.
        boolean isNewView = view == null;
        if (isNewView) {
            view = inflater.inflate(R.layout.fragment_purchased_items, container, false);
        }
        typeFace = ((HomeActivity) getActivity()).getTypeface();
        HomeActivity mainActivity = (HomeActivity) getActivity();
        mSharedPreferences = HomeActivity.getSharedPrefInstance();
        recList = (RecyclerView) view.findViewById(R.id.purchasedList);
        txtEmpty = (TextView) view.findViewById(R.id.purchased_empty_view);
        txtEmpty.setTypeface(typeFace);
        noInternetTV = (TextView) view.findViewById(R.id.purchased_no_internet_view);
        noInternetTV.setTypeface(typeFace);
        recList.setItemAnimator(new DefaultItemAnimator());
        // The divider is added only to a freshly inflated RecyclerView, because addItemDecoration
        // appends, and a reused view would otherwise draw one more divider each time.
        if (isNewView) {
            recList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list));
        }

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recList.setLayoutManager(llm);

        // Tapping the no-internet text retries the request, and callWebservice checks connectivity
        // again before it sends anything.
        noInternetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callWebservice();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every call here casts getActivity() to HomeActivity, so this fragment must be hosted by
        // HomeActivity.
        setHasOptionsMenu(true);
        ((HomeActivity) getActivity()).showActionBar();
        ((HomeActivity) getActivity()).hideToolbarLogo();
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.purchased_items_hdr), true);
        ((HomeActivity) getActivity()).showBackButton();
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).isFromLogout(false);
        ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
        HomeActivity.showUserProfileIcon(false);
        ((HomeActivity) getActivity()).showUserLogoutIcon(false);
        // This runs after each view creation, so the orders are fetched again whenever the view is
        // rebuilt, for example after returning from the detail screen.
        callWebservice();

    }

    /**
     * When offline it shows a long toast and only the retry text. When online it hides the retry
     * text and posts {"userId": <stored id>} to BASE_URL + "clientServicescontroller/userOrders";
     * the reply arrives in onResponse or onTimeOutErr on this fragment.
     */
    public void callWebservice() {

        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.VISIBLE);
        } else {
            noInternetTV.setVisibility(View.GONE);
            JSONObject json = new JSONObject();

            try {
                String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
                Utility.log_error("Purchased Items", "USER ID FROM PREF: " + userId);
                json.put("userId", userId);

                SendXmlAsync objHttp = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/userOrders", json.toString(), PurchasedItemsFragment.this, getActivity(), true, 0);
                // The thread-pool executor lets this request run in parallel with other AsyncTasks
                // instead of queueing behind them on the default serial executor.
                objHttp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // These are static views on HomeActivity, so the title is shown and the logo, bottom tabs,
        // marquee and right menu button are hidden again on every resume.
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);
    }

    @Override
    public void onTimeOutErr(String response) {
        Utility.log_error("PurchasedItem", "PurchasedItem RESPONSE onTimeOutErr: " + response);
        // A non-cancelable dialog shows the timeout text; its only button just dismisses it, and
        // the list views stay as they were.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(response);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public void onResponse(String jsonData, int serviceCount) {
        Utility.log_error("responsePurchased Items", "RESPONSE FOR Purchased Items: " + jsonData);

        try {
            JSONObject jObj = new JSONObject(jsonData);
            String userOrders = jObj.getString("userOrders");
            if (userOrders.equalsIgnoreCase("1")) {
                // A new list is created for every response, so rows from an earlier load are not
                // carried over.
                purchasedList = new ArrayList<>();
                purchasedList.clear();
                JSONArray orders = jObj.getJSONArray("orders");
                int len = orders.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        PurchasedItem purchasedItemObj = new PurchasedItem();

                        JSONObject singleOrder = orders.getJSONObject(i);

                        // org.json getString turns numeric values into text, so numeric ids or
                        // prices arrive as strings.
                        String ID = singleOrder.getString("id");
                        String productId = singleOrder.getString("productId");
                        String product_image = singleOrder.getString("product_image");
                        String createdon = singleOrder.getString("createdon");
                        String name = singleOrder.getString("name");
                        String price = singleOrder.getString("price");
                        String description = singleOrder.getString("description");
                        String category = singleOrder.getString("category");
                        String transId = singleOrder.getString("transaction_id");
                        String productCount = singleOrder.getString("productCount");
                        String discount = singleOrder.getString("discount");
                        String couponType = singleOrder.getString("couponType");
                        String tip = singleOrder.getString("tip");
                        String dateVal = singleOrder.getString("dateVal");

                        purchasedItemObj.setPurchasedID(ID);
                        purchasedItemObj.setProductId(productId);
                        purchasedItemObj.setProductName(name);
                        purchasedItemObj.setProductImage(product_image);
                        purchasedItemObj.setCreatedON(createdon);
                        purchasedItemObj.setProductPrice(price);
                        purchasedItemObj.setProductDescription(description);
                        purchasedItemObj.setProductCategory(category);
                        purchasedItemObj.setProductTransactionID(transId);
                        purchasedItemObj.setProductCount(productCount);


                        // dateVal is what the detail screen receives as product_date; createdon is
                        // stored on the item but is not passed on.
                        purchasedItemObj.setProductPurchasedDate(dateVal);
                        purchasedItemObj.setProductPurchasedDiscount(discount);
                        purchasedItemObj.setProductPurchasedDiscounttype(couponType);
                        purchasedItemObj.setProductPurchasedTip(tip);

                        purchasedList.add(purchasedItemObj);
                    }

                    if (purchasedList.size() > 0) {
                        recList.setVisibility(View.VISIBLE);
                        txtEmpty.setVisibility(View.GONE);
                        noInternetTV.setVisibility(View.GONE);
                        // A new adapter replaces any previous one each time a non-empty result
                        // arrives.
                        PurchasedItemsAdapter adapter = new PurchasedItemsAdapter(purchasedList, typeFace, getActivity());
                        recList.setAdapter(adapter);

                        adapter.SetOnItemClickListener(new PurchasedItemsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Bundle bundle = new Bundle();
                                bundle.putString("purchased_id", purchasedList.get(position).getPurchasedID());
                                bundle.putString("product_id", purchasedList.get(position).getProductId());
                                bundle.putString("product_date", purchasedList.get(position).getProductPurchasedDate());
                                bundle.putString("product_image", purchasedList.get(position).getProductImage());
                                bundle.putString("product_name", purchasedList.get(position).getProductName());
                                bundle.putString("product_price", purchasedList.get(position).getProductPrice());
                                bundle.putString("product_desc", purchasedList.get(position).getProductDescription());
                                bundle.putString("product_category", purchasedList.get(position).getProductCategory());
                                bundle.putString("product_trans_id", purchasedList.get(position).getProductTransactionID());
                                bundle.putString("product_count", purchasedList.get(position).getProductCount());
                                bundle.putString("product_discount", purchasedList.get(position).getProductPurchasedDiscount());
                                bundle.putString("product_discount_type", purchasedList.get(position).getProductPurchasedDiscounttype());
                                bundle.putString("tip", purchasedList.get(position).getProductPurchasedTip());
                                PurchasedDetailFragment purchasedDetailFragment = new PurchasedDetailFragment();
                                FragmentManager fragmentManager = getFragmentManager();
                                purchasedDetailFragment.setArguments(bundle);
                                // replace removes this fragment's view, and
                                // addToBackStack("purchased_item") makes Back return to this list,
                                // where onCreateView reuses the cached view.
                                fragmentManager.beginTransaction().replace(R.id.container_body, purchasedDetailFragment).addToBackStack("purchased_item").commit();
                            }
                        });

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
            } else {
                recList.setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
                noInternetTV.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; this fragment passes false when it registers with
     * showHideRescheduleReservationButton.
     */
    @Override
    public void onPressRescheduleButton(int status) {

    }

}
