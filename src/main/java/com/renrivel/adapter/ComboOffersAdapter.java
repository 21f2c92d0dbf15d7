/*
 * Pages combo offers one per page: instantiateItem inflates adapter_combo_offer, fills name,
 * description, expiry and a "Price :$"-prefixed price in the given typeface, adds the view to the
 * container and returns it as the page key. destroyItem removes that same view. A tap on a page
 * reports its position and offer to the listener.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrivel.customer.R;
import com.renrivel.model.ComboOfferModel;

import java.util.ArrayList;
import java.util.List;

public class ComboOffersAdapter extends PagerAdapter {

    /**
     * Per instance, so each adapter keeps only its own listener. The constructor and the setter
     * each replace it for this pager only.
     */
    public OnItemClickListener mItemClickListener;
    Context context;
    /**
     * The constructor replaces this list with the caller's, and getCount and instantiateItem read
     * that list directly.
     */
    List<ComboOfferModel> mComboOfferlst = new ArrayList<ComboOfferModel>();
    LayoutInflater layoutInflater;
    Typeface typeface;


    public ComboOffersAdapter(Context context,List<ComboOfferModel> comboOfferlst,Typeface typeface,OnItemClickListener itemClickListener) {
        this.context = context;
        this.mComboOfferlst = comboOfferlst;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.typeface = typeface;
        this.mItemClickListener = itemClickListener;
    }

    /**
     * The click handlers read this field at click time, so pages already created also use the new
     * listener.
     */
    public void SetOnItemClickListener(
            final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
    @Override
    public int getCount() {
        return mComboOfferlst.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated view, so its root must be a LinearLayout or this cast
        // throws ClassCastException; destroyItem relies on the same cast.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = layoutInflater.inflate(R.layout.adapter_combo_offer, container, false);
        final ComboOfferModel comboOfferModel = mComboOfferlst.get(position);
        final TextView comboName =  (TextView) view.findViewById(R.id.txt_combo_name);
        comboName.setTypeface(typeface);
        TextView comboDescription =  (TextView) view.findViewById(R.id.txt_combo_descr);
        comboDescription.setTypeface(typeface);
        TextView comboExpiryDate =  (TextView) view.findViewById(R.id.txt_expiry_date);
        comboExpiryDate.setTypeface(typeface);
        final TextView comboPrice = (TextView) view.findViewById(R.id.txt_combo_price);
        comboPrice.setTypeface(typeface);
        comboName.setText(comboOfferModel.getComboName());
        comboDescription.setText(comboOfferModel.getComboDescription());
        comboExpiryDate.setText(comboOfferModel.getComboExpiryDate());
        // For example, a price of 25 shows as "Price :$25".
        comboPrice.setText("Price :$"+comboOfferModel.getComboPrice());
        // The pager expects instantiateItem to attach the page itself before returning it.
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so a listener must be set before a page is tapped.
                mItemClickListener.onItemComboClick(v, position,comboOfferModel);
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    public interface OnItemClickListener {
        void onItemComboClick(View view, int position,ComboOfferModel comboOfferModel);
    }

}
