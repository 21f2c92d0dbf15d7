/*
 * Runs the right-hand drawer that lists stops: it inflates a header labelled STOPS, an empty-state
 * text and a RecyclerView. The host supplies content through setStopList, which takes a flat list,
 * or setExpandableStopListDetails, which nests establishments under their stops. setUp attaches
 * the fragment to a DrawerLayout locked closed, and the open, close and check helpers all act on
 * the right-gravity drawer. showStopDetail closes both drawers through HomeActivity's static
 * references and swaps StopDetailFragment into the main container. As an XmlListener it shows
 * timeout messages as a long toast and does nothing with responses.
 */
package com.renrivel.fragments;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrivel.adapter.NavigationDrawerRightAdapter;
import com.renrivel.adapter.StopExpandableAdapter;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.model.EstablishmentData;
import com.renrivel.model.EstablishmentStopData;
import com.renrivel.model.RightDrawerItem;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.DividerItemDecoration;
import com.renrivel.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class FragmentDrawerRight extends Fragment implements XmlListener {

    private static String TAG = FragmentDrawerRight.class.getSimpleName();
    private RecyclerView recyclerView;
    public ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View containerView;
    private static String[] titles = null;
    private FragmentDrawerListener drawerListener;
    private Typeface typeFace;
    private NavigationDrawerRightAdapter adapter;
    TextView userNameTV, txtEmpty;
    /* Shared Preferences */
    SharedPreferences mSharedPreferences;
    /**
     * Holds the last non-empty list passed to setStopList; getData returns null until one arrives.
     */
    List<RightDrawerItem> stopNamesList;


    public FragmentDrawerRight() {

    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    public List<RightDrawerItem> getData() {
        return stopNamesList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titles = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer_right, container, false);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham.ttf");
        //Set User Name
        userNameTV = (TextView) layout.findViewById(R.id.sm_user_name_tv);
        userNameTV.setTypeface(typeFace, Typeface.BOLD);
        // The header shows this fixed text instead of a user name.
        userNameTV.setText("STOPS");
        txtEmpty = (TextView) layout.findViewById(R.id.right_drawer_empty_view);
        txtEmpty.setTypeface(typeFace);
        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerListRight);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Rows get an item animator and a divider drawn from R.drawable.divider_list.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list));
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        return layout;
    }

    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    public static interface FragmentDrawerListener {
        public void onDrawerItemSelected(View view, int position);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // Locked closed at first, so swiping cannot open it until enableDisableLockMode(false).
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so that it runs after the layout has restored its drawer state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the right drawer; returning false lets other handlers still see
        // the event.
        if (item != null && item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            else
                mDrawerLayout.openDrawer(Gravity.RIGHT);
        }
        return false;
    }

    public void setStopList(List<RightDrawerItem> stopNamesList) {
        // A null or empty list hides the RecyclerView and shows the empty text, and the earlier
        // stopNamesList and adapter are kept.
        if (stopNamesList != null && stopNamesList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            txtEmpty.setVisibility(View.GONE);
            this.stopNamesList = stopNamesList;
            adapter = new NavigationDrawerRightAdapter(getActivity(), stopNamesList, typeFace);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
        }
    }

    public void setExpandableStopListDetails(List<EstablishmentStopData> arrayStopListData) {
        Utility.log_error("FragmentRight", "setExpandableStopListDetails");
        final List<StopExpandableAdapter.Item> data = new ArrayList<StopExpandableAdapter.Item>();
        // A null input gives a size of 0; in that case no branch runs and the current views are
        // left unchanged.
        int stopSize = arrayStopListData != null ? arrayStopListData.size() : 0;
        StopExpandableAdapter adapter;
        if (arrayStopListData != null && stopSize > 0) {
            // type 0 = stop row, type 1 = establishment row under a stop
            for (int i = 0; i < stopSize; i++) {
                int estSize = arrayStopListData.get(i).getArrayEstablishmentDetail().size();
                // A stop with establishments becomes a type 0 row flagged true, followed by one
                // type 1 row per establishment; a stop without any becomes a lone row flagged
                // false. For example, stop A with two establishments and stop B with none gives A,
                // e1, e2, B: four rows.
                if (estSize > 0) {
                    data.add(new StopExpandableAdapter.Item(0, arrayStopListData.get(i).getEstStopName(), true, arrayStopListData.get(i).getEstStopID()));
                    for (int j = 0; j < estSize; j++) {
                        EstablishmentData establishmentData = arrayStopListData.get(i).getArrayEstablishmentDetail().get(j);
                        data.add(new StopExpandableAdapter.Item(1, establishmentData.getEstName(), true, establishmentData.getEstID()));
                    }
                } else {
                    data.add(new StopExpandableAdapter.Item(0, arrayStopListData.get(i).getEstStopName(), false, arrayStopListData.get(i).getEstStopID()));
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            txtEmpty.setVisibility(View.GONE);
            adapter = new StopExpandableAdapter(data, getActivity(), typeFace, this);
            recyclerView.setAdapter(adapter);
            // The click handler captures the final data list and toasts the text of the tapped
            // row.
            adapter.SetOnItemClickListener(new StopExpandableAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Utility.toast_short(getActivity(), data.get(position).text);
                }
            });
        }
    }

    public void enableDisableLockMode(boolean status) {
        if (status)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public boolean ifDrawerOpen() {
        boolean isOpen = false;
        // Only the right-gravity drawer is checked.
        isOpen = mDrawerLayout.isDrawerOpen(Gravity.RIGHT);
        return isOpen;
    }

    public void closeDrawerIfOpen() {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public void rightDrawerFunctionality() {
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        mDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void leftDrawerFunctionality() {
        // Closes the right drawer before opening the left one, since both share the same
        // DrawerLayout.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Passes the stop's ID, name and bit string under route_id, route_name and route_bit;
     * StopDetailFragment reads its arguments by those keys.
     */
    public void showStopDetail(String stopName, String stopID, String bitStringStopList) {
        closeDrawerIfOpen();
        StopDetailFragment stopSearch;
        Bundle bundle = new Bundle();
        // Both drawers are reached through HomeActivity's static fields, so both must be set
        // before this runs.
        HomeActivity.drawerFragmentRight.closeDrawerIfOpen();
        HomeActivity.drawerFragment.closeDrawerIfOpen();
        bundle.putString("route_id", stopID);
        bundle.putString("route_name", stopName);
        bundle.putString("route_bit", bitStringStopList);
        stopSearch = new StopDetailFragment();
        FragmentManager fragmentManager = getFragmentManager();
        stopSearch.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces the main container_body and records the change on the back stack as landing, so
        // Back returns to the previous screen.
        fragmentTransaction.replace(R.id.container_body, stopSearch).addToBackStack("landing");
        fragmentTransaction.commit();
    }

    @Override
    public void onTimeOutErr(String message) {
        // Timeout messages from the XML request layer are shown as a long toast.
        Utility.toast_long(getActivity(), message);
    }

    @Override
    public void onResponse(String Response, int reqMethod) {

    }
}
