/*
 * WebViewClient for ActFlashPlay that keeps every navigation inside the same WebView: it loads the
 * URL itself and returns true, so no other app is asked to open it.
 */
package com.jalromex.web.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * @Description: 继承WebViewClient;
 * 
 */
final class FlashWebViewClient extends WebViewClient {
	final ActFlashPlay play;

	FlashWebViewClient(ActFlashPlay activity) {
		play = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
