/*
 * Provides a notification-time screen where the user chooses how many minutes ahead to be alerted
 * (3, 5, 10 or 15), restores that choice from shared preferences, and posts it to the userSettings
 * endpoint. A second button, shown only when the arguments carry from_screen "1", posts a pickmeup
 * request with selectionBit "0". Both requests report back through the XmlListener callbacks, and
 * onResponse tells them apart by which key the JSON reply holds. onCreate must set fromHome before
 * onCreateView reads it, and onCreateView must set mSharedPreferences and the radio fields before
 * onActivityCreated and the click handlers use them.
 */
package com.renrivel.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utility.CheckInternetConnectivity;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements XmlListener, IRescheduleButtonCallback
{

    private String stopIDStr = "";
    private String routeIDStr = "";
    private Typeface typeFace;

    private String mParam1;
    private String mParam2;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Each button stands for one minute value: One is "3", Two "5", Three "10" and Four "15", both
     * when restoring from preferences and when saving.
     */
    private RadioButton settingOneRB, settingTwoRB, settingThreeRB, settingFourRB;
    private RadioGroup radioGroup;

    TextView underDevelopmentTV;
    Button saveSettingsBTN,loopMeOutBTN;
    View view;
    SharedPreferences mSharedPreferences;

    public SettingsFragment()
    {
    }

    /**
     * Stores the two strings under "param1" and "param2". Neither key is "from_screen", so a
     * fragment built only through this factory leaves fromHome false.
     */
    public static SettingsFragment newInstance(String param1, String param2)
    {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // "1".equalsIgnoreCase(fromScreen) is also false when the key is missing and getString
        // returns null. In that case the flag falls back to false without throwing.
        if (getArguments() != null)
        {
            Utility.log_error("Settings", "Settings: FROM sCREEN");
            fromScreen = getArguments().getString("from_screen");
            // "1" means the screen was opened from the landing screen
            if ("1".equalsIgnoreCase(fromScreen))
            {
                Utility.log_error("Settings", "Settings: FROM SCREENfrom Landing screen ");
                fromHome = true;
            }
            else
            {
                Utility.log_error("Settings", "Settings: FROM SCREENfrom Side Menu ");
                fromHome = false;
            }
        }
    }

    /**
     * Both fields are declared after onCreate but are still ordinary instance fields. With no
     * arguments, fromHome keeps its default of false.
     */
    private String fromScreen = "";
    private boolean fromHome = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The inflated view is cached in the field and reused when the view is created again. The
        // lookups, texts and listeners below are applied again to the same hierarchy on every
        // call.
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        // Both casts assume the host is HomeActivity. Any other activity throws ClassCastException
        // here.
        typeFace = ((HomeActivity) getActivity()).getTypeface();
        HomeActivity homeActivity = (HomeActivity) getActivity();
        // This preference instance is shared by onActivityCreated, onResponse, callWebservice and
        // setMyPickupLocation, so it must be assigned here first.
        mSharedPreferences = HomeActivity.getSharedPrefInstance();


        underDevelopmentTV = (TextView) view.findViewById(R.id.settings_ud_tv);
        underDevelopmentTV.setTypeface(typeFace);

        saveSettingsBTN = (Button) view.findViewById(R.id.save_settings_btn);
        loopMeOutBTN = (Button) view.findViewById(R.id.loop_me_out_btn);

        // INVISIBLE rather than GONE keeps the button's space in the layout when it is hidden.
        if(fromHome){
            loopMeOutBTN.setVisibility(View.VISIBLE);
        }else{
            loopMeOutBTN.setVisibility(View.INVISIBLE);
        }

        radioGroup = (RadioGroup) view.findViewById(R.id.myRadioGroup);

        settingOneRB = (RadioButton) view.findViewById(R.id.setting_rb_one);
        settingTwoRB = (RadioButton) view.findViewById(R.id.setting_rb_two);
        settingThreeRB = (RadioButton) view.findViewById(R.id.setting_rb_three);
        settingFourRB = (RadioButton) view.findViewById(R.id.setting_rb_four);

        settingOneRB.setTypeface(typeFace);
        settingTwoRB.setTypeface(typeFace);
        settingThreeRB.setTypeface(typeFace);
        settingFourRB.setTypeface(typeFace);

        // Html.fromHtml turns the font tag into a colored span. Each option reads, for example, "3
        // min before", with only "before" shown in the grey #a9a6a3.
        String beforeStr = "<font color='#a9a6a3'>before</font>";

        settingOneRB.setText(Html
                .fromHtml("3 min" + " " + beforeStr));
        settingTwoRB.setText(Html
                .fromHtml("5 min" + " " + beforeStr));
        settingThreeRB.setText(Html
                .fromHtml("10 min" + " " + beforeStr));
        settingFourRB.setText(Html
                .fromHtml("15 min" + " " + beforeStr));


        // The stored value is the minute string saved by onResponse. "10" checks the third button,
        // while an empty or unrecognised value such as "7" falls back to the 3-minute option.
        String settings = Utility
                .getValueFromSharedPref(
                        mSharedPreferences, getActivity(),
                        SharedPrefConstants.PREF_USER_NOTIFICATION_SETTING);
        if (!settings.equalsIgnoreCase(""))
        {
            Utility.log_error("SETTINGS", "NOTIFICATION Settingsm PREF : "
                    + settings);

            if (settings.equalsIgnoreCase("3"))
            {
                settingOneRB.setChecked(true);
            }
            else if (settings.equalsIgnoreCase("5"))
            {
                settingTwoRB.setChecked(true);
            }
            else if (settings.equalsIgnoreCase("10"))
            {
                settingThreeRB.setChecked(true);
            } else if (settings.equalsIgnoreCase("15"))
            {
                settingFourRB.setChecked(true);
            }
            else{
                settingOneRB.setChecked(true);
            }
        }
        else
        {
            settingOneRB.setChecked(true);
        }

        saveSettingsBTN.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // If the checked id matches none of the four buttons, settingVal keeps its
                // previous value, which starts as "5".
                int selectedId = radioGroup.getCheckedRadioButtonId();

                if (selectedId == settingOneRB.getId())
                {
                    settingVal = "3";
                }
                else if (selectedId == settingTwoRB.getId())
                {
                    settingVal = "5";
                }
                else if (selectedId == settingThreeRB.getId())
                {
                    settingVal = "10";
                } else if (selectedId == settingFourRB.getId())
                {
                    settingVal = "15";
                }

                // settingVal is only sent here. It is written to preferences in onResponse, and
                // only after the server reports success.
                callWebservice();
            }
        });

        loopMeOutBTN.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                setMyPickupLocation();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);

        ((HomeActivity) getActivity()).showUserLogoutIcon(false);
        ((HomeActivity) getActivity()).setActionBarTitle(
                getString(R.string.notifications_header), false);
        ((HomeActivity) getActivity()).showBackButton();
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).isFromLogout(false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);

        // Repeats the restore from onCreateView with the same mapping and fallback. It runs after
        // the view exists, so the saved choice is applied again once the activity is ready.
        String settings = Utility
                .getValueFromSharedPref(
                        mSharedPreferences, getActivity(),
                        SharedPrefConstants.PREF_USER_NOTIFICATION_SETTING);
        if (!settings.equalsIgnoreCase(""))
        {
            Utility.log_error("SETTINGS", "NOTIFICATION Settings PREF : "
                    + settings);

            if (settings.equalsIgnoreCase("3"))
            {
                settingOneRB.setChecked(true);
            }
            else if (settings.equalsIgnoreCase("5"))
            {
                settingTwoRB.setChecked(true);
            }
            else if (settings.equalsIgnoreCase("10"))
            {
                settingThreeRB.setChecked(true);
            } else if (settings.equalsIgnoreCase("15"))
            {
                settingFourRB.setChecked(true);
            }
            else
            {
                settingOneRB.setChecked(true);
            }
        }
        else
        {
            settingOneRB.setChecked(true);
        }
    }

    /**
     * Required by IRescheduleButtonCallback, since this fragment is passed to showHideRedeemButton
     * above. It does nothing here.
     */
    @Override
    public void onPressRescheduleButton(int position)
    {

    }

    /**
     * Holds the last chosen minute string between the save click, callWebservice and the success
     * branch of onResponse.
     */
    String settingVal = "5";

    @Override
    public void onResponse(String response, int urlType)
    {
        Utility.log_error("response register", "RESPONSE FOR settings class: "
                + response);
        try
        {
            // A reply that is not valid JSON throws JSONException and ends in the generic toast
            // below. A reply with neither key is silently ignored.
            JSONObject jsonObject = new JSONObject(response);
            String status = "", message = "";

            if (jsonObject.has("userSettings"))
            {
                status = jsonObject.getString("userSettings");
                message = jsonObject.optString("message");

                // On status "1" the server message is shown, the chosen minutes are persisted and
                // the screen is closed. For example, choosing 10 minutes stores "10", which the
                // next restore maps back to the third button.
                if (status.equalsIgnoreCase("1"))
                {
                    Utility.toast_long(getActivity(), message);

                    Utility.saveStringSharedPreference(mSharedPreferences,
                            getActivity(),
                            SharedPrefConstants.PREF_USER_NOTIFICATION_SETTING,
                            settingVal);

                    getActivity().onBackPressed();
                }
                else
                {
                    Utility.toast_long(getActivity(), message);
                }
            }
            else if (jsonObject.has("response"))
            {
                // A reply with a response key but no userSettings key only navigates back on "1".
                // It shows no toast and stores nothing.
                status = jsonObject.getString("response");
                message = jsonObject.optString("message");

                if (status.equalsIgnoreCase("1"))
                {
                    getActivity().onBackPressed();
                }
                else
                {
                    Utility.toast_long(getActivity(), message);
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Utility.toast_long(getActivity(), "Something went wrong. Please try again.");
        }
    }


    /**
     * Checks connectivity first, then rejects an empty value, and only then builds a body such as
     * {"userId":"<stored id>","notificationTime":"10"}. The result arrives later in onResponse or
     * onTimeOutErr.
     */
    public void callWebservice()
    {
        if (!CheckInternetConnectivity
                .checkInternetConnection(getActivity()))
        {
            Utility.toast_short_center(getActivity(),
                    getString(R.string.no_internet));
        }
        else if (settingVal.equalsIgnoreCase(""))
        {
            Utility.toast_long(getActivity(), getString(R.string.select_notification_time));
        } else
        {
            JSONObject jsonobj = new JSONObject();
            try
            {
                jsonobj.put("userId", Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID));
                jsonobj.put("notificationTime", settingVal);

                Utility.log_error("SETTINGS", "SETTINGS json : "
                        + jsonobj.toString());

                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // waiting in the default serial queue.
                new SendXmlAsync(URL.BASE_URL
                        + "clientServicescontroller/userSettings",
                        jsonobj.toString(), SettingsFragment.this,
                        getActivity(), true, 0).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);

            }
            catch (JSONException jsonobj_e)
            {
                jsonobj_e.printStackTrace();
            }
        }
    }


    /**
     * Uses Utility.isConnectingToInternet rather than the checker used by callWebservice. The four
     * ids come straight from preferences, so an id that was never stored is sent as whatever that
     * helper returns.
     */
    public void setMyPickupLocation()
    {
        if (!Utility.isConnectingToInternet(getActivity()))
        {
            Utility.toast_long(getActivity(), getString(R.string.no_internet));
        }
        else
        {
            JSONObject jsonobj = new JSONObject();
            try
            {

                String userId = Utility.getValueFromSharedPref(
                        mSharedPreferences,
                        getActivity(),
                        SharedPrefConstants.PREF_USER_ID);

                String passId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(),
                        SharedPrefConstants.PREF_PASS_ID);

                String stopId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(),
                        SharedPrefConstants.PREF_PICK_lOC_ID);
                String routeId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(),
                        SharedPrefConstants.PREF_PICK_lOC_ROUTE_ID);

                jsonobj.put("userId", userId);
                jsonobj.put("stopId", stopId);
                jsonobj.put("routeId", routeId);
                jsonobj.put("passId", passId);
                // selectionBit 0 deselects the pickup location
                jsonobj.put("selectionBit", "0");

                Utility.log_error("Deselect My PICK UP Location ", "Deselect Pick REQUEST " + jsonobj.toString());

                new SendXmlAsync(URL.BASE_URL
                        + "clientServicescontroller/pickmeup",
                        jsonobj.toString(), SettingsFragment.this,
                        getActivity(), true, 0).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTimeOutErr(String msg)
    {
        Utility.log_error("SettingsFrag", "SettingsFrag RESPONSE onTimeOutErr: "
                + msg);

        // The dialog cannot be dismissed with Back or by tapping outside it. Only the OK button
        // closes it, through AlertDialog's default dismiss after the empty listener runs.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(false);
        dialog.setMessage(msg);

        dialog.setNegativeButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        dialog.show();
    }

}
