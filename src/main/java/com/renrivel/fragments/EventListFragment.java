/*
 * Shows a list of events, tours or experiences loaded from the server and opens a detail screen
 * when a row is tapped. onCreateView inflates or reuses the layout, picks a request type from the
 * arguments and calls callWebservice, which posts a small JSON body asynchronously with this
 * fragment as the XmlListener. onResponse parses the reply's response array into EventItem objects
 * held in eventsList, and displayEventsOrToursList binds them to the RecyclerView and sends row
 * clicks to EventDetailFragment. The fragment must be hosted by HomeActivity, whose instance
 * methods and static toolbar views it changes in several lifecycle callbacks.
 */
package com.renrivel.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrivel.adapter.EventListAdapter;
import com.renrivel.appconstants.Extras;
import com.renrivel.appconstants.JsonTags;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.EventItem;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.DividerItemDecoration;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XmlListener to receive the outcome of the events request, and
 * IRescheduleButtonCallback so it can pass itself to HomeActivity's button toggles in
 * onActivityCreated.
 */
public class EventListFragment extends Fragment implements XmlListener, IRescheduleButtonCallback {

    SharedPreferences mSharedPreferences;
    /**
     * Replaced with a new list by onResponse only when the reply holds at least one event. Row
     * clicks read from it by adapter position, so it must stay the same list the adapter was
     * given.
     */
    List<EventItem> eventsList;
    RecyclerView recList;
    TextView noInternetTV, txtEmpty;
    /**
     * Root view kept across onCreateView calls, so coming back from the back stack reuses the
     * already inflated layout instead of inflating a new one.
     */
    View view;
    private String mParam1, mParam2;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Typeface typeFace, typeface_montserrat_bold, typeface_montserrat_regular;

    /**
     * Arguments made here never contain the TITLE key, so a fragment built this way requests type
     * "1" and gets the tours title in onActivityCreated.
     */
    public static EventListFragment newInstance(String param1, String param2) {
        EventListFragment fragment = new EventListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        boolean isNewView = view == null;
        // When the fragment returns from the back stack the old view is handed back again;
        // isNewView records whether this call did the first inflation so steps that must run only
        // once can check it.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_sponsors_list, container, false);
        }

