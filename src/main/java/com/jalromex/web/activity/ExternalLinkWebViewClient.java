/*
 * WebViewClient for the main activity's WebView that routes each URL by scheme or pattern. tel,
 * mailto, geo and other non-http schemes go to system intents, and video-info pages go to
 * ActFlashPlay. Intent URLs that mention the fixed package scheme launch that app when it is
 * installed. Resource loads that start with either of two fixed prefixes are sent to
 * SecondActivity, and the main WebView stops loading. After each page finishes, automatic image
 * loading is switched back on.
 */
package com.jalromex.web.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalromex.web.util.Utils;

/**
 * @Description: 继承WebViewClient
 */
final class ExternalLinkWebViewClient extends WebViewClient {
	final MyActivity activity;
	ExternalLinkWebViewClient(MyActivity activity) {
		this.activity = activity;
	}

	public final void onLoadResource(WebView view, String url) {
		if ((url.startsWith("http://redirect.simba.taobao.com/"))
				|| (url.startsWith("http://m.baidu.com/cpro.php"))) {
			// The matched URL travels as the url extra, which SecondActivity loads.
			Intent it = new Intent(activity, SecondActivity.class);
			it.putExtra("url", url);
			activity.startActivity(it);
			// Stopping the main WebView means the matched URL is shown only in SecondActivity.
			activity.webView.stopLoading();

		}

		super.onLoadResource(view, "");
	}

	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		// The setting is changed only when images are currently off, so pages that already load
		// images skip the call.
		if (activity.webView.getSettings().getLoadsImagesAutomatically() == false) {
			activity.webView.getSettings().setLoadsImagesAutomatically(true);
		}
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// true means the URL was handled here and the WebView must not load it. Branches that
		// defer to super take super's return value instead.
		boolean b = true;

		if (url.startsWith("tel:")) {
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse(url));
			activity.startActivity(intent);
		} else if ((url.startsWith("mailto:")) || (url.startsWith("geo:"))) {
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(it);
		} else if (url.contains("vidoInfo.do?vidoid")) {
			// 调整载入网页视频播放器
			Intent it = new Intent(activity, ActFlashPlay.class);
			it.putExtra("url", url);
			activity.startActivity(it);
		}// 支付宝特殊页面
		else if (url.contains("alipays") && url.startsWith("intent")) {
			// If the fixed package is installed, it is started from its own launch intent in a new
			// task; otherwise super decides whether the WebView loads the URL.
			if (Utils
					.isAppInstalled(activity.getApplicationContext(), "com.eg.android.AlipayGphone")) {
				try {
					PackageManager manager = activity. getPackageManager();
					Intent intentAlipay = manager.getLaunchIntentForPackage("com.eg.android.AlipayGphone");
					intentAlipay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);          
					activity.startActivity(intentAlipay);
				} catch (ActivityNotFoundException e) {
				}	
			} else {
				b = super.shouldOverrideUrlLoading(view, url);
			}
		} else if (!url.startsWith("http")) {
			try {
				// Any other non-http scheme is handed to the system as ACTION_VIEW. If parsing or
				// starting throws, super decides instead.
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(it);
			} catch (Exception e) {
				b = super.shouldOverrideUrlLoading(view, url);
			}
		} else {
			// http and https URLs fall through to the default WebViewClient behaviour, which
			// returns false and lets this WebView load them.
			b = super.shouldOverrideUrlLoading(view, url);
		}
		return b;
	}
}
