/*
 * Lists the signed-in user's shared passes from the server and offers a redeem flow for entering a
 * pass code. onCreateView builds the view once, takes the shared preferences and typeface from
 * whichever host activity it sits in, and requests the list. Every request goes through
 * SendXmlAsync with this fragment as listener and a request code, and onResponse branches on that
 * code: 0 fills the list, 1 handles code validation, and any other value handles the pass-details
 * check, which uses 2. The redeem path runs onPressRescheduleButton, then either the pass-details
 * check or the code dialog, then validatepass, and on success opens CalenderReservationsFragment.
 */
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrivel.adapter.SharePassAdapter;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.MainActivity;
import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.interfaces.IitemClickCallback;
import com.renrivel.model.SharePassModel;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.DividerItemDecoration;
import com.renrivel.utils.LinearLayoutManager;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePassFragment extends Fragment implements XmlListener, IitemClickCallback, IRescheduleButtonCallback {

    /**
     * Kept across onCreateView calls, so returning from the back stack reuses the inflated layout
     * instead of rebuilding it and fetching the list again.
     */
    private View view;
    private RecyclerView recList;
    /**
     * Only this typeface is used, and it goes to the adapter; it stays null if the host is neither
     * of the two activities checked in onCreateView.
     */
    private Typeface typeface_montserrat_regular;
    private Typeface typeFace;
    private TextView txtNoRecords;
    /**
     * Comes from the host activity and is left null for any host other than HomeActivity or
     * PassTicketHistoryActivity.
     */
    private SharedPreferences mSharedPreferences;
    private Typeface typeface_montserrat_bold;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything inside runs only on the first creation, including the list request, so the
        // list is not refreshed when the user comes back to this screen.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sponsors_list, container, false);
            if(getActivity() instanceof HomeActivity){
                HomeActivity activity  = (HomeActivity)getActivity();
                // HomeActivity exposes its preferences through a static accessor, while
                // PassTicketHistoryActivity uses an instance method.
                mSharedPreferences = HomeActivity.getSharedPrefInstance();
                typeface_montserrat_regular = ((HomeActivity) getActivity()).getTypeface_montserrat_regular();
            }else if(getActivity() instanceof PassTicketHistoryActivity){
                mSharedPreferences = ((PassTicketHistoryActivity)getActivity()).getSharedPrefInstance();
                typeface_montserrat_regular = ((PassTicketHistoryActivity) getActivity()).getTypeface_montserrat_regular();
            }
            recList = (RecyclerView) view.findViewById(R.id.sponsorsList);
            txtNoRecords = (TextView) view.findViewById(R.id.sl_empty_view);
            recList.setItemAnimator(new DefaultItemAnimator());
            recList.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider_list));
            LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recList.setLayoutManager(llm);
            // Called after recList and its layout manager are set up, because the reply handler
            // attaches the adapter straight to recList.
            callSharePassList();
        }
        return view;
    }

    /**
     * Request code 0 sends the reply to the list branch of onResponse; the body carries the stored
     * user id under "userId".
     */
    private void callSharePassList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", Utility.getValueFromSharedPref(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_USER_ID));
            new SendXmlAsync(URL.BASE_URL + "riderServicescontroller/sharepasslist", jsonObject.toString(), SharePassFragment.this, getActivity(), true, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1 sends the reply to the validation branch. Unlike the other two requests, the
     * keys here are snake_case ("pass_code", "user_id").
     */
    private void callValidatePass(String passID, String userID) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pass_code", passID);
            jsonObject.put("user_id", userID);
            new SendXmlAsync(URL.BASE_URL + "riderServicescontroller/validatepass", jsonObject.toString(), SharePassFragment.this, getActivity(), true, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every resume, not only the first, so the HomeActivity chrome is hidden again each
     * time this screen comes back to the foreground. It touches static views, so it only runs when
     * the host is HomeActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() instanceof HomeActivity){
            HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
            HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
            HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
            HomeActivity.txt_marquee_text.setVisibility(View.GONE);
            HomeActivity.rightMenuBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Toolbar setup happens only inside HomeActivity; under PassTicketHistoryActivity the
        // host's bar is left as it is.
        setHasOptionsMenu(true);
        if(getActivity() instanceof HomeActivity){
            ((HomeActivity)getActivity()).showActionBarBackButton();
            ((HomeActivity)getActivity()).showActionBar();
            HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
            HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
            ((HomeActivity)getActivity()).setActionBarTitle(getString(R.string.share_pass), false);
            ((HomeActivity)getActivity()).showBackButton();
            ((HomeActivity)getActivity()).setToolbarMargins(false);
            ((HomeActivity)getActivity()).isFromLogout(false);
            HomeActivity.showUserProfileIcon(false);
            ((HomeActivity)getActivity()).showUserLogoutIcon(false);
            ((HomeActivity)getActivity()).showHideRedeemButton(true, this);
        }
    }

    @Override
    public void onResponse(String response, int reqType) {
        // A missing key makes getString throw JSONException, which is only printed, so a malformed
        // reply leaves the screen unchanged.
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (reqType == 0) {
                // "1" with a non-empty array shows the list. "1" with an empty array and "-1" both
                // show the no-shared-passes text. Any other code toasts the server's message.
                if (jsonObject.getString("response").equalsIgnoreCase("1")) {
                    JSONArray sSponsorsArray = jsonObject.getJSONArray("passlist");
                    ArrayList<SharePassModel> mSharePassList = new ArrayList<SharePassModel>();
                    if (sSponsorsArray.length() != 0) {
                        // The redeem button is re-shown in all three outcomes below, so it stays
                        // available whether or not passes exist.
                        if(getActivity() instanceof HomeActivity){
                            ((HomeActivity)getActivity()).showHideRedeemButton(true, this);
                        }
                        txtNoRecords.setVisibility(View.GONE);
                        recList.setVisibility(View.VISIBLE);

                        for (int i = 0; i < sSponsorsArray.length(); i++) {
                            JSONObject sInnerObj = sSponsorsArray.getJSONObject(i);
                            SharePassModel mSharePassModel = new SharePassModel();
                            mSharePassModel.setID(sInnerObj.getString("id"));
                            mSharePassModel.setPass_Name(sInnerObj.getString("pass_name"));
                            mSharePassModel.setQR_Image(sInnerObj.getString("qrimage"));
                            mSharePassModel.setUnique_Code(sInnerObj.getString("uniquecode"));
                            mSharePassModel.setExpire_Status(sInnerObj.getString("expireStatus"));
                            mSharePassModel.setPass_status(sInnerObj.getString("pass_status"));
                            mSharePassModel.setPass_active_status(sInnerObj.getString("pass_active_status"));
                            // passSeconds is optional, and getString would throw for a missing
                            // key, so it is read only when present and is otherwise left at the
                            // model's default.
                            if (sInnerObj.has("passSeconds"))
                            mSharePassModel.setPassSeconds(sInnerObj.getString("passSeconds"));
                            mSharePassList.add(mSharePassModel);
                        }
                        // A new adapter is built for each reply, with this fragment as the click
                        // callback that routes into onItemClicked.
                        SharePassAdapter mAdapter = new SharePassAdapter(mSharePassList, typeface_montserrat_regular, getActivity(), this);
                        recList.setAdapter(mAdapter);
                    } else {
                        if(getActivity() instanceof HomeActivity){
                            ((HomeActivity)getActivity()).showHideRedeemButton(true, this);
                        }
                        txtNoRecords.setVisibility(View.VISIBLE);
                        txtNoRecords.setText(getActivity().getResources().getString(R.string.no_shared_passes));
                        recList.setVisibility(View.GONE);
                    }
                } else if (jsonObject.getString("response").equalsIgnoreCase("-1")) {
                    if(getActivity() instanceof HomeActivity){
                        ((HomeActivity)getActivity()).showHideRedeemButton(true, this);
                    }
                    txtNoRecords.setVisibility(View.VISIBLE);
                    txtNoRecords.setText(getActivity().getResources().getString(R.string.no_shared_passes));
                    recList.setVisibility(View.GONE);
                } else {
                    // Other codes, for example "0", only show the message and leave the list and
                    // empty view as they were.
                    Utility.toast_short(getActivity(), jsonObject.getString("message"));
                }
            } else if(reqType == 1) {
                if (jsonObject.getString("response").equalsIgnoreCase("1")) {
                    Utility.toast_short(getActivity(), jsonObject.getString("message"));
                    // The server's pass_id, not the typed code, is what the reservation screen
                    // receives.
                    navigateToReservationScreen(jsonObject.getString("pass_id"));
                } else if (jsonObject.getString("response").equalsIgnoreCase("-1")) {
                    Utility.toast_short(getActivity(), jsonObject.getString("message"));
                } else if (jsonObject.getString("response").equalsIgnoreCase("2")) {
                    Utility.toast_short(getActivity(), jsonObject.getString("message"));
                }
            } else {
                // "1" means the stored pass is still valid, so no redeem dialog is shown. Any
                // other value opens the dialog for entering a code.
                if (jsonObject.getString("passDetails").equalsIgnoreCase("1")) {
                    Utility.toast_short(getActivity(), getActivity().getResources().getString(R.string.you_have_valid_pass));
                } else {
                    displayRedeemOption();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the arguments CalenderReservationsFragment reads. shareable_temp_pass_id carries the
     * validated pass, and the back-stack entry lets Back return to this list.
     */
    private void navigateToReservationScreen(String pass_id) {
        Bundle bundle = new Bundle();
        bundle.putString("FROM", "PUSH");
        bundle.putBoolean("is_skip", false);
        bundle.putString("reschedule_date", "");
        bundle.putBoolean("from_see_reservations", false);
        bundle.putBoolean("from_pass_history", false);
        bundle.putString("shareable_temp_pass_id", pass_id);
        bundle.putBoolean("FROM_PURCHASE_SCREEN", true);
        Fragment fragment = new CalenderReservationsFragment();
        // Uses the activity's support manager, while onItemClicked uses getFragmentManager(); both
        // replace the same container_body.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragment.setArguments(bundle);
        fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("sharepasss").commit();
    }

    /**
     * Timeouts are ignored: no message is shown and the screen keeps its current state.
     */
    @Override
    public void onTimeOutErr(String msg) {

    }

    @Override
    public void onItemClicked(SharePassModel sharePassModel) {
        Bundle sSendDataBundle = new Bundle();
        sSendDataBundle.putString("Pass_name", sharePassModel.getPass_Name());
        sSendDataBundle.putString("Pass_code", sharePassModel.getUnique_Code());
        sSendDataBundle.putString("QR_image", sharePassModel.getQR_Image());
        Fragment fragment = new SharePassDetails();
        FragmentManager fragmentManager = getFragmentManager();
        fragment.setArguments(sSendDataBundle);
        fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("share_pass").commit();
    }

    @Override
    public void onPressRescheduleButton(int pos) {
        String mUserIDSTR = Utility.getValueFromSharedPref(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_USER_ID);
        String mPassIDSTR = Utility.getValueFromSharedPref(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_PASS_ID);

        if (!mUserIDSTR.equalsIgnoreCase("")) {

            if (!mPassIDSTR.equalsIgnoreCase("")) {
                if (Integer.parseInt(mPassIDSTR) > 0) {
                    callPassDetailsWB();

                } else {
                    displayRedeemOption();
                }
            } else {
                displayRedeemOption();
            }

        }
    }

    /**
     * Only delegates to getPassStatus.
     */
    private void callPassDetailsWB(){
        getPassStatus();
    }

    private void getPassStatus() {
        // Sets a static flag on MainActivity before the request is sent, so it is set even if the
        // request later fails.
        MainActivity.isBuyPassFromSideMenu = true;
        String mUserIDSTR = Utility.getValueFromSharedPref(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_USER_ID);
        String mPassIDSTR = Utility.getValueFromSharedPref(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_PASS_ID);
        Utility.log_error("MainActivity", "USER ID FROM PREF: " + mUserIDSTR + " PASS ID : " + mPassIDSTR);
        JSONObject mDetailsOBJ = new JSONObject();
        try {
            mDetailsOBJ.put("userId", mUserIDSTR);
            mDetailsOBJ.put("userPassId", mPassIDSTR);
            Utility.log_error("Pass Details Json", mDetailsOBJ.toString());
            // Request code 2 falls into the final else branch of onResponse, which reads
            // "passDetails" from the reply.
            new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/passDetails",
                    mDetailsOBJ.toString(), SharePassFragment.this,
                    getActivity(), true, 2)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a title-less dialog that asks for a pass code. The window attributes are copied
     * first, then width, height and gravity are overridden, so the dialog spans the screen width
     * and is centred vertically.
     */
    private void displayRedeemOption() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_redeem_option);
        final EditText edtPassID = (EditText) dialog.findViewById(R.id.edt_pass_id);
        final Button btnDone = (Button) dialog.findViewById(R.id.btn_done);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
        // The user id is read once, when the dialog is built, and the Done handler reuses that
        // value.
        final String mUserIDSTR = Utility.getValueFromSharedPref(mSharedPreferences,getActivity(), SharedPrefConstants.PREF_USER_ID);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the input is checked, so an empty entry only shows a
                // toast and the user has to start the redeem flow again.
                dialog.dismiss();
                if (edtPassID.getText().toString().trim().equalsIgnoreCase("")) {
                    Utility.toast_short(getActivity(), getActivity().getResources().getString(R.string.pass_id_empty));
                } else {
                    // The code is trimmed before sending, so " AB12 " is sent as "AB12".
                    callValidatePass(edtPassID.getText().toString().trim(), mUserIDSTR);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