        // Every cast to HomeActivity throws ClassCastException if the fragment is attached to any
        // other activity.
        typeFace = ((HomeActivity) getActivity()).getTypeface();
        // onActivityCreated runs after this method and sets the title again, so the title chosen
        // here is replaced there.
        if(getArguments()!=null && getArguments().containsKey(Extras.TITLE.name())) {
            ((HomeActivity) getActivity()).setActionBarTitle(getArguments().getString(Extras.TITLE.name()), true);
        } else {
            ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.events_title_text), false);
        }

        typeface_montserrat_bold=((HomeActivity)getActivity()).getTypeface_montserrat_bold();
        typeface_montserrat_regular=((HomeActivity)getActivity()).getTypeface_montserrat_regular();

        mSharedPreferences = HomeActivity.getSharedPrefInstance();
        noInternetTV = (TextView)view.findViewById(R.id.sl_no_internet_view);
        noInternetTV.setTypeface(typeFace);

        recList = (RecyclerView)view.findViewById(R.id.sponsorsList);
        txtEmpty = (TextView) view.findViewById(R.id.sl_empty_view);
        txtEmpty.setTypeface(typeFace);
        recList.setItemAnimator(new DefaultItemAnimator());
        // Item decorations accumulate on a RecyclerView, so adding the divider on every
        // onCreateView would draw one more divider for each return to this screen.
        if (isNewView) {
            recList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list));
        }
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recList.setLayoutManager(llm);

        noInternetTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same mapping as the first request below: arguments without TITLE give
                // "1", while arguments with TITLE or no arguments at all give "0".
                callWebservice(getArguments() != null && !getArguments().containsKey(Extras.TITLE.name()) ? "1" : "0");
            }
        });

        // This runs on every onCreateView, including returns from the detail screen, so the list
        // is fetched again each time. Example: newInstance("a", "b") sets arguments without TITLE,
        // so type "1" is sent.
        if (getArguments() != null) {
            if(getArguments().containsKey(Extras.TITLE.name())) {
                callWebservice("0");
            } else {
                callWebservice("1");
            }
        } else {
            callWebservice("0");
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // toolbarLogoIV and titleBatTV are static fields of HomeActivity, so these calls change
        // state shared with the host rather than this fragment's layout.
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        // A TITLE argument gives the EXPERIENCES title, other arguments give tours, and no
        // arguments give the events title.
        if (getArguments() != null) {
            if(getArguments().containsKey(Extras.TITLE.name())) {
                ((HomeActivity)getActivity()).setActionBarTitle(getString(R.string.EXPERIENCES), false);
            } else {
                ((HomeActivity)getActivity()).setActionBarTitle(getString(R.string.tours), false);
            }
        } else {
            ((HomeActivity)getActivity()).setActionBarTitle(getString(R.string.events_title_text), false);
        }

        ((HomeActivity)getActivity()).showBackButton();
        ((HomeActivity)getActivity()).setToolbarMargins(false);
        ((HomeActivity)getActivity()).isFromLogout(false);
        ((HomeActivity)getActivity()).showHideRedeemButton(false, this);
        ((HomeActivity)getActivity()).showHideRescheduleReservationButton(false, this);
        HomeActivity.showUserProfileIcon(false);
        ((HomeActivity)getActivity()).showUserLogoutIcon(false);
    }

    /**
     * Without a connection nothing is sent: the list and empty text are hidden and the no-internet
     * view, which retries on tap, is shown. With a connection the body from getRequest is posted
     * to the geteventsV3 path under BASE_URL.
     */
    public void callWebservice(String eventType){
        if (Utility.isConnectingToInternet(getActivity())) {
            noInternetTV.setVisibility(View.GONE);
            SendXmlAsync xmlAsync = new SendXmlAsync((URL.BASE_URL + "riderServicescontroller/geteventsV3"), getRequest(eventType), this, getActivity(), true, 0);
            // The task runs on AsyncTask's thread pool executor instead of the default serial one,
            // so it does not queue behind other AsyncTasks in the app.
            xmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else{
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // These views are static members of HomeActivity and outlive this fragment's view, so
        // their visibility is set again each time the fragment comes back to the foreground.
        HomeActivity.showUserProfileIcon(false);
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);
    }

    /**
     * Builds a one-field JSON body; JsonTags.type.name() is the enum constant's name, so eventType
     * "1" yields {"type":"1"}.
     */
    private String getRequest(String eventType){
        JSONObject jsonObject_signup = new JSONObject();
        try {
            jsonObject_signup.put(JsonTags.type.name(), eventType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject_signup.toString();
    }

    /**
     * Expects a JSON object whose response key holds an array. Any JSONException that escapes the
     * per-field catches, such as malformed text, a missing response key or an array element that
     * is not an object, ends in the outer catch and leaves the views unchanged.
     */
    @Override
    public void onResponse(String response_success, int TAG) {
        Utility.log_error("response event list", "RESPONSE FOR event list: " + response_success);
        JSONObject jsonObjRoot;
        try {
            jsonObjRoot = new JSONObject(response_success);
            // A response value of any other type, such as a message string or an object, is
            // treated as having no events.
            if(jsonObjRoot.get(JsonTags.response.name()) instanceof JSONArray){

            } else {
                recList.setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
                txtEmpty.setText("No Events found.");
                noInternetTV.setVisibility(View.GONE);
                return;
            }
            JSONArray eventArray = jsonObjRoot.getJSONArray(JsonTags.response.name());
            final int arrayLength = eventArray.length();
            // An empty array also shows the empty message; in that case eventsList keeps whatever
            // an earlier reply put in it.
            if(arrayLength > 0){
                eventsList = new ArrayList<>();
                eventsList.clear();
            } else {
                recList.setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
                txtEmpty.setText("No Events found.");
                noInternetTV.setVisibility(View.GONE);
                return;
            }
            // Example: {"response":[{"id":"7","title":"Run"}]} gives one item with id "7" and
            // title "Run", empty strings for the other fields read with a catch, and combo and exp
            // type left at their defaults because comboArr is missing.
            for(int i=0; i < arrayLength; i++){
                JSONObject jsonObject = eventArray.getJSONObject(i);
                EventItem item = new EventItem();
                // Each field is read in its own try, so a missing key becomes an empty string
                // without dropping the rest of the item.
                try{
                    item.setEventID(jsonObject.getString("id"));
                }catch (JSONException jE){
                    item.setEventID("");
                    jE.printStackTrace();
                }
                try {
                    item.setEventTtile(jsonObject.getString("title"));
                } catch (JSONException jE) {
                    item.setEventTtile("");
                    jE.printStackTrace();
                }
                try{
                    item.setEventDescription(jsonObject.getString("description"));
                }catch (JSONException jE){
                    item.setEventDescription("");
                    jE.printStackTrace();
                }
                // instructions is the only field checked with has() instead of a catch; when the
                // key is absent the setter is not called and the item keeps its initial value.
                if(jsonObject.has("instructions")) {
                    item.setEventInstructions(jsonObject.getString("instructions"));
                }
                try{
                    item.setStartDateTime(jsonObject.getString("start_date_time"));
                }catch (JSONException jE){
                    item.setStartDateTime("");
                    jE.printStackTrace();
                }
                try{
                    item.setEndDateTime(jsonObject.getString("end_date_time"));
                }catch (JSONException jE){
                    item.setEndDateTime("");
                    jE.printStackTrace();
                }
                try{
                    item.setEventDate(jsonObject.getString("event_date"));
                }catch (JSONException jE){
                    item.setEventDate("");
                    jE.printStackTrace();
                }
                try{
                    item.setEventImage(jsonObject.getString("image"));
                }catch (JSONException jE){
                    item.setEventImage("");
                    jE.printStackTrace();
                }
                try{
                    item.setEventTicketPrice(jsonObject.getString("ticket_price"));
                }catch (JSONException jE){
                    item.setEventTicketPrice("");
                    jE.printStackTrace();
                }
                try{
                    item.setEventLocationName(jsonObject.getString("event_location"));
                }catch (JSONException jE){
                    item.setEventLocationName("");
                    jE.printStackTrace();
                }
                try{
                    item.setEventFreeTickets(jsonObject.getString("free_tickets"));
                }catch (JSONException jE){
                    item.setEventFreeTickets("");
                    jE.printStackTrace();
                }
                try{
                    item.setEventTotalTickets(jsonObject.getString("total_tickets"));
                }catch (JSONException jE){
                    item.setEventTotalTickets("");
                    jE.printStackTrace();
                }
                try{
                    item.setEventPriceType(jsonObject.getString("event_price_type"));
                }catch (JSONException jE){
                    item.setEventPriceType("");
                    jE.printStackTrace();
                }
                try{
                    item.setEventLocationType(jsonObject.getString("location_type"));
                }catch (JSONException jE){
                    item.setEventLocationType("");
                    jE.printStackTrace();
                }
                try{
                    item.setEventLocationType(jsonObject.getString("location_type"));
                }catch (JSONException jE){
                    item.setEventLocationType("");
                    jE.printStackTrace();
                }
                // Both values share one try, so a missing comboArr also skips exp_type. Only the
                // exact string "1" counts as a combo offer. exp_type must be an integer string;
                // parseInt throws NumberFormatException, which is caught separately here, and the
                // item then keeps its default exp type.
                try{
                    item.setHasComboOffer(jsonObject.getString(JsonTags.comboArr.name()).equals("1"));
                    item.setExpType(Integer.parseInt(jsonObject.getString(JsonTags.exp_type.name())));
                }catch (JSONException jE){
                    jE.printStackTrace();
                }catch (NumberFormatException nfE){
                    nfE.printStackTrace();
                }
                eventsList.add(item);
            }
            displayEventsOrToursList();
        }catch (JSONException jE){
            jE.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on each call, so the rows from a fresh reply fully replace those shown
     * before.
     */
    private void displayEventsOrToursList(){
        if(eventsList.size() > 0){
            recList.setVisibility(View.VISIBLE);
            txtEmpty.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.GONE);
            EventListAdapter evenAdapter = new EventListAdapter(eventsList, typeface_montserrat_regular, getActivity());
            recList.setAdapter(evenAdapter);
            evenAdapter.SetOnItemClickListener(new EventListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    // position indexes eventsList directly because the adapter was built from this
                    // same list; the keys put here are the arguments the detail fragment receives.
                    Bundle bundle = new Bundle();
                    bundle.putString("event_id", eventsList.get(position).getEventID());
                    bundle.putString("event_title", eventsList.get(position).getEventTtile());
                    bundle.putString("event_desc", eventsList.get(position).getEventDescription());
                    bundle.putString("instructions", eventsList.get(position).getEventInstructions());
                    bundle.putString("event_start_date_time", eventsList.get(position).getStartDateTime());
                    bundle.putString("event_end_date_time", eventsList.get(position).getEndDateTime());
                    bundle.putString("event_date", eventsList.get(position).getEventDate());
                    bundle.putString("event_img", eventsList.get(position).getEventImage());
                    bundle.putString("event_ticket_price", eventsList.get(position).getEventTicketPrice());
                    bundle.putString("event_location_name", eventsList.get(position).getEventLocationName());
                    bundle.putString("event_free_tickets", eventsList.get(position).getEventFreeTickets());
                    bundle.putString("event_total_tickets", eventsList.get(position).getEventTotalTickets());
                    bundle.putString("event_price_type", eventsList.get(position).getEventPriceType());
                    bundle.putString("event_location_type", eventsList.get(position).getEventLocationType());
                    bundle.putBoolean("event_has_combo", eventsList.get(position).hasComboOffer());
                    bundle.putInt(Extras.EXP_TYPE.name(), eventsList.get(position).getExpType());

                    EventDetailFragment evenDetailFragment = new EventDetailFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    evenDetailFragment.setArguments(bundle);
                    // addToBackStack lets back navigation pop the detail fragment, which runs this
                    // fragment's onCreateView again; that reuses the cached view and requests the
                    // list again.
                    fragmentManager.beginTransaction()
                            .replace(R.id.container_body, evenDetailFragment)
                            .addToBackStack("event")
                            .commit();
                }
            });
        } else {
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
            txtEmpty.setText("No Events found.");
            noInternetTV.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation; CONFIRM calls Utility.clearAllSharedPreferences1, closes the dialog
     * and opens SponsorDetailFragment with sponsorID and sponsorStopName under sponsor_id and
     * sponsor_name, kept on the back stack as sponsor.
     */
    public void showAlertDialog(String alertMsg, final String sponsorID, final String sponsorStopName){
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        View logoutPopupView = getActivity().getLayoutInflater().inflate(R.layout.dialog_log_out, null);
        alertDialog.setView(logoutPopupView);
        TextView txtMsg = (TextView)logoutPopupView.findViewById(R.id.txtViewAlrtMsgTV);
        TextView alertHdrValue = (TextView)logoutPopupView.findViewById(R.id.logout_hdr_tv);
        txtMsg.setTypeface(typeFace);
        alertHdrValue.setTypeface(typeFace);
        alertHdrValue.setText(getResources().getString(R.string.alert_dialog_title));

        txtMsg.setText(alertMsg);
        alertDialog.setPositiveButton("CONFIRM",new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog1,int which) {
                Utility.clearAllSharedPreferences1(getActivity());
                dialog1.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("sponsor_id", sponsorID);
                bundle.putString("sponsor_name", sponsorStopName);

                SponsorDetailFragment sponsorFragment = new SponsorDetailFragment();
                FragmentManager fragmentManager = getFragmentManager();
                sponsorFragment.setArguments(bundle);
                fragmentManager.beginTransaction()
                        .replace(R.id.container_body, sponsorFragment)
                        .addToBackStack("sponsor")
                        .commit();
            }
        });
        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog2, int which) {
                dialog2.dismiss();

            }
        });
        AlertDialog alert_dialog = alertDialog.create();
        // Not cancelable, so back and outside touches do nothing and only the two buttons close
        // it.
        alert_dialog.setCancelable(false);
        alert_dialog.show();
        // getButton returns null until the dialog has been shown, so all button styling must come
        // after show().
        alert_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        alert_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.mustard));
        // COMPLEX_UNIT_PX means 25 raw pixels, not scaled by screen density or the user's font
        // size setting.
        alert_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
        alert_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, 25);
        alert_dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(typeFace, Typeface.BOLD);
        alert_dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(typeFace, Typeface.BOLD);
    }

    /**
     * Shows the timeout text passed in by the request in a framework AlertDialog that back and
     * outside touches cannot dismiss; the OK handler is empty because tapping a dialog button
     * dismisses the dialog on its own.
     */
    @Override
    public void onTimeOutErr(String TAG_RESPONSE) {
        Utility.log_error("SponsorList", "SponsorList RESPONSE onTimeOutErr: " + TAG_RESPONSE);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(TAG_RESPONSE);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Required by IRescheduleButtonCallback; onActivityCreated passes this fragment to
     * showHideRescheduleReservationButton with false, and a press does nothing here.
     */
    @Override
    public void onPressRescheduleButton(int type) {

    }
}
