/*
 * Lists saved cards, each showing the card number, the card type name and an icon chosen from the
 * type. Holders get the typeface and register as their own click handler when created.
 * onBindViewHolder writes the texts and icon for a row. A tap reports the view and position to the
 * listener if one is set.
 */
package com.renrivel.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.model.CardItem;

import java.util.List;

public class CreditCardAdapter extends RecyclerView.Adapter<CreditCardAdapter.ItemViewHolder> {

    List<CardItem> items;
    /**
     * Static, so the latest constructor's typeface applies to holders created by any instance
     * afterwards.
     */
    static Typeface typeFace;
    public OnItemClickListener mItemClickListener;
    /**
     * Replaces any earlier listener. Clicks are ignored while it is null.
     */
    public void SetOnItemClickListener(
            final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
    public CreditCardAdapter(List<CardItem> items,Typeface normalfontName) {
        // The caller's list is kept as is, and getItemCount and onBindViewHolder read it directly.
        this.items = items;
        this.typeFace = normalfontName;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.
                from(viewGroup.getContext()).inflate(R.layout.credit_card_view_layout, viewGroup, false);
        ItemViewHolder pvh = new ItemViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder personViewHolder, int i) {
        // The name view is filled with the card number, not a holder name.
        personViewHolder.cardNameTV.setText(items.get(i).getCreditCardNumber());
        personViewHolder.cardTypeTV.setText(items.get(i).getCreditCardType());
        // The type must not be null. Matching is exact and case-sensitive against "Visa",
        // "Master", "AmEx" and "Discover". Any other value clears the icon.
        if(items.get(i).getCreditCardType().equals("Visa"))
            personViewHolder.imgCardType.setImageResource(R.drawable.icon_cc_visa);
        else if(items.get(i).getCreditCardType().equals("Master"))
            personViewHolder.imgCardType.setImageResource(R.drawable.icon_cc_master_card);
        else if(items.get(i).getCreditCardType().equals("AmEx"))
            personViewHolder.imgCardType.setImageResource(R.drawable.icon_cc_american_excepress);
        else if(items.get(i).getCreditCardType().equals("Discover"))
            personViewHolder.imgCardType.setImageResource(R.drawable.icon_cc_discover);
        else
            personViewHolder.imgCardType.setImageDrawable(null);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView cardNameTV;
        TextView cardTypeTV;
        ImageView imgCardType;
        RelativeLayout phRL;
        ItemViewHolder(View itemView) {
            super(itemView);
            cardNameTV = (TextView)itemView.findViewById(R.id.credit_card_name);
            // The number is drawn in the bold style of the given typeface; the type name uses the
            // plain style.
            cardNameTV.setTypeface(typeFace,Typeface.BOLD);
            cardTypeTV = (TextView)itemView.findViewById(R.id.credit_card_type_name);
            cardTypeTV.setTypeface(typeFace);
            imgCardType = (ImageView) itemView.findViewById(R.id.cc_card_iv);
            phRL = (RelativeLayout)itemView.findViewById(R.id.ph_rl);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getPosition gives the holder's position; the listener maps it back to a card.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getPosition());
            }
        }
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
