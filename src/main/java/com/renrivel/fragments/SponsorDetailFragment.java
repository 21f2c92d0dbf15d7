/*
 * Shows one sponsor's details. newInstance stores a sponsor id and name as fragment arguments,
 * onCreate reads them, and onCreateView inflates the layout once, wires the buttons and posts the
 * id to the sponsordetails web service. When the JSON reply reports success, onResponse copies its
 * fields into the string members, and setDataOnUI fills the text views and starts
 * DownloadImageTask, which swaps the loading panel for the image when the download ends. Later
 * button clicks read those same string members to dial, open a web page or open the Facebook page.
 * Several lifecycle methods cast the host to HomeActivity and reshape its toolbar, so the fragment
 * relies on being hosted there.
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
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SponsorDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SponsorDetailFragment extends Fragment implements OnClickListener
        , XmlListener, IRescheduleButtonCallback {
    /**
     * These keys are written by newInstance and read by onCreate as "sponsor_id" and
     * "sponsor_name".
     */
    private static final String ARG_PARAM1 = "sponsor_id";
    private static final String ARG_PARAM2 = "sponsor_name";

    /**
     * The root view is kept across onCreateView calls, so when the fragment comes back from the
     * back stack the inflated layout and its filled views are reused instead of being rebuilt.
     */
    View                 view;
    /**
     * All sponsor strings start as empty strings. onClick treats an empty value as missing data
     * and shows a toast instead of launching anything, and onResponse overwrites them on success.
     */
    private String       sponsorIDStr            = "", stopName = "", stopAddress = "", displayAddress = "", sponsorPhoneNumber = "";
    private String       sponsorWebsite          = "", sponsorDesc = "", sponsorAndroidAppLink = "", sponsorIPhoneLink = "";
    private String       sponsorOffer            = "", sponsorFBLink = "", sponsorImage = "";
    TextView             sponsorCityNameTV, sponsorAddressTV, sponsorDescTV, noInternetTV;
    ImageView            sponsorIV;
    RelativeLayout       loadingRL;
    Button               sponsorAndroidAppLinkBTN, sponsorIosAppLinkBTN, callBTN, websiteBTN;
    ScrollView           sv;
    Typeface             typeFace;
    LinearLayout         innerLL;
    SharedPreferences    mSharedPreferences;

    /**
     * Puts param1 (the sponsor id sent to the server) and param2 (the name shown as the toolbar
     * title) into the arguments bundle, which the system keeps when it recreates the fragment.
     */
    public static SponsorDetailFragment newInstance (String param1, String param2)
    {
        SponsorDetailFragment fragment = new SponsorDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SponsorDetailFragment ()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // The literal keys match ARG_PARAM1 and ARG_PARAM2. A missing key yields null here,
            // which replaces the empty default.
            sponsorIDStr = getArguments().getString("sponsor_id");
            stopName = getArguments().getString("sponsor_name");
            Utility.log_error("SponsorDetailFragment", "Bundle received: stopIDStr: " + sponsorIDStr + " stopName: " + stopName);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only the first call inflates and binds views. Later calls reuse the cached view, but the
        // listeners below and the web service call still run every time, so returning to this
        // screen fetches the sponsor again.
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_sponsor_detail, container, false);
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            typeFace = ((HomeActivity) getActivity()).getTypeface();

            loadingRL = (RelativeLayout) view.findViewById(R.id.loadingPanel);
            noInternetTV = (TextView) view.findViewById(R.id.sponsor_detail_no_internet_view);
            sv = (ScrollView) view.findViewById(R.id.sd_scroll_view);
            sponsorIV = (ImageView) view.findViewById(R.id.sd_stop_iv);
            innerLL = (LinearLayout) view.findViewById(R.id.sd_call_website_ll);

            // Starts with the image hidden and the loading panel shown.
            // DownloadImageTask.onPostExecute reverses this whether or not a bitmap arrived.
            hideIVShowLoading();
            sponsorCityNameTV = (TextView) view.findViewById(R.id.sd_stop_city_name);
            sponsorAddressTV = (TextView) view.findViewById(R.id.sd_stop_address);
            sponsorDescTV = (TextView) view.findViewById(R.id.sd_desc_tv);
            sponsorDescTV.setMovementMethod(new ScrollingMovementMethod());
            sponsorAndroidAppLinkBTN = (Button) view.findViewById(R.id.sd_applink_tv);
            sponsorIosAppLinkBTN = (Button) view.findViewById(R.id.sd_applink_Ios_tv);
            callBTN = (Button) view.findViewById(R.id.sd_call_btn);
            websiteBTN = (Button) view.findViewById(R.id.sd_website_btn);

            sponsorCityNameTV.setTypeface(typeFace, Typeface.BOLD);
            sponsorAddressTV.setTypeface(typeFace);
            sponsorDescTV.setTypeface(typeFace);
            callBTN.setTypeface(typeFace);
            websiteBTN.setTypeface(typeFace);
            noInternetTV.setTypeface(typeFace);

            callBTN.setOnClickListener(this);
            websiteBTN.setOnClickListener(this);
            sponsorAndroidAppLinkBTN.setOnClickListener(this);
            sponsorIosAppLinkBTN.setOnClickListener(this);

        }

        // Runs on every view creation, not only the first, so the toolbar is set up again after
        // returning from another screen.
        callActionBarMethods();

        noInternetTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                callWebservice();
            }
        });

        //Fix For Scrolling Problem of Scroll View and Text View
        sv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the scroll view lets the parent intercept again, so the whole page
                // scrolls. Returning false leaves the event to normal handling.
                sponsorDescTV.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        sponsorDescTV.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the description stops its parent from intercepting, so the text
                // view's ScrollingMovementMethod scrolls the description instead of the outer
                // ScrollView.
                sponsorDescTV.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        callWebservice();
        return view;
    }

    public void callActionBarMethods ()
    {
        // Sets the PREF_IS_FROM_STOP_DETAIL flag to true each time the toolbar is set up for this
        // screen.
        Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_FROM_STOP_DETAIL, true);
        ((HomeActivity) getActivity()).showActionBar();
        // A non-empty name hides the logo and becomes the title. An empty name shows the logo
        // instead.
        if (!stopName.equalsIgnoreCase(""))
        {
            ((HomeActivity) getActivity()).hideToolbarLogo();
            ((HomeActivity) getActivity()).setActionBarTitle(stopName, false);
        } else
        {
            ((HomeActivity) getActivity()).showToolbarLogo();
        }
        ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
        ((HomeActivity) getActivity()).showBackButton();
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Runs after onCreateView, so it forces the title over the logo and overrides the logo
        // branch chosen in callActionBarMethods. The toolbar views are reached through static
        // fields of HomeActivity.
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).setActionBarTitle(stopName, false);
        HomeActivity.showUserProfileIcon(false);
        ((HomeActivity) getActivity()).showUserLogoutIcon(false);
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
    }

    @Override
    public void onClick (View view)
    {
        // Each case acts on a string filled by onResponse. An empty string means the reply had no
        // value, and a toast is shown instead.
        switch (view.getId())
        {
            case R.id.sd_call_btn:
                if (!sponsorPhoneNumber.equalsIgnoreCase(""))
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in. The user still
                    // has to place the call.
                    intent.setData(Uri.parse("tel:" + sponsorPhoneNumber));
                    startActivity(intent);
                } else
                {
                    Utility.toast_short(getActivity(), getString(R.string.no_phone_number_available));
                }
                break;
            case R.id.sd_website_btn:

                if (!sponsorWebsite.equalsIgnoreCase(""))
                {
                    if (!sponsorWebsite.startsWith("https://") && !sponsorWebsite.startsWith("http://"))
                    {
                        sponsorWebsite = "http://" + sponsorWebsite;
                    }



                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sponsorWebsite)));
                } else
                {
                    Utility.toast_short(getActivity(), getString(R.string.no_website_link));
                }
                break;
            case R.id.sd_applink_tv:
                if (!sponsorAndroidAppLink.equalsIgnoreCase(""))
                {
                	
                	 // This uses the same scheme rule as the website link, and the app link is
                	 // opened as a web URL through ACTION_VIEW.
                	 if (!sponsorAndroidAppLink.startsWith("https://") && !sponsorAndroidAppLink.startsWith("http://"))
                     {
                		 sponsorAndroidAppLink = "http://" + sponsorAndroidAppLink;
                     }
                	
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sponsorAndroidAppLink)));
                } else
                {
                    Utility.toast_short(getActivity(), getString(R.string.no_app_link_available));
                }
                break;
            case R.id.sd_applink_Ios_tv:
                // Despite its id, this button opens the fb_pagelink page. setDataOnUI hides it
                // when that link is empty.
                if (!sponsorFBLink.equalsIgnoreCase(""))
                {
                    Uri webUri = Uri.parse(sponsorFBLink);
                    Uri appUri = webUri;
                    try
                    {
                        ApplicationInfo ai = getActivity().getPackageManager()
                                .getApplicationInfo("com.facebook.katana", 0);
                        if (ai.enabled)
                        {
                            appUri = Uri.parse("fb://facewebmodal/f?href=" + sponsorFBLink);
                        } else
                        {
                            appUri = webUri;
                        }
                    } catch (PackageManager.NameNotFoundException nnfe)
                    {
                        // Facebook app not installed; the page is opened in the browser below
                    } finally
                    {
                        // Launching from finally means the intent fires on every path, including
                        // NameNotFoundException, with whichever URI was chosen above.
                        startActivity(new Intent(Intent.ACTION_VIEW, appUri));
                    }
                } else
                {
                    Utility.toast_short(getActivity(), getString(R.string.no_app_link_available));
                }
                break;
        }
    }

    public void setDataOnUI (String name, String address, String description, String androidAppLink
    		, String IosImageUrl, String phone, String iPhoneAppLink, String facebookLink, String websiteUrl
    		, String twitterLink)
    {
        ((HomeActivity) getActivity()).setTitle(name);
        // Fills the three text views from the reply. The description gets a fresh
        // ScrollingMovementMethod so it can scroll inside the outer ScrollView.
        sponsorCityNameTV.setText(name);
        sponsorAddressTV.setText(address);
        sponsorDescTV.setText(description);
        sponsorDescTV.setMovementMethod(new ScrollingMovementMethod());

        // These buttons are only ever hidden and never shown again, so an empty link in one reply
        // keeps its button gone for the life of the cached view.
        if (facebookLink.equalsIgnoreCase(""))
            sponsorIosAppLinkBTN.setVisibility(View.GONE);

        if (androidAppLink.equalsIgnoreCase(""))
            sponsorAndroidAppLinkBTN.setVisibility(View.GONE);

        callBTN.setTag(phone);
        // Without a website, the call button gets weight 1.0 and centred gravity within its
        // LinearLayout row.
        if (TextUtils.isEmpty(websiteUrl))
        {
            LinearLayout.LayoutParams layoutParamsCallBtn = (LinearLayout.LayoutParams) callBTN.getLayoutParams();
            layoutParamsCallBtn.weight = 1.0f;
            layoutParamsCallBtn.gravity = Gravity.CENTER;
            callBTN.setLayoutParams(layoutParamsCallBtn);
        } else
        {
            websiteBTN.setTag(websiteUrl);
        }

        try
        {
        	// The image is fetched only when online. Offline, the loading panel set by
        	// hideIVShowLoading stays visible.
        	if (Utility.isConnectingToInternet(getActivity()))
        		new DownloadImageTask(sponsorIV).execute(IosImageUrl);        	
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one image URL off the main thread with OkHttp and decodes it into a Bitmap.
     * onPostExecute runs on the main thread and puts the bitmap into the ImageView passed to the
     * constructor.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>
    {
        ImageView bmImage;

        public DownloadImageTask (ImageView bmImage)
        {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground (String... urls)
        {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try
            {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(urldisplay)
                        .build();

                // Any failure, such as a bad URL or a network error, is caught and leaves the
                // result null. The body is closed in finally even if decoding throws.
                Response response = client.newCall(request).execute();
                try
                {
                    InputStream in = response.body().byteStream();
                    mIcon11 = BitmapFactory.decodeStream(in);
                } finally
                {
                    response.body().close();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute (Bitmap result)
        {
            // Both branches end the loading state. On a null result the image view is shown
            // without a new bitmap.
            if (result != null)
            {
                bmImage.setImageBitmap(null);
                bmImage.setImageBitmap(result);
                showIVHideLoading();
            } else
            {
                showIVHideLoading();
            }
        }
    }

    @Override
    public void onResume ()
    {
        super.onResume();
        // Runs on every resume, so the toolbar, bottom tab bar, marquee text and right menu button
        // of HomeActivity are reset each time this screen comes back into view.
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);
    }

    @Override
    public void onResponse (String response, int requestCode)
    {
        Utility.log_error("response sponsor detail ", "RESPONSE FOR sponsor detail: " + response);
        try
        {
            // A "response" value of "1" means success, with the details under "sponsorsDetail".
            // Any other value is ignored without feedback. getString throws on a missing key, so
            // one absent field skips every UI update and lands in the catch. requestCode is not
            // checked.
            JSONObject jObjMain = new JSONObject(response);
            String success = jObjMain.getString("response");
            if (success.equalsIgnoreCase("1"))
            {
                JSONObject jObj = jObjMain.getJSONObject("sponsorsDetail");
                // Overwrites stopName with the server's name, which callActionBarMethods uses as
                // the title the next time the view is created.
                stopName = jObj.getString("stop_name");
                stopAddress = jObj.getString("stop_address");
                displayAddress = jObj.getString("display_address");
                sponsorDesc = jObj.getString("long_description");
                sponsorAndroidAppLink = jObj.getString("android_applink");
                sponsorImage = jObj.getString("stop_image_android");
                sponsorPhoneNumber = jObj.getString("phoneNumber");
                sponsorIPhoneLink = jObj.getString("iPhone_applink");
                sponsorFBLink = jObj.getString("fb_pagelink");
                sponsorWebsite = jObj.getString("website_link");
                setDataOnUI(stopName, stopAddress, sponsorDesc, sponsorAndroidAppLink,
                		sponsorImage, sponsorPhoneNumber, sponsorIPhoneLink, sponsorFBLink, sponsorWebsite, "");
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void showIVHideLoading ()
    {
        loadingRL.setVisibility(View.GONE);
        sponsorIV.setVisibility(View.VISIBLE);
    }

    public void hideIVShowLoading ()
    {
        sponsorIV.setVisibility(View.GONE);
        loadingRL.setVisibility(View.VISIBLE);
    }

    public void callWebservice ()
    {
        // Offline, the content is swapped for noInternetTV, whose click listener calls this method
        // again as a retry. Online, the content comes back and the id is posted.
        if (!Utility.isConnectingToInternet(getActivity()))
        {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            noInternetTV.setVisibility(View.VISIBLE);
            sv.setVisibility(View.GONE);
        } else
        {
        	noInternetTV.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);
            
            JSONObject jobj = new JSONObject();
            try
            {
                // The request body is a single JSON object, for example {"id":"12"} for sponsor id
                // 12.
                jobj.put("id", sponsorIDStr);
                Utility.log_error("SPONSOR Detail", "Request for Sponsor detail: " + jobj.toString());
                // executeOnExecutor with THREAD_POOL_EXECUTOR lets this request run alongside
                // other AsyncTasks instead of queuing on the default serial executor. This
                // fragment is passed as the listener with request code 0.
                new SendXmlAsync(
                        URL.BASE_URL + "riderServicescontroller/sponsordetails",
                        jobj.toString(), this, getActivity()
                        , true, 0)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTimeOutErr (String result)
    {
        Utility.log_error("SponsorDetail", "SponsorDetail ChangePWD RESPONSE onTimeOutErr: " + result);
        // setCancelable(false) blocks the back key and outside taps, so the dialog closes only
        // through its OK button, which just dismisses it without retrying.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(result);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick (DialogInterface dialog, int which)
            {
            }
        });
        builder.show();
    }

    /**
     * Left empty because this screen hides the reschedule button in callActionBarMethods.
     */
    @Override
    public void onPressRescheduleButton (int reservationType)
    {
    }

}
