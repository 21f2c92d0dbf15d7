/*
 * Shows a list of purchased products in a RecyclerView, one card per item, with the item's name
 * and final price, its purchase date, its transaction ID and its image. onCreateViewHolder
 * inflates the card, and ItemViewHolder finds and styles its views once. onBindViewHolder then
 * works out the displayed price from the item's price, discount and tip strings, and loads the
 * image with Picasso. Row taps go from the holder to the OnItemClickListener set through
 * SetOnItemClickListener, together with the tapped position.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.model.PurchasedItem;
import com.renrivel.utils.Utility;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class PurchasedItemsAdapter extends RecyclerView.Adapter<PurchasedItemsAdapter.ItemViewHolder> {

    /**
     * Backing list, read by position on every bind. The adapter keeps the caller's list reference,
     * so changes the caller makes show up once the caller notifies the adapter.
     */
    List<PurchasedItem> items;
    Context mContext;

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
     * The typeface is stored in a static field because the view holder reads it; holders
     * created later use the typeface of the most recently built adapter.
     */
    public PurchasedItemsAdapter(List<PurchasedItem> items,Typeface typeFace, Context mContext){
        this.items = items;
        this.typeFace = typeFace;
        this.mContext=mContext;


    }

    static Typeface typeFace;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.purchased_items_card_view_layout, viewGroup, false);
        ItemViewHolder pvh = new ItemViewHolder(v);
        return pvh;
    }


        @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {


            // Starts at zero, so the display falls back to $0.0 whenever the computed total is not
            // positive.
            Double finalPrice = 0.0;
        try {
        Double price = Double.valueOf(items.get(i).getProductPrice());
        Double discount;
        Double tip;
            // A discount type of "1", in any letter case, means a flat amount; every other value
            // is read as a percentage of the price. Example: price 20, discount 5 and tip 2 give
            // 20 - 5 + 2 = 17 here, while the same numbers as a percentage give 20 - 20*5/100 + 2
            // = 21.
            if(items.get(i).getProductPurchasedDiscounttype().equalsIgnoreCase("1")){
                //amount
                price=Double.valueOf(items.get(i).getProductPrice());
                discount=Double.valueOf(items.get(i).getProductPurchasedDiscount());
                tip=Double.valueOf(items.get(i).getProductPurchasedTip());
                finalPrice=price-discount+tip;
            }
        else{
                //%
                price=Double.valueOf(items.get(i).getProductPrice());
                discount=Double.valueOf(items.get(i).getProductPurchasedDiscount());
                tip            =Double.valueOf(items.get(i).getProductPurchasedTip());
                double discountAmount   =   price*discount/100; //discount value
                Utility.log_error("Discount % "," Discount value after % "+discountAmount);
                finalPrice=price-discountAmount+tip;
            }
        // A zero or negative total, such as a flat discount larger than price plus tip, is shown
        // as $0.0 rather than as a negative amount.
        if(finalPrice > 0){

            itemViewHolder.productNameTV.setText(items.get(i).getProductName()+" -  "+"$"+round(finalPrice,2));
        }else{
            itemViewHolder.productNameTV.setText(items.get(i).getProductName()+" -  "+"$"+"0.0");

        }

    }catch (Exception e)
    {
        // Any failure in the price calculation lands here, for example a null discount type or a
        // non-numeric price, discount or tip. In that case the raw price string is shown without
        // discount or tip.
        e.printStackTrace();
        itemViewHolder.productNameTV.setText(items.get(i).getProductName() + " -  " + "$" + items.get(i).getProductPrice());

    }

            itemViewHolder.productDateTV.setText("Purchased on - " + items.get(i).getProductPurchasedDate());
            itemViewHolder.productTransactionTV.setText("Transaction ID - " + items.get(i).getProductTransactionID());


        // fit() scales the downloaded image to the ImageView's measured size.
        Uri uri = Uri.parse(items.get(i).getProductImage());
        Picasso.with ( itemViewHolder.productIV.getContext() ).load ( uri ).fit().into ( itemViewHolder.productIV );
    }

    /**
     * Rounds half up to the given number of decimal places through BigDecimal. A places value of
     * zero or less returns the value unchanged, and a rounded result that is not above zero
     * returns 0. Example: round(19.996, 2) gives 20.0, and round(-3.5, 2) gives 0.
     */
    public static double round(double value, int places) {
        if(places > 0)
        {
            BigDecimal bd = new BigDecimal(value);
            bd = bd.setScale(places, RoundingMode.HALF_UP);
            if(String.valueOf(bd).length()>0 && bd.doubleValue() > 0)
                return bd.doubleValue();
            else
                return 0;
        }
        else
            return value;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView productNameTV,productDateTV,productTransactionTV;
        ImageView productIV;
        RelativeLayout loadingRL;


        /**
         * Looks up the card's views once and applies the static typeface, with the name in bold,
         * so that binding only has to set text and images.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            productNameTV = (TextView)itemView.findViewById(R.id.pi_item_name_tv);
            productNameTV.setTypeface(typeFace, Typeface.BOLD);

            productDateTV = (TextView)itemView.findViewById(R.id.pi_date_tv);
            productDateTV.setTypeface(typeFace);
            productTransactionTV = (TextView)itemView.findViewById(R.id.pi_transaction_tv);
            productTransactionTV.setTypeface(typeFace);

            loadingRL =(RelativeLayout)itemView.findViewById(R.id.loadingPanelPurchasedItem);
            productIV = (ImageView)itemView.findViewById(R.id.purchased_item_iv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if(mItemClickListener!=null) {
                mItemClickListener.onItemClick(view, getPosition());
            }
        }
    }





}
