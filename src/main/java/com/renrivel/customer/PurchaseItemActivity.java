/*
 * Hosts PurchasedItemsFragment. onCreate publishes the gotham font and the default preferences
 * through static fields, which each onCreate overwrites, then loads the fragment into the
 * container on the back stack. A back press finishes the activity rather than popping that entry,
 * which would leave the container empty.
 */
package com.renrivel.customer;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.renrivel.fragments.PurchasedItemsFragment;

public class PurchaseItemActivity extends AppCompatActivity {
	public static Typeface typeFace;
    public static SharedPreferences mSharedPreferences;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

        PurchasedItemsFragment fragment = new PurchasedItemsFragment();


		typeFace = Typeface.createFromAsset(getAssets(), "fonts/gotham.ttf");
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.addToBackStack("purchased_items");
        fragmentTransaction.commit();
	}
    @Override
    public void onBackPressed() {
        finish();
    }
}
