/*
 * The account screen: it shows the user's first name, email and profile picture above a set of
 * menu rows that open other screens. Each onCreateView runs initializations, which binds views,
 * applies a font, attaches listeners and requests getUserProfile for the user ID stored in shared
 * preferences. onResponse fills the header and saves the card ID, pass ID, a pass-purchased flag
 * and the ID card image URL into the same preferences. onActivityCreated and onResume adjust
 * HomeActivity's toolbar through both its static views and instance methods. Most rows replace the
 * container_body fragment and add the change to the back stack, so Back returns here.
 */
package com.renrivel.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.PassTicketHistoryActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.CircleTransform;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment implements View.OnClickListener, XmlListener, IRescheduleButtonCallback {


    SharedPreferences mSharedPreferences;

    ProgressBar pBar;
    ImageView profileIV;
    /**
     * Cached across onCreateView calls, so returning from the back stack reuses the inflated
     * layout instead of inflating it again.
     */
    private View view;
    private TextView txt_username, txt_user_email_address;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_user_account, container, false);
        }

        // Runs even when the cached view is reused, so listeners are set again and the profile is
        // fetched again on every view creation.
        initializations();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // toolbarLogoIV and titleBatTV are static fields on HomeActivity, read without going
        // through the host instance.
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.account), false);
        ((HomeActivity) getActivity()).showBackButton();
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).isFromLogout(false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
    }

    /**
     * Order matters: mSharedPreferences must be set before callWebService runs at the end, because
     * the request reads the user ID from it.
     */
    private void initializations() {
        pBar = (ProgressBar) view.findViewById(R.id.progressMYIMAGE);
        profileIV = (ImageView) view.findViewById(R.id.my_profile_iv);

        txt_username = (TextView) view.findViewById(R.id.txt_username);
        txt_user_email_address = (TextView) view.findViewById(R.id.txt_user_email_address);

        // Taken from the host HomeActivity, so the user ID read here and the profile values saved
        // in onResponse share its preferences.
        mSharedPreferences = ((HomeActivity) getActivity()).getSharedPrefInstance();

        ImageButton btn_back = (ImageButton) view.findViewById(R.id.btn_edit_profile);
        LinearLayout ln_my_profile = (LinearLayout) view.findViewById(R.id.ln_my_profile);
        LinearLayout ln_pass_history = (LinearLayout) view.findViewById(R.id.ln_pass_history);
        LinearLayout ln_shareable_pass = (LinearLayout) view.findViewById(R.id.ln_shareable_pass);
        LinearLayout ln_event_tickets = (LinearLayout) view.findViewById(R.id.ln_event_tickets);
        LinearLayout ln_purchased_items = (LinearLayout) view.findViewById(R.id.ln_purchased_items);
        LinearLayout ln_id_proof = (LinearLayout) view.findViewById(R.id.ln_id_proof);
        LinearLayout ln_notification = (LinearLayout) view.findViewById(R.id.ln_notification);

        // createFromAsset loads the font file on every call and throws a RuntimeException if the
        // asset can't be found.
        final Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gotham.ttf");

        TextView txt_profile = (TextView) view.findViewById(R.id.txt_profile);
        txt_profile.setTypeface(typeface);
        TextView txt_pass_history = (TextView) view.findViewById(R.id.txt_pass_history);
        txt_pass_history.setTypeface(typeface);
        TextView txt_shareable_pass = (TextView) view.findViewById(R.id.txt_shareable_pass);
        txt_shareable_pass.setTypeface(typeface);
        TextView txt_event_ticket = (TextView) view.findViewById(R.id.txt_event_ticket);
        txt_event_ticket.setTypeface(typeface);
        TextView txt_purchased_items = (TextView) view.findViewById(R.id.txt_purchased_items);
        txt_purchased_items.setTypeface(typeface);
        TextView txt_id = (TextView) view.findViewById(R.id.txt_id);
        txt_id.setTypeface(typeface);
        TextView txt_notification_id = (TextView) view.findViewById(R.id.txt_notification_id);
        txt_notification_id.setTypeface(typeface);

        btn_back.setOnClickListener(this);
        ln_my_profile.setOnClickListener(this);
        ln_pass_history.setOnClickListener(this);
        ln_shareable_pass.setOnClickListener(this);
        ln_event_tickets.setOnClickListener(this);
        ln_purchased_items.setOnClickListener(this);
        ln_id_proof.setOnClickListener(this);
        ln_notification.setOnClickListener(this);

        // Fetches the profile last, once every view the response fills has been looked up.
        callWebService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again each time the fragment resumes, which reapplies the hidden tabs, marquee and
        // menu button after a pushed child fragment is popped. Only the logout icon is shown.
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);
        HomeActivity.showUserProfileIcon(false);
        ((HomeActivity) getActivity()).showUserLogoutIcon(true);
    }

    public void callWebService() {
        if (!Utility.isConnectingToInternet(getActivity())) {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
        } else {
            // The request body is a single-field JSON object, {"userId": <stored id>}, sent with
            // request type 1.
            JSONObject jsonObj = new JSONObject();
            try {
                String loggedInUserID = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);

                Utility.log_error("My Profile GET_USER_PROFILE", "USER ID FROM PREF: " + loggedInUserID);
                jsonObj.put("userId", loggedInUserID);

                new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/getUserProfile", jsonObj.toString(), this, getActivity(),
                        true, 1)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The edit button and the profile row both open MyProfileFragment; only the edit
            // button passes the "from_edit_mode" argument.
            case R.id.btn_edit_profile:
                Bundle mBundle = new Bundle();
                mBundle.putString("from_edit_mode", "from_edit_mode");
                MyProfileFragment fragment = new MyProfileFragment();
                fragment.setArguments(mBundle);
                replaceFragment(fragment);
                break;
            case R.id.ln_my_profile:
                replaceFragment(new MyProfileFragment());
                break;
            case R.id.ln_pass_history:
                // Pass history opens a separate Activity; after starting it, the host's most
                // recent back-stack transaction is popped.
                startActivity(new Intent(getActivity(), PassTicketHistoryActivity.class));
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.ln_shareable_pass:
                replaceFragment(new SharePassFragment());
                break;
            case R.id.ln_event_tickets:
                replaceFragment(new EventTicketHistoryFragment());
                break;
            case R.id.ln_purchased_items:
                replaceFragment(new PurchasedItemsFragment());
                break;
            case R.id.ln_id_proof:
                replaceFragment(new IDProofFragment());
                break;
            case R.id.ln_notification:
                replaceFragment(new SettingsFragment());
                break;
        }
    }

    /**
     * Every child is added to the back stack under the same name, "Landing", and Back pops each
     * one to show this fragment again.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_body, fragment);
        transaction.addToBackStack("Landing");
        transaction.commit();
    }

    @Override
    public void onResponse(String result, int api_command) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            // The "message" key is read before anything else, so a reply without it throws and
            // nothing is shown. The profile is applied only when "getUserProfile" exists and
            // "response" equals "1"; any other case shows message in a toast.
            String message = jsonObj.getString("message");
            if (jsonObj.has("getUserProfile")) {
                if (jsonObj.getString("response").equalsIgnoreCase("1")) {
                    JSONObject jsonObjDetails = jsonObj.getJSONObject("getUserProfile");

                    String firstName = jsonObjDetails.getString("firstName");
                    String email_address = jsonObjDetails.getString("emailAddress");
                    String profileImage = jsonObjDetails.getString("profileImage");

                    // Each optional field has its own try block, so a missing cardId doesn't
                    // prevent pass_id or iCardImage from being saved.
                    try {
                        String cardID = jsonObjDetails.getString("cardId");

                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, cardID);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        String passID = jsonObjDetails.getString("pass_id");
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, passID);
                        // The raw pass ID is always saved. The purchased flag becomes false for
                        // "0", "" or "null" (getString turns a JSON null into the string "null");
                        // any other value, such as "12", sets it to true.
                        if (passID.equalsIgnoreCase("0") || passID.equalsIgnoreCase("null") || passID.equalsIgnoreCase("")) {
                            Utility.log_error("MY PROFILE", "PASS not bought, PASS ID: " + passID);
                            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
                        } else {
                            Utility.log_error("My Profile", "PASS  bought, PASS ID: " + passID);
                            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // ID Card
                    try {
                        String idCardImage = jsonObjDetails.getString("iCardImage");
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID_CARD_IMG_URL, idCardImage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // firstName, emailAddress and profileImage are required; if any is missing,
                    // getString throws above and the header stays unchanged.
                    txt_username.setText(firstName);
                    txt_user_email_address.setText(email_address);

                    // fit() sizes the image to profileIV before CircleTransform is applied. The
                    // progress bar is hidden when the load succeeds, when it fails, and right away
                    // when there is no image URL.
                    if (!profileImage.isEmpty()) {
                        Picasso.with(getActivity()).load(profileImage)
                                .fit()
                                .transform(new CircleTransform())
                                .into(profileIV, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        setPBarVisibility(false);
                                    }

                                    @Override
                                    public void onError() {
                                        setPBarVisibility(false);
                                    }
                                });
                    } else {
                        setPBarVisibility(false);
                    }
                } else {
                    Utility.log_error("No response ", "My profile : " + message);
                    Utility.toast_short(getActivity(), message);
                }
            } else {
                Utility.log_error("No response ", "My profile : " + message);
                Utility.toast_short(getActivity(), message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A timeout shows nothing and leaves the screen as it is.
     */
    @Override
    public void onTimeOutErr(String message) {

    }

    /**
     * Hiding uses INVISIBLE, not GONE, so the progress bar keeps its place in the layout.
     */
    public void setPBarVisibility(boolean b) {
        if (b)
            pBar.setVisibility(View.VISIBLE);
        else
            pBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Required by IRescheduleButtonCallback, as this fragment is passed to showHideRedeemButton;
     * it does nothing here.
     */
    @Override
    public void onPressRescheduleButton(int pos) {

    }
}
