/*
 * Shows routes as cards with a name, a route ID and a stop ID. The typeface and click handler are
 * set when a holder is created, and binding only writes the three texts. A tap reports just the
 * view and its position, so the listener must map the position back to its own route list.
 */
package com.renrivel.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.model.CommonRouteModel;

import java.util.List;

public class CommonRouteListAdapter extends RecyclerView.Adapter<CommonRouteListAdapter.ItemViewHolder> {

    List<CommonRouteModel> items;
    /**
     * Static, so a new adapter changes the typeface for all instances. It is applied when holders
     * are created, so holders created earlier keep the older typeface.
     */
    static Typeface typeFace;
    /**
     * Per instance, so each adapter keeps only its own listener.
     */
    public OnItemClickListener mItemClickListener;
    /**
     * Clicks are ignored while this is null; the setter replaces any earlier listener.
     */
    public void SetOnItemClickListener(
            final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
    public CommonRouteListAdapter(List<CommonRouteModel> items,Typeface normalfontName) {
        // The caller's list is kept as is, and getItemCount and onBindViewHolder read it on every
        // call.
        this.items = items;
        this.typeFace = normalfontName;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.
                from(viewGroup.getContext()).inflate(R.layout.common_route_list_view, viewGroup, false);
        ItemViewHolder pvh = new ItemViewHolder(v);
        return pvh;
    }


    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, final int i) {
        itemViewHolder.routeName.setText(items.get(i).getRouteName());
        // The ID text is still written although the holder keeps this view hidden.
        itemViewHolder.routeID.setText(items.get(i).getRouteID());
        itemViewHolder.stopID.setText(items.get(i).getStopID());
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CardView cv;
        TextView routeName;
        TextView routeID;
        TextView stopID;
        ItemViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.common_route_cv);
            routeName = (TextView)itemView.findViewById(R.id.common_route_name);
            routeName.setTypeface(typeFace);
            routeID = (TextView)itemView.findViewById(R.id.common_route_id);
            routeID.setTypeface(typeFace);
            // Hidden once at creation; binding never makes it visible again.
            routeID.setVisibility(View.GONE);
            stopID = (TextView)itemView.findViewById(R.id.common_route_stop_id);
            stopID.setTypeface(typeFace);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the holder's position, which is passed on unchanged.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
