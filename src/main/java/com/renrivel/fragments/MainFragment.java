/*
 * Hosts the home screen's two navigation drawers and swaps screens into the activity's
 * container_body. onCreateView builds the view once, wires both drawers and the menu buttons,
 * handles any push payload in the launch intent, shows the landing screen and registers a local
 * receiver for later pushes. Drawer picks flow through onDrawerItemSelected into displayView,
 * which maps a position and item type to a fragment. Every SendXmlAsync reply returns to
 * onResponse, which tells replies apart by their top-level key. COUNT_DOWN_TIMER,
 * isPassExpiredPush and isBuyPassFromSideMenu carry state from a request to its reply.
 */
package com.renrivel.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivel.adapter.EstablishmentsAdapter;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.CommonRouteModel;
import com.renrivel.model.EstablishmentData;
import com.renrivel.model.EstablishmentStopData;
import com.renrivel.model.RightDrawerItem;
import com.renrivel.model.RouteData;
import com.renrivel.model.StopDetail;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.DividerItemDecoration;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to both drawer fragments and receives server replies through onResponse, as the
 * XmlListener handed to SendXmlAsync. It also implements the reschedule callback, but its own
 * redeem and reschedule buttons forward presses to the activity held in rescheduleButtonCallback.
 * Login and pass status are read from shared preferences on most paths. Most actions end by
 * replacing container_body and pushing a back stack entry.
 */
