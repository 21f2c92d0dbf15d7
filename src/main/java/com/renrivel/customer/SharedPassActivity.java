/*
 * Shows shareable passes. onCreate sets the header, shows the redeem view, publishes the font, the
 * preferences and that view through static fields, and loads SharePassFragment on the back stack.
 * A fragment enables the redeem action by calling showHideRedeemButton with a callback; later
 * clicks on the view call that callback with position 0.
 */
package com.renrivel.customer;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.renrivel.fragments.SharePassFragment;
import com.renrivel.interfaces.IRescheduleButtonCallback;

public class SharedPassActivity extends AppCompatActivity implements View.OnClickListener {
    public static Typeface typeFace;
    public static SharedPreferences mSharedPreferences;
    public static TextView btn_redeem;
    private IRescheduleButtonCallback rescheduleButtonCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        TextView header = (TextView) findViewById(R.id.header);
        header.setText("Shareable Passes");

        // btn_redeem is static; it refers to the view from the latest onCreate until that activity is destroyed.
        btn_redeem=(TextView)findViewById(R.id.btn_redeem);
        btn_redeem.setVisibility(View.VISIBLE);
        btn_redeem.setOnClickListener(this);

        SharePassFragment fragment = new SharePassFragment();


        typeFace = Typeface.createFromAsset(getAssets(), "fonts/gotham.ttf");
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.addToBackStack("shared_pass");
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Finishes rather than popping the back-stacked fragment, which would leave the container
        // empty.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps the destruction of an older instance from clearing a newer
        // instance's view.
        if (btn_redeem != null && btn_redeem == findViewById(R.id.btn_redeem)) {
            btn_redeem = null;
        }
        super.onDestroy();
    }
    /**
     * The callback is stored even when hiding. The static view is used, so this acts on the view
     * set by the latest onCreate.
     */
    public void showHideRedeemButton(boolean show,IRescheduleButtonCallback rescheduleButtonCallback){
        this.rescheduleButtonCallback=rescheduleButtonCallback;
        if(show){
            btn_redeem.setVisibility(View.VISIBLE);
        }else{
            btn_redeem.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until a callback is supplied through showHideRedeemButton.
     */
    @Override
    public void onClick(View view) {
        if (rescheduleButtonCallback != null) {
            rescheduleButtonCallback.onPressRescheduleButton(0);
        }
    }
}
