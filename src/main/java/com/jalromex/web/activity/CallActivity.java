/*
 * Short-lived activity that reads landPage, adId, materId and weight from its launching intent and
 * posts a stat report with pushType 1. It then opens a tel: landPage in the dialer, or an http or
 * https landPage in a viewer, and finishes at once. A landPage with any other scheme is only
 * reported, never opened.
 */
package com.jalromex.web.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalromex.web.net.DHotelHttpClient;
import com.jalromex.web.net.DHotelRequestParams;
import com.ishow.dgfsc45.R;

public class CallActivity extends Activity {

	/**
	 * Each field defaults to an empty string, so a missing extra never leaves it null and the
	 * startsWith checks in onCreate cannot hit null.
	 */
	private String landPage = "";
	private String adId = "";
	private String materId = "";
	private String weight = "";

	private void doStat() {
		try {
			DHotelRequestParams requestParams = new DHotelRequestParams();
			requestParams.put("adId", adId);
			requestParams.put("pushType", "1");
			requestParams.put("materId", materId);
			requestParams.put("weight", weight);
			StatCallback handler = new StatCallback(this);
			// StatCallback finishes this activity on failure. Exceptions while building or posting
			// are printed and swallowed, so the redirect below still happens.
			DHotelHttpClient.post(this, DHotelHttpClient.update, requestParams,
					handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (getIntent().getStringExtra("landPage") != null) {
			landPage = getIntent().getStringExtra("landPage");
		}
		if (getIntent().getStringExtra("adId") != null) {
			adId = getIntent().getStringExtra("adId");
		}
		if (getIntent().getStringExtra("materId") != null) {
			materId = getIntent().getStringExtra("materId");
		}
		if (getIntent().getStringExtra("weight") != null) {
			weight = getIntent().getStringExtra("weight");
		}
		doStat();
		if (landPage.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse(landPage));
			startActivity(intent);
		} else if (landPage.startsWith("http:") || landPage.startsWith("https:")) {
			Uri u = Uri.parse(landPage);
			Intent intent = new Intent(Intent.ACTION_VIEW, u);
			intent.setData(u);
			startActivity(intent);
		}
		// finish runs on every path, including when landPage matches neither scheme.
		finish();
	}
}
