/*
 * Fills a month grid with one cell per string from CalenderUtil.printMonth, each split on "-" into
 * day, colour tag, month and year. getView first clears what a recycled cell kept, then colours
 * the cell from its tag. It then checks every route entry whose date equals the cell's
 * "day-month-year" key, showing an availability marker and, on some tags, attaching a click
 * handler. Shared preferences supply the rescheduled date and reservation status, and that date is
 * restyled last so it wins over earlier styling. A tap stores the tapped date as the rescheduled
 * date and reports it, with an entry ID, through ICalenderDataCallback.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.LoginActivity;
import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.ICalenderDataCallback;
import com.renrivel.model.CalenderDataModel;
import com.renrivel.utils.CalenderUtil;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalenderAdapter extends BaseAdapter {

    /**
     * One string per grid cell in the form day-COLOR-month-year; getCount and getView index into
     * it by position.
     */
    private List<String> calenderList;
    private Context mContext;
    private ICalenderDataCallback calenderDataCallback;
    /**
     * The constructor replaces this empty multimap with the caller's. A BLACK or other-tagged
     * click looks up the tapped cell's tag as a key, so a tag with no entries yields Guava's empty
     * collection.
     */
    private Multimap<String,CalenderDataModel> routeLst = ArrayListMultimap.create();
    private SharedPreferences mSharedPreferences;
    /**
     * screenNo picks where the preferences come from: 0 reads HomeActivity, 2 reads the
     * PassTicketHistoryActivity instance, any other value reads LoginActivity. The context must be
     * that activity, since each branch casts it and a wrong type throws ClassCastException.
     */
    public CalenderAdapter(Context context, int month, int year, ICalenderDataCallback calenderData, Multimap<String,CalenderDataModel> routeList,int screenNo){
        mContext = context;
        calenderList = new ArrayList<>();
        CalenderUtil mCalenderUtil = new CalenderUtil();
        calenderList = mCalenderUtil.printMonth(month,year);
        calenderDataCallback = calenderData;
        routeLst = routeList;
        if(screenNo ==0)
        {
            HomeActivity homeActivity = (HomeActivity) mContext;
            mSharedPreferences = HomeActivity.getSharedPrefInstance();
        }
        else if(screenNo ==2)
        {
            PassTicketHistoryActivity passHistActivity =(PassTicketHistoryActivity) mContext;
            mSharedPreferences = passHistActivity.getSharedPrefInstance();
        }
        else
        {
            LoginActivity logInActivity = (LoginActivity)mContext;
            mSharedPreferences = LoginActivity.getSharedPrefInstance();
        }
    }
    @Override
    public int getCount()
    {
        return calenderList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the cell string, so callers get an Integer back.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View gridView;
        // A cell view is inflated only when the grid offers none to recycle.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.calender_cell, parent, false);
        }
        else
            gridView = convertView;
        TextView calDayText = (TextView) gridView
                .findViewById(R.id.calendar_day_gridcell);
        final TextView routeAvailabilityTV = (TextView) gridView.findViewById(R.id.num_events_per_day);
        final TextView routeSelectionHighLightTV = (TextView) gridView.findViewById(R.id.num_events_highlighted);
        // A recycled cell may still carry an oval, a marker or a bold face from its earlier day,
        // so these are cleared before restyling.
        calDayText.setBackground(null);
        routeAvailabilityTV.setVisibility(View.GONE);
        routeSelectionHighLightTV.setVisibility(View.GONE);
        calDayText.setTypeface(Typeface.DEFAULT);

        // cell entries have the form day-COLOR-month-year
        final String[] dayColor = calenderList.get(position).split("-");
        String day = "";
        // One-digit days get a leading zero ("5" becomes "05") so the key matches route dates of
        // the form "05-month-year"; the month and year are used as they come.
        if(dayColor[0].length()==1)
        {
            day = "0"+dayColor[0];
        }
        else
        {
            day = dayColor[0];
        }
        final String month = dayColor[2];
        final String year = dayColor[3];
        calDayText.setText(day);
        // The tag holds the full date key, and the click handlers read it back as the selected
        // date.
        calDayText.setTag(day+"-"+month+"-"+year);
        // Each of these tags clears the click handler, so a day is tappable only if a route branch
        // below attaches one.
        if(dayColor[1].equals("GREY"))
        {
            calDayText.setTextColor(mContext.getResources().getColor(R.color.light_grey));
            calDayText.setOnClickListener(null);
        }
        if(dayColor[1].equals("BLACK"))
        {
            calDayText.setTextColor(mContext.getResources().getColor(R.color.black));
            calDayText.setOnClickListener(null);
        }
        if(dayColor[1].equals("BLUE"))
        {
            calDayText.setTextColor(mContext.getResources().getColor(R.color.white));
            calDayText.setBackground(mContext.getResources().getDrawable(R.drawable.oval_background));
            calDayText.setOnClickListener(null);
        }

        // These preferences are read once per cell. The rescheduled date must not be null, since
        // it is compared with equalsIgnoreCase below.
        String selectReschedDate = Utility.getValueFromSharedPref(mSharedPreferences,mContext,SharedPrefConstants.RESERVATION_RESCHEDULED_DATE);
        Log.e("savedDate",selectReschedDate);
        String reservationStatus = Utility.getValueFromSharedPref(mSharedPreferences,mContext,SharedPrefConstants.PREF_RESERVATION_STATUS);
        String savedDate = Utility.getValueFromSharedPref(mSharedPreferences,mContext,SharedPrefConstants.SELECTED_ROUTE_DATE);

        // Every entry is scanned, not only those under the cell's key. If two entries match the
        // same date, the later one's styling and handler replace the earlier one's, so the later
        // entry's ID is what a click reports.
        for(final Map.Entry<String,CalenderDataModel> entry: routeLst.entries())
        {
            if(entry.getValue().getRouteDate().equals(day+"-"+month+"-"+year)) {
                // The rescheduled day gets the yellow oval and the highlight marker instead of the
                // availability marker; this branch attaches no handler.
                if (selectReschedDate.equalsIgnoreCase(day + "-" + month + "-" + year)) {

                    calDayText.setBackground(mContext.getResources().getDrawable(R.drawable.oval_yellow_background));
                    routeSelectionHighLightTV.setVisibility(View.VISIBLE);
                    routeAvailabilityTV.setVisibility(View.GONE);
                    calDayText.setTextColor(mContext.getResources().getColor(R.color.white));
                    calDayText.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (dayColor[1].equals("BLUE")) {

                    calDayText.setBackground(mContext.getResources().getDrawable(R.drawable.oval_background));
                    calDayText.setTextColor(mContext.getResources().getColor(R.color.white));
                    routeAvailabilityTV.setVisibility(View.VISIBLE);
                    routeSelectionHighLightTV.setVisibility(View.GONE);
                    calDayText.setTypeface(Typeface.DEFAULT_BOLD);

                    // A BLUE day's click reports a null route collection together with the
                    // matching entry's ID.
                    calDayText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String selectedDate = (String) v.getTag();
                            Utility.saveStringSharedPreference(mSharedPreferences, mContext, SharedPrefConstants.RESERVATION_RESCHEDULED_DATE, selectedDate);
                            calenderDataCallback.onItemPressed(selectedDate, null, entry.getValue().getID());
                        }
                    });
                }
                else if(dayColor[1].equals("GREY"))
                {

                    // A GREY day with a route still shows the availability marker but stays
                    // untappable.
                    routeAvailabilityTV.setVisibility(View.VISIBLE);
                    routeSelectionHighLightTV.setVisibility(View.GONE);
                    calDayText.setTextColor(mContext.getResources().getColor(R.color.light_grey));
                    calDayText.setOnClickListener(null);

                }
                else {
                    // Any other tag (BLACK included) shows the marker in black, regular text, and
                    // its click passes the routes stored under the tapped date key.
                    routeAvailabilityTV.setVisibility(View.VISIBLE);
                    routeSelectionHighLightTV.setVisibility(View.GONE);
                    calDayText.setTextColor(mContext.getResources().getColor(R.color.black));
                    calDayText.setTypeface(Typeface.DEFAULT);
                    calDayText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String selectedDate = (String) v.getTag();
                            Utility.saveStringSharedPreference(mSharedPreferences,mContext,SharedPrefConstants.RESERVATION_RESCHEDULED_DATE,selectedDate);
                            calenderDataCallback.onItemPressed(selectedDate,routeLst.get(selectedDate),entry.getValue().getID());
                        }
                    });
                }
            }
        }
        // This runs after the loop, so it restyles the rescheduled day even when no route entry
        // has that date. A reservation status of "3" gives the red oval; any other status gives
        // the yellow one.
        if (selectReschedDate.equalsIgnoreCase(day + "-" + month + "-" + year))
        {
            if(reservationStatus.equalsIgnoreCase("3"))
            {
                calDayText.setBackground(mContext.getResources().getDrawable(R.drawable.oval_red_background));
                routeSelectionHighLightTV.setVisibility(View.VISIBLE);
                routeAvailabilityTV.setVisibility(View.GONE);
                calDayText.setTextColor(mContext.getResources().getColor(R.color.white));
                calDayText.setTypeface(Typeface.DEFAULT_BOLD);
            }
            else
            {
                calDayText.setBackground(mContext.getResources().getDrawable(R.drawable.oval_yellow_background));
                routeSelectionHighLightTV.setVisibility(View.VISIBLE);
                routeAvailabilityTV.setVisibility(View.GONE);
                calDayText.setTextColor(mContext.getResources().getColor(R.color.white));
                calDayText.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
        return gridView;
    }
}
