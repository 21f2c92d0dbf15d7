/*
 * Binds EventItem entries into cards whose background depends on the item's tab type code, with a
 * title, a time line, a date line and an image loaded by Glide. Every bind stores the row position
 * as a tag on the row and on the info icon, and ViewHolder.onClick reads that tag back to hand the
 * item and position to the OnItemSelectedListener. The typeface is static, so the one given to the
 * latest constructor call applies to holders of every instance.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renrivel.customer.R;
import com.renrivel.model.EventItem;

import java.util.ArrayList;

public class ExperiencesTabsListAdapter extends RecyclerView.Adapter<ExperiencesTabsListAdapter.ViewHolder> {
    /**
     * The empty list made here is replaced by the constructor argument, which is kept by
     * reference.
     */
    ArrayList<EventItem> data_set = new ArrayList<EventItem>();
    Context context;

    static Typeface typeFace;
    private ExperiencesTabsListAdapter.OnItemSelectedListener mListener;

    public ExperiencesTabsListAdapter(Context context, ArrayList<EventItem> dataset,Typeface mTypeFaceHind, OnItemSelectedListener listener) {
        this.context = context;
        this.data_set = dataset;
        mListener = listener;
        this.typeFace=mTypeFaceHind;
    }

    @Override
    public ExperiencesTabsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sponsors_items_view_layout_copy, parent, false);
        return new ExperiencesTabsListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ExperiencesTabsListAdapter.ViewHolder holder, int position) {
        final EventItem stop = data_set.get(position);
        // The tag is rewritten on every bind, so a recycled holder's clicks report the row it now
        // shows.
        holder.itemView.setTag(R.id.tag_view_position, position);
        holder.img_info.setTag(R.id.tag_view_position, position);

        // Type "2" sets only the card background; "0" and "1" also give the image view a
        // translucent black background. Any other code leaves the backgrounds a recycled holder
        // already had.
        if (stop.getTabs_type().equalsIgnoreCase("2")) {
            holder.ln_main.setBackground(context.getResources().getDrawable(R.drawable.routes_background));


        } else if (stop.getTabs_type().equalsIgnoreCase("0")) {
            holder.ln_main.setBackground(context.getResources().getDrawable(R.drawable.slider_event));
            holder.stopIV.setBackgroundResource(R.color.black_transparent);
        }
        else if (stop.getTabs_type().equalsIgnoreCase("1")) {
            holder.stopIV.setBackgroundResource(R.color.black_transparent);
            holder.ln_main.setBackground(context.getResources().getDrawable(R.drawable.slide_tour));
        }


        // The icon shows only for instructions that are non-null, non-empty and not the literal
        // text "null" in any letter case.
        if(stop.getEventInstructions()!=null && !TextUtils.isEmpty(stop.getEventInstructions()) && !stop.getEventInstructions().equalsIgnoreCase("null")){
            holder.img_info.setVisibility(View.VISIBLE);
        }else{
            holder.img_info.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(stop.getEventTtile())) {
            holder.eventNameTV.setText(stop.getEventTtile());
        }else{
            holder.eventNameTV.setText("Event Name: NA");
        }
        // Experience type 2 shows only the start time; every other type shows "from - to". In both
        // branches the emptiness test is on getEventDate, while the text shown comes from the from
        // and to times.
        if (stop.getExpType() == 2) {


        if(!TextUtils.isEmpty(stop.getEventDate())) {
            holder.eventDateTV.setText(stop.getFrom_time());
        }else{
            holder.eventDateTV.setText("Event Date: NA");
        }


        // The second line shows event_date, with a placeholder when it is null or empty.
        if(!TextUtils.isEmpty(stop.getEvent_date())){
            holder.si_item_name_tv_1.setText(stop.getEvent_date());
        }else{
            holder.si_item_name_tv_1.setText("Event Date: NA");
        }
    }else{
    if(!TextUtils.isEmpty(stop.getEventDate())) {
        holder.eventDateTV.setText(stop.getFrom_time() + " - " + stop.getTo_time());
    }else{
        holder.eventDateTV.setText("Event Date: NA");
    }

        if(!TextUtils.isEmpty(stop.getEvent_date())){
            holder.si_item_name_tv_1.setText(stop.getEvent_date());
        }else{
            holder.si_item_name_tv_1.setText("Event Date: NA");
        }
        }

        stop.getEventImage();
        Uri.parse(stop.getEventImage());



        // app_icon stands in while loading and after a failure. Both listener methods return
        // false, so Glide still puts the result or the error drawable into the view itself; the
        // listener only swaps spinner and image visibility.
        Glide
                .with(holder.stopIV.getContext())
                .load(stop.getEventImage())
                .placeholder(R.drawable.app_icon)
                .error(R.drawable.app_icon)
                .listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                holder.stopIV.setVisibility(View.VISIBLE);
                holder.loadingRL.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                holder.stopIV.setVisibility(View.VISIBLE);
                holder.loadingRL.setVisibility(View.GONE);
                return false;
            }
        })
                .into(holder.stopIV);

    }

    @Override
    public int getItemCount() {
        return data_set.size();
    }

    public interface OnItemSelectedListener {
        void onItemClick(View v, EventItem pos, int type);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView eventNameTV;
        ImageView img_info;
        TextView eventDateTV;
        TextView si_item_name_tv_1;
        RelativeLayout loadingRL,ln_main;
        RelativeLayout si_rl;
        ImageView stopIV;

        /**
         * Holders start with the spinner visible and the image hidden; the Glide listener reverses
         * this once a load finishes.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            eventNameTV = (TextView) itemView.findViewById(R.id.si_item_name_tv);
            img_info = (ImageView) itemView.findViewById(R.id.img_info);
            ln_main = (RelativeLayout) itemView.findViewById(R.id.ln_main);
            eventNameTV.setTypeface(typeFace);


            eventDateTV = (TextView) itemView.findViewById(R.id.si_addr_tv);
            eventDateTV.setTypeface(typeFace);

            si_item_name_tv_1 = (TextView) itemView.findViewById(R.id.si_item_name_tv_1);
            si_item_name_tv_1.setTypeface(typeFace);

            loadingRL = (RelativeLayout) itemView.findViewById(R.id.loadingPanelSponsorsItem);
            si_rl = (RelativeLayout) itemView.findViewById(R.id.si_rl);
            loadingRL.setVisibility(View.VISIBLE);
            stopIV=(ImageView)itemView.findViewById(R.id.sponsors_item_iv);
            stopIV.setVisibility(View.GONE);


            itemView.setOnClickListener(this);
            // Row and info icon share this listener, so onClick tells them apart by view id.
            img_info.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (null == mListener) {
                return;
            }
            // pos stays -1 only when the clicked view carries no position tag.
            int pos = -1;
            if (v.getTag(R.id.tag_view_position) != null) {
                pos = (Integer) v.getTag(R.id.tag_view_position);
            }
            // Both branches make the same call; a listener that needs to know whether the info
            // icon was tapped can check v.getId().
            if (v.getId() == R.id.img_info) {
                mListener.onItemClick(v, data_set.get((Integer) v.getTag(R.id.tag_view_position)), pos);
            } else {
                mListener.onItemClick(v, data_set.get((Integer) v.getTag(R.id.tag_view_position)), pos);
            }
        }
    }


}
