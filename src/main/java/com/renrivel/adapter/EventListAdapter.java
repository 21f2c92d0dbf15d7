/*
 * Shows EventItem rows with a title, a date and an image that Picasso loads from the item's image
 * string. Each holder starts in a loading state, with the spinner visible and the image hidden,
 * and the Picasso callback swaps them once the load succeeds or fails. The static typeface is
 * applied as holders are created, and row clicks reach the optional listener with the row
 * position.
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

import com.renrivel.customer.R;
import com.renrivel.model.EventItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.ItemViewHolder> {
    List<EventItem> items;
    Context mContext;
    /**
     * The listener is per instance, so each adapter keeps only its own. The typeface is static, so
     * the most recently set typeface applies to every instance.
     */
    public OnItemClickListener mItemClickListener;
    static Typeface typeFace;

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView eventNameTV;
        TextView eventDateTV;
        RelativeLayout loadingRL;
        ImageView stopIV;

        /**
         * The loading state is set only here, at creation; a recycled holder is rebound with its
         * spinner already hidden and its image view visible.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            eventNameTV = (TextView) itemView.findViewById(R.id.si_item_name_tv);
            eventNameTV.setTypeface(typeFace);
            eventDateTV = (TextView) itemView.findViewById(R.id.si_addr_tv);
            eventDateTV.setTypeface(typeFace);

            loadingRL=(RelativeLayout)itemView.findViewById(R.id.loadingPanelSponsorsItem);
            loadingRL.setVisibility(View.VISIBLE);
            stopIV=(ImageView)itemView.findViewById(R.id.sponsors_item_iv);
            stopIV.setVisibility(View.GONE);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored until a listener is set.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }


    /**
     * The list is held by reference, so getItemCount and binding see its current contents.
     */
    public EventListAdapter(List<EventItem> items,Typeface mTypeFaceHind,Context mContext) {
        this.items = items;
        this.typeFace=mTypeFaceHind;
        this.mContext=mContext;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sponsors_items_view_layout_copy, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // TextUtils.isEmpty treats null as empty, so a missing title or date shows placeholder
        // text instead.
        if(!TextUtils.isEmpty(items.get(position).getEventTtile())) {
            holder.eventNameTV.setText(items.get(position).getEventTtile());
        }else{
            holder.eventNameTV.setText("Event Name: NA");
        }

        if(!TextUtils.isEmpty(items.get(position).getEventDate())) {
            holder.eventDateTV.setText(items.get(position).getEventDate());
        }else{
            holder.eventDateTV.setText("Event Date: NA");
        }

        items.get(position).getEventImage();
        Uri uri = Uri.parse(items.get(position).getEventImage());
        // resize(500, 0) scales the image to 500 pixels wide, with the zero height letting Picasso
        // keep the aspect ratio; on failure Picasso sets the no_image drawable.
        Picasso.with(holder.stopIV.getContext())
                .load(uri)
                .resize(500, 0)
                .error(R.drawable.no_image)
                .into(holder.stopIV, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.stopIV.setVisibility(View.VISIBLE);
                        holder.loadingRL.setVisibility(View.GONE);
                    }

                    // Same as onSuccess: after an error the view holds the no_image drawable, so
                    // it is shown rather than left hidden.
                    @Override
                    public void onError() {
                        holder.stopIV.setVisibility(View.VISIBLE);
                        holder.loadingRL.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
