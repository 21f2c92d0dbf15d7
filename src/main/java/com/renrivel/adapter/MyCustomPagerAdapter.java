/*
 * Supplies ViewPager pages for a list of promotion items. Each page is inflated from the promotion
 * card layout, filled with the item's offer name, stop name, stop address and short description in
 * the given typeface, and added to the pager's container. The pager calls instantiateItem to
 * create a page, isViewFromObject to match a page to its key, and destroyItem to remove it. The
 * key is the page view itself. A tap on a page reaches the listener with the page's position and
 * its item.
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
import com.renrivel.model.PromotionItem;

import java.util.ArrayList;
import java.util.List;

public class MyCustomPagerAdapter extends PagerAdapter {

    /**
     * Per instance, so each adapter keeps only its own listener. Calling SetOnItemClickListener
     * replaces it for pages that already exist too.
     */
    public OnItemClickListener mItemClickListener;
    LayoutInflater layoutInflater;
    Context context;
    /**
     * The constructor replaces this initial list with the one passed in, which is used directly.
     * Its size is the page count, so it must not be null.
     */
    List<PromotionItem> homeOffersModelArrayList = new ArrayList<>();
    Typeface typeface;

    public MyCustomPagerAdapter(Context context, List<PromotionItem> homeOffersModelArrayList,
                                Typeface typeface,
                                OnItemClickListener clickListener) {
        this.context = context;
        this.homeOffersModelArrayList = homeOffersModelArrayList;
        // The inflater is fetched once here and reused for every page that instantiateItem
        // creates.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.typeface = typeface;
        mItemClickListener = clickListener;
    }

    @Override
    public int getCount() {
        return homeOffersModelArrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so an identity comparison matches
        // them. The cast needs the card layout's root to be a LinearLayout, otherwise it throws
        // ClassCastException.
        return view == ((LinearLayout) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // attachToRoot is false, so the container is only used for layout params, and the page is
        // attached by the addView call below.
        View view = layoutInflater.inflate(R.layout.home_promotions_card_view_layout, container, false);
        final PromotionItem promotionItemModel = homeOffersModelArrayList.get(position);

        TextView offerNameTV;
        offerNameTV = (TextView) view.findViewById(R.id.pl_offer_name);
        // Each text view gets the adapter's typeface before its text is set.
        offerNameTV.setTypeface(typeface);
        TextView stopNameTV;
        stopNameTV = (TextView) view.findViewById(R.id.pl_stop_name);
        stopNameTV.setTypeface(typeface);
        TextView stopAddressTV;
        stopAddressTV = (TextView) view.findViewById(R.id.pl_stop_address);
        stopAddressTV.setTypeface(typeface);
        TextView shortDescTV;
        shortDescTV = (TextView) view.findViewById(R.id.pl_short_desc);
        shortDescTV.setTypeface(typeface);


        offerNameTV.setText(promotionItemModel.getOfferName());
        stopNameTV.setText(promotionItemModel.getStopName());
        stopAddressTV.setText(promotionItemModel.getStopAddress());
        shortDescTV.setText(promotionItemModel.getShortDescription());

        // The pager expects instantiateItem to add the page to the container itself. destroyItem
        // undoes this.
        container.addView(view);

        // There is no null check in the handler, so a listener must be set before any page is
        // tapped, or the tap throws NullPointerException.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position and item are fixed when the page is created, and the listener is
                // read at tap time.
                mItemClickListener.onItemClick(v, position, promotionItemModel);
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned as the key. The cast carries the
        // same LinearLayout requirement as isViewFromObject.
        container.removeView((LinearLayout) object);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, PromotionItem promotionItemModel);
    }
}
