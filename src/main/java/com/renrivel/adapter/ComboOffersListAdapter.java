/*
 * Lists combo offers in a RecyclerView using the same cell layout as the pager adapter.
 * onCreateViewHolder inflates a cell, and ItemViewHolder looks up its four TextViews and registers
 * itself for clicks. onBindViewHolder writes the typeface and texts from the shared list. A click
 * reports the holder's position and the offer found at that position in the list.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.model.ComboOfferModel;

import java.util.ArrayList;
import java.util.List;

public class ComboOffersListAdapter extends RecyclerView.Adapter<ComboOffersListAdapter.ItemViewHolder> {


    /**
     * This field is static because the ItemViewHolder reads the list in onClick. Building a
     * new adapter replaces the list for every instance.
     */
    static List<ComboOfferModel> comboOfferModelList;
    /**
     * Static like the list, so every instance binds with whichever typeface the latest constructor
     * passed.
     */
    static Typeface typeFace;
    /**
     * Per instance, so each adapter keeps only its own listener. Clicks are ignored until a
     * listener is set.
     */
    public OnItemClickListener mItemClickListener;
    Context mContext;
    public ComboOffersListAdapter(ArrayList<ComboOfferModel> comboOfferModelList,Typeface typeFace,Context context) {
        this.comboOfferModelList = comboOfferModelList;
        this.typeFace = typeFace;
        this.mContext = context;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_combo_offer, viewGroup, false);
        return new ItemViewHolder(v);
    }
    /**
     * Replaces any earlier listener for this adapter.
     */
    public void SetOnItemClickListenter(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, final int i) {
        itemViewHolder.txt_combo_name.setTypeface(typeFace);
        itemViewHolder.txt_combo_name.setText(comboOfferModelList.get(i).getComboName());
        itemViewHolder.txt_combo_descr.setTypeface(typeFace);
        itemViewHolder.txt_combo_descr.setText(comboOfferModelList.get(i).getComboDescription());
        itemViewHolder.txt_expiry_date.setTypeface(typeFace);
        itemViewHolder.txt_expiry_date.setText(comboOfferModelList.get(i).getComboExpiryDate());
        itemViewHolder.txt_combo_price.setTypeface(typeFace);
        // For example, a price of 25 shows as "Price :$25".
        itemViewHolder.txt_combo_price.setText("Price :$"+comboOfferModelList.get(i).getComboPrice());
    }

    @Override
    public int getItemCount() {
        return comboOfferModelList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txt_combo_name;
        TextView txt_combo_descr;
        TextView txt_expiry_date;
        TextView txt_combo_price;

        public ItemViewHolder(View itemView) {
                super(itemView);
            txt_combo_name = (TextView) itemView.findViewById(R.id.txt_combo_name);
            txt_combo_descr = (TextView) itemView.findViewById(R.id.txt_combo_descr);
            txt_expiry_date = (TextView) itemView.findViewById(R.id.txt_expiry_date);
            txt_combo_price = (TextView) itemView.findViewById(R.id.txt_combo_price);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getPosition gives the holder's position, which serves both as the reported index
                // and as the index into the shared list.
                mItemClickListener.onItemComboClick(view, getPosition(),comboOfferModelList.get(getPosition()));
            }
        }
    }

    public interface OnItemClickListener {
        void onItemComboClick(View view, int position, ComboOfferModel comboOfferModel);
    }

}
