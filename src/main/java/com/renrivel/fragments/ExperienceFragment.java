package com.renrivel.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrivel.adapter.ExperienceViewPagerAdapter;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.utils.APP_CONSTANTS;

/**
 * Tab host of the experiences: Routes, Events and Tours, each a FragmentExperiencesTabs page.
 * The "intent_from" argument "Events" or "Tours" picks the first tab shown; without it Routes
 * is shown.
 */
public class ExperienceFragment extends Fragment {

    View view;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept, so coming back from the back stack shows the tab left last.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_experience, container, false);
            tabLayout = (TabLayout) view.findViewById(R.id.experience_tab_layout);
            viewPager = (ViewPager) view.findViewById(R.id.experience_view_pager);

            // Pages 0, 1 and 2 of the adapter are Routes, Events and Tours, as the tabs are.
            viewPager.setAdapter(new ExperienceViewPagerAdapter(getActivity(), getChildFragmentManager(), 3));
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

            String intentFrom = getArguments() != null ? getArguments().getString(APP_CONSTANTS.INTENT_FROM) : null;
            if ("Events".equalsIgnoreCase(intentFrom)) {
                tabLayout.getTabAt(1).select();
            } else if ("Tours".equalsIgnoreCase(intentFrom)) {
                tabLayout.getTabAt(2).select();
            }
        }
        return view;
    }

    /**
     * The HomeActivity toolbar and tab views are static and shared with other fragments, so they
     * are set again on every resume. The pages set the title.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.showUserProfileIcon(false);
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);
    }
}
