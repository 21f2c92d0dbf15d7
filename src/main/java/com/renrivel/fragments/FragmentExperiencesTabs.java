/*
 * Shows one tab's list of experiences, fetched from the server and turned into EventItem rows.
 * onCreateView reads the tab type from the arguments, sets up the views and calls callWebservice.
 * When offline, callWebservice shows a retry view; otherwise it posts the type to the events
 * endpoint through SendXmlAsync. The reply arrives in onResponse, which parses each entry, drops
 * type 1 and type 2 entries whose end time has passed, and hands the rest to
 * displayEventsOrToursList to bind to the RecyclerView. Row taps come back through onItemClick,
 * which opens an instructions dialog, a pass purchase screen or an event detail screen. The three
 * views recList, txtEmpty and noInternetTV are toggled together to show the list, an empty message
 * or the retry view.
 */
package com.renrivel.fragments;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivel.adapter.ExperiencesTabsListAdapter;
import com.renrivel.appconstants.Extras;
import com.renrivel.appconstants.JsonTags;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.model.EventItem;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.CustomLinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.TimeUtils;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the XmlListener for its own request, so the network result lands in onResponse and
 * onTimeOutErr. It is also the adapter's item listener, so taps on a row or its info icon come
 * back to onItemClick.
 */
public class FragmentExperiencesTabs extends Fragment implements XmlListener, ExperiencesTabsListAdapter.OnItemSelectedListener {

    /**
     * Holds the experience rows and is hidden whenever the empty message or the retry view is
     * shown.
     */
    RecyclerView recList;
    View view;
    ExperiencesTabsListAdapter eAdapter;
    /**
     * Replaced by a new list on every non-empty array response, so a retry swaps out the previous
     * rows rather than appending to them.
     */
    ArrayList<EventItem> eventsList;
    SharedPreferences mSharedPreferences;
    private CustomLinearLayoutManager mLayoutManager;
    private Typeface typeFace;
    /**
     * Tab type, sent as the request's type value and used to pick the empty-list message. "0", "1"
     * and "2" select the Events, Tours and Routes wording; any other value leaves the message text
     * as it was.
     */
    private String CONST_TYPE = "";

    /**
     * Shown only when the device is offline, and it doubles as a retry button through the click
     * listener set in onCreateView.
     */
    TextView noInternetTV;
    /**
     * Empty-list message whose wording depends on CONST_TYPE, except after an empty array, which
     * always shows the events wording.
     */
    TextView txtEmpty;

    public interface Callback {
        void onButtonBClicked();
    }

    /**
     * Public and static, so one value is shared by every instance and can be read from other
     * classes. onItemClick sets it to true just before opening the pass purchase screen.
     */
    public static boolean isExperience = false;

    /**
     * Creates and configures a separate fragment rather than this one, so the caller must add the
     * returned instance. The string is stored under "PASSED_INT", the key onCreateView reads back
     * into CONST_TYPE.
     */
    public FragmentExperiencesTabs newInstance(String passedInt) {
        FragmentExperiencesTabs fragment = new FragmentExperiencesTabs();
        //For creating arguments to pass into fragment
        Bundle args = new Bundle();
        args.putString("PASSED_INT", passedInt);
        fragment.setArguments(args);
        return fragment;
    }

