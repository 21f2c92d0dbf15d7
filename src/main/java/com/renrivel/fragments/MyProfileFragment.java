/*
 * Shows the signed-in user's profile and lets them edit it: name, email, country code, phone
 * number and photo. The screen loads the profile with a getUserProfile post and saves it with an
 * editProfile post. Both replies come back to onResponse, which tells them apart by their JSON
 * keys. enableEditMode and disableEditMode swap between editable fields and read-only text, and
 * shared preferences act as the cache used to restore values on cancel or after a save. A photo
 * comes from the gallery through ImageChooserManager or from the camera as a thumbnail; either way
 * it ends up Base64-encoded in imageBase64, which every save sends.
 */
package com.renrivel.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.renrivel.customer.HomeActivity;
import com.renrivel.customer.R;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utility.CheckInternetConnectivity;
import com.renrivel.utility.SendXmlAsync;
import com.renrivel.utility.XmlListener;
import com.renrivel.utils.CircleTransform;
import com.renrivel.utils.SharedPrefConstants;
import com.renrivel.utils.URL;
import com.renrivel.utils.Utility;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as click listener for its own views, as image-chooser listener for gallery
 * picks, as XmlListener for both server replies, and as the reschedule callback handed to
 * HomeActivity.
 */
public class MyProfileFragment extends Fragment implements OnClickListener, ImageChooserListener, XmlListener, IRescheduleButtonCallback {

    /**
     * Read-only views shown outside edit mode; noInternetTV takes the place of the whole content
     * when offline and retries the fetch when tapped.
     */
    TextView fNameTV, lNameTV, phoneTV, emailTV, editProfileTV, noInternetTV;
    /**
     * Editable fields, visible and focusable only in edit mode; the save request reads its values
     * from them.
     */
    EditText firstNameET, lastNameET, emailET, countryCodeET, phoneNumberET;
    Button changePwdBTN, viewCardsBTN, saveProfileBtn;
    private Typeface typeFace;
    SharedPreferences mSharedPreferences;
    ImageView profileIV;
    /**
     * profileETLL (name fields) and profileTVLL (name text) are always shown opposite each other;
     * phoneLL holds the two phone fields.
     */
    LinearLayout profileETLL, profileTVLL, phoneLL, myProfileOuterLL;
    /**
     * view is kept across onCreateView calls, so a fragment returning from the back stack reuses
     * the same inflated hierarchy instead of inflating again.
     */
    View view, divider, otherDivider, anotherDivider;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Set by sendEditProfileDetailsToSave; onResponse later stores phoneNumberSTR as the saved
     * phone number, so it must still hold the value of the request being answered.
     */
    String countryCodeSTR, phoneNumberSTR;
    ProgressBar pBar;
    /**
     * Non-cancelable spinner shown while the gallery chooser runs; it is closed in onImageChosen,
     * onError, or onActivityResult when the pick is cancelled.
     */
    ProgressDialog pd;
    /**
     * Created by chooseImage; it is null after the fragment is recreated while the gallery is
     * open, in which case onActivityResult rebuilds it from chooserType and filePath.
     */
    ImageChooserManager imageChooserManager;

    /**
     * REQUEST_CAMERA is 0, and it is checked in onActivityResult only after the chooser's request
     * codes. chooserType stays 0 until chooseImage runs.
     */
    private int chooserType, REQUEST_CAMERA = 0;
    /**
     * Holds the path returned by choose() and, after a pick, the chosen file's path; kept across
     * recreation under "media_path".
     */
    String filePath = "";
    private String encodedImage;

    /**
     * True between enableEditMode and disableEditMode; both edit toggles read it to decide which
     * way to switch.
     */
    boolean isEditMode = false;
    /**
     * Stays "" until a gallery or camera image is processed, and is sent as profileImage on every
     * save, so a save without a new photo carries an empty value.
     */
    String imageBase64 = "";
    /**
     * Set together when a gallery image arrives in onImageChosen.
     */
    boolean isBase64Created = false, isImageChanged = false, isImageRemoved = false;

