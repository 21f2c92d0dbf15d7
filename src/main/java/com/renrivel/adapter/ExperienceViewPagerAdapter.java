/*
 * Supplies the pages of a fragment ViewPager, each a FragmentExperiencesTabs created with a type
 * code, with the page count fixed by the constructor.
 */
package com.renrivel.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renrivel.fragments.FragmentExperiencesTabs;

public class ExperienceViewPagerAdapter extends FragmentStatePagerAdapter {
    FragmentManager fragmentManager;
    int mNumOfTabs;
    Context activity;
    public ExperienceViewPagerAdapter(Context activity,FragmentManager fm,int NumOfTabs) {
        super(fm);
        this.activity=activity;
        this.fragmentManager=fm;
        this.mNumOfTabs = NumOfTabs;

    }

    @Override
    public Fragment getItem(int position) {
        // Pages 0, 1 and 2 get the codes "2", "0" and "1" in that order; any other position
        // returns null.
        switch (position) {
            case 0:
                return new FragmentExperiencesTabs().newInstance("2");

            case 1:
                return new FragmentExperiencesTabs().newInstance("0");

            case 2:
                return new  FragmentExperiencesTabs().newInstance("1");
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        // The count comes straight from the constructor argument and is not tied to the three
        // cases in getItem.
        return mNumOfTabs;
    }
}
