/*
 * Shows the logged-in user's pass purchases in a vertical RecyclerView, loaded from the
 * passhistory service. onActivityCreated sets up HomeActivity's toolbar for this screen and calls
 * callWebservice. callWebservice either shows a tap-to-retry no-internet view or posts the stored
 * user id through SendXmlAsync. The reply comes back to onResponse through XmlListener, which
 * builds passHistoryList and hands it to PassHistoryAdapter, or shows the empty view on any
 * non-success or parse error. onPressRescheduleButton takes a position into that same list, copies
 * that pass's reservation into shared preferences and opens the calendar reservations screen.
 */
package com.renrivel.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renrivel.adapter.PassHistoryAdapter;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.PassHistoryItem;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.APP_CONSTANTS;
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
 * XmlListener lets SendXmlAsync deliver the service reply or timeout here;
 * IRescheduleButtonCallback supplies a reschedule handler keyed by list position.
 */
public class PassHistoryFragment extends Fragment implements XmlListener, IRescheduleButtonCallback {
    /**
     * Inflated only once and kept across view recreations, so returning from the back stack reuses
     * the same view tree and RecyclerView.
     */
    View view;

    RecyclerView recList;
    TextView txtEmpty;
    TextView noInternetTV;
    Button buyPassBTN;
    /**
     * Replaced on each successful reply. Positions given to onPressRescheduleButton index into it,
     * so it must hold the same items the adapter was built with.
     */
    List<PassHistoryItem> passHistoryList;
    SharedPreferences mSharedPreferences;

