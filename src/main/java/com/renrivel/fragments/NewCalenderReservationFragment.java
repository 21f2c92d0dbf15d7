/*
 * Shows a month calendar of bookable routes and lets the user pick a route, boarding point and
 * time slot, then either buys a pass for a new reservation or reschedules an existing one. On
 * start it reads the pass details from the fragment arguments and the last reservation from shared
 * preferences, then posts a calendar request; the reply fills a multimap of route records that the
 * calendar adapter and the three pick lists read. Taps on the route, boarding and time fields open
 * single-choice lists, and whichFieldClicked tells the shared selection callback which field
 * answered. The reserve button checks both fields, may show a disclaimer dialog first, and then
 * hands off to a payment screen or to a reschedule request. Server replies arrive in onResponse
 * and are told apart by the request code given to SendXmlAsync: 0 for calendar data, 1 for
 * reschedule.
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
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.renrivel.adapter.CalenderAdapter;
import com.renrivel.appconstants.Constants;
import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.ICalenderDataCallback;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.interfaces.PopWindowInterface;
import com.renrivel.model.CalenderDataBoardingPoints;
import com.renrivel.model.CalenderDataModel;
import com.renrivel.model.CalenderTimeSlots;
import com.renrivel.model.HomeCalendarRoutesEventsModel;
import com.renrivel.model.SpinnerDataModel;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.DialogUtils;
import com.renrivel.utils.PaymentWithoutCardDetailsUtil;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, network listener, calendar cell callback, list-choice callback,
 * dialog callback and payment listener, so every flow returns to this class and shares its fields.
 */
