/*
 * Shows the details of one stop. On view creation, callWebservice posts the stop id and bit as
 * JSON through SendXmlAsync, which reports back through onResponse. onResponse parses the stop
 * fields and its offers into instance fields and promotionList, then calls setDataOnUI.
 * setDataOnUI fills the views, builds the offers list and starts DownloadImageTask, which swaps
 * the loading panel for the stop image. Button clicks read the parsed fields to start dial,
 * browser or Facebook intents, and offer clicks open PromotionDetailFragment on the back stack.
 * Each lifecycle step also hides or shows static HomeActivity toolbar widgets.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrivel.adapter.PromotionsAdapter;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.PromotionItem;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.DividerItemDecoration;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XmlListener so the network task can deliver its reply or timeout here. The
 * IRescheduleButtonCallback is passed to HomeActivity when the reschedule and redeem buttons are
 * hidden.
 */
public class StopDetailFragment extends Fragment implements View.OnClickListener, XmlListener, IRescheduleButtonCallback {

    /**
     * Bundle keys under which newInstance stores its two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    SharedPreferences mSharedPreferences;
    RecyclerView recList;
    List<PromotionItem> promotionList;
    TextView sdOfferTV;
    TextView stopCityNameTV;
    TextView stopAddressTV;
    TextView stopDescTV;
    TextView noInternetTV;
    Button stopAndroidAppLinkBTN;
    Button stopIosAppLinkBTN;
    Button callBTN;
    Button websiteBTN;
    ImageView stopIV;
    CardView offerCV;
    ScrollView sv;
    RelativeLayout loadingRL;
    LinearLayout innerLL;

    /**
     * These start as empty strings so the emptiness checks in onClick and callActionBarMethods see
     * "no data" until onResponse overwrites them.
     */
    private String stopIDStr = "";
    private String stopName = "";
    private String stopBit = "";
    private String stopAddress = "";
    private String displayAddress = "";
    private String stopPhoneNumber = "";
    private String stopWebsite = "";
    private String stopDesc = "";
    private String stopAndroidAppLink = "";
    private String stopIPhoneLink = "";
    private String stopOffer = "";
    private String stopFBLink = "";
    private String stopImage = "";

    private String offerID = "";
    private String offerTitle = "";
    /**
     * Holds the inflated layout across onCreateView calls, so returning from the back stack reuses
     * the widgets already found. The listeners, toolbar setup and request below still run every
     * time.
     */
    View view;

    Typeface typeFace;