    /**
     * All three fonts come from HomeActivity in onCreateView. typeFace styles this screen's labels
     * and button, and the regular font is passed to the adapter for the rows.
     */
    private Typeface typeface_montserrat_bold, typeface_montserrat_regular, typeFace;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recorded before inflating because the divider decoration must be added only on the first
        // pass. The kept RecyclerView still holds the earlier decoration, and RecyclerView stacks
        // every decoration it is given.
        boolean firstInflate = view == null;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_pass_history, container, false);
        }

        // These casts require the host to be HomeActivity; any other host throws
        // ClassCastException here.
        typeFace = ((HomeActivity) getActivity()).getTypeface();
        typeface_montserrat_bold = ((HomeActivity) getActivity()).getTypeface_montserrat_bold();
        typeface_montserrat_regular = ((HomeActivity) getActivity()).getTypeface_montserrat_regular();
        mSharedPreferences = HomeActivity.getSharedPrefInstance();
        recList = (RecyclerView) view.findViewById(R.id.passList);
        txtEmpty = (TextView) view.findViewById(R.id.pass_empty_view);
        txtEmpty.setTypeface(typeFace);
        noInternetTV = (TextView) view.findViewById(R.id.pass_no_internet_view);
        noInternetTV.setTypeface(typeFace);
        buyPassBTN = (Button) view.findViewById(R.id.pass_history_buy_pass_btn);
        buyPassBTN.setTypeface(typeFace);

        recList.setItemAnimator(new DefaultItemAnimator());
        if (firstInflate) {
            recList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list));
        }
        // The app's own LinearLayoutManager class, set up as vertical and not reversed.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recList.setLayoutManager(llm);

        // Captured once for the click handler. When this fragment has arguments, as after
        // newInstance, the purchase screen gets FROM_CONGRATS false; without arguments it gets
        // true. FROM_HOME_SCREEN is true either way.
        final Bundle mBundle = getArguments();

        buyPassBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                android.support.v4.app.Fragment fragment = new BuyBrdngPassFragment();
                // When present, this is the fragment's own arguments Bundle, so the flags below
                // are written into that same object and any existing keys such as param1 and
                // param2 are passed on with them.
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }

                if (mBundle != null) {
                    bundle.putBoolean("FROM_CONGRATS", false);
                    bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                } else {
                    bundle.putBoolean("FROM_CONGRATS", true);
                    bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                }
                fragment.setArguments(bundle);
                android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // Replaces whatever is in container_body and records the change under the
                // back-stack name Landing, so Back returns to this list and onCreateView reuses
                // the kept view.
                fragmentTransaction.replace(R.id.container_body, fragment).addToBackStack("Landing").commit();

                noInternetTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callWebservice();
                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the back stack. It hides the logo, bottom
        // tabs, marquee and right menu button, and shows the title.
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).showUserLogoutIcon(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Toolbar setup comes before the fetch: the title, back button, margins and hidden redeem,
        // reschedule, profile and logout controls belong to this screen.
        setHasOptionsMenu(true);
        ((HomeActivity) getActivity()).showActionBar();
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.pass_history_title), true);
        ((HomeActivity) getActivity()).showBackButton();
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).isFromLogout(false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
        ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
        HomeActivity.showUserProfileIcon(false);
        ((HomeActivity) getActivity()).showUserLogoutIcon(false);
        // The fetch uses recList, txtEmpty and noInternetTV, which onCreateView has already bound
        // by the time this callback runs. Each run of this callback sends a new request.
        callWebservice();
    }

    /**
     * The list is not cleared before a request, so the previous rows stay on screen until
     * onResponse replaces them. Offline, it shows a long toast and switches to the no-internet
     * view.
     */
    public void callWebservice() {
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            Utility.log_error("pass history", getString(R.string.no_internet));
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.VISIBLE);
            // A tap calls this method again, which checks connectivity afresh before sending
            // anything.
            noInternetTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callWebservice();
                }
            });
        } else {
            noInternetTV.setVisibility(View.GONE);
            JSONObject jObject = new JSONObject();
            try {
                // The value stored under PREF_USER_ID is sent as it is, in a body of the form
                // {"userId": value}.
                String loggedInUser_id_str = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
                Utility.log_error("PASS HISTORY", "USER ID FROM PREF: " + loggedInUser_id_str);

                jObject.put("userId", loggedInUser_id_str);

                // This fragment is passed as the listener, so the reply arrives in onResponse or
                // onTimeOutErr. The task runs on the shared thread-pool executor rather than the
                // serial default.
                SendXmlAsync asyncTaskRunner = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/passhistory", jObject.toString(), this, getActivity(), true, 0);
                asyncTaskRunner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Success needs a "response" value equal to "1", ignoring case. Any other value, an empty
     * passhistory array or a JSONException anywhere hides the list and no-internet view and shows
     * txtEmpty. A single bad entry therefore discards every entry.
     */
    @Override
    public void onResponse(String response, int urlType) {
        Utility.log_error("response Pass History", "RESPONSE FOR Pass History: " + response);

        try {
            JSONObject passHistoryJSON = new JSONObject(response);

            String responseStr = passHistoryJSON.getString("response");
            if (responseStr.equalsIgnoreCase("1")) {
                // A fresh list on every success, so items from an earlier reply never accumulate
                // and the new adapter below owns its own list.
                passHistoryList = new ArrayList<>();
                passHistoryList.clear();

                // Required even on success; if the key is missing, getJSONArray throws and the
                // catch shows the empty view.
                JSONArray passHistoryArray = passHistoryJSON.getJSONArray("passhistory");
                int passHistoryArrayLength = passHistoryArray.length();
                Utility.log_error("response Pass History", "RESPONSE FOR Pass History length : " + passHistoryArrayLength);

                if (passHistoryArrayLength > 0) {
                    for (int i = 0; i < passHistoryArrayLength; i++) {
                        Utility.log_error("response Pass History", "RESPONSE FOR Pass History array  : " + i);
                        PassHistoryItem phi = new PassHistoryItem();

                        // Every key read here is required. A missing key throws JSONException,
                        // which skips the adapter update and shows the empty view.
                        JSONObject passObj = passHistoryArray.getJSONObject(i);
                        String passIDStr = passObj.getString("id");
                        Utility.log_error("response Pass History", "RESPONSE FOR Pass History array passIDStr  : " + passIDStr);

                        String passNameStr = passObj.getString("pass_name");
                        Utility.log_error("response Pass History", "RESPONSE FOR Pass History array passNameStr  : " + passNameStr);

                        String passExpStatus = passObj.getString("expireStatus");
                        Utility.log_error("response Pass History", "RESPONSE FOR Pass History array passExpStatus  : " + passExpStatus);

                        String passDateValueStr = passObj.getString("dateValue");
                        Utility.log_error("response Pass History", "RESPONSE FOR Pass History array passDateValueStr  : " + passDateValueStr);

                        String passSecondsStr = passObj.getString("passSeconds");
                        Utility.log_error("response Pass History", "RESPONSE FOR Pass History array passSecondsStr  : " + passSecondsStr);

                        String passStatusStr = passObj.getString("pass_status");
                        String passActiveStatusStr = passObj.getString("pass_active_status");

                        // dateValue must contain '/'. For example, "03/15" gives ["15", "MAR"],
                        // stored below as custom date one and two. A value without '/' throws
                        // ArrayIndexOutOfBoundsException from the split indexing, which is not a
                        // JSONException.
                        String[] customDate = getCustomDateFromDatePassVal(passDateValueStr);

                        JSONArray reservationArr = passObj.getJSONArray("reservations");

                        // Only the first reservation fills the item; later entries are not read.
                        // hasReservations records whether the reservation fields were set at all.
                        if (reservationArr.length() > 0) {
                            JSONObject reservationObj = reservationArr.getJSONObject(0);
                            phi.setReservationID(reservationObj.getString("id"));
                            phi.setRouteID(reservationObj.getString("route_id"));
                            phi.setRouteName(reservationObj.getString("route_name"));
                            phi.setRouteTime(reservationObj.getString("route_time"));
                            phi.setBoardingPoint(reservationObj.getString("boarding_name"));
                            phi.setTimeSlot(reservationObj.getString("time_slot"));
                            phi.setBoardingID(reservationObj.getString("boarding_id"));
                            phi.setBoardingDate(reservationObj.getString("boarding_date"));
                            phi.setHasReservations(true);
                        } else {
                            phi.setHasReservations(false);
                        }

                        phi.setCustomDateOne(customDate[0]);
                        phi.setCustomDateTWO(customDate[1]);
                        phi.setPassID(passIDStr);
                        phi.setPassStatus(passStatusStr);
                        phi.setPassActiveStatus(passActiveStatusStr);
                        phi.setPassName(passNameStr);
                        phi.setPassDateVal(passDateValueStr);
                        phi.setExpireStatus(passExpStatus);
                        phi.setPassSeconds(passSecondsStr);

                        passHistoryList.add(phi);

                        if (passExpStatus.equalsIgnoreCase("0")) {
                        }
                    }

                    if (passHistoryList.size() > 0) {
                        Utility.log_error("response Pass History", "passHistoryList size : " + passHistoryList.size());
                        recList.setVisibility(View.VISIBLE);
                        txtEmpty.setVisibility(View.GONE);
                        noInternetTV.setVisibility(View.GONE);

                        // The adapter's reschedule callback is callbackReschedule, the host
                        // activity assigned in onAttach, not this fragment.
                        PassHistoryAdapter adapter = new PassHistoryAdapter(passHistoryList, typeface_montserrat_regular, getActivity(), mSharedPreferences, callbackReschedule);
                        recList.setAdapter(adapter);

                        adapter.SetOnItemClickListener(new PassHistoryAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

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
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
            noInternetTV.setVisibility(View.GONE);
        }
    }

    // Returns the part after '/' and the month abbreviation for the part before it.
    private String[] getCustomDateFromDatePassVal(String passDateVal) {
        // Only the first two pieces are used. Both are trimmed, so " 03 / 15" gives the same
        // result as "03/15".
        String[] separated = passDateVal.split("/");
        String subDateOne = separated[0];
        String subDateTwo = separated[1];

        String monthOne = subDateOne.trim();
        String monthTWO = subDateTwo.trim();

        String monthFinalStr1;

        // The match needs two-digit text. Anything else, such as "3" without a leading zero or
        // "13", falls through to JAN.
        if (monthOne.equalsIgnoreCase("01"))
            monthFinalStr1 = "JAN";
        else if (monthOne.equalsIgnoreCase("02"))
            monthFinalStr1 = "FEB";
        else if (monthOne.equalsIgnoreCase("03"))
            monthFinalStr1 = "MAR";
        else if (monthOne.equalsIgnoreCase("04"))
            monthFinalStr1 = "APR";
        else if (monthOne.equalsIgnoreCase("05"))
            monthFinalStr1 = "MAY";
        else if (monthOne.equalsIgnoreCase("06"))
            monthFinalStr1 = "JUN";
        else if (monthOne.equalsIgnoreCase("07"))
            monthFinalStr1 = "JULY";
        else if (monthOne.equalsIgnoreCase("08"))
            monthFinalStr1 = "AUG";
        else if (monthOne.equalsIgnoreCase("09"))
            monthFinalStr1 = "SEP";
        else if (monthOne.equalsIgnoreCase("10"))
            monthFinalStr1 = "OCT";
        else if (monthOne.equalsIgnoreCase("11"))
            monthFinalStr1 = "NOV";
        else if (monthOne.equalsIgnoreCase("12"))
            monthFinalStr1 = "DEC";
        else
            monthFinalStr1 = "JAN";

        // The order is the part after '/' first and the month second. onPressRescheduleButton
        // passes element 0 on as reschedule_date.
        String[] cusDate = new String[2];
        cusDate[0] = monthTWO;
        cusDate[1] = monthFinalStr1;

        return cusDate;
    }

    @Override
    public void onTimeOutErr(String mServiceName) {
        Utility.log_error("PassHistory", "PassHistory RESPONSE onTimeOutErr: " + mServiceName);
        // Shows the given text in a dialog that cannot be cancelled by Back or an outside tap; the
        // OK button only closes it. The list views stay as they were.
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
     * newInstance writes two strings under these keys, and onCreate reads them back into mParam1
     * and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public static PassHistoryFragment newInstance(String param1, String param2) {
        PassHistoryFragment fragment = new PassHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so any values
     * must travel in the arguments Bundle, as newInstance does.
     */
    public PassHistoryFragment() {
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

    /**
     * Assigned in onAttach from the host activity and handed to PassHistoryAdapter; this fragment
     * does not invoke it.
     */
    private IRescheduleButtonCallback callbackReschedule;

    @Override
    public void onPressRescheduleButton(int position) {
        // Requires a loaded passHistoryList and a position inside it. For a pass without
        // reservations, the reservation getters return whatever PassHistoryItem holds by default.
        PassHistoryItem passHistoryItem = passHistoryList.get(position);
        Bundle mBundle = new Bundle();
        mBundle.putString("FROM", "PUSH");
        mBundle.putBoolean("is_skip", false);
        mBundle.putString("reschedule_date", passHistoryItem.getCustomDateOne());
        mBundle.putBoolean("from_see_reservations", false);
        // These flags tell the calendar screen it was opened from pass history and not from a
        // push-style reschedule or the reservations list.
        mBundle.putBoolean("from_pass_history", true);

        // Converts the pattern yyyy-MM-dd into dd-MMMM-yyyy, where MMMM is the full month name.
        // The stored boarding date uses the converted form.
        String formatedDate = Utility.changeDateFormat(passHistoryItem.getBoardingDate(), "yyyy-MM-dd", "dd-MMMM-yyyy");

        // The eight preferences written here describe the chosen reservation for the screen opened
        // next: route, reservation, route name, boarding date, route time, slot, boarding point
        // and stop.
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_ROUTE_ID, passHistoryItem.getRouteID());
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_ID, passHistoryItem.getReservationID());
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_NAME, passHistoryItem.getRouteName());
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_DATE, formatedDate);
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_TIME, passHistoryItem.getRouteTime());
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_TIME_SLOT, passHistoryItem.getTimeSlot());
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_NAME, passHistoryItem.getBoardingPoint());
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_STOP_ID, passHistoryItem.getBoardingID());

        CalenderReservationsFragment calenderReservationsFragment = new CalenderReservationsFragment();
        mBundle.putBoolean("FROM_PURCHASE_SCREEN", true);
        FragmentManager fm = getFragmentManager();
        calenderReservationsFragment.setArguments(mBundle);
        // The transaction is recorded under the back-stack name pass_history, so Back returns to
        // this list.
        fm.beginTransaction().replace(R.id.container_body, calenderReservationsFragment).addToBackStack("pass_history").commit();
    }


    @Override
    public void onAttach(Activity context) {
        // Uses the Activity overload of onAttach. A host that does not implement
        // IRescheduleButtonCallback fails here with a ClassCastException whose message starts with
        // the host's toString.
        super.onAttach(context);
        try {
            callbackReschedule = (IRescheduleButtonCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MyInterface ");
        }
    }

}
