/*
 * Lists stop names for the right drawer from a list of RightDrawerItem. Each row is inflated from
 * the data layout and shows only the item's stop name in the shared static typeface. delete
 * removes a row and notifies RecyclerView so it animates.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.model.RightDrawerItem;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerRightAdapter extends RecyclerView.Adapter<NavigationDrawerRightAdapter.MyViewHolder> {

    List<RightDrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    /**
     * This field is static, so the most recent constructor's typeface applies to holders built
     * afterwards by every instance.
     */
    static Typeface typeFace;

    public NavigationDrawerRightAdapter(Context context, List<RightDrawerItem> data, Typeface typeFce) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        typeFace = typeFce;
    }

    public void delete(int position) {
        // data must be mutable and position in range, otherwise remove throws before the
        // notification is sent.
        data.remove(position);
        notifyItemRemoved(position);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.data, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        RightDrawerItem current = data.get(position);
        // Only the title is bound. The holder's icon field is never looked up, so the row has no
        // image binding.
        holder.title.setText(current.getStopName());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;


        public MyViewHolder(View itemView) {
            super(itemView);
            // The row's text view has the id txtData in the data layout, not title as in the
            // drawer rows.
            title = (TextView) itemView.findViewById(R.id.txtData);
            title.setTypeface(typeFace);
        }
    }
}
