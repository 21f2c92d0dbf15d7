/*
 * Shows the signed-in user's event ticket history as a grouped list and can open a dialog with a
 * ticket's QR image. onActivityCreated starts callWebservice, which either shows a tap-to-retry
 * offline message or posts the stored user id to the ticket listing endpoint through SendXmlAsync,
 * with this fragment as the XmlListener whose onResponse and onTimeOutErr handle the outcome.
 * onResponse parses events and their tickets into TicketHistoryItem and TicketHistoryDetailItem
 * objects, and setExpandableTicketListDetails flattens them into header and child rows for
 * TicketDetailExpandableAdapter. After each outcome at most one of the list, the empty text and
 * the no-internet text is visible.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrivel.adapter.TicketDetailExpandableAdapter;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.model.TicketHistoryDetailItem;
import com.renrivel.model.TicketHistoryItem;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.DividerItemDecoration;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the XmlListener for its own ticket listing request and as the
 * IRescheduleButtonCallback handed to the adapter; the reschedule callback has an empty body.
 */
public class EventTicketHistoryFragment extends Fragment implements XmlListener, IRescheduleButtonCallback {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Together with ARG_PARAM1, these are the Bundle keys that newInstance writes and onCreate
     * reads back.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Inflated once and kept, so a later onCreateView on the same instance returns the same view
     * tree instead of inflating a new one.
     */
    View view;

    RecyclerView recList;
    /**
     * Rebuilt from scratch on every successful parse in onResponse, with one entry per event in
     * the reply, each holding its own tickets.
     */
    List<TicketHistoryItem> ticketHistoryList;
    /**
     * The empty-result text and the tap-to-retry offline text; their visibility is switched as a
     * group with recList.
     */
    TextView txtEmpty, noInternetTV;

    /**
     * Assigned in onCreateView and read by callWebservice for the user id, so callWebservice must
     * not run before onCreateView.
     */
    SharedPreferences mSharedPreferences;

    /**
     * Loaded from assets on every onCreateView; typeFace is the one applied to the status labels,
     * the adapter and the QR dialog.
     */
    private Typeface typeFace, typeface_montserrat_bold, typeface_montserrat_regular;

    private String mParam1;
    private String mParam2;