public class NewCalenderReservationFragment extends Fragment implements View.OnClickListener,
        XmlListener, ICalenderDataCallback, PopWindowInterface, IDialogCallback, IRescheduleButtonCallback, PaymentWithoutCardDetailsUtil.PaymentUtilListener {

    /**
     * Kept across onCreateView calls so the inflated layout and everything initialization set up
     * are reused rather than rebuilt.
     */
    private View view;
    private GridView calendarView;
    private ImageButton btnLastMonth, btnNextMonth;
    private TextView txtCurrentMonth, txt_route_time_value, txt_reservation_status;
    private Button btnReserveSeat;

    private LinearLayout ln_calender_detail;
    private TextView txt_total_seats;
    private EditText edt_boarding, edt_time_slot, edt_route_name;
    private SharedPreferences mSharedPreferences;

    /**
     * Pick-list rows are rebuilt from calenderDataModel or routeHashMap each time a field is
     * tapped; the selection callback marks the chosen row by the position the list reports.
     */
    private ArrayList<SpinnerDataModel> boardingSpinnerLst = new ArrayList<>();
    private ArrayList<SpinnerDataModel> timeSlotSpinnerLst = new ArrayList<>();
    private ArrayList<SpinnerDataModel> routeSpinnerLst = new ArrayList<>();
    /**
     * Index of the last accepted time slot, compared with each slot's index when the list is
     * rebuilt; it is reset to 100 whenever the route or date changes, and lists shorter than 101
     * entries never reach that index, so only the timeSlot text match checks a row.
     */
    private int POS_TimeSlot = 100;
    /**
     * Set by onClick just before a list opens (0 boarding, 1 time slot, 2 route) and read by
     * onItemSelectWithSingleChoice to route the answer.
     */
    private int whichFieldClicked = 0;
    /**
     * Keyed by route ID and filled by onResponse; a route that runs on several dates has one
     * record per date under the same key. The adapter gets this same instance, so it is cleared
     * and refilled in place and never replaced.
     */
    private Multimap<String, CalenderDataModel> routeHashMap = ArrayListMultimap.create();

    private CalenderAdapter adapter;
    private Calendar mCalender;
    /**
     * month is 1 to 12 while Calendar months start at 0, so every call into mCalender subtracts
     * one.
     */
    private int month, year;
    /**
     * Dates here (boardingDate and each record's route date) are held in dd-MMMM-yyyy text so they
     * can be compared with equals.
     */
    private String stopID = "", timeSlot = "", boardingDate = "", passIDStr = "1", sharedPassTempPassID = "", promoCouponCodeStr = "", routeID = "", passCount = "";
    /**
     * The route record currently chosen; hitRescheduleReservationWB and buyPass read its ID and
     * date, so one of the selection paths must set it before either runs.
     */
    private CalenderDataModel calenderDataModel;
    private String passforAll = "0";
    /**
     * Read from the "discount" argument when present; buyPass skips the card screens only when it
     * equals 100.
     */
    private double passDicount = 0;

    public NewCalenderReservationFragment() {
        // Required empty public constructor
    }

    /**
     * The null check makes the first call do all the setup; later calls, such as on return from
     * the back stack, return the same view with its fields and selections unchanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.activity_custom_calender, container, false);

            mCalender = Calendar.getInstance(Locale.getDefault());
            // Plus one turns Calendar's 0-based month into the 1 to 11 and 12 range the month
            // buttons step through.
            month = mCalender.get(Calendar.MONTH) + 1;
            year = mCalender.get(Calendar.YEAR);
            initialization();
        }
        return view;
    }

    /**
     * Binds views and listeners, loads pass data from the arguments and the previous booking from
     * preferences, and builds the first month grid. The calendar request is sent only when
     * arguments exist.
     */
    private void initialization() {
        Typeface gothamFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham.ttf");

        ln_calender_detail = (LinearLayout) view.findViewById(R.id.ln_calender_detail);
        calendarView = (GridView) view.findViewById(R.id.grid_calender_view);
        btnLastMonth = (ImageButton) view.findViewById(R.id.btn_last_month);
        btnNextMonth = (ImageButton) view.findViewById(R.id.btn_next_month);
        txtCurrentMonth = (TextView) view.findViewById(R.id.txt_current_month);
        txt_route_time_value = (TextView) view.findViewById(R.id.txt_route_time_value);
        TextView txt_boarding_label = (TextView) view.findViewById(R.id.txt_boarding_label);
        TextView txt_time_slot = (TextView) view.findViewById(R.id.txt_time_slot);
        txt_total_seats = (TextView) view.findViewById(R.id.txt_total_seats);
        edt_boarding = (EditText) view.findViewById(R.id.edt_boarding);
        edt_time_slot = (EditText) view.findViewById(R.id.edt_time_slot);
        edt_route_name = (EditText) view.findViewById(R.id.edt_route_name);
        btnReserveSeat = (Button) view.findViewById(R.id.btn_reserve_seat);

        txt_reservation_status = (TextView) view.findViewById(R.id.txt_reservation_expired);

        TextView txt_route_name = (TextView) view.findViewById(R.id.txt_route_name);
        TextView txt_route_time = (TextView) view.findViewById(R.id.txt_route_time);

        btnReserveSeat.setOnClickListener(this);
        edt_boarding.setOnClickListener(this);
        edt_time_slot.setOnClickListener(this);
        edt_route_name.setOnClickListener(this);

        btnReserveSeat.setTypeface(gothamFont);
        txt_route_name.setTypeface(gothamFont);
        txt_route_time.setTypeface(gothamFont);
        edt_route_name.setTypeface(gothamFont);
        txt_route_time_value.setTypeface(gothamFont);
        txt_boarding_label.setTypeface(gothamFont);
        txt_time_slot.setTypeface(gothamFont);
        txt_total_seats.setTypeface(gothamFont);
        txt_reservation_status.setTypeface(gothamFont);
        edt_boarding.setTypeface(gothamFont);
        edt_time_slot.setTypeface(gothamFont);

        // Preferences come from the host activity, so this fragment only works inside
        // PassTicketHistoryActivity; the cast fails with any other host.
        mSharedPreferences = ((PassTicketHistoryActivity) getActivity()).getSharedPrefInstance();

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("discount")) {
                passDicount = bundle.getDouble("discount");
            }
            // These getString calls give null for missing keys; a null sharedPassTempPassID is
            // what sends the reserve button to buyPass instead of a reschedule.
            sharedPassTempPassID = bundle.getString("shareable_temp_pass_id");
            passIDStr = bundle.getString("pass_id");
            promoCouponCodeStr = bundle.getString("couponCode");
            passCount = bundle.getString("pass_count");
            passforAll = bundle.getString("passforAll");

            routeID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_RESERVATION_ROUTE_ID);
            boardingDate = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_DATE);
            String routeName = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_NAME);
            String routeTime = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_ROUTE_TIME);
            timeSlot = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_TIME_SLOT);
            stopID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_STOP_ID);
            String boardingName = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_NAME);
            // Copies the stored boarding date into the reschedule key, which onResponse and
            // hitRescheduleReservationWB read back later as the working date.
            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.RESERVATION_RESCHEDULED_DATE, boardingDate);
            showReservationExpiredStatus();

            // When arriving from pass history the panel is filled with the stored booking and the
            // button reads "reschedule", which makes the reserve click go to a reschedule request
            // rather than a purchase.
            if(bundle.getBoolean("from_pass_history")) {
                ln_calender_detail.setVisibility(View.VISIBLE);
                edt_boarding.setText(boardingName);
                edt_time_slot.setText(timeSlot);
                edt_route_name.setText(routeName);
                txt_route_time_value.setText(routeTime);

                edt_route_name.setEnabled(true);
                btnReserveSeat.setText(getActivity().getResources().getString(R.string.reschedule));
                // Replaces the pass ID from the arguments with the one stored for the booking
                // being rescheduled.
                passIDStr = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);
            }

            callWebService();
        }

        txtCurrentMonth.setText(DateFormat.format("MMMM yyyy", mCalender.getTime()));
        txtCurrentMonth.setTypeface(gothamFont);
        // The adapter gets this fragment as its cell callback, which leads to onItemPressed, and
        // gets the shared route multimap.
        adapter = new CalenderAdapter(getActivity(), month, year, this, routeHashMap, 2);
        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);

        btnLastMonth.setOnClickListener(this);
        btnNextMonth.setOnClickListener(this);

    }

    /**
     * Rebuilds the grid for the given 1-based month and points mCalender at day one of it, for
     * example month 3 gives Calendar month 2, so the header shows the right month and year.
     */
    private void setGridCellAdapterToDate(int month, int year) {

        adapter = new CalenderAdapter(getActivity(), month, year, this, routeHashMap, 2);
        mCalender.set(year, month - 1, 1);
        txtCurrentMonth.setText(DateFormat.format("MMMM yyyy", mCalender.getTime()));
        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);
    }

    /**
     * Asks for all calendar data with request code 0; the JSON is built before sending, and a put
     * failure is only logged, so the request is still sent.
     */
    public void callWebService() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceType", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        new SendXmlAsync(URL.BASE_URL + "Service/calenderdata", jsonObject.toString(), this, getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        // Every listener registered in initialization lands here, told apart by view ID.
        switch (v.getId()) {
            case R.id.btn_reserve_seat:

                // Boarding point is checked before time slot, so when both are empty only the
                // boarding message shows.
                if (edt_boarding.getText().toString().equalsIgnoreCase("")) {
                    Utility.toast_short(getActivity(), getActivity().getResources().getString(R.string.boarding_point_empty));
                } else if (edt_time_slot.getText().toString().equalsIgnoreCase("")) {
                    Utility.toast_short(getActivity(), getActivity().getResources().getString(R.string.time_slot_empty));
                } else {
                    String disclaimer_flag = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(),
                            SharedPrefConstants.FROM_SIGNUP_OR_HOME);
                    String disclaimer_text = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(),
                            SharedPrefConstants.PREF_DISCLAIMER );
                    // With the flag set, nothing is sent yet; the disclaimer dialog uses ID 0, and
                    // its agree button goes through onPositiveButtonClicked, which repeats the
                    // branch below.
                    if(disclaimer_flag.equalsIgnoreCase("showDisclaimer")){
                        new DialogUtils().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.disclaimer_label)
                                ,disclaimer_text, getActivity().getResources().getString(R.string.agree)
                                , getActivity().getResources().getString(R.string.disagree), NewCalenderReservationFragment.this, 0);
                    }else{
                        // The button text picks the flow: "reserve seat" buys a pass unless a
                        // shareable temp pass ID exists, and any other text (reschedule) always
                        // reschedules.
                        if (btnReserveSeat.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.reserve_seat))) {

                            if (sharedPassTempPassID == null) {
                                buyPass();
                            } else {
                                // An empty temp pass ID is set to null so
                                // hitRescheduleReservationWB sends passIDStr and keeps the stored
                                // reservation ID.
                                if (sharedPassTempPassID.equalsIgnoreCase(""))
                                    sharedPassTempPassID = null;
                                hitRescheduleReservationWB();
                            }
                        } else {
                            if (sharedPassTempPassID != null && sharedPassTempPassID.equalsIgnoreCase(""))
                                sharedPassTempPassID = null;
                            hitRescheduleReservationWB();
                        }
                    }
                }
                break;

            case R.id.btn_last_month:
                // Going back from month 1 wraps to 12 of the year before; going forward from 12
                // wraps to 1 of the next year.
                if (month <= 1) {
                    month = 12;
                    year--;
                } else {
                    month--;
                }
                setGridCellAdapterToDate(month, year);
                break;

            case R.id.btn_next_month:
                if (month > 11) {
                    month = 1;
                    year++;
                } else {
                    month++;
                }
                setGridCellAdapterToDate(month, year);
                break;

            case R.id.edt_boarding:

                // Boarding and time-slot lists are drawn from the chosen route record, so a route
                // name must be picked first.
                if(edt_route_name.getText().toString().equalsIgnoreCase("")) {
                    Utility.toast_short(getActivity(), getActivity().getResources().getString(R.string.select_route_name));
                } else {
                    whichFieldClicked = 0;
                    boardingSpinnerLst.clear();
                    // With no route record yet the list is not shown, even though
                    // whichFieldClicked and the cleared list are already updated.
                    if (calenderDataModel != null) {
                        for (int i = 0; i < calenderDataModel.getCalenderDataBoardingPointsLst().size(); i++) {
                            SpinnerDataModel model = new SpinnerDataModel();
                            model.setmID(calenderDataModel.getCalenderDataBoardingPointsLst().get(i).getStopID());
                            // The stop matching the stored stopID is shown as checked, so a
                            // prefilled booking opens with its stop selected.
                            if (calenderDataModel.getCalenderDataBoardingPointsLst().get(i).getStopID()
                                    .equalsIgnoreCase(stopID)) {
                                model.setChecked(true);
                            } else {
                                model.setChecked(false);
                            }
                            model.setmItem(calenderDataModel.getCalenderDataBoardingPointsLst().get(i).getDisplayAddress());
                            boardingSpinnerLst.add(model);
                        }

                        Utility.displayOptions(getActivity(), edt_boarding, boardingSpinnerLst, NewCalenderReservationFragment.this, Constants.SINGLE_CHOICE);
                    }
                }
                break;
            case R.id.edt_time_slot:

                if(edt_route_name.getText().toString().equalsIgnoreCase("")) {
                    Utility.toast_short(getActivity(), getActivity().getResources().getString(R.string.select_route_name));
                } else {
                    whichFieldClicked = 1;
                    timeSlotSpinnerLst.clear();
                    if (calenderDataModel != null) {
                        for (int i = 0; i < calenderDataModel.getCalenderTimeSlotsLst().size(); i++) {
                            SpinnerDataModel model = new SpinnerDataModel();
                            // A slot is checked when its index matches the last accepted position
                            // or its text matches the stored timeSlot.
                            if (POS_TimeSlot == i || calenderDataModel.getCalenderTimeSlotsLst().get(i).getTimeSlot()
                                    .equalsIgnoreCase(timeSlot)) {
                                model.setChecked(true);
                            } else {
                                model.setChecked(false);
                            }
                            model.setmItem(calenderDataModel.getCalenderTimeSlotsLst().get(i).getTimeSlot());
                            timeSlotSpinnerLst.add(model);
                        }
                        Utility.displayOptions(getActivity(), edt_time_slot, timeSlotSpinnerLst, NewCalenderReservationFragment.this, Constants.SINGLE_CHOICE);
                    }
                }
                break;
            // Lists only routes whose date equals boardingDate; a route present on several dates
            // appears once, for the record of that date.
            case R.id.edt_route_name:
                whichFieldClicked = 2;
                routeSpinnerLst.clear();
                for (Map.Entry<String, CalenderDataModel> entry : routeHashMap.entries()) {
                    if(entry.getValue().getRouteDate().equals(boardingDate)) {
                        SpinnerDataModel spinnerDataModel = new SpinnerDataModel();
                        spinnerDataModel.setmID(entry.getValue().getID());
                        spinnerDataModel.setmItem(entry.getValue().getStartName().toString().trim());
                        if(entry.getValue().getID().equalsIgnoreCase(routeID)) {
                            spinnerDataModel.setChecked(true);
                        } else {
                            spinnerDataModel.setChecked(false);
                        }
                        routeSpinnerLst.add(spinnerDataModel);
                    }
                }
                Utility.displayOptions(getActivity(), edt_route_name, routeSpinnerLst,NewCalenderReservationFragment.this, Constants.SINGLE_CHOICE);
                break;
        }
    }

    /**
     * Builds and posts the reschedule request with code 1; its reply is handled by onResponse.
     */
    private void hitRescheduleReservationWB() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", Utility.getValueFromSharedPref(mSharedPreferences
                    ,getActivity(), SharedPrefConstants.PREF_USER_ID_TAG));
            jsonObject.put("route_id", calenderDataModel.getID());
            jsonObject.put("boarding_id", stopID);
            // The stored date is kept as dd-MMMM-yyyy and converted to yyyy-MM-dd for the server.
            jsonObject.put("boarding_date", Utility.changeDateFormat(Utility.getValueFromSharedPref(mSharedPreferences
                    , getActivity(), SharedPrefConstants.RESERVATION_RESCHEDULED_DATE), "dd-MMMM-yyyy", "yyyy-MM-dd"));

            // pass_id priority: a non-empty temp pass ID, else a non-empty passIDStr, else "1".
            if(sharedPassTempPassID != null && !sharedPassTempPassID.equalsIgnoreCase("")) {
                jsonObject.put("pass_id", sharedPassTempPassID);
            } else if(passIDStr != null && !passIDStr.equalsIgnoreCase("")){
                jsonObject.put("pass_id", passIDStr);
            } else {
                jsonObject.put("pass_id", "1");
            }
            jsonObject.put("time_slot", edt_time_slot.getText().toString());
            jsonObject.put("reservation_id", Utility.getValueFromSharedPref(mSharedPreferences,getActivity(),SharedPrefConstants.PREF_RESERVATION_ID));

            // put replaces the earlier reservation_id, so any non-null temp pass ID, including an
            // empty one from the disclaimer path, sends 0.
            if(sharedPassTempPassID != null) {
                jsonObject.put("reservation_id", 0);
            }

            new SendXmlAsync(URL.BASE_URL + "reservation/reschedulebooking"
                    , jsonObject.toString(), this, getActivity(), true, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the host title and hides its tabs each time the activity is created for this
        // fragment.
        setHasOptionsMenu(true);
        ((PassTicketHistoryActivity)getActivity()).setTitleText(getString(R.string.reservation));
        ((PassTicketHistoryActivity)getActivity()).showHideTabs(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onResponse(String result, int methodType) {
        // Code 0 is the calendar reply; code 1 is the reschedule reply.
        if (methodType == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray calendersArr = jsonObject.getJSONArray("calenderArr");
                // The map is emptied before parsing, so a JSONException part way leaves only the
                // routes read so far and skips the selection and refresh below.
                routeHashMap.clear();
                for (int i = 0; i < calendersArr.length(); i++) {
                    JSONObject obj = calendersArr.getJSONObject(i);
                    CalenderDataModel calenderDataModel = new CalenderDataModel();
                    // uniqueID is the record's index in calenderArr, so it is unique within one
                    // reply even when route IDs repeat.
                    calenderDataModel.setUniqueID(String.valueOf(i));
                    calenderDataModel.setID(obj.getString("id"));
                    calenderDataModel.setStartName(obj.getString("start_name"));
                    calenderDataModel.setDepartureName(obj.getString("departure_time"));
                    calenderDataModel.setRouteDuration(obj.getString("route_duration"));
                    calenderDataModel.setRouteSlotDivision(obj.getString("route_slot_division"));
                    calenderDataModel.setSeatCount(obj.getString("seat_count"));
                    // Route dates come as yyyy-MM-dd and are stored as dd-MMMM-yyyy to match
                    // boardingDate and the pick lists.
                    calenderDataModel.setRouteDate(Utility.changeDateFormat(obj.getString("route_date")
                            , "yyyy-MM-dd", "dd-MMMM-yyyy"));

                    JSONArray boardingPoints = obj.getJSONArray("boardingPoints");

                    ArrayList<CalenderDataBoardingPoints> boardingPointsLst = new ArrayList<>();

                    for (int j = 0; j < boardingPoints.length(); j++) {
                        JSONObject boardingObj = boardingPoints.getJSONObject(j);
                        CalenderDataBoardingPoints calenderDataBoardingPointsObj = new CalenderDataBoardingPoints();
                        calenderDataBoardingPointsObj.setStopID(boardingObj.getString("stopId"));
                        calenderDataBoardingPointsObj.setDisplayAddress(boardingObj.getString("display_address"));
                        boardingPointsLst.add(calenderDataBoardingPointsObj);
                    }
                    calenderDataModel.setCalenderDataBoardingPointsLst(boardingPointsLst);

                    // "time_slots" may come as an array or as a single string
                    Object checkTimeSlot = obj.get("time_slots");
                    ArrayList<CalenderTimeSlots> calenderTimeSlotsArrayList = new ArrayList<>();

                    // A single string becomes a one-element slot list, so later code always reads
                    // a list.
                    if (checkTimeSlot instanceof JSONArray) {
                        JSONArray timeArray = obj.getJSONArray("time_slots");
                        for (int j = 0; j < timeArray.length(); j++) {
                            CalenderTimeSlots timeSlots = new CalenderTimeSlots();
                            timeSlots.setTimeSlot(timeArray.getString(j));
                            calenderTimeSlotsArrayList.add(timeSlots);
                        }
                    } else {
                        String timeSlotStr = obj.getString("time_slots");
                        CalenderTimeSlots calenderTimeSlots = new CalenderTimeSlots();
                        calenderTimeSlots.setTimeSlot(timeSlotStr);
                        calenderTimeSlotsArrayList.add(calenderTimeSlots);
                    }
                    calenderDataModel.setCalenderTimeSlotsLst(calenderTimeSlotsArrayList);

                    // put on the multimap adds a record and never overwrites; a route ID on three
                    // dates gives three entries under one key.
                    routeHashMap.put(calenderDataModel.getID(), calenderDataModel);
                }
                boardingDate = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.RESERVATION_RESCHEDULED_DATE);
                if (routeHashMap.containsKey(boardingDate)) {
                    calenderDataModel = (CalenderDataModel) routeHashMap.get(boardingDate);
                }

                // Restores the chosen route after a reload; if the ID appears on several dates,
                // the last matching entry in map order wins.
                if(!routeID.equalsIgnoreCase("")) {
                    for (Map.Entry<String, CalenderDataModel> entry : routeHashMap.entries()) {
                        if (entry.getValue().getID().equals(routeID)) {
                            calenderDataModel = entry.getValue();
                        }
                    }
                }

                showReservationExpiredStatus();

                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (methodType == 1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                Utility.toast_short(getActivity(), jsonObject.getString("message"));
                // The server message is always toasted, but only response "1" clears the whole
                // back stack and pops the host container.
                if (jsonObject.getString("response").equalsIgnoreCase("1")) {
                    getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    Utility.popFragment(R.id.container_body, getActivity());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the prior choice before showing the detail panel, so a new date always starts with
     * empty fields.
     */
    private void displayDetailsOfDate() {
        reinitializeVariables();
        ln_calender_detail.setVisibility(View.VISIBLE);
    }


    @Override
    public void onTimeOutErr(String msg) {
        // Shows the timeout message in a dialog that can only be closed with its OK button, which
        // does nothing else.
        Utility.log_error("LoginFrag", "LoginFrag RESPONSE onTimeOutErr: " + msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public void onItemPressed(String headerDate, Collection<CalenderDataModel> calenderDataModelCollection, String headerValue) {
        adapter.notifyDataSetChanged();
        boardingDate = headerDate;
        displayDetailsOfDate();
    }

    @Override
    public void onCalenderNormalRouteToursPressed(HomeCalendarRoutesEventsModel homeCalendarRoutesModel) {

    }

    @Override
    public void onHomeItemPressed(String headerDate, Collection<HomeCalendarRoutesEventsModel> homeCalendarRoutesModel) {

    }

    /**
     * Clears the three fields, the departure text, the time-slot position and routeID; stopID,
     * timeSlot and calenderDataModel keep their old values.
     */
    private void reinitializeVariables() {
        edt_time_slot.setText("");
        edt_route_name.setText("");
        edt_boarding.setText("");
        txt_route_time_value.setText("");
        POS_TimeSlot = 100;
        routeID = "";
    }

    /**
     * Packs the chosen route, stop, slot and pass details into a bundle for the next payment step;
     * requires calenderDataModel and the fragment arguments.
     */
    public void buyPass(){
        Bundle mBundle = new Bundle();
        mBundle.putString("pass_id", passIDStr);
        mBundle.putString("couponCode", promoCouponCodeStr);
        mBundle.putString("from_screen", "0");
        mBundle.putString("route_id", calenderDataModel.getID());
        mBundle.putString("boarding_id", stopID);
        mBundle.putString("time_slot", edt_time_slot.getText().toString());
        mBundle.putString("boarding_date", calenderDataModel.getRouteDate());
        mBundle.putString("pass_count", passCount);
        mBundle.putString("reserve_for_all", passforAll);
        mBundle.putString("passPurchaseBit", getArguments().getString("passPurchaseBit"));

        // Any discount other than exactly 100 goes to a card screen: the payment gateway when the
        // stored card ID is "0", saved cards otherwise. Both are added to the back stack under one
        // name.
        if (passDicount != 100) {
            if (Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID).equalsIgnoreCase("0")) {
                Fragment fragment = new NewPaymentGatewayFragment();
                FragmentManager manager = getFragmentManager();
                mBundle.putBoolean("FROM_CONGRATS" ,false);
                fragment.setArguments(mBundle);
                manager.beginTransaction().replace(R.id.container_body, fragment)
                        .addToBackStack("purchase_boarding")
                        .commit();
            } else {
                Fragment fragment = new NewSavedCardsFragment();
                FragmentManager manager = getFragmentManager();
                mBundle.putBoolean("FROM_CONGRATS", false);
                fragment.setArguments(mBundle);
                manager.beginTransaction().replace(R.id.container_body, fragment)
                        .addToBackStack("purchase_boarding")
                        .commit();
            }

        } else {
            // With the full discount, payment runs in place and replies through
            // onPaymentSuccessful or onPaymentError.
            PaymentWithoutCardDetailsUtil.getInstance(NewCalenderReservationFragment.this, this).payNow(mBundle);
        }
    }



    @Override
    public void onItemSelectWithSingleChoice(String itemName, int position, String ID) {

        // whichFieldClicked, set when the list was opened, tells which field this choice belongs
        // to.
        switch (whichFieldClicked) {
            case 0:
                stopID = ID;
                boardingSpinnerLst.get(position).setChecked(true);
                edt_boarding.setText(itemName);
                break;

            case 1:
                // Only slots written as a range with "-" are handled; a choice without it changes
                // nothing.
                if (itemName.contains("-")) {
                    Calendar currentCalender = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMM-yyyy"
                            + " " + Constants.TIME_SLOT_TIME_FORMAT_24_HOUR);

                    // Convert the slot start time to 24-hour form and reject slots that have already started
                    String startTime = itemName.split("-")[0].trim();
                    // For "1:30 PM - 2:00 PM" the start is "1:30 PM", so tempArray is
                    // ["1:30","PM"], tempArray0 is ["1","30 PM"] and tempArray00 is ["1","30"].
                    String[] tempArray = startTime.split(" ");
                    String[] tempArray0 = startTime.split(":");
                    String[] tempArray00 = tempArray[0].split(":");

                    String startTimeSlot = boardingDate;
                    int hours = 0;
                    // 12-hour to 24-hour: "1:30 PM" gives 13, "12:15 AM" gives 0, and "12:00 PM"
                    // stays 12. A start without a space and AM/PM throws before this point.
                    if (tempArray[1].equalsIgnoreCase("PM") && (Integer.parseInt(tempArray0[0]) != 12))
                        hours = Integer.parseInt(tempArray0[0]) + 12;
                    else if (tempArray[1].equalsIgnoreCase("AM") && (Integer.parseInt(tempArray0[0]) == 12))
                        hours = 0;
                    else
                        hours = Integer.parseInt(tempArray0[0]);
                    // Builds "<boardingDate> 13:30" so it parses with the same pattern as the
                    // current time below.
                    String startMinSec = hours + ":" + tempArray00[1];
                    startTimeSlot = startTimeSlot + " " + startMinSec;

                    long millisecondValue = Utility.dateToMilliseconds(startTimeSlot, "dd-MMMM-yyyy" + " " + Constants.TIME_SLOT_TIME_FORMAT_24_HOUR);

                    // A slot starting at or before the current minute is refused with dialog ID 1,
                    // and the previous choice stays in place.
                    if (millisecondValue <= Utility.dateToMilliseconds(sdf.format(currentCalender.getTime()), "dd-MMMM-yyyy" + " " + Constants.TIME_SLOT_TIME_FORMAT_24_HOUR)) {
                        new DialogUtils().showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.app_name)
                                , getActivity().getResources().getString(R.string.select_upcoming_slot), getActivity().getResources().getString(R.string.ok_text)
                                , null, NewCalenderReservationFragment.this, 1);
                    } else {
                        edt_time_slot.setText(itemName);
                        POS_TimeSlot = position;
                        timeSlot = itemName;
                        timeSlotSpinnerLst.get(position).setChecked(true);
                    }
                }
                break;
            case 2:
                // The ID is shown first and then replaced by the departure time if a record
                // matches; if none matches, calenderDataModel keeps its previous value.
                routeID = ID;
                edt_route_name.setText(itemName);
                txt_route_time_value.setText(ID);

                for (Map.Entry<String, CalenderDataModel> entry : routeHashMap.entries()) {
                    if(entry.getValue().getRouteDate().equals(boardingDate) && entry.getValue().getID().equals(routeID)) {
                        calenderDataModel = entry.getValue();
                    }
                }

                // A new route clears the boarding point and time slot because both lists depend on
                // the route record.
                if (calenderDataModel != null) {
                    POS_TimeSlot = 100;
                    edt_boarding.setText("");
                    edt_time_slot.setText("");

                    boardingDate = calenderDataModel.getRouteDate();

                    // Throws NumberFormatException if seat_count is not a whole number. The seat
                    // label is shown for routes with few seats and hidden otherwise.
                    if (Integer.valueOf(calenderDataModel.getSeatCount()) <= 10) {
                        txt_total_seats.setVisibility(View.VISIBLE);
                    } else {
                        txt_total_seats.setVisibility(View.GONE);
                    }
                    txt_route_time_value.setText(calenderDataModel.getDepartureName());

                }
                break;
        }
    }

    @Override
    public void onItemSelect(String itemName) {

    }

    @Override
    public void onPositiveButtonClicked(int whichPopUpWindow) {
        if (whichPopUpWindow == 0) {

            if (btnReserveSeat.getText().toString().equalsIgnoreCase(getActivity().getString(R.string.reserve_seat))) {
                if (sharedPassTempPassID == null) {
                    buyPass();
                } else {
                    hitRescheduleReservationWB();
                }
            } else {
                hitRescheduleReservationWB();
            }

        }
    }

    @Override
    public void onNegativeButtonClicked(int whichPopUpWindow) {

    }

    /**
     * Shows the expired label only when the stored reservation status is "3".
     */
    private void showReservationExpiredStatus() {
        if(Utility.getValueFromSharedPref(mSharedPreferences, getActivity()
                , SharedPrefConstants.PREF_RESERVATION_STATUS).equalsIgnoreCase("3")) {
            txt_reservation_status.setVisibility(View.VISIBLE);
        } else {
            txt_reservation_status.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPressRescheduleButton(int position) {

        // When the Utility check allows it, shows the navigation and reschedule button, clears the
        // flag so the disclaimer dialog is skipped, and reloads calendar data.
        if(new Utility().canMakeReservation(getActivity())) {
            btnLastMonth.setVisibility(View.VISIBLE);
            btnNextMonth.setVisibility(View.VISIBLE);
            btnReserveSeat.setVisibility(View.VISIBLE);
            btnReserveSeat.setText(getActivity().getResources().getString(R.string.reschedule));
            edt_route_name.setEnabled(true);
            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                    SharedPrefConstants.FROM_SIGNUP_OR_HOME,  "");
            callWebService();
        }
    }

    @Override
    public void onPaymentSuccessful(String message) {
        // Finishes the host activity when purchasePass or response is "1"; if purchasePass is
        // missing, getString throws before response is read, and the activity stays open.
        try {
        JSONObject jsonObject = new JSONObject(message);
        Utility.toast_short(getActivity(), jsonObject.getString("message"));
        if(jsonObject.getString("purchasePass").equalsIgnoreCase("1") ||
                jsonObject.getString("response").equalsIgnoreCase("1")) {
            getActivity().finish();
        }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(String message) {
        // Shows the payment error in a dialog that can only be closed with its OK button, which
        // does nothing else.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