    /**
     * Builds the fragment with the two strings in its arguments bundle, so Android can recreate it
     * through the empty constructor.
     */
    public static StopDetailFragment newInstance(String param1, String param2) {
        StopDetailFragment fragment = new StopDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public StopDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Copies route_id, route_name and route_bit from the arguments into stopIDStr, stopName and
     * stopBit. These become the request body and the toolbar title. Without arguments, the fields
     * keep their empty defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stopIDStr = getArguments().getString("route_id");
            Utility.log_error("", "Route id: " + stopIDStr);
            stopName = getArguments().getString("route_name");
            stopBit = getArguments().getString("route_bit");
            Utility.log_error("StopDetailFragment", "Bundle received: stopIDStr: " + stopIDStr + " stopName: " + stopName+" stopBit: "+stopBit);
        }
    }

    /**
     * Inflates and wires the layout only on the first call, then (on every call) restores the
     * toolbar, sets touch and retry listeners and starts a fresh detail request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_stop_detail, container, false);

            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            typeFace = ((HomeActivity) getActivity()).getTypeface();
            // hide right menu icons
            HomeActivity.txt_states.setVisibility(View.GONE);
            HomeActivity.rightMenuBtn.setVisibility(View.GONE);

            loadingRL = (RelativeLayout) view.findViewById(R.id.loadingPanel);
            offerCV = (CardView) view.findViewById(R.id.stop_details_cv);
            offerCV.setCardElevation(0F);
            noInternetTV = (TextView) view.findViewById(R.id.stop_detail_no_internet_view);
            sv = (ScrollView) view.findViewById(R.id.sd_scroll_view);
            stopIV = (ImageView) view.findViewById(R.id.sd_stop_iv);
            innerLL = (LinearLayout) view.findViewById(R.id.sd_call_website_ll);
            // Shows the loading panel in place of the stop image. The panel stays until
            // DownloadImageTask.onPostExecute calls showIVHideLoading.
            hideIVShowLoading();
            stopCityNameTV = (TextView) view.findViewById(R.id.sd_stop_city_name);
            stopAddressTV = (TextView) view.findViewById(R.id.sd_stop_address);
            stopDescTV = (TextView) view.findViewById(R.id.sd_desc_tv);
            // Lets the description scroll inside its own bounds. The touch listeners below decide
            // whether it or the outer ScrollView gets the gesture.
            stopDescTV.setMovementMethod(new ScrollingMovementMethod());
            sdOfferTV = (TextView) view.findViewById(R.id.sd_offer_tv);
            stopAndroidAppLinkBTN = (Button) view.findViewById(R.id.sd_applink_tv);
            stopIosAppLinkBTN = (Button) view.findViewById(R.id.sd_applink_Ios_tv);
            callBTN = (Button) view.findViewById(R.id.sd_call_btn);
            websiteBTN = (Button) view.findViewById(R.id.sd_website_btn);
            recList = (RecyclerView) view.findViewById(R.id.offerListRV);
            // The list sits inside the ScrollView, so it scrolls with the page instead of on its
            // own.
            recList.setNestedScrollingEnabled(false);
            recList.setItemAnimator(new DefaultItemAnimator());
            recList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list));
            recList.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recList.setLayoutManager(llm);

            stopCityNameTV.setTypeface(typeFace, Typeface.BOLD);
            stopAddressTV.setTypeface(typeFace);
            stopDescTV.setTypeface(typeFace);
            sdOfferTV.setTypeface(typeFace);
            callBTN.setTypeface(typeFace);
            websiteBTN.setTypeface(typeFace);
            noInternetTV.setTypeface(typeFace);

            callBTN.setOnClickListener(this);
            websiteBTN.setOnClickListener(this);
            stopAndroidAppLinkBTN.setOnClickListener(this);
            stopIosAppLinkBTN.setOnClickListener(this);

        }

        // Runs on every onCreateView, including when the cached view is reused, because the
        // previous screen may have changed the shared toolbar.
        callActionBarMethods();

        // Tapping the no-internet text retries the request, which hides that text again if the
        // device is now connected.
        noInternetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callWebservice();
            }
        });
        // A touch anywhere in the ScrollView lets it intercept touches again. Returning false
        // keeps normal scrolling working.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stopDescTV.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // A touch on the description asks its parent not to intercept, so the description's own
        // scrolling gets the gesture instead of the whole page.
        stopDescTV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                stopDescTV.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Sent on each view creation, so coming back to this screen fetches the stop again.
        callWebservice();

        return view;
    }

    /**
     * Sets the PREF_IS_FROM_STOP_DETAIL preference to true and shows the action bar. It titles the
     * bar with stopName when that is non-empty and shows the logo otherwise. It then hides the
     * reschedule button and shows the back button.
     */
    public void callActionBarMethods() {
        Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_FROM_STOP_DETAIL, true);
        ((HomeActivity) getActivity()).showActionBar();

        if (!stopName.equalsIgnoreCase("")) {
            HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
            HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
            ((HomeActivity) getActivity()).setActionBarTitle(stopName, false);
        } else {
            ((HomeActivity) getActivity()).showToolbarLogo();
        }
        ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
        ((HomeActivity) getActivity()).showBackButton();
    }

    /**
     * Turns on the options menu and hides the HomeActivity widgets this screen does not use:
     * states, right menu, bottom tab, profile, logout and redeem. It also switches the toolbar
     * margins off.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        // hide states
        HomeActivity.txt_states.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);
        // hide home bottom tab
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);

        HomeActivity.showUserProfileIcon(false);
        ((HomeActivity) getActivity()).showUserLogoutIcon(false);

        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
    }

    /**
     * Hides the logo, bottom tab, marquee and right menu again on each resume, since other screens
     * may have shown them while this one was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);
    }

    /**
     * Each case reads the fields parsed by onResponse. Empty values produce a toast instead of an
     * intent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sd_call_btn:
                if (!stopPhoneNumber.equalsIgnoreCase("")) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + stopPhoneNumber));
                    startActivity(callIntent);
                } else {
                    Utility.toast_short(getActivity(), getString(R.string.no_phone_number_available));
                }

                break;
            case R.id.sd_website_btn:
                if (!stopWebsite.equalsIgnoreCase("")) {

                    if (!stopWebsite.startsWith("https://") && !stopWebsite.startsWith("http://")) {
                        stopWebsite = "http://" + stopWebsite;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(stopWebsite));
                    startActivity(i);
                } else {
                    Utility.toast_short(getActivity(), getString(R.string.no_website_link));
                }

                break;
            case R.id.sd_offer_tv:
                // Opens PromotionDetailFragment for offerID unless offerID is "0"; the stop id
                // goes along too.
                if (!TextUtils.equals(offerID, "0")) {
                    Bundle promoDetail = new Bundle();
                    promoDetail.putString("stop_id", stopIDStr);
                    promoDetail.putString("offer_id", offerID);

                    Fragment nextFragment = new PromotionDetailFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    nextFragment.setArguments(promoDetail);
                    // Replaces the container and pushes onto the back stack, so Back returns here
                    // and onCreateView reuses the cached view.
                    fragmentManager.beginTransaction().replace(R.id.container_body, nextFragment).addToBackStack("stop_detail").commit();
                }
                break;
            case R.id.sd_applink_tv:
                if (!stopAndroidAppLink.equalsIgnoreCase("")) {
                    // Same prefixing rule as the website. Both branches then open the link with
                    // ACTION_VIEW.
                    if(!stopAndroidAppLink.startsWith("https://") && !stopAndroidAppLink.startsWith("http://")) {
                        stopAndroidAppLink = "http://" + stopAndroidAppLink;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stopAndroidAppLink));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stopAndroidAppLink));
                        startActivity(intent);
                    }
                } else {
                    Utility.toast_short(getActivity(), getString(R.string.no_app_link_available));
                }
                break;
            case R.id.sd_applink_Ios_tv:
                // The button with id sd_applink_Ios_tv opens the Facebook page link, not an iOS
                // link.
                if (!stopFBLink.equalsIgnoreCase("")) {
                    Uri uri = Uri.parse(stopFBLink);
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        ApplicationInfo ai = getActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                        if (ai.enabled) {
                            uri = Uri.parse("fb://facewebmodal/f?href=" + stopFBLink);
                        }
                        likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    } catch (PackageManager.NameNotFoundException e) {
                        // Facebook app not installed: open the page link directly
                    } finally {
                        startActivity(likeIng);
                    }


                } else {
                    Utility.toast_short(getActivity(), getString(R.string.no_app_link_available));
                }
                break;
            default:
                break;

        }

    }

    /**
     * Must run after onResponse has assigned promotionList. It fills the text views and hides the
     * Facebook or app-link button when that link is empty. It then builds the offers list and
     * starts the image download.
     */
    public void setDataOnUI(String stopCityName, String stopAddess, String stopDesc, String androidAppLink, String stopImage, String stopPhoneNumber, String iPhoneApplLink, String fbLink, String websiteUrl) {
        ((HomeActivity) getActivity()).setTitle(stopCityName);

        stopCityNameTV.setText(stopCityName);
        stopAddressTV.setText(stopAddess);
        stopDescTV.setText(stopDesc);
        stopDescTV.setMovementMethod(new ScrollingMovementMethod());
        if(fbLink.equalsIgnoreCase("")) {
            stopIosAppLinkBTN.setVisibility(View.GONE);
        }
        if(androidAppLink.equalsIgnoreCase("")) {
            stopAndroidAppLinkBTN.setVisibility(View.GONE);
        }

        callBTN.setTag(stopPhoneNumber);

        // Without a website link, the call button gets weight 1 and is centred so it fills the
        // row.
        if(TextUtils.isEmpty(websiteUrl)) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) callBTN.getLayoutParams();
            param.weight = 1.0f;
            param.gravity = Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL;
            callBTN.setLayoutParams(param);
        } else {
            websiteBTN.setTag(websiteUrl);
        }



        // For example, two parsed offers show a two-row list. An empty list hides both the list
        // and the card holding it.
        if (promotionList.size() > 0) {
            recList.setVisibility(View.VISIBLE);
            PromotionsAdapter mAdapter = new PromotionsAdapter(promotionList, typeFace, 0);
            recList.setAdapter(mAdapter);

            mAdapter.SetOnItemClickListener(new PromotionsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Bundle promoDetail = new Bundle();
                    promoDetail.putString("stop_id", stopIDStr);
                    // Each row passes its own offer id, taken from promotionList at the clicked
                    // position, plus the stop id.
                    promoDetail.putString("offer_id", promotionList.get(position).getOfferID());

                    Fragment nextFragment = new PromotionDetailFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    nextFragment.setArguments(promoDetail);
                    fragmentManager.beginTransaction().replace(R.id.container_body, nextFragment).addToBackStack("stop_detail").commit();
                }
            });
        }
        else {
            recList.setVisibility(View.GONE);
            offerCV.setVisibility(View.GONE);
        }
        try {
            // The download runs on the thread pool, so it does not wait behind other AsyncTasks on
            // the default serial executor. It only starts when a connection is reported.
            if(Utility.isConnectingToInternet(getActivity())) {
                new DownloadImageTask(stopIV).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stopImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects JSON with "response" and "message"; a "response" of "1" means success and carries a
     * "stops" object. The status argument is not read. Any missing key or bad JSON throws
     * JSONException, which is only printed, so the views keep their earlier state.
     */
    @Override
    public void onResponse(String response, int status) {
        Utility.log_error("response stop detail ", "RESPONSE FOR stop detail: " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String res_response = jsonObject.getString("response");
            // The value is discarded, but getString still throws if "message" is absent.
            jsonObject.getString("message");
            // A new list is assigned before the success check, so promotionList is non-null even
            // when "response" is not "1".
            promotionList = new ArrayList<PromotionItem>();
            promotionList.clear();
            if (res_response.equalsIgnoreCase("1")) {

                // Parsed values go into instance fields so onClick can use them later.
                JSONObject stopsObj = jsonObject.getJSONObject("stops");
                stopName = stopsObj.getString("stop_name");
                stopAddress = stopsObj.getString("stop_address");
                displayAddress = stopsObj.getString("display_address");
                stopDesc = stopsObj.getString("long_description");
                stopAndroidAppLink = stopsObj.getString("android_applink");
                stopImage = stopsObj.getString("stop_image");
                stopPhoneNumber = stopsObj.getString("phoneNumber");
                stopIPhoneLink = stopsObj.getString("iPhone_applink");
                stopFBLink = stopsObj.getString("fb_pagelink");
                stopWebsite = stopsObj.getString("website_link");

                // For example, offers [{"offerId":"7","offer_title":"Half price"}] yields one
                // PromotionItem with id "7". An empty array leaves the list empty, and setDataOnUI
                // then hides the offers section.
                JSONArray offerArray = stopsObj.getJSONArray("offers");
                int offerLen = offerArray.length();


                if (offerLen > 0) {


                    for (int i = 0; i < offerLen; i++) {
                        PromotionItem item = new PromotionItem();
                        JSONObject jobj = offerArray.getJSONObject(i);

                        String itemOfferID = jobj.getString("offerId");
                        String itemOfferTitle = jobj.getString("offer_title");

                        item.setOfferID(itemOfferID);
                        item.setOfferName(itemOfferTitle);

                        promotionList.add(item);
                    }
                }
                setDataOnUI(stopName, stopAddress, stopDesc, stopAndroidAppLink, stopImage, stopPhoneNumber, stopIPhoneLink, stopFBLink, stopWebsite);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the stop image and hides the loading panel. DownloadImageTask calls this whether or
     * not a bitmap arrived.
     */
    public void showIVHideLoading() {
        loadingRL.setVisibility(View.GONE);
        stopIV.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the image and shows the loading panel. It needs stopIV and loadingRL already found, so
     * onCreateView calls it only after their lookups.
     */
    public void hideIVShowLoading() {
        stopIV.setVisibility(View.GONE);
        loadingRL.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches one image URL off the main thread and puts the decoded bitmap into the given
     * ImageView.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }
        /**
         * Makes a blocking OkHttp call on the background thread and decodes the body stream. Any
         * exception while requesting or decoding yields null. The body is closed in finally
         * whether or not decoding worked.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            ResponseBody body = null;
            try {
                body = new OkHttpClient().newCall(new Request.Builder().url(urldisplay).build()).execute().body();
                InputStream in = body.byteStream();
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (body != null) {
                    try {
                        body.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return mIcon11;
        }

        /**
         * Runs on the main thread. A null result skips setting the bitmap but still hides the
         * loading panel, so the screen does not stay stuck on the spinner.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                bmImage.setImageBitmap(null);
                bmImage.setImageBitmap(result);
                showIVHideLoading();
            } else {
                showIVHideLoading();
            }
        }
    }

    /**
     * Offline, it shows a long toast and the no-internet text and hides the content. Online, it
     * posts {"stopId":..., "bit":...} to BASE_URL plus riderServicescontroller/stopDetails, and
     * the reply arrives in onResponse.
     */
    public void callWebservice() {
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            noInternetTV.setVisibility(View.VISIBLE);
            sv.setVisibility(View.GONE);
        } else {
            noInternetTV.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);
            JSONObject object = new JSONObject();
            try {
                // The user id is only logged; it is not added to the request.
                Utility.log_error("Stop Detail", "USER ID FROM PREF: " + Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID));
                object.put("stopId", stopIDStr);
                object.put("bit", stopBit);

                Utility.log_error("Stop Detail", "Request for Stop detail: " + object.toString());
                new SendXmlAsync(URL.BASE_URL + "riderServicescontroller" + "/stopDetails", object.toString(), this, getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }

    }


    /**
     * Shows a dialog that cannot be dismissed by Back or an outside tap, with the error text. Its
     * OK button only closes the dialog and does not retry.
     */
    @Override
    public void onTimeOutErr(String error) {
        Utility.log_error("StopDetail", "StopDetail RESPONSE onTimeOutErr: " + error);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setMessage(error);

        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        alertDialog.show();
    }

    /**
     * Required by IRescheduleButtonCallback. callActionBarMethods hides the reschedule button on
     * this screen, and this handler does nothing.
     */
    @Override
    public void onPressRescheduleButton(int status) {

    }
}