    private Typeface typeface_montserrat_regular;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews looks up sponsorsList, sl_empty_view and sl_no_internet_view in this layout,
        // so those ids must stay in it.
        View view = inflater.inflate(R.layout.fragment_sponsors_list, container, false);
        // Without arguments the tab type falls back to an empty string, which is sent as the type
        // and matches none of the empty-message cases.
        CONST_TYPE = getArguments() != null ? getArguments().getString("PASSED_INT") : "";
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        initViews(view);
        // Tapping the offline message repeats the request with the stored tab type, and each tap
        // starts one more request.
        noInternetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callWebservice(CONST_TYPE);
            }
        });
        // The first request fires on every view creation, so coming back to this fragment from the
        // back stack fetches the list again.
        callWebservice(CONST_TYPE);
        return view;
    }

    /**
     * Wires the views once per inflation; the listener in onCreateView and the first request
     * depend on noInternetTV, recList and txtEmpty being set here first.
     */
    private void initViews(View mView) {
        // Requires the host activity to be a HomeActivity, or this cast throws. The typeface it
        // returns is applied here to both status texts and later to the instructions dialog.
        typeFace = ((HomeActivity) getActivity()).getTypeface();
        noInternetTV = (TextView) mView.findViewById(R.id.sl_no_internet_view);
        noInternetTV.setTypeface(typeFace);
        recList = (RecyclerView) mView.findViewById(R.id.sponsorsList);
        txtEmpty = (TextView) mView.findViewById(R.id.sl_empty_view);
        txtEmpty.setTypeface(typeFace);
        recList.setItemAnimator(new DefaultItemAnimator());
        // A fresh layout manager per view, because a RecyclerView's layout manager cannot be
        // shared with another RecyclerView.
        mLayoutManager = new CustomLinearLayoutManager(getActivity());
        recList.setLayoutManager(mLayoutManager);
    }

    public void callWebservice(String passedInt) {
        // Offline case: a long toast plus the retry view, with both the list and the empty message
        // hidden, so only the retry view remains visible.
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.VISIBLE);
        } else {
            noInternetTV.setVisibility(View.GONE);
            // Posts the body from getRequest to the geteventsV3 endpoint with this fragment as
            // listener. Running on the thread-pool executor lets the task proceed in parallel
            // instead of queuing behind other AsyncTasks on the default serial executor.
            new SendXmlAsync(URL.BASE_URL + "riderServicescontroller/geteventsV3",
                    getRequest(passedInt), FragmentExperiencesTabs.this, getActivity(),
                    true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds the request body as a one-key JSON object. For tab type "1" the body is {"type":"1"},
     * since an enum's name() is its constant name. If the value is null, JSONObject.put removes
     * the key and the body becomes {}.
     */
    private String getRequest(String passedInt) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(JsonTags.type.name(), passedInt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables options-menu callbacks and sets the activity's bar title through HomeActivity.
        // This runs after onCreateView each time the view is rebuilt, so the title is restored on
        // return.
        setHasOptionsMenu(true);
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.title_activity_experiences), false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A timeout changes nothing on screen: whichever of the list, empty message or retry view was
     * visible stays as it was.
     */
    @Override
    public void onTimeOutErr(String err) {

    }

    @Override
    public void onResponse(String response, int requestCode) {
        Utility.log_error("response event list", "RESPONSE FOR event list: " + response);
        try {
            JSONObject object = new JSONObject(response);
            // Only a JSONArray under "response" counts as data, so an object or string there is
            // shown as the tab's empty message. A missing "response" key throws JSONException,
            // which the outer catch logs without touching any view.
            boolean checkResponse = (object.get(JsonTags.response.name())) instanceof JSONArray;
            if (!checkResponse) {
                recList.setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
                // The same mapping as in displayEventsOrToursList. A tab type outside "0" to "2"
                // shows the empty view with whatever text it already held.
                switch (CONST_TYPE) {
                    case "0":
                        txtEmpty.setText("No Events found.");
                        break;
                    case "1":
                        txtEmpty.setText("No Tours found.");
                        break;
                    case "2":
                        txtEmpty.setText("No Routes found.");
                        break;
                }
                noInternetTV.setVisibility(View.GONE);
            } else {
                // The current time is formatted as "MM/dd/yyyy HH:mm:ss" and parsed back, the same
                // round trip each end date goes through below. Any precision that format drops is
                // therefore dropped from both sides before the after() check.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                String formattedDate = df.format(c.getTime());
                // Date(String) is the deprecated parser; text in this shape, with no zone, is read
                // in the device's default time zone.
                Date currentDate = new Date(formattedDate);
                JSONArray jArray = object.getJSONArray(JsonTags.response.name());
                int jArraySize = jArray.length();
                // A zero-length array skips parsing entirely and shows the events wording,
                // whatever the tab type.
                if (jArraySize > 0) {
                    // A new list per response; the adapter built from the previous response keeps
                    // its own reference until displayEventsOrToursList replaces it.
                    eventsList = new ArrayList<>();
                    eventsList.clear();
                    // Shared by the type 1 and type 2 branches; each of them assigns it before
                    // use, so no value from an earlier entry is read.
                    Date date = null;
                    // A JSON error outside the per-field handlers stops parsing and skips displaying the list
                    for (int i = 0; i < jArraySize; i++) {
                        JSONObject jObj = jArray.getJSONObject(i);
                        EventItem item;
                        // Picks the handling by exp_type. "1" and "2" keep only entries whose end
                        // time has not passed, while any other value is listed with no end-time
                        // check. A missing exp_type key throws out of the loop and aborts the
                        // whole response.
                        if (jObj.getString(JsonTags.exp_type.name()).equalsIgnoreCase("1")) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                // end_date_time is parsed as "yyyy-MM-dd HH:mm:ss" before being
                                // reformatted for the comparison below.
                                date = format.parse(jObj.getString("end_date_time"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                // An end time that does not match the pattern skips only this
                                // entry, and the loop goes on with the next one.
                                continue;
                            }
                            SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            String eTourDate = df1.format(date);
                            // Goes through the same format and parser as currentDate, so both
                            // sides of the comparison share precision and time zone.
                            Date tourDate = new Date(eTourDate);

                            // Only events that have not ended yet are listed
                            if (!currentDate.after(tourDate)) {
                                // after() is strict, so an entry ending in the current second is
                                // kept. With now at 10:00:30, an end of 10:00:30 that day passes,
                                // and 10:00:29 is dropped.
                                item = new EventItem();
                                //getting event id
                                try {
                                    // Each plain field below follows one rule: if the key is
                                    // missing, getString throws and the field is stored as an
                                    // empty string, so the detail screen later receives "" rather
                                    // than nothing.
                                    item.setEventID(jObj.getString("id"));
                                } catch (JSONException e) {
                                    item.setEventID("");
                                    e.printStackTrace();
                                }
                                //getting event title
                                try {
                                    item.setEventTtile(jObj.getString("title"));
                                } catch (JSONException e) {
                                    item.setEventTtile("");
                                    e.printStackTrace();
                                }
                                //getting event description
                                try {
                                    item.setEventDescription(jObj.getString("description"));
                                } catch (JSONException e) {
                                    item.setEventDescription("");
                                    e.printStackTrace();
                                }
                                //getting event instructions
                                if (jObj.has("instructions")) {
                                    // Instructions have no fallback. When the key is absent the
                                    // item keeps EventItem's default, and the info dialog shows
                                    // that value.
                                    item.setEventInstructions(jObj.getString("instructions"));
                                }
                                //getting event start date time
                                try {
                                    // Only the part before the first space, the day in
                                    // "yyyy-MM-dd", feeds the display date; TimeUtils turns it
                                    // into a millisecond value and formats it with "EEEE,
                                    // yyyy-MMM-dd". The full text is stored separately as the
                                    // start date-time. A JSON error leaves both unset except the
                                    // start value, which becomes "".
                                    String[] arrSplit = jObj.getString("start_date_time").split(" ");
                                    String start_date_time = jObj.getString("start_date_time");
                                    item.setEvent_date(TimeUtils.formatDateTime("EEEE, yyyy-MMM-dd",
                                            TimeUtils.getDateTimeLong("yyyy-MM-dd", arrSplit[0])));
                                    item.setStartDateTime(start_date_time);
                                } catch (JSONException e) {
                                    item.setStartDateTime("");
                                    e.printStackTrace();
                                }
                                //getting event end date time
                                try {
                                    item.setEndDateTime(jObj.getString("end_date_time"));
                                } catch (JSONException e) {
                                    item.setEndDateTime("");
                                    e.printStackTrace();
                                }
                                //getting event time
                                try {
                                    // Expects event_date as "a@start-b@end", with the time after
                                    // each "@". For "x@10:00-y@12:00", the "-" split gives
                                    // "x@10:00" and "y@12:00", and the "@" splits give from
                                    // "10:00" and to "12:00". Any further "-" shifts the parts.
                                    String event_date = jObj.getString("event_date");
                                    String begin_end = jObj.getString("event_date");
                                    String from = begin_end.split("-")[0];
                                    String to = begin_end.split("-")[1];
                                    String[] fromTimeArr = from.split("@");
                                    String finalFromTime = fromTimeArr[1];
                                    String[] toTimeArr = to.split("@");
                                    String finalToTime = toTimeArr[1];
                                    item.setFrom_time(finalFromTime);
                                    item.setTo_time(finalToTime);
                                    item.setEventDate(event_date);
                                } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                                    item.setEventDate("");
                                    e.printStackTrace();
                                }
                                //getting event image
                                try {
                                    item.setEventImage(jObj.getString("image"));
                                } catch (JSONException e) {
                                    item.setEventImage("");
                                    e.printStackTrace();
                                }
                                //getting event ticket
                                try {
                                    item.setEventTicketPrice(jObj.getString("ticket_price"));
                                } catch (JSONException e) {
                                    item.setEventTicketPrice("");
                                    e.printStackTrace();
                                }
                                //getting event location name
                                try {
                                    item.setEventLocationName(jObj.getString("event_location"));
                                } catch (JSONException e) {
                                    item.setEventLocationName("");
                                    e.printStackTrace();
                                }
                                //getting event free ticket
                                try {
                                    item.setEventFreeTickets(jObj.getString("free_tickets"));
                                } catch (JSONException e) {
                                    item.setEventFreeTickets("");
                                    e.printStackTrace();
                                }
                                //getting event total ticket
                                try {
                                    item.setEventTotalTickets(jObj.getString("total_tickets"));
                                } catch (JSONException e) {
                                    item.setEventTotalTickets("");
                                    e.printStackTrace();
                                }
                                //getting event price type
                                try {
                                    item.setEventPriceType(jObj.getString("event_price_type"));
                                } catch (JSONException e) {
                                    item.setEventPriceType("");
                                    e.printStackTrace();
                                }
                                //getting event location type
                                try {
                                    item.setEventLocationType(jObj.getString("location_type"));
                                } catch (JSONException e) {
                                    item.setEventLocationType("");
                                    e.printStackTrace();
                                }
                                //getting event location type
                                try {
                                    item.setEventLocationType(jObj.getString("location_type"));
                                } catch (JSONException e) {
                                    item.setEventLocationType("");
                                    e.printStackTrace();
                                }

                                // Both reads share one try, so a missing combo key also leaves the
                                // experience type unset. Only a combo value of exactly "1" counts
                                // as true.
                                try {
                                    item.setHasComboOffer(jObj.getString(JsonTags.comboArr.name()).equals("1"));
                                    item.setExpType(Integer.parseInt(jObj.getString(JsonTags.exp_type.name())));
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // Stamps each item with the tab type of the request that loaded
                                // it.
                                item.setTabs_type(CONST_TYPE);

                                //Adding data into list
                                eventsList.add(item);
                            }
                        } else if (jObj.getString(JsonTags.exp_type.name()).equalsIgnoreCase("2")) {
                            // Type 2 entries get the same end-time filter and field mapping as
                            // type 1, so a change to one branch must be copied here to keep them
                            // alike.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                date = format.parse(jObj.getString("end_date_time"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                                continue;
                            }
                            SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                            String eTourDate = df1.format(date);
                            // Reformatted and reparsed like the type 1 end time, so this
                            // comparison matches currentDate in precision and zone.
                            Date tourDate = new Date(eTourDate);

                            // Only tours that have not ended yet are listed
                            if (!currentDate.after(tourDate)) {
                                item = new EventItem();
                                //getting event id
                                try {
                                    item.setEventID(jObj.getString("id"));
                                } catch (JSONException e) {
                                    item.setEventID("");
                                    e.printStackTrace();
                                }
                                //getting event title
                                try {
                                    item.setEventTtile(jObj.getString("title"));
                                } catch (JSONException e) {
                                    item.setEventTtile("");
                                    e.printStackTrace();
                                }
                                //getting event description
                                try {
                                    item.setEventDescription(jObj.getString("description"));
                                } catch (JSONException e) {
                                    item.setEventDescription("");
                                    e.printStackTrace();
                                }
                                //getting event instructions
                                if (jObj.has("instructions")) {
                                    item.setEventInstructions(jObj.getString("instructions"));
                                }
                                //getting event start date time
                                try {
                                    String[] arrSplit = jObj.getString("start_date_time").split(" ");
                                    String start_date_time = jObj.getString("start_date_time");
                                    item.setEvent_date(TimeUtils.formatDateTime("EEEE, yyyy-MMM-dd",
                                            TimeUtils.getDateTimeLong("yyyy-MM-dd", arrSplit[0])));
                                    item.setStartDateTime(start_date_time);
                                } catch (JSONException e) {
                                    item.setStartDateTime("");
                                    e.printStackTrace();
                                }
                                //getting event end date time
                                try {
                                    item.setEndDateTime(jObj.getString("end_date_time"));
                                } catch (JSONException e) {
                                    item.setEndDateTime("");
                                    e.printStackTrace();
                                }
                                //getting event time
                                try {
                                    String event_date = jObj.getString("event_date");
                                    String begin_end = jObj.getString("event_date");
                                    String from = begin_end.split("-")[0];
                                    String to = begin_end.split("-")[1];
                                    String[] fromTimeArr = from.split("@");
                                    String finalFromTime = fromTimeArr[1];
                                    String[] toTimeArr = to.split("@");
                                    String finalToTime = toTimeArr[1];
                                    item.setFrom_time(finalFromTime);
                                    item.setTo_time(finalToTime);
                                    item.setEventDate(event_date);
                                } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                                    item.setEventDate("");
                                    e.printStackTrace();
                                }
                                //getting event image
                                try {
                                    item.setEventImage(jObj.getString("image"));
                                } catch (JSONException e) {
                                    item.setEventImage("");
                                    e.printStackTrace();
                                }
                                //getting event ticket
                                try {
                                    item.setEventTicketPrice(jObj.getString("ticket_price"));
                                } catch (JSONException e) {
                                    item.setEventTicketPrice("");
                                    e.printStackTrace();
                                }
                                //getting event location name
                                try {
                                    item.setEventLocationName(jObj.getString("event_location"));
                                } catch (JSONException e) {
                                    item.setEventLocationName("");
                                    e.printStackTrace();
                                }
                                //getting event free ticket
                                try {
                                    item.setEventFreeTickets(jObj.getString("free_tickets"));
                                } catch (JSONException e) {
                                    item.setEventFreeTickets("");
                                    e.printStackTrace();
                                }
                                //getting event total ticket
                                try {
                                    item.setEventTotalTickets(jObj.getString("total_tickets"));
                                } catch (JSONException e) {
                                    item.setEventTotalTickets("");
                                    e.printStackTrace();
                                }
                                //getting event price type
                                try {
                                    item.setEventPriceType(jObj.getString("event_price_type"));
                                } catch (JSONException e) {
                                    item.setEventPriceType("");
                                    e.printStackTrace();
                                }
                                //getting event location type
                                try {
                                    item.setEventLocationType(jObj.getString("location_type"));
                                } catch (JSONException e) {
                                    item.setEventLocationType("");
                                    e.printStackTrace();
                                }
                                //getting event location type
                                try {
                                    item.setEventLocationType(jObj.getString("location_type"));
                                } catch (JSONException e) {
                                    item.setEventLocationType("");
                                    e.printStackTrace();
                                }

                                try {
                                    // As in the type 1 branch, a missing combo key also leaves the
                                    // type unset. That matters for type 2 entries, because
                                    // onItemClick routes on getExpType() == 2.
                                    item.setHasComboOffer(jObj.getString(JsonTags.comboArr.name()).equals("1"));
                                    item.setExpType(Integer.parseInt(jObj.getString(JsonTags.exp_type.name())));
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                item.setTabs_type(CONST_TYPE);

                                //Adding data into list
                                eventsList.add(item);
                            }
                        } else {
                            // Entries of any other type are listed regardless of their end time,
                            // and even when that time is missing or unparsable; the fields are
                            // mapped as in the branches above.
                            item = new EventItem();
                            //getting event id
                            try {
                                item.setEventID(jObj.getString("id"));
                            } catch (JSONException e) {
                                item.setEventID("");
                                e.printStackTrace();
                            }

                            //getting event title
                            try {
                                item.setEventTtile(jObj.getString("title"));
                            } catch (JSONException e) {
                                item.setEventTtile("");
                                e.printStackTrace();
                            }

                            //getting event description
                            try {
                                item.setEventDescription(jObj.getString("description"));
                            } catch (JSONException e) {
                                item.setEventDescription("");
                                e.printStackTrace();
                            }

                            //getting event instructions
                            if (jObj.has("instructions")) {
                                item.setEventInstructions(jObj.getString("instructions"));
                            }

                            //getting event start date time
                            try {
                                String[] arrSplit = jObj.getString("start_date_time").split(" ");
                                String start_date_time = jObj.getString("start_date_time");
                                item.setEvent_date(TimeUtils.formatDateTime("EEEE, yyyy-MMM-dd",
                                        TimeUtils.getDateTimeLong("yyyy-MM-dd", arrSplit[0])));
                                item.setStartDateTime(start_date_time);
                            } catch (JSONException e) {
                                item.setStartDateTime("");
                                e.printStackTrace();
                            }

                            //getting event end date time
                            try {
                                item.setEndDateTime(jObj.getString("end_date_time"));
                            } catch (JSONException e) {
                                item.setEndDateTime("");
                                e.printStackTrace();
                            }

                            //getting event time
                            try {
                                String event_date = jObj.getString("event_date");
                                String begin_end = jObj.getString("event_date");
                                String from = begin_end.split("-")[0];
                                String to = begin_end.split("-")[1];
                                String[] fromTimeArr = from.split("@");
                                String finalFromTime = fromTimeArr[1];
                                String[] toTimeArr = to.split("@");
                                String finalToTime = toTimeArr[1];
                                item.setFrom_time(finalFromTime);
                                item.setTo_time(finalToTime);
                                item.setEventDate(event_date);
                            } catch (JSONException | ArrayIndexOutOfBoundsException e) {
                                item.setEventDate("");
                                e.printStackTrace();
                            }

                            //getting event image
                            try {
                                item.setEventImage(jObj.getString("image"));
                            } catch (JSONException e) {
                                item.setEventImage("");
                                e.printStackTrace();
                            }

                            //getting event ticket
                            try {
                                item.setEventTicketPrice(jObj.getString("ticket_price"));
                            } catch (JSONException e) {
                                item.setEventTicketPrice("");
                                e.printStackTrace();
                            }

                            //getting event location name
                            try {
                                item.setEventLocationName(jObj.getString("event_location"));
                            } catch (JSONException e) {
                                item.setEventLocationName("");
                                e.printStackTrace();
                            }

                            //getting event free ticket
                            try {
                                item.setEventFreeTickets(jObj.getString("free_tickets"));
                            } catch (JSONException e) {
                                item.setEventFreeTickets("");
                                e.printStackTrace();
                            }

                            //getting event total ticket
                            try {
                                item.setEventTotalTickets(jObj.getString("total_tickets"));
                            } catch (JSONException e) {
                                item.setEventTotalTickets("");
                                e.printStackTrace();
                            }

                            //getting event price type
                            try {
                                item.setEventPriceType(jObj.getString("event_price_type"));
                            } catch (JSONException e) {
                                item.setEventPriceType("");
                                e.printStackTrace();
                            }

                            //getting event location type
                            try {
                                item.setEventLocationType(jObj.getString("location_type"));
                            } catch (JSONException e) {
                                item.setEventLocationType("");
                                e.printStackTrace();
                            }

                            //getting event location type
                            try {
                                item.setEventLocationType(jObj.getString("location_type"));
                            } catch (JSONException e) {
                                item.setEventLocationType("");
                                e.printStackTrace();
                            }

                            try {
                                item.setHasComboOffer(jObj.getString(JsonTags.comboArr.name()).equals("1"));
                                item.setExpType(Integer.parseInt(jObj.getString(JsonTags.exp_type.name())));
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                            item.setTabs_type(CONST_TYPE);

                            //Adding data into list
                            eventsList.add(item);
                        }
                    }
                    // Runs once, after the whole array is read. If the filters removed every
                    // entry, the list is empty and the tab-specific empty message is shown
                    // instead.
                    displayEventsOrToursList();
                } else {
                    recList.setVisibility(View.GONE);
                    txtEmpty.setVisibility(View.VISIBLE);
                    // The wording here is fixed, unlike the tab-based messages used for a
                    // non-array reply or a fully filtered list.
                    txtEmpty.setText("No Events found.");
                    noInternetTV.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            // Any JSON error that escapes the per-field handlers ends here, leaving the views as
            // they were before the response.
            e.printStackTrace();
        }
    }

    /**
     * Chooses between showing eventsList and the empty message. It builds a new adapter on each
     * call rather than updating the old one, so the rows always mirror the latest parsed response.
     */
    private void displayEventsOrToursList() {
        if (eventsList.size() > 0) {
            recList.setVisibility(View.VISIBLE);
            txtEmpty.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.GONE);

            // The adapter gets this fragment as its listener, which routes row and info-icon taps
            // to onItemClick.
            eAdapter = new ExperiencesTabsListAdapter(getContext(), eventsList, typeface_montserrat_regular, this);
            recList.setAdapter(eAdapter);
            eAdapter.notifyDataSetChanged();
        } else {
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
            // Same tab-type mapping as in onResponse, reached when every entry was filtered out as
            // ended.
            switch (CONST_TYPE) {
                case "0":
                    txtEmpty.setText("No Events found.");
                    break;
                case "1":
                    txtEmpty.setText("No Tours found.");
                    break;
                case "2":
                    txtEmpty.setText("No Routes found.");
                    break;
            }
            noInternetTV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View v, EventItem obj, int position) {
        // A tap on the info icon only opens the instructions dialog. Taps elsewhere in the row
        // open a screen chosen by experience type.
        if (v.getId() == R.id.img_info) {
            showInstructionsDialog("Renrivel", obj.getEventInstructions());
        } else {
            // Type 2 goes to the boarding pass purchase screen and every other type to the event
            // detail screen. An item whose type was never set takes the detail path unless
            // EventItem's default is 2.
            if (obj.getExpType() == 2) {
                // Keeps only the calendar day of the end date-time. It is written as a two-digit
                // day, the full month name and a four-digit year joined by hyphens.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                Date date = null;
                try {
                    date = format.parse(obj.getEndDateTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat df1 = new SimpleDateFormat("dd-MMMM-yyyy");
                String eTourDate = df1.format(date);

                // Saved to shared preferences under the boarding date key, so it can be read after
                // this fragment has been replaced.
                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                        SharedPrefConstants.PREF_BOARDING_DATE, eTourDate);
                Bundle bundle = new Bundle();
                Fragment fragment = new PurchaseBdngPassFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                bundle.putBoolean("from_upgrade_pass", false);
                bundle.putBoolean(APP_CONSTANTS.FROM_EXPERIENCE, true);
                bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                bundle.putString(APP_CONSTANTS.EVENT_START_DATE, obj.getStartDateTime());
                bundle.putString(APP_CONSTANTS.EVENT_END_DATE, obj.getEndDateTime());
                bundle.putString(APP_CONSTANTS.TITLE, obj.getEventTtile());
                // Derived from the start date, not the end. The day part before the first space
                // goes from "yyyy-MM-dd" into the same "dd-MMMM-yyyy" shape as the saved boarding
                // date.
                String routeDate = TimeUtils.formatDateTimeLocal("yyyy-MM-dd",
                        obj.getStartDateTime().split(" ")[0], "dd-MMMM-yyyy");
                bundle.putString(APP_CONSTANTS.HOME_CALENDAR_ROUTE_DATE, routeDate);
                bundle.putString(APP_CONSTANTS.ROUTE_ID, obj.getEventID());
                bundle.putBoolean(APP_CONSTANTS.EXPERIENCE_TABS, true);
                // Set before the transaction; nothing in this class resets it to false.
                FragmentExperiencesTabs.isExperience = true;

                fragment.setArguments(bundle);
                // replace() swaps out everything in container_body, and addToBackStack("home")
                // lets Back return here, which recreates this view and fetches the list again.
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.container_body, fragment)
                        .addToBackStack("home")
                        .commit();
            } else {
                // Every parsed field is copied into string extras, and the detail screen must read
                // them by these exact key names.
                Bundle bundle = new Bundle();
                //Adding event details to bundle
                bundle.putString("event_id", obj.getEventID());
                bundle.putString("event_title", obj.getEventTtile());
                bundle.putString("event_desc", obj.getEventDescription());
                bundle.putString("instructions", obj.getEventInstructions());
                bundle.putString("event_start_date_time", obj.getStartDateTime());
                bundle.putString("event_end_date_time", obj.getEndDateTime());
                bundle.putString("event_date", obj.getEventDate());
                bundle.putString("event_img", obj.getEventImage());
                bundle.putString("event_ticket_price", obj.getEventTicketPrice());
                bundle.putString("event_location_name", obj.getEventLocationName());
                bundle.putString("event_free_tickets", obj.getEventFreeTickets());
                bundle.putString("event_total_tickets", obj.getEventTotalTickets());
                bundle.putString("event_price_type", obj.getEventPriceType());
                bundle.putString("event_location_type", obj.getEventLocationType());
                bundle.putBoolean("event_has_combo", obj.hasComboOffer());
                bundle.putBoolean(APP_CONSTANTS.FROM_EXPERIENCE, true);
                // The type travels under the Extras enum constant's name, so renaming that
                // constant changes the key.
                bundle.putInt(Extras.EXP_TYPE.name(), obj.getExpType());

                Fragment fragment = new EventDetailFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragment.setArguments(bundle);

                //Detail of event
                try {
                    fragmentManager
                            .beginTransaction()
                            .replace(R.id.container_body, fragment)
                            .addToBackStack("home")
                            .commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a one-off dialog from a custom layout instead of the builder's own title and message.
     * The close button dismisses it, and Back or a touch outside cancels it.
     */
    public void showInstructionsDialog(String title, String desc) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent because the builder attaches the view; with a null root, the
        // root element's layout parameters are not applied.
        View dialogLayout = inflater.inflate(R.layout.dialog_event_instructions, null);
        mBuilder.setView(dialogLayout);
        final AlertDialog alertEventInstructions = mBuilder.create();

        final TextView descriptionTv = (TextView) dialogLayout.findViewById(R.id.event_instructions_desc_tv);
        final TextView titleTv = (TextView) dialogLayout.findViewById(R.id.eventn_instructions_title_tv);
        final Button closeBtn = (Button) dialogLayout.findViewById(R.id.event_instructions_close_btn);
        final RelativeLayout progressBar = (RelativeLayout) dialogLayout.findViewById(R.id.loadingPanelAdvertisement);

        descriptionTv.setTypeface(typeFace);
        // Lets long instructions scroll inside the text view instead of being cut off.
        descriptionTv.setMovementMethod(new ScrollingMovementMethod());
        titleTv.setTypeface(typeFace);
        closeBtn.setTypeface(typeFace);

        titleTv.setText(title);
        descriptionTv.setText(desc);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertEventInstructions.dismiss();
            }
        });

        // Any exception while styling or showing the dialog is logged instead of propagating, and
        // no dialog appears.
        try {
            // A transparent window background lets the layout's own background show in place of
            // the default dialog frame.
            alertEventInstructions.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertEventInstructions.setCancelable(true);
            alertEventInstructions.setCanceledOnTouchOutside(true);
            alertEventInstructions.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
