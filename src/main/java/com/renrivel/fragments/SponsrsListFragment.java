/*
 * Shows a vertical list of sponsors fetched from the server and opens a sponsor detail screen when
 * one is picked. onCreateView inflates and wires the views. onActivityCreated sets up the host
 * activity's toolbar and starts the first fetch through callWebservice, and the result comes back
 * through the XmlListener callbacks onResponse or onTimeOutErr. At any time one of three views is
 * shown: the list, the empty message, or the no-internet message, which the user can tap to retry.
 * callWebservice and onResponse touch the view fields, so they depend on onCreateView having run
 * first, and onCreateView, onActivityCreated and onResume all cast getActivity() to HomeActivity.
 */
package com.renrivel.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrivel.adapter.SponsorsListAdapter;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.SponsorsItem;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.DividerItemDecoration;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link SponsrsListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SponsrsListFragment extends Fragment implements XmlListener, IRescheduleButtonCallback {

    /**
     * Bundle keys shared by newInstance and onCreate; the stored values are read back into mParam1
     * and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Fonts taken from HomeActivity in onCreateView; typeFace styles the message views and
     * dialogs, and typeface_montserrat_regular is handed to the list adapter.
     */
    private Typeface typeFace;
    private Typeface typeface_montserrat_bold;
    private Typeface typeface_montserrat_regular;
    /**
     * Kept across onCreateView calls, so a fragment coming back from the back stack reuses the
     * same inflated layout instead of inflating a new one.
     */
    View view;
    TextView noInternetTV,txtEmpty;
    RecyclerView recList;
    SharedPreferences mSharedPreferences;
    /**
     * Assigned only after a successful, non-empty parse; the item click listener reads it at click
     * time to map a tapped position to a sponsor.
     */
    List<SponsorsItem> sponsorsList;



    /**
     * Arguments go in a Bundle rather than constructor fields so they survive when the system
     * recreates the fragment through the empty constructor.
     */
    public static SponsrsListFragment newInstance(String param1, String param2) {
        SponsrsListFragment fragment = new SponsrsListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SponsrsListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        boolean firstCreate = view == null;
        // On a repeat call the old view is returned with its children intact, so the findViewById
        // lookups below still resolve against it.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sponsors_list, container, false);
        }

        // This cast throws ClassCastException if any other activity hosts the fragment.
        typeFace = ((HomeActivity)  getActivity()).getTypeface();
        typeface_montserrat_bold = ((HomeActivity)  getActivity()).getTypeface_montserrat_bold();
        typeface_montserrat_regular = ((HomeActivity)  getActivity()).getTypeface_montserrat_regular();

        mSharedPreferences = HomeActivity.getSharedPrefInstance();


        noInternetTV   = (TextView) view.findViewById(R.id.sl_no_internet_view);
        noInternetTV.setTypeface(typeFace);

        recList = (RecyclerView) view.findViewById(R.id.sponsorsList);

        // view when no Sponspor found
        txtEmpty   = (TextView) view.findViewById(R.id.sl_empty_view);
        txtEmpty.setTypeface(typeFace);

        recList.setItemAnimator(new DefaultItemAnimator());

        // The decoration stays on the reused RecyclerView, so adding it on every onCreateView
        // would stack extra dividers; the layout manager, by contrast, is simply replaced each
        // time.
        if (firstCreate) {
            recList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list));
        }
        LinearLayoutManager lManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        recList.setLayoutManager(lManager);


        // Tapping the no-internet message is the retry path; it reruns the same connectivity check
        // and request.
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
        setHasOptionsMenu(true);
        ((HomeActivity)  getActivity()).showUserProfileIcon(false);
        ((HomeActivity)  getActivity()).showUserLogoutIcon(false);
        ((HomeActivity)  getActivity()).showActionBar();
        ((HomeActivity)  getActivity()).toolbarLogoIV.setVisibility(View.GONE);
        ((HomeActivity)  getActivity()).titleBatTV.setVisibility(View.VISIBLE);
        ((HomeActivity)  getActivity()).setActionBarTitle(getString(R.string.sponsors_title_text),false);
        ((HomeActivity)  getActivity()).showBackButton();
        ((HomeActivity)  getActivity()).setToolbarMargins(false);
        ((HomeActivity)  getActivity()).isFromLogout(false);
        ((HomeActivity)  getActivity()).showHideRedeemButton(false, this);
        ((HomeActivity)  getActivity()).showHideRescheduleReservationButton(false, this);

        // The fetch starts here, after the toolbar is configured and the views exist, and it runs
        // again each time onActivityCreated is called.
        callWebservice();

    }

    public void callWebservice(){
        // Offline: only the no-internet view is shown, plus a long toast; no request is sent, and
        // any current list is hidden rather than cleared.
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(),getString(R.string.no_internet));
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.VISIBLE);
        } else {
            noInternetTV.setVisibility(View.GONE);


            // This fragment is passed as the listener together with id 0, which comes back to
            // onResponse. THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks
            // instead of queueing behind them on the default serial executor.
            SendXmlAsync listXml = new SendXmlAsync(URL.BASE_URL+"riderServicescontroller/sponsors", "", this,getActivity(), true, 0);
            listXml.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    public void onResume() {
        // Reapplies part of the toolbar state set in onActivityCreated and also hides the bottom
        // tabs, the marquee and the right menu button, which onActivityCreated does not touch.
        super.onResume();
        ((HomeActivity)  getActivity()).showUserProfileIcon(false);
        ((HomeActivity)  getActivity()).toolbarLogoIV.setVisibility(View.GONE);
        ((HomeActivity)  getActivity()).titleBatTV.setVisibility(View.VISIBLE);
        ((HomeActivity)  getActivity()).ln_home_bottom_tab.setVisibility(View.GONE);
        ((HomeActivity)  getActivity()).txt_marquee_text.setVisibility(View.GONE);
        ((HomeActivity)  getActivity()).rightMenuBtn.setVisibility(View.GONE);
    }

    @Override
    public void onPressRescheduleButton(int pos) {

    }


    @Override
    public void onResponse(String Response, int id) {
        Utility.log_error("response Sponsors list", "RESPONSE FOR Sponsors list: " + Response);
        try {

            // Expected shape: an object whose "response" is "1" on success, plus a "sponsors"
            // array of objects carrying id, stop_name, display_address and stop_image_android. A
            // body that is not JSON, or that lacks "response", lands in the catch and shows the
            // empty view.
            JSONObject jobj = new JSONObject(Response);

            String resObj = jobj.getString("response");

            // getString turns a numeric status into text, so both 1 and "1" pass; any other value,
            // for example "0", falls to the empty view.
            if (resObj.equalsIgnoreCase("1")) {

                // Items are collected in a fresh list and published only after the loop, so a
                // JSONException partway through leaves the previous sponsorsList and adapter in
                // place, though hidden behind the empty view.
                List<SponsorsItem> parsedList = new ArrayList<>();

                JSONArray jarr = jobj.getJSONArray("sponsors");

                int size = jarr.length();

                if(size > 0) {
                    for (int i = 0; i < size; i++) {

                        SponsorsItem sponsorsItem = new SponsorsItem();
                        JSONObject jsonObj = jarr.getJSONObject(i);

                        // getString throws JSONException if any entry lacks one of these keys.
                        // That abandons the whole list, and the catch shows the empty view.
                        String sponsorIDStr = jsonObj.getString("id");
                        String sponsorStopNameStr = jsonObj.getString("stop_name");
                        String displayAddressStr = jsonObj.getString("display_address");
                        String sponsorStopImage = jsonObj.getString("stop_image_android");

                        sponsorsItem.setSponsorsID(sponsorIDStr);
                        sponsorsItem.setStopNameStr(sponsorStopNameStr);
                        sponsorsItem.setDisplayAddress(displayAddressStr);
                        sponsorsItem.setStopImage(sponsorStopImage);

                        parsedList.add(sponsorsItem);
                    }

                    if (parsedList.size() > 0) {
                        sponsorsList = parsedList;
                        recList.setVisibility(View.VISIBLE);
                        txtEmpty.setVisibility(View.GONE);
                        noInternetTV.setVisibility(View.GONE);

                        // A new adapter is built for each successful response and replaces any
                        // previous one, along with its click listener.
                        SponsorsListAdapter adapter = new SponsorsListAdapter(sponsorsList, typeface_montserrat_regular, getActivity(),1);
                        recList.setAdapter(adapter);
                        adapter.SetOnItemClickListener(new SponsorsListAdapter.OnItemClickListener() {

                            @Override
                            public void onItemClick(View v, int position) {
                                // The detail screen receives the sponsor's id and stop name under
                                // sponsor_id and sponsor_name, the same keys showAlertDialog uses.
                                Bundle b = new Bundle();
                                b.putString("sponsor_id", sponsorsList.get(position).getSponsorsID());
                                b.putString("sponsor_name", sponsorsList.get(position).getStopNameStr());

                                Fragment fragment = new SponsorDetailFragment();
                                FragmentManager fMangaer = getFragmentManager();
                                fragment.setArguments(b);
                                // replace swaps out everything in container_body, and
                                // addToBackStack("sponsor") lets Back return here, where the
                                // retained view field supplies the layout again.
                                fMangaer.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("sponsor").commit();
                            }
                        });

                    } else {
                        recList.setVisibility(View.GONE);
                        txtEmpty.setVisibility(View.VISIBLE);
                        noInternetTV.setVisibility(View.GONE);
                    }

                }
                else{
                    recList.setVisibility(View.GONE);
                    txtEmpty.setVisibility(View.VISIBLE);
                    noInternetTV.setVisibility(View.GONE);
                }

            }else {
                // Reached when "response" is anything but "1"; it shows the same empty state as an
                // empty sponsors array.
                recList.setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
                noInternetTV.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
            noInternetTV.setVisibility(View.GONE);
        }
    }


    //============================  ALERT-DIALOG ("CONFIRM","CANCEL") ========================================
    public void showAlertDialog(String textMessage, final String sponsorId, final String sponsorName) {
        // Confirm calls Utility.clearAllSharedPreferences1, then opens SponsorDetailFragment with
        // the given id and name through the same transaction the list click makes. Cancel only
        // dismisses.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.dialog_log_out, null);
        alert.setView(alertLayout);

        TextView txtMsg      = (TextView)alertLayout.findViewById(R.id.txtViewAlrtMsgTV);
        TextView txtHeader   = (TextView)alertLayout.findViewById(R.id.logout_hdr_tv);
        txtMsg.setTypeface(typeFace);
        txtHeader.setTypeface(typeFace);
        txtHeader.setText(getResources().getString(R.string.alert_dialog_title));
        txtMsg.setText(textMessage);

        alert.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                Utility.clearAllSharedPreferences1(getActivity());
                dialog.dismiss();
                Bundle b = new Bundle();
                b.putString("sponsor_id", sponsorId);
                b.putString("sponsor_name", sponsorName);

                Fragment fragment = new SponsorDetailFragment();
                FragmentManager fMangaer = getFragmentManager();
                fragment.setArguments(b);
                fMangaer.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("sponsor").commit();
            }

        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog ad = alert.create();

        // With cancelable off, Back or a tap outside cannot close the dialog, so one of the two
        // buttons has to be pressed.
        ad.setCancelable(false);
        ad.show();

        // getButton returns the dialog buttons only after show() has run, so all of this styling
        // has to stay after the show call.
        ad.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        ad.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));


        // COMPLEX_UNIT_PX sets 25 raw pixels with no density scaling, so the labels look
        // physically smaller on denser screens.
        ad.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
        ad.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
        ad.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeFace, Typeface.BOLD);
        ad.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(typeFace, Typeface.BOLD);

    }
    //=============================================================================================================================


    @Override
    public void onTimeOutErr(String error) {
        Utility.log_error("SponsorList", "SponsorList RESPONSE onTimeOutErr: " + error);
        // Uses the framework android.app.AlertDialog, not the support version used above. The OK
        // listener can stay empty because pressing a dialog button already dismisses it, and since
        // the dialog is not cancelable, OK is the only way out. No retry is started from here.
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(error);
        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        alertDialogBuilder.show();
    }


}
