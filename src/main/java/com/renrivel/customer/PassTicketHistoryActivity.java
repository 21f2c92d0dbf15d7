/*
 * A screen with three tabs (pass history, shareable passes and ticket history) that swap fragments
 * in one container. onCreate loads the fonts and the preferences, which fragments read through the
 * getters; fragments also set the title and tab visibility through setTitleText and showHideTabs.
 * As an IRescheduleButtonCallback it forwards reschedule presses to the NewPassHistoryFragment
 * when that fragment is the one shown. onBackPressed sets the title and tabs for particular
 * fragments before the default back handling removes them.
 */
package com.renrivel.customer;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrivel.fragments.BuyPassFragment;
import com.renrivel.fragments.EventTicketHistoryFragment;
import com.renrivel.fragments.NewCalenderReservationFragment;
import com.renrivel.fragments.NewPassHistoryFragment;
import com.renrivel.fragments.SharePassFragment;
import com.renrivel.interfaces.IRescheduleButtonCallback;
import com.renrivel.utils.APP_CONSTANTS;

public class PassTicketHistoryActivity extends AppCompatActivity implements View.OnClickListener,IRescheduleButtonCallback {

    private SharedPreferences mSharedPreferences;

    private Typeface typeFace, typeface_montserrat_bold, typeface_montserrat_regular;

    private TextView txtPassTicketTitle;
    private LinearLayout lnPassTicketTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_ticket_history);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/gotham.ttf");
        typeface_montserrat_bold = Typeface.createFromAsset(getAssets(), "fonts/montserrat_bold.ttf");
        typeface_montserrat_regular = Typeface.createFromAsset(getAssets(), "fonts/montserrat_regular.ttf");

        txtPassTicketTitle=(TextView)findViewById(R.id.txtPassTicketTitle);

        lnPassTicketTabs=(LinearLayout)findViewById(R.id.lnPassTicketTabs);
        TextView txtPassHistory = (TextView) findViewById(R.id.txtPassHistory);
        TextView txtSharablePasses = (TextView) findViewById(R.id.txtSharablePasses);
        TextView txtTicketHistory = (TextView) findViewById(R.id.txtTicketHistory);

        txtPassHistory.setTypeface(typeFace);
        txtPassHistory.setOnClickListener(this);
        txtSharablePasses.setTypeface(typeFace);
        txtSharablePasses.setOnClickListener(this);
        txtTicketHistory.setTypeface(typeFace);
        txtTicketHistory.setOnClickListener(this);

        // The pass history tab is shown first.
        openPassHistoryTab();
    }

    public void openPassHistoryTab() {
        Bundle args = new Bundle();
        args.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
        Fragment fragmentNewPassHistory = new NewPassHistoryFragment();
        fragmentNewPassHistory.setArguments(args);
        // commitAllowingStateLoss lets this run even after state has been saved, at the cost of
        // losing the transaction if that state is later restored. On recreation it replaces any
        // restored fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragmentNewPassHistory).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.txtPassHistory:
                // Uses the same arguments as openPassHistoryTab, but commits through
                // replaceFragment with a normal commit.
                Bundle args = new Bundle();
                args.putBoolean(APP_CONSTANTS.FROM_HOME_SCREEN, true);
                Fragment fragmentNewPassHistory = new NewPassHistoryFragment();
                fragmentNewPassHistory.setArguments(args);
                replaceFragment(fragmentNewPassHistory);
                break;
            case R.id.txtSharablePasses:
                replaceFragment(new SharePassFragment());
                break;
            case R.id.txtTicketHistory:
                replaceFragment(new EventTicketHistoryFragment());
                break;
            // Clicks on any other view are ignored.
            default:

        }
    }

    /**
     * Tab switches are not added to the back stack, so back does not step through previously
     * opened tabs.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container_body, fragment);
        transaction.commit();
    }

    public Typeface getTypeface() {
        return typeFace;
    }
    public Typeface getTypeface_montserrat_bold() {
        return typeface_montserrat_bold;
    }
    public Typeface getTypeface_montserrat_regular() {
        return typeface_montserrat_regular;
    }
    public SharedPreferences getSharedPrefInstance() {
        return mSharedPreferences;
    }

    @Override
    public void onPressRescheduleButton(int position) {
        // Looks up whichever fragment is in the container at this moment; the press is dropped
        // when that is any other fragment type.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container_body);

        if (currentFragment instanceof NewPassHistoryFragment){
            NewPassHistoryFragment mFragment = (NewPassHistoryFragment) currentFragment;
            mFragment.onPressRescheduleButton(position);
        }

    }

    public void setTitleText(String title) {
        txtPassTicketTitle.setText(title);
    }
    public void showHideTabs(boolean show){
        if(show){
            lnPassTicketTabs.setVisibility(View.VISIBLE);
        }else{
            lnPassTicketTabs.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment is checked before super removes it. Leaving BuyPassFragment sets the pass
        // history title and shows the tabs, and leaving NewCalenderReservationFragment sets the
        // passes title.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (fragment instanceof BuyPassFragment) {
            setTitleText(getString(R.string.side_menu_pass_history));
            showHideTabs(true);
        }else if(fragment instanceof NewCalenderReservationFragment){
            setTitleText(getString(R.string.passes));
        }
        super.onBackPressed();
    }
}
