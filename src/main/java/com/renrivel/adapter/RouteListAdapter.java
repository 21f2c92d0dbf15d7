/*
 * Lists routes in a RecyclerView as cards. Each card shows the route name, its end point, its
 * departure time and a checkbox that reflects whether the route is selected. Holders are created
 * from card_view_layout and styled with the typeface given to the constructor. Binding only copies
 * values from the RouteData at that position. Row taps are passed with their position to the
 * listener set through SetOnItemClickListener.
 */
package com.renrivel.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.model.RouteData;

import java.util.List;

public class RouteListAdapter extends RecyclerView.Adapter<RouteListAdapter.ItemViewHolder>{

    /**
     * Backing list, indexed directly by the bind position and sized by getItemCount.
     */
    List<RouteData> items;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
    /**
     * Per instance, so each adapter keeps only its own listener.
     */
    public OnItemClickListener mItemClickListener;

    /**
     * Stores the typeface statically so the view holder can style its text views with it.
     */
    public RouteListAdapter(List<RouteData> items, Typeface typeFace){
        this.items = items;
        this.typeFace = typeFace;

    }

    static Typeface typeFace;

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_layout, viewGroup, false);
        ItemViewHolder pvh = new ItemViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, int i) {

        // Every value, including the checkbox state in both its true and false cases, is set on
        // each bind. This way a recycled holder does not keep the text or check state of the row
        // it showed before.
        itemViewHolder.stopName.setText(items.get(i).getRouteName());
        itemViewHolder.routeTo.setText("To: "+items.get(i).getRouteEndPoint());
        itemViewHolder.routeDeparture.setText("Departure at - "+items.get(i).getDepartureTime());
        itemViewHolder.routeCB.setChecked(items.get(i).isRouteSelected());

    }


    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cv;
        TextView stopName,routeAddress,routeTo,routeDeparture,routeArrival;
        CheckBox routeCB;

        /**
         * Looks up each view once and styles it with the static typeface. The address field is
         * hidden for every row, and the arrival field keeps whatever text the layout gives it.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.cv);
            stopName = (TextView)itemView.findViewById(R.id.route_stop_name);
            stopName.setTypeface(typeFace);
            routeAddress= (TextView)itemView.findViewById(R.id.route_address);
            routeAddress.setTypeface(typeFace);
            routeAddress.setVisibility(View.GONE);
            routeArrival= (TextView)itemView.findViewById(R.id.route_arrival);
            routeArrival.setTypeface(typeFace);
            routeDeparture= (TextView)itemView.findViewById(R.id.route_departure);
            routeDeparture.setTypeface(typeFace);
            routeTo= (TextView)itemView.findViewById(R.id.route_to);
            routeTo.setTypeface(typeFace);
            routeCB = (CheckBox)itemView.findViewById(R.id.routeCB);
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {
            if(mItemClickListener!=null){
                mItemClickListener.onItemClick(view,getPosition());
            }

        }


    }


}
