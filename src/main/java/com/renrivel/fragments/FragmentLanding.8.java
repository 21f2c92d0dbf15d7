package com.renrivel.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IDialogCallback;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utility.XmlListener;
import com.renrivel.utility.XmlListenerLocation;
import com.renrivel.utils.APP_CONSTANTS;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import java.util.concurrent.TimeUnit;

/**
 * Landing screen fragment. It shows pass state on login_register_tv, opens the pass details dialog
 * with its own countdown, and reacts to location client callbacks by fetching nearby routes.
 */
public class FragmentLanding extends Fragment implements OnMapReadyCallback, XmlListener, XmlListenerLocation, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IRescheduleButtonCallback, IDialogCallback {

    private GoogleApiClient mGoogleApiClient;
    SharedPreferences mSharedPreferences;
    /**
     * timer drives the countdown on login_register_tv. Count drives the countdown in the pass
     * dialog header. Both count down in whole seconds.
     */
    private CountDownTimer timer,Count;
    Typeface typeFace;

    boolean isTimerRunning=false,isDialodTimerRunning=false;
    /**
     * Remaining seconds for each countdown. Each tick decrements them by one instead of reading
     * millisUntilFinished, so they must hold the starting value when a timer starts.
     */
    private long COUNT_DOWN_TIMER=0,COUNT_DOWN_TIMER_DIALOG = 1;

    TextView login_register_tv, txtUpgradePass, txtReservations;