    /**
     * Stores both strings in the arguments Bundle instead of passing them to a constructor, so
     * they are still available when the system re-creates the fragment.
     */
    public static EventTicketHistoryFragment newInstance(String param1, String param2) {
        EventTicketHistoryFragment fragment = new EventTicketHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is created without newInstance, and both fields
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records whether this is the first inflation; the flag later keeps the divider from being
        // added twice to the reused RecyclerView, since each addItemDecoration call stacks another
        // decoration.
        boolean newView = view == null;
        if (newView)
            view = inflater.inflate(R.layout.fragment_ticket_history, container, false);

        // Fetched here rather than in onCreate; callWebservice depends on it being set.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham.ttf");
        typeface_montserrat_bold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_bold.ttf");
        typeface_montserrat_regular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/montserrat_regular.ttf");

          /*
            define text view
         */

        recList = (RecyclerView) view.findViewById(R.id.ticketList);
        txtEmpty = (TextView) view.findViewById(R.id.ticket_empty_view);
        txtEmpty.setTypeface(typeFace);

        noInternetTV = (TextView) view.findViewById(R.id.ticket_no_internet_view);
        noInternetTV.setTypeface(typeFace);

        recList.setItemAnimator(new DefaultItemAnimator());
        if (newView)
            recList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list_black));

        // A new vertical, non-reversed layout manager is attached on every call, including when
        // the cached view is reused.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recList.setLayoutManager(llm);


        // Only when hosted by HomeActivity: sets the title and hides the bottom tab bar through a
        // static field of HomeActivity.
        if (getActivity() instanceof HomeActivity) {
            // Action bar show and hide
            ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.side_menu_event_ticket_history), false);
            HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so recList and the status text views already exist when
        // callWebservice touches them; the request is sent again each time this callback runs.
        setHasOptionsMenu(true);
        callWebservice();
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showActionBarBackButton();
        }
    }


    /**
     * Call API to get ticket history data
     */
    public void callWebservice() {
        // Offline: only the no-internet text is shown, and it becomes a retry button that
        // re-enters this method, so the user can tap again until a connection exists.
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            Utility.log_error("ticket history", getString(R.string.no_internet));
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.VISIBLE);
            noInternetTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callWebservice();
                }
            });
        } else {
            // Online: the offline text is hidden now; the list or the empty text is chosen later,
            // when the reply arrives.
            noInternetTV.setVisibility(View.GONE);
            JSONObject mJsonObject = new JSONObject();
            try {

                // The request body is a JSON object with a single userId field holding the id read
                // from shared preferences.
                String user_id = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
                Utility.log_error("TICKET HISTORY", "USER ID FROM PREF: " + user_id);
                mJsonObject.put("userId", user_id);

                // Runs on the thread-pool executor, so it can proceed alongside other AsyncTasks
                // instead of waiting behind them in the serial queue.
                SendXmlAsync mSendXmlAsync = new SendXmlAsync(URL.BASE_URL + "ticketServicescontroller" + "/ticketListing", mJsonObject.toString(), this, getActivity(), true, 0);
                mSendXmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }


    @Override
    public void onResponse(String response, int responseCode) {

        Utility.log_error("response Pass History", "RESPONSE FOR Pass History: " + response);

        JSONObject mJsonObject = null;
        try {
            // Parsing is all-or-nothing: a malformed body, a missing key or a missing field in any
            // ticket throws JSONException, and the catch shows the empty text and a toast instead
            // of a partial list.
            mJsonObject = new JSONObject(response);
            // ticketListing must be an array; any other value shows the empty text, and a missing
            // key throws into the catch.
            if (mJsonObject.get("ticketListing") instanceof JSONArray) {
                ticketHistoryList = new ArrayList<TicketHistoryItem>();
                ticketHistoryList.clear();
                JSONArray ticketListArray = mJsonObject.getJSONArray("ticketListing");
                int ticketListLen = ticketListArray.length();
                Utility.log_error("response Ticket History", "RESPONSE FOR Ticket History length : " + ticketListLen);
                // An empty array goes straight to the empty text.
                if (ticketListLen > 0) {
                    for (int i = 0; i < ticketListLen; i++) {
                        TicketHistoryItem objTicketHistoryItem = new TicketHistoryItem();
                        JSONObject parentJSONObject = (ticketListArray).getJSONObject(i);
                        // The event id and name are copied into every ticket of the event, so
                        // child rows can be built from the ticket alone.
                        String evenId = parentJSONObject.getString("event_id");
                        String eventName = parentJSONObject.getString("event_name");

                        JSONArray childJSONArray = parentJSONObject.getJSONArray("tickets");
                        int ticketObjLen = childJSONArray.length();
                        if (ticketObjLen > 0) {
                            for (int j = 0; j < ticketObjLen; j++) {
                                TicketHistoryDetailItem objTicketHistoryDetailItem = new TicketHistoryDetailItem();
                                JSONObject childJSONObj = (childJSONArray).getJSONObject(j);
                                String id = childJSONObj.getString("id");
                                String ticketCode = childJSONObj.getString("ticket_code");
                                String ticketPrice = childJSONObj.getString("ticket_price");
                                String discountedPrice = childJSONObj.getString("discounted_price");
                                String ticketImage = childJSONObj.getString("ticket_image");
                                String ticketStatus = childJSONObj.getString("ticket_status");
                                String ticketType = childJSONObj.getString("ticket_type");
                                String expireStatus = childJSONObj.getString("expire_status");
                                String activationDate = childJSONObj.getString("activation_date");

                                String startDate = childJSONObj.getString("start_date");

                                String endDate = childJSONObj.getString("end_date");
                                String eventDate = childJSONObj.getString("event_date");
                                String createdDate = childJSONObj.getString("createdon");
                                // getTestDate returns the two-digit day first and the three-letter
                                // English month second, and these become CustomDateOne and
                                // CustomDateTWO.
                                String arr[] = getTestDate(startDate);
                                objTicketHistoryDetailItem.setCustomDateOne(arr[0]);
                                objTicketHistoryDetailItem.setCustomDateTWO(arr[1]);
                                objTicketHistoryDetailItem.setTicketID(id);
                                objTicketHistoryDetailItem.setTicketEventID(evenId);
                                objTicketHistoryDetailItem.setTicketEventName(eventName);
                                objTicketHistoryDetailItem.setTicketCode(ticketCode);
                                objTicketHistoryDetailItem.setTicketPrice(ticketPrice);
                                objTicketHistoryDetailItem.setTicketDiscountedPrice(discountedPrice);
                                objTicketHistoryDetailItem.setTicketImage(ticketImage);
                                objTicketHistoryDetailItem.setTicketStatus(ticketStatus);
                                objTicketHistoryDetailItem.setTicketType(ticketType);
                                objTicketHistoryDetailItem.setTicketExpireStatus(expireStatus);
                                objTicketHistoryDetailItem.setTicketActivationDate(activationDate);
                                objTicketHistoryDetailItem.setTicketStartDate(startDate);
                                objTicketHistoryDetailItem.setTicketEndDate(endDate);
                                objTicketHistoryDetailItem.setTicketEventDate(eventDate);
                                // The created date is stored already reformatted as English month
                                // name, day and year, and keeps the leading and trailing spaces
                                // from the output pattern.
                                objTicketHistoryDetailItem.setTicketCreatedDate(getPurchasedDate(createdDate));
                                // Tickets are appended to the list owned by the event item, so
                                // they keep the order of the reply.
                                objTicketHistoryItem.getArrayTicketDetail().add(objTicketHistoryDetailItem);
                            }
                        }
                        objTicketHistoryItem.setEventID(evenId);
                        objTicketHistoryItem.setEventName(eventName);
                        // Events are added even when they have no tickets;
                        // setExpandableTicketListDetails leaves them out of the rows.
                        ticketHistoryList.add(objTicketHistoryItem);

                    }
                    // With at least one event in the array, the list goes to the row builder,
                    // which then decides between the list and the empty text.
                    if (ticketHistoryList.size() > 0) {
                        Utility.log_error("response Ticket History", "ticketHistoryList size : " + ticketHistoryList.size());
                        setExpandableTicketListDetails(ticketHistoryList);
                    } else {
                        recList.setVisibility(View.GONE);
                        txtEmpty.setVisibility(View.VISIBLE);
                        noInternetTV.setVisibility(View.GONE);
                    }
                } else {
                    recList.setVisibility(View.GONE);
                    txtEmpty.setVisibility(View.VISIBLE);
                    noInternetTV.setVisibility(View.GONE);
                }

            } else {
                // Reached when ticketListing is present but not an array, for example a string, an
                // object or JSON null; only the empty text is shown.
                recList.setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
                noInternetTV.setVisibility(View.GONE);
                mJsonObject.getString("message");
            }
        } catch (JSONException e) {
            // Handles malformed JSON and any missing field by showing the empty text along with a
            // generic toast.
            e.printStackTrace();
            recList.setVisibility(View.GONE);
            txtEmpty.setVisibility(View.VISIBLE);
            noInternetTV.setVisibility(View.GONE);
            Utility.toast_long(getActivity(), "Something went wrong!!");
        }

    }

    /**
     * Splits a date into its day (index 0) and short month name (index 1).
     */
    public String[] getTestDate(String input) {
        // Parses the full timestamp, then formats it as a space-padded short month and two-digit
        // day. Splitting on the hyphen and trimming puts the month in arr[0] and the day in
        // arr[1], which are returned swapped. The output formatter uses English, so month names do
        // not follow the device locale. If parsing fails, the raw input is split instead: index 0
        // gets its second hyphen-separated part and index 1 its first.
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = " MMM-dd ";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);

        Date date = null;
        String str = input;

        try {
            date = inputFormat.parse(input);
            str = outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] arr = str.split("-");
        String[] arrString = {arr[1].trim(), arr[0].trim()};
        Utility.log_error("TicketHistory", "getTestDate: " + arrString[0] + " " + arrString[1]);
        return arrString;
    }

    /**
     * Turns a yyyy-MM-dd HH:mm:ss timestamp into the full English month name, two-digit day and
     * four-digit year joined by hyphens, with one leading and one trailing space from the pattern.
     * If parsing fails, the input is returned unchanged. It is static because it uses no fragment
     * state.
     */
    public static String getPurchasedDate(String input) {
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        String outputPattern = " MMMM-dd-yyyy ";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern, Locale.ENGLISH);

        Date date = null;
        String str = input;

        try {
            date = inputFormat.parse(input);
            str = outputFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utility.log_error("Ticket History", "getPurchasedDate: " + str);
        return str;
    }


    @Override
    public void onTimeOutErr(String error) {
        Utility.log_error("PassHistory", "PassHistory RESPONSE onTimeOutErr: " + error);
        // A non-cancelable dialog shows the error text; only after OK is pressed does the fragment
        // switch to the tap-to-retry offline text, the same state callWebservice uses when there
        // is no connection.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setCancelable(false);
        builder1.setMessage(error);
        builder1.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        recList.setVisibility(View.GONE);
                        txtEmpty.setVisibility(View.GONE);
                        noInternetTV.setVisibility(View.VISIBLE);
                        noInternetTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                callWebservice();
                            }
                        });
                    }
                });
        builder1.show();
    }

    /**
     * Flattens events into adapter rows: one header row of type 0 per event, followed by one type
     * 1 row per ticket, and events without tickets give no rows. For example, two events with
     * three tickets and one ticket give 2 + 4 = 6 rows.
     */
    public void setExpandableTicketListDetails(List<TicketHistoryItem> ticketHistoryList) {
        List<TicketDetailExpandableAdapter.Item> data = new ArrayList<>();
        int Parentsize = ticketHistoryList.size();
        if (ticketHistoryList != null && Parentsize > 0) {
            for (int i = 0; i < Parentsize; i++) {
                int childSize = ticketHistoryList.get(i).getArrayTicketDetail().size();
                // The header takes its day, month and event date from the event's first ticket and
                // fills the ticket-only slots with empty strings.
                if (childSize > 0) {
                    // 0 = header row, 1 = child row
                    data.add(new TicketDetailExpandableAdapter.Item(0, ticketHistoryList.get(i).getEventName(), true,
                            ticketHistoryList.get(i).getEventID(), ticketHistoryList.get(i).getArrayTicketDetail().get(0).getCustomDateOne(),
                            ticketHistoryList.get(i).getArrayTicketDetail().get(0).getCustomDateTWO(), "", "", "", "", "",
                            ticketHistoryList.get(i).getArrayTicketDetail().get(0).getTicketEventDate(), "", ""));
                    for (int j = 0; j < childSize; j++) {
                        TicketHistoryDetailItem childObject = ticketHistoryList.get(i).getArrayTicketDetail().get(j);
                        // Child rows also carry the ticket's purchase date, expire status, image,
                        // code, both prices and start date, which the header row lacks.
                        TicketDetailExpandableAdapter.Item item = new TicketDetailExpandableAdapter.Item(1, childObject.getTicketEventName(), true,
                                childObject.getTicketEventID(), childObject.getCustomDateOne(), childObject.getCustomDateTWO(), childObject.getTicketCreatedDate(),
                                childObject.getTicketExpireStatus(), childObject.getTicketImage(), childObject.getTicketCode(),
                                childObject.getTicketPrice(), childObject.getTicketEventDate(), childObject.getTicketDiscountedPrice(),
                                childObject.getTicketStartDate());
                        data.add(item);
                    }
                }
            }
            // If every event lacked tickets, data is empty and the empty text is shown instead of
            // the list.
            recList.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
            txtEmpty.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
            noInternetTV.setVisibility(View.GONE);
            // The adapter receives the shared typeface and this fragment; the adapter is replaced
            // on every reply.
            TicketDetailExpandableAdapter adapter = new TicketDetailExpandableAdapter(data, getActivity(), typeFace, this);
            recList.setAdapter(adapter);
        }

    }

    @Override
    public void onPressRescheduleButton(int position) {
    }

    /**
     * EVENT TICKET QR CODE There Will be QR CODE, Event Name, Ticket Code, Event Date
     *
     * @param qrImageUrl
     * @param qrEventName
     * @param qrTicketCode
     * @param qrEventdate
     */

    public void showEventQRCode(String qrEventName, final String qrImageUrl, final String qrTicketCode, final String qrEventdate) {
        // The dialog is built first, then the image download starts, and only then is the dialog
        // shown, so the loading panel is on screen while the QR image is fetched.
        Utility.log_error("EventQRCode", "EventQRCode image url: " + qrImageUrl);
        android.support.v7.app.AlertDialog.Builder mBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_event_ticket_scan, null);
        mBuilder.setView(mView);
        final android.support.v7.app.AlertDialog alertTicketQR = mBuilder.create();

        final TextView event_ticket_code_tv = (TextView) mView.findViewById(R.id.event_ticket_code_tv);
        TextView event_title_tv = (TextView) mView.findViewById(R.id.event_title_tv);
        TextView event_ticket_share_tv = (TextView) mView.findViewById(R.id.event_ticket_share_tv);
        final ImageView event_ticket_qr_iv = (ImageView) mView.findViewById(R.id.event_ticket_qr_iv);
        final Button event_ticket_close_btn = (Button) mView.findViewById(R.id.event_ticket_close_btn);
        final RelativeLayout loadingPanel = (RelativeLayout) mView.findViewById(R.id.loadingPanelEventQR);

        event_ticket_code_tv.setTypeface(typeFace);
        event_ticket_code_tv.setMovementMethod(new ScrollingMovementMethod());
        event_title_tv.setTypeface(typeFace);
        event_ticket_share_tv.setTypeface(typeFace);
        event_ticket_close_btn.setTypeface(typeFace);

        event_title_tv.setText(qrEventName);

        String tempEvent = "";
        // The text block is HTML: a bold ticket-code line followed by a blank line, then a bold
        // event-date line, each added only when its value is non-empty; with neither value the
        // text view is hidden.
        if (TextUtils.isEmpty(qrTicketCode)) {
            tempEvent = "";
        } else {
            tempEvent = "<b>Ticket Code: </b>" + qrTicketCode + " <br /><br />";
        }

        if (!TextUtils.isEmpty(qrEventdate)) {
            String tempEventDate = "<b>Event Date: </b>" + qrEventdate + "<br />";
            tempEvent = tempEvent + tempEventDate;
        }

        if (TextUtils.isEmpty(tempEvent)) {
            event_ticket_code_tv.setVisibility(View.GONE);
        } else {
            event_ticket_code_tv.setText(Html.fromHtml(tempEvent));
            event_ticket_code_tv.setVisibility(View.VISIBLE);
        }

        // The dialog is made non-cancelable below, so this button is the only way to close it.
        event_ticket_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertTicketQR.dismiss();
            }
        });

        event_ticket_share_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copies whatever the image view currently draws into a new bitmap before the
                // drawing cache is disabled and released; once the download finishes, that is the
                // resized QR image.
                event_ticket_qr_iv.setDrawingCacheEnabled(true);
                event_ticket_qr_iv.buildDrawingCache(true);
                Bitmap bitmap = Bitmap.createBitmap(event_ticket_qr_iv.getDrawingCache());
                event_ticket_qr_iv.setDrawingCacheEnabled(false);
                if (bitmap != null) {
                    try {
                        // Written to the app's external cache directory under a fixed name, so
                        // each share overwrites the previous image; the file is made readable by
                        // everyone so the receiving app can open the file URI.
                        File file = new File(getActivity().getExternalCacheDir(), "tripqr.png");
                        FileOutputStream fOutputStream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                        fOutputStream.flush();
                        fOutputStream.close();
                        file.setReadable(true, false);
                        // The send intent carries the PNG as EXTRA_STREAM together with a subject
                        // and an empty recipient list, and the chooser lets the user pick the
                        // target app.
                        Intent mTweetIntent = new Intent(Intent.ACTION_SEND);
                        mTweetIntent.setData(Uri.parse("mailto:"));
                        String[] to = {""};
                        mTweetIntent.putExtra(Intent.EXTRA_EMAIL, to);
                        mTweetIntent.putExtra(Intent.EXTRA_SUBJECT, "Renrivel Ride Ticket");
                        mTweetIntent.setType("image/png");
                        mTweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        mTweetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(mTweetIntent, "Share Ticket via"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        try {
            // The download runs off the main thread; onPostExecute then updates the dialog views
            // back on the main thread.
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    Bitmap bm = null;
                    try {
                        Request.Builder mBuilder = new Request.Builder();
                        mBuilder = mBuilder.url(qrImageUrl);
                        // A new OkHttpClient is created per call; execute blocks this background
                        // thread until the response arrives.
                        Response mBitmapResult = new OkHttpClient().newCall(mBuilder.build()).execute();
                        Utility.log_error("EventQRCode", "EventQRCode image display result :" + mBitmapResult);
                        try {
                            bm = BitmapFactory.decodeStream(mBitmapResult.body().byteStream());
                        } finally {
                            // The body is closed in finally so the connection is released even
                            // when decoding fails.
                            mBitmapResult.body().close();
                        }

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returns null on any failure, including an OutOfMemoryError while decoding,
                    // which onPostExecute treats as a missing image.
                    return bm;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap != null) {
                        try {
                            Utility.log_error("EventQRCode", "EventQRCode image returned");
                            // Scales to a fixed width of 512 pixels and keeps the aspect ratio: a
                            // 256 by 300 image gives a ratio of 2.0 and a height of 600.
                            double bitmapHeight = bitmap.getHeight();
                            double bitmapWidth = bitmap.getWidth();
                            double aspectRatio = 512 / bitmapWidth;
                            int calHeight = (int) (bitmapHeight * aspectRatio);

                            Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 512, calHeight, true);
                            // Every outcome hides the loading panel and shows the image view,
                            // which stays empty if no bitmap was set.
                            event_ticket_qr_iv.setImageBitmap(null);
                            event_ticket_qr_iv.setImageBitmap(bitmapResized);
                            loadingPanel.setVisibility(View.GONE);
                            event_ticket_qr_iv.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingPanel.setVisibility(View.GONE);
                            event_ticket_qr_iv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Utility.log_error("EventQRCode", "EventQRCode image returned null");
                        loadingPanel.setVisibility(View.GONE);
                        event_ticket_qr_iv.setVisibility(View.VISIBLE);
                    }

                }
            }.execute();


            // The transparent window lets only the custom layout's own background show, and both
            // back presses and outside touches are disabled.
            alertTicketQR.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertTicketQR.setCancelable(false);
            alertTicketQR.setCanceledOnTouchOutside(false);
            alertTicketQR.show();
        } catch (Exception e) {
            // Any failure while starting the task or showing the dialog is only logged.
            e.printStackTrace();
        }
    }

}
