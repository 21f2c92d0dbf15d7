/*
 * Backs a month calendar grid: CalenderUtil.printMonth supplies one string per cell, and getView
 * turns each into a padded day label styled by the colour code in the string. Days that match an
 * entry in the route and event multimap get an event marker, the day saved as selected in shared
 * preferences is highlighted, and tapping an eligible day saves it as the new selection and
 * notifies the ICalenderDataCallback. The context must be a HomeActivity, since the constructor
 * casts it to fetch its SharedPreferences.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.ICalenderDataCallback;
import com.renrivel.model.HomeCalendarRoutesEventsModel;
import com.renrivel.utils.CalenderUtil;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeCalendarAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The click handler looks entries up by the cell tag, so keys are expected in the same
     * day-month-year form as the tag.
     */
    private Multimap<String,HomeCalendarRoutesEventsModel> routeLst = LinkedListMultimap.create();
    private List<String> calenderList;

    private SharedPreferences mSharedPreferences;
    private ICalenderDataCallback calenderDataCallback;

    public HomeCalendarAdapter(Context context, int month, int year, ICalenderDataCallback iCalenderDataCallback, Multimap<String,HomeCalendarRoutesEventsModel> list) {
        mContext = context;
        calenderList = new ArrayList<String>();
        CalenderUtil calenderUtil = new CalenderUtil();
        // printMonth's list replaces the empty one created just above and fixes getCount.
        calenderList = calenderUtil.printMonth(month, year);

        calenderDataCallback = iCalenderDataCallback;

        routeLst = list;
        mSharedPreferences=((HomeActivity)context).getSharedPrefInstance();
    }

    @Override
    public int getCount() {
        return calenderList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the cell string.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = inflater.inflate(R.layout.calender_cell, parent, false);

        } else {
            v = convertView;
        }
        TextView textView = (TextView) v.findViewById(R.id.calendar_day_gridcell);
        TextView numEventsTV = (TextView) v.findViewById(R.id.num_events_per_day);
        TextView highlightedEventsTV = (TextView) v.findViewById(R.id.num_events_highlighted);
        // A recycled cell may carry the styling of another day, so background, typeface and both
        // markers are reset before the new day is styled.
        textView.setBackground(null);
        textView.setTypeface(Typeface.DEFAULT);
        numEventsTV.setVisibility(View.GONE);
        highlightedEventsTV.setVisibility(View.GONE);

        // Cell entries have the form day-COLOR-month-year
        String[] day_color = calenderList.get(position).split("-");
        String theday = day_color[0];
        // Single-digit days are zero-padded, so "7" becomes "07"; the tag and the date comparisons
        // below all use this padded form.
        if (day_color[0].length() == 1) {

             theday = "0" + day_color[0];
        }
        String themonth = day_color[2];
        String theyear = day_color[3];

        textView.setText(theday);
        textView.setTag(theday + "-" + themonth + "-" + theyear);
        // GREY, BLACK and BLUE each set a text colour and remove the click listener; a code
        // outside these three keeps the text colour and listener left on a recycled cell.
        if (day_color[1].equals("GREY")) {
            textView.setTextColor(mContext.getResources().getColor(R.color.light_grey));
            textView.setOnClickListener(null);
        }
        if (day_color[1].equals("BLACK")) {
            textView.setTextColor(mContext.getResources().getColor(R.color.black));
            textView.setOnClickListener(null);
        }
        if (day_color[1].equals("BLUE")) {
            textView.setTextColor(mContext.getResources().getColor(R.color.white));
            textView.setBackground(mContext.getResources().getDrawable(R.drawable.oval_background));
            textView.setOnClickListener(null);
        }

        String currentDate = Utility.getValueFromSharedPref(mSharedPreferences,mContext,SharedPrefConstants.SELECTED_CALENDER_DATE);
        // Every entry is scanned for every cell, and a match needs getDate to equal the padded tag
        // exactly; several entries on one day repeat the same styling.
        for (Map.Entry<String, HomeCalendarRoutesEventsModel> entry : routeLst.entries()) {
            if (entry.getValue().getDate().equals(theday + "-" + themonth + "-" + theyear)) {
                // The selected day gets the yellow oval and the highlighted marker; for the three
                // known colour codes its click listener stays cleared from the colour step, so
                // tapping it again does nothing.
                if(currentDate.equalsIgnoreCase(theday + "-" + themonth + "-" + theyear)){
                    textView.setBackground(mContext.getResources().getDrawable(R.drawable.oval_yellow_background));
                    highlightedEventsTV.setVisibility(View.VISIBLE);
                    numEventsTV.setVisibility(View.GONE);
                    textView.setTextColor(mContext.getResources().getColor(R.color.white));
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                }else {
                    // A BLUE day with events is clickable, but its callback receives null instead
                    // of that day's entries.
                    if (day_color[1].equals("BLUE")) {
                        textView.setBackground(mContext.getResources().getDrawable(R.drawable.oval_background));
                        textView.setTextColor(mContext.getResources().getColor(R.color.white));
                        numEventsTV.setVisibility(View.VISIBLE);
                        highlightedEventsTV.setVisibility(View.GONE);
                        textView.setTypeface(Typeface.DEFAULT_BOLD);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tag holds the padded date; saving it first means later
                                // getView calls treat this day as the selected one.
                                String date = view.getTag().toString();
                                Utility.saveStringSharedPreference(mSharedPreferences,mContext,SharedPrefConstants.SELECTED_CALENDER_DATE,date);
                                calenderDataCallback.onHomeItemPressed (date, null);
                            }
                        });
                    } else if (day_color[1].equals("GREY")) {
                        // GREY days show the event count marker but stay unclickable.
                        numEventsTV.setVisibility(View.VISIBLE);
                        highlightedEventsTV.setVisibility(View.GONE);
                        textView.setTextColor(mContext.getResources().getColor(R.color.light_grey));
                        textView.setOnClickListener(null);
                    } else {
                        numEventsTV.setVisibility(View.VISIBLE);
                        highlightedEventsTV.setVisibility(View.GONE);
                        textView.setTextColor(mContext.getResources().getColor(R.color.black));
                        textView.setTypeface(Typeface.DEFAULT);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String date = view.getTag().toString();
                                Utility.saveStringSharedPreference(mSharedPreferences,mContext,SharedPrefConstants.SELECTED_CALENDER_DATE,date);
                                // Passes the collection of every entry stored under the tapped
                                // date.
                                calenderDataCallback.onHomeItemPressed(date, routeLst.get(date));
                            }
                        });
                    }

                }
            }
        }

        return v;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
