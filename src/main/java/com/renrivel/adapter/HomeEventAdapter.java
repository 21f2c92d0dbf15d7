/*
 * Pages a list of events through a ViewPager, building one card per event with its day, month,
 * title, start date, time text and experience type label. instantiateItem inflates a card, fills
 * it from the EventsModel at that position, adds it to the container and returns the view itself
 * as the page key. isViewFromObject and destroyItem rely on that key being the card's root view.
 * Taps on the card and on its info icon both go to onItemEventClick of the listener given to the
 * constructor or SetOnItemClickListener, with the page position and the event.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.model.EventsModel;

import java.util.ArrayList;
import java.util.List;

public class HomeEventAdapter extends PagerAdapter {

    Context context;
    LayoutInflater layoutInflater;
    List<EventsModel> homeEventLst = new ArrayList<>();
    Typeface typeface;

    public OnItemClickListener mItemClickListener;

    public void SetOnItemClickListener(
            final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public HomeEventAdapter(Context context, List<EventsModel> homeEventLst,Typeface typeface, OnItemClickListener mItemClickListener) {
        this.context = context;
        this.homeEventLst = homeEventLst;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.typeface = typeface;
        this.mItemClickListener = mItemClickListener;
    }


    @Override
    public int getCount() {
        return homeEventLst.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Because instantiateItem returns the inflated view as its key, a page matches its view by
        // identity; the cast means the root of home_event_adapter_copy has to be a RelativeLayout.
        return (view == (RelativeLayout) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = layoutInflater.inflate(R.layout.home_event_adapter_copy, container, false);
        // position and eventsModel are final so that both click listeners below can capture them.
        final EventsModel eventsModel = homeEventLst.get(position);
        ImageView img_info = (ImageView) itemView.findViewById(R.id.img_info);
        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemEventClick(view, position, eventsModel);
            }
        });

        TextView txt_events_time = (TextView) itemView.findViewById(R.id.txt_events_time);
        txt_events_time.setTypeface(typeface);

        // The info icon shows only when instructions are present; null, the empty string and the
        // text "null" in any case all hide it, so "NULL" hides the icon while "Bring water" shows
        // it.
        if(eventsModel.getEvent_instructions()!=null && !TextUtils.isEmpty(eventsModel.getEvent_instructions()) &&
                !eventsModel.getEvent_instructions().equalsIgnoreCase("null")){
            img_info.setVisibility(View.VISIBLE);
        }
        else{
            img_info.setVisibility(View.GONE);
        }


        TextView txt_experience_type_name = (TextView) itemView.findViewById(R.id.txt_experience_type_name);
        // The experience type picks the label and the time format: 0 and 1 show a range such as
        // "10:00 - 12:00", and 2 shows only the start time; any other value leaves both views as
        // inflated.
        switch (eventsModel.getExpType()){
            case 0:
                txt_experience_type_name.setText(context.getString(R.string.exp_event));
                txt_events_time.setText(eventsModel.getFrom_time()+" - "+eventsModel.getTo_time());
                break;
            case 1:{
                txt_experience_type_name.setText(context.getString(R.string.exp_tour));
                txt_events_time.setText(eventsModel.getFrom_time()+" - "+eventsModel.getTo_time());
                break;
            }
            case 2:{
                txt_experience_type_name.setText(context.getString(R.string.exp_route));
                txt_events_time.setText(eventsModel.getFrom_time());
                break;
            }
        }

        TextView txt_events_date = (TextView) itemView.findViewById(R.id.txt_events_date);
        txt_events_date.setTypeface(typeface);

        TextView txt_events_month = (TextView) itemView.findViewById(R.id.txt_events_month);
        txt_events_month.setTypeface(typeface);

        TextView txt_event_name = (TextView) itemView.findViewById(R.id.txt_event_name);
        txt_event_name.setTypeface(typeface);

        TextView txt_events_detail_two = (TextView) itemView.findViewById(R.id.txt_events_detail_two);
        txt_events_detail_two.setTypeface(typeface);

        TextView txt_route_name = (TextView) itemView.findViewById(R.id.txt_route_name);
        txt_route_name.setTypeface(typeface);

        TextView txt_route_starts = (TextView) itemView.findViewById(R.id.txt_route_starts);
        txt_route_starts.setTypeface(typeface);

        TextView txt_route_ends = (TextView) itemView.findViewById(R.id.txt_route_ends);
        txt_route_ends.setTypeface(typeface);

        txt_events_date.setText(eventsModel.getEvent_start_date());
        txt_events_month.setText(eventsModel.getEvent_month());
        txt_event_name.setText(eventsModel.getEvent_title());
        // txt_events_detail_two shows getStart_date, which is kept apart from the day shown in
        // txt_events_date.
        txt_events_detail_two.setText(eventsModel.getStart_date());

        // PagerAdapter expects instantiateItem to attach its own view to the container, so the
        // card is added here before being returned.
        container.addView(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemEventClick(view, position, eventsModel);
            }
        });


        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned; the cast again needs a RelativeLayout
        // root.
        container.removeView((RelativeLayout) object);
    }

    public interface OnItemClickListener {
        void onItemEventClick(View view, int position, EventsModel event);
    }
}
