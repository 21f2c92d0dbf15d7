/*
 * Shows a list of sponsors in a RecyclerView, each row using the same layout as a sponsor pager
 * page and showing one image loaded with Glide. onBindViewHolder loads the sponsor's image into
 * the row's first image slot. A tap on a row reports only its position to the listener set through
 * SetOnItemClickListener.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrivel.customer.R;
import com.renrivel.model.SponsorsItem;

import java.util.List;

public class SponsorsListAdapter extends RecyclerView.Adapter<SponsorsListAdapter.ItemViewHolder>{
    /**
     * Per instance, so each adapter keeps only its own listener.
     */
    public OnItemClickListener mItemClickListener;
    List<SponsorsItem> items;
    Context mContext;
    /**
     * Static, so the typeface passed to the latest constructor call replaces the one every
     * instance sees.
     */
    static Typeface typeFace;
    int fromWhichScreen = 0;
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public SponsorsListAdapter(List<SponsorsItem> items,Typeface typeFace,Context mContext,int fromWhichScreen) {
        this.items = items;
        this.typeFace = typeFace;
        this.mContext = mContext;
        this.fromWhichScreen = fromWhichScreen;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView stopNameTV,stopAddressTV;
        RelativeLayout loadingRL;
        ImageButton btn_arrow;
        ImageView stopIV;

        ItemViewHolder(View v) {
            super(v);
            // Only the first image slot of the shared layout is bound by this adapter.
            stopIV      = (ImageView) v.findViewById(R.id.sponsors_item_iv);
            v.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // The listener receives only the adapter position, so it has to look up the
                // sponsor in its own reference to the list.
                mItemClickListener.onItemClick(view, getPosition());
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_sponsors_items_view_layout, viewGroup, false);
        ItemViewHolder ivh = new ItemViewHolder(view);
        return ivh;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // thumbnail(0.2f) first shows the image at 20% of its size while the full image loads,
        // with the app icon as the placeholder before either appears.
        Glide.with(mContext).load(items.get(position).getStopImage())
                .thumbnail(0.2f)
                .placeholder(R.drawable.app_icon)
                .into(holder.stopIV);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
