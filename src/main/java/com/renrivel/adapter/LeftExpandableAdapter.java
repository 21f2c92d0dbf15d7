/*
 * Drives a drawer menu as one flat list of header and child rows, where a header can hide the
 * child rows that follow it. getItemViewType returns each Item's type, and onCreateViewHolder uses
 * it to build either an inflated header row or a plain TextView child row. Collapsing moves the
 * children out of data into the header's invisibleChildren, and expanding puts them back, so data
 * holds the rows on screen and later positions shift when a group toggles. Icons are picked by
 * position, so which ones appear depends on whether a group is expanded.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.fragments.FragmentDrawer;

import java.util.ArrayList;
import java.util.List;

public class LeftExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view type codes are also what Item.type holds, and the header icon checks compare type
     * against 0 directly.
     */
    public static final int HEADER = 0;
    public static final int CHILD = 1;
    /**
     * This is the list given by the caller, and the expand toggle changes it in place.
     */
    private List<Item> data;
    Typeface typeface;
    FragmentDrawer fragDrawer;
    public LeftExpandableAdapter(List<Item> data, Typeface typeface,FragmentDrawer fragDrawer) {
        this.data = data;
        this.typeface = typeface;
        this.fragDrawer = fragDrawer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final Context context = parent.getContext();
        // Child padding is given in dp and scaled by screen density, so at density 2.0 the 18 dp
        // left padding becomes 36 px and the 5 dp top and bottom padding becomes 10 px.
        float dp = context.getResources().getDisplayMetrics().density;
        int padding = (int) (18 * dp);
        int paddingtopbottom = (int) (5 * dp);

        switch (viewType) {
            case HEADER:
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.drawer_row_left_expandable, parent, false);
                ListHeaderViewHolder viewHolder = new ListHeaderViewHolder(view);
                return viewHolder;

            case CHILD:
                TextView itemTextView2 = new TextView(context);
                itemTextView2.setPadding(padding, paddingtopbottom, 0, paddingtopbottom);
                // In ARGB, 0x88000000 is black with alpha 0x88, roughly 53% opaque.
                itemTextView2.setTextColor(0x88000000);
                itemTextView2.setTextSize(15);
                itemTextView2.setTypeface(typeface);
                itemTextView2.setGravity(Gravity.CENTER);
                itemTextView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Child rows need no fields of their own, so an anonymous ViewHolder just wraps
                // the TextView.
                return new RecyclerView.ViewHolder(itemTextView2) {

                };
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Item item = data.get(position);

        switch (item.type) {
            case HEADER:
                final ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
                // The holder keeps its Item so that the click handler can find the header's
                // current index in data, which may have moved since this bind.
                itemController.refferalItem = item;
                itemController.header_title.setText(item.text);
                // Only the header at position 0 shows the toggle; the others use INVISIBLE so the
                // row still keeps the toggle's space.
                if (position == 0) {
                    itemController.btn_expand_toggle.setVisibility(View.VISIBLE);
                } else {
                    itemController.btn_expand_toggle.setVisibility(View.INVISIBLE);
                }
                // An up arrow means the group is expanded and has no stored children; a down arrow
                // means it is collapsed.
                if (item.invisibleChildren == null) {
                    itemController.btn_expand_toggle.setImageResource(R.drawable.arrow_up);
                } else {
                    itemController.btn_expand_toggle.setImageResource(R.drawable.arrow_down);
                }

                itemController.btn_expand_toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.invisibleChildren == null) {
                            // collapse: move the following child rows into the header
                            item.invisibleChildren = new ArrayList<Item>();
                            int count = 0;
                            int pos = data.indexOf(itemController.refferalItem);
                            // Removes rows after the header until the next header or the end of
                            // data; a header at 0 with children at 1 to 3 stores those three and
                            // reports removal of 3 rows starting at 1.
                            while (data.size() > pos + 1 && data.get(pos + 1).type == CHILD) {
                                item.invisibleChildren.add(data.remove(pos + 1));
                                count++;
                            }
                            notifyItemRangeRemoved(pos + 1, count);
                            itemController.btn_expand_toggle.setImageResource(R.drawable.arrow_down);
                        } else {
                            // expand: put the stored child rows back after the header
                            int pos = data.indexOf(itemController.refferalItem);
                            // Stored children go back in their saved order right after the header;
                            // with a header at 0 and three stored children, index ends at 4, so 4
                            // - 0 - 1 = 3 rows are reported as inserted.
                            int index = pos + 1;
                            for (Item i : item.invisibleChildren) {
                                data.add(index, i);
                                index++;
                            }
                            notifyItemRangeInserted(pos + 1, index - pos - 1);
                            itemController.btn_expand_toggle.setImageResource(R.drawable.arrow_up);
                            // Clearing the stored list marks the group as expanded for the next
                            // bind.
                            item.invisibleChildren = null;

                        }
                    }
                });

                // Header icons follow the row's position in the current data, so they assume the
                // menu's fixed order and shift when the first group is collapsed or expanded.
                if (position == 0) {
                    itemController.titleIV.setImageResource(R.drawable.my_profile);
                } else if (position == 1 && data.get(position).type == 0) {
                    itemController.titleIV.setImageResource(R.drawable.ic_sponsors);
                } else if (position == 2 && data.get(position).type == 0) {
                    itemController.titleIV.setImageResource(R.drawable.renrivel_shop);
                } else if (position == 3 && data.get(position).type == 0) {
                    itemController.titleIV.setImageResource(R.drawable.ic_events);
                } else if (position == 4 && data.get(position).type == 0) {
                    itemController.titleIV.setImageResource(R.drawable.advertisements);
                } else if (position == 5 && data.get(position).type == 0) {
                    itemController.titleIV.setImageResource(R.drawable.settings);
                } else if(position == 6 && data.get(position).type == 0){
                    itemController.titleIV.setImageResource(R.drawable.pass_history);
                }else if(position == 7 && data.get(position).type == 0){
                    itemController.titleIV.setImageResource(R.drawable.ic_about_us);
                }else if(position == 8 && data.get(position).type == 0){
                    itemController.titleIV.setImageResource(R.drawable.logout);
                }else if(position == 9 && data.get(position).type == 0){
                    itemController.titleIV.setImageResource(R.drawable.settings);
                }else if(position == 10){
                    itemController.titleIV.setImageResource(R.drawable.pass_history);
                }else if(position == 11){
                    itemController.titleIV.setImageResource(R.drawable.ic_about_us_side_menu);
                }else if(position == 12){
                    itemController.titleIV.setImageResource(R.drawable.logout);
                }

                break;
            case CHILD:
                // A child holder's itemView is the TextView built in onCreateViewHolder, so it is
                // cast back here.
                TextView itemTextView = (TextView) holder.itemView;
                String text = data.get(position).text;
                itemTextView.setText(text);
                // Child icons go to the left of the text and are also picked by the row's
                // position.
                if(position == 1){
                    itemTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_profile,0,0,0);
                }else if(position == 2 || position == 3){
                    itemTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pass_history,0,0,0);
                }else if(position == 4){
                    itemTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_events,0,0,0);
                }else if(position == 5){
                    itemTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.purchased_items,0,0,0);
                }else if(position == 6){
                    itemTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_profile,0,0,0);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView header_title;
        public Item refferalItem;
        public ImageView btn_expand_toggle;
        public ImageView titleIV;
        public ListHeaderViewHolder(View itemView) {
            super(itemView);

            header_title = (TextView) itemView.findViewById(R.id.title);
            btn_expand_toggle = (ImageView) itemView.findViewById(R.id.btn_expand_toggle_menu);
            titleIV = (ImageView)itemView.findViewById(R.id.sm_image);
        }
    }

    /**
     * One menu row; invisibleChildren is non-null only while a header is collapsed, and it then
     * holds that header's hidden child rows.
     */
    public static class Item {
        public int type;
        public String text;
        public List<Item> invisibleChildren;

        public Item() {
        }

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }
    }
}