public class MainFragment extends Fragment implements FragmentDrawer.FragmentDrawerListener,
        FragmentDrawerRight.FragmentDrawerListener, XmlListener, IRescheduleButtonCallback {
    /**
     * Item types compared in displayView. For positions 1 to 6, a CHILD item and any other item
     * type open different screens; for example, position 2 opens pass history as CHILD and the
     * shop otherwise.
     */
    public static final int HEADER = 0;
    public static final int CHILD = 1;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Default shared preferences, assigned in onCreateView before any read. It is static, so the
     * anonymous receiver and dialog listeners can reach it as MainFragment.mSharedPreferences;
     * every login and pass check in this class goes through it.
     */
    static SharedPreferences mSharedPreferences;
    /**
     * Set true by displayView positions 6 and 12 when a logged-in user already holds a pass, and
     * false by the launch conf_message path for a purchased pass. The passCountDown branch of
     * onResponse reads it first: when true, the reply opens the purchase screen instead of showing
     * the discount alert.
     */
    public static boolean isBuyPassFromSideMenu = false;
    public static boolean isOnline = false;
    TextView edtProfileTV;
    ImageView toolbarLogoIV;
    RelativeLayout toolbarRL;
    Button btnRescheduleReservation;
    List<CommonRouteModel> commonRouteList;
    List<RightDrawerItem> sList;
    TextView titleBatTV;
    /**
     * Rebuilt on every showListForStops call for that call's stop list.
     */
    EstablishmentsAdapter establishmentsAdapter;
    /**
     * Root view kept across onCreateView calls. Inflation, drawer wiring, launch push handling and
     * receiver registration run only while it is null. Returning from the back stack therefore
     * reuses the same tree, and this instance never registers a second receiver.
     */
    View view;
    /**
     * Raw passSeconds text from the last successful passCountDown reply, parsed into
     * COUNT_DOWN_TIMER.
     */
    String passSecondsStr = "";
    private ImageView rightMenuBtn;
    private Toolbar toolbar;
    private FragmentDrawer drawerFragment;
    private FragmentDrawerRight drawerFragmentRight;
    private DrawerLayout drawerLayout;
    /**
     * Set in onActivityCreated to the host HomeActivity; the redeem button and the default branch
     * of rescheduleReservation call it with 0.
     */
    private IRescheduleButtonCallback rescheduleButtonCallback;
    private ImageView leftMenuButton;
    /**
     * Created and registered for APP_CONSTANTS.PUSH_RECEIVED in onCreateView, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mPushBroadcastReceiver;
    /** Holds the launch push's delayed alert until it shows or this fragment is destroyed. */
    private final Handler pushAlertHandler = new Handler();
    private Typeface typeFace, typeface_montserrat_bold, typeface_montserrat_regular;
    /**
     * Seconds left on the pass offer, as sent in passSeconds. While it is above zero,
     * showPassDiscountedAlert offers YES and NO; otherwise it shows an offer-expired OK dialog. It
     * starts at 1, so an alert raised before any countdown reply treats the offer as live.
     * Example: passSeconds "3600" gives 3600 and the YES/NO dialog. Empty or unparsable text gives
     * 0, and a failed passDetails reply sets -1; both lead to the expired dialog.
     */
    private long COUNT_DOWN_TIMER = 1;
    private ImageButton btn_profile;
    private ImageButton btn_logout;

    Button btnRedeem;

    public MainFragment() {
    }

    public String routeIDSelected = "";
    /**
     * True only between sending the launch conf_message countdown request and showing its alert.
     * showPassDiscountedAlert clears it, so a later countdown reply, such as one from
     * fetchPassDetails, does not raise the alert again.
     */
    public boolean isPassExpiredPush = false;
    /**
     * Alert text for the countdown reply. It is overwritten from the launch intent's conf_message
     * before the request is sent, and reused by onResponse when isPassExpiredPush is set.
     */
    String confMsg = "Your Pass will be expired in 1 hour, Upgrade it!";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs the whole setup once per instance and returns the cached view afterwards. Order
     * matters: preferences load before any Utility read, this fragment's toolbar views are found
     * before hideToolbarLogo uses them, and both drawers are set up before displayView(15) shows
     * the landing screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.activity_main, container, false);
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // These are static views on HomeActivity, so the changes show in the activity's own
            // toolbar rather than in this fragment's layout.
            HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
            HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
            ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.map), false);
            // Fonts come from app assets; typeFace is the one applied to the text and buttons of
            // every dialog shown here.
            typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham.ttf");
            typeface_montserrat_bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_bold.ttf");
            typeface_montserrat_regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_regular.ttf");
            titleBatTV = (TextView) view.findViewById(R.id.toolbar_title_tv);
            toolbarLogoIV = (ImageView) view.findViewById(R.id.toolbar_iv);
            toolbarRL = (RelativeLayout) view.findViewById(R.id.toolbarRL);
            // The activity's shared right menu button, so visibility set here, in onResume, in
            // onResponse and in the stop list dialog changes the activity toolbar.
            rightMenuBtn = HomeActivity.rightMenuBtn;
            HomeActivity.rightMenuBtn.setVisibility(View.VISIBLE);
            btnRedeem = view.findViewById(R.id.btn_redeem);
            btnRescheduleReservation = view.findViewById(R.id.btn_reschedule_reservation);
            // The left menu button lives in the activity layout. It starts hidden, is shown by
            // setDrawerIndicatorStatus(true) on most displayView branches, and is hidden again in
            // onDestroy.
            leftMenuButton = (ImageView) getActivity().findViewById(R.id.btn_left_menu);
            HomeActivity.txt_marquee_text.setVisibility(View.GONE);
            btn_profile = (ImageButton) view.findViewById(R.id.btn_profile);
            btn_logout = (ImageButton) view.findViewById(R.id.btn_logout);
            btn_profile.setVisibility(View.GONE);
            leftMenuButton.setVisibility(View.GONE);
            edtProfileTV = (TextView) view.findViewById(R.id.tb_edit_profile_tv);
            hideToolbarLogo();
            drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
            drawerFragment = (FragmentDrawer)
                    getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
            // Both drawers are set up on the activity's drawer_layout, which holds them.
            drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) getActivity().findViewById(R.id.drawer_layout), null);
            drawerFragment.setDrawerListener(this);
            drawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);


            // Right Drawer
            drawerFragmentRight = (FragmentDrawerRight)
                    getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer_other);
            drawerFragmentRight.setUp(R.id.fragment_navigation_drawer_other, drawerLayout, null);
            drawerFragmentRight.setDrawerListener(this);
            drawerFragmentRight.mDrawerToggle.setDrawerIndicatorEnabled(true);
            // Push handling and the landing screen run only on a fresh start. After a restore, the
            // fragment manager brings back container_body itself, and rerunning this block would
            // raise the launch intent's alert a second time.
            if (savedInstanceState == null) {
                // A conf_message push is only acted on for a logged-in user. With a purchased pass
                // and a stored pass id, the alert waits for the passCountDown reply. With an empty
                // pass id or no purchase, COUNT_DOWN_TIMER is forced to 0, so the offer-expired
                // dialog shows at once.
                if (getActivity().getIntent().hasExtra("conf_message")) {
                    if (Utility.getBooleanValueFromSharedPref(
                            mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
                        Log.e("MainActivity ", "its push notification BroadcastReceiver: show Alert");
                        // getExtras is non-null here because hasExtra has just found conf_message.
                        confMsg = getActivity().getIntent().getExtras().getString("conf_message");
                        if (Utility.getBooleanValueFromSharedPref(
                                mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
                            // Cleared so the countdown reply takes the alert path, not the
                            // side-menu purchase path.
                            isBuyPassFromSideMenu = false;
                            String userId = Utility.getValueFromSharedPref(
                                    mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
                            String passId = Utility.getValueFromSharedPref(
                                    mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);
                            // TextUtils.isEmpty is true for null as well as "", so a missing pass
                            // id takes this branch.
                            if (TextUtils.isEmpty(passId) || passId.equalsIgnoreCase("")) {
                                COUNT_DOWN_TIMER = 0;
                                showPassDiscountedAlert(confMsg);
                            } else {
                                Utility.log_error("MainActivity", "USER ID FROM PREF: " + userId + " PASS ID : " + passId);
                                JSONObject jobj = new JSONObject();
                                try {
                                    jobj.put("userId", userId);
                                    jobj.put("userPassId", passId);
                                    // Must be set before the request, so the passCountDown branch
                                    // of onResponse knows to show the alert with confMsg.
                                    isPassExpiredPush = true;
                                    // Runs on the thread pool executor, so it does not queue
                                    // behind other AsyncTasks on the serial executor. The reply
                                    // comes back to onResponse through this fragment as
                                    // XmlListener.
                                    new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/passCountDown",
                                            jobj.toString(), MainFragment.this, getActivity(), true, 0)
                                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            COUNT_DOWN_TIMER = 0;
                            showPassDiscountedAlert(confMsg);
                        }

                    }

                } else {
                    // A plain message push is shown 3000 ms later through pushAlertHandler, well
                    // after displayView below has asked for the landing screen. onDestroy removes
                    // the runnable if the fragment goes first.
                    if (getActivity().getIntent().hasExtra("message")) {
                        final String msgStr = getActivity().getIntent().getExtras().getString("message");


                        Log.e("renrivelNotification", "its push notification: message:  " + msgStr);
                        if (getActivity().getIntent().hasExtra("push_status")) {
                            final String statusStr = getActivity().getIntent().getExtras().getString("push_status");


                            pushAlertHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    showAlertForOtherPushMsgs(msgStr, statusStr);
                                }
                            }, 3000);
                        } else
                            pushAlertHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    showAlertForOtherPushMsgs(msgStr, "0");
                                }
                            }, 3000);
                    }
                }
                // Runs on every fresh start, whatever the push branch did. Position 15 puts
                // FragmentLanding in container_body without a back stack entry.
                displayView(15, 0, "");
            }

            // Reads the stored reschedule date but passes "home", which falls through to the
            // default branch of rescheduleReservation; that branch does not use the date.
            btnRescheduleReservation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String reschDate = Utility.getValueFromSharedPref(mSharedPreferences,
                            getActivity(), SharedPrefConstants.RESERVATION_RESCHEDULED_DATE);
                    rescheduleReservation("home", reschDate);
                }
            });

            // Redeem and the default reschedule path both hand the press to the activity with
            // position 0.
            btnRedeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rescheduleButtonCallback.onPressRescheduleButton(0);

                }
            });
            // Opening the right drawer waits for the establishment list reply. onResponse hands
            // the list to the right drawer only when it holds at least one stop.
            rightMenuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rightMenuClick();
                }
            });

            leftMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    leftMenuClick();
                }
            });

            // The receiver checks the pushed intent in order. conf_message raises the discount
            // alert for a logged-in user, message raises a plain alert with push_status or "0",
            // and anything else reloads routes. Unlike the launch path, the conf_message case
            // sends no countdown request, so the alert uses whatever COUNT_DOWN_TIMER already
            // holds: 1 if no reply has arrived yet.
            mPushBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // checking for type intent filter
                    if (intent.hasExtra("conf_message")) {

                        Log.e("MainActivity ", "its push notification BroadcastReceiver: show Alert");
                        if (Utility.getBooleanValueFromSharedPref(
                                MainFragment.mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
                            // This local confMsg shadows the field, so the pushed text is not kept
                            // for a later countdown reply.
                            String confMsg = intent.getExtras().getString("conf_message");
                            showPassDiscountedAlert(confMsg);
                        }

                    } else if (intent.hasExtra("message")) {
                        String msgStr = intent.getExtras().getString("message");
                        if (intent.hasExtra("push_status")) {
                            String statusStr = intent.getExtras().getString("push_status");


                            showAlertForOtherPushMsgs(msgStr, statusStr);
                        } else
                            showAlertForOtherPushMsgs(msgStr, "0");
                    } else {
                        // The landing routes reload when FragmentLanding is the current content.
                        callRoutePreferred();
                    }
                }
            };
            // Registered through LocalBroadcastManager, so only in-process broadcasts with
            // APP_CONSTANTS.PUSH_RECEIVED reach it. The matching unregister is in onDestroy.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    mPushBroadcastReceiver, new IntentFilter(APP_CONSTANTS.PUSH_RECEIVED));
        }

        return view;
    }

    /**
     * Shows or hides both toolbar menu buttons together; displayView calls it with true on most of
     * its branches.
     */
    public void setDrawerIndicatorStatus(boolean show) {
        showHideLeftButton(show);
        showHideRightButton(show);
    }

    public void showHideRightButton(boolean show) {
        if (show)
            rightMenuBtn.setVisibility(View.VISIBLE);
        else
            rightMenuBtn.setVisibility(View.GONE);
    }

    public void showHideLeftButton(boolean show) {
        if (show)
            leftMenuButton.setVisibility(View.VISIBLE);
        else
            leftMenuButton.setVisibility(View.GONE);
    }

    /**
     * Both drawer fragments get the same left-menu call, the right drawer first, mirroring how
     * onResponse calls rightDrawerFunctionality on both.
     */
    public void leftMenuClick() {
        drawerFragmentRight.leftDrawerFunctionality();
        drawerFragment.leftDrawerFunctionality();
    }


    /**
     * The right menu button does not open the drawer directly; it first asks the server for
     * establishments along the selected routes.
     */
    public void rightMenuClick() {
        callEstablishmentListWS();
    }

    /**
     * Builds a body of the form {"routeIds":[{"routeId":...}]}. When the landing screen is current
     * and has routes, only routes marked selected are added, so with none selected the array is
     * empty. Otherwise one entry is sent with the stored PREF_SELECTED_ROUTE_ID, or "0" when that
     * is "". Example: landing routes 5 (selected) and 7 (not selected) give a single entry for
     * route 5.
     */
    public void callEstablishmentListWS() {
        final JSONObject jsonObjectReq = new JSONObject();
        JSONArray jsonArrayRouteID = new JSONArray();
        List<RouteData> routeList = callRoutesListFRomHome();
        try {
            String routeId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_SELECTED_ROUTE_ID);
            JSONObject jInnerObj = new JSONObject();
            // A null list means container_body holds another screen, so the stored route id is
            // used instead.
            if (routeList != null && routeList.size() > 0) {
                int roteSz = routeList.size();
                for (int ctr = 0; ctr < roteSz; ctr++) {
                    RouteData routeData = routeList.get(ctr);
                    if (routeData.isRouteSelected()) {
                        JSONObject jobj = new JSONObject();
                        jobj.put("routeId", routeList.get(ctr).getRouteID());
                        jsonArrayRouteID.put(jobj);
                    }

                }
            } else {
                JSONObject jobj = new JSONObject();
                if (routeId.equalsIgnoreCase("")) {
                    jobj.put("routeId", "0");
                } else {
                    jobj.put("routeId", routeId);
                }
                jsonArrayRouteID.put(jobj);
            }
            jsonObjectReq.put("routeIds", jsonArrayRouteID);
            // The reply lands in the establishmentList branch of onResponse.
            new SendXmlAsync(URL.BASE_URL + "riderServicescontroller/establishmentListV1",
                    jsonObjectReq.toString(), MainFragment.this, getActivity(), true, 0)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            Utility.log_error("MainActivity", "callEstablishmentListWS ws request: "
                    + URL.BASE_URL + "riderServicescontroller/establishmentListV1" + jsonObjectReq.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The landing screen's routes, or null when container_body holds another fragment.
     */
    public List<RouteData> callRoutesListFRomHome() {
        Fragment f2 = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_body);
        return f2 instanceof FragmentLanding ? ((FragmentLanding) f2).getRouteList() : null;

    }

    /**
     * The from tag picks the target, compared ignoring case. "passhistory" opens the reservation
     * calendar for date, but only when Utility.canMakeReservation allows it. "sharedPass" opens it
     * for a shared pass, with date carrying the pass id. Any other tag forwards position 0 to the
     * activity callback. The back stack entry is named after the tag.
     */
    public void rescheduleReservation(String from, String date) {
        if (from.equalsIgnoreCase("passhistory")) {
            if (new Utility().canMakeReservation(getActivity())) {
                Bundle bundle = new Bundle();
                bundle.putString("FROM", "PUSH");
                bundle.putBoolean("is_skip", false);
                bundle.putString("reschedule_date", date);
                bundle.putBoolean("from_see_reservations", false);
                bundle.putBoolean("from_pass_history", true);
                bundle.putBoolean("FROM_PURCHASE_SCREEN",
                        true);
                Fragment fragment = new CalenderReservationsFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();

                fragment.setArguments(bundle);
                fm.beginTransaction().replace(R.id.container_body, fragment)
                        .addToBackStack(from).commit();
            }
        } else if (from.equalsIgnoreCase("sharedPass")) {
            Bundle bundle = new Bundle();
            bundle.putString("FROM", "PUSH");
            bundle.putBoolean("is_skip", false);
            // On this branch the second argument is a pass id, not a date.
            bundle.putString("pass_id", date);
            bundle.putBoolean("FROM_PURCHASE_SCREEN",
                    true);
            bundle.putBoolean("from_see_reservations", false);
            bundle.putBoolean("from_pass_history", false);
            bundle.putBoolean("from_shareable_pass", true);

            Fragment fragment = new CalenderReservationsFragment();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            fragment.setArguments(bundle);
            fm.beginTransaction().replace(R.id.container_body, fragment)
                    .addToBackStack(from).commit();
        } else {
            rescheduleButtonCallback.onPressRescheduleButton(0);
        }

    }


    /**
     * Reloads preferred routes only when the landing screen is current; otherwise it does nothing.
     */
    public void callRoutePreferred() {
        Fragment f2 = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (f2 instanceof FragmentLanding) {
            ((FragmentLanding) f2).routePreffered();
        }
    }

    /**
     * Shows a push message in the logout dialog layout with a single OK button. When statusStr is
     * "4", ignoring case, it first marks the pass as not purchased and empties the stored pass id.
     * It then refreshes the landing screen's pass UI if that screen is current.
     */
    public void showAlertForOtherPushMsgs(String msgStr, final String statusStr) {
        Log.e("MainActivity", " MainActivity inside showAlertForOtherPushMsgs msg " + msgStr);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_log_out, null);
        builder.setView(dialogView);
        TextView txtViewAlrtMsgTV = (TextView) dialogView.findViewById(R.id.txtViewAlrtMsgTV);
        TextView logOutHdrTV = (TextView) dialogView.findViewById(R.id.logout_hdr_tv);
        txtViewAlrtMsgTV.setTypeface(typeFace);
        logOutHdrTV.setTypeface(typeFace, Typeface.BOLD);
        txtViewAlrtMsgTV.setText(msgStr);
        if (statusStr.equalsIgnoreCase("4")) {
            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, "");
            try {
                // Main Landing
                Fragment landingF = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_body);
                if (landingF instanceof FragmentLanding) {
                    ((FragmentLanding) landingF).setPassUIFromMainActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, "");
            }

        }
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        final AlertDialog dialog = builder.create();

        // Not cancelable, so back or an outside tap cannot close it; only OK does.
        dialog.setCancelable(false);
        dialog.show();
        // getButton is read after show() because AlertDialog creates its buttons while showing and
        // returns null before that. The 35 is in raw pixels, not scaled units.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeFace, Typeface.BOLD);
    }

    /**
     * Resets isPassExpiredPush first, so no later countdown reply repeats this alert. With
     * COUNT_DOWN_TIMER above zero it shows msgStr with YES and NO. At zero or below it shows the
     * offer-expired string with a single OK that opens the purchase screen. Trace: the launch path
     * with an empty pass id sets 0, so the user sees offer-expired, and OK leads to
     * PurchaseBdngPassFragment.
     */
    public void showPassDiscountedAlert(String msgStr) {
        isPassExpiredPush = false;
        Log.e("MainActivity", " MainActivity inside showPassDiscountedAlert ");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_log_out, null);
        builder.setView(dialogView);
        TextView txtViewAlrtMsgTV = (TextView) dialogView.findViewById(R.id.txtViewAlrtMsgTV);
        TextView logOutHdrTV = (TextView) dialogView.findViewById(R.id.logout_hdr_tv);
        txtViewAlrtMsgTV.setTypeface(typeFace);
        logOutHdrTV.setTypeface(typeFace, Typeface.BOLD);
        if (COUNT_DOWN_TIMER > 0) {
            Utility.log_error("MainActivity", "oFFER not expired!");
            txtViewAlrtMsgTV.setText(msgStr);
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();

                    // A purchased pass with an empty pass id gets an offer-expired toast and the
                    // purchase screen. A purchased pass with a stored id only closes the dialog.
                    // No purchase opens the purchase screen directly.
                    if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
                        String passId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);
                        if (TextUtils.isEmpty(passId) || passId.equalsIgnoreCase("")) {
                            Utility.toast_long(getActivity(), getResources().getString(R.string.offer_expired));
                            Bundle bundle = new Bundle();
                            Fragment fragment = new PurchaseBdngPassFragment();
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            bundle.putBoolean("FROM_CONGRATS", false);

                            bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                            fragment.setArguments(bundle);
                            fm.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("FROM", "PUSH");
                        bundle.putBoolean("is_skip", false);
                        Bundle bundle1 = new Bundle();
                        Fragment fragment = new PurchaseBdngPassFragment();
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        bundle1.putBoolean("FROM_CONGRATS", false);
                        bundle1.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                        fragment.setArguments(bundle1);
                        fm.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
                    }
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        } else {
            Utility.log_error("MainActivity", "Pass OFFER expired Duration must be greater than zero!");
            String message = getResources().getString(R.string.offer_expired);
            txtViewAlrtMsgTV.setText(message);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    Fragment fragment = new PurchaseBdngPassFragment();
                    bundle.putBoolean("FROM_CONGRATS", false);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                    fragment.setArguments(bundle);
                    fm.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();

                }
            });

        }

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);

        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeFace, Typeface.BOLD);
        // Only the YES/NO branch adds a negative button. Styling it is wrapped so a failure here
        // cannot stop the method after the dialog is already showing.
        try {

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeFace, Typeface.BOLD);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The two-argument form has no action; drawer picks arrive through the four-argument overload
     * below.
     */
    @Override
    public void onDrawerItemSelected(View view, int position) {

    }

    /**
     * While the right drawer is open, a pick is only logged. Otherwise sponsors, promotions, shop,
     * about us and events open for anyone, matched by their displayed string ignoring case; every
     * other item needs a login. A logged-out pick at position 0 is ignored, and any other position
     * raises the login prompt.
     */
    @Override
    public void onDrawerItemSelected(View view, int position, int itemType, String drawerMenuName) {
        Utility.log_error("Drawer", "Right Menu clicked onDrawerItemSelected");
        if (drawerFragmentRight.ifDrawerOpen()) {
            Utility.log_error("Drawer", "Right Menu clicked");

        } else {
            Utility.log_error("Drawer", "Left Menu Item clicked position: " + position + " type: " + itemType);
            if (drawerMenuName.equalsIgnoreCase
                    (getResources().getString(R.string.side_menu_sponsors)) ||
                    drawerMenuName.equalsIgnoreCase
                            (getResources().getString(R.string.side_menu_promotions)) ||
                    drawerMenuName.equalsIgnoreCase
                            (getResources().getString(R.string.side_menu_renrivel_shop)) ||
                    drawerMenuName.equalsIgnoreCase
                            (getResources().getString(R.string.side_menu_about_us)) ||
                    drawerMenuName.equalsIgnoreCase
                            (getResources().getString(R.string.side_menu_events))) {
                displayView(position, itemType, drawerMenuName);
            } else {
                if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN))
                    displayView(position, itemType, drawerMenuName);
                else {
                    if (position == 0)
                        return;
                    else
                        showAlertToLOgin();
                }
            }
        }


    }

    /**
     * Stores the logout flag and returns it unchanged; displayView ignores the result. The flag is
     * true for positions 3 to 5 as CHILD and for the logout picks at 8, 9 and 14, and false on the
     * other branches that call it.
     */
    public boolean isFromLogout(boolean status) {
        Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_FROM_LOGOUT, status);
        return status;
    }

    /**
     * YES wipes preferences through Utility.clearAllSharedPreferences1 and writes the login and
     * age-alert flags back as false. It then finishes and restarts the activity with its current
     * intent. NO only closes the dialog.
     */
    public void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_log_out, null);
        builder.setView(dialogView);
        TextView txtViewAlrtMsgTV = (TextView) dialogView.findViewById(R.id.txtViewAlrtMsgTV);
        TextView logOutHdrTV = (TextView) dialogView.findViewById(R.id.logout_hdr_tv);
        txtViewAlrtMsgTV.setTypeface(typeFace);
        logOutHdrTV.setTypeface(typeFace);

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The two flags are written explicitly after the wipe, so they read false
                // afterwards whatever clearAllSharedPreferences1 removes.
                Utility.clearAllSharedPreferences1(getActivity());
                dialog.dismiss();
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN, false);
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_AGE_ALERT_SHOWN, false);
                Intent intent = getActivity().getIntent();
                getActivity().finish();
                startActivity(intent);


            }
        })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(getActivity(), R.color.mustard));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeFace, Typeface.BOLD);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeFace, Typeface.BOLD);
    }

    // Code to handle displayview by drawer
    public void displayView(int position, int itemType, String drawerMenuName) {


        // Maps a drawer position, item type and item name to a screen. Positions 1 to 6 branch on
        // CHILD, 7 to 10 on the displayed name, and 11 to 15 use neither. Most branches store the
        // logout flag, clear PREF_FROM_SPLASH, show both menu buttons and create a fragment, which
        // then replaces container_body. Branches that leave fragment null, such as about us,
        // logout or a logged-out buy-pass pick, change nothing in container_body. Example:
        // position 2 as CHILD pushes PassHistoryFragment under back stack name "Landing".
        Fragment fragment = null;
        boolean isSmoothScroll = false;
        String title = getString(R.string.app_name);
        switch (position) {
            case 1:
                if (itemType == MainFragment.CHILD) {
                    isFromLogout(false);
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    title = getResources().getString(R.string.app_name);
                } else {
                    isFromLogout(false);
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    fragment = new SponsrsListFragment();
                    title = getResources().getString(R.string.app_name);
                }
                break;
            case 2:
                if (itemType == MainFragment.CHILD) {
                    isFromLogout(false);
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    fragment = new PassHistoryFragment();
                    title = getResources().getString(R.string.app_name);
                } else {
                    isFromLogout(false);
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    fragment = new RenrivelShopFragment();
                    title = getResources().getString(R.string.app_name);
                }
                break;
            case 3:
                if (itemType == MainFragment.CHILD) {
                    isFromLogout(true);
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    fragment = new SharePassFragment();
                    title = getResources().getString(R.string.app_name);
                } else {
                    isFromLogout(false);
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    fragment = new EventListFragment();
                    title = getResources().getString(R.string.app_name);
                }
                break;
            case 4:
                if (itemType == MainFragment.CHILD) {
                    isFromLogout(true);
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                } else {
                    isFromLogout(false);
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    fragment = new PromotionsFragment();
                    title = getResources().getString(R.string.app_name);
                }
                break;
            case 5:
                if (itemType == MainFragment.CHILD) {
                    isFromLogout(true);
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    Bundle bundle = new Bundle();
                    fragment = new PurchasedItemsFragment();
                    bundle.putBoolean("FROM_CONGRATS", false);
                    bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                    fragment.setArguments(bundle);
                    title = getResources().getString(R.string.app_name);
                } else {
                    isFromLogout(false);
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    Bundle bundle = new Bundle();
                    bundle.putString("from_screen", "0");
                    fragment = new SettingsFragment();
                    fragment.setArguments(bundle);
                    title = getResources().getString(R.string.app_name);
                }
                break;
            case 6:
                if (itemType == MainFragment.CHILD) {
                    isFromLogout(false);
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    title = getResources().getString(R.string.app_name);
                } else {
                    // Buy pass. A logged-in user with a pass sets isBuyPassFromSideMenu and gets
                    // the purchase screen at once through switchContent, leaving fragment null.
                    // Without a pass, the purchase screen is built here. A logged-out user gets
                    // nothing.
                    if (Utility.getBooleanValueFromSharedPref(mSharedPreferences,
                            getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
                        if (Utility.getBooleanValueFromSharedPref(mSharedPreferences,
                                getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
                            isBuyPassFromSideMenu = true;
                            switchContent("landing");

                        } else {
                            isFromLogout(false);
                            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                            setDrawerIndicatorStatus(true);
                            fragment = new PurchaseBdngPassFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("FROM_CONGRATS", false);
                            bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                            fragment.setArguments(bundle);
                            title = getResources().getString(R.string.app_name);
                        }

                    }


                }
                break;
            case 7:
                if (drawerMenuName.equalsIgnoreCase
                        (getResources().getString(R.string.side_menu_sponsors))) {
                    isFromLogout(false);
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    fragment = new SponsrsListFragment();
                    title = getResources().getString(R.string.app_name);
                } else {
                    isFromLogout(false);
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    // Shown as a dialog through the activity's platform fragment manager rather
                    // than the support one, so it never enters container_body.
                    new AboutUsFragment().show(getActivity().getFragmentManager(), "about_us");
                    title = getResources().getString(R.string.app_name);
                }
                break;
            case 8:
                if (drawerMenuName.equalsIgnoreCase(
                        (getResources().getString(R.string.side_menu_renrivel_shop)))) {
                    isFromLogout(false);
                    Utility.saveBooleanSharedPreference(
                            mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    fragment = new RenrivelShopFragment();
                    title = getResources().getString(R.string.app_name);
                } else {
                    isFromLogout(true);
                    showLogoutDialog();
                }
                break;
            case 9:
                if (drawerMenuName.equalsIgnoreCase
                        (getResources().getString(R.string.side_menu_events))) {
                    isFromLogout(false);
                    Utility.saveBooleanSharedPreference(
                            mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    fragment = new EventListFragment();
                    title = getResources().getString(R.string.app_name);
                } else {
                    isFromLogout(true);
                    showLogoutDialog();
                }
                break;
            case 10:
                if (drawerMenuName.equalsIgnoreCase
                        (getResources().getString(R.string.side_menu_promotions))) {
                    isFromLogout(false);
                    Utility.saveBooleanSharedPreference(
                            mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    setDrawerIndicatorStatus(true);
                    title = getResources().getString(R.string.app_name);
                    fragment = new PromotionsFragment();
                }
                break;
            case 11: {
                isFromLogout(false);
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                setDrawerIndicatorStatus(true);
                Bundle bundle = new Bundle();
                bundle.putString("from_screen", "0");
                fragment = new SettingsFragment();
                fragment.setArguments(bundle);
                title = getResources().getString(R.string.app_name);
                break;
            }
            case 12:
                if (Utility.getBooleanValueFromSharedPref(mSharedPreferences,
                        getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
                    if (Utility.getBooleanValueFromSharedPref(mSharedPreferences,
                            getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
                        isBuyPassFromSideMenu = true;
                        switchContent("landing");
                    } else {
                        isFromLogout(false);
                        Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                        setDrawerIndicatorStatus(true);
                        fragment = new PurchaseBdngPassFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("FROM_CONGRATS", false);
                        // Case 12 matches the buy-pass branch of case 6, except that the purchase
                        // screen also gets from_upgrade_pass true.
                        bundle.putBoolean("from_upgrade_pass", true);
                        bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                        fragment.setArguments(bundle);
                        title = getResources().getString(R.string.app_name);
                    }
                }
                break;
            case 13:
                isFromLogout(false);
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                setDrawerIndicatorStatus(true);
                new AboutUsFragment().show(getActivity().getFragmentManager(), "about_us");
                title = getResources().getString(R.string.app_name);
                break;
            case 14:
                isFromLogout(true);
                showLogoutDialog();
                break;
            case 15:
                // Landing screen, not added to the back stack
                isFromLogout(false);
                // The only place in this class that sets PREF_FROM_SPLASH to true; every other
                // write clears it.
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, true);
                setDrawerIndicatorStatus(true);
                fragment = new FragmentLanding();
                title = getResources().getString(R.string.app_name);
                isSmoothScroll = true;
                break;
            default:
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.container_body, fragment);
            // isSmoothScroll is set only by case 15, so the landing screen is the one screen
            // opened here without a back stack entry.
            if (!isSmoothScroll)
                ft.addToBackStack("Landing");
            ft.commit();
        }
    }

    /**
     * Works on this fragment's own toolbar views, which onCreateView must find before calling it.
     */
    public void hideToolbarLogo() {
        toolbarLogoIV.setVisibility(View.GONE);
        titleBatTV.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the purchase screen as if from pass history, tagged FROM "PUSH" and from home. The
     * back stack entry takes the given name, which every caller here passes as "landing".
     */
    public void switchContent(String from) {
        Bundle bundle = new Bundle();
        bundle.putString("FROM", "PUSH");
        bundle.putBoolean("is_skip", false);
        bundle.putBoolean("from_pass_history", true);
        Fragment fragment = new PurchaseBdngPassFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        bundle.putBoolean("FROM_CONGRATS", false);
        bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
        fragment.setArguments(bundle);
        fm.beginTransaction().replace(R.id.container_body, fragment).addToBackStack(from).commit();
    }

    /**
     * Asks a logged-out user to log in, reusing the logout layout with its header hidden. The
     * login button clears PREF_FROM_SPLASH, pushes LoginFragment under "Landing" and sets the
     * activity title. The cancel button only closes the dialog.
     */
    public void showAlertToLOgin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_log_out, null);
        builder.setView(dialogView);
        TextView txtViewAlrtMsgTV = (TextView) dialogView.findViewById(R.id.txtViewAlrtMsgTV);
        TextView logOutHdrTV = (TextView) dialogView.findViewById(R.id.logout_hdr_tv);
        logOutHdrTV.setVisibility(View.GONE);
        txtViewAlrtMsgTV.setTypeface(typeFace);
        logOutHdrTV.setTypeface(typeFace);
        txtViewAlrtMsgTV.setText(R.string.login_to_see_details);
        builder.setPositiveButton(R.string.login_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                Utility.log_error("LOGIN", "LOGIN TO APP");
                Utility.saveBooleanSharedPreference(
                        mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                Bundle bundle = new Bundle();
                // LoginFragment gets FROM_HOME_SCREEN as a string whose value is the key itself,
                // unlike the purchase screens, which get it as a boolean.
                bundle.putString
                        (APP_CONSTANTS.FROM_HOME_SCREEN, APP_CONSTANTS.FROM_HOME_SCREEN);
                Fragment fragment = new LoginFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fragment.setArguments(bundle);
                fm.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("Landing").commit();
                getActivity().setTitle(getString(R.string.activity_login_title));

            }
        })
                .setNegativeButton(R.string.canel_to_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(getActivity(), R.color.mustard));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(typeFace, Typeface.BOLD);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(typeFace, Typeface.BOLD);
    }

    /**
     * Each resume reapplies the activity's shared toolbar and bottom-tab state. It shows the right
     * menu, hides the marquee and marks only the map tab selected among the five tabs.
     */
    @Override
    public void onResume() {
        super.onResume();
        rightMenuBtn.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.VISIBLE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.txt_store.setSelected(false);
        HomeActivity.txt_passes.setSelected(false);
        HomeActivity.txt_home.setSelected(false);
        HomeActivity.txt_map.setSelected(true);
        HomeActivity.txt_calender.setSelected(false);
        HomeActivity.rightMenuBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the activity toolbar for this screen: logo hidden, title shown, bottom tabs shown,
     * profile and logout icons hidden, and the non-profile margins. The redeem button call
     * receives this fragment with false.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.VISIBLE);
        HomeActivity.showUserProfileIcon(false);
        ((HomeActivity) getActivity()).showUserLogoutIcon(false);
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
        // This fragment's own redeem and reschedule buttons hand presses to the activity.
        rescheduleButtonCallback = (HomeActivity) getActivity();
    }

    /**
     * The push receiver, a pending launch push alert and the left menu button serve this fragment
     * until it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable on this handler, which here is only the
        // delayed launch push alert.
        pushAlertHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPushBroadcastReceiver);
        showHideLeftButton(false);
    }



    /**
     * Replies to this fragment's SendXmlAsync requests land here. The body is checked for
     * stopDetails, passDetails, passCountDown and establishmentList in that order, and the first
     * key present picks the branch. A reply with none of them is ignored. Parse errors are only
     * printed, leaving the screen unchanged.
     */
    @Override
    public void onResponse(String response, int route) {
        Utility.log_error("response", "RESPONSE FOR MainActivity: " + response);
        try {
            JSONObject jsonObjectResult = new JSONObject(response);
            if (jsonObjectResult.has("stopDetails")) {
                // stopDetails counts only when response is "1". The stop itself goes first in
                // commonStopDetails, followed by one entry per establishment; this is what gives
                // showListForStops its position-0 rule.
                if (jsonObjectResult.getString("response").equalsIgnoreCase("1")) {
                    try {
                        List<StopDetail> commonStopDetails = new ArrayList<>();
                        JSONObject stopDetails = jsonObjectResult.getJSONObject("stopDetails");
                        String stopID = stopDetails.getString("id");
                        String routeId = stopDetails.getString("route_id");
                        String stopName = stopDetails.getString("stop_name");
                        String stopAddress = stopDetails.getString("stop_address");
                        String arrivalTime = stopDetails.getString("arrival_time");
                        String depatureTime = stopDetails.getString("departure_time");
                        String stopIamgeThumb = stopDetails.getString("stop_image_thumb");

                        StopDetail stopDetail = new StopDetail();
                        stopDetail.setStopID(stopID);
                        stopDetail.setRouteID(routeId);
                        stopDetail.setStopAddress(stopAddress);
                        stopDetail.setStopName(stopName);
                        stopDetail.setStopImageThumb(stopIamgeThumb);
                        stopDetail.setArrivalTime(arrivalTime);
                        stopDetail.setDepartureTime(depatureTime);
                        // getJSONArray throws when establishments is missing, and the catch below
                        // then drops the whole reply without showing anything.
                        JSONArray jsonArrayStops = stopDetails.getJSONArray("establishments");
                        if (jsonArrayStops != null && jsonArrayStops.length() > 0)
                            stopDetail.setHasEstablishments("1");
                        else
                            stopDetail.setHasEstablishments("0");
                        commonStopDetails.add(stopDetail);
                        if (jsonArrayStops != null && jsonArrayStops.length() > 0) {
                            for (int ctr = 0; ctr < jsonArrayStops.length(); ctr++) {
                                StopDetail routeData = new StopDetail();
                                JSONObject jobj = jsonArrayStops.getJSONObject(ctr);
                                routeData.setStopID(jobj.getString("id"));
                                routeData.setStopAddress(jobj.getString("stop_address"));
                                routeData.setStopName(jobj.getString("stop_name"));
                                routeData.setStopImageThumb(jobj.getString("stop_image_thumb"));
                                // route_id is optional for an establishment; without it the entry
                                // is still added with no route id.
                                try {
                                    routeData.setRouteID(jobj.getString("route_id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                commonStopDetails.add(routeData);
                            }
                            showListForStops(commonStopDetails);
                        } else {
                            // A stop without establishments skips the list and opens
                            // StopDetailFragment directly. The stop id goes under route_id, with
                            // route_bit "1".
                            Bundle bundle = new Bundle();
                            rightMenuBtn.setVisibility(View.GONE);
                            bundle.putString("route_id", stopID);
                            bundle.putString("route_name", stopName);
                            bundle.putString("route_bit", "1");
                            Fragment fragment = new StopDetailFragment();
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            fragment.setArguments(bundle);
                            fm.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (jsonObjectResult.has("passDetails")) {
                Utility.log_error("response PASS_DETAILS", "RESPONSE FOR PASS_DETAILS: " + response);
                try {
                    // For passDetails "1", pass_active_status is stored in PREF_PASS_STATUS. An
                    // active pass ("1") then triggers a countdown request, and any other status
                    // opens the purchase screen. Each listed field is read with getString, so a
                    // missing one aborts the branch before anything is stored.
                    if (jsonObjectResult.getString("passDetails").equalsIgnoreCase("1")) {
                        JSONObject jsonObjPassDetails = jsonObjectResult.getJSONObject("passArr");
                        String pass_name = jsonObjPassDetails.getString("pass_name");
                        String passDuration = jsonObjPassDetails.getString("pass_duration");
                        String passCode = jsonObjPassDetails.getString("uniquecode");
                        String qrImgStr = jsonObjPassDetails.getString("qrimage");
                        String isActivePass = jsonObjPassDetails.getString("pass_active_status");
                        String isExpirePass = jsonObjPassDetails.getString("expireStatus");
                        Utility.saveStringSharedPreference(
                                mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_STATUS, isActivePass);
                        if (isActivePass.equalsIgnoreCase("1")) {

                            fetchPassDetails();
                        } else {
                            Bundle bundle = new Bundle();
                            Fragment fragment = new PurchaseBdngPassFragment();
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                            bundle.putBoolean("FROM_CONGRATS", false);
                            fragment.setArguments(bundle);
                            fm.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();

                        }
                    } else {
                        // Any other passDetails value marks the pass as not purchased and sets
                        // COUNT_DOWN_TIMER to -1 before opening the purchase screen. A later
                        // discount alert therefore shows the expired dialog.
                        COUNT_DOWN_TIMER = -1;
                        Utility.saveBooleanSharedPreference(
                                mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
                        Bundle bundle = new Bundle();
                        Fragment fragment = new PurchaseBdngPassFragment();
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                        bundle.putBoolean("FROM_CONGRATS", false);
                        fragment.setArguments(bundle);
                        fm.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (jsonObjectResult.has("passCountDown")) {
                Utility.log_error("response PASS_COUNT_DOWN", "MAIN ACTIVITY RESPONSE FOR PASS_COUNT_DOWN: " + response);
                try {
                    // For passCountDown "1", passSeconds becomes COUNT_DOWN_TIMER; empty or
                    // unparsable text gives 0 (for example, "abc" fails Long.parseLong and is
                    // caught). A side-menu request then opens the purchase screen through
                    // switchContent, and a launch push request shows the alert. With neither flag
                    // set, only the timer changes.
                    if (jsonObjectResult.getString("passCountDown").equalsIgnoreCase("1")) {
                        passSecondsStr = jsonObjectResult.getString("passSeconds");
                        Utility.log_error("response tIMER ", " tIMER  passSecondsStr " + passSecondsStr);
                        try {
                            if (TextUtils.isEmpty(passSecondsStr)) {
                                COUNT_DOWN_TIMER = 0;
                            } else {

                                COUNT_DOWN_TIMER = Long.parseLong(passSecondsStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            COUNT_DOWN_TIMER = 0;
                        }
                        if (isBuyPassFromSideMenu) {

                            switchContent("landing");

                        } else if (isPassExpiredPush) {
                            showPassDiscountedAlert(confMsg);
                        }
                    } else {
                        // A failed countdown zeroes the timer. A side-menu request opens the
                        // purchase screen without switchContent's pass-history arguments. A launch
                        // push request shows the offer-expired dialog.
                        COUNT_DOWN_TIMER = 0;
                        if (isBuyPassFromSideMenu) {
                            Bundle bundle = new Bundle();
                            Fragment fragment = new PurchaseBdngPassFragment();
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            bundle.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                            bundle.putBoolean("FROM_CONGRATS", false);
                            fragment.setArguments(bundle);
                            fm.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();


                        } else if (isPassExpiredPush) {
                            showPassDiscountedAlert(confMsg);
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (jsonObjectResult.has("establishmentList")) {
                Utility.log_error("response EST_LIST", "RESPONSE FOR EST_LIST: " + response);
                try {
                    // For establishmentList "1", each stop becomes an EstablishmentStopData
                    // holding its establishments. An establishment missing its id or name is
                    // logged and skipped on its own, and a stop with no establishments is still
                    // added.
                    if (jsonObjectResult.getString("establishmentList").equalsIgnoreCase("1")) {
                        List<EstablishmentStopData> EstablishmentStopDataList = new ArrayList<>();
                        EstablishmentStopDataList.clear();

                        JSONArray jEstListArray = jsonObjectResult.getJSONArray("establishmentData");
                        int jArraySize = jEstListArray.length();
                        if (jArraySize > 0) {
                            for (int ctr = 0; ctr < jArraySize; ctr++) {
                                EstablishmentStopData estStopData = new EstablishmentStopData();
                                JSONObject jobj = jEstListArray.getJSONObject(ctr);
                                String stopId = jobj.getString("stopId");
                                String stopName = jobj.getString("stopName");
                                estStopData.setEstStopID(stopId);
                                estStopData.setEstStopName(stopName);
                                JSONArray jEstDetailArray = jobj.getJSONArray("establishmentDetails");
                                int listSz = jEstDetailArray.length();
                                if (listSz > 0) {
                                    for (int estCtr = 0; estCtr < listSz; estCtr++) {
                                        EstablishmentData estData = new EstablishmentData();
                                        JSONObject jObjEst = jEstDetailArray.getJSONObject(estCtr);
                                        try {
                                            String estID = jObjEst.getString("establishmentId");
                                            String estName = jObjEst.getString("establishmentName");

                                            estData.setEstID(estID);
                                            estData.setEstName(estName);
                                            estStopData.getArrayEstablishmentDetail().add(estData);
                                            Utility.log_error(
                                                    "response Established details ", "Items added " + estStopData);
                                        } catch (Exception e) {
                                            Utility.log_error(
                                                    "response Established details ", "Exception " + e.getMessage());
                                        }
                                    }
                                }
                                EstablishmentStopDataList.add(estStopData);
                            }
                        }
                        // With at least one stop, the right button is hidden, the right drawer
                        // gets the list, and both drawers receive rightDrawerFunctionality. An
                        // empty list or a non-"1" status shows the server's message instead; a
                        // missing message key ends in the JSONException catch.
                        if (EstablishmentStopDataList.size() > 0) {
                            rightMenuBtn.setVisibility(View.GONE);
                            drawerFragmentRight.setExpandableStopListDetails(EstablishmentStopDataList);
                            drawerFragment.rightDrawerFunctionality();
                            drawerFragmentRight.rightDrawerFunctionality();

                        } else {
                            Utility.toast_long(getActivity(), jsonObjectResult.getString("message"));
                        }


                    } else {
                        Utility.toast_long(getActivity(), jsonObjectResult.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same passCountDown request as the launch path, but only when a pass is marked
     * purchased. It leaves both flags as they are, so the reply opens the purchase screen if
     * isBuyPassFromSideMenu is set. Otherwise it raises an alert only while a launch request's
     * isPassExpiredPush is still set.
     */
    public void fetchPassDetails() {
        if (Utility.getBooleanValueFromSharedPref(
                mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
            String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
            String passId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);
            Utility.log_error("PurchaseBoardingPass", "USER ID FROM PREF: " + userId + " PASS ID : " + passId);
            JSONObject jobj = new JSONObject();
            try {
                jobj.put("userId", userId);
                jobj.put("userPassId", passId);
                new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/passCountDown",
                        jobj.toString(), this, getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows stops as a dialog list. A tap uses the adapter position as the index into
     * commonStopDetails and opens that entry with route_bit "1" for the stop itself (row 0) and
     * "2" for an establishment.
     */
    public void showListForStops(final List<StopDetail> commonStopDetails) {
        // A plain Dialog without a title bar holds the list; it is created fresh on every call.
        final Dialog dialogCommonRoute = new Dialog(getActivity());
        dialogCommonRoute.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogCommonRoute.setContentView(R.layout.route_list_for_common_stops);
        final TextView commonRouteListEmptyViewTV = (TextView) dialogCommonRoute.findViewById(R.id.common_route_empty_view);
        commonRouteListEmptyViewTV.setTypeface(typeFace);
        // The empty view stays hidden; from onResponse, the list always holds the stop plus at
        // least one establishment.
        commonRouteListEmptyViewTV.setVisibility(View.GONE);
        TextView commonRouteListHdrTV = (TextView) dialogCommonRoute.findViewById(R.id.common_route_list_hdr_tv);
        commonRouteListHdrTV.setTypeface(typeFace);
        commonRouteListHdrTV.setText("Stops");
        RecyclerView mList = (RecyclerView) dialogCommonRoute.findViewById(R.id.common_routeList);
        mList.setItemAnimator(new DefaultItemAnimator());
        mList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list));
        mList.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
        mList.setLayoutManager(mLayoutManager);
        mList.setVisibility(View.VISIBLE);
        establishmentsAdapter = new EstablishmentsAdapter(commonStopDetails, typeFace, getActivity(), false);
        mList.setAdapter(establishmentsAdapter);
        establishmentsAdapter.SetOnItemClickListener(new EstablishmentsAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Before opening the detail screen, the right button is hidden, both drawers close
                // and the dialog is dismissed, so none of them stays over StopDetailFragment.
                rightMenuBtn.setVisibility(View.GONE);
                drawerFragmentRight.closeDrawerIfOpen();
                drawerFragment.closeDrawerIfOpen();
                dialogCommonRoute.dismiss();
                Utility.log_error("MainActivity", "Call StopDetailFragment for establishment");
                Bundle bundle = new Bundle();
                // route_id carries the chosen entry's stop or establishment id, matching what
                // onResponse passes for a stop without establishments.
                bundle.putString(
                        "route_id", commonStopDetails.get(position).getStopID());
                bundle.putString("route_name", commonStopDetails.get(position).getStopName());
                bundle.putString("route_bit", position == 0 ? "1" : "2");
                Fragment fragment = new StopDetailFragment();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fragment.setArguments(bundle);
                fm.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
            }
        });

        dialogCommonRoute.show();

    }

    /**
     * A timeout is only logged; the screen stays as it was and no request is retried.
     */
    @Override
    public void onTimeOutErr(String response) {
        Log.e("MainActivity", "MainActivity onTimeOutErr " + response);
    }

    /**
     * Has no action here; presses from this fragment's own buttons go to rescheduleButtonCallback.
     */
    @Override
    public void onPressRescheduleButton(int position) {

    }


}
