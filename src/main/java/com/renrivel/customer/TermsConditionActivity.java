/*
 * Shows the terms, loaded from the server, in a WebView and returns the user's choice. Accept puts
 * 1 in the "result" extra and Decline puts 0, both with RESULT_OK, and then the activity finishes.
 */
package com.renrivel.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.renrivel.utils.URL;

public class TermsConditionActivity extends AppCompatActivity implements View.OnClickListener {

	WebView mWebView;
	Button mAccept, mDecline;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_termscondition);

		mWebView = (WebView) findViewById(R.id.tNcWebView);
		mWebView.loadUrl(URL.BASE_URL + "clientServicescontroller/terms");

		mAccept = (Button) findViewById(R.id.btnAcceptCondition);
		mAccept.setOnClickListener(this);
		mDecline = (Button) findViewById(R.id.btnDeclineCondition);
		mDecline.setOnClickListener(this);

		mWebView.setWebChromeClient(new WebChromeClient() {
		});
	}

	@Override
	public void onClick(View v) {

		Button b = (Button) v;
		// Buttons are told apart by their displayed text rather than their id, so a label other
		// than exactly "Accept" or "Decline" leads to no action.
		if (b.getText().equals("Accept")) {
			Intent i = new Intent();
			i.putExtra("result", 1);
			// Both choices report RESULT_OK, so the caller must read the "result" extra; leaving
			// by back yields the default RESULT_CANCELED with no extra.
			setResult(RESULT_OK, i);
			finish();

		} else if (b.getText().equals("Decline")) {
			Intent i = new Intent();
			i.putExtra("result", 0);
			setResult(RESULT_OK, i);
			finish();
		}
	}
}
