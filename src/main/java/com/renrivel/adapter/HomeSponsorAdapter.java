/*
 * Pages groups of sponsors through a ViewPager, with each page showing up to three sponsor images
 * side by side. Each inner list of the outer list is one page. For each page, instantiateItem
 * shows one ImageView per sponsor in the group, loads each image with Glide and wires each image
 * to report its sponsor to the listener. The page's root view is returned as its key;
 * isViewFromObject compares it by identity and destroyItem removes it.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.renrivel.customer.R;
import com.renrivel.model.SponsorsItem;

import java.util.ArrayList;
import java.util.List;

public class HomeSponsorAdapter extends PagerAdapter {

    Context context;
    LayoutInflater layoutInflater;
    /**
     * The outer list holds the pages and each inner list the sponsors on one page, of which only
     * the first three are drawn.
     */
    List<List<SponsorsItem>> SponsorsItemList = new ArrayList<>();
    Typeface typeface;

    public OnItemClickListener mItemClickListener;

    public void SetOnItemClickListener(
            final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }


    public HomeSponsorAdapter(Context context, List<List<SponsorsItem>> SponsorsItemList,Typeface typeface,OnItemClickListener mItemClickListener) {
        this.context = context;
        this.SponsorsItemList = SponsorsItemList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.typeface = typeface;
        this.mItemClickListener = mItemClickListener;
    }


    @Override
    public int getCount() {
        return SponsorsItemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The cast means the root of home_sponsors_items_view_layout has to be a LinearLayout.
        return (view == (LinearLayout) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = layoutInflater.inflate(R.layout.home_sponsors_items_view_layout, container, false);
        final List<SponsorsItem> sponserList = SponsorsItemList.get(position);
        ImageView sponsorOne = (ImageView) itemView.findViewById(R.id.sponsorOne);
        ImageView sponsorTwo = (ImageView) itemView.findViewById(R.id.sponsorTwo);
        ImageView sponsorThree = (ImageView) itemView.findViewById(R.id.sponsorThree);

        // Visibility follows the group size: 1 shows only sponsorOne, 2 shows the first two and 3
        // shows all three; any other size keeps the visibility set in the layout.
        switch (sponserList.size()){
            case 1:{
                sponsorOne.setVisibility(View.VISIBLE);
                sponsorTwo.setVisibility(View.GONE);
                sponsorThree.setVisibility(View.GONE);
                break;
            }
            case 2:{
                sponsorTwo.setVisibility(View.VISIBLE);
                sponsorOne.setVisibility(View.VISIBLE);
                sponsorThree.setVisibility(View.GONE);
                break;
            }
            case 3:{
                sponsorTwo.setVisibility(View.VISIBLE);
                sponsorOne.setVisibility(View.VISIBLE);
                sponsorThree.setVisibility(View.VISIBLE);
                break;
            }
        }

        // Index i fills the ImageView of the same slot, and the app icon shows until Glide
        // finishes; for example, a two-sponsor page loads items 0 and 1 into sponsorOne and
        // sponsorTwo.
        for (int i = 0; i < sponserList.size(); i++) {
            switch (i) {
                case 0: {
                    Glide.with(context).load(sponserList.get(i).getStopImage())
                            .placeholder(R.drawable.app_icon)
                            .into(sponsorOne);
                    break;
                }
                case 1: {
                    Glide.with(context).load(sponserList.get(i).getStopImage())
                            .placeholder(R.drawable.app_icon)
                            .into(sponsorTwo);
                    break;
                }
                case 2: {
                    Glide.with(context).load(sponserList.get(i).getStopImage())
                            .placeholder(R.drawable.app_icon)
                            .into(sponsorThree);
                    break;
                }
            }
        }

        // Each image looks up its sponsor in the outer list at tap time by page and slot, so a tap
        // on sponsorTwo reports the second sponsor of that page.
        sponsorOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onSponsorItemClick(view,position,SponsorsItemList.get(position).get(0));
            }
        });

        sponsorTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onSponsorItemClick(view,position,SponsorsItemList.get(position).get(1));
            }
        });

        sponsorThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onSponsorItemClick(view,position,SponsorsItemList.get(position).get(2));
            }
        });


        container.addView(itemView);
        // Taps on the page outside the three images run this empty handler, so they reach no
        // listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    public interface OnItemClickListener {
        void onSponsorItemClick(View view, int position, SponsorsItem sponsor);
    }
}
