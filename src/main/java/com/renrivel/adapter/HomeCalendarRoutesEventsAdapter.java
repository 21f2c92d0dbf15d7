/*
 * Binds a list of calendar entries to RecyclerView rows, each showing a title, time and
 * description in one shared typeface. The constructor stores the list and typeface in static
 * fields. ItemViewHolder reads those fields when it is built and when its row is clicked, and
 * onBindViewHolder fills the three text views from the entry at the bound position. A tap on a row
 * reaches the listener set through SetOnItemClickListener, along with the row's position and its
 * entry.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.interfaces.ICalenderDataCallback;
import com.renrivel.model.HomeCalendarRoutesEventsModel;

import java.util.ArrayList;

public class HomeCalendarRoutesEventsAdapter extends RecyclerView.Adapter<HomeCalendarRoutesEventsAdapter.ItemViewHolder> {
    /**
     * Per instance, so each adapter keeps only its own listener.
     */
    public OnItemClickListener mItemClickListener;
    /**
     * This list is static so that ItemViewHolder can reach it. Each constructor call replaces the
     * list that every instance reads.
     */
    private static ArrayList<HomeCalendarRoutesEventsModel> items = new ArrayList<HomeCalendarRoutesEventsModel>();
    /**
     * Static like the list, so the typeface passed to the latest constructor call is the one that
     * newly created view holders apply.
     */
    private static Typeface typeFace;
    private Context mContext;
    private ICalenderDataCallback calenderDataCallback;


    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public HomeCalendarRoutesEventsAdapter(ArrayList<HomeCalendarRoutesEventsModel> items, Typeface typeFace, Context mContext,ICalenderDataCallback calenderDataCallback) {
        this.items = items;
        this.typeFace = typeFace;
        this.mContext = mContext;
        this.calenderDataCallback = calenderDataCallback;

    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_title,txt_date,txt_description;
        RelativeLayout loadingRL;
        ImageView stopIV;

        /**
         * The typeface is set once here rather than on each bind, since a recycled holder keeps
         * its views and their font.
         */
        ItemViewHolder(View v) {
            super(v);
            txt_title       =  (TextView) v.findViewById(R.id.txt_title);
            txt_title.setTypeface(typeFace);
            txt_date        =  (TextView) v.findViewById(R.id.txt_date);
            txt_date.setTypeface(typeFace);
            txt_description =  (TextView) v.findViewById(R.id.txt_description);
            txt_description.setTypeface(typeFace);
            v.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // getPosition gives this holder's adapter position, and the entry is read from the
            // static list at that same index, so the listener gets the item drawn in the tapped
            // row; with no listener set the tap is ignored.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getPosition(),items.get(getPosition()));
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated without being attached because RecyclerView adds it to the parent
        // itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.frag_home_calendar_adapter, viewGroup, false);
        ItemViewHolder ivh = new ItemViewHolder(view);
        return ivh;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // An empty or null title, time or description is shown as empty text.
        if(!TextUtils.isEmpty(items.get(position).getTitle())){
            holder.txt_title.setText(items.get(position).getTitle());
        } else {
            holder.txt_title.setText("");
        }
        // The entry's time, not a date, is what fills txt_date.
        if(!TextUtils.isEmpty(items.get(position).getTime())){
            holder.txt_date.setText(items.get(position).getTime());
        } else {
            holder.txt_date.setText("");
        }
        if(!TextUtils.isEmpty(items.get(position).getDescription()))
        {
            holder.txt_description.setText(items.get(position).getDescription());
        } else {
            holder.txt_description.setText("");
        }
    }



    @Override
    public int getItemCount() {
        // The row count follows the static list, so it reflects the list given to the most recent
        // constructor call.
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, HomeCalendarRoutesEventsModel item);
    }
}
