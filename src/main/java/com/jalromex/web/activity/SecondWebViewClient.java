/*
 * Keeps link navigation inside the second activity by loading each requested URL into
 * activity.webView itself, then returning false.
 */
package com.jalromex.web.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SecondWebViewClient extends WebViewClient {
    final SecondActivity activity;

    SecondWebViewClient(SecondActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        activity.webView.loadUrl(url);
        return false;
    }
}