    /**
     * Builds and shows the bottom pass dialog. When strtimerflag is "1", strtime is parsed as
     * whole seconds and counted down in the header; otherwise a valid-pass header is shown.
     * Dismissing the dialog always refreshes pass details.
     */
    public void showPassDetailsDialog(String strValidity, String strBarCodeNo, String strQRImageLink, String strtimerflag, String strtime, boolean hasreservation) {
        try {
            // The page countdown is stopped while the dialog is up. The exception is caught so the
            // dialog still opens.
            if (timer != null || isTimerRunning) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final FragmentActivity activity = getActivity();
        final Dialog dialog = new Dialog(activity, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.show_pass_info_dialog);
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.pass_info_dialog);
        final RelativeLayout loadingQR = (RelativeLayout) dialog.findViewById(R.id.loadingPanelQR);
        final ImageView qrIV = (ImageView) dialog.findViewById(R.id.sp_home_qr_code_iv);
        txtUpgradePass = (TextView) dialog.findViewById(R.id.txtUpgradePass);
        txtReservations = (TextView) dialog.findViewById(R.id.txt_see_reservation);
        txtReservations.setTypeface(typeFace);
        txtUpgradePass.setTypeface(typeFace);
        txtUpgradePass.setVisibility(View.GONE);

        if (hasreservation){
            txtReservations.setText(getActivity().getResources().getString(R.string.see_reservation));
        }else {
            txtReservations.setText(getActivity().getResources().getString(R.string.reserve_seat));
        }

        txtUpgradePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle b = new Bundle();
                b.putString("FROM", "PUSH");
                b.putBoolean("is_skip", false);
                b.putBoolean("from_see_reservations", true);
                b.putBoolean("from_upgrade_pass", true);
                b.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, false);
                Fragment fragment = new PurchaseBdngPassFragment();
                FragmentManager fragmentManager = getFragmentManager();
                // This later put overwrites the false set above, so the purchase fragment receives
                // FROM_HOME_SCREEN as true.
                b.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                fragment.setArguments(b);
                fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
                dialog.dismiss();

            }
        });

        txtReservations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Bundle b = new Bundle();

                // The branch is chosen by the label text, so the label set from hasreservation
                // decides whether the calendar opens in reserve mode or see-reservations mode.
                if (txtReservations.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.reserve_seat))){
                    b.putString("seat_not_reserved", "seat_not_reserved");
                }else {
                    b.putString("FROM", "PUSH");
                    b.putBoolean("is_skip", false);
                    b.putBoolean("from_see_reservations", true);
                }

                b.putBoolean("FROM_PURCHASE_SCREEN", true);
                Fragment fragment = new CalenderReservationsFragment();
                FragmentManager fragmentManager = getFragmentManager();
                fragment.setArguments(b);
                fragmentManager.beginTransaction().replace(R.id.container_body, fragment).addToBackStack("landing").commit();
                dialog.dismiss();
            }
        });

        qrIV.setVisibility(View.INVISIBLE);
        loadingQR.setVisibility(View.VISIBLE);
        final TextView dialogHdrTV = (TextView) dialog.findViewById(R.id.dialog_pass_hdr_tv);
        dialogHdrTV.setTypeface(typeFace);

        // A non-numeric strtime throws in parseLong. The catch below then leaves the header as
        // "PASS DETAILS" with no countdown.
        if (strtimerflag.equalsIgnoreCase("1")) {
            txtUpgradePass.setVisibility(View.VISIBLE);
            try {
                Utility.log_error("Start Timer", "Start Timer in dialog");
                COUNT_DOWN_TIMER_DIALOG = Long.parseLong(strtime);
                // Seconds to milliseconds, e.g. "90" gives 90000 ms with one tick per second.
                long l = 1000 * COUNT_DOWN_TIMER_DIALOG;
                Count = new CountDownTimer(l, 1000) {
                    public void onTick(long millisUntilFinished) {
                        COUNT_DOWN_TIMER_DIALOG--;
                        // Ends the pass as soon as the counter passes zero, without waiting for
                        // the timer's own finish.
                        if (COUNT_DOWN_TIMER_DIALOG < 1) {
                            onFinish();
                        }
                        // Splits the remaining seconds into parts. For example, 90061 s gives days
                        // 1, hours 25 - 24 = 1, minute 1501 - 1500 = 1 and second 90061 - 90060 =
                        // 1.
                        int days = (int) TimeUnit.SECONDS.toDays(COUNT_DOWN_TIMER_DIALOG);
                        long hours = TimeUnit.SECONDS.toHours(COUNT_DOWN_TIMER_DIALOG) - (days * 24);
                        long minute = TimeUnit.SECONDS.toMinutes(COUNT_DOWN_TIMER_DIALOG) - (TimeUnit.SECONDS.toHours(COUNT_DOWN_TIMER_DIALOG) * 60);
                        long second = TimeUnit.SECONDS.toSeconds(COUNT_DOWN_TIMER_DIALOG) - (TimeUnit.SECONDS.toMinutes(COUNT_DOWN_TIMER_DIALOG) * 60);
                        isDialodTimerRunning=true;

                        long daysLong = Long.parseLong(String.valueOf(days));
                        String sdays = roundToTenPlaces(daysLong);
                        String shours = roundToTenPlaces(hours);
                        String sminutes = roundToTenPlaces(minute);
                        String sseconds = roundToTenPlaces(second);
                        String text = "";
                        isTimerRunning = true;

                        text = getResources().getString(R.string.pass_expires_in) + " ";
                        if (daysLong != 0 || daysLong != 0) {
                            text += sdays + " days ";
                        }
                        if (hours != 0 || hours != 0) {
                            text += shours + " hours ";
                        }
                        // minutes are shown only when less than a day is left
                        if (minute != 0 || minute != 0) {
                            if (daysLong == 0 || daysLong == 0) {
                                text += sminutes + " min ";
                            }
                        }
                        // Seconds are added only when no days or no hours are left. For example,
                        // with 1 day, 2 h, 3 min and 4 s left, only days and hours appear.
                        if (second != 0 || second != 0) {
                            if (daysLong == 0 || daysLong == 0 || hours == 0 || hours == 0) {
                                text += sseconds + " sec ";
                            }
                        }

                        dialogHdrTV.setText(text);
                    }

                    // On expiry the stored purchased flag and pass id are cleared, and the page
                    // label is reset to the purchase prompt. Dismissing here also runs the dismiss
                    // listener, which stops both timers and refreshes details.
                    public void onFinish() {
                        dialogHdrTV.setText(getString(R.string.purchase_pass));
                        Utility.log_error("Timer ", "Timer Finish in dialog");
                        login_register_tv.setText(getString(R.string.purchase_pass));
                        login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        isDialodTimerRunning=false;
                        Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, "");
                        dialog.dismiss();

                    }
                };
                Count.start();
            } catch (Exception e) {
                dialogHdrTV.setText("PASS DETAILS");
            }

        } else {
            txtUpgradePass.setVisibility(View.GONE);
            dialogHdrTV.setText(getString(R.string.you_have_valid_pass));
        }

        TextView userNameTV = (TextView) dialog.findViewById(R.id.pd_home_user_name_tv);
        userNameTV.setTypeface(typeFace);

        TextView validThroughTV = (TextView) dialog.findViewById(R.id.pd_home_valid_through_tv);
        validThroughTV.setTypeface(typeFace);
        TextView validTV = (TextView) dialog.findViewById(R.id.pd_home_valid_tv);
        validTV.setTypeface(typeFace);
        TextView ticBarcodeTV = (TextView) dialog.findViewById(R.id.pd_home_bar_code_tv);
        ticBarcodeTV.setTypeface(typeFace, Typeface.BOLD);
        TextView validDayFTV = (TextView) dialog.findViewById(R.id.pd_home_valid_day_one_tv);
        validDayFTV.setTypeface(typeFace);
        TextView validDayBTV = (TextView) dialog.findViewById(R.id.pd_home_valid_day_two_tv);
        validDayBTV.setTypeface(typeFace, Typeface.BOLD);
        userNameTV.setText(Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_NAME));
        ticBarcodeTV.setText(strBarCodeNo);
        // A validity such as "Valid Day" is split on whitespace. The first word goes to the plain
        // view and the second to the bold view. Any further words are dropped.
        if (strValidity.contains(" ")) {
            String validDay[] = strValidity.split("\\s+");
            String str1 = validDay[0];
            String str2 = validDay[1];
            try {
                validDayFTV.setText(str1);
                validDayBTV.setVisibility(View.VISIBLE);
                validDayBTV.setText(str2);
            } catch (Exception ex) {
                ex.printStackTrace();
                validDayFTV.setText(strValidity);
                validDayBTV.setVisibility(View.GONE);
            }
        } else {
            validDayFTV.setText(strValidity);
            validDayBTV.setVisibility(View.GONE);
        }

        dialogHdrTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Stops both countdowns before refreshing, so a new countdown started from the refreshed
        // details does not run alongside an old one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    if (Count != null || isDialodTimerRunning) {
                        Count.cancel();
                        Count = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    if (timer != null || isTimerRunning) {
                        timer.cancel();
                        timer = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                fetchPassDetailsAndDisplayDetails(false);
            }
        });

        // Without a connection no image is requested, and the loading panel stays visible with the
        // QR view hidden.
        if (Utility.isConnectingToInternet(getActivity())) {
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    String url = params[0];
                    Bitmap mIcon11 = null;
                    try {
                        OkHttpClient okHttpClient = new OkHttpClient();
                        Request request = new Request.Builder()
                                .url(url)
                                .build();
                        Response response = okHttpClient.newCall(request).execute();
                        // Decoding problems or running out of memory leave the result null instead
                        // of crashing the background task.
                        mIcon11 = BitmapFactory.decodeStream(response.body().byteStream());
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return mIcon11;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    // The loading panel is hidden either way. On failure the QR view is shown
                    // without an image.
                    if (result != null) {
                        qrIV.setImageBitmap(null);
                        qrIV.setImageBitmap(result);
                        loadingQR.setVisibility(View.GONE);
                        qrIV.setVisibility(View.VISIBLE);
                    } else {
                        loadingQR.setVisibility(View.GONE);
                        qrIV.setVisibility(View.VISIBLE);
                    }
                }
            }.execute(strQRImageLink);
        }

        dialog.show();
        // Pins the shown dialog to the bottom of the screen, full width and only as tall as its
        // content.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);

    }

    /**
     * Starts the countdown on login_register_tv. strTIME is only logged. The length comes from
     * COUNT_DOWN_TIMER, which must be set before the call. Any running page timer is replaced.
     */
    public void showTimerForPass(String strTIME) {
        Utility.log_error("Timer ", "showTimerForPass TIME VAL: " + strTIME);
        try {
            FragmentActivity mActivity = getActivity();
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if(timer!=null || isTimerRunning){
                            timer.cancel();
                            timer=null;
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    try {
                        // With COUNT_DOWN_TIMER at 0 the timer lasts 0 ms, so no countdown text is
                        // shown before finishing.
                        timer = new CountDownTimer(1000 * (COUNT_DOWN_TIMER), 1000) {
                            public void onTick(long millisUntilFinished) {
                                // A tick can arrive after the fragment is detached. Without an
                                // activity there is no UI thread to post to, so the tick is
                                // skipped.
                                if (getActivity() == null) {
                                    return;
                                }
                                FragmentActivity mActivity = getActivity();
                                mActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        COUNT_DOWN_TIMER--;
                                        if (COUNT_DOWN_TIMER < 1) {
                                            timer.onFinish();
                                        }
                                        int days = (int) TimeUnit.SECONDS.toDays(COUNT_DOWN_TIMER);
                                        long hours = TimeUnit.SECONDS.toHours(COUNT_DOWN_TIMER) - (days * 24);
                                        long minute = TimeUnit.SECONDS.toMinutes(COUNT_DOWN_TIMER) - (TimeUnit.SECONDS.toHours(COUNT_DOWN_TIMER) * 60);
                                        long second = TimeUnit.SECONDS.toSeconds(COUNT_DOWN_TIMER) - (TimeUnit.SECONDS.toMinutes(COUNT_DOWN_TIMER) * 60);
                                        long daysLong = Long.parseLong(String.valueOf(days));
                                        String sdays = roundToTenPlaces(daysLong);
                                        String shours = roundToTenPlaces(hours);
                                        String sminutes = roundToTenPlaces(minute);
                                        String sseconds = roundToTenPlaces(second);
                                        String text = "";

                                        isTimerRunning = true;

                                        text = getResources().getString(R.string.pass_expires_in) + " ";
                                        if (daysLong != 0 || daysLong != 0) {
                                            text += sdays + " days ";
                                        }
                                        if (hours != 0 || hours != 0) {
                                            text += shours + " hours ";
                                        }
                                        // Both branches add the same text, so on the page label
                                        // minutes and seconds appear whenever they are non-zero,
                                        // unlike in the dialog header.
                                        if (minute != 0 || minute != 0) {
                                            if (daysLong != 0 || daysLong != 0) {
                                                text += sminutes + " min ";
                                            } else {
                                                text += sminutes + " min ";
                                            }
                                        }
                                        if (second != 0 || second != 0) {
                                            if (daysLong != 0 || daysLong != 0 || hours != 0 || hours != 0) {
                                                text += sseconds + " sec ";
                                            } else {
                                                text += sseconds + " sec ";
                                            }
                                        }
                                        login_register_tv.setText(text);
                                    }

                                });
                            }

                            // Clears the stored pass state so later screens treat the user as
                            // having no pass.
                            public void onFinish() {
                                Utility.log_error("Timer ", "Finish ");
                                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
                                Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, "");
                                login_register_tv.setText(R.string.purchase_pass);
                                login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                isTimerRunning=false;
                            }
                        }.start();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Three states: logged out shows the login or register prompt; logged in with a pass shows the
     * up arrow; logged in without a pass shows the purchase prompt. In both logged-in states the
     * pass details are fetched again from the server.
     */
    public void setPassRelatedUI() {
        if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_USER_LOGIN)) {
            if (Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED)) {
                Utility.log_error("HOME", "Pass bought, get details from server");
                login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.white_arrow_up, 0);
                fetchPassDetailsAndDisplayDetails(false);
            } else {
                Utility.log_error("HOME", "No pass bought, Navigate user to purchase pass screen");
                login_register_tv.setText(R.string.purchase_pass);
                login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                fetchPassDetailsAndDisplayDetails(false);
            }
        } else {
            login_register_tv.setText(getString(R.string.landing_login_or_register));
            login_register_tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Timers are cancelled here only while their running flag is set and an activity is still
     * attached.
     */
    @Override
    public void onDestroy() {
        Utility.log_error("Timer ", " onDestroy ");
        try {
            if (getActivity() != null) {
                if (timer != null && isTimerRunning) {
                    timer.cancel();
                    timer = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (getActivity() != null) {
                if (Count != null && isDialodTimerRunning) {
                    Count.cancel();
                    Count = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onConnected(final Bundle connectionHint) {
        Log.e("LANDING", "Location services connected.");
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (location != null) {
            boolean isCalledDetail = Utility.getBooleanValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_FROM_STOP_DETAIL);
            // Arriving from stop detail suppresses the nearby-route fetch once. The flag is
            // cleared so the next connection fetches normally.
            if (isCalledDetail) {
                Log.e("LANDING", "Location services connected dont call route preffered.");
                Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_FROM_STOP_DETAIL, false);
                return;
            }
            handleNewLocation(location);
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("LANDING", "Location services suspended. Please reconnect.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // The resolution result is delivered to the hosting activity under request code
                // 9000, not to this fragment.
                connectionResult.startResolutionForResult(getActivity(), 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("LANDING", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    /**
     * Fetches nearby routes from the latitude and longitude of the location.
     */
    private void handleNewLocation(Location location) {
        Log.e("LANDING", "LOCATION: " + location.toString());
        fetchNearByRoute(location.getLatitude(), location.getLongitude());
    }

}
