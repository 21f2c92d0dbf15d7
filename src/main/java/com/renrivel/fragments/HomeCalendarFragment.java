/*
 * Shows a month grid of routes and events fetched from the server, and lists the entries for one
 * chosen day underneath it. onCreateView inflates the layout once, then initialization wires the
 * views and the shared refresh button, which posts a request through SendXmlAsync with this
 * fragment as the listener. onResponse parses the returned routeData array into routeHashMap, the
 * multimap handed to every grid adapter, then redraws the grid and lists today's entries. The
 * month buttons rebuild the grid adapter for the new month from the same map. A day press from the
 * grid comes back through onHomeItemPressed, which filters the map by date for the list, and
 * tapping a list row opens either an event detail screen or a pass purchase screen.
 */
package com.renrivel.fragments;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.renrivel.adapter.HomeCalendarAdapter;
import com.renrivel.adapter.HomeCalendarRoutesEventsAdapter;
import com.renrivel.appconstants.Extras;
import com.renrivel.appconstants.JsonTags;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.ICalenderDataCallback;
import com.renrivel.model.CalenderDataModel;
import com.renrivel.model.HomeCalendarRoutesEventsModel;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as three listeners at once: click handler for the two month buttons, ICalenderDataCallback
 * passed as this to both the grid adapter and the list adapter, and XmlListener that receives the
 * SendXmlAsync reply.
 */
public class HomeCalendarFragment extends Fragment implements View.OnClickListener, ICalenderDataCallback, XmlListener {
    /**
     * calendar
     */
    private Calendar mCalender;
    /**
     * for selected month of calender - it will be current month
     */
    private int month, year;
    /**
     * custom calender on home screen
     */
    private GridView calendarView;
    /**
     * Replaced with a new instance on every month change, so onResponse and onHomeItemPressed
     * always notify whichever adapter is currently on the grid.
     */
    private HomeCalendarAdapter adapter;

    /**
     * for last month
     */
    private ImageButton btnLastMonth;
    /**
     * for next month
     */
    private ImageButton btnNextMonth;

    /**
     * to set current month name and year
     */
    private TextView txtCurrentMonth;

    private LinearLayout ln_calender_detail;

    /**
     * Fonts come from HomeActivity; typeFace styles the month header and the regular Montserrat
     * face is handed to the day list adapter.
     */
    private Typeface typeFace,typeface_montserrat_bold, typeface_montserrat_regular;
    /**
     * Cached root view: onCreateView inflates and runs initialization only while this is null, so
     * when the fragment comes back from the back stack the same view, adapters and listeners are
     * reused.
     */
    private View view;

    /**
     * Shows the entries for the selected day, rebuilt by setRecyclerViewAdapter.
     */
    private RecyclerView home_calendar_recyclerview;

    /**
     * Holds every parsed entry, keyed by its id. LinkedListMultimap keeps insertion order and
     * keeps duplicate keys, so two entries sharing an id both stay. Lookups for the list filter by
     * each entry's date, not by key. The map is cleared inside onResponse before each reparse.
     */
    private Multimap<String, HomeCalendarRoutesEventsModel> routeHashMap = LinkedListMultimap.create();

    /**
     * Default shared preferences, set in initialization; used to clear and store the selected
     * calendar date and to store the boarding date.
     */
    SharedPreferences mSharedPreferences;



