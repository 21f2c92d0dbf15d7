/*
 * Shows shop products in a RecyclerView as cards. Each card has the shop name, a dollar price, a
 * product image and a button whose title depends on the product category. ItemViewHolder finds and
 * styles the views once, and onBindViewHolder fills them from the ShopItem at the given position,
 * loading the image with Picasso. Taps on the card go to the listener set through
 * SetOnItemClickListener, together with the position.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.model.ShopItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ItemViewHolder> {

    List<ShopItem> items;
    /**
     * Needed in binding to read the button titles from string resources.
     */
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
     * Stores the typeface statically for the view holder; the context is used for button
     * titles.
     */
    public ShopAdapter(List<ShopItem> items,Typeface typeFace, Context mContext){
        this.items = items;
        this.typeFace = typeFace;
        this.mContext=mContext;
  }

    static Typeface typeFace;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shop_items_card_view_layout, viewGroup, false);
        ItemViewHolder pvh = new ItemViewHolder(v);
        return pvh;
    }


    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {

        itemViewHolder.shopNameTV.setText(items.get(i).getShopName());
        // The price string is shown exactly as stored, with only a dollar sign in front and no
        // formatting or rounding.
        itemViewHolder.productPriceTV.setText("$"+items.get(i).getShopProductPrice());
        // Category "1", in any letter case, gets the buy title; every other value gets the rent
        // title, and a null category throws.
        if(items.get(i).getShopProductCategory().equalsIgnoreCase("1")){
            itemViewHolder.buyNow.setText(mContext.getString(R.string.buy_now_btn_title));

        }else{
            itemViewHolder.buyNow.setText(mContext.getString(R.string.rent_now_btn_title));

        }

        // fit() resizes the downloaded image to the ImageView's measured size before showing it.
        Uri uri = Uri.parse(items.get(i).getShopProductImage());
        Picasso.with ( itemViewHolder.shopIV.getContext() ).load ( uri ).fit().into ( itemViewHolder.shopIV );
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView shopNameTV,productPriceTV;
        Button buyNow;
        ImageView shopIV;
        RelativeLayout loadingRL;

        /**
         * Each view is looked up once per holder. Because the field is static, the views are
         * styled with the typeface of the most recently built adapter.
         */
        ItemViewHolder(View itemView) {
            super(itemView);
            shopNameTV = (TextView)itemView.findViewById(R.id.shop_item_name_tv);
            shopNameTV.setTypeface(typeFace);

            productPriceTV = (TextView)itemView.findViewById(R.id.shop_item_price_tv);
            productPriceTV.setTypeface(typeFace);

            loadingRL =(RelativeLayout)itemView.findViewById(R.id.loadingPanelShop);

            shopIV = (ImageView)itemView.findViewById(R.id.shop_iv);
            buyNow = (Button)itemView.findViewById(R.id.ls_buy_btn);
            buyNow.setTypeface(typeFace);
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