    /**
     * Stores the two strings under the param keys that onCreate reads back; it does not set
     * "from_edit_mode", so fragments built here open in read-only mode.
     */
    public static MyProfileFragment newInstance(String param1, String param2) {
        MyProfileFragment fragment = new MyProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the chooser type and media path so reinitializeImageChooser can rebuild the
        // chooser if the system destroyed this fragment while the gallery was open; the current
        // values serve as defaults when a key is absent.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        if (savedInstanceState != null) {
            chooserType = savedInstanceState.getInt("chooser_type", chooserType);
            filePath = savedInstanceState.getString("media_path", filePath);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate only once; later calls reuse the cached hierarchy along with the state of its
        // views.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        }
        // The host must be HomeActivity, otherwise this cast throws; the typeface and shared
        // preferences both come from it.
        typeFace = ((HomeActivity) getActivity()).getTypeface();
        mSharedPreferences = HomeActivity.getSharedPrefInstance();

        // A new dialog is built on every onCreateView; since it is not cancelable, only code can
        // close it.
        pd = new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.loading));
        pd.setCancelable(false);

        pBar = (ProgressBar) view.findViewById(R.id.progressMYIMAGE);

        noInternetTV = (TextView) view.findViewById(R.id.my_profile_no_internet_view);
        profileETLL = (LinearLayout) view.findViewById(R.id.mp_namesLL);
        profileTVLL = (LinearLayout) view.findViewById(R.id.mp_namesTVLL);
        phoneLL = (LinearLayout) view.findViewById(R.id.phoneLL);
        divider = view.findViewById(R.id.mp_divider);
        otherDivider = view.findViewById(R.id.mp_divider_two);
        anotherDivider = view.findViewById(R.id.mp_divider_three);

        firstNameET = (EditText) view.findViewById(R.id.mp_Fname);
        lastNameET = (EditText) view.findViewById(R.id.mp_Lname);
        fNameTV = (TextView) view.findViewById(R.id.mp_FnameTV);
        lNameTV = (TextView) view.findViewById(R.id.mp_LnameTV);

        // Limits both name fields to three characters.
        firstNameET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        lastNameET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});


        profileIV = (ImageView) view.findViewById(R.id.my_profile_iv);

        editProfileTV = (TextView) view.findViewById(R.id.edit_my_profile);
        emailET = (EditText) view.findViewById(R.id.mp_Email);
        emailTV = (TextView) view.findViewById(R.id.mp_EmailTV);
        phoneTV = (TextView) view.findViewById(R.id.mp_phoneTV);
        myProfileOuterLL = (LinearLayout) view.findViewById(R.id.my_profile_outer_ll);

        countryCodeET = (EditText) view.findViewById(R.id.mp_conutry_code_et);
        countryCodeET.setTypeface(typeFace);
        phoneNumberET = (EditText) view.findViewById(R.id.mp_phone_number_et);
        phoneNumberET.setTypeface(typeFace);

        changePwdBTN = (Button) view.findViewById(R.id.mp_change_pwd_profile_btn);
        viewCardsBTN = (Button) view.findViewById(R.id.mp_view_cards_btn);
        saveProfileBtn = (Button) view.findViewById(R.id.mp_save_profile_btn);

        firstNameET.setTypeface(typeFace);
        lastNameET.setTypeface(typeFace);
        emailET.setTypeface(typeFace);
        changePwdBTN.setTypeface(typeFace);
        viewCardsBTN.setTypeface(typeFace);
        saveProfileBtn.setTypeface(typeFace);
        emailTV.setTypeface(typeFace);
        phoneTV.setTypeface(typeFace);
        fNameTV.setTypeface(typeFace);
        lNameTV.setTypeface(typeFace);
        noInternetTV.setTypeface(typeFace);
        fNameTV.setSelected(true);
        editProfileTV.setTypeface(typeFace, Typeface.BOLD);

        // Every clickable view here goes to the single onClick switch below.
        editProfileTV.setOnClickListener(this);
        profileIV.setOnClickListener(this);
        changePwdBTN.setOnClickListener(this);
        viewCardsBTN.setOnClickListener(this);
        saveProfileBtn.setOnClickListener(this);

        //If true user has clicked on the Edit Profile option so directly set the edit UI
        Bundle bundle = getArguments();
        // Any non-null value under "from_edit_mode" opens the screen in edit mode; the value
        // itself is never read. These calls come after setOnClickListener, so disableEditMode can
        // turn profileIV's clickability back off.
        if(bundle!=null){
            String clikedOnEdit = bundle.getString("from_edit_mode");
            if(clikedOnEdit != null){
                enableEditMode();
            }else{
                disableEditMode();
            }
        }else{
            disableEditMode();
        }

        // Fetches the profile every time the view is created, so returning from the back stack
        // refreshes the data from the server.
        callWebService();

        noInternetTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the user retry the fetch after connecting; callWebService hides this text
                // again when it succeeds.
                callWebService();
            }
        });


        phoneNumberET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's Done action on the phone field runs the same validation and save
                // as the save button; returning false leaves the event unconsumed so default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendEditProfileDetailsToSave();
                }
                return false;
            }
        });

        phoneNumberET.addTextChangedListener(new TextWatcher() {
            // mFormatting guards against re-entry; mAfter records how many characters the latest
            // edit inserted.
            private boolean mFormatting;
            private int mAfter;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // after is the number of new characters replacing the changed span; for a pure
                // deletion it is 0.
                mAfter = after;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // formatNumber edits the Editable in place, which fires afterTextChanged again;
                // the flag makes that nested call return at once.
                if (mFormatting) {
                    return;
                }
                mFormatting = true;
                // Skipping deletions lets backspace remove separator characters that the formatter
                // would otherwise put back immediately.
                if (mAfter != 0) { // in case back space was pressed
                    // Formats in place with North American rules, so typing ten digits such as
                    // 5551234567 shows as 555-123-4567; sendEditProfileDetailsToSave strips these
                    // hyphens again.
                    PhoneNumberUtils.formatNumber(s,
                            PhoneNumberUtils.getFormatTypeForLocale(Locale.US));
                }
                mFormatting = false;
            }
        });


        // Rejects an inserted chunk as a whole if any character is not a letter or digit:
        // returning "" drops the insertion, while null accepts it unchanged. For example, pasting
        // "Ann Marie" is dropped completely because of the space.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        // setFilters replaces the whole filter array, so from here on this filter is the only one
        // on the two name fields.
        firstNameET.setFilters(new InputFilter[]{filter});
        lastNameET.setFilters(new InputFilter[]{filter});
        return view;
    }

    /**
     * Refills both the fields and the read-only text from shared preferences, which onResponse
     * writes after a save; it is used on cancel to discard unsaved edits and after a successful
     * save. The stored name must hold at least two whitespace-separated words, because index 1 is
     * read directly; any third word is ignored.
     */
    private void setUserDetailsFromPref() {
        String userName = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_NAME);
        String userEmail = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_EMAIL);
        String countryCode = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_COUNTRY_CODE);
        String phoneNumber = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_PHONE_NUMBER);

        // The formatted number goes only to the read-only text; the edit field gets the raw stored
        // digits.
        String formattedPhoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);

        String[] splittedName = userName.split("\\s+");
        String fName = splittedName[0];
        String lName = splittedName[1];

        firstNameET.setText(fName);
        lastNameET.setText(lName);
        emailET.setText(userEmail);
        countryCodeET.setText(countryCode);
        phoneNumberET.setText(phoneNumber);

        // fNameTV shows the full name with two spaces between the parts, while lNameTV repeats the
        // last name alone.
        fNameTV.setText(fName + "  " + lName);
        lNameTV.setText(lName);
        emailTV.setText(userEmail);
        phoneTV.setText(countryCode + "-" + formattedPhoneNumber);

        String imgUrl = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_IMG_URL);
        Utility.log_error("", "IMAGE URL: " + imgUrl);

        // An empty URL means there is no photo, so only the spinner is hidden and profileIV keeps
        // its current image.
        if (!imgUrl.equalsIgnoreCase("")) {
            // When offline, no load is attempted and whatever image profileIV already shows stays
            // in place.
            if (!Utility.isConnectingToInternet(getActivity())) {
                setPBarVisibility(false);
            } else {
                setPBarVisibility(true);
                // Shows the spinner while Picasso loads and crops the photo to a circle; both
                // outcomes hide it again.
                Picasso.with(getActivity()).load(imgUrl).transform(new CircleTransform()).into(profileIV, new Callback() {
                    @Override
                    public void onSuccess() {
                        setPBarVisibility(false);
                    }

                    @Override
                    public void onError() {
                        setPBarVisibility(false);
                    }
                });
            }
        } else {
            setPBarVisibility(false);
        }
    }

    /**
     * Switches every view to read-only mode; enableEditMode toggles exactly the same views the
     * opposite way, so a view added to one must be added to the other.
     */
    private void disableEditMode() {

        editProfileTV.setText(getString(R.string.profile_edit));
        profileETLL.setVisibility(View.GONE);
        emailTV.setVisibility(View.VISIBLE);
        emailET.setVisibility(View.GONE);
        profileTVLL.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        otherDivider.setVisibility(View.VISIBLE);
        anotherDivider.setVisibility(View.VISIBLE);
        phoneLL.setVisibility(View.GONE);
        phoneTV.setVisibility(View.VISIBLE);
        changePwdBTN.setVisibility(View.VISIBLE);
        viewCardsBTN.setVisibility(View.VISIBLE);
        saveProfileBtn.setVisibility(View.GONE);
        // With the photo not clickable, the picker dialog can only be opened in edit mode.
        profileIV.setClickable(false);

        // The edit fields are made unfocusable as well as hidden, so none of them can keep focus
        // or keyboard input.
        firstNameET.setFocusable(false);
        firstNameET.setFocusableInTouchMode(false);
        firstNameET.setClickable(false);
        lastNameET.setFocusable(false);
        lastNameET.setFocusableInTouchMode(false);
        lastNameET.setClickable(false);
        emailET.setFocusable(false);
        emailET.setFocusableInTouchMode(false);
        emailET.setClickable(false);
        emailET.setTextColor(getResources().getColor(R.color.medium_gray));


        // Only the first-name field changes alignment: right here, left in edit mode.
        firstNameET.setGravity(Gravity.RIGHT);

        isEditMode = false;

        // Uses the decor view's token, so the keyboard closes whichever view holds focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
                .getWindowToken(), 0);

    }

    /**
     * Switches to edit mode, puts focus on the first name and forces the keyboard open.
     */
    private void enableEditMode() {
        editProfileTV.setText(getString(R.string.profile_cancel));
        profileETLL.setVisibility(View.VISIBLE);
        emailET.setVisibility(View.VISIBLE);
        emailTV.setVisibility(View.GONE);
        profileTVLL.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        otherDivider.setVisibility(View.GONE);
        anotherDivider.setVisibility(View.GONE);
        phoneLL.setVisibility(View.VISIBLE);
        phoneTV.setVisibility(View.GONE);
        changePwdBTN.setVisibility(View.GONE);
        viewCardsBTN.setVisibility(View.GONE);
        saveProfileBtn.setVisibility(View.VISIBLE);
        profileIV.setClickable(true);

        firstNameET.setFocusable(true);
        firstNameET.setFocusableInTouchMode(true);
        firstNameET.setClickable(true);
        lastNameET.setFocusable(true);
        lastNameET.setFocusableInTouchMode(true);
        lastNameET.setClickable(true);
        emailET.setFocusable(true);
        emailET.setFocusableInTouchMode(true);
        emailET.setClickable(true);
        emailET.setTextColor(getResources().getColor(R.color.header_bg_color));

        firstNameET.setGravity(Gravity.LEFT);

        isEditMode = true;
        firstNameET.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than only showing it; the forced show is
        // what makes it appear without a tap.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        // Stops the window from resizing or panning when the keyboard appears; this setting
        // applies to the whole activity window, and disableEditMode does not restore it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Configures HomeActivity's toolbar for this screen once the activity exists; this
        // fragment is passed as the callback for the redeem and reschedule buttons, which are
        // hidden here.
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
        ((HomeActivity) getActivity()).showActionBar();
        ((HomeActivity) getActivity()).hideToolbarLogo();
        ((HomeActivity) getActivity()).setActionBarTitle(getString(R.string.my_profile_header), false);
        ((HomeActivity) getActivity()).showUserLogoutIcon(false);
        ((HomeActivity) getActivity()).showBackButton();
        ((HomeActivity) getActivity()).setToolbarMargins(false);
        ((HomeActivity) getActivity()).isFromLogout(false);
        ((HomeActivity) getActivity()).showHideRedeemButton(false, this);
        ((HomeActivity) getActivity()).showHideRescheduleReservationButton(false, this);
    }

    @Override
    public void onResume() {
        // Runs each time the fragment comes back to the front, for example after Back from the
        // change-password screen, and hides HomeActivity's shared static views that other screens
        // may have shown.
        super.onResume();
        HomeActivity.toolbarLogoIV.setVisibility(View.GONE);
        HomeActivity.titleBatTV.setVisibility(View.VISIBLE);
        HomeActivity.ln_home_bottom_tab.setVisibility(View.GONE);
        HomeActivity.txt_marquee_text.setVisibility(View.GONE);
        HomeActivity.rightMenuBtn.setVisibility(View.GONE);
        HomeActivity.showUserProfileIcon(false);
        ((HomeActivity) getActivity()).showUserLogoutIcon(false);
    }

    @Override
    public void onPause() {
        // Closes the keyboard so it does not stay open over the next screen.
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView()
                .getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_my_profile:
                // Cancelling edit reloads values from shared preferences, throwing away any typed
                // changes; a chosen photo stays in imageBase64 until the next save.
                if (isEditMode) {
                    disableEditMode();
                    setUserDetailsFromPref();
                    editProfileTV.setText(getString(R.string.profile_edit));
                } else {
                    enableEditMode();
                    editProfileTV.setText(getString(R.string.profile_cancel));
                }
                break;
            case R.id.my_profile_iv:
                // getCurrentFocus can be null when nothing has focus; the resulting exception is
                // swallowed so the picker dialog still opens.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), 0);
                } catch (Exception e) {
                }

                showAlertToChooseImage();
                break;

            case R.id.mp_change_pwd_profile_btn:
                // Replaces the container and adds this transaction to the back stack, so Back
                // brings this fragment back and its cached view is reused.
                ChangePasswordFragment changePwdFragment = new ChangePasswordFragment();
                FragmentManager changePwdFragmentManager = getFragmentManager();
                changePwdFragmentManager.beginTransaction()
                        .replace(R.id.container_body, changePwdFragment)
                        .addToBackStack("my_profile")
                        .commit();
                break;
            case R.id.mp_view_cards_btn:
                // Opens the saved-card list the same way, with Back returning here.
                CreditCardListingFragment cardFragment = new CreditCardListingFragment();
                FragmentManager cardFragmentManager = getFragmentManager();
                cardFragmentManager.beginTransaction()
                        .replace(R.id.container_body, cardFragment)
                        .addToBackStack("my_profile")
                        .commit();
                break;
            case R.id.mp_save_profile_btn:
                sendEditProfileDetailsToSave();
                break;
        }
    }

    /**
     * Validates the fields in order, marks only the first that fails and stops there; when all
     * checks pass it posts the profile as JSON with request code 0.
     */
    public void sendEditProfileDetailsToSave() {
        countryCodeSTR = countryCodeET.getText().toString().trim();
        phoneNumberSTR = phoneNumberET.getText().toString().trim();

        // Removes the hyphens added by the formatter before the length check: "555-123-4567"
        // becomes "5551234567", which has 10 characters and passes. No other characters are
        // removed, so spaces or brackets count toward the length.
        phoneNumberSTR = phoneNumberSTR.replace("-", "");

        // Connectivity is checked first, so when offline only a toast appears and no field is
        // marked.
        if (!CheckInternetConnectivity.checkInternetConnection(getActivity())) {
            Utility.toast_short_center(getActivity(), getString(R.string.no_internet));
        } else if (firstNameET.getText().toString().trim().equals("")) {
            firstNameET.setError(getString(R.string.please_enter_first_name));
            firstNameET.requestFocus();
        } else if (lastNameET.getText().toString().trim().equals("")) {
            lastNameET.setError(getString(R.string.please_enter_last_name));
            lastNameET.requestFocus();
        } else if (emailET.getText().toString().trim().equals("")) {
            emailET.setError(getString(R.string.please_enter_email_id));
            emailET.requestFocus();
        } else if (!Utility.isEmailValid(emailET.getText().toString().trim())) {
            emailET.setError(getString(R.string.please_enter_valid_email));
            emailET.requestFocus();
        } else if (TextUtils.isEmpty(countryCodeSTR)) {
            countryCodeET.setError(getString(R.string.please_enter_country_code));
            countryCodeET.requestFocus();
        } else if (TextUtils.isEmpty(phoneNumberSTR) || (phoneNumberSTR.length()) != 10) {
            phoneNumberET.setError(getString(R.string.please_enter_ten_digit_mobile_number));
            phoneNumberET.requestFocus();
        } else {
            JSONObject profileDetailsJson = new JSONObject();
            try {
                // userId comes from shared preferences, not from the screen.
                profileDetailsJson.put("userId", Utility.getValueFromSharedPref(mSharedPreferences,
                        getActivity(), SharedPrefConstants.PREF_USER_ID));
                profileDetailsJson.put("firstName", firstNameET.getText().toString().trim());
                profileDetailsJson.put("lastName", lastNameET.getText().toString().trim());
                profileDetailsJson.put("emailAddress", emailET.getText().toString().trim());
                // Either the latest Base64 photo or "", depending on whether an image was
                // processed since the fragment was created.
                profileDetailsJson.put("profileImage", imageBase64);
                Log.e("profileImage", imageBase64);
                profileDetailsJson.put("phone_number", phoneNumberSTR);
                profileDetailsJson.put("country_code", countryCodeSTR);

                // The trailing argument is this request's code, 0; callWebService uses 1.
                // onResponse does not read the code and instead branches on the keys in the reply.
                SendXmlAsync mSendXmlAsync = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/editProfile",
                        profileDetailsJson.toString(), this, getActivity(), true, 0);
                mSendXmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(String resp, int requestCode) {

        Utility.log_error("response edit profile", "RESPONSE FOR edit profile: " + resp);
        try {
            JSONObject result = new JSONObject(resp);
            String message = result.getString("message");

            if (result.has("editProfile")) {
                String success = result.getString("editProfile");
                // The save succeeded only when editProfile equals "1", ignoring case; in every
                // other case only the server message is shown.
                if (success.equalsIgnoreCase("1")) {
                    Utility.toast_long(getActivity(), message);
                    try {
                        // The value under firstName is stored as the whole user name, and both
                        // setUserDetailsFromPref and displayOnUI split it into first and last
                        // name, so it is expected to hold both words.
                        String fName = result.getString("firstName");
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_NAME, fName);
                        String imgUrl = result.getString("profileImage");
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_IMG_URL, imgUrl);
                        String email = result.getString("emailAddress");
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_EMAIL, email);
                        try {
                            // The phone number comes from the digits that were sent, not from the
                            // reply.
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_PHONE_NUMBER, phoneNumberSTR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // country_code sits in its own try, so a missing key affects only this
                            // value.
                            String countryCode = result.getString("country_code");
                            Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                    SharedPrefConstants.PREF_USER_COUNTRY_CODE, countryCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                    }
                    // Runs even if storing some field failed above, because that outer catch
                    // swallows the error; the screen then returns to read-only mode showing
                    // whatever the preferences hold.
                    disableEditMode();
                    setUserDetailsFromPref();
                } else {
                    Utility.toast_long(getActivity(), message);
                }
            } else if (result.has("getUserProfile")) {
                // Success for the fetch is read from response, not from the getUserProfile object
                // itself.
                String success = result.getString("response");
                if (success.equalsIgnoreCase("1")) {

                    // A missing name, email, image, country code or phone key throws here and
                    // skips the rest, so the screen stays unfilled.
                    JSONObject myProfileJson = result.getJSONObject("getUserProfile");

                    String userName = myProfileJson.getString("firstName");
                    String email = myProfileJson.getString("emailAddress");
                    String imageUrl = myProfileJson.getString("profileImage");
                    String countryCode = myProfileJson.getString("country_code");
                    String phoneNumber = myProfileJson.getString("phone_number");


                    // Each optional field has its own try, so one missing key does not stop the
                    // others from being stored.
                    try {
                        String cardId = myProfileJson.getString("cardId");
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_CARD_ID, cardId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        String passId = myProfileJson.getString("pass_id");
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_PASS_ID, passId);

                        // "0", "null" or an empty value means no pass was bought; any other ID,
                        // such as "17", marks the pass as purchased.
                        if (passId.equalsIgnoreCase("0") || passId.equalsIgnoreCase("null") || passId.equalsIgnoreCase("")) {
                            Utility.log_error("MY PROFILE", "PASS not bought, PASS ID: " + passId);
                            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, false);
                        } else {
                            Utility.log_error("My Profile", "PASS  bought, PASS ID: " + passId);
                            Utility.saveBooleanSharedPreference(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_IS_PASS_PURCHASED, true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        String userIdCardIMGUrl = myProfileJson.getString("iCardImage");
                        Utility.saveStringSharedPreference(mSharedPreferences, getActivity(),
                                SharedPrefConstants.PREF_USER_ID_CARD_IMG_URL, userIdCardIMGUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This branch stores only the card, pass and ID-card values; name, email,
                    // phone and image URL go only to the screen, so a later cancel shows whatever
                    // the preferences already held.
                    displayOnUI(userName, email, countryCode, phoneNumber, imageUrl);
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
     * Fills the same views as setUserDetailsFromPref, but from the fetched values; the name must
     * again split into at least two words.
     */
    private void displayOnUI(String userName ,String email, String countryCode, String phoneNumber, String imageUrl) {
        String[] splittedName = userName.split("\\s+");
        String fName = splittedName[0];
        String lName = splittedName[1];

        firstNameET.setText(fName);
        lastNameET.setText(lName);
        emailET.setText(email);
        countryCodeET.setText(countryCode);
        phoneNumberET.setText(phoneNumber);

        fNameTV.setText(fName + "  " + lName);
        lNameTV.setText(lName);
        emailTV.setText(email);

        String formattedPhoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
        phoneTV.setText(countryCode + "-" + formattedPhoneNumber);

        Utility.log_error("", "IMAGE URL: " + imageUrl);

        if (!imageUrl.equalsIgnoreCase("")) {

            if (!Utility.isConnectingToInternet(getActivity())) {
                setPBarVisibility(false);
            } else {

                setPBarVisibility(true);
                // fit() makes Picasso wait until profileIV has been measured and then resize the
                // image to its bounds before cropping it to a circle.
                Picasso.with(getActivity()).load(imageUrl).fit().transform(new CircleTransform()).into(profileIV,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                setPBarVisibility(false);
                            }

                            @Override
                            public void onError() {
                                setPBarVisibility(false);
                            }
                        });
            }

        } else {
            setPBarVisibility(false);
        }
    }

    /**
     * chooserType is set before choosing so onSaveInstanceState can record it if the fragment is
     * destroyed while the gallery is open. The returned path is stored for the same reason. If
     * choosing fails, the spinner is closed at once, because no result will come back to close it.
     */
    private void chooseImage() {
        chooserType = ChooserType.REQUEST_PICK_PICTURE;
        imageChooserManager = new ImageChooserManager(this, ChooserType.REQUEST_PICK_PICTURE, "Renrivel", true);
        imageChooserManager.setImageChooserListener(this);
        try {
            pd.show();
            filePath = imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            pd.dismiss();
            e.printStackTrace();
        } catch (Exception e) {
            pd.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Without an output URI, the camera app returns only a small thumbnail bitmap under "data",
     * which onCaptureImageResult reads.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Builds a bottom-aligned dialog with gallery, camera and close buttons; each button closes
     * the dialog before acting, so the gallery or camera screen opens over a clean window.
     */
    public void showAlertToChooseImage() {
        final Dialog fbpd = new Dialog(getActivity(), R.style.DialogSlideAnim);
        fbpd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fbpd.getWindow().getAttributes().gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        fbpd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        fbpd.setContentView(R.layout.choose_image_dialog);

        TextView dialogHeading = (TextView) fbpd.findViewById(R.id.dialog_hdr_tv);

        Button galleryBTN = (Button) fbpd.findViewById(R.id.dialogButtonGallery);
        galleryBTN.setTypeface(typeFace);

        Button closeBTN = (Button) fbpd.findViewById(R.id.close_choose_img_dialog_btn);
        closeBTN.setTypeface(typeFace);
        closeBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fbpd.dismiss();
            }
        });

        galleryBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fbpd.dismiss();
                chooseImage();
            }
        });

        Button cameraBTN = (Button) fbpd.findViewById(R.id.dialogButtonCamera);
        cameraBTN.setTypeface(typeFace);
        cameraBTN.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                fbpd.dismiss();
                takePicture();
            }
        });


        fbpd.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chooser request codes are checked before REQUEST_CAMERA, so a result carrying a chooser
        // code always goes to the chooser.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
            // The manager is null when the fragment was recreated during the pick; it is rebuilt
            // from the restored chooserType and filePath before submit.
            if (imageChooserManager == null) {
                reinitializeImageChooser();
            }
            // The chooser later reports through onImageChosen or onError; both hand their work to
            // runOnUiThread, so they can be called from any thread.
            imageChooserManager.submit(requestCode, data);
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            onCaptureImageResult(data);
        } else if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
            // choosing was cancelled, so no image will arrive to close the dialog
            pd.dismiss();
        }
    }

    /**
     * Rebuilds the manager with the saved type and path and reattaches this fragment as listener,
     * so a result delivered after recreation can still be processed.
     */
    private void reinitializeImageChooser() {
        imageChooserManager = new ImageChooserManager(this, chooserType, "Renrivel", true);
        imageChooserManager.setImageChooserListener(this);
        imageChooserManager.reinitialize(filePath);
    }

    /**
     * Compresses the camera thumbnail as JPEG at quality 90 into imageBase64 for the next save,
     * then writes the same bytes to external storage as a file named after the current millisecond
     * time. A failed write is only logged, and the circular preview is still set.
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        imageBase64 = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        profileIV.setImageBitmap(new CircleTransform().transform(thumbnail));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads back.
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", filePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    try {
                        isImageChanged = true;
                        isImageRemoved = false;
                        isBase64Created = true;
                    } catch (OutOfMemoryError e) {
                        isBase64Created = false;
                        pd.dismiss();
                        Utility.log_error("Exception=", e.toString());
                        e.printStackTrace();

                    } catch (Exception e) {
                        pd.dismiss();
                        e.printStackTrace();
                        Utility.log_error("Exception=", e.toString());
                    }
                    try {
                        // orientation starts at 0; if the EXIF data cannot be read, it stays 0 and
                        // the image is used without rotation.
                        int orientation = 0;
                        try {
                            ExifInterface exif = new ExifInterface(
                                    image.getFilePathOriginal());
                            orientation = exif
                                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                            int rotate = 0;
                            // Only the 90, 180 and 270 degree EXIF tags map to a rotation; any
                            // other value, including mirrored ones, gives 0.
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    rotate = 270;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    rotate = 180;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    rotate = 90;
                                    break;
                            }
                            orientation = rotate;
                        } catch (IOException e) {
                            pd.dismiss();
                            Utility.log_error("Exception=", e.toString());
                        }

                        // The matrix stays null when no rotation is needed, and createBitmap then
                        // copies the bitmap unrotated.
                        Matrix matrix = null;
                        if (orientation != 0) {
                            matrix = new Matrix();
                            matrix.setRotate(orientation);
                        }

                        // The preview loads the original file directly, so it is not rotated by
                        // the matrix; it only crops to a circle, and either outcome closes the
                        // spinner.
                        Picasso.with(getActivity()).load(new File(image.getFilePathOriginal())).
                                transform(new CircleTransform()).into(profileIV, new Callback() {
                            @Override
                            public void onSuccess() {
                                pd.dismiss();
                            }

                            @Override
                            public void onError() {
                                pd.dismiss();
                            }
                        });

                        try {
                            Utility.log("MY PROFILE ", "GET base 64");

                            File filOne = new File(image.getFilePathOriginal());

                            // decodeFileNew returns null if the file is missing or cannot be
                            // decoded; the next line then throws, the catch below logs it, and
                            // imageBase64 keeps its earlier value.
                            Bitmap photo = decodeFileNew(filOne);
                            Bitmap imageBitmap = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value of 100 has no effect.
                            // Base64.DEFAULT also inserts a line break every 76 output characters.
                            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                            imageBitmap.recycle();
                            photo.recycle();
                            byte[] profileImage = bytes.toByteArray();

                            imageBase64 = Base64.encodeToString(profileImage, Base64.DEFAULT);
                            // filePath is updated only after encoding succeeds.
                            filePath = image.getFilePathOriginal();

                            bytes.close();
                        } catch (OutOfMemoryError e) {
                            Utility.log_error("MY PROFILE ", "GET base 64 OutOfMemoryError");
                            e.printStackTrace();
                        } catch (Exception e) {
                            Utility.log_error("MY PROFILE ", "GET base 64 Exception");
                            e.printStackTrace();
                        }


                    } catch (Exception e) {
                        Utility.log_error("Exception=", e.toString());
                        pd.dismiss();
                        e.printStackTrace();
                    }
                }
                // Runs on every path, so the spinner always closes; dismissing a dialog that is
                // already closed has no effect.
                pd.dismiss();
            }
        });
    }

    @Override
    public void onError(String s) {
        // The chooser reports failure here; the only recovery is closing the spinner on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pd.dismiss();
            }
        });
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, so hiding it does not shift the photo.
     */
    public void setPBarVisibility(boolean show) {
        if (show) {
            pBar.setVisibility(View.VISIBLE);
        } else {
            pBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When offline, hides the whole content, shows the tappable retry text and sends nothing. When
     * online, posts the stored userId with request code 1; the reply arrives in onResponse under
     * getUserProfile.
     */
    public void callWebService() {
        if (!Utility.isConnectingToInternet(getActivity())) {

            Utility.toast_long(getActivity(), getString(R.string.no_internet));
            myProfileOuterLL.setVisibility(View.GONE);
            noInternetTV.setVisibility(View.VISIBLE);
        } else {
            noInternetTV.setVisibility(View.GONE);
            myProfileOuterLL.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();

            try {
                String userId = Utility.getValueFromSharedPref(mSharedPreferences, getActivity(), SharedPrefConstants.PREF_USER_ID);
                Utility.log_error("My Profile GET_USER_PROFILE", "USER ID FROM PREF: " + userId);
                json.put("userId", userId);
                SendXmlAsync mSendXmlAsync = new SendXmlAsync(URL.BASE_URL + "clientServicescontroller/getUserProfile",
                        json.toString(), this, getActivity(), true, 1);
                mSendXmlAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads an image with OkHttp on a background thread and shows it in the given ImageView,
     * then hides the progress bar.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed in is used.
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {

                InputStream in = null;

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(urldisplay).build();
                in = client.newCall(request).execute().body().byteStream();
                try {
                    // decodeStream returns null for data it cannot decode, and any network error
                    // also leaves the result null.
                    mIcon11 = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result leaves the current image in place, but the progress bar is still
            // hidden.
            if (result != null) {
                bmImage.setImageBitmap(null);
                bmImage.setImageBitmap(result);
            }
            setPBarVisibility(false);
        }
    }

    /**
     * Decodes the file twice: first only its bounds, then the pixels, using the largest
     * power-of-two sample size that keeps both sides at least 100 pixels. For example, a 1600x1200
     * image halves to 800x600, 400x300 and then 200x150; the next halving would give a height of
     * 75, so scale is 8 and the result is about 200x150. Returns null only if the file is missing.
     */
    private Bitmap decodeFileNew(File f) {
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream boundsIn = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(boundsIn, null, o);
            } finally {
                closeQuietly(boundsIn);
            }

            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 100;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                // The loop stops as soon as either side would drop below REQUIRED_SIZE, so an
                // image under 200 pixels on either side decodes at full size.
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize of 8 keeps one pixel in eight along each side, so memory use is about
            // 1/64 of the full decode.
            o2.inSampleSize = scale;
            FileInputStream decodeIn = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(decodeIn, null, o2);
            } finally {
                closeQuietly(decodeIn);
            }
        } catch (FileNotFoundException e) {

            Utility.log("MY Profile", "MY Profile decodeFileNew exception");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A failed close is only logged, so the caller's return value or exception is not replaced.
     */
    private void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Public version of the edit-link toggle for callers outside this fragment; the label text is
     * updated by enableEditMode and disableEditMode themselves.
     */
    public void onEditClick() {
        if (isEditMode) {
            disableEditMode();
            setUserDetailsFromPref();
        } else {
            enableEditMode();
        }
    }

    @Override
    public void onTimeOutErr(String arg0) {
        Utility.log_error("MYProfile", "MyProfile RESPONSE onTimeOutErr: " + arg0);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(arg0);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * The reschedule button is hidden on this screen in onActivityCreated, so there is nothing to
     * handle here.
     */
    @Override
    public void onPressRescheduleButton(int requestCode) {

    }
}