    /**
     * Runs each time the view is requested, but only the first call inflates and initializes,
     * because view stays set afterwards.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.frag_home_custom_calendar, container, false);
            // current local settings/time
            mCalender = Calendar.getInstance(Locale.getDefault());
            // Calendar.MONTH is 0-based, so for March it returns 2 and month is stored as 3.
            month = mCalender.get(Calendar.MONTH) + 1;
            year = mCalender.get(Calendar.YEAR);
            initialization();
        }
        return view;
    }

    /**
     * Builds the endpoint from URL.BASE_URL plus the route path and sends an empty body with this
     * fragment as the listener. The reply arrives in onResponse, which ignores its call argument.
     * Within this class it is called only from the refresh button's listener, so routeHashMap
     * stays empty until that button is pressed.
     */
    private void callCalendarEventsWB()
    {
        SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL + "riderServicescontroller/getroutes", "", this, getActivity(), true, 0);
        sendXmlAsync.execute();
    }

    /**
     * Must run after view is inflated, since every findViewById is on view, and before any click
     * can reach onClick, because it assigns the adapter and text view that onClick uses.
     */
    private void initialization() {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());



        // clear any previously selected calendar date
        String selectedCalendarDate = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.SELECTED_CALENDER_DATE);
        // Removes the key only when a non-empty value is stored. The returned value is
        // dereferenced here, so it must not be null.
        if (!selectedCalendarDate.equalsIgnoreCase(""))
        {
            // commit writes synchronously, so the key is gone before onResponse can store a new
            // selected date.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove(SharedPrefConstants.SELECTED_CALENDER_DATE);
            editor.commit();
        }



        // Toolbar widgets are static fields on HomeActivity, and the casts below require the host
        // activity to be a HomeActivity, or they throw ClassCastException.
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).setActionBarTitle("Calendar",false);
        HomeActivity.showUserProfileIcon(false);

        ((HomeActivity)getActivity()).showUserLogoutIcon(false);

        Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham.ttf");
        // Reads the three typefaces from the host activity instead of loading font files here.
        typeFace = ((HomeActivity) getActivity()).getTypeface();
        typeface_montserrat_bold= ((HomeActivity) getActivity()).getTypeface_montserrat_bold();
        typeface_montserrat_regular= ((HomeActivity) getActivity()).getTypeface_montserrat_regular();
        ln_calender_detail = (LinearLayout) view.findViewById(R.id.ln_calender_detail);
        calendarView = (GridView) view.findViewById(R.id.grid_calender_view);
        btnLastMonth = (ImageButton) view.findViewById(R.id.btn_last_month);
        btnNextMonth = (ImageButton) view.findViewById(R.id.btn_next_month);
        txtCurrentMonth = (TextView) view.findViewById(R.id.txt_current_month);
        home_calendar_recyclerview = (RecyclerView) view.findViewById(R.id.home_calendar_recyclerview);

        // insert calendar pickerCurrentDate on top
        txtCurrentMonth.setText(DateFormat.format("MMMM yyyy", mCalender.getTime()));
        // The header uses the font obtained from HomeActivity; the month text itself is rebuilt in
        // setGridCellAdapterToDate on every month change.
        txtCurrentMonth.setTypeface(typeFace);


        // custom cell adapter for calendar
        adapter = new HomeCalendarAdapter(getActivity(), month, year, this,routeHashMap);

        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);


        btnLastMonth.setOnClickListener(this);
        btnNextMonth.setOnClickListener(this);

        // btnRefresh is a static button on HomeActivity, so this replaces any listener set on it
        // earlier, and the listener keeps referring to this fragment instance.
        HomeActivity.btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try
                {
                    // Fetches only when the fragment in container_body is this calendar and is
                    // visible. If another fragment type sits there, the cast throws
                    // ClassCastException, which the catch below prints, so the press does nothing.
                    Fragment fragment = ((HomeCalendarFragment) getFragmentManager()
                            .findFragmentById(R.id.container_body));
                    if (fragment != null && fragment.isVisible()) {
                        callCalendarEventsWB();

                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        // set recyclerview type layout
        home_calendar_recyclerview.setItemAnimator(new DefaultItemAnimator());
        // LinearLayoutManager here is the com.renrivel.utils class from the imports, not the
        // support library class, built vertical and not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        home_calendar_recyclerview.setLayoutManager(layoutManager);


    }

    /**
     * Required by ICalenderDataCallback; it does nothing here, and day presses that change the
     * list arrive through onHomeItemPressed.
     */
    @Override
    public void onItemPressed(String Date, Collection<CalenderDataModel> data, String flag) {

    }

    /**
     * Both buttons share this handler, told apart by view id, and each step rebuilds the grid for
     * the new month and year.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_last_month:
                // Wrap backwards: month 1 of year Y becomes month 12 of year Y-1; otherwise month
                // 5 becomes 4.
                if (month <= 1) {
                    month = 12;
                    year--;
                } else {
                    month--;
                }

                setGridCellAdapterToDate(month, year);
                break;

            case R.id.btn_next_month:
                // Wrap forwards: only month 12 passes the check and becomes month 1 of the next
                // year; month 11 becomes 12.
                if (month > 11) {
                    month = 1;
                    year++;
                } else {
                    month++;
                }

                setGridCellAdapterToDate(month, year);
                break;
        }
    }

    /**
     * The parameters shadow the fields of the same names and carry the same values from onClick. A
     * fresh adapter is built for the new month rather than reusing the old one.
     */
    private void setGridCellAdapterToDate(int month, int year) {
        adapter = new HomeCalendarAdapter(getActivity(), month, year,this,routeHashMap);

        // month - 1 converts the 1-to-12 field back to Calendar's zero-based month. The day of the
        // month is carried over from the current value, limited to the length of the target month.
        int day = mCalender.get(Calendar.DAY_OF_MONTH);
        mCalender.set(year, month - 1, 1);
        // Worked case: displayed day 31, moving to month 4 sets the calendar to the 1st, April's
        // maximum is 30, so the day becomes min(31, 30) = 30.
        mCalender.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalender.getActualMaximum(Calendar.DAY_OF_MONTH)));
        txtCurrentMonth.setText(DateFormat.format("MMMM yyyy", mCalender.getTime()));
        adapter.notifyDataSetChanged();
        // Setting the new adapter on the grid is what actually replaces the old month's cells; the
        // notify call before it acts on an adapter not yet attached.
        calendarView.setAdapter(adapter);
    }




    /**
     * Required by ICalenderDataCallback; does nothing here.
     */
    @Override
    public void onCalenderNormalRouteToursPressed(HomeCalendarRoutesEventsModel event) {

    }

    /**
     * The mEventsList argument is not used: the list is rebuilt from routeHashMap by the selected
     * date string. The grid is notified first so its cells redraw for the new selection.
     */
    @Override
    public void onHomeItemPressed(String selectedDate, Collection<HomeCalendarRoutesEventsModel> mEventsList) {


        adapter.notifyDataSetChanged();
        setRecyclerViewAdapter(selectedDate);



    }

    /**
     * Scans every entry in routeHashMap and keeps those whose date text equals selectedDate. Model
     * dates are stored as dd-MMMM-yyyy by onResponse, and the date passed from onResponse uses the
     * same pattern, so both sides must keep that format for the match to work. A date with no
     * entries yields an empty list adapter.
     */
    private void setRecyclerViewAdapter(String selectedDate)
    {

        // get data from hash map based on selected date
        ArrayList<HomeCalendarRoutesEventsModel> tempList = new ArrayList<HomeCalendarRoutesEventsModel>();

        for (Map.Entry<String, HomeCalendarRoutesEventsModel> entry : routeHashMap.entries()) {

            // String.equals is exact and case-sensitive, so a date written with a different
            // month-name case or spelling will not match.
            if(entry.getValue().getDate().equals(selectedDate))
            {
                tempList.add(entry.getValue());

            }


        }



        // A new list adapter is built on each call and the click listener below is attached to
        // that instance, so it must be set again every time this method runs.
        HomeCalendarRoutesEventsAdapter homeCalendarRoutesEventsAdapter = new HomeCalendarRoutesEventsAdapter(tempList,typeface_montserrat_regular,getActivity(),this);
        home_calendar_recyclerview.setAdapter(homeCalendarRoutesEventsAdapter);

        homeCalendarRoutesEventsAdapter.SetOnItemClickListener(new HomeCalendarRoutesEventsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, HomeCalendarRoutesEventsModel contact) {

                // Rows with a null model are ignored.
                if(contact!=null) {
                    // Type 1 or 2 opens the event detail screen; any other value, including 0 and
                    // unknown types, falls to the pass purchase branch.
                    if (contact.getRouteType().equalsIgnoreCase("1") || contact.getRouteType().equalsIgnoreCase("2")) //for rental routes and events
                    {
                        // Keys are literal strings here, so any reader of these arguments has to
                        // use the same spellings.
                        Bundle bundle = new Bundle();
                        bundle.putString("event_id", contact.getEventID());
                        bundle.putString("event_title", contact.getEventTtile());
                        bundle.putString("event_desc", contact.getEventDescription());
                        bundle.putString("event_start_date_time", contact.getStartDateTime());
                        bundle.putString("event_end_date_time", contact.getEndDateTime());
                        bundle.putString("event_date", contact.getEventDate());
                        bundle.putString("event_img", contact.getEventImage());
                        bundle.putString("event_ticket_price", contact.getEventTicketPrice());
                        bundle.putString("event_location_name", contact.getEventLocationName());
                        bundle.putString("event_free_tickets", contact.getEventFreeTickets());
                        bundle.putString("event_total_tickets", contact.getEventTotalTickets());
                        bundle.putString("event_price_type", contact.getEventPriceType());
                        bundle.putString("event_location_type", contact.getEventLocationType());
                        bundle.putBoolean("event_has_combo", contact.hasComboOffer());
                        bundle.putString("instructions", contact.getInstructions());
                        bundle.putInt(Extras.EXP_TYPE.name(), contact.getExpType());

                        Fragment fragment = new EventDetailFragment();
                        FragmentManager fragmentManager = getFragmentManager();
                        fragment.setArguments(bundle);
                        // Replaces the calendar in container_body and adds the change to the back
                        // stack under "event", so Back returns here and the cached view from
                        // onCreateView is reused.
                        fragmentManager.beginTransaction()
                                .replace(R.id.container_body, fragment).addToBackStack("event")
                                .commit();

                    } else {
                        //for normal route tours

                        // remember the boarding date for the pass purchase
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_BOARDING_DATE, contact.getDate());
                        // Normal route tours go to the pass purchase screen with the route id and
                        // the entry's dd-MMMM-yyyy date in its arguments.
                        Fragment fragment = new PurchaseBdngPassFragment();

                        FragmentManager fragmentManager = getFragmentManager();
                        Bundle bundle = new Bundle();
                        bundle.putString("FROM", "PUSH");
                        bundle.putBoolean(APP_CONSTANTS.FROM_EXPERIENCE, true);
                        bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                        bundle.putBoolean("from_pass_history", true);
                        bundle.putBoolean("from_upgrade_pass", true);
                        // Event start and end dates are passed as empty strings in this branch.
                        bundle.putString(APP_CONSTANTS.EVENT_START_DATE, "");
                        bundle.putString(APP_CONSTANTS.EVENT_END_DATE, "");
                        // The route id is the same value used as the routeHashMap key in
                        // onResponse.
                        bundle.putString(APP_CONSTANTS.ROUTE_ID, contact.getId());
                        bundle.putString(APP_CONSTANTS.TITLE, contact.getEventTtile());
                        bundle.putString(APP_CONSTANTS.HOME_CALENDAR_ROUTE_DATE, contact.getDate());
                        fragment.setArguments(bundle);
                        fragmentManager.beginTransaction()
                                .replace(R.id.container_body, fragment).addToBackStack("event")
                                .commit();
                    }
                }
            }
        });


    }

    /**
     * Does nothing on timeout, so the grid and routeHashMap keep whatever they held before.
     */
    @Override
    public void onTimeOutErr(String errMsg) {

    }
    /**
     * Runs after onCreateView on each view creation, unlike initialization which runs once. It
     * sets the title from a string resource, replacing the literal set in initialization, hides
     * the right menu button and shows refresh.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //enable menu for fragment here
        setHasOptionsMenu(true);
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.calender_lower_case),false);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);
        HomeActivity.btnRefresh.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reply to the request from callCalendarEventsWB. It stores today as the selected date,
     * rebuilds routeHashMap from routeData, then refreshes the grid and lists today's entries. Any
     * JSONException escaping the loop ends the whole method in the outer catch.
     */
    @Override
    public void onResponse(String response, int call) {


        Utility.log_error("Response = ", response);
        JSONArray jsonArr;
        try {

            // Today's date is saved before any parsing, so it is written even when the response
            // later fails to parse.
            Calendar today = Calendar.getInstance(Locale.getDefault());

            // Formatted with the same dd-MMMM-yyyy pattern the model dates are converted to, so
            // setRecyclerViewAdapter can match it against them.
            String selectedDateInCalendar = new SimpleDateFormat("dd-MMMM-yyyy").format(today.getTime());

            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.SELECTED_CALENDER_DATE, selectedDateInCalendar);

            JSONObject mainObject = new JSONObject(response);

            // A reply without routeData throws here, before the clear below, so the previous map
            // contents survive that case.
            jsonArr = mainObject.getJSONArray("routeData");
            // Cleared before the loop: if a JSON error stops the loop midway, the map keeps only
            // the entries parsed so far and the notify calls at the end are skipped.
            routeHashMap.clear();

            Calendar cal = Calendar.getInstance();

            String current = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(cal.getTime());

            // Formatting now to text and parsing it back yields the current time truncated to
            // whole seconds, in the local time zone, which is compared against each entry's end
            // time.
            Date mCurrentDate=new Date(current);
            // a JSON error in any entry stops the whole update
            for (int i = 0; i < jsonArr.length(); i++) {

                JSONObject object = jsonArr.getJSONObject(i);

                // Entries without route_type are skipped silently.
                if(object.has("route_type"))
                {
                    // Type 1 entries are kept only while their end time has not passed.
                    if (object.getString("route_type").equalsIgnoreCase("1") )
                    {

                        // A parse failure of end_date_time is caught per entry below, so that
                        // entry is skipped and the loop goes on. A missing end_date_time key
                        // throws JSONException instead, which escapes to the outer catch and stops
                        // the whole update.
                        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


                        try {


                            Date date = originalFormat.parse(object.getString("end_date_time"));
                            SimpleDateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            String dateString = targetFormat.format(date);
                            Date mOnMapEventEnddate1=new Date(dateString);


                            // Equal times are kept: with an end of 10:00:00, now at 10:00:00
                            // passes, while now at 10:00:01 makes mCurrentDate after the end and
                            // drops the entry.
                            if(!mCurrentDate.after(mOnMapEventEnddate1)) {
                                // id, title, date, timeval and route_type are read without a
                                // fallback, so a missing one aborts the whole update; the fields
                                // below each fall back to an empty string.
                                HomeCalendarRoutesEventsModel homeCalendarEventsModel = new HomeCalendarRoutesEventsModel();
                                homeCalendarEventsModel.setId(object.getString("id"));
                                homeCalendarEventsModel.setTitle(object.getString("title"));
                                String mDateStr = object.getString("date");
                                // Converts the server's yyyy-MM-dd date to dd-MMMM-yyyy, the form
                                // used for day matching in setRecyclerViewAdapter.
                                String mNewDateStr = Utility.changeDateFormat(mDateStr, "yyyy-MM-dd", "dd-MMMM-yyyy");
                                homeCalendarEventsModel.setDate(mNewDateStr);
                                homeCalendarEventsModel.setTime(object.getString("timeval"));
                                homeCalendarEventsModel.setRouteType(object.getString("route_type"));

                                try {
                                    homeCalendarEventsModel.setEventID(object.getString("id"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventID("");
                                    e.printStackTrace();
                                }

                                // Left unset when absent, unlike the fields below that default to
                                // an empty string.
                                if (object.has("instructions")) {
                                    homeCalendarEventsModel.setInstructions(object.getString("instructions"));
                                }

                                try {
                                    homeCalendarEventsModel.setEventTtile(object.getString("title"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventTtile("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setEventDescription(object.getString("description"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventDescription("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setStartDateTime(object.getString("start_date_time"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setStartDateTime("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setEndDateTime(object.getString("end_date_time"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEndDateTime("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setEventDate(object.getString("event_date"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventDate("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setEventImage(object.getString("image"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventImage("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setEventTicketPrice(object.getString("ticket_price"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventTicketPrice("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setEventLocationName(object.getString("event_location"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventLocationName("");
                                    e.printStackTrace();
                                }



                                try {
                                    homeCalendarEventsModel.setEventFreeTickets(object.getString("free_tickets"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventFreeTickets("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setEventTotalTickets(object.getString("total_tickets"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventTotalTickets("");
                                    e.printStackTrace();
                                }
                                try {
                                    homeCalendarEventsModel.setEventPriceType(object.getString("event_price_type"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventPriceType("");
                                    e.printStackTrace();
                                }
                                try {
                                    homeCalendarEventsModel.setEventLocationType(object.getString("location_type"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventLocationType("");
                                    e.printStackTrace();
                                }
                                try {
                                    homeCalendarEventsModel.setEventLocationType(object.getString("location_type"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventLocationType("");
                                    e.printStackTrace();
                                }


                                // When present, description is stored in this field as well as in
                                // the event description above.
                                if (object.has("description")) {
                                    homeCalendarEventsModel.setDescription(object.getString("description"));
                                } else {
                                    homeCalendarEventsModel.setDescription("");
                                }

                                try {
                                    // Combo flag is true only for the exact text "1". Both reads
                                    // share one try, so a missing comboArr key also skips
                                    // exp_type, and a non-numeric exp_type leaves the combo flag
                                    // already set.
                                    homeCalendarEventsModel.setHasComboOffer(object.getString(JsonTags.comboArr.name()).equals("1"));
                                    homeCalendarEventsModel.setExpType(Integer.parseInt(object.getString(JsonTags.exp_type.name())));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }


                                // Stored under its id; an earlier entry with the same id is kept,
                                // not replaced.
                                routeHashMap.put(homeCalendarEventsModel.getId(), homeCalendarEventsModel);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    } else  if (object.getString("route_type").equalsIgnoreCase("2"))
                    {


                        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


                        try {


                            Date date = originalFormat.parse(object.getString("end_date_time"));
                            SimpleDateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            String dateString = targetFormat.format(date);
                            Date mOnMapEventEnddate1=new Date(dateString);


                            // Same rule as type 1: kept unless the current second is strictly
                            // after the end time.
                            if(!mCurrentDate.after(mOnMapEventEnddate1)) {
                                HomeCalendarRoutesEventsModel homeCalendarEventsModel = new HomeCalendarRoutesEventsModel();
                                homeCalendarEventsModel.setId(object.getString("id"));
                                homeCalendarEventsModel.setTitle(object.getString("title"));
                                String mDateStr = object.getString("date");
                                String mNewDateStr = Utility.changeDateFormat(mDateStr, "yyyy-MM-dd", "dd-MMMM-yyyy");
                                homeCalendarEventsModel.setDate(mNewDateStr);
                                homeCalendarEventsModel.setTime(object.getString("timeval"));
                                homeCalendarEventsModel.setRouteType(object.getString("route_type"));

                                try {
                                    homeCalendarEventsModel.setEventID(object.getString("id"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventID("");
                                    e.printStackTrace();
                                }

                                if (object.has("instructions")) {
                                    homeCalendarEventsModel.setInstructions(object.getString("instructions"));
                                }

                                try {
                                    homeCalendarEventsModel.setEventTtile(object.getString("title"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventTtile("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setEventDescription(object.getString("description"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventDescription("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setStartDateTime(object.getString("start_date_time"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setStartDateTime("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setEndDateTime(object.getString("end_date_time"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEndDateTime("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setEventDate(object.getString("event_date"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventDate("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setEventImage(object.getString("image"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventImage("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setEventTicketPrice(object.getString("ticket_price"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventTicketPrice("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setEventLocationName(object.getString("event_location"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventLocationName("");
                                    e.printStackTrace();
                                }



                                try {
                                    homeCalendarEventsModel.setEventFreeTickets(object.getString("free_tickets"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventFreeTickets("");
                                    e.printStackTrace();
                                }

                                try {
                                    homeCalendarEventsModel.setEventTotalTickets(object.getString("total_tickets"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventTotalTickets("");
                                    e.printStackTrace();
                                }
                                try {
                                    homeCalendarEventsModel.setEventPriceType(object.getString("event_price_type"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventPriceType("");
                                    e.printStackTrace();
                                }
                                try {
                                    homeCalendarEventsModel.setEventLocationType(object.getString("location_type"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventLocationType("");
                                    e.printStackTrace();
                                }
                                try {
                                    homeCalendarEventsModel.setEventLocationType(object.getString("location_type"));
                                } catch (JSONException e) {
                                    homeCalendarEventsModel.setEventLocationType("");
                                    e.printStackTrace();
                                }


                                if (object.has("description")) {
                                    homeCalendarEventsModel.setDescription(object.getString("description"));
                                } else {
                                    homeCalendarEventsModel.setDescription("");
                                }

                                try {
                                    homeCalendarEventsModel.setHasComboOffer(object.getString(JsonTags.comboArr.name()).equals("1"));
                                    homeCalendarEventsModel.setExpType(Integer.parseInt(object.getString(JsonTags.exp_type.name())));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }



                                // Added under its id, beside any earlier entry with the same key.
                                routeHashMap.put(homeCalendarEventsModel.getId(), homeCalendarEventsModel);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }



                    }else if (object.getString("route_type").equalsIgnoreCase("0"))
                    {


                        HomeCalendarRoutesEventsModel homeCalendarEventsModel = new HomeCalendarRoutesEventsModel();
                        homeCalendarEventsModel.setId(object.getString("id"));
                        homeCalendarEventsModel.setTitle(object.getString("title"));
                        String mDateStr = object.getString("date");
                        // Same yyyy-MM-dd to dd-MMMM-yyyy conversion as the other types, so these
                        // entries match day selections the same way.
                        String mNewDateStr = Utility.changeDateFormat(mDateStr, "yyyy-MM-dd", "dd-MMMM-yyyy");
                        homeCalendarEventsModel.setDate(mNewDateStr);
                        homeCalendarEventsModel.setTime(object.getString("timeval"));
                        homeCalendarEventsModel.setRouteType(object.getString("route_type"));

                        try {
                            homeCalendarEventsModel.setEventID(object.getString("id"));
                        } catch (JSONException e) {
                            homeCalendarEventsModel.setEventID("");
                            e.printStackTrace();
                        }

                        if (object.has("instructions")) {
                            homeCalendarEventsModel.setInstructions(object.getString("instructions"));
                        }

                        try {
                            homeCalendarEventsModel.setEventTtile(object.getString("title"));
                        } catch (JSONException e) {
                            homeCalendarEventsModel.setEventTtile("");
                            e.printStackTrace();
                        }

                        try {
                            homeCalendarEventsModel.setEventDescription(object.getString("description"));
                        } catch (JSONException e) {
                            homeCalendarEventsModel.setEventDescription("");
                            e.printStackTrace();
                        }

                        try {
                            homeCalendarEventsModel.setStartDateTime(object.getString("start_date_time"));
                        } catch (JSONException e) {
                            homeCalendarEventsModel.setStartDateTime("");
                            e.printStackTrace();
                        }

                        try {
                            homeCalendarEventsModel.setEndDateTime(object.getString("end_date_time"));
                        } catch (JSONException e) {
                            homeCalendarEventsModel.setEndDateTime("");
                            e.printStackTrace();
                        }

                        try {
                            homeCalendarEventsModel.setEventDate(object.getString("event_date"));
                        } catch (JSONException e) {
                            homeCalendarEventsModel.setEventDate("");
                            e.printStackTrace();
                        }

                        try {
                            homeCalendarEventsModel.setEventImage(object.getString("image"));
                        } catch (JSONException e) {
                            homeCalendarEventsModel.setEventImage("");
                            e.printStackTrace();
                        }

                        try {
                            homeCalendarEventsModel.setEventTicketPrice(object.getString("ticket_price"));
                        } catch (JSONException e) {
                            homeCalendarEventsModel.setEventTicketPrice("");
                            e.printStackTrace();
                        }

                        try {
                            homeCalendarEventsModel.setEventLocationName(object.getString("event_location"));
                        } catch (JSONException e) {
                            homeCalendarEventsModel.setEventLocationName("");
                            e.printStackTrace();
                        }



                        try {
                            homeCalendarEventsModel.setEventFreeTickets(object.getString("free_tickets"));
                        } catch (JSONException e) {
                            homeCalendarEventsModel.setEventFreeTickets("");
                            e.printStackTrace();
                        }

                        try {
                            homeCalendarEventsModel.setEventTotalTickets(object.getString("total_tickets"));
                        } catch (JSONException e) {
                            homeCalendarEventsModel.setEventTotalTickets("");
                            e.printStackTrace();
                        }
                        try {
                            homeCalendarEventsModel.setEventPriceType(object.getString("event_price_type"));
                        } catch (JSONException e) {
                            homeCalendarEventsModel.setEventPriceType("");
                            e.printStackTrace();
                        }
                        try {
                            homeCalendarEventsModel.setEventLocationType(object.getString("location_type"));
                        } catch (JSONException e) {
                            homeCalendarEventsModel.setEventLocationType("");
                            e.printStackTrace();
                        }
                        try {
                            homeCalendarEventsModel.setEventLocationType(object.getString("location_type"));
                        } catch (JSONException e) {
                            homeCalendarEventsModel.setEventLocationType("");
                            e.printStackTrace();
                        }


                        if (object.has("description")) {
                            homeCalendarEventsModel.setDescription(object.getString("description"));
                        } else {
                            homeCalendarEventsModel.setDescription("");
                        }
                        try {
                            // Same shared try as the other types: a missing comboArr key also
                            // skips exp_type.
                            homeCalendarEventsModel.setHasComboOffer(object.getString(JsonTags.comboArr.name()).equals("1"));
                            homeCalendarEventsModel.setExpType(Integer.parseInt(object.getString(JsonTags.exp_type.name())));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }


                        // Type 0 entries are added for any date returned, past or future.
                        routeHashMap.put(homeCalendarEventsModel.getId(), homeCalendarEventsModel);


                    }
                }

            }



            Log.e("routeHashMap size", routeHashMap.size() + "");

            // Grid is notified first so it redraws from the refilled map, then the list shows the
            // entries for today's date saved above.
            adapter.notifyDataSetChanged();
            setRecyclerViewAdapter(selectedDateInCalendar);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }



}
