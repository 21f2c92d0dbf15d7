/*
 * Builds the left navigation drawer: it inflates a header with the user's name and a round profile
 * picture, then fills a RecyclerView with a fixed menu of parent rows, one of which holds hidden
 * child rows. Taps are detected by RecyclerTouchListener, which feeds every touch to a
 * GestureDetector and turns a completed single tap into a ClickListener callback carrying the row
 * position. The click handler passes the row's type and text to the FragmentDrawerListener and
 * opens or closes the drawer. That handler and the drawer helpers use the listener, DrawerLayout
 * and container view stored by setDrawerListener and setUp, so the host must call both before the
 * menu is used. Name and image URL are read from default SharedPreferences, once when the view is
 * created and again whenever setUserDetail is called.
 */
package com.renrivel.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrivel.adapter.LeftExpandableAdapter;
import com.renrivel.customer.MainActivity;
import com.renrivel.customer.R;
import com.renrivel.model.DrawerItem;
import com.renrivel.utils.CircleTransform;
import com.renrivel.utils.CustomImageView;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends Fragment {

    private static String TAG = FragmentDrawer.class.getSimpleName();
    private RecyclerView recyclerView;
    public ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View containerView;
    /**
     * Static, so it is shared by every instance; onCreate fills it from the nav_drawer_labels
     * array and getData reads it.
     */
    private static String[] titles = null;
    private static int[] img_list = null;
    private String imageURL = "";
    private FragmentDrawerListener drawerListener;
    private Typeface typeFace;
    ImageView userIV;
    TextView userNameTV;
    /* Shared Preferences */
    SharedPreferences mSharedPreferences;


    /**
     * The same list instance is given to the adapter, and the click handler reads type and text
     * from it by the tapped adapter position.
     */
    List<LeftExpandableAdapter.Item> data;

    public FragmentDrawer() {

    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    /**
     * Returns one DrawerItem per label, with only the title set, in string-array order; titles is
     * filled only in onCreate, so this needs an instance to have been created first.
     */
    public static List<DrawerItem> getData() {
        List<DrawerItem> data = new ArrayList<>();

        // preparing navigation drawer items
        for (int i = 0; i < titles.length; i++) {
            DrawerItem navItem = new DrawerItem();
            navItem.setTitle(titles[i]);
            data.add(navItem);
        }
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titles = getActivity().getResources().getStringArray(R.array.nav_drawer_labels);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Preferences and typeface are set before setAdapterAndData runs, because it reads the
        // login flag from mSharedPreferences and passes typeFace to the adapter.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham.ttf");
        // Set Profile image
        userIV = (ImageView) layout.findViewById(R.id.sm_profile_image);

        //Set User Name
        userNameTV = (TextView) layout.findViewById(R.id.sm_user_name_tv);
        userNameTV.setTypeface(typeFace, Typeface.BOLD);

        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);

        // recyclerView must already be found here, since setAdapterAndData attaches the adapter to
        // it.
        setAdapterAndData();

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        // Row 0 is the My Account parent, so tapping it keeps the drawer open (openDrawer), while
        // any other row closes it; for example, tapping row 2 reports type 0 with the shop label
        // and then closes the drawer.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                drawerListener.onDrawerItemSelected(view, position, data.get(position).type, data.get(position).text);
                if (position == 0) {
                    mDrawerLayout.openDrawer(containerView);

                } else {
                    mDrawerLayout.closeDrawer(containerView);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        String name;
        name = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_NAME);
        // An empty stored name falls back to the welcome string.
        if (!name.equalsIgnoreCase(""))
            userNameTV.setText(name);
        else
            userNameTV.setText(getString(R.string.welcome));

        imageURL = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_IMG_URL);
        Utility.log_error("", "IMAGE URL: " + imageURL);
        // The picture is requested only when a URL is stored and the device reports connectivity;
        // otherwise the ImageView keeps whatever its layout gives it. fit() scales the image to
        // the view's bounds before CircleTransform runs.
        if (!imageURL.equalsIgnoreCase("") && Utility.isConnectingToInternet(getActivity())) {
            Picasso.with(getActivity()).load(imageURL).fit().transform(new CircleTransform()).into(userIV);
        }
        return layout;
    }

    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private GestureDetector gestureDetector;
        private FragmentDrawer.ClickListener clickListener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final FragmentDrawer.ClickListener clickListener) {
            this.clickListener = clickListener;
            // Returning true for a tap-up makes gestureDetector.onTouchEvent report true on the
            // finishing event of a single tap, which is the signal onInterceptTouchEvent uses to
            // fire onClick.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press is mapped to the row under the press point; nothing is reported
                    // if no row lies there.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Every event goes through the detector, so it sees whole gestures; onClick fires only
            // when the detector accepts the event and a row lies under the touch.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false means the RecyclerView never takes over the gesture, so scrolling
            // and the row views keep handling touches normally.
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }
    }

    public static interface ClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    public static interface FragmentDrawerListener {
        public void onDrawerItemSelected(View view, int position, int type, String titleBar);
    }

    /**
     * Rebuilds the whole menu from scratch each time it is called, replacing data and the adapter.
     */
    public void setAdapterAndData() {
        data = new ArrayList<>();

        // type 0 = parent row, type 1 = child row
        LeftExpandableAdapter.Item item = new LeftExpandableAdapter.Item(
                0,
                getResources().getString(R.string.side_menu_myaccount));
        // The six My Account entries go into invisibleChildren rather than into data, so the top
        // level starts with only the parent rows, with My Account at position 0.
        item.invisibleChildren = new ArrayList<>();
        item.invisibleChildren.add(new LeftExpandableAdapter.Item(1, getResources().getString(R.string.side_menu_my_profile)));
        item.invisibleChildren.add(new LeftExpandableAdapter.Item(1, getResources().getString(R.string.side_menu_pass_history)));
        item.invisibleChildren.add(new LeftExpandableAdapter.Item(1, getResources().getString(R.string.share_pass)));
        item.invisibleChildren.add(new LeftExpandableAdapter.Item(1, getResources().getString(R.string.side_menu_event_ticket_history)));
        item.invisibleChildren.add(new LeftExpandableAdapter.Item(1, getResources().getString(R.string.side_menu_purchased_items)));
        item.invisibleChildren.add(new LeftExpandableAdapter.Item(1, getResources().getString(R.string.side_menu_id_proof)));
        data.add(item);
        data.add(new LeftExpandableAdapter.Item(0, getResources().getString(R.string.side_menu_sponsors)));
        data.add(new LeftExpandableAdapter.Item(0, getResources().getString(R.string.side_menu_renrivel_shop)));
        data.add(new LeftExpandableAdapter.Item(0, getResources().getString(R.string.side_menu_events)));
        data.add(new LeftExpandableAdapter.Item(0, getResources().getString(R.string.side_menu_promotions)));
        data.add(new LeftExpandableAdapter.Item(0, getResources().getString(R.string.side_menu_settings)));
        data.add(new LeftExpandableAdapter.Item(0, getResources().getString(R.string.side_menu_pass_upgrade)));
        data.add(new LeftExpandableAdapter.Item(0, getResources().getString(R.string.side_menu_about_us)));
        // Logout is appended last only while the login flag is set, giving 9 top-level rows when
        // logged in and 8 otherwise.
        if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN))
            data.add(new LeftExpandableAdapter.Item(0, getResources().getString(R.string.side_menu_logout)));

        LeftExpandableAdapter adapter = new LeftExpandableAdapter(data, typeFace, this);
        recyclerView.setAdapter(adapter);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        // Stores the drawer's container view and layout; the click handler and the open/close
        // helpers depend on both.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // Starts locked closed, so swiping cannot open the drawer until
        // enableDisableLockMode(false) unlocks it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Invalidating the options menu on open and close makes the activity rebuild its
                // toolbar menu for the new drawer state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        // With the indicator disabled, the toggle draws no drawer icon on the toolbar, though it
        // still receives the drawer's open, close and slide events.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so that it runs after the DrawerLayout has laid out and restored its
        // open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    /**
     * Repeats the header setup from onCreateView so the name and picture can be refreshed later;
     * any exception is caught and ignored, so a call made before the views exist changes nothing.
     */
    public void setUserDetail() {
        String name;
        try {
            name = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_NAME);
            if (!name.equalsIgnoreCase(""))
                userNameTV.setText(name);
            else
                userNameTV.setText(getString(R.string.welcome));

            imageURL = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_IMG_URL);
            Utility.log_error("", "IMAGE URL: " + imageURL);
            if (!imageURL.equalsIgnoreCase("") && Utility.isConnectingToInternet(getActivity())) {
                Picasso.with(getActivity()).load(imageURL).fit().transform(new CircleTransform()).into(userIV);
            }
        } catch (Exception e) {

        }
    }

    /**
     * true locks closed and false unlocks.
     */
    public void enableDisableLockMode(boolean status) {
        if (status)
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        else
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public boolean ifdrawerOpen() {
        boolean isOpen = false;
        // Only the left-gravity drawer is checked; a right drawer on the same layout is ignored.
        isOpen = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
        return isOpen;
    }

    public void closeDrawerIfOpen() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Both drawers live in the same DrawerLayout, so the left one is closed first and then the
     * right one is opened.
     */
    public void rightDrawerFunctionality() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        mDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void leftDrawerFunctionality() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * Fetches a bitmap with OkHttp on a background thread and shows it on the UI thread; any
     * exception during the request or decoding leaves the result null.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        CustomImageView bmImage;

        public DownloadImageTask(CustomImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bm = null;
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(urldisplay)
                        .build();
                Call call = client.newCall(request);
                InputStream in = call.execute().body().byteStream();
                try {
                    bm = BitmapFactory.decodeStream(in);
                } finally {
                    // Closing in finally releases the response stream even when decoding throws.
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bm;
        }

        protected void onPostExecute(Bitmap result) {
            // A null result leaves the current image untouched.
            if (result != null) {
                bmImage.setImageBitmap(null);
                bmImage.setImageBitmap(result);
            }
        }
    }

    public void callDisplayViewMainActivity(int flag, int position) {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
        }
    }
}
