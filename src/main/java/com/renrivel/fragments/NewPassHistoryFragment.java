/*
 * Fetches the signed-in user's pass history from a web service and shows it as a list, with an
 * empty view and a tap-to-retry view for when there is no connection. onCreateView builds or
 * reuses the layout, and onActivityCreated then starts callWebservice. That method posts the user
 * id through SendXmlAsync, and the result comes back through the XmlListener methods onResponse or
 * onTimeOutErr. onResponse fills passHistoryList and binds a new adapter. onPressRescheduleButton
 * reads that same list by position, saves the chosen reservation into shared preferences and opens
 * the calendar fragment. The host activity must be a PassTicketHistoryActivity that also
 * implements IRescheduleButtonCallback.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renrivel.adapter.PassHistoryAdapter;
import com.renrivel.customer.PassTicketHistoryActivity;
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

public class NewPassHistoryFragment extends Fragment implements XmlListener,IRescheduleButtonCallback {
    private RecyclerView recList;
    private SharedPreferences mSharedPreferences;

    /**
     * Stays null until a response whose "response" value is "1" arrives, and is replaced by a new
     * list on each such response. onPressRescheduleButton indexes into it, so it relies on a
     * response having been handled first.
     */
    private List<PassHistoryItem> passHistoryList;
    private TextView txtEmpty,noInternetTV;
    private Typeface typeface_montserrat_regular;

    /**
     * Kept across onCreateView calls, so a fragment coming back from the back stack returns the
     * same inflated hierarchy instead of inflating again.
     */
    private View view;

    /**
     * Assigned in onAttach from the host activity and passed to the adapter, so reschedule presses
     * in the list go to the activity.
     */
    private IRescheduleButtonCallback callbackReschedule;

    public NewPassHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recorded before inflating, so the divider decoration below is added only on first
        // creation; adding it again to a reused RecyclerView would stack a second divider.
        boolean isNewView = view == null;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_pass_history, container, false);
        }

        // These casts throw ClassCastException unless the host is a PassTicketHistoryActivity.
        Typeface mTypeface = ((PassTicketHistoryActivity) getActivity()).getTypeface();
        typeface_montserrat_regular = ((PassTicketHistoryActivity) getActivity()).getTypeface_montserrat_regular();


        mSharedPreferences = ((PassTicketHistoryActivity) getActivity()).getSharedPrefInstance();

        // Views are looked up again even when the hierarchy is reused, so the fields always point
        // at the views of the returned hierarchy.
        recList = (RecyclerView) view.findViewById(R.id.passList);
        txtEmpty = (TextView) view.findViewById(R.id.pass_empty_view);
        txtEmpty.setTypeface(mTypeface);

        noInternetTV = (TextView) view.findViewById(R.id.pass_no_internet_view);
        noInternetTV.setTypeface(mTypeface);

        Button btnBuyPass = (Button) view.findViewById(R.id.pass_history_buy_pass_btn);
        btnBuyPass.setTypeface(mTypeface);

        recList.setItemAnimator(new DefaultItemAnimator());
        if (isNewView) {
            recList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list));
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recList.setLayoutManager(mLayoutManager);
        // Captured once here; the click handler below uses it to choose the flags. For example, a
        // fragment created with arguments sends FROM_CONGRATS false, and one created without
        // arguments sends true.
        final Bundle mBundle = getArguments();

        btnBuyPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new BuyPassFragment();
                // When arguments exist, this is the fragment's own arguments bundle, so the flags
                // are written into it and it is shared with BuyPassFragment.
                Bundle fragBundle = getArguments();
                if (mBundle != null) {
                    fragBundle.putBoolean("FROM_CONGRATS", false);
                    fragBundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);

                } else {
                    // With no arguments there is no bundle to reuse, so a fresh one is made.
                    if (fragBundle == null) {
                        fragBundle = new Bundle();
                    }
                    fragBundle.putBoolean("FROM_CONGRATS", true);
                    fragBundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                }

                fragment.setArguments(fragBundle);
                // Added to the back stack under "Landing", so Back returns here and onCreateView
                // reuses the kept view.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment)
                        .addToBackStack("Landing")
                        .commit();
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks the host to include this fragment in options menu creation.
        setHasOptionsMenu(true);

        ((PassTicketHistoryActivity) getActivity()).setTitleText(getString(R.string.side_menu_pass_history));
        ((PassTicketHistoryActivity) getActivity()).showHideTabs(true);

        // Runs on every activity creation, so the history is reloaded each time this point is
        // reached.
        callWebservice();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try
        {
            // Fails fast at attach time with a readable message if the host does not implement the
            // callback.
            callbackReschedule = (IRescheduleButtonCallback) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement MyInterface ");
        }
    }

    @Override
    public void onPressRescheduleButton(int position) {
        // The position must be a valid index into passHistoryList, whose order is the server's
        // "passhistory" array order as built in onResponse.
        PassHistoryItem curItem = passHistoryList.get(position);
        Bundle rescheduleBundle = new Bundle();
        rescheduleBundle.putString("FROM", "PUSH");
        rescheduleBundle.putBoolean("is_skip", false);
        // customDateOne holds the day-of-month part of the pass's dateValue, as set in onResponse.
        rescheduleBundle.putString("reschedule_date", curItem.getCustomDateOne());
        rescheduleBundle.putBoolean("from_see_reservations", false);
        rescheduleBundle.putBoolean("from_pass_history",true);

        //Converting the boarding date into dd-MMMM-yyyy (i.e) 25-July-2015
        String formattedBoardingDate = Utility.changeDateFormat(curItem.getBoardingDate(), "yyyy-MM-dd", "dd-MMMM-yyyy");

        //Storing the key values into the shared preferences.
        //So that these values will be used while rescheduling the trip.
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_ROUTE_ID, curItem.getRouteID());
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_ID, curItem.getReservationID());
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_NAME, curItem.getRouteName());
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_DATE, formattedBoardingDate);
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_TIME, curItem.getRouteTime());
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_TIME_SLOT, curItem.getTimeSlot());
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_NAME, curItem.getBoardingPoint());
        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_STOP_ID, curItem.getBoardingID());


        Fragment newFragment = new NewCalenderReservationFragment();
        // Put in before setArguments below, so the new fragment receives it with the other flags.
        rescheduleBundle.putBoolean("FROM_PURCHASE_SCREEN", true);

        // Uses the manager that holds this fragment; the transaction swaps container_body and adds
        // it to the back stack as "pass_history".
        FragmentManager transaction = getFragmentManager();

        // Replace whatever is in the container_body view with this fragment,
        // and add the transaction to the back stack
        newFragment.setArguments(rescheduleBundle);
        transaction.beginTransaction().replace(R.id.container_body, newFragment)
                .addToBackStack("pass_history")
                .commit();
    }

    public void callWebservice() {
        // Offline path: shows a toast, hides both the list and the empty text, and shows the
        // no-internet text. Tapping that text calls this method again, which is how the user
        // retries.
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            Utility.log_error("pass history", getString(R.string.no_internet));
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.VISIBLE);
            noInternetTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callWebservice();
                }
            });
        } else {
            // Online path: the no-internet text is hidden at once, while the list and empty views
            // keep their state until onResponse sets them.
            noInternetTV.setVisibility(View.GONE);
            JSONObject passJObj = new JSONObject();
            try {
                // The request body is a JSON object with a single "userId" key taken from shared
                // preferences.
                String userIdStr = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
                Utility.log_error("PASS HISTORY", "USER ID FROM PREF: " + userIdStr);
                passJObj.put("userId", userIdStr);

                // Passing this as the listener routes the result to onResponse or onTimeOutErr
                // with call code 0. executeOnExecutor with THREAD_POOL_EXECUTOR runs it alongside
                // other AsyncTasks rather than queued on the default serial executor.
                SendXmlAsync sendBoardingAsyncObj = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/passhistory", passJObj.toString(), this, getActivity(), true, 0);
                sendBoardingAsyncObj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            } catch (JSONException e) {
                // If building the body fails, nothing is sent and the views stay as they are.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onResponse(String response, int callCode) {
        Utility.log_error("response Pass History", "RESPONSE FOR Pass History: " + response);

        try {
            // A parse error or any missing key ends parsing. Items already read are dropped, no
            // adapter is set, and the empty view is shown.
            JSONObject passObj = new JSONObject(response);
            // Only a "response" value of "1" counts as success. Any other value shows the empty
            // view.
            String errCodeStr = passObj.getString("response");

            if (errCodeStr.equalsIgnoreCase("1")) {

                passHistoryList = new ArrayList<PassHistoryItem>();
                passHistoryList.clear();

                // A missing "passhistory" key throws and lands in the catch below.
                JSONArray passArrayObj = passObj.getJSONArray("passhistory");
                int passArrayLength = passArrayObj.length();
                Utility.log_error("response Pass History", "RESPONSE FOR Pass History length : " + passArrayLength);

                // An empty array leads to the empty view rather than an empty list.
                if (passArrayLength > 0) {
                    for (int passLength = 0; passLength < passArrayLength; passLength++) {
                        Utility.log_error("response Pass History", "RESPONSE FOR Pass History array  : " + passLength);

                        PassHistoryItem curPassHistoryItem = new PassHistoryItem();
                        JSONObject passHistObj = passArrayObj.getJSONObject(passLength);

                        String passIDStr = passHistObj.getString("id");
                        Utility.log_error("response Pass History", "RESPONSE FOR Pass History array passIDStr  : " + passIDStr);

                        String passNameStr = passHistObj.getString("pass_name");
                        Utility.log_error("response Pass History", "RESPONSE FOR Pass History array passNameStr  : " + passNameStr);

                        String passExpStatus = passHistObj.getString("expireStatus");
                        Utility.log_error("response Pass History", "RESPONSE FOR Pass History array passExpStatus  : " + passExpStatus);

                        String passDateValueStr = passHistObj.getString("dateValue");
                        Utility.log_error("response Pass History", "RESPONSE FOR Pass History array passDateValueStr  : " + passDateValueStr);

                        String passSecondsStr = passHistObj.getString("passSeconds");
                        Utility.log_error("response Pass History", "RESPONSE FOR Pass History array passSecondsStr  : " + passSecondsStr);

                        String passTypeStr = passHistObj.getString("pass_status");
                        String passActiveStatusStr = passHistObj.getString("pass_active_status");
                        // Splits dateValue into {day, month name}. For example, "07/25/2015"
                        // splits into ["07", "25", "2015"] and gives {"25", "JULY"}. This helper
                        // can throw ArrayIndexOutOfBoundsException, which the JSONException catch
                        // does not handle.
                        String[] customDateValues = getCustomDateFromDatePassVal(passDateValueStr);

                        // Only the first reservation of a pass is read; the rest are ignored. An
                        // empty array marks the item with hasReservations false and leaves its
                        // reservation fields unset.
                        JSONArray reservationArrayObj = passHistObj.getJSONArray("reservations");
                        if (reservationArrayObj.length() > 0) {
                            JSONObject reservationObj = reservationArrayObj.getJSONObject(0);
                            String reservationIDStr = reservationObj.getString("id");
                            String routeIDStr = reservationObj.getString("route_id");
                            String routeNameStr = reservationObj.getString("route_name");
                            String routeTimeStr = reservationObj.getString("route_time");
                            String boardingPointStr = reservationObj.getString("boarding_name");
                            String timeSlotStr = reservationObj.getString("time_slot");
                            String boardingIdStr = reservationObj.getString("boarding_id");
                            String boardingDateStr = reservationObj.getString("boarding_date");

                            curPassHistoryItem.setReservationID(reservationIDStr);
                            curPassHistoryItem.setRouteID(routeIDStr);
                            curPassHistoryItem.setRouteName(routeNameStr);
                            curPassHistoryItem.setRouteTime(routeTimeStr);
                            curPassHistoryItem.setBoardingPoint(boardingPointStr);
                            curPassHistoryItem.setTimeSlot(timeSlotStr);
                            curPassHistoryItem.setBoardingID(boardingIdStr);
                            curPassHistoryItem.setBoardingDate(boardingDateStr);

                            curPassHistoryItem.setHasReservations(true);
                        } else {
                            curPassHistoryItem.setHasReservations(false);
                        }

                        // Index 0 is the day of month and index 1 is the short month name, in the
                        // order the helper returns them.
                        curPassHistoryItem.setCustomDateOne(customDateValues[0]);
                        curPassHistoryItem.setCustomDateTWO(customDateValues[1]);
                        curPassHistoryItem.setPassID(passIDStr);
                        curPassHistoryItem.setPassStatus(passTypeStr);
                        curPassHistoryItem.setPassActiveStatus(passActiveStatusStr);
                        curPassHistoryItem.setPassName(passNameStr);
                        curPassHistoryItem.setPassDateVal(passDateValueStr);
                        curPassHistoryItem.setExpireStatus(passExpStatus);
                        curPassHistoryItem.setPassSeconds(passSecondsStr);

                        passHistoryList.add(curPassHistoryItem);

                        if (passExpStatus.equalsIgnoreCase("0")) {
                        }

                    }

                    // When the loop finishes without throwing, the list holds one item per array
                    // entry.
                    if (passHistoryList.size() > 0) {
                        Utility.log_error("response Pass History", "passHistoryList size : " + passHistoryList.size());
                        recList.setVisibility(View.VISIBLE);
                        txtEmpty.setVisibility(View.GONE);
                        noInternetTV.setVisibility(View.GONE);

                        // A new adapter is built on every successful response. It gets the
                        // activity's callback, not this fragment, along with the regular typeface
                        // and preferences.
                        PassHistoryAdapter ca = new PassHistoryAdapter(passHistoryList, typeface_montserrat_regular, getActivity(), mSharedPreferences,callbackReschedule);
                        recList.setAdapter(ca);
                        ca.SetOnItemClickListener(new PassHistoryAdapter.OnItemClickListener() {

                            @Override
                            public void onItemClick(View v, int position) {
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
            // A JSON failure anywhere above ends here, so the user sees the empty view instead of
            // a partial list.
            e.printStackTrace();
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
            noInternetTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTimeOutErr(String str) {
        Utility.log_error("PassHistory", "PassHistory RESPONSE onTimeOutErr: " + str);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(str);
        alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alertDialogBuilder.show();
    }


    /**
     * Expects a string with "/" between month and day, month first. Input with fewer than two
     * parts throws ArrayIndexOutOfBoundsException at the second index.
     */
    private String[] getCustomDateFromDatePassVal(
            String passDateStr) {
        String[] curResultArray = passDateStr.split("/");

        String monthStr = curResultArray[0].trim(); // 0=month
        String dateStr = curResultArray[1].trim(); // 1=date

        // Falls back to JAN when the month is not recognised
        String monthName = "JAN";
        // Matching is on exact two-digit strings, so "07" gives JULY but "7" is not recognised and
        // stays JAN. The "01" case keeps the default. JULY is spelled with four letters while
        // every other month uses three.
        if (!monthStr.equalsIgnoreCase("01")) {
            if (monthStr.equalsIgnoreCase("02")) {
                monthName = "FEB";
            } else if (monthStr.equalsIgnoreCase("03")) {
                monthName = "MAR";
            } else if (monthStr.equalsIgnoreCase("04")) {
                monthName = "APR";
            } else if (monthStr.equalsIgnoreCase("05")) {
                monthName = "MAY";
            } else if (monthStr.equalsIgnoreCase("06")) {
                monthName = "JUN";
            } else if (monthStr.equalsIgnoreCase("07")) {
                monthName = "JULY";
            } else if (monthStr.equalsIgnoreCase("08")) {
                monthName = "AUG";
            } else if (monthStr.equalsIgnoreCase("09")) {
                monthName = "SEP";
            } else if (monthStr.equalsIgnoreCase("10")) {
                monthName = "OCT";
            } else if (monthStr.equalsIgnoreCase("11")) {
                monthName = "NOV";
            } else if (monthStr.equalsIgnoreCase("12")) {
                monthName = "DEC";
            }
        }

        // Day first and month name second; onResponse stores them as customDateOne and
        // customDateTWO in that order.
        return new String[]{dateStr, monthName};
    }
}
