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
import com.renrivel.fragments.FragmentDrawerRight;

import java.util.ArrayList;
import java.util.List;

/**
 * Right drawer list of stops (HEADER rows), each followed by its establishments (CHILD rows).
 * A stop that has establishments shows a toggle that collapses or expands them. Tapping a row
 * reports it to the listener and opens its detail through the drawer: a stop with route_bit
 * "1", an establishment with "2".
 */
public class StopExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int HEADER = 0;
    public static final int CHILD = 1;
    /**
     * The list is kept, not copied: collapsing and expanding edit it in place, so positions the
     * listener receives index the caller's list too.
     */
    private List<Item> data;
    Context mContext;
    Typeface typeface;
    FragmentDrawerRight fragDrawerRight;
    /**
     * Per instance, so each adapter keeps only its own listener.
     */
    public OnItemClickListener mItemClickListener;

    public StopExpandableAdapter(List<Item> data, Context mContext, Typeface typeface, FragmentDrawerRight fragDrawerRight) {
        this.data = data;
        this.mContext = mContext;
        this.typeface = typeface;
        this.fragDrawerRight = fragDrawerRight;
    }

    public void SetOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.drawer_row_left_expandable, parent, false);
            return new ListHeaderViewHolder(view);
        }
        float dp = mContext.getResources().getDisplayMetrics().density;
        TextView childTV = new TextView(mContext);
        // Establishments are indented under their stop.
        childTV.setPadding((int) (36 * dp), (int) (8 * dp), 0, (int) (8 * dp));
        childTV.setTextSize(15);
        childTV.setTypeface(typeface);
        childTV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(childTV) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Item item = data.get(position);
        if (item.type == HEADER) {
            final ListHeaderViewHolder itemController = (ListHeaderViewHolder) holder;
            itemController.header_title.setText(item.text);
            itemController.btn_expand_toggle.setVisibility(item.isShown ? View.VISIBLE : View.INVISIBLE);
            // A null invisibleChildren means expanded; a list means collapsed and holds the
            // removed children.
            itemController.btn_expand_toggle.setImageResource(item.invisibleChildren == null ? R.drawable.arrow_up : R.drawable.arrow_down);
            itemController.btn_expand_toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = data.indexOf(item);
                    if (item.invisibleChildren == null) {
                        // collapse: move the child rows that follow into the header
                        item.invisibleChildren = new ArrayList<Item>();
                        int count = 0;
                        while (data.size() > pos + 1 && data.get(pos + 1).type == CHILD) {
                            item.invisibleChildren.add(data.remove(pos + 1));
                            count++;
                        }
                        notifyItemRangeRemoved(pos + 1, count);
                        itemController.btn_expand_toggle.setImageResource(R.drawable.arrow_down);
                    } else {
                        // expand: put the stored child rows back after the header
                        int index = pos + 1;
                        for (Item i : item.invisibleChildren) {
                            data.add(index, i);
                            index++;
                        }
                        notifyItemRangeInserted(pos + 1, index - pos - 1);
                        itemController.btn_expand_toggle.setImageResource(R.drawable.arrow_up);
                        item.invisibleChildren = null;
                    }
                }
            });
        } else {
            ((TextView) holder.itemView).setText(item.text);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
                fragDrawerRight.showStopDetail(item.text, item.idStr, item.type == HEADER ? "1" : "2");
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView header_title;
        public ImageView btn_expand_toggle;

        public ListHeaderViewHolder(View itemView) {
            super(itemView);
            header_title = (TextView) itemView.findViewById(R.id.title);
            header_title.setTypeface(typeface);
            btn_expand_toggle = (ImageView) itemView.findViewById(R.id.btn_expand_toggle_menu);
        }
    }

    /**
     * type is HEADER (a stop) or CHILD (an establishment); text is the name shown; isShown tells
     * whether a stop has establishments, and so shows the toggle; idStr is the stop or
     * establishment id. invisibleChildren holds a collapsed stop's establishments.
     */
    public static class Item {
        public int type;
        public String text;
        public boolean isShown;
        public String idStr;
        public List<Item> invisibleChildren;

        public Item(int type, String text, boolean isShown, String idStr) {
            this.type = type;
            this.text = text;
            this.isShown = isShown;
            this.idStr = idStr;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
