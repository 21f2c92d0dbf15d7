/*
 * Binds the rows of the left drawer from a list of DrawerItem. Each row is inflated from
 * drawer_row_left_expandable, gets the item's title, and gets an icon picked by its row index.
 * Holders apply the shared static typeface when they are created. delete removes a row and
 * notifies RecyclerView. addLogutOption inserts a logout row without notifying it.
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
import com.renrivel.model.DrawerItem;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerExpandableAdapter extends RecyclerView.Adapter<NavigationDrawerExpandableAdapter.MyViewHolder> {

    List<DrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    /**
     * This field is static and shared by every instance. The latest constructor's typeface applies
     * to holders built after it.
     */
    static Typeface typeFace;

    public NavigationDrawerExpandableAdapter(Context context, List<DrawerItem> data, Typeface typeFce) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        typeFace = typeFce;
    }

    public void delete(int position) {
        // data must be mutable and position in range. notifyItemRemoved then shifts the rows below
        // up by one.
        data.remove(position);
        notifyItemRemoved(position);
    }

    public void addLogutOption(int position) {
        DrawerItem item = new DrawerItem();
        item.setTitle(context.getResources().getString(R.string.side_menu_logout));

        // No notification is sent here, so the caller must notify the adapter before the inserted
        // row is shown.
        data.add(position, item);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.drawer_row_left_expandable, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        DrawerItem current = data.get(position);
        holder.title.setText(current.getTitle());
        // Icons are tied to indexes 0 to 6, so inserting or deleting rows moves icons onto other
        // items. Index 7 or higher sets no icon, and the reused view keeps its previous image.
        if (position == 0) {
            holder.icon.setImageResource(R.drawable.my_profile);
        } else if (position == 1) {
            holder.icon.setImageResource(R.drawable.renrivel_shop);
        } else if (position == 2) {
            holder.icon.setImageResource(R.drawable.renrivel_shop);
        } else if (position == 3) {
            holder.icon.setImageResource(R.drawable.advertisements);
        } else if (position == 4) {
            holder.icon.setImageResource(R.drawable.settings);
        } else if (position == 5) {
            holder.icon.setImageResource(R.drawable.pass_history);
        } else if (position == 6) {
            holder.icon.setImageResource(R.drawable.logout);
        }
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
            title = (TextView) itemView.findViewById(R.id.title);
            icon = (ImageView) itemView.findViewById(R.id.sm_image);
            title.setTypeface(typeFace);
        }
    }
}
