package com.renrivel.fragments;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.renrivel.adapter.EstablishmentsAdapter;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.MainActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.RouteData;
import com.renrivel.model.StopDetail;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utility.XmlListenerLocation;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.DividerItemDecoration;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentLanding extends Fragment implements OnMapReadyCallback,
        XmlListener, XmlListenerLocation, GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,IRescheduleButtonCallback,IDialogCallback {

    SharedPreferences mSharedPreferences;
    List<RouteData> routesList;
    Dialog dialogMarkerWindow;
    RecyclerView recListEstb;
    EstablishmentsAdapter establishmentsAdapter;
    List<StopDetail> arrEstablishments;
    Typeface typeFace;
    /**
     * Stop chosen for pickup, filled just before setMyPickupLocation and empty until then.
     */
    String pickStopName = "";
    String pickStopID = "";
    String pickStopRouteID = "";

    /**
     * These are mode flags. Both dialog builders reset all four whenever they open.
     */
    boolean isAllMarkersCalled = false;
    boolean isSingleStopMarkerCalled = false;
    boolean isFromSideMenu = false;
    /**
     * Read by the side-menu dialog, where "1" selects the last-stop layout.
     */
    String stopPositionInSideMenu = "2";

    boolean isFromMapZoom = false;







    /**
     * Showing stop details from side menu.
     */
    private void showStopDetailsForSideMenu() {
        // All four mode flags are cleared each time a dialog opens, so none carries over from an
        // earlier map, side-menu or zoom action.
        isAllMarkersCalled = false;
        isSingleStopMarkerCalled = false;
        isFromSideMenu = false;
        isFromMapZoom = false;
        dialogMarkerWindow = new Dialog(getActivity());
        // FEATURE_NO_TITLE has to be requested before setContentView. Android throws if a window
        // feature is requested after the content is set.
        dialogMarkerWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMarkerWindow.setContentView(R.layout.windowlayout);
        // The transparent window background leaves only the layout's own drawing visible.
        dialogMarkerWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // arrEstablishments must hold at least one entry. get(0) here throws before any of the
        // guarded blocks below.
        String stpName = arrEstablishments.get(0).getStopName();

        dialogMarkerWindow.setTitle(stpName);
        recListEstb = (RecyclerView) dialogMarkerWindow.findViewById(R.id.establishmentsList);
        recListEstb.setItemAnimator(new DefaultItemAnimator());
        recListEstb.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list_white));
        recListEstb.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);

        recListEstb.setLayoutManager(llm);
        // Heights are raw pixels: 520 leaves room to scroll through several establishments, and
        // 185 fits a single row.
        if (arrEstablishments.size() > 1) {

            recListEstb.setVerticalScrollBarEnabled(true);

            final ViewGroup.LayoutParams params = recListEstb.getLayoutParams();
            params.height = 520;
            recListEstb.setLayoutParams(params);
        } else {
            recListEstb.setVerticalScrollBarEnabled(false);
            final ViewGroup.LayoutParams params = recListEstb.getLayoutParams();
            params.height = 185;
            recListEstb.setLayoutParams(params);
        }
        recListEstb.setAdapter(establishmentsAdapter);
        int size = arrEstablishments.size();

        TextView stopName = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_name_tv);
        stopName.setTypeface(typeFace);
        TextView stopArrival = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_arrival_tv);
        stopArrival.setTypeface(typeFace);
        TextView stopDeparture = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_departure_tv);
        stopDeparture.setTypeface(typeFace);
        final Button pickMeBtn = (Button) dialogMarkerWindow.findViewById(R.id.iw_pick_me_btn);
        pickMeBtn.setTypeface(typeFace);
        // The label follows the login state when the dialog opens. The tap handler checks login
        // again at click time.
        if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
            pickMeBtn.setText(getString(R.string.request_stop));
        } else {
            pickMeBtn.setText(getString(R.string.request_stop_str));
        }


        Button zoomBtn = (Button) dialogMarkerWindow.findViewById(R.id.estZoomBtn);
        zoomBtn.setTypeface(typeFace);

        // If either view is missing from the layout, the exception is swallowed and both views
        // keep their inflated visibility.
        try {
            View divider = (View) dialogMarkerWindow
                    .findViewById(R.id.sd_divider_part_view);
            View divider_zoom = (View) dialogMarkerWindow
                    .findViewById(R.id.sd_divider_part_zoom_view);
            // zoom button only makes sense when several establishments share the stop
            if (arrEstablishments.size() > 1) {
                divider.setVisibility(View.GONE);
                zoomBtn.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
                zoomBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed first, then the same establishment list is handed to the
                // zoom handling.
                dialogMarkerWindow.dismiss();
                handleZoomClick(arrEstablishments, true);
            }
        });

        // This listener reads the arrEstablishments field when a row is tapped, not the list as it
        // was when the dialog opened. It also replaces any listener an earlier dialog set on the
        // shared adapter.
        establishmentsAdapter.SetOnItemClickListener(new EstablishmentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dialogMarkerWindow.dismiss();
                // Cleared whenever the user leaves this screen for stop details or login.
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                Bundle args = new Bundle();
                args.putString("route_id", arrEstablishments.get(position).getStopID());
                args.putString("route_name", arrEstablishments.get(position).getStopName());
                // The first row is passed with route_bit "1" and every other row with "2".
                if (position == 0) {
                    args.putString("route_bit", "1");
                } else {
                    args.putString("route_bit", "2");
                }

                HomeActivity.drawerFragmentRight.closeDrawerIfOpen();
                Fragment frag = new StopDetailFragment();
                FragmentManager fm = getFragmentManager();
                frag.setArguments(args);
                // Every screen opened from this dialog goes on the back stack as "landing", so
                // Back returns to this fragment.
                fm.beginTransaction().
                        replace(R.id.container_body,
                                frag).addToBackStack("landing").
                        commit();
            }
        });


        pickMeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMarkerWindow.dismiss();

                // This has three outcomes. Logged in with a pass sets the pickup stop, logged in
                // without one opens the pass purchase screen, and logged out opens login.
                if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
                    if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
                        // The pickup always uses the first establishment's stop. Here the route
                        // comes from that establishment; the marker dialog takes it from mRouteId
                        // instead.
                        pickStopName = arrEstablishments.get(0).getStopName();
                        pickStopID = arrEstablishments.get(0).getStopID();


                        pickStopRouteID = arrEstablishments.get(0).getRouteID();
                        setMyPickupLocation(pickStopID, pickStopRouteID);
                    } else {
                        Bundle args = new Bundle();
                        Fragment frag = new PurchaseBdngPassFragment();
                        FragmentManager fm = getFragmentManager();
                        args.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                        frag.setArguments(args);
                        fm.beginTransaction().
                                replace(R.id.container_body,
                                        frag).addToBackStack("landing").
                                commit();
                    }
                } else {
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    Bundle args = new Bundle();
                    args.putString(APP_CONSTANTS.FROM_HOME_SCREEN, APP_CONSTANTS.FROM_HOME_SCREEN);
                    Fragment frag = new LoginFragment();
                    FragmentManager fm = getFragmentManager();
                    frag.setArguments(args);
                    fm.beginTransaction().
                            replace(R.id.container_body,
                                    frag).addToBackStack("landing").
                            commit();
                    ((MainActivity) getActivity()).setTitle(getString(R.string.activity_login_title));
                }
            }
        });
        stopName.setText(arrEstablishments.get(0).getStopAddress());

        // The side menu has no marker index, so this string takes the place of the last-stop test.
        // "1" (any case) picks the arrival-only layout, and the default "2" picks the arrival and
        // departure layout.
        if (stopPositionInSideMenu.equalsIgnoreCase("1")) {
            try {
                String arrivalTime = "<font color='#b5b1b1'>" + arrEstablishments.get(0).getArrivaTime() + "</font>";
                stopArrival.setText(Html.fromHtml("Arrival" + " - " + arrivalTime));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
                stopArrival.setLayoutParams(params);

                // The pickup button is hidden at a final stop. The other branch makes it visible
                // again, since the same layout is reused.
                pickMeBtn.setVisibility(View.GONE);
            } catch (IndexOutOfBoundsException e) {
            }
        } else {
            try {
                String arrivalTime = arrEstablishments.get(0).getArrivaTime();

                // TextUtils.isEmpty treats null the same as "". With no arrival time, the arrival
                // text is left unset and the departure view gets weight 2.0 on its own. Otherwise
                // both views get 1.0 and share the row.
                if(TextUtils.isEmpty(arrivalTime)) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
                    stopDeparture.setLayoutParams(params);
                }
                else {

                    String arrivalTime1 = "<font color='#b5b1b1'>" + arrivalTime + "</font>";
                    stopArrival.setText(Html.fromHtml(getString(R.string.time_of_arrival) + arrivalTime1));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    stopArrival.setLayoutParams(params);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    stopDeparture.setLayoutParams(params1);

                }
                String departureTime = "<font color='#b5b1b1'>" + arrEstablishments.get(0).getDepartureTime() + "</font>";
                stopDeparture.setText(Html.fromHtml(getString(R.string.departure_at) + departureTime));
                pickMeBtn.setVisibility(View.VISIBLE);
            } catch (IndexOutOfBoundsException e) {
            }
        }

        dialogMarkerWindow.show();


    }

    /**
     * Shows the stop details dialog for a tapped map marker.
     */
    private void funcShowMarker(final String mRouteId, final int i, final Marker marker, final List<StopDetail> arrEstablishments) {

        isAllMarkersCalled = false;
        isSingleStopMarkerCalled = false;
        isFromSideMenu = false;
        isFromMapZoom = false;
        dialogMarkerWindow = new Dialog(getActivity());
        dialogMarkerWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMarkerWindow.setContentView(R.layout.windowlayout);
        dialogMarkerWindow.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        String stpName = marker.getTitle();
        dialogMarkerWindow.setTitle(stpName);
        String tag = marker.getSnippet();
        // snippet holds whitespace-separated fields; the second one is the stop index on the route
        String[] result = tag.split("\\s+");
        // The snippet needs at least three fields, and the second must parse as an integer, or
        // this throws before the dialog is built. For a snippet of "s 4 0", pmIndex is "4" and
        // isLast becomes 4.
        String pmIndex = result[1];
        String isLastStop = result[2];
        int isLast = Integer.valueOf(pmIndex);
        recListEstb = (RecyclerView) dialogMarkerWindow.findViewById(R.id.establishmentsList);
        recListEstb.setItemAnimator(new DefaultItemAnimator());
        recListEstb.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list_white));
        recListEstb.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);

        recListEstb.setLayoutManager(llm);
        if (arrEstablishments.size() > 1) {

            recListEstb.setVerticalScrollBarEnabled(true);

            final ViewGroup.LayoutParams params = recListEstb.getLayoutParams();
            params.height = 520;
            recListEstb.setLayoutParams(params);
        } else {
            recListEstb.setVerticalScrollBarEnabled(false);
            final ViewGroup.LayoutParams params = recListEstb.getLayoutParams();
            params.height = 185;
            recListEstb.setLayoutParams(params);
        }
        recListEstb.setAdapter(establishmentsAdapter);
        // i must be a valid index into routesList. size counts the stops on that route and drives
        // the last-stop test below.
        int size = routesList.get(i).getArrayStopDetail().size();

        TextView stopName = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_name_tv);
        stopName.setTypeface(typeFace);
        TextView stopArrival = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_arrival_tv);
        stopArrival.setTypeface(typeFace);
        TextView stopDeparture = (TextView) dialogMarkerWindow.findViewById(R.id.iw_stop_departure_tv);
        stopDeparture.setTypeface(typeFace);
        final Button pickMeBtn = (Button) dialogMarkerWindow.findViewById(R.id.iw_pick_me_btn);
        pickMeBtn.setTypeface(typeFace);

        if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
            pickMeBtn.setText(getString(R.string.request_stop));
        } else {
            pickMeBtn.setText(getString(R.string.request_stop_str));
        }
        Button zoomBtn = (Button) dialogMarkerWindow.findViewById(R.id.estZoomBtn);
        zoomBtn.setTypeface(typeFace);
        try {
            View divider = (View) dialogMarkerWindow
                    .findViewById(R.id.sd_divider_part_view);
            View divider_zoom = (View) dialogMarkerWindow
                    .findViewById(R.id.sd_divider_part_zoom_view);
            if (arrEstablishments.size() > 1) {
                divider.setVisibility(View.GONE);
                zoomBtn.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
                zoomBtn.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMarkerWindow.dismiss();
                handleZoomClick(arrEstablishments, true);
            }
        });
        // The adapter is shared, so every dialog replaces its click listener. Here
        // arrEstablishments is the final parameter captured when the dialog opened, while the
        // side-menu listener reads the field at tap time.
        establishmentsAdapter.SetOnItemClickListener(new EstablishmentsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dialogMarkerWindow.dismiss();
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                Bundle args = new Bundle();
                args.putString("route_id", arrEstablishments.get(position).getStopID());
                args.putString("route_name", arrEstablishments.get(position).getStopName());
                if (position == 0) {
                    args.putString("route_bit", "1");
                } else {
                    args.putString("route_bit", "2");
                }
                // Only the marker path hides the right menu button before opening stop details.
                HomeActivity.rightMenuBtn.setVisibility(View.GONE);
                HomeActivity.drawerFragmentRight.closeDrawerIfOpen();
                Fragment frag = new StopDetailFragment();
                FragmentManager fm = getFragmentManager();
                frag.setArguments(args);
                fm.beginTransaction().
                        replace(R.id.container_body,
                                frag).addToBackStack("landing").
                        commit();
            }
        });
        pickMeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMarkerWindow.dismiss();

                if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
                    if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
                        pickStopName = arrEstablishments.get(0).getStopName();
                        pickStopID = arrEstablishments.get(0).getStopID();

                        pickStopRouteID = mRouteId;

                        setMyPickupLocation(pickStopID, pickStopRouteID);
                    } else {
                        Bundle args = new Bundle();
                        Fragment frag = new PurchaseBdngPassFragment();
                        FragmentManager fm = getFragmentManager();
                        args.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                        frag.setArguments(args);
                        fm.beginTransaction().
                                replace(R.id.container_body,
                                        frag).addToBackStack("landing").
                                commit();
                    }
                } else {
                    Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_FROM_SPLASH, false);
                    Bundle args = new Bundle();
                    args.putString(APP_CONSTANTS.FROM_HOME_SCREEN, APP_CONSTANTS.FROM_HOME_SCREEN);
                    Fragment frag = new LoginFragment();
                    FragmentManager fm = getFragmentManager();
                    frag.setArguments(args);
                    fm.beginTransaction().
                            replace(R.id.container_body,
                                    frag).addToBackStack("landing").
                            commit();
                    ((HomeActivity) getActivity()).setTitle(getString(R.string.activity_login_title));
                }
            }
        });
        stopName.setText(arrEstablishments.get(0).getStopAddress());
        // A stop is last when its index equals the route's stop count minus one. With 5 stops,
        // index 4 takes this branch and shows only the arrival, with the pickup button hidden.
        if (isLast == (size - 1)) {
            Utility.log_error("", "funcShowMarker last marker");
            try {
                String arrivalTime = "<font color='#b5b1b1'>" + arrEstablishments.get(0).getArrivaTime() + "</font>";
                stopArrival.setText(Html.fromHtml("Arrival" + " - " + arrivalTime));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
                stopArrival.setLayoutParams(params);

                pickMeBtn.setVisibility(View.GONE);
            } catch (IndexOutOfBoundsException e) {
            }
        } else {
            try {
                String arrivalTime = arrEstablishments.get(0).getArrivaTime();
                if(TextUtils.isEmpty(arrivalTime)) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
                    stopDeparture.setLayoutParams(params);
                }
                else {
                    String departureTime = "<font color='#b5b1b1'>" + arrEstablishments.get(0).getDepartureTime() + "</font>";

                    String arrivalTime1 = "<font color='#b5b1b1'>" + arrivalTime + "</font>";

                    // On a loop route (loop bit "1"), the first label shows the departure time as
                    // the route start instead of the arrival time.
                    if(arrEstablishments.get(0).getLoopBit().equalsIgnoreCase("1")){
                        Utility.log_error("","funcShowMarker this is loop route first-last stop set arrival label");
                        stopArrival.setText(Html.fromHtml(getString(R.string.route_starts_at) + departureTime));
                    }
                    else{
                        Utility.log_error("","funcShowMarker this is not loop route set default arrival label");
                        stopArrival.setText(Html.fromHtml(getString(R.string.time_of_arrival) + arrivalTime1));
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    stopArrival.setLayoutParams(params);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                    stopDeparture.setLayoutParams(params1);
                }


                String departureTime = "<font color='#b5b1b1'>" + arrEstablishments.get(0).getDepartureTime() + "</font>";

                String arrivalTime1 = "<font color='#b5b1b1'>" + arrivalTime + "</font>";

                // Same loop check as above. Here the second label carries the arrival time as the
                // route end instead of the departure time, so on loop routes the two times swap
                // places.
                if(arrEstablishments.get(0).getLoopBit().equalsIgnoreCase("1")){
                    stopDeparture.setText(Html.fromHtml(getString(R.string.route_ends_at) + arrivalTime1));
                }
                else{
                    stopDeparture.setText(Html.fromHtml(getString(R.string.departure_at) + departureTime));
                }

                pickMeBtn.setVisibility(View.VISIBLE);
            } catch (IndexOutOfBoundsException e) {
            }
        }


        dialogMarkerWindow.show();
    }




    /**
     * Asks the server for the countdown on the stored pass, passing this fragment as the listener
     * for the reply.
     */
    public void fetchPassDetails() {
        String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
        String passId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID);
        Utility.log_error("HOME", "USER ID FROM PREF: " + userId + " PASS ID : " + passId);
        JSONObject jsonObject = new JSONObject();
        try {
            // If either preference value is null, JSONObject.put drops that key instead of sending
            // a null value.
            jsonObject.put("userId", userId);
            jsonObject.put("userPassId", passId);
            SendXmlAsync sendXmlAsync = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/passCountDown", jsonObject.toString(), this, getActivity(), true, 0);
            // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
            // waiting behind them on the default serial executor.
            sendXmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
