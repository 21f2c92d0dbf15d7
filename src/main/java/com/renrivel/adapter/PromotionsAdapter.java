/*
 * Binds promotion items into cards in one of two modes, chosen once by fromWhichScreen. Mode 0
 * fills only the offer name and hides the arrow button. Any other value fills the offer name, stop
 * name, stop address and short description. Holders apply the shared static typeface when they are
 * created, and they forward taps on the whole card, with the current position, to the listener set
 * through SetOnItemClickListener.
 */
package com.renrivel.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.model.PromotionItem;

import java.util.List;

public class PromotionsAdapter extends RecyclerView.Adapter<PromotionsAdapter.ItemViewHolder> {

    /**
     * Per instance, so each adapter keeps only its own listener.
     */
    public OnItemClickListener mItemClickListener;
    List<PromotionItem> items;
    /**
     * The mode is fixed for the adapter's lifetime, so a holder never switches between the compact
     * card and the full card.
     */
    int fromWhichScreen = 0;
    /**
     * This field is static, so the last constructed adapter sets the typeface for holders created
     * by every instance afterwards.
     */
    static Typeface typeFace;

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView offerNameTV;
        TextView stopNameTV;
        TextView stopAddressTV;
        TextView shortDescTV;
        ImageButton btnArrow;

        ItemViewHolder(View itemView) {
            super(itemView);
            offerNameTV = (TextView) itemView.findViewById(R.id.pl_offer_name);
            offerNameTV.setTypeface(typeFace);
            stopNameTV = (TextView) itemView.findViewById(R.id.pl_stop_name);
            stopNameTV.setTypeface(typeFace);
            stopAddressTV = (TextView) itemView.findViewById(R.id.pl_stop_address);
            stopAddressTV.setTypeface(typeFace);
            shortDescTV = (TextView) itemView.findViewById(R.id.pl_short_desc);
            shortDescTV.setTypeface(typeFace);
            btnArrow = (ImageButton) itemView.findViewById(R.id.btn_arrow);
            // The whole card is clickable, and the holder itself handles the tap.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The position is read when the tap happens, so it matches the row's current place
                // in the list. Taps are ignored while no listener is set.
                mItemClickListener.onItemClick(v, getPosition());
            }
        }

    }

    public PromotionsAdapter(List<PromotionItem> items, Typeface typeFace, int fromWhichScreen) {
        this.items = items;
        // The assignment goes to the shared static field, not to a per-instance copy.
        this.typeFace = typeFace;
        this.fromWhichScreen = fromWhichScreen;
    }

    public void SetOnItemClickListener(final PromotionsAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public PromotionsAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotions_card_view_layout, parent, false);
        return new PromotionsAdapter.ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PromotionsAdapter.ItemViewHolder holder, final int position) {
        // Screen 0 shows only the offer name, without the arrow
        if(fromWhichScreen == 0) {
            // The other three text views are not bound in this mode, so they show whatever text
            // the card layout defines.
            holder.offerNameTV.setText(items.get(position).getOfferName());
            holder.btnArrow.setVisibility(View.GONE);
        }else{
            // The arrow's visibility is left as the layout defines it. Since the mode never
            // changes, no reused holder carries a GONE arrow into this branch.
            holder.offerNameTV.setText(items.get(position).getOfferName());
            holder.stopNameTV.setText(items.get(position).getStopName());
            holder.stopAddressTV.setText(items.get(position).getStopAddress());
            holder.shortDescTV.setText(items.get(position).getShortDescription());
        }
    }

    @Override
    public int getItemCount() {
        // items must not be null. An empty list shows no cards.
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
